/**
 * Single-bit int masks cover bits 0 to 23, BUTTON_1 through BUTTON_24. Later names are either
 * repeats of those bits or ORs of them, so one AND can test several bits at once.
 */
interface ButtonMasks {
	int BUTTON_1 = 1;
	int BUTTON_2 = 2;
	int BUTTON_3 = 4;
	int BUTTON_4 = 8;
	int BUTTON_5 = 16;
	int BUTTON_6 = 32;
	int BUTTON_7 = 64;
	int BUTTON_8 = 128;
	int BUTTON_9 = 256;
	int BUTTON_10 = 512;
	int UP = 1024;
	int DOWN = 2048;
	int LEFT = 4096;
	int RIGHT = 8192;
	int SELECT = 16384;
	int BUTTON_16 = 32768;
	int BUTTON_17 = 65536;
	int BUTTON_18 = 131072;
	int BUTTON_19 = 262144;
	int BUTTON_20 = 524288;
	int BUTTON_21 = 1048576;
	int END = 2097152;
	int BACK = 4194304;
	int BUTTON_24 = 8388608;
	/**
	 * 16416 is SELECT | BUTTON_6. BUTTON_36, BUTTON_47 and BUTTON_49 hold the same value.
	 */
	int BUTTON_25 = 16416;
	int BUTTON_26 = 4227072;
	int BUTTON_27 = 8454144;
	/**
	 * 1028 is UP | BUTTON_3. The next three names pair DOWN, LEFT and RIGHT with BUTTON_9,
	 * BUTTON_5 and BUTTON_7 in the same way.
	 */
	int BUTTON_28 = 1028;
	int BUTTON_29 = 2304;
	int BUTTON_30 = 4112;
	int BUTTON_31 = 8256;
	int BUTTON_32 = 1028;
	int BUTTON_33 = 2304;
	int BUTTON_34 = 4112;
	int BUTTON_35 = 8256;
	int BUTTON_36 = 16416;
	int BUTTON_37 = 2;
	int BUTTON_38 = 8;
	int BUTTON_39 = 128;
	int BUTTON_40 = 512;
	/**
	 * 15700 is the OR of BUTTON_28 through BUTTON_31.
	 */
	int BUTTON_41 = 15700;
	int BUTTON_42 = 16350;
	/**
	 * 1023 sets bits 0 to 9, BUTTON_1 through BUTTON_10.
	 */
	int BUTTON_43 = 1023;
	int BUTTON_44 = 32768;
	int BUTTON_45 = 65536;
	/**
	 * 81952 is BUTTON_17 | BUTTON_25.
	 */
	int BUTTON_46 = 81952;
	int BUTTON_47 = 16416;
	int BUTTON_48 = 1;
	int BUTTON_49 = 16416;
	int BUTTON_50 = 32768;
}
