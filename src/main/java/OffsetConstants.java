/**
 * Holds integer constants as three header values, then a run of 12 indices from 0 to 11 and a run
 * of four from 0 to 3.
 */
interface OffsetConstants {
    /**
     * OFFSET_2 and OFFSET_3 equal those lengths; OFFSET_1 at 29 matches neither.
     */
    int OFFSET_1 = 29;
    int OFFSET_2 = 12;
    int OFFSET_3 = 4;

    int OFFSET_4 = 0;
    int OFFSET_5 = 1;
    int OFFSET_6 = 2;
    int OFFSET_7 = 3;
    int OFFSET_8 = 4;
    int OFFSET_9 = 5;
    int OFFSET_10 = 6;
    int OFFSET_11 = 7;
    int OFFSET_12 = 8;
    int OFFSET_13 = 9;
    int OFFSET_14 = 10;
    int OFFSET_15 = 11;

    int OFFSET_16 = 0;
    int OFFSET_17 = 1;
    int OFFSET_18 = 2;
    int OFFSET_19 = 3;
}
