interface TopRightBoxLayout {

    /**
     * Places an 80 by 80 box at (580, 20).
     */
    public static final int X = 580;
    public static final int Y = 20;

    public static final int WIDTH = 80;
    public static final int HEIGHT = 80;
}
