/**
 * Defines two families of named int codes, ITEM_n and ITEM_ALT_n, plus three unsuffixed values
 * ITEM_A, ITEM_B and ITEM_C, and holds no methods or state. In every numbered name the suffix
 * equals the decimal value, so ITEM_154 is 0x9a and ITEM_ALT_100 is 0x64, and any entry can be
 * checked by converting its hex. The interface has no access modifier, so it is visible only
 * inside its own package. Every field is a compile-time constant, so its value is copied into each
 * class that reads it when that class is compiled, and a changed number takes effect only after
 * those readers are recompiled.
 */
interface ItemConstants {
    /**
     * 0x8a is 138, the same value as ITEM_138 and ITEM_ALT_138. Java rejects two case labels with
     * equal values in one switch, so no two of these three names can label cases of the same
     * switch, and an equality test cannot tell them apart.
     */
    public static final int ITEM_A = 0x8a;
    
    /**
     * 0x18a is 394, one more than ITEM_393 (0x189), the largest ITEM_n value. A test of the form
     * value < ITEM_B therefore admits every ITEM_n, and an array of length ITEM_B has an index for
     * each of them, including the unnamed numbers in the gaps.
     */
    public static final int ITEM_B = 0x18a;
    
    /**
     * 0x9c is 156, one more than ITEM_ALT_155 (0x9b). The ITEM_ALT_ values run without a gap from
     * 0 to 155, so there are exactly 156 of them and ITEM_C equals their count. An array of length
     * ITEM_C would have exactly one slot per ITEM_ALT_ value. 156 also falls in a gap of the
     * ITEM_n series, between ITEM_154 and ITEM_158.
     */
    public static final int ITEM_C = 0x9c;
    
    /**
     * The ITEM_n series starts here and rises one by one up to ITEM_35. The same numbers 0 through
     * 35 also appear as ITEM_ALT_0 through ITEM_ALT_35, and because both are plain int values,
     * passing one family where the other is expected compiles without any warning.
     */
    public static final int ITEM_0 = 0x0;
    
    public static final int ITEM_1 = 0x1;
    
    public static final int ITEM_2 = 0x2;
    
    public static final int ITEM_3 = 0x3;
    
    public static final int ITEM_4 = 0x4;
    
    public static final int ITEM_5 = 0x5;
    
    public static final int ITEM_6 = 0x6;
    
    public static final int ITEM_7 = 0x7;
    
    public static final int ITEM_8 = 0x8;
    
    public static final int ITEM_9 = 0x9;
    
    public static final int ITEM_10 = 0xa;
    
    public static final int ITEM_11 = 0xb;
    
    public static final int ITEM_12 = 0xc;
    
    public static final int ITEM_13 = 0xd;
    
    public static final int ITEM_14 = 0xe;
    
    public static final int ITEM_15 = 0xf;
    
    public static final int ITEM_16 = 0x10;
    
    public static final int ITEM_17 = 0x11;
    
    public static final int ITEM_18 = 0x12;
    
    public static final int ITEM_19 = 0x13;
    
    public static final int ITEM_20 = 0x14;
    
    public static final int ITEM_21 = 0x15;
    
    public static final int ITEM_22 = 0x16;
    
    public static final int ITEM_23 = 0x17;
    
    public static final int ITEM_24 = 0x18;
    
    public static final int ITEM_25 = 0x19;
    
    public static final int ITEM_26 = 0x1a;
    
    public static final int ITEM_27 = 0x1b;
    
    public static final int ITEM_28 = 0x1c;
    
    public static final int ITEM_29 = 0x1d;
    
    public static final int ITEM_30 = 0x1e;
    
    public static final int ITEM_31 = 0x1f;
    
    public static final int ITEM_32 = 0x20;
    
    public static final int ITEM_33 = 0x21;
    
    public static final int ITEM_34 = 0x22;
    
    public static final int ITEM_35 = 0x23;
    
    /**
     * From here to ITEM_83 the values rise in steps of four (39, 43, 47 ... 83, which is 39 + 4 ×
     * 11), so 36 to 38, 40 to 42 and the other numbers in between have no ITEM_n name.
     */
    public static final int ITEM_39 = 0x27;
    
