/**
 * Places a strip at (335, 56), 90 wide and 35 high, with an alternative height of 53.
 */
interface StripLayout {

    public static final int POS_X = 335;
    public static final int POS_Y = 56;

    public static final int SIZE_W = 90;
    public static final int SIZE_H = 35;

    public static final int ALT_SIZE_H = 53;
}
