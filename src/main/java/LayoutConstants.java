/**
 * Layout integers. Most are literals; a few come from Device.margin, Device.scale and Panel.x.
 */
interface LayoutConstants {

    int LAYOUT_01 = 45;

    int LAYOUT_02 = 45;

    int LAYOUT_03 = 3;

    int LAYOUT_04 = 40;

    int LAYOUT_05 = -Device.margin;

    /**
     * Device.scale is a method call, so LAYOUT_06 and LAYOUT_07 are computed when the interface is
     * initialised, not inlined at compile time.
     */
    int LAYOUT_06 = -Device.scale(20);

    /**
     * Works out to Device.margin minus Device.scale(20); for example, a margin of 30 and a scaled
     * 20 of 24 give 6.
     */
    int LAYOUT_07 = LAYOUT_06 - LAYOUT_05;

    int LAYOUT_08 = 396;

    int LAYOUT_09 = 32;

    int LAYOUT_10 = 416;

    int LAYOUT_11 = 28;

    int LAYOUT_12 = 372;

    int LAYOUT_13 = 48;

    int LAYOUT_14 = 0;

    int LAYOUT_15 = 424;

    int LAYOUT_16 = 72;

    int LAYOUT_17 = 36;

    int LAYOUT_18 = 84;

    int LAYOUT_19 = 70;

    int LAYOUT_20 = 83;

    int LAYOUT_21 = 31;

    int LAYOUT_22 = 18;

    int LAYOUT_23 = 58;

    int LAYOUT_24 = 72;

    int LAYOUT_25 = 87;

    int LAYOUT_26 = 101;

    int LAYOUT_27 = 116;

    int LAYOUT_28 = 83;

    int LAYOUT_29 = 39;

    int LAYOUT_30 = 18;

    int LAYOUT_31 = 116;

    int LAYOUT_32 = 84;

    int LAYOUT_33 = 160;

    int LAYOUT_34 = 292;

    int LAYOUT_35 = 84;

    int LAYOUT_36 = 317;

    int LAYOUT_37 = 75;

    int LAYOUT_38 = 295;

    int LAYOUT_39 = 75;

    int LAYOUT_40 = 295;

    int LAYOUT_41 = 10;

    int LAYOUT_42 = 104;

    int LAYOUT_43 = 155;

    int LAYOUT_44 = 212;

    int LAYOUT_45 = 84;

    int LAYOUT_46 = -1;

    /**
     * LAYOUT_47 to LAYOUT_54 run from 99 to 106, rising by one with each name.
     */
    int LAYOUT_47 = 99;

    int LAYOUT_48 = 100;

    int LAYOUT_49 = 101;

    int LAYOUT_50 = 102;

    int LAYOUT_51 = 103;

    int LAYOUT_52 = 104;

    int LAYOUT_53 = 105;
    int LAYOUT_54 = 106;
    int LAYOUT_55 = 0;
    int LAYOUT_56 = 240;
    int LAYOUT_57 = 320;
    int LAYOUT_58 = 10;
    int LAYOUT_59 = 20;
    /**
     * LAYOUT_60, LAYOUT_63 and LAYOUT_66 all take Panel.x, so they follow any change to it. Each
     * is followed by a literal: 275, 296 and 316.
     */
    int LAYOUT_60 = Panel.x;
    int LAYOUT_61 = 275;
    int LAYOUT_62 = 33;
    int LAYOUT_63 = Panel.x;
    int LAYOUT_64 = 296;
    int LAYOUT_65 = 3;
    int LAYOUT_66 = Panel.x;
    int LAYOUT_67 = 316;
    int LAYOUT_68 = 33;
    int LAYOUT_69 = 8;
    int LAYOUT_70 = 100;
}
