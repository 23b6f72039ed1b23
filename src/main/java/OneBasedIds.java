/**
 * Names seven consecutive ids counting from 1, so ID_7 also equals their count.
 */
interface OneBasedIds {

    public static final int ID_1 = 1;
    public static final int ID_2 = 2;
    public static final int ID_3 = 3;
    public static final int ID_4 = 4;
    public static final int ID_5 = 5;
    public static final int ID_6 = 6;
    public static final int ID_7 = 7;
}
