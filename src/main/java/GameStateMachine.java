import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The per-frame update and paint of every screen, and the only writer of gameState and subState.
 * States: 0 boot, 1 splash (sub 3 the first picture, sub 2 the second), 2 loading (the active
 * loader script runs one row a frame), 3 title (sub 0 starts script 3, sub 1 waits for a key), 4
 * menus (subState is the row of GameScreen.menuLayouts; a text screen may lie over it), 7 play,
 * 12 death, 15 level end, 19 the embedded module.
 */
final class GameStateMachine {

   // The text page whose entries are the menu ids; script 1 loads it before the title.
   private static final int MENU_PAGE = 0;
   // The play sub-state when play was left, given back on resume.
   private static int playSubState;
   // The text screen over a menu row: the text page and entry shown (page -1 when closed), and
   // the item that opened it, its title.
   static int textPage = -1;
   static int textEntry;
   private static int textItem;
   // The text's width, and a page height that keeps a whole entry on one page.
   private static final int TEXT_WIDTH = 400;
   private static final int TEXT_HEIGHT = 32767;

   static void updateState() {
      ++GameScreen.tickCounter;
      // The path planner may run three times per frame.
      GameScreen.spawnLimitB = 0;
      switch (GameScreen.gameState) {
         case 0:
            GameScreen.clearTimestamps();
            // Sprite slots go up to 60 and the player's second sheet sits one past tileDataB[60].
            GameScreen.spriteSets = new GraphicsUtils[62];
            GameScreen.spriteSetsAlt = new GraphicsUtils[1];
            GameScreen.particles = new AnimatedTile[26];
            GameScreen.spriteSheet = Image.createImage(480, 361);
            GameScreen.spriteGraphics = GameScreen.spriteSheet.getGraphics();
            // The settings and owned forms of the saved game (GameController.saveProgress); the
            // pause's save writes them back.
            byte[] save = GameEngine.readRecordStore(1);
            if (save != null) {
               GameScreen.soundMuted = save[1] == 1;
               GameScreen.volumeLevel = save[2];
               Entity.stateFlags = GameEngine.readShortLE(save, 3) & 0xFFFF;
            }

            // The panel is the loading screen's background until script 3 adds the logo.
            drawSplash();
            GameScreen.startScriptIndex(0, true, 0, 100);
            break;
         case 1:
            // Each splash picture stays about a second and a half at 10 frames a second, or until
            // a key: sub-state 3 shows particle 0, which script 2 frees, then particle 1 shows.
            if (GameScreen.pressedKeys != 0 || GameScreen.tickCounter > 15) {
               if (GameScreen.subState == 3) {
                  GameScreen.startScriptIndex(2, false, 0, 100);
                  GameEngine.runScriptStep();
                  setState(1, 2);
               } else {
                  GameScreen.startScriptIndex(1, true, 0, 100);
               }
            }
            break;
         case 2:
            // A finished loader script with a level waiting starts the level load.
            if ((GameEngine.runScriptStep() & 1) != 0 && GameScreen.gameState == 2 && GameScreen.pendingLevel >= 0) {
               GameScreen.mapWidth = GameScreen.pendingLevel;
               GameScreen.pendingLevel = -1;
               GameScreen.startScriptIndex(6, true, 0, 100);
            }
            break;
         case 3:
            if (GameScreen.subState == 0) {
               GameScreen.startScriptIndex(3, true, 0, 100);
            } else if (GameScreen.pressedKeys != 0) {
               enterMainMenu();
            }
            break;
         case 4:
            // A loader script still open (script 4's rows after it entered the menus) runs on to
            // its end.
            if (GameScreen.activeScript != null && GameScreen.fadeStep < GameScreen.activeScript.length) {
               GameEngine.runScriptStep();
            }

            if (textPage >= 0) {
               updateText();
            } else {
               updateMenu();
            }
            break;
         case 7:
            // The left soft key reaches the game only in play; it opens the pause menu.
            if ((GameScreen.pressedKeys & 0x40000) != 0) {
               pausePlay();
            } else {
               updatePlay();
            }
            break;
         case 12:
            updateDeath();
            break;
         case 15:
            updateLevelEnd();
            break;
         case 19:
            // The embedded module has the screen until it ends; then the main menu, on item 10.
            if (EmbeddedModule.update(GameScreen.pressedKeys)) {
               setState(4, 0);
               setCursor(indexOfItem(GameScreen.compactedScript, 10));
            }
      }
   }

   static void paintState() {
      Graphics graphics = GameScreen.frameGraphics;
      int state = GameScreen.gameState;
      if (state == 7) {
         paintPlay();
      } else if (state == 12) {
         paintDeath();
      } else if (state == 15) {
         paintLevelEnd();
      } else if (state == 2) {
         // The progress bar over the background buffer; the bar changes colour during the wait
         // for OK.
         graphics.drawImage(GameScreen.spriteSheet, 0, 0, 0);
         if (GameScreen.fadeTotal > 0) {
            int fill = (GameScreen.fadeOffset + GameScreen.fadeStep) * 200 / GameScreen.fadeTotal;
            GameScreen.drawBevelBox(140, 330, fill < 200 ? fill : 200, 5, 200, GameScreen.fadeActive);
         }
      } else if (state == 19) {
         EmbeddedModule.paint(graphics);
      } else if (GameScreen.needsRedraw) {
         // Splash, title and menus change only on a key or a state change; the back buffer keeps
         // them in between.
         GameScreen.needsRedraw = false;
         if (state == 1) {
            graphics.setColor(0);
            GraphicsUtils.fillRect(graphics, 0, 0, 480, 360);
            GameScreen.particles[GameScreen.subState == 3 ? 0 : 1].paint(graphics);
         } else if (state == 3) {
            graphics.drawImage(GameScreen.spriteSheet, 0, 0, 0);
         } else if (state == 4 && textPage >= 0) {
            paintText(graphics);
         } else if (state == 4) {
            paintMenu(graphics);
         }
      }
   }

