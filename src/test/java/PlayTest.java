import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game, one game start: into play, move, the dialogue, a fight, pause and resume. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

   @BeforeClass
   public static void start() {
      Phone.start();
      Phone.toMainMenu();
   }

   @Test
   public void t1_newGameToPlay() {
      Phone.choose(3);
      Phone.load();
      assertEquals("level", 0, GameScreen.mapWidth);
      assertEquals(60, Phone.x());
      assertEquals("HP", 100 << 14, Phone.player().attrs[13]);
   }

   @Test
   public void t2_moves() {
      int y = Phone.player().view.getPosY();
      Phone.hold(Phone.RIGHT, 300);
      Phone.sleep(200);
      assertTrue("right: x " + Phone.x(), Phone.x() > 60);
      Phone.hold(Phone.DOWN, 300);
      Phone.sleep(200);
      assertTrue("down", Phone.player().view.getPosY() > y);
   }

   @Test
   public void t3_dialogueOpensAndAdvances() {
      // Level 0's dialogue opens as the player walks into x 144 to 192.
      Phone.waitFor("dialogue", () -> { Phone.hold(Phone.RIGHT, 100); return Phone.in(7, 1); }, 10);
      Phone.sleep(1000);
      assertTrue("waits for OK", Phone.in(7, 1));
      Phone.press(Phone.OK);
      assertTrue("all shown", GameScreen.trialMode);
      Phone.waitFor("dialogue closed", () -> { Phone.press(Phone.OK); return Phone.in(7, 0); }, 5);
   }

   @Test
   public void t4_attackBeatsEnemy() {
      Entity unit = GameScreen.rocketList[0];
      assertTrue(GameLogic.canAct(unit));
      Phone.fight(unit, 30);
      assertEquals("kills", 1, GameScreen.kills);
   }

   @Test
   public void t5_pausesAndResumes() {
      int x = Phone.x();
      GloftIMRT.gameEngine.hideNotify();
      assertTrue("pause menu", Phone.in(4, 1));
      assertTrue("loop paused", GameCanvas.paused);
      GloftIMRT.gameEngine.showNotify();
      assertFalse("loop runs", GameCanvas.paused);
      Phone.choose(8);
      Phone.waitFor("play", () -> Phone.in(7, 0), 5);
      assertEquals(x, Phone.x());
   }
}
