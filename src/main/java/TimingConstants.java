/**
 * Declares four int constants, two set to zero and two set to one.
 */
interface TimingConstants {
	int ZERO_C = 0;

	int ZERO_D = 0;

	int FIRST = 1;

	int SECOND = 1;
}
