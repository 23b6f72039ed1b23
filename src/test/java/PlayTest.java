/*
 * Plays one emulated game through level 0 in a fixed order, each test starting where the last one
 * left the player: it enters play, walks, reads the dialogue, beats unit 0, pauses, trips the
 * switch, then talks and uses a station. The name-ascending sort keeps that order, since start
 * launches the MIDlet only once for the class. Assertions read the game's static state directly.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game, one game start: into play, move, the dialogue, a fight, pause and resume, a switch,
 * talk and use.
 */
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
      Phone.assertAtLevelStart(0);
   }

   @Test
   public void t2_moves() {
      int y = Phone.player().view.getPosY();
      Phone.hold(Phone.RIGHT, 300);
      // At 10 frames a second, the pause lets the last held frame's move land before the position
      // is read.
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
      // A second later the dialogue is still open, so it waits for a key and does not close on a
      // timer.
      assertTrue("waits for OK", Phone.in(7, 1));
      Phone.press(Phone.OK);
      // The first OK shows the whole page at once; later OKs page on until play (7, 0) returns.
      assertTrue("all shown", GameScreen.pageShown);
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
      // hideNotify both opens the pause menu and stops the loop; showNotify restarts the loop but
      // leaves the menu open, so item 8 is chosen to resume.
      assertTrue("pause menu", Phone.in(4, 1));
      assertTrue("loop paused", GameCanvas.paused);
      GloftIMRT.gameEngine.showNotify();
      assertFalse("loop runs", GameCanvas.paused);
      Phone.choose(8);
      Phone.waitFor("play", () -> Phone.in(7, 0), 5);
      // An unchanged x shows that the player did not move while paused.
      assertEquals(x, Phone.x());
   }

   @Test
   public void t6_switchBlinksAndToggles() {
      int[] sw = GameScreen.dropList[4].attrs;
      Phone.waitFor("blink on", () -> sw[12] == 1, 2);
      // The two waits see the blink go on and then off, so it blinks before use.
      Phone.waitFor("blink off", () -> sw[12] == 0, 2);
      assertFalse(GameEngine.isTableFlagSet(1));
      // Onto its box, x 240 to 288, y 264 to 312: its block sets flag 1, its one use is spent.
      walk(() -> Phone.x() < 240 ? Phone.RIGHT : Phone.x() > 288 ? Phone.LEFT : Phone.DOWN, () -> sw[0] == 0);
      assertTrue("flag 1", GameEngine.isTableFlagSet(1));
      int blink = sw[12];
      // Half a second is five frames with no change in the blink value.
      Phone.sleep(500);
      assertEquals("blinks no more", blink, sw[12]);
   }

   @Test
   public void t7_talksToOneAndUsesAnother() {
      Entity talker = GameScreen.coinList[0];
      Entity station = GameScreen.pickupList[0];
      walk(() -> Phone.UP, () -> Phone.player().view.getPosY() <= 200);
      walk(() -> Phone.LEFT, () -> Phone.x() <= 52);
      walk(() -> Phone.DOWN, () -> GameScreen.ringObject == talker);
      Phone.press(Phone.OK);
      Phone.waitFor("its dialogue", () -> Phone.in(7, 1), 5);
      assertEquals("its block", talker.attrs[6], GameScreen.ringsToFree);
      Phone.waitFor("dialogue closed", () -> { Phone.press(Phone.OK); return Phone.in(7, 0); }, 5);
      // Life is lowered to half so that the refill to attrs[17] shows.
      Phone.player().attrs[13] = 50 << 14;
      walk(() -> Phone.RIGHT, () -> Phone.x() >= 96);
      walk(() -> Phone.DOWN, () -> GameScreen.ringObject == station);
      Phone.press(Phone.OK);
      Phone.waitFor("used", () -> station.attrs[8] == 0, 5);
      assertEquals("life refilled", Phone.player().attrs[17], Phone.player().attrs[13]);
   }

   // Steps, each a frame's walk toward key, until done; then stands.
   private static void walk(IntSupplier key, BooleanSupplier done) {
      Phone.waitFor("a walk", () -> {
         // done is checked before each step, so no key is held once the goal is reached.
         if (!done.getAsBoolean()) {
            Phone.hold(key.getAsInt(), 100);
         }
         return done.getAsBoolean();
      }, 15);
      Phone.waitFor("standing", () -> Entity.phase == 0, 2);
   }
}