   /**
    * Leaving play keeps its sub-state for the resume and draws the level view into the background
    * buffer that the menus and the loading screen show. Entering state 4 opens menu row sub.
    */
   static void setState(int state, int sub) {
      if (GameScreen.gameState == 7 && state != 7) {
         playSubState = GameScreen.subState;
         GameController.renderOverlay(GameScreen.spriteGraphics);
      }

      GameScreen.gameState = state;
      GameScreen.subState = sub;
      GameScreen.tickCounter = 0;
      GameScreen.needsRedraw = true;
      if (state == 4) {
         if (sub == 0) {
            // Continue (item 2) is offered only over a saved game; compactScript drops a -2.
            GameScreen.menuLayouts[0][3] = readSavedLevel() >= 0 ? 2 : -2;
            drawSplash();
         }

         GameScreen.menuId = sub;
         GameScreen.compactScript(GameScreen.menuLayouts[sub]);
         // The sound item shows the current setting: 67 on, 68 off.
         for (int i = 3; i < GameScreen.compactedScript.length - 2; ++i) {
            if (GameScreen.compactedScript[i] == 67) {
               GameScreen.compactedScript[i] = 67 + (GameScreen.soundMuted ? 1 : 0);
            }
         }

         GameScreen.menuScroll = 0;
         GameScreen.menuIndex = 3;
      }
   }

   /**
    * Play's sub-state: 1 while a script op waits. The timed and script triggers read it as
    * pauseState, so that a trigger whose block waits does not start it again.
    */
   static void setSubState(int sub) {
      GameScreen.subState = sub;
      GameScreen.pauseState = sub;
   }

   /**
    * Back to the menus after a level (the death prompt's quit, the pause menu's leave): loader
    * script 4 reloads what the menus need and ends in enterMainMenu.
    */
   static void changeScreen(int state) {
      if (state == 4) {
         GameScreen.pauseFlag = true;
         GameScreen.startScriptIndex(4, true, 0, 100);
      } else {
         GameScreen.switchScreen(state);
      }
   }

   static void requestRedraw() {
      GameScreen.needsRedraw = true;
   }

   static void renderFrame() {
      requestRedraw();
   }

   /**
    * Drops every key state and ignores key events for the next frames frames.
    */
   static void resetCounters(int frames) {
      GameScreen.pressedKeys = 0;
      GameScreen.heldKeys = 0;
      GameScreen.justPressedKeys = 0;
      GameScreen.justReleasedKeys = 0;
      GameCanvas.clearKeyStates();
      GameScreen.inputLockFrames = frames;
   }

   static void setField(int[] values, int index, int value) {
      values[index] = value;
   }

   /**
    * hideNotify: play is paused behind the pause menu, and the audio is marked paused until
    * showNotify.
    */
   static void suspendGame() {
      if (GameScreen.gameState == 7) {
         pausePlay();
      }

      GameScreen.audioPaused = true;
   }

   static void enterMainMenu() {
      setState(4, 0);
      GameController.playSound(0);
   }

   /**
    * Paints the title picture into the background buffer: the panel, and the logo at the top.
    */
   static void drawSplash() {
      Graphics graphics = GameScreen.spriteGraphics;
      GameController.drawPanel(graphics, 0, 0, 480, 361, 3410436, 0, 16, 3);
      if (GameScreen.logoImage != null) {
         graphics.drawImage(GameScreen.logoImage, 240, 0, Graphics.HCENTER | Graphics.TOP);
      }
   }

   private static void pausePlay() {
      BattleController.pauseTriggers(GameScreen.dropList);
      setState(4, 1);
   }

   private static void resumePlay() {
      setState(7, playSubState);
      BattleController.resumeTriggers(GameScreen.dropList);
   }

   /**
    * Up and down move the cursor through items 3 to length - 3 of compactedScript and wrap
    * around; OK selects; back returns unless the row's last entry is -1.
    */
   private static void updateMenu() {
      int[] items = GameScreen.compactedScript;
      int last = items.length - 3;
      int keys = GameScreen.pressedKeys;
      if ((keys & 0x102) != 0) {
         setCursor(GameScreen.menuIndex > 3 ? GameScreen.menuIndex - 1 : last);
      } else if ((keys & 0x4004) != 0) {
         setCursor(GameScreen.menuIndex < last ? GameScreen.menuIndex + 1 : 3);
      } else if ((keys & 0x820) != 0) {
         selectItem(items[GameScreen.menuIndex]);
      } else if ((keys & 0x80000) != 0 && items[items.length - 1] != -1) {
         menuBack();
      }
   }

   private static void setCursor(int index) {
      int visible = menuGeometry()[0];
      GameScreen.menuIndex = index;
      if (index - 3 < GameScreen.menuScroll) {
         GameScreen.menuScroll = index - 3;
      } else if (index - 3 >= GameScreen.menuScroll + visible) {
         GameScreen.menuScroll = index - 2 - visible;
      }

      GameScreen.needsRedraw = true;
   }

   /**
    * An item that is another row's title opens that row, the one on the same side (main menu or
    * in-game, GameScreen.specialIds). Yes (11) confirms the item that opened the row, no (12)
    * goes back.
    */
   private static void selectItem(int id) {
      // Items 67/68 of rows 1 and 7 switch the sound.
      if (GameEngine.toggleSound()) {
         return;
      }

      if (id == 12) {
         menuBack();
         return;
      }

      boolean confirmed = id == 11;
      if (confirmed) {
         id = GameScreen.menuLayouts[GameScreen.subState][1];
      } else if (id != 3 || readSavedLevel() >= 0) {
         // New game asks first only when it would replace a saved game.
         for (int row = 0; row < GameScreen.menuLayouts.length; ++row) {
            if (GameScreen.menuLayouts[row][1] == id && isInGameRow(row) == GameEngine.isInList()) {
               setState(4, row);
               return;
            }
         }
      }

      switch (id) {
         case 2:
            startGame(readSavedLevel(), 18);
            break;
         case 3:
            startGame(0, 19);
            break;
         case 7:
            // The run loop sees the stopped state and ends the MIDlet.
            GameCanvas.resetState();
            break;
         case 8:
            resumePlay();
            break;
         case 9:
            unloadLevel(false);
            changeScreen(4);
            break;
         case 18:
            // The saved game is dropped; the settings in the record stay.
            GameController.saveProgress(-1);
            menuBack();
            break;
         case 28:
         case 29:
            // The death prompt: retry is mode 7, quit is mode 6; the death state acts on it.
            Entity.currentMode = id == 28 ? 7 : 6;
            setState(12, 0);
            break;
         case 97:
            unloadLevel(true);
            break;
         case 5:
         case 6:
         case 89:
            // Entries 0 to 2 of text page 1; item 6's prints the JAD's version with %n.
            if (id == 6) {
               System.arraycopy(GameScreen.appVersionDigits, 0, GameScreen.charIndices, 0, 3);
            }

            openText(id, 1, id == 89 ? 2 : id - 5);
            break;
         case 10:
            setState(19, 0);
            break;
         case 32:
         case 33:
         case 34:
         case 35:
            openText(id, id - 29, 0);
            break;
         case 31:
            if (GameEngine.isInList()) {
               // Row 12, the level script's prompt: yes does what its op 149 (still at freeSlot)
               // does without asking: the flag of its first argument, then the level's end.
               setFlag(GameEngine.readShortLE(GameScreen.rawBytesA, GameScreen.freeSlot + 2));
               GameController.finishLevel(!GameEngine.isFinalStage(), false);
            } else {
               // Row 11's yes: back on item 31 of row 9, which shows entry 0 of text page 2.
               menuBack();
               openText(id, 2, 0);
            }
            break;
         default:
            if (confirmed) {
               menuBack();
            }
      }
   }

