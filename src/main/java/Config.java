/**
 * Holds the program's tunable numbers and switches as static fields of type int, short or boolean,
 * with no methods. All but seven are public and non-final, so any class can reassign them at run
 * time and every later reader sees the new value. The seven final fields are compile-time
 * constants that are copied into the classes that read them. Initializers run once, top to bottom,
 * when the class is first initialized.
 */
class Config {
    public static int CONFIG_1 = -1;
    public static int CONFIG_2 = 0;
    public static int CONFIG_3 = 1;
    /**
     * 16777215 is 0xFFFFFF, or 2^24 - 1: all of the low 24 bits are set and the top byte is clear.
     * CONFIG_6 starts with the same number.
     */
    public static int CONFIG_4 = 16777215;
    public static int CONFIG_5 = 0;
    public static int CONFIG_6 = 16777215;
    public static int CONFIG_7 = 0;
    /**
     * A short field holds -32768 to 32767. Assigning an int expression to one needs a cast, and
     * the cast wraps values outside that range, so (short) 40000 is 40000 - 65536 = -25536.
     */
    public static short CONFIG_8 = 0;
    public static short CONFIG_9 = 0;
    public static short CONFIG_10 = 0;
    public static short CONFIG_11 = -45;
    public static short CONFIG_12 = 74;
    public static short CONFIG_13 = -45;
    public static short CONFIG_14 = 73;
    /**
     * Copies CONFIG_13 (-45) once, during class initialization, so later assignments to CONFIG_13
     * are not seen here. Java rejects a simple-name reference to a field declared further down, so
     * CONFIG_13 must stay above this line.
     */
    public static short CONFIG_15 = CONFIG_13;
    /**
     * CONFIG_14 + 2 is 73 + 2 = 75, evaluated once at class initialization. A short plus an int
     * gives an int, which this int field can take without a cast. The field does not follow later
     * changes to CONFIG_14.
     */
    public static int CONFIG_16 = CONFIG_14 + 2;
    public static short CONFIG_17 = 0;
    public static short CONFIG_18 = 60;
    public static short CONFIG_19 = 32;
    public static short CONFIG_20 = -1;
    public static short CONFIG_21 = 127;
    public static short CONFIG_22 = 291;
    public static short CONFIG_23 = 345;
    public static short CONFIG_24 = 277;
    public static short CONFIG_25 = 321;
    public static short CONFIG_26 = 127;
    public static short CONFIG_27 = 94;
    public static short CONFIG_28 = 1;
    public static short CONFIG_29 = 1;
    public static short CONFIG_30 = 90;
    public static short CONFIG_31 = 343;
    public static short CONFIG_32 = 5;
    public static short CONFIG_33 = 348;
    public static short CONFIG_34 = 60;
    public static short CONFIG_35 = 90;
    public static short CONFIG_36 = 336;
    public static short CONFIG_37 = 240;
    public static short CONFIG_38 = 300;
    public static short CONFIG_39 = 141;
    public static short CONFIG_40 = 120;
    public static short CONFIG_41 = 180;
    public static short CONFIG_42 = 18;
    public static short CONFIG_43 = 6;
    public static int CONFIG_44 = 0;
    public static int CONFIG_45 = 0;
    public static short CONFIG_46 = 16;
    public static short CONFIG_47 = 10;
    public static short CONFIG_48 = -73;
    public static int CONFIG_49 = 0;
    public static short CONFIG_50 = 5;
    public static int CONFIG_51 = 0;
    public static short CONFIG_52 = 637;
    public static short CONFIG_53 = 419;
    public static short CONFIG_54 = 120;
    public static short CONFIG_55 = 345;
    public static short CONFIG_56 = 92;
    public static short CONFIG_57 = 106;
    public static int CONFIG_58 = 444;
    public static short CONFIG_59 = 0;
    public static int CONFIG_60 = 80;
    public static int CONFIG_61 = 90;
    public static int CONFIG_62 = 153;
    public static int CONFIG_63 = 180;
    public static int CONFIG_64 = 250;
    /**
     * 45000 is above the short maximum of 32767, so this value fits only in an int field such as
     * this one.
     */
    public static int CONFIG_65 = 45000;
    public static short CONFIG_66 = 0;
    public static int CONFIG_67 = 240;
    public static int CONFIG_68 = 7;
    public static short CONFIG_69 = -1;
    /**
     * These booleans start as literal true or false. Because they are mutable statics, code that
     * reads one once and keeps the result will not see a later reassignment.
     */
    public static boolean CONFIG_70 = true;
    public static int CONFIG_71 = 20;
    public static int CONFIG_72 = 60;
    public static boolean CONFIG_73 = false;
    public static boolean CONFIG_74 = false;
    public static boolean CONFIG_75 = true;
    public static boolean CONFIG_76 = true;
    public static boolean CONFIG_77 = true;
    public static boolean CONFIG_78 = false;
    public static boolean CONFIG_79 = true;
    public static boolean CONFIG_80 = false;
    public static boolean CONFIG_81 = false;
    public static boolean CONFIG_82 = false;
    public static boolean CONFIG_83 = false;
    public static boolean CONFIG_84 = false;
    public static boolean CONFIG_85 = false;
    public static int CONFIG_87 = 360;
    public static int CONFIG_88 = 300;
    public static int CONFIG_89 = 120;
    public static int CONFIG_90 = 1;
    public static int CONFIG_91 = 1;
    public static int CONFIG_92 = 3;
    public static int CONFIG_93 = 6;
    public static int CONFIG_94 = 8;
    public static int CONFIG_95 = 4;
    public static int CONFIG_96 = 7;
    public static int CONFIG_97 = 100;
    public static int CONFIG_98 = 33;
    public static int CONFIG_99 = 16;
    public static int CONFIG_100 = -6;
    public static int CONFIG_101 = -16;
    public static int CONFIG_102 = -2;
    public static int CONFIG_103 = 33;
    public static int CONFIG_104 = 300;
    public static int CONFIG_105 = -75;
    public static int CONFIG_106 = 70;
    public static int CONFIG_107 = 15;
    public static int CONFIG_108 = 100;
    public static int CONFIG_109 = 0;
    public static int CONFIG_110 = 100;
    public static int CONFIG_111 = 50;
    public static int CONFIG_112 = -65;
    public static int CONFIG_113 = 0;
    public static int CONFIG_114 = 0;
    public static int CONFIG_115 = 22;
    public static int CONFIG_116 = 4;
    public static int CONFIG_117 = 20;
    public static int CONFIG_118 = 0;
    public static int CONFIG_119 = 0;
    public static int CONFIG_120 = 0;
    public static int CONFIG_121 = 0;
    public static int CONFIG_122 = 6;
    public static int CONFIG_123 = 10;
    public static int CONFIG_124 = 5;
    public static boolean CONFIG_125 = false;
    public static int CONFIG_126 = 4;
    public static int CONFIG_127 = 11;
    public static int CONFIG_128 = 9;
    public static boolean CONFIG_129 = false;
    public static boolean CONFIG_130 = false;
    public static boolean CONFIG_131 = false;
    public static boolean CONFIG_132 = false;
    public static boolean CONFIG_133 = false;
    public static short CONFIG_134 = 11;
    public static int CONFIG_135 = 100;
    public static int CONFIG_136 = 0;
    public static int CONFIG_137 = 0;
    public static int CONFIG_138 = 0;
    public static int CONFIG_139 = 20;
    public static int CONFIG_140 = 1;
    public static int CONFIG_141 = 12;
    public static int CONFIG_142 = 1;
    public static int CONFIG_143 = 3;
    public static int CONFIG_144 = 5;
    public static int CONFIG_145 = -15;
    public static int CONFIG_146 = 30;
    public static int CONFIG_147 = 1;
    public static int CONFIG_148 = 2;
    public static int CONFIG_149 = 200;
    public static int CONFIG_150 = 292;
    public static int CONFIG_151 = 102;
    public static int CONFIG_152 = 240;
    public static int CONFIG_153 = 75;
    /**
     * CONFIG_154 to CONFIG_157 and CONFIG_165 to CONFIG_167 are final and package-private. They
     * cannot be reassigned, are visible only inside this package, and their values are inlined
     * into reading classes at compile time.
     */
    final static int CONFIG_154 = 442;
    final static int CONFIG_155 = 420;
    final static int CONFIG_156 = 105;
    final static int CONFIG_157 = 112;
    public static int CONFIG_158 = 150;
    public static boolean CONFIG_159 = false;
    public static boolean CONFIG_160 = false;
    public static boolean CONFIG_161 = false;
    public static boolean CONFIG_162 = false;
    public static int CONFIG_163 = 25;
    public static int CONFIG_164 = 0;
    final static int CONFIG_165 = 19;
    final static int CONFIG_166 = 15;
    final static int CONFIG_167 = 90;
    public static int CONFIG_168 = 0;
    public static int CONFIG_169 = 0;
    public static int CONFIG_170 = 0;
    public static int CONFIG_171 = 200;
    public static short CONFIG_172 = 0;
    public static short CONFIG_173 = 0;
    public static short CONFIG_174 = 0;
    public static short CONFIG_175 = 0;
    public static short CONFIG_176 = 0;
    public static short CONFIG_177 = 0;
    public static short CONFIG_178 = 0;
    public static short CONFIG_179 = 0;
    public static int CONFIG_180 = 0;
    public static short CONFIG_181 = 0;
    public static short CONFIG_182 = 0;
    public static short CONFIG_183 = 3;
    public static boolean CONFIG_184 = false;
    public static boolean CONFIG_185 = false;
    public static boolean CONFIG_186 = false;
    public static int CONFIG_187 = 2500;
}
