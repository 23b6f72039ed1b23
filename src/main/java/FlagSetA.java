/**
 * Declares int compile-time constants that callers inline. FlagA, FlagC and FlagD2 all equal 2,
 * and FlagD0 to FlagD7, FlagE and FlagB together cover 0 through 9.
 */
interface FlagSetA {
    static final int FlagA = 2;
    static final int FlagB = 9;
    static final int FlagC = 2;
    static final int FlagD0 = 0;
    static final int FlagD1 = 1;
    static final int FlagD2 = 2;
    static final int FlagD3 = 3;
    static final int FlagD4 = 4;
    static final int FlagD5 = 5;
    static final int FlagD6 = 6;
    static final int FlagD7 = 7;
    static final int FlagE = 8;
    static final int FlagF0 = 0;
    static final int FlagF1 = 1;
}
