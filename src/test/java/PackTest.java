import static org.junit.Assert.*;

import org.junit.Test;

/** The pack reader: chunks read forward only, and LZMA-packed chunks unpack to their bytes. */
public class PackTest {

   @Test
   public void readsChunksForwardOnly() {
      // m10: chunk 2g holds the cells of grid g, chunk 2g + 1 its width and height.
      GameController.loadResourceFile("/m10");
      assertArrayEquals("skipping chunks 0 to 2", new byte[]{20, 15}, GameEngine.readResourceChunk(3));
      assertNull("chunk 1 lies behind", GameEngine.readResourceChunk(1));
      GameController.loadResourceFile("/m10");
      assertArrayEquals("reopened", new byte[]{48, 15}, GameEngine.readResourceChunk(1));
      assertEquals("the cells of grid 1", 20 * 15, GameEngine.readResourceChunk(2).length);
      assertNull("past the last chunk", GameEngine.readResourceChunk(4));
   }

   /** src/test/resources/lz: tools/packs.py write_pack(path, [bytes(range(256)) * 2, b''], True). */
   @Test
   public void unpacksLzmaChunks() {
      GameController.loadResourceFile("/lz");
      assertTrue("packed flag", GameScreen.resourceOpen);
      byte[] bytes = GameEngine.readResourceChunk(0);
      assertEquals(512, bytes.length);
      for (int i = 0; i < 512; ++i) {
         assertEquals((byte)i, bytes[i]);
      }
      assertEquals("an empty packed chunk", 0, GameEngine.readResourceChunk(1).length);
   }
}
