import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers of the game: resource packs, text drawing, timers, sound, new game and save.
 * The byte layouts of the pack files, text pages, game tables, sounds and the saved game are in
 * the README (Data formats).
 */
final class GameController {

   // levelNames index of the pack with the lookup tables ("m15") and of the sound pack ("m9_0")
   private static final int TABLE_FILE = 23;
   private static final int SOUND_FILE = 16;
   // read position in the chunk or text being parsed
   private static int pos;

   /**
    * Reads the pack header and keeps the whole pack in memory, so that readResourceChunk's single
    * skip and read are always complete. A pack that cannot be read has no chunks.
    */
   static void loadResourceFile(String name) {
      closeResourceFile();
      GameScreen.stageFrame = 0;
      try {
         DataInputStream in = new DataInputStream(GameController.class.getResourceAsStream(name));
         GameScreen.resourceOpen = (in.read() & 1) != 0;
         int n = in.read() + (in.read() << 8) + 1;
         byte[] b = new byte[n * 4];
         in.readFully(b);
         GameScreen.stageScores = new int[n];
         for (int i = 0; i < n; ++i) {
            GameScreen.stageScores[i] = GameEngine.readIntLE(b, i * 4);
         }

         b = new byte[GameScreen.stageScores[n - 1]];
         in.readFully(b);
         in.close();
         GameScreen.resourceStream = new ByteArrayInputStream(b);
         GameScreen.stageTimer = 0;
         GameScreen.stageFrame = n;
      } catch (Exception e) {
      }
   }

   static void closeResourceFile() {
      try {
         GameScreen.resourceStream.close();
      } catch (Exception e) {
      }

      GameScreen.resourceStream = null;
   }

   static void sleepBriefly() {
      System.gc();
      Thread.yield();
   }

   /**
    * Opens pack file unless it is open with the stream still before chunk: the scrollX/scrollY
    * cache of the loader script runner.
    */
   private static void openChunk(int file, int chunk) {
      if (GameScreen.scrollX != file || chunk <= GameScreen.scrollY) {
         loadResourceFile("/" + GameScreen.levelNames[file]);
         GameScreen.scrollX = file;
      }

      GameScreen.scrollY = chunk;
   }

   /**
    * A text page: u16 entry count, the entries' cumulative u16 end offsets, then the text bytes.
    */
   static void loadResourceTable(int page, byte[] data) {
      int n = GameEngine.readShortLE(data, 0) & 0xFFFF;
      short[] ends = new short[n];
      for (int i = 0; i < n; ++i) {
         ends[i] = GameEngine.readShortLE(data, 2 + i * 2);
      }

      byte[] text = new byte[data.length - 2 - n * 2];
      System.arraycopy(data, 2 + n * 2, text, 0, text.length);
      GameScreen.pageShorts[page] = ends;
      GameScreen.pageBytes[page] = text;
   }

   /**
    * The game tables, one after the other in chunk 0 of the table pack. The caller marks no file
    * open afterwards.
    */
   static void loadLookupTable() {
      loadResourceFile("/" + GameScreen.levelNames[TABLE_FILE]);
      byte[] d = GameEngine.readResourceChunk(0);
      closeResourceFile();
      pos = 0;
      GameScreen.sinTable = readShorts(d);
      GameScreen.texCoordsB = readShorts(d);
      GameScreen.texCoordsA = readShorts(d);
      GameScreen.spriteFrames = readBlocks(d);
      GameScreen.spriteFramesB = readBlocks(d);
      GameScreen.frameBoxesA = readRows(d);
      GameScreen.frameBoxesB = readRows(d);
      GameScreen.hitBoxes = readBlocks(d);
      GameScreen.hurtBoxesA = readRows(d);
   }

   private static int readU16(byte[] d) {
      pos += 2;
      return GameEngine.readShortLE(d, pos - 2) & 0xFFFF;
   }

