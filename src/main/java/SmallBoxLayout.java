interface SmallBoxLayout {

    /**
     * Sizes a small box at 40 by 45; the EXTENT of 85 equals those two numbers added together.
     */
    public static final int WIDTH = 40;
    public static final int HEIGHT = 45;

    public static final int EXTENT = 85;
}
