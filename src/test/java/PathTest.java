import static org.junit.Assert.*;

import org.junit.Test;

/** The path planner: shortest 4-neighbour paths around blocked cells, kept in a path slot. */
public class PathTest {

   @Test
   public void pathGoesAroundWall() {
      // 20 x 10 floor cells with a wall in column 5, rows 2 to 4; the path slots as play starts them.
      GameScreen.collisionGrid = new short[20][10];
      for (int row = 2; row <= 4; ++row) {
         GameScreen.collisionGrid[5][row] = 2;
      }
      GameScreen.dropList = new Entity[0];
      GameStateMachine.startPlay();

      // From cell (3, 3) to cell (7, 3), facing right: 4 steps straight, 8 around the wall.
      int slot = GameEngine.planPathStep(3 * 24 + 12, 3 * 24 + 12, 4112, 7 * 24, 3 * 24);
      assertEquals(0, slot);
      int col = 3, row = 3, steps = 0;
      do {
         int nextCol = GameEngine.getPathTargetX(slot) / 24, nextRow = GameEngine.getPathTargetY(slot) / 24;
         assertEquals("one cell a step", 1, Math.abs(nextCol - col) + Math.abs(nextRow - row));
         assertEquals("not through the wall", 0, GameScreen.collisionGrid[nextCol][nextRow]);
         col = nextCol;
         row = nextRow;
         ++steps;
      } while (!GameEngine.advanceAnimSlot(slot));
      assertEquals(8, steps);
      assertEquals(7, col);
      assertEquals(3, row);
   }
}