   // A u16 count, then that many s16 values.
   private static short[] readShorts(byte[] d) {
      short[] a = new short[readU16(d)];
      for (int i = 0; i < a.length; ++i) {
         a[i] = (short)readU16(d);
      }

      return a;
   }

   private static short[][] readRows(byte[] d) {
      short[][] a = new short[readU16(d)][];
      for (int i = 0; i < a.length; ++i) {
         a[i] = readShorts(d);
      }

      return a;
   }

   private static short[][][] readBlocks(byte[] d) {
      short[][][] a = new short[readU16(d)][][];
      for (int i = 0; i < a.length; ++i) {
         a[i] = readRows(d);
      }

      return a;
   }

   /**
    * Loads sprite set dst[slot] from chunk of pack file unless its data is still there, and
    * builds its images (GameEngine.prepareImageSlot). Flags 9 on a sprite file loads the data
    * only: loader op 15 then builds the images it needs module by module. The font file (2)
    * keeps its own flags as the build mode. palette >= 0 becomes the set's current palette.
    */
   static void setCameraTarget(int file, int slot, int chunk, int palette, int flags, GraphicsUtils[] dst) {
      GraphicsUtils set = dst[slot];
      if (set == null || set.layerLoaded == null) {
         openChunk(file, chunk);
         if (set == null) {
            set = dst[slot] = new GraphicsUtils();
         }

         set.loadData(GameEngine.readResourceChunk(chunk), 0);
      }

      if (palette >= 0) {
         set.setPalette(palette);
      }

      if (flags != 9 || file == 2) {
         GameEngine.prepareImageSlot(set, file, chunk, flags, false);
      }
   }

   /**
    * Loader op 11, before the next level's grids are built: the old ones go.
    */
   static void releaseLevelArrays(int n) {
      GameScreen.mapLayers = null;
      GameScreen.collisionGrid = null;
      System.gc();
   }

   /**
    * Draws one line of text on the current Graphics, walking the bytes as
    * GameEngine.layoutTextBytes measures them: the font (textSpriteA), palette (textSpriteB) and
    * argument index (textSpriteC) change with the % commands and carry on to the next line.
    */
   static void renderText(GraphicsUtils[] fonts, GraphicsUtils icons, byte[] text, int start, int len, int x, int y) {
      int end = start + len;
      for (pos = start; pos < end; ++pos) {
         GraphicsUtils font = fonts[GameScreen.textSpriteA];
         int c = GameEngine.readUtf8Char(text, pos);
         if (c == 37) {
            int cmd = text[++pos] & 0xFF;
            int digits = -1;
            int fieldX = x;
            // %<digits> reserves that many '0' widths; a number drawn with %<digits>n fills them.
            while (cmd >= 48 && cmd <= 57) {
               digits = (digits < 0 ? 0 : digits * 10) + cmd - 48;
               cmd = text[++pos] & 0xFF;
            }

            for (int i = 0; i < digits; ++i) {
               x += drawChar(font, 48, x, y, false);
            }

            if (cmd == 110) {
               int n = GameEngine.encodeNumberDigits(GameScreen.charIndices[GameScreen.textSpriteC++], 10, digits);
               int dx = digits < 0 ? x : fieldX;
               for (int i = 0; i < n; ++i) {
                  dx += drawChar(font, GameScreen.charSprites[i], dx, y, true);
               }

               if (digits < 0) {
                  x = dx;
               }
            } else if (cmd == 105) {
               int at = pos;
               int frame = readNumber(text, end, 0);
               if (pos == at) {
                  frame = GameScreen.charIndices[GameScreen.textSpriteC++];
               }

               if (icons != null && frame < icons.frameModuleCount.length) {
                  int[] box = GameEngine.getTextLineRect(icons, frame);
                  icons.drawSprite(frame, x - box[0], y, 0);
                  x += box[2] - box[0] + font.glyphAdvance[0];
               }
            } else if (cmd == 102) {
               int f = readNumber(text, end, text[++pos] - 48);
               if (f < fonts.length) {
                  GameScreen.textSpriteA = (byte)f;
                  GameScreen.textSpriteB = 0;
               }
            } else if (cmd == 112) {
               int p = readNumber(text, end, text[++pos] - 48);
               if (p < font.frameCount) {
                  GameScreen.textSpriteB = (byte)p;
                  font.setPalette(p);
               }
            } else if (cmd == 106) {
               ++pos;
            } else if (cmd == 37) {
               x += drawChar(font, 37, x, y, true);
            }
         } else if (c == 92) {
            ++pos;
         } else if (c == 32) {
            x += GameEngine.getCharWidth(font, 0) + font.glyphAdvance[0];
         } else if (c > 32) {
            x += drawChar(font, c, x, y, true);
         }

         pos += GameEngine.isMultiByteChar(text, pos);
      }
   }

