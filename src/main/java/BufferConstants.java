/**
 * Holds integer constants as three header values followed by two runs of indices that each count
 * up from 0; as interface fields they are implicitly public, static and final.
 */
interface BufferConstants {
    /**
     * BUFFER_2 equals 43, the length of the first run, and BUFFER_3 equals 16, the length of the
     * second; BUFFER_1 at 7 matches neither.
     */
    int BUFFER_1 = 7;
    int BUFFER_2 = 43;
    int BUFFER_3 = 16;

    int BUFFER_4 = 0;
    int BUFFER_5 = 1;
    int BUFFER_6 = 2;
    int BUFFER_7 = 3;
    int BUFFER_8 = 4;
    int BUFFER_9 = 5;
    int BUFFER_10 = 6;
    int BUFFER_11 = 7;
    int BUFFER_12 = 8;
    int BUFFER_13 = 9;
    int BUFFER_14 = 10;
    int BUFFER_15 = 11;
    int BUFFER_16 = 12;
    int BUFFER_17 = 13;
    int BUFFER_18 = 14;
    int BUFFER_19 = 15;
    int BUFFER_20 = 16;
    int BUFFER_21 = 17;
    int BUFFER_22 = 18;
    int BUFFER_23 = 19;
    int BUFFER_24 = 20;
    int BUFFER_25 = 21;
    int BUFFER_26 = 22;
    int BUFFER_27 = 23;
    int BUFFER_28 = 24;
    int BUFFER_29 = 25;
    int BUFFER_30 = 26;
    int BUFFER_31 = 27;
    int BUFFER_32 = 28;
    int BUFFER_33 = 29;
    int BUFFER_34 = 30;
    int BUFFER_35 = 31;
    int BUFFER_36 = 32;
    int BUFFER_37 = 33;
    int BUFFER_38 = 34;
    int BUFFER_39 = 35;
    int BUFFER_40 = 36;
    int BUFFER_41 = 37;
    int BUFFER_42 = 38;
    int BUFFER_43 = 39;
    int BUFFER_44 = 40;
    int BUFFER_45 = 41;
    int BUFFER_46 = 42;

    /**
     * The second run restarts at 0, so BUFFER_47 to BUFFER_62 repeat values from the first run,
     * and the value 7 is held by BUFFER_1, BUFFER_11 and BUFFER_54 alike.
     */
    int BUFFER_47 = 0;
    int BUFFER_48 = 1;
    int BUFFER_49 = 2;
    int BUFFER_50 = 3;
    int BUFFER_51 = 4;
    int BUFFER_52 = 5;
    int BUFFER_53 = 6;
    int BUFFER_54 = 7;
    int BUFFER_55 = 8;
    int BUFFER_56 = 9;
    int BUFFER_57 = 10;
    int BUFFER_58 = 11;
    int BUFFER_59 = 12;
    int BUFFER_60 = 13;
    int BUFFER_61 = 14;
    int BUFFER_62 = 15;
}
