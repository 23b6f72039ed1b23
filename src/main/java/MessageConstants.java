/**
 * Declares three families of int message codes, MESSAGE_n, MESSAGE_B_n and MESSAGE_C_n, each with
 * its suffix equal to its value, plus MESSAGE_A, MESSAGE_B and MESSAGE_C, each one more than the
 * top of one family. The families overlap in value: for example, 0x40 is both MESSAGE_64 and
 * MESSAGE_B_64. Nothing in the int type keeps the families apart, so a number alone does not say
 * which family it came from. All fields are compile-time constants that are compiled into each
 * class that reads them.
 */
interface MessageConstants {
    /**
     * 0x62 is 98, one more than MESSAGE_97 (0x61), the largest MESSAGE_n value. It also equals
     * MESSAGE_B_98, so those two names clash as case labels in any switch that mixes the families.
     */
    public static final int MESSAGE_A = 0x62;
    
    /**
     * 0xbc is 188, one more than MESSAGE_B_187 (0xbb), the largest MESSAGE_B_ value, and above
     * every other code in this interface.
     */
    public static final int MESSAGE_B = 0xbc;
    
    /**
     * 0x21 is 33, one more than MESSAGE_C_32 (0x20). The MESSAGE_C_ values run from 0 to 32 with
     * no gap, so there are 33 of them and MESSAGE_C equals that count.
     */
    public static final int MESSAGE_C = 0x21;
    
    /**
     * Zero is named in all three families (MESSAGE_0, MESSAGE_B_0 and MESSAGE_C_0). An int field
     * that has not yet been assigned holds Java's default of 0, so it reads as each of them.
     */
    public static final int MESSAGE_0 = 0x0;
    
    /**
     * MESSAGE_9, MESSAGE_10, MESSAGE_13 and MESSAGE_15 are 0x9, 0xa, 0xd and 0xf. The values 1 to
     * 8, 11, 12, 14 and 16 to 34 have no MESSAGE_n name.
     */
    public static final int MESSAGE_9 = 0x9;
    
    public static final int MESSAGE_10 = 0xa;
    
    public static final int MESSAGE_13 = 0xd;
    
    public static final int MESSAGE_15 = 0xf;
    
    /**
     * Starts the unbroken run from 35 to 97 (0x23 to 0x61), 63 values.
     */
    public static final int MESSAGE_35 = 0x23;
    
    public static final int MESSAGE_36 = 0x24;
    
    public static final int MESSAGE_37 = 0x25;
    
    public static final int MESSAGE_38 = 0x26;
    
    public static final int MESSAGE_39 = 0x27;
    
    public static final int MESSAGE_40 = 0x28;
    
    public static final int MESSAGE_41 = 0x29;
    
    public static final int MESSAGE_42 = 0x2a;
    
    public static final int MESSAGE_43 = 0x2b;
    
    public static final int MESSAGE_44 = 0x2c;
    
    public static final int MESSAGE_45 = 0x2d;
    
    public static final int MESSAGE_46 = 0x2e;
    
    public static final int MESSAGE_47 = 0x2f;
    
    public static final int MESSAGE_48 = 0x30;
    
    public static final int MESSAGE_49 = 0x31;
    
    public static final int MESSAGE_50 = 0x32;
    
    public static final int MESSAGE_51 = 0x33;
    
    public static final int MESSAGE_52 = 0x34;
    
    public static final int MESSAGE_53 = 0x35;
    
    public static final int MESSAGE_54 = 0x36;
    
    public static final int MESSAGE_55 = 0x37;
    
    public static final int MESSAGE_56 = 0x38;
    
    public static final int MESSAGE_57 = 0x39;
    
    public static final int MESSAGE_58 = 0x3a;
    
    public static final int MESSAGE_59 = 0x3b;
    
    public static final int MESSAGE_60 = 0x3c;
    
    public static final int MESSAGE_61 = 0x3d;
    
    public static final int MESSAGE_62 = 0x3e;
    
    public static final int MESSAGE_63 = 0x3f;
    
    public static final int MESSAGE_64 = 0x40;
    
    public static final int MESSAGE_65 = 0x41;
    
    public static final int MESSAGE_66 = 0x42;
    
    public static final int MESSAGE_67 = 0x43;
    
    public static final int MESSAGE_68 = 0x44;
    
    public static final int MESSAGE_69 = 0x45;
    
