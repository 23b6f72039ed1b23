/**
 * Names int codes in three runs, each paired with a lone value one past that run's top: OP_0 = 199
 * follows the first run's 198, OP_1 = 188 follows the second run's 187, and OP_2 = 33 follows the
 * third run's 32. The number in a name does not always follow value order, so look a value up
 * instead of inferring it from the name. Like any interface field, these are public static final
 * compile-time constants, copied into the classes that use them.
 */
interface OpCodes
{
  int OP_0 = 199;
  /**
   * 188 also appears as OP_171 in the first run; they belong to different runs but are the same
   * int, so one switch cannot hold both.
   */
  int OP_1 = 188;
  int OP_2 = 33;
  /**
   * The first run holds 0, then 15 to 17, 22 to 24, 32, 40 and 41, after which 78 to 198 follow
   * without holes.
   */
  int OP_3 = 0;
  int OP_4 = 15;
  int OP_5 = 16;
  int OP_6 = 17;
  int OP_7 = 22;
  int OP_8 = 23;
  int OP_9 = 24;
  int OP_10 = 32;
  int OP_11 = 40;
  int OP_12 = 41;
  int OP_13 = 78;
  int OP_14 = 79;
  int OP_15 = 80;
  int OP_16 = 81;
  int OP_17 = 82;
  int OP_18 = 83;
  int OP_19 = 84;
  int OP_20 = 85;
  int OP_21 = 86;
  int OP_22 = 87;
  int OP_23 = 88;
  int OP_24 = 89;
  int OP_25 = 90;
  int OP_26 = 91;
  int OP_27 = 92;
  int OP_28 = 93;
  int OP_29 = 94;
  int OP_30 = 95;
  int OP_31 = 96;
  int OP_32 = 97;
  int OP_33 = 98;
  int OP_34 = 99;
  int OP_35 = 100;
  int OP_36 = 101;
  int OP_37 = 102;
  int OP_38 = 103;
  int OP_39 = 104;
  int OP_40 = 105;
  int OP_41 = 106;
  int OP_42 = 107;
  int OP_43 = 108;
  int OP_44 = 109;
  int OP_45 = 110;
  int OP_46 = 111;
  int OP_47 = 112;
  int OP_48 = 113;
  int OP_49 = 114;
  int OP_50 = 115;
  int OP_51 = 116;
  int OP_52 = 117;
  int OP_53 = 118;
  int OP_54 = 119;
  int OP_55 = 120;
  int OP_56 = 121;
  int OP_57 = 122;
  int OP_58 = 123;
  int OP_59 = 124;
  int OP_60 = 125;
  int OP_61 = 126;
  int OP_62 = 127;
  int OP_63 = 128;
  int OP_64 = 129;
  int OP_65 = 130;
  int OP_66 = 131;
  int OP_67 = 132;
  int OP_68 = 133;
  int OP_69 = 134;
  int OP_70 = 135;
  int OP_71 = 136;
  int OP_72 = 137;
  int OP_73 = 138;
  int OP_74 = 139;
  int OP_75 = 140;
  int OP_76 = 141;
  int OP_77 = 142;
  int OP_78 = 143;
  int OP_79 = 144;
  int OP_80 = 145;
  int OP_81 = 146;
  int OP_82 = 147;
  int OP_83 = 148;
  int OP_84 = 149;
  int OP_85 = 150;
  int OP_86 = 151;
  int OP_87 = 152;
  int OP_88 = 153;
  int OP_89 = 154;
  int OP_90 = 155;
  int OP_91 = 156;
  int OP_92 = 157;
  int OP_93 = 158;
  int OP_94 = 159;
  int OP_95 = 160;
  int OP_96 = 161;
  int OP_97 = 162;
  int OP_98 = 163;
  /**
   * The name numbers jump from OP_98 to OP_147 while the values go on from 163 to 164; OP_99 to
   * OP_146 are declared in the later runs.
   */
  int OP_147 = 164;
  int OP_148 = 165;
  int OP_149 = 166;
  int OP_150 = 167;
  int OP_151 = 168;
  int OP_152 = 169;
  int OP_153 = 170;
  int OP_154 = 171;
  int OP_155 = 172;
  int OP_156 = 173;
  int OP_157 = 174;
  int OP_158 = 175;
  int OP_159 = 176;
  int OP_160 = 177;
  int OP_161 = 178;
  int OP_162 = 179;
  int OP_163 = 180;
  int OP_164 = 181;
  int OP_165 = 182;
  int OP_166 = 183;
  int OP_167 = 184;
  int OP_168 = 185;
  int OP_169 = 186;
  int OP_170 = 187;
  int OP_171 = 188;
  int OP_172 = 189;
  int OP_173 = 190;
  int OP_174 = 191;
  int OP_175 = 192;
  int OP_176 = 193;
  int OP_177 = 194;
  int OP_178 = 195;
  int OP_179 = 196;
  int OP_180 = 197;
  int OP_181 = 198;

