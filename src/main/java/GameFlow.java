/*
 * Static routines that move the game between screens and keep per-frame bookkeeping, all reading
 * and writing shared static fields on GameScreen, Actor and related classes rather than any state
 * of their own. saveCheckPoint and loadCheckPoint form a pair: the first records player position,
 * health, attack charge and eleven level flags, and the second puts them back and recomputes
 * camera and sound offsets. A five-row slot table (cellCounts with cellTimes) is claimed,
 * refreshed and freed by actor id. Particle emitters are driven by updateParticles from templates
 * that parseLevelData builds out of tagged level bytes. The three screen handlers are called with
 * a stage number: 0 sets the screen up, 1 handles input each frame, 2 draws, and 3 or 4 run small
 * extra hooks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * All members are static; every value they touch lives in other classes' static fields, so calls
 * from different screens share and overwrite the same state.
 */
public final class GameFlow {
    /**
     * Slot rows hold the actor id in column 0, a mode in 1, a delay in 2 and a status in 3; this
     * sets status 2 on every row whose id matches, and leaves the table unchanged when none does.
     */
    static void markSlotWaiting(int actor) {
        for (int i = 0; i < 5; i++) {
            if (actor == GameScreen.cellCounts[i][0])
                GameScreen.cellCounts[i][3] = 2;
        }
    }

    /**
     * Zeroes every column and the timer of each row holding this actor, which makes the row free
     * again for scheduleSlot, whose free test is an id of 0 or less. Passing 0 only re-zeroes rows
     * that are already free.
     */
    static void releaseSlot(int actor) {
        for (int i = 0; i < 5; i++) {
            if (actor == GameScreen.cellCounts[i][0]) {
                GameScreen.cellCounts[i][0] = 0;
                GameScreen.cellTimes[i] = 0L;
                GameScreen.cellCounts[i][3] = 0;
                GameScreen.cellCounts[i][1] = 0;
                GameScreen.cellCounts[i][2] = 0;
            }
        }
    }

    /**
     * Reads back what saveCheckPoint stored, reloads the saved snapshot, keys and flags in the
     * same order they were saved, then recomputes the camera target and the sound listener offsets
     * from the restored position.
     */
    public static void loadCheckPoint() {
        // -1223 marks a checkpoint that was never saved
        if (GameScreen.resetMarkerX == -1223 || GameScreen.resetMarkerY == -1223) {
            return;
        }
        // Coordinates here are fixed point with 8 fractional bits, matching the stageWidth << 8
        // shifts further down.
        int x = GameScreen.resetMarkerX;
        int y = GameScreen.resetMarkerY;
        GameScreen.gameState.posX = x;
        GameScreen.gameState.posY = y;
        GameScreen.gameState.health = GameScreen.savedZ;
        Actor.attackCharge = GameScreen.savedW;
        GameScreen.optionC = 1;
        GameScreen.gameState.facing = 1;
        (new StringBuffer()).append("Load Check Point:").append(x).append("   ").append(y).toString();
        GameCanvas.onStart();
        // Restore order mirrors saveCheckPoint, which calls saveSnapshot, saveKeys and saveFlags
        // in this sequence.
        Actor.loadPoints();
        GameScreen.restoreSnapshot();
        GameScreen.restoreKeys();
        GameScreen.restoreFlags();
        GameScreen.gameState.animator.setFrame(1, -1);
        GameCanvas.onStart();
        // Camera target starts as the active view's position taken relative to the level origin
        // held in levelIndex and levelCount.
        int i = GameCanvas.subFixed(GameScreen.activeView.posX, GameScreen.levelIndex);
        int j = GameCanvas.subFixed(GameScreen.activeView.posY, GameScreen.levelCount);
        // Only when the view follows the player is the target raised by the stun timer and by
        // 11520, which is 45 whole units in this fixed format; a stun timer above 34560 (135
        // units) while fallSpeed is negative lowers it again by 40960 (160 units).
        if (GameScreen.activeView == GameScreen.gameState) {
            j -= GameScreen.activeView.stunTimer;
            j = GameCanvas.subFixed(j, 11520);
            if (GameScreen.gameState.stunTimer > 34560 && GameScreen.gameState.fallSpeed < 0) {
                j += 40960;
            }
        }
        // With a selected entity, the target is kept inside its bounds array, read as left, top,
        // right, bottom, so that a full stage width and height still fit. Example: right 25600,
        // stageWidth 80 (20480 in fixed point), i 10000 gives 30480 > 25600, so i becomes 5120.
        if (GameScreen.selectedItem != -1) {
            final Actor entity;
            // A null lookup leaves the target unclamped.
            if ((entity = GameLogic.getCachedEntity(GameScreen.selectedItem)) != null) {
                if (i < entity.bounds[0]) {
                    i = entity.bounds[0];
                }
                if (i + (GameScreen.stageWidth << 8) > entity.bounds[2]) {
                    i = entity.bounds[2] - (GameScreen.stageWidth << 8);
                }
                if (j < entity.bounds[1]) {
                    j = entity.bounds[1];
                }
                if (j + (GameScreen.screenOffsetY << 8) > entity.bounds[3]) {
                    j = entity.bounds[3] - (GameScreen.screenOffsetY << 8);
                }
            }
        } else if (i < GameScreen.spanY) {
            i = GameScreen.spanY;
        } else if (i > GameScreen.minZ - 81920) {
            i = GameScreen.minZ - 81920;
        }
        // The computed target is handed on through optionU and optionT; the player position is
        // then re-derived separately for the sound offsets.
        GameScreen.optionU = i;
        GameScreen.optionT = j;
        i = GameCanvas.subFixed(GameScreen.gameState.posX, GameScreen.levelIndex);
        j = GameCanvas.subFixed(GameScreen.gameState.posY, GameScreen.levelCount);
        // Adding 128 before the shift rounds to the nearest whole unit, since + binds tighter than
        // >>: a fixed value of 25728 gives 25856 >> 8 = 101.
        SoundPlayer.setOffset(1, GameCanvas.addFixed(i, 10240) + 128 >> 8, GameCanvas.subFixed(j, 11520) + 128 >> 8);
        // The left panel mirrors channel 1's offset back in fixed point, so it moves with the
        // restored player position.
        GameScreen.leftPanel.posX = SoundPlayer.getOffsetX(1) << 8;
        GameScreen.leftPanel.posY = SoundPlayer.getOffsetY(1) << 8;
        // Channel 0 receives half the panel's x, but only when the camera is not fixed and the
        // current chapter's menu flag is on; otherwise it keeps its previous offset.
        if (!Settings.fixedCamera && GameScreen.menuEnabled[GameScreen.chapter]) {
            SoundPlayer.setOffset(0, (GameScreen.leftPanel.posX >> 1) + 128 >> 8, 0);
        }
        // resetLevel issues the same command number with a second argument of 1 instead of 0.
        Cinematics.executeCommand(121, 0, 2, -1, -1);
    }

