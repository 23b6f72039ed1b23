/**
 * Holds compile-time int constants in three groups: a size for each of SET1, SET2 and SET3, then
 * index names for SET2 and SET3. Each index constant's value is the number in its own name, and
 * classes that use them get the values inlined at compile time.
 */
interface ColorConstants2 
{
  /**
   * Group sizes are 79, 54 and 36. No SET1 index names are declared, only its size.
   */
  public static final int SET1_SIZE = 79;
  public static final int SET2_SIZE = 54;
  public static final int SET3_SIZE = 36;

  /**
   * SET2 names run from 0 to 53, which stays below SET2_SIZE. They skip 13, 14, 17 to 19 and 21,
   * so the named SET2 slots are not contiguous.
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
  public static final int SET2_15 = 15;
  public static final int SET2_16 = 16;

  /**
   * After 16 the named values resume at 20 and 22, then run unbroken from 23 to 53.
   */
  public static final int SET2_20 = 20;
  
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

  /**
   * SET3 is named in full, 0 through 35, one constant for each of the 36 slots in SET3_SIZE.
   */
  public static final int SET3_0 = 0 ;
  public static final int SET3_1 = 1;
  public static final int SET3_2 = 2 ;
  public static final int SET3_3 = 3 ;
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
}