   /**
    * Goes back to the row holding this row's title as an item, with the cursor on it; an in-game
    * row without one goes back to play.
    */
   private static void menuBack() {
      int title = GameScreen.menuLayouts[GameScreen.subState][1];
      boolean inGame = GameEngine.isInList();
      for (int row = 0; row < GameScreen.menuLayouts.length; ++row) {
         if (isInGameRow(row) == inGame && indexOfItem(GameScreen.menuLayouts[row], title) > 0) {
            setState(4, row);
            setCursor(indexOfItem(GameScreen.compactedScript, title));
            return;
         }
      }

      if (inGame) {
         resumePlay();
      }
   }

   private static int indexOfItem(int[] entries, int id) {
      for (int i = 3; i < entries.length - 2; ++i) {
         if (entries[i] == id) {
            return i;
         }
      }

      return -1;
   }

   private static boolean isInGameRow(int row) {
      for (int i = 0; i < GameScreen.specialIds.length; ++i) {
         if (GameScreen.specialIds[i] == row) {
            return true;
         }
      }

      return false;
   }

   /**
    * stageTable row: visible items, -, list top, box x, -, box width, item height. Rows 10 to 12
    * have none and use the yes/no geometry of row 2.
    */
   private static int[] menuGeometry() {
      int[] geometry = GameScreen.stageTable[GameScreen.subState];
      return geometry.length > 0 ? geometry : GameScreen.stageTable[2];
   }

   /**
    * The background buffer, the title across the top, the message above the list, then the
    * visible items with the cursor's row filled.
    */
   private static void paintMenu(Graphics graphics) {
      int[] items = GameScreen.compactedScript;
      int[] geometry = menuGeometry();
      int x = geometry[3];
      int y = geometry[2];
      int width = geometry[5];
      int rowHeight = geometry[6];
      graphics.drawImage(GameScreen.spriteSheet, 0, 0, 0);
      drawMenuText(graphics, items[1], 0, 0, 480, 40);
      drawMenuText(graphics, items[2], x, 40, width, y - 40);

      for (int i = GameScreen.menuScroll + 3; i < GameScreen.menuScroll + 3 + geometry[0] && i < items.length - 2; ++i) {
         if (i == GameScreen.menuIndex) {
            graphics.setColor(10230308);
            GraphicsUtils.fillRect(graphics, x, y, width, rowHeight);
         }

         drawMenuText(graphics, items[i], x, y, width, rowHeight);
         y += rowHeight;
      }
   }

   /**
    * Opens the text screen over the current row: the entry starts at the bottom of the screen
    * (comboB) and scrolls up until all of it (its laid-out height, comboC) has left the top.
    */
   private static void openText(int item, int page, int entry) {
      textItem = item;
      textPage = page;
      textEntry = entry;
      GameScreen.comboB = 360 << 14;
      GameScreen.comboC = -(GameEngine.layoutTextLines(GameScreen.spriteSetsAlt, null, page, entry, 0, TEXT_WIDTH, TEXT_HEIGHT, 0) << 14);
      GameScreen.needsRedraw = true;
   }

   /**
    * OK or back closes the text, leaving the cursor on its item; otherwise it scrolls, faster with
    * down held and backwards with up held, and starts again from the bottom after a full pass.
    */
   private static void updateText() {
      if ((GameScreen.pressedKeys & 0x80820) != 0) {
         textPage = -1;
      } else {
         GameEngine.updateVerticalSpeed(true);
      }

      GameScreen.needsRedraw = true;
   }

   /**
    * The background buffer, the item's text as the title, the entry at comboB below it.
    */
   private static void paintText(Graphics graphics) {
      graphics.drawImage(GameScreen.spriteSheet, 0, 0, 0);
      drawMenuText(graphics, textItem, 0, 0, 480, 40);
      graphics.setClip(0, 40, 480, 320);
      GameEngine.drawText(graphics, GameScreen.spriteSetsAlt, null, textPage, textEntry, 0, 240 - TEXT_WIDTH / 2, GameScreen.comboB >> 14, TEXT_WIDTH, TEXT_HEIGHT, 0, Graphics.HCENTER | Graphics.TOP);
      graphics.setClip(0, 0, 480, 360);
   }

   private static void drawMenuText(Graphics graphics, int id, int x, int y, int width, int height) {
      if (id >= 0) {
         GameEngine.drawText(graphics, GameScreen.spriteSetsAlt, null, MENU_PAGE, id, 0, x, y, width, height, 0, Graphics.HCENTER);
      }
   }

   /**
    * The level to continue at: byte 0 of record 1 of store "a" (GameController.saveProgress), -1
    * when there is no saved game.
    */
   private static int readSavedLevel() {
      byte[] save = GameEngine.readRecordStore(1);
      return save == null ? -1 : save[0];
   }

   /**
    * New game and continue: pendingLevel is loaded once the loader script has run (state 2).
    */
   private static void startGame(int level, int script) {
      GameScreen.pauseFlag = false;
      GameScreen.pendingLevel = level;
      GameScreen.startScriptIndex(script, true, 0, 100);
   }

   // The level lifecycle, play, dialogue, death and level end.

   // The pack that holds the levels, one chunk a level (GameScreen.levelNames[19], "m12").
   private static final int LEVEL_FILE = 19;
   // The level chunk being read and the read position in it.
   private static byte[] levelBytes;
   private static int levelPos;
   // The level's sprite list: 6 bytes a row (loader op, file, chunk, target, palette, flags).
   private static byte[] levelSprites;
   // The loader rows prepareLevel queued, and the script that follows them (7, or 9 on a retry).
   private static int[][] levelRows;
   private static int levelScript;
   // The open dialogue: fonts, icons, text page and entry, box offset, the page last drawn and
   // what drawing it reported (bit 2 all shown, bit 1 the text's last page).
   private static GraphicsUtils[] dialogFonts;
   private static GraphicsUtils dialogIcons;
   private static int dialogPage;
   private static int dialogEntry;
   private static int dialogX;
   private static int dialogY;
   private static int dialogShown;
   private static int dialogResult;
   // How long the alert of BattleController.triggerAlert lasts, and the screen shake's size.
   private static int alertTime;
   private static int shakeSize;

