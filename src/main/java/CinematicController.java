/**
 * Runs scripted cinematics. loadCinematicData indexes a byte script into per-track arrays kept on
 * GameScreen, startCinematic and startBackgroundCinematic bind a cinematic's tracks through
 * startTrack, and advanceTrack steps each track through its keys by elapsed frame time, running
 * their opcodes and interpolating camera, actor or panel motion between keys. Opcodes and other
 * scripts reach executeCommand, which handles cinematic starts, a two-operand condition register,
 * text bubbles and saves, and passes other codes to executeExtendedCommand. The foreground
 * cinematic is the track range cinematicBase to cinematicBase+cinematicCount, and background
 * tracks lie outside it. updateCameraFollow moves the camera outside cinematics, and a notice
 * queue, tile tests and small setters complete the class.
 */
public final class CinematicController {
    /**
     * Looks up a cinematic by id and applies a command to each of its tracks: 0 stops the track, 1
     * marks it inactive and 2 marks it active again. Returns true if the id was found and false
     * otherwise. As a side effect the cinematic becomes the current foreground range, because
     * cinematicBase and cinematicCount are overwritten with its tracks.
     */
    private static boolean stopCinematicTrack(
            int cinematicId,
            int command) {
        // Clearing the running background id lets startBackgroundCinematic start the same id again
        // later, because that method returns early only when cinematicIndex already equals the
        // requested id.
        GameScreen.cinematicIndex = -1;
        int index = 0;
        while (index < GameScreen.spawnCounter) {
            if (GameScreen.spawnShapes[index] == cinematicId) {
                GameScreen.pendingMode = -1;
                // Tracks of all cinematics sit in one flat array, so the first track of cinematic
                // index is the sum of the track counts before it. For example, counts 2, 3 and 1
                // give cinematic 2 a first track of 5.
                int firstTrack = 0;
                int i = 0;
                while (i < index) {
                    firstTrack += GameScreen.spawnKinds[i];
                    i++;
                }
                // From here on the later cleanup in resetCinematicState works on this cinematic's
                // tracks, not on those of the cinematic that was running before.
                GameScreen.cinematicBase = firstTrack;
                GameScreen.cinematicCount = GameScreen.spawnKinds[index];
                int track = 0;
                while (track < GameScreen.cinematicCount) {
                    switch (command) {
                        case 0: {		// Stop the track
                            stopTrack(GameScreen.cinematicBase + track);
                            break;
                        }

                        // Pause or unpause
                        case 1: {
                            GameScreen.cinematicActive[GameScreen.cinematicBase + track] = false;
                            break;
                        }

                        case 2: {
                            GameScreen.cinematicActive[GameScreen.cinematicBase + track] = true;
                            break;
                        }

                        default:
                            break;
                    }
                    track++;
                }
                new StringBuffer()
                        .append("Stop Cinematic Track ").append(index).toString();
                GameCanvas.onStart();
                return true;
            }
            index++;
        }
        GameCanvas.onStart();
        return false;
    }

    /**
     * Puts the camera and the player back into normal play after a cinematic is cut short. Unlike
     * endCinematic it ignores the mode2 nesting depth, so callers reset mode2 themselves
     * afterwards.
     */
    static void resetCinematicView() {
        // Event 23 matches the event 22 that setGameState(2) sends to the camera actor when a
        // cinematic begins.
        ActorLogic.handleEvent(GameScreen.leftPanel, 23, -1);
        GameUtils.setCameraState(-2, -1, false);
        SpriteLogic.setEntityState(GameScreen.gameState, 0);
        setGameState(0);
        GameScreen.gameState.finished = false;
        GameScreen.gameState.disabled = false;
        GameCanvas.onStart();
    }

    /**
     * Per-frame check of the foreground cinematic. It handles a player skip, an early exit
     * requested through focusReady, and normal completion, and on each it stops the tracks,
     * restores play through endCinematic and may chain to a follow-up cinematic. focusOn stays
     * true only while a jump restart is in progress.
     */
    static void updateCinematic() {
        GameScreen.focusOn = false;
        // A skip needs a skippable cinematic (blockInput is the flag given to startCinematic), a
        // press of key code 48, and any chapter but 8.
        if (GameScreen.blockInput && GameCanvas.isKeyPressed(48) && GameScreen.chapter != 8) {
            // A skippable cinematic started with a mode of 1000 or more stores a jump target, so
            // skipping abandons the current cinematic and starts the target instead. The restart
            // clears state first and sets mode2 to 0, so the restarted cinematic is counted from
            // depth one.
            if (GameScreen.jumpTarget != -1) {
                GameScreen.focusOn = true;
                ObfuscatedGameUtil.resetRecords();
                resetCinematicState();
                resetCinematicView();
                GameScreen.mode2 = 0;
                GameScreen.focusOn = false;
                startCinematic(GameScreen.jumpTarget, false);
                GameCanvas.onStart();
                return;
            }

            // Skip: run the cinematics until they report being done
            boolean done = false;
            // focusDone stays true while areCinematicsLoaded is called repeatedly. Opcodes 116,
            // 136 and 178 in executeExtendedCommand test this flag and skip their sound, shake or
            // flag effect during the catch-up.
            GameScreen.focusDone = true;
            for (; !done; done = GameScreen.areCinematicsLoaded()) {
            }
            resetCinematicState();
            ObfuscatedGameUtil.resetRecords();
            GameScreen.focusDone = false;
            endCinematic();
            GameScreen.focusOn = false;
            // focusWrap is set by command 128 for QTE types 8, 9 and 10. When it is set, the
            // cinematic id stored in displayScore by command 194 starts as a regular cinematic
            // after this one ends.
            if (GameScreen.focusWrap) {
                executeCommand(100, 0, GameScreen.displayScore, -1, -1);
            }
            return;
        }

        // Command 127 sets this lock for QTE types 7 and 11. While it holds, the cinematic is
        // neither skipped nor checked for completion, and it is cleared only when a new set of
        // tracks is started.
        if (GameScreen.focusLocked) {
            return;
        }

        // focusReady is raised by command 195 once command 137 has capped damage to leave the
        // player alive. The cinematic is then run to its end the same way as a skip, and the
        // player's animator is set to track 22.
        if (GameScreen.focusReady) {
            boolean done = false;
            GameScreen.focusDone = true;
            for (; !done; done = GameScreen.areCinematicsLoaded()) {
            }
            resetCinematicState();
            ObfuscatedGameUtil.resetRecords();
            GameScreen.focusDone = false;
            endCinematic();
            GameScreen.focusOn = false;
            GameScreen.focusReady = false;
            GameScreen.gameState.animator.setTrackIndex(22, 1);
            return;
        }

        // Normal completion: once the cinematics report done, the tracks are stopped and play
        // resumes. With focusWrap set, the follow-up cinematic is started, focusNext is raised and
        // areCinematicsLoaded is called once more straight away.
        if (GameScreen.areCinematicsLoaded()) {
            resetCinematicState();
            endCinematic();
            GameScreen.focusOn = false;
            if (GameScreen.focusWrap) {
                executeCommand(100, 0, GameScreen.displayScore, -1, -1);
                GameScreen.focusNext = true;
                GameScreen.areCinematicsLoaded();
            }
        }
    }

    /**
     * Moves the player, certain actors and the camera up by the same fixed-point amount, so their
     * positions relative to each other stay unchanged. The camera layer in slot 1 is then synced
     * to the new camera position.
     */
    public static void shiftFallingActors(
            int amount) {
        GameScreen.gameState.posY -= amount;
        new StringBuffer()
                .append("when fall loop mc' y is:").append(GameScreen.gameState.posY + 128 >> 8).toString();
        GameCanvas.onStart();
        Actor actor = Actor.head;
        while (actor != null) {
            // Only actors of kind 45, or kind 21 whose attributes[1] is 4, are shifted. All other
            // actors keep their world position.
            if (actor.kind == 45 || actor.kind == 21 && actor.attributes[1] == 4) {
                actor.posY -= amount;
            }
            actor = actor.next2;
        }
        GameScreen.leftPanel.posY -= amount;
        // Adding 128 before the shift by 8 rounds the 8-bit fixed-point position to the nearest
        // whole pixel, so 25728 (100.5 px) gives 101.
        SoundPlayer.setOffset(1, GameScreen.leftPanel.posX + 128 >> 8, GameScreen.leftPanel.posY + 128 >> 8);
    }

    /**
     * Activates the battle zone actor with this id (looked up in list 3) and resets its zone
     * units. Nothing happens while another zone is selected (selectedItem is not -1), and an
     * unknown id only builds a message.
     */
    private static void enterBattleZone(int zoneId) {
        Actor zone;
        if ((zone = Actor.findById(zoneId, 3)) != null) {
            if (GameScreen.selectedItem == -1) {
                GameScreen.gameState.activateZone(zone);
                Actor.resetZoneUnits();
            }
        } else {
            new StringBuffer().append(zoneId).append(
                    " IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!").toString();
            GameCanvas.onStart();
        }
    }

    /**
     * Steers the camera actor (leftPanel) toward the view target each frame. It adds a facing
     * look-ahead, clamping, random shake and push-out from blocker boxes, then writes the result
     * to the layer offsets. All positions are pixels shifted left by 8. The camera box is 81920 by
     * 61440 in those units, which is 320 by 240 pixels.
     */
    static void updateCameraFollow() {
        boolean moveAgain = false;
        // Nothing moves while there is no view target, while a cinematic camera move is running,
        // or after a kind 0 notice has set Actor.isInitialized in queueTransition.
        if (GameScreen.activeView != null &&
                !GameScreen.cinematicRunning &&
                !Actor.isInitialized) {
            // Even then the camera only follows while a blitz, optionSet, a shake countdown or
            // optionFlag is active. Otherwise the camera actor is left where it is.
            if (!Actor.blitzActive &&
                    !GameScreen.optionSet &&
                    GameScreen.shakeFrames <= 0 &&
                    !GameScreen.optionFlag) {
                return;
            }
            // 25600 is 100 << 8, the speed passed to ActorLogic.moveTowards. It doubles to 51200
            // while the player is in state 7.
            int speed = 25600;
            // The target is the view actor's position less the offsets in levelIndex and
            // levelCount, taken with GameCanvas.subFixed.
            int targetX = GameCanvas.subFixed(GameScreen.activeView.posX, GameScreen.levelIndex);
            int targetY = GameCanvas.subFixed(GameScreen.activeView.posY, GameScreen.levelCount);
            if (GameScreen.activeView == GameScreen.gameState) {
                if (GameScreen.gameState.state == 7) {
                    speed = 51200;
                }
                // For the player, targetY is raised by stunTimer and by a further 11520 (45 px).
                targetY = GameCanvas.subFixed(targetY - GameScreen.activeView.stunTimer, 11520);
                // While stunTimer is above 34560 (135 px) and vertical speed is negative, the
                // target is lowered by 40960 (160 px) and moveTowards runs a second time after the
                // blocker pass.
                if (GameScreen.gameState.stunTimer > 34560 &&
                        GameScreen.gameState.verticalSpeed < 0) {
                    targetY += 40960;
                    moveAgain = true;
                }
                // Look-ahead: optionC is the committed facing and optionD the committed x target.
                // When the player turns, optionE counts down from the 100 ms set while the facing
                // was unchanged, and the old target is kept until it runs out. State 7 zeroes the
                // countdown so the turn commits at once, and state 0 holds the old target however
                // long the countdown runs.
                if (!GameScreen.gameState.finished) {
                    if (GameScreen.gameState.facing != GameScreen.optionC) {
                        if (GameScreen.gameState.state == 7) {
                            GameScreen.optionE = 0;
                        }
                        GameScreen.optionE -= GameCanvas.frameDeltaMs;
                        if (GameScreen.gameState.state == 0) {
                            GameScreen.optionOn = true;
                        } else if (GameScreen.optionE > 0) {
                            GameScreen.optionOn = true;
                        } else {
                            GameScreen.optionC = GameScreen.gameState.facing;
                            GameScreen.optionOn = false;
                        }
                    } else {
                        GameScreen.optionE = 100;
                        GameScreen.optionOn = false;
                    }
                    // Once committed, the target sits 10240 (40 px) ahead in the facing direction:
                    // plus for facing 1, minus otherwise. It is recomputed each frame from the
                    // current targetX until the player turns again.
                    if (!GameScreen.optionOn) {
                        if (GameScreen.optionC == 1) {
                            GameScreen.optionD = GameCanvas.addFixed(targetX, 10240);
                        } else {
                            GameScreen.optionD = GameCanvas.subFixed(targetX, 10240);
                        }
                    }
                    targetX = GameScreen.optionD;
                }
            }
            // During a blitz, an attack or elite mode the look-ahead is dropped and the player is
            // centred horizontally: half the stage width is shifted into fixed point and taken
            // from the player's x.
            if (Actor.blitzActive || GameScreen.gameState.isAttacking() ||
                    GameScreen.gameState.elite) {
                targetX = GameScreen.gameState.posX - (GameScreen.stageWidth >> 1 << 8);
            }
            // Inside a selected battle zone the whole camera rectangle (stageWidth by
            // screenOffsetY pixels) is kept within the zone bounds, laid out as left, top, right,
            // bottom. The far edges are checked last, so they win when the zone is smaller than
            // the view. Outside a zone only x is clamped, to the level limits.
            if (GameScreen.selectedItem != -1) {
                Actor zone;
                if ((zone = GameLogic.getCachedEntity(
                        GameScreen.selectedItem)) != null) {
                    if (targetX < zone.bounds[0]) {
                        targetX = zone.bounds[0];
                    }
                    if (targetX + (GameScreen.stageWidth << 8) > zone.bounds[2]) {
                        targetX = zone.bounds[2] - (GameScreen.stageWidth << 8);
                    }
                    if (targetY < zone.bounds[1]) {
                        targetY = zone.bounds[1];
                    }
                    if (targetY + (GameScreen.screenOffsetY << 8) > zone.bounds[3]) {
                        targetY = zone.bounds[3] - (GameScreen.screenOffsetY << 8);
                    }
                }
            } else if (targetX < GameScreen.minX) {
                // 81920 is the camera width of 320 px, so minZ acts as the right edge of the level
                // and the camera's left edge may not pass minZ minus that width.
                targetX = GameScreen.minX;
            } else if (targetX > GameScreen.minZ - 81920) {
                targetX = GameScreen.minZ - 81920;
            }
            int shakeX;
            int shakeY;
            // shakeFrames counts down one step per call. optionFlag keeps the shake going while it
            // is set, and the countdown keeps decreasing below zero.
            if (GameScreen.shakeFrames <= 0 && !GameScreen.optionFlag) {
                shakeX = 0;
                shakeY = 0;
            } else {
                GameScreen.shakeFrames--;
                // The subtraction binds tighter than the shift, so the offset is (random in
                // 0..2*clipX minus clipX) whole pixels, then shifted into fixed point. With clipX
                // 3 and a random 5, the offset is 2 px, which is 512.
                shakeX = GameCanvas.randomRange(0, GameScreen.clipX << 1) - GameScreen.clipX << 8;
                shakeY = GameCanvas.randomRange(0, GameScreen.clipX << 1) - GameScreen.clipX << 8;
            }
            // During a blitz, targetY is Integer.MAX_VALUE and the speed comes from
            // Actor.shiftedOffset, so the vertical target is pushed as far down as possible.
            // Actor.cooldown3 is cleared each frame.
            if (Actor.blitzActive) {
                targetY = Integer.MAX_VALUE;
                speed = Actor.shiftedOffset;
                Actor.cooldown3 = 0;
            }
            ActorLogic.moveTowards(GameScreen.leftPanel, targetX + shakeX, targetY + shakeY, speed);
            // Keep the camera out of the blocking areas
            Actor blocker = Actor.unitLists[5];
            while (blocker != null) {
                // The overlap test treats the camera as a box from posX to posX+81920 and from
                // posY to posY+61440. Finished or hidden blockers are ignored.
                if (!blocker.finished && !blocker.hidden &&
                        blocker.bounds[0] < GameScreen.leftPanel.posX + 81920 &&
                        blocker.bounds[2] > GameScreen.leftPanel.posX &&
                        blocker.bounds[1] < GameScreen.leftPanel.posY + 61440 &&
                        blocker.bounds[3] > GameScreen.leftPanel.posY) {
                    // A blocker wider than it is tall pushes the camera vertically, and any other
                    // blocker pushes it horizontally. The side is chosen by whether the blocker's
                    // near edge lies before the camera centre (30720 is half the height, 40960
                    // half the width). For example, a blocker whose top lies above the camera's
                    // centre line puts the camera just below it.
                    if (blocker.bounds[2] - blocker.bounds[0] > blocker.bounds[3] - blocker.bounds[1]) {
                        // top/bottom
                        if (blocker.bounds[1] < GameScreen.leftPanel.posY + 30720) {
                            GameScreen.leftPanel.posY = blocker.bounds[3];
                        } else {
                            GameScreen.leftPanel.posY = blocker.bounds[1] - 61440;
                        }
                    } else {
                        // left/right
                        if (blocker.bounds[0] < GameScreen.leftPanel.posX + 40960) {
                            GameScreen.leftPanel.posX = blocker.bounds[2];
                        } else {
                            GameScreen.leftPanel.posX = blocker.bounds[0] - 81920;
                        }
                    }
                }
                blocker = blocker.next;
            }
            // The second move happens after the blocker push-out, so a fast fall can both be
            // pushed clear and catch up in the same frame.
            if (moveAgain) {
                ActorLogic.moveTowards(GameScreen.leftPanel, targetX + shakeX, targetY + shakeY, speed);
            }
            // optionZ keeps slot 1's x from before this frame's update, so the check below can
            // tell whether the camera moved horizontally.
            GameScreen.optionZ = SoundPlayer.getOffsetX(1);
            SoundPlayer.setOffset(1, GameScreen.leftPanel.posX + 128 >> 8, GameScreen.leftPanel.posY + 128 >> 8);
            // In chapters with menuEnabled set and the split layer enabled, layer 0 follows at
            // half the camera x, but only on frames where the camera slot's x changed.
            if (GameScreen.menuEnabled[GameScreen.chapter]) {
                int offsetX = SoundPlayer.getOffsetX(SpriteConstants.cameraSlot);
                if (!SpriteConstants.disableSplit && offsetX != GameScreen.optionZ) {
                    SoundPlayer.setOffset(0, (GameScreen.leftPanel.posX >> 1) + 128 >> 8, 0);
                }
            }
        }
    }

