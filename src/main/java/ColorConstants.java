/**
 * Holds integer constants as three header values, then a run of 26 indices from 0 to 25 and a
 * single index 0.
 */
interface ColorConstants {
    /**
     * COLOR_2 equals 26, the first run's length, and COLOR_3 equals 1, the second's; COLOR_1 at 85
     * matches neither.
     */
    int COLOR_1 = 85;
    int COLOR_2 = 26;
    int COLOR_3 = 1;

    int COLOR_4 = 0;
    int COLOR_5 = 1;
    int COLOR_6 = 2;
    int COLOR_7 = 3;
    int COLOR_8 = 4;
    int COLOR_9 = 5;
    int COLOR_10 = 6;
    int COLOR_11 = 7;
    int COLOR_12 = 8;
    int COLOR_13 = 9;
    int COLOR_14 = 10;
    int COLOR_15 = 11;
    int COLOR_16 = 12;
    int COLOR_17 = 13;
    int COLOR_18 = 14;
    int COLOR_19 = 15;
    int COLOR_20 = 16;
    int COLOR_21 = 17;
    int COLOR_22 = 18;
    int COLOR_23 = 19;
    int COLOR_24 = 20;
    int COLOR_25 = 21;
    int COLOR_26 = 22;
    int COLOR_27 = 23;
    int COLOR_28 = 24;
    int COLOR_29 = 25;

    int COLOR_30 = 0;
}
