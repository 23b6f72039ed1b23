/**
 * Holds integer constants: header values 8, 4 and 1, a run of four indices from 0 to 3, and
 * PHASE_8 at 0, so the second and third header values equal the two run lengths.
 */
interface PhaseConstants {
    int PHASE_1 = 8;
    int PHASE_2 = 4;
    int PHASE_3 = 1;

    int PHASE_4 = 0;
    int PHASE_5 = 1;
    int PHASE_6 = 2;
    int PHASE_7 = 3;

    int PHASE_8 = 0;
}
