/**
 * Gives names to int codes: three lone values at the top, a first run from 0 to 375 and a second
 * run that starts again at 0 and ends at 137. Every field is implicitly public, static and final,
 * and each value is a compile-time constant, so Java copies the number into any class that reads
 * it. Renumbering therefore means recompiling every user, or old numbers stay in their class
 * files. Classes that implement the interface can use the names without qualifying them.
 */
interface ResourceIds
{
  /**
   * 0x78 is 120 in decimal, the same int that RES_87 carries in the first run, so one switch
   * cannot use both names as case labels.
   */
  int RES_0 = 0x78;
  /**
   * 0x178 is 376, one more than RES_193 = 375, the highest value of the first run, so every code
   * from RES_3 to RES_193 is below it; a code appended after RES_193 would land on 376 and equal
   * this value unless it is raised too.
   */
  int RES_1 = 0x178;
  /**
   * 0x8a is 138, one more than RES_331 = 137, which closes the second run, so every value in that
   * run is below it.
   */
  int RES_2 = 0x8a;

  /**
   * The first run climbs by one from here through RES_38 = 35, and each value is taken by exactly
   * one name.
   */
  int RES_3 = 0;
  int RES_4 = 1;
  int RES_5 = 2;
  int RES_6 = 3;
  int RES_7 = 4;
  int RES_8 = 5;
  int RES_9 = 6;
  int RES_10 = 7;
  int RES_11 = 8;
  int RES_12 = 9;
  int RES_13 = 10;
  int RES_14 = 11;
  int RES_15 = 12;
  int RES_16 = 13;
  int RES_17 = 14;
  int RES_18 = 15;
  int RES_19 = 16;
  int RES_20 = 17;
  int RES_21 = 18;
  int RES_22 = 19;
  int RES_23 = 20;
  int RES_24 = 21;
  int RES_25 = 22;
  int RES_26 = 23;
  int RES_27 = 24;
  int RES_28 = 25;
  int RES_29 = 26;
  int RES_30 = 27;
  int RES_31 = 28;
  int RES_32 = 29;
  int RES_33 = 30;
  int RES_34 = 31;
  int RES_35 = 32;
  int RES_36 = 33;
  int RES_37 = 34;
  int RES_38 = 35;
  /**
   * Here the step widens to four: RES_38 = 35, RES_39 = 39, RES_40 = 43 and so on up to RES_50 =
   * 83, so 36 to 38, 40 to 42 and the like have no name of their own.
   */
  int RES_39 = 39;
  int RES_40 = 43;
  int RES_41 = 47;
  int RES_42 = 51;
  int RES_43 = 55;
  int RES_44 = 59;
  int RES_45 = 63;
  int RES_46 = 67;
  int RES_47 = 71;
  int RES_48 = 75;
  int RES_49 = 79;
  int RES_50 = 83;
  /**
   * The step drops back to one: RES_50 = 83 and RES_51 = 84 are adjacent, and the run stays
   * without holes up to RES_117 = 150.
   */
  int RES_51 = 84;
  int RES_52 = 85;
  int RES_53 = 86;
  int RES_54 = 87;
  int RES_55 = 88;
  int RES_56 = 89;
  int RES_57 = 90;
  int RES_58 = 91;
  int RES_59 = 92;
  int RES_60 = 93;
  int RES_61 = 94;
  int RES_62 = 95;
  int RES_63 = 96;
  int RES_64 = 97;
  int RES_65 = 98;
  int RES_66 = 99;
  int RES_67 = 100;
  int RES_68 = 101;
  int RES_69 = 102;
  int RES_70 = 103;
  int RES_71 = 104;
  int RES_72 = 105;
  int RES_73 = 106;
  int RES_74 = 107;
  int RES_75 = 108;
  int RES_76 = 109;
  int RES_77 = 110;
  int RES_78 = 111;
  int RES_79 = 112;
  int RES_80 = 113;
  int RES_81 = 114;
  int RES_82 = 115;
  int RES_83 = 116;
  int RES_84 = 117;
  int RES_85 = 118;
  int RES_86 = 119;
  int RES_87 = 120;
  int RES_88 = 121;
  int RES_89 = 122;
  int RES_90 = 123;
  int RES_91 = 124;
  int RES_92 = 125;
  int RES_93 = 126;
  int RES_94 = 127;
  int RES_95 = 128;
  int RES_96 = 129;
  int RES_97 = 130;
  int RES_98 = 131;
  int RES_99 = 132;
  int RES_100 = 133;
  int RES_101 = 134;
  int RES_102 = 135;
  int RES_103 = 136;
  int RES_104 = 137;
  int RES_105 = 138;
  int RES_106 = 139;
  int RES_107 = 140;
  int RES_108 = 141;
  int RES_109 = 142;
  int RES_110 = 143;
  int RES_111 = 144;
  int RES_112 = 145;
  int RES_113 = 146;
  int RES_114 = 147;
  int RES_115 = 148;
  int RES_116 = 149;
  int RES_117 = 150;
  
