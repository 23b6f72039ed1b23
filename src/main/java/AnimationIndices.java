/**
 * Holds integer constants for two groups of indices under one base id of 42. Clip values are
 * zero-based and all lie below PRIMARY_COUNT of 22. State values run 0 to 10, eleven in all,
 * matching SECONDARY_COUNT. Fields of an interface are implicitly static and final, so every value
 * here is fixed.
 */
interface AnimationIndices {

    public static final int BASE_ID = 42;

    // 第一组最大索引 + 1
    public static final int PRIMARY_COUNT = 22;

    // 第二组索引的数量
    public static final int SECONDARY_COUNT = 11;

    /**
     * Clip numbers start at 0, so a bounds check of the form 0 <= i < PRIMARY_COUNT admits CLIP_21
     * and nothing above it.
     */
    public static final int CLIP_0 = 0;
    public static final int CLIP_1 = 1;
    public static final int CLIP_4 = 4;

    public static final int CLIP_6 = 6;
    public static final int CLIP_7 = 7;
    public static final int CLIP_8 = 8;
    public static final int CLIP_9 = 9;
    public static final int CLIP_10 = 10;
    public static final int CLIP_11 = 11;
    public static final int CLIP_12 = 12;    
    public static final int CLIP_13 = 13;
    public static final int CLIP_14 = 14;
    public static final int CLIP_15 = 15;    
    public static final int CLIP_16 = 16;    
    public static final int CLIP_17 = 17;
    public static final int CLIP_18 = 18;
    public static final int CLIP_19 = 19;
    public static final int CLIP_20 = 20;
    public static final int CLIP_21 = 21;

    /**
     * State numbers restart at 0 and overlap the clip numbers, so a value alone does not say which
     * group it comes from.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    public static final int STATE_10 = 10;
}
