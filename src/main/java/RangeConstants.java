/**
 * Holds integer constants as three header values, then a run of ten indices from 0 to 9 and a run
 * of two, 0 and 1; RANGE_2 and RANGE_3 equal those lengths.
 */
interface RangeConstants {
    int RANGE_1 = 14;
    int RANGE_2 = 10;
    int RANGE_3 = 2;

    int RANGE_4 = 0;
    int RANGE_5 = 1;
    int RANGE_6 = 2;
    int RANGE_7 = 3;
    int RANGE_8 = 4;
    int RANGE_9 = 5;
    int RANGE_10 = 6;
    int RANGE_11 = 7;
    int RANGE_12 = 8;
    int RANGE_13 = 9;

    int RANGE_14 = 0;
    int RANGE_15 = 1;
}
