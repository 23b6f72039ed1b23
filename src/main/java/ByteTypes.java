/**
 * Seven byte codes, TYPE_1 to TYPE_7, each equal to its number.
 */
public interface ByteTypes {
    byte TYPE_1 = 1;
    byte TYPE_2 = 2;
    byte TYPE_3 = 3;
    byte TYPE_4 = 4;
    byte TYPE_5 = 5;
    byte TYPE_6 = 6;
    byte TYPE_7 = 7;

}
