interface MiddleBoxLayout {

    /**
     * Places a box 80 wide and 75 high at (380, 245).
     */
    public static final int X = 380;
    public static final int Y = 245;

    public static final int WIDTH = 80;
    public static final int HEIGHT = 75;
}
