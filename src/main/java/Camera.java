/**
 * Collects positions and sizes for a camera screen. The primary and secondary points come from
 * GameState element 6, entries 0 and 1, and are computed once when the interface is first
 * initialized. The panel, content area, label, help box and five entries are plain numbers.
 */
interface Camera {

    /**
     * Being final fields set at initialization, these keep the values GameState returned at that
     * moment; later changes in GameState do not reach them.
     */
    public static final int PRIMARY_X = GameState.getElementX(6, 0);
    public static final int PRIMARY_Y = GameState.getElementY(6, 0);
    public static final int PRIMARY_ANCHOR_X = GameState.getElementAnchorX(6, 0, 5);
    public static final int PRIMARY_ANCHOR_Y = GameState.getElementAnchorY(6, 0, 5);

    public static final int SECONDARY_X = GameState.getElementX(6, 1);
    public static final int SECONDARY_Y = GameState.getElementY(6, 1);
    /**
     * Both anchor pairs are computed from entry 0, so whenever the GameState calls are
     * deterministic, SECONDARY_ANCHOR_X and SECONDARY_ANCHOR_Y equal the primary anchor values.
     */
    public static final int SECONDARY_ANCHOR_X = GameState.getElementAnchorX(6, 0, 5);
    public static final int SECONDARY_ANCHOR_Y = GameState.getElementAnchorY(6, 0, 5);

    public static final int PANEL_WIDTH = 108;
    public static final int PANEL_HEIGHT = 144;

    public static final int PANEL_X = 0;
    public static final int PANEL_Y = 30;
    public static final int PANEL_MARGIN = 10;

    /**
     * CONTENT_INNER_WIDTH of 132 is 2 less than CONTENT_WIDTH of 134.
     */
    public static final int CONTENT_WIDTH = 134;
    public static final int CONTENT_X = 0;
    public static final int CONTENT_Y = 5;
    public static final int CONTENT_INNER_WIDTH = 132;
    public static final int CONTENT_HEIGHT = 73;

    public static final int LABEL_X = 40;
    public static final int LABEL_Y = 99;

    public static final int HELP_X = 110;
    public static final int HELP_Y = 110;

    public static final int HELP_WIDTH = 125;
    public static final int HELP_HEIGHT = 3;

    public static final int HELP_OFFSET_X = 25;
    public static final int HELP_OFFSET_Y = 95;

    /**
     * Each entry has a position and a width only; no entry height is defined here.
     */
    public static final int ENTRY1_X = 495;
    public static final int ENTRY1_Y = 180;
    public static final int ENTRY1_WIDTH = 153;

    public static final int ENTRY2_X = 50;
    public static final int ENTRY2_Y = 30;
    public static final int ENTRY2_WIDTH = 55;

    public static final int ENTRY3_X = 30;
    public static final int ENTRY3_Y = 305;
    public static final int ENTRY3_WIDTH = 50;

    public static final int ENTRY4_X = 35;
    public static final int ENTRY4_Y = 144;
    public static final int ENTRY4_WIDTH = 102;

    public static final int ENTRY5_X = 70;
    public static final int ENTRY5_Y = 65;
    public static final int ENTRY5_WIDTH = 70;

    /**
     * Though written without final, an interface field is still implicitly static final, so
     * BUTTON_OFFSET stays 0 and cannot be reassigned.
     */
    public static short BUTTON_OFFSET = 0;
}
