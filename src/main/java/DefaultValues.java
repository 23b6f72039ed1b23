/**
 * Holds one default, 60, which javac inlines into every reader.
 */
interface DefaultValues {

    public static final int DEFAULT_60 = 60;
}