    public static final int ITEM_43 = 0x2b;
    
    public static final int ITEM_47 = 0x2f;
    
    public static final int ITEM_51 = 0x33;
    
    public static final int ITEM_55 = 0x37;
    
    public static final int ITEM_59 = 0x3b;
    
    public static final int ITEM_63 = 0x3f;
    
    public static final int ITEM_67 = 0x43;
    
    public static final int ITEM_71 = 0x47;
    
    public static final int ITEM_75 = 0x4b;
    
    public static final int ITEM_79 = 0x4f;
    
    /**
     * ITEM_83 ends the stride-four run and also begins a run of single steps that continues
     * without a gap through ITEM_150 (0x96), 68 consecutive values in all.
     */
    public static final int ITEM_83 = 0x53;
    
    public static final int ITEM_84 = 0x54;
    
    public static final int ITEM_85 = 0x55;
    
    public static final int ITEM_86 = 0x56;
    
    public static final int ITEM_87 = 0x57;
    
    public static final int ITEM_88 = 0x58;
    
    public static final int ITEM_89 = 0x59;
    
    public static final int ITEM_90 = 0x5a;
    
    public static final int ITEM_91 = 0x5b;
    
    public static final int ITEM_92 = 0x5c;
    
    public static final int ITEM_93 = 0x5d;
    
    public static final int ITEM_94 = 0x5e;
    
    public static final int ITEM_95 = 0x5f;
    
    public static final int ITEM_96 = 0x60;
    
    public static final int ITEM_97 = 0x61;
    
    public static final int ITEM_98 = 0x62;
    
    public static final int ITEM_99 = 0x63;
    
    public static final int ITEM_100 = 0x64;
    
    public static final int ITEM_101 = 0x65;
    
    public static final int ITEM_102 = 0x66;
    
    public static final int ITEM_103 = 0x67;
    
    public static final int ITEM_104 = 0x68;
    
    public static final int ITEM_105 = 0x69;
    
    public static final int ITEM_106 = 0x6a;
    
    public static final int ITEM_107 = 0x6b;
    
    public static final int ITEM_108 = 0x6c;
    
    public static final int ITEM_109 = 0x6d;
    
    public static final int ITEM_110 = 0x6e;
    
    public static final int ITEM_111 = 0x6f;
    
    public static final int ITEM_112 = 0x70;
    
    public static final int ITEM_113 = 0x71;
    
    public static final int ITEM_114 = 0x72;
    
    public static final int ITEM_115 = 0x73;
    
    public static final int ITEM_116 = 0x74;
    
    public static final int ITEM_117 = 0x75;
    
    public static final int ITEM_118 = 0x76;
    
    public static final int ITEM_119 = 0x77;
    
    public static final int ITEM_120 = 0x78;
    
    public static final int ITEM_121 = 0x79;
    
    public static final int ITEM_122 = 0x7a;
    
    public static final int ITEM_123 = 0x7b;
    
    public static final int ITEM_124 = 0x7c;
    
    public static final int ITEM_125 = 0x7d;
    
    public static final int ITEM_126 = 0x7e;
    
    public static final int ITEM_127 = 0x7f;
    
    /**
     * 0x80 is the first ITEM_n value above 127, the largest value a signed Java byte holds.
     * Narrowed with a (byte) cast it becomes -128, and ITEM_150 becomes 150 - 256 = -106. Masking
     * with 0xFF turns such a byte back into the original number.
     */
    public static final int ITEM_128 = 0x80;
    
    public static final int ITEM_129 = 0x81;
    
    public static final int ITEM_130 = 0x82;
    
    public static final int ITEM_131 = 0x83;
    
    public static final int ITEM_132 = 0x84;
    
    public static final int ITEM_133 = 0x85;
    
    public static final int ITEM_134 = 0x86;
    
    public static final int ITEM_135 = 0x87;
    
    public static final int ITEM_136 = 0x88;
    
    public static final int ITEM_137 = 0x89;
    
    /**
     * Shares 0x8a with ITEM_A and ITEM_ALT_138, so a value of 138 seen at run time cannot by
     * itself show which of the three names produced it.
     */
    public static final int ITEM_138 = 0x8a;
    
