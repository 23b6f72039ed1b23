/**
 * Holds integer constants as three header values, then a run from 0 to 15 that skips 8 and a run
 * from 0 to 4.
 */
interface CountConstants {
    /**
     * COUNT_1 is 16, one past the top of the first run, COUNT_2 is 5, the second run's length, and
     * COUNT_3 is 0.
     */
    int COUNT_1 = 16;
    int COUNT_2 = 5;
    int COUNT_3 = 0;

    int COUNT_4 = 0;
    int COUNT_5 = 1;
    int COUNT_6 = 2;
    int COUNT_7 = 3;
    int COUNT_8 = 4;
    int COUNT_9 = 5;
    int COUNT_10 = 6;
    int COUNT_11 = 7;
    int COUNT_12 = 9;
    int COUNT_13 = 10;
    int COUNT_14 = 11;
    int COUNT_15 = 12;
    int COUNT_16 = 13;
    int COUNT_17 = 14;
    int COUNT_18 = 15;

    int COUNT_19 = 0;
    int COUNT_20 = 1;
    int COUNT_21 = 2;
    int COUNT_22 = 3;
    int COUNT_23 = 4;
}
