/**
 * Holds int constants: a size for each of three groups, then index names for SET2 and SET3, each
 * equal to the number in its name.
 */
interface TextConstants 
{
  /**
   * Sizes are 18, 28 and 7; SET1 gets no index names.
   */
  public static final int SET1_SIZE = 18;
  public static final int SET2_SIZE = 28;
  public static final int SET3_SIZE = 7;

  /**
   * SET2 names run from 0 to 27, but SET2_25 is not declared.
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
  public static final int SET2_26 = 26;
  public static final int SET2_27 = 27;

  /**
   * SET3 names all seven slots, 0 to 6.
   */
  public static final int SET3_0 = 0;
  public static final int SET3_1 = 1;
  public static final int SET3_2 = 2;
  public static final int SET3_3 = 3;
  public static final int SET3_4 = 4;
  public static final int SET3_5 = 5;
  public static final int SET3_6 = 6;

}
