/**
 * Every value a four-bit field can hold, 0 to 15, each named by its value.
 */
interface NibbleValues {

    int NIBBLE_0 = 0;
    int NIBBLE_1 = 1;
    int NIBBLE_2 = 2;
    int NIBBLE_3 = 3;
    int NIBBLE_4 = 4;
    int NIBBLE_5 = 5;
    int NIBBLE_6 = 6;
    int NIBBLE_7 = 7;
    int NIBBLE_8 = 8;
    int NIBBLE_9 = 9;
    int NIBBLE_10 = 10;
    int NIBBLE_11 = 11;
    int NIBBLE_12 = 12;
    int NIBBLE_13 = 13;
    int NIBBLE_14 = 14;
    int NIBBLE_15 = 15;

}
