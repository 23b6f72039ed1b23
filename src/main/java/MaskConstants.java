/**
 * Holds integer constants as three header values, then a run of 15 indices from 0 to 14 and a run
 * of six from 0 to 5.
 */
interface MaskConstants {
    /**
     * MASK_2 and MASK_3 equal those lengths, 15 and 6; MASK_1 at 18 matches neither.
     */
    int MASK_1 = 18;
    int MASK_2 = 15;
    int MASK_3 = 6;

    int MASK_4 = 0;
    int MASK_5 = 1;
    int MASK_6 = 2;
    int MASK_7 = 3;
    int MASK_8 = 4;
    int MASK_9 = 5;
    int MASK_10 = 6;
    int MASK_11 = 7;
    int MASK_12 = 8;
    int MASK_13 = 9;
    int MASK_14 = 10;
    int MASK_15 = 11;
    int MASK_16 = 12;
    int MASK_17 = 13;
    int MASK_18 = 14;

    int MASK_19 = 0;
    int MASK_20 = 1;
    int MASK_21 = 2;
    int MASK_22 = 3;
    int MASK_23 = 4;
    int MASK_24 = 5;
}
