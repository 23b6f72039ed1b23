/**
 * Declares text style codes STYLE_0 to STYLE_14 and STYLE_ALT_0 to STYLE_ALT_4, each with its
 * suffix equal to its value, as package-visible compile-time constants.
 */
interface TextStyleConstants {
    public static final int STYLE_A = 0x1c;
    
    /**
     * 0xf is 15, one above STYLE_14, and so equals the number of STYLE_n entries.
     */
    public static final int STYLE_B = 0xf;
    
    /**
     * 5 is one above STYLE_ALT_4, so it equals the STYLE_ALT_ count, and it is also the same
     * number as STYLE_5.
     */
    public static final int STYLE_C = 0x5;
    
    public static final int STYLE_0 = 0x0;
    
    public static final int STYLE_1 = 0x1;
    
    public static final int STYLE_2 = 0x2;
    
    public static final int STYLE_3 = 0x3;
    
    public static final int STYLE_4 = 0x4;
    
    public static final int STYLE_5 = 0x5;
    
    public static final int STYLE_6 = 0x6;
    
    public static final int STYLE_7 = 0x7;
    
    public static final int STYLE_8 = 0x8;
    
    public static final int STYLE_9 = 0x9;
    
    public static final int STYLE_10 = 0xa;
    
    public static final int STYLE_11 = 0xb;
    
    public static final int STYLE_12 = 0xc;
    
    public static final int STYLE_13 = 0xd;
    
    public static final int STYLE_14 = 0xe;
    
    public static final int STYLE_ALT_0 = 0x0;
    public static final int STYLE_ALT_1 = 0x1;
    public static final int STYLE_ALT_2 = 0x2;
    public static final int STYLE_ALT_3 = 0x3;
    public static final int STYLE_ALT_4 = 0x4;
}
