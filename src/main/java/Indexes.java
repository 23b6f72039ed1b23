/**
 * Declares int indexes INDEX_0 through INDEX_17, each the previous plus one, so each equals its
 * suffix and changing the base shifts every later index.
 */
interface Indexes {
   int INDEX_0 = 0;
   int INDEX_1 = INDEX_0 + 1;
   int INDEX_2 = INDEX_1 + 1;
   int INDEX_3 = INDEX_2 + 1;
   int INDEX_4 = INDEX_3 + 1;
   int INDEX_5 = INDEX_4 + 1;
   int INDEX_6 = INDEX_5 + 1;
   int INDEX_7 = INDEX_6 + 1;
   int INDEX_8 = INDEX_7 + 1;
   int INDEX_9 = INDEX_8 + 1;
   int INDEX_10 = INDEX_9 + 1;
   int INDEX_11 = INDEX_10 + 1;
   int INDEX_12 = INDEX_11 + 1;
   int INDEX_13 = INDEX_12 + 1;
   int INDEX_14 = INDEX_13 + 1;
   int INDEX_15 = INDEX_14 + 1;
   int INDEX_16 = INDEX_15 + 1;
   int INDEX_17 = INDEX_16 + 1;
}
