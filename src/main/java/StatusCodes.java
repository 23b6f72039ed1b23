/**
 * Declares int compile-time constants in lettered groups, most of which count up from 0. Single
 * values sit among them: -1, 23, three values named Delay (500, 50, 100), 5, and -99 at the end.
 * Callers inline each value, so a change reaches other classes only after they are recompiled.
 * Many names share one value across groups, and two such names cannot both label cases in one
 * switch.
 */
interface StatusCodes {
    /**
     * StatusNegOne and StatusNegNinetyNine are the only negative values here, so a test for < 0
     * picks out exactly these two.
     */
    static final int StatusNegOne = -1;

    static final int StatusZero = 0;
    static final int StatusOne = 1;
    static final int StatusTwo = 2;
    static final int StatusThree = 3;
    static final int StatusTwentyThree = 23;

    static final int StatusZeroA = 0;

    /**
     * The three Delay values are plain ints with no unit in the code; as worked numbers, 500 is
     * ten times StatusDelay50 and five times StatusDelay100.
     */
    static final int StatusDelay500 = 500;
    static final int StatusDelay50 = 50;
    static final int StatusDelay100 = 100;

    static final int StatusFive = 5;

    static final int StatusZeroB = 0;
    static final int StatusOneB = 1;
    static final int StatusTwoB = 2;

    /**
     * StatusThreeC, StatusThreeD, StatusThreeE and StatusThreeF all equal 3, so any of them
     * matches the same int.
     */
    static final int StatusZeroC = 0;
    static final int StatusThreeC = 3;
    static final int StatusThreeD = 3;
    static final int StatusFourD = 4;
    static final int StatusFiveD = 5;
    static final int StatusThreeE = 3;

    static final int StatusThreeF = 3;

    static final int StatusZeroG = 0;
    static final int StatusOneG = 1;
    static final int StatusTwoG = 2;
    static final int StatusThreeG = 3;
    static final int StatusFourG = 4;
    static final int StatusFiveG = 5;

    /**
     * Group H holds only 0 and 6, so the values 1 to 5 have no H name.
     */
    static final int StatusZeroH = 0;
    static final int StatusSixH = 6;

    static final int StatusZeroI = 0;
    static final int StatusOneI = 1;
    static final int StatusTwoI = 2;
    static final int StatusThreeI = 3;
    static final int StatusFourI = 4;
    static final int StatusFiveI = 5;
    static final int StatusSixI = 6;
    static final int StatusSevenI = 7;
    static final int StatusEightI = 8;
    static final int StatusNineI = 9;
    static final int StatusTenI = 10;
    static final int StatusElevenI = 11;
    static final int StatusTwelveI = 12;
    static final int StatusThirteenI = 13;
    static final int StatusFourteenI = 14;
    static final int StatusFifteenI = 15;
    static final int StatusSixteenI = 16;
    static final int StatusSeventeenI = 17;
    static final int StatusEighteenI = 18;
    static final int StatusNineteenI = 19;
    static final int StatusTwentyI = 20;
    static final int StatusTwentyOneI = 21;
    static final int StatusTwentyTwoI = 22;

    static final int StatusZeroJ = 0;
    static final int StatusOneJ = 1;

    static final int StatusZeroK = 0;
    static final int StatusOneK = 1;

    static final int StatusZeroL = 0;
    static final int StatusOneL = 1;

    static final int StatusZeroM = 0;
    static final int StatusOneM = 1;
    static final int StatusTwoM = 2;
    static final int StatusThreeM = 3;

    static final int StatusZeroN = 0;
    static final int StatusOneN = 1;
    static final int StatusTwoN = 2;
    static final int StatusThreeN = 3;

    static final int StatusZeroO = 0;
    static final int StatusOneO = 1;

    static final int StatusZeroP = 0;
    static final int StatusOneP = 1;
    static final int StatusTwoP = 2;
    static final int StatusThreeP = 3;

