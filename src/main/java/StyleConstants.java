/**
 * Holds int constants for three groups: a size for each of SET1, SET2 and SET3, then index names
 * for SET2 and SET3. Each index constant equals the number in its name, and the values are inlined
 * wherever they are used.
 */
interface StyleConstants 
{
  /**
   * Sizes are 64, 104 and 28. SET1 has a size but no index names here.
   */
  public static final int SET1_SIZE = 64;
  public static final int SET2_SIZE = 104;
  public static final int SET3_SIZE = 28;

  /**
   * SET2 is named in full from 0 to 103, one constant for each of the 104 slots in SET2_SIZE.
   */
  public static final int SET2_0 = 0;
  public static final int SET2_1 = 1;
  public static final int SET2_2 = 2;
  public static final int SET2_3 = 3;
  public static final int SET2_4 = 4;
  public static final int SET2_5 = 5;
  public static final int SET2_6 = 6;
  public static final int SET2_7 = 7;
  public static final int SET2_8 = 8;
  public static final int SET2_9 = 9;
  public static final int SET2_10 = 10;
  public static final int SET2_11 = 11;
  public static final int SET2_12 = 12;
  public static final int SET2_13 = 13;
  public static final int SET2_14 = 14;
  public static final int SET2_15 = 15;
  public static final int SET2_16 = 16;
  public static final int SET2_17 = 17; 

  public static final int SET2_18 = 18;
  public static final int SET2_19 = 19;
  public static final int SET2_20 = 20;
  public static final int SET2_21 = 21;

  /**
   * The unbroken run continues; every value from 22 onward is declared up to 103.
   */
  public static final int SET2_22 = 22;
  public static final int SET2_23 = 23;
  public static final int SET2_24 = 24;
  public static final int SET2_25 = 25;
  public static final int SET2_26 = 26;
  public static final int SET2_27 = 27;
  public static final int SET2_28 = 28;
  public static final int SET2_29 = 29;
  public static final int SET2_30 = 30;
  public static final int SET2_31 = 31;
  public static final int SET2_32 = 32;
  public static final int SET2_33 = 33;
  public static final int SET2_34 = 34;
  public static final int SET2_35 = 35;
  public static final int SET2_36 = 36;
  public static final int SET2_37 = 37;
  public static final int SET2_38 = 38;
  public static final int SET2_39 = 39;
  public static final int SET2_40 = 40;
  public static final int SET2_41 = 41;
  public static final int SET2_42 = 42;
  public static final int SET2_43 = 43;
  public static final int SET2_44 = 44;
  public static final int SET2_45 = 45;
  public static final int SET2_46 = 46;
  public static final int SET2_47 = 47;
  public static final int SET2_48 = 48;
  public static final int SET2_49 = 49;
  public static final int SET2_50 = 50;
  public static final int SET2_51 = 51;
  public static final int SET2_52 = 52;
  public static final int SET2_53 = 53;
  public static final int SET2_54 = 54;
  public static final int SET2_55 = 55;
  public static final int SET2_56 = 56;
  public static final int SET2_57 = 57;
  public static final int SET2_58 = 58;
  public static final int SET2_59 = 59;
  public static final int SET2_60 = 60;
  public static final int SET2_61 = 61;
  public static final int SET2_62 = 62;
  public static final int SET2_63 = 63;
  public static final int SET2_64 = 64;
  public static final int SET2_65 = 65;
  public static final int SET2_66 = 66;
  public static final int SET2_67 = 67;
  public static final int SET2_68 = 68;
  public static final int SET2_69 = 69;
  public static final int SET2_70 = 70;
  public static final int SET2_71 = 71;
  public static final int SET2_72 = 72;
  public static final int SET2_73 = 73;
  public static final int SET2_74 = 74;
  public static final int SET2_75 = 75;
  public static final int SET2_76 = 76;
  public static final int SET2_77 = 77;
  public static final int SET2_78 = 78;
  public static final int SET2_79 = 79;
  public static final int SET2_80 = 80;
  public static final int SET2_81 = 81;
  public static final int SET2_82 = 82;
  public static final int SET2_83 = 83;
  public static final int SET2_84 = 84;
  public static final int SET2_85 = 85;
  public static final int SET2_86 = 86;
  public static final int SET2_87 = 87;
  public static final int SET2_88 = 88;
  public static final int SET2_89 = 89;
  public static final int SET2_90 = 90;
  public static final int SET2_91 = 91;
  public static final int SET2_92 = 92;
  public static final int SET2_93 = 93;
  public static final int SET2_94 = 94;
  public static final int SET2_95 = 95;
  public static final int SET2_96 = 96;
  public static final int SET2_97 = 97;
  public static final int SET2_98 = 98;
  public static final int SET2_99 = 99;
  public static final int SET2_100 = 100;
  public static final int SET2_101 = 101;
  public static final int SET2_102 = 102;
  public static final int SET2_103 = 103;

  /**
   * SET3 likewise covers 0 to 27, matching SET3_SIZE of 28.
   */
  public static final int SET3_0 = 0;
  public static final int SET3_1 = 1;
  public static final int SET3_2 = 2;
  public static final int SET3_3 = 3;
  public static final int SET3_4 = 4;
  public static final int SET3_5 = 5;
  public static final int SET3_6 = 6;
  public static final int SET3_7 = 7;
  public static final int SET3_8 = 8;
  public static final int SET3_9 = 9;
  public static final int SET3_10 = 10;
  public static final int SET3_11 = 11;
  public static final int SET3_12 = 12;
  public static final int SET3_13 = 13;
  public static final int SET3_14 = 14;
  public static final int SET3_15 = 15;
  public static final int SET3_16 = 16;
  public static final int SET3_17 = 17;
  public static final int SET3_18 = 18;
  public static final int SET3_19 = 19;
  public static final int SET3_20 = 20;
  public static final int SET3_21 = 21;
  public static final int SET3_22 = 22;
  public static final int SET3_23 = 23;
  public static final int SET3_24 = 24;
  public static final int SET3_25 = 25;
  public static final int SET3_26 = 26;
  public static final int SET3_27 = 27;
}