    public static final int ITEM_139 = 0x8b;
    
    public static final int ITEM_140 = 0x8c;
    
    public static final int ITEM_141 = 0x8d;
    
    public static final int ITEM_142 = 0x8e;
    
    public static final int ITEM_143 = 0x8f;
    
    public static final int ITEM_144 = 0x90;
    
    public static final int ITEM_145 = 0x91;
    
    public static final int ITEM_146 = 0x92;
    
    public static final int ITEM_147 = 0x93;
    
    public static final int ITEM_148 = 0x94;
    
    public static final int ITEM_149 = 0x95;
    
    public static final int ITEM_150 = 0x96;
    
    /**
     * A second stride-four run starts after ITEM_150 and lasts to ITEM_346. The arithmetic 154 + 4
     * × 48 = 346 gives 49 values. The numbers 151 to 153, 155 to 157 and so on have no ITEM_n
     * name, and ITEM_C (156) sits in one of those gaps.
     */
    public static final int ITEM_154 = 0x9a;
    
    public static final int ITEM_158 = 0x9e;
    
    public static final int ITEM_162 = 0xa2;
    
    public static final int ITEM_166 = 0xa6;
    
    public static final int ITEM_170 = 0xaa;
    
    public static final int ITEM_174 = 0xae;
    
    public static final int ITEM_178 = 0xb2;
    
    public static final int ITEM_182 = 0xb6;
    
    public static final int ITEM_186 = 0xba;
    
    public static final int ITEM_190 = 0xbe;
    
    public static final int ITEM_194 = 0xc2;
    
    public static final int ITEM_198 = 0xc6;
    
    public static final int ITEM_202 = 0xca;
    
    public static final int ITEM_206 = 0xce;
    
    public static final int ITEM_210 = 0xd2;
    
    public static final int ITEM_214 = 0xd6;
    
    public static final int ITEM_218 = 0xda;
    
    public static final int ITEM_222 = 0xde;
    
    public static final int ITEM_226 = 0xe2;
    
    public static final int ITEM_230 = 0xe6;
    
    public static final int ITEM_234 = 0xea;
    
    public static final int ITEM_238 = 0xee;
    
    public static final int ITEM_242 = 0xf2;
    
    public static final int ITEM_246 = 0xf6;
    
    public static final int ITEM_250 = 0xfa;
    
    public static final int ITEM_254 = 0xfe;
    
    /**
     * From 0x102 (258) on, the values no longer fit in eight bits even unsigned, since 255 is the
     * largest. A (byte) cast keeps only the low eight bits, so 258 becomes 2, the same number as
     * ITEM_2, and the original value is lost.
     */
    public static final int ITEM_258 = 0x102;
    
    public static final int ITEM_262 = 0x106;
    
    public static final int ITEM_266 = 0x10a;
    
    public static final int ITEM_270 = 0x10e;
    
    public static final int ITEM_274 = 0x112;
    
    public static final int ITEM_278 = 0x116;
    
    public static final int ITEM_282 = 0x11a;
    
    public static final int ITEM_286 = 0x11e;
    
    public static final int ITEM_290 = 0x122;
    
    public static final int ITEM_294 = 0x126;
    
    public static final int ITEM_298 = 0x12a;
    
    public static final int ITEM_302 = 0x12e;
    
    public static final int ITEM_306 = 0x132;
    
    public static final int ITEM_310 = 0x136;
    
    public static final int ITEM_314 = 0x13a;
    
    public static final int ITEM_318 = 0x13e;
    
    public static final int ITEM_322 = 0x142;
    
    public static final int ITEM_326 = 0x146;
    
    public static final int ITEM_330 = 0x14a;
    
    public static final int ITEM_334 = 0x14e;
    
    public static final int ITEM_338 = 0x152;
    
    public static final int ITEM_342 = 0x156;
    
    public static final int ITEM_346 = 0x15a;
    
    /**
     * After ITEM_346 the spacing changes again. 347 and 348 follow in single steps, 349 has no
     * name, and ITEM_350 comes next.
     */
    public static final int ITEM_347 = 0x15b;
    
    public static final int ITEM_348 = 0x15c;
    
