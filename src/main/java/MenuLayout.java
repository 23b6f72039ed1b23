/**
 * Stores the menu position (70, 60), the left, top and right edges of the expanded menu, and an
 * operation row at y 300, equal to the expanded top.
 */
interface MenuLayout {

    public static final int MENU_X = 70;
    public static final int MENU_Y = 60;

    public static final int EXPANDED_LEFT = 0;
    public static final int EXPANDED_TOP = 300;
    public static final int EXPANDED_RIGHT = 410;

    public static final int OPERATION_Y = 300;
}
