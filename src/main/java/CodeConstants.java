/**
 * Holds integer constants as three header values, then a run of 37 indices from 0 to 36 and a run
 * of two, 0 and 1.
 */
interface CodeConstants {
    /**
     * CODE_2 and CODE_3 equal the two run lengths, 37 and 2; CODE_1 at 43 matches neither.
     */
    int CODE_1 = 43;
    int CODE_2 = 37;
    int CODE_3 = 2;

    int CODE_4 = 0;
    int CODE_5 = 1;
    int CODE_6 = 2;
    int CODE_7 = 3;
    int CODE_8 = 4;
    int CODE_9 = 5;
    int CODE_10 = 6;
    int CODE_11 = 7;
    int CODE_12 = 8;
    int CODE_13 = 9;
    int CODE_14 = 10;
    int CODE_15 = 11;
    int CODE_16 = 12;
    int CODE_17 = 13;
    int CODE_18 = 14;
    int CODE_19 = 15;
    int CODE_20 = 16;
    int CODE_21 = 17;
    int CODE_22 = 18;
    int CODE_23 = 19;
    int CODE_24 = 20;
    int CODE_25 = 21;
    int CODE_26 = 22;
    int CODE_27 = 23;
    int CODE_28 = 24;
    int CODE_29 = 25;
    int CODE_30 = 26;
    int CODE_31 = 27;
    int CODE_32 = 28;
    int CODE_33 = 29;
    int CODE_34 = 30;
    int CODE_35 = 31;
    int CODE_36 = 32;
    int CODE_37 = 33;
    int CODE_38 = 34;
    int CODE_39 = 35;
    int CODE_40 = 36;

    int CODE_41 = 0;
    int CODE_42 = 1;
}
