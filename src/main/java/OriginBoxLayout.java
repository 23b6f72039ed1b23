interface OriginBoxLayout {

    /**
     * Places a box of 100 by 100 at the origin (0, 0).
     */
    public static final int X = 0;
    public static final int Y = 0;

    public static final int WIDTH = 100;
    public static final int HEIGHT = 100;
}
