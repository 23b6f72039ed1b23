/**
 * Lays out a grid panel from GameState element 8. Its anchor and first point use entry 8 and its
 * second point entry 9, while its size of 119 by 25 and its position (181, 200) are fixed.
 */
interface GridPanelLayout {

    /**
     * Evaluated once when the interface initializes, so the values GameState returns at that
     * moment are kept.
     */
    public static final int ANCHOR_X = GameState.getElementAnchorX(8, 8, 5);
    public static final int ANCHOR_Y = GameState.getElementAnchorY(8, 8, 5);

    public static final int WIDTH = 119;
    public static final int HEIGHT = 25;

    public static final int X = 181;
    public static final int Y = 200;

    public static final int FIRST_X = GameState.getElementX(8, 8);
    public static final int FIRST_Y = GameState.getElementY(8, 8);

    public static final int SECOND_X = GameState.getElementX(8, 9);
    public static final int SECOND_Y = GameState.getElementY(8, 9);
}
