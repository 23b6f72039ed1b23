/**
 * Small int constants from 0 to 3, with several values shared between names.
 */
interface FlagValues {
	int FLAG_1 = 1;
	int FLAG_2 = 2;
	int FLAG_3 = 3;
	int FLAG_4 = 0;
	int FLAG_5 = 1;
	int OPTION_0 = 0;
	int OPTION_1 = 1;
	int OPTION_2 = 2;
}
