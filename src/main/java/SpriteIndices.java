/**
 * Numbers sprites under base id 9 in two groups. SPRITE_0 to SPRITE_13 are fourteen values,
 * matching PRIMARY_COUNT, and MODE_0 to MODE_3 are four values, matching SECONDARY_COUNT.
 */
interface SpriteIndices {

    public static final int BASE_ID = 9;

    // 第一组索引的数量
    public static final int PRIMARY_COUNT = 14;

    // 第二组索引的数量
    public static final int SECONDARY_COUNT = 4;

    /**
     * Sprite indices are zero-based, so every valid sprite index i satisfies 0 <= i <
     * PRIMARY_COUNT.
     */
    public static final int SPRITE_0 = 0;
    public static final int SPRITE_1 = 1;
    public static final int SPRITE_2 = 2;
    public static final int SPRITE_3 = 3;
    public static final int SPRITE_4 = 4;
    public static final int SPRITE_5 = 5;
    public static final int SPRITE_6 = 6;
    public static final int SPRITE_7 = 7;
    public static final int SPRITE_8 = 8;
    public static final int SPRITE_9 = 9;
    public static final int SPRITE_10 = 10;
    public static final int SPRITE_11 = 11;
    public static final int SPRITE_12 = 12;
    public static final int SPRITE_13 = 13;

    /**
     * Modes reuse the numbers 0 to 3, the same as the first four sprites.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
}
