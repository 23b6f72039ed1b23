/**
 * Eight slot indices, SLOT_0 to SLOT_7, each equal to its number.
 */
interface SlotIndexes {
    int SLOT_0 = 0;
    int SLOT_1 = 1;
    int SLOT_2 = 2;
    int SLOT_3 = 3;
    int SLOT_4 = 4;
    int SLOT_5 = 5;
    int SLOT_6 = 6;
    int SLOT_7 = 7;
}
