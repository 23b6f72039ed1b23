/**
 * Holds int constants: a size for each of SET1, SET2 and SET3, then index names whose values match
 * the numbers in their names.
 */
interface TokenConstants 
{
  /**
   * Sizes are 113, 19 and 6.
   */
  public static final int SET1_SIZE = 113;
  public static final int SET2_SIZE = 19;
  public static final int SET3_SIZE = 6;
  
  /**
   * SET1 names only 24 scattered slots; the highest is 109, below SET1_SIZE, and 103 to 109 form
   * the one unbroken run.
   */
  public static final int SET1_0 = 0;
  public static final int SET1_4 = 4;
  public static final int SET1_5 = 5;
  public static final int SET1_11 = 11;
  public static final int SET1_13 = 13;
  public static final int SET1_21 = 21;
  public static final int SET1_28 = 28;

  public static final int SET1_34 = 34;
  public static final int SET1_40 = 40;
  public static final int SET1_45 = 45;
  public static final int SET1_74 = 74;
  public static final int SET1_78 = 78;
  public static final int SET1_84 = 84;
  public static final int SET1_89 = 89;
  public static final int SET1_90 = 90;
  public static final int SET1_91 = 91;
  public static final int SET1_97 = 97;
  public static final int SET1_103 = 103;
  public static final int SET1_104 = 104;
  public static final int SET1_105 = 105;
  public static final int SET1_106 = 106;
  public static final int SET1_107 = 107;
  public static final int SET1_108 = 108;
  public static final int SET1_109 = 109;

  /**
   * SET2 is named in full, 0 through 18.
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

  /**
   * SET3 is named in full, 0 through 5.
   */
  public static final int SET3_0 = 0;
  public static final int SET3_1 = 1;
  public static final int SET3_2 = 2;
  public static final int SET3_3 = 3;
  public static final int SET3_4 = 4;
  public static final int SET3_5 = 5;
}