    public static final int ITEM_350 = 0x15e;
    
    /**
     * 351 is skipped. From 352 the values run one by one with no gap up to ITEM_393 (0x189), 42
     * values in all.
     */
    public static final int ITEM_352 = 0x160;
    
    public static final int ITEM_353 = 0x161;
    
    public static final int ITEM_354 = 0x162;
    
    public static final int ITEM_355 = 0x163;
    
    public static final int ITEM_356 = 0x164;
    
    public static final int ITEM_357 = 0x165;
    
    public static final int ITEM_358 = 0x166;
    
    public static final int ITEM_359 = 0x167;
    
    public static final int ITEM_360 = 0x168;
    
    public static final int ITEM_361 = 0x169;
    
    public static final int ITEM_362 = 0x16a;
    
    public static final int ITEM_363 = 0x16b;
    
    public static final int ITEM_364 = 0x16c;
    
    public static final int ITEM_365 = 0x16d;
    
    public static final int ITEM_366 = 0x16e;
    
    public static final int ITEM_367 = 0x16f;
    
    public static final int ITEM_368 = 0x170;
    
    public static final int ITEM_369 = 0x171;
    
    public static final int ITEM_370 = 0x172;
    
    public static final int ITEM_371 = 0x173;
    
    public static final int ITEM_372 = 0x174;
    
    public static final int ITEM_373 = 0x175;
    
    public static final int ITEM_374 = 0x176;
    
    public static final int ITEM_375 = 0x177;
    
    public static final int ITEM_376 = 0x178;
    
    public static final int ITEM_377 = 0x179;
    
    public static final int ITEM_378 = 0x17a;
    
    public static final int ITEM_379 = 0x17b;
    
    public static final int ITEM_380 = 0x17c;
    
    public static final int ITEM_381 = 0x17d;
    
    public static final int ITEM_382 = 0x17e;
    
    public static final int ITEM_383 = 0x17f;
    
    public static final int ITEM_384 = 0x180;
    
    public static final int ITEM_385 = 0x181;
    
    public static final int ITEM_386 = 0x182;
    
    public static final int ITEM_387 = 0x183;
    
    public static final int ITEM_388 = 0x184;
    
    public static final int ITEM_389 = 0x185;
    
    public static final int ITEM_390 = 0x186;
    
    public static final int ITEM_391 = 0x187;
    
    public static final int ITEM_392 = 0x188;
    
    /**
     * This is the largest ITEM_n value, and ITEM_B is the next integer, 0x18a. A new entry above
     * 393 would not lie below ITEM_B unless ITEM_B is raised along with it.
     */
    public static final int ITEM_393 = 0x189;
    
