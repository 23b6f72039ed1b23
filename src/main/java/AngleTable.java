/**
 * Twenty int constants with repeated values, one negative value and several above 360, so no fixed
 * range can be assumed from the set.
 */
interface AngleTable {
	int ANGLE_1 = 300;
	int ANGLE_2 = 270;
	int ANGLE_3 = -117;
	int ANGLE_4 = 240;
	int ANGLE_5 = 45;
	int ANGLE_6 = 90;
	int ANGLE_7 = 45;
	int ANGLE_8 = 390;
	int ANGLE_9 = 45;
	int ANGLE_10 = 240;
	int ANGLE_11 = 315;
	int ANGLE_12 = 90;
	int ANGLE_13 = 315;
	int ANGLE_14 = 390;
	int ANGLE_15 = 315;
	int ANGLE_16 = 90;
	int ANGLE_17 = 180;
	int ANGLE_18 = 390;
	int ANGLE_19 = 180;
	int ANGLE_20 = 10;
}
