/**
 * Defines sound codes as int constants in two unbroken families, SOUND_0 to SOUND_32 and
 * SOUND_ALT_0 to SOUND_ALT_14, each suffix equal to its value, plus three unsuffixed values. All
 * of them are compile-time constants inlined into the classes that read them.
 */
interface SoundConstants {
    /**
     * 0x2a is 42, above every other sound code here, and no SOUND_n name covers the numbers 33 to
     * 42.
     */
    public static final int SOUND_A = 0x2a;
    
    /**
     * 33 is one above SOUND_32, so it matches the number of SOUND_n entries, 0 through 32.
     */
    public static final int SOUND_B = 0x21;
    
    /**
     * 15 is one above SOUND_ALT_14 and equal to the SOUND_ALT_ count. It is also the same number
     * as SOUND_15.
     */
    public static final int SOUND_C = 0xf;
    
    public static final int SOUND_0 = 0x0;
    
    public static final int SOUND_1 = 0x1;
    
    public static final int SOUND_2 = 0x2;
    
    public static final int SOUND_3 = 0x3;
    
    public static final int SOUND_4 = 0x4;
    
    public static final int SOUND_5 = 0x5;
    
    public static final int SOUND_6 = 0x6;
    
    public static final int SOUND_7 = 0x7;
    
    public static final int SOUND_8 = 0x8;
    
    public static final int SOUND_9 = 0x9;
    
    public static final int SOUND_10 = 0xa;
    
    public static final int SOUND_11 = 0xb;
    
    public static final int SOUND_12 = 0xc;
    
    public static final int SOUND_13 = 0xd;
    
    public static final int SOUND_14 = 0xe;
    
    public static final int SOUND_15 = 0xf;
    
    public static final int SOUND_16 = 0x10;
    
    public static final int SOUND_17 = 0x11;
    
    public static final int SOUND_18 = 0x12;
    
    public static final int SOUND_19 = 0x13;
    
    public static final int SOUND_20 = 0x14;
    
    public static final int SOUND_21 = 0x15;
    
    public static final int SOUND_22 = 0x16;
    
    public static final int SOUND_23 = 0x17;
    
    public static final int SOUND_24 = 0x18;
    
    public static final int SOUND_25 = 0x19;
    
    public static final int SOUND_26 = 0x1a;
    
    public static final int SOUND_27 = 0x1b;
    
    public static final int SOUND_28 = 0x1c;
    
    public static final int SOUND_29 = 0x1d;
    
    public static final int SOUND_30 = 0x1e;
    
    public static final int SOUND_31 = 0x1f;
    
    public static final int SOUND_32 = 0x20;
    
    /**
     * SOUND_ALT_0 to SOUND_ALT_14 repeat the values of SOUND_0 to SOUND_14, so an int alone does
     * not show which of the two families it belongs to.
     */
    public static final int SOUND_ALT_0 = 0x0;
    public static final int SOUND_ALT_1 = 0x1;
    public static final int SOUND_ALT_2 = 0x2;
    public static final int SOUND_ALT_3 = 0x3;
    public static final int SOUND_ALT_4 = 0x4;
    public static final int SOUND_ALT_5 = 0x5;
    public static final int SOUND_ALT_6 = 0x6;
    public static final int SOUND_ALT_7 = 0x7;
    public static final int SOUND_ALT_8 = 0x8;
    public static final int SOUND_ALT_9 = 0x9;
    public static final int SOUND_ALT_10 = 0xa;
    public static final int SOUND_ALT_11 = 0xb;
    public static final int SOUND_ALT_12 = 0xc;
    public static final int SOUND_ALT_13 = 0xd;
    public static final int SOUND_ALT_14 = 0xe;
}
