/**
 * Boolean switches in which only FLAG_01 is true and FLAG_02 to FLAG_14 are false, plus an int
 * count of 1.
 */
interface FeatureFlags {
    boolean FLAG_01 = true;
    boolean FLAG_02 = false;
    boolean FLAG_03 = false;
    boolean FLAG_04 = false;
    boolean FLAG_05 = false;
    boolean FLAG_06 = false;
    boolean FLAG_07 = false;
    boolean FLAG_08 = false;
    boolean FLAG_09 = false;
    boolean FLAG_10 = false;
    boolean FLAG_11 = false;
    boolean FLAG_12 = false;
    boolean FLAG_13 = false;
    boolean FLAG_14 = false;
    int count = 1;
}
