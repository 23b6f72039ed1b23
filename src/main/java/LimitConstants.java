/**
 * Holds integer constants as three header values, then a run of eight indices from 0 to 7 and a
 * run of five from 0 to 4.
 */
interface LimitConstants {
    /**
     * LIMIT_2 and LIMIT_3 equal those run lengths; LIMIT_1 at 10 matches neither.
     */
    int LIMIT_1 = 10;
    int LIMIT_2 = 8;
    int LIMIT_3 = 5;

    int LIMIT_4 = 0;
    int LIMIT_5 = 1;
    int LIMIT_6 = 2;
    int LIMIT_7 = 3;
    int LIMIT_8 = 4;
    int LIMIT_9 = 5;
    int LIMIT_10 = 6;
    int LIMIT_11 = 7;

    int LIMIT_12 = 0;
    int LIMIT_13 = 1;
    int LIMIT_14 = 2;
    int LIMIT_15 = 3;
    int LIMIT_16 = 4;
}
