/**
 * Holds integer constants as three header values, then a run of 38 indices from 0 to 37 and a run
 * of six from 0 to 5.
 */
interface SizeConstants {
    /**
     * SIZE_3 equals 6, the length of the second run, and SIZE_1's value 8 is also held by SIZE_12.
     */
    int SIZE_1 = 8;
    int SIZE_2 = 41;
    int SIZE_3 = 6;

    int SIZE_4 = 0;
    int SIZE_5 = 1;
    int SIZE_6 = 2;
    int SIZE_7 = 3;
    int SIZE_8 = 4;
    int SIZE_9 = 5;
    int SIZE_10 = 6;
    int SIZE_11 = 7;
    int SIZE_12 = 8;
    int SIZE_13 = 9;
    int SIZE_14 = 10;
    int SIZE_15 = 11;
    int SIZE_16 = 12;
    int SIZE_17 = 13;
    int SIZE_18 = 14;
    int SIZE_19 = 15;
    int SIZE_20 = 16;
    int SIZE_21 = 17;
    int SIZE_22 = 18;
    int SIZE_23 = 19;
    int SIZE_24 = 20;
    int SIZE_25 = 21;
    int SIZE_26 = 22;
    int SIZE_27 = 23;
    int SIZE_28 = 24;
    int SIZE_29 = 25;
    int SIZE_30 = 26;
    int SIZE_31 = 27;
    int SIZE_32 = 28;
    int SIZE_33 = 29;
    int SIZE_34 = 30;
    int SIZE_35 = 31;
    int SIZE_36 = 32;
    int SIZE_37 = 33;
    int SIZE_38 = 34;
    int SIZE_39 = 35;
    int SIZE_40 = 36;
    int SIZE_41 = 37;

    /**
     * The second run restarts at 0, so SIZE_42 to SIZE_47 share values with SIZE_4 to SIZE_9.
     */
    int SIZE_42 = 0;
    int SIZE_43 = 1;
    int SIZE_44 = 2;
    int SIZE_45 = 3;
    int SIZE_46 = 4;
    int SIZE_47 = 5;
}