   // The digits that follow pos, appended to v; pos ends on the last digit.
   private static int readNumber(byte[] text, int end, int v) {
      while (pos + 1 < end && text[pos + 1] >= 48 && text[pos + 1] <= 57) {
         v = v * 10 + text[++pos] - 48;
      }

      return v;
   }

   /**
    * Character code c is frame charMap[c] of the font. Draws it at x, y when draw is set and
    * returns its advance, the metric of GameEngine.layoutTextBytes.
    */
   private static int drawChar(GraphicsUtils font, int c, int x, int y, boolean draw) {
      c = GraphicsUtils.charMap[c] & 0xFF;
      if (draw) {
         font.drawSprite(c, x, y, 0);
      }

      return GameEngine.getCharWidth(font, font.frameModules[c] & 0xFF) - font.glyphAdvance[c] + font.glyphAdvance[0];
   }

   static void growPageBuffer() {
      ++GameScreen.textAlignMode;
   }

   static void growCarryBuffer() {
      ++GameScreen.lineIndex;
   }

   /**
    * A background panel: bands of colour going from c1 at the top to c2 at the bottom, framed by
    * border lines of c1.
    */
   static void drawPanel(Graphics g, int x, int y, int w, int h, int c1, int c2, int bands, int border) {
      for (int i = 0; i < bands; ++i) {
         int color = 0;
         for (int shift = 0; shift < 24; shift += 8) {
            color |= ((c1 >> shift & 255) * (bands - i) + (c2 >> shift & 255) * i) / bands << shift;
         }

         g.setColor(color);
         int top = y + h * i / bands;
         GraphicsUtils.fillRect(g, x, top, w, y + h * (i + 1) / bands - top);
      }

      g.setColor(c1);
      for (int i = 0; i < border; ++i) {
         GraphicsUtils.drawRect(g, x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
      }
   }

   // Timers: GameScreen.lastTimes[t] is -1 when free, the start time on the frame clock when
   // running, and the elapsed time negated (below -2) when paused.

   static void markTimerCleared(int t) {
      if (t >= 0 && t < GameScreen.lastTimes.length) {
         GameScreen.lastTimes[t] = -1L;
      }
   }

   static void markTimerActive(int t) {
      if (t >= 0 && t < GameScreen.lastTimes.length) {
         GameScreen.lastTimes[t] = GameScreen.lastFrameTime;
      }
   }

   static void pauseTimer(int t) {
      if (GameEngine.isTimerActive(t) && !GameEngine.isTimerPaused(t)) {
         GameScreen.lastTimes[t] = -Math.max(GameScreen.lastFrameTime - GameScreen.lastTimes[t], 3L);
      }
   }

   static void resumeTimer(int t) {
      if (GameEngine.isTimerPaused(t)) {
         GameScreen.lastTimes[t] += GameScreen.lastFrameTime;
      }
   }

   static void pauseAllTimers() {
      for (int t = 0; t < GameScreen.lastTimes.length; ++t) {
         pauseTimer(t);
      }
   }

   /**
    * Starts the wait timer of level-script op 180.
    */
   static void toggleLoopPlayback() {
      GameScreen.waitTimer = GameEngine.getTimerSlot();
   }

   /**
    * Sound id is chunk id of the sound pack, a MIDI file. A device that cannot play it leaves the
    * player empty.
    */
   static void loadSound(int id) {
      try {
         if (GameScreen.players == null) {
            // ids 0 to 14, and the last slot that GameScreen's player loops skip
            GameScreen.players = new Player[16];
         }

         if (GameScreen.players[id] == null) {
            openChunk(SOUND_FILE, id);
            Player player = Manager.createPlayer(new ByteArrayInputStream(GameEngine.readResourceChunk(id)), "audio/midi");
            player.realize();
            player.prefetch();
            // the music: title 0 and the levels' 9 to 13
            if (id == 0 || id >= 9 && id <= 13) {
               player.setLoopCount(-1);
            }

            GameScreen.players[id] = player;
         }
      } catch (Exception e) {
      }
   }

   /**
    * GameScreen.soundOn set means sound off. Music replaces the music playing (activePlayer);
    * effects play over it. The volume keys act on the last sound started.
    */
   static void playSound(int id) {
      if (!GameScreen.soundOn) {
         try {
            if (id == 0 || id >= 9 && id <= 13) {
               stopSound(GameScreen.activePlayer);
               GameScreen.activePlayer = id;
            }

            Player player = GameScreen.players[id];
            player.start();
            GameScreen.volumeControl = (VolumeControl)player.getControl("VolumeControl");
            GameScreen.volumeControl.setLevel(GameScreen.volumeLevel);
         } catch (Exception e) {
         }
      }
   }

   static void stopSound(int id) {
      try {
         if (id >= 0) {
            GameScreen.players[id].stop();
         }
      } catch (Exception e) {
      }
   }

   /**
    * Progress back to a new game's: the first level, no forms or upgrades owned, the default tab.
    */
   static void resetNewGame() {
      GameScreen.mapWidth = 0;
      Entity.stateFlags = 0;
      Entity.selectedTab = 2;
      Entity.targetIndex = -1;
   }

   static void saveLevelState() {
      saveProgress(GameScreen.mapWidth);
   }

   /**
    * Writes record 1 of store "a": the level to continue at (-1 = no saved game), the sound
    * settings and the owned forms and upgrades (Entity.stateFlags).
    */
   static void saveProgress(int level) {
      byte[] save = new byte[5];
      save[0] = (byte)level;
      save[1] = (byte)(GameScreen.soundOn ? 1 : 0);
      save[2] = (byte)GameScreen.volumeLevel;
      GameEngine.writeShortLE(save, 3, (short)Entity.stateFlags);
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("a", true);
         if (store.getNumRecords() == 0) {
            store.addRecord(save, 0, 5);
         } else {
            store.setRecord(1, save, 0, 5);
         }
      } catch (Exception e) {
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }
   }

