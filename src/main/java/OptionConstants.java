/**
 * Holds integer constants as three header values followed by three runs that each restart at 0.
 * The first run, OPTION_4 to OPTION_53, is dense from 0 to 49; the second, OPTION_54 to
 * OPTION_103, rises from 0 to 78 with gaps; the third, OPTION_104 to OPTION_140, is dense from 0
 * to 36. Because these are compile-time constants, classes that read them hold copies of the
 * values, so a changed value reaches those classes only when they are recompiled.
 */
interface OptionConstants {
    /**
     * OPTION_1 is 50, the first run's length; OPTION_2 is 79, one past the second run's highest
     * value 78 rather than its count of 50 names; OPTION_3 is 37, the third run's length.
     */
    int OPTION_1 = 50;
    int OPTION_2 = 79;
    int OPTION_3 = 37;

    int OPTION_4 = 0;
    int OPTION_5 = 1;
    int OPTION_6 = 2;
    int OPTION_7 = 3;
    int OPTION_8 = 4;
    int OPTION_9 = 5;
    int OPTION_10 = 6;
    int OPTION_11 = 7;
    int OPTION_12 = 8;
    int OPTION_13 = 9;
    int OPTION_14 = 10;
    int OPTION_15 = 11;
    int OPTION_16 = 12;
    int OPTION_17 = 13;
    int OPTION_18 = 14;
    int OPTION_19 = 15;
    int OPTION_20 = 16;
    int OPTION_21 = 17;
    int OPTION_22 = 18;
    int OPTION_23 = 19;
    int OPTION_24 = 20;
    int OPTION_25 = 21;
    int OPTION_26 = 22;
    int OPTION_27 = 23;
    int OPTION_28 = 24;
    int OPTION_29 = 25;
    int OPTION_30 = 26;
    int OPTION_31 = 27;
    int OPTION_32 = 28;
    int OPTION_33 = 29;
    int OPTION_34 = 30;
    int OPTION_35 = 31;
    int OPTION_36 = 32;
    int OPTION_37 = 33;
    int OPTION_38 = 34;
    int OPTION_39 = 35;
    int OPTION_40 = 36;
    int OPTION_41 = 37;
    int OPTION_42 = 38;
    int OPTION_43 = 39;
    int OPTION_44 = 40;
    int OPTION_45 = 41;
    int OPTION_46 = 42;
    int OPTION_47 = 43;
    int OPTION_48 = 44;
    int OPTION_49 = 45;
    int OPTION_50 = 46;
    int OPTION_51 = 47;
    int OPTION_52 = 48;
    int OPTION_53 = 49;

    int OPTION_54 = 0;
    int OPTION_55 = 1;
    int OPTION_56 = 2;
    int OPTION_57 = 3;
    int OPTION_58 = 4;
    int OPTION_59 = 5;
    int OPTION_60 = 6;
    int OPTION_61 = 7;
    int OPTION_62 = 8;
    int OPTION_63 = 9;
    int OPTION_64 = 10;
    int OPTION_65 = 11;
    int OPTION_66 = 12;
    int OPTION_67 = 13;
    int OPTION_68 = 14;
    int OPTION_69 = 15;
    int OPTION_70 = 16;
    int OPTION_71 = 17;
    /**
     * From here the second run stops stepping by one: it goes 17, 19, 21, 23, 29, 35, 37, 40, then
     * is dense from 40 to 46, jumps through 49, 52, 56, 60 and 64, and is dense again from 64 to
     * 78, so values such as 18 or 20 belong to no name.
     */
    int OPTION_72 = 19;
    int OPTION_73 = 21;
    int OPTION_74 = 23;
    int OPTION_75 = 29;
    int OPTION_76 = 35;
    int OPTION_77 = 37;
    int OPTION_78 = 40;
    int OPTION_79 = 41;
    int OPTION_80 = 42;
    int OPTION_81 = 43;
    int OPTION_82 = 44;
    int OPTION_83 = 45;
    int OPTION_84 = 46;
    int OPTION_85 = 49;
    int OPTION_86 = 52;
    int OPTION_87 = 56;
    int OPTION_88 = 60;
    int OPTION_89 = 64;
    int OPTION_90 = 65;
    int OPTION_91 = 66;
    int OPTION_92 = 67;
    int OPTION_93 = 68;
    int OPTION_94 = 69;
    int OPTION_95 = 70;
    int OPTION_96 = 71;
    int OPTION_97 = 72;
    int OPTION_98 = 73;
    int OPTION_99 = 74;
    int OPTION_100 = 75;
    int OPTION_101 = 76;
    int OPTION_102 = 77;
    int OPTION_103 = 78;

    /**
     * The third run restarts at 0, so its names repeat values used in both earlier runs; constants
     * from different runs used as case labels in one switch would be rejected by the compiler as
     * duplicates.
     */
    int OPTION_104 = 0;
    int OPTION_105 = 1;
    int OPTION_106 = 2;
    int OPTION_107 = 3;
    int OPTION_108 = 4;
    int OPTION_109 = 5;
    int OPTION_110 = 6;
    int OPTION_111 = 7;
    int OPTION_112 = 8;
    int OPTION_113 = 9;
    int OPTION_114 = 10;
    int OPTION_115 = 11;
    int OPTION_116 = 12;
    int OPTION_117 = 13;
    int OPTION_118 = 14;
    int OPTION_119 = 15;
    int OPTION_120 = 16;
    int OPTION_121 = 17;
    int OPTION_122 = 18;
    int OPTION_123 = 19;
    int OPTION_124 = 20;
    int OPTION_125 = 21;
    int OPTION_126 = 22;
    int OPTION_127 = 23;
    int OPTION_128 = 24;
    int OPTION_129 = 25;
    int OPTION_130 = 26;
    int OPTION_131 = 27;
    int OPTION_132 = 28;
    int OPTION_133 = 29;
    int OPTION_134 = 30;
    int OPTION_135 = 31;
    int OPTION_136 = 32;
    int OPTION_137 = 33;
    int OPTION_138 = 34;
    int OPTION_139 = 35;
    int OPTION_140 = 36;
}
