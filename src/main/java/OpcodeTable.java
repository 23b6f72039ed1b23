/**
 * Holds int constants for three indexed groups: one size per group, then index names whose values
 * match the numbers in their names. SET1 and SET2 name only some of their slots, while SET3 names
 * every slot, so code that uses these names can reach only the slots listed here.
 */
interface OpcodeTable 
{
  /**
   * Group sizes are 369, 249 and 45; every index below stays under its group's size.
   */
  public static final int SET1_SIZE = 369;
  public static final int SET2_SIZE = 249;
  public static final int SET3_SIZE = 45;
  
  /**
   * SET1 names 31 scattered slots between 0 and 368.
   */
  public static final int SET1_0 = 0;
  public static final int SET1_1 = 1;
  public static final int SET1_5 = 5;
  public static final int SET1_6 = 6;
  public static final int SET1_7 = 7;
  /**
   * No SET1 slot between 7 and 28 is named.
   */
  public static final int SET1_28 = 28;
  public static final int SET1_31 = 31;
  public static final int SET1_32 = 32;
  public static final int SET1_33 = 33;
  public static final int SET1_36 = 36;
  public static final int SET1_41 = 41;
  public static final int SET1_53 = 53;
  public static final int SET1_57 = 57;
  public static final int SET1_63 = 63;
  public static final int SET1_68 = 68;
  public static final int SET1_74 = 74;
  public static final int SET1_82 = 82;
  public static final int SET1_87 = 87;
  public static final int SET1_90 = 90;
  public static final int SET1_95 = 95;
  public static final int SET1_101 = 101;
  public static final int SET1_106 = 106;
  public static final int SET1_112 = 112;
  public static final int SET1_125 = 125;
  public static final int SET1_129 = 129;
  public static final int SET1_130 = 130;
  public static final int SET1_131 = 131;
  /**
   * The named SET1 values jump from 131 to 239, then from 240 to 367.
   */
  public static final int SET1_239 = 239;
  public static final int SET1_240 = 240;
  /**
   * 367 and 368 are the two highest slots that SET1_SIZE allows.
   */
  public static final int SET1_367 = 367;
  public static final int SET1_368 = 368;

  /**
   * SET2 names run unbroken from 0 to 28.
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
  public static final int SET2_22 = 22;
  public static final int SET2_23 = 23;
  public static final int SET2_24 = 24;
  public static final int SET2_25 = 25;
  public static final int SET2_26 = 26;
  public static final int SET2_27 = 27;
  public static final int SET2_28 = 28;
  /**
   * SET2_29 is not declared, so 28 is followed by 30 and 31.
   */
  public static final int SET2_30 = 30;
  public static final int SET2_31 = 31;

  /**
   * After 31 the next named SET2 slot is 39, and from there the names run unbroken to 60.
   */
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

  /**
   * Past 60 only scattered SET2 slots are named; the highest is 243, below SET2_SIZE of 249.
   */
  public static final int SET2_68 = 68;
  public static final int SET2_75 = 75;
  public static final int SET2_79 = 79;
  public static final int SET2_80 = 80;
  public static final int SET2_83 = 83;
  public static final int SET2_85 = 85;
  public static final int SET2_90 = 90;
  public static final int SET2_111 = 111;
  public static final int SET2_116 = 116;
  public static final int SET2_119 = 119;
  public static final int SET2_142 = 142;
  public static final int SET2_150 = 150;
  public static final int SET2_153 = 153;
  
  public static final int SET2_156 = 156;
  public static final int SET2_159 = 159;
  public static final int SET2_167 = 167;
  public static final int SET2_176 = 176;
  public static final int SET2_183 = 183;
  public static final int SET2_184 = 184;
  public static final int SET2_185 = 185;
  public static final int SET2_186 = 186;
  public static final int SET2_195 = 195;
  public static final int SET2_211 = 211;
  public static final int SET2_219 = 219;
  public static final int SET2_231 = 231;
  public static final int SET2_237 = 237;
  public static final int SET2_243 = 243;

  /**
   * SET3 is named in full, 0 through 44, one constant for each of the 45 slots.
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
  public static final int SET3_28 = 28;
  public static final int SET3_29 = 29;
  public static final int SET3_30 = 30;
  public static final int SET3_31 = 31;
  public static final int SET3_32 = 32;
  public static final int SET3_33 = 33;
  public static final int SET3_34 = 34;
  public static final int SET3_35 = 35;
  public static final int SET3_36 = 36;
  public static final int SET3_37 = 37;
  public static final int SET3_38 = 38;
  public static final int SET3_39 = 39;
  public static final int SET3_40 = 40;
  public static final int SET3_41 = 41;
  public static final int SET3_42 = 42;
  public static final int SET3_43 = 43;
  public static final int SET3_44 = 44;

}