    /**
     * A bit counts as set if it is in dirtyFlags, or, while pendingMode is anything but -1, in
     * focusLast. Example: flags 2, dirtyFlags 0, focusLast 6, pendingMode 3 gives true; the same
     * with pendingMode -1 gives false.
     */
    public static boolean hasFlag(int flags) {
        if ((GameScreen.dirtyFlags & flags) != 0) {
            return true;
        }
        if (GameScreen.pendingMode != -1 && (GameScreen.focusLast & flags) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Column 13 is the draw state that drawActor passes to drawEntity; ids outside the entity
     * table are ignored rather than thrown on.
     */
    static void setActorState(int id, int state) {
        if (id >= 0 && id < GameScreen.entityInfo.length) {
            GameScreen.entityInfo[id][13] = state;
        }
    }

    /**
     * Stops cinematics, sound and actors, reloads the current chapter's level bytes, rebuilds the
     * pools, restores eleven flags from the level data, and finally requests state 11.
     */
    public static void resetLevel() {
        Cinematics.resetCinematicState();
        Cinematics.endCinematic();
        GameScreen.stopBackgroundCinematics();
        GameScreen.resetSelection();
        if (GameScreen.beepOn)
            GameUtil.stopBeep();
        ActorLogic.clearAll();
        // The stream must be closed again right after the read below, before the pools are
        // rebuilt.
        GameCanvas.openStream(GameScreen.menuLabels[GameScreen.chapter]);
        StateController.loadLevelData(GameCanvas.readBytes(3));
        GameCanvas.closeStream();
        GameScreen.initPool();
        GameScreen.colPanels = null;
        if (null == null) {
            // colPanels is cleared just above and rebuilt here with a fresh pool.
            GameScreen.colPanels = ActorLogic2.createPool();
        } else {
            for (int i = 0; i < 10; i++)
                ActorLogic.insertIntoList(GameScreen.colPanels[i], 1);
        }
        Actor.followCamera = false;
        ActorLogic.initAllStates();
        GameLogic.resetGameState();
        // Flag bytes 64 to 74 of levelData are the ones saveCheckPoint writes, so the flags return
        // to their last saved values; any non-zero byte reads as true.
        for (int i = 0; i < 11; i++)
            GameScreen.dirtyFlags2[i] = (GameScreen.levelData[i + 64] != 0);
        Cinematics.executeCommand(121, 1, 0, -1, -1);
        // gameStarted is cleared before state 11 is requested, so the next state begins from a
        // not-started game.
        GameScreen.gameStarted = false;
        StateController.requestState(11);
    }

    /**
     * Returns at once when blood is off or no panel is running. Each of the two frames is advanced
     * by the frame time, and panelCount drops once for each frame that finishes during this tick;
     * frames already finished are skipped, so none is counted twice.
     */
    static void tickTimers() {
        if (!GameScreen.bloodEnabled || GameScreen.panelCount <= 0)
            return;
        for (int i = 0; i < 2; i++) {
            if (GameScreen.panelFrames[i].isFinished()) {
                continue;
            }
            GameScreen.panelFrames[i].advance(GameCanvas.frameDeltaMs);
            if (GameScreen.panelFrames[i].isFinished())
                GameScreen.panelCount--;
        }
    }

    /**
     * Unlock state is the buttonPressed array; ids are used as indices without a range check.
     */
    public static boolean isUnlocked(int unlockId) {
        return GameScreen.buttonPressed[unlockId];
    }

    /**
     * Setting the flag again has no effect, so repeated unlocks are harmless.
     */
    public static void unlock(int unlockId) {
        if (GameScreen.buttonPressed[unlockId])
            return;
        GameScreen.buttonPressed[unlockId] = true;
    }

    /**
     * Emitters are entityInfo rows with column 4 equal to 1; emitter eid owns the five entityData
     * rows starting at eid * 5. A first pass counts live particles to pick an update budget, and a
     * second moves particles, spawns new bursts and frees emitters that have gone quiet.
     */
    static void updateParticles() {
        GameScreen.drawnCount = 0;
        // Five matches the five particle rows each emitter owns, so by default every row is
        // updated.
        GameScreen.drawLimit = 5;
        int emitterCount = 0;
        // first pass: count live particles to cap the per-emitter update budget
        for (int eid = 0; eid < GameScreen.entityInfo.length; eid++) {
            if (GameScreen.entityInfo[eid][4] == 1) {
                short[] entry = GameScreen.entityTemplates[GameScreen.entityInfo[eid][5]];
                short[][] aux = GameScreen.entityTemplateAux;
                int[][] info = GameScreen.entityInfo;
                int vars = eid * 5;
                // The counted rows are the smaller of 5 and the template's capacity in column 8.
                short count = 5;
                if (5 > entry[8])
                    count = entry[8];
                int end = vars + count;
                for (int j = vars; j < end; j++) {
                    if (GameScreen.entityData[j][6] > 0)
                        GameScreen.drawnCount++;
                }
                emitterCount++;
            }
        }
        // Above 1000 live particles the rows updated per emitter are scaled down: with 250
        // emitters the limit becomes 1000 / 250 = 4.
        if (GameScreen.drawnCount > 1000 && emitterCount > 0) {
            GameScreen.drawLimit = 1000 / emitterCount;
        }
        GameScreen.drawnCount = 0;
        // This pass walks drawLimit rows from eid * 5 for every emitter, and drawnCount is reused
        // to count the particles it moves.
        for (int eid = 0; eid < GameScreen.entityInfo.length; eid++) {
            if (GameScreen.entityInfo[eid][4] == 1) {
                short[] entry = GameScreen.entityTemplates[GameScreen.entityInfo[eid][5]];
                short[][] aux = GameScreen.entityTemplateAux;
                int[][] info = GameScreen.entityInfo;
                int vars = eid * 5;
                // Column 3 is the remaining emission time in milliseconds; it counts down and
                // stops at 0, and reaching 0 ends spawning for this emitter.
                if (GameScreen.entityInfo[eid][3] > 0) {
                    GameScreen.entityInfo[eid][3] -= GameCanvas.frameDeltaMs;
                    if (GameScreen.entityInfo[eid][3] < 0) {
                        GameScreen.entityInfo[eid][3] = 0;
                    }
                }
                boolean anyActive = false;
                int count = vars + GameScreen.drawLimit;
                for (int j = vars; j < count; j++) {
                    int[] pv;
                    // Rows with a remaining life of 0 or more are moved; a spawned particle's life
                    // in column 6 counts down by the frame time.
                    if ((pv = GameScreen.entityData[j])[6] >= 0) {
                        pv[6] -= GameCanvas.frameDeltaMs;
                        // Velocities are per millisecond, so position gains velocity times the
                        // frame time.
                        pv[0] += pv[2] * GameCanvas.frameDeltaMs;
                        pv[1] += pv[3] * GameCanvas.frameDeltaMs;
                        // Template column 2 is a per-second change to y velocity: 300 over a 50 ms
                        // frame adds 15.
                        pv[3] += entry[2] * GameCanvas.frameDeltaMs / 1000;
                        // Template column 3 pulls x velocity toward zero and the clamp stops it
                        // crossing: x velocity 10, column 3 at 400 and a 50 ms frame give 10 - 20,
                        // which is clamped to 0.
                        if (pv[2] > 0) {
                            pv[2] -= entry[3] * GameCanvas.frameDeltaMs / 1000;
                            if (pv[2] < 0) {
                                pv[2] = 0;
                            }
                        } else if (pv[2] < 0) {
                            pv[2] += entry[3] * GameCanvas.frameDeltaMs / 1000;
                            if (pv[2] > 0) {
                                pv[2] = 0;
                            }
                        }
                        // The per-particle increments in columns 4 and 5, fixed at spawn, are
                        // applied after drag and gravity each frame.
                        pv[3] += pv[5];
                        pv[2] += pv[4];
                        GameScreen.drawnCount++;
                        anyActive = true;
                    }
                }
                // While emission time remains, column 2 accumulates milliseconds and a burst fires
                // whenever it reaches the template interval in column 7, resetting the count to 0.
                if (GameScreen.entityInfo[eid][3] != 0) {
                    GameScreen.entityInfo[eid][2] += GameCanvas.frameDeltaMs;
                    if (GameScreen.entityInfo[eid][2] >= entry[7]) {
                        GameScreen.entityInfo[eid][2] = 0;
                        final int emitter = eid;
                        if (eid >= 0 && emitter < GameScreen.entityInfo.length) {
                            short[] entry2 = GameScreen.entityTemplates[GameScreen.entityInfo[emitter][5]];
                            short[] aux2 = GameScreen.entityTemplateAux[GameScreen.entityInfo[emitter][5]];
                            int emIdx = emitter * 5;
                            // Template column 6 caps how many dead rows a single burst may refill.
                            int emSpawned = entry2[6];
                            short emCount = 5;
                            if (5 > entry2[8])
                                emCount = entry2[8];
                            int emEnd = emIdx + emCount;
                            for (int j = emIdx; j < emEnd; j++) {
                                final int[] pv2;
                                (pv2 = GameScreen.entityData[j])[7] = aux2[1];
                                // Only rows whose life has run out are reused.
                                if (pv2[6] <= 0) {
                                    int ex = GameScreen.entityInfo[emitter][0];
                                    int ey = GameScreen.entityInfo[emitter][1];
                                    // With a spread width in column 9, the spawn point moves n
                                    // units along x and along a line sloping by -column 7 / column
                                    // 6 plus column 8, then shifted into fixed point. Example: n
                                    // 10, columns 6, 7, 8 at 4, 2, 3 give -20 / 4 + 3 = -2, so y
                                    // moves by -512 and x by 2560. Column 6 is a divisor here.
                                    if (GameScreen.entityInfo[emitter][9] > 0) {
                                        // The unsigned shift drops the sign bit, so the random
                                        // draw and n are never negative.
                                        int n = (GameCanvas.nextRandom() >>> 1) % GameScreen.entityInfo[emitter][9];
                                        int evar1 = GameScreen.entityInfo[emitter][6];
                                        int evar2 = GameScreen.entityInfo[emitter][7];
                                        int evar3 = GameScreen.entityInfo[emitter][8];
                                        ey += (-n) * evar2 / evar1 + evar3 << 8;
                                        ex = GameScreen.entityInfo[emitter][0] + (n << 8);
                                    }
                                    // Angle is the base in column 10 plus a random term modulo
                                    // template column 1; unlike the >>> 1 draws, >> 1 keeps a
                                    // negative draw negative, so the angle can fall below the
                                    // base.
                                    int n = GameScreen.entityInfo[emitter][10] + (GameCanvas.nextRandom() >> 1) % entry2[1];
                                    int dx = aux2[4];
                                    // dx is a percentage: aux column 4 plus a random part below
                                    // aux column 5, which parseLevelData already scaled.
                                    if (aux2[5] > 0)
                                        dx += (GameCanvas.nextRandom() >>> 1) % aux2[5];
                                    pv2[0] = ex;
                                    pv2[1] = ey;
                                    // Velocity is speed times a fixed-point cosine or sine,
                                    // rounded back by 8 bits: speed 4 with a value of 256 gives
                                    // (1024 + 128) >> 8 = 4.
                                    pv2[2] = entry2[4] * GameCanvas.cosFixed(GameCanvas.degreesToTable(n)) + 128 >> 8;
                                    pv2[3] = entry2[4] * GameCanvas.sinFixed(GameCanvas.degreesToTable(n)) + 128 >> 8;
                                    // Per-frame increments are dx percent of the starting
                                    // velocity: dx 10 and x velocity 40 give 4.
                                    pv2[4] = dx * pv2[2] / 100;
                                    pv2[5] = dx * pv2[3] / 100;
                                    // Life is aux column 2 plus a random part below aux column 3,
                                    // which was stored as a share of column 2 when parsed.
                                    pv2[6] = aux2[2] + (GameCanvas.nextRandom() >>> 1) % aux2[3];
                                    pv2[8] = 0;
                                    // Column 9 stores the life divided by the frame set's
                                    // duration; a zero duration would make this division fail.
                                    pv2[9] = pv2[6] / GameScreen.panelGrid[aux2[0]][pv2[7]].getDuration();
                                    // A burst stops early once its quota from template column 6 is
                                    // used up, leaving remaining dead rows for the next burst.
                                    if (--emSpawned <= 0)
                                        break;
                                }
                            }
                        }
                    }
                } else if (!anyActive) {
                    final int emitter = eid;
                    GameScreen.entityInfo[emitter][4] = 0;
                    GameScreen.entityOwners[emitter] = null;
                    GameScreen.pool[emitter].attributes[0] = -1;
                }
            }
        }
        // Cleared after both passes so the next call counts from zero.
        GameScreen.drawnCount = 0;
    }

    /**
     * Clears the five counters that computeBudget turns into its line items.
     */
    public static void resetCounters() {
        for (int i = 0; i < 5; i++) {
            GameScreen.gridCounts[i] = 0;
        }
    }

    /**
     * Bits accumulate until clearFlags; hasFlag and drawOverlays read them.
     */
    public static void setFlags(int bits) {
        GameScreen.dirtyFlags |= bits;
    }

    /**
     * Records position, health and attack charge where loadCheckPoint reads them, keeps the given
     * unlock value in sortKeyE, saves snapshot, keys and flags, and writes the eleven flags into
     * levelData bytes 64 to 74 before calling saveRecord.
     */
    public static void saveCheckPoint(int unlocks) {
        GameScreen.resetMarkerX = GameScreen.gameState.posX;
        GameScreen.resetMarkerY = GameScreen.gameState.posY;
        GameScreen.savedZ = GameScreen.gameState.health;
        GameScreen.savedW = Actor.attackCharge;
        GameScreen.sortKeyE = unlocks;
        (new StringBuffer()).append("Save Check Point:").append(GameScreen.gameState.posX).append("  ").append(GameScreen.gameState.posY).toString();
        GameCanvas.onStart();
        CheckpointStore.storeCheckpoint();
        GameScreen.saveSnapshot();
        GameScreen.saveKeys();
        GameScreen.saveFlags();
        // Each flag is stored as a 1 or 0 byte, which resetLevel reads back as non-zero or zero.
        for (int i = 0; i < 11; i++)
            GameScreen.levelData[i + 64] = (byte) (GameScreen.dirtyFlags2[i] ? 1 : 0);
        GameUtil.saveRecord(0, 31, false);
    }

    /**
     * Moves a displayed tally in bestTimes[6] up to the target in printCount, taking from the
     * remainder in bestTimes[5], and returns true once the target is reached. Example: target
     * 1000, shown 975, remainder 40, no commit: 985/30 returns false, 995/20 returns false, then
     * 1005/10 is clamped to 1000 and returns true.
     */
    public static boolean trySpendMoney(boolean commit) {
        int cost = GameScreen.printCount;
        if (GameScreen.bestTimes[6] < cost) {
            // Committing skips the stepping: the shown value jumps to the target and the remainder
            // empties in one call.
            if (commit) {
                GameScreen.bestTimes[6] = cost;
                GameScreen.bestTimes[5] = 0;
            } else {
                GameScreen.bestTimes[6] += 10;
                GameScreen.bestTimes[5] -= 10;
            }
        }
        // Both labels are refreshed on every call, reached or not, using levelData[0] as the
        // format argument.
        if (GameScreen.bestTimes[6] < cost) {
            GameScreen.gridNames[6] = GameCanvas.formatNumber(GameScreen.bestTimes[6], GameScreen.levelData[0]);
            GameScreen.gridNames[5] = GameCanvas.formatNumber(GameScreen.bestTimes[5], GameScreen.levelData[0]);
            return false;
        }
        if (GameScreen.bestTimes[6] > cost)
            GameScreen.bestTimes[6] = cost;
        if (GameScreen.bestTimes[5] < 0)
            GameScreen.bestTimes[5] = 0;
        GameScreen.gridNames[6] = GameCanvas.formatNumber(GameScreen.bestTimes[6], GameScreen.levelData[0]);
        GameScreen.gridNames[5] = GameCanvas.formatNumber(GameScreen.bestTimes[5], GameScreen.levelData[0]);
        return true;
    }

    /**
     * An id of 0 or less changes nothing. Every row already holding the actor is refreshed with
     * timeout seconds converted to ms, so 3 gives 3000, and marked status 1; otherwise the first
     * free row is claimed. With all five rows taken by other actors the call does nothing.
     */
    static void scheduleSlot(int actor, int timeout, int mode, int delay) {
        boolean scheduled = false;
        if (actor <= 0) {
            GameCanvas.onStart();
            return;
        }
        // -1 stands for no delay and is stored as 0.
        if (delay == -1)
            delay = 0;
        for (int i = 0; i < 5; i++) {
            if (actor == GameScreen.cellCounts[i][0]) {
                GameScreen.cellTimes[i] = timeout * 1000;
                GameScreen.cellCounts[i][1] = mode;
                GameScreen.cellCounts[i][2] = delay;
                GameScreen.cellCounts[i][3] = 1;
                scheduled = true;
            }
        }
        if (!scheduled) {
            final int owner = delay;
            final int mode2 = mode;
            final int timeout2 = timeout;
            final int actor2 = actor;
            for (int i = 0; i < 5; i++) {
                if (GameScreen.cellCounts[i][0] <= 0) {
                    GameScreen.cellCounts[i][0] = actor2;
                    GameScreen.cellTimes[i] = timeout2 * 1000;
                    GameScreen.cellCounts[i][1] = mode2;
                    GameScreen.cellCounts[i][2] = owner;
                    GameScreen.cellCounts[i][3] = 1;
                    return;
                }
            }
        }
    }

    /**
     * Uses the draw state last stored in column 13 by setActorState; the Graphics argument is not
     * passed on.
     */
    static void drawActor(Graphics g, int index) {
        GameScreen.drawEntity(index, GameScreen.entityInfo[index][13]);
    }

    /**
     * dx and dy are offsets from the anchor in columns 11 and 12, not increments: an anchor of
     * 2560 with dx 512 always gives 3072, whatever the previous position. Position is copied to
     * the pool actor so both stay equal.
     */
    static void moveActor(int index, int dx, int dy) {
        if (index >= 0 && index < GameScreen.entityInfo.length) {
            GameScreen.entityInfo[index][0] = dx + GameScreen.entityInfo[index][11];
            GameScreen.entityInfo[index][1] = dy + GameScreen.entityInfo[index][12];
            GameScreen.pool[index].posX = GameScreen.entityInfo[index][0];
            GameScreen.pool[index].posY = GameScreen.entityInfo[index][1];
        }
    }

    /**
     * Builds ten actors, each from a fresh copy of the same five-value array.
     */
    static Actor[] createActorArray() {
        Actor[] pool = new Actor[10];
        for (int i = 0; i < 10; i++)
            pool[i] = ActorLogic.fromData(new int[] { -6, -6, 0, 0, 0 });
        return pool;
    }

    public static void clearFlags() {
        GameScreen.dirtyFlags = 0;
    }

    /**
     * The caller's mask picks layers and each is also gated by state: bit 1 needs flag 1 and fills
     * the 320 by 240 screen with render state -1, bit 2 needs flag 2 and fills with dirtyValue,
     * and bit 4 draws each unfinished panel frame unless flag 16 is set. Fills come first, so
     * panels draw over them.
     */
    public static void drawOverlays(int flags) {
        if ((flags & 1) != 0 && hasFlag(1)) {
            GameCanvas.setRenderState(-1);
            GameCanvas.fillRectNow(0, 0, 320, 240);
        }
        if ((flags & 2) != 0 && hasFlag(2)) {
            GameCanvas.setRenderState(GameScreen.dirtyValue);
            GameCanvas.fillRectNow(0, 0, 320, 240);
        }
        if ((flags & 4) != 0 && GameScreen.bloodEnabled && GameScreen.panelCount > 0)
            for (int i = 0; i < 2; i++) {
                if (!GameScreen.panelFrames[i].isFinished() && !hasFlag(16))
                    GameScreen.panelFrames[i].draw();
            }
    }

    /**
     * Copies the first twelve unlock flags into buttonsEnabled.
     */
    public static void saveUnlocks() {
        for (int i = 0; i < 12; i++)
            GameScreen.buttonsEnabled[i] = GameScreen.buttonPressed[i];
    }

    /**
     * Chapters 3 and above count, except chapter 8: chapter 2 gives false, 3 gives true and 8
     * gives false.
     */
    public static boolean isStoryPhase() {
        if (GameScreen.chapter >= 3 && GameScreen.chapter != 8)
            return true;
        return false;
    }

    /**
     * Works out line items for the current chapter, with item 0 clamped between 500 and 1500, sums
     * them into bestTimes[5], and raises printCount by that sum while leaving its old value in
     * bestTimes[6], which trySpendMoney then steps up from.
     */
    public static void computeBudget() {
        GameScreen.bestTimes[5] = 0;
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                GameScreen.bestTimes[i] = 1000;
                // Item 0 starts at 1000 and loses gridSizes[0] for each whole thousand of
                // gridCounts[0] above the chapter's gridWidths entry: 45000 against 40 with size
                // 50 gives n 5 and 750. A count below the entry makes n negative and raises the
                // item.
                int n = GameScreen.gridCounts[i] / 1000 - GameScreen.gridWidths[GameScreen.chapter];
                GameScreen.bestTimes[i] -= n * GameScreen.gridSizes[i];
                if (GameScreen.bestTimes[i] < 500) {
                    GameScreen.bestTimes[i] = 500;
                } else if (GameScreen.bestTimes[i] > 1500) {
                    GameScreen.bestTimes[i] = 1500;
                }
            } else {
                // Other items are count times unit size, with no clamp.
                GameScreen.bestTimes[i] = GameScreen.gridCounts[i] * GameScreen.gridSizes[i];
            }
            GameScreen.bestTimes[5] += GameScreen.bestTimes[i];
        }
        GameScreen.bestTimes[6] = GameScreen.printCount;
        GameScreen.printCount += GameScreen.bestTimes[5];
    }

