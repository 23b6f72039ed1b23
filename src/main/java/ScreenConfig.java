/**
 * Int constants, where SCREEN_5 is 0xFF000000, with only its top eight bits set.
 */
interface ScreenConfig {
	int SCREEN_1 = 0;
	int SCREEN_2 = 0;
	int SCREEN_3 = 480;
	int SCREEN_4 = 360;
	int SCREEN_5 = -16777216;
	int SCREEN_6 = -5187859;
	int SCREEN_7 = 24;
	int SCREEN_8 = 8;
}
