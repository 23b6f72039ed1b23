/**
 * Names twelve consecutive ids from 0 to 11; ID_1 to ID_7 clash with OneBasedIds, so a class
 * implementing both must qualify them.
 */
interface ZeroBasedIds {

    public static final int ID_0 = 0;
    public static final int ID_1 = 1;
    public static final int ID_2 = 2;
    public static final int ID_3 = 3;
    public static final int ID_4 = 4;
    public static final int ID_5 = 5;
    public static final int ID_6 = 6;
    public static final int ID_7 = 7;
    public static final int ID_8 = 8;
    public static final int ID_9 = 9;
    public static final int ID_10 = 10;
    public static final int ID_11 = 11;
}