    /**
     * Group Dd runs from 0 to 7, eight values; its position between groups P and R has no effect,
     * since each constant is referenced by name and compared by value.
     */
    static final int StatusZeroDd = 0;
    static final int StatusOneDd = 1;
    static final int StatusTwoDd = 2;
    static final int StatusThreeDd = 3;
    static final int StatusFourDd = 4;
    static final int StatusFiveDd = 5;
    static final int StatusSixDd = 6;
    static final int StatusSevenDd = 7;

    static final int StatusZeroR = 0;
    static final int StatusOneR = 1;
    static final int StatusTwoR = 2;
    static final int StatusThreeR = 3;

    /**
     * Group S runs from 0 to 11, twelve values, the same range as group V below.
     */
    static final int StatusZeroS = 0;
    static final int StatusOneS = 1;
    static final int StatusTwoS = 2;
    static final int StatusThreeS = 3;
    static final int StatusFourS = 4;
    static final int StatusFiveS = 5;
    static final int StatusSixS = 6;
    static final int StatusSevenS = 7;
    static final int StatusEightS = 8;
    static final int StatusNineS = 9;
    static final int StatusTenS = 10;
    static final int StatusElevenS = 11;

    static final int StatusZeroT = 0;
    static final int StatusOneT = 1;
    static final int StatusTwoT = 2;
    static final int StatusThreeT = 3;

    static final int StatusZeroU = 0;
    static final int StatusOneU = 1;
    static final int StatusTwoU = 2;
    static final int StatusThreeU = 3;

    static final int StatusZeroV = 0;
    static final int StatusOneV = 1;
    static final int StatusTwoV = 2;
    static final int StatusThreeV = 3;
    static final int StatusFourV = 4;
    static final int StatusFiveV = 5;
    static final int StatusSixV = 6;
    static final int StatusSevenV = 7;
    static final int StatusEightV = 8;
    static final int StatusNineV = 9;
    static final int StatusTenV = 10;
    static final int StatusElevenV = 11;

