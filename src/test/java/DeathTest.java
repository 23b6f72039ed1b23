import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Hits and dying, one game start: the life bar, retry the level, then quit to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {

   @BeforeClass
   public static void start() {
      Phone.start();
      Phone.newGame();
   }

   /** With one hit of life left, the player waits for level 0's unit to the prompt. */
   static void die() {
      Phone.player().attrs[13] = 10 << 14;
      backToUnit("death prompt", () -> Phone.in(4, 8));
   }

   /** The player waits for done with its back to level 0's unit. */
   static void backToUnit(String what, BooleanSupplier done) {
      Phone.waitFor(what, () -> {
         Entity unit = GameScreen.rocketList[0];
         if (Phone.in(7, 1)) {
            Phone.press(Phone.OK);
         } else if (unit.view.getPosX() - Phone.x() > 60) {
            Phone.hold(Phone.RIGHT, 100);
         } else if (Entity.facing != 1032) {
            // A hit from ahead is guarded.
            Phone.press(Phone.LEFT);
         }
         return done.getAsBoolean();
      }, 40);
   }

   @Test
   public void t0_lifeBarShrinksWhenHit() {
      // The life bar's fill, the last bar painted, is 100 pixels at full life.
      assertEquals(100, GameScreen.layoutShorts[2]);
      int life = Phone.player().attrs[13];
      backToUnit("a hit", () -> Phone.player().attrs[13] < life);
      Phone.sleep(300);
      assertTrue("fill " + GameScreen.layoutShorts[2], GameScreen.layoutShorts[2] < 100);
   }

   @Test
   public void t1_diesAndRetries() {
      die();
      assertEquals(0, Phone.player().attrs[13]);
      Phone.choose(28);
      Phone.load();
      Phone.assertAtLevelStart(0);
   }

   @Test
   public void t2_diesAndQuits() {
      die();
      Phone.choose(29);
      Phone.waitFor("main menu", () -> Phone.in(4, 0), 30);
   }
}
