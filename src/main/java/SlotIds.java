/**
 * Seven byte constants numbered 1 through 7, in declaration order.
 */
public interface SlotIds {
	byte SLOT_1 = 1;
	byte SLOT_2 = 2;
	byte SLOT_3 = 3;
	byte SLOT_4 = 4;
	byte SLOT_5 = 5;
	byte SLOT_6 = 6;
	byte SLOT_7 = 7;
}
