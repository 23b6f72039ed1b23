/**
 * Collects many int, byte and boolean constants plus two int arrays, with no methods. Most fields
 * are literals and so compile-time constants copied into users. The rest call Screen, View or Bits
 * and are computed once, in textual order, when this interface is first initialized, which happens
 * on the first read of such a non-literal field. Sizes read later are not reflected, and a field
 * that uses another computed field must stay below it, since a qualified read of a
 * not-yet-initialized field gives 0.
 */
interface LayoutConstants2 {

  int PARAM_144 = 144;
  int PARAM_23 = 23;
  int PARAM_3 = 3;
  int PARAM_68 = 68;
  int PARAM_24 = 24;
  int PARAM_167 = 167;
  int PARAM_150 = 150;
  int PARAM_25 = 25;
  int PARAM_140 = 140;
  int PARAM_164 = 164;
  int PARAM_NONE = -1;
  int PARAM_130 = 130;
  int PARAM_30 = 30;
  /**
   * Bit pattern 0x90000000; the decimal is negative because the top bit is set.
   */
  int SHADE_ARGB = -1879048192;
  int PARAM_160 = 160;
  /**
   * Same value as PARAM_160 but an independent constant, so changing either never changes the
   * other; the same holds for every _SECOND, _THIRD and later suffixed duplicate.
   */
  int PARAM_160_SECOND = 160;
  int PARAM_60 = 60;
  int CENTER_BOX_WIDTH = 241;
  int PARAM_10 = 10;
  /**
   * Parsed as (Screen.width() - 241) >> 1 because subtraction binds tighter than shift, and the
   * literal 241 is not linked to CENTER_BOX_WIDTH. For a width of 480 this gives 239 >> 1 = 119;
   * the shift floors, so a width of 200 gives -21.
   */
  int CENTER_BOX_X = Screen.width() - 241 >> 1;
  int PARAM_251 = 251;
  int PARAM_25600 = 25600;
  int PARAM_80 = 80;
  int PARAM_5 = 5;
  int PARAM_80_SECOND = 80;
  int PARAM_50 = 50;
  int PARAM_70 = 70;
  int PARAM_30_SECOND = 30;
  int PARAM_30_THIRD = 30;
  int PARAM_30_FOURTH = 30;
  /**
   * Boolean literals are compile-time constants too, so flipping one takes effect only in classes
   * recompiled afterwards.
   */
  boolean OPTION_1 = true;
  boolean OPTION_2 = true;
  boolean OPTION_3 = true;
  boolean OPTION_4 = true;
  boolean OPTION_5 = true;
  boolean OPTION_6 = true;
  boolean OPTION_7 = true;
  boolean OPTION_8 = false;
  boolean OPTION_9 = true;
  boolean OPTION_10 = true;
  boolean OPTION_11 = true;
  boolean OPTION_12 = false;
  boolean OPTION_13 = false;
  boolean OPTION_14 = false;
  boolean OPTION_15 = false;
  int LIMIT_15 = 15;
  int LIMIT_15_SECOND = 15;
  int LIMIT_0 = 0;
  boolean OPTION_16 = true;
  int LIMIT_12 = 12;
  int LIMIT_4500 = 4500;
  int LIMIT_3500 = 3500;
  int LIMIT_1000 = 1000;
  /**
   * Shifting right by one halves and floors, so a height of 321 gives 160 and BELOW_CENTER_Y_90
   * then 250.
   */
  int HALF_SCREEN_HEIGHT = Screen.height() >> 1;
  int BELOW_CENTER_Y_90 = (Screen.height() >> 1) + 90;
  int LIMIT_2 = 2;
  int LIMIT_2_SECOND = 2;
  int CAP_999999 = 999999;
  int LIMIT_66 = 66;
  int LIMIT_40 = 40;
  int LIMIT_5 = 5;
  int KIND_0 = 0;
  int KIND_1 = 1;
  int KIND_2 = 2;
  int AMOUNT_76800 = 76800;
  int AMOUNT_25600 = 25600;
  int AMOUNT_122880 = 122880;
  int AMOUNT_89600 = 89600;
  int AMOUNT_15360 = 15360;
  int AMOUNT_38400 = 38400;
  int AMOUNT_87040 = 87040;
  int AMOUNT_15360_SECOND = 15360;
  int AMOUNT_61440 = 61440;
  int OFFSET_100 = 100;
  int OFFSET_75 = 75;
  int OFFSET_105 = 105;
  int OFFSET_210 = 210;
  int OFFSET_90 = 90;
  int OFFSET_17 = 17;
  int OFFSET_60 = 60;
  int OFFSET_MINUS_75 = -75;
  int OFFSET_200 = 200;
  int OFFSET_22 = 22;
  int OFFSET_30 = 30;
  int SIGN_NEGATIVE = -1;
  int SIGN_ZERO = 0;
  int SIGN_POSITIVE = 1;
  int INDEX_50 = 50;
  int INDEX_51 = 51;
  int UNIT_FIRST = 1;
  int UNIT_SECOND = 1;
  int UNIT_THIRD = 1;
  int UNIT_FOURTH = 1;
  int SCREEN_CENTER_X = Screen.width() >> 1;
  int SCREEN_CENTER_Y = Screen.height() >> 1;
  int PERIOD_1000 = 1000;
  int PERIOD_500 = 500;
  int STAGE_0 = 0;
  int STAGE_1 = 1;
  int STAGE_2 = 2;
  int PHASE_2 = 2;
  int PHASE_3 = 3;
  int PHASE_4 = 4;
  int STEP_3 = 3;
  int STEP_4 = 4;
  int STEP_5 = 5;
  int STEP_6 = 6;
  /**
   * Read once from View at initialization; VIEWPORT_*, SPAN_COLUMNS and the BUFFER_ fields below
   * depend on these two and must stay after them.
   */
  int VIEW_WIDTH = View.width();
  int VIEW_HEIGHT = View.height();
  int ORIGIN_X = 0;
  int ORIGIN_Y = 0;
  /**
   * Multiplying by 1 and dividing by 1 leaves the value unchanged, so this equals VIEW_WIDTH.
   */
  int VIEWPORT_WIDTH = LayoutConstants2.VIEW_WIDTH * 1 / 1;
  int VIEWPORT_HEIGHT = LayoutConstants2.VIEW_HEIGHT * 1 / 1;
  int TILE_WIDTH = 24;
  int TILE_HEIGHT = 24;
  int CELL_WIDTH = 24;
  int CELL_HEIGHT = 24;
  /**
   * Uses truncating division, unlike BUFFER_COLUMNS: a width of 240 gives 10 + 3 = 13 here but 10
   * + 2 = 12 there, while 250 gives 13 in both.
   */
  int SPAN_COLUMNS = LayoutConstants2.VIEW_WIDTH / 24 + 3;
  int EXTRA_COLUMNS = 2;
  int EXTRA_ROWS = 4;
  // view size in 24-pixel cells, rounded up, plus the extra columns and rows
  int BUFFER_COLUMNS = (LayoutConstants2.VIEW_WIDTH + 24 - 1) / 24 + 2;
  /**
   * A height of 300 gives (300 + 23) / 24 = 13, plus 4 makes 17 rows, so BUFFER_HEIGHT is 408.
   */
  int BUFFER_ROWS = (LayoutConstants2.VIEW_HEIGHT + 24 - 1) / 24 + 4;
  /**
   * Uses the literal 24 rather than TILE_WIDTH or CELL_WIDTH, so editing those leaves the buffer
   * size unchanged; 12 columns give 288.
   */
  int BUFFER_WIDTH = LayoutConstants2.BUFFER_COLUMNS * 24;
  int BUFFER_HEIGHT = LayoutConstants2.BUFFER_ROWS * 24;
  int SLOT_0 = 0;
  int SLOT_1 = 1;
  int SLOT_2 = 2;
  int SLOT_3 = 3;
  int SLOT_4 = 4;
  int SLOT_5 = 5;
  int SLOT_6 = 6;
  int SLOT_7 = 7;
  int CHANNEL_0 = 0;
  int CHANNEL_1 = 1;
  int CHANNEL_2 = 2;
  int CHANNEL_3 = 3;
  int CHANNEL_4 = 4;
  int CHANNEL_8 = 8;
  int PART_0 = 0;
  int PART_1 = 1;
  int PART_2 = 2;
  int PART_3 = 3;
  int PART_4 = 4;
  int PART_5 = 5;
  int PART_6 = 6;
  int PART_7 = 7;
  /**
   * Computed once from Bits.SHIFT at initialization, and Java uses only the low five bits of an
   * int shift count. If SHIFT were 8, this would be 256 and SCALE_MASK 255, keeping the low 8
   * bits.
   */
  int SCALE_ONE = 1 << Bits.SHIFT;
  int SCALE_MASK = LayoutConstants2.SCALE_ONE - 1;
  int LEVEL_0 = 0;
  int LEVEL_1 = 1;
  int LEVEL_2 = 2;
  int LEVEL_3 = 3;
  int LEVEL_4 = 4;
  int LEVEL_5 = 5;
  int LEVEL_6 = 6;
  int PAGE_0 = 0;
  int PAGE_1 = 1;
  int PAGE_2 = 2;
  int PAGE_3 = 3;
  int PAGE_4 = 4;
  int PAGE_5 = 5;
  int PAGE_6 = 6;
  int PAGE_7 = 7;
  int PAGE_8 = 8;
  int PAGE_43 = 43;
  int PAGE_44 = 44;
  int PAGE_55 = 55;
  int PAGE_66 = 66;
  int PAGE_67 = 67;
  int PAGE_68 = 68;
  /**
   * Reads the length of View.entries once at initialization, so a different array assigned later
   * does not move this value; the literal 68 is not linked to PAGE_68. With 5 entries this is 73.
   */
  int PAGE_END = 68 + View.entries.length;
  int AREA_0 = 0;
  int AREA_1 = 1;
  int AREA_2 = 2;
  int AREA_3 = 3;
  int AREA_4 = 4;
  int AREA_5 = 5;
  int AREA_6 = 6;
  int ORDER_0 = 0;
  int ORDER_1 = 1;
  int ORDER_2 = 2;
  int ORDER_3 = 3;
  int ORDER_4 = 4;
  int ORDER_5 = 5;
  int TARGET_0 = 0;
  int TARGET_1 = 1;
  int TARGET_2 = 2;
  int TARGET_3 = 3;
  int TARGET_4 = 4;
  int TARGET_5 = 5;
  int TARGET_6 = 6;
  int INDEX_56 = 56;
  int CATEGORY_0 = 0;
  int CATEGORY_1 = 1;
  int CATEGORY_2 = 2;
  int CATEGORY_3 = 3;
  int CATEGORY_4 = 4;
  int CATEGORY_5 = 5;
  int CATEGORY_6 = 6;
  int CATEGORY_7 = 7;
  int CATEGORY_8 = 8;
  int CATEGORY_9 = 9;
  int MEASURE_6144 = 6144;
  int MEASURE_70 = 70;
  int MEASURE_7680 = 7680;
  int MEASURE_40 = 40;
  int MEASURE_80 = 80;
  int MEASURE_60 = 60;
  int MEASURE_8 = 8;
  int MEASURE_360 = 360;
  int MEASURE_8_SECOND = 8;
  int MEASURE_60_SECOND = 60;
  int MEASURE_294 = 294;
  int MEASURE_20 = 20;
  int MEASURE_15360 = 15360;
  int MEASURE_2 = 2;
  int MODE_0 = 0;
  int MODE_2 = 2;
  int MODE_1 = 1;
  /**
   * Equals 0xFFFF, so ANDing an int with it keeps only its low 16 bits.
   */
  int LOW_16_BITS = 65535;
  int GRADE_1 = 1;
  int GRADE_2 = 2;
  int GRADE_3 = 3;
  /**
   * Both are computed once at initialization, as 40 less than the screen width and height read at
   * that moment.
   */
  int DIALOG_WIDTH = Screen.width() - 40;
  int DIALOG_HEIGHT = Screen.height() - 40;
  int DIALOG_8 = 8;
  /**
   * Calls Screen.width() again; whenever it returns the same w as for DIALOG_WIDTH, this is (w -
   * (w - 40)) >> 1 = 20 for any width.
   */
  int DIALOG_X = Screen.width() - LayoutConstants2.DIALOG_WIDTH >> 1;
  byte TYPE_0 = 0;
  byte TYPE_1 = 1;
  byte TYPE_2 = 2;
  int SIDE_1 = 1;
  int SIDE_2 = 2;
  int BELOW_CENTER_Y_20 = (Screen.height() >> 1) + 20;
  int GAP_30 = 30;
  int BELOW_CENTER_Y_40 = (Screen.height() >> 1) + 40;
  int SCREEN_WIDTH_LESS_120 = Screen.width() - 120;
  /**
   * Works out to H - (H >> 1) - 15: a height of 320 gives BELOW_CENTER_Y_40 = 200 and a result of
   * 320 - 175 = 145.
   */
  int REMAINING_HEIGHT = Screen.height() - (LayoutConstants2.BELOW_CENTER_Y_40 - 25);
  int COUNT_3 = 3;
  int RATE_13440 = 13440;
  int RATE_19200 = 19200;
  int RATE_5760 = 5760;
  int RATE_3840 = 3840;
  int RATE_3072 = 3072;
  int RATE_5760_SECOND = 5760;
  int RATE_9600 = 9600;
  int RATE_7680 = 7680;
  int RATE_57600 = 57600;
  int RATE_MINUS_6720 = -6720;
  int RATE_6720 = 6720;
  int RATE_768 = 768;
  int RATE_6400 = 6400;
  int TUNING_1 = 1;
  int TUNING_160 = 160;
  int TUNING_360 = 360;
  int TUNING_24 = 24;
  int TUNING_180 = 180;
  int TUNING_0 = 0;
  int TUNING_768 = 768;
  int TUNING_100 = 100;
  int TUNING_150 = 150;
  int TUNING_100_SECOND = 100;
  int TUNING_20 = 20;
  int TUNING_175 = 175;
  int TUNING_5 = 5;
  int TUNING_7 = 7;
  int TUNING_20_SECOND = 20;
  int TUNING_7_SECOND = 7;
  int TUNING_500 = 500;
  int TUNING_6000 = 6000;
  int TUNING_500_SECOND = 500;
  int TUNING_200 = 200;
  int TUNING_2 = 2;
  int TUNING_5000 = 5000;
  int TUNING_6 = 6;
  int SIZE_54 = 54;
  int SIZE_37 = 37;
  int SIZE_90 = 90;
  int SIZE_60 = 60;
  int SIZE_22 = 22;
  int SIZE_67 = 67;
  int SIZE_60_SECOND = 60;
  int SIZE_150 = 150;
  int SIZE_60_THIRD = 60;
  int SIZE_120 = 120;
  int SIZE_22_SECOND = 22;
  int SIZE_120_SECOND = 120;
  int SIZE_60_FOURTH = 60;
  int SIZE_45 = 45;
  int SIZE_90_SECOND = 90;
  int SIZE_60_FIFTH = 60;
  int SIZE_60_SIXTH = 60;
  int SIZE_60_SEVENTH = 60;
  int SIZE_40 = 40;
  int SIZE_90_THIRD = 90;
  int SIZE_67_SECOND = 67;
  int ITEM_0 = 0;
  int ITEM_1 = 1;
  int ITEM_2 = 2;
  int ITEM_3 = 3;
  int ITEM_4 = 4;
  int ITEM_5 = 5;
  int ITEM_6 = 6;
  int ITEM_7 = 7;
  int ITEM_8 = 8;
  int ITEM_9 = 9;
  int EVENT_5 = 5;
  int EVENT_6 = 6;
  int EVENT_7 = 7;
  int EVENT_8 = 8;
  int EVENT_9 = 9;
  int EVENT_10 = 10;
  int EVENT_11 = 11;
  int EVENT_12 = 12;
  int EVENT_13 = 13;
  int EVENT_14 = 14;
  int EVENT_15 = 15;
  int EVENT_17 = 17;
  int EVENT_18 = 18;
  int EVENT_19 = 19;
  int EVENT_20 = 20;
  int EVENT_21 = 21;
  int EVENT_22 = 22;
  int EVENT_23 = 23;
  int EVENT_25 = 25;
  int ROUND_3 = 3;
  int ROUND_4 = 4;
  int ROUND_5 = 5;
  int ROUND_6 = 6;
  int ROUND_7 = 7;
  int ROUND_8 = 8;
  int ROUND_9 = 9;
  int ROUND_10 = 10;
  int ZONE_0 = 0;
  int ZONE_1 = 1;
  int ZONE_2 = 2;
  int ZONE_3 = 3;
  int ZONE_4 = 4;
  int ZONE_5 = 5;
  int ZONE_6 = 6;
  int ZONE_7 = 7;
  int ROLE_3 = 3;
  int ROLE_110 = 110;
  int ROLE_6 = 6;
  int ROLE_7 = 7;
  int ROLE_8 = 8;
  int ROLE_9 = 9;
  int ROLE_10 = 10;
  int ROLE_11 = 11;
  int ROLE_12 = 12;
  int ROLE_13 = 13;
  int ROLE_14 = 14;
  int ROLE_15 = 15;
  int ROLE_16 = 16;
  int ROLE_17 = 17;
  int ACTION_0 = 0;
  int ACTION_1 = 1;
  int ACTION_2 = 2;
  int ACTION_3 = 3;
  int ACTION_4 = 4;
  int ACTION_5 = 5;
  int ACTION_6 = 6;
  int ACTION_7 = 7;
  int ACTION_8 = 8;
  int ACTION_9 = 9;
  int ACTION_10 = 10;
  int ACTION_11 = 11;
  /**
   * Equal to ACTION_10 but declared separately, so it does not follow changes to the ACTION_ list.
   */
  int ACTION_BOUND = 10;
  int TRAIT_0 = 0;
  int TRAIT_1 = 1;
  int TRAIT_2 = 2;
  int TRAIT_3 = 3;
  int TRAIT_4 = 4;
  int TRAIT_5 = 5;
  int TRAIT_6 = 6;
  int TRAIT_7 = 7;
  int TRAIT_8 = 8;
  int TRAIT_9 = 9;
  int TRAIT_10 = 10;
  int TRAIT_11 = 11;
  int TRAIT_12 = 12;
  int TRAIT_13 = 13;
  int TRAIT_14 = 14;
  int TRAIT_15 = 15;
  int TRAIT_16 = 16;
  int TRAIT_17 = 17;
  int TRAIT_18 = 18;
  int TRAIT_19 = 19;
  int FACTOR_3000 = 3000;
  int FACTOR_1000 = 1000;
  int FACTOR_40 = 40;
  int FACTOR_10 = 10;
  int FACTOR_10240 = 10240;
  int FACTOR_180 = 180;
  int FACTOR_3 = 3;
  int FACTOR_150 = 150;
  int FACTOR_25 = 25;
  int FACTOR_2000 = 2000;
  int FACTOR_20 = 20;
  int FACTOR_100 = 100;
  int FACTOR_MINUS_14 = -14;
  int FACTOR_MINUS_28 = -28;
  int FACTOR_98 = 98;
  int VIEW_WIDTH_LESS_10 = View.width() - 10;
  int FACTOR_115 = 115;
  int FACTOR_80 = 80;
  int FACTOR_300 = 300;
  int FACTOR_4 = 4;
  int FACTOR_10_SECOND = 10;
  int FACTOR_2 = 2;
  int FACTOR_25600 = 25600;
  int FACTOR_60 = 60;
  int FACTOR_360 = 360;
  int FACTOR_150_SECOND = 150;
  int FACTOR_4_SECOND = 4;
  int FACTOR_13 = 13;
  int FACTOR_12 = 12;
  int FACTOR_20_SECOND = 20;
  int FACTOR_0 = 0;
  int FACTOR_20_THIRD = 20;
  int FACTOR_5120 = 5120;
  int FACTOR_500 = 500;
  int STATE_0 = 0;
  int STATE_1 = 1;
  int STATE_2 = 2;
  int STATE_3 = 3;
  int STATE_4 = 4;
  int MARK_25 = 25;
  int MARK_250 = 250;
  int MARK_1000 = 1000;
  int MARK_4000 = 4000;
  int MARK_1 = 1;
  int MARK_5000 = 5000;
  int MARK_106 = 106;
  int MARK_19 = 19;
  int SCREEN_WIDTH_LESS_10 = Screen.width() - 10;
  int MARK_36 = 36;
  int PATH_0 = 0;
  int PATH_1 = 1;
  int PATH_2 = 2;
  int PATH_3 = 3;
  int QUOTA_1500 = 1500;
  int QUOTA_10240 = 10240;
  int QUOTA_30720 = 30720;
  int QUOTA_100 = 100;
  int QUOTA_1000 = 1000;
  int QUOTA_5000 = 5000;
  int QUOTA_70 = 70;
  int QUOTA_50 = 50;
  /**
   * Distinct powers of two, 1 << 0 through 1 << 4, so they combine with | and test with & without
   * overlapping.
   */
  int BIT_0 = 1;
  int BIT_1 = 2;
  int BIT_2 = 4;
  int BIT_3 = 8;
  int BIT_4 = 16;
  /**
   * Bit patterns are 0xFFEF0000 here, 0xFFFFFFFF for WHITE_ARGB and 0xFF000000 for BLACK_ARGB;
   * each has its top byte set, which makes it negative as an int.
   */
  int REDDISH_ARGB = -1114112;
  int WHITE_ARGB = -1;
  int BLACK_ARGB = -16777216;
  int QUOTA_15 = 15;
  boolean OPTION_17 = true;
  boolean OPTION_18 = false;
  /**
   * Only the array reference is final: its elements can be written, and every reader shares this
   * one array. Together with SECONDARY_IDS it holds 0 and 2 through 49 once each, while 1 appears
   * in neither.
   */
  int[] PRIMARY_IDS = {0, 2, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49};
  /**
   * The 37 consecutive values 3 to 39; PRIMARY_IDS holds the values on either side of this run.
   */
  int[] SECONDARY_IDS = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
}
