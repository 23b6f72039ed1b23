/**
 * Names int codes for player states. STATE_A equals STATE_5 (0x5), and STATE_C (1) is one above
 * STATE_ALT_0.
 */
interface PlayerStateConstants {
    public static final int STATE_A = 0x5;
    
    public static final int STATE_B = 0xb;
    
    public static final int STATE_C = 0x1;
    
    public static final int STATE_0 = 0x0;
    
    public static final int STATE_2 = 0x2;
    
    public static final int STATE_4 = 0x4;
    
    public static final int STATE_5 = 0x5;
    
    public static final int STATE_6 = 0x6;
    
    public static final int STATE_ALT_0 = 0x0;
}