   /**
    * A scene is a menu row: playScene opens row scene in state 4 (8 is the death prompt, 12 the
    * prompt of script op 149).
    */
   static void changeScene(int scene, boolean showNow, int x) {
      GameStateMachine.setState(4, scene);
   }

   /**
    * The last row of loader scripts 7 and 9: into play.
    */
   static void leaveLevel() {
      GameStateMachine.setState(7, 0);
   }

   /**
    * Loader op 8: releases what the rows of loader script n load, whose -1 fields are those a
    * release does not need. Script 5 (as a level loads): the title's and menus' logo, sprite sets
    * 2 and 15, font 0, particle 1 and music 0; 10 (back to the menus): set 19 and music 9; 17:
    * the splash's set 14 and particle 0.
    */
   static void runScriptOps(int n) {
      int[][] rows = GameScreen.scriptData[n];
      for (int i = 0; i < rows.length; ++i) {
         int[] row = rows[i];
         switch (row[0]) {
            case 2:
               GameScreen.spriteSetsAlt[row[3]] = null;
               break;
            case 3:
               GameScreen.spriteSets[row[3]] = null;
               break;
            case 4:
               GameScreen.particles[row[1]] = null;
               break;
            case 5:
               stopSound(row[3]);
               GameScreen.players[row[3]] = null;
               break;
            case 30:
               GameScreen.logoImage = null;
         }
      }
   }

