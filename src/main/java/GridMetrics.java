/**
 * Holds fixed grid measures: cells of 52 by 52, with a spacing and step also of 52. It also sets
 * start, origin and target points, a fit size of 183 by 183, a label point, a limit of 1000 and
 * five field positions.
 */
interface GridMetrics {

    public static final int CELL_WIDTH = 52;
    public static final int CELL_HEIGHT = 52;
    /**
     * Spacing, STEP and both cell sizes all equal 52, so changing one of them alone makes them
     * disagree.
     */
    public static final int CELL_SPACING = 52;

    public static final int START_X = 75;
    public static final int START_Y = 52;
    public static final int START_OFFSET = 0;

    public static final int GRID_X = 0;
    public static final int GRID_Y = 105;

    public static final int ORIGIN_X = 105;
    public static final int ORIGIN_Y = 75;

    public static final int TARGET_X = 0;
    public static final int TARGET_Y = 0;

    public static final int STEP = 52;

    /**
     * The fit size of 183 is 27 more than three cells of 52, which take 156.
     */
    public static final int FIT_WIDTH = 183;
    public static final int FIT_HEIGHT = 183;

    public static final int LABEL_X = 235;
    public static final int LABEL_Y = 287;

    public static final int LIMIT = 1000;

    /**
     * Each field position is an absolute pair of numbers; none is derived from another constant
     * here.
     */
    public static final int FIELD1_X = 215;
    public static final int FIELD1_Y = 0;

    public static final int FIELD2_X = 0;
    public static final int FIELD2_Y = 75;

    public static final int FIELD3_X = 285;
    public static final int FIELD3_Y = 215;

    public static final int FIELD4_X = 285;
    public static final int FIELD4_Y = 50;

    public static final int FIELD5_X = 159;
    public static final int FIELD5_Y = 355;
}
