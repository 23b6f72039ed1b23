/**
 * Codes in three groups: 1 to 3, then 0 to 1, then 0 to 2.
 */
interface LevelConstants {

    int LEVEL_A = 1;
    int LEVEL_B = 2;
    int LEVEL_C = 3;
    int LEVEL_D = 0;
    int LEVEL_E = 1;
    int LEVEL_F = 0;
    int LEVEL_G = 1;
    int LEVEL_H = 2;
}
