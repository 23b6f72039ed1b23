/**
 * Declares no members; implementing it only tags a class, testable with instanceof.
 */
public interface Marker {

}
