/**
 * Holds screen positions and three small indices for placing layout items. The PRIMARY and
 * SECONDARY sets share 270, 265 and 300 but end differently, with 301 and 337 against 334 and 427.
 * INDEX_0 to INDEX_2 also exist in Animatable, so a class implementing both must qualify them.
 */
interface LayoutPositions {

    public static final int POS_262 = 262;
    public static final int POS_105 = 105;
    public static final int POS_30 = 30;
    public static final int POS_216 = 216;
    public static final int POS_7 = 7;
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int PRIMARY_POS_270 = 270;
    public static final int PRIMARY_POS_265 = 265;
    public static final int PRIMARY_POS_300 = 300;
    public static final int PRIMARY_POS_301 = 301;
    public static final int PRIMARY_POS_337 = 337;
    public static final int SECONDARY_POS_270 = 270;
    public static final int SECONDARY_POS_265 = 265;
    public static final int SECONDARY_POS_300 = 300;
    public static final int SECONDARY_POS_334 = 334;
    public static final int SECONDARY_POS_427 = 427;
}