  /**
   * The step of four comes back after RES_117 = 150, so this value is 154, and it continues this
   * way up to RES_166 = 346.
   */
  int RES_118 = 154;
  int RES_119 = 158;
  int RES_120 = 162;
  int RES_121 = 166;
  int RES_122 = 170;
  int RES_123 = 174;
  int RES_124 = 178;
  int RES_125 = 182;
  int RES_126 = 186;
  int RES_127 = 190;
  int RES_128 = 194;
  int RES_129 = 198;
  int RES_130 = 202;
  int RES_131 = 206;
  int RES_132 = 210;
  int RES_133 = 214;
  int RES_134 = 218;
  int RES_135 = 222;
  int RES_136 = 226;
  int RES_137 = 230;
  int RES_138 = 234;
  int RES_139 = 238;
  int RES_140 = 242;
  int RES_141 = 246;
  int RES_142 = 250;
  int RES_143 = 254;
  int RES_144 = 258;
  int RES_145 = 262;
  int RES_146 = 266;
  int RES_147 = 270;
  int RES_148 = 274;
  int RES_149 = 278;
  int RES_150 = 282;
  int RES_151 = 286;
  int RES_152 = 290;
  int RES_153 = 294;
  int RES_154 = 298;
  int RES_155 = 302;
  int RES_156 = 306;
  int RES_157 = 310;
  int RES_158 = 314;
  int RES_159 = 318;
  int RES_160 = 322;
  int RES_161 = 326;
  int RES_162 = 330;
  int RES_163 = 334;
  int RES_164 = 338;
  int RES_165 = 342;
  int RES_166 = 346;
  /**
   * 346, 347 and 348 are adjacent, but 349 is skipped before RES_169 = 350 and 351 before RES_170
   * = 352.
   */
  int RES_167 = 347;
  int RES_168 = 348;
  int RES_169 = 350;
  int RES_170 = 352;
  /**
   * From RES_170 = 352 the step is one again, through RES_193 = 375, the largest value of the
   * first run.
   */
  int RES_171 = 353;
  int RES_172 = 354;
  int RES_173 = 355;
  int RES_174 = 356;
  int RES_175 = 357;
  int RES_176 = 358;
  int RES_177 = 359;
  int RES_178 = 360;
  int RES_179 = 361;
  int RES_180 = 362;
  int RES_181 = 363;
  int RES_182 = 364;
  int RES_183 = 365;
  int RES_184 = 366;
  int RES_185 = 367;
  int RES_186 = 368;
  int RES_187 = 369;
  int RES_188 = 370;
  int RES_189 = 371;
  int RES_190 = 372;
  int RES_191 = 373;
  int RES_192 = 374;
  int RES_193 = 375;
  
