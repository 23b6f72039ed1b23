/**
 * Names int codes in two runs, the first climbing from 0 to 67 with holes and the second from 0 to
 * 23, plus three lone values at the top. All are implicit public static final compile-time
 * constants.
 */
interface StateCodes2
{
  /**
   * STATE_0 = 38 has the same value as STATE_41, so the two cannot both label cases of one switch.
   */
  int STATE_0 = 38;
  int STATE_1 = 69;
  /**
   * 24 is one more than STATE_80 = 23, the last value of the second run.
   */
  int STATE_2 = 24;

  int STATE_3 = 0;
  int STATE_4 = 1;
  int STATE_5 = 2;
  int STATE_6 = 3;
  int STATE_7 = 4;
  int STATE_8 = 5;
  int STATE_9 = 6;
  int STATE_10 = 7;
  int STATE_11 = 8;
  int STATE_12 = 9;
  int STATE_13 = 10;
  int STATE_14 = 11;
  int STATE_15 = 12;
  int STATE_16 = 13;
  int STATE_17 = 14;
  int STATE_18 = 15;
  int STATE_19 = 16;
  int STATE_20 = 17;
  int STATE_21 = 18;
  int STATE_22 = 19;
  int STATE_23 = 20;
  int STATE_24 = 21;
  int STATE_25 = 22;
  int STATE_26 = 23;
  int STATE_27 = 24;
  int STATE_28 = 25;
  int STATE_29 = 26;
  int STATE_30 = 27;
  int STATE_31 = 28;
  int STATE_32 = 29;
  int STATE_33 = 30;
  int STATE_34 = 31;
  int STATE_35 = 32;
  int STATE_36 = 33;
  int STATE_37 = 34;
  int STATE_38 = 35;
  int STATE_39 = 36;
  int STATE_40 = 37;
  int STATE_41 = 38;
  int STATE_42 = 39;
  int STATE_43 = 40;

  int STATE_44 = 41;

  /**
   * 42 and 43 are skipped here, as are 47 and 48 and then 55 to 62 further down, so the first run
   * has holes.
   */
  int STATE_45 = 44;
  int STATE_46 = 45;
  int STATE_47 = 46;

  int STATE_48 = 49;
  int STATE_49 = 50;
  int STATE_50 = 51;
  int STATE_51 = 52;
  int STATE_52 = 53;
  int STATE_53 = 54;

  int STATE_54 = 63;
  int STATE_55 = 64;
  int STATE_56 = 65;
  int STATE_57 = 66;
  int STATE_58 = 67;

  int STATE_59 = 0;
  int STATE_60 = 1;
  int STATE_61 = 2;
  int STATE_62 = 3;
  int STATE_63 = 4;
  int STATE_64 = 5;
  int STATE_65 = 6;
  int STATE_66 = 7;
  int STATE_67 = 8;
  int STATE_68 = 9;
  int STATE_69 = 10;
  int STATE_70 = 11;
  int STATE_71 = 12;
  int STATE_72 = 13;
  int STATE_73 = 14;
  /**
   * 15 is skipped here and 19 after STATE_76, so the second run also has holes.
   */
  int STATE_74 = 16;
  int STATE_75 = 17;
  int STATE_76 = 18;
  int STATE_77 = 20;
  int STATE_78 = 21;
  int STATE_79 = 22;
  int STATE_80 = 23;
}
