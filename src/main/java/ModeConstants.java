/**
 * Mode codes: four even values (4, 6, 2 and 0), a run from 1 to 5, then 0 and 1.
 */
interface ModeConstants {

    int MODE_A = 4;
    int MODE_B = 6;
    int MODE_C = 2;
    int MODE_E = 0;

    int MODE_01 = 1;
    int MODE_02 = 2;
    int MODE_03 = 3;
    int MODE_04 = 4;
    int MODE_05 = 5;

    int MODE_06 = 0;
    int MODE_07 = 1;
}
