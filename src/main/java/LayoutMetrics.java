/**
 * Named int constants, mostly literals. A few come from Utils or Layout.DEFAULT_X, and one is
 * derived from two others.
 */
interface LayoutMetrics {
	int METRIC_1 = 45;
	int METRIC_2 = 45;
	int METRIC_3 = 3;
	int METRIC_4 = 40;
	int METRIC_5 = -Utils.threeQuarterTurn;
	/**
	 * degreesToUnits is a method call, so this field is not a compile-time constant. It is
	 * computed when the interface initializes rather than being inlined into callers.
	 */
	int METRIC_6 = -Utils.degreesToUnits(20);
	/**
	 * This equals threeQuarterTurn minus degreesToUnits(20). It must stay below METRIC_5 and
	 * METRIC_6, because a field initializer cannot refer by simple name to a field declared after
	 * it.
	 */
	int METRIC_7 = METRIC_6 - METRIC_5;
	int METRIC_8 = 230;
	int METRIC_9 = 43;
	int METRIC_10 = 255;
	int METRIC_11 = 43;
	int METRIC_12 = 409;
	int METRIC_13 = 72;
	int METRIC_14 = 0;
	int METRIC_15 = 448;
	int METRIC_16 = 108;
	int METRIC_17 = 36;
	int METRIC_18 = 80;
	int METRIC_19 = 75;
	int METRIC_20 = 83;
	int METRIC_21 = 31;
	int METRIC_22 = 18;
	int METRIC_23 = 58;
	int METRIC_24 = 72;
	int METRIC_25 = 87;
	int METRIC_26 = 101;
	int METRIC_27 = 116;
	int METRIC_28 = 83;
	int METRIC_29 = 47;
	int METRIC_30 = 18;
	int METRIC_31 = 116;
	int METRIC_32 = 229;
	int METRIC_33 = 120;
	int METRIC_34 = 328;
	int METRIC_35 = 229;
	int METRIC_36 = 355;
	int METRIC_37 = 228;
	int METRIC_38 = 332;
	int METRIC_39 = 228;
	int METRIC_40 = 332;
	int METRIC_41 = 12;
	int METRIC_42 = 104;
	int METRIC_43 = 155;
	int METRIC_44 = 212;
	int METRIC_45 = 63;
	int METRIC_46 = -1;
	/**
	 * METRIC_47 through METRIC_54 count 99 to 106.
	 */
	int METRIC_47 = 99;
	int METRIC_48 = 100;
	int METRIC_49 = 101;
	int METRIC_50 = 102;
	int METRIC_51 = 103;
	int METRIC_52 = 104;
	int METRIC_53 = 105;
	int METRIC_54 = 106;
	int METRIC_55 = 0;
	int METRIC_56 = 84;
	int METRIC_57 = 360;
	int METRIC_58 = 15;
	int METRIC_59 = 30;
	int METRIC_60 = Layout.DEFAULT_X;
	int METRIC_61 = 412;
	int METRIC_62 = 33;
	int METRIC_63 = Layout.DEFAULT_X;
	int METRIC_64 = 444;
	int METRIC_65 = 3;
	int METRIC_66 = Layout.DEFAULT_X;
	int METRIC_67 = 474;
	int METRIC_68 = 33;
	int METRIC_69 = 8;
	int METRIC_70 = 100;
}