    /**
     * The ITEM_ALT_ series lists every integer from 0 to 0x9b (155) in suffix order with no gap.
     * Adding or removing an entry changes how many there are, and with it whether ITEM_C still
     * equals their count.
     */
    public static final int ITEM_ALT_0 = 0x0;
    public static final int ITEM_ALT_1 = 0x1;
    public static final int ITEM_ALT_2 = 0x2;
    public static final int ITEM_ALT_3 = 0x3;
    public static final int ITEM_ALT_4 = 0x4;
    public static final int ITEM_ALT_5 = 0x5;
    public static final int ITEM_ALT_6 = 0x6;
    public static final int ITEM_ALT_7 = 0x7;
    public static final int ITEM_ALT_8 = 0x8;
    public static final int ITEM_ALT_9 = 0x9;
    public static final int ITEM_ALT_10 = 0xa;
    public static final int ITEM_ALT_11 = 0xb;
    public static final int ITEM_ALT_12 = 0xc;
    public static final int ITEM_ALT_13 = 0xd;
    public static final int ITEM_ALT_14 = 0xe;
    public static final int ITEM_ALT_15 = 0xf;
    public static final int ITEM_ALT_16 = 0x10;
    public static final int ITEM_ALT_17 = 0x11;
    public static final int ITEM_ALT_18 = 0x12;
    public static final int ITEM_ALT_19 = 0x13;
    public static final int ITEM_ALT_20 = 0x14;
    public static final int ITEM_ALT_21 = 0x15;
    public static final int ITEM_ALT_22 = 0x16;
    public static final int ITEM_ALT_23 = 0x17;
    public static final int ITEM_ALT_24 = 0x18;
    public static final int ITEM_ALT_25 = 0x19;
    public static final int ITEM_ALT_26 = 0x1a;
    public static final int ITEM_ALT_27 = 0x1b;
    public static final int ITEM_ALT_28 = 0x1c;
    public static final int ITEM_ALT_29 = 0x1d;
    public static final int ITEM_ALT_30 = 0x1e;
    public static final int ITEM_ALT_31 = 0x1f;
    public static final int ITEM_ALT_32 = 0x20;
    public static final int ITEM_ALT_33 = 0x21;
    public static final int ITEM_ALT_34 = 0x22;
    public static final int ITEM_ALT_35 = 0x23;
    public static final int ITEM_ALT_36 = 0x24;
    public static final int ITEM_ALT_37 = 0x25;
    public static final int ITEM_ALT_38 = 0x26;
    public static final int ITEM_ALT_39 = 0x27;
    public static final int ITEM_ALT_40 = 0x28;
    public static final int ITEM_ALT_41 = 0x29;
    public static final int ITEM_ALT_42 = 0x2a;
    public static final int ITEM_ALT_43 = 0x2b;
    public static final int ITEM_ALT_44 = 0x2c;
    public static final int ITEM_ALT_45 = 0x2d;
    public static final int ITEM_ALT_46 = 0x2e;
    public static final int ITEM_ALT_47 = 0x2f;
    public static final int ITEM_ALT_48 = 0x30;
    public static final int ITEM_ALT_49 = 0x31;
    public static final int ITEM_ALT_50 = 0x32;
    public static final int ITEM_ALT_51 = 0x33;
    public static final int ITEM_ALT_52 = 0x34;
    public static final int ITEM_ALT_53 = 0x35;
    public static final int ITEM_ALT_54 = 0x36;
    public static final int ITEM_ALT_55 = 0x37;
    public static final int ITEM_ALT_56 = 0x38;
    public static final int ITEM_ALT_57 = 0x39;
    public static final int ITEM_ALT_58 = 0x3a;
    public static final int ITEM_ALT_59 = 0x3b;
    public static final int ITEM_ALT_60 = 0x3c;
    public static final int ITEM_ALT_61 = 0x3d;
    public static final int ITEM_ALT_62 = 0x3e;
    public static final int ITEM_ALT_63 = 0x3f;
    public static final int ITEM_ALT_64 = 0x40;
    public static final int ITEM_ALT_65 = 0x41;
    public static final int ITEM_ALT_66 = 0x42;
    public static final int ITEM_ALT_67 = 0x43;
    public static final int ITEM_ALT_68 = 0x44;
    public static final int ITEM_ALT_69 = 0x45;
    public static final int ITEM_ALT_70 = 0x46;
    public static final int ITEM_ALT_71 = 0x47;
    public static final int ITEM_ALT_72 = 0x48;
    public static final int ITEM_ALT_73 = 0x49;
    public static final int ITEM_ALT_74 = 0x4a;
    public static final int ITEM_ALT_75 = 0x4b;
    public static final int ITEM_ALT_76 = 0x4c;
    public static final int ITEM_ALT_77 = 0x4d;
    public static final int ITEM_ALT_78 = 0x4e;
    public static final int ITEM_ALT_79 = 0x4f;
    public static final int ITEM_ALT_80 = 0x50;
    public static final int ITEM_ALT_81 = 0x51;
    public static final int ITEM_ALT_82 = 0x52;
    public static final int ITEM_ALT_83 = 0x53;
    public static final int ITEM_ALT_84 = 0x54;
    public static final int ITEM_ALT_85 = 0x55;
    public static final int ITEM_ALT_86 = 0x56;
    public static final int ITEM_ALT_87 = 0x57;
    public static final int ITEM_ALT_88 = 0x58;
    public static final int ITEM_ALT_89 = 0x59;
    public static final int ITEM_ALT_90 = 0x5a;
    public static final int ITEM_ALT_91 = 0x5b;
    public static final int ITEM_ALT_92 = 0x5c;
    public static final int ITEM_ALT_93 = 0x5d;
    public static final int ITEM_ALT_94 = 0x5e;
    public static final int ITEM_ALT_95 = 0x5f;
    public static final int ITEM_ALT_96 = 0x60;
    public static final int ITEM_ALT_97 = 0x61;
    public static final int ITEM_ALT_98 = 0x62;
    public static final int ITEM_ALT_99 = 0x63;
    public static final int ITEM_ALT_100 = 0x64;
    public static final int ITEM_ALT_101 = 0x65;
    public static final int ITEM_ALT_102 = 0x66;
    public static final int ITEM_ALT_103 = 0x67;
    public static final int ITEM_ALT_104 = 0x68;
    public static final int ITEM_ALT_105 = 0x69;
    public static final int ITEM_ALT_106 = 0x6a;
    public static final int ITEM_ALT_107 = 0x6b;
    public static final int ITEM_ALT_108 = 0x6c;
    public static final int ITEM_ALT_109 = 0x6d;
    public static final int ITEM_ALT_110 = 0x6e;
    public static final int ITEM_ALT_111 = 0x6f;
    public static final int ITEM_ALT_112 = 0x70;
    public static final int ITEM_ALT_113 = 0x71;
    public static final int ITEM_ALT_114 = 0x72;
    public static final int ITEM_ALT_115 = 0x73;
    public static final int ITEM_ALT_116 = 0x74;
    public static final int ITEM_ALT_117 = 0x75;
    public static final int ITEM_ALT_118 = 0x76;
    public static final int ITEM_ALT_119 = 0x77;
    public static final int ITEM_ALT_120 = 0x78;
    public static final int ITEM_ALT_121 = 0x79;
    public static final int ITEM_ALT_122 = 0x7a;
    public static final int ITEM_ALT_123 = 0x7b;
    public static final int ITEM_ALT_124 = 0x7c;
    public static final int ITEM_ALT_125 = 0x7d;
    public static final int ITEM_ALT_126 = 0x7e;
    /**
     * ITEM_ALT_127 is the last value that survives a (byte) cast unchanged. From ITEM_ALT_128 on,
     * the cast gives value - 256, so ITEM_ALT_155 becomes -101.
     */
    public static final int ITEM_ALT_127 = 0x7f;
    public static final int ITEM_ALT_128 = 0x80;
    public static final int ITEM_ALT_129 = 0x81;
    public static final int ITEM_ALT_130 = 0x82;
    public static final int ITEM_ALT_131 = 0x83;
    public static final int ITEM_ALT_132 = 0x84;
    public static final int ITEM_ALT_133 = 0x85;
    public static final int ITEM_ALT_134 = 0x86;
    public static final int ITEM_ALT_135 = 0x87;
    public static final int ITEM_ALT_136 = 0x88;
    public static final int ITEM_ALT_137 = 0x89;
    /**
     * Equals ITEM_A and ITEM_138; all three are 0x8a, and the compiler treats them as one and the
     * same constant value.
     */
    public static final int ITEM_ALT_138 = 0x8a;
    public static final int ITEM_ALT_139 = 0x8b;
    public static final int ITEM_ALT_140 = 0x8c;
    public static final int ITEM_ALT_141 = 0x8d;
    public static final int ITEM_ALT_142 = 0x8e;
    public static final int ITEM_ALT_143 = 0x8f;
    public static final int ITEM_ALT_144 = 0x90;
    public static final int ITEM_ALT_145 = 0x91;
    public static final int ITEM_ALT_146 = 0x92;
    public static final int ITEM_ALT_147 = 0x93;
    public static final int ITEM_ALT_148 = 0x94;
    public static final int ITEM_ALT_149 = 0x95;
    public static final int ITEM_ALT_150 = 0x96;
    public static final int ITEM_ALT_151 = 0x97;
    public static final int ITEM_ALT_152 = 0x98;
    public static final int ITEM_ALT_153 = 0x99;
    public static final int ITEM_ALT_154 = 0x9a;
    /**
     * This is the highest ITEM_ALT_ value, 0x9b, and ITEM_C is 0x9c, exactly one above it.
     */
    public static final int ITEM_ALT_155 = 0x9b;
}
