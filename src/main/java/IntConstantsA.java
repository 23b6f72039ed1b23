// インターフェースで、定数定義。
// static final は、すべてのメンバーに対して追加されます。
interface IntConstantsA {
    /**
     * Code00 to Code17 run from 0 through 17 with no gaps, eighteen values, so an int v equals one
     * of them exactly when 0 <= v <= 17.
     */
    static final int Code00 = 0;
    static final int Code01 = 1;
    static final int Code02 = 2;
    static final int Code03 = 3;
    static final int Code04 = 4;
    static final int Code05 = 5;
    static final int Code06 = 6;
    static final int Code07 = 7;
    static final int Code08 = 8;
    static final int Code09 = 9;
    static final int Code10 = 10;
    static final int Code11 = 11;
    static final int Code12 = 12;
    static final int Code13 = 13;
    static final int Code14 = 14;
    static final int Code15 = 15;
    static final int Code16 = 16;
    static final int Code17 = 17;

    /**
     * CodeMaskA is 0x1ff | 0x800, bits 0 to 8 plus bit 11, so it contains every bit of CodeMaskB
     * and x & CodeMaskA keeps whatever x & CodeMaskB keeps.
     */
    static final int CodeMaskA = 0x9ff;
    /**
     * CodeMaskB keeps the low five bits, giving 0 to 31; it shares no bit with CodeMaskC, so x &
     * CodeMaskB and x & CodeMaskC read disjoint bits of the same int.
     */
    static final int CodeMaskB = 0x1f;
    /**
     * CodeMaskC sets bits 5 to 10 and 12 to 16 but leaves bit 11 clear, so it overlaps CodeMaskA
     * only in bits 5 to 8.
     */
    static final int CodeMaskC = 0x1f7e0;
    /**
     * CodeMaskD is CodeMaskE plus bit 10 (0x5600 - 0x5200 = 0x400), so whenever (x & CodeMaskD) ==
     * CodeMaskD holds, (x & CodeMaskE) == CodeMaskE holds too, but not the other way round.
     */
    static final int CodeMaskD = 0x5600;
    static final int CodeMaskE = 0x5200;

    /**
     * CodeNegOne is the only negative value in this interface, so it never equals any other
     * constant declared here.
     */
    static final int CodeNegOne = -1;
    static final int CodeZeroA = 0;
    static final int CodeOneA = 1;
    static final int CodeTwoA = 2;

    /**
     * Many groups below restart at 0, so names from different groups compare equal; a switch can
     * use only one name per value, because two case labels with the same value do not compile.
     */
    static final int CodeZeroB = 0;
    static final int CodeOneB = 1;
    static final int CodeTwoB = 2;
    static final int CodeThreeB = 3;
    static final int CodeFourB = 4;
    static final int CodeFiveB = 5;

    /**
     * CodeLimitA and CodeLimitB both equal 250 but are separate names; because constants are
     * inlined, changing one reaches other classes only after they are recompiled.
     */
    static final int CodeLimitA = 250;

    static final int CodeZeroC = 0;
    static final int CodeOneC = 1;
    static final int CodeTwoC = 2;
    static final int CodeThreeC = 3;

    static final int CodeZeroD = 0;
    static final int CodeOneD = 1;

    static final int CodeZeroE = 0;
    static final int CodeOneE = 1;
    static final int CodeTwoE = 2;
    static final int CodeThreeE = 3;
    static final int CodeFourE = 4;
    static final int CodeFiveE = 5;
    static final int CodeSixE = 6;

    static final int CodeLimitB = 250;

    static final int CodeZeroF = 0;

    static final int CodeOneF = 1;
    static final int CodeTwoF = 2;
    static final int CodeThreeF = 3;

    static final int CodeZeroG = 0;
    static final int CodeOneG = 1;
    static final int CodeTwoG = 2;
    static final int CodeThreeG = 3;

