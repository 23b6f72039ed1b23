/**
 * Single-bit key masks, one for each bit from 0 to 23, followed by masks that OR several of those
 * bits together.
 */
interface KeyMasks {

    int KEY_01 = 1;     // bit 0
    int KEY_02 = 2;     // bit 1
    int KEY_03 = 4;     // bit 2
    int KEY_04 = 8;     // bit 3
    int KEY_05 = 16;    // bit 4
    int KEY_06 = 32;    // bit 5
    int KEY_07 = 64;    // bit 6
    int KEY_08 = 128;   // bit 7
    int KEY_09 = 256;   // bit 8
    int KEY_10 = 512;   // bit 9
    int UP = 1024;  // bit 10
    int DOWN = 2048;   // bit 11
    int LEFT = 4096;   // bit 12
    int RIGHT = 8192;  // bit 13
    int SELECT = 16384; // bit 14
    int KEY_16 = 32768; // bit 15
    int KEY_17 = 65536; // bit 16
    int KEY_18 = 131072; // bit 17
    int KEY_19 = 262144; // bit 18
    int KEY_20 = 524288; // bit 19
    int KEY_21 = 1048576; // bit 20
    int END = 2097152; // bit 21
    int BACK = 4194304; // bit 22
    int KEY_24 = 8388608; // bit 23

    // Compound masks
    int KEY_25 = 16416;
    /**
     * KEY_26 is BACK | KEY_16 and KEY_27 is KEY_24 | KEY_17. KEY_28 to KEY_31 each join one of UP,
     * DOWN, LEFT or RIGHT with a low bit; for example, 1028 is UP | KEY_03. KEY_32 to KEY_36
     * repeat these masks.
     */
    int KEY_26 = 4227072;
    int KEY_27 = 8454144;
    int KEY_28 = 1028;
    int KEY_29 = 2304;
    int KEY_30 = 4112;
    int KEY_31 = 8256;
    int KEY_32 = 1028;
    int KEY_33 = 2304;
    int KEY_34 = 4112;
    int KEY_35 = 8256;
    int KEY_36 = 16416;
    int KEY_37 = 2;
    int KEY_38 = 8;
    int KEY_39 = 128;
    int KEY_40 = 512;
    /**
     * KEY_41 is 1028 + 2304 + 4112 + 8256, the union of KEY_28 to KEY_31. KEY_42 adds KEY_37 to
     * KEY_40 to reach 16350. KEY_43 covers bits 0 to 9. KEY_46 is KEY_17 | 16416.
     */
    int KEY_41 = 15700;
    int KEY_42 = 16350;
    int KEY_43 = 1023;
    int KEY_44 = 32768;
    int KEY_45 = 65536;
    int KEY_46 = 81952;
    int KEY_47 = 16416;
    int KEY_48 = 1;
    int KEY_49 = 16416;
    int KEY_50 = 32768;

}
