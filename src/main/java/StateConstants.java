/**
 * Holds integer constants as three header values and one run of 23 indices from 0 to 22.
 */
interface StateConstants {
    /**
     * STATE_2 equals 23, the run's length, and STATE_3 is 0 with no second run following; STATE_1
     * at 25 matches neither.
     */
    int STATE_1 = 25;
    int STATE_2 = 23;
    int STATE_3 = 0;

    int STATE_4 = 0;
    int STATE_5 = 1;
    int STATE_6 = 2;
    int STATE_7 = 3;
    int STATE_8 = 4;
    int STATE_9 = 5;
    int STATE_10 = 6;
    int STATE_11 = 7;
    int STATE_12 = 8;
    int STATE_13 = 9;
    int STATE_14 = 10;
    int STATE_15 = 11;
    int STATE_16 = 12;
    int STATE_17 = 13;
    int STATE_18 = 14;
    int STATE_19 = 15;
    int STATE_20 = 16;
    int STATE_21 = 17;
    int STATE_22 = 18;
    int STATE_23 = 19;
    int STATE_24 = 20;
    int STATE_25 = 21;
    int STATE_26 = 22;
}