  /**
   * The second run starts at 0 and has no holes up to OP_214 = 32.
   */
  int OP_182 = 0;
  int OP_183 = 1;
  int OP_184 = 2;
  int OP_185 = 3;
  int OP_186 = 4;
  int OP_187 = 5;
  int OP_188 = 6;
  int OP_189 = 7;
  int OP_190 = 8;
  int OP_191 = 9;
  int OP_192 = 10;
  int OP_193 = 11;
  int OP_194 = 12;
  int OP_195 = 13;
  int OP_196 = 14;
  int OP_197 = 15;
  int OP_198 = 16;
  int OP_199 = 17;
  int OP_200 = 18;
  int OP_201 = 19;
  int OP_202 = 20;
  int OP_203 = 21;
  int OP_204 = 22;
  int OP_205 = 23;
  int OP_206 = 24;
  int OP_207 = 25;
  int OP_208 = 26;
  int OP_209 = 27;
  int OP_210 = 28;
  int OP_211 = 29;
  int OP_212 = 30;
  int OP_213 = 31;
  int OP_214 = 32;
  /**
   * The values jump to 55, so 33 to 54 have no name in this run.
   */
  int OP_215 = 55;
  int OP_216 = 56;
  int OP_217 = 57;
  int OP_218 = 58;
  int OP_219 = 59;
  int OP_220 = 60;
  int OP_221 = 61;
  int OP_222 = 62;
  int OP_223 = 63;
  int OP_224 = 64;
  int OP_225 = 65;
  int OP_226 = 66;
  /**
   * 67 to 70 are skipped here; further on, 77 is skipped before OP_233 and 80 to 87 before OP_235.
   */
  int OP_227 = 71;
  int OP_228 = 72;
  int OP_229 = 73;
  int OP_230 = 74;
  int OP_231 = 75;
  int OP_232 = 76;
  int OP_233 = 78;
  int OP_234 = 79;
  int OP_235 = 88;
  /**
   * 89 to 93 are skipped between OP_235 = 88 and OP_236 = 94.
   */
  int OP_236 = 94;
  int OP_237 = 95;
  int OP_238 = 96;
  int OP_239 = 97;
  int OP_240 = 98;
  int OP_241 = 99;
  int OP_242 = 100;
  int OP_243 = 101;
  int OP_244 = 102;
  int OP_245 = 103;
  int OP_246 = 104;
  int OP_247 = 105;
  int OP_248 = 106;
  int OP_249 = 107;
  int OP_250 = 108;
  int OP_251 = 109;
  int OP_252 = 110;
  int OP_253 = 111;
  int OP_254 = 112;
  int OP_255 = 113;
  int OP_256 = 114;
  int OP_257 = 115;
  /**
   * 116 is skipped between OP_257 = 115 and OP_258 = 117.
   */
  int OP_258 = 117;
  int OP_259 = 118;
  int OP_260 = 119;
  int OP_261 = 120;
  int OP_262 = 121;
  int OP_263 = 122;
  int OP_264 = 123;
  int OP_265 = 124;
  int OP_266 = 125;
  int OP_267 = 126;
  int OP_268 = 127;
  int OP_269 = 128;
  int OP_270 = 129;
  int OP_271 = 130;
  int OP_272 = 131;
  int OP_273 = 132;
  int OP_274 = 133;
  int OP_275 = 134;
  int OP_276 = 135;
  int OP_277 = 136;
  int OP_278 = 137;
  int OP_279 = 138;
  int OP_280 = 139;
  int OP_281 = 140;
  int OP_282 = 141;
  int OP_283 = 142;
  int OP_284 = 143;
  int OP_285 = 144;
  int OP_286 = 145;
  int OP_287 = 146;
  int OP_288 = 147;
  int OP_289 = 148;
  int OP_290 = 149;
  int OP_291 = 150;
  int OP_292 = 151;
  int OP_293 = 152;
  int OP_294 = 153;
  int OP_295 = 154;
  int OP_296 = 155;
  int OP_297 = 156;
  int OP_298 = 157;
  int OP_299 = 158;
  int OP_300 = 159;
  int OP_301 = 160;
  int OP_302 = 161;
  int OP_303 = 162;
  int OP_304 = 163;
  
  /**
   * 164 and 165 are skipped, and the names continue with OP_99 within the same run.
   */
  int OP_99 = 166;

  int OP_100 = 167;
  int OP_101 = 168;
  int OP_102 = 169;
  int OP_103 = 170;
  int OP_104 = 171;
  int OP_105 = 172;
  int OP_106 = 173;
  int OP_107 = 174;
  int OP_108 = 175;
  int OP_109 = 176;
  
  /**
   * 177 to 183 are skipped; the run ends with OP_113 = 187.
   */
  int OP_110 = 184;
  int OP_111 = 185;
  int OP_112 = 186;

  int OP_113 = 187;

  /**
   * The third run has no holes from 0 to 32, from OP_114 to OP_146.
   */
  int OP_114 = 0;
  int OP_115 = 1;
  int OP_116 = 2;
  int OP_117 = 3;
  int OP_118 = 4;
  int OP_119 = 5;
  int OP_120 = 6;
  int OP_121 = 7;
  int OP_122 = 8;
  int OP_123 = 9;
  int OP_124 = 10;
  int OP_125 = 11;
  int OP_126 = 12;
  int OP_127 = 13;
  int OP_128 = 14;
  int OP_129 = 15;
  int OP_130 = 16;
  int OP_131 = 17;
  int OP_132 = 18;
  int OP_133 = 19;
  int OP_134 = 20;
  int OP_135 = 21;
  int OP_136 = 22;
  int OP_137 = 23;
  int OP_138 = 24;
  int OP_139 = 25;
  int OP_140 = 26;
  int OP_141 = 27;
  int OP_142 = 28;
  int OP_143 = 29;
  int OP_144 = 30;
  int OP_145 = 31;
  int OP_146 = 32;
}
