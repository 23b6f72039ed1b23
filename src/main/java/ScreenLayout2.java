/**
 * Holds many shared, mutable settings as public static fields, ints, shorts and booleans that any
 * class can read or overwrite at run time, with no methods to guard them. Fields without an
 * initializer hold 0 or false once the class is initialised, and the initializers run once, top to
 * bottom, on first use of the class. Only the few static final fields are compile-time constants
 * copied into callers; every other field is read live, so a write from one class is seen by all
 * the others.
 */
class ScreenLayout2 {
/**
 * Starts at -1, not the default 0 that the uninitialised ints around it get.
 */
public static int LAYOUT_0 = -1;
public static int LAYOUT_1;
public static int LAYOUT_2 = 1;
/**
 * 16777215 is 0xFFFFFF, with all of the low 24 bits set; LAYOUT_5 starts at the same value.
 */
public static int LAYOUT_3 = 16777215;
public static int LAYOUT_4;
public static int LAYOUT_5 = 16777215;

public static int LAYOUT_6;
/**
 * short fields hold -32768 to 32767. Storing an int into one needs a cast, and a larger value
 * wraps without error, for example (short) 40000 becomes -25536.
 */
public static short LAYOUT_7;
public static short LAYOUT_8 = 20;
public static short LAYOUT_9;
public static short LAYOUT_10;
public static short LAYOUT_11;
public static short LAYOUT_12;
public static short LAYOUT_13;
/**
 * Copied once during class initialisation, when LAYOUT_12 still holds its default 0, so this field
 * starts at 0 and later writes to LAYOUT_12 do not change it.
 */
public static short LAYOUT_14 = ScreenLayout2.LAYOUT_12;
/**
 * Also computed once from a default: LAYOUT_13 is 0, so this field starts at 0 + 2 = 2. The sum of
 * a short and an int literal is an int, which fits this field's int type.
 */
public static int LAYOUT_15 = ScreenLayout2.LAYOUT_13 + 2;
public static short LAYOUT_16;
public static short LAYOUT_17 = 10;
public static short LAYOUT_18 = 4;
public static short LAYOUT_19 = -1;

public static short LAYOUT_20 = 170;
public static short LAYOUT_21 = 194;
public static short LAYOUT_22 = 460;
public static short LAYOUT_23 = 370;
public static short LAYOUT_24 = 428;
public static short LAYOUT_25 = 85;
public static short LAYOUT_26 = 63;
public static short LAYOUT_27 = 1;
public static short LAYOUT_28 = 1;
public static short LAYOUT_29 = 120;
public static short LAYOUT_30 = 229;
public static short LAYOUT_31 = 5;
public static short LAYOUT_32 = 232;
public static short LAYOUT_33 = 40;
public static short LAYOUT_34 = 120;
public static short LAYOUT_35 = 224;
public static short LAYOUT_36 = 240;
public static short LAYOUT_37 = 200;
public static short LAYOUT_38 = 94;
public static short LAYOUT_39 = 160;
public static short LAYOUT_40 = 120;
public static short LAYOUT_41;
public static short LAYOUT_42;
 
public static int LAYOUT_43;
public static int LAYOUT_44;
public static int LAYOUT_45 = 20;
public static short LAYOUT_46 = 24;
public static short LAYOUT_47 = 10;
public static short LAYOUT_48 = -73;
public static int LAYOUT_49;
public static short LAYOUT_50 = 5;
public static int LAYOUT_51;
public static short LAYOUT_52 = 92;
public static short LAYOUT_53 = 106;
public static int LAYOUT_54 = 296;
public static short LAYOUT_55;
public static int LAYOUT_56 = 80;
public static int LAYOUT_57 = 89;
public static int LAYOUT_58 = 153;
public static int LAYOUT_59 = 180;
public static int LAYOUT_60 = 250;
public static int LAYOUT_61 = 300;
public static short LAYOUT_62;
public static int LAYOUT_63 = 241;
public static int LAYOUT_64 = 7;
public static short LAYOUT_65 = -1;
/**
 * Each boolean from here on is given an explicit starting value, so none relies on the default
 * false.
 */
public static boolean LAYOUT_66 = true;
public static int LAYOUT_67 = 20;
public static int LAYOUT_68 = 60;
public static boolean LAYOUT_69 = false;
public static boolean LAYOUT_70 = false;
public static boolean LAYOUT_71 = true;
public static boolean LAYOUT_72 = true;
public static boolean LAYOUT_73 = true;
public static boolean LAYOUT_74 = false;
public static boolean LAYOUT_75 = true;
public static boolean LAYOUT_76 = false;
public static boolean LAYOUT_77 = false;
public static boolean LAYOUT_78 = false;
public static boolean LAYOUT_79 = false;
public static boolean LAYOUT_80 = false;
public static boolean LAYOUT_81 = false;
public static int LAYOUT_82;
public static int LAYOUT_83;
public static int LAYOUT_84;
public static int LAYOUT_85;
public static int LAYOUT_86;
public static int LAYOUT_87;
public static int LAYOUT_88;
public static int LAYOUT_89;
public static int LAYOUT_90;
public static int LAYOUT_91;
public static int LAYOUT_92;
/**
 * LAYOUT_93 to LAYOUT_110 all get explicit starting values, some of them negative, such as
 * LAYOUT_106 = -8, so testing for 0 does not show whether one of them has been set.
 */
public static int LAYOUT_93 = 320;
public static int LAYOUT_94 = 300;
public static int LAYOUT_95 = 120;
public static int LAYOUT_96 = 1;
public static int LAYOUT_97 = 1;
public static int LAYOUT_98 = 3;
public static int LAYOUT_99 = 6;
public static int LAYOUT_100 = 8;
public static int LAYOUT_101 = 4;
public static int LAYOUT_102 = 7;
public static int LAYOUT_103 = 100;
public static int LAYOUT_104 = 44;
public static int LAYOUT_105 = 22;
public static int LAYOUT_106 = -8;
public static int LAYOUT_107 = -22;
public static int LAYOUT_108 = -4;
public static int LAYOUT_109 = 44;
public static int LAYOUT_110 = 300;
public static int LAYOUT_111;
public static int LAYOUT_112;
public static int LAYOUT_113 = 50;
public static int LAYOUT_114;
public static int LAYOUT_115 = 50;
public static int LAYOUT_116 = 6;
public static int LAYOUT_117 = 125;
public static int LAYOUT_118;
public static int LAYOUT_119;
public static int LAYOUT_120 = 15;
public static int LAYOUT_121 = 4;
public static int LAYOUT_122;
public static int LAYOUT_123 = 20;
public static int LAYOUT_124;
public static int LAYOUT_125;
public static int LAYOUT_126;
public static int LAYOUT_127 = 6;
public static int LAYOUT_128 = 10;
public static int LAYOUT_129 = 5;
public static boolean LAYOUT_130 = false;
public static int LAYOUT_131 = 4;
public static int LAYOUT_132 = 11;
public static int LAYOUT_133 = 9;
public static boolean LAYOUT_134 = false;
public static boolean LAYOUT_135 = false;
public static boolean LAYOUT_136 = false;
public static boolean LAYOUT_137 = false;
public static int LAYOUT_138;
public static short LAYOUT_139 = 11;
public static int LAYOUT_140 = 100;
public static int LAYOUT_141;
public static int LAYOUT_142;
public static boolean LAYOUT_143 = false;
public static int LAYOUT_144 = -15;
public static int LAYOUT_145;
public static int LAYOUT_146 = 12;
public static int LAYOUT_147 = 1;
public static int LAYOUT_148 = 3;
public static int LAYOUT_149 = 5;
public static int LAYOUT_150 = -15;
public static int LAYOUT_151 = 30;
public static int LAYOUT_152;
public static int LAYOUT_153 = 1;

public static int LAYOUT_154 = 200;
public static int LAYOUT_155 = 390;
public static int LAYOUT_156 = 68;
public static int LAYOUT_157 = 320;

public static int LAYOUT_158 = 50;
/**
 * Being static final with a constant value, 400 is compiled into every reader and cannot change at
 * run time, unlike the plain static fields around it; with no public keyword it is visible only
 * inside the package.
 */
static final int LAYOUT_159 = 400;

static final int LAYOUT_160 = 350;

static final int LAYOUT_161 = 70;
static final int LAYOUT_162 = 75;

public static int LAYOUT_163 = 150;
public static boolean LAYOUT_164 = false;
public static boolean LAYOUT_165 = false;
public static boolean LAYOUT_166 = false;
public static boolean LAYOUT_167 = false;
public static int LAYOUT_168 = 6;
public static int LAYOUT_169;
/**
 * These are also package-private compile-time constants, 19, 20 and 220, fixed at compile time.
 */
static final int LAYOUT_170 = 19;
static final int LAYOUT_171 = 20;
static final int LAYOUT_172 = 220;
public static int LAYOUT_173 = 3000;
public static int LAYOUT_174;
public static int LAYOUT_175;
public static int LAYOUT_176;
public static int LAYOUT_177 = 200;
public static short LAYOUT_178;
public static short LAYOUT_179;
public static short LAYOUT_180;
public static short LAYOUT_181;
public static short LAYOUT_182;
public static short LAYOUT_183;
public static short LAYOUT_184;
public static short LAYOUT_185;
public static int LAYOUT_186;
public static short LAYOUT_187;
public static short LAYOUT_188;
public static short LAYOUT_189 = 1;
public static boolean LAYOUT_190 = false;
public static boolean LAYOUT_191 = false;
public static int LAYOUT_192 = 8000;
} ;
