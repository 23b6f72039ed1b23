/**
 * Lists three sizes and named indices into each range, all literal compile-time constants with no
 * behavior. The FIRST and SECOND names are sparse and cover only selected positions, while the
 * THIRD names cover every position below THIRD_SIZE.
 */
interface Opcodes {

  /**
   * The highest FIRST_ name is 93, exactly FIRST_SIZE - 1, and every FIRST_ value lies in 0 to 93;
   * values in the gaps, such as 1 or 2, have no name.
   */
  int FIRST_SIZE = 94;
  /**
   * Likewise SECOND_110 is SECOND_SIZE - 1; the names skip many positions, e.g. nothing between 12
   * and 17.
   */
  int SECOND_SIZE = 111;
  int THIRD_SIZE = 41;
  /**
   * FIRST_0 and FIRST_93 are the two ends of the range, so counting from FIRST_0 up to but not
   * including FIRST_SIZE covers every position.
   */
  int FIRST_0 = 0;
  int FIRST_3 = 3;
  int FIRST_5 = 5;
  int FIRST_8 = 8;
  int FIRST_12 = 12;
  int FIRST_18 = 18;
  int FIRST_22 = 22;
  int FIRST_29 = 29;
  int FIRST_34 = 34;
  int FIRST_40 = 40;
  int FIRST_45 = 45;
  int FIRST_50 = 50;
  int FIRST_55 = 55;
  int FIRST_59 = 59;
  int FIRST_62 = 62;
  int FIRST_72 = 72;
  int FIRST_73 = 73;
  int FIRST_90 = 90;
  int FIRST_91 = 91;
  int FIRST_92 = 92;
  int FIRST_93 = 93;
  int SECOND_0 = 0;
  int SECOND_2 = 2;
  int SECOND_3 = 3;
  int SECOND_4 = 4;
  int SECOND_8 = 8;
  int SECOND_12 = 12;
  int SECOND_17 = 17;
  int SECOND_21 = 21;
  int SECOND_25 = 25;
  int SECOND_27 = 27;
  int SECOND_28 = 28;
  int SECOND_29 = 29;
  int SECOND_30 = 30;
  int SECOND_31 = 31;
  int SECOND_32 = 32;
  int SECOND_33 = 33;
  int SECOND_36 = 36;
  int SECOND_37 = 37;
  int SECOND_38 = 38;
  int SECOND_39 = 39;
  int SECOND_41 = 41;
  int SECOND_43 = 43;
  int SECOND_47 = 47;
  int SECOND_49 = 49;
  int SECOND_51 = 51;
  int SECOND_54 = 54;
  int SECOND_57 = 57;
  int SECOND_59 = 59;
  int SECOND_62 = 62;
  int SECOND_64 = 64;
  int SECOND_69 = 69;
  int SECOND_70 = 70;
  int SECOND_71 = 71;
  int SECOND_74 = 74;
  int SECOND_76 = 76;
  int SECOND_79 = 79;
  int SECOND_80 = 80;
  int SECOND_81 = 81;
  int SECOND_84 = 84;
  int SECOND_86 = 86;
  int SECOND_87 = 87;
  int SECOND_89 = 89;
  int SECOND_90 = 90;
  int SECOND_91 = 91;
  int SECOND_92 = 92;
  int SECOND_93 = 93;
  int SECOND_94 = 94;
  int SECOND_96 = 96;
  int SECOND_105 = 105;
  int SECOND_106 = 106;
  int SECOND_108 = 108;
  int SECOND_110 = 110;
  /**
   * Dense run of 41 names, 0 to 40, one for each index below THIRD_SIZE.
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
  int THIRD_29 = 29;
  int THIRD_30 = 30;
  int THIRD_31 = 31;
  int THIRD_32 = 32;
  int THIRD_33 = 33;
  int THIRD_34 = 34;
  int THIRD_35 = 35;
  int THIRD_36 = 36;
  int THIRD_37 = 37;
  int THIRD_38 = 38;
  int THIRD_39 = 39;
  int THIRD_40 = 40;
}