    /**
     * Group W runs from 0 to 37 without gaps, 38 values, the widest run declared here.
     */
    static final int StatusZeroW = 0;
    static final int StatusOneW = 1;
    static final int StatusTwoW = 2;
    static final int StatusThreeW = 3;
    static final int StatusFourW = 4;
    static final int StatusFiveW = 5;
    static final int StatusSixW = 6;
    static final int StatusSevenW = 7;
    static final int StatusEightW = 8;
    static final int StatusNineW = 9;
    static final int StatusTenW = 10;
    static final int StatusElevenW = 11;
    static final int StatusTwelveW = 12;
    static final int StatusThirteenW = 13;
    static final int StatusFourteenW = 14;
    static final int StatusFifteenW = 15;
    static final int StatusSixteenW = 16;
    static final int StatusSeventeenW = 17;
    static final int StatusEighteenW = 18;
    static final int StatusNineteenW = 19;
    static final int StatusTwentyW = 20;
    static final int StatusTwentyOneW = 21;
    static final int StatusTwentyTwoW = 22;
    static final int StatusTwentyThreeW = 23;
    static final int StatusTwentyFourW = 24;
    static final int StatusTwentyFiveW = 25;
    static final int StatusTwentySixW = 26;
    static final int StatusTwentySevenW = 27;
    static final int StatusTwentyEightW = 28;
    static final int StatusTwentyNineW = 29;
    static final int StatusThirtyW = 30;
    static final int StatusThirtyOneW = 31;
    static final int StatusThirtyTwoW = 32;
    static final int StatusThirtyThreeW = 33;
    static final int StatusThirtyFourW = 34;
    static final int StatusThirtyFiveW = 35;
    static final int StatusThirtySixW = 36;
    static final int StatusThirtySevenW = 37;
    /**
     * Group X runs from 0 to 22, the same 23 values as group I.
     */
    static final int StatusZeroX = 0;
    static final int StatusOneX = 1;
    static final int StatusTwoX = 2;
    static final int StatusThreeX = 3;
    static final int StatusFourX = 4;
    static final int StatusFiveX = 5;
    static final int StatusSixX = 6;
    static final int StatusSevenX = 7;
    static final int StatusEightX = 8;
    static final int StatusNineX = 9;
    static final int StatusTenX = 10;
    static final int StatusElevenX = 11;
    static final int StatusTwelveX = 12;
    static final int StatusThirteenX = 13;
    static final int StatusFourteenX = 14;
    static final int StatusFifteenX = 15;
    static final int StatusSixteenX = 16;
    static final int StatusSeventeenX = 17;
    static final int StatusEighteenX = 18;
    static final int StatusNineteenX = 19;
    static final int StatusTwentyX = 20;
    static final int StatusTwentyOneX = 21;
    static final int StatusTwentyTwoX = 22;
    /**
     * Group Y covers only 0, 4, 5, 7, 10 and 11; any other value, such as 6, matches no Y name.
     */
    static final int StatusZeroY = 0;
    static final int StatusFourY = 4;
    static final int StatusFiveY = 5;
    static final int StatusSevenY = 7;
    static final int StatusTenY = 10;
    static final int StatusElevenY = 11;
    /**
     * Group Z runs from 0 to 9, the same ten values as group Ah below.
     */
    static final int StatusZeroZ = 0;
    static final int StatusOneZ = 1;
    static final int StatusTwoZ = 2;
    static final int StatusThreeZ = 3;
    static final int StatusFourZ = 4;
    static final int StatusFiveZ = 5;
    static final int StatusSixZ = 6;
    static final int StatusSevenZ = 7;
    static final int StatusEightZ = 8;
    static final int StatusNineZ = 9;
    /**
     * Groups Aa and Ab both run from 0 to 6, so StatusThreeAa == StatusThreeAb and so on for each
     * pair.
     */
    static final int StatusZeroAa = 0;
    static final int StatusOneAa = 1;
    static final int StatusTwoAa = 2;
    static final int StatusThreeAa = 3;
    static final int StatusFourAa = 4;
    static final int StatusFiveAa = 5;
    static final int StatusSixAa = 6;
    static final int StatusZeroAb = 0;
    static final int StatusOneAb = 1;
    static final int StatusTwoAb = 2;
    static final int StatusThreeAb = 3;
    static final int StatusFourAb = 4;
    static final int StatusFiveAb = 5;
    static final int StatusSixAb = 6;
    static final int StatusZeroAc = 0;
    static final int StatusOneAc = 1;
    static final int StatusTwoAc = 2;
    static final int StatusZeroAd = 0;
    static final int StatusOneAd = 1;
    static final int StatusTwoAd = 2;
    static final int StatusZeroAe = 0;
    static final int StatusOneAe = 1;
    static final int StatusTwoAe = 2;
    static final int StatusThreeAe = 3;
    static final int StatusFourAe = 4;
    /**
     * Group Af runs from 0 to 8, nine values.
     */
    static final int StatusZeroAf = 0;
    static final int StatusOneAf = 1;
    static final int StatusTwoAf = 2;
    static final int StatusThreeAf = 3;
    static final int StatusFourAf = 4;
    static final int StatusFiveAf = 5;
    static final int StatusSixAf = 6;
    static final int StatusSevenAf = 7;
    static final int StatusEightAf = 8;
    static final int StatusZeroAg = 0;
    static final int StatusOneAg = 1;
    static final int StatusTwoAg = 2;
    static final int StatusZeroAh = 0;
    static final int StatusOneAh = 1;
    static final int StatusTwoAh = 2;
    static final int StatusThreeAh = 3;
    static final int StatusFourAh = 4;
    static final int StatusFiveAh = 5;
    static final int StatusSixAh = 6;
    static final int StatusSevenAh = 7;
    static final int StatusEightAh = 8;
    static final int StatusNineAh = 9;
    /**
     * StatusNegNinetyNine is the lowest value here and equals no other constant, including
     * StatusNegOne.
     */
    static final int StatusNegNinetyNine = -99;
}