   /**
    * Loader row {18, 18}: reads level chunk level of the level pack (layout in the README, "Level
    * chunk") into the object lists, the script blocks and the level tables, and gives every sprite
    * the level draws a spriteSets slot in tileDataB. The grids follow in loader ops 11 and 12; a
    * retry (script 8) keeps them, the slots and the loaded sets.
    */
   static void loadLevel(int level) {
      GameController.openChunk(LEVEL_FILE, level);
      levelBytes = GameEngine.readResourceChunk(level);
      levelPos = 0;
      // m11 group, m10 group, the slot-table index of the tile set.
      GameScreen.tileDataA = readBytes(3);
      levelSprites = readBytes(read(1) * 6);
      GameScreen.soundParams = new short[read(1) * 6];
      for (int i = 0; i < GameScreen.soundParams.length; ++i) {
         GameScreen.soundParams[i] = (short)read(2);
      }

      GameScreen.cameraTarget = readList()[0];
      GameScreen.coinList = readList();
      GameScreen.bulletList = readList();
      GameScreen.rocketList = readList();
      GameScreen.turretList = readList();
      GameScreen.dropList = readList();
      GameScreen.floorList = readList();
      GameScreen.pickupList = readList();
      GameScreen.barrierList = readList();
      GameScreen.bombList = readList();
      GameScreen.sensorList = readList();
      GameScreen.propList = readList();
      GameScreen.spawnPoints = readShorts(2);
      GameScreen.animTable = readShorts(4);
      // Objectives: for each, its count of rocketList indices, then the indices.
      GameScreen.audioBlob = new byte[read(1)];
      GameScreen.soundData = new byte[GameScreen.audioBlob.length][];
      for (int i = 0; i < GameScreen.audioBlob.length; ++i) {
         GameScreen.audioBlob[i] = (byte)read(1);
         GameScreen.soundData[i] = readBytes(GameScreen.audioBlob[i]);
      }

      // The script blocks run to the end of the chunk: counted first, then copied into tables of
      // the counted sizes.
      int[] counts = new int[6];
      GameEngine.countScriptBlocks(levelBytes, levelPos, counts, false);
      GameScreen.timerTable = new int[counts[0]];
      GameScreen.rawBytesB = new byte[counts[0]];
      GameScreen.rawBytesA = new byte[counts[4]];
      GameScreen.freeSpaces = new short[counts[5]];
      GameScreen.dataS = new byte[counts[5]];
      GameScreen.mapRoutes = new int[][][]{new int[counts[2]][2], new int[counts[1]][2]};
      GameEngine.parseScriptBlocks(levelBytes, levelPos, new int[6], false, GameScreen.mapRoutes);
      levelBytes = null;
      // Each arena grows by its run-time slots (with the wave's timer) and adds its wave's units to
      // rocketList, noting where they start; they wait hidden (state 7) until it spawns them.
      for (int i = 0; i < GameScreen.dropList.length; ++i) {
         Entity arena = GameScreen.dropList[i];
         if (arena.type == 29) {
            arena.attrs = GameLogic.extendStats(arena.attrs);
            GameScreen.rocketList = Entity.spawnGroup(i, GameScreen.rocketList, arena.view.getPosX(), arena.view.getPosY(), arena.attrs, 1000 + GameScreen.rocketList.length);
         }
      }

      GameScreen.debrisList = Entity.createPool();
      // An exit that named an entry point of this level puts the player there.
      if (GameScreen.mapIndex >= 0 && GameScreen.mapIndex < GameScreen.spawnPoints.length) {
         GameScreen.cameraTarget.view.setPos(GameEngine.getPaletteEntry(GameScreen.mapIndex, 0), GameEngine.getPaletteEntry(GameScreen.mapIndex, 1));
      }

      if (GameScreen.tileDataB == null) {
         GameScreen.tileDataB = new byte[62];
         for (int i = 0; i < 62; ++i) {
            GameScreen.tileDataB[i] = -1;
         }
      }

      int slot = nextFreeSet(0);
      if (GameScreen.tileDataB[GameScreen.tileDataA[2]] < 0) {
         GameScreen.tileDataB[GameScreen.tileDataA[2]] = (byte)slot;
         slot = nextFreeSet(slot + 1);
      }

      // Every list's objects but the triggers' (dropList: only type 34 draws) and the pool's.
      for (int list = 0; list < 11; ++list) {
         if (list == 4) {
            slot = GameEngine.applySpriteScripts(GameScreen.tileDataB, slot, GameScreen.mapLayers, GameScreen.dropList);
         } else {
            slot = GameEngine.loadLevelData(GameScreen.tileDataB, slot, GameScreen.mapLayers, levelList(list));
         }
      }

      GameScreen.assignSlot(GameScreen.tileDataB, null, slot, GameScreen.cameraTarget);
      // Play state that outlives an object: camera lock, alert, projectiles, the HUD's unit.
      GameScreen.eventArgs = new short[6];
      GameScreen.eventPending = false;
      Entity.alertTriggered = false;
      Entity.lastIndex = 0;
      Entity.debugMode = false;
      Entity.verbose = false;
      Entity.pending_index_i = -1;
      Entity.liveProjectiles = 0;
      for (int i = 0; i < 8; ++i) {
         Entity.projectileSlots[i * 3 + 1] = -1;
      }
   }

   // n bytes of the level chunk, little-endian: 1 unsigned, 2 and 4 signed.
   private static int read(int n) {
      int value = n == 1 ? levelBytes[levelPos] & 255 : (n == 2 ? GameEngine.readShortLE(levelBytes, levelPos) : GameEngine.readIntLE(levelBytes, levelPos));
      levelPos += n;
      return value;
   }

   private static byte[] readBytes(int n) {
      byte[] bytes = new byte[n];
      System.arraycopy(levelBytes, levelPos, bytes, 0, n);
      levelPos += n;
      return bytes;
   }

   // A count, then that many rows of width shorts.
   private static short[][] readShorts(int width) {
      short[][] rows = new short[read(1)][width];
      for (int i = 0; i < rows.length; ++i) {
         for (int j = 0; j < width; ++j) {
            rows[i][j] = (short)read(2);
         }
      }

      return rows;
   }

