/**
 * Gives the index bounds of one sprite sheet: 183 modules, 129 frames and 29 animations. It then
 * names every frame index from 0 to 128 and every animation index from 0 to 28, each name equal to
 * its value. Valid indices run from 0 to the matching count minus one, and no module index is
 * named. SparseSpriteIds uses the same field names for another sheet, so a class implementing both
 * must qualify each reference with the interface name or it does not compile.
 */
interface FullSpriteIds {

    /**
     * Module indices run from 0 to 182; none is named here, so code that walks the modules must
     * use this count as its exclusive upper bound.
     */
    public static final int MODULE_COUNT = 183;
    /**
     * FRAME_COUNT is one more than FRAME_128, the highest named frame, so for (i = 0; i <
     * FRAME_COUNT; i++) visits FRAME_0 to FRAME_128 once each.
     */
    public static final int FRAME_COUNT = 129;
    /**
     * Any animation index of 29 or above is outside the range this count defines.
     */
    public static final int ANIM_COUNT = 29;
    /**
     * Frame names are dense: every integer from 0 to 128 has one, with no gaps, unlike the frame
     * list of SparseSpriteIds.
     */
    public static final int FRAME_0 = 0;
    public static final int FRAME_1 = 1;
    public static final int FRAME_2 = 2;
    public static final int FRAME_3 = 3;
    public static final int FRAME_4 = 4;
    public static final int FRAME_5 = 5;
    public static final int FRAME_6 = 6;
    public static final int FRAME_7 = 7;
    public static final int FRAME_8 = 8;
    public static final int FRAME_9 = 9;
    public static final int FRAME_10 = 10;
    public static final int FRAME_11 = 11;
    public static final int FRAME_12 = 12;
    public static final int FRAME_13 = 13;
    public static final int FRAME_14 = 14;
    public static final int FRAME_15 = 15;
    public static final int FRAME_16 = 16;
    public static final int FRAME_17 = 17;
    public static final int FRAME_18 = 18;
    public static final int FRAME_19 = 19;
    public static final int FRAME_20 = 20;
    public static final int FRAME_21 = 21;
    public static final int FRAME_22 = 22;
    public static final int FRAME_23 = 23;
    public static final int FRAME_24 = 24;
    public static final int FRAME_25 = 25;
    public static final int FRAME_26 = 26;
    public static final int FRAME_27 = 27;
    public static final int FRAME_28 = 28;
    public static final int FRAME_29 = 29;
    public static final int FRAME_30 = 30;
    public static final int FRAME_31 = 31;
    public static final int FRAME_32 = 32;
    public static final int FRAME_33 = 33;
    public static final int FRAME_34 = 34;
    public static final int FRAME_35 = 35;
    public static final int FRAME_36 = 36;
    public static final int FRAME_37 = 37;
    public static final int FRAME_38 = 38;
    public static final int FRAME_39 = 39;
    public static final int FRAME_40 = 40;
    public static final int FRAME_41 = 41;
    public static final int FRAME_42 = 42;
    public static final int FRAME_43 = 43;
    public static final int FRAME_44 = 44;
    public static final int FRAME_45 = 45;
    public static final int FRAME_46 = 46;
    public static final int FRAME_47 = 47;
    public static final int FRAME_48 = 48;
    public static final int FRAME_49 = 49;
    public static final int FRAME_50 = 50;
    public static final int FRAME_51 = 51;
    public static final int FRAME_52 = 52;
    public static final int FRAME_53 = 53;
    public static final int FRAME_54 = 54;
    public static final int FRAME_55 = 55;
    public static final int FRAME_56 = 56;
    public static final int FRAME_57 = 57;
    public static final int FRAME_58 = 58;
    public static final int FRAME_59 = 59;
    public static final int FRAME_60 = 60;
    public static final int FRAME_61 = 61;
    public static final int FRAME_62 = 62;
    public static final int FRAME_63 = 63;
    public static final int FRAME_64 = 64;
    public static final int FRAME_65 = 65;
    public static final int FRAME_66 = 66;
    public static final int FRAME_67 = 67;
    public static final int FRAME_68 = 68;
    public static final int FRAME_69 = 69;
    public static final int FRAME_70 = 70;
    public static final int FRAME_71 = 71;
    public static final int FRAME_72 = 72;
    public static final int FRAME_73 = 73;
    public static final int FRAME_74 = 74;
    public static final int FRAME_75 = 75;
    public static final int FRAME_76 = 76;
    public static final int FRAME_77 = 77;
    public static final int FRAME_78 = 78;
    public static final int FRAME_79 = 79;
    public static final int FRAME_80 = 80;
    public static final int FRAME_81 = 81;
    public static final int FRAME_82 = 82;
    public static final int FRAME_83 = 83;
    public static final int FRAME_84 = 84;
    public static final int FRAME_85 = 85;
    public static final int FRAME_86 = 86;
    public static final int FRAME_87 = 87;
    public static final int FRAME_88 = 88;
    public static final int FRAME_89 = 89;
    public static final int FRAME_90 = 90;
    public static final int FRAME_91 = 91;
    public static final int FRAME_92 = 92;
    public static final int FRAME_93 = 93;
    public static final int FRAME_94 = 94;
    public static final int FRAME_95 = 95;
    public static final int FRAME_96 = 96;
    public static final int FRAME_97 = 97;
    public static final int FRAME_98 = 98;
    public static final int FRAME_99 = 99;
    public static final int FRAME_100 = 100;
    public static final int FRAME_101 = 101;
    public static final int FRAME_102 = 102;
    public static final int FRAME_103 = 103;
    public static final int FRAME_104 = 104;
    public static final int FRAME_105 = 105;
    public static final int FRAME_106 = 106;
    public static final int FRAME_107 = 107;
    public static final int FRAME_108 = 108;
    public static final int FRAME_109 = 109;
    public static final int FRAME_110 = 110;
    public static final int FRAME_111 = 111;
    public static final int FRAME_112 = 112;
    public static final int FRAME_113 = 113;
    public static final int FRAME_114 = 114;
    public static final int FRAME_115 = 115;
    public static final int FRAME_116 = 116;
    public static final int FRAME_117 = 117;
    public static final int FRAME_118 = 118;
    public static final int FRAME_119 = 119;
    public static final int FRAME_120 = 120;
    public static final int FRAME_121 = 121;
    public static final int FRAME_122 = 122;
    public static final int FRAME_123 = 123;
    public static final int FRAME_124 = 124;
    public static final int FRAME_125 = 125;
    public static final int FRAME_126 = 126;
    public static final int FRAME_127 = 127;
    /**
     * FRAME_128 equals FRAME_COUNT - 1; both are inlined into readers, so renumbering the frames
     * means recompiling every class that uses them.
     */
    public static final int FRAME_128 = 128;
    /**
     * Animation names start again at 0 and share values with frame names, so ANIM_5 and FRAME_5
     * are both 5 and the value alone does not say which table it indexes.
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
    /**
     * ANIM_28 is the last valid animation index, one below ANIM_COUNT.
     */
    public static final int ANIM_28 = 28;
}
