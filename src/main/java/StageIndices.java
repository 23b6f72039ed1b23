/**
 * Numbers stages 0 to 7 and layers 0 to 2 under base id 10, with counts of 8 and 3 that match each
 * group's size.
 */
interface StageIndices {

    /**
     * Though written without final, these interface fields are still implicitly static final and
     * cannot be reassigned.
     */
    public static int BASE_ID = 10;

    // 第一组索引的数量
    public static int PRIMARY_COUNT = 8;

    // 第二组索引的数量
    public static int SECONDARY_COUNT = 3;

    public static final int STAGE_0 = 0;
    public static final int STAGE_1 = 1;
    public static final int STAGE_2 = 2;
    public static final int STAGE_3 = 3;
    public static final int STAGE_4 = 4;
    public static final int STAGE_5 = 5;
    public static final int STAGE_6 = 6;
    public static final int STAGE_7 = 7;

    public static final int LAYER_0 = 0;
    public static final int LAYER_1 = 1;
    public static final int LAYER_2 = 2;
}
