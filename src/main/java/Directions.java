/**
 * Eight int constants numbered 0 through 7, in declaration order.
 */
interface Directions {
	int DIRECTION_0 = 0;
	int DIRECTION_1 = 1;
	int DIRECTION_2 = 2;
	int DIRECTION_3 = 3;
	int DIRECTION_4 = 4;
	int DIRECTION_5 = 5;
	int DIRECTION_6 = 6;
	int DIRECTION_7 = 7;
}
