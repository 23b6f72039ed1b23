/**
 * Holds integer constants as three header values followed by three runs that each restart at 0.
 * The first run, PROPERTY_4 to PROPERTY_73, holds 70 names spanning 0 to 76; the second,
 * PROPERTY_74 to PROPERTY_127, holds 54 names spanning 0 to 54; the third, PROPERTY_128 to
 * PROPERTY_136, is dense from 0 to 8. Classes that read these compile-time constants keep copies
 * of the values, so changes take effect there only after recompiling.
 */
interface PropertyConstants {
    /**
     * PROPERTY_1 is 77 and PROPERTY_2 is 55, each one past the highest value of its run rather
     * than its count of names, while PROPERTY_3 is 9, both the length of the dense third run and
     * one past its top.
     */
    int PROPERTY_1 = 77;
    int PROPERTY_2 = 55;
    int PROPERTY_3 = 9;

    int PROPERTY_4 = 0;
    int PROPERTY_5 = 1;
    int PROPERTY_6 = 2;
    int PROPERTY_7 = 3;
    int PROPERTY_8 = 4;
    int PROPERTY_9 = 5;
    int PROPERTY_10 = 6;
    int PROPERTY_11 = 7;
    int PROPERTY_12 = 8;
    int PROPERTY_13 = 9;
    int PROPERTY_14 = 10;
    int PROPERTY_15 = 11;
    int PROPERTY_16 = 12;
    int PROPERTY_17 = 13;
    int PROPERTY_18 = 14;
    int PROPERTY_19 = 15;
    int PROPERTY_20 = 16;
    int PROPERTY_21 = 17;
    int PROPERTY_22 = 18;
    int PROPERTY_23 = 19;
    int PROPERTY_24 = 20;
    int PROPERTY_25 = 21;
    int PROPERTY_26 = 22;
    int PROPERTY_27 = 23;
    int PROPERTY_28 = 24;
    int PROPERTY_29 = 25;
    int PROPERTY_30 = 26;
    int PROPERTY_31 = 27;
    int PROPERTY_32 = 28;
    int PROPERTY_33 = 29;
    int PROPERTY_34 = 30;
    int PROPERTY_35 = 31;
    int PROPERTY_36 = 32;
    int PROPERTY_37 = 33;
    int PROPERTY_38 = 34;
    int PROPERTY_39 = 35;
    int PROPERTY_40 = 36;
    int PROPERTY_41 = 37;
    int PROPERTY_42 = 38;
    int PROPERTY_43 = 39;
    int PROPERTY_44 = 40;
    int PROPERTY_45 = 41;
    int PROPERTY_46 = 42;
    int PROPERTY_47 = 43;
    int PROPERTY_48 = 44;
    int PROPERTY_49 = 45;
    int PROPERTY_50 = 46;
    int PROPERTY_51 = 47;
    int PROPERTY_52 = 48;
    int PROPERTY_53 = 49;
    int PROPERTY_54 = 50;
    int PROPERTY_55 = 51;
    int PROPERTY_56 = 52;
    int PROPERTY_57 = 53;
    int PROPERTY_58 = 54;
    int PROPERTY_59 = 55;
    int PROPERTY_60 = 56;
    int PROPERTY_61 = 57;
    int PROPERTY_62 = 58;
    int PROPERTY_63 = 59;
    int PROPERTY_64 = 60;
    int PROPERTY_65 = 61;
    int PROPERTY_66 = 62;
    int PROPERTY_67 = 63;
    int PROPERTY_68 = 64;
    int PROPERTY_69 = 65;
    /**
     * The first run is dense from 0 to 65, then jumps to 68 and 69 and on to 75 and 76, so 66, 67
     * and 70 to 74 have no name.
     */
    int PROPERTY_70 = 68;
    int PROPERTY_71 = 69;
    int PROPERTY_72 = 75;
    int PROPERTY_73 = 76;

    int PROPERTY_74 = 0;
    /**
     * The second run skips 1, going straight from 0 to 2, and is dense from there up to 54.
     */
    int PROPERTY_75 = 2;
    int PROPERTY_76 = 3;
    int PROPERTY_77 = 4;
    int PROPERTY_78 = 5;
    int PROPERTY_79 = 6;
    int PROPERTY_80 = 7;
    int PROPERTY_81 = 8;
    int PROPERTY_82 = 9;
    int PROPERTY_83 = 10;
    int PROPERTY_84 = 11;
    int PROPERTY_85 = 12;
    int PROPERTY_86 = 13;
    int PROPERTY_87 = 14;
    int PROPERTY_88 = 15;
    int PROPERTY_89 = 16;
    int PROPERTY_90 = 17;
    int PROPERTY_91 = 18;
    int PROPERTY_92 = 19;
    int PROPERTY_93 = 20;
    int PROPERTY_94 = 21;
    int PROPERTY_95 = 22;
    int PROPERTY_96 = 23;
    int PROPERTY_97 = 24;
    int PROPERTY_98 = 25;
    int PROPERTY_99 = 26;
    int PROPERTY_100 = 27;
    int PROPERTY_101 = 28;
    int PROPERTY_102 = 29;
    int PROPERTY_103 = 30;
    int PROPERTY_104 = 31;
    int PROPERTY_105 = 32;
    int PROPERTY_106 = 33;
    int PROPERTY_107 = 34;
    int PROPERTY_108 = 35;
    int PROPERTY_109 = 36;
    int PROPERTY_110 = 37;
    int PROPERTY_111 = 38;
    int PROPERTY_112 = 39;
    int PROPERTY_113 = 40;
    int PROPERTY_114 = 41;
    int PROPERTY_115 = 42;
    int PROPERTY_116 = 43;
    int PROPERTY_117 = 44;
    int PROPERTY_118 = 45;
    int PROPERTY_119 = 46;
    int PROPERTY_120 = 47;
    int PROPERTY_121 = 48;
    int PROPERTY_122 = 49;
    int PROPERTY_123 = 50;
    int PROPERTY_124 = 51;
    int PROPERTY_125 = 52;
    int PROPERTY_126 = 53;
    int PROPERTY_127 = 54;

    /**
     * The third run restarts at 0 and overlaps both earlier runs, so a value alone does not tell
     * which run a name came from.
     */
    int PROPERTY_128 = 0;
    int PROPERTY_129 = 1;
    int PROPERTY_130 = 2;
    int PROPERTY_131 = 3;
    int PROPERTY_132 = 4;
    int PROPERTY_133 = 5;
    int PROPERTY_134 = 6;
    int PROPERTY_135 = 7;
    int PROPERTY_136 = 8;
}
