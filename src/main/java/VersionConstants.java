/**
 * Holds three integer constants with values 0, 0 and 1, and no index runs.
 */
interface VersionConstants {
    int VERSION_1 = 0;
    int VERSION_2 = 0;
    int VERSION_3 = 1;
}