   /**
    * One object list: a count, then per object its type, group, x, y and attributes. A unit's
    * (type 5) attributes are its stat source (kind, -, strength), grown into its stats the way
    * Entity.spawnGroup grows a wave's units.
    */
   private static Entity[] readList() {
      Entity[] list = new Entity[read(1)];
      for (int i = 0; i < list.length; ++i) {
         int type = read(1);
         int group = read(2);
         int x = read(2);
         int y = read(2);
         int[] attrs = new int[read(1)];
         for (int j = 0; j < attrs.length; ++j) {
            attrs[j] = read(4);
         }

         if (type == 5) {
            attrs = GameLogic.initStats(attrs, true);
         }

         list[i] = new Entity(group, type, x, y, attrs);
      }

      return list;
   }

   /**
    * The slot-table index GameScreen.assignSlot gives an object of list (levelList), -1 for none.
    */
   static int slotOf(Entity entity, int list) {
      if (entity.type == 5) {
         return entity.attrs[0] < 3 ? 0 : 1;
      }

      if (list == 4 && (entity.type != 34 || entity.attrs[7] != 0) || entity.attrs[0] == 8 || entity.attrs[0] == 26) {
         return -1;
      }

      return (entity.attrs[0] - 4) * 30 + entity.attrs[1];
   }

   private static int nextFreeSet(int slot) {
      while (slot < 61 && GameScreen.spriteSets[slot] != null) {
         ++slot;
      }

      return slot;
   }

   /**
    * Loader row {18, 4}, run again each frame until it starts the next script. The first call
    * queues one loader row per level sprite set or font not loaded yet, ahead of this row, so the
    * loader loads one a frame (op 3 of file 4 also points the HUD at the player's sets). Once they
    * have run, script 7 starts the level, or script 9 after the retry script 8.
    */
   static void prepareLevel() {
      if (GameScreen.activeScript == levelRows) {
         levelRows = null;
         GameScreen.startScriptIndex(levelScript, false, 0, 100);
         return;
      }

      levelScript = GameScreen.activeScript == GameScreen.scriptData[8] ? 9 : 7;
      int[][] rows = new int[levelSprites.length / 6 + 1][];
      int count = 0;
      for (int i = 0; i < levelSprites.length; i += 6) {
         int op = levelSprites[i];
         int slot = levelSprites[i + 3];
         GraphicsUtils[] sets = GameScreen.spriteSetsAlt;
         if (op == 3) {
            sets = GameScreen.spriteSets;
            slot = GameScreen.tileDataB[slot];
         }

         if (slot >= 0 && sets[slot] == null) {
            rows[count++] = new int[]{op, levelSprites[i + 1] & 255, levelSprites[i + 2] & 255, slot, levelSprites[i + 4], levelSprites[i + 5] & 255};
         }
      }

      rows[count++] = new int[]{18, 4};
      levelRows = new int[count][];
      System.arraycopy(rows, 0, levelRows, 0, count);
      GameScreen.startScript(levelRows, false, 0, 100);
   }

   /**
    * Loader row {18, 9}, once the grids exist: the units go into the collision grid (again on a
    * retry, whose grid still holds the last try's units).
    */
   static void finishLevel() {
      applyGridFlags();
   }

   /**
    * Loader row {18, 13}: the player's two sprite sets (slot-table indices 60 and 61) loaded with
    * their data kept, so that the caller can build their images.
    */
   static void copyAnimFrames() {
      for (int i = 0; i < levelSprites.length; i += 6) {
         int slot = levelSprites[i] == 3 && levelSprites[i + 3] >= 60 ? GameScreen.tileDataB[levelSprites[i + 3]] : -1;
         if (slot >= 0 && (GameScreen.spriteSets[slot] == null || GameScreen.spriteSets[slot].layerLoaded == null)) {
            GameController.setCameraTarget(levelSprites[i + 1], slot, levelSprites[i + 2], -1, 9, GameScreen.spriteSets);
         }
      }
   }

   /**
    * Loader row {18, 1}: the objects get their sprite sets (a type 12 its tile step, a block
    * (type 62) its cells in the collision grid, out of which the units there are pushed), the
    * player a hit grid row, the hit effects their views, the triggers their links and timers; then
    * the player's set-up with the upgrades owned, and the camera on the player.
    */
   static void relinkObjects() {
      for (int list = 0; list < 11; ++list) {
         Entity[] entities = levelList(list);
         for (int i = 0; i < entities.length; ++i) {
            Entity entity = entities[i];
            int index = slotOf(entity, list);
            if (index >= 0) {
               entity.attach(GameScreen.spriteSets[GameScreen.tileDataB[index]]);
            }

            if (entity.type == 12) {
               BattleController.setPlatformWidth(entity);
            } else if (entity.type == 62) {
               int[] box = GameLogic.getBounds(entity);
               fillTiles(box[0], box[1], box[2], box[3], 0, GameEngine.getMoveMask(entity));
               BattleController.checkNearbyUnits(GameScreen.rocketList, entity);
            }
         }
      }

      BattleController.resetGrids();
      GameScreen.cameraTarget.attrs[12] = GameLogic.nextId();
      BattleController.allocGrids();
      BattleController.initPool();
      for (int i = 0; i < GameScreen.dropList.length; ++i) {
         Entity trigger = GameScreen.dropList[i];
         if (trigger.type == 33) {
            BattleController.resetCounter(trigger);
         } else if (trigger.type == 22) {
            BattleController.startBlink(trigger.attrs);
         } else if (trigger.type == 34) {
            BattleController.bindSpawner(trigger);
         }
      }

      BattleController.refreshAll(GameScreen.floorList);
      // The player's sets first: the set-up below picks the sprite from them.
      BattleController.loadEquipSprites();
      BattleController.startBattleFor(GameScreen.cameraTarget);
      BattleController.refreshOwnerStatus(-1);
      GameScreen.setCameraTarget(GameScreen.cameraTarget, 0, 0, 0);
      updateCamera();
   }

   /**
    * Loader row {18, 2}, after the wait for OK: path slots and planner, enemy rings, an empty
    * script call stack, and the timed triggers start.
    */
   static void startPlay() {
      GameScreen.tempBytesA = new byte[70];
      GameScreen.tempBytesB = new byte[32];
      GameScreen.tempBytesC = new byte[32];
      GameScreen.tempBytesD = new byte[4];
      GameScreen.tempBytesE = new byte[4];
      GameScreen.spawnLimitA = 4;
      GameScreen.soundPlayer = new Cipher();
      // One ring set of up to 8 rings, which the level script sets up (ops 135 to 137); 40 units
      // can wait to leave a ring.
      GameScreen.ringCounts = new byte[1];
      GameScreen.ringFillA = new byte[1][8];
      GameScreen.ringFillB = new byte[1][8];
      GameScreen.ringRadii = new short[1][8];
      GameScreen.ringStep = new byte[1][8];
      GameScreen.ringSpeed = new byte[1][8];
      GameScreen.ringTimers = new int[1][8];
      GameScreen.spaceBuffer = new byte[160];
      GameScreen.ringsToFreeCount = 0;
      GameScreen.freeCount = -1;
      GameScreen.optAudio = false;
      GameScreen.xpA = 0;
      GameScreen.pauseState = 0;
      Entity.dirty = false;
      BattleController.resumeTriggers(GameScreen.dropList);
   }