    /**
     * Starts a foreground cinematic by id and returns true when it exists. skippable becomes
     * blockInput, which updateCinematic needs before it allows a skip, and also picks the camera
     * state mode. An unknown id returns false after the camera state has already been changed.
     */
    static boolean startCinematic(
            int cinematicId,
            boolean skippable) {
        // While Actor.cutscene is set, nothing starts: the id is only kept in focusIndex and false
        // is returned.
        if (Actor.cutscene) {
            GameScreen.focusIndex = cinematicId;
            return false;
        } else {
            GameScreen.blockInput = skippable;
            if (skippable) {
                GameUtils.setCameraState(-2, 5, false);
            } else {
                GameUtils.setCameraState(-2, -1, false);
            }
            int index = 0;
            while (index < GameScreen.spawnCounter) {
                if (GameScreen.spawnShapes[index] == cinematicId) {
                    new StringBuffer().append(
                            "StartCinematicID    CINE ID STORAGE   ").append(cinematicId).toString();
                    GameCanvas.onStart();
                    beginCinematicTrack(index);
                    return true;
                }
                index++;
            }
            new StringBuffer().append(
                    "Fail to Start Cinematic  : ").append(cinematicId).toString();
            GameCanvas.onStart();
            return false;
        }
    }

    /**
     * Advances every active track outside the foreground range once. A track that reports its end
     * is restarted when its loop bit (value 2) is set, and is otherwise stopped. Stopping clears
     * the background id, so that cinematic can be started again.
     */
    static void stopFinishedBackgroundTracks() {
        int track = 0;
        while (track < GameScreen.cinematicSlotCount) {
            // The range test leaves the foreground cinematic's tracks to be advanced elsewhere, so
            // no track is stepped twice in one frame.
            if (GameScreen.cinematicActive[track] &&
                    (track < GameScreen.cinematicBase ||
                            track >= GameScreen.cinematicBase + GameScreen.cinematicCount) &&
                    advanceTrack(track)) {
                // The loop bit comes from the script's flag byte and from startTrack's loop
                // argument. Command 102 clears it through clearTrackLoopFlag, so a looping
                // background stops after its current pass.
                if ((GameScreen.spawnCodesB[track] & 2) != 0) {
                    startTrack(track, true);
                } else {
                    stopTrack(track);
                    new StringBuffer().append("Background Cinematic ").append(track).append(
                            " Stopped").toString();
                    GameCanvas.onStart();
                    GameScreen.cinematicIndex = -1;
                    GameScreen.cinematicRunning = false;
                }
            }
            track++;
        }
    }

    /**
     * Resets one track and binds its subject before its keys are played. Per-track arrays hold:
     * spawnOffsets the elapsed ms, spawnRowsB the next key's byte offset (-1 once done),
     * spawnRowsA the last key played, spawnColsA the track's end offset, and spawnColsB and
     * spawnWeights the x and y step per ms.
     */
    private static void startTrack(int track, boolean loop) {
        new StringBuffer().append("Starting track ").append(track).toString();
        GameCanvas.onStart();
        // Stopping first releases any actor or panel left over from an earlier run of this slot.
        stopTrack(track);
        GameScreen.cinematicActive[track] = true;
        // Elapsed starts at -1, so the first advanceTrack call with a 1 ms delta reaches 0 and a
        // key at time 0 fires.
        GameScreen.spawnOffsets[track] = -1;
        GameScreen.spawnRowsA[track] = -1;
        // The start of the next track (or the sentinel entry after the last one) marks where this
        // track's keys end.
        GameScreen.spawnColsA[track] = GameScreen.spawnHeights[track + 1];
        GameScreen.spawnColsB[track] = 0;
        GameScreen.spawnWeights[track] = 0;
        // The +2 skips the track type and flag bytes.
        int pos = GameScreen.spawnHeights[track] + 2;
        switch (GameScreen.spawnCodesA[track]) {
            // Type 1 moves the camera: interpolation starts from the current camera position, and
            // cinematicRunning stays false until a camera key sets up an accumulated move.
            case 1: {
                GameScreen.focusX = GameScreen.leftPanel.posX;
                GameScreen.focusY = GameScreen.leftPanel.posY;
                GameScreen.focusZ = 0;
                GameScreen.focusW = 0;
                GameScreen.cinematicRunning = false;
                break;
            }

            // Type 2 drives an actor: the id after the flag bytes is looked up, stored in
            // cinematicActors and marked scripted. A missing actor leaves the slot null, and the
            // key handlers check for null.
            case 2: {
                short actorId = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                pos += 2;
                Actor actor = GameLogic.findEntityById(actorId);
                new StringBuffer().append("Getting actor = ").append(actorId).toString();
                GameCanvas.onStart();
                if (actor != null) {
                    GameScreen.cinematicActors[track] = actor;
                    if (GameLogic.isBulletType(actor.kind)) {
                        GameScreen.eventFlag = true;
                    }
                    actor.scripted = true;
                    // These actor kinds receive event 22, which stopTrack undoes with event 23,
                    // except for the kinds stopTrack excludes.
                    if (actor.kind == -2 ||
                            actor.kind == 20 || actor.kind == 45 ||
                            actor.kind == 44 || actor.kind == 21 ||
                            GameLogic.isBulletType(actor.kind)) {
                        ActorLogic.handleEvent(actor, 22, -1);
                    }
                }
                break;
            }

            // Type 3 binds a panel object by id into spawnPanelsB for opcodes 41 to 44.
            case 3: {
                short objectId = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                pos += 2;
                GameScreen.spawnPanelsB[track] = GameLogic.findEntityById(objectId);
                break;
            }

            default:
                break;
        }
        // Skips the key count, leaving pos on the first key's time field.
        pos += 2;
        GameScreen.spawnRowsB[track] = pos;
        // Only bit 2 is touched, so bit 1 from the script, which turns on per-frame interpolation,
        // is kept.
        if (loop) {
            GameScreen.spawnCodesB[track] |= 2;
        } else {
            GameScreen.spawnCodesB[track] &= ~2;
        }
    }

    /**
     * Clears the loop bit on every track of a cinematic so it ends after its current pass. Returns
     * false when the id is not found.
     */
    private static boolean clearTrackLoopFlag(int cinematicId) {
        int index = 0;
        while (index < GameScreen.spawnCounter) {
            if (GameScreen.spawnShapes[index] == cinematicId) {
                int firstTrack = 0;
                int i = 0;
                while (i < index) {
                    firstTrack += GameScreen.spawnKinds[i];
                    i++;
                }
                i = 0;
                while (i < GameScreen.spawnKinds[index]) {
                    GameScreen.spawnCodesB[firstTrack + i] &= ~2;
                    i++;
                }
                return true;
            }
            index++;
        }
        GameCanvas.onStart();
        return false;
    }

    /**
     * Steps one track by GameCanvas.frameDeltaMs. Once elapsed time reaches the next key's time,
     * that key's commands run and the step toward the following key is worked out. Otherwise, if
     * flag bit 1 is set, the subject moves by one frame's step. Returns true only after the last
     * key has already run.
     */
    static boolean advanceTrack(
            int track) {
        // -1 means the last key has run. The result is true from the call after that key, never
        // from the call that runs it.
        if (GameScreen.spawnRowsB[track] == -1) {
            return true;
        }
        GameScreen.spawnOffsets[track] += GameCanvas.frameDeltaMs;
        short keyTime = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes,
                GameScreen.spawnRowsB[track]);
        // Key times are absolute from the track start, in units of frameMillis. A key with time 10
        // and frameMillis 50 fires once the running total reaches 500 ms.
        if (GameScreen.spawnOffsets[track] >= keyTime *
                GameScreen.frameMillis) {
            int pos = GameScreen.spawnRowsB[track] + 2;
            // A key is a 2-byte time, a command count byte, then that many commands, each an
            // opcode byte followed by its operands. The operand sizes must match the table in
            // loadCinematicData.
            int commandCount = GameScreen.spawnTypes[pos++] & 0xff;
            int command = 0;
            while (command < commandCount) {
                switch (GameScreen.spawnTypes[pos++] & 0xff) {
                    // Opcode 11 sets the camera's top-left corner directly, reads the position
                    // back from the camera slot into leftPanel, and makes the stored look-ahead
                    // and interpolation base match it. It also clears any follow target.
                    case 11: {
                        short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        if (GameScreen.focusNext) {
                            new StringBuffer().append(
                                    "set camera position directly x:").append(x).append(
                                    "  y:").append(y).toString();
                            GameCanvas.onStart();
                        }
                        SoundPlayer.setOffset(SpriteConstants.cameraSlot, x, y);
                        if (!SpriteConstants.disableSplit && GameScreen.menuEnabled[GameScreen.chapter]) {
                            SoundPlayer.setOffset(0, x >> 1, 0);
                        }
                        GameScreen.leftPanel.posX = SoundPlayer.getOffsetX(SpriteConstants.cameraSlot) << 8;
                        GameScreen.leftPanel.posY = SoundPlayer.getOffsetY(SpriteConstants.cameraSlot) << 8;
                        GameScreen.optionD = GameScreen.leftPanel.posX;
                        GameScreen.targetFlag = true;
                        GameScreen.focusX = GameScreen.leftPanel.posX;
                        GameScreen.focusY = GameScreen.leftPanel.posY;
                        GameScreen.focusZ = 0;
                        GameScreen.focusW = 0;
                        GameScreen.activeTarget = null;
                        break;
                    }

                    // Opcode 12 centres the camera on the point instead. With a stage width of 240
                    // and x 500, the left edge becomes 380.
                    case 12: {
                        short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        // Center the camera on the given point
                        int left = x - GameScreen.stageWidth / 2;
                        int top = y - GameScreen.screenOffsetY / 2;
                        SoundPlayer.setOffset(SpriteConstants.cameraSlot, left, top);
                        if (!SpriteConstants.disableSplit && GameScreen.menuEnabled[GameScreen.chapter]) {
                            SoundPlayer.setOffset(0, left >> 1, 0);
                        }
                        GameScreen.leftPanel.posX = SoundPlayer.getOffsetX(SpriteConstants.cameraSlot) << 8;
                        GameScreen.leftPanel.posY = SoundPlayer.getOffsetY(SpriteConstants.cameraSlot) << 8;
                        GameScreen.optionD = GameScreen.leftPanel.posX;
                        GameScreen.activeTarget = null;
                        break;
                    }

                    // Opcode 13 makes the camera follow an actor track of the foreground cinematic
                    // (slot counts from cinematicBase), at the offsets in spawnLimitA and
                    // spawnLimitB. Camera interpolation then follows the actor instead of the
                    // keyed path.
                    case 13: {
                        int slot = GameScreen.spawnTypes[pos++] & 0xff;
                        GameScreen.activeTarget = GameScreen.cinematicActors[GameScreen.cinematicBase + slot];
                        GameScreen.spawnLimitA = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        GameScreen.spawnLimitB = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        break;
                    }

                    // Opcode 21 places the track's actor at a pixel position, converted to fixed
                    // point.
                    case 21: {
                        short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        if (GameScreen.cinematicActors[track] != null) {
                            GameScreen.cinematicActors[track].posX = x << 8;
                            GameScreen.cinematicActors[track].posY = y << 8;
                        }
                        break;
                    }

                    // Opcode 22 sends an input code to the track's actor after refreshing its
                    // facing.
                    case 22: {
                        short input = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        if (GameScreen.cinematicActors[track] != null) {
                            ActorLogic.refreshFacing(GameScreen.cinematicActors[track]);
                            GameScreen.cinematicActors[track].sendInput(input, -1);
                            if (GameScreen.cinematicActors[track].disabled) {
                                GameCanvas.onStart();
                            }
                        }
                        break;
                    }

                    // Opcode 23 ORs a flag mask into the actor. Bits 0x800000 and 0x20000000 also
                    // set hidden and disabled. Opcode 24 is the reverse, clearing the mask and
                    // those two fields.
                    case 23: {
                        int mask = ObfuscatedGameUtil.readIntLE(GameScreen.spawnTypes, pos);
                        pos += 4;
                        if (GameScreen.cinematicActors[track] != null) {
                            if ((mask & 0x800000) != 0) {
                                GameScreen.cinematicActors[track].hidden = true;
                            }
                            if ((mask & 0x20000000) != 0) {
                                GameScreen.cinematicActors[track].disabled = true;
                            }
                            GameScreen.cinematicActors[track].flags |= mask;
                            ActorLogic.refreshFacing(GameScreen.cinematicActors[track]);
                        }
                        break;
                    }

                    case 24: {
                        int mask = ObfuscatedGameUtil.readIntLE(GameScreen.spawnTypes, pos);
                        pos += 4;
                        if (GameScreen.cinematicActors[track] != null) {
                            if ((mask & 0x800000) != 0) {
                                GameScreen.cinematicActors[track].hidden = false;
                            }
                            if ((mask & 0x20000000) != 0) {
                                new StringBuffer().append(
                                        "Resume the Object Anim  at Index = ").append(track).toString();
                                GameCanvas.onStart();
                                GameScreen.cinematicActors[track].disabled = false;
                            }
                            GameScreen.cinematicActors[track].flags &= ~mask;
                            ActorLogic.refreshFacing(GameScreen.cinematicActors[track]);
                        }
                        break;
                    }

                    // Opcodes 31 and 32 carry operands that are skipped here, so the read position
                    // stays aligned with the script.
                    case 31: {
                        pos += 2;
                        pos += 2;
                        break;
                    }

                    case 32: {
                        pos += 2;
                        break;
                    }

                    // Opcodes 34 to 36 send an event to an actor by id: the first operand is the
                    // id, the second the event and the third its argument. The fourth operand of
                    // 36 is passed on to a parameter that sendActorCommand does not read.
                    case 34: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        sendActorCommand(a, b, -1, -1);
                        break;
                    }

                    case 35: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        sendActorCommand(a, b, c, -1);
                        break;
                    }

                    case 36: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short d = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        sendActorCommand(a, b, c, d);
                        break;
                    }

