/**
 * Declares byte constants whose values equal their numeric suffixes, each built by chaining from
 * the previous constant plus one. The chain compiles without casts because a constant int
 * expression that fits in a byte may be assigned to a byte field. No constant exists for the
 * values 26 to 32.
 */
interface ByteCodes {

   //@formatter:off
   byte BYTE_NEG_1 = -1;
   /**
    * Every chained value depends on this base, so changing it shifts all constants through BYTE_25
    * and, through BYTE_33, every one after them as well.
    */
   byte BYTE_0 = 0;
   byte BYTE_1 = BYTE_0 + 1;
   byte BYTE_2 = BYTE_1 + 1;
   byte BYTE_3 = BYTE_2 + 1;
   byte BYTE_4 = BYTE_3 + 1;
   byte BYTE_5 = BYTE_4 + 1;
   byte BYTE_6 = BYTE_5 + 1;
   byte BYTE_7 = BYTE_6 + 1;
   byte BYTE_8 = BYTE_7 + 1;
   byte BYTE_9 = BYTE_8 + 1;
   byte BYTE_10 = BYTE_9 + 1;
   byte BYTE_11 = BYTE_10 + 1;
   byte BYTE_12 = BYTE_11 + 1;
   byte BYTE_13 = BYTE_12 + 1;
   byte BYTE_14 = BYTE_13 + 1;
   byte BYTE_15 = BYTE_14 + 1;
   byte BYTE_16 = BYTE_15 + 1;
   byte BYTE_17 = BYTE_16 + 1;
   byte BYTE_18 = BYTE_17 + 1;
   byte BYTE_19 = BYTE_18 + 1;
   byte BYTE_20 = BYTE_19 + 1;
   byte BYTE_21 = BYTE_20 + 1;
   byte BYTE_22 = BYTE_21 + 1;
   byte BYTE_23 = BYTE_22 + 1;
   byte BYTE_24 = BYTE_23 + 1;
   byte BYTE_25 = BYTE_24 + 1;

   /**
    * Resumes the chain after the gap: 25 + 8 gives 33, and each later constant adds BYTE_1, ending
    * at BYTE_62 = 62, well inside the byte range of -128 to 127.
    */
   byte BYTE_33 = BYTE_25 + BYTE_8;
   byte BYTE_34 = BYTE_33 + BYTE_1;
   byte BYTE_35 = BYTE_34 + BYTE_1;
   byte BYTE_36 = BYTE_35 + BYTE_1;
   byte BYTE_37 = BYTE_36 + BYTE_1;
   byte BYTE_38 = BYTE_37 + BYTE_1;
   byte BYTE_39 = BYTE_38 + BYTE_1;
   byte BYTE_40 = BYTE_39 + BYTE_1;
   byte BYTE_41 = BYTE_40 + BYTE_1;
   byte BYTE_42 = BYTE_41 + BYTE_1;
   byte BYTE_43 = BYTE_42 + BYTE_1;

   byte BYTE_44 = BYTE_43 + BYTE_1;
   byte BYTE_45 = BYTE_44 + BYTE_1;
   byte BYTE_46 = BYTE_45 + BYTE_1;
   byte BYTE_47 = BYTE_46 + BYTE_1;
   byte BYTE_48 = BYTE_47 + BYTE_1;

   byte BYTE_49 = BYTE_48 + BYTE_1;
   byte BYTE_50 = BYTE_49 + BYTE_1;
   byte BYTE_51 = BYTE_50 + BYTE_1;
   byte BYTE_52 = BYTE_51 + BYTE_1;
   byte BYTE_53 = BYTE_52 + BYTE_1;

   byte BYTE_54 = BYTE_53 + BYTE_1;
   byte BYTE_55 = BYTE_54 + BYTE_1;
   byte BYTE_56 = BYTE_55 + BYTE_1;
   byte BYTE_57 = BYTE_56 + BYTE_1;
   byte BYTE_58 = BYTE_57 + BYTE_1;
   byte BYTE_59 = BYTE_58 + BYTE_1;
   byte BYTE_60 = BYTE_59 + BYTE_1;
   byte BYTE_61 = BYTE_60 + BYTE_1;
   byte BYTE_62 = BYTE_61 + BYTE_1;
   //@formatter:on

}
