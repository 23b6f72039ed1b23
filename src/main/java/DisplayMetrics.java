interface DisplayMetrics {
	/**
	 * Named int constants, nearly all plain literals. Three of them copy Layout.DEFAULT_X, and one
	 * is computed from Utils.getScreenWidth(). Values repeat often and include counting runs, so a
	 * search by value turns up many unrelated names.
	 */
	int DISPLAY_1 = 315;
	int DISPLAY_2 = 10;
	int DISPLAY_3 = 82;
	int DISPLAY_4 = 330;
	int DISPLAY_5 = 124;
	int DISPLAY_6 = 291;
	int DISPLAY_7 = 360;
	int DISPLAY_8 = 360;
	int DISPLAY_9 = 0;
	int DISPLAY_10 = 136;
	int DISPLAY_11 = 214;
	int DISPLAY_12 = 214;
	int DISPLAY_13 = 15;
	int DISPLAY_14 = 300;
	int DISPLAY_15 = 300;
	int DISPLAY_16 = 240;
	int DISPLAY_17 = 300;
	int DISPLAY_18 = 34;
	int DISPLAY_19 = 100;
	int DISPLAY_20 = 100;
	int DISPLAY_21 = 100;
	int DISPLAY_22 = 150;
	int DISPLAY_23 = 200;
	int DISPLAY_24 = 310;
	int DISPLAY_25 = 450;
	int DISPLAY_26 = 248;
	int DISPLAY_27 = 308;
	int DISPLAY_28 = 360;
	int DISPLAY_29 = 300;
	int DISPLAY_30 = 330;
	int DISPLAY_31 = 189;
	int DISPLAY_32 = 100;
	int DISPLAY_33 = 1000;
	int DISPLAY_34 = 186;
	int DISPLAY_35 = 172;
	int DISPLAY_36 = 324;
	int DISPLAY_37 = 285;
	int DISPLAY_38 = 190;
	int DISPLAY_39 = 339;
	int DISPLAY_40 = 240;
	int DISPLAY_41 = 275;
	int DISPLAY_42 = 297;
	int DISPLAY_43 = 17;
	int DISPLAY_44 = 24;
	/**
	 * This is Integer.MIN_VALUE, 0x80000000, with only the sign bit set.
	 */
	int DISPLAY_45 = -2147483648;
	/**
	 * This is 0xF0000000, the top four bits of an int; MaskBits.MASK_2 holds the same value.
	 */
	int DISPLAY_46 = -268435456;
	int DISPLAY_47 = 16;
	/**
	 * This is not a compile-time constant. It is computed once, when this interface is
	 * initialized, as the screen width at that moment minus 32, and it keeps that value
	 * afterwards; a width of 480 gives 448. If getScreenWidth throws, initialization fails with
	 * ExceptionInInitializerError.
	 */
	int DISPLAY_48 = Utils.getScreenWidth() - 32;
	int DISPLAY_49 = 40;
	int DISPLAY_50 = 15;
	int DISPLAY_51 = 30;
	int DISPLAY_52 = 285;
	int DISPLAY_53 = 155;
	int DISPLAY_54 = 10;
	int DISPLAY_55 = -10;
	int DISPLAY_56 = -45;
	int DISPLAY_57 = -10;
	int DISPLAY_58 = 300;
	int DISPLAY_59 = 280;
	int DISPLAY_60 = 97;
	int DISPLAY_61 = 300;
	int DISPLAY_62 = 37;
	int DISPLAY_63 = 180;
	int DISPLAY_64 = 0;
	int DISPLAY_65 = 1;
	int DISPLAY_66 = 2;
	int DISPLAY_67 = 3;
	int DISPLAY_68 = 4;
	int DISPLAY_69 = 5;
	int DISPLAY_70 = 6;
	/**
	 * DISPLAY_64 through DISPLAY_75 count 0 to 11 in steps of one, and DISPLAY_76 breaks the run
	 * with 5.
	 */
	int DISPLAY_71 = 7;
	int DISPLAY_72 = 8;
	int DISPLAY_73 = 9;
	int DISPLAY_74 = 10;
	int DISPLAY_75 = 11;
	int DISPLAY_76 = 5;
	int DISPLAY_77 = 0;
	int DISPLAY_78 = 1;
	int DISPLAY_79 = 2;
	int DISPLAY_80 = 3;
	int DISPLAY_81 = 0;
	int DISPLAY_82 = 1;
	int DISPLAY_83 = 43;
	int DISPLAY_84 = 300;
	int DISPLAY_85 = 10;
	int DISPLAY_86 = 30;
	int DISPLAY_87 = 15;
	int DISPLAY_88 = 60;
	int DISPLAY_89 = 20;
	int DISPLAY_90 = 112;
	int DISPLAY_91 = 75;
	int DISPLAY_92 = 443;
	int DISPLAY_93 = 132;
	/**
	 * DISPLAY_94 through DISPLAY_100 count 0 to 6.
	 */
	int DISPLAY_94 = 0;
	int DISPLAY_95 = 1;
	int DISPLAY_96 = 2;
	int DISPLAY_97 = 3;
	int DISPLAY_98 = 4;
	int DISPLAY_99 = 5;
	int DISPLAY_100 = 6;
	int DISPLAY_101 = 305;
	int DISPLAY_102 = 30;
	int DISPLAY_103 = 40;
	int DISPLAY_104 = 428;
	int DISPLAY_105 = 52;
	int DISPLAY_106 = 105;
	int DISPLAY_107 = 0;
	int DISPLAY_108 = 1;
	int DISPLAY_109 = 1;
	int DISPLAY_110 = 0;
	int DISPLAY_111 = 2;
	int DISPLAY_112 = 435;
	int DISPLAY_113 = 18;
	int DISPLAY_114 = 24;
	int DISPLAY_115 = 22;
	int DISPLAY_116 = 160;
	int DISPLAY_117 = -9;
	int DISPLAY_118 = -22;
	int DISPLAY_119 = 240;
	int DISPLAY_120 = 10;
	int DISPLAY_121 = 17;
	int DISPLAY_122 = 240;
	int DISPLAY_123 = 100;
	int DISPLAY_124 = 3;
	int DISPLAY_125 = 4;
	int DISPLAY_126 = 136;
	int DISPLAY_127 = 214;
	int DISPLAY_128 = 9;
	int DISPLAY_129 = 2;
	int DISPLAY_130 = 31;
	int DISPLAY_131 = 6;
	int DISPLAY_132 = 231;
	int DISPLAY_133 = -9;
	int DISPLAY_134 = 60;
	int DISPLAY_135 = 285;
	int DISPLAY_136 = 52;
	int DISPLAY_137 = 330;
	int DISPLAY_138 = 82;
	int DISPLAY_139 = 345;
	int DISPLAY_140 = 2;
	int DISPLAY_141 = 1;
	int DISPLAY_142 = 191;
	int DISPLAY_143 = 6;
	int DISPLAY_144 = 6;
	int DISPLAY_145 = 20;
	int DISPLAY_146 = 0;
	int DISPLAY_147 = 382;
	int DISPLAY_148 = 82;
	int DISPLAY_149 = 270;
	int DISPLAY_150 = 217;
	int DISPLAY_151 = 217;
	int DISPLAY_152 = 0;
	int DISPLAY_153 = 0;
	int DISPLAY_154 = 0;
	int DISPLAY_155 = 1;
	int DISPLAY_156 = 1;
	int DISPLAY_157 = 8;
	int DISPLAY_158 = 1;
	int DISPLAY_159 = 7;
	int DISPLAY_160 = 2;
	int DISPLAY_161 = 1;
	int DISPLAY_162 = 0;
	int DISPLAY_163 = 480;
	int DISPLAY_164 = 418;
	int DISPLAY_165 = 418;
	int DISPLAY_166 = 0;
	int DISPLAY_167 = 1;
	int DISPLAY_168 = 192;
	int DISPLAY_169 = 6;
	int DISPLAY_170 = 349;
	int DISPLAY_171 = 36;
	int DISPLAY_172 = 193;
	int DISPLAY_173 = 337;
	int DISPLAY_174 = 349;
	int DISPLAY_175 = 40;
	int DISPLAY_176 = 30;
	int DISPLAY_177 = 45;
	int DISPLAY_178 = 300;
	int DISPLAY_179 = 195;
	int DISPLAY_180 = 78;
	int DISPLAY_181 = 90;
	int DISPLAY_182 = 267;
	int DISPLAY_183 = 90;
	int DISPLAY_184 = 194;
	int DISPLAY_185 = 195;
	/**
	 * This copies Layout.DEFAULT_X, as do DISPLAY_194 and DISPLAY_204. If that field is a
	 * compile-time constant, classes reading these fields keep its compile-time value and must be
	 * recompiled when it changes.
	 */
	int DISPLAY_186 = Layout.DEFAULT_X;
	int DISPLAY_187 = 394;
	int DISPLAY_188 = 266;
	int DISPLAY_189 = 50;
	int DISPLAY_190 = 17;
	int DISPLAY_191 = 3;
	int DISPLAY_192 = 5;
	int DISPLAY_193 = 182;
	int DISPLAY_194 = Layout.DEFAULT_X;
	int DISPLAY_195 = 138;
	/**
	 * DISPLAY_196 through DISPLAY_201 are all zero.
	 */
	int DISPLAY_196 = 0;
	int DISPLAY_197 = 0;
	int DISPLAY_198 = 0;
	int DISPLAY_199 = 0;
	int DISPLAY_200 = 0;
	int DISPLAY_201 = 0;
	int DISPLAY_202 = 245;
	int DISPLAY_203 = 269;
	int DISPLAY_204 = Layout.DEFAULT_X;
	int DISPLAY_205 = 60;
	int DISPLAY_206 = 33;
	int DISPLAY_207 = 243;
	int DISPLAY_208 = 255;
	int DISPLAY_209 = 217;
	int DISPLAY_210 = 285;
	int DISPLAY_211 = 0;
	int DISPLAY_212 = -1;
	int DISPLAY_213 = 3;
}