   /**
    * A level is done (exit or door): the game continues at the next level, or is complete after
    * the last; state 15 leads on.
    */
   static void finishLevel(boolean notFinal, boolean b) {
      if (notFinal) {
         saveProgress(GameEngine.getNextLevel());
      } else {
         completeGame();
      }

      GameScreen.switchScreen(15);
   }

   /**
    * The last level is done: no game is left to continue.
    */
   static void completeGame() {
      saveProgress(-1);
   }

   /**
    * The exit linked to dropList[link] takes the player to the middle of its box, counted as
    * already inside so that it does not send the player back.
    */
   static void activateLink(int link, int mode) {
      Entity exit = GameScreen.dropList[link];
      exit.attrs[1] = 1;
      GameScreen.cameraTarget.view.setPos(exit.view.getPosX() + exit.attrs[5] + (exit.attrs[7] >> 1), exit.view.getPosY() + exit.attrs[6] + (exit.attrs[8] >> 1));
      GameScreen.followObject(GameScreen.cameraTarget, 0);
   }

   /**
    * showNotify: a prompt (menu row 5 or 16) comes back with its cursor on item n.
    */
   static void setSceneTimer(int n) {
      GameScreen.menuIndex = 3 + n;
      GameScreen.needsRedraw = true;
   }

   /**
    * The level view: the tile layer of mapLayers (frame n of the level's tile set draws tile n,
    * 255 is empty), the objects in depth order, the switches' blink, then the HUD once a unit has
    * been hit. Also drawn into the loading background (loader row {18, 16}).
    */
   static void renderOverlay(Graphics graphics) {
      int viewX = GameScreen.cameraX >> 14;
      int viewY = GameScreen.cameraY >> 14;
      byte[][] cells = GameScreen.mapLayers[0];
      GraphicsUtils tiles = GameScreen.spriteSets[GameScreen.tileDataB[GameScreen.tileDataA[2]]];
      graphics.setColor(0);
      GraphicsUtils.fillRect(graphics, 0, 0, 480, 360);
      for (int col = viewX / 24; col < cells.length && col * 24 < viewX + 480; ++col) {
         for (int row = viewY / 24; row < cells[col].length && row * 24 < viewY + 360; ++row) {
            if (cells[col][row] != -1) {
               tiles.paintFrame(graphics, cells[col][row] & 255, col * 24 - viewX + GameScreen.shakeX, row * 24 - viewY + GameScreen.shakeY, 0);
            }
         }
      }

      // Units waiting to spawn or gone (GameLogic.isTransforming) are not drawn.
      int count = 0;
      GameScreen.activeObjects[count++] = GameScreen.cameraTarget;
      for (int list = 0; list < 12; ++list) {
         Entity[] entities = GameStateMachine.levelList(list);
         for (int i = 0; i < entities.length && count < GameScreen.activeObjects.length; ++i) {
            Entity entity = entities[i];
            if (entity.view != null && (entity.view.map != null || entity.type == 301 || entity.type == 303) && (entity.type != 5 || !GameLogic.isTransforming(entity))) {
               GameScreen.activeObjects[count++] = entity;
            }
         }
      }

      for (int i = 0; i < count; ++i) {
         GameScreen.activeObjects[i].flags = GameEngine.getSortKey(GameScreen.activeObjects[i]);
      }

      GameScreen.sortByDepth(0, count - 1);
      for (int i = 0; i < count; ++i) {
         GameScreen.activeObjects[i].render(graphics, false);
      }

      for (int i = 0; i < GameScreen.dropList.length; ++i) {
         Entity trigger = GameScreen.dropList[i];
         if (trigger.type == 22) {
            BattleController.drawBlink(graphics, trigger.attrs, trigger.view.getPosX() - viewX, trigger.view.getPosY() - viewY);
         }
      }

      if (Entity.pending_index_i >= 0) {
         GameScreen.drawHud(graphics);
      }
   }
}
