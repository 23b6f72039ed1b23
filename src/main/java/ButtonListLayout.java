/**
 * Gives a button list's anchor and its from and to coordinates, taken from GameState element 14,
 * entries 3 and 4, plus a fixed list width of 175.
 */
interface ButtonListLayout {

    /**
     * These calls run once, when the interface is initialized, and the short cast keeps only the
     * low 16 bits of any result outside -32768 to 32767.
     */
    public static final short LIST_ANCHOR_X = (short) GameState.getElementAnchorX(14, 3, 5);
    public static final short LIST_ANCHOR_Y = (short) GameState.getElementAnchorY(14, 4, 5);

    public static final short FROM_X = (short) GameState.getElementX(14, 3);
    public static final short TO_X = (short) GameState.getElementX(14, 4);
    public static final short FROM_Y = (short) GameState.getElementY(14, 3);
    public static final short LIST_WIDTH = 175;
    public static final short TO_Y = (short) GameState.getElementY(14, 4);
}
