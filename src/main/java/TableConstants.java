/**
 * Holds integer constants as three header values and one run of 17 indices from 0 to 16; TABLE_2
 * equals that length and TABLE_3 is 0.
 */
interface TableConstants {
    int TABLE_1 = 34;
    int TABLE_2 = 17;
    int TABLE_3 = 0;

    int TABLE_4 = 0;
    int TABLE_5 = 1;
    int TABLE_6 = 2;
    int TABLE_7 = 3;
    int TABLE_8 = 4;
    int TABLE_9 = 5;
    int TABLE_10 = 6;
    int TABLE_11 = 7;
    int TABLE_12 = 8;
    int TABLE_13 = 9;
    int TABLE_14 = 10;
    int TABLE_15 = 11;
    int TABLE_16 = 12;
    int TABLE_17 = 13;
    int TABLE_18 = 14;
    int TABLE_19 = 15;
    int TABLE_20 = 16;
}
