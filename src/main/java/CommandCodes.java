/**
 * Integer command codes: COMMAND_00 is -1, and COMMAND_01 to COMMAND_24 run from 1 to 24, each
 * equal to the number in its name.
 */
interface CommandCodes {
    int COMMAND_00 = -1;
    int COMMAND_01 = 1;
    int COMMAND_02 = 2;
    int COMMAND_03 = 3;
    int COMMAND_04 = 4;
    int COMMAND_05 = 5;
    int COMMAND_06 = 6;
    int COMMAND_07 = 7;
    int COMMAND_08 = 8;
    int COMMAND_09 = 9;
    int COMMAND_10 = 10;
    int COMMAND_11 = 11;
    int COMMAND_12 = 12;
    int COMMAND_13 = 13;
    int COMMAND_14 = 14;
    int COMMAND_15 = 15;
    int COMMAND_16 = 16;
    int COMMAND_17 = 17;
    int COMMAND_18 = 18;
    int COMMAND_19 = 19;
    int COMMAND_20 = 20;
    int COMMAND_21 = 21;
    int COMMAND_22 = 22;
    int COMMAND_23 = 23;
    int COMMAND_24 = 24;
}
