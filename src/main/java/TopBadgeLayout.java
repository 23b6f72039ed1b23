interface TopBadgeLayout {

    /**
     * Places a 50 by 40 badge at (230, 10).
     */
    public static final int X = 230;
    public static final int Y = 10;

    public static final int WIDTH = 50;
    public static final int HEIGHT = 40;
}
