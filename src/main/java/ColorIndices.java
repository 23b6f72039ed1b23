/**
 * Small int constants from 0 to 6, with several names sharing one value.
 */
interface ColorIndices {
	int COLOR_A = 4;
	int COLOR_B = 6;
	int COLOR_C = 2;
	int COLOR_E = 0;
	int COLOR_1 = 1;
	int COLOR_2 = 2;
	int COLOR_3 = 3;
	int COLOR_4 = 4;
	int COLOR_5 = 5;
	int COLOR_0_ALT = 0;
	int COLOR_1_ALT = 1;
}
