/**
 * Several names share a value, such as BYTE_01, BYTE_03 and BYTE_10 at 0. Code cannot tell them
 * apart by value, and two equal ones cannot both be case labels in one switch.
 */
interface ByteConstants {

    byte BYTE_01 = 0;   // 0x00
    byte BYTE_02 = 1;   // 0x01
    byte BYTE_03 = 0;   // 0x00
    byte BYTE_04 = 1;   // 0x01
    byte BYTE_05 = 2;   // 0x02
    byte BYTE_06 = 51;  // 0x33
    byte BYTE_07 = 52;  // 0x34
    byte BYTE_08 = 53;  // 0x35
    byte BYTE_09 = 101; // 0x65
    byte BYTE_10 = 0;   // 0x00
    byte BYTE_11 = 1;   // 0x01
    byte BYTE_12 = 2;   // 0x02
    byte BYTE_13 = 3;   // 0x03
    byte BYTE_14 = 3;   // 0x03
    byte BYTE_15 = 4;   // 0x04
    byte BYTE_16 = 3;   // 0x03

    byte BYTE_17 = 4;   // 0x04
    byte BYTE_18 = 5;   // 0x05
    byte BYTE_19 = 6;   // 0x06
    byte BYTE_20 = 1;   // 0x01
    byte BYTE_21 = 7;   // 0x07
    byte BYTE_22 = 3;   // 0x03
    byte BYTE_23 = 4;   // 0x04
    byte BYTE_24 = 5;   // 0x05
    byte BYTE_25 = 6;   // 0x06
    byte BYTE_26 = 1;   // 0x01
    byte BYTE_27 = 7;   // 0x07
    byte BYTE_28 = 110; // 0x6E
    byte BYTE_29 = 111; // 0x6F
    byte BYTE_30 = 112; // 0x70
    byte BYTE_31 = 113; // 0x71
    byte BYTE_32 = 114; // 0x72
    /**
     * Declared short because 150 and 151 exceed the byte range of -128 to 127. A cast to byte
     * would turn 150 into -106 and 151 into -105.
     */
    short BYTE_33 = 150;
    short BYTE_34 = 151;
    short BYTE_35 = 150;

    byte BYTE_36 = 0;  // 0x00
    byte BYTE_37 = 1;  // 0x01
    byte BYTE_38 = 0;  // 0x00
    byte BYTE_39 = 1;  // 0x01
    byte BYTE_40 = 0;  // 0x00
    byte BYTE_41 = 1;  // 0x01
    byte BYTE_42 = 0;  // 0x00
    byte BYTE_43 = 1;  // 0x01
    byte BYTE_44 = 0;  // 0x00
    byte BYTE_45 = 0;  // 0x00
    byte BYTE_46 = 1;  // 0x01
    byte BYTE_47 = 0;  // 0x00
    byte BYTE_48 = 0;  // 0x00
    byte BYTE_49 = 1;  // 0x01
    byte BYTE_50 = 0;  // 0x00
    byte BYTE_51 = 1;  // 0x01
    byte BYTE_52 = 0;  // 0x00
    byte BYTE_53 = 1;  // 0x01
    byte BYTE_54 = 2;  // 0x02
    byte BYTE_55 = 3;  // 0x03
    byte BYTE_56 = 4;  // 0x04
    byte BYTE_57 = 5;  // 0x05
    byte BYTE_58 = 0;  // 0x00
    byte BYTE_59 = 1;  // 0x01
    byte BYTE_60 = 0;  // 0x00
    byte BYTE_61 = 1;  // 0x01
    byte BYTE_62 = 2;  // 0x02
    byte BYTE_63 = 3;  // 0x03
    byte BYTE_64 = 4;  // 0x04
    byte BYTE_65 = 5;  // 0x05
    byte BYTE_66 = 0;  // 0x00
    byte BYTE_67 = 0;  // 0x00
    byte BYTE_68 = 1;  // 0x01
    byte BYTE_69 = 2;  // 0x02
    byte BYTE_70 = 3;  // 0x03
    byte BYTE_71 = 4;  // 0x04
    byte BYTE_72 = 0;  // 0x00
    byte BYTE_73 = 1;  // 0x01
    byte BYTE_74 = 2;  // 0x02
    byte BYTE_75 = 3;  // 0x03
    byte BYTE_76 = 4;  // 0x04
    byte BYTE_77 = 0;  // 0x00
    byte BYTE_78 = 1;  // 0x01
    byte BYTE_79 = 2;  // 0x02
    byte BYTE_80 = 3;  // 0x03
    byte BYTE_81 = 4;  // 0x04
}
