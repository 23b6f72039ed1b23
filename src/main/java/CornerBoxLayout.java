interface CornerBoxLayout {

    /**
     * Places a box of 100 by 100 at (660, 360).
     */
    public static final int X = 660;
    public static final int Y = 360;

    public static final int WIDTH = 100;
    public static final int HEIGHT = 100;
}