  /**
   * The second run restarts at 0 and takes each value from 0 to 137 in order. Its values repeat
   * those of the first run, for example RES_194 and RES_3 are both 0, so a bare int cannot tell
   * which run a code came from.
   */
  int RES_194 = 0;
  int RES_195 = 1;
  int RES_196 = 2;
  int RES_197 = 3;
  int RES_198 = 4;
  int RES_199 = 5;
  int RES_200 = 6;
  int RES_201 = 7;
  int RES_202 = 8;
  int RES_203 = 9;
  int RES_204 = 10;
  int RES_205 = 11;
  int RES_206 = 12;
  int RES_207 = 13;
  int RES_208 = 14;
  int RES_209 = 15;
  int RES_210 = 16;
  int RES_211 = 17;
  int RES_212 = 18;
  int RES_213 = 19;
  int RES_214 = 20;
  int RES_215 = 21;
  int RES_216 = 22;
  int RES_217 = 23;
  int RES_218 = 24;
  int RES_219 = 25;
  int RES_220 = 26;
  int RES_221 = 27;
  int RES_222 = 28;
  int RES_223 = 29;
  int RES_224 = 30;
  int RES_225 = 31;
  int RES_226 = 32;
  int RES_227 = 33;
  int RES_228 = 34;
  int RES_229 = 35;
  int RES_230 = 36;
  int RES_231 = 37;
  int RES_232 = 38;
  int RES_233 = 39;
  int RES_234 = 40;
  int RES_235 = 41;
  int RES_236 = 42;
  int RES_237 = 43;
  int RES_238 = 44;
  int RES_239 = 45;
  int RES_240 = 46;
  int RES_241 = 47;
  int RES_242 = 48;
  int RES_243 = 49;
  int RES_244 = 50;
  int RES_245 = 51;
  int RES_246 = 52;
  int RES_247 = 53;
  int RES_248 = 54;
  int RES_249 = 55;
  int RES_250 = 56;
  int RES_251 = 57;
  int RES_252 = 58;
  int RES_253 = 59;
  int RES_254 = 60;
  int RES_255 = 61;
  int RES_256 = 62;
  int RES_257 = 63;
  int RES_258 = 64;
  int RES_259 = 65;
  int RES_260 = 66;
  int RES_261 = 67;
  int RES_262 = 68;
  int RES_263 = 69;
  int RES_264 = 70;
  int RES_265 = 71;
  int RES_266 = 72;
  int RES_267 = 73;
  int RES_268 = 74;
  int RES_269 = 75;
  int RES_270 = 76;
  int RES_271 = 77;
  int RES_272 = 78;
  int RES_273 = 79;
  int RES_274 = 80;
  int RES_275 = 81;
  int RES_276 = 82;
  int RES_277 = 83;
  int RES_278 = 84;
  int RES_279 = 85;
  int RES_280 = 86;
  int RES_281 = 87;
  int RES_282 = 88;
  int RES_283 = 89;
  int RES_284 = 90;
  int RES_285 = 91;
  int RES_286 = 92;
  int RES_287 = 93;
  int RES_288 = 94;
  int RES_289 = 95;
  int RES_290 = 96;
  int RES_291 = 97;
  int RES_292 = 98;
  int RES_293 = 99;
  int RES_294 = 100;
  int RES_295 = 101;
  int RES_296 = 102;
  int RES_297 = 103;
  int RES_298 = 104;
  int RES_299 = 105;
  int RES_300 = 106;
  int RES_301 = 107;
  int RES_302 = 108;
  int RES_303 = 109;
  int RES_304 = 110;
  int RES_305 = 111;
  int RES_306 = 112;
  int RES_307 = 113;
  int RES_308 = 114;
  int RES_309 = 115;
  int RES_310 = 116;
  int RES_311 = 117;
  int RES_312 = 118;
  int RES_313 = 119;
  int RES_314 = 120;
  int RES_315 = 121;
  int RES_316 = 122;
  int RES_317 = 123;
  int RES_318 = 124;
  int RES_319 = 125;
  int RES_320 = 126;
  int RES_321 = 127;
  int RES_322 = 128;
  int RES_323 = 129;
  int RES_324 = 130;
  int RES_325 = 131;
  int RES_326 = 132;
  int RES_327 = 133;
  int RES_328 = 134;
  int RES_329 = 135;
  int RES_330 = 136;
  int RES_331 = 137;
}
