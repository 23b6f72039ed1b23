/**
 * Display integers: two zeros, 480 and 320, two negative 32-bit values, 0x18 and 8.
 */
interface DisplayConstants {
    int DISPLAY_0 = 0;
    int DISPLAY_1 = 0;
    int DISPLAY_2 = 480;
    int DISPLAY_3 = 320;

    int DISPLAY_4 = 0xFF000000;
    int DISPLAY_5 = -5187859;
    int DISPLAY_6 = 0x18;
    int DISPLAY_7 = 8;
}