                    // Opcodes 37 to 39 call executeCommand with one to three operands, the first
                    // being the command number itself. Missing parameters are -1.
                    case 37: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(a, -1, -1, -1, -1);
                        break;
                    }

                    case 38: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(a, b, -1, -1, -1);
                        break;
                    }

                    case 39: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(a, b, c, -1, -1);
                        break;
                    }

                    // Opcodes 41 to 44 act on the track's bound panel: position, animation track,
                    // and flag set or clear. For 43 and 44 the hidden bit replaces the mask update
                    // instead of joining it.
                    case 41: {
                        short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        GameScreen.spawnPanelsB[track].posX = x << 8;
                        GameScreen.spawnPanelsB[track].posY = y << 8;
                        break;
                    }

                    case 42: {
                        short animation = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        GameScreen.spawnPanelsB[track].animator.setTrackIndex(animation, -1);
                        break;
                    }

                    case 43: {
                        int mask = ObfuscatedGameUtil.readIntLE(GameScreen.spawnTypes, pos);
                        pos += 4;
                        if ((mask & 0x800000) != 0) {
                            GameScreen.spawnPanelsB[track].hidden = true;
                        } else {
                            GameScreen.spawnPanelsB[track].flags |= mask;
                        }
                        break;
                    }

                    case 44: {
                        int mask = ObfuscatedGameUtil.readIntLE(GameScreen.spawnTypes, pos);
                        pos += 4;
                        if ((mask & 0x800000) != 0) {
                            GameScreen.spawnPanelsB[track].hidden = false;
                        } else {
                            GameScreen.spawnPanelsB[track].flags &= ~mask;
                        }
                        break;
                    }

                    // Opcode 50 starts another cinematic through command 100, with a as the mode
                    // and b as the cinematic id.
                    case 50: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        new StringBuffer().append("START CINEMATIC CCMD CALL  ").append(
                                a).append("   ").append(b).toString();
                        GameCanvas.onStart();
                        new StringBuffer().append("Starting ").append(b).toString();
                        GameCanvas.onStart();
                        executeCommand(100, a, b, -1, -1);
                        break;
                    }

                    // Opcodes 51 to 54 map onto the condition commands 104, 105, 106 and 103: set
                    // operand 1, set operand 2, compare, and choose AND or OR mode.
                    case 51: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(104, a, b, -1, -1);
                        break;
                    }

                    case 52: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(105, a, b, -1, -1);
                        break;
                    }

                    case 53: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(103, a, -1, -1, -1);
                        break;
                    }

                    case 54: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(106, a, -1, -1, -1);
                        break;
                    }

                    // Opcode 55 is a whole comparison in one command: operand 1 from (a, b),
                    // operand 2 from (d, e), then compare with op c.
                    case 55: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short d = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short e = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(104, a, b, -1, -1);
                        executeCommand(105, d, e, -1, -1);
                        executeCommand(106, c, -1, -1, -1);
                        break;
                    }

                    case 56: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(107, a, b, -1, -1);
                        break;
                    }

                    // Opcode 57 runs a nested command only while the condition result is true.
                    // Opcode 59 runs through command 110, which needs it to be false.
                    case 57: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short d = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        if (GameScreen.levelLoaded) {
                            executeCommand(a, b, c, d, -1);
                        }
                        break;
                    }

                    case 58: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(109, a, b, -1, -1);
                        break;
                    }

                    // The check here and the one inside command 110 both require levelLoaded to be
                    // false.
                    case 59: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short d = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        if (!GameScreen.levelLoaded) {
                            executeCommand(110, a, b, c, d);
                        }
                        break;
                    }

                    // Opcodes 60 to 76 forward their operands to fixed executeCommand numbers.
                    // Opcodes 63 and 76 instead name the command in their first operand.
                    case 60: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(111, a, b, c, -1);
                        break;
                    }

                    case 61: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(112, a, b, c, -1);
                        break;
                    }

                    case 62: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(113, a, -1, -1, -1);
                        break;
                    }

                    case 63: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short d = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(a, b, c, d, -1);
                        break;
                    }

                    case 64: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(116, a, -1, -1, -1);
                        break;
                    }

                    case 65: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(118, a, b, c, -1);
                        break;
                    }

                    case 66: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(119, a, b, c, -1);
                        break;
                    }

                    case 67: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(121, a, b, -1, -1);
                        break;
                    }

                    case 68: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(122, a, b, c, -1);
                        break;
                    }

                    case 70: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(124, a, -1, -1, -1);
                        break;
                    }

                    case 73: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(135, a, -1, -1, -1);
                        break;
                    }

                    case 74: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(136, a, b, -1, -1);
                        break;
                    }

                    case 75: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(179, a, b, c, -1);
                        break;
                    }

                    case 76: {
                        short a = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short b = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short c = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short d = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        short e = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos);
                        pos += 2;
                        executeCommand(a, b, c, d, e);
                        break;
                    }

                    default:
                        break;
                }

                command++;
            }
            // Steps are cleared before the next key is examined, so the subject stays still
            // whenever no step is computed below.
            GameScreen.spawnColsB[track] = 0;
            GameScreen.spawnWeights[track] = 0;
            // The position of the key just played is kept in spawnRowsA.
            GameScreen.spawnRowsA[track] = GameScreen.spawnRowsB[track];
            // Reaching the track's end offset marks the track done. advanceTrack then returns
            // false this frame and true on the next call.
            if (pos >= GameScreen.spawnColsA[track]) {
                GameScreen.spawnRowsB[track] = -1;
            } else {
                GameScreen.spawnRowsB[track] = pos;
                int elapsed = GameScreen.spawnOffsets[track];
                // Time left until the next key in ms. With a next key time of 20, frameMillis 50
                // and 700 ms elapsed, remaining is 300.
                int remaining = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos)
                        * GameScreen.frameMillis - elapsed;
                // When the next key is due within one frame, no step is computed and the subject
                // jumps when that key fires.
                if (remaining <= 0) {
                    return false;
                }
                if (remaining <= GameScreen.frameMillis) {
                    return false;
                }
                // Work out the per-tick movement towards the next key frame
                switch (GameScreen.spawnCodesA[track]) {
                    // Interpolation only looks at the next key's first command: pos+3 is its
                    // opcode (after the 2-byte time and the count byte) and pos+4 and pos+6 are
                    // its x and y. A move placed later in the key is not interpolated.
                    case 1: {
                        if (GameScreen.activeTarget == null) {
                            if (GameScreen.spawnTypes[pos + 3] == 11) {
                                short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 4);
                                short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 6);
                                int dx = x - SoundPlayer.getOffsetX(1) << 8;
                                int dy = y - SoundPlayer.getOffsetY(1) << 8;
                                // The step is the fixed-point distance times 1024, divided by the
                                // remaining ms. For 100 px (25600) over 500 ms it is 52428. Each
                                // frame then adds step*delta >> 10, so a 50 ms frame moves 2559,
                                // about 10 px.
                                int stepX = (dx << 10) / remaining;
                                int stepY = (dy << 10) / remaining;
                                GameScreen.focusX = SoundPlayer.getOffsetX(1) << 8;
                                GameScreen.focusY = SoundPlayer.getOffsetY(1) << 8;
                                GameScreen.focusZ = 0;
                                GameScreen.focusW = 0;
                                GameScreen.spawnColsB[track] = stepX;
                                GameScreen.spawnWeights[track] = stepY;
                                // Setting cinematicRunning switches camera interpolation to
                                // accumulating from focusX and focusY, so rounding does not build
                                // up from frame to frame.
                                GameScreen.cinematicRunning = true;
                            } else if (GameScreen.spawnTypes[pos + 3] == 12) {
                                // For a centring key the step is computed the same way, but
                                // cinematicRunning is left unchanged, so the non-accumulating path
                                // below may be used.
                                int left = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 4)
                                        - GameScreen.stageWidth / 2;
                                int top = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 6)
                                        - GameScreen.screenOffsetY / 2;
                                int dx = left - SoundPlayer.getOffsetX(1) << 8;
                                int dy = top - SoundPlayer.getOffsetY(1) << 8;
                                GameScreen.spawnColsB[track] = (dx << 10) / remaining;
                                GameScreen.spawnWeights[track] = (dy << 10) / remaining;
                            }
                        }
                        break;
                    }

                    case 2: {
                        // An actor track interpolates only toward an opcode 21 position, measured
                        // from where the actor stands now. With no actor bound, the step stays
                        // zero.
                        if (GameScreen.spawnTypes[pos + 3] == 21) {
                            short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 4);
                            short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 6);
                            if (GameScreen.cinematicActors[track] == null) {
                                GameScreen.spawnColsB[track] = 0;
                                GameScreen.spawnWeights[track] = 0;
                                break;
                            }
                            int dx = (x << 8) - GameScreen.cinematicActors[track].posX;
                            int dy = (y << 8) - GameScreen.cinematicActors[track].posY;
                            GameScreen.spawnColsB[track] = (dx << 10) / remaining;
                            GameScreen.spawnWeights[track] = (dy << 10) / remaining;
                        }
                        break;
                    }

                    case 3: {
                        // A panel track interpolates toward an opcode 41 position in the same way.
                        if (GameScreen.spawnTypes[pos + 3] == 41) {
                            short x = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 4);
                            short y = ObfuscatedGameUtil.readShort(GameScreen.spawnTypes, pos + 6);
                            if (GameScreen.spawnPanelsB[track] == null) {
                                GameScreen.spawnColsB[track] = 0;
                                GameScreen.spawnWeights[track] = 0;
                                break;
                            }
                            int dx = (x << 8) - GameScreen.spawnPanelsB[track].posX;
                            int dy = (y << 8) - GameScreen.spawnPanelsB[track].posY;
                            GameScreen.spawnColsB[track] = (dx << 10) / remaining;
                            GameScreen.spawnWeights[track] = (dy << 10) / remaining;
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        } else if ((GameScreen.spawnCodesB[track] & 1) != 0) {
            // This branch runs between keys, and only for tracks whose script flags have bit 1
            // set.
            switch (GameScreen.spawnCodesA[track]) {
                case 1: {
                    if (GameScreen.activeTarget == null) {
                        // The accumulated offsets hold 10 fractional bits beyond the fixed-point
                        // position, and they are scaled back with >> 10 before being added to the
                        // base.
                        if (GameScreen.cinematicRunning) {
                            GameScreen.focusZ += GameScreen.spawnColsB[track] * GameCanvas.frameDeltaMs;
                            GameScreen.focusW += GameScreen.spawnWeights[track] * GameCanvas.frameDeltaMs;
                            GameScreen.leftPanel.posX = GameScreen.focusX + (GameScreen.focusZ >> 10);
                            GameScreen.leftPanel.posY = GameScreen.focusY + (GameScreen.focusW >> 10);
                        } else {
                            // Without accumulation, one frame's step is added to the camera slot's
                            // current whole-pixel position.
                            GameScreen.leftPanel.posX = (SoundPlayer.getOffsetX(1) << 8)
                                    + (GameScreen.spawnColsB[track] * GameCanvas.frameDeltaMs >> 10);
                            GameScreen.leftPanel.posY = (SoundPlayer.getOffsetY(1) << 8)
                                    + (GameScreen.spawnWeights[track] * GameCanvas.frameDeltaMs >> 10);
                        }
                    } else {
                        // With a follow target, the camera keeps a fixed offset from the actor
                        // instead of moving along a path.
                        GameScreen.leftPanel.posX = GameCanvas.subFixed(GameScreen.activeTarget.posX,
                                GameScreen.levelIndex);
                        GameScreen.leftPanel.posY = GameCanvas.subFixed(GameScreen.activeTarget.posY,
                                GameScreen.levelCount);
                        GameScreen.leftPanel.posX = GameCanvas.addFixed(GameScreen.leftPanel.posX,
                                GameScreen.spawnLimitA << 8);
                        GameScreen.leftPanel.posY = GameCanvas.addFixed(GameScreen.leftPanel.posY,
                                GameScreen.spawnLimitB << 8);
                    }
                    // The rounded camera position is written to the camera slot and read back into
                    // leftPanel, so the camera actor and the slot agree before updateCameraFollow
                    // uses them.
                    SoundPlayer.setOffset(SpriteConstants.cameraSlot, GameScreen.leftPanel.posX + 128 >> 8,
                            GameScreen.leftPanel.posY + 128 >> 8);
                    if (!SpriteConstants.disableSplit && GameScreen.menuEnabled[GameScreen.chapter]) {
                        SoundPlayer.setOffset(0, (GameScreen.leftPanel.posX >> 1) + 128 >> 8, 0);
                    }
                    GameScreen.leftPanel.posX = SoundPlayer.getOffsetX(SpriteConstants.cameraSlot) << 8;
                    GameScreen.leftPanel.posY = SoundPlayer.getOffsetY(SpriteConstants.cameraSlot) << 8;
                    GameScreen.optionD = GameScreen.leftPanel.posX;
                    GameScreen.targetFlag = true;
                    break;
                }

                case 2: {
                    if (GameScreen.cinematicActors[track] != null) {
                        // The actor moves by one frame's step and refreshes its screen position.
                        GameScreen.cinematicActors[track].posX +=
                                GameScreen.spawnColsB[track] * GameCanvas.frameDeltaMs >> 10;
                        GameScreen.cinematicActors[track].posY +=
                                GameScreen.spawnWeights[track] * GameCanvas.frameDeltaMs >> 10;
                        GameScreen.cinematicActors[track].updateScreenPos();
                    }
                    break;
                }

                case 3: {
                    GameScreen.spawnPanelsB[track].posX +=
                            GameScreen.spawnColsB[track] * GameCanvas.frameDeltaMs >> 10;
                    GameScreen.spawnPanelsB[track].posY +=
                            GameScreen.spawnWeights[track] * GameCanvas.frameDeltaMs >> 10;
                    break;
                }

                default:
                    break;
            }
        }
        // Every path that did not exit above returns false, including the frame in which the last
        // key runs.
        return false;
    }

    /**
     * Tests the map cell at tile coordinates in layer 1. Cells of 65535 or more count as type 0,
     * and any other value is looked up in mapData. Cells outside the map match only type 8.
     */
    public static boolean isTileOfType(
            int tileX,
            int tileY,
            int type) {
        if (tileX >= 0 && tileY >= 0 &&
                tileX < SoundPlayer.getFrameWidth(1) &&
                tileY < SoundPlayer.getFrameHeight(1)) {
            int tile = SoundPlayer.getPixel(1, tileX, tileY);
            byte tileType = tile >= 65535 ? (byte) 0 :
                    GameScreen.mapData[tile];
            return tileType == type;
        } else {
            if (8 == type) {
                return true;
            }
            return false;
        }
    }

    /**
     * Starts every track of a cinematic as background tracks, looping or not, and records it in
     * cinematicIndex. The foreground range, game state and camera are left as they are, and an
     * unknown id does nothing.
     */
    private static void startBackgroundCinematic(
            int cinematicId,
            boolean loop) {
        // A request for the background cinematic already recorded as running is ignored, so it is
        // not restarted from its first key.
        if (GameScreen.cinematicIndex == cinematicId) {
            return;
        }
        new StringBuffer().append("_nCinematicsCount = ").append(
                GameScreen.spawnCounter).toString();
        GameCanvas.onStart();
        int index = 0;
        while (index < GameScreen.spawnCounter) {
            if (GameScreen.spawnShapes[index] == cinematicId) {
                new StringBuffer()
                        .append("StartBackGroundCinematicID ").append(cinematicId).toString();
                GameCanvas.onStart();
                GameScreen.cinematicIndex = cinematicId;
                startAllTracksOf(index, loop);
                return;
            }
            index++;
        }
    }

    /**
     * Looks up an actor by id and passes it an event with an argument. A missing actor is skipped
     * without effect, and the last parameter is not read.
     */
    static void sendActorCommand(
            int actorId,
            int event,
            int argument,
            int unused) {
        Actor actor;
        if ((actor = GameLogic.findEntityById(actorId)) !=
                null) {
            ActorLogic.handleEvent(actor, event, argument);
        }
    }

    /**
     * Stops all tracks of the current foreground cinematic and clears the cinematic state. It
     * resets the time scale to 1/1, sets scene state 3 and resumes the notice display through
     * setCinematicPaused(false).
     */
    static void resetCinematicState() {
        GameCanvas.onStart();
        GameScreen.pendingMode = -1;
        GameScreen.cinematicIndex = -1;
        ActorLogic.handleEvent(GameScreen.gameState, 23, -1);
        int i = 0;
        while (i < GameScreen.cinematicCount) {
            stopTrack(GameScreen.cinematicBase + i);
            i++;
        }
        GameScreen.activeTarget = null;
        setGameState(3);
        GameScreen.focusEndX = -1;
        GameScreen.focusEndY = -1;
        Actor.timeScale = 1;
        Actor.timeScaleDivisor = 1;
        GameScreen.cinematicRunning = false;
        setCinematicPaused(false);
        if (GameScreen.keyHeld) {
            GameScreen.keyHeld = false;
        }
    }

    /**
     * Dispatches a script command number with up to four parameters (-1 when unused). Commands not
     * handled here go to executeExtendedCommand, and commands 108 and 110 call this method again
     * with the parameters shifted left by one.
     */
    static void executeCommand(
            int command,
            int param1,
            int param2,
            int param3,
            int param4) {
        switch (command) {
            // Command 100 starts a cinematic with param1 as the mode and param2 as the id: 0
            // regular, 1 play-once background, 2 looping background, 3 skippable with no jump
            // target, and 1000 or more skippable with a jump target. Modes 4 to 999 start nothing.
            case 100: {
                new StringBuffer().append("START CINE :").append(param2)
                        .toString();
                GameCanvas.onStart();
                GameScreen.zoneCleared = false;
                GameScreen.resetHeroTimer();
                // A foreground cinematic still in scene state 2 is torn down first, so the new one
                // starts from a clean track range.
                if (GameScreen.sceneState == 2) {
                    resetCinematicState();
                }
                if (param1 == 0) {
                    new StringBuffer().append(
                            "Start a Regular Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    startCinematic(param2, false);
                } else if (param1 == 1) {
                    new StringBuffer().append(
                            "Start a play once Background Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    startBackgroundCinematic(param2, false);
                } else if (param1 == 2) {
                    new StringBuffer().append(
                            "Start a loop Background Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    startBackgroundCinematic(param2, true);
                } else if (param1 == 3) {
                    new StringBuffer().append(
                            "Start a loop Background Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    GameScreen.jumpTarget = -1;
                    startCinematic(param2, true);
                } else if (param1 >= 1000) {
                    new StringBuffer().append(
                            "Start a Regular Skippable Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    // The jump target is the mode minus the thousands, so mode 1007 makes a skip
                    // jump to cinematic 7.
                    GameScreen.jumpTarget = param1 % 1000;
                    startCinematic(param2, true);
                }
                break;
            }

            // Command 101 passes an id and a track command (0 stop, 1 inactive, 2 active) to
            // stopCinematicTrack.
            case 101: {
                new StringBuffer().append(
                        "Hey Stop Cinematic ID ").append(param1).append(" cmd ").append(
                        param2).toString();
                GameCanvas.onStart();
                stopCinematicTrack(param1, param2);
                break;
            }

            // Command 102 lets a looping cinematic end after its current pass.
            case 102: {
                new StringBuffer().append(
                        "Stop Cinematic when its finished running ID ").append(param1).toString();
                GameCanvas.onStart();
                clearTrackLoopFlag(param1);
                break;
            }

            // Command 103 picks how later comparisons combine. Mode 0 starts the result true and
            // ANDs each comparison in. Mode 1 starts it false and ORs each comparison in.
            case 103: {
                new StringBuffer().append("INIT CONDITION MODE ").append(
                        param1).toString();
                GameCanvas.onStart();
                switch (param1) {
                    case 0: {
                        GameScreen.levelLoaded = true;
                        GameScreen.exitReached = false;
                        break;
                    }

                    case 1: {
                        GameScreen.levelLoaded = false;
                        GameScreen.exitReached = true;
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            // Command 104 loads operand 1 (targetX): param1 0 or 1 is itself the value, 2 takes
            // param2, 3 takes the current result as 0 or 1, 4 reads levelData[param2] and 5 reads
            // tempData[param2]. Larger modes leave it unchanged.
            case 104: {
                if (param1 < 2) {
                    new StringBuffer().append(
                            "Set false/true Condition Value 1 = ").append(param1).toString();
                    GameCanvas.onStart();
                    GameScreen.targetX = param1;
                } else if (param1 == 2) {
                    new StringBuffer().append(
                            "Set variable Condition Value 1 = ").append(param2).toString();
                    GameCanvas.onStart();
                    GameScreen.targetX = param2;
                } else if (param1 == 3) {
                    if (GameScreen.levelLoaded) {
                        GameCanvas.onStart();
                        GameScreen.targetX = 1;
                    } else {
                        GameCanvas.onStart();
                        GameScreen.targetX = 0;
                    }
                } else if (param1 == 4) {
                    new StringBuffer().append(param2).append(
                            " Set data Condition Value 1 = ").append(
                            GameScreen.levelData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.targetX = GameScreen.levelData[param2];
                } else if (param1 == 5) {
                    new StringBuffer()
                            .append("Set temp Condition Value 1 = ").append(
                            GameScreen.tempData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.targetX = GameScreen.tempData[param2];
                } else if (param1 > 5) {
                    GameCanvas.onStart();
                }
                break;
            }

            // Command 105 loads operand 2 (targetY) with the same modes as command 104.
            case 105: {
                if (param1 < 2) {
                    new StringBuffer().append(
                            "Set false/true Condition Value 2 = ").append(param1).toString();
                    GameCanvas.onStart();
                    GameScreen.targetY = param1;
                } else if (param1 == 2) {
                    new StringBuffer().append(
                            "Set variable Condition Value 2 = ").append(param2).toString();
                    GameCanvas.onStart();
                    GameScreen.targetY = param2;
                } else if (param1 == 3) {
                    if (GameScreen.levelLoaded) {
                        GameCanvas.onStart();
                        GameScreen.targetY = 1;
                    } else {
                        GameCanvas.onStart();
                        GameScreen.targetY = 0;
                    }
                } else if (param1 == 4) {
                    new StringBuffer().append(
                            "Set data Condition Value 2 = ").append(
                            GameScreen.levelData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.targetY = GameScreen.levelData[param2];
                } else if (param1 == 5) {
                    new StringBuffer()
                            .append("Set temp Condition Value 2 = ").append(
                            GameScreen.tempData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.targetY = GameScreen.tempData[param2];
                } else if (param1 > 5) {
                    GameCanvas.onStart();
                }
                break;
            }

            // Command 106 compares operand 1 with operand 2 using param1 (0 ==, 1 !=, 2 <, 3 >, 4
            // >=, 5 <=) and folds the outcome into levelLoaded. In AND mode, with operands 3 and
            // 3, op 0 keeps a true result and then op 2 (3 < 3) makes it false. In OR mode a false
            // comparison leaves the result unchanged.
            case 106: {
                switch (param1) {
                    case 0: {
                        if (GameScreen.exitReached) {
                            if (GameScreen.targetX == GameScreen.targetY) {
                                GameScreen.levelLoaded = true;
                            }
                        } else if (GameScreen.targetX == GameScreen.targetY &&
                                GameScreen.levelLoaded) {
                            GameScreen.levelLoaded = true;
                        } else {
                            GameScreen.levelLoaded = false;
                        }
                        break;
                    }

                    case 1: {
                        if (GameScreen.exitReached) {
                            if (GameScreen.targetX != GameScreen.targetY) {
                                GameScreen.levelLoaded = true;
                            }
                        } else if (GameScreen.targetX != GameScreen.targetY &&
                                GameScreen.levelLoaded) {
                            GameScreen.levelLoaded = true;
                        } else {
                            GameScreen.levelLoaded = false;
                        }
                        break;
                    }

                    case 2: {
                        if (GameScreen.exitReached) {
                            if (GameScreen.targetX < GameScreen.targetY) {
                                GameScreen.levelLoaded = true;
                            }
                        } else if (GameScreen.targetX < GameScreen.targetY &&
                                GameScreen.levelLoaded) {
                            GameScreen.levelLoaded = true;
                        } else {
                            GameScreen.levelLoaded = false;
                        }
                        break;
                    }

                    case 3: {
                        if (GameScreen.exitReached) {
                            if (GameScreen.targetX > GameScreen.targetY) {
                                GameScreen.levelLoaded = true;
                            }
                        } else if (GameScreen.targetX > GameScreen.targetY &&
                                GameScreen.levelLoaded) {
                            GameScreen.levelLoaded = true;
                        } else {
                            GameScreen.levelLoaded = false;
                        }
                        break;
                    }

                    case 4: {
                        if (GameScreen.exitReached) {
                            if (GameScreen.targetX >= GameScreen.targetY) {
                                GameScreen.levelLoaded = true;
                            }
                        } else if (GameScreen.targetX >= GameScreen.targetY &&
                                GameScreen.levelLoaded) {
                            GameScreen.levelLoaded = true;
                        } else {
                            GameScreen.levelLoaded = false;
                        }
                        break;
                    }

                    case 5: {
                        if (GameScreen.exitReached) {
                            if (GameScreen.targetX <= GameScreen.targetY) {
                                GameScreen.levelLoaded = true;
                            }
                        } else if (GameScreen.targetX <= GameScreen.targetY &&
                                GameScreen.levelLoaded) {
                            GameScreen.levelLoaded = true;
                        } else {
                            GameScreen.levelLoaded = false;
                        }
                        break;
                    }

                    default:
                        break;
                }
                new StringBuffer().append(
                        "New Condition Result = ").append(GameScreen.levelLoaded).toString();
                GameCanvas.onStart();
                break;
            }

            // Command 107 starts a cinematic with the same modes as command 100, but only while
            // the condition result is true. Unlike 100 it does not tear down a running foreground
            // cinematic first.
            case 107: {
                if (GameScreen.levelLoaded) {
                    GameCanvas.onStart();
                    GameScreen.resetHeroTimer();
                    if (param1 == 0) {
                        new StringBuffer().append(
                                "Conditions Regular Cinematic Id = ").append(param2).toString();
                        GameCanvas.onStart();
                        startCinematic(param2, false);
                    } else if (param1 == 1) {
                        new StringBuffer().append(
                                "Conditions play once Background Cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        startBackgroundCinematic(param2, false);
                    } else if (param1 == 2) {
                        new StringBuffer().append(
                                "Conditions loop Background Cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        startBackgroundCinematic(param2, true);
                    } else if (param1 == 3) {
                        new StringBuffer().append(
                                "Start a loop Background Cinematic form with cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        GameScreen.jumpTarget = -1;
                        startCinematic(param2, true);
                    } else if (param1 >= 1000) {
                        new StringBuffer().append(
                                "Conditions  a Regular Skippable Cinematic form with cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        GameScreen.jumpTarget = param1 % 1000;
                        startCinematic(param2, true);
                    }
                }
                break;
            }

            // Command 108 runs param1 as a command with the remaining parameters, but only while
            // the condition result is true.
            case 108: {
                if (GameScreen.levelLoaded) {
                    executeCommand(param1, param2, param3, param4, -1);
                }
                break;
            }

            // Command 109 is command 107's counterpart for a false result, and it also tears down
            // a running foreground cinematic first.
            case 109: {
                if (!GameScreen.levelLoaded) {
                    GameCanvas.onStart();
                    GameScreen.resetHeroTimer();
                    if (GameScreen.sceneState == 2) {
                        resetCinematicState();
                    }
                    if (param1 == 0) {
                        new StringBuffer().append(
                                "Conditions Regular Cinematic Id = ").append(param2).toString();
                        GameCanvas.onStart();
                        startCinematic(param2, false);
                    } else if (param1 == 1) {
                        new StringBuffer().append(
                                "Conditions play once Background Cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        startBackgroundCinematic(param2, false);
                    } else if (param1 == 2) {
                        new StringBuffer().append(
                                "Conditions loop Background Cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        startBackgroundCinematic(param2, true);
                    } else if (param1 == 3) {
                        new StringBuffer().append(
                                "Start a loop Background Cinematic form with cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        GameScreen.jumpTarget = -1;
                        startCinematic(param2, true);
                    } else if (param1 >= 1000) {
                        new StringBuffer().append(
                                "Conditions  Regular Skippable Cinematic form with cinematic Id = ").append(
                                param2).toString();
                        GameCanvas.onStart();
                        GameScreen.jumpTarget = param1 % 1000;
                        startCinematic(param2, true);
                    }
                }
                break;
            }

            // Command 110 runs a nested command only while the condition result is false.
            case 110: {
                if (!GameScreen.levelLoaded) {
                    executeCommand(param1, param2, param3, param4, -1);
                }
                break;
            }

            // Command 111 opens a text bubble: param1 is the string index, param2 indexes
            // focusCells and is copied to moveDelay, and param3 goes to focusMinX. It lays the
            // text out and splits it into pages of fadeHeight lines, then enters scene state 1.
            case 111: {
                if (param3 == 0) {
                    GameScreen.focusMinX = 0;
                    GameScreen.focusEndY = -1;
                }
                GameScreen.focusEndX = param1;
                GameScreen.focusEndY = param2;
                GameScreen.focusMinX = param3;
                GameScreen.moveDelay = param2;
                setGameState(1);
                // A valid focusCells entry of 0 or more narrows the text to 160 px. Otherwise it
                // uses 266.
                int cell = -1;
                if (GameScreen.focusEndY >= 0 &&
                        GameScreen.focusEndY < GameScreen.focusCells.length) {
                    cell = GameScreen.focusCells[GameScreen.focusEndY];
                }
                int width;
                if (cell >= 0) {
                    width = 160;
                } else {
                    width = 266;
                }
                String text = GameCanvas.getStringAt(GameScreen.focusEndX);
                short[] layout = GameScreen.sprites[2].layoutText(text,
                        width, GameCanvas.getScreenHeight());
                GameScreen.focusMaxY = layout[0];
                new StringBuffer().append("line num:").append(GameScreen.focusMaxY).toString();
                GameCanvas.onStart();
                GameScreen.fadeHeight = GameScreen.countVisibleRows(
                        GameScreen.sprites[2], 54);
                // Page count is the line count divided by the lines per page, rounded up: 7 lines
                // at 3 per page give (7+3-1)/3 = 3 pages.
                GameScreen.focusMinY = (layout[0] + GameScreen.fadeHeight - 1) / GameScreen.fadeHeight;
                GameScreen.fadeStep = 0;
                int linesLeft = GameScreen.focusMaxY;
                int page = 0;
                while (page < GameScreen.focusMinY) {
                    int linesOnPage = linesLeft > GameScreen.fadeHeight ? GameScreen.fadeHeight : linesLeft;
                    if (linesLeft > GameScreen.fadeHeight) {
                        linesLeft -= GameScreen.fadeHeight;
                    }
                    int line = 0;
                    while (line < linesOnPage) {
                        GameScreen.focusShorts[page] =
                                layout[1 + (page << 1) * GameScreen.fadeHeight + (line << 1)];
                        line++;
                    }
                    page++;
                }
                GameScreen.focusMarks = 0;
                int i = 0;
                while (i < 4) {
                    new StringBuffer()
                            .append("textInfo[").append(i).append("]").append(
                            layout[(i << 1) + 1]).toString();
                    GameCanvas.onStart();
                    i++;
                }
                String wrapped = GameScreen.sprites[2].wrapText(text, width);
                new StringBuffer()
                        .append("BubbleResizeString").append(wrapped).toString();
                GameCanvas.onStart();
                break;
            }

            // Command 112 writes levelData[param3], cut to a byte, using command 104's modes: 0/1
            // literal, 2 param2, 3 the current result, 4 another levelData entry, and 5 a tempData
            // entry.
            case 112: {
                if (param1 < 2) {
                    new StringBuffer().append(
                            "Set false/true RMS Value  = ").append(param1).toString();
                    GameCanvas.onStart();
                    GameScreen.levelData[param3] = (byte) param1;
                } else if (param1 == 2) {
                    new StringBuffer().append(
                            "Set variable RMS").append(param3).append(
                            "Value  = ").append(param2).toString();
                    GameCanvas.onStart();
                    GameScreen.levelData[param3] = (byte) param2;
                } else if (param1 == 3) {
                    if (GameScreen.levelLoaded) {
                        GameCanvas.onStart();
                        GameScreen.levelData[param3] = 1;
                    } else {
                        GameCanvas.onStart();
                        GameScreen.levelData[param3] = 0;
                    }
                } else if (param1 == 4) {
                    new StringBuffer().append(
                            "Set RMS data RMS Value = ").append(
                            GameScreen.levelData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.levelData[param3] =
                            GameScreen.levelData[param2];
                } else if (param1 == 5) {
                    new StringBuffer().append(
                            "Set RMS data temp value = ").append(
                            GameScreen.tempData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.levelData[param3] = (byte) GameScreen.tempData[param2];
                }
                break;
            }

            // Command 115 sets keyHeld and writes level state, markers, unlocks, progress and data
            // in that order. resetCinematicState clears keyHeld again.
            case 115: {
                GameScreen.keyHeld = true;
                SpriteLogic.saveLevelState();
                GameScreen.restoreMarkers();
                GameFlow.saveUnlocks();
                GameFlow.saveProgress();
                ObfuscatedGameUtil.saveData();
                break;
            }

            // Command 118 sets the text bubble fields like command 111, but does no layout and
            // leaves the scene state unchanged.
            case 118: {
                GameScreen.focusEndX = param1;
                GameScreen.focusEndY = param2;
                GameScreen.focusMinX = param3;
                GameScreen.moveDelay = param2;
                break;
            }

            case 170: {
                GameFlow.unlock(10);
                break;
            }

            case 171: {
                GameFlow.unlock(11);
                break;
            }

            // Command 182: a non-zero param2 is passed to addDelay, along with whether it is
            // positive. With param2 zero, param1 1 clears state and any other value resets it.
            case 182: {
                if (param2 != 0) {
                    ObfuscatedGameUtil.addDelay(param2, param2 > 0);
                } else if (param1 == 1) {
                    ObfuscatedGameUtil.clearState();
                } else {
                    ObfuscatedGameUtil.resetState();
                }
                break;
            }

            // Command 184 starts a scene when param3 holds a real value (neither -1 nor 65535), or
            // resets the zone when param2 is -2. Without a value it clears lastClearY while a
            // scene is active and resets the zone otherwise.
            case 184: {
                if (param3 != -1 && param3 != 65535) {
                    if (param2 == -2) {
                        ObfuscatedGameUtil.resetZone();
                    } else {
                        GameScreen.startScene(param1, param2, param3);
                    }
                } else if (GameScreen.active) {
                    GameScreen.lastClearY = 0;
                } else {
                    ObfuscatedGameUtil.resetZone();
                }
                break;
            }

            // Command 198 chooses between two cinematics: if the game was won, param2 starts as a
            // regular cinematic. Otherwise param3 starts using param1's mode.
            case 198: {
                new StringBuffer().append(
                        "RUN QUICK PLAY CHECK and START CINE:").append(param2).toString();
                GameCanvas.onStart();
                GameScreen.zoneCleared = false;
                if (GameScreen.won) {
                    param1 = 0;
                } else {
                    param2 = param3;
                }
                GameScreen.resetHeroTimer();
                if (GameScreen.sceneState == 2) {
                    resetCinematicState();
                }
                if (param1 == 0) {
                    new StringBuffer().append(
                            "Start a Regular Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    startCinematic(param2, false);
                } else if (param1 == 1) {
                    new StringBuffer().append(
                            "Start a play once Background Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    startBackgroundCinematic(param2, false);
                } else if (param1 == 2) {
                    new StringBuffer().append(
                            "Start a loop Background Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    startBackgroundCinematic(param2, true);
                } else if (param1 == 3) {
                    new StringBuffer().append(
                            "Start a Regular Skippable Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    GameScreen.jumpTarget = -1;
                    startCinematic(param2, true);
                } else if (param1 >= 1000) {
                    new StringBuffer().append(
                            "Start a Regular Skippable Cinematic form with cinematic Id = ").append(
                            param2).toString();
                    GameCanvas.onStart();
                    GameScreen.jumpTarget = param1 % 1000;
                    startCinematic(param2, true);
                }
                break;
            }

            // Command 202 does the same as 184 but only when skipEnabled is set, and it packs the
            // scene index with an actor id. The id is also stored as sceneTargetId, and the actor
            // it finds becomes topPanel.
            case 202: {
                if (SpriteConstants.skipEnabled) {
                    if (param3 != -1 && param3 != 65535) {
                        if (param2 == -2) {
                            ObfuscatedGameUtil.resetZone();
                        } else {
                            // Low half is the actor id, high half the scene index
                            int instanceId = param1 & 0xFFFF;
                            // For example, param1 0x00030025 gives actor id 37 and scene index 3.
                            int instanceIndex = param1 >> 16 & 0xFFFF;
                            GameScreen.sceneTargetId = instanceId;
                            GameScreen.startScene(instanceIndex, param2, param3);
                            GameScreen.topPanel = GameLogic.findEntityById(instanceId);
                        }
                    } else if (GameScreen.active) {
                        GameScreen.lastClearY = 0;
                    } else {
                        ObfuscatedGameUtil.resetZone();
                    }
                }
                break;
            }

            default: {
                executeExtendedCommand(command, param1, param2, param3, param4);
                break;
            }
        }
    }

    /**
     * Handles the remaining command numbers, mostly by setting GameScreen or Actor fields or by
     * calling helpers with the parameters as given. Unknown numbers, and 190, do nothing.
     */
    private static void executeExtendedCommand(
            int command,
            int param1,
            int param2,
            int param3,
            int param4) {
        switch (command) {
            // These command numbers are forwarded unchanged as the event number to the actor named
            // by param1.
            case 10:
            case 11:
            case 12:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 186: {
                sendActorCommand(param1, command, -1, -1);
                break;
            }

            // Command 113 centres the camera on an actor's rounded pixel position and clears the
            // follow target. The actor is looked up twice, and only a found actor moves the
            // camera.
            case 113: {
                GameCanvas.onStart();
                if (GameLogic.findEntityById(param1) == null) {
                    GameCanvas.onStart();
                    break;
                }
                Actor actor;
                if ((actor = GameLogic.findEntityById(param1)) != null) {
                    int x = actor.posX + 128 >> 8;
                    int y = actor.posY + 128 >> 8;
                    int left = x - GameScreen.stageWidth / 2;
                    int top = y - GameScreen.screenOffsetY / 2;
                    SoundPlayer.setOffset(SpriteConstants.cameraSlot, left, top);
                    if (!SpriteConstants.disableSplit && GameScreen.menuEnabled[GameScreen.chapter]) {
                        SoundPlayer.setOffset(0, left >> 1, 0);
                    }
                    GameScreen.leftPanel.posX = SoundPlayer.getOffsetX(SpriteConstants.cameraSlot) << 8;
                    GameScreen.leftPanel.posY = SoundPlayer.getOffsetY(SpriteConstants.cameraSlot) << 8;
                    GameScreen.activeTarget = null;
                }
                break;
            }

            // Command 114 loads a level: param1 is the chapter, except that 50 and 51 are special
            // values, and param2 picks how the load happens.
            case 114: {
                new StringBuffer().append("Load next level called ").append(
                        param1).toString();
                GameCanvas.onStart();
                new StringBuffer()
                        .append(" GetLevelIndex(param2) : ").append(
                        GameUtils.indexOfValue(param1)).append(" gameRMSData[RMS.LAST_LEVEL] ").append(
                        GameScreen.levelData[7]).append(" gameMissionMode : ").append(false).toString();
                GameCanvas.onStart();
                // 50 only requests state 5. 51 loads the last chapter in keyCodesB and saves state
                // before requesting state 13.
                if (param1 == 50) {
                    GameUtils.requestState(5);
                } else if (param1 == 51) {
                    GameScreen.pendingUnlock = 1;
                    GameScreen.showTutorial = false;
                    GameScreen.chapter = GameScreen.keyCodesB.length - 1;
                    GameScreen.loadStep = 11;
                    GameScreen.loadStep2 = 4;
                    GameScreen.showTutorial = false;
                    GameScreen.bufferReady = false;
                    GameUtils.requestState(13);
                    SpriteLogic.saveLevelState();
                    ObfuscatedGameUtil.saveData();
                } else if (param2 == -1 &&
                        GameUtils.indexOfValue(param1) !=
                                GameScreen.keyCodesB[8]) {
                    // With param2 -1, and the level's index not equal to keyCodesB[8], the level
                    // index is saved in levelData[7] before loading through state 13. With param2
                    // 1 the tutorial is shown, and with param2 0 state 4 is requested instead of
                    // 13.
                    GameScreen.levelData[7] =
                            (byte) GameUtils.indexOfValue(param1);
                    new StringBuffer().append("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Save Last Level = ").append(
                            GameScreen.levelData[7]).toString();
                    GameCanvas.onStart();
                    GameScreen.showTutorial = false;
                    GameScreen.chapter = param1;
                    GameScreen.loadStep = 11;
                    GameScreen.loadStep2 = 4;
                    GameScreen.showTutorial = false;
                    GameScreen.bufferReady = false;
                    GameUtils.requestState(13);
                    ObfuscatedGameUtil.saveData();
                } else if (param2 == 1) {
                    GameScreen.showTutorial = true;
                    GameScreen.chapter = param1;
                    GameScreen.loadStep = 11;
                    GameScreen.loadStep2 = 4;
                    GameScreen.showTutorial = true;
                    GameScreen.bufferReady = false;
                    GameUtils.requestState(13);
                } else if (param2 == 0) {
                    GameCanvas.onStart();
                    GameScreen.chapter = param1;
                    GameScreen.loadStep = 11;
                    GameScreen.loadStep2 = 4;
                    GameUtils.requestState(4);
                }
                break;
            }

            // Command 116 plays the sound pair in row param1 of menuEnabled2, but only when its
            // first entry is positive and no skip catch-up is running.
            case 116: {
                if (!GameScreen.focusDone && GameScreen.menuEnabled2[param1][0] > 0) {
                    ObfuscatedGameUtil.playSoundIfIdle(
                            GameScreen.menuEnabled2[param1][1],
                            GameScreen.menuEnabled2[param1][0],
                            false);
                }
                break;
            }

            // Command 117 vibrates for param1 only when levelData[3] is 1.
            case 117: {
                if (GameScreen.levelData[3] == 1) {
                    GameCanvas.vibrate(param1);
                }
                break;
            }

            // Command 119 writes tempData[param3] with command 112's modes, reading tempData as
            // the source in modes 4 and 5.
            case 119: {
                if (param1 < 2) {
                    new StringBuffer().append(
                            "Set false/true TEMP Value  = ").append(param1).toString();
                    GameCanvas.onStart();
                    GameScreen.tempData[param3] = (byte) param1;
                } else if (param1 == 2) {
                    new StringBuffer().append(
                            "Set variable TEMP").append(param3).append(
                            "Value  = ").append(param2).toString();
                    GameCanvas.onStart();
                    GameScreen.tempData[param3] = (byte) param2;
                } else if (param1 == 3) {
                    if (GameScreen.levelLoaded) {
                        GameCanvas.onStart();
                        GameScreen.tempData[param3] = 1;
                    } else {
                        GameCanvas.onStart();
                        GameScreen.tempData[param3] = 0;
                    }
                } else if (param1 == 4) {
                    new StringBuffer().append(
                            "Set TEMP data TEMP Value = ").append(
                            GameScreen.tempData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.tempData[param3] = (byte) GameScreen.tempData[param2];
                } else if (param1 == 5) {
                    new StringBuffer().append(
                            "Set TEMP data temp value = ").append(
                            GameScreen.tempData[param2]).toString();
                    GameCanvas.onStart();
                    GameScreen.tempData[param3] = (byte) GameScreen.tempData[param2];
                }
                break;
            }

            // Command 120 ends the selected battle zone: it starts the cinematic named in the
            // zone's attributes (id in [0], mode in [1], skipped when the id is -1 or 65535),
            // removes the zone and clears the selection.
            case 120: {
                Actor zone = Actor.findById(GameScreen.selectedItem, 3);
                GameScreen.zoneCleared = true;
                if (zone != null) {
                    Actor.activeZone = null;
                    if (zone.attributes[0] != -1 && zone.attributes[0] != 65535) {
                        executeCommand(100, zone.attributes[1], zone.attributes[0], -1, -1);
                    }
                    ActorLogic.removeFromList(zone);
                }
                GameScreen.selectedItem = -1;
                Actor.zoneCounter = 0;
                break;
            }

            // Command 121 picks a transition effect: param1 0 picks an in effect and 1 an out
            // effect, with param2 choosing from 0 to 11. Each in/out pair uses neighbouring
            // transitionType values and the same speeds.
            case 121: {
                new StringBuffer().append("CALLING TRANSITION IN/OUT ? ").append(param1).toString();
                GameCanvas.onStart();
                new StringBuffer().append("CALLING TRANSITION EFFECT ").append(param2).toString();
                GameCanvas.onStart();
                switch (param1) {
                    case 0:
                        switch (param2) {
                            case 0:
                                GameScreen.transitionType = 0;
                                break;
                            case 1:
                                GameScreen.transitionType = 3;
                                GameScreen.transitionSpeedIn = 10;
                                GameScreen.transitionSpeedOut = 10;
                                break;
                            case 2:
                                GameScreen.transitionType = 5;
                                GameScreen.transitionSpeedIn = 15;
                                GameScreen.transitionSpeedOut = 15;
                                break;
                            case 3:
                                GameScreen.transitionType = 9;
                                GameScreen.transitionSpeedIn = 5;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 4:
                                GameScreen.transitionType = 5;
                                GameScreen.transitionSpeedIn = 5;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 5:
                                GameScreen.transitionType = 15;
                                GameScreen.transitionSpeedIn = 4;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 6:
                                GameScreen.transitionType = 17;
                                GameScreen.transitionSpeedIn = 4;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 7:
                                GameScreen.transitionType = 19;
                                GameScreen.transitionSpeedIn = 4;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 8:
                                GameScreen.transitionType = 21;
                                GameScreen.transitionSpeedIn = 4;
                                break;
                            case 9:
                                GameScreen.transitionType = 23;
                                GameScreen.transitionSpeedIn = 6;
                                GameScreen.transitionSpeedOut = 6;
                                break;
                            case 10:
                                GameScreen.transitionType = 25;
                                GameScreen.transitionSpeedIn = 25;
                                GameScreen.transitionSpeedOut = 25;
                                break;
                            case 11:
                                GameScreen.transitionType = 27;
                                GameScreen.transitionSpeedIn = 15;
                                GameScreen.transitionSpeedOut = 15;
                                break;
                            default:
                                new StringBuffer().append("INVALID EFFECT # SPECIFIED FOR TRANSITION IN ")
                                        .append(param3).toString();
                                GameCanvas.onStart();
                                break;
                        }
                        break;
                    case 1:
                        switch (param2) {
                            case 0:
                                GameScreen.transitionType = 1;
                                break;
                            case 1:
                                GameScreen.transitionType = 4;
                                GameScreen.transitionSpeedIn = 10;
                                GameScreen.transitionSpeedOut = 10;
                                break;
                            case 2:
                                GameScreen.transitionType = 6;
                                GameScreen.transitionSpeedIn = 15;
                                GameScreen.transitionSpeedOut = 15;
                                break;
                            case 3:
                                GameScreen.transitionType = 10;
                                GameScreen.transitionSpeedIn = 5;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 4:
                                GameScreen.transitionType = 13;
                                GameScreen.transitionSpeedIn = 5;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 5:
                                GameScreen.transitionType = 16;
                                GameScreen.transitionSpeedIn = 4;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 6:
                                GameScreen.transitionType = 18;
                                GameScreen.transitionSpeedIn = 4;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 7:
                                GameScreen.transitionType = 20;
                                GameScreen.transitionSpeedIn = 4;
                                GameScreen.transitionSpeedOut = 5;
                                break;
                            case 8:
                                GameScreen.transitionType = 22;
                                GameScreen.transitionSpeedIn = 4;
                                break;
                            case 9:
                                GameScreen.transitionType = 24;
                                GameScreen.transitionSpeedIn = 6;
                                GameScreen.transitionSpeedOut = 6;
                                break;
                            case 10:
                                GameScreen.transitionType = 26;
                                GameScreen.transitionSpeedIn = 25;
                                GameScreen.transitionSpeedOut = 25;
                                break;
                            case 11:
                                GameScreen.transitionType = 28;
                                GameScreen.transitionSpeedIn = 15;
                                GameScreen.transitionSpeedOut = 15;
                                break;
                            default:
                                new StringBuffer().append("INVALID EFFECT # SPECIFIED FOR TRANSITION OUT ")
                                        .append(param3).toString();
                                GameCanvas.onStart();
                                break;
                        }
                        break;
                    // param1 2 always uses type 11, speed 10, and param3 as the transition
                    // parameter.
                    case 2:
                        GameCanvas.onStart();
                        GameScreen.transitionType = 11;
                        GameScreen.transitionSpeedIn = 10;
                        GameScreen.transitionSpeedOut = 10;
                        GameScreen.transitionParam = param3;
                        break;
                    default:
                        new StringBuffer().append("MUST BE IN (0), OUT (1) or IN/OUT (for transition IN/OUT ")
                                .append(param1).toString();
                        GameCanvas.onStart();
                        break;
                }
                break;
            }

            // Command 122 sets the scroll target from pixel coordinates param2 and param3.
            case 122: {
                ActorLogic.setScrollTarget(param2 << 8, param3 << 8);
                break;
            }

            // Command 124 activates an actor by id with argument 1. A missing actor only skips.
            case 124: {
                if (GameLogic.findEntityById(param1) == null) {
                    GameCanvas.onStart();
                    break;
                }
                GameLogic.findEntityById(param1).activate(1);
                break;
            }

            // Command 126 stores param2 in attributes[13] of an actor of kind 7.
            case 126: {
                Actor actor;
                if ((actor = GameLogic.findEntityById(param1)) != null && actor.kind == 7) {
                    actor.attributes[13] = param2;
                }
                break;
            }

            // Command 127 starts a QTE of type param2 that shows prompt animation param1+10. It
            // freezes the player and clears the success and pending flags. param1 outside 0 to 9
            // is ignored.
            case 127: {
                // Quick time event
                if (param1 >= 0 && param1 <= 9) {
                    GameScreen.dragging = true;
                    GameCanvas.onStart();
                    GameScreen.qteSucceeded = false;
                    GameScreen.eventPending = false;
                    GameScreen.qteIndex = param1;
                    GameScreen.currentFrame.setTrackIndex(param1 + 10, -1);
                    GameScreen.gameState.finished = true;
                    GameScreen.delayCounter = param2;
                    new StringBuffer().append("cGame.QTE_type:").append(GameScreen.delayCounter).toString();
                    GameCanvas.onStart();
                    // Types 0, 8, 9 and 10 run on a timer of 1500 with a step of 50, and command
                    // 128 only stores their outcome cinematics.
                    if (GameScreen.delayCounter == 0 || GameScreen.delayCounter == 8 ||
                            GameScreen.delayCounter == 9 || GameScreen.delayCounter == 10) {
                        GameScreen.qteTimer = 1500;
                        GameScreen.qteStep = 50;
                    }
                    // Types 7 and 11 set focusLocked, so updateCinematic neither skips nor
                    // finishes the cinematic until new tracks start.
                    if (GameScreen.delayCounter == 7 || GameScreen.delayCounter == 11) {
                        GameScreen.focusLocked = true;
                    }
                    break;
                }
                GameCanvas.onStart();
                break;
            }

            // Command 128 names the success (param1) and failure (param2) cinematics. For timed
            // types 0, 8, 9 and 10 they are only stored. For any other type the QTE ends now: the
            // foreground cinematic is torn down and the outcome starts as a regular cinematic.
            case 128: {
                if (GameScreen.delayCounter != 0 && GameScreen.delayCounter != 8 &&
                        GameScreen.delayCounter != 9 && GameScreen.delayCounter != 10) {
                    GameScreen.gameState.finished = false;
                    GameScreen.dragging = false;
                    GameCanvas.onStart();
                    if (GameScreen.sceneState == 2) {
                        resetCinematicState();
                        resetCinematicView();
                        GameScreen.mode2 = 0;
                    }
                    if (GameScreen.qteSucceeded) {
                        executeCommand(100, 0, param1, -1, -1);
                        GameScreen.qteSucceeded = false;
                    } else {
                        executeCommand(100, 0, param2, -1, -1);
                    }
                    GameScreen.qteTimer = 1500;
                    break;
                }
                // Stored outcomes wait for command 194. Types 8 to 10 also set focusWrap, so
                // updateCinematic starts the chosen outcome after the current cinematic.
                GameScreen.qteSuccessId = param1;
                GameScreen.linesReceived = param2;
                if (GameScreen.delayCounter == 8 || GameScreen.delayCounter == 9 ||
                        GameScreen.delayCounter == 10) {
                    GameScreen.focusWrap = true;
                }
                break;
            }

            // Command 135 enters scene state 5 when the actor exists, keeping it in leftSoftKey. A
            // missing actor leaves the scene state unchanged.
            case 135: {
                if ((GameScreen.leftSoftKey = GameLogic.findEntityById(param1)) != null) {
                    setGameState(5);
                } else {
                    GameCanvas.onStart();
                }
                break;
            }

            // Command 136 starts a camera shake of param1 pixels for param2 frames, except during
            // a skip catch-up.
            case 136: {
                if (!GameScreen.focusDone) {
                    setShakeParams(param1, param2);
                }
                break;
            }

            // Command 137 damages the player but never kills: with health 10 and damage 12, the
            // damage becomes 9 and Actor.isReady is set, so a later command 195 can end the
            // cinematic early.
            case 137: {
                int damage = param1;
                if (damage >= GameScreen.gameState.health) {
                    damage = GameScreen.gameState.health - 1;
                    Actor.isReady = true;
                }
                // The animation track and frame are saved and restored around the hit, so taking
                // damage does not change the scripted pose. A 500 invincibility timer follows.
                int track = GameScreen.gameState.animator.getTrackIndex();
                int frame = GameScreen.gameState.animator.getFrameIndex();
                if (param2 == 4) {
                    GameScreen.gameState.applyDamage(damage, 0, 0, true);
                } else {
                    GameCanvas.onStart();
                    SpriteLogic.hurt(GameScreen.gameState, damage);
                }
                GameScreen.gameState.animator.setTrack(track);
                GameScreen.gameState.animator.setFrame(frame);
                GameScreen.gameState.invincibleTimer = 500;
                break;
            }

            // Command 139 sets leftSide from param1 (0 left, 1 right) and turns the direction
            // sprite to match. A request for the side already set does nothing.
            case 139: {
                if (param1 == 0 && GameScreen.leftSide || !GameScreen.leftSide && param1 == 1) {
                    GameCanvas.onStart();
                    break;
                }
                if (param1 == 0) {
                    GameScreen.leftSide = true;
                } else if (param1 == 1) {
                    GameScreen.leftSide = false;
                    new StringBuffer().append("Setting rightX : ").append(GameScreen.rightX + 128 >> 8)
                            .append("  spideyX = ").append(GameScreen.gameState.posX + 128 >> 8).toString();
                    GameCanvas.onStart();
                }
                GameScreen.directionSprite.setTrackIndex(GameScreen.leftSide ? 3 : 5, -1);
                break;
            }

            // Command 141 turns autoMode on for param1 1 and off for any other value.
            case 141: {
                if (param1 == 1) {
                    GameScreen.autoMode = true;
                } else {
                    GameScreen.autoMode = false;
                }
                break;
            }

            // Command 142 destroys an actor by id. A missing id only builds a message.
            case 142: {
                Actor actor;
                if ((actor = GameLogic.findEntityById(param1)) != null) {
                    new StringBuffer().append("removing ").append(actor).append("  ").append(actor.maxHealth2)
                            .toString();
                    GameCanvas.onStart();
                    actor.destroy();
                    break;
                }
                new StringBuffer().append("Enemy : ").append(param1)
                        .append(" does not exist. But..at least the game didnt crash, right?")
                        .toString();
                GameCanvas.onStart();
                break;
            }

            // Command 149 copies the frame delta into Actor.frameStep, replacing anything outside
            // 40 to 80 with 60. It then broadcasts message -11 and enters scene state 6.
            case 149: {
                if ((Actor.frameStep = GameCanvas.frameDeltaMs) < 40 || Actor.frameStep > 80) {
                    Actor.frameStep = 60;
                }
                GameCanvas.onStart();
                ActorLogic.broadcast(new int[]{-11, 0, 0, 0});
                setGameState(6);
                break;
            }

            // Command 151 wakes an actor of kind 41: attributes 13 and 14 are refilled from 2 and
            // 8, and its state becomes 1.
            case 151: {
                Actor actor;
                if ((actor = GameLogic.findEntityById(param1)) != null && actor.kind == 41) {
                    GameCanvas.onStart();
                    actor.attributes[13] = actor.attributes[2];
                    actor.attributes[14] = actor.attributes[8];
                    actor.dormant = false;
                    actor.state = 1;
                    break;
                }
                GameCanvas.onStart();
                break;
            }

            case 153: {
                GameScreen.currentTrack = param1;
                break;
            }

            case 155: {
                Actor actor;
                if ((actor = GameLogic.findEntityById(param1)) != null) {
                    actor.hideShadow = param2 == 0;
                    new StringBuffer().append("Hide Shadow = ").append(actor.hideShadow).toString();
                    GameCanvas.onStart();
                }
                break;
            }

            // Command 158 removes a battle zone by id and clears the active zone first when it has
            // that id.
            case 158: {
                if (Actor.findById(param1, 3) != null) {
                    if (Actor.activeZone != null && Actor.activeZone.maxHealth2 == param1) {
                        Actor.activeZone = null;
                    }
                    ActorLogic.removeFromList(Actor.findById(param1, 3));
                    break;
                }
                new StringBuffer().append(param1)
                        .append(" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!").toString();
                GameCanvas.onStart();
                break;
            }

            case 159: {
                enterBattleZone(param1);
                break;
            }

            // Command 160 saves checkpoint param3, sends event 11 to actor param1 and event 23 to
            // actor param2 when they are non-zero, then resets the hint and message counters.
            case 160: {
                GameFlow.saveCheckPoint(param3);
                if (param1 != 0) {
                    sendActorCommand(param1, 11, -1, -1);
                }
                if (param2 != 0) {
                    sendActorCommand(param2, 23, -1, -1);
                }
                GameScreen.hintIndex = 2000;
                GameScreen.messageFrame = 0;
                break;
            }

            case 161: {
                SpriteLogic.setEnemyTarget(param1);
                break;
            }

            case 162: {
                Actor.hoverEntity = null;
                Actor.followCamera = false;
                break;
            }

            case 163: {
                SpriteLogic.lockActor(param1);
                break;
            }

            // Command 164 ends a blitz and removes the focus entity when its maxHealth2 equals
            // param1.
            case 164: {
                Actor.blitzActive = false;
                if (Actor.focusEntity != null && Actor.focusEntity.maxHealth2 == param1) {
                    ActorLogic.removeFromList(Actor.focusEntity);
                }
                break;
            }

            // Command 165 enters a zone fight: it sets cinematicMode, stops a chase with a 10000
            // chase timer, puts the player in state 42, enters zone param1, and stores param2 as
            // dragOffset.
            case 165: {
                GameScreen.cinematicMode = true;
                if (Actor.chasing) {
                    Actor.chasing = false;
                    Actor.chaseTimer = 10000;
                }
                SpriteLogic.setEntityState(GameScreen.gameState, 42);
                enterBattleZone(param1);
                GameScreen.dragOffset = param2;
                break;
            }

            // Command 166 lowers the gauge by param1 pixels in fixed point, kept between 0 and
            // 25600. With a target of 12800 and param1 60, it becomes 12800 - 15360, which is
            // clamped to 0. printStart becomes param2 shifted left by 8 and divided by 180.
            case 166: {
                if ((GameScreen.gaugeTarget -= param1 << 8) > 25600) {
                    GameScreen.gaugeTarget = 25600;
                } else if (GameScreen.gaugeTarget < 0) {
                    GameScreen.gaugeTarget = 0;
                }
                GameScreen.printStart = (param2 << 8) / 180;
                GameScreen.gaugeVisible = true;
                GameScreen.loadEffect(4);
                break;
            }

            case 167: {
                GameScreen.gaugeVisible = false;
                break;
            }

            case 168: {
                GameScreen.optionFlag = true;
                break;
            }

            case 169: {
                GameScreen.optionFlag = false;
                break;
            }

            // Command 175 refills health for param1 0 or 2 and attack charge for 1 or 2. It adds
            // param2 to health for 3 and to charge for 4, without a cap.
            case 175: {
                if (param1 == 0 || param1 == 2) {
                    GameScreen.gameState.health = GameScreen.gameState.maxHealth;
                }
                if (param1 == 1 || param1 == 2) {
                    Actor.attackCharge = Actor.attackChargeMax;
                }
                if (param1 == 3) {
                    GameScreen.gameState.health += param2;
                }
                if (param1 == 4) {
                    Actor.attackCharge += param2;
                }
                break;
            }

            case 176: {
                Actor.chasing = false;
                break;
            }

            case 177: {
                GameFlow.setFlags(1);
                break;
            }

            case 178: {
                if (!GameScreen.focusDone) {
                    GameFlow.setFlags(4);
                }
                break;
            }

            // Command 179 stores param1 as the notice id. When param3 is 0 and actor param2 has
            // attributes[45] equal to 20, it flips the actor, queues notice kind 3 and sets
            // timeOut.
            case 179: {
                GameScreen.focusIndex2 = param1;
                GameScreen.focusStartY = -1;
                Actor actor = GameLogic.findEntityById(param2);
                if (param3 == 0 && actor != null && actor.attributes[45] == 20) {
                    actor.isFlipped = true;
                    queueTransition(GameScreen.focusIndex2, 3);
                    GameScreen.timeOut = true;
                }
                break;
            }

            // Command 180 releases a grab: the player goes to state 0, and the held target goes to
            // state 0 and loses its grabber.
            case 180: {
                SpriteLogic.setEntityState(GameScreen.gameState, 0);
                ActorLogic.setState(Actor.activeTarget, 0);
                Actor.activeTarget.grabber = null;
                Actor.activeTarget = null;
                break;
            }

            // Command 174 ends the selected zone like 120, but first shuts down its units in list
            // 1. Kind 41 units tied to the zone become dormant and finished, and kind 45 units
            // tied through attributes[43] have their kind set to -1.
            case 174: {
                Actor zone;
                if ((zone = Actor.findById(GameScreen.selectedItem, 3)) != null) {
                    Actor unit = Actor.unitLists[1];
                    while (unit != null) {
                        if (unit.kind == 41 && unit.attributes[0] == GameScreen.selectedItem && !unit.finished) {
                            unit.dormant = true;
                            unit.attributes[13] = 0;
                            unit.state = 0;
                            unit.finished = true;
                        } else if (unit.kind == 45 && unit.attributes[43] == GameScreen.selectedItem) {
                            unit.kind = -1;
                        }
                        unit = unit.next;
                    }
                    Actor.activeZone = null;
                    if (zone.attributes[0] != -1 && zone.attributes[0] != 65535) {
                        executeCommand(100, zone.attributes[1], zone.attributes[0], -1, -1);
                    }
                    ActorLogic.removeFromList(zone);
                }
                GameScreen.selectedItem = -1;
                Actor.zoneCounter = 0;
                break;
            }

            // Command 187 schedules a GameFlow slot with all four parameters. Command 188
            // releases, activates or marks waiting the slot param2, for param1 1, 2 or 3.
            case 187: {
                GameFlow.scheduleSlot(param1, param2, param3, param4);
                break;
            }

            case 188: {
                switch (param1) {
                    case 1: {
                        GameFlow.releaseSlot(param2);
                        break;
                    }

                    case 2: {
                        GameFlow.markSlotActive(param2);
                        break;
                    }

                    case 3: {
                        GameFlow.markSlotWaiting(param2);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                break;
            }

            case 189: {
                finishTransition();
                GameCanvas.onStart();
                break;
            }

            case 190: {
                break;
            }

            // Command 191: param1 0 starts a timer of param2 seconds (stored in ms) with
            // errorState 1, and 1 clears it through resetTimer.
            case 191: {
                if (param1 == 0) {
                    GameScreen.startTime = param2 * 1000;
                    GameScreen.errorState = 1;
                } else if (param1 == 1) {
                    resetTimer();
                }
                break;
            }

            // Command 192 keeps a remaining/total counter as text. param1 0 sets both to param2,
            // so 5 shows "5/5". param1 1 subtracts param2 from the remaining count.
            case 192: {
                if (param1 == 0) {
                    GameScreen.menuPage = param2;
                    GameScreen.menuPages = param2;
                    GameScreen.emptyText =
                            new StringBuffer()
                                    .append(GameScreen.menuPages).append("/").append(
                                    GameScreen.menuPage).toString();
                    setTextState(1);
                } else if (param1 == 1) {
                    // Going below zero clamps to 0 and switches the text state to 1, so the
                    // counter reads "0/5".
                    if ((GameScreen.menuPages -= param2) < 0) {
                        GameScreen.menuPages = 0;
                        setTextState(1);
                    }
                    GameScreen.emptyText =
                            new StringBuffer()
                                    .append(GameScreen.menuPages).append("/").append(
                                    GameScreen.menuPage).toString();
                }
                break;
            }

            // Command 193 sets the time scale to param1/param2. A negative numerator or a divisor
            // that is not positive resets it to 1/1.
            case 193: {
                if (param1 >= 0 && param2 > 0) {
                    Actor.timeScale = param1;
                    Actor.timeScaleDivisor = param2;
                } else {
                    Actor.timeScale = 1;
                    Actor.timeScaleDivisor = 1;
                }
                break;
            }

            // Command 194 resolves a timed QTE of type 9 or 10 while it is still active: the
            // stored outcome in linesReceived becomes displayScore, the prompt plays track 26 once
            // and eventPending is set.
            case 194: {
                if ((GameScreen.delayCounter == 9 ||
                        GameScreen.delayCounter == 10) &&
                        GameScreen.dragging) {
                    GameScreen.displayScore =
                            GameScreen.linesReceived;
                    GameScreen.dragging = false;
                    GameScreen.currentFrame.setTrackIndex(
                            26, 1);
                    GameScreen.eventPending = true;
                }
                break;
            }

            // Command 195 asks updateCinematic to end early, but only after command 137 has set
            // Actor.isReady.
            case 195: {
                if (Actor.isReady) {
                    GameScreen.focusReady = true;
                }
                break;
            }

            // Command 196 edits the focusLast bits: a positive param1 n sets bitMasks[n-1], a
            // negative one clears bitMasks[-n-1], and 0 clears all, so -3 clears bitMasks[2]. For
            // a positive param1 and param2 of 0 or more, colorMasks[param2] goes to gridOffsetZ
            // when param1 is 5 and to dirtyValue otherwise.
            case 196: {
                if (param1 > 0) {
                    GameScreen.focusLast |= GameScreen.bitMasks[param1 - 1];
                } else if (param1 < 0) {
                    GameScreen.focusLast &= ~GameScreen.bitMasks[-param1 - 1];
                } else {
                    GameScreen.focusLast = 0;
                }
                if (param2 >= 0 && param1 > 0) {
                    if (param1 == 5) {
                        GameScreen.gridOffsetZ =
                                GameScreen.colorMasks[param2];
                    } else {
                        GameScreen.dirtyValue =
                                GameScreen.colorMasks[param2];
                    }
                }
                break;
            }

            case 197: {
                Actor.focusActor = GameLogic.findEntityById(param1);
                break;
            }

            case 199: {
                sendActorCommand(param1, command, -1, -1);
                break;
            }

            case 200: {
                GameScreen.gameStarted = true;
                break;
            }

            case 201: {
                GameScreen.gameStarted = false;
                break;
            }

            default:
                break;
        }
    }

    /**
     * Divides the coordinates by 16 to get a tile, then tests for tile type 13. Coordinates
     * outside the map are not blocked, because only type 8 matches there.
     */
    public static boolean isBlockedAt(int x, int y) {
        return isTileOfType(x >> 4, y >> 4, 13);
    }

    /**
     * Builds the cinematic index from a script. The header is a count byte, then per cinematic a
     * 2-byte id and a track count byte. Each track then gives type, flags, an optional 2-byte id,
     * a 2-byte key count and its keys. Every per-track array is sized to the total number of
     * tracks, and spawnTypes keeps the script so advanceTrack can read it later.
     */
    static void loadCinematicData(
            byte[] data) {
        GameCanvas.onStart();
        GameScreen.cinematicSlotCount = 0;
        // Reading starts at 1, after the count byte at offset 0.
        short pos = 1;
        GameScreen.spawnShapes =
                new short[GameScreen.spawnCounter = data[0] & 255];
        GameScreen.spawnKinds =
                new byte[GameScreen.spawnCounter];
        new StringBuffer()
                .append("_nCinematicsCount=").append(
                GameScreen.spawnCounter).toString();
        GameCanvas.onStart();
        int index = 0;
        while (index < GameScreen.spawnCounter) {
            GameScreen.spawnShapes[index] =
                    ObfuscatedGameUtil.readShort(data, pos);
            pos += 2;
            GameScreen.spawnKinds[index] = data[pos++];
            GameScreen.cinematicSlotCount += GameScreen.spawnKinds[index];
            index++;
        }
        new StringBuffer().append("total tracks: ").append(
                GameScreen.cinematicSlotCount).toString();
        GameCanvas.onStart();
        // One extra entry holds the end of the last track, so startTrack can read every track's
        // end as the start of the next.
        GameScreen.spawnHeights =
                new short[GameScreen.cinematicSlotCount + 1];
        GameScreen.cinematicActive =
                new boolean[GameScreen.cinematicSlotCount];
        GameScreen.spawnOffsets =
                new int[GameScreen.cinematicSlotCount];
        GameScreen.spawnCodesA =
                new byte[GameScreen.cinematicSlotCount];
        GameScreen.spawnCodesB =
                new byte[GameScreen.cinematicSlotCount];
        GameScreen.spawnRowsA =
                new int[GameScreen.cinematicSlotCount];
        GameScreen.spawnRowsB =
                new int[GameScreen.cinematicSlotCount];
        GameScreen.spawnColsA =
                new int[GameScreen.cinematicSlotCount];
        GameScreen.spawnColsB =
                new int[GameScreen.cinematicSlotCount];
        GameScreen.spawnWeights =
                new int[GameScreen.cinematicSlotCount];
        GameScreen.cinematicActors =
                new Actor[GameScreen.cinematicSlotCount];
        GameScreen.spawnPanelsB =
                new Actor[GameScreen.cinematicSlotCount];
        GameScreen.spawnTypes = data;
        int track = 0;
        index = 0;
        while (index < GameScreen.spawnCounter) {
            int i = 0;
            while (i < GameScreen.spawnKinds[index]) {
                // Each track's start offset is recorded, pointing at its type byte.
                GameScreen.spawnHeights[track] = pos;
                byte type = data[pos];
                GameScreen.spawnCodesA[track] = type;
                GameScreen.spawnCodesB[track] = data[pos + 1];
                short keyCountPos = (short) (pos + 2);
                // Actor and panel tracks carry an extra id
                if (type == 2 || type == 3) {
                    keyCountPos += 2;
                }
                short keyCount = ObfuscatedGameUtil.readShort(data, keyCountPos);
                pos = (short) (keyCountPos + 2);
                int key = 0;
                // Keys are walked only to find where the next track starts: each key skips its
                // 2-byte time, reads its count byte, and then skips each command's operands.
                while (key < keyCount) {
                    short commandCountPos = (short) (pos + 2);
                    pos = (short) (commandCountPos + 1);
                    byte commandCount = data[commandCountPos];
                    int command = 0;
                    while (command < commandCount) {
                        short opcodePos = pos;
                        pos++;
                        // Operand byte counts per opcode, which must match what advanceTrack
                        // reads. An opcode missing here is treated as having no operands.
                        switch (data[opcodePos]) {
                            case 11:
                                pos += 4;
                                break;
                            case 12:
                                pos += 4;
                                break;
                            case 13:
                                pos += 5;
                                break;
                            case 21:
                                pos += 4;
                                break;
                            case 22:
                                pos += 2;
                                break;
                            case 23:
                                pos += 4;
                                break;
                            case 24:
                                pos += 4;
                                break;
                            case 31:
                                pos += 4;
                                break;
                            case 32:
                                pos += 2;
                                break;
                            case 34:
                                pos += 4;
                                break;
                            case 35:
                                pos += 6;
                                break;
                            case 36:
                                pos += 8;
                                break;
                            case 37:
                                pos += 2;
                                break;
                            case 38:
                                pos += 4;
                                break;
                            case 39:
                                pos += 6;
                                break;
                            case 41:
                                pos += 4;
                                break;
                            case 42:
                                pos += 2;
                                break;
                            case 43:
                                pos += 4;
                                break;
                            case 44:
                                pos += 4;
                                break;
                            case 50:
                                pos += 4;
                                break;
                            case 51:
                                pos += 4;
                                break;
                            case 52:
                                pos += 4;
                                break;
                            case 53:
                                pos += 2;
                                break;
                            case 54:
                                pos += 2;
                                break;
                            case 55:
                                pos += 10;
                                break;
                            case 56:
                                pos += 4;
                                break;
                            case 57:
                                pos += 8;
                                break;
                            case 58:
                                pos += 4;
                                break;
                            case 59:
                                pos += 8;
                                break;
                            case 60:
                                pos += 6;
                                break;
                            case 61:
                                pos += 6;
                                break;
                            case 62:
                                pos += 2;
                                break;
                            case 63:
                                pos += 8;
                                break;
                            case 64:
                                pos += 2;
                                break;
                            case 65:
                                pos += 6;
                                break;
                            case 66:
                                pos += 6;
                                break;
                            case 67:
                                pos += 4;
                                break;
                            case 68:
                                pos += 6;
                                break;
                            case 70:
                                pos += 2;
                                break;
                            case 73:
                                pos += 2;
                                break;
                            case 74:
                                pos += 4;
                                break;
                            case 75:
                                pos += 6;
                                break;
                            case 76:
                                pos += 10;
                                break;
                            default:
                                break;
                        }
                        command++;
                    }
                    key++;
                }
                track++;
                i++;
            }
            index++;
        }
        // After the last track pos is the end of the data, which closes the final track.
        GameScreen.spawnHeights[GameScreen.cinematicSlotCount] = pos;
    }

    /**
     * Divides the coordinates by 16 and tests the tile against the given type, with the out-of-map
     * rule of isTileOfType.
     */
    public static boolean checkTileType(
            int x,
            int y,
            int type) {
        return isTileOfType(x >> 4, y >> 4, type);
    }

    /**
     * Deactivates a track and releases its actor and panel. The actor loses scripted and normally
     * gets event 23 and a tile refresh. Kind 45 actors with attributes[50] 1 and finished kind 49
     * actors are left without the event.
     */
    static void stopTrack(
            int track) {
        GameScreen.cinematicActive[track] = false;
        Actor actor;
        if ((actor = GameScreen.cinematicActors[track]) !=
                null) {
            actor.scripted = false;
            if (actor.kind == 45 && actor.attributes[50] == 1) {
                GameCanvas.onStart();
            } else if (actor.kind == 49 && actor.finished) {
                GameCanvas.onStart();
            } else {
                ActorLogic.handleEvent(actor, 23, -1);
                GameScreen.updateSpriteTile(actor);
            }
        }
        GameScreen.cinematicActors[track] = null;
        GameScreen.spawnPanelsB[track] = null;
    }

    /**
     * Starts every track of a cinematic index with the given loop setting, without making it the
     * foreground range. The QTE lock, wrap flag and focusLast bits are cleared the same way as for
     * a foreground start.
     */
    private static void startAllTracksOf(
            int index,
            boolean loop) {
        int firstTrack = 0;
        int i = 0;
        while (i < index) {
            firstTrack += GameScreen.spawnKinds[i];
            i++;
        }
        new StringBuffer().append("Num of tracks in : ").append(index).append(
                " = ").append(GameScreen.spawnKinds[index]).toString();
        GameCanvas.onStart();
        i = 0;
        while (i < GameScreen.spawnKinds[index]) {
            startTrack(firstTrack + i, loop);
            i++;
        }
        GameScreen.focusLocked = false;
        GameScreen.focusWrap = false;
        GameScreen.focusLast = 0;
    }

    /**
     * Keeps Actor.globalTickA at 0 or more and globalTickB at 1 or more, and copies both into
     * printX and printY.
     */
    public static void clampCameraBounds() {
        if(Actor.globalTickA < 0)
            Actor.globalTickA = 0;
        if(Actor.globalTickB <= 0)
            Actor.globalTickB = 1;
        GameScreen.printX = Actor.globalTickA;
        GameScreen.printY = Actor.globalTickB;
    }

    /**
     * Makes a cinematic index the foreground cinematic: scene state 2, the player frozen with its
     * pending animation saved, the foreground range set to its tracks, and all of them started
     * without looping. The notice display is paused until resetCinematicState resumes it.
     */
    private static void beginCinematicTrack(
            int index) {
        GameScreen.eventFlag = false;
        GameScreen.focusEndX = -1;
        GameScreen.focusEndY = -1;
        setGameState(2);
        GameScreen.letterboxStep = 0;
        // mode2 counts nested starts. endCinematic only restores play when it drops back to zero.
        GameScreen.mode2++;
        new StringBuffer()
                .append("Set Game State to Cinematic ").append(GameScreen.mode2).toString();
        GameCanvas.onStart();
        GameScreen.activeTarget = null;
        if (GameScreen.gameState != null) {
            GameScreen.gameState.finished = true;
            // The player's animPending is saved in pendingFlag and cleared for the length of the
            // cinematic.
            GameScreen.pendingFlag = GameScreen.gameState.animPending;
            GameScreen.gameState.animPending = false;
        }
        GameScreen.pendingMode = index;
        new StringBuffer().append("StartCinematic(")
                .append(index).append(")").toString();
        GameCanvas.onStart();
        int firstTrack = 0;
        int i = 0;
        while (i < index) {
            firstTrack += GameScreen.spawnKinds[i];
            i++;
        }
        GameScreen.cinematicBase = firstTrack;
        GameScreen.cinematicCount = GameScreen.spawnKinds[index];
        i = 0;
        while (i < GameScreen.cinematicCount) {
            startTrack(GameScreen.cinematicBase + i, false);
            i++;
        }
        GameScreen.focusLocked = false;
        GameScreen.focusWrap = false;
        GameScreen.focusLast = 0;
        setCinematicPaused(true);
    }

    /**
     * Sets the shake amplitude in pixels and its length in frames, and updateCameraFollow counts
     * the frames down.
     */
    static void setShakeParams(
            int amplitude,
            int frames) {
        GameScreen.clipX = amplitude;
        GameScreen.shakeFrames = frames;
    }

    /**
     * Ends one level of cinematic nesting. When the last level ends, the camera is released and
     * the player is unfrozen, scene state 0 is set, and transitioning is raised if the player's
     * animation track is 24 or 25.
     */
    static void endCinematic() {
        new StringBuffer()
                .append("Ending cinematic, ").append(GameScreen.mode2).toString();
        GameCanvas.onStart();
        if (--GameScreen.mode2 <= 0) {
            GameScreen.mode2 = 0;
            ActorLogic.handleEvent(GameScreen.leftPanel, 23, -1);
            GameUtils.setCameraState(-2, -1, false);
            // The player is reset to state 0 only in the chapter equal to keyCodesB[0], and only
            // when it is not in state 31.
            if (GameScreen.chapter == GameScreen.keyCodesB[0] && GameScreen.gameState.state != 31) {
                SpriteLogic.setEntityState(GameScreen.gameState, 0);
            }
            GameScreen.gameState.finished = false;
            GameScreen.gameState.disabled = false;

            setGameState(0);
            if (GameScreen.gameState.animator.getTrackIndex() == 24 ||
                    GameScreen.gameState.animator.getTrackIndex() == 25) {
                GameScreen.transitioning = true;
            }
            GameCanvas.onStart();
        } else {
            GameCanvas.onStart();
        }
    }

    /**
     * Records a new scene state. The previous state is kept in lastSceneState on a real change,
     * except when entering state 3, so a cleanup through resetCinematicState keeps the state from
     * before it. Entering state 2 sends the camera actor event 22.
     */
    static void setGameState(
            int state) {
        if (state != 3 && GameScreen.sceneState != state) {
            GameScreen.lastSceneState = GameScreen.sceneState;
        }
        switch (state) {
            case 0: {
                GameCanvas.onStart();
                break;
            }

            case 2: {
                ActorLogic.handleEvent(GameScreen.leftPanel, 22, -1);
                break;
            }

            default:
                break;
        }
        GameScreen.sceneState = state;
    }

    /**
     * Requests a notice of an id and kind. A repeat of the notice already showing is ignored, and
     * while a kind 0 notice holds the display only another kind 0 is taken. Kind 0 also sets
     * Actor.isInitialized, which stops updateCameraFollow.
     */
    public static void queueTransition(
            int noticeId,
            int kind) {
        if (GameScreen.noticeKind == kind && GameScreen.noticeId == noticeId) {
            return;
        }
        if (GameScreen.noticeKind == 0 && kind != 0) {
            return;
        }
        if (kind == 0) {
            Actor.isInitialized = true;
        }
        switch (GameScreen.noticeKind) {
            case 0: {
                // A kind 0 notice already showing with a non-idle state is moved to state 4, and
                // the new request waits in the queued fields. If the display is idle, the new
                // notice loads at once.
                if (GameScreen.noticeState != 0) {
                    GameScreen.noticeState = 4;
                    GameScreen.queuedNoticeId = noticeId;
                    GameScreen.queuedNoticeKind = kind;
                } else {
                    GameScreen.noticeKind = kind;
                    GameScreen.loadLevel(noticeId);
                }
                break;
            }

            default: {
                // Put the request in the first free slot of the ring queue
                int i = 0;
                // When all five slots are taken, the request is dropped.
                while (i < 5) {
                    if (GameScreen.noticeQueueIds[(GameScreen.noticeQueueHead + i) %
                            5] == -1) {
                        GameScreen.noticeQueueIds[(GameScreen.noticeQueueHead + i) %
                                5] = noticeId;
                        GameScreen.noticeQueueKinds[(GameScreen.noticeQueueHead + i) %
                                5] = kind;
                        break;
                    }
                    i++;
                }
                // The head of the queue is shown straight away if the display is idle, or if it is
                // paused (6) or resuming (7) and savedNoticeState is still 0. The paused case
                // reapplies the pause and sets savedNoticeState to 1, so only one notice starts
                // during that pause.
                if (GameScreen.noticeState == 0) {
                    GameScreen.noticeKind = GameScreen.noticeQueueKinds[GameScreen.noticeQueueHead];
                    GameScreen.loadLevel(GameScreen.noticeQueueIds[GameScreen.noticeQueueHead]);
                } else if (GameScreen.noticeState == 6 && GameScreen.savedNoticeState == 0) {
                    GameScreen.noticeKind = GameScreen.noticeQueueKinds[GameScreen.noticeQueueHead];
                    GameScreen.loadLevel(GameScreen.noticeQueueIds[GameScreen.noticeQueueHead]);
                    setCinematicPaused(GameScreen.noticePaused);
                    GameScreen.savedNoticeState = 1;
                } else if (GameScreen.noticeState == 7 && GameScreen.savedNoticeState == 0) {
                    GameScreen.noticeKind = GameScreen.noticeQueueKinds[GameScreen.noticeQueueHead];
                    GameScreen.loadLevel(GameScreen.noticeQueueIds[GameScreen.noticeQueueHead]);
                }
                break;
            }
        }
    }

    /**
     * Pauses or resumes the notice display: pausing sets state 6 and keeps the earlier state in
     * savedNoticeState, and resuming sets state 7.
     */
    private static void setCinematicPaused(
            boolean paused) {
        GameScreen.noticePaused = paused;
        if (paused) {
            // The earlier state is not overwritten when the display is already paused or resuming,
            // so repeated pauses keep the first saved state.
            if (GameScreen.noticeState != 6 && GameScreen.noticeState != 7) {
                GameScreen.savedNoticeState = GameScreen.noticeState;
            }
            GameScreen.noticeState = 6;
        } else {
            GameScreen.noticeState = 7;
            GameCanvas.onStart();
        }
    }

    /**
     * Moves the notice display into a state and reloads its timer. For states 1 and 3 the duration
     * is reset from the notice kind: 5000 by default, 3000 for kind 0 and noticeCustomDuration for
     * kind 2, while kind 3 sets noticeHeld.
     */
    public static void setFadeState(
            int state) {
        switch (state) {
            // State 1 falls through into state 3's duration setup after resetting noticeY.
            case 1: {
                GameScreen.noticeY = SpriteConstants.defaultBottomY;
            }

            case 3: {
                GameScreen.noticeDuration = 5000;
                switch (GameScreen.noticeKind) {
                    case 0: {
                        GameScreen.noticeDuration = 3000;
                        break;
                    }

                    case 2: {
                        GameScreen.noticeDuration = GameScreen.noticeCustomDuration;
                        break;
                    }

                    case 3: {
                        GameScreen.noticeHeld = true;
                        break;
                    }

                    default: {
                        break;
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
        // For other states the timer gets whatever duration was last set.
        GameScreen.noticeTimer = GameScreen.noticeDuration;
        GameScreen.noticeState = state;
    }

    /**
     * Returns the notice display to idle with no current notice and empties all five queue slots.
     */
    public static void resetTransitions() {
        GameScreen.noticeY = SpriteConstants.defaultBottomY;
        GameScreen.noticeState = 0;
        GameScreen.noticeId = -1;
        GameScreen.noticeKind = -1;
        int i = 0;
        while (i < 5) {
            GameScreen.noticeQueueIds[i] = -1;
            i++;
        }
        GameScreen.noticeQueueHead = 0;
    }

    /**
     * Plays sound 0 when music or sound is already playing, through SoundPlayer if sound is
     * enabled and through startSound otherwise. It then sets the load steps and requests state 14.
     */
    public static void finishTransition() {
        if (GameScreen.isMusicPlaying() ||
                GameScreen.isSoundPlaying()) {
            if (SpriteConstants.soundEnabled) {
                SoundPlayer.playSound(0, 1, 1, 100, 1);
            } else {
                GameScreen.startSound(0, 1, false, 1);
            }
        }
        GameScreen.loadStep = 11;
        GameScreen.loadStep2 = 4;
        GameUtils.requestState(14);
    }

    /**
     * Switches the text state. Leaving state 2 sets blinkTimer to 15.
     */
    public static void setTextState(
            int state) {
        switch (GameScreen.menuSelect) {
            case 2: {
                GameScreen.blinkTimer = 15;
                break;
            }

            default: {
                break;
            }
        }
        GameScreen.menuSelect = state;
    }

    /**
     * Clears the timer started by command 191 and its errorState.
     */
    public static void resetTimer() {
        GameScreen.startTime = 0L;
        GameScreen.errorState = 0;
    }
}
