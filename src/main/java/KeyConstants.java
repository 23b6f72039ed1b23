/**
 * Holds int constants: the sizes of SET1, SET2 and SET3, then index names for SET2 and SET3, each
 * equal to the number in its name.
 */
interface KeyConstants 
{
  /**
   * Sizes are 8, 17 and 9.
   */
  public static final int SET1_SIZE = 8;
  public static final int SET2_SIZE = 17;

  public static final int SET3_SIZE = 9;
  /**
   * Every SET2 index from 0 to 16 is named, with none missing.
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

  /**
   * SET3 names all nine slots, 0 to 8.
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
}
