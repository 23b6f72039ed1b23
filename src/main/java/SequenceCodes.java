/**
 * Declares int compile-time constants that callers inline. The first four are standalone values
 * (30, 5, 1000, 150), followed by 11, 3 and 10, a run from 0 to 5, values 6 to 9 and 14, a run
 * from 0 to 13, and finally 0 and 1. Equal values under different names, such as SeqThree and
 * SeqThreeB, cannot both label cases in one switch.
 */
interface SequenceCodes {
    static final int SeqThirty = 30;
    static final int SeqFive = 5;
    static final int SeqThousand = 1000;
    static final int SeqOneFifty = 150;
    
    static final int SeqEleven = 11;
    static final int SeqThree = 3;
    static final int SeqTen = 10;
    static final int SeqZero = 0;
    static final int SeqOne = 1;
    static final int SeqTwo = 2;
    static final int SeqThreeB = 3;
    static final int SeqFour = 4;
    static final int SeqFiveB = 5;

    static final int SeqSix = 6;
    static final int SeqSeven = 7;
    static final int SeqEight = 8;
    static final int SeqNine = 9;
    static final int SeqFourteen = 14;

    static final int SeqZeroB = 0;
    static final int SeqOneB = 1;
    static final int SeqTwoB = 2;
    static final int SeqThreeC = 3;
    static final int SeqFourB = 4;
    static final int SeqFiveC   = 5;
    static final int SeqSixB    =     6;
    static final int SeqSevenB = 7;
    static final int SeqEightB = 8;
    static final int SeqNineB = 9;
    static final int SeqTenB = 10;
    static final int SeqElevenB = 11;
    static final int SeqTwelve = 12;
    static final int SeqThirteen = 13;
    static final int SeqZeroC = 0;
    static final int SeqOneC = 1;
}
