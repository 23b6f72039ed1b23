/**
 * Defines three size constants and two dense runs of indices: one name per index below SECOND_SIZE
 * and one per index below THIRD_SIZE. All are literal compile-time constants with no methods or
 * shared state, so users copy the values when they compile. The first size has no index names;
 * only its count is given.
 */
interface CharCodes {

  /**
   * Stands alone: no FIRST_ index names are declared, so nothing here lists the positions below
   * 182.
   */
  int FIRST_SIZE = 182;
  /**
   * Equals one past SECOND_127, the highest name below, so SECOND_0 through SECOND_127 are exactly
   * the 128 indices below it; adding an entry means raising this size too.
   */
  int SECOND_SIZE = 128;
  int THIRD_SIZE = 29;
  /**
   * Each name equals its own suffix, so SECOND_n is simply n and carries no value beyond that
   * number.
   */
  int SECOND_0 = 0;
  int SECOND_1 = 1;
  int SECOND_2 = 2;
  int SECOND_3 = 3;
  int SECOND_4 = 4;
  int SECOND_5 = 5;
  int SECOND_6 = 6;
  int SECOND_7 = 7;
  int SECOND_8 = 8;
  int SECOND_9 = 9;
  int SECOND_10 = 10;
  int SECOND_11 = 11;
  int SECOND_12 = 12;
  int SECOND_13 = 13;
  int SECOND_14 = 14;
  int SECOND_15 = 15;
  int SECOND_16 = 16;
  int SECOND_17 = 17;
  int SECOND_18 = 18;
  int SECOND_19 = 19;
  int SECOND_20 = 20;
  int SECOND_21 = 21;
  int SECOND_22 = 22;
  int SECOND_23 = 23;
  int SECOND_24 = 24;
  int SECOND_25 = 25;
  int SECOND_26 = 26;
  int SECOND_27 = 27;
  int SECOND_28 = 28;
  int SECOND_29 = 29;
  int SECOND_30 = 30;
  int SECOND_31 = 31;
  int SECOND_32 = 32;
  int SECOND_33 = 33;
  int SECOND_34 = 34;
  int SECOND_35 = 35;
  int SECOND_36 = 36;
  int SECOND_37 = 37;
  int SECOND_38 = 38;
  int SECOND_39 = 39;
  int SECOND_40 = 40;
  int SECOND_41 = 41;
  int SECOND_42 = 42;
  int SECOND_43 = 43;
  int SECOND_44 = 44;
  int SECOND_45 = 45;
  int SECOND_46 = 46;
  int SECOND_47 = 47;
  int SECOND_48 = 48;
  int SECOND_49 = 49;
  int SECOND_50 = 50;
  int SECOND_51 = 51;
  int SECOND_52 = 52;
  int SECOND_53 = 53;
  int SECOND_54 = 54;
  int SECOND_55 = 55;
  int SECOND_56 = 56;
  int SECOND_57 = 57;
  int SECOND_58 = 58;
  int SECOND_59 = 59;
  int SECOND_60 = 60;
  int SECOND_61 = 61;
  int SECOND_62 = 62;
  int SECOND_63 = 63;
  int SECOND_64 = 64;
  int SECOND_65 = 65;
  int SECOND_66 = 66;
  int SECOND_67 = 67;
  int SECOND_68 = 68;
  int SECOND_69 = 69;
  int SECOND_70 = 70;
  int SECOND_71 = 71;
  int SECOND_72 = 72;
  int SECOND_73 = 73;
  int SECOND_74 = 74;
  int SECOND_75 = 75;
  int SECOND_76 = 76;
  int SECOND_77 = 77;
  int SECOND_78 = 78;
  int SECOND_79 = 79;
  int SECOND_80 = 80;
  int SECOND_81 = 81;
  int SECOND_82 = 82;
  int SECOND_83 = 83;
  int SECOND_84 = 84;
  int SECOND_85 = 85;
  int SECOND_86 = 86;
  int SECOND_87 = 87;
  int SECOND_88 = 88;
  int SECOND_89 = 89;
  int SECOND_90 = 90;
  int SECOND_91 = 91;
  int SECOND_92 = 92;
  int SECOND_93 = 93;
  int SECOND_94 = 94;
  int SECOND_95 = 95;
  int SECOND_96 = 96;
  int SECOND_97 = 97;
  int SECOND_98 = 98;
  int SECOND_99 = 99;
  int SECOND_100 = 100;
  int SECOND_101 = 101;
  int SECOND_102 = 102;
  int SECOND_103 = 103;
  int SECOND_104 = 104;
  int SECOND_105 = 105;
  int SECOND_106 = 106;
  int SECOND_107 = 107;
  int SECOND_108 = 108;
  int SECOND_109 = 109;
  int SECOND_110 = 110;
  int SECOND_111 = 111;
  int SECOND_112 = 112;
  int SECOND_113 = 113;
  int SECOND_114 = 114;
  int SECOND_115 = 115;
  int SECOND_116 = 116;
  int SECOND_117 = 117;
  int SECOND_118 = 118;
  int SECOND_119 = 119;
  int SECOND_120 = 120;
  int SECOND_121 = 121;
  int SECOND_122 = 122;
  int SECOND_123 = 123;
  int SECOND_124 = 124;
  int SECOND_125 = 125;
  int SECOND_126 = 126;
  int SECOND_127 = 127;
  /**
   * Same pattern for the third group: THIRD_0 through THIRD_28 are the 29 indices below
   * THIRD_SIZE, and 28 = THIRD_SIZE - 1 is the largest.
   */
  int THIRD_0 = 0;
  int THIRD_1 = 1;
  int THIRD_2 = 2;
  int THIRD_3 = 3;
  int THIRD_4 = 4;
  int THIRD_5 = 5;
  int THIRD_6 = 6;
  int THIRD_7 = 7;
  int THIRD_8 = 8;
  int THIRD_9 = 9;
  int THIRD_10 = 10;
  int THIRD_11 = 11;
  int THIRD_12 = 12;
  int THIRD_13 = 13;
  int THIRD_14 = 14;
  int THIRD_15 = 15;
  int THIRD_16 = 16;
  int THIRD_17 = 17;
  int THIRD_18 = 18;
  int THIRD_19 = 19;
  int THIRD_20 = 20;
  int THIRD_21 = 21;
  int THIRD_22 = 22;
  int THIRD_23 = 23;
  int THIRD_24 = 24;
  int THIRD_25 = 25;
  int THIRD_26 = 26;
  int THIRD_27 = 27;
  int THIRD_28 = 28;
}
