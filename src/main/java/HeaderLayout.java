/**
 * Sets a 65 by 60 header at (415, 0), with an outer point 26 to the right and 28 lower.
 */
interface HeaderLayout {

    public static final int WIDTH = 65;
    public static final int HEIGHT = 60;

    public static final int X = 415;
    public static final int Y = 0;
    public static final int OUTER_X = 441;
    public static final int OUTER_Y = 28;
}