    /**
     * Sets status 1 on every row holding this actor, undoing markSlotWaiting's 2.
     */
    static void markSlotActive(int actor) {
        for (int i = 0; i < 5; i++) {
            if (actor == GameScreen.cellCounts[i][0])
                GameScreen.cellCounts[i][3] = 1;
        }
    }

    /**
     * Level bytes are a run of tagged records: tag 5 starts a template and tag 6 gives the aux row
     * for the template before it, each followed by a count byte and that many 16-bit values read
     * by GameUtil.readShort. Any other byte is skipped on its own, since the tag was already
     * consumed.
     */
    static void parseLevelData(byte[] data) {
        int b1 = 0;
        int b2 = 0;
        int countB1 = 0, countB2 = 0, cursor = 0;
        // first pass sizes the tables, second pass fills them
        while (cursor < data.length) {
            // Table widths come from the count of the last record seen of each tag, so every row
            // of a table shares that width.
            switch (data[cursor++] & 0xFF) {
                case 5:
                    countB1++;
                    countB2 = data[cursor++] & 0xFF;
                    cursor += countB2 << 1;
                    continue;
                case 6:
                    b2 = data[cursor++] & 0xFF;
                    cursor += b2 << 1;
                    continue;
            }
        }
        GameScreen.entityTemplates = new short[countB1][countB2];
        GameScreen.entityTemplateAux = new short[countB1][b2];
        int i = 0, j = 0;
        cursor = 0;
        while (cursor < data.length) {
            switch (data[cursor++] & 0xFF) {
                case 5:
                    // j keeps the index of the template just read, so the following tag 6 record
                    // fills its aux row.
                    j = i++;
                    b1 = data[cursor++] & 0xFF;
                    for (int m = 0; m < b1; m++) {
                        GameScreen.entityTemplates[j][m] = GameUtil.readShort(data, cursor);
                        cursor += 2;
                    }
                    continue;
                case 6:
                    b2 = data[cursor++] & 0xFF;
                    for (int m = 0; m < b2; m++) {
                        GameScreen.entityTemplateAux[j][m] = GameUtil.readShort(data, cursor);
                        cursor += 2;
                    }
                    // Aux columns 3 and 5 arrive as percentages of columns 2 and 4 and are turned
                    // into absolute values: column 2 at 800 with column 3 at 25 becomes 200. An
                    // aux record needs at least six values for these writes.
                    GameScreen.entityTemplateAux[j][3] = (short) (GameScreen.entityTemplateAux[j][3] * GameScreen.entityTemplateAux[j][2] / 100);
                    GameScreen.entityTemplateAux[j][5] = (short) (GameScreen.entityTemplateAux[j][5] * GameScreen.entityTemplateAux[j][4] / 100);
                    continue;
            }
        }
    }