    static final int CodeZeroH = 0;
    static final int CodeOneH = 1;
    static final int CodeTwoH = 2;
    static final int CodeThreeH = 3;
    static final int CodeFourH = 4;
    static final int CodeFiveH = 5;
    static final int CodeSixH = 6;

    /**
     * CodeZeroI to CodeTwentyI run from 0 through 20 without gaps, 21 values.
     */
    static final int CodeZeroI = 0;
    static final int CodeOneI = 1;
    static final int CodeTwoI = 2;
    static final int CodeThreeI = 3;
    static final int CodeFourI = 4;
    static final int CodeFiveI = 5;
    static final int CodeSixI = 6;
    static final int CodeSevenI = 7;
    static final int CodeEightI = 8;
    static final int CodeNineI = 9;
    static final int CodeTenI = 10;
    static final int CodeElevenI = 11;
    static final int CodeTwelveI = 12;
    static final int CodeThirteenI = 13;
    static final int CodeFourteenI = 14;
    static final int CodeFifteenI = 15;
    static final int CodeSixteenI = 16;
    static final int CodeSeventeenI = 17;
    static final int CodeEighteenI = 18;
    static final int CodeNineteenI = 19;
    static final int CodeTwentyI = 20;

    static final int CodeZeroJ = 0;
    static final int CodeOneJ = 1;

    /**
     * CodeCountA and CodeCountB sit between CodeOneJ and CodeTwoJ but are not part of that 0, 1, 2
     * run.
     */
    static final int CodeCountA = 172;
    static final int CodeCountB = 104;

    static final int CodeTwoJ = 2;

    static final int CodeZeroK = 0;
    static final int CodeZeroL = 0;
    static final int CodeZeroM = 0;
    static final int CodeOneM = 1;
    /**
     * Group M lists 0, 1, 2 and 4 but has no 3, so a value of 3 matches none of its names.
     */
    static final int CodeTwoM = 2;
    static final int CodeFourM = 4;
    /**
     * CodeFourN and CodeSixteenN are 4 and 16; there is no N name for any value between them.
     */
    static final int CodeFourN = 4;
    static final int CodeSixteenN = 16;
    static final int CodeCountC = 112;
    static final int CodeCountD = 64;
    static final int CodeCountE = 72;
    static final int CodeThreeO = 3;
    static final int CodeZeroP = 0;
    static final int CodeOneP = 1;
    static final int CodeTwoP = 2;
    static final int CodeZeroQ = 0;
    static final int CodeOneQ = 1;
    static final int CodeTwoQ = 2;
    static final int CodeThreeQ = 3;
    static final int CodeFourQ = 4;
    static final int CodeFiveQ = 5;
    static final int CodeZeroR = 0;
    static final int CodeOneR = 1;
    static final int CodeZeroS = 0;
    static final int CodeOneS = 1;
    /**
     * CodeZeroT to CodeSevenT run from 0 through 7 without gaps, eight values.
     */
    static final int CodeZeroT = 0;
    static final int CodeOneT = 1;
    static final int CodeTwoT = 2;
    static final int CodeThreeT = 3;
    static final int CodeFourT = 4;
    static final int CodeFiveT = 5;
    static final int CodeSixT = 6;
    static final int CodeSevenT = 7;
    static final int CodeZeroU = 0;
    static final int CodeOneU = 1;
    static final int CodeTwoU = 2;
    static final int CodeZeroV = 0;
    static final int CodeOneV = 1;
    static final int CodeZeroW = 0;
    static final int CodeOneW = 1;
    static final int CodeZeroX = 0;
    static final int CodeOneX = 1;
    static final int CodeTwoX = 2;
    static final int CodeZeroY = 0;
    static final int CodeOneY = 1;
    /**
     * Group Z holds only 0 and 2, so a value of 1 has no Z name.
     */
    static final int CodeZeroZ = 0;
    static final int CodeTwoZ = 2;
}
