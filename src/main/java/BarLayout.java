/**
 * Fixes a bar's position at (80, 45) and its size at 120 wide by 15 high.
 */
interface BarLayout {

    public static final int X = 80;
    public static final int Y = 45;

    public static final int WIDTH = 120;
    public static final int HEIGHT = 15;
}