    /**
     * Main menu handler. Stage 0 resets screen state and renders the static menu into the
     * offscreen buffer once; stage 1 handles dialog results and item confirmation; stage 2 draws
     * the buffer and its overlays; stage 3 keeps the current selection.
     */
    public static void handleStep(int stage) {
        if (stage == 0) {
            if (GameScreen.cursorX2 == 1) {
                GameScreen.cursorX2 = 0;
            }
            GameScreen.focusVisible = true;
            GameScreen.soundMuted = false;
            GameScreen.won = false;
            StateController.initLevelState();
            GameScreen.quitRequested = false;
            StateController.setCameraState(-1, 0, false);
            if (GameScreen.isSceneActive() || GameScreen.isMenuActive())
                GameScreen.blinking = true;
            // The record is saved only when entering from scenes 23, 24, 9 or 4 while a scene or
            // menu is active, and blinking is cleared again right after.
            if (GameScreen.blinking) {
                if (GameScreen.currentScene == 23 || GameScreen.currentScene == 24 || GameScreen.currentScene == 9 || GameScreen.currentScene == 4)
                    GameUtil.saveRecord(0, 0, false);
                GameScreen.blinking = false;
            }
            GameScreen.dirty = true;
            GameScreen.inputMode = 6;
            GameScreen.mode = 1;
            GameScreen.setMode(1);
            // The buffer is allocated once at screen size and reused on later entries.
            if (!GameScreen.hasBuffer())
                GameScreen.createBuffer(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            GameScreen.activateBuffer();
            GameScreen.drawRow(1);
            GameScreen.drawElement(2, 0);
            GameScreen.releaseBuffer();
            if (GameScreen.audioEnabled == 1 && (GameScreen.currentScene == 4 || GameScreen.currentScene == 22))
                SoundPlayer.playSound(0, 0, 1, 100, 1);
        }
        if (stage == 3) {
            GameScreen.gridX[0] = GameScreen.selectedIndex;
            GameScreen.gridY[0] = GameScreen.currentCol;
        }
        if (stage == 1) {
            // busy2 means a dialog has closed; its result arrives in lastKey and lastKeyArg and is
            // acted on exactly once here.
            if (GameScreen.busy2) {
                GameScreen.busy2 = false;
                GameScreen.mode = -1;
                GameScreen.modeStep = 0;
                if (GameScreen.lastKey == 28 && GameScreen.lastKeyArg == 0) {
                    (GameCanvas.instance).markStopped();
                    return;
                }
                // This result restarts from the first chapter, requests state 4 and then also
                // resets the level state below, since there is no return here.
                if (GameScreen.lastKey == 59 && GameScreen.lastKeyArg == 0) {
                    GameUtil.resetProgress();
                    GameScreen.chapter = GameScreen.keyCodesB[0];
                    GameUtil.leaveMenu();
                    GameScreen.menuSubIndex = 11;
                    GameScreen.loadStep = 2;
                    GameCanvas.onStart();
                    StateController.requestState(4);
                }
                StateController.initLevelState();
                GameScreen.actionLocked = false;
            } else if (GameScreen.cameraX == 0 || GameScreen.cameraX == 2 || GameScreen.inputMode == 6 || GameScreen.inputMode == 5 || GameScreen.inputMode == 4) {
            } else {
                // musicOn acts here as a latch: keys are ignored until nothing is held, then the
                // latch and key state are cleared, so a key held from the previous screen does not
                // trigger an item.
                if (GameCanvas.highestHeldKey() == -1 && GameScreen.musicOn) {
                    GameScreen.musicOn = false;
                    GameCanvas.clearKeyState();
                }
                int key = 0;
                if (((key = GameCanvas.highestReleased()) == 5 || key == 11) &&
                        !GameScreen.actionLocked && !GameScreen.musicOn) {
                    GameUtil.confirmSelection();
                    GameScreen.cameraX = 2;
                    GameScreen.cameraY = 500;
                    GameScreen.gridX[0] = GameScreen.selectedIndex;
                    GameScreen.gridY[0] = GameScreen.currentCol;
                    GameScreen.requestRedraw();
                    GameScreen.actionLocked = true;
                    // Only the low 28 bits of an item's flags name its action; the top four bits
                    // are ignored when matching.
                    if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 43) {
                        GameScreen.gameOver = false;
                        // A non-zero saved chapter index in levelData[7] opens screen 59 instead;
                        // with none, play starts from keyCodesB[0].
                        if (GameScreen.levelData[7] > 0) {
                            GameScreen.inputMode = 5;
                            StateController.openScreen(59, 1, false);
                        } else {
                            GameScreen.levelData[7] = 0;
                            GameUtil.resetProgress();
                            GameScreen.chapter = GameScreen.keyCodesB[0];
                            GameScreen.inputMode = 1;
                            GameScreen.menuSubIndex = 11;
                            GameScreen.loadStep = 2;
                        }
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 41) {
                        GameScreen.gameOver = false;
                        GameScreen.won = true;
                        GameScreen.levelData[7] = 0;
                        GameUtil.resetProgress();
                        GameScreen.chapter = GameScreen.keyCodesB[0];
                        GameScreen.inputMode = 1;
                        GameScreen.menuSubIndex = 11;
                        GameScreen.loadStep = 2;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 42) {
                        GameScreen.gameOver = false;
                        // The saved index is clamped to the last chapter: with four chapters, a
                        // stored 6 becomes 3.
                        if (GameScreen.levelData[7] >= GameScreen.keyCodesB.length)
                            GameScreen.levelData[7] = (byte) (GameScreen.keyCodesB.length - 1);
                        GameScreen.chapter = GameScreen.keyCodesB[GameScreen.levelData[7]];
                        GameCanvas.resetTimer(GameScreen.frameTicks);
                        // Story chapters go to submenu 10; the rest load directly through submenu
                        // 11 with load step 2.
                        if (isStoryPhase()) {
                            GameScreen.inputMode = 4;
                            GameScreen.menuSubIndex = 10;
                        } else {
                            GameScreen.inputMode = 1;
                            GameScreen.menuSubIndex = 11;
                            GameScreen.loadStep = 2;
                        }
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 46) {
                        GameScreen.gridX[10] = 0;
                        GameScreen.practiceMode = true;
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 20;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 48) {
                        GameScreen.gridX[9] = 0;
                        GameScreen.gridY[9] = 0;
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 19;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 44) {
                        GameScreen.gridX[2] = 0;
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 8;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 45) {
                        GameScreen.practiceMode = true;
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 15;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 47) {
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 12;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 49) {
                        GameScreen.inputMode = 5;
                        StateController.openScreen(28, 1, false);
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 51) {
                        SoundPlayer.stopAll();
                        StateController.requestState(23);
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 52) {
                        GameUtil.leaveMenu();
                        StateController.requestState(24);
                    }
                }
            }
            GameScreen.refreshInput();
            if (GameScreen.cameraX != 2)
                StateController.updateFade(true);
            GameScreen.updateInput(GameCanvas.frameDeltaMs);
        }
        if (stage == 2) {
            GameScreen.drawBuffer(GameCanvas.currentGraphics);
            // Rows 2 and 7 are drawn only when the screen is neither paused, finished nor idle,
            // and either input is in mode 0 or cameraX is 0 or 2.
            if (!GameScreen.paused2 && !GameScreen.finished && (GameScreen.inputMode == 0 || GameScreen.cameraX == 0 || GameScreen.cameraX == 2) && !GameScreen.finished && !GameScreen.idleFrame) {
                GameScreen.drawRow(2);
                GameScreen.drawRow(7);
            }
        }
    }

