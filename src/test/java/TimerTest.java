/*
 * Walks one timer slot through its whole life: taking it, reading elapsed time, pausing, resuming
 * and freeing it. The test sets GameScreen.lastFrameTime by hand, so each expected value is plain
 * frame-clock arithmetic.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The timer table: a start time on the frame clock, the elapsed time negated while paused, -1 free. */
public class TimerTest {

   @Test
   public void timerRunsPausesResumesAndFrees() {
      // Starting from an empty table makes slot 0 the first one handed out.
      GameScreen.clearTimestamps();
      GameScreen.lastFrameTime = 1000;
      int t = GameEngine.getTimerSlot();
      assertEquals(0, t);
      assertEquals("the next slot", 1, GameEngine.getTimerSlot());
      GameScreen.lastFrameTime = 1500;
      assertEquals(500, GameEngine.getTimerElapsed(t));

      GameController.pauseTimer(t);
      assertTrue(GameEngine.isTimerPaused(t));
      GameScreen.lastFrameTime = 9000;
      assertEquals("stopped while paused", 500, GameEngine.getTimerElapsed(t));

      GameController.resumeTimer(t);
      assertFalse(GameEngine.isTimerPaused(t));
      GameScreen.lastFrameTime = 9200;
      // That is the 500 counted before the pause plus 200 since resuming at 9000; the paused
      // stretch adds nothing.
      assertEquals("runs on from 500", 700, GameEngine.getTimerElapsed(t));

      GameController.markTimerCleared(t);
      assertFalse(GameEngine.isTimerActive(t));
      assertEquals(0, GameEngine.getTimerElapsed(t));
      // Slot 1 is still held, so the freed slot 0 comes back.
      assertEquals("the freed slot again", t, GameEngine.getTimerSlot());
   }
}
