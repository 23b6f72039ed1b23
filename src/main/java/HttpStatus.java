/**
 * Declares only int and short constants, all implicitly public, static and final, with no methods
 * and no state. Every value is a literal, so each is a compile-time constant that using classes
 * copy in when they compile; a change here takes effect only in classes recompiled afterwards, and
 * reading a field never triggers initialization of this interface. The values form small index
 * sets, a consecutive run from 200 to 208, and eight TABLE groups, each with its own indices, a
 * count and a limit.
 */
interface HttpStatus {
  int HEAD_4 = 4;
  int HEAD_6 = 6;
  int HEAD_0 = 0;
  int CODE_200 = 200;
  int CODE_201 = 201;
  int CODE_202 = 202;
  int CODE_203 = 203;
  int CODE_204 = 204;
  int CODE_205 = 205;
  int CODE_206 = 206;
  int CODE_207 = 207;
  int CODE_208 = 208;
  int FIELD_0 = 0;
  int FIELD_1 = 1;
  int FIELD_2 = 2;
  int FIELD_3 = 3;
  int FIELD_4 = 4;
  int FIELD_5 = 5;
  int COMMON_LIMIT = 8;
  /**
   * COMMON_LIMIT plus this value is 8 - 3 = 5, the value at which each TABLE group's consecutive
   * run of indices begins.
   */
  int COMMON_OFFSET = -3;
  int TABLE1_FIELD_0 = 0;
  int TABLE1_FIELD_5 = 5;
  int TABLE1_FIELD_6 = 6;
  int TABLE1_FIELD_7 = 7;
  int TABLE1_FIELD_8 = 8;
  int TABLE1_FIELD_9 = 9;
  int TABLE1_FIELD_10 = 10;
  int TABLE1_FIELD_11 = 11;
  /**
   * Matches the length of the run from 5 through 11 (11 - 5 + 1 = 7); TABLE1_FIELD_0 lies outside
   * that run and is not counted. Every later group keeps the same relation, e.g. TABLE3 runs 5 to
   * 16 and counts 12.
   */
  int TABLE1_FIELD_COUNT = 7;
  /**
   * Each LIMIT is an independent literal, so editing a group's indices updates neither its COUNT
   * nor its LIMIT.
   */
  int TABLE1_LIMIT = 9;
  int TABLE2_FIELD_5 = 5;
  int TABLE2_FIELD_6 = 6;
  int TABLE2_FIELD_7 = 7;
  int TABLE2_FIELD_8 = 8;
  int TABLE2_FIELD_9 = 9;
  int TABLE2_FIELD_10 = 10;
  int TABLE2_FIELD_11 = 11;
  int TABLE2_FIELD_12 = 12;
  int TABLE2_FIELD_COUNT = 8;
  int TABLE2_LIMIT = 10;
  int TABLE3_FIELD_5 = 5;
  int TABLE3_FIELD_6 = 6;
  int TABLE3_FIELD_7 = 7;
  int TABLE3_FIELD_8 = 8;
  int TABLE3_FIELD_9 = 9;
  int TABLE3_FIELD_10 = 10;
  int TABLE3_FIELD_11 = 11;
  int TABLE3_FIELD_12 = 12;
  int TABLE3_FIELD_13 = 13;
  int TABLE3_FIELD_14 = 14;
  int TABLE3_FIELD_15 = 15;
  int TABLE3_FIELD_16 = 16;
  int TABLE3_FIELD_COUNT = 12;
  int TABLE3_LIMIT = 14;
  int TABLE4_FIELD_5 = 5;
  int TABLE4_FIELD_6 = 6;
  int TABLE4_FIELD_7 = 7;
  int TABLE4_FIELD_8 = 8;
  int TABLE4_FIELD_9 = 9;
  int TABLE4_FIELD_10 = 10;
  int TABLE4_FIELD_11 = 11;
  int TABLE4_FIELD_12 = 12;
  int TABLE4_FIELD_13 = 13;
  int TABLE4_FIELD_14 = 14;
  int TABLE4_FIELD_15 = 15;
  int TABLE4_FIELD_COUNT = 11;
  int TABLE4_LIMIT = 17;
  int TABLE5_FIELD_0 = 0;
  int TABLE5_FIELD_1 = 1;
  int TABLE5_FIELD_5 = 5;
  int TABLE5_FIELD_6 = 6;
  int TABLE5_FIELD_7 = 7;
  int TABLE5_FIELD_8 = 8;
  int TABLE5_FIELD_9 = 9;
  int TABLE5_FIELD_10 = 10;
  int TABLE5_FIELD_11 = 11;
  int TABLE5_FIELD_12 = 12;
  int TABLE5_FIELD_13 = 13;
  int TABLE5_FIELD_14 = 14;
  int TABLE5_FIELD_15 = 15;
  int TABLE5_FIELD_16 = 16;
  int TABLE5_FIELD_17 = 17;
  int TABLE5_FIELD_COUNT = 13;
  int TABLE5_LIMIT = 20;
  /**
   * Differs from every other value declared here, so it cannot be mistaken for any index in this
   * interface.
   */
  int SENTINEL = -99;
  int TABLE6_FIELD_5 = 5;
  int TABLE6_FIELD_6 = 6;
  int TABLE6_FIELD_7 = 7;
  int TABLE6_FIELD_8 = 8;
  int TABLE6_FIELD_9 = 9;
  int TABLE6_FIELD_10 = 10;
  int TABLE6_FIELD_11 = 11;
  int TABLE6_FIELD_12 = 12;
  int TABLE6_FIELD_13 = 13;
  int TABLE6_FIELD_14 = 14;
  int TABLE6_FIELD_COUNT = 10;
  int TABLE6_LIMIT = 12;
  int TABLE7_FIELD_5 = 5;
  int TABLE7_FIELD_6 = 6;
  int TABLE7_FIELD_7 = 7;
  int TABLE7_FIELD_8 = 8;
  int TABLE7_FIELD_9 = 9;
  int TABLE7_FIELD_10 = 10;
  int TABLE7_FIELD_11 = 11;
  int TABLE7_FIELD_12 = 12;
  int TABLE7_FIELD_13 = 13;
  int TABLE7_FIELD_14 = 14;
  int TABLE7_FIELD_15 = 15;
  int TABLE7_FIELD_16 = 16;
  int TABLE7_FIELD_17 = 17;
  int TABLE7_FIELD_18 = 18;
  int TABLE7_FIELD_COUNT = 14;
  int TABLE7_LIMIT = 18;
  int TABLE8_FIELD_5 = 5;
  int TABLE8_FIELD_6 = 6;
  int TABLE8_FIELD_7 = 7;
  int TABLE8_FIELD_8 = 8;
  int TABLE8_FIELD_9 = 9;
  int TABLE8_FIELD_10 = 10;
  int TABLE8_FIELD_11 = 11;
  int TABLE8_FIELD_12 = 12;
  int TABLE8_FIELD_13 = 13;
  int TABLE8_FIELD_14 = 14;
  int TABLE8_FIELD_15 = 15;
  int TABLE8_FIELD_COUNT = 11;
  int TABLE8_LIMIT = 13;
  int OPTION_0 = 0;
  int OPTION_1 = 1;
  /**
   * Typed short, so it can be stored into a short variable without a cast; the int OPTION_ pair
   * above has the same values.
   */
  short SHORT_0 = 0;
  short SHORT_1 = 1;
  int LEVEL_0 = 0;
  int LEVEL_1 = 1;
  int LEVEL_2 = 2;
  int LEVEL_3 = 3;
  int SIDE_0 = 0;
  int SIDE_1 = 1;
  int STEP_0 = 0;
  int STEP_1 = 1;
  int STEP_2 = 2;
  int STAGE_0 = 0;
  int STAGE_1 = 1;
  int STAGE_2 = 2;
  int TOGGLE_0 = 0;
  int TOGGLE_1 = 1;
  int CHOICE_0 = 0;
  int CHOICE_1 = 1;
}
