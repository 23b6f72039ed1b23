/*
 * MIDlet entry point. startApp creates and starts a single GameScreen on its first call, then
 * passes show and hide notifications on to it, and destroyApp resets GameCanvas state once an
 * engine exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftIMRT extends MIDlet {
  static GameScreen gameEngine;
  static GloftIMRT app;
  
  public GloftIMRT() {
    app = this;
  }
  
  public void startApp() {
    if (gameEngine == null) {
      gameEngine = new GameScreen(this, Display.getDisplay(this));
      gameEngine.start();
    }

    gameEngine.showNotify();
  }

  public void pauseApp() {
    gameEngine.hideNotify();
  }

  public void destroyApp(boolean unconditional) {
    if (gameEngine != null) {
      GameCanvas.resetState();
    }
  }
}
