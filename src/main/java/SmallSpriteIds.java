/**
 * Bounds one sprite sheet: 18 modules, 16 frames, 2 animations.
 */
interface SmallSpriteIds {

    public static final int MODULE_COUNT = 18;
    public static final int FRAME_COUNT = 16;
    public static final int ANIM_COUNT = 2;
    public static final int ANIM_0 = 0;
    public static final int ANIM_1 = 1;
}
