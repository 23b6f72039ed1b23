interface DialogLayout {

    /**
     * Positions a dialog of 168 by 60 at (156, 97) with anchor (60, 60). Its two items share row y
     * 82 and sit 70 apart in x, from 175 to 245.
     */
    public static final int ANCHOR_X = 60;
    public static final int ANCHOR_Y = 60;

    public static final int WIDTH = 168;
    public static final int HEIGHT = 60;

    public static final int X = 156;
    public static final int Y = 97;

    public static final int FIRST_X = 175;
    public static final int FIRST_Y = 82;

    public static final int SECOND_X = 245;
    public static final int SECOND_Y = 82;

    /**
     * The selection shares FIRST_X of 175 and sits 63 below the items' row, at 145.
     */
    public static final int SELECTION_X = 175;
    public static final int SELECTION_Y = 145;

    public static final int BODY_X = 130;
    public static final int BODY_Y = 110;
}