    /**
     * In-game menu handler using the same stage numbers as handleStep. Stage 0 renders the menu,
     * opens it over the time-limit list and, in scene 11, restarts sound 27; stage 1 handles
     * dialog results, item confirmation, the back key and the sound timer; stage 2 draws; stage 4
     * calls onStart.
     */
    public static void handleMenuEvent(GameScreen ge, int stage) {
        if (stage == 0) {
            if (!GameScreen.hasBuffer())
                GameScreen.createBuffer(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            GameScreen.activateBuffer();
            ge.renderFrame();
            GameScreen.drawElement(9, 1);
            GameScreen.drawElement(9, 2);
            GameScreen.releaseBuffer();
            GameScreen.drawElement(9, 0);
            GameCanvas.clearKeyState();
            StateController.setEntityList(GameScreen.timeLimits);
            GameScreen.openMenu(3, 9, 3, 3, 0, 3);
            GameScreen.resetMenu();
            StateController.setCameraState(-1, 0, false);
            if (GameScreen.currentScene == 11)
                SoundPlayer.stopAll();
            // When a redraw is pending, the mode setup is left to the needsRedraw branch in stage
            // 1.
            if (!GameCanvas.needsRedraw) {
                GameScreen.inputMode = 6;
                GameScreen.mode = 1;
                GameScreen.setMode(1);
            }
            GameScreen.dirty = true;
            GameScreen.redrawNeeded = true;
            GameScreen.lastSelected = -1;
            GameScreen.tapCount = 0;
            if (GameScreen.currentScene == 11) {
                Player p;
                if ((p = SoundPlayer.getPlayer(0)) != null)
                    p.stop();
                if (GameScreen.isSceneActive()) {
                    // The same sound goes through SoundPlayer when sound is enabled and through
                    // startSound otherwise.
                    if (Settings.soundEnabled) {
                        SoundPlayer.playSound(0, 27, 1, 100, 4);
                    } else {
                        GameScreen.startSound(0, 27, false, 4);
                    }
                }
            }
        }
        if (stage == 3)
            GameScreen.frameLocked = false;
        if (stage == 1) {
            GameScreen.refreshInput();
            if (GameScreen.busy2) {
                GameScreen.busy2 = false;
                GameScreen.mode = -1;
                GameScreen.modeStep = 0;
                // Result 63 hands over to state 4 with load step 3, and 65 marks quitting, resets
                // saved data and reloads the level; both return before the menu is reopened.
                if (GameScreen.lastKey == 63 && GameScreen.lastKeyArg == 0) {
                    GameScreen.loadStep = 3;
                    GameScreen.menuSubIndex = 6;
                    StateController.requestState(4);
                    return;
                }
                if (GameScreen.lastKey == 65 && GameScreen.lastKeyArg == 0) {
                    GameScreen.quitting = true;
                    GameScreen.resetSaved();
                    resetLevel();
                    return;
                }
                if (GameScreen.lastKey == 28 && GameScreen.lastKeyArg == 0) {
                    (GameCanvas.instance).markStopped();
                    return;
                }
                // Any other result reopens the menu and unlocks input, as stage 0 does.
                ge.frameFlag = false;
                StateController.setEntityList(GameScreen.timeLimits);
                GameScreen.openMenu(3, 9, 3, 3, 0, 3);
                GameScreen.resetMenu();
                GameScreen.inputMode = 6;
                GameScreen.mode = 1;
                GameScreen.setMode(1);
                GameScreen.actionLocked = false;
            } else if (GameScreen.cameraX == 0 || GameScreen.cameraX == 2 || GameScreen.inputMode == 6 || GameScreen.inputMode == 5 || GameScreen.inputMode == 4) {
            } else {
                int i = GameCanvas.highestReleased();
                if (!GameScreen.actionLocked && (i == 5 || i == 11)) {
                    // Item 14 skips the confirm call and unlocks input at once, passing the
                    // pressed key to handleOptionKey instead of switching screens.
                    if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) != 14)
                        GameUtil.confirmSelection();
                    GameScreen.cameraX = 2;
                    GameScreen.cameraY = 500;
                    GameScreen.gridX[3] = GameScreen.selectedIndex;
                    GameScreen.gridY[3] = GameScreen.currentCol;
                    GameScreen.requestRedraw();
                    GameScreen.actionLocked = true;
                    ge.frameFlag = true;
                    if (GameScreen.eventOn)
                        GameScreen.eventOn = false;
                    if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 61) {
                        if (GameScreen.isMenuActive())
                            GameUtil.leaveMenu();
                        ge.frameFlag = false;
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 11;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 62) {
                        GameScreen.inputMode = 5;
                        StateController.openScreen(65, 1, false);
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 48) {
                        GameScreen.gridX[8] = 0;
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 18;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 14) {
                        GameScreen.actionLocked = false;
                        ge.frameFlag = false;
                        GameScreen.handleOptionKey(i, false);
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 45) {
                        GameScreen.inputMode = 4;
                        GameScreen.menuSubIndex = 15;
                        GameScreen.practiceMode = false;
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 40) {
                        GameScreen.inputMode = 5;
                        StateController.openScreen(63, 1, false);
                    } else if ((GameScreen.itemFlags[GameScreen.selectedIndex] & 0xFFFFFFF) == 49) {
                        GameScreen.inputMode = 5;
                        StateController.openScreen(28, 1, false);
                    }
                }
                // Key 19 leaves to submenu 11 even if an item was also confirmed in the same
                // frame, and plays sound 23 when audio is on.
                if (i == 19) {
                    if (GameScreen.isMenuActive())
                        GameUtil.leaveMenu();
                    ge.frameFlag = false;
                    GameScreen.inputMode = 4;
                    GameScreen.menuSubIndex = 11;
                    if (GameScreen.audioEnabled == 1)
                        GameScreen.startSound(0, 23, false, 1);
                }
            }
            // A pending redraw resets the menu mode unless an item set frameFlag; input is
            // unlocked in both cases.
            if (GameCanvas.needsRedraw) {
                if (!ge.frameFlag) {
                    GameScreen.inputMode = 6;
                    GameScreen.mode = 1;
                    GameScreen.setMode(1);
                    StateController.setCameraState(-1, 0, false);
                    GameCanvas.needsRedraw = false;
                    if (!GameScreen.paused2 && !GameScreen.finished && (GameScreen.inputMode == 0 || GameScreen.cameraX == 1 || GameScreen.cameraX == 2)) {
                        if (!GameScreen.eventOn)
                            GameScreen.eventOn = true;
                        GameScreen.cameraX = 1;
                        GameScreen.cameraY = 500;
                    }
                }
                GameScreen.actionLocked = false;
            }
            if (GameScreen.cameraX != 2)
                StateController.updateFade(true);
            GameScreen.updateInput(GameCanvas.frameDeltaMs);
            // Releasing key 5 or 11 on entry 3 of an active menu starts a timer; leaving both menu
            // and scene stops it and player 0.
            if (GameScreen.isMenuActive() && (GameCanvas.isReleased(5) || GameCanvas.isReleased(11)) &&
                    GameScreen.selectedIndex == 3) {
                GameScreen.frameStart = 0L;
                GameScreen.frameStart = System.currentTimeMillis();
                GameScreen.frameLocked = true;
            } else if (!GameScreen.isMenuActive() && !GameScreen.isSceneActive()) {
                GameScreen.frameLocked = false;
                Player p;
                if ((p = SoundPlayer.getPlayer(0)) != null)
                    p.stop();
            }
            if (GameScreen.isMenuActive() && GameScreen.frameLocked) {
                long l;
                // After frameTime milliseconds the lock clears, and sound 2 plays if sound is
                // enabled.
                if ((l = System.currentTimeMillis() - GameScreen.frameStart) > GameScreen.frameTime) {
                    if (Settings.soundEnabled) {
                        SoundPlayer.playSound(0, 2, 1, 100, 1);
                    }
                    GameScreen.frameLocked = false;
                }
            }
            // Until the page is ready cameraX is held at 1, which lets the input branch above run.
            if (!GameScreen.pageReady)
                GameScreen.cameraX = 1;
        }
        if (stage == 2 &&
                !GameScreen.paused2 && !GameScreen.finished && !GameScreen.idleFrame && (GameScreen.inputMode == 0 || GameScreen.cameraX == 0 || GameScreen.cameraX == 2)) {
            GameScreen.drawBuffer(GameCanvas.currentGraphics);
            GameScreen.drawElement(9, 3);
            GameScreen.drawRow(7);
        }
        if (stage == 4)
            GameCanvas.onStart();
    }

    /**
     * Shop-style screen with three rows whose availability comes from flags at gridCols plus the
     * row index. Stage 0 renders it and opens the menu over the scores list; stage 1 handles
     * selection and back; stage 2 draws the row details.
     */
    public static void handleShopEvent(GameScreen ge, int stage) {
        if (stage == 0) {
            if (!GameScreen.hasBuffer())
                GameScreen.createBuffer(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            GameScreen.activateBuffer();
            ge.renderFrame();
            GameScreen.drawElement(16, 0);
            GameScreen.releaseBuffer();
            GameCanvas.onStart();
            GameScreen.busy3 = true;
            StateController.setCameraState(2, -1, false);
            GameScreen.dirty = true;
            StateController.setEntityList(GameScreen.scores);
            GameScreen.openMenu(8, 16, 3, 17, 0, 2);
            GameScreen.resetMenu();
            GameScreen.inputMode = 6;
            GameScreen.mode = 1;
            GameScreen.setMode(1);
        }
        if (stage == 1) {
            GameScreen.tickPause();
            // The camera argument follows the selected row: 1 when that row's flag is set, -1 when
            // it is not.
            for (int i = 0; i < 3; i++) {
                if (GameScreen.selectedIndex == i)
                    if (GameScreen.flags[GameScreen.gridCols + i]) {
                        StateController.setCameraState(2, 1, false);
                    } else {
                        StateController.setCameraState(2, -1, false);
                    }
            }
            int j;
            if ((j = GameCanvas.highestReleased()) == 5 || j == 11) {
                GameCanvas.clearKeyState();
                // Confirming a row whose flag is clear does nothing; a set flag records the row
                // and stores a 1-based id in gridRows before requesting state 17.
                if (GameScreen.flags[GameScreen.gridCols + GameScreen.selectedIndex]) {
                    GameUtil.confirmSelection();
                    GameScreen.gridX[8] = GameScreen.selectedIndex;
                    GameScreen.gridRows = GameScreen.gridCols + GameScreen.selectedIndex + 1;
                    GameScreen.requestRedraw();
                    StateController.requestState(17);
                    GameScreen.practiceMode = false;
                }
            } else if (j == 19) {
                GameUtil.cancelSelection();
                GameScreen.inputMode = 4;
                GameScreen.menuSubIndex = 9;
            }
            if (GameScreen.cameraX != 2)
                StateController.updateFade(true);
            GameScreen.updateInput(GameCanvas.frameDeltaMs);
        }
        if (stage == 2) {
            GameScreen.drawBuffer(GameCanvas.currentGraphics);
            if (!GameScreen.paused2 && (GameScreen.inputMode == 0 || GameScreen.cameraX == 0 || GameScreen.cameraX == 2)) {
                GameScreen.activateBuffer();
                GameScreen.drawElement(16, 1);
                GameScreen.drawElement(16, 2);
                GameScreen.drawElement(16, 3);
                GameScreen.drawElement(16, 5);
                GameScreen.drawElement(16, 6);
                GameScreen.releaseBuffer();
                // locked entries use a different label
                int j = 303;
                // The label id switches from 303 to 246 for a row whose flag is clear.
                if (!GameScreen.flags[GameScreen.gridCols + GameScreen.selectedIndex])
                    j = 246;
                GameScreen.drawEntry(j, 16, 4, 0, 0);
            }
        }
    }
}
