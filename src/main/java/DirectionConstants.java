/**
 * Lists direction codes DIRECTION_0 to DIRECTION_11 and DIRECTION_ALT_0 to DIRECTION_ALT_3, with
 * values equal to their suffixes, plus three unsuffixed companions.
 */
interface DirectionConstants {
    /**
     * 0xb is 11, the same as DIRECTION_11, so the two clash as switch labels.
     */
    public static final int DIRECTION_A = 0xb;
    
    /**
     * 12 is one above DIRECTION_11. DIRECTION_C (4) is likewise one above DIRECTION_ALT_3 and also
     * equals DIRECTION_4.
     */
    public static final int DIRECTION_B = 0xc;
    
    public static final int DIRECTION_C = 0x4;
    
    public static final int DIRECTION_0 = 0x0;
    
    public static final int DIRECTION_1 = 0x1;
    
    public static final int DIRECTION_2 = 0x2;
    
    public static final int DIRECTION_3 = 0x3;
    
    public static final int DIRECTION_4 = 0x4;
    
    public static final int DIRECTION_5 = 0x5;
    
    public static final int DIRECTION_6 = 0x6;
    
    public static final int DIRECTION_7 = 0x7;
    
    public static final int DIRECTION_8 = 0x8;
    
    public static final int DIRECTION_9 = 0x9;
    
    public static final int DIRECTION_10 = 0xa;
    
    public static final int DIRECTION_11 = 0xb;
    
    public static final int DIRECTION_ALT_0 = 0x0;
    public static final int DIRECTION_ALT_1 = 0x1;
    public static final int DIRECTION_ALT_2 = 0x2;
    public static final int DIRECTION_ALT_3 = 0x3;
}
