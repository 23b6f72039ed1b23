/**
 * Int bit values; MASK_2 is 0xF0000000, the top four bits of an int.
 */
interface MaskBits {
	int MASK_0 = 0;
	int MASK_1 = 1;
	int MASK_2 = -268435456;
	int MASK_3 = 28;
}
