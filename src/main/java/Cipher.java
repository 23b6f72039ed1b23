/**
 * The path planner of GameEngine.planPathStep: shortest 4-neighbour paths over the 10x7 window
 * GameScreen.tempBytesA (cell col + 10 * row, 1 = blocked). The start cell may be blocked (the
 * unit stands on it). Entry getCount() - 1 is the first step from the start, entry 0 the goal.
 */
final class Cipher {
   // direction index as GameEngine.directionToIndex: 0 up, 1 down, 2 left, 3 right
   private static final int[] STEP_COL = new int[]{0, 0, -1, 1};
   private static final int[] STEP_ROW = new int[]{-1, 1, 0, 0};
   // 1 + steps from the goal, 0 = not reached
   private final byte[] dist = new byte[70];
   private final byte[] queue = new byte[70];
   private final byte[] cols = new byte[70];
   private final byte[] rows = new byte[70];
   private int count;

   /**
    * Searches outward from the goal until the start is reached, then walks back from the start,
    * keeping its direction while that stays on a shortest path; the first direction is dirIdx.
    */
   void planStep(int startCol, int startRow, int dirIdx, int goalCol, int goalRow) {
      int start = startCol + 10 * startRow;
      int goal = goalCol + 10 * goalRow;
      for (int i = 0; i < 70; ++i) {
         dist[i] = 0;
      }

      dist[goal] = 1;
      queue[0] = (byte)goal;
      for (int head = 0, tail = 1; head < tail && dist[start] == 0; ++head) {
         int cell = queue[head];
         for (int d = 0; d < 4; ++d) {
            int next = neighbour(cell, d);
            if (next >= 0 && dist[next] == 0 && (GameScreen.tempBytesA[next] == 0 || next == start)) {
               dist[next] = (byte)(dist[cell] + 1);
               queue[tail++] = (byte)next;
            }
         }
      }

      count = dist[start] > 0 ? dist[start] - 1 : 0;
      int cell = start;
      int d = dirIdx;
      for (int i = count - 1; i >= 0; --i) {
         int next = neighbour(cell, d);
         if (next < 0 || dist[next] != dist[cell] - 1) {
            d = 0;
            while ((next = neighbour(cell, d)) < 0 || dist[next] != dist[cell] - 1) {
               ++d;
            }
         }

         cols[i] = (byte)(next % 10);
         rows[i] = (byte)(next / 10);
         cell = next;
      }
   }

   // The cell one step in direction d, or -1 outside the window.
   private static int neighbour(int cell, int d) {
      int col = cell % 10 + STEP_COL[d];
      int row = cell / 10 + STEP_ROW[d];
      return col >= 0 && col < 10 && row >= 0 && row < 7 ? col + 10 * row : -1;
   }

   int getCount() {
      return count;
   }

   int getCol(int i) {
      return cols[i];
   }

   int getRow(int i) {
      return rows[i];
   }
}
