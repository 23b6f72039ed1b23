/**
 * Callback interface: calls with no arguments, and calls that receive an int, a Source, or a
 * Source with an int or boolean.
 */
public interface Handler {
    void onIndex(int i);
    void onStart();
    void onStop();
    void onFirst(Source s);
    void onSecond(Source s);
    void onThird(Source s);
    void onFourth(Source s);
    void onPause();
    void onResume();
    void onFifth(Source s);
    void onUpdate(int i);
    void onFirstAt(Source s, int i);
    void onFirstFlag(Source s, boolean flag);
    void onSixth(Source s);
    void onClose(int i);
    void onReset();
}
