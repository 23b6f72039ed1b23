/**
 * Byte constants, plus three shorts, set out in small groups that mostly count up from 0. Equal
 * values recur across the groups, so a value read back cannot by itself tell which constant it
 * came from.
 */
interface ByteCodeTable {
	byte CODE_1 = 0;
	byte CODE_2 = 1;
	byte CODE_3 = 0;
	byte CODE_4 = 1;
	byte CODE_5 = 2;
	/**
	 * 51, 52, 53 and then 101 break the runs that start at 0. Values 110 to 114 further down still
	 * fit in a signed byte.
	 */
	byte CODE_6 = 51;
	byte CODE_7 = 52;
	byte CODE_8 = 53;
	byte CODE_9 = 101;
	byte CODE_10 = 0;
	byte CODE_11 = 1;
	byte CODE_12 = 2;
	byte CODE_13 = 3;
	byte CODE_14 = 3;
	byte CODE_15 = 4;
	byte CODE_16 = 3;
	byte CODE_17 = 4;
	byte CODE_18 = 5;
	byte CODE_19 = 6;
	byte CODE_20 = 1;
	byte CODE_21 = 7;
	byte CODE_22 = 3;
	byte CODE_23 = 4;
	byte CODE_24 = 5;
	byte CODE_25 = 6;
	byte CODE_26 = 1;
	byte CODE_27 = 7;
	byte CODE_28 = 110;
	byte CODE_29 = 111;
	byte CODE_30 = 112;
	byte CODE_31 = 113;
	byte CODE_32 = 114;
	/**
	 * These three are declared short because 150 and 151 exceed the byte maximum of 127. As byte
	 * fields they would fail to compile without a cast.
	 */
	short CODE_33 = 150;
	short CODE_34 = 151;
	short CODE_35 = 150;
	byte CODE_36 = 0;
	byte CODE_37 = 1;
	byte CODE_38 = 0;
	byte CODE_39 = 1;
	byte CODE_40 = 0;
	byte CODE_41 = 1;
	byte CODE_42 = 0;
	byte CODE_43 = 1;
	byte CODE_44 = 0;
	byte CODE_45 = 0;
	byte CODE_46 = 1;
	byte CODE_47 = 0;
	byte CODE_48 = 0;
	byte CODE_49 = 1;
	byte CODE_50 = 0;
	byte CODE_51 = 1;
	byte CODE_52 = 0;
	byte CODE_53 = 1;
	byte CODE_54 = 2;
	byte CODE_55 = 3;
	byte CODE_56 = 4;
	byte CODE_57 = 5;
	byte CODE_58 = 0;
	byte CODE_59 = 1;
	byte CODE_60 = 0;
	byte CODE_61 = 1;
	byte CODE_62 = 2;
	byte CODE_63 = 3;
	byte CODE_64 = 4;
	byte CODE_65 = 5;
	byte CODE_66 = 0;
	byte CODE_67 = 0;
	byte CODE_68 = 1;
	byte CODE_69 = 2;
	byte CODE_70 = 3;
	byte CODE_71 = 4;
	byte CODE_72 = 0;
	byte CODE_73 = 1;
	byte CODE_74 = 2;
	byte CODE_75 = 3;
	byte CODE_76 = 4;
	byte CODE_77 = 0;
	byte CODE_78 = 1;
	byte CODE_79 = 2;
	byte CODE_80 = 3;
	byte CODE_81 = 4;
}