   /**
    * Death's retry (true): the objects go and loader script 8 reloads them, keeping grids and
    * sprites. Quit (false): the level goes entirely, entry point included.
    */
   static void unloadLevel(boolean retry) {
      clearLevel();
      if (retry) {
         GameScreen.startScriptIndex(8, true, 0, 100);
         return;
      }

      dropLevel();
      GameScreen.mapIndex = -1;
   }

   /**
    * Every timer goes (objects, triggers and the player's own); the handles kept outside objects
    * are cleared with them.
    */
   private static void clearLevel() {
      GameScreen.clearTimestamps();
      Entity.target = -1;
      Entity.holdTimer = -1;
      Entity.pressedIndex = -1;
      Entity.alertTimer = -1;
      GameScreen.focusIndex = -1;
      GameScreen.waitTimer = -1;
      BattleController.releasePool();
      BattleController.resetGrids();
      Entity.dirty = true;
      GameScreen.eventPending = false;
      GameScreen.focusObject = null;
      dialogFonts = null;
   }

   // The level's sprite sets and grids.
   private static void dropLevel() {
      if (GameScreen.tileDataB != null) {
         for (int i = 0; i < GameScreen.tileDataB.length; ++i) {
            if (GameScreen.tileDataB[i] >= 0) {
               GameScreen.spriteSets[GameScreen.tileDataB[i]] = null;
            }
         }
      }

      GameScreen.tileDataB = null;
      GameController.releaseLevelArrays(1);
   }

   /**
    * Story flag n of the level's table (soundParams): script op 149, and GameScreen.startScript on
    * the last level (flag 0).
    */
   static void setFlag(int n) {
      GameEngine.setFlag(n);
   }

   /**
    * An exit's entry point of the next level (an index into its spawnPoints), -1 for none.
    */
   static void setCheckpoint(int entry) {
      GameScreen.mapIndex = entry;
   }

   static void resetLevel() {
      GameScreen.resetLevel();
   }

   /**
    * Plays sound id, or the level's music for -1.
    */
   static void startMusic(int id) {
      GameController.playSound(id < 0 ? GameScreen.volumeStep : id);
   }

   /**
    * A frame of play: the targets each side can hit, the waiting script op (sub-state 1) or the
    * player's input and moves, every object, the alert, the shake and the camera.
    */
   private static void updatePlay() {
      GameScreen.effectList[0] = GameScreen.cameraTarget;
      GameScreen.effectCount = 1;
      GameScreen.activeCount = 0;
      addTargets(GameScreen.rocketList);
      addTargets(GameScreen.floorList);
      GameScreen.spawnCount = GameScreen.activeCount;
      GameScreen.ringObject = objectInReach(GameScreen.cameraTarget);
      if (GameScreen.subState == 1) {
         if (!GameEngine.tryDoAction()) {
            GameEngine.executeOneOp();
         }
      } else {
         GameLogic.isLevelComplete();
      }

      GameScreen.cameraTarget.execute();
      for (int list = 0; list < 12 && GameScreen.gameState == 7; ++list) {
         Entity[] entities = levelList(list);
         for (int i = 0; i < entities.length && GameScreen.gameState == 7; ++i) {
            entities[i].execute();
         }
      }

      GameController.updatePlayTimers();
      // The alert ends after its time with its blow on every unit.
      if (Entity.alertTriggered && GameEngine.getTimerElapsed(Entity.alertTimer) > alertTime) {
         BattleController.damageAll(GameScreen.rocketList, GameScreen.rocketList.length);
         BattleController.calmAll();
         Entity.alertTriggered = false;
      }

      if (GameScreen.shakeFrame > 0) {
         --GameScreen.shakeFrame;
         GameScreen.shakeX = (GameScreen.shakeFrame & 1) == 0 ? shakeSize : -shakeSize;
         GameScreen.shakeY = GameScreen.shakeX;
      } else {
         GameScreen.shakeX = 0;
         GameScreen.shakeY = 0;
      }

      // A closed dialogue gives the camera back to the player.
      if (GameScreen.focusObject == null && GameScreen.targetObject != GameScreen.cameraTarget) {
         GameScreen.followObject(GameScreen.cameraTarget, 1000);
      }

      updateCamera();
   }

   /**
    * What the OK key talks to or uses instead of attacking (GameLogic.handleAction): an object for
    * which GameEngine.isDoor holds, in front of the player as its attack finds a target (the
    * facing is GameLogic.getDirectionTowards) and within the reach of its first attack's box.
    */
   private static Entity objectInReach(Entity player) {
      short[] box = GameScreen.hitBoxes[Entity.selectedTab][0];
      int reach = box[0] + box[2];
      for (int list = 0; list < 11; ++list) {
         Entity[] entities = levelList(list);
         for (int i = 0; i < entities.length; ++i) {
            Entity entity = entities[i];
            if (GameEngine.isDoor(entity) && GameLogic.getDirectionTowards(player, entity) == Entity.facing
                  && GameEngine.distanceSquared(player.view.getPosX(), player.view.getPosY(), entity.view.getPosX(), entity.view.getPosY()) <= reach * reach) {
               return entity;
            }
         }
      }

      return null;
   }

   /**
    * Units that can act and type-62 objects are the player's targets (spawnList, activeCount);
    * type-62 objects are the units' targets too, after the player (effectList, effectCount).
    */
   private static void addTargets(Entity[] entities) {
      for (int i = 0; i < entities.length; ++i) {
         Entity entity = entities[i];
         if (entity.type == 5 ? GameLogic.canAct(entity) : entity.type == 62) {
            if (GameScreen.activeCount < GameScreen.spawnList.length) {
               GameScreen.spawnList[GameScreen.activeCount++] = entity;
            }

            if (entity.type == 62 && GameScreen.effectCount < GameScreen.effectList.length) {
               GameScreen.effectList[GameScreen.effectCount++] = entity;
            }
         }
      }
   }

