/**
 * Pairs each path string with a block of zero-based int item indexes declared right after it, so
 * ITEM_n_k is position k within the group under PATH_n. PATH_0 is the only path with no indexes
 * after it. Indexes restart at 0 in every group, so the same numbers recur across groups, and two
 * constants from different groups with equal values cannot both be case labels in one switch. Each
 * path is a slash followed by the group number, except the last, "/EN". All values are plain
 * literals, so editing one does not shift the others, and the highest index in a group is one less
 * than its item count.
 */
interface ItemIndexes {

   //@formatter:off
   String PATH_0 = "/0";

   /**
    * Three indexes, 0 to 2; group 4 has the same shape, so ITEM_1_k and ITEM_4_k hold equal
    * values.
    */
   String PATH_1 = "/1";
   int ITEM_1_0 = 0;
   int ITEM_1_1 = 1;
   int ITEM_1_2 = 2;

   /**
    * Four indexes, 0 to 3, the same count as groups 5 and 13.
    */
   String PATH_2 = "/2";
   int ITEM_2_0 = 0;
   int ITEM_2_1 = 1;
   int ITEM_2_2 = 2;
   int ITEM_2_3 = 3;

   /**
    * The largest group, with 51 indexes from 0 through 50, so a loop over it must run to ITEM_3_50
    * inclusive.
    */
   String PATH_3 = "/3";
   int ITEM_3_0 = 0;
   int ITEM_3_1 = 1;
   int ITEM_3_2 = 2;
   int ITEM_3_3 = 3;
   int ITEM_3_4 = 4;
   int ITEM_3_5 = 5;
   int ITEM_3_6 = 6;
   int ITEM_3_7 = 7;
   int ITEM_3_8 = 8;
   int ITEM_3_9 = 9;
   int ITEM_3_10 = 10;
   int ITEM_3_11 = 11;
   int ITEM_3_12 = 12;
   int ITEM_3_13 = 13;
   int ITEM_3_14 = 14;
   int ITEM_3_15 = 15;
   int ITEM_3_16 = 16;
   int ITEM_3_17 = 17;
   int ITEM_3_18 = 18;
   int ITEM_3_19 = 19;
   int ITEM_3_20 = 20;
   int ITEM_3_21 = 21;
   int ITEM_3_22 = 22;
   int ITEM_3_23 = 23;
   int ITEM_3_24 = 24;
   int ITEM_3_25 = 25;
   int ITEM_3_26 = 26;
   int ITEM_3_27 = 27;
   int ITEM_3_28 = 28;
   int ITEM_3_29 = 29;
   int ITEM_3_30 = 30;
   int ITEM_3_31 = 31;
   int ITEM_3_32 = 32;
   int ITEM_3_33 = 33;
   int ITEM_3_34 = 34;
   int ITEM_3_35 = 35;
   int ITEM_3_36 = 36;
   int ITEM_3_37 = 37;
   int ITEM_3_38 = 38;
   int ITEM_3_39 = 39;
   int ITEM_3_40 = 40;
   int ITEM_3_41 = 41;
   int ITEM_3_42 = 42;
   int ITEM_3_43 = 43;
   int ITEM_3_44 = 44;
   int ITEM_3_45 = 45;
   int ITEM_3_46 = 46;
   int ITEM_3_47 = 47;
   int ITEM_3_48 = 48;
   int ITEM_3_49 = 49;
   int ITEM_3_50 = 50;

   String PATH_4 = "/4";
   int ITEM_4_0 = 0;
   int ITEM_4_1 = 1;
   int ITEM_4_2 = 2;

   String PATH_5 = "/5";
   int ITEM_5_0 = 0;
   int ITEM_5_1 = 1;
   int ITEM_5_2 = 2;
   int ITEM_5_3 = 3;

   /**
    * Nine indexes, 0 to 8, the same size as groups 22 through 30.
    */
   String PATH_6 = "/6";
   int ITEM_6_0 = 0;
   int ITEM_6_1 = 1;
   int ITEM_6_2 = 2;
   int ITEM_6_3 = 3;
   int ITEM_6_4 = 4;
   int ITEM_6_5 = 5;
   int ITEM_6_6 = 6;
   int ITEM_6_7 = 7;
   int ITEM_6_8 = 8;

   /**
    * Fifteen indexes, 0 to 14.
    */
   String PATH_7 = "/7";
   int ITEM_7_0 = 0;
   int ITEM_7_1 = 1;
   int ITEM_7_2 = 2;
   int ITEM_7_3 = 3;
   int ITEM_7_4 = 4;
   int ITEM_7_5 = 5;
   int ITEM_7_6 = 6;
   int ITEM_7_7 = 7;
   int ITEM_7_8 = 8;
   int ITEM_7_9 = 9;
   int ITEM_7_10 = 10;
   int ITEM_7_11 = 11;
   int ITEM_7_12 = 12;
   int ITEM_7_13 = 13;
   int ITEM_7_14 = 14;

