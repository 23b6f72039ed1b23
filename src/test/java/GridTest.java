import static org.junit.Assert.*;

import org.junit.Test;

/** The collision grid of level 0 (m10/m11 group 0: floor inside a wall border, 48 x 15 cells). */
public class GridTest {

   @Test
   public void loaderBuildsGridAndCellTestsReadIt() {
      GameScreen.tileDataA = new byte[]{0, 0, 2};
      GameScreen.rocketList = new Entity[0];
      // Loader ops 11 (tile grid) and 12 (collision flags: code 0 floor = 1, code 12 wall = 2).
      GameScreen.startScript(new int[][]{{11}, {12}}, false, 0, 100);
      GameEngine.runScriptStep();
      GameEngine.runScriptStep();
      assertEquals(48, GameScreen.levelTiles.length);
      assertEquals(15, GameScreen.levelTiles[0].length);

      assertTrue("wall at the left border", GameEngine.isCellFlaggedGlobal(23, 100, 2));
      assertFalse(GameEngine.isCellFlaggedGlobal(24, 100, 2));
      assertTrue("floor", GameEngine.isCellFlaggedGlobal(24, 100, 1));

      // The last column, 47, starts at x 1128: a box reaching it by its last pixel hits the wall.
      assertFalse(GameEngine.anyCellInRect(1100, 100, 28, 30, 2));
      assertTrue(GameEngine.anyCellInRect(1100, 100, 29, 30, 2));
   }
}
