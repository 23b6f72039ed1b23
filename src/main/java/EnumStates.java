/**
 * Seven consecutive states starting at 1, so no state has the value 0.
 */
interface EnumStates {

  int STATE_1 = 1;
  int STATE_2 = 2;
  int STATE_3 = 3;
  int STATE_4 = 4;
  int STATE_5 = 5;
  int STATE_6 = 6;
  int STATE_7 = 7;
}
