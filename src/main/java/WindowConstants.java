/**
 * Holds integer constants as three header values, then a run of 12 indices from 0 to 11 and a run
 * of two, 0 and 1.
 */
interface WindowConstants {
    /**
     * WINDOW_2 and WINDOW_3 equal those lengths; WINDOW_1 at 8 matches neither.
     */
    int WINDOW_1 = 8;
    int WINDOW_2 = 12;
    int WINDOW_3 = 2;

    int WINDOW_4 = 0;
    int WINDOW_5 = 1;
    int WINDOW_6 = 2;
    int WINDOW_7 = 3;
    int WINDOW_8 = 4;
    int WINDOW_9 = 5;
    int WINDOW_10 = 6;
    int WINDOW_11 = 7;
    int WINDOW_12 = 8;
    int WINDOW_13 = 9;
    int WINDOW_14 = 10;
    int WINDOW_15 = 11;

    int WINDOW_16 = 0;
    int WINDOW_17 = 1;
}
