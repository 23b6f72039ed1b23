/**
 * Integers 0 and 1, the top-four-bit mask 0xf0000000, and 28.
 */
interface FlagConstants {
    int FLAG_0 = 0;
    int FLAG_1 = 1;
    int FLAG_2 = 0xf0000000;
    int FLAG_3 = 28;
}