   /**
    * Twenty-four indexes, 0 to 23.
    */
   String PATH_8 = "/8";
   int ITEM_8_0 = 0;
   int ITEM_8_1 = 1;
   int ITEM_8_2 = 2;
   int ITEM_8_3 = 3;
   int ITEM_8_4 = 4;
   int ITEM_8_5 = 5;
   int ITEM_8_6 = 6;
   int ITEM_8_7 = 7;
   int ITEM_8_8 = 8;
   int ITEM_8_9 = 9;
   int ITEM_8_10 = 10;
   int ITEM_8_11 = 11;
   int ITEM_8_12 = 12;
   int ITEM_8_13 = 13;
   int ITEM_8_14 = 14;
   int ITEM_8_15 = 15;
   int ITEM_8_16 = 16;
   int ITEM_8_17 = 17;
   int ITEM_8_18 = 18;
   int ITEM_8_19 = 19;
   int ITEM_8_20 = 20;
   int ITEM_8_21 = 21;
   int ITEM_8_22 = 22;
   int ITEM_8_23 = 23;

   /**
    * Thirty-six indexes, 0 to 35, the second-largest group after group 3.
    */
   String PATH_9 = "/9";
   int ITEM_9_0 = 0;
   int ITEM_9_1 = 1;
   int ITEM_9_2 = 2;
   int ITEM_9_3 = 3;
   int ITEM_9_4 = 4;
   int ITEM_9_5 = 5;
   int ITEM_9_6 = 6;
   int ITEM_9_7 = 7;
   int ITEM_9_8 = 8;
   int ITEM_9_9 = 9;
   int ITEM_9_10 = 10;
   int ITEM_9_11 = 11;
   int ITEM_9_12 = 12;
   int ITEM_9_13 = 13;
   int ITEM_9_14 = 14;
   int ITEM_9_15 = 15;
   int ITEM_9_16 = 16;
   int ITEM_9_17 = 17;
   int ITEM_9_18 = 18;
   int ITEM_9_19 = 19;
   int ITEM_9_20 = 20;
   int ITEM_9_21 = 21;
   int ITEM_9_22 = 22;
   int ITEM_9_23 = 23;
   int ITEM_9_24 = 24;
   int ITEM_9_25 = 25;
   int ITEM_9_26 = 26;
   int ITEM_9_27 = 27;
   int ITEM_9_28 = 28;
   int ITEM_9_29 = 29;
   int ITEM_9_30 = 30;
   int ITEM_9_31 = 31;
   int ITEM_9_32 = 32;
   int ITEM_9_33 = 33;
   int ITEM_9_34 = 34;
   int ITEM_9_35 = 35;

   /**
    * Twelve indexes, 0 to 11.
    */
   String PATH_10 = "/10";
   int ITEM_10_0 = 0;
   int ITEM_10_1 = 1;
   int ITEM_10_2 = 2;
   int ITEM_10_3 = 3;
   int ITEM_10_4 = 4;
   int ITEM_10_5 = 5;
   int ITEM_10_6 = 6;
   int ITEM_10_7 = 7;
   int ITEM_10_8 = 8;
   int ITEM_10_9 = 9;
   int ITEM_10_10 = 10;
   int ITEM_10_11 = 11;

   /**
    * Five indexes, 0 to 4.
    */
   String PATH_11 = "/11";
   int ITEM_11_0 = 0;
   int ITEM_11_1 = 1;
   int ITEM_11_2 = 2;
   int ITEM_11_3 = 3;
   int ITEM_11_4 = 4;

   /**
    * Seven indexes, 0 to 6.
    */
   String PATH_12 = "/12";
   int ITEM_12_0 = 0;
   int ITEM_12_1 = 1;
   int ITEM_12_2 = 2;
   int ITEM_12_3 = 3;
   int ITEM_12_4 = 4;
   int ITEM_12_5 = 5;
   int ITEM_12_6 = 6;

   String PATH_13 = "/13";
   int ITEM_13_0 = 0;
   int ITEM_13_1 = 1;
   int ITEM_13_2 = 2;
   int ITEM_13_3 = 3;

   /**
    * Groups 14, 15 and 17 to 20 each hold only two indexes, 0 and 1, while groups 16 and 21 hold
    * three.
    */
   String PATH_14 = "/14";
   int ITEM_14_0 = 0;
   int ITEM_14_1 = 1;

   String PATH_15 = "/15";
   int ITEM_15_0 = 0;
   int ITEM_15_1 = 1;

   String PATH_16 = "/16";
   int ITEM_16_0 = 0;
   int ITEM_16_1 = 1;
   int ITEM_16_2 = 2;

   String PATH_17 = "/17";
   int ITEM_17_0 = 0;
   int ITEM_17_1 = 1;

   String PATH_18 = "/18";
   int ITEM_18_0 = 0;
   int ITEM_18_1 = 1;

   String PATH_19 = "/19";
   int ITEM_19_0 = 0;
   int ITEM_19_1 = 1;

