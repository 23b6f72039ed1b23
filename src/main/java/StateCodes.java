/**
 * Three state codes, STATE_0 to STATE_2, valued 0, 1 and 2.
 */
interface StateCodes {
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;

}
