/**
 * Event codes numbered 0 to 35, with FIRE for 9 and WARNING for 28 and the rest named by their
 * number. EVENT_FLAGS holds 35 booleans at indexes 0 to 34, and each is true except index 34. The
 * array reference is final, but any code can still change its elements.
 */
interface EventCodes {
    int EVENT_00 = 0;
    int EVENT_01 = 1;
    int EVENT_02 = 2;
    int EVENT_03 = 3;
    int EVENT_04 = 4;
    int EVENT_05 = 5;
    int EVENT_06 = 6;
    int EVENT_07 = 7;
    int EVENT_08 = 8;
    int FIRE = 9;
    int EVENT_10 = 10;
    int EVENT_11 = 11;
    int EVENT_12 = 12;
    int EVENT_13 = 13;
    int EVENT_14 = 14;
    int EVENT_15 = 15;
    int EVENT_16 = 16;
    int EVENT_17 = 17;
    int EVENT_18 = 18;
    int EVENT_19 = 19;
    int EVENT_20 = 20;
    int EVENT_21 = 21;
    int EVENT_22 = 22;
    int EVENT_23 = 23;

    int EVENT_24 = 24;
    int EVENT_25 = 25;
    int EVENT_26 = 26;
    int EVENT_27 = 27;

    int WARNING = 28;

    int EVENT_29 = 29;
    int EVENT_30 = 30;
    int EVENT_31 = 31;
    int EVENT_32 = 32;

    int EVENT_33 = 33;
    int EVENT_34 = 34;
    int EVENT_35 = 35;

    boolean[] EVENT_FLAGS = {
            true, true, true, true,
            true, true, true, true,
            true, true, true, true,
            true, true, true, true,
            true, true, true, true,
            true, true, true, true,
            true, true, true, true,
            true, true, true, true,
            true, true,
            false
    };

}