   String PATH_20 = "/20";
   int ITEM_20_0 = 0;
   int ITEM_20_1 = 1;

   String PATH_21 = "/21";
   int ITEM_21_0 = 0;
   int ITEM_21_1 = 1;
   int ITEM_21_2 = 2;

   /**
    * Groups 22 through 30 all hold nine indexes from 0 to 8, so ITEM_22_k through ITEM_30_k share
    * every value k and differ only in the path they sit under.
    */
   String PATH_22 = "/22";
   int ITEM_22_0 = 0;
   int ITEM_22_1 = 1;
   int ITEM_22_2 = 2;
   int ITEM_22_3 = 3;
   int ITEM_22_4 = 4;
   int ITEM_22_5 = 5;
   int ITEM_22_6 = 6;
   int ITEM_22_7 = 7;
   int ITEM_22_8 = 8;

   String PATH_23 = "/23";
   int ITEM_23_0 = 0;
   int ITEM_23_1 = 1;
   int ITEM_23_2 = 2;
   int ITEM_23_3 = 3;
   int ITEM_23_4 = 4;
   int ITEM_23_5 = 5;
   int ITEM_23_6 = 6;
   int ITEM_23_7 = 7;
   int ITEM_23_8 = 8;

   String PATH_24 = "/24";
   int ITEM_24_0 = 0;
   int ITEM_24_1 = 1;
   int ITEM_24_2 = 2;
   int ITEM_24_3 = 3;
   int ITEM_24_4 = 4;
   int ITEM_24_5 = 5;
   int ITEM_24_6 = 6;
   int ITEM_24_7 = 7;
   int ITEM_24_8 = 8;

   String PATH_25 = "/25";
   int ITEM_25_0 = 0;
   int ITEM_25_1 = 1;
   int ITEM_25_2 = 2;
   int ITEM_25_3 = 3;
   int ITEM_25_4 = 4;
   int ITEM_25_5 = 5;
   int ITEM_25_6 = 6;
   int ITEM_25_7 = 7;
   int ITEM_25_8 = 8;

   String PATH_26 = "/26";
   int ITEM_26_0 = 0;
   int ITEM_26_1 = 1;
   int ITEM_26_2 = 2;
   int ITEM_26_3 = 3;
   int ITEM_26_4 = 4;
   int ITEM_26_5 = 5;
   int ITEM_26_6 = 6;
   int ITEM_26_7 = 7;
   int ITEM_26_8 = 8;

   String PATH_27 = "/27";
   int ITEM_27_0 = 0;
   int ITEM_27_1 = 1;
   int ITEM_27_2 = 2;
   int ITEM_27_3 = 3;
   int ITEM_27_4 = 4;
   int ITEM_27_5 = 5;
   int ITEM_27_6 = 6;
   int ITEM_27_7 = 7;
   int ITEM_27_8 = 8;

   String PATH_28 = "/28";
   int ITEM_28_0 = 0;
   int ITEM_28_1 = 1;
   int ITEM_28_2 = 2;
   int ITEM_28_3 = 3;
   int ITEM_28_4 = 4;
   int ITEM_28_5 = 5;
   int ITEM_28_6 = 6;
   int ITEM_28_7 = 7;
   int ITEM_28_8 = 8;

   String PATH_29 = "/29";
   int ITEM_29_0 = 0;
   int ITEM_29_1 = 1;
   int ITEM_29_2 = 2;
   int ITEM_29_3 = 3;
   int ITEM_29_4 = 4;
   int ITEM_29_5 = 5;
   int ITEM_29_6 = 6;
   int ITEM_29_7 = 7;
   int ITEM_29_8 = 8;

   String PATH_30 = "/30";
   int ITEM_30_0 = 0;
   int ITEM_30_1 = 1;
   int ITEM_30_2 = 2;
   int ITEM_30_3 = 3;
   int ITEM_30_4 = 4;
   int ITEM_30_5 = 5;
   int ITEM_30_6 = 6;
   int ITEM_30_7 = 7;
   int ITEM_30_8 = 8;

   /**
    * Six indexes, 0 to 5.
    */
   String PATH_31 = "/31";
   int ITEM_31_0 = 0;
   int ITEM_31_1 = 1;
   int ITEM_31_2 = 2;
   int ITEM_31_3 = 3;
   int ITEM_31_4 = 4;
   int ITEM_31_5 = 5;

   /**
    * Ten indexes, 0 to 9; this is the only path whose suffix is not a group number, and its
    * indexes are named after that suffix in the same way.
    */
   String PATH_EN = "/EN";
   int ITEM_EN_0 = 0;
   int ITEM_EN_1 = 1;
   int ITEM_EN_2 = 2;
   int ITEM_EN_3 = 3;
   int ITEM_EN_4 = 4;
   int ITEM_EN_5 = 5;
   int ITEM_EN_6 = 6;
   int ITEM_EN_7 = 7;
   int ITEM_EN_8 = 8;
   int ITEM_EN_9 = 9;
   //@formatter:on

}
