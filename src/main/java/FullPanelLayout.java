interface FullPanelLayout {

    /**
     * Gives a full panel at x 0, y 0, sized 240 by 222, with an outer width also of 240.
     */
    public static final int OUTER_X = 0;
    public static final int Y = 0;

    public static final int WIDTH = 240;
    public static final int HEIGHT = 222;

    public static final int OUTER_WIDTH = 240;
}