    public static final int MESSAGE_70 = 0x46;
    
    public static final int MESSAGE_71 = 0x47;
    
    public static final int MESSAGE_72 = 0x48;
    
    public static final int MESSAGE_73 = 0x49;
    
    public static final int MESSAGE_74 = 0x4a;
    
    public static final int MESSAGE_75 = 0x4b;
    
    public static final int MESSAGE_76 = 0x4c;
    
    public static final int MESSAGE_77 = 0x4d;
    
    public static final int MESSAGE_78 = 0x4e;
    
    public static final int MESSAGE_79 = 0x4f;
    
    public static final int MESSAGE_80 = 0x50;
    
    public static final int MESSAGE_81 = 0x51;
    
    public static final int MESSAGE_82 = 0x52;
    
    public static final int MESSAGE_83 = 0x53;
    
    public static final int MESSAGE_84 = 0x54;
    
    public static final int MESSAGE_85 = 0x55;
    
    public static final int MESSAGE_86 = 0x56;
    
    public static final int MESSAGE_87 = 0x57;
    
    public static final int MESSAGE_88 = 0x58;
    
    public static final int MESSAGE_89 = 0x59;
    
    public static final int MESSAGE_90 = 0x5a;
    
    public static final int MESSAGE_91 = 0x5b;
    
    public static final int MESSAGE_92 = 0x5c;
    
    public static final int MESSAGE_93 = 0x5d;
    
    public static final int MESSAGE_94 = 0x5e;
    
    public static final int MESSAGE_95 = 0x5f;
    
    public static final int MESSAGE_96 = 0x60;
    
    /**
     * This is the last MESSAGE_n, and MESSAGE_A sits just above it at 0x62. Any new MESSAGE_n
     * above 97 also has to move MESSAGE_A to keep that relation.
     */
    public static final int MESSAGE_97 = 0x61;
    
