/**
 * Lists fixed coordinates for a column: an origin box, a shifted point 75 below the origin's y of
 * 128, a size of 176 wide by 30 high, an anchor, and fallback and wrapped points that share y 128.
 */
interface ColumnLayout {

    public static final int ORIGIN_X = 30;
    public static final int ORIGIN_Y = 128;

    public static final int ORIGIN_WIDTH = 30;
    public static final int ORIGIN_HEIGHT = 158;

    public static final int SHIFTED_X = 30;
    public static final int SHIFTED_Y = 203;

    public static final int HEIGHT = 30;
    public static final int WIDTH = 176;

    public static final int ANCHOR_X = 30;
    public static final int ANCHOR_Y = 30;

    public static final int FALLBACK_X = -1;
    public static final int FALLBACK_Y = 128;

    public static final int WRAPPED_X = 205;
    public static final int WRAPPED_Y = 128;
}
