import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The menus, one game start: the main menu, a sub-menu and back, the sound, keys, the save record, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

   @BeforeClass
   public static void start() {
      Phone.start();
   }

   /** The splash's first picture (set 14, particle 0) is freed by loader script 2 before the title. */
   @Test
   public void t0_splashFreesItsFirstPicture() {
      assertNull(GameScreen.spriteSets[14]);
      assertNull(GameScreen.particles[0]);
   }

   @Test
   public void t1_startsToMainMenu() {
      Phone.toMainMenu();
      assertEquals(0, GameScreen.menuId);
      assertEquals(10, Phone.item());
   }

   @Test
   public void t2_menusOpenAndBack() {
      Phone.press(Phone.DOWN);
      assertEquals(3, Phone.item());
      Phone.choose(4);
      Phone.waitFor("options", () -> Phone.in(4, 7), 5);
      Phone.press(Phone.BACK);
      Phone.waitFor("main menu", () -> Phone.in(4, 0), 5);
      assertEquals("cursor back on Options", 4, Phone.item());
   }

   @Test
   public void t3_switchesSound() {
      Phone.choose(4);
      Phone.waitFor("options", () -> Phone.in(4, 7), 5);
      // Muted shows as item 68.
      assertFalse(GameScreen.soundMuted);
      Phone.choose(67);
      assertTrue("sound off", GameScreen.soundMuted);
      assertEquals(68, Phone.item());
      Phone.press(Phone.OK);
      assertFalse("sound on again", GameScreen.soundMuted);
      Phone.press(Phone.BACK);
      Phone.waitFor("main menu", () -> Phone.in(4, 0), 5);
   }

   /** Keys held in the main menu, where none of these acts, show as bits of GameScreen.heldKeys. */
   @Test
   public void t4_keysMapToInputBits() {
      // 6, 0, *, #, the right soft key (back); the left soft key counts in play only.
      int[][] keyBits = {{54, 1 << 12}, {48, 1 << 6}, {42, 1 << 16}, {35, 1 << 17}, {Phone.BACK, 1 << 19}, {Phone.PAUSE, 0}};
      for (int[] keyBit : keyBits) {
         GloftIMRT.gameEngine.keyPressed(keyBit[0]);
         Phone.sleep(250);
         assertEquals("key " + keyBit[0], keyBit[1], GameScreen.heldKeys);
         GloftIMRT.gameEngine.keyReleased(keyBit[0]);
         Phone.sleep(250);
         assertEquals("key " + keyBit[0] + " released", 0, GameScreen.heldKeys);
      }
      assertTrue(Phone.in(4, 0));
   }

   /** On the device, key 1114112 arms a double tap that swallows the next press and release. */
   @Test
   public void t4a_deviceKeyAfterDoubleTapIsReleased() {
      GameScreen canvas = GloftIMRT.gameEngine;
      int six = '6' << 16;
      canvas.keyDown(1114112, 0);
      canvas.keyDown(six, 0);
      canvas.keyUp(six, 0);
      canvas.keyDown(six, 0);
      Phone.sleep(250);
      assertEquals("held", 1 << 12, GameScreen.heldKeys);
      canvas.keyUp(six, 0);
      Phone.sleep(250);
      assertEquals("released", 0, GameScreen.heldKeys);
   }

   /** Record 1 of store "a": level to continue at, sound off, volume, owned forms (u16). */
   @Test
   public void t5_saveRecordReadsBack() {
      byte volume = (byte)GameScreen.volumeLevel;
      Entity.stateFlags = 0x123;
      GameController.saveProgress(1);
      assertArrayEquals(new byte[]{1, 0, volume, 0x23, 1}, GameEngine.readRecordStore(1));
      // The save on every pause keeps the level and writes the rest anew.
      GameScreen.soundMuted = true;
      SaveStorage.saveAll();
      assertArrayEquals(new byte[]{1, 1, volume, 0x23, 1}, GameEngine.readRecordStore(1));
      GameScreen.soundMuted = false;
      GameController.completeGame();
      assertEquals("no game to continue", -1, GameEngine.readRecordStore(1)[0]);
   }

   /** Item 5 shows entry 0 of text page 1 scrolling up; back closes it on the item. */
   @Test
   public void t6_itemOpensTextAndBack() {
      Phone.choose(5);
      assertEquals(1, GameStateMachine.textPage);
      int y = GameScreen.comboB;
      Phone.sleep(300);
      assertTrue("scrolls up", GameScreen.comboB < y);
      assertEquals("entry 0", 0, GameStateMachine.textEntry);
      Phone.press(Phone.BACK);
      assertEquals(-1, GameStateMachine.textPage);
      assertTrue(Phone.in(4, 0));
      assertEquals(5, Phone.item());
   }

   /** Item 6's text, entry 1 of page 1, prints the JAD's MIDlet-Version (1.0.0) through %n. */
   @Test
   public void t7_versionTextShowsJadVersion() {
      Phone.choose(6);
      assertEquals(1, GameStateMachine.textEntry);
      assertArrayEquals(new int[]{1, 0, 0}, java.util.Arrays.copyOf(GameScreen.charIndices, 3));
      Phone.press(Phone.OK);
      assertEquals(-1, GameStateMachine.textPage);
   }

   /** Item 10 hands the screen to the embedded module (state 19), which pauses with the canvas. */
   @Test
   public void t8_embeddedModuleRunsUntilKey() {
      Phone.choose(10);
      Phone.waitFor("state 19", () -> GameScreen.gameState == 19, 5);
      GloftIMRT.gameEngine.hideNotify();
      assertTrue("suspended", EmbeddedModule.suspended);
      GloftIMRT.gameEngine.showNotify();
      assertFalse("resumed", EmbeddedModule.suspended);
      assertEquals(19, GameScreen.gameState);
      Phone.press(Phone.OK);
      Phone.waitFor("main menu", () -> Phone.in(4, 0), 5);
      assertEquals(10, Phone.item());
   }

   @Test
   public void t9_exits() {
      Phone.choose(7);
      Phone.waitFor("exit prompt", () -> Phone.in(4, 2), 5);
      assertNotNull("running", MIDletBridge.getMIDletContext(GloftIMRT.app));
      Phone.choose(11);
      // The run loop stops and the MIDlet is destroyed.
      Phone.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(GloftIMRT.app) == null, 10);
      assertEquals(-1, GameCanvas.state);
   }
}
