/**
 * Declares int message codes, most named after their own values; three take words instead: SHOW =
 * 20, HIDE = 21 and DIALOG = 111. Every value is distinct, so any of them can serve together as
 * case labels in a single switch. The numbering has gaps; for example, 123, 125 and 129 to 134
 * have no constant.
 */
interface MessageCodes2 {

   //@formatter:off
   int CODE_10 = 10;
   int CODE_11 = 11;
   int CODE_12 = 12;
   /**
    * SHOW and HIDE fill 20 and 21 between CODE_12 and CODE_22.
    */
   int SHOW = 20;
   int HIDE = 21;
   int CODE_22 = 22;
   int CODE_23 = 23;
   int CODE_24 = 24;
   int CODE_25 = 25;
   int CODE_26 = 26;
   int CODE_100 = 100;
   int CODE_101 = 101;
   int CODE_102 = 102;
   int CODE_103 = 103;
   int CODE_104 = 104;
   int CODE_105 = 105;
   int CODE_106 = 106;
   int CODE_107 = 107;
   int CODE_108 = 108;
   int CODE_109 = 109;
   int CODE_110 = 110;
   /**
    * DIALOG takes the slot 111 inside the run from CODE_100 to CODE_122.
    */
   int DIALOG = 111;
   int CODE_112 = 112;
   int CODE_113 = 113;
   int CODE_114 = 114;
   int CODE_115 = 115;
   int CODE_116 = 116;
   int CODE_117 = 117;
   int CODE_118 = 118;
   int CODE_119 = 119;
   int CODE_120 = 120;
   int CODE_121 = 121;
   int CODE_122 = 122;
   int CODE_124 = 124;
   int CODE_126 = 126;
   int CODE_127 = 127;
   int CODE_128 = 128;
   int CODE_135 = 135;
   int CODE_136 = 136;
   int CODE_137 = 137;
   int CODE_139 = 139;
   int CODE_141 = 141;
   int CODE_142 = 142;
   int CODE_149 = 149;
   int CODE_151 = 151;
   int CODE_153 = 153;
   int CODE_155 = 155;
   int CODE_158 = 158;
   int CODE_159 = 159;
   int CODE_160 = 160;
   int CODE_161 = 161;
   int CODE_162 = 162;
   int CODE_163 = 163;
   int CODE_164 = 164;
   int CODE_165 = 165;
   int CODE_166 = 166;
   int CODE_167 = 167;
   int CODE_168 = 168;
   int CODE_169 = 169;
   int CODE_170 = 170;
   int CODE_171 = 171;
   int CODE_174 = 174;
   int CODE_175 = 175;
   int CODE_176 = 176;
   int CODE_177 = 177;
   int CODE_178 = 178;
   int CODE_179 = 179;
   int CODE_180 = 180;
   int CODE_181 = 181;
   int CODE_182 = 182;
   int CODE_184 = 184;
   int CODE_185 = 185;
   int CODE_186 = 186;
   int CODE_187 = 187;
   int CODE_188 = 188;
   int CODE_189 = 189;
   int CODE_190 = 190;
   int CODE_191 = 191;
   int CODE_192 = 192;
   int CODE_193 = 193;
   int CODE_194 = 194;
   int CODE_195 = 195;
   int CODE_196 = 196;
   int CODE_197 = 197;
   int CODE_198 = 198;
   int CODE_199 = 199;
   int CODE_200 = 200;
   int CODE_201 = 201;
   int CODE_202 = 202;

   /**
    * Declared last though its value is the lowest; declaration order has no effect on the values.
    */
   int CODE_0 = 0;
   //@formatter:on

}
