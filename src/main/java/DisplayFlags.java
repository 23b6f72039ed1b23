/**
 * Three sizes; THIRD_0 and THIRD_1 are the only two indices below THIRD_SIZE.
 */
interface DisplayFlags {

  int FIRST_SIZE = 4;
  int SECOND_SIZE = 8;
  int THIRD_SIZE = 2;
  int THIRD_0 = 0;
  int THIRD_1 = 1;
}
