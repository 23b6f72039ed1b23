/**
 * Places a 120 by 120 square at (180, 120).
 */
interface SquareLayout {

    public static final int WIDTH = 120;
    public static final int HEIGHT = 120;

    public static final int X = 180;
    public static final int Y = 120;
}
