import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text layout with font 0 of /m1: a letter is 6 pixels wide, a space 5, a digit 6, and 2 pixels
 * follow each character but a line's last.
 */
public class TextLayoutTest {
   static GraphicsUtils[] fonts = {new GraphicsUtils()};

   @BeforeClass
   public static void loadFont() {
      GameController.loadResourceFile("/m1");
      GraphicsUtils.charMap = GameEngine.readResourceChunk(0);
      fonts[0].loadData(GameEngine.readResourceChunk(1), 0);
   }

   /** Lays text out in lines of at most width pixels, pages of at most 40 pixels (two lines). */
   static void layout(String text, int width) {
      byte[] bytes = text.getBytes();
      GameScreen.lineIndex = 0;
      GameScreen.textAlignMode = 0;
      GameScreen.textSpriteC = 0;
      GameEngine.layoutTextBytes(fonts, null, bytes, 0, bytes.length, width, 40, 9);
   }

   static void assertLines(int... widths) {
      assertEquals("lines", widths.length, GameScreen.lineIndex + 1);
      for (int i = 0; i < widths.length; ++i) {
         assertEquals("width of line " + i, widths[i], GameScreen.lineWidths[i]);
      }
   }

   @Test
   public void linesBreakAtSpacesAndNewlines() {
      layout("AB CD", 400);
      assertLines(8 + 8 + 7 + 8 + 6);
      layout("AB CD", 30);
      assertLines(14, 14);
      assertEquals("the second line starts after the space", 2, GameScreen.lineEnds[0]);
      layout("AB\\nCD\nE", 400);
      assertLines(14, 14, 6);
   }

   @Test
   public void percentCodes() {
      GameScreen.charIndices[0] = 305;
      layout("A%nB", 400);
      assertLines(8 + 3 * 8 + 6);
      layout("%5n", 400);
      assertLines(5 * 8 - 2);
      layout("A%%", 400);
      assertLines(14);
   }

   @Test
   public void pageBreaks() {
      // %j ends the line at its last space and takes the byte after it along (the renderer too).
      layout("A %j\nB", 400);
      assertEquals("pages", 2, GameScreen.textAlignMode);
      assertLines(6, 6);
      assertEquals("page 1 starts at B", 5, GameScreen.paragraphEnds[1]);
      layout("A\nB\nC", 400);
      assertEquals("a third line of 16 pixels overflows the page", 2, GameScreen.textAlignMode);
      assertEquals("page 1 starts with line 2", 2, GameScreen.paragraphStarts[1]);
   }
}
