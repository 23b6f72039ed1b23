/**
 * Groups shared integer codes: a few base and common values, nine event codes, eight parallel sets
 * of state codes that each start at 5 and carry two mark values, and small flag, mode, side,
 * level, phase, toggle and choice sets. Every field is a compile-time constant, so javac copies
 * its value into each class that reads it, and a changed value only takes effect in classes that
 * are recompiled. Values repeat freely across sets, so a bare int cannot show which set it came
 * from; the reading code must already know.
 */
interface StateIds {

    public static final int BASE_4 = 4;
    public static final int BASE_6 = 6;
    /**
     * BASE_0 shares the value 0 with COMMON_0, COMMON_EXTRA_0, FIFTH_STATE_0, FLAG_0, MODE_0 and
     * the other zero entries, so two of them cannot appear as separate case labels in one switch;
     * javac rejects duplicate case values.
     */
    public static final int BASE_0 = 0;
    /**
     * The event codes run without gaps from 200 to 208, so a test such as code >= EVENT_200 &&
     * code <= EVENT_208 covers all nine.
     */
    public static final int EVENT_200 = 200;
    public static final int EVENT_201 = 201;
    public static final int EVENT_202 = 202;
    public static final int EVENT_203 = 203;
    public static final int EVENT_204 = 204;
    public static final int EVENT_205 = 205;
    public static final int EVENT_206 = 206;
    public static final int EVENT_207 = 207;
    public static final int EVENT_208 = 208;
    /**
     * COMMON_0 to COMMON_5 cover 0 to 5, and COMMON_5 equals every *_STATE_5 below, so the common
     * set and each state set meet at the value 5.
     */
    public static final int COMMON_0 = 0;
    public static final int COMMON_1 = 1;
    public static final int COMMON_2 = 2;
    public static final int COMMON_3 = 3;
    public static final int COMMON_4 = 4;
    public static final int COMMON_5 = 5;
    public static final int COMMON_EXTRA_8 = 8;
    /**
     * Apart from FIFTH_MARK_MINUS_99, this is the only negative value in the interface.
     */
    public static final int COMMON_EXTRA_MINUS_3 = -3;
    public static final int COMMON_EXTRA_0 = 0;
    /**
     * FIRST_STATE runs from 5 to 11; both marks, 7 and 9, fall inside that run, so each mark
     * equals one of the set's own states.
     */
    public static final int FIRST_STATE_5 = 5;
    public static final int FIRST_STATE_6 = 6;
    public static final int FIRST_STATE_7 = 7;
    public static final int FIRST_STATE_8 = 8;
    public static final int FIRST_STATE_9 = 9;
    public static final int FIRST_STATE_10 = 10;
    public static final int FIRST_STATE_11 = 11;
    public static final int FIRST_MARK_7 = 7;
    public static final int FIRST_MARK_9 = 9;
    public static final int SECOND_STATE_5 = 5;
    public static final int SECOND_STATE_6 = 6;
    public static final int SECOND_STATE_7 = 7;
    public static final int SECOND_STATE_8 = 8;
    public static final int SECOND_STATE_9 = 9;
    public static final int SECOND_STATE_10 = 10;
    public static final int SECOND_STATE_11 = 11;
    public static final int SECOND_STATE_12 = 12;
    /**
     * Both SECOND marks, 8 and 10, lie inside the run 5 to 12.
     */
    public static final int SECOND_MARK_8 = 8;
    public static final int SECOND_MARK_10 = 10;
    public static final int THIRD_STATE_5 = 5;
    public static final int THIRD_STATE_6 = 6;
    public static final int THIRD_STATE_7 = 7;
    public static final int THIRD_STATE_8 = 8;
    public static final int THIRD_STATE_9 = 9;
    public static final int THIRD_STATE_10 = 10;
    public static final int THIRD_STATE_11 = 11;
    public static final int THIRD_STATE_12 = 12;
    public static final int THIRD_STATE_13 = 13;
    public static final int THIRD_STATE_14 = 14;
    public static final int THIRD_STATE_15 = 15;
    public static final int THIRD_STATE_16 = 16;
    /**
     * Both THIRD marks, 12 and 14, lie inside the run 5 to 16.
     */
    public static final int THIRD_MARK_12 = 12;
    public static final int THIRD_MARK_14 = 14;
    public static final int FOURTH_STATE_5 = 5;
    public static final int FOURTH_STATE_6 = 6;
    public static final int FOURTH_STATE_7 = 7;
    public static final int FOURTH_STATE_8 = 8;
    public static final int FOURTH_STATE_9 = 9;
    public static final int FOURTH_STATE_10 = 10;
    public static final int FOURTH_STATE_11 = 11;
    public static final int FOURTH_STATE_12 = 12;
    public static final int FOURTH_STATE_13 = 13;
    public static final int FOURTH_STATE_14 = 14;
    public static final int FOURTH_STATE_15 = 15;
    /**
     * FOURTH_MARK_11 lies in the run 5 to 15, but FOURTH_MARK_17 is past FOURTH_STATE_15, so it
     * equals no state of this set.
     */
    public static final int FOURTH_MARK_11 = 11;
    public static final int FOURTH_MARK_17 = 17;
    /**
     * FIFTH is the only state set that also names 0 and 1; it then skips 2 to 4 and continues from
     * 5 to 17.
     */
    public static final int FIFTH_STATE_0 = 0;
    public static final int FIFTH_STATE_1 = 1;
    public static final int FIFTH_STATE_5 = 5;
    public static final int FIFTH_STATE_6 = 6;
    public static final int FIFTH_STATE_7 = 7;
    public static final int FIFTH_STATE_8 = 8;
    public static final int FIFTH_STATE_9 = 9;
    public static final int FIFTH_STATE_10 = 10;
    public static final int FIFTH_STATE_11 = 11;
    public static final int FIFTH_STATE_12 = 12;
    public static final int FIFTH_STATE_13 = 13;
    public static final int FIFTH_STATE_14 = 14;
    public static final int FIFTH_STATE_15 = 15;
    public static final int FIFTH_STATE_16 = 16;
    public static final int FIFTH_STATE_17 = 17;
    /**
     * FIFTH_MARK_13 is one of this set's states, while 20 lies past the last state, 17, and -99
     * lies below every state.
     */
    public static final int FIFTH_MARK_13 = 13;
    public static final int FIFTH_MARK_20 = 20;
    public static final int FIFTH_MARK_MINUS_99 = -99;
    public static final int SIXTH_STATE_5 = 5;
    public static final int SIXTH_STATE_6 = 6;
    public static final int SIXTH_STATE_7 = 7;
    public static final int SIXTH_STATE_8 = 8;
    public static final int SIXTH_STATE_9 = 9;
    public static final int SIXTH_STATE_10 = 10;
    public static final int SIXTH_STATE_11 = 11;
    public static final int SIXTH_STATE_12 = 12;
    public static final int SIXTH_STATE_13 = 13;
    public static final int SIXTH_STATE_14 = 14;
    /**
     * Both SIXTH marks, 10 and 12, lie inside the run 5 to 14.
     */
    public static final int SIXTH_MARK_10 = 10;
    public static final int SIXTH_MARK_12 = 12;
    public static final int SEVENTH_STATE_5 = 5;
    public static final int SEVENTH_STATE_6 = 6;
    public static final int SEVENTH_STATE_7 = 7;
    public static final int SEVENTH_STATE_8 = 8;
    public static final int SEVENTH_STATE_9 = 9;
    public static final int SEVENTH_STATE_10 = 10;
    public static final int SEVENTH_STATE_11 = 11;
    public static final int SEVENTH_STATE_12 = 12;
    public static final int SEVENTH_STATE_13 = 13;
    public static final int SEVENTH_STATE_14 = 14;
    public static final int SEVENTH_STATE_15 = 15;
    public static final int SEVENTH_STATE_16 = 16;
    public static final int SEVENTH_STATE_17 = 17;
    public static final int SEVENTH_STATE_18 = 18;
    /**
     * SEVENTH has the longest run, 5 to 18, and SEVENTH_MARK_18 equals its last state.
     */
    public static final int SEVENTH_MARK_14 = 14;
    public static final int SEVENTH_MARK_18 = 18;
    public static final int EIGHTH_STATE_5 = 5;
    public static final int EIGHTH_STATE_6 = 6;
    public static final int EIGHTH_STATE_7 = 7;
    public static final int EIGHTH_STATE_8 = 8;
    public static final int EIGHTH_STATE_9 = 9;
    public static final int EIGHTH_STATE_10 = 10;
    public static final int EIGHTH_STATE_11 = 11;
    public static final int EIGHTH_STATE_12 = 12;
    public static final int EIGHTH_STATE_13 = 13;
    public static final int EIGHTH_STATE_14 = 14;
    public static final int EIGHTH_STATE_15 = 15;
    /**
     * Both EIGHTH marks, 11 and 13, lie inside the run 5 to 15.
     */
    public static final int EIGHTH_MARK_11 = 11;
    public static final int EIGHTH_MARK_13 = 13;
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    /**
     * Declared short, these can be passed to a short parameter without a cast, which the int FLAG
     * constants cannot be; in a comparison with an int they widen, so SHORT_FLAG_1 == FLAG_1 is
     * true.
     */
    public static final short SHORT_FLAG_0 = 0;
    public static final short SHORT_FLAG_1 = 1;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int SIDE_0 = 0;
    public static final int SIDE_1 = 1;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    /**
     * PHASE_0 to PHASE_2 are also declared in Animatable; a class implementing both interfaces
     * must write StateIds.PHASE_0 or Animatable.PHASE_0, because a simple name inherited from two
     * interfaces is ambiguous and does not compile.
     */
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int TOGGLE_0 = 0;
    public static final int TOGGLE_1 = 1;
    /**
     * CHOICE_0 and CHOICE_1 clash with Animatable in the same way and need the interface name in a
     * class that implements both.
     */
    public static final int CHOICE_0 = 0;
    public static final int CHOICE_1 = 1;
}
