interface TopIconLayout {

    /**
     * Places a 30 by 30 icon at (160, 10), with an offset of 10.
     */
    public static final int X = 160;
    public static final int Y = 10;

    public static final int WIDTH = 30;
    public static final int HEIGHT = 30;

    public static final int OFFSET = 10;
}