   /**
    * The level's object lists but the player's, in the order of the level chunk, then the decor
    * pool (11).
    */
   static Entity[] levelList(int list) {
      switch (list) {
         case 0:
            return GameScreen.coinList;
         case 1:
            return GameScreen.bulletList;
         case 2:
            return GameScreen.rocketList;
         case 3:
            return GameScreen.turretList;
         case 4:
            return GameScreen.dropList;
         case 5:
            return GameScreen.floorList;
         case 6:
            return GameScreen.pickupList;
         case 7:
            return GameScreen.barrierList;
         case 8:
            return GameScreen.bombList;
         case 9:
            return GameScreen.sensorList;
         case 10:
            return GameScreen.propList;
         default:
            return GameScreen.debrisList;
      }
   }

   /**
    * The camera centres its target (targetOffsetX/Y hold target minus centre), moving there over
    * targetKind ms from where it was; it keeps inside a locked area (GameScreen.queueEvent) and
    * the map.
    */
   private static void updateCamera() {
      Entity target = GameScreen.targetObject;
      int x = target.view.posX - GameScreen.targetOffsetX - (240 << 14);
      int y = target.view.posY - GameScreen.targetOffsetY - (180 << 14);
      if (GameScreen.targetPhase < GameScreen.targetKind) {
         GameScreen.targetPhase += (int)GameScreen.frameDelta;
         if (GameScreen.targetPhase < GameScreen.targetKind) {
            x = GameScreen.savedCamX + (int)((long)(x - GameScreen.savedCamX) * GameScreen.targetPhase / GameScreen.targetKind);
            y = GameScreen.savedCamY + (int)((long)(y - GameScreen.savedCamY) * GameScreen.targetPhase / GameScreen.targetKind);
         }
      }

      if (GameScreen.eventPending) {
         x = clamp(x, GameScreen.eventArgs[0] << 14, GameScreen.eventArgs[0] + GameScreen.eventArgs[2] - 480 << 14);
         y = clamp(y, GameScreen.eventArgs[1] << 14, GameScreen.eventArgs[1] + GameScreen.eventArgs[3] - 360 << 14);
      }

      GameScreen.cameraX = clamp(x, 0, GameEngine.getTileCountX() - 480 << 14);
      GameScreen.cameraY = clamp(y, 0, GameEngine.getTileCountY() - 360 << 14);
   }

   // Below the low end counts over the high end, so an area smaller than the screen starts at low.
   private static int clamp(int value, int low, int high) {
      if (value > high) {
         value = high;
      }

      return value < low ? low : value;
   }

   private static void paintPlay() {
      Graphics graphics = GameScreen.frameGraphics;
      GameController.renderOverlay(graphics);
      Entity player = GameScreen.cameraTarget;
      paintPlayerBar(graphics, 24, player.attrs[18], player.attrs[15], 16776960);
      paintPlayerBar(graphics, 10, player.attrs[17], player.attrs[13], 16711680);
      paintBars(graphics);
      paintDialogue(graphics);
      if (GameConfig.debugOverlay) {
         GameScreen.drawDebugOverlay(graphics);
      }
   }

   /**
    * A bar of the player's HUD, top left: life (attrs[13] of attrs[17]) and under it the gauge
    * (attrs[15] of attrs[18]), a frame and its fill (GameEngine.computeScaledRect, which leaves
    * the fill in GameScreen.layoutShorts).
    */
   private static void paintPlayerBar(Graphics graphics, int y, int max, int value, int color) {
      graphics.setColor(16777215);
      GraphicsUtils.drawRect(graphics, 10, y, 103, 9);
      int[] fill = GameEngine.computeScaledRect(max, value, 10, y, 104, 10, 2, 2, 0);
      graphics.setColor(color);
      GraphicsUtils.fillRect(graphics, fill[0], fill[1], fill[2], fill[3]);
   }

   /**
    * The cinematic bars: xpA pixels at the top and at the bottom.
    */
   private static void paintBars(Graphics graphics) {
      if (GameScreen.optAudio) {
         graphics.setColor(0);
         GraphicsUtils.fillRect(graphics, 0, 0, 480, GameScreen.xpA);
         GraphicsUtils.fillRect(graphics, 0, 360 - GameScreen.xpA, 480, GameScreen.xpA);
      }
   }

   /**
    * The dialogue box while script op 171 waits: the page selectedIndex of the text, shown a few
    * characters a frame, all of it once pageShown is set, with particle 3 as the "more" mark.
    */
   private static void paintDialogue(Graphics graphics) {
      if (dialogFonts != null && GameScreen.sceneIndex < 2) {
         int x = dialogX + 10;
         int y = dialogY + 250;
         graphics.setColor(0);
         GraphicsUtils.fillRect(graphics, x, y, 460, 100);
         graphics.setColor(16777215);
         GraphicsUtils.drawRect(graphics, x, y, 460, 100);
         int page = GameScreen.selectedIndex;
         int mode = GameScreen.pageShown ? 2 : 0;
         // A new page is laid out again from the text's start and shown from its own start (the
         // first page by mode 1).
         if (dialogShown != page) {
            dialogShown = page;
            if (page == 0) {
               mode |= 1;
            } else {
               GameScreen.textMode = -1;
               GameScreen.wrapPos = GameScreen.paragraphEnds[page];
            }
         }

         dialogResult = GameEngine.drawLayout(graphics, dialogFonts, dialogIcons, dialogPage, dialogEntry, 0, x + 10, y + 8, 440, 84, page, 0, 4, mode);
         if (GameScreen.pageShown) {
            GameScreen.particles[3].setPos(x + 445, y + 90);
            GameScreen.particles[3].paint(graphics);
         }
      }
   }

   /**
    * Script op 171: opens the dialogue box on text page/entry for GameEngine.updateMenuState; flag
    * 0x10 of flags makes it wait 300 ms first. x and y move the box; the speaker (a) has no
    * portrait to draw without icons.
    */
   static void chooseFocus(GraphicsUtils[] fonts, int x, int y, int page, int entry, GraphicsUtils icons, int a, int flags) {
      dialogFonts = fonts;
      dialogIcons = icons;
      dialogPage = page;
      dialogEntry = entry;
      dialogX = x;
      dialogY = y;
      dialogShown = -1;
      dialogResult = 0;
      GameScreen.dialogY = flags;
      GameScreen.sceneIndex = 0;
      GameScreen.selectedIndex = 0;
      GameScreen.pageShown = false;
      GameScreen.lastPage = false;
      GameScreen.shownFrames = 0;
      if ((flags & 16) != 0) {
         GameScreen.focusIndex = GameEngine.getTimerSlot();
      }
   }

