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
      DataInputStream in = null;
      try {
         in = new DataInputStream(GameController.class.getResourceAsStream(name));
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
         try {
            in.close();
         } catch (Exception x) {
         }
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
   static void openChunk(int file, int chunk) {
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
            if (isMusic(id)) {
               player.setLoopCount(-1);
            }

            GameScreen.players[id] = player;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Nothing plays while GameScreen.soundMuted is set. Music replaces the music playing
    * (activePlayer); effects play over it. The volume keys act on the last sound started.
    */
   static void playSound(int id) {
      if (!GameScreen.soundMuted) {
         try {
            if (isMusic(id)) {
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

   // the music: title 0 and the levels' 9 to 13; the other sounds are effects
   private static boolean isMusic(int id) {
      return id == 0 || id >= 9 && id <= 13;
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
      save[1] = (byte)(GameScreen.soundMuted ? 1 : 0);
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
               try {
                  GameScreen.players[row[3]].close();
               } catch (Exception e) {
               }

               GameScreen.players[row[3]] = null;
               break;
            case 30:
               GameScreen.logoImage = null;
         }
      }
   }

   /**
    * A level is done (exit, door or script op 149): the upgrades collected in it are owned from
    * now on, the game continues at the next level (pendingLevel: an exit names it, a door or op
    * 149 leaves it to this), or is complete after the last; state 15 leads on, with the level-end
    * sound.
    */
   static void finishLevel(boolean notFinal, boolean b) {
      BattleController.shiftKeyBits();
      if (notFinal) {
         if (GameScreen.pendingLevel < 0) {
            GameScreen.pendingLevel = GameEngine.getNextLevel();
         }

         saveProgress(GameScreen.pendingLevel);
      } else {
         completeGame();
      }

      GameScreen.switchScreen(15);
      playSound(6);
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

   // Paths (GameScreen.tempBytesB to E, GameEngine.planPathStep) and steering. Vectors are 14-bit
   // fixed point (16384 = 1.0); a move covers vector * speed (pixels per second) * frameDelta.

   /**
    * Path slot s (-1 for none) is free again for GameEngine.planPathStep.
    */
   static void releaseSlot(int s) {
      if (s >= 0 && s < 4 && GameScreen.tempBytesE[s] > 0) {
         GameScreen.tempBytesE[s] = 0;
         GameScreen.tempBytesD[s] = 0;
         ++GameScreen.spawnLimitA;
      }
   }

   /**
    * A unit out of its ring's reach walks toward x, y (fixed point) along path slot attrs[34],
    * planned when it has none; at the path's last cell the slot goes and the next call plans on.
    */
   static void pursue(Entity entity, int x, int y) {
      if (entity.attrs[34] < 0) {
         entity.attrs[34] = GameEngine.planPathStep(entity.view.getPosX(), entity.view.getPosY(), entity.attrs[6], x >> 14, y >> 14);
      }

      int slot = entity.attrs[34];
      if (slot >= 0) {
         int cellX = GameEngine.getPathTargetX(slot) << 14;
         int cellY = GameEngine.getPathTargetY(slot) << 14;
         int step = entity.attrs[20] * (int)GameScreen.frameDelta / 1000;
         setObjectAnim(entity, cellX, cellY, 1);
         if (GameEngine.distanceSquared(cellX >> 14, cellY >> 14, entity.view.getPosX(), entity.view.getPosY()) > step * step) {
            moveTowardPoint(entity, cellX, cellY, 9, 10, 0);
            applyVelocity(entity, entity.attrs[20]);
         } else {
            entity.view.posX = cellX;
            entity.view.posY = cellY;
            if (GameEngine.advanceAnimSlot(slot)) {
               dropPath(entity);
            }
         }
      }
   }

   /**
    * Script op 184: the player walks to spawn point point along path slot attrs[21], which
    * GameEngine.updateMovingSprite follows; a skipped script puts the player there at once.
    */
   static void pushSceneHistory(Entity player, boolean skip, short point) {
      int x = GameEngine.getPaletteEntry(point, 0);
      int y = GameEngine.getPaletteEntry(point, 1);
      releaseSlot(player.attrs[21]);
      player.attrs[21] = -1;
      if (skip) {
         player.view.setPos(x, y);
      } else {
         player.attrs[21] = GameEngine.planPathStep(player.view.getPosX(), player.view.getPosY(), Entity.facing, x, y);
      }
   }

   /**
    * attrs[ix] and attrs[iy] become the unit vector from the entity toward x, y (fixed point), 0
    * on the point itself. k is 0 at every call.
    */
   static void moveTowardPoint(Entity entity, int x, int y, int ix, int iy, int k) {
      int dx = (x >> 14) - entity.view.getPosX();
      int dy = (y >> 14) - entity.view.getPosY();
      // the length with 8 fraction bits
      int length = GameEngine.sqrtFixed(dx * dx + dy * dy, false);
      entity.attrs[ix] = (int)(((long)dx << 22) / length);
      entity.attrs[iy] = (int)(((long)dy << 22) / length);
   }

   static void applyVelocity(Entity entity, int speed) {
      int delta = (int)GameScreen.frameDelta;
      entity.view.posX += entity.attrs[9] * speed * delta / 1000;
      entity.view.posY += entity.attrs[10] * speed * delta / 1000;
   }

   /**
    * A thrown unit: the point it is thrown from (fixed point) becomes its target, and it moves
    * along angle (degrees, fixed point, as GameEngine.atan2Fixed gives).
    */
   static void setObjectTarget(Entity entity, int x, int y, int angle) {
      setObjectTarget(entity, x >> 14, y >> 14);
      int degrees = angle >> 14;
      // The lookups give the values without their sign.
      entity.attrs[9] = degrees > 90 && degrees < 270 ? -GameEngine.cosLookup(degrees) : GameEngine.cosLookup(degrees);
      entity.attrs[10] = degrees > 180 ? -GameEngine.sinLookup(degrees) : GameEngine.sinLookup(degrees);
   }

   /**
    * The unit's target (attrs[12], attrs[13], pixels) is where target stands.
    */
   static void setObjectTarget(Entity entity, Entity target) {
      setObjectTarget(entity, target.view.getPosX(), target.view.getPosY());
   }

   private static void setObjectTarget(Entity entity, int x, int y) {
      entity.attrs[12] = x;
      entity.attrs[13] = y;
   }

   /**
    * The unit's move this frame, from x, y (fixed point), is taken back where it is blocked
    * (GameLogic.moveIfFree); then its path is planned again.
    */
   static void setObjectPos(Entity entity, int x, int y) {
      int movedX = entity.view.posX;
      int movedY = entity.view.posY;
      GameLogic.moveIfFree(entity, x, y);
      if (entity.view.posX != movedX || entity.view.posY != movedY) {
         dropPath(entity);
      }
   }

   // The unit's path slot (attrs[34]) is given up.
   private static void dropPath(Entity entity) {
      releaseSlot(entity.attrs[34]);
      entity.attrs[34] = -1;
   }

   /**
    * Sets flag bits mode in the unit's flags (attrs[21]).
    */
   static void setObjectMode(Entity entity, int mode) {
      entity.attrs[21] |= mode;
   }

   /**
    * The unit turns toward x, y (fixed point) along the larger axis, and its animation follows.
    * m is 1 at every call.
    */
   static void setObjectAnim(Entity entity, int x, int y, int m) {
      int dx = x - entity.view.posX;
      int dy = y - entity.view.posY;
      if (GameEngine.absValue(dx) >= GameEngine.absValue(dy)) {
         entity.attrs[6] = dx < 0 ? 1032 : 4112;
      } else {
         entity.attrs[6] = dy < 0 ? 258 : 16388;
      }

      BattleController.resetMode(entity);
   }

   // Enemy rings around the player (ops 135 to 137): ring r of a set reaches ringRadii[set][r]
   // pixels, ringStep[set][r] more than ring r - 1; a unit (attrs[11] its ring, -1 none) of weight
   // attrs[3] fits while fill ringFillB plus its weight stays within ringFillA. A space left is
   // freed ringTimers ms later: spaceBuffer holds the {set, ring, weight, timer} of each.

   /**
    * The unit takes the innermost ring with room inside the one it holds (player, the camera
    * target, is the centre setObjectDistance steers by).
    */
   static void setObjectParam(int set, Entity entity, Entity player) {
      int held = entity.attrs[11];
      for (int ring = 0; ring < (held < 0 ? GameScreen.ringCounts[set] : held); ++ring) {
         if (GameEngine.isCellVisibleFor(entity, set, ring)) {
            // The ring it held goes, and its path: a unit in a ring steers by it.
            BattleController.releaseTimers(entity);
            GameScreen.ringFillB[set][ring] += entity.attrs[3];
            entity.attrs[11] = ring;
            return;
         }
      }
   }

   /**
    * A unit at squared distance distance from the player, facing the player, moves at its ring's
    * speed back into the ring's band.
    */
   static void setObjectDistance(int set, Entity entity, int distance) {
      int ring = entity.attrs[11];
      int outer = GameScreen.ringRadii[set][ring];
      int inner = outer - (GameScreen.ringStep[set][ring] & 255);
      int speed = GameScreen.ringSpeed[set][ring] & 255;
      Entity player = GameScreen.cameraTarget;
      setObjectAnim(entity, player.view.posX, player.view.posY, 1);
      if (distance > outer * outer || distance < inner * inner) {
         moveTowardPoint(entity, player.view.posX, player.view.posY, 9, 10, 0);
         applyVelocity(entity, distance > outer * outer ? speed : -speed);
      }
   }

   /**
    * The unit leaves ring; the space stays taken until the ring's time has passed
    * (updatePlayTimers), or is freed at once when spaceBuffer is full.
    */
   static void releaseObjectSlot(int set, int ring, Entity entity) {
      byte[] spaces = GameScreen.spaceBuffer;
      int at = GameScreen.ringsToFreeCount * 4;
      if (at < spaces.length) {
         spaces[at] = (byte)set;
         spaces[at + 1] = (byte)ring;
         spaces[at + 2] = (byte)entity.attrs[3];
         spaces[at + 3] = (byte)GameEngine.getTimerSlot();
         ++GameScreen.ringsToFreeCount;
      } else {
         GameScreen.ringFillB[set][ring] -= entity.attrs[3];
      }

      entity.attrs[11] = -1;
   }

   static void setLevelCount(int set, short count) {
      GameScreen.ringCounts[set] = (byte)count;
   }

   /**
    * Script op 136: ring ring is step pixels deep, holds capacity weight, moves its units at speed
    * pixels per second and keeps a left space for time ms.
    */
   static void setLevelEntry(int set, short ring, short step, short capacity, short speed, short time) {
      GameScreen.ringStep[set][ring] = (byte)step;
      GameScreen.ringFillA[set][ring] = (byte)capacity;
      GameScreen.ringSpeed[set][ring] = (byte)speed;
      GameScreen.ringTimers[set][ring] = time;
   }

   /**
    * Script op 137: the radii of set's rings.
    */
   static void renderOverlay(int set) {
      int radius = 0;
      for (int ring = 0; ring < GameScreen.ringCounts[set]; ++ring) {
         radius += GameScreen.ringStep[set][ring] & 255;
         GameScreen.ringRadii[set][ring] = (short)radius;
      }
   }

   /**
    * Script op 137: every ring is empty.
    */
   static void resetLevelSlots() {
      for (int i = 0; i < GameScreen.ringsToFreeCount; ++i) {
         markTimerCleared(GameScreen.spaceBuffer[i * 4 + 3]);
      }

      GameScreen.ringsToFreeCount = 0;
      for (int set = 0; set < GameScreen.ringFillB.length; ++set) {
         for (int ring = 0; ring < GameScreen.ringFillB[set].length; ++ring) {
            GameScreen.ringFillB[set][ring] = 0;
         }
      }
   }

   // The script effect of ops 119 and 173: a decor of the pool, done when the pool has it back.
   private static Entity effect;

   /**
    * Each frame of play, after the objects' updates: ring spaces whose time has passed are free,
    * and the script effect that has ended makes GameScreen.effectState 1.
    */
   static void updatePlayTimers() {
      byte[] spaces = GameScreen.spaceBuffer;
      for (int at = 0; at < GameScreen.ringsToFreeCount * 4;) {
         if (GameEngine.tryTimerExpire(spaces[at + 3], GameScreen.ringTimers[spaces[at]][spaces[at + 1]])) {
            GameScreen.ringFillB[spaces[at]][spaces[at + 1]] -= spaces[at + 2];
            markTimerCleared(spaces[at + 3]);
            // the last record takes this one's place
            System.arraycopy(spaces, --GameScreen.ringsToFreeCount * 4, spaces, at, 4);
         } else {
            at += 4;
         }
      }

      if (effect != null && effect.attrs[0] == 0) {
         effect = null;
         GameScreen.effectState = 1;
      }
   }

   // The level-script call stack (op 120): block and ops left of each caller, as bytes on the
   // ring GameEngine.popQueuedKey pops; freeCount is the depth - 1.

   /**
    * Op 120 calls a block: the caller goes back on after it, unless the call was its last op.
    */
   static void pushAction() {
      if (GameScreen.ringCursor > 0) {
         pushScriptByte(GameScreen.ringsToFree);
         pushScriptByte(GameScreen.ringCursor);
         ++GameScreen.freeCount;
      }
   }

   private static void pushScriptByte(int value) {
      GameScreen.lastKey2 = (GameScreen.lastKey2 + 1) % 10;
      GameScreen.scratchBytes[GameScreen.lastKey2] = (byte)value;
   }

   /**
    * A called block has ended: its caller goes on at the op after the call.
    */
   static void popQueuedKeyAction() {
      GameScreen.ringCursor = GameEngine.popQueuedKey();
      int block = GameScreen.ringsToFree = GameEngine.popQueuedKey();
      GameScreen.freeSlot = opAt(block, GameScreen.rawBytesB[block] - GameScreen.ringCursor);
      --GameScreen.freeCount;
   }

   // The offset in rawBytesA of op op of block block.
   private static int opAt(int block, int op) {
      int at = GameScreen.timerTable[block];
      for (; op > 0; --op) {
         at += 2 + (GameScreen.rawBytesA[at + 1] << 1);
      }

      return at;
   }

   /**
    * A block has run to its end: a one-shot block (payload byte 0 of 1: freeSpaces) keeps its ops
    * but each becomes op 0, which does nothing, so running or calling it again only passes through.
    */
   static void releaseObjectSlot(int block) {
      for (int i = 0; i < GameScreen.freeSpaces.length; ++i) {
         if (GameScreen.freeSpaces[i] == block) {
            for (int op = 0; op < GameScreen.rawBytesB[block]; ++op) {
               GameScreen.rawBytesA[opAt(block, op)] = 0;
            }
         }
      }
   }

   // Script ops on objects: kind and index as GameScreen.getObjectByKind takes them (0 the player,
   // 1 coinList, 2 bulletList, 3 rocketList, 7 turretList, 9 pickupList).

   /**
    * Op 170: the object plays animation seq (repeats as AnimatedTile.setSequenceRepeat); the op
    * waits for its end.
    */
   static void setObjectStateFlag(short kind, short index, short seq, int repeats) {
      Entity entity = GameScreen.getObjectByKind(kind, index);
      if (entity != null) {
         entity.view.setSequenceRepeat(seq, repeats);
      }
   }

   /**
    * Ops 119 and 173: animation anim of the effects' sprite set (spriteSets[36]) plays once at x, y;
    * op 173 waits until it has (GameScreen.effectState 1).
    */
   static void showEffectAt(short x, short y, short anim) {
      effect = spawnDecor(GameScreen.spriteSets[36], anim, x, y, 0, -1);
      GameScreen.effectState = effect == null ? 1 : 0;
   }

   /**
    * Takes a free decor of the pool (GameScreen.debrisList, BattleController.updateDecor): anim of
    * set at x, y, shown after delay ms for lifetime ms (0: until it leaves the screen, -1: the
    * animation once). null when the pool is in use.
    */
   private static Entity spawnDecor(GraphicsUtils set, int anim, int x, int y, int delay, int lifetime) {
      for (int i = 0; i < GameScreen.debrisList.length; ++i) {
         Entity decor = GameScreen.debrisList[i];
         if (decor.attrs[0] == 0) {
            decor.attrs[0] = 1;
            decor.view.setPos(x, y);
            decor.attach(set);
            decor.view.setSequence(anim);
            decor.attrs[1] = delay > 0 ? GameEngine.getTimerSlot() : -1;
            decor.attrs[2] = delay;
            decor.attrs[4] = lifetime < 0 ? decor.view.getTotalDuration() * 100 : lifetime;
            decor.attrs[5] = decor.attrs[4] > 0 ? GameEngine.getTimerSlot() : -1;
            decor.attrs[7] = -1;
            decor.attrs[8] = -1;
            return decor;
         }
      }

      return null;
   }

   /**
    * Op 110: the camera keeps inside the area (GameScreen.queueEvent).
    */
   static void scriptSetArea(short x, short y, short width, short height) {
      GameScreen.queueEvent(x, y, width, height, 1, -1, true);
   }

   /**
    * Op 111: the object the script's ops 126 and 171 act on (GameScreen.scriptTarget).
    */
   static void scriptSetObjectValue(short kind, short index) {
      GameScreen.scriptTarget = GameScreen.getObjectByKind(kind, index);
   }

   /**
    * Op 112: the object loops animation seq.
    */
   static void scriptSetObjectParam(short kind, short index, short seq) {
      GameScreen.getObjectByKind(kind, index).view.setSequence(seq);
   }

   /**
    * Op 113: the object is drawn again, with its sprite set.
    */
   static void scriptShowObject(short kind, short index) {
      Entity entity = GameScreen.getObjectByKind(kind, index);
      entity.attach(GameScreen.spriteSets[GameScreen.tileDataB[GameStateMachine.slotOf(entity, 0)]]);
   }

   /**
    * Op 114: the object is not drawn (renderOverlay(Graphics) draws objects with a sprite set).
    */
   static void scriptHideObject(short kind, short index) {
      GameScreen.getObjectByKind(kind, index).view.map = null;
   }

   /**
    * Op 115: the camera moves to the object over time ms and stays on it until a dialogue closes.
    */
   static void scriptMoveObject(short kind, short index, short time) {
      GameScreen.focusObject = GameScreen.getObjectByKind(kind, index);
      GameScreen.followObject(GameScreen.focusObject, time);
   }

   /**
    * Op 116: the object stands at spawn point point.
    */
   static void scriptPlaceObject(short kind, short index, short point) {
      GameScreen.getObjectByKind(kind, index).view.setPos(GameEngine.getPaletteEntry(point, 0), GameEngine.getPaletteEntry(point, 1));
   }

   /**
    * Op 118: a decor (spawnDecor) of slot-table set set, in palette palette (-1 the set's), on the
    * ground (drawn under the objects) when ground is set.
    */
   static void scriptSpawnObject(short set, short anim, short x, short y, short delay, short lifetime, short palette, boolean ground) {
      Entity decor = spawnDecor(GameScreen.spriteSets[GameScreen.tileDataB[set]], anim, x, y, delay, lifetime);
      if (decor != null) {
         decor.attrs[7] = palette;
         decor.attrs[8] = palette;
         decor.attrs[3] = ground ? 1 : 0;
      }
   }

   /**
    * Op 123: story flag flag (GameEngine.isTableFlagSet) becomes value.
    */
   static void scriptSetFlag(short flag, short value) {
      GameScreen.soundParams[flag * 6 + 4] = value;
   }

   /**
    * Op 125: a unit takes event state (GameLogic.transitionState); another object's state field
    * becomes state (3: held by the running script, GameEngine.canInteract and checkTimedAction).
    */
   static void scriptSetObjectState(short kind, short index, short state) {
      Entity entity = GameScreen.getObjectByKind(kind, index);
      if (entity.type == 5) {
         GameLogic.transitionState(state, entity);
      } else {
         entity.attrs[stateField(entity.type)] = state;
      }
   }

   // The state field of a type-1 and a type-15 object.
   private static int stateField(int type) {
      return type == 1 ? 11 : 9;
   }

   /**
    * Op 129: talking to coinList[object] runs block block (attrs[6], GameLogic.handleAction).
    */
   static void scriptLinkObjects(short object, short block) {
      GameScreen.coinList[object].attrs[6] = block;
   }

   /**
    * Op 145: code code to the units of arena dropList[arena] (BattleController.handleCode).
    */
   static void applyObjectAction(short arena, short code) {
      BattleController.signalGroup(GameScreen.dropList[arena], code);
   }

   /**
    * Op 161: the object's pending action runs (GameLogic.applyAction).
    */
   static void applyObjectAction2(short kind, short index) {
      BattleController.resetObject(GameScreen.getObjectByKind(kind, index));
   }

   /**
    * Op 147: sound id plays at level percent of the volume.
    */
   static void setEffectLevel(short id, short level) {
      playSound(id);
      try {
         GameScreen.volumeControl.setLevel(level * GameScreen.volumeLevel / 100);
      } catch (Exception e) {
      }
   }

   /**
    * Op 147: the level's music becomes sound id, played at level percent of the volume.
    */
   static void triggerScreenEvent(short id, short level) {
      GameScreen.volumeStep = id;
      loadSound(id);
      setEffectLevel(id, level);
   }

   // Objects

   /**
    * Types 10 to 21: animation n shown still, its first frame.
    */
   static void resetDelay(AnimatedTile view, int n) {
      view.setSequence(n);
      view.frameTimer = -1;
   }

   /**
    * Types 1 and 15 each frame: state 3, held by a script, ends when no script op waits.
    */
   static void checkTimedAction(int type, int[] attrs) {
      if (attrs[stateField(type)] == 3 && GameScreen.subState == 0) {
         attrs[stateField(type)] = 0;
      }
   }

   /**
    * Type 15 each frame: held by a script (state 3), it goes with the player.
    */
   static void syncObjectToTarget(Entity entity) {
      if (entity.attrs[9] == 3) {
         entity.view.posX = GameScreen.cameraTarget.view.posX;
         entity.view.posY = GameScreen.cameraTarget.view.posY;
      }
   }
}