    /**
     * MESSAGE_B_ runs from 0 to 32 without a gap and then jumps to 55. After that the named values
     * are 55 to 66, 71 to 76, 78, 79, 88, 94 to 115, 117 to 163, 166 to 176 and 184 to 187.
     */
    public static final int MESSAGE_B_0 = 0x0;
    public static final int MESSAGE_B_1 = 0x1;
    public static final int MESSAGE_B_2 = 0x2;
    public static final int MESSAGE_B_3 = 0x3;
    public static final int MESSAGE_B_4 = 0x4;
    public static final int MESSAGE_B_5 = 0x5;
    public static final int MESSAGE_B_6 = 0x6;
    public static final int MESSAGE_B_7 = 0x7;
    public static final int MESSAGE_B_8 = 0x8;
    public static final int MESSAGE_B_9 = 0x9;
    public static final int MESSAGE_B_10 = 0xa;
    public static final int MESSAGE_B_11 = 0xb;
    public static final int MESSAGE_B_12 = 0xc;
    public static final int MESSAGE_B_13 = 0xd;
    public static final int MESSAGE_B_14 = 0xe;
    public static final int MESSAGE_B_15 = 0xf;
    public static final int MESSAGE_B_16 = 0x10;
    public static final int MESSAGE_B_17 = 0x11;
    public static final int MESSAGE_B_18 = 0x12;
    public static final int MESSAGE_B_19 = 0x13;
    public static final int MESSAGE_B_20 = 0x14;
    public static final int MESSAGE_B_21 = 0x15;
    public static final int MESSAGE_B_22 = 0x16;
    public static final int MESSAGE_B_23 = 0x17;
    public static final int MESSAGE_B_24 = 0x18;
    public static final int MESSAGE_B_25 = 0x19;
    public static final int MESSAGE_B_26 = 0x1a;
    public static final int MESSAGE_B_27 = 0x1b;
    public static final int MESSAGE_B_28 = 0x1c;
    public static final int MESSAGE_B_29 = 0x1d;
    public static final int MESSAGE_B_30 = 0x1e;
    public static final int MESSAGE_B_31 = 0x1f;
    public static final int MESSAGE_B_32 = 0x20;
    public static final int MESSAGE_B_55 = 0x37;
    public static final int MESSAGE_B_56 = 0x38;
    public static final int MESSAGE_B_57 = 0x39;
    public static final int MESSAGE_B_58 = 0x3a;
    public static final int MESSAGE_B_59 = 0x3b;
    public static final int MESSAGE_B_60 = 0x3c;
    public static final int MESSAGE_B_61 = 0x3d;
    public static final int MESSAGE_B_62 = 0x3e;
    public static final int MESSAGE_B_63 = 0x3f;
    public static final int MESSAGE_B_64 = 0x40;
    public static final int MESSAGE_B_65 = 0x41;
    public static final int MESSAGE_B_66 = 0x42;
    public static final int MESSAGE_B_71 = 0x47;
    public static final int MESSAGE_B_72 = 0x48;
    public static final int MESSAGE_B_73 = 0x49;
    public static final int MESSAGE_B_74 = 0x4a;
    public static final int MESSAGE_B_75 = 0x4b;
    public static final int MESSAGE_B_76 = 0x4c;
    public static final int MESSAGE_B_78 = 0x4e;
    public static final int MESSAGE_B_79 = 0x4f;
    public static final int MESSAGE_B_88 = 0x58;
    public static final int MESSAGE_B_94 = 0x5e;
    public static final int MESSAGE_B_95 = 0x5f;
    public static final int MESSAGE_B_96 = 0x60;
    public static final int MESSAGE_B_97 = 0x61;
    public static final int MESSAGE_B_98 = 0x62;
    public static final int MESSAGE_B_99 = 0x63;
    public static final int MESSAGE_B_100 = 0x64;
    public static final int MESSAGE_B_101 = 0x65;
    public static final int MESSAGE_B_102 = 0x66;
    public static final int MESSAGE_B_103 = 0x67;
    public static final int MESSAGE_B_104 = 0x68;
    public static final int MESSAGE_B_105 = 0x69;
    public static final int MESSAGE_B_106 = 0x6a;
    public static final int MESSAGE_B_107 = 0x6b;
    public static final int MESSAGE_B_108 = 0x6c;
    public static final int MESSAGE_B_109 = 0x6d;
    public static final int MESSAGE_B_110 = 0x6e;
    public static final int MESSAGE_B_111 = 0x6f;
    public static final int MESSAGE_B_112 = 0x70;
    public static final int MESSAGE_B_113 = 0x71;
    public static final int MESSAGE_B_114 = 0x72;
    public static final int MESSAGE_B_115 = 0x73;
    /**
     * 116 is skipped between MESSAGE_B_115 and this entry. It is the only missing value in the
     * stretch from 94 to 163.
     */
    public static final int MESSAGE_B_117 = 0x75;
    public static final int MESSAGE_B_118 = 0x76;
    public static final int MESSAGE_B_119 = 0x77;
    public static final int MESSAGE_B_120 = 0x78;
    public static final int MESSAGE_B_121 = 0x79;
    public static final int MESSAGE_B_122 = 0x7a;
    public static final int MESSAGE_B_123 = 0x7b;
    public static final int MESSAGE_B_124 = 0x7c;
    public static final int MESSAGE_B_125 = 0x7d;
    public static final int MESSAGE_B_126 = 0x7e;
    public static final int MESSAGE_B_127 = 0x7f;
    /**
     * From 128 (0x80) upward these values exceed the signed byte range. A (byte) cast turns
     * MESSAGE_B_187 into 187 - 256 = -69, and masking with 0xFF recovers 187.
     */
    public static final int MESSAGE_B_128 = 0x80;
    public static final int MESSAGE_B_129 = 0x81;
    public static final int MESSAGE_B_130 = 0x82;
    public static final int MESSAGE_B_131 = 0x83;
    public static final int MESSAGE_B_132 = 0x84;
    public static final int MESSAGE_B_133 = 0x85;
    public static final int MESSAGE_B_134 = 0x86;
    public static final int MESSAGE_B_135 = 0x87;
    public static final int MESSAGE_B_136 = 0x88;
    public static final int MESSAGE_B_137 = 0x89;
    public static final int MESSAGE_B_138 = 0x8a;
    public static final int MESSAGE_B_139 = 0x8b;
    public static final int MESSAGE_B_140 = 0x8c;
    public static final int MESSAGE_B_141 = 0x8d;
    public static final int MESSAGE_B_142 = 0x8e;
    public static final int MESSAGE_B_143 = 0x8f;
    public static final int MESSAGE_B_144 = 0x90;
    public static final int MESSAGE_B_145 = 0x91;
    public static final int MESSAGE_B_146 = 0x92;
    public static final int MESSAGE_B_147 = 0x93;
    public static final int MESSAGE_B_148 = 0x94;
    public static final int MESSAGE_B_149 = 0x95;
    public static final int MESSAGE_B_150 = 0x96;
    public static final int MESSAGE_B_151 = 0x97;
    public static final int MESSAGE_B_152 = 0x98;
    public static final int MESSAGE_B_153 = 0x99;
    public static final int MESSAGE_B_154 = 0x9a;
    public static final int MESSAGE_B_155 = 0x9b;
    public static final int MESSAGE_B_156 = 0x9c;
    public static final int MESSAGE_B_157 = 0x9d;
    public static final int MESSAGE_B_158 = 0x9e;
    public static final int MESSAGE_B_159 = 0x9f;
    public static final int MESSAGE_B_160 = 0xa0;
    public static final int MESSAGE_B_161 = 0xa1;
    public static final int MESSAGE_B_162 = 0xa2;
    public static final int MESSAGE_B_163 = 0xa3;
    public static final int MESSAGE_B_166 = 0xa6;
    public static final int MESSAGE_B_167 = 0xa7;
    public static final int MESSAGE_B_168 = 0xa8;
    public static final int MESSAGE_B_169 = 0xa9;
    public static final int MESSAGE_B_170 = 0xaa;
    public static final int MESSAGE_B_171 = 0xab;
    public static final int MESSAGE_B_172 = 0xac;
    public static final int MESSAGE_B_173 = 0xad;
    public static final int MESSAGE_B_174 = 0xae;
    public static final int MESSAGE_B_175 = 0xaf;
    public static final int MESSAGE_B_176 = 0xb0;
    /**
     * 177 to 183 are unnamed. The last run, 184 to 187, ends exactly one below MESSAGE_B.
     */
    public static final int MESSAGE_B_184 = 0xb8;
    public static final int MESSAGE_B_185 = 0xb9;
    public static final int MESSAGE_B_186 = 0xba;
    public static final int MESSAGE_B_187 = 0xbb;
    
