/*
 * Stand-in for the embedded module that owns game state 19; the module's code is not in the
 * repository. GameScreen.loadAppProperties initialises it and hideNotify/showNotify suspend and
 * resume it while state 19 is shown. It only keeps what it is given and its suspended flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

final class EmbeddedModule {
    static MIDlet midlet;
    static Canvas canvas;
    static int width;
    static int height;
    static boolean suspended;

    static void init(MIDlet owner, Canvas screen, int screenWidth, int screenHeight) {
        midlet = owner;
        canvas = screen;
        width = screenWidth;
        height = screenHeight;
    }

    static void setSuspended(boolean value) {
        suspended = value;
    }
}
