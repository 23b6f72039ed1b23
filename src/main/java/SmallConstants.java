/**
 * Holds four integer constants: header values 3, 1 and 0, and SMALL_4 at 0.
 */
interface SmallConstants {
    int SMALL_1 = 3;
    int SMALL_2 = 1;
    int SMALL_3 = 0;

    int SMALL_4 = 0;
}
