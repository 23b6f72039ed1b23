/**
 * Integer indices in two consecutive runs, each led by the size values declared at the top.
 * INDEX_004 to INDEX_085 run from 0 to 81. INDEX_086 to INDEX_115 restart at 0 and run to 29, so
 * values in the two runs overlap.
 */
interface IndexConstants {

    /**
     * INDEX_002 (82) equals the number of values in the first run, 0 to 81. INDEX_003 (30) equals
     * the number in the second run, 0 to 29. INDEX_001 (75) is the value INDEX_079 also holds.
     */
    int INDEX_001 = 75;
    int INDEX_002 = 82;
    int INDEX_003 = 30;

    /**
     * From INDEX_004 to INDEX_085, each value is the number in the name minus 4; for example,
     * INDEX_050 is 46.
     */
    int INDEX_004 = 0;

    int INDEX_005 = 1;
    int INDEX_006 = 2;
    int INDEX_007 = 3;
    int INDEX_008 = 4;
    int INDEX_009 = 5;
    int INDEX_010 = 6;
    int INDEX_011 = 7;
    int INDEX_012 = 8;

    int INDEX_013 = 9;
    int INDEX_014 = 10;
    int INDEX_015 = 11;
    int INDEX_016 = 12;
    int INDEX_017 = 13;
    int INDEX_018 = 14;
    int INDEX_019 = 15;

    int INDEX_020 = 16;
    int INDEX_021 = 17;
    int INDEX_022 = 18;
    int INDEX_023 = 19;
    int INDEX_024 = 20;

    int INDEX_025 = 21;
    int INDEX_026 = 22;
    int INDEX_027 = 23;
    int INDEX_028 = 24;

    int INDEX_029 = 25;
    int INDEX_030 = 26;
    int INDEX_031 = 27;
    int INDEX_032 = 28;
    int INDEX_033 = 29;

    int INDEX_034 = 30;
    int INDEX_035 = 31;
    int INDEX_036 = 32;
    int INDEX_037 = 33;
    int INDEX_038 = 34;
    int INDEX_039 = 35;
    int INDEX_040 = 36;
    int INDEX_041 = 37;
    int INDEX_042 = 38;
    int INDEX_043 = 39;
    int INDEX_044 = 40;
    int INDEX_045 = 41;

    int INDEX_046 = 42;
    int INDEX_047 = 43;
    int INDEX_048 = 44;
    int INDEX_049 = 45;
    int INDEX_050 = 46;
    int INDEX_051 = 47;
    int INDEX_052 = 48;
    int INDEX_053 = 49;
    int INDEX_054 = 50;
    int INDEX_055 = 51;
    int INDEX_056 = 52;
    int INDEX_057 = 53;
    int INDEX_058 = 54;
    int INDEX_059 = 55;
    int INDEX_060 = 56;
    int INDEX_061 = 57;
    int INDEX_062 = 58;
    int INDEX_063 = 59;
    int INDEX_064 = 60;
    int INDEX_065 = 61;
    int INDEX_066 = 62;
    int INDEX_067 = 63;
    int INDEX_068 = 64;
    int INDEX_069 = 65;
    int INDEX_070 = 66;
    int INDEX_071 = 67;
    int INDEX_072 = 68;
    int INDEX_073 = 69;
    int INDEX_074 = 70;
    int INDEX_075 = 71;
    int INDEX_076 = 72;
    int INDEX_077 = 73;

    int INDEX_078 = 74;
    int INDEX_079 = 75;
    int INDEX_080 = 76;
    int INDEX_081 = 77;
    int INDEX_082 = 78;
    int INDEX_083 = 79;
    int INDEX_084 = 80;
    int INDEX_085 = 81;

    /**
     * The second run starts over at zero, and each value is the number in the name minus 86. For
     * example, INDEX_100 is 14, the same value as INDEX_018.
     */
    int INDEX_086 = 0;
    int INDEX_087 = 1;
    int INDEX_088 = 2;
    int INDEX_089 = 3;
    int INDEX_090 = 4;
    int INDEX_091 = 5;
    int INDEX_092 = 6;
    int INDEX_093 = 7;
    int INDEX_094 = 8;
    int INDEX_095 = 9;
    int INDEX_096 = 10;
    int INDEX_097 = 11;
    int INDEX_098 = 12;
    int INDEX_099 = 13;
    int INDEX_100 = 14;
    int INDEX_101 = 15;
    int INDEX_102 = 16;
    int INDEX_103 = 17;

    int INDEX_104 = 18;
    int INDEX_105 = 19;
    int INDEX_106 = 20;
    int INDEX_107 = 21;
    int INDEX_108 = 22;
    int INDEX_109 = 23;
    int INDEX_110 = 24;
    int INDEX_111 = 25;
    int INDEX_112 = 26;
    int INDEX_113 = 27;
    int INDEX_114 = 28;
    int INDEX_115 = 29;
}
