/**
 * Gathers tuning numbers, on/off switches, index sets, colors, timings and screen geometry that
 * implementing classes read as inherited names. Literal fields are compile-time constants that
 * javac copies into every reader, so changing one means recompiling those readers.
 * SCREEN_CENTER_X, SCREEN_CENTER_Y and SOUND_RESOURCE_END instead run code once, when the
 * interface is first initialized. GameScreen and GameState.soundIds must therefore be ready before
 * any of them is first read, and later changes to those sources are not seen. Many names share a
 * value, so the name, not the number, tells which use is meant.
 */
interface Animatable {

    /**
     * TUNING values follow no order, and several repeat under suffixed names, for example
     * TUNING_80 and TUNING_80_SECOND; editing one copy leaves the others unchanged.
     */
    public static final int TUNING_144 = 144;
    public static final int TUNING_23 = 23;
    public static final int TUNING_3 = 3;
    public static final int TUNING_68 = 68;
    public static final int TUNING_24 = 24;
    public static final int TUNING_167 = 167;
    public static final int TUNING_150 = 150;
    public static final int TUNING_25 = 25;
    public static final int TUNING_140 = 140;
    public static final int TUNING_164 = 164;
    public static final int TUNING_MINUS_1 = -1;
    public static final int TUNING_130 = 130;
    public static final int TUNING_30 = 30;
    // 0x90000000: black with partial alpha
    public static final int TRANSLUCENT_BLACK = -1879048192;
    public static final int TUNING_120 = 120;
    public static final int TUNING_240 = 240;
    public static final int TUNING_90 = 90;
    public static final int TUNING_254 = 254;
    public static final int TUNING_15 = 15;
    public static final int TUNING_113 = 113;
    public static final int TUNING_95 = 95;
    /**
     * TUNING_25600, SCALED_25600 and PARAM_25600 hold the same number under three names, and each
     * can be changed without touching the others.
     */
    public static final int TUNING_25600 = 25600;
    public static final int TUNING_80 = 80;
    public static final int TUNING_5 = 5;
    public static final int TUNING_80_SECOND = 80;
    public static final int TUNING_50 = 50;
    public static final int TUNING_70 = 70;
    public static final int TUNING_30_SECOND = 30;
    public static final int TUNING_30_THIRD = 30;
    public static final int TUNING_30_FOURTH = 30;
    /**
     * The switches are boolean compile-time constants. A false one used as an if condition lets
     * javac leave the guarded block out of the class file, so flipping one means recompiling every
     * reader.
     */
    public static final boolean FIRST_SWITCH = true;
    public static final boolean SECOND_SWITCH = true;
    public static final boolean THIRD_SWITCH = true;
    public static final boolean FOURTH_SWITCH = true;
    public static final boolean FIFTH_SWITCH = true;
    public static final boolean SIXTH_SWITCH = true;
    public static final boolean SEVENTH_SWITCH = true;
    public static final boolean EIGHTH_SWITCH = false;
    public static final boolean NINTH_SWITCH = true;
    public static final boolean TENTH_SWITCH = true;
    public static final boolean ELEVENTH_SWITCH = true;
    public static final boolean TWELFTH_SWITCH = false;
    public static final boolean THIRTEENTH_SWITCH = false;
    public static final boolean FOURTEENTH_SWITCH = false;
    public static final boolean FIFTEENTH_SWITCH = false;
    public static final int SETTING_46 = 46;
    public static final int SETTING_11 = 11;
    /**
     * SETTING_0 and SETTING_0_SECOND are an equal pair, as are SETTING_2 and SETTING_2_SECOND,
     * kept under separate names.
     */
    public static final int SETTING_0 = 0;
    public static final boolean SIXTEENTH_SWITCH = true;
    public static final int SETTING_12 = 12;
    public static final int SETTING_4500 = 4500;
    public static final int SETTING_3500 = 3500;
    public static final int SETTING_0_SECOND = 0;
    public static final int SETTING_180 = 180;
    public static final int SETTING_315 = 315;
    public static final int SETTING_2 = 2;
    public static final int SETTING_2_SECOND = 2;
    public static final int SETTING_999999 = 999999;
    public static final int SETTING_66 = 66;
    public static final int SETTING_60 = 60;
    public static final int SETTING_5 = 5;
    /**
     * CHOICE_0 and CHOICE_1 also exist in StateIds; a class implementing both must write
     * Animatable.CHOICE_0 or StateIds.CHOICE_0, since the simple name is ambiguous and does not
     * compile. CHOICE_2 exists only here.
     */
    public static final int CHOICE_0 = 0;
    public static final int CHOICE_1 = 1;
    public static final int CHOICE_2 = 2;
    public static final int SCALED_51200 = 51200;
    public static final int SCALED_25600 = 25600;
    public static final int SCALED_122880 = 122880;
    public static final int SCALED_89600 = 89600;
    public static final int SCALED_11520 = 11520;
    public static final int SCALED_28800 = 28800;
    public static final int SCALED_65280 = 65280;
    public static final int SCALED_23040 = 23040;
    public static final int SCALED_46080 = 46080;
    public static final int LIMIT_100 = 100;
    public static final int LIMIT_75 = 75;
    public static final int LIMIT_105 = 105;
    public static final int LIMIT_210 = 210;
    public static final int LIMIT_90 = 90;
    public static final int LIMIT_17 = 17;
    public static final int LIMIT_60 = 60;
    /**
     * LIMIT_MINUS_75 is the negation of LIMIT_75; they are separate literals, so changing one does
     * not move the other.
     */
    public static final int LIMIT_MINUS_75 = -75;
    public static final int LIMIT_200 = 200;
    public static final int LIMIT_22 = 22;
    public static final int LIMIT_30 = 30;
    /**
     * These are -1, 0 and 1, the values Integer.signum returns, so its result can be compared
     * against them directly.
     */
    public static final int SIGN_NEGATIVE = -1;
    public static final int SIGN_ZERO = 0;
    public static final int SIGN_POSITIVE = 1;
    public static final int RANGE_50 = 50;
    public static final int RANGE_51 = 51;
    /**
     * The four UNIT fields are all 1 under separate names, so each can be retuned alone.
     */
    public static final int UNIT_FIRST = 1;
    public static final int UNIT_SECOND = 1;
    public static final int UNIT_THIRD = 1;
    public static final int UNIT_FOURTH = 1;
    /**
     * Computed once at initialization by shifting the width right by one, which halves it and
     * rounds down: 480 gives 240, and 481 also gives 240. A width that changes later is not
     * reflected here.
     */
    public static final int SCREEN_CENTER_X = GameScreen.getScreenWidth() >> 1;
    /**
     * The height is halved the same way, so 360 gives 180. Not being a compile-time constant, this
     * is read at run time rather than copied into readers.
     */
    public static final int SCREEN_CENTER_Y = GameScreen.getScreenHeight() >> 1;
    public static final int DURATION_1000 = 1000;
    public static final int DURATION_500 = 500;
    /**
     * PHASE_0 to PHASE_2 clash with the same names in StateIds and need the interface name in a
     * class that implements both.
     */
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int STAGE_2 = 2;
    public static final int STAGE_3 = 3;
    public static final int STAGE_4 = 4;
    /**
     * LEVEL_3 to LEVEL_6 continue the LEVEL_0 to LEVEL_2 of StateIds without overlap, so a class
     * implementing both sees LEVEL_0 to LEVEL_6 as one run with no ambiguous names.
     */
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    /**
     * The area is 480 by 360, and the CLIP rectangle below starts at 0,0 with the same size, so it
     * covers exactly the area; changing one pair without the other makes them differ.
     */
    public static final int AREA_WIDTH = 480;
    public static final int AREA_HEIGHT = 360;
    public static final int CLIP_X = 0;
    public static final int CLIP_Y = 0;
    public static final int CLIP_WIDTH = 480;
    public static final int CLIP_HEIGHT = 360;
    /**
     * Four SPACING fields hold 24 under separate names, so each can be changed alone.
     */
    public static final int SPACING_24_FIRST = 24;
    public static final int SPACING_24_SECOND = 24;
    public static final int SPACING_24_THIRD = 24;
    public static final int SPACING_24_FOURTH = 24;
    public static final int SPACING_23 = 23;
    public static final int SPACING_2 = 2;
    public static final int SPACING_4 = 4;
    public static final int SPACING_22 = 22;
    public static final int SPACING_19 = 19;
    public static final int EXTENT_528 = 528;
    public static final int EXTENT_456 = 456;
    public static final int ORDER_0 = 0;
    public static final int ORDER_1 = 1;
    public static final int ORDER_2 = 2;
    public static final int ORDER_3 = 3;
    public static final int ORDER_4 = 4;
    public static final int ORDER_5 = 5;
    public static final int ORDER_6 = 6;
    public static final int ORDER_7 = 7;
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    /**
     * STEP jumps from 4 to 8; there is no STEP_5 to STEP_7.
     */
    public static final int STEP_8 = 8;
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;
    /**
     * 1 shifted left by GameConfig.FIXED_POINT_SHIFT is the fixed-point value for 1.0 with that
     * many fraction bits; a shift of 8 would give 256. The shift must stay below 31, because 31
     * makes the int negative and Java masks larger shift distances to the low five bits.
     */
    public static final int FIXED_ONE = 1 << GameConfig.FIXED_POINT_SHIFT;
    /**
     * FIXED_MASK has the low shift bits set, so x & FIXED_MASK keeps the fraction and x >> shift
     * the whole part. With a shift of 8, 640 & 255 = 128 and 640 >> 8 = 2; for -1, the fraction is
     * 255 and the whole part -1, because >> rounds toward negative infinity.
     */
    public static final int FIXED_MASK = Animatable.FIXED_ONE - 1;
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    public static final int TAB_5 = 5;
    public static final int TAB_6 = 6;
    public static final int ENTRY_0 = 0;
    public static final int ENTRY_1 = 1;
    public static final int ENTRY_2 = 2;
    public static final int ENTRY_3 = 3;
    public static final int ENTRY_4 = 4;
    public static final int ENTRY_5 = 5;
    public static final int ENTRY_6 = 6;
    public static final int ENTRY_7 = 7;
    public static final int ENTRY_8 = 8;
    /**
     * The named resources end at RESOURCE_67, one below SOUND_RESOURCE_START, so they meet the
     * sound block without overlap.
     */
    public static final int RESOURCE_43 = 43;
    public static final int RESOURCE_44 = 44;
    public static final int RESOURCE_55 = 55;
    public static final int RESOURCE_66 = 66;
    public static final int RESOURCE_67 = 67;
    /**
     * A resource id r lies in the sound block when SOUND_RESOURCE_START <= r && r <
     * SOUND_RESOURCE_END.
     */
    public static final int SOUND_RESOURCE_START = 68;
    // one past the last sound resource
    public static final int SOUND_RESOURCE_END = 68 + GameState.soundIds.length;
    public static final int PAGE_0 = 0;
    public static final int PAGE_1 = 1;
    public static final int PAGE_2 = 2;
    public static final int PAGE_3 = 3;
    public static final int PAGE_4 = 4;
    public static final int PAGE_5 = 5;
    public static final int PAGE_6 = 6;
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int ITEM_0 = 0;
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int ITEM_4 = 4;
    public static final int ITEM_5 = 5;
    public static final int ITEM_6 = 6;
    public static final int COUNT_56 = 56;
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int MOTION_6144 = 6144;
    public static final int MOTION_70 = 70;
    public static final int MOTION_7680 = 7680;
    public static final int MOTION_60 = 60;
    public static final int MOTION_120 = 120;
    public static final int MOTION_90 = 90;
    public static final int MOTION_8 = 8;
    public static final int MOTION_20 = 20;
    public static final int MOTION_11520 = 11520;
    public static final int ENABLE_1 = 1;
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    /**
     * STATUS_1 and STATUS_1_SECOND are equal and can be told apart only by name.
     */
    public static final int STATUS_1_SECOND = 1;
    /**
     * Keeps the low 16 bits of an int: 70000 & 65535 = 4464, and -1 & 65535 = 65535, which turns a
     * sign-extended short back into its unsigned 0 to 65535 value.
     */
    public static final int SHORT_MASK = 65535;
    public static final int RANK_1 = 1;
    public static final int RANK_2 = 2;
    public static final int RANK_3 = 3;
    /**
     * BOUNDS_460 and BOUNDS_340 are 20 less than AREA_WIDTH and AREA_HEIGHT; they are separate
     * literals, so resizing the area does not move them.
     */
    public static final int BOUNDS_460 = 460;
    public static final int BOUNDS_340 = 340;
    public static final int BOUNDS_4 = 4;
    public static final int BOUNDS_10 = 10;
    /**
     * Declared byte, these go into byte arrays and byte parameters without a cast; compared with
     * an int they widen to plain 0, 1 and 2.
     */
    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int PANEL_200 = 200;
    public static final int PANEL_15 = 15;
    public static final int PANEL_220 = 220;
    public static final int PANEL_450 = 450;
    public static final int PANEL_115 = 115;
    public static final int PANEL_3 = 3;
    public static final int SPEED_13440 = 13440;
    public static final int SPEED_19200 = 19200;
    public static final int SPEED_5760 = 5760;
    public static final int SPEED_3840 = 3840;
    public static final int SPEED_3072 = 3072;
    public static final int SPEED_5760_SECOND = 5760;
    public static final int SPEED_9600 = 9600;
    public static final int SPEED_7680 = 7680;
    public static final int SPEED_57600 = 57600;
    /**
     * SPEED_MINUS_6720 is the negation of SPEED_6720, and SPEED_5760 and SPEED_5760_SECOND are
     * equal; each is its own literal, so changing one side of a pair leaves the other as it was.
     */
    public static final int SPEED_MINUS_6720 = -6720;
    public static final int SPEED_6720 = 6720;
    public static final int SPEED_768 = 768;
    public static final int SPEED_6400 = 6400;
    /**
     * RATE_100, RATE_20 and RATE_7 each have an equal _SECOND twin that can be retuned on its own.
     */
    public static final int RATE_1 = 1;
    public static final int RATE_120 = 120;
    public static final int RATE_270 = 270;
    public static final int RATE_18 = 18;
    public static final int RATE_135 = 135;
    public static final int RATE_0 = 0;
    public static final int RATE_768 = 768;
    public static final int RATE_100 = 100;
    public static final int RATE_150 = 150;
    public static final int RATE_100_SECOND = 100;
    public static final int RATE_20 = 20;
    public static final int RATE_175 = 175;
    public static final int RATE_5 = 5;
    public static final int RATE_7 = 7;
    public static final int RATE_20_SECOND = 20;
    public static final int RATE_7_SECOND = 7;
    /**
     * DELAY_500 and DELAY_500_SECOND are equal but independent values.
     */
    public static final int DELAY_500 = 500;
    public static final int DELAY_6000 = 6000;
    public static final int DELAY_500_SECOND = 500;
    public static final int DELAY_200 = 200;
    public static final int DELAY_2 = 2;
    public static final int DELAY_5000 = 5000;
    public static final int DELAY_6 = 6;
    /**
     * TIMER values repeat heavily: 60 appears under seven names, 90 under three, and 120, 22 and
     * 67 under two each, all changeable independently.
     */
    public static final int TIMER_54 = 54;
    public static final int TIMER_37 = 37;
    public static final int TIMER_90 = 90;
    public static final int TIMER_60 = 60;
    public static final int TIMER_22 = 22;
    public static final int TIMER_67 = 67;
    public static final int TIMER_60_SECOND = 60;
    public static final int TIMER_150 = 150;
    public static final int TIMER_60_THIRD = 60;
    public static final int TIMER_120 = 120;
    public static final int TIMER_22_SECOND = 22;
    public static final int TIMER_120_SECOND = 120;
    public static final int TIMER_60_FOURTH = 60;
    public static final int TIMER_45 = 45;
    public static final int TIMER_90_SECOND = 90;
    public static final int TIMER_60_FIFTH = 60;
    public static final int TIMER_60_SIXTH = 60;
    public static final int TIMER_60_SEVENTH = 60;
    public static final int TIMER_40 = 40;
    public static final int TIMER_90_THIRD = 90;
    public static final int TIMER_67_SECOND = 67;
    public static final int SCENE_0 = 0;
    public static final int SCENE_1 = 1;
    public static final int SCENE_2 = 2;
    public static final int SCENE_3 = 3;
    public static final int SCENE_4 = 4;
    public static final int SCENE_5 = 5;
    public static final int SCENE_6 = 6;
    public static final int SCENE_7 = 7;
    public static final int SCENE_8 = 8;
    public static final int SCENE_9 = 9;
    /**
     * EXTRA_STATE skips 16 and 24, so the run from 5 to 25 has two values that match no named
     * state.
     */
    public static final int EXTRA_STATE_5 = 5;
    public static final int EXTRA_STATE_6 = 6;
    public static final int EXTRA_STATE_7 = 7;
    public static final int EXTRA_STATE_8 = 8;
    public static final int EXTRA_STATE_9 = 9;
    public static final int EXTRA_STATE_10 = 10;
    public static final int EXTRA_STATE_11 = 11;
    public static final int EXTRA_STATE_12 = 12;
    public static final int EXTRA_STATE_13 = 13;
    public static final int EXTRA_STATE_14 = 14;
    public static final int EXTRA_STATE_15 = 15;
    public static final int EXTRA_STATE_17 = 17;
    public static final int EXTRA_STATE_18 = 18;
    public static final int EXTRA_STATE_19 = 19;
    public static final int EXTRA_STATE_20 = 20;
    public static final int EXTRA_STATE_21 = 21;
    public static final int EXTRA_STATE_22 = 22;
    public static final int EXTRA_STATE_23 = 23;
    public static final int EXTRA_STATE_25 = 25;
    public static final int SUB_STATE_3 = 3;
    public static final int SUB_STATE_4 = 4;
    public static final int SUB_STATE_5 = 5;
    public static final int SUB_STATE_6 = 6;
    public static final int SUB_STATE_7 = 7;
    public static final int SUB_STATE_8 = 8;
    public static final int SUB_STATE_9 = 9;
    public static final int SUB_STATE_10 = 10;
    public static final int CHANNEL_0 = 0;
    public static final int CHANNEL_1 = 1;
    public static final int CHANNEL_2 = 2;
    public static final int CHANNEL_3 = 3;
    public static final int CHANNEL_4 = 4;
    public static final int CHANNEL_5 = 5;
    public static final int CHANNEL_6 = 6;
    public static final int CHANNEL_7 = 7;
    public static final int SPECIAL_3 = 3;
    public static final int SPECIAL_110 = 110;
    public static final int ANIM_STATE_6 = 6;
    public static final int ANIM_STATE_7 = 7;
    public static final int ANIM_STATE_8 = 8;
    public static final int ANIM_STATE_9 = 9;
    public static final int ANIM_STATE_10 = 10;
    public static final int ANIM_STATE_11 = 11;
    public static final int ANIM_STATE_12 = 12;
    public static final int ANIM_STATE_13 = 13;
    public static final int ANIM_STATE_14 = 14;
    public static final int ANIM_STATE_15 = 15;
    public static final int ANIM_STATE_16 = 16;
    public static final int ANIM_STATE_17 = 17;
    public static final int SEQUENCE_0 = 0;
    public static final int SEQUENCE_1 = 1;
    public static final int SEQUENCE_2 = 2;
    public static final int SEQUENCE_3 = 3;
    public static final int SEQUENCE_4 = 4;
    public static final int SEQUENCE_5 = 5;
    public static final int SEQUENCE_6 = 6;
    public static final int SEQUENCE_7 = 7;
    public static final int SEQUENCE_8 = 8;
    public static final int SEQUENCE_9 = 9;
    public static final int SEQUENCE_10 = 10;
    public static final int SEQUENCE_11 = 11;
    /**
     * SEQUENCE_MARK_10 equals SEQUENCE_10, so testing a sequence value against either name gives
     * the same result.
     */
    public static final int SEQUENCE_MARK_10 = 10;
    /**
     * EFFECT_0 to EFFECT_19 are twenty consecutive values with no gaps, so EFFECT_19 + 1 bounds a
     * loop over all of them.
     */
    public static final int EFFECT_0 = 0;
    public static final int EFFECT_1 = 1;
    public static final int EFFECT_2 = 2;
    public static final int EFFECT_3 = 3;
    public static final int EFFECT_4 = 4;
    public static final int EFFECT_5 = 5;
    public static final int EFFECT_6 = 6;
    public static final int EFFECT_7 = 7;
    public static final int EFFECT_8 = 8;
    public static final int EFFECT_9 = 9;
    public static final int EFFECT_10 = 10;
    public static final int EFFECT_11 = 11;
    public static final int EFFECT_12 = 12;
    public static final int EFFECT_13 = 13;
    public static final int EFFECT_14 = 14;
    public static final int EFFECT_15 = 15;
    public static final int EFFECT_16 = 16;
    public static final int EFFECT_17 = 17;
    public static final int EFFECT_18 = 18;
    public static final int EFFECT_19 = 19;
    public static final int PARAM_3000 = 3000;
    public static final int PARAM_1000 = 1000;
    public static final int PARAM_30 = 30;
    public static final int PARAM_15 = 15;
    public static final int PARAM_10240 = 10240;
    public static final int PARAM_180 = 180;
    public static final int PARAM_3 = 3;
    public static final int PARAM_150 = 150;
    public static final int PARAM_25 = 25;
    public static final int PARAM_2000 = 2000;
    public static final int PARAM_15_SECOND = 15;
    public static final int PARAM_150_SECOND = 150;
    public static final int PARAM_MINUS_30 = -30;
    public static final int PARAM_MINUS_60 = -60;
    public static final int PARAM_147 = 147;
    public static final int PARAM_465 = 465;
    public static final int PARAM_172 = 172;
    public static final int PARAM_120 = 120;
    public static final int PARAM_300 = 300;
    public static final int PARAM_4 = 4;
    public static final int PARAM_10 = 10;
    public static final int PARAM_2 = 2;
    public static final int PARAM_25600 = 25600;
    public static final int PARAM_60 = 60;
    public static final int PARAM_360 = 360;
    public static final int PARAM_150_THIRD = 150;
    public static final int PARAM_4_SECOND = 4;
    public static final int PARAM_13 = 13;
    public static final int PARAM_12 = 12;
    public static final int PARAM_20 = 20;
    public static final int PARAM_0 = 0;
    public static final int PARAM_20_SECOND = 20;
    public static final int PARAM_5120 = 5120;
    public static final int PARAM_500 = 500;
    public static final int GRADE_0 = 0;
    public static final int GRADE_1 = 1;
    public static final int GRADE_2 = 2;
    public static final int GRADE_3 = 3;
    public static final int GRADE_4 = 4;
    public static final int SCORE_25 = 25;
    public static final int SCORE_250 = 250;
    public static final int SCORE_1000 = 1000;
    public static final int SCORE_4000 = 4000;
    public static final int SCORE_1 = 1;
    public static final int SCORE_5000 = 5000;
    public static final int SCORE_75 = 75;
    public static final int SCORE_25_SECOND = 25;
    public static final int SCORE_465 = 465;
    public static final int SCORE_28 = 28;
    public static final int RESULT_0 = 0;
    public static final int RESULT_1 = 1;
    public static final int RESULT_2 = 2;
    public static final int RESULT_3 = 3;
    public static final int WINDOW_1500 = 1500;
    public static final int WINDOW_10240 = 10240;
    public static final int WINDOW_30720 = 30720;
    public static final int WINDOW_100 = 100;
    public static final int WINDOW_1000 = 1000;
    public static final int WINDOW_5000 = 5000;
    public static final int WINDOW_70 = 70;
    public static final int WINDOW_50 = 50;
    /**
     * These are single-bit values 1, 2, 4, 8 and 16, so they combine without collision: BIT_2 |
     * BIT_8 is 10, and (flags & BIT_8) != 0 tests one bit whatever the others hold.
     */
    public static final int BIT_1 = 1;
    public static final int BIT_2 = 2;
    public static final int BIT_4 = 4;
    public static final int BIT_8 = 8;
    public static final int BIT_16 = 16;
    /**
     * Colors are stored as packed 32-bit ints, so a value with the top bit set appears as a
     * negative decimal.
     */
    public static final int COLOR_RED = -1114112;
    public static final int COLOR_WHITE = -1;
    public static final int COLOR_BLACK = -16777216;
    public static final int LIMIT_15 = 15;
    public static final boolean SEVENTEENTH_SWITCH = true;
    public static final boolean EIGHTEENTH_SWITCH = false;
    /**
     * Holds 0, 2 and 40 to 49, twelve entries; with SECONDARY_IDS, which holds 3 to 39, it covers
     * 0 and 2 to 49 once each, and 1 is in neither. Being final fixes only the reference: any
     * class can overwrite an element, and every reader sees the change.
     */
    public static final int[] PRIMARY_IDS = {0, 2, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49};
    /**
     * Lists 37 consecutive values in ascending order, 3 to 39, so index i holds i + 3.
     */
    public static final int[] SECONDARY_IDS = {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
}