   /**
    * Script op 171: the camera turns to object (kind, index) while the dialogue is open; a
    * negative kind leaves it.
    */
   static void setCameraMode(int kind, short index) {
      if (kind >= 0) {
         GameScreen.focusObject = GameScreen.getObjectByKind(kind, index);
         GameScreen.followObject(GameScreen.focusObject, 1000);
      }
   }

   /**
    * Each poll of the dialogue: the page counts as shown once drawing showed all of it, and
    * lastPage tells updateMenuState that it is the text's last page.
    */
   static void updateTargetPanel() {
      if ((dialogResult & 2) != 0) {
         GameScreen.pageShown = true;
      }

      GameScreen.lastPage = (dialogResult & 1) != 0;
   }

   /**
    * Script op 173 when skipped: its effect counts as done.
    */
   static void updatePlayer() {
      GameScreen.effectState = 1;
   }

   /**
    * Script op 174: stat stat (0 life, 2 gauge) changes by amount over a second, polled by
    * GameEngine.updateRecoveryTimers.
    */
   static void setSubStateParams(short stat, short amount) {
      GameScreen.counters3[stat] = GameEngine.absValue(amount) << 14;
      GameScreen.countersB[stat] = (amount << 14) / 1000;
   }

   /**
    * Script op 176: the cinematic bars open, to the full screen with tall 1 or to bars of 42
    * pixels, and 'P' skips the scene with skip 1.
    */
   static void setCameraMode2(short tall, short skip, short c) {
      GameScreen.optAudio = true;
      GameScreen.optHint = tall == 1;
      GameScreen.optVibe = skip == 1;
      GameScreen.xpA = 0;
   }

   /**
    * Script op 156: the screen shakes size pixels for frames frames.
    */
   static void setFxParam(short frames, short size) {
      GameScreen.shakeFrame = frames;
      shakeSize = size;
   }

   static void setInputEnabled(boolean enabled) {
      GameScreen.inputReady = enabled;
   }

   /**
    * The alert lasts seconds seconds; then every unit takes its blow (updatePlay).
    */
   static void showAlert(int seconds) {
      alertTime = seconds * 1000;
   }

   /**
    * A wave is done: the camera is free again.
    */
   static void onSectionCleared() {
      GameScreen.eventPending = false;
      Entity.verbose = false;
   }

   static void countTap(Entity unit) {
      ++GameScreen.kills;
   }

   /**
    * Mode 0 sets flag in every collision cell the pixel rectangle touches, mode 1 clears it.
    */
   static void fillTiles(int x, int y, int width, int height, int mode, int flag) {
      short[][] grid = GameScreen.collisionGrid;
      for (int col = x / 24; col <= (x + width - 1) / 24; ++col) {
         for (int row = y / 24; row <= (y + height - 1) / 24; ++row) {
            if (col >= 0 && col < grid.length && row >= 0 && row < grid[col].length) {
               grid[col][row] = (short)(mode == 0 ? grid[col][row] | flag : grid[col][row] & ~flag);
            }
         }
      }
   }

   /**
    * Objects draw in world coordinates; around their paint they are moved into the screen by the
    * camera and the shake.
    */
   static void applyOffset(AnimatedTile view, int type, boolean shifted, int[] attrs) {
      view.posX -= GameScreen.cameraX - (GameScreen.shakeX << 14);
      view.posY -= GameScreen.cameraY - (GameScreen.shakeY << 14);
   }

   static void revertOffset(AnimatedTile view, int type, boolean shifted, int[] attrs) {
      view.posX += GameScreen.cameraX - (GameScreen.shakeX << 14);
      view.posY += GameScreen.cameraY - (GameScreen.shakeY << 14);
   }

   /**
    * Loader op 15: the modules of the current animation of every object in entities that draws
    * from slot-table index side are marked used in palette 0, the one objects draw with.
    */
   static void markSpriteFlags(boolean[][] used, Entity[] entities, int side) {
      for (int i = 0; i < entities.length; ++i) {
         Entity entity = entities[i];
         if ((entity.attrs[0] - 4) * 30 + entity.attrs[1] == side && entity.view.sequenceId >= 0) {
            GameScreen.markSpriteFlagsB(used[0], GameScreen.spriteSets[GameScreen.tileDataB[side]], entity.view.sequenceId, -1);
         }
      }
   }

   /**
    * Called after every collision-cell read; a read leaves nothing to do.
    */
   static void markSpriteFlagsDone() {
   }

   /**
    * No unit is in the grid but the level's units that can act.
    */
   static void applyGridFlags() {
      short[][] grid = GameScreen.collisionGrid;
      for (int col = 0; col < grid.length; ++col) {
         for (int row = 0; row < grid[col].length; ++row) {
            grid[col][row] &= ~256;
         }
      }

      for (int i = 0; i < GameScreen.rocketList.length; ++i) {
         GameScreen.drawObjectSprite(GameScreen.rocketList[i], 0);
      }
   }

   /**
    * The cell tests read levelTiles: the collision grid with the units in it.
    */
   static void refreshGrid() {
      GameScreen.levelTiles = GameScreen.collisionGrid;
   }

   /**
    * A new camera target starts its move at time n.
    */
   static void setPlayerState(int n) {
      GameScreen.targetPhase = n;
   }

   /**
    * Death (state 12): BattleController plays it and acts on the retry or quit prompt.
    */
   private static void updateDeath() {
      BattleController.updateProjectilesStep(GameScreen.cameraTarget);
   }

   private static void paintDeath() {
      Graphics graphics = GameScreen.frameGraphics;
      GameController.renderOverlay(graphics);
      BattleController.renderProjectiles(graphics);
      paintBars(graphics);
   }

   /**
    * Level end (state 15): the bars close over the level (sound 6 plays), then the next level that
    * GameController.finishLevel named (pendingLevel) loads (loader script 6), or, after the last
    * one, the main menu follows.
    */
   private static void updateLevelEnd() {
      GameScreen.optAudio = true;
      GameScreen.optHint = true;
      if (GameEngine.stepOpeningAnimation()) {
         if (GameScreen.pendingLevel < 0) {
            unloadLevel(false);
            changeScreen(4);
            return;
         }

         clearLevel();
         dropLevel();
         GameScreen.mapWidth = GameScreen.pendingLevel;
         GameScreen.pendingLevel = -1;
         GameScreen.startScriptIndex(6, true, 0, 100);
      }
   }

   private static void paintLevelEnd() {
      Graphics graphics = GameScreen.frameGraphics;
      GameController.renderOverlay(graphics);
      paintBars(graphics);
   }
}
