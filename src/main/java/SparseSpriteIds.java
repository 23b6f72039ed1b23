/**
 * Gives the size of a sprite sheet, 94 modules, 111 frames and 41 animations, and names only
 * chosen module and frame indices but every animation index. Each name equals its value and every
 * value lies below its count, so any index from 0 to the count minus one is still valid even where
 * no name exists. The counts, FRAME_0 and the ANIM names clash with FullSpriteIds, so a class
 * implementing both must qualify them with the interface name.
 */
interface SparseSpriteIds {

    /**
     * Module indices run from 0 to 93; the 21 named ones are a sparse subset of that range.
     */
    public static final int MODULE_COUNT = 94;
    public static final int FRAME_COUNT = 111;
    public static final int ANIM_COUNT = 41;
    /**
     * The named modules climb with no regular spacing, and no name falls between 73 and 90.
     */
    public static final int MODULE_0 = 0;
    public static final int MODULE_3 = 3;
    public static final int MODULE_5 = 5;
    public static final int MODULE_8 = 8;
    public static final int MODULE_12 = 12;
    public static final int MODULE_18 = 18;
    public static final int MODULE_22 = 22;
    public static final int MODULE_29 = 29;
    public static final int MODULE_34 = 34;
    public static final int MODULE_40 = 40;
    public static final int MODULE_45 = 45;
    public static final int MODULE_50 = 50;
    public static final int MODULE_55 = 55;
    public static final int MODULE_59 = 59;
    public static final int MODULE_62 = 62;
    public static final int MODULE_72 = 72;
    public static final int MODULE_73 = 73;
    /**
     * MODULE_90 to MODULE_93 are the last four module indices, a consecutive run ending at
     * MODULE_COUNT - 1.
     */
    public static final int MODULE_90 = 90;
    public static final int MODULE_91 = 91;
    public static final int MODULE_92 = 92;
    public static final int MODULE_93 = 93;
    /**
     * 52 of the 111 frame indices are named; gaps such as 1, 5 to 7 and 97 to 104 are still valid
     * frames that have no constant.
     */
    public static final int FRAME_0 = 0;
    public static final int FRAME_2 = 2;
    public static final int FRAME_3 = 3;
    public static final int FRAME_4 = 4;
    public static final int FRAME_8 = 8;
    public static final int FRAME_12 = 12;
    public static final int FRAME_17 = 17;
    public static final int FRAME_21 = 21;
    public static final int FRAME_25 = 25;
    public static final int FRAME_27 = 27;
    public static final int FRAME_28 = 28;
    public static final int FRAME_29 = 29;
    public static final int FRAME_30 = 30;
    public static final int FRAME_31 = 31;
    public static final int FRAME_32 = 32;
    public static final int FRAME_33 = 33;
    public static final int FRAME_36 = 36;
    public static final int FRAME_37 = 37;
    public static final int FRAME_38 = 38;
    public static final int FRAME_39 = 39;
    public static final int FRAME_41 = 41;
    public static final int FRAME_43 = 43;
    public static final int FRAME_47 = 47;
    public static final int FRAME_49 = 49;
    public static final int FRAME_51 = 51;
    public static final int FRAME_54 = 54;
    public static final int FRAME_57 = 57;
    public static final int FRAME_59 = 59;
    public static final int FRAME_62 = 62;
    public static final int FRAME_64 = 64;
    public static final int FRAME_69 = 69;
    public static final int FRAME_70 = 70;
    public static final int FRAME_71 = 71;
    public static final int FRAME_74 = 74;
    public static final int FRAME_76 = 76;
    public static final int FRAME_79 = 79;
    public static final int FRAME_80 = 80;
    public static final int FRAME_81 = 81;
    public static final int FRAME_84 = 84;
    public static final int FRAME_86 = 86;
    public static final int FRAME_87 = 87;
    public static final int FRAME_89 = 89;
    public static final int FRAME_90 = 90;
    public static final int FRAME_91 = 91;
    public static final int FRAME_92 = 92;
    public static final int FRAME_93 = 93;
    public static final int FRAME_94 = 94;
    public static final int FRAME_96 = 96;
    public static final int FRAME_105 = 105;
    public static final int FRAME_106 = 106;
    public static final int FRAME_108 = 108;
    /**
     * FRAME_110 is the last valid frame, FRAME_COUNT - 1.
     */
    public static final int FRAME_110 = 110;
    /**
     * Unlike modules and frames, animations are named densely from ANIM_0 to ANIM_40, one below
     * ANIM_COUNT.
     */
    public static final int ANIM_0 = 0;
    public static final int ANIM_1 = 1;
    public static final int ANIM_2 = 2;
    public static final int ANIM_3 = 3;
    public static final int ANIM_4 = 4;
    public static final int ANIM_5 = 5;
    public static final int ANIM_6 = 6;
    public static final int ANIM_7 = 7;
    public static final int ANIM_8 = 8;
    public static final int ANIM_9 = 9;
    public static final int ANIM_10 = 10;
    public static final int ANIM_11 = 11;
    public static final int ANIM_12 = 12;
    public static final int ANIM_13 = 13;
    public static final int ANIM_14 = 14;
    public static final int ANIM_15 = 15;
    public static final int ANIM_16 = 16;
    public static final int ANIM_17 = 17;
    public static final int ANIM_18 = 18;
    public static final int ANIM_19 = 19;
    public static final int ANIM_20 = 20;
    public static final int ANIM_21 = 21;
    public static final int ANIM_22 = 22;
    public static final int ANIM_23 = 23;
    public static final int ANIM_24 = 24;
    public static final int ANIM_25 = 25;
    public static final int ANIM_26 = 26;
    public static final int ANIM_27 = 27;
    public static final int ANIM_28 = 28;
    public static final int ANIM_29 = 29;
    public static final int ANIM_30 = 30;
    public static final int ANIM_31 = 31;
    public static final int ANIM_32 = 32;
    public static final int ANIM_33 = 33;
    public static final int ANIM_34 = 34;
    public static final int ANIM_35 = 35;
    public static final int ANIM_36 = 36;
    public static final int ANIM_37 = 37;
    public static final int ANIM_38 = 38;
    public static final int ANIM_39 = 39;
    public static final int ANIM_40 = 40;
}
