/**
 * Static helpers that read and write the shared static fields of GameScreen. They decode packed
 * short records into actors and lookup grids, keep an item list in itemFlags whose length is
 * columnCount, and queue the next screen through requestState. They also run a timed transition in
 * updateFade, which is driven by mode, modeStep, inputMode and idleCounter. openScreen and
 * openLevel start that transition by setting idleCounter to 2 and restarting iconFrame and
 * bannerFrame. updateFade then advances those frames each tick and hands off when both its timer
 * and the relevant frame are done, while drawSoftKeys and updateLoading draw from the same state.
 */
public final class GameUtils
    {

        /**
         * Stores the arguments into GameScreen fields with no checks, and the argument order
         * differs from the field order: j goes to focusIndex2 and i to lastPage. A j of -1 makes
         * drawSoftKeys treat focusIndex2 as unset on screens 7, 8, 18, 19 and 20.
         */
        public static void optimalDestroyedStates(int i, int j, boolean flag)
        {
            GameScreen.focusIndex2 = j;
            GameScreen.lastPage = i;
            GameScreen.ignoreInput = flag;
        }

        /**
         * Does not switch screens itself. It records nextScreen and sets paused2, and paused2 also
         * makes drawSoftKeys draw nothing.
         */
        public static void requestState(int i)
        {
            GameScreen.nextScreen = i;
            GameScreen.paused2 = true;
        }

        public static int max(int i, int j)
        {
            if(i > j)
                return i;
            else
                return j;
        }

        /**
         * Linear search of keyCodesB for the first slot that holds i. It returns 0 both for a
         * match at index 0 and for no match at all. Example: with keyCodesB {5, 9, 9}, i = 9 gives
         * 1 and i = 4 gives 0.
         */
        public static int indexOfValue(int i)
        {
            for(int j = 0; j < GameScreen.keyCodesB.length; j++)
                if(GameScreen.keyCodesB[j] == i)
                    return j;

            return 0;
        }

        /**
         * Squared distance between (i, j) and (k, l), so no square root is needed: (0, 0) and (3,
         * 4) give 9 + 16 = 25. The products are int, so a coordinate difference above 46340
         * overflows.
         */
        public static int distanceSquared(int i, int j, int k, int l)
        {
            return (k - i) * (k - i) + (l - j) * (l - j);
        }

        /**
         * An empty slot is skipped. Clearing the reference after dispose makes a second call on
         * the same slot do nothing.
         */
        static final void disposeSlot(int i)
        {
            if(GameScreen.sprites[i] != null)
            {
                GameScreen.sprites[i].dispose();
                GameScreen.sprites[i] = null;
            }
        }

        /**
         * Resets selection, grid and letterbox state and creates a fresh global actor. It then
         * walks the byte array as back-to-back variable-length records and hands each one to
         * ActorLogic.fromData.
         */
        public static void loadPackedTable(byte abyte0[])
        {
            GameScreen.selectedSlot = -1;
            GameScreen.highlightedSlot = -1;
            GameScreen.gridRows = 0;
            GameScreen.letterboxPhase = 0;
            GameScreen.letterboxStep = 0;
            GameScreen.mode2 = 0;
            GameScreen.dirtyFlags = 0;
            // The five header values include a fifth value of 0, which in the record layout read
            // below means no payload follows.
            GameScreen.globalActor = ActorLogic.fromData(new int[] {
                -2, -1, 0, 0, 0
            });
            for(int i = 0; i < abyte0.length;)
            {
                // Each record is a run of shorts, and the fifth short (byte offset i + 8) counts
                // the values after the five header shorts. A record whose fifth short is 4
                // therefore spans 9 shorts, or 18 bytes. The records must fill the array exactly,
                // because i only advances inside the inner loop.
                int ai[] = new int[ObfuscatedGameUtil.readShort(abyte0, i + 8) + 5];
                for(int j = 0; j < ai.length; j++)
                {
                    // Moves i two bytes per value, so after the inner loop i points at the next
                    // record header.
                    ai[j] = ObfuscatedGameUtil.readShort(abyte0, i);
                    i += 2;
                }

                ActorLogic.fromData(ai);
            }

        }

        /**
         * Adopts ai as offsets by reference, sets columnCount to its length and copies each value
         * into itemFlags. itemFlags must be at least as long as ai.
         */
        public static void setEntityList(int ai[])
        {
            GameScreen.offsets = ai;
            GameScreen.columnCount = GameScreen.offsets.length;
            for(int i = 0; i < GameScreen.columnCount; i++)
                GameScreen.itemFlags[i] = GameScreen.offsets[i];

        }

        /**
         * Maps an action code to one or two GameCanvas.isHeld checks, and a two-check code is true
         * if either index is held. Example: 1028 is true when index 1 or index 8 is held. Any code
         * not listed returns false.
         */
        public static boolean isActionHeld(int i)
        {
            boolean flag = false;
            switch(i)
            {
            case 2: // '\002'
                if(GameCanvas.isHeld(7))
                    flag = true;
                break;

            case 512: 
                if(GameCanvas.isHeld(15))
                    flag = true;
                break;

            case 128: 
                if(GameCanvas.isHeld(13))
                    flag = true;
                break;

            case 1028: 
                if(GameCanvas.isHeld(1) || GameCanvas.isHeld(8))
                    flag = true;
                break;

            case 4112: 
                if(GameCanvas.isHeld(3) || GameCanvas.isHeld(10))
                    flag = true;
                break;

            case 8: // '\b'
                if(GameCanvas.isHeld(9))
                    flag = true;
                break;

            case 16416: 
                if(GameCanvas.isHeld(5) || GameCanvas.isHeld(11))
                    flag = true;
                break;

            case 2304: 
                if(GameCanvas.isHeld(2) || GameCanvas.isHeld(14))
                    flag = true;
                break;

            case 8256: 
                if(GameCanvas.isHeld(4) || GameCanvas.isHeld(12))
                    flag = true;
                break;
            }
            return flag;
        }

        /**
         * Sets up a transition that names string index i. With inputMode2 = 1, updateLoading draws
         * entry lastKey and picks one of two element groups by whether lastKeyArg is 0.
         * idleCounter = 2 is the value that updateFade copies into inputMode when the running fade
         * ends.
         */
        public static void openScreen(int i, int j, boolean flag)
        {
            GameScreen.inputMode2 = 1;
            GameScreen.connected = false;
            GameScreen.lastKey = i;
            GameScreen.hostName = GameCanvas.getStringAt(i);
            GameScreen.lastKeyArg = j;
            GameScreen.ping = j;
            GameScreen.dirty = true;
            GameScreen.idleCounter = 2;
            GameScreen.iconFrame.restart(134, 1, true);
            // bannerFrame is restarted on its current track, whereas iconFrame is put on the fixed
            // track 134.
            GameScreen.bannerFrame.restart(GameScreen.bannerFrame.getTrackIndex(), 1, true);
            GameScreen.flagZ = false;
        }

        public static int abs(int i)
        {
            if(i < 0)
                return -i;
            else
                return i;
        }

        /**
         * Draws per-screen frames from sprites[14], plus text from sprites[2], onto
         * currentGraphics. Nothing is drawn while idleFrame or paused2 is set. Screens 2, 4, 5, 10
         * and 16, and any unlisted id, also draw nothing.
         */
        public static void drawSoftKeys()
        {
            if(!GameScreen.idleFrame && !GameScreen.paused2)
                switch(GameScreen.screenId)
                {
                case 2: // '\002'
                case 4: // '\004'
                case 5: // '\005'
                case 10: // '\n'
                case 16: // '\020'
                default:
                    break;

                case 14: // '\016'
                case 22: // '\026'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    break;

                case 7: // '\007'
                case 8: // '\b'
                case 18: // '\022'
                case 20: // '\024'
                    // While finished is false, the iconId frame depends on focus: frame 6 if
                    // focusIndex2 is set, otherwise frame 18 only on screen 20 with inputMode 0,
                    // or frame 17 on the other screens. Frame 8 is drawn in every unfinished case,
                    // even when screen 20 draws no iconId frame.
                    if(!GameScreen.finished)
                    {
                        if(GameScreen.focusIndex2 != -1)
                            GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 225, 0);
                        else
                        if(GameScreen.screenId == 20)
                        {
                            if(GameScreen.inputMode == 0)
                                GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 18, GameLogic.iconId, 225, 0);
                        } else
                        {
                            GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 17, GameLogic.iconId, 229, 0);
                        }
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    } else
                    {
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    }
                    break;

                case 6: // '\006'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    // Frame 6 is always drawn here, and frame 8 is added only after finished is
                    // set.
                    if(GameScreen.finished)
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    break;

                case 9: // '\t'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    break;

                case 3: // '\003'
                case 21: // '\025'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    break;

                case 13: // '\r'
                    // The two checks are independent, so screen 13 can show frame 6, frame 16 with
                    // string 9, both, or neither.
                    if(GameScreen.showTutorial)
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    if(GameScreen.bufferReady)
                    {
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 16, 309, 229, 0);
                        GameScreen.sprites[2].drawString(GameCanvas.currentGraphics, GameCanvas.getStringAt(9), 298, 229, 10);
                    }
                    break;

                case 19: // '\023'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    // Frame 8 is drawn first and frame 6 only when a focus index is set, the
                    // reverse of the condition screens 7 and 8 use.
                    if(GameScreen.focusIndex2 != -1)
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    break;

                case 17: // '\021'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    break;

                case 11: // '\013'
                    // Frame 16 with string 5 appears only when blockInput is set and cursorX2 is 1
                    // or 2. Frame 1 is drawn in every chapter except 8.
                    if(GameScreen.blockInput && (GameScreen.cursorX2 == 2 || GameScreen.cursorX2 == 1))
                    {
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 16, 309, 229, 0);
                        GameScreen.sprites[2].drawString(GameCanvas.currentGraphics, GameCanvas.getStringAt(5), 298, 229, 10);
                    }
                    if(GameScreen.chapter != 8)
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 1, 11, 229, 0);
                    break;

                case 15: // '\017'
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 5, GameLogic.iconId, 229, 0);
                    break;

                case 12: // '\f'
                    // A pendingUnlock of 1 replaces the pair of frames 18 and 8 with frame 6
                    // alone.
                    if(GameScreen.pendingUnlock != 1)
                    {
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 18, GameLogic.iconId, 229, 0);
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 8, 309, 229, 0);
                    } else
                    {
                        GameScreen.sprites[14].drawFrame(GameCanvas.currentGraphics, 6, GameLogic.iconId, 229, 0);
                    }
                    break;
                }
        }

        static Sprite createWindow(int i, int j, boolean flag, boolean flag1)
        {
            // Passes zeros for the third and fourth createScreen arguments and false for the last.
            return GameScreen.createScreen(i, j, 0, 0, flag, flag1, false);
        }

        public static boolean applyPendingAction()
        {
            // Acts only when mirrored and idleMode are both set. setMode sets mirrored but clears
            // idleMode, so right after setMode this returns false.
            if(!GameScreen.mirrored || !GameScreen.idleMode)
            {
                return false;
            } else
            {
                requestState(GameScreen.menuSubIndex);
                // Target 11 also sets fadingOut.
                if(GameScreen.menuSubIndex == 11)
                    GameScreen.fadingOut = true;
                // Resetting menuSubIndex and mirrored means a queued action is applied only once.
                GameScreen.menuSubIndex = -1;
                GameScreen.mirrored = false;
                return true;
            }
        }

        public static void initLevelState()
        {
            // setEntityList must run first because it overwrites itemFlags and columnCount. The
            // removals below then filter that fresh list by value.
            setEntityList(GameScreen.keyCodesA);
            // A positive levelData[7] removes entry 41, and otherwise entry 42 is removed.
            if(GameScreen.levelData[7] > 0)
                removeEntry(41, true);
            else
                removeEntry(42, true);
            // onStart runs on both branches, but only the branch without sound removes entry 51.
            // The vibration check below follows the same pattern with entry 52.
            if(DeviceCaps.hasSound())
            {
                GameCanvas.onStart();
            } else
            {
                GameCanvas.onStart();
                removeEntry(51, true);
            }
            if(DeviceCaps.hasVibration())
            {
                GameCanvas.onStart();
            } else
            {
                GameCanvas.onStart();
                removeEntry(52, true);
            }
            GameScreen.openMenu(0, 2, 1, 3, 0, 3);
            GameScreen.finishInit();
        }

        /**
         * Uses the same record layout as loadPackedTable and dispatches on the first value. Type 3
         * fills a row of gridA and type 4 fills a row of gridB. Types 5 and 6 are skipped, and
         * every other type becomes a new Actor inserted into list 4.
         */
        public static void loadRecords(byte abyte0[])
        {
            GameCanvas.onStart();
            int i = 0;
            do
            {
                if(i >= abyte0.length)
                    break;
                int ai[] = new int[ObfuscatedGameUtil.readShort(abyte0, i + 8) + 5];
                for(int j = 0; j < ai.length; j++)
                {
                    if(ai[0] == 6 || ai[0] == 5)
                    {
                        (new StringBuffer()).append("Loading params for particle or emitter ").append(j).toString();
                        GameCanvas.onStart();
                    }
                    ai[j] = ObfuscatedGameUtil.readShort(abyte0, i);
                    i += 2;
                }

                if(ai[0] == 3)
                {
                    // gridA is created with 8 rows of 9 on the first type-3 record and reused
                    // afterwards. ai[5] picks the row and must be 0 to 7, and ai[6] through ai[14]
                    // fill columns 0 through 8 in order.
                    if(GameScreen.gridA == null)
                        GameScreen.gridA = new int[8][9];
                    GameScreen.gridA[ai[5]][0] = ai[6];
                    GameScreen.gridA[ai[5]][1] = ai[7];
                    GameScreen.gridA[ai[5]][2] = ai[8];
                    GameScreen.gridA[ai[5]][3] = ai[9];
                    GameScreen.gridA[ai[5]][4] = ai[10];
                    GameScreen.gridA[ai[5]][5] = ai[11];
                    GameScreen.gridA[ai[5]][6] = ai[12];
                    GameScreen.gridA[ai[5]][8] = ai[14];
                    GameScreen.gridA[ai[5]][7] = ai[13];
                    (new StringBuffer()).append("Loaded loading screen for level ").append(ai[5]).toString();
                    GameCanvas.onStart();
                    continue;
                }
                if(ai[0] == 4)
                {
                    // gridB has 19 rows of 11 shorts. Its row comes from ai[6] rather than ai[5]
                    // and must be 0 to 18, and ai[7] through ai[17] fill columns 0 through 10,
                    // narrowed to short.
                    if(GameScreen.gridB == null)
                        GameScreen.gridB = new short[19][11];
                    GameScreen.gridB[ai[6]][0] = (short)ai[7];
                    GameScreen.gridB[ai[6]][1] = (short)ai[8];
                    GameScreen.gridB[ai[6]][2] = (short)ai[9];
                    GameScreen.gridB[ai[6]][3] = (short)ai[10];
                    GameScreen.gridB[ai[6]][4] = (short)ai[11];
                    GameScreen.gridB[ai[6]][5] = (short)ai[12];
                    GameScreen.gridB[ai[6]][6] = (short)ai[13];
                    GameScreen.gridB[ai[6]][7] = (short)ai[14];
                    GameScreen.gridB[ai[6]][8] = (short)ai[15];
                    GameScreen.gridB[ai[6]][9] = (short)ai[16];
                    GameScreen.gridB[ai[6]][10] = (short)ai[17];
                    continue;
                }
                if(ai[0] != 6 && ai[0] != 5)
                {
                    // Each remaining record gets its own Actor, initialized from its full value
                    // array, including the header.
                    Actor stGameObject = new Actor();
                    ActorSetup.initEntity(stGameObject, ai);
                    ActorLogic.insertIntoList(stGameObject, 4);
                }
            } while(true);
        }

        /**
         * Expands each byte into two 4-bit values, high nibble first, so mapData is twice as long
         * as the input. Byte 0x3A yields 3 then 10. The mask after the shift drops the sign bits
         * of negative bytes, so 0xF0 yields 15 and 0 rather than a negative value.
         */
        public static void splitNibbles(byte abyte0[])
        {
            GameScreen.mapData = new byte[abyte0.length << 1];
            int i = 0;
            for(int j = 0; j < abyte0.length; j++)
            {
                GameScreen.mapData[i++] = (byte)(abyte0[j] >> 4 & 0xf);
                GameScreen.mapData[i++] = (byte)(abyte0[j] & 0xf);
            }

        }

        /**
         * Removes an entry whose value equals i by moving later entries one place left and
         * shrinking columnCount. If i is absent, nothing changes.
         */
        public static void removeEntry(int i, boolean flag)
        {
            boolean flag1 = false;
            for(int j = 0; j < GameScreen.columnCount; j++)
            {
                if(GameScreen.itemFlags[j] == i)
                {
                    GameScreen.itemFlags[j] |= 0x80000000;
                    flag1 = true;
                }
                // After a match, each slot from the match onward takes the value of its right-hand
                // neighbour, so itemFlags needs a slot at index columnCount.
                if(flag1)
                    GameScreen.itemFlags[j] = GameScreen.itemFlags[j + 1];
            }

            if(flag1)
            {
                GameScreen.columnCount--;
                // After removal, a selectedIndex past the new end wraps to 0. A selectedIndex
                // below the visible window of endY rows moves currentCol so that the window ends
                // on it. Example: endY 5 and selectedIndex 6 give currentCol 6 - 4 = 2.
                if(GameScreen.selectedIndex >= GameScreen.columnCount)
                    GameScreen.selectedIndex = 0;
                if(GameScreen.selectedIndex > GameScreen.endY - 1)
                    GameScreen.currentCol = GameScreen.selectedIndex - (GameScreen.endY - 1);
            }
        }

        public static int min(int i, int j)
        {
            if(i < j)
                return i;
            else
                return j;
        }

        /**
         * Sets mirrored, clears idleMode, records i in hintsLeft and picks scrollTotal for the
         * mode. Modes 0, 1, 2, 3 and 5 give 56, 9 + menuItemCount, menuItemCount, 6 and 5. Mode 2
         * also disposes sprite slot 4 and leaves lastSelection untouched.
         */
        public static void setMode(int i)
        {
            GameScreen.idleMode = false;
            GameScreen.mirrored = true;
            GameScreen.maxHints = 0;
            GameScreen.hintsLeft = i;
            GameScreen.debugStatus = "";
            // Mode 4, or any unlisted value, leaves scrollTotal and blackFrame as they were, but
            // showLoading and locked are still set below.
            switch(GameScreen.hintsLeft)
            {
            case 0: // '\0'
                GameScreen.lastSelection = -1;
                GameScreen.scrollTotal = 56;
                GameScreen.blackFrame = true;
                break;

            case 1: // '\001'
                GameScreen.lastSelection = -1;
                GameScreen.scrollTotal = 9 + GameLogic.menuItemCount;
                GameScreen.blackFrame = true;
                break;

            case 2: // '\002'
                disposeSlot(4);
                GameScreen.scrollTotal = GameLogic.menuItemCount;
                GameScreen.blackFrame = true;
                break;

            case 3: // '\003'
                GameScreen.lastSelection = -1;
                GameScreen.scrollTotal = 6;
                GameScreen.blackFrame = true;
                break;

            case 5: // '\005'
                GameScreen.scrollTotal = 5;
                GameScreen.blackFrame = true;
                break;
            }
            GameScreen.showLoading = true;
            GameScreen.locked = true;
        }

        public static int sign(int i)
        {
            // Zero counts as positive and returns 1, so the result is never 0.
            if(i < 0)
                return -1;
            else
                return 1;
        }

        /**
         * Expects j <= k. Examples: clamp(15, 0, 10) is 10, clamp(-3, 0, 10) is 0 and clamp(4, 0,
         * 10) is 4.
         */
        public static int clamp(int i, int j, int k)
        {
            if(i < j)
                return j;
            if(i > k)
                return k;
            else
                return i;
        }

        /**
         * Same transition setup as openScreen, but for a literal string. inputMode2 = 0 makes
         * updateLoading draw hostName as text, and lastKey is set to -1. connected, lastKeyArg and
         * ping keep their values.
         */
        public static void openLevel(String s)
        {
            GameScreen.inputMode2 = 0;
            GameScreen.lastKey = -1;
            GameScreen.hostName = s;
            GameScreen.dirty = true;
            GameScreen.idleCounter = 2;
            GameScreen.iconFrame.restart(134, 1, true);
            GameScreen.bannerFrame.restart(GameScreen.bannerFrame.getTrackIndex(), 1, true);
            GameScreen.flagZ = false;
        }

        static String getLabel(int i)
        {
            return GameCanvas.getStringAt(i);
        }

        /**
         * Advances the transition by one frame and returns true only on the frame it completes.
         * mode > 0 counts modeStep up toward 200, mode < 0 counts it down toward 0, and mode 0
         * leaves the timer alone.
         */
        public static boolean updateFade(boolean flag)
        {
            // A non-zero inputMode with no fade running starts a fade-out.
            if(GameScreen.inputMode != 0 && GameScreen.mode == 0)
                GameScreen.mode = -1;
            boolean flag1 = true;
            // flag1 stays true unless the frame tied to this inputMode is still playing, so the
            // timer cannot finish before it. inputMode 6 and 2 wait on iconFrame, and 5, 4, 3 and
            // 1 wait on bannerFrame. eventOn skips the wait and restarts iconFrame instead.
            if(GameScreen.inputMode == 6 || GameScreen.inputMode == 2)
            {
                if(!GameScreen.eventOn)
                {
                    if(!GameScreen.iconFrame.isFinished())
                    {
                        GameScreen.iconFrame.advance(GameCanvas.frameDeltaMs);
                        if(!GameScreen.iconFrame.isFinished())
                            flag1 = false;
                    } else
                    {
                        GameScreen.bannerFrame.restart(GameScreen.bannerFrame.getTrackIndex(), 1, true);
                    }
                } else
                {
                    GameScreen.iconFrame.restart(GameScreen.iconFrame.getTrackIndex(), 1, true);
                }
            } else
            if(GameScreen.inputMode == 5 || GameScreen.inputMode == 4 || GameScreen.inputMode == 3 || GameScreen.inputMode == 1)
            {
                if(!GameScreen.eventOn && !GameScreen.bannerFrame.isFinished())
                {
                    GameScreen.bannerFrame.advance(GameCanvas.frameDeltaMs);
                    if(!GameScreen.bannerFrame.isFinished())
                        flag1 = false;
                } else
                {
                    GameScreen.iconFrame.restart(GameScreen.iconFrame.getTrackIndex(), 1, true);
                }
            }
            if(GameScreen.mode > 0)
            {
                GameScreen.modeStep += GameCanvas.frameDeltaMs;
                GameScreen.dirty = true;
                // eventOn pushes modeStep straight past the threshold so the fade ends on this
                // frame if flag1 allows.
                if(GameScreen.eventOn)
                    GameScreen.modeStep = 201;
                // Example: modeStep 190 plus a delta of 16 gives 206, which ends the fade-in,
                // clamps modeStep to 200 and sets mode 0. A waiting idleCounter then becomes
                // inputMode. An idleCounter of 2, or an inputMode of 3, starts a fade-out straight
                // away from 200.
                if(flag1 && GameScreen.modeStep > 200)
                {
                    GameScreen.modeStep = 200;
                    GameScreen.mode = 0;
                    if(GameScreen.idleCounter > 0)
                    {
                        if(GameScreen.idleCounter == 2 || GameScreen.inputMode == 3)
                        {
                            GameScreen.mode = -1;
                            GameScreen.modeStep = 200;
                        }
                        GameScreen.inputMode = GameScreen.idleCounter;
                        GameScreen.idleCounter = 0;
                    } else
                    {
                        GameScreen.inputMode = 0;
                    }
                    return true;
                }
            } else
            if(GameScreen.mode < 0)
            {
                GameScreen.modeStep -= GameCanvas.frameDeltaMs;
                GameScreen.dirty = true;
                if(GameScreen.eventOn)
                    GameScreen.modeStep = 0;
                // Example: modeStep 10 minus a delta of 16 gives -6, which ends the fade-out, and
                // eventOn forces 0 to end it at once.
                if(flag1 && GameScreen.modeStep <= 0)
                {
                    GameScreen.modeStep = 0;
                    GameScreen.mode = 0;
                    // The effect of a finished fade-out depends on inputMode. 4 queues
                    // menuSubIndex, 1 queues screen 4, and 2 and 3 start a fade-in with finished
                    // set to true or false.
                    if(GameScreen.inputMode == 4)
                    {
                        requestState(GameScreen.menuSubIndex);
                        GameScreen.menuSubIndex = -1;
                    } else
                    if(GameScreen.inputMode == 1)
                        requestState(4);
                    else
                    if(GameScreen.inputMode == 2)
                    {
                        GameScreen.finished = true;
                        GameScreen.mode = 1;
                    } else
                    if(GameScreen.inputMode == 3)
                    {
                        GameScreen.finished = false;
                        GameScreen.mode = 1;
                    }
                    // The same handoff as in the fade-in branch. A waiting idleCounter can replace
                    // the mode 1 just set with a new fade-out.
                    if(GameScreen.idleCounter > 0)
                    {
                        if(GameScreen.idleCounter == 2 || GameScreen.inputMode == 3)
                        {
                            GameScreen.mode = -1;
                            GameScreen.modeStep = 200;
                        }
                        GameScreen.inputMode = GameScreen.idleCounter;
                        GameScreen.idleCounter = 0;
                    } else
                    {
                        GameScreen.inputMode = 0;
                    }
                    return true;
                }
            }
            return false;
        }

        public static void updateLoading()
        {
            int i = GameScreen.modeStep;
            // ackPending is cleared first and set again only by the two drawing branches, so
            // inputMode 3 and any other inputMode2 leave it false.
            GameScreen.ackPending = false;
            if(GameScreen.inputMode == 3)
                return;
            // Element (5, 1) is drawn whenever inputMode is not 3, before the branch on
            // inputMode2.
            GameScreen.drawElement(5, 1);
            if(GameScreen.inputMode2 == 0)
            {
                GameScreen.drawTextAt(GameScreen.hostName, 5, 3, 0, 0);
                GameScreen.ackPending = true;
            } else
            if(GameScreen.inputMode2 == 1)
            {
                GameScreen.drawEntry(GameScreen.lastKey, 5, 2, 0, 0);
                // lastKeyArg 0 draws elements 0 to 2, sets slot 9 of record 6 to 1 and slot 9 of
                // record 7 to 0. Any other value draws elements 3 to 5 and reverses the pair.
                if(GameScreen.lastKeyArg == 0)
                {
                    GameScreen.drawElement(6, 0);
                    GameScreen.drawElement(6, 1);
                    GameScreen.drawElement(6, 2);
                    GameScreen.elementData[6][6][9] = 1;
                    GameScreen.elementData[6][7][9] = 0;
                } else
                {
                    GameScreen.drawElement(6, 3);
                    GameScreen.drawElement(6, 4);
                    GameScreen.drawElement(6, 5);
                    GameScreen.elementData[6][7][9] = 1;
                    GameScreen.elementData[6][6][9] = 0;
                }
                // Elements 6 and 7 are drawn after slot 9 of both records has been set.
                GameScreen.drawElement(6, 6);
                GameScreen.drawElement(6, 7);
                GameScreen.ackPending = true;
            }
        }
    }
