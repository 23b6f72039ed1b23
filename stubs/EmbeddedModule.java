/*
 * Stand-in for the embedded module that owns game state 19; the module's code is not in the
 * repository. GameScreen.loadAppProperties initialises it, hideNotify/showNotify suspend and
 * resume it while state 19 is shown, and GameStateMachine hands it each frame of state 19. It
 * keeps what it is given and its suspended flag, draws a plain screen and ends on a key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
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

    /** A frame of state 19; true once the module is done, which a pressed key makes it. */
    static boolean update(int pressedKeys) {
        return pressedKeys != 0;
    }

    static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
    }
}
