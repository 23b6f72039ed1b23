import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Through the game, one game start: level 0 to level 1 with the upgrade level 0 granted, save and
 * continue, the game's end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

   @BeforeClass
   public static void start() {
      Phone.start();
      Phone.newGame();
   }

   @Test
   public void t1_finishesLevelAndLoadsNext() {
      Phone.playToExit(90);
      Phone.load();
      Phone.assertAtLevelStart(1);
   }

   @Test
   public void t2_upgradeOfLevel0Owned() {
      // Level 0's dialogue grants upgrade 5, pending (256) until the level ends, then owned (32).
      assertEquals("owned", 32, Entity.stateFlags & (32 | 256));
      assertEquals("applied to the player", 2, Phone.player().attrs[3]);
      assertEquals("saved", 32, GameEngine.readShortLE(GameEngine.readRecordStore(1), 3) & (32 | 256));
   }

   @Test
   public void t3_savesAndContinues() {
      assertEquals("saved level", 1, GameEngine.readRecordStore(1)[0]);
      Phone.press(Phone.PAUSE);
      Phone.waitFor("pause menu", () -> Phone.in(4, 1), 5);
      Phone.choose(9);
      Phone.waitFor("leave prompt", () -> Phone.in(4, 4), 5);
      Phone.choose(11);
      Phone.waitFor("main menu", () -> Phone.in(4, 0), 30);
      // Loader script 4 runs on in the menu: its last rows give back the menus' particle 1.
      Phone.waitFor("particle 1", () -> GameScreen.particles[1] != null, 5);
      assertEquals("Continue first", 2, Phone.item());
      Phone.choose(2);
      Phone.load();
      assertEquals("level", 1, GameScreen.mapWidth);
   }

   @Test
   public void t4_finishesGame() {
      Phone.playToExit(30);
      assertEquals("flag 1 of the question's yes", 1, GameScreen.soundParams[1 * 6 + 4]);
      Phone.waitFor("main menu", () -> Phone.in(4, 0), 30);
      assertEquals("no saved game", -1, GameEngine.readRecordStore(1)[0]);
      assertEquals("no Continue", 10, Phone.item());
   }
}