    /**
     * MESSAGE_C_ reuses the numbers 0 to 32, the same as MESSAGE_B_0 to MESSAGE_B_32, so in that
     * range the two families cannot be told apart by value.
     */
    public static final int MESSAGE_C_0 = 0x0;
    public static final int MESSAGE_C_1 = 0x1;
    public static final int MESSAGE_C_2 = 0x2;
    public static final int MESSAGE_C_3 = 0x3;
    public static final int MESSAGE_C_4 = 0x4;
    public static final int MESSAGE_C_5 = 0x5;
    public static final int MESSAGE_C_6 = 0x6;
    public static final int MESSAGE_C_7 = 0x7;
    public static final int MESSAGE_C_8 = 0x8;
    public static final int MESSAGE_C_9 = 0x9;
    public static final int MESSAGE_C_10 = 0xa;
    public static final int MESSAGE_C_11 = 0xb;
    public static final int MESSAGE_C_12 = 0xc;
    public static final int MESSAGE_C_13 = 0xd;
    public static final int MESSAGE_C_14 = 0xe;
    public static final int MESSAGE_C_15 = 0xf;
    public static final int MESSAGE_C_16 = 0x10;
    public static final int MESSAGE_C_17 = 0x11;
    public static final int MESSAGE_C_18 = 0x12;
    public static final int MESSAGE_C_19 = 0x13;
    public static final int MESSAGE_C_20 = 0x14;
    public static final int MESSAGE_C_21 = 0x15;
    public static final int MESSAGE_C_22 = 0x16;
    public static final int MESSAGE_C_23 = 0x17;
    public static final int MESSAGE_C_24 = 0x18;
    public static final int MESSAGE_C_25 = 0x19;
    public static final int MESSAGE_C_26 = 0x1a;
    public static final int MESSAGE_C_27 = 0x1b;
    public static final int MESSAGE_C_28 = 0x1c;
    public static final int MESSAGE_C_29 = 0x1d;
    public static final int MESSAGE_C_30 = 0x1e;
    public static final int MESSAGE_C_31 = 0x1f;
    /**
     * This is the last MESSAGE_C_ entry. A MESSAGE_C_33 would equal MESSAGE_C, which would then no
     * longer sit one past the end unless it is raised too.
     */
    public static final int MESSAGE_C_32 = 0x20;
}
