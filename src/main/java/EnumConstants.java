/**
 * Holds four integer constants: header values 4, 1 and 0, and ENUM_4 at 0.
 */
interface EnumConstants {
    int ENUM_1 = 4;
    int ENUM_2 = 1;
    int ENUM_3 = 0;

    int ENUM_4 = 0;
}
