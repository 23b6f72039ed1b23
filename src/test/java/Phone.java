import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

/**
 * The MIDlet GloftIMRT in MicroEmulator's headless host, played by keys sent to its canvas; the
 * tests read the game's own state. The game runs at 10 frames a second.
 */
class Phone {
   static final int UP = 50, LEFT = 52, OK = 53, RIGHT = 54, DOWN = 56, PAUSE = -6, BACK = -7;

   /** Starts the MIDlet and waits for the title's "press a key". */
   static void start() {
      final String[] args = {"--resizableDevice", "480", "360", "--propertiesjad", "GloftIMRT.jad", "--rms", "memory",
            "--appclassloader", "system", "GloftIMRT"};
      org.microemu.app.Headless.main(args);
      waitFor("the title", () -> in(3, 1), 60);
   }

   static boolean in(int state, int sub) {
      return GameScreen.gameState == state && GameScreen.subState == sub;
   }

   static String state() {
      return "state " + GameScreen.gameState + "/" + GameScreen.subState;
   }

   static void waitFor(String what, BooleanSupplier done, int seconds) {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail(what + ": not after " + seconds + " s (" + state() + ")");
         }
         sleep(20);
      }
   }

   static void sleep(int ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /** A tap: down for a bit more than a frame, then up. */
   static void press(int key) {
      hold(key, 150);
      sleep(150);
   }

   static void hold(int key, int ms) {
      GloftIMRT.gameEngine.keyPressed(key);
      sleep(ms);
      GloftIMRT.gameEngine.keyReleased(key);
   }

   static int item() {
      return GameScreen.compactedScript[GameScreen.menuIndex];
   }

   /** Moves the menu cursor down to item id and selects it. */
   static void choose(int id) {
      for (int i = 0; item() != id; ++i) {
         if (i > 12) {
            fail("no item " + id + " in menu " + GameScreen.menuId);
         }
         press(DOWN);
      }
      press(OK);
   }

   /** Title to the main menu. */
   static void toMainMenu() {
      press(OK);
      waitFor("main menu", () -> in(4, 0), 10);
   }

   /** Title, main menu, New game, into play. */
   static void newGame() {
      toMainMenu();
      choose(3);
      load();
   }

   /** Through the loading screen, OK at its wait, into play. */
   static void load() {
      long end = System.currentTimeMillis() + 60000;
      while (GameScreen.gameState != 7) {
         if (System.currentTimeMillis() > end) {
            fail("not in play after 60 s (" + state() + ")");
         }
         if (GameScreen.gameState == 2) {
            press(OK);
         } else {
            sleep(100);
         }
      }
      // The OK that left the wait may start an attack.
      waitFor("the player standing", () -> Entity.phase == 0, 5);
   }

   /** Play has just started level: the player where it begins, x 60, with full life. */
   static void assertAtLevelStart(int level) {
      assertEquals("level", level, GameScreen.mapWidth);
      assertEquals(60, x());
      assertEquals("HP", 100 << 14, player().attrs[13]);
   }

   static Entity player() {
      return GameScreen.cameraTarget;
   }

   static int x() {
      return player().view.getPosX();
   }

   /** Beats unit: steps toward it and hits it until it cannot act any more. */
   static void fight(Entity unit, int seconds) {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (GameLogic.canAct(unit)) {
         if (System.currentTimeMillis() > end || GameScreen.gameState != 7) {
            fail("the unit still stands (" + state() + ", HP " + (player().attrs[13] >> 14) + ")");
         }
         fightStep(unit);
      }
   }

   /**
    * One step toward unit, or a hit when it stands in front; while it attacks, the player stands
    * facing it, which guards. A step is a frame's walk, about 22 pixels, and turns the player:
    * too close to turn toward the unit, the player steps away first, or past it at a wall.
    */
   static void fightStep(Entity unit) {
      int dx = unit.view.getPosX() - x();
      int dy = unit.view.getPosY() - player().view.getPosY();
      int toward = dx > 0 ? RIGHT : LEFT;
      if (Math.abs(dy) > 20) {
         hold(dy > 0 ? DOWN : UP, 100);
      } else if (Math.abs(dx) > 55) {
         hold(toward, 100);
      } else if (Entity.facing != (dx > 0 ? 4112 : 1032)) {
         int x = x();
         hold(Math.abs(dx) >= 30 ? toward : toward == RIGHT ? LEFT : RIGHT, 100);
         if (x() == x) {
            hold(toward, 100);
         }
      } else if (unit.attrs[4] == 1) {
         sleep(100);
      } else {
         press(OK);
      }
   }

   /**
    * Plays on to the level's exit: reads the dialogue, fights the nearest unit, walks right; after
    * a death (rare: two units can strike at once) it retries the level.
    */
   static void playToExit(int seconds) {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (GameScreen.gameState != 15) {
         if (System.currentTimeMillis() > end) {
            fail("no level end after " + seconds + " s (" + state() + ", x " + x() + ")");
         } else if (GameScreen.gameState == 12) {
            sleep(100);
         } else if (in(4, 8)) {
            choose(28);
            load();
         } else if (in(4, 12)) {
            // A level script asks whether to end the level: yes.
            choose(11);
         } else if (GameScreen.gameState != 7) {
            fail("left play (" + state() + ")");
         } else if (in(7, 1)) {
            press(OK);
         } else {
            playStep();
         }
      }
   }

   // Fights the nearest unit that can act (state 7: waiting for the arena, or gone), or walks right
   // at the height of the exits' boxes (y 144 to 216).
   private static void playStep() {
      Entity unit = null;
      int near = 300;
      for (int i = 0; i < GameScreen.rocketList.length; ++i) {
         Entity u = GameScreen.rocketList[i];
         int d = Math.abs(u.view.getPosX() - x()) + Math.abs(u.view.getPosY() - player().view.getPosY());
         if (u.attrs[4] != 7 && GameLogic.canAct(u) && d < near) {
            unit = u;
            near = d;
         }
      }
      int dy = player().view.getPosY() - 180;
      if (unit != null) {
         fightStep(unit);
      } else {
         hold(Math.abs(dy) > 30 ? (dy > 0 ? UP : DOWN) : RIGHT, 100);
      }
   }
}
