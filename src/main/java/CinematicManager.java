/*
 * Runs the level's scripted cinematics, and the camera, HUD and tile queries that go with them,
 * through static methods over shared fields in GameState, Actor and Config. loadCinematicData
 * indexes a packed byte buffer into per-track arrays. beginCinematic, startCinematicGroup or
 * startTrackOfCinematic then call startTrack to bind each track to its camera, actor or object.
 * updateTrack walks the key frames, runs their opcodes and moves the bound target between them;
 * updateBackgroundCinematics calls it for started tracks outside the running cinematic. Many
 * opcodes forward to runCommand, which also dispatches conditions, dialogs, transitions, quick
 * time events, battle zones and level loads. Track indices are global, found by summing
 * trackCounts of earlier cinematics, so loadCinematicData must run before any start or stop call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Manages cinematic playback, camera control, HUD drawing and tile queries.
 * All methods are static and work on the shared state in GameState.
 */
public class CinematicManager {

    /**
     * Clears the given bits in one collision cell at cell coordinates. It does nothing unless
     * Config.editableCollision is set, the only case in which checkCellType reads
     * GameState.collisionMap, and it silently ignores coordinates outside the layer 1 tile grid.
     */
    public static void clearCellFlags(int nPosX, int nPosY, int nFlagsToClear) {
        if (Config.editableCollision) {
            if (nPosX < 0 || nPosY < 0 || nPosX >= Animator.getTilesWide(1) || nPosY >= Animator.getTilesHigh(1)) {
                //Error: Trying to modify outside of array
                return;
            }
            // Row-major index into the collision map: with a grid 20 tiles wide, cell (3, 2) is 3
            // + 2 * 20 = 43.
            int iIdx = nPosX + (nPosY * Animator.getTilesWide(1));
            // ANDing with the complement keeps every other bit: a cell holding 6 cleared with 2
            // becomes 4. checkCellType compares whole values, so what remains must equal the
            // queried type exactly to match.
            GameState.collisionMap[iIdx] &= ~nFlagsToClear;
        }
    }

    /**
     * Draws the day clock hand, clipped to the quadrants it sweeps through.
     */
    public static void drawClock() {
        // Reads the hand position that updateClockHand writes, so that method must run first. Each
        // setClip and drawFrame pair draws the same dial frame 83 again under a different
        // rectangle, so the visible area is the union of the clips. With the hand low on the left
        // only a strip shows. High on the left, the whole lower left shows plus a band. Right of
        // centre, the whole left column shows plus an upper right strip.
        if (GameState.clockHandX <= GameState.clockCenterX) {
            // Hand left of centre and below it: a single clip runs from the hand's x to a little
            // past the centre, and from the hand's y down to below the dial.
            if (GameState.clockHandY > GameState.clockCenterY) {
                // Keeps the hand at most 37 pixels (40 - 3) below the centre while it is left of
                // centre. This also changes the shared clockHandY that later drawing reads; with
                // the centre at 45 the cap is y 82.
                if (GameState.clockHandX < GameState.clockCenterX && GameState.clockHandY > GameState.clockCenterY + 40 - 3) {
                    GameState.clockHandY = GameState.clockCenterY + 40 - 3;
                }
                // The x term subtracts and adds 3, so the clip starts exactly at the hand's x, and
                // the width reaches 11 pixels past the centre. Example: hand (20, 70) with centre
                // (45, 45) gives a clip at (20, 70) that is 36 wide and 25 tall.
                ImageEffects.setClip(GameState.clockHandX - 3 + 3, GameState.clockHandY,
                        GameState.clockCenterX - GameState.clockHandX + 3 + 8,
                        GameState.clockCenterY + 40 - GameState.clockHandY + 10);
                GameState.sprites[7].drawFrame(ImageEffects.graphics, 83, ScreenLayout.originX + Config.hudClockOffsetX,
                        ScreenLayout.originY + Config.hudClockOffsetY, 0);
            } else {
                // Hand in the upper left: the whole lower left quadrant, 43 wide and 41 tall from
                // the centre row down, is revealed first so the part already swept stays visible.
                ImageEffects.setClip(GameState.clockCenterX - 40 - 3, GameState.clockCenterY, 43, 41);
                GameState.sprites[7].drawFrame(ImageEffects.graphics, 83, ScreenLayout.originX + Config.hudClockOffsetX,
                        ScreenLayout.originY + Config.hudClockOffsetY, 0);
                // Then the band above the centre is revealed, from the dial's left edge (centre x
                // - 43) to the hand's x and from the hand's y down to the centre. Example: centre
                // (45, 45) and hand (30, 10) give a clip at (2, 10) that is 28 wide and 35 tall.
                ImageEffects.setClip(GameState.clockCenterX - 40 - 3, GameState.clockHandY,
                        GameState.clockHandX - (GameState.clockCenterX - 40 - 3),
                        GameState.clockCenterY - GameState.clockHandY);
                GameState.sprites[7].drawFrame(ImageEffects.graphics, 83, ScreenLayout.originX + Config.hudClockOffsetX,
                        ScreenLayout.originY + Config.hudClockOffsetY, 0);
            }
        } else {
            // Hand right of centre: the left column of the dial, from 43 pixels above the centre,
            // is revealed whole, and Config.clockClipOffsetY and clockClipExtraWidth adjust this
            // rectangle per configuration. The height is the absolute centre y plus 44, which is
            // 89 with the centre at 45.
            ImageEffects.setClip(GameState.clockCenterX - 40 - 3, GameState.clockCenterY - 40 - 3 + Config.clockClipOffsetY,
                    43 + Config.clockClipExtraWidth, GameState.clockCenterY + 40 + 3 + 1);
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 83, ScreenLayout.originX + Config.hudClockOffsetX,
                    ScreenLayout.originY + Config.hudClockOffsetY, 0);
            // Then the upper right strip is revealed, from the centre x to 3 pixels past the hand
            // and from the dial's top to 2 pixels below the hand. Example: centre (45, 45) and
            // hand (70, 20) give a clip at (45, 2) that is 28 wide and 20 tall.
            ImageEffects.setClip(GameState.clockCenterX, GameState.clockCenterY - 40 - 3,
                    GameState.clockHandX - GameState.clockCenterX + 3,
                    GameState.clockHandY - (GameState.clockCenterY - 40 - 3) + 2);
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 83, ScreenLayout.originX + Config.hudClockOffsetX,
                    ScreenLayout.originY + Config.hudClockOffsetY, 0);
        }
        // Restores the full 480 by 360 clip before the label is drawn, since the hand clips above
        // would otherwise cut it off.
        ImageEffects.setClip(0, 0, 480, 360);
        // The label joins string 144 with a phase name. dayPhase is 1-based and syncDayCounter
        // keeps it at least 1, so phase 1 selects string 156 and phase 3 selects string 158.
        GameState.sprites[2].drawString(ImageEffects.graphics,
                GameUtil.getString(144) + " " + GameUtil.getString(156 + (GameState.dayPhase - 1)), 80, 75, 36);
    }

    /**
     * Converts pixel coordinates to cells by dividing by 24 and reports solid when the cell type
     * is 6 or 7. Integer division truncates toward zero, so pixel x from -23 to -1 maps to cell 0,
     * not -1, and is checked inside the grid rather than taking the out-of-bounds rule.
     */
    public static boolean isSolidAt(int nPixelX, int nPixelY) {
        return (checkCellType(nPixelX / 24, nPixelY / 24, 6)
                || checkCellType(nPixelX / 24, nPixelY / 24, 7));
    }

    /**
     * Starts a single track of a cinematic by turning the cinematic index and local track number
     * into a global track index. Unlike beginCinematic it leaves the running range, game state and
     * player alone, so updateBackgroundCinematics drives the track.
     */
    static void startTrackOfCinematic(int nCinematicIndex, int nMCIndex, boolean bLoop) {
        int nGlobalCinematicIndex = 0;
        // Tracks are stored back to back per cinematic, so the first track of cinematic n follows
        // all tracks of cinematics 0 to n-1. Example: trackCounts {3, 2, 4}, cinematic 2, track 1
        // gives 3 + 2 + 1 = 6.
        for (int iCinematic = 0; iCinematic < nCinematicIndex; iCinematic++) {
            nGlobalCinematicIndex += GameState.trackCounts[iCinematic];
        }

        CinematicManager.startTrack(nGlobalCinematicIndex + nMCIndex, bLoop);
        // Clears the hold, the pending quick time event cinematic and the weather flags, as
        // beginCinematic and startCinematicGroup also do when they start tracks.
        GameState.holdCinematic = false;
        GameState.pendingQteCinematic = false;
        GameState.weatherFlags = 0;
    }

    /**
     * Changes the tracks of one cinematic.
     * @param nCinematicID Id of the cinematic.
     * @param bWaitUntilEnd 0 resets the tracks, 1 stops them, 2 marks them started again.
     * @return True if successful. False if it does not exist.
     */
    static boolean stopCinematicById(int nCinematicID, int bWaitUntilEnd) {
        // The background id is cleared before the search, so even after an unknown id
        // startBackgroundCinematic will accept the last background cinematic again.
        GameState.backgroundCinematicId = -1;
        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            // Only the first cinematic with a matching id is changed. The mode value goes
            // unchanged to setCinematicTrackMode, which also moves the running track range onto
            // this cinematic.
            if (GameState.cinematicIds[iCinematic] == nCinematicID) {
                CinematicManager.setCinematicTrackMode(iCinematic, bWaitUntilEnd);
                ImageEffects.logMessage("Stop Cinematic Track " + iCinematic);
                return true;
            }
        }
        ImageEffects.logMessage("Fail to Stop Cinematic");
        return false;
    }

    /**
     * Returns control to the player without touching cinematicDepth; the callers that skip a
     * cinematic zero cinematicDepth themselves right after. Event 23 is the one stopCinematic and
     * resetTrack also send on release, the counterpart of event 22 sent by setGameState(2) and
     * startTrack.
     */
    static void resumeFromCinematic() {
        ObjectLogic.handleEvent(GameState.cameraActor, 23, -1, -1);
        GameUtil.setSoftKeys(-2, -1, false);
        GameState.player.setState2(0);
        // setGameState(0) records the state being left, so it can be read back from
        // previousGameState.
        CinematicManager.setGameState(0);
        GameState.player.dead = false;
        GameState.player.locked = false;
        ImageEffects.logMessage("resume from cinematic 1");
    }

    /**
     * Moves the player and the camera actor by the same 8.8 fixed point amounts, so the player
     * keeps its place on screen while the view scrolls. updatePanFromInput passes 7680 (30 pixels)
     * per axis.
     */
    static void panCamera(int speedX, int speedY) {
        GameState.player.posX += speedX;
        GameState.player.posY += speedY;
        GameState.cameraActor.posX += speedX;
        GameState.cameraActor.posY += speedY;

        // Adding 128 before the right shift by 8 rounds to the nearest whole pixel: 1407 (about
        // 5.496 pixels) becomes 5 and 1408 (5.5 pixels) becomes 6.
        Animator.setLayerPosition(Config.mainLayer, GameState.cameraActor.posX + 128 >> 8, GameState.cameraActor.posY + 128 >> 8);
        if (GameState.farLayerEnabled[GameState.currentLevel]) {
            final int x = Animator.getLayerX(Config.mainLayer);
            // The far layer is moved only when the main layer x differs from lastLayerX, the layer
            // 1 x that updateCamera saved before its own scroll. The far layer stays at y 0.
            if (!Config.noFarLayer && x != GameState.lastLayerX) {
                // The camera x is halved before rounding: a camera x of 25600 (100 pixels) puts
                // the far layer at x 50.
                Animator.setLayerPosition(Config.farLayer, (GameState.cameraActor.posX >> 1) + 128 >> 8, 0);
            }
        }
    }

    /**
     * Clears bit 2 of a track's flags, the bit startTrack sets when looping is requested, so
     * updateBackgroundCinematics resets the track at its end instead of starting it again. Bit 1,
     * which enables movement between key frames, is kept.
     */
    static void clearTrackPaused(int nMCIndex) {
        GameState.trackFlags[nMCIndex] &= ~2;
    }

    /**
     * Points the running track range at one cinematic, then applies the mode to each of its
     * tracks. runningCinematicIndex becomes -1 while runningTrackStart and runningTrackCount are
     * set, so afterwards updateBackgroundCinematics skips exactly these tracks.
     */
    static void setCinematicTrackMode(int nCinematicIndex, int bWaitUntilEnd) {
        GameState.runningCinematicIndex = -1;

        int nGlobalCinematicIndex = 0;
        for (int iCinematic = 0; iCinematic < nCinematicIndex; iCinematic++) {
            nGlobalCinematicIndex += GameState.trackCounts[iCinematic];
        }

        GameState.runningTrackStart = nGlobalCinematicIndex;
        GameState.runningTrackCount = GameState.trackCounts[nCinematicIndex];
        for (int iMC = 0; iMC < GameState.runningTrackCount; iMC++) {
            switch (bWaitUntilEnd) {
                case 0: {
                    // Mode 0 fully releases each track through resetTrack, including its bound
                    // actor and object.
                    CinematicManager.resetTrack(GameState.runningTrackStart + iMC);
                    break;
                }
                case 1: {
                    // Mode 1 only clears the started flag, so the track stops updating but keeps
                    // its actor, pointer and timer for a later mode 2.
                    GameState.trackStarted[GameState.runningTrackStart + iMC] = false;
                    break;
                }
                case 2: {
                    // Mode 2 sets the flag again without resetting pointer or timer, so a track
                    // stopped with mode 1 continues from the key frame it had reached. Any other
                    // mode value leaves the tracks untouched.
                    GameState.trackStarted[GameState.runningTrackStart + iMC] = true;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * ORs bits into one collision cell, with the same editableCollision gate and silent bounds
     * check as clearCellFlags. Setting 2 on a cell holding 4 stores 6, which checkCellType then
     * matches only for type 6, not for 2 or 4.
     */
    public static void setCellFlags(int nPosX, int nPosY, int nBitsToSet) {
        if (Config.editableCollision) {
            if (nPosX < 0 || nPosY < 0 || nPosX >= Animator.getTilesWide(1) || nPosY >= Animator.getTilesHigh(1)) {
                //Error: Trying to modify outside of array
                return;
            }
            int iIdx = nPosX + (nPosY * Animator.getTilesWide(1));
            GameState.collisionMap[iIdx] |= nBitsToSet;
        }
    }

    /**
     * Only raises cameraUpdateRequested until clearCameraUpdate lowers it. While it is set,
     * updateCamera runs even when the camera is otherwise idle and applies shake offsets from
     * shakeIntensity on every call.
     */
    static void requestCameraUpdate(int nTime) {
        GameState.cameraUpdateRequested = true;
    }

    /**
     * Handles skipping and the end of the running cinematic.
     */
    static void updateCinematic() {
        // Clears the pending key on every call unless it holds 29, which is left in place.
        if (GameState.pendingKey != 29) {
            GameState.pendingKey = 0;
        }
        GameState.skippingCinematic = false;
        // Skipping needs both a skippable cinematic, as set by startCinematic, and a skip press.
        // With a skip target the running cinematic is torn down and the target started directly.
        if (GameState.cinematicSkippable && GameState.skipPressed) {
            GameState.pendingKey = 0;
            if (GameState.skipCinematicId != -1) {
                GameState.skippingCinematic = true;
                stopCinematic();
                resumeFromCinematic();
                // resumeFromCinematic does not touch cinematicDepth, so it is zeroed here.
                // Otherwise the nesting count would stay raised, and a later endCinematic would
                // not restore the player.
                GameState.cinematicDepth = 0;
                GameState.skippingCinematic = false;
                // The skip target starts as a non-skippable cinematic, so it cannot be skipped in
                // turn.
                startCinematic(GameState.skipCinematicId, false);
                ImageEffects.logMessage("Skipped at Cinematic");
                return;
            }
            // Run the cinematic to its end without drawing
            boolean bDone = false;
            // With fastForwarding set, runCommand leaves out sounds (116), camera shake (136) and
            // event flag 4 (178). The remaining frames run in a tight loop, so the game state ends
            // as if the cinematic had played through.
            GameState.fastForwarding = true;
            while (!bDone) {
                bDone = GameState.updateCinematicFrame();
            }
            // Order matters: stopCinematic resets the tracks and sets game state 3 before
            // endCinematic lowers the depth and puts the game back in state 0.
            stopCinematic();
            GameState.fastForwarding = false;
            endCinematic();
            GameState.skippingCinematic = false;
            // runCommand 128 sets pendingQteCinematic for quick time event types 8, 9 and 10; the
            // cinematic in qteCinematicId starts only after the current one has ended.
            if (GameState.pendingQteCinematic) {
                runCommand(100, 0, GameState.qteCinematicId, -1, -1);
            }
            return;
        }
        // holdCinematic freezes the cinematic without advancing it. runCommand 127 sets it for
        // quick time event types 7 and 11, and beginCinematic, startCinematicGroup and
        // startTrackOfCinematic clear it.
        if (GameState.holdCinematic) {
            return;
        }
        // A forced end comes from runCommand 195 after runCommand 137 blocked a lethal hit. The
        // cinematic is fast-forwarded like a skip, then screen effect 1 plays and the player gets
        // animation 22.
        if (GameState.forceCinematicEnd) {
            boolean bDone = false;
            GameState.fastForwarding = true;
            while (!bDone) {
                bDone = GameState.updateCinematicFrame();
            }
            stopCinematic();
            ScreenEffects.playEffect(1);
            GameState.fastForwarding = false;
            endCinematic();
            GameState.skippingCinematic = false;
            GameState.forceCinematicEnd = false;
            GameState.player.animation.setAnimation(22, 1);
            return;
        }
        // Normal path: one frame per call, and the cinematic ends when updateCinematicFrame
        // reports it finished.
        if (GameState.updateCinematicFrame()) {
            stopCinematic();
            endCinematic();
            GameState.skippingCinematic = false;
            if (GameState.pendingQteCinematic) {
                runCommand(100, 0, GameState.qteCinematicId, -1, -1);
                // After the quick time event result cinematic starts, one frame of it is run at
                // once with camera position logging enabled.
                GameState.cameraLogEnabled = true;
                GameState.updateCinematicFrame();
            }
        }
    }

    /**
     * Draws the health bar and, once upgrade 0 is unlocked and the power bar is not hidden, the
     * power bar. Each fill is a full-width frame shifted left by its empty share and cut by a clip
     * starting at x 83, so only the filled part shows inside the bar.
     */
    public static void drawStatusBars(int nX, int nY, int nPower, int nHealth) {
        int nFrame = 103;
        int nWidth = 58;
        // The upgrades are tested in falling order (9, 7, 5, 3), so the highest unlocked tier
        // wins: a player with upgrades 3 and 7 gets frame 106 and width 101. With none of them the
        // bar uses frame 103 and width 58.
        if (EventHandler.isUpgradeUnlocked(9)) {
            nFrame = 107;
            nWidth = 116;
        } else if (EventHandler.isUpgradeUnlocked(7)) {
            nFrame = 106;
            nWidth = 101;
        } else if (EventHandler.isUpgradeUnlocked(5)) {
            nFrame = 104;
            nWidth = 87;
        } else if (EventHandler.isUpgradeUnlocked(3)) {
            nFrame = 105;
            nWidth = 72;
        }
        // nOffset is the difference from the widest bar of 116 and shifts the fill frame so its
        // right end lines up with the current bar width: width 72 gives an offset of 44.
        int nOffset = 116 - nWidth;
        // The clip is the bar width plus 2 pixels; whatever the shifted fill frame places left of
        // x 83 is cut off.
        ImageEffects.setClip(83, 31, nWidth + 2, 18);
        GameState.sprites[7].drawFrame(ImageEffects.graphics, nFrame, ScreenLayout.originX + Config.healthBarOffsetX,
                ScreenLayout.originY + Config.healthBarOffsetY, 0);
        // Low health blinks
        if (nHealth * 5 < GameState.player.maxHealth) {
            // Health under a fifth of the maximum uses the animated frame: with maxHealth 100, 19
            // blinks and 20 does not. The fill is shifted left by the bar's empty share plus
            // nOffset. Example: width 58, maxHealth 100, health 50 gives 58 - 29 = 29 empty, plus
            // offset 58, so the frame is drawn 87 pixels left of its base. Integer division rounds
            // the filled share down.
            GameState.sprites[7].drawAnimFrame(ImageEffects.graphics, 28,
                    ImageEffects.frameCounter % GameState.sprites[7].getFrameCount(28),
                    ScreenLayout.originX + Config.healthBarOffsetX - nOffset
                            - (nWidth - nHealth * nWidth / GameState.player.maxHealth),
                    ScreenLayout.originY + Config.healthBarOffsetY, 0);
        } else {
            // Same shift as the blinking case, drawn as the still frame 55.
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 55,
                    ScreenLayout.originX + Config.healthBarOffsetX - nOffset
                            - (nWidth - nHealth * nWidth / GameState.player.maxHealth),
                    ScreenLayout.originY + Config.healthBarOffsetY, 0);
        }
        // powerBarHidden also hides the clock in drawHud and switches the HUD overlay frame there.
        if (EventHandler.isUpgradeUnlocked(0) && !Actor.powerBarHidden) {
            ImageEffects.setClip(83, 47, 118, 18);
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 108, ScreenLayout.originX + Config.powerBarOffsetX,
                    ScreenLayout.originY + Config.powerBarOffsetY, 0);
            // A full charge uses animated frame 26, stepping with the global frame counter modulo
            // its frame count.
            if (Actor.charge == Actor.chargeMax) {
                SpriteSheet sheet = GameState.sprites[7];
                Graphics graphics = ImageEffects.graphics;
                int nAnimFrame = ImageEffects.frameCounter % GameState.sprites[7].getFrameCount(26);
                int nBarX = ScreenLayout.originX + Config.powerBarOffsetX;
                // The power fill always spans 116 pixels: power 58 of chargeMax 116 draws the
                // frame 116 - 58 = 58 pixels left of its base.
                sheet.drawAnimFrame(graphics, 26, nAnimFrame, nBarX - (116 - nPower * 116 / Actor.chargeMax),
                        ScreenLayout.originY + Config.powerBarOffsetY, 0);
            } else {
                SpriteSheet sheet = GameState.sprites[7];
                Graphics graphics = ImageEffects.graphics;
                int nBarX = ScreenLayout.originX + Config.powerBarOffsetX;
                sheet.drawFrame(graphics, 56, nBarX - (116 - nPower * 116 / Actor.chargeMax),
                        ScreenLayout.originY + Config.powerBarOffsetY, 0);
            }
        }
        // Restores the full clip so later drawing is not cut to the bar.
        ImageEffects.setClip(0, 0, 480, 360);
    }

    /**
     * Shifts the player, the camera and selected actors up by the same 8.8 fixed point amount, so
     * their positions relative to one another do not change; all other actors stay where they are.
     * Layer 1 is then set from the camera, rounded to whole pixels.
     */
    public static void offsetVertical(int nAmount) {
        GameState.player.posY -= nAmount;
        ImageEffects.logMessage("when fall loop mc' y is:" + (GameState.player.posY + 128 >> 8));
        // Walks the list of all actors through nextInAll. && binds tighter than ||, so the test
        // reads: type 45, or type 21 with params[1] equal to 4.
        for (Actor actor = Actor.firstActor; actor != null; actor = actor.nextInAll) {
            if (actor.type == 45 || actor.type == 21 && actor.params[1] == 4) {
                actor.posY -= nAmount;
            }
        }
        GameState.cameraActor.posY -= nAmount;
        Animator.setLayerPosition(1, GameState.cameraActor.posX + 128 >> 8, GameState.cameraActor.posY + 128 >> 8);
    }

    /**
     * Looks the id up among actors of kind 3 and activates it on the player only when no battle
     * zone is active (battleZoneId -1); a request while a zone is active is ignored. A missing id
     * only logs.
     */
    static void enterBattleZone(int nBZoneID) {
        final Actor pZoneActor = Actor.findActorById(nBZoneID, 3);
        if (pZoneActor != null) {
            if (GameState.battleZoneId == -1) {
                GameState.player.activateZone(pZoneActor);
                GameState.player.updateZoneTargets();
            }
        } else {
            ImageEffects.logMessage(nBZoneID + " IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
        }
    }

    /**
     * Lays out a message: wraps it at width 262, splits the lines into pages of 3 through
     * paginateText, and restarts at the first page with no scroll.
     */
    static void showMessage(String sText) {
        GameState.messageText = sText;
        GameState.messageLinesPerPage = 3;
        GameState.messageLayout = GameState.sprites[2].wrapText(GameState.messageText, 262, 105);
        paginateText(GameState.messageText, GameState.messageLayout, GameState.messagePages, GameState.messageLinesPerPage);
        // paginateText writes the line count, padding lines included, into element 0 of
        // messagePages.
        GameState.messageLineCount = GameState.messagePages[0];
        GameState.messageScroll = 0;
        GameState.messagePage = 1;
        GameState.messageBox.setAnimation(9, 1);
    }

    /**
     * Moves the camera actor toward its target. Nothing happens while there is no target, a
     * cinematic track is interpolating the camera, or the camera is locked. The method also
     * returns early when the camera is not horizontal-only, not active, not shaking and no update
     * is requested.
     */
    static void updateCamera() {
        // Pass 1 moves once; pass 0, set below for a player with airTime over 46080 and a negative
        // comboCount, adds a second moveTowards call at the same speed.
        int nCameraPass = 1;
        if (GameState.cameraTarget != null && !GameState.cameraInterpolating && !Actor.cameraLocked) {
            if (!Actor.horizontalOnlyCamera && !GameState.cameraActive && GameState.shakeTime <= 0
                    && !GameState.cameraUpdateRequested) {
                return;
            }
            // 25600 is 100 in 8.8 fixed point; player state 7 doubles it to 51200.
            int nScrollSpeed = 25600;
            // Both targets are the followed actor's position minus the camera offset, in 8.8 fixed
            // point.
            int nTargetCamPosX = ImageEffects.fixedSub(GameState.cameraTarget.posX, GameState.cameraOffsetX);
            int nTargetCamPosY = ImageEffects.fixedSub(GameState.cameraTarget.posY, GameState.cameraOffsetY);

            // If following the player, adjust for jumps and turning
            if (GameState.cameraTarget == GameState.player) {
                if (GameState.player.state == 7) {
                    nScrollSpeed = 51200;
                }
                // When following the player, airTime is subtracted from the target y and then
                // 23040 (90 pixels) more, so the target rises as airTime grows.
                nTargetCamPosY = ImageEffects.fixedSub(nTargetCamPosY - GameState.cameraTarget.airTime, 23040);
                // Above 46080 (180 pixels) of airTime with a negative comboCount, the target moves
                // back down by 180 pixels and the second move pass is enabled. Example: airTime
                // 51200 gives y - 51200 - 23040 + 46080 = y - 28160.
                if (GameState.player.airTime > 46080 && GameState.player.comboCount < 0) {
                    nTargetCamPosY += 46080;
                    nCameraPass = 0;
                }
                if (!GameState.player.dead) {
                    // When the player faces away from cameraFacing, turnTimer counts down by
                    // frameTime before the camera takes the new facing. State 7 zeroes the timer
                    // first, so the switch happens on this call. State 0 keeps the turn pending
                    // for as long as it lasts.
                    if (GameState.player.facing != GameState.cameraFacing) {
                        if (GameState.player.state == 7) {
                            GameState.turnTimer = 0;
                        }
                        GameState.turnTimer -= ImageEffects.frameTime;
                        if (GameState.player.state == 0) {
                            GameState.turnInProgress = true;
                        } else if (GameState.turnTimer > 0) {
                            GameState.turnInProgress = true;
                        } else {
                            GameState.cameraFacing = GameState.player.facing;
                            GameState.turnInProgress = false;
                        }
                    } else {
                        // With matching facing the timer goes back to 100, so every new turn waits
                        // the full 100 units of frameTime.
                        GameState.turnTimer = 100;
                        GameState.turnInProgress = false;
                    }
                    // cameraLeadX is recomputed only when no turn is pending, so during the delay
                    // the camera keeps the lead of the old facing. Facing 1 puts the target 11520
                    // (45 pixels) further right; any other facing puts it 45 pixels further left.
                    if (!GameState.turnInProgress) {
                        if (GameState.cameraFacing == 1) {
                            GameState.cameraLeadX = ImageEffects.fixedAdd(nTargetCamPosX, 11520);
                        } else {
                            GameState.cameraLeadX = ImageEffects.fixedSub(nTargetCamPosX, 11520);
                        }
                    }
                    // While the player is not dead, the x target comes from cameraLeadX even on
                    // calls that did not recompute it.
                    nTargetCamPosX = GameState.cameraLeadX;
                }
            }
            // Horizontal-only mode, a hanging player or a disabled player centres the player:
            // camera x = player x minus half the view width. Example: viewWidth 480 gives player x
            // - 61440.
            if (Actor.horizontalOnlyCamera || GameState.player.isHanging() || GameState.player.disabled) {
                nTargetCamPosX = GameState.player.posX - (GameState.viewWidth >> 1 << 8);
            }

            // If in battle zone, constrain to battle zone hitbox
            if (GameState.battleZoneId != -1) {
                // The zone's hitBox bounds the target: [0] and [2] limit x, [1] and [3] limit y,
                // and the view size in fixed point is subtracted at the far edges. The far edge is
                // tested last, so a zone narrower than the view leaves the camera at hitBox[2]
                // minus the view width, left of hitBox[0].
                final Actor z = EntityLogic.getEntityById(GameState.battleZoneId);
                if (z != null) {
                    if (nTargetCamPosX < z.hitBox[0]) {
                        nTargetCamPosX = z.hitBox[0];
                    }
                    if (nTargetCamPosX + (GameState.viewWidth << 8) > z.hitBox[2]) {
                        nTargetCamPosX = z.hitBox[2] - (GameState.viewWidth << 8);
                    }
                    if (nTargetCamPosY < z.hitBox[1]) {
                        nTargetCamPosY = z.hitBox[1];
                    }
                    if (nTargetCamPosY + (GameState.viewHeight << 8) > z.hitBox[3]) {
                        nTargetCamPosY = z.hitBox[3] - (GameState.viewHeight << 8);
                    }
                }
            }
            // ... otherwise constrain to start / end of map
            else if (nTargetCamPosX < GameState.mapStartX) {
                // Outside a battle zone only x is clamped, between mapStartX and mapEndX minus
                // 122880 (480 pixels); y is left free.
                nTargetCamPosX = GameState.mapStartX;
            } else if (nTargetCamPosX > GameState.mapEndX - 122880) {
                nTargetCamPosX = GameState.mapEndX - 122880;
            }

            int nPxShakX;
            int nPxShakY;
            // Shake applies while shakeTime is positive or an update is requested. Each call
            // lowers shakeTime by one, so it counts calls, not milliseconds.
            if (GameState.shakeTime <= 0 && !GameState.cameraUpdateRequested) {
                nPxShakX = 0;
                nPxShakY = 0;
            } else {
                GameState.shakeTime--;
                // Each axis gets randomRange(0, 2 * intensity) minus intensity whole pixels,
                // shifted into fixed point, so the offsets centre on the target; intensity 3 gives
                // offsets of about -3 to 3 pixels.
                nPxShakX = (ImageEffects.randomRange(0, GameState.shakeIntensity * 2) - GameState.shakeIntensity) << 8;
                nPxShakY = (ImageEffects.randomRange(0, GameState.shakeIntensity * 2) - GameState.shakeIntensity) << 8;
            }

            if (Actor.horizontalOnlyCamera) {
                // Ignore the vertical target
                nTargetCamPosY = Integer.MAX_VALUE;
                // In horizontal-only mode the scroll speed comes from Actor.speedScale, and
                // Actor.cameraSpeedY is zeroed.
                nScrollSpeed = Actor.speedScale;
                Actor.cameraSpeedY = 0;
            }
            // The shake offset is added to the target, not to the camera, so it passes through the
            // same moveTowards step as the rest of the motion; resolveTileCollision runs after the
            // first step.
            ObjectLogic.moveTowards(GameState.cameraActor, nTargetCamPosX + nPxShakX, nTargetCamPosY + nPxShakY, nScrollSpeed);
            GameUtil.resolveTileCollision();
            if (nCameraPass == 0) {
                ObjectLogic.moveTowards(GameState.cameraActor, nTargetCamPosX + nPxShakX, nTargetCamPosY + nPxShakY, nScrollSpeed);
            }

            // Scroll foreground layer
            GameState.lastLayerX = Animator.getLayerX(1);
            // The far layer test below compares Config.mainLayer's x with the layer 1 x saved just
            // before this move, so the far layer only moves on calls where that x changed.
            Animator.setLayerPosition(1, GameState.cameraActor.posX + 128 >> 8, GameState.cameraActor.posY + 128 >> 8);

            // Scroll background layer at half speed
            if (GameState.farLayerEnabled[GameState.currentLevel]) {
                // Same half-speed rule for the far layer as in panCamera.
                int x = Animator.getLayerX(Config.mainLayer);
                if (!Config.noFarLayer && x != GameState.lastLayerX) {
                    Animator.setLayerPosition(Config.farLayer, (GameState.cameraActor.posX >> 1) + 128 >> 8, 0);
                }
            }
            return;
        }
    }

    /**
     * Starts a cinematic that isn't looped and doesn't affect background.
     *
     * @param nCinematicID  id of the cinematic in the cinematic library.
     * @param bCanBeSkipped whether the player may skip it.
     * @return true if the cinematic was found and started.
     */
    static boolean startCinematic(int nCinematicID, boolean bCanBeSkipped) {
        // While the game is paused the id is only stored in pendingCinematicId and false is
        // returned; this method starts nothing in that case.
        if (Actor.gamePaused) {
            GameState.pendingCinematicId = nCinematicID;
            return false;
        }
        // Soft key 5 is offered only for skippable cinematics. The flag and soft keys are set
        // before the id lookup, so they stay changed even when the id is not found.
        GameState.cinematicSkippable = bCanBeSkipped;
        if (bCanBeSkipped) {
            GameUtil.setSoftKeys(-2, 5, false);
        } else {
            GameUtil.setSoftKeys(-2, -1, false);
        }

        // Only the first cinematic with the id starts, and beginCinematic receives its position in
        // cinematicIds, not the id.
        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            if (GameState.cinematicIds[iCinematic] == nCinematicID) {
                ImageEffects.logMessage("StartCinematicID    CINE ID STORAGE   " + nCinematicID);
                CinematicManager.beginCinematic(iCinematic);
                return true;
            }
        }
        ImageEffects.logMessage("Fail to Start Cinematic  : " + nCinematicID);
        return false;
    }

    public static void drawHud() {
        // Draws the HUD base frame 54 under a full clip, then one overlay: 118 in trapped mode,
        // shifted 3 pixels right and 3 up, else 109 with the power bar shown or 111 with it
        // hidden.
        ImageEffects.setClip(0, 0, 480, 360);
        GameState.sprites[7].drawFrame(ImageEffects.graphics, 54, ScreenLayout.originX + Config.hudClockOffsetX,
                ScreenLayout.originY + Config.hudClockOffsetY, 0);
        if (GameState.trappedMode) {
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 118, ScreenLayout.originX + Config.hudClockOffsetX + 3,
                    ScreenLayout.originY + Config.hudClockOffsetY - 3, 0);
        } else if (!Actor.powerBarHidden) {
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 109, ScreenLayout.originX + Config.hudClockOffsetX,
                    ScreenLayout.originY + Config.hudClockOffsetY, 0);
        } else {
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 111, ScreenLayout.originX + Config.hudClockOffsetX,
                    ScreenLayout.originY + Config.hudClockOffsetY, 0);
        }
        drawStatusBars(75, 25, Actor.charge, GameState.player.health);
        // The hand is recomputed just before drawClock, which reads the fields updateClockHand
        // writes; both are skipped while the power bar is hidden.
        if (!Actor.powerBarHidden) {
            updateClockHand();
            drawClock();
        }
        GameState.drawHudOverlay();
    }

    static void updateBackgroundCinematics() {
        // Steps every started track that lies outside the running cinematic's range, leaving the
        // running tracks to the cinematic's own frame update. Example: runningTrackStart 4 and
        // count 3 skip tracks 4, 5 and 6. Because && stops early, updateTrack is called only after
        // both tests pass.
        for (int iTrack = 0; iTrack < GameState.totalTracks; iTrack++) {
            if (GameState.trackStarted[iTrack]
                    && (iTrack < GameState.runningTrackStart || iTrack >= GameState.runningTrackStart + GameState.runningTrackCount)
                    && updateTrack(iTrack)) {
                // Looping tracks start over, others stop
                if ((GameState.trackFlags[iTrack] & 2) != 0) {
                    // A looping track starts again from its first key frame; startTrack keeps bit
                    // 2 set because bLoop is true.
                    startTrack(iTrack, true);
                } else {
                    // A finished one-shot track is released and the background id cleared, so the
                    // same background cinematic can be started again. Camera interpolation is
                    // turned off so updateCamera can move the camera again.
                    resetTrack(iTrack);
                    ImageEffects.logMessage("Background Cinematic " + iTrack + " Stopped");
                    GameState.backgroundCinematicId = -1;
                    GameState.cameraInterpolating = false;
                }
            }
        }
    }

    static void startTrack(int nCinematicMc, boolean bLoop) {
        // Resetting first releases any actor the track held from an earlier run before a new one
        // is bound.
        ImageEffects.logMessage("Starting track " + nCinematicMc);
        CinematicManager.resetTrack(nCinematicMc); // Reset to initial value

        // trackStarted lets updateBackgroundCinematics step the track while it lies outside the
        // running range.
        GameState.trackStarted[nCinematicMc] = true;
        //set timer to max and wait for cinematic to advance it
        GameState.trackTime[nCinematicMc] = -1;
        // -1 marks that no key frame has run yet; updateTrack stores the offset of each executed
        // key frame here.
        GameState.trackPrevOffset[nCinematicMc] = -1;

        // Set end data for this cinematic mc
        GameState.trackEndOffset[nCinematicMc] = GameState.trackOffsets[nCinematicMc + 1];
        // The end is the start of the next track. loadCinematicData stores one extra offset after
        // the last track, so nCinematicMc + 1 is also valid for the final track.
        GameState.trackSpeedX[nCinematicMc] = 0;
        GameState.trackSpeedY[nCinematicMc] = 0;

        // Skips the type and flags bytes of the track header.
        int nPoint = GameState.trackOffsets[nCinematicMc] + 2;

        // Type 1 binds the camera, 2 an actor and 3 an object; other types only set up the pointer
        // and flags.
        switch (GameState.trackTypes[nCinematicMc]) {
            case 1: // Camera
                //Add current position for relative set position movement
                GameState.cameraStartX = GameState.cameraActor.posX;
                GameState.cameraStartY = GameState.cameraActor.posY;
                // cameraMoveX and cameraMoveY hold the distance travelled since cameraStartX and
                // cameraStartY, scaled by 1024, while updateTrack interpolates the camera.
                GameState.cameraMoveX = 0;
                GameState.cameraMoveY = 0;
                GameState.cameraInterpolating = false;
                break;
            case 2: { // Character
                // Actor tracks carry an entity id right after the header, and findFirstEntity
                // returns the first entity with it. A missing actor leaves trackActors null, and
                // the actor opcodes in updateTrack then skip their effect.
                short sObjId = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                nPoint += 2;

                Actor pActor = EntityLogic.findFirstEntity(sObjId);
                ImageEffects.logMessage("Getting actor = " + sObjId);

                if (pActor != null) {
                    GameState.trackActors[nCinematicMc] = pActor;

                    if (EntityLogic.isEnemyType(pActor.type)) {
                        GameState.enemyInCinematic = true;
                    }

                    // zoneLocked stays set until resetTrack clears it; updateZoom does nothing
                    // while the player has it.
                    pActor.zoneLocked = true;
                    // Let the object know we are in a cinematic
                    if (pActor.type == -2 || pActor.type == 20 || pActor.type == 45
                            || pActor.type == 44 || pActor.type == 21 || EntityLogic.isEnemyType(pActor.type)) {
                        // Event 22 goes only to the listed types and to enemies; resetTrack later
                        // sends event 23 to the same actor.
                        ObjectLogic.handleEvent(pActor, 22, -1, -1);
                    }
                }
                break;
            }
            case 3: { // Background object
                short sObjId = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                nPoint += 2;
                GameState.trackObjects[nCinematicMc] = EntityLogic.findFirstEntity(sObjId);
                break;
            }
            default:
                break;
        }

        // Skips the key frame count, leaving the pointer on the first key frame's time.
        nPoint += 2;

        // updateTrack reads from this offset and sets it to -1 once the last key frame has run.
        GameState.trackPointers[nCinematicMc] = nPoint;
        // mark to repeat itself
        if (bLoop) {
            // Only bit 2 changes here; bit 1, which enables movement between key frames in
            // updateTrack, keeps its value from the data.
            GameState.trackFlags[nCinematicMc] |= 2;
        } else {
            // not repeating
            GameState.trackFlags[nCinematicMc] &= ~(2);
        }
    }

    /**
     * Reports whether bucket 1 holds a live type 45 actor whose params[1] is not 22, 23 or 25.
     * Removed and dead actors are passed over, and an empty bucket gives false.
     */
    static boolean hasActiveAnimatedObject() {
        Actor pActor = Actor.actorBuckets[1];
        while (pActor != null) {
            if (!pActor.removed && !pActor.dead) {
                if (pActor.type == 45 && pActor.params[1] != 22 && pActor.params[1] != 23 && pActor.params[1] != 25) {
                    return true;
                }
            }
            pActor = pActor.next;
        }
        return false;
    }

    /**
     * Copies wrapped lines into pages; an empty line starting with a double line break
     * fills the rest of the current page.
     */
    static void paginateText(String sText, short[] aLayout, short[] aPages, int nLinesPerPage) {
        // aLayout holds the line count at [0] and then, per line i, a start offset at [2i + 1] and
        // a length at [2i + 2]; aPages is filled with the same layout. nLineCount starts as the
        // input count and is adjusted for dropped and padding lines.
        int nLineCount = aLayout[0];
        // sLineStart holds the start offset of the previous input line, 0 before the first; the
        // double line break test reads the text from there.
        short sLineStart = 0;
        int nOut = 0;
        for (int iLine = 0; iLine < aLayout[0]; iLine++) {
            // A zero length marks an empty line, which is never copied. It has an effect only when
            // the text at sLineStart begins with two line breaks.
            if (aLayout[2 * iLine + 2] == 0) {
                if (sText.charAt(sLineStart) == '\n' && sText.charAt(sLineStart + 1) == '\n') {
                    // The last copied line's start moves 2 characters forward, and the empty line
                    // no longer counts.
                    aPages[2 * (nOut - 1) + 1] += 2;
                    nLineCount--;
                    // Padding lines of length 0 are added until the output count is a multiple of
                    // nLinesPerPage, so the next line opens a new page. Example: at 3 lines per
                    // page, 4 lines out gets 2 padding lines to make 6; with 3 out nothing is
                    // added.
                    while (nOut % nLinesPerPage != 0) {
                        aPages[2 * nOut + 1] = (short) (sLineStart + 2);
                        aPages[2 * nOut + 2] = 0;
                        nOut++;
                        nLineCount++;
                    }
                }
            } else {
                // Lines with text are copied unchanged.
                aPages[2 * nOut + 1] = aLayout[2 * iLine + 1];
                aPages[2 * nOut + 2] = aLayout[2 * iLine + 2];
                nOut++;
            }
            sLineStart = aLayout[2 * iLine + 1];
        }
        // Example: 5 input lines, one of them a paragraph break after 2 copied lines, at 3 per
        // page, give 5 - 1 + 1 = 5 entries: 2 lines and 1 padding on page one, then 2 lines on
        // page two.
        aPages[0] = (short) nLineCount;
    }

    /**
     * Places the clock hand on a circle of radius 39 around (45, 45). The angle runs from
     * ClockDial.startAngle across ClockDial.angleRange in proportion to how far GameState.day has
     * got through the current phase's duration.
     */
    public static void updateClockHand() {
        GameState.clockCenterX = 45;
        GameState.clockCenterY = 45;
        int nTime = GameState.day;
        // dayPhase is 1-based, so phase 1 reads phaseDurations[0].
        int nDuration = Actor.phaseDurations[GameState.dayPhase - 1];
        // Multiplying before dividing keeps precision: day 300 of a 1200 duration adds a quarter
        // of angleRange.
        GameState.clockAngle = ClockDial.startAngle + ClockDial.angleRange * nTime / nDuration;
        // cos and sin return fixed point values; multiplying by 39 and converting back gives a
        // whole-pixel offset of up to 39 from the centre.
        GameState.clockHandX = GameState.clockCenterX + ImageEffects.fixedToInt(ImageEffects.cos(GameState.clockAngle) * 39);
        GameState.clockHandY = GameState.clockCenterY + ImageEffects.fixedToInt(ImageEffects.sin(GameState.clockAngle) * 39);
    }

    /**
     * Lets a looping cinematic stop after its current run: its tracks lose the loop bit, and
     * updateBackgroundCinematics resets them when they end. An unknown id only logs and returns
     * false.
     */
    static boolean finishCinematicById(int nCinematicID) {
        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            if (GameState.cinematicIds[iCinematic] == nCinematicID) {
                CinematicManager.clearCinematicTrackFlags(iCinematic);
                return true;
            }
        }
        ImageEffects.logMessage("Fail to Stop Cinematic End");
        return false;
    }

    /**
     * Advances one track: runs the commands of a key frame when its time is reached and
     * moves camera or actors between key frames.
     *
     * @return true if the track has no more key frames.
     */
    static boolean updateTrack(int nTrack) {
        // -1 means the last key frame has already run; returning true lets the caller restart or
        // reset the track.
        if (GameState.trackPointers[nTrack] == -1) {
            return true;
        }
        // Time advances before the test. startTrack sets it to -1, so with frameTime 50 the first
        // call reaches 49 and a key frame at time 0 runs at once.
        GameState.trackTime[nTrack] += GameState.frameTime;
        // Key frame layout: a 2-byte time, a 1-byte command count, then each command as a 1-byte
        // opcode followed by its arguments. The time is multiplied by timeScale before the
        // comparison.
        short nKeyTime = ScreenEffects.readShort(GameState.cinematicData, GameState.trackPointers[nTrack]);
        // Example: key time 20 with timeScale 50 fires once trackTime reaches 1000.
        if (GameState.trackTime[nTrack] >= nKeyTime * GameState.timeScale) {
            int nPoint = GameState.trackPointers[nTrack] + 2;
            // Opcodes are read as unsigned bytes. Every case must advance nPoint by exactly the
            // argument sizes loadCinematicData skips, or later commands and the next key frame are
            // read from the wrong place.
            int nCommands = GameState.cinematicData[nPoint++] & 0xff;
            for (int iCommand = 0; iCommand < nCommands; iCommand++) {
                switch (GameState.cinematicData[nPoint++] & 0xff) {
                    case 11: { // Camera absolute position
                        short nNextX = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nNewCamPosY = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        if (GameState.cameraLogEnabled) {
                            ImageEffects.logMessage("set camera position directly x:" + nNextX + "  y:" + nNewCamPosY);
                        }
                        // Sets the main layer to the given pixel position and the far layer to
                        // half the x, then copies the layer's own position back into the camera.
                        Animator.setLayerPosition(Config.mainLayer, nNextX, nNewCamPosY);
                        if (!Config.noFarLayer && GameState.farLayerEnabled[GameState.currentLevel]) {
                            Animator.setLayerPosition(Config.farLayer, nNextX >> 1, 0);
                        }
                        // Reading back from the layer, rather than using nNextX, keeps the camera
                        // on the position the layer actually holds; the shift by 8 turns whole
                        // pixels into 8.8 fixed point.
                        GameState.cameraActor.posX = Animator.getLayerX(Config.mainLayer) << 8;
                        GameState.cameraActor.posY = Animator.getLayerY(Config.mainLayer) << 8;
                        GameState.cameraLeadX = GameState.cameraActor.posX;
                        GameState.cameraMoved = true;

                        // Reset camera pos
                        GameState.cameraStartX = GameState.cameraActor.posX;
                        GameState.cameraStartY = GameState.cameraActor.posY;
                        GameState.cameraMoveX = 0;
                        GameState.cameraMoveY = 0;
                        // An absolute move also ends any actor tracking started by opcode 13.
                        GameState.trackingActor = null;
                        break;
                    }
                    case 12: { // Camera centered on a point
                        short nTargetX = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nTargetY = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        // Opcode 12 puts the given point in the middle of the view: x 300 with
                        // viewWidth 480 sets the layer to x 60.
                        int nSetX = nTargetX - GameState.viewWidth / 2;
                        int nSetY = nTargetY - GameState.viewHeight / 2;
                        Animator.setLayerPosition(Config.mainLayer, nSetX, nSetY);
                        if (!Config.noFarLayer && GameState.farLayerEnabled[GameState.currentLevel]) {
                            Animator.setLayerPosition(Config.farLayer, nSetX >> 1, 0);
                        }
                        GameState.cameraActor.posX = Animator.getLayerX(Config.mainLayer) << 8;
                        GameState.cameraActor.posY = Animator.getLayerY(Config.mainLayer) << 8;
                        GameState.cameraLeadX = GameState.cameraActor.posX;
                        GameState.trackingActor = null;
                        break;
                    }
                    case 13: { // Camera tracks an actor of this cinematic
                        // The argument is a track number within the running cinematic, made global
                        // by adding runningTrackStart. The camera then follows that track's actor,
                        // shifted by the two pixel offsets.
                        int nActorTrack = GameState.cinematicData[nPoint++] & 0xff;
                        GameState.trackingActor = GameState.trackActors[GameState.runningTrackStart + nActorTrack];
                        GameState.trackingOffsetX = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        GameState.trackingOffsetY = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        break;
                    }
                    case 21: { // Set actor position
                        short x = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short y = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        // The arguments are read before the null check so nPoint stays in step
                        // even when the track's actor was not found; opcodes 22 to 24 keep the
                        // same order.
                        if (GameState.trackActors[nTrack] == null) {
                            break;
                        }
                        // Pixel coordinates become 8.8 fixed point: x 100 is stored as 25600.
                        GameState.trackActors[nTrack].posX = x << 8;
                        GameState.trackActors[nTrack].posY = y << 8;
                        break;
                    }
                    case 22: { // Play actor animation
                        short nAnim = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        if (GameState.trackActors[nTrack] == null) {
                            break;
                        }
                        ObjectLogic.refreshPhysics(GameState.trackActors[nTrack]);
                        GameState.trackActors[nTrack].applySpriteAnim(nAnim, -1);
                        if (GameState.trackActors[nTrack].locked) {
                            ImageEffects.logMessage("the mc is fucking paused!!!!!!!!");
                        }
                        break;
                    }
                    case 23: { // Set actor mode flags
                        int nFlags = ScreenEffects.readInt(GameState.cinematicData, nPoint);
                        nPoint += 4;
                        if (GameState.trackActors[nTrack] == null) {
                            break;
                        }
                        // Bit 0x800000 also sets removed and bit 0x20000000 sets locked; all bits
                        // are then ORed into the actor's flags and its physics refreshed.
                        if ((nFlags & 0x800000) != 0) {
                            GameState.trackActors[nTrack].removed = true;
                        }
                        if ((nFlags & 0x20000000) != 0) {
                            GameState.trackActors[nTrack].locked = true;
                        }
                        GameState.trackActors[nTrack].flags |= nFlags;
                        ObjectLogic.refreshPhysics(GameState.trackActors[nTrack]);
                        break;
                    }
                    case 24: { // Clear actor mode flags
                        int nFlags = ScreenEffects.readInt(GameState.cinematicData, nPoint);
                        nPoint += 4;
                        if (GameState.trackActors[nTrack] == null) {
                            break;
                        }
                        // The clearing opcode undoes the same two bits: removed and locked are
                        // cleared along with the flag bits.
                        if ((nFlags & 0x800000) != 0) {
                            GameState.trackActors[nTrack].removed = false;
                        }
                        if ((nFlags & 0x20000000) != 0) {
                            ImageEffects.logMessage("Resume the Object Anim  at Index = " + nTrack);
                            GameState.trackActors[nTrack].locked = false;
                        }
                        GameState.trackActors[nTrack].flags &= ~nFlags;
                        ObjectLogic.refreshPhysics(GameState.trackActors[nTrack]);
                        break;
                    }
                    case 31: {
                        // Opcodes 31 and 32 only read past their arguments here, keeping nPoint
                        // aligned with the next command.
                        ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        break;
                    }
                    case 32: {
                        ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        break;
                    }
                    case 34: {
                        // Opcodes 34 to 36 send an event to an entity with zero, one or two extra
                        // arguments, -1 filling the rest; sendActorCommand ignores an unknown
                        // entity.
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        sendActorCommand(nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 35: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        sendActorCommand(nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 36: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg4 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        sendActorCommand(nArg1, nArg2, nArg3, nArg4);
                        break;
                    }
                    case 37: {
                        // Opcodes 37 to 39 call runCommand directly with the command number and up
                        // to two parameters taken from the data.
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(nArg1, -1, -1, -1, -1);
                        break;
                    }
                    case 38: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(nArg1, nArg2, -1, -1, -1);
                        break;
                    }
                    case 39: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(nArg1, nArg2, nArg3, -1, -1);
                        break;
                    }
                    case 41: { // Set background object position
                        short x = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short y = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        GameState.trackObjects[nTrack].posX = x << 8;
                        GameState.trackObjects[nTrack].posY = y << 8;
                        break;
                    }
                    case 42: { // Play background object animation
                        short nAnim = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        GameState.trackObjects[nTrack].animation.setAnimation(nAnim, -1);
                        break;
                    }
                    case 43: { // Set background object mode flags
                        int nFlags = ScreenEffects.readInt(GameState.cinematicData, nPoint);
                        nPoint += 4;
                        // With bit 0x800000 set only removed changes; the break skips ORing the
                        // other bits into flags. Opcode 44 below handles the same bit the same
                        // way.
                        if ((nFlags & 0x800000) != 0) {
                            GameState.trackObjects[nTrack].removed = true;
                            break;
                        }
                        GameState.trackObjects[nTrack].flags |= nFlags;
                        break;
                    }
                    case 44: { // Clear background object mode flags
                        int nFlags = ScreenEffects.readInt(GameState.cinematicData, nPoint);
                        nPoint += 4;
                        if ((nFlags & 0x800000) != 0) {
                            GameState.trackObjects[nTrack].removed = false;
                            break;
                        }
                        GameState.trackObjects[nTrack].flags &= ~nFlags;
                        break;
                    }
                    case 50: {
                        // Opcode 50 goes through runCommand 100 with the start mode first and the
                        // cinematic id second; command 100 also stops the cinematic in progress
                        // when gameState is 2.
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        ImageEffects.logMessage("START CINEMATIC CCMD CALL  " + nArg1 + "   " + nArg2);
                        ImageEffects.logMessage("Starting " + nArg2);
                        runCommand(100, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 51: {
                        // Opcodes 51 to 54 map onto the condition commands: 51 sets value 1, 52
                        // sets value 2, 53 sets the condition mode and 54 runs a comparison.
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(104, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 52: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(105, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 53: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(103, nArg1, -1, -1, -1);
                        break;
                    }
                    case 54: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(106, nArg1, -1, -1, -1);
                        break;
                    }
                    case 55: { // Set both condition values and compare them
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg4 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg5 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        // Argument order in the data: mode and value for value 1, then the
                        // comparison, then mode and value for value 2, and the comparison runs
                        // last so both values are in place. Example: 2, 5, 3, 2, 7 sets 5 and 7,
                        // then tests 5 > 7, which fails.
                        runCommand(104, nArg1, nArg2, -1, -1);
                        runCommand(105, nArg4, nArg5, -1, -1);
                        runCommand(106, nArg3, -1, -1, -1);
                        break;
                    }
                    case 56: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(107, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 57: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg4 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        // Opcode 57 checks conditionResult itself, then runs the command in its
                        // first argument with the other three as parameters.
                        if (GameState.conditionResult) {
                            runCommand(nArg1, nArg2, nArg3, nArg4, -1);
                        }
                        break;
                    }
                    case 58: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(109, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 59: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg4 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        // Opcode 59 runs the command in its first argument with the next three
                        // only when the condition failed; the test is made both here and inside
                        // runCommand 110.
                        if (!GameState.conditionResult) {
                            runCommand(110, nArg1, nArg2, nArg3, nArg4);
                        }
                        break;
                    }
                    case 60: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(111, nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 61: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(112, nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 62: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(113, nArg1, -1, -1, -1);
                        break;
                    }
                    case 63: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg4 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        // Opcode 63 runs any command with three parameters; opcode 76 below does
                        // the same with four.
                        runCommand(nArg1, nArg2, nArg3, nArg4, -1);
                        break;
                    }
                    case 64: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(116, nArg1, -1, -1, -1);
                        break;
                    }
                    case 65: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(118, nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 66: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(119, nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 67: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(121, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 68: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(122, nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 70: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(124, nArg1, -1, -1, -1);
                        break;
                    }
                    case 73: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(135, nArg1, -1, -1, -1);
                        break;
                    }
                    case 74: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(136, nArg1, nArg2, -1, -1);
                        break;
                    }
                    case 75: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(179, nArg1, nArg2, nArg3, -1);
                        break;
                    }
                    case 76: {
                        short nArg1 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg2 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg3 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg4 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        short nArg5 = ScreenEffects.readShort(GameState.cinematicData, nPoint);
                        nPoint += 2;
                        runCommand(nArg1, nArg2, nArg3, nArg4, nArg5);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Speeds are cleared at every key frame; movement resumes only if the look-ahead below
            // sets new ones.
            GameState.trackSpeedX[nTrack] = 0;
            GameState.trackSpeedY[nTrack] = 0;
            GameState.trackPrevOffset[nTrack] = GameState.trackPointers[nTrack];
            // nPoint now sits past this key frame's commands. Reaching the track's end offset
            // stores -1, so the next call reports the track finished.
            if (nPoint >= GameState.trackEndOffset[nTrack]) {
                GameState.trackPointers[nTrack] = -1;
            } else {
                GameState.trackPointers[nTrack] = nPoint;
                int nNow = GameState.trackTime[nTrack];
                // nDuration is the time left until the next key frame, in trackTime units.
                // Example: next key time 30, timeScale 50 and trackTime 1010 give 1500 - 1010 =
                // 490.
                int nDuration = ScreenEffects.readShort(GameState.cinematicData, nPoint) * GameState.timeScale - nNow;
                // No movement is set up when the next key frame is due within one timeScale step,
                // so the divisions below only use durations greater than timeScale.
                if (nDuration <= 0) {
                    return false;
                }
                if (nDuration <= GameState.timeScale) {
                    return false;
                }
                // Compute the movement speed toward the next key frame
                switch (GameState.trackTypes[nTrack]) {
                    // Look-ahead: the next key frame's first opcode sits 3 bytes after its start
                    // (2-byte time, 1-byte count), with x and y at +4 and +6. Movement is set up
                    // only when that first command is 11 or 12 for the camera, 21 for an actor, or
                    // 41 for an object.
                    case 1:
                        // A camera that is tracking an actor is placed from that actor, so no
                        // speed is computed.
                        if (GameState.trackingActor != null) {
                            break;
                        }
                        if (GameState.cinematicData[nPoint + 3] == 11) {
                            short nX = ScreenEffects.readShort(GameState.cinematicData, nPoint + 4);
                            short nY = ScreenEffects.readShort(GameState.cinematicData, nPoint + 6);
                            int nDeltaX = (nX - Animator.getLayerX(1)) << 8;
                            int nDeltaY = (nY - Animator.getLayerY(1)) << 8;
                            // Speed is the fixed point distance times 1024 per time unit. Example:
                            // 100 pixels (25600) over 1000 units gives 25600 * 1024 / 1000 =
                            // 26214, and a frameTime of 50 then moves 26214 * 50 >> 10 = 1279,
                            // about 5 pixels a frame.
                            int nSpeedX = (nDeltaX << 10) / nDuration;
                            int nSpeedY = (nDeltaY << 10) / nDuration;
                            // Only opcode 11 records a start point and turns on
                            // cameraInterpolating, which keeps updateCamera from moving the camera
                            // until a background track ends or stopCinematic clears it.
                            GameState.cameraStartX = Animator.getLayerX(1) << 8;
                            GameState.cameraStartY = Animator.getLayerY(1) << 8;
                            GameState.cameraMoveX = 0;
                            GameState.cameraMoveY = 0;
                            GameState.trackSpeedX[nTrack] = nSpeedX;
                            GameState.trackSpeedY[nTrack] = nSpeedY;
                            GameState.cameraInterpolating = true;
                            break;
                        }
                        if (GameState.cinematicData[nPoint + 3] == 12) {
                            // Opcode 12 aims at the point minus half the view, matching how it
                            // centres the camera when it fires; cameraInterpolating keeps its
                            // value.
                            int nX = ScreenEffects.readShort(GameState.cinematicData, nPoint + 4) - GameState.viewWidth / 2;
                            int nY = ScreenEffects.readShort(GameState.cinematicData, nPoint + 6) - GameState.viewHeight / 2;
                            int nDeltaX = (nX - Animator.getLayerX(1)) << 8;
                            int nDeltaY = (nY - Animator.getLayerY(1)) << 8;
                            int nSpeedX = (nDeltaX << 10) / nDuration;
                            int nSpeedY = (nDeltaY << 10) / nDuration;
                            GameState.trackSpeedX[nTrack] = nSpeedX;
                            GameState.trackSpeedY[nTrack] = nSpeedY;
                        }
                        break;
                    case 2:
                        if (GameState.cinematicData[nPoint + 3] == 21) {
                            short nX = ScreenEffects.readShort(GameState.cinematicData, nPoint + 4);
                            short nY = ScreenEffects.readShort(GameState.cinematicData, nPoint + 6);
                            if (GameState.trackActors[nTrack] == null) {
                                GameState.trackSpeedX[nTrack] = 0;
                                GameState.trackSpeedY[nTrack] = 0;
                                break;
                            }
                            // The distance is taken from the actor's current fixed point position.
                            // Opcode 21 then sets the exact position when the key frame fires, so
                            // rounding in the per-frame steps does not build up across key frames.
                            int nDeltaX = (nX << 8) - GameState.trackActors[nTrack].posX;
                            int nDeltaY = (nY << 8) - GameState.trackActors[nTrack].posY;
                            int nSpeedX = (nDeltaX << 10) / nDuration;
                            int nSpeedY = (nDeltaY << 10) / nDuration;
                            GameState.trackSpeedX[nTrack] = nSpeedX;
                            GameState.trackSpeedY[nTrack] = nSpeedY;
                        }
                        break;
                    case 3:
                        if (GameState.cinematicData[nPoint + 3] == 41) {
                            short nX = ScreenEffects.readShort(GameState.cinematicData, nPoint + 4);
                            short nY = ScreenEffects.readShort(GameState.cinematicData, nPoint + 6);
                            if (GameState.trackObjects[nTrack] == null) {
                                GameState.trackSpeedX[nTrack] = 0;
                                GameState.trackSpeedY[nTrack] = 0;
                                break;
                            }
                            int nDeltaX = (nX << 8) - GameState.trackObjects[nTrack].posX;
                            int nDeltaY = (nY << 8) - GameState.trackObjects[nTrack].posY;
                            int nSpeedX = (nDeltaX << 10) / nDuration;
                            int nSpeedY = (nDeltaY << 10) / nDuration;
                            GameState.trackSpeedX[nTrack] = nSpeedX;
                            GameState.trackSpeedY[nTrack] = nSpeedY;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if ((GameState.trackFlags[nTrack] & 1) != 0) {
            // Move between key frames
            switch (GameState.trackTypes[nTrack]) {
                // Between key frames, targets move only when bit 1 of the track flags is set in
                // the data.
                case 1:
                    if (GameState.trackingActor == null) {
                        if (GameState.cameraInterpolating) {
                            // The interpolating branch keeps the total distance since
                            // cameraStartX, so fractions of a pixel add up even though the layer
                            // holds whole pixels and the camera is snapped back to it below.
                            GameState.cameraMoveX += GameState.trackSpeedX[nTrack] * GameState.frameTime;
                            GameState.cameraMoveY += GameState.trackSpeedY[nTrack] * GameState.frameTime;
                            GameState.cameraActor.posX = GameState.cameraStartX + (GameState.cameraMoveX >> 10);
                            GameState.cameraActor.posY = GameState.cameraStartY + (GameState.cameraMoveY >> 10);
                        } else {
                            // Without interpolation, each step is added to the layer's current
                            // whole-pixel position.
                            GameState.cameraActor.posX = (Animator.getLayerX(1) << 8) + (GameState.trackSpeedX[nTrack] * GameState.frameTime >> 10);
                            GameState.cameraActor.posY = (Animator.getLayerY(1) << 8) + (GameState.trackSpeedY[nTrack] * GameState.frameTime >> 10);
                        }
                    } else {
                        // Tracking an actor: the camera follows the actor with the usual camera
                        // offset plus the pixel offsets supplied by opcode 13.
                        GameState.cameraActor.posX = ImageEffects.fixedSub(GameState.trackingActor.posX, GameState.cameraOffsetX);
                        GameState.cameraActor.posY = ImageEffects.fixedSub(GameState.trackingActor.posY, GameState.cameraOffsetY);
                        GameState.cameraActor.posX = ImageEffects.fixedAdd(GameState.cameraActor.posX, GameState.trackingOffsetX << 8);
                        GameState.cameraActor.posY = ImageEffects.fixedAdd(GameState.cameraActor.posY, GameState.trackingOffsetY << 8);
                    }
                    // In every branch the camera is written to the layers and read back, so after
                    // a camera track step cameraActor and cameraLeadX hold whole-pixel positions.
                    Animator.setLayerPosition(Config.mainLayer, GameState.cameraActor.posX + 128 >> 8, GameState.cameraActor.posY + 128 >> 8);
                    if (!Config.noFarLayer && GameState.farLayerEnabled[GameState.currentLevel]) {
                        Animator.setLayerPosition(0, (GameState.cameraActor.posX >> 1) + 128 >> 8, 0);
                    }
                    GameState.cameraActor.posX = Animator.getLayerX(Config.mainLayer) << 8;
                    GameState.cameraActor.posY = Animator.getLayerY(Config.mainLayer) << 8;
                    GameState.cameraLeadX = GameState.cameraActor.posX;
                    GameState.cameraMoved = true;
                    break;
                case 2:
                    if (GameState.trackActors[nTrack] == null) {
                        break;
                    }
                    // Actors move by speed * frameTime >> 10 on each call and refresh their
                    // bounds; objects below move the same way without the bounds update.
                    GameState.trackActors[nTrack].posX += GameState.trackSpeedX[nTrack] * GameState.frameTime >> 10;
                    GameState.trackActors[nTrack].posY += GameState.trackSpeedY[nTrack] * GameState.frameTime >> 10;
                    GameState.trackActors[nTrack].updateBounds();
                    break;
                case 3:
                    GameState.trackObjects[nTrack].posX += GameState.trackSpeedX[nTrack] * GameState.frameTime >> 10;
                    GameState.trackObjects[nTrack].posY += GameState.trackSpeedY[nTrack] * GameState.frameTime >> 10;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Answers whether a cell holds exactly the given type. Outside the layer 1 grid it returns
     * true only for type 8, so cells off the map never read as solid, ladder or ledge.
     */
    public static boolean checkCellType(int nPosX, int nPosY, int nFlagsToCheck) {
        if ((nPosX < 0) || (nPosY < 0) || (nPosX >= Animator.getTilesWide(1)) || (nPosY >= Animator.getTilesHigh(1))) {
            return ((nFlagsToCheck == 8));
        } else {
            if (Config.editableCollision) {
                int iIdx = nPosX + (Animator.getTilesWide(1) * nPosY);
                // Editable maps compare the whole stored value, so a cell with bits 2 and 4 set
                // (6) matches type 6 only.
                return GameState.collisionMap[iIdx] == nFlagsToCheck;
            } else {
                // Otherwise the type comes from the tile index through tileCollisionTypes, and
                // indexes of 0xFFFF or above read as type 0.
                int iIdx = Animator.getTileIndex(1, nPosX, nPosY);
                byte cType = (iIdx >= 0xFFFF) ? (byte) 0 : GameState.tileCollisionTypes[iIdx];
                return cType == nFlagsToCheck;
            }
        }
    }

    /**
     * Delegates to GameState.collides, passing null as the last argument.
     */
    public static boolean collidesAt(int nPixelX, int nPixelY, int nOffsetX, int nOffsetY, int nSide) {
        return GameState.collides(nPixelX, nPixelY, nOffsetX, nOffsetY, nSide, null);
    }

    /**
     * Starts every track of a cinematic without entering cinematic game state, optionally looping.
     * An id equal to backgroundCinematicId is ignored until stopCinematicById, stopCinematic or
     * the end of a one-shot track clears it; an unknown id changes nothing.
     */
    static void startBackgroundCinematic(int nCinematicID, boolean bLoop) {

        if (GameState.backgroundCinematicId == nCinematicID) {
            // Don't Play Same BackGround twice
            return;
        }

        ImageEffects.logMessage("_nCinematicsCount = " + GameState.cinematicsCount);
        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            if (GameState.cinematicIds[iCinematic] == nCinematicID) {
                ImageEffects.logMessage("StartBackGroundCinematicID " + nCinematicID);
                // The id is recorded before the tracks start, so a second request during playback
                // is refused by the check above.
                GameState.backgroundCinematicId = nCinematicID;

                CinematicManager.startCinematicGroup(iCinematic, bLoop);
                return;
            }
        }
    }

    /**
     * Sends an event with two arguments to the first entity with the id; an unknown id does
     * nothing.
     */
    static void sendActorCommand(int nEntityID, int nCommand, int a, int b) {
        final Actor pActor = EntityLogic.findFirstEntity(nEntityID);
        if (pActor != null) {
            ObjectLogic.handleEvent(pActor, nCommand, a, b);
        }
    }

    /**
     * Computes the same target as updateCamera, with the player's airTime lift and the battle zone
     * or map clamp, but without facing lead, shake or movement, and stores it in cameraTargetX and
     * cameraTargetY. cameraTarget must be set, since it is read without a null check.
     */
    static void updateCameraTarget() {
        ImageEffects.logMessage("updateCameraTarget");
        int nTargetCamPosX = ImageEffects.fixedSub(GameState.cameraTarget.posX, GameState.cameraOffsetX);
        int nTargetCamPosY = ImageEffects.fixedSub(GameState.cameraTarget.posY, GameState.cameraOffsetY);
        if (GameState.cameraTarget == GameState.player) {
            nTargetCamPosY = ImageEffects.fixedSub(nTargetCamPosY - GameState.cameraTarget.airTime, 23040);
            if (GameState.player.airTime > 46080 && GameState.player.comboCount < 0) {
                nTargetCamPosY += 46080;
            }
        }
        if (GameState.battleZoneId != -1) {
            final Actor z = EntityLogic.getEntityById(GameState.battleZoneId);
            if (z != null) {
                if (nTargetCamPosX < z.hitBox[0]) {
                    nTargetCamPosX = z.hitBox[0];
                }
                if (nTargetCamPosX + (GameState.viewWidth << 8) > z.hitBox[2]) {
                    nTargetCamPosX = z.hitBox[2] - (GameState.viewWidth << 8);
                }
                if (nTargetCamPosY < z.hitBox[1]) {
                    nTargetCamPosY = z.hitBox[1];
                }
                if (nTargetCamPosY + (GameState.viewHeight << 8) > z.hitBox[3]) {
                    nTargetCamPosY = z.hitBox[3] - (GameState.viewHeight << 8);
                }
            }
        } else if (nTargetCamPosX < GameState.mapStartX) {
            nTargetCamPosX = GameState.mapStartX;
        } else if (nTargetCamPosX > GameState.mapEndX - 122880) {
            nTargetCamPosX = GameState.mapEndX - 122880;
        }
        GameState.cameraTargetX = nTargetCamPosX;
        GameState.cameraTargetY = nTargetCamPosY;
    }

    /**
     * Tears down the running cinematic: clears the running and background ids, releases each
     * running track, ends tracking, enters game state 3, and resets dialog, slow motion, camera
     * interpolation and cinematic mode. It neither lowers cinematicDepth nor restores the player;
     * endCinematic or resumeFromCinematic does that.
     */
    static void stopCinematic() {
        ImageEffects.logMessage("Stop Cinematic");
        GameState.runningCinematicIndex = -1;

        // background cinematic
        GameState.backgroundCinematicId = -1;
        // Event 23 goes to the player, the same event resetTrack sends to released actors.
        ObjectLogic.handleEvent(GameState.player, 23, -1, -1);

        // Only the running range is released; background tracks outside it keep playing.
        for (int iMC = 0; iMC < GameState.runningTrackCount; iMC++) {
            CinematicManager.resetTrack(GameState.runningTrackStart + iMC);
        }

        GameState.trackingActor = null;
        // setGameState does not record state 3 as previous, so previousGameState keeps the state
        // from before this change.
        CinematicManager.setGameState(3);

        GameState.dialogStringId = -1;
        GameState.dialogSpeakerId = -1;

        // Slow motion set by runCommand 193 is cancelled back to a 1:1 ratio.
        Actor.slowMotionNumerator = 1;
        Actor.slowMotionDenominator = 1;
        GameState.cameraInterpolating = false;
        GameState.setCinematicMode(false);
        // endGameUnlocked, set by runCommand 115, lasts only until the next stop.
        if (GameState.endGameUnlocked) {
            GameState.endGameUnlocked = false;
        }
    }

    /**
     * Ladder cells are types 5 and 7; type 7 also counts as solid in isSolidAt.
     */
    public static boolean isLadderAt(int nPixelX, int nPixelY) {
        return (checkCellType(nPixelX / 24, nPixelY / 24, 5)
                || checkCellType(nPixelX / 24, nPixelY / 24, 7));
    }

    /**
     * Ends an update request, so updateCamera stops applying shake offsets unless shakeTime is
     * still positive.
     */
    static void clearCameraUpdate() {
        GameState.cameraUpdateRequested = false;
    }

    /**
     * Central dispatcher for script commands from cinematic opcodes and other callers; the meaning
     * of nParam to nParam4 depends on the command, and opcode callers pass -1 for the ones they do
     * not supply. Some commands call runCommand again: 108 and 110 run another command depending
     * on conditionResult, and 120 and 174 start a responder cinematic through 100.
     */
    static void runCommand(int nCommand, int nParam, int nParam2, int nParam3, int nParam4) {
        switch (nCommand) {
            // These commands are forwarded as an event of the same number to the entity nParam.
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
            case 186:
                CinematicManager.sendActorCommand(nParam, nCommand, -1, -1);
                break;
            case 100: {
                ImageEffects.logMessage("START CINE :" + nParam2);
                // Controls are disabled and input cleared before any start, and a cinematic in
                // game state 2 is stopped first so its tracks are released before the new one
                // starts.
                GameState.controlsEnabled = false;
                GameState.clearInput();

                if (GameState.gameState == 2) {
                    CinematicManager.stopCinematic();
                }
                if (nParam == 0) // StartCinematic(Id)
                {
                    ImageEffects.logMessage("Start a Regular Cinematic form with cinematic Id = " + nParam2);
                    CinematicManager.startCinematic(nParam2, false);
                } else if (nParam == 1) // StartBackGroundCinematic(Id,Once)
                {
                    ImageEffects.logMessage("Start a play once Background Cinematic form with cinematic Id = " + nParam2);
                    CinematicManager.startBackgroundCinematic(nParam2, false);
                } else if (nParam == 2) // StartBackGroundCinematic(Id,Loop)
                {
                    ImageEffects.logMessage("Start a loop Background Cinematic form with cinematic Id = " + nParam2);
                    CinematicManager.startBackgroundCinematic(nParam2, true);
                } else if (nParam == 3) // StartCinematic(Id), skippable without a target
                {
                    ImageEffects.logMessage("Start a loop Background Cinematic form with cinematic Id = " + nParam2);
                    GameState.skipCinematicId = -1;
                    CinematicManager.startCinematic(nParam2, true);
                } else if (nParam >= 1000) // StartCinematic(Id), skippable to another cinematic
                {
                    ImageEffects.logMessage("Start a Regular Skippable Cinematic form with cinematic Id = " + nParam2);
                    // Modes of 1000 and up carry the skip target in their last three digits: 1042
                    // starts nParam2 and skips to cinematic 42. Modes 4 to 999 start nothing.
                    GameState.skipCinematicId = nParam % 1000; //cinematic to start when skipped
                    CinematicManager.startCinematic(nParam2, true);
                }
                break;
            }
            case 101: // nParam2 = 0 reset, 1 stop, 2 restart the tracks
            {
                ImageEffects.logMessage("Hey Stop Cinematic ID " + nParam + " cmd " + nParam2);
                // This also moves the running track range onto that cinematic, which changes which
                // tracks updateBackgroundCinematics skips.
                CinematicManager.stopCinematicById(nParam, nParam2);
                break;
            }
            case 102: // Stop looping once the current run finishes
            {
                ImageEffects.logMessage("Stop Cinematic when its finished running ID " + nParam);
                CinematicManager.finishCinematicById(nParam);
                break;
            }

            case 103: {
                // nParam 0 = all checks must pass, 1 = any passing check sets the result
                ImageEffects.logMessage("INIT CONDITION MODE " + nParam);
                // Other mode values leave both result and mode untouched. Starting at true for
                // all-mode and false for any-mode means each later comparison can only turn the
                // result false, or only true, respectively.
                switch (nParam) {
                    case 0:
                        GameState.conditionResult = true;
                        GameState.conditionAnyMode = false;
                        break;
                    case 1:
                        GameState.conditionResult = false;
                        GameState.conditionAnyMode = true;
                        break;
                    default:
                        break;
                }
                break;
            }

            case 104: {
                // Sources for value 1: any nParam below 2, negatives included, is stored as is; 2
                // takes nParam2; 3 takes the current result as 1 or 0; 4 reads rmsData[nParam2]; 5
                // reads tempData[nParam2]. Higher modes leave the value as it was.
                if (nParam < 2) //false/true value
                {
                    ImageEffects.logMessage("Set false/true Condition Value 1 = " + nParam);
                    GameState.conditionValue1 = nParam;
                } else if (nParam == 2) {
                    ImageEffects.logMessage("Set variable Condition Value 1 = " + nParam2);
                    GameState.conditionValue1 = nParam2;
                } else if (nParam == 3) {
                    if (GameState.conditionResult) {
                        ImageEffects.logMessage("Set Current Result Value 1 = true");
                        GameState.conditionValue1 = 1;
                    } else {
                        ImageEffects.logMessage("Set Current Result Value 1 = false");
                        GameState.conditionValue1 = 0;
                    }
                } else if (nParam == 4) {
                    ImageEffects.logMessage(nParam2 + " Set data Condition Value 1 = " + GameState.rmsData[nParam2]);
                    GameState.conditionValue1 = GameState.rmsData[nParam2];
                } else if (nParam == 5) {
                    ImageEffects.logMessage("Set temp Condition Value 1 = " + GameState.tempData[nParam2]);
                    GameState.conditionValue1 = GameState.tempData[nParam2];
                } else if (nParam > 5) {
                    ImageEffects.logMessage("USE OF THESE VALUES IN CONDITIONS NOT IN YET");
                }
                break;
            }

            case 105: {
                // Value 2 takes the same sources as value 1.
                if (nParam < 2) //false/true value
                {
                    ImageEffects.logMessage("Set false/true Condition Value 2 = " + nParam);
                    GameState.conditionValue2 = nParam;
                } else if (nParam == 2) {
                    ImageEffects.logMessage("Set variable Condition Value 2 = " + nParam2);
                    GameState.conditionValue2 = nParam2;
                } else if (nParam == 3) {
                    if (GameState.conditionResult) {
                        ImageEffects.logMessage("Set Current Result Value 2 = true");
                        GameState.conditionValue2 = 1;
                    } else {
                        ImageEffects.logMessage("Set Current Result Value 2 = false");
                        GameState.conditionValue2 = 0;
                    }
                } else if (nParam == 4) {
                    ImageEffects.logMessage("Set data Condition Value 2 = " + GameState.rmsData[nParam2]);
                    GameState.conditionValue2 = GameState.rmsData[nParam2];
                } else if (nParam == 5) {
                    ImageEffects.logMessage("Set temp Condition Value 2 = " + GameState.tempData[nParam2]);
                    GameState.conditionValue2 = GameState.tempData[nParam2];
                } else if (nParam > 5) {
                    ImageEffects.logMessage("USE OF THESE VALUES IN CONDITIONS NOT IN YET");
                }
                break;
            }

            case 106: {
                // Comparisons 0 to 5 are ==, !=, <, >, >= and <=, always value 1 against value 2.
                // In any-mode a passing test sets the result and a failing one leaves it; in
                // all-mode the result stays true only if it was true and this test passes.
                // Example, all-mode: 3 == 3 after an earlier failure stays false.
                switch (nParam) {
                    // equal to
                    case 0:
                        if (GameState.conditionAnyMode) {
                            if (GameState.conditionValue1 == GameState.conditionValue2) {
                                GameState.conditionResult = true;
                            }
                        } else if (GameState.conditionValue1 == GameState.conditionValue2 && GameState.conditionResult) {
                            GameState.conditionResult = true;
                        } else {
                            GameState.conditionResult = false;
                        }
                        break;
                    // not equal to
                    case 1:
                        if (GameState.conditionAnyMode) {
                            if (GameState.conditionValue1 != GameState.conditionValue2) {
                                GameState.conditionResult = true;
                            }
                        } else if (GameState.conditionValue1 != GameState.conditionValue2 && GameState.conditionResult) {
                            GameState.conditionResult = true;
                        } else {
                            GameState.conditionResult = false;
                        }
                        break;
                    // less than
                    case 2:
                        if (GameState.conditionAnyMode) {
                            if (GameState.conditionValue1 < GameState.conditionValue2) {
                                GameState.conditionResult = true;
                            }
                        } else if (GameState.conditionValue1 < GameState.conditionValue2 && GameState.conditionResult) {
                            GameState.conditionResult = true;
                        } else {
                            GameState.conditionResult = false;
                        }
                        break;
                    // greater than
                    case 3:
                        if (GameState.conditionAnyMode) {
                            if (GameState.conditionValue1 > GameState.conditionValue2) {
                                GameState.conditionResult = true;
                            }
                        } else if (GameState.conditionValue1 > GameState.conditionValue2 && GameState.conditionResult) {
                            GameState.conditionResult = true;
                        } else {
                            GameState.conditionResult = false;
                        }
                        break;
                    // greater or equal to
                    case 4:
                        if (GameState.conditionAnyMode) {
                            if (GameState.conditionValue1 >= GameState.conditionValue2) {
                                GameState.conditionResult = true;
                            }
                        } else if (GameState.conditionValue1 >= GameState.conditionValue2 && GameState.conditionResult) {
                            GameState.conditionResult = true;
                        } else {
                            GameState.conditionResult = false;
                        }
                        break;
                    // less than or equal to
                    case 5:
                        if (GameState.conditionAnyMode) {
                            if (GameState.conditionValue1 <= GameState.conditionValue2) {
                                GameState.conditionResult = true;
                            }
                        } else if (GameState.conditionValue1 <= GameState.conditionValue2 && GameState.conditionResult) {
                            GameState.conditionResult = true;
                        } else {
                            GameState.conditionResult = false;
                        }
                        break;
                    default:
                        break;
                }
                ImageEffects.logMessage("New Condition Result = " + GameState.conditionResult);
                break;
            }

            case 107: {
                // Same start modes as command 100, run only when the condition holds; unlike 100
                // it neither disables controls nor stops a running cinematic first.
                if (GameState.conditionResult) {
                    ImageEffects.logMessage("Conditions Have been meet");
                    GameState.clearInput();

                    if (nParam == 0) // StartCinematic(Id)
                    {
                        ImageEffects.logMessage("Conditions Regular Cinematic Id = " + nParam2);
                        CinematicManager.startCinematic(nParam2, false);
                    } else if (nParam == 1) // StartBackGroundCinematic(Id,Once)
                    {
                        ImageEffects.logMessage("Conditions play once Background Cinematic Id = " + nParam2);
                        CinematicManager.startBackgroundCinematic(nParam2, false);
                    } else if (nParam == 2) // StartBackGroundCinematic(Id,Loop)
                    {
                        ImageEffects.logMessage("Conditions loop Background Cinematic Id = " + nParam2);
                        CinematicManager.startBackgroundCinematic(nParam2, true);
                    } else if (nParam == 3) {
                        ImageEffects.logMessage("Start a loop Background Cinematic form with cinematic Id = " + nParam2);
                        GameState.skipCinematicId = -1;
                        CinematicManager.startCinematic(nParam2, true);
                    } else if (nParam >= 1000) {
                        ImageEffects.logMessage("Conditions  a Regular Skippable Cinematic form with cinematic Id = " + nParam2);
                        GameState.skipCinematicId = nParam % 1000;
                        CinematicManager.startCinematic(nParam2, true);
                    }
                }
                break;
            }
            case 108: {
                if (GameState.conditionResult) {
                    // Runs the command numbered nParam with the next three parameters when the
                    // condition holds; the fifth parameter becomes -1.
                    CinematicManager.runCommand(nParam, nParam2, nParam3, nParam4, -1);
                }
                break;
            }
            case 109: {
                // The failed-condition counterpart of 107; like 100, it stops a cinematic in game
                // state 2 before starting.
                if (!GameState.conditionResult) {
                    ImageEffects.logMessage("Conditions Have Not been been meet");
                    GameState.clearInput();
                    if (GameState.gameState == 2) {
                        CinematicManager.stopCinematic();
                    }
                    if (nParam == 0) // StartCinematic(Id)
                    {
                        ImageEffects.logMessage("Conditions Regular Cinematic Id = " + nParam2);
                        CinematicManager.startCinematic(nParam2, false);
                    } else if (nParam == 1) // StartBackGroundCinematic(Id,Once)
                    {
                        ImageEffects.logMessage("Conditions play once Background Cinematic Id = " + nParam2);
                        CinematicManager.startBackgroundCinematic(nParam2, false);
                    } else if (nParam == 2) // StartBackGroundCinematic(Id,Loop)
                    {
                        ImageEffects.logMessage("Conditions loop Background Cinematic Id = " + nParam2);
                        CinematicManager.startBackgroundCinematic(nParam2, true);
                    } else if (nParam == 3) {
                        ImageEffects.logMessage("Start a loop Background Cinematic form with cinematic Id = " + nParam2);
                        GameState.skipCinematicId = -1;
                        CinematicManager.startCinematic(nParam2, true);
                    } else if (nParam >= 1000) {
                        ImageEffects.logMessage("Conditions  Regular Skippable Cinematic form with cinematic Id = " + nParam2);
                        GameState.skipCinematicId = nParam % 1000;
                        CinematicManager.startCinematic(nParam2, true);
                    }
                }
                break;
            }
            case 110: {
                if (!GameState.conditionResult) {
                    CinematicManager.runCommand(nParam, nParam2, nParam3, nParam4, -1);
                }
                break;
            }
            case 111: { // Show dialog text
                // nParam is the string id, nParam2 the speaker and nParam3 the eyes id; the text
                // is laid out here and game state 1 entered.
                if (nParam3 == 0) {
                    GameState.dialogEyesId = 0;
                    GameState.dialogSpeakerId = -1;
                }
                GameState.dialogStringId = nParam;
                GameState.dialogSpeakerId = nParam2;
                GameState.dialogEyesId = nParam3;
                GameState.speakerId = nParam2;
                CinematicManager.setGameState(1);
                int nPortrait = -1;
                // A speaker outside speakerPortraits has no portrait (-1).
                if (GameState.dialogSpeakerId >= 0 && GameState.dialogSpeakerId < GameState.speakerPortraits.length) {
                    nPortrait = GameState.speakerPortraits[GameState.dialogSpeakerId];
                }
                int nTextWidth;
                if (nPortrait >= 0) {
                    nTextWidth = 270;
                } else {
                    nTextWidth = 270;
                }
                String sText = GameUtil.getString(GameState.dialogStringId);
                short[] aLayout = GameState.sprites[2].wrapText(sText, nTextWidth, GameState.getTextLineSpacing());
                GameState.dialogLineCount = aLayout[0];
                ImageEffects.logMessage("line num:" + GameState.dialogLineCount);
                GameState.dialogLinesPerPage = GameState.getLinesFitting(GameState.sprites[2], 54);
                // The page count rounds up: 7 lines at 3 per page give (7 + 2) / 3 = 3 pages.
                GameState.dialogPageCount = (aLayout[0] + GameState.dialogLinesPerPage - 1) / GameState.dialogLinesPerPage;
                GameState.dialogPage = 0;
                int nLinesLeft = GameState.dialogLineCount;
                for (int iPage = 0; iPage < GameState.dialogPageCount; iPage++) {
                    // Full pages take dialogLinesPerPage lines and the last page takes what is
                    // left, so 7 lines at 3 per page give 3, 3 and 1.
                    int nPageLines = nLinesLeft > GameState.dialogLinesPerPage ? GameState.dialogLinesPerPage : nLinesLeft;
                    if (nLinesLeft > GameState.dialogLinesPerPage) {
                        nLinesLeft -= GameState.dialogLinesPerPage;
                    }
                    for (int iLine = 0; iLine < nPageLines; iLine++) {
                        // Line starts sit at 1 + 2 * line in the layout, and line l of page p is
                        // line p * dialogLinesPerPage + l overall.
                        GameState.dialogPageOffsets[iPage] = aLayout[1 + iPage * 2 * GameState.dialogLinesPerPage + iLine * 2];
                    }
                }
                GameState.actionCount = 0;
                for (int i = 0; i < 4; i++) {
                    ImageEffects.logMessage("textInfo[" + i + "]" + aLayout[i * 2 + 1]);
                }
                String sWrapped = GameState.sprites[2].wrapToString(sText, nTextWidth);
                ImageEffects.logMessage("BubbleResizeString" + sWrapped);
                break;
            }
            case 112: {
                if (nParam < 2) //false/true value
                {
                    ImageEffects.logMessage("Set false/true RMS Value  = " + nParam);
                    // Command 112 writes saved data slot nParam3 using the same source modes as
                    // 104, cast to a byte: mode 2 with value 300 stores 44.
                    GameState.rmsData[nParam3] = (byte) nParam;
                } else if (nParam == 2) {
                    ImageEffects.logMessage("Set variable RMS" + nParam3 + "Value  = " + nParam2);
                    GameState.rmsData[nParam3] = (byte) nParam2;
                } else if (nParam == 3) {
                    if (GameState.conditionResult) {
                        ImageEffects.logMessage("Set Current Result RMS Value  = true");
                        GameState.rmsData[nParam3] = 1;
                    } else {
                        ImageEffects.logMessage("Set Current Result RMS Value  = false");
                        GameState.rmsData[nParam3] = 0;
                    }
                } else if (nParam == 4) {
                    ImageEffects.logMessage("Set RMS data RMS Value = " + GameState.rmsData[nParam2]);
                    GameState.rmsData[nParam3] = GameState.rmsData[nParam2];
                } else if (nParam == 5) {
                    ImageEffects.logMessage("Set RMS data temp value = " + GameState.tempData[nParam2]);
                    GameState.rmsData[nParam3] = (byte) GameState.tempData[nParam2];
                }
                break;
            }
            case 113: { // Center the camera on an actor
                ImageEffects.logMessage("Getting camera actor");
                // An unknown entity ends the whole call through return. Otherwise the camera is
                // centred on the actor's rounded pixel position and tracking stops.
                if (EntityLogic.findFirstEntity(nParam) == null) {
                    ImageEffects.logMessage("ERROR: EVENT_SPEECH_BUBBLE : GetActor() FAILED!!!!####!!!!!####!!!####");
                    return;
                }
                final Actor pAnchor = EntityLogic.findFirstEntity(nParam);
                if (pAnchor != null) {
                    // Example: an actor at x 76800 (300 pixels) with viewWidth 480 puts the layer
                    // at x 60.
                    final int nXpos = (pAnchor.posX + 128) >> 8;
                    final int nYpos = (pAnchor.posY + 128) >> 8;
                    final int nSetX = nXpos - (GameState.viewWidth / 2);
                    final int nSetY = nYpos - (GameState.viewHeight / 2);

                    // While paused, the move is also flagged in pauseReposition.
                    if (GameState.paused) {
                        GameState.pauseReposition = true;
                    }

                    Animator.setLayerPosition(Config.mainLayer, nSetX, nSetY);

                    if (!Config.noFarLayer && GameState.farLayerEnabled[GameState.currentLevel]) {
                        Animator.setLayerPosition(Config.farLayer, (nSetX) >> 1, 0);
                    }

                    //Apply camera position for main layer
                    GameState.cameraActor.posX = Animator.getLayerX(Config.mainLayer) << 8;
                    GameState.cameraActor.posY = Animator.getLayerY(Config.mainLayer) << 8;

                    GameState.trackingActor = null;
                }
                break;
            }
            case 114: {
                ImageEffects.logMessage("Load next level called " + nParam);
                ImageEffects.logMessage(" GetLevelIndex(param2) : " + GameUtil.indexOf(nParam) + " gameRMSData[RMS.LAST_LEVEL] "
                        + GameState.rmsData[7] + " gameMissionMode : " + GameState.missionMode);

                // Check if in mission mode
                if (GameState.missionMode) {
                    // In mission mode no level is loaded whatever nParam holds: mission result 0
                    // is cleared and state 4 requested with loading state 3 and target state 6.
                    GameState.missionResults[0] = 0;
                    GameState.loadingState = 3;
                    GameState.targetState = 6;
                    GameUtil.requestState(4);
                } else if (nParam == 50) {
                    // Level 50 only requests state 5.
                    GameUtil.requestState(5);
                } else if (nParam == 51) {
                    // End of game
                    GameState.endGameFlag = 1;
                    // Level 51 sets currentLevel to the last entry of levelIndices, requests state
                    // 13, and saves both the checkpoint and the game data.
                    GameState.continueFlag = false;
                    GameState.currentLevel = GameState.levelIndices.length - 1;
                    GameState.targetState = 11;
                    GameState.loadingState = 4;
                    GameState.continueFlag = false;
                    GameState.levelLoaded = false;
                    GameUtil.requestState(13);
                    EntityLogic2.saveCheckpoint();
                    ScreenEffects.saveGameData();
                } else if (nParam2 == -1 && GameUtil.indexOf(nParam) != GameState.levelIndices[8]) {
                    // With nParam2 -1 the level index is saved as the last level before loading,
                    // unless it equals levelIndices[8]. That case, and any nParam2 other than -1,
                    // 0 or 1, loads nothing.
                    GameState.rmsData[7] = (byte) GameUtil.indexOf(nParam);
                    ImageEffects.logMessage("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Save Last Level = " + GameState.rmsData[7]);

                    GameState.continueFlag = false;
                    GameState.currentLevel = nParam;
                    GameState.targetState = 11;
                    GameState.loadingState = 4;
                    GameState.continueFlag = false;
                    GameState.levelLoaded = false;
                    GameUtil.requestState(13);
                    ScreenEffects.saveGameData();
                } else if (nParam2 == 1) {
                    // nParam2 1 loads with continueFlag set and saves nothing; nParam2 0 requests
                    // state 4 instead of 13 and leaves continueFlag and levelLoaded unchanged.
                    GameState.continueFlag = true;
                    GameState.currentLevel = nParam;
                    GameState.targetState = 11;
                    GameState.loadingState = 4;
                    GameState.continueFlag = true;
                    GameState.levelLoaded = false;
                    GameUtil.requestState(13);
                } else if (nParam2 == 0) {
                    ImageEffects.logMessage("SKIP");
                    GameState.currentLevel = nParam;
                    GameState.targetState = 11;
                    GameState.loadingState = 4;
                    GameUtil.requestState(4);
                }
                break;
            }
            case 115: {
                // End of Game has been unlocked
                GameState.endGameUnlocked = true;
                // Outside mission mode the unlock is saved at once: checkpoint, unlock, flag
                // backup, scores and game data, in that order.
                if (!GameState.missionMode) {
                    EntityLogic2.saveCheckpoint();
                    GameState.unlockEndGame();
                    EventHandler.backupFlags();
                    EventHandler.computeScores();
                    ScreenEffects.saveGameData();
                }
                break;
            }
            case 116: {
                // soundTable[n][0] must be positive for anything to play; it is passed as the
                // second argument, with [1] as the first. Nothing plays during fast-forward.
                if (!GameState.fastForwarding && GameState.soundTable[nParam][0] > 0) {
                    ScreenEffects.playSound(GameState.soundTable[nParam][1], GameState.soundTable[nParam][0], false);
                }
                break;
            }
            case 117:
                ScreenEffects.startScreenEffect(nParam);
                break;
            case 118: {
                // Sets the dialog ids as 111 does, but without layout or a game state change.
                GameState.dialogStringId = nParam;
                GameState.dialogSpeakerId = nParam2;
                GameState.dialogEyesId = nParam3;
                GameState.speakerId = nParam2;
                break;
            }
            case 119: {
                if (nParam < 2) //false/true value
                {
                    ImageEffects.logMessage("Set false/true TEMP Value  = " + nParam);
                    // Command 119 writes tempData slot nParam3 with the same modes; modes 4 and 5
                    // both copy from tempData[nParam2].
                    GameState.tempData[nParam3] = (byte) nParam;
                } else if (nParam == 2) {
                    ImageEffects.logMessage("Set variable TEMP" + nParam3 + "Value  = " + nParam2);
                    GameState.tempData[nParam3] = (byte) nParam2;
                } else if (nParam == 3) {
                    if (GameState.conditionResult) {
                        ImageEffects.logMessage("Set Current Result TEMP Value  = true");
                        GameState.tempData[nParam3] = 1;
                    } else {
                        ImageEffects.logMessage("Set Current Result TEMP Value  = false");
                        GameState.tempData[nParam3] = 0;
                    }
                } else if (nParam == 4) {
                    ImageEffects.logMessage("Set TEMP data TEMP Value = " + GameState.tempData[nParam2]);
                    GameState.tempData[nParam3] = (byte) GameState.tempData[nParam2];
                } else if (nParam == 5) {
                    ImageEffects.logMessage("Set TEMP data temp value = " + GameState.tempData[nParam2]);
                    GameState.tempData[nParam3] = (byte) GameState.tempData[nParam2];
                }
                break;
            }
            case 120: { // Exit the current battle zone
                // Controls come back even when no zone actor is found, and battleZoneId and the
                // zone counter are cleared in every case.
                Actor pZoneActor = Actor.findActorById(GameState.battleZoneId, 3);
                GameState.controlsEnabled = true;
                if (pZoneActor != null) {
                    Actor.currentBattleZone = null;

                    // Start responder cinematic
                    if (pZoneActor.params[0] != -1 && pZoneActor.params[0] != 65535) {
                        // params[0] holds the responder cinematic id and params[1] its start mode
                        // for command 100; both -1 and 65535 mean there is none.
                        CinematicManager.runCommand(100, pZoneActor.params[1], pZoneActor.params[0], -1, -1);
                    }

                    // The zone actor is unlinked after its responder has started.
                    ObjectLogic.unlink(pZoneActor);
                }
                GameState.battleZoneId = -1;
                Actor.battleZoneCounter = 0;
                break;
            }
            case 121: { // Screen transition: nParam 0 = in, 1 = out, 2 = in and out; nParam2 = effect
                ImageEffects.logMessage("CALLING TRANSITION IN/OUT ? " + nParam);
                ImageEffects.logMessage("CALLING TRANSITION EFFECT " + nParam2);

                // nParam 0 picks an in effect and 1 an out effect by nParam2, each setting a
                // transition type and usually a duration and hold. For every effect except 4 (in
                // 5, out 13) the out type is the in type plus one. Effect 0 sets only the type and
                // effect 8 sets no hold, so the earlier values stay.
                switch (nParam) {
                    case 0:
                        switch (nParam2) {
                            case 0:
                                GameState.transitionType = 0;
                                break;
                            case 1:
                                GameState.transitionType = 3;
                                GameState.transitionDuration = 10;
                                GameState.transitionHold = 10;
                                break;
                            case 2:
                                GameState.transitionType = 5;
                                GameState.transitionDuration = 15;
                                GameState.transitionHold = 15;
                                break;
                            case 3:
                                GameState.transitionType = 9;
                                GameState.transitionDuration = 5;
                                GameState.transitionHold = 5;
                                break;
                            case 4:
                                GameState.transitionType = 5;
                                GameState.transitionDuration = 5;
                                GameState.transitionHold = 5;
                                break;
                            case 5:
                                GameState.transitionType = 15;
                                GameState.transitionDuration = 4;
                                GameState.transitionHold = 5;
                                break;
                            case 6:
                                GameState.transitionType = 17;
                                GameState.transitionDuration = 4;
                                GameState.transitionHold = 5;
                                break;
                            case 7:
                                GameState.transitionType = 19;
                                GameState.transitionDuration = 4;
                                GameState.transitionHold = 5;
                                break;
                            case 8:
                                GameState.transitionType = 21;
                                GameState.transitionDuration = 4;
                                break;
                            case 9:
                                GameState.transitionType = 23;
                                GameState.transitionDuration = 6;
                                GameState.transitionHold = 6;
                                break;
                            case 10:
                                GameState.transitionType = 25;
                                GameState.transitionDuration = 25;
                                GameState.transitionHold = 25;
                                break;
                            case 11:
                                GameState.transitionType = 27;
                                GameState.transitionDuration = 15;
                                GameState.transitionHold = 15;
                                break;
                            default:
                                ImageEffects.logMessage("INVALID EFFECT # SPECIFIED FOR TRANSITION IN " + nParam3);
                                break;
                        }
                        break;
                    case 1:
                        switch (nParam2) {
                            case 0:
                                GameState.transitionType = 1;
                                break;
                            case 1:
                                GameState.transitionType = 4;
                                GameState.transitionDuration = 10;
                                GameState.transitionHold = 10;
                                break;
                            case 2:
                                GameState.transitionType = 6;
                                GameState.transitionDuration = 15;
                                GameState.transitionHold = 15;
                                break;
                            case 3:
                                GameState.transitionType = 10;
                                GameState.transitionDuration = 5;
                                GameState.transitionHold = 5;
                                break;
                            case 4:
                                GameState.transitionType = 13;
                                GameState.transitionDuration = 5;
                                GameState.transitionHold = 5;
                                break;
                            case 5:
                                GameState.transitionType = 16;
                                GameState.transitionDuration = 4;
                                GameState.transitionHold = 5;
                                break;
                            case 6:
                                GameState.transitionType = 18;
                                GameState.transitionDuration = 4;
                                GameState.transitionHold = 5;
                                break;
                            case 7:
                                GameState.transitionType = 20;
                                GameState.transitionDuration = 4;
                                GameState.transitionHold = 5;
                                break;
                            case 8:
                                GameState.transitionType = 22;
                                GameState.transitionDuration = 4;
                                break;
                            case 9:
                                GameState.transitionType = 24;
                                GameState.transitionDuration = 6;
                                GameState.transitionHold = 6;
                                break;
                            case 10:
                                GameState.transitionType = 26;
                                GameState.transitionDuration = 25;
                                GameState.transitionHold = 25;
                                break;
                            case 11:
                                GameState.transitionType = 28;
                                GameState.transitionDuration = 15;
                                GameState.transitionHold = 15;
                                break;
                            default:
                                ImageEffects.logMessage("INVALID EFFECT # SPECIFIED FOR TRANSITION OUT " + nParam3);
                                break;
                        }
                        break;
                    case 2:
                        ImageEffects.logMessage("IN AND OUT");
                        // nParam 2 uses type 11 with duration and hold 10 and stores nParam3 as
                        // transitionText.
                        GameState.transitionType = 11;
                        GameState.transitionDuration = 10;
                        GameState.transitionHold = 10;
                        GameState.transitionText = nParam3;
                        break;
                    default:
                        ImageEffects.logMessage("MUST BE IN (0), OUT (1) or IN/OUT (for transition IN/OUT " + nParam);
                        break;
                }
                break;
            }
            case 122:
                // Moves the camera by nParam2 and nParam3 pixels, shifted into 8.8 fixed point.
                ObjectLogic.moveCamera(nParam2 << 8, nParam3 << 8);
                break;
            case 124: {
                if (EntityLogic.findFirstEntity(nParam) == null) {
                    ImageEffects.logMessage("ERROR: EVENT_ACTIVATE_GENERATOR : GetActor() FAILED!!!!####!!!!!####!!!####");
                    return;
                }
                // Sub-state 1 is set on the first entity with the id; the check above has already
                // returned if there is none.
                EntityLogic.findFirstEntity(nParam).setSubState(1);
                break;
            }
            case 126: {
                Actor pActor = EntityLogic.findFirstEntity(nParam);
                // Only actors of type 7 take the value, in params[13].
                if (pActor != null && pActor.type == 7) {
                    pActor.params[13] = nParam2;
                }
                break;
            }
            case 127: { // Start a quick time event
                // Valid buttons are 0 to 9, each with animation 19 + button; player.dead is set
                // here and cleared again by command 128 or endCinematic. Types 0, 8, 9 and 10 get
                // a timer of 1500 and a window of 50; types 7 and 11 hold the cinematic.
                if (nParam >= 0 && nParam <= 9) {
                    GameState.qteActive = true;
                    ImageEffects.logMessage("true: show QTE");
                    GameState.qteSuccess = false;
                    GameState.qteFinished = false;
                    GameState.qteButton = nParam;
                    GameState.qteSprite.setAnimation(19 + nParam, -1);
                    GameState.player.dead = true;
                    GameState.qteType = nParam2;
                    ImageEffects.logMessage("cGame.QTE_type:" + GameState.qteType);
                    if (GameState.qteType == 0 || GameState.qteType == 8 || GameState.qteType == 9 || GameState.qteType == 10) {
                        GameState.qteTimer = 1500;
                        GameState.qteWindow = 50;
                    }
                    if (GameState.qteType == 7 || GameState.qteType == 11) {
                        GameState.holdCinematic = true;
                    }
                    break;
                }
                ImageEffects.logMessage("Param2 wasnt valid?!?");
                break;
            }
            case 128: { // Quick time event result cinematics
                // Types other than 0, 8, 9 and 10 resolve at once: a cinematic in game state 2 is
                // stopped and the success (nParam) or failure (nParam2) cinematic started through
                // command 100.
                if (GameState.qteType != 0 && GameState.qteType != 8 && GameState.qteType != 9 && GameState.qteType != 10) {
                    GameState.player.dead = false;
                    GameState.qteActive = false;
                    ImageEffects.logMessage("False RUN: show QTE");
                    if (GameState.gameState == 2) {
                        stopCinematic();
                        resumeFromCinematic();
                        GameState.cinematicDepth = 0;
                    }
                    if (GameState.qteSuccess) {
                        runCommand(100, 0, nParam, -1, -1);
                        GameState.qteSuccess = false;
                    } else {
                        runCommand(100, 0, nParam2, -1, -1);
                    }
                    GameState.qteTimer = 1500;
                    break;
                }
                // The timed types only store both ids; types 8 to 10 also mark a pending
                // cinematic, which updateCinematic starts from qteCinematicId after the current
                // cinematic ends.
                GameState.qteSuccessCinematic = nParam;
                GameState.qteFailCinematic = nParam2;
                if (GameState.qteType == 8 || GameState.qteType == 9 || GameState.qteType == 10) {
                    GameState.pendingQteCinematic = true;
                }
                break;
            }
            case 135: {
                GameState.mapMoveTarget = EntityLogic.findFirstEntity(nParam);

                if (GameState.mapMoveTarget != null) {
                    CinematicManager.setGameState(5);
                } else {
                    ImageEffects.logMessage("Move To object is invalid");
                }
                break;
            }
            case 136: {
                if (!GameState.fastForwarding) {
                    setCameraShake(nParam, nParam2);
                }
                break;
            }
            case 137: { // Damage the player without killing him
                // Damage that would kill is cut so 1 health remains, and lethalHitBlocked records
                // it for command 195. Example: health 5 and damage 9 become damage 4.
                if (nParam >= GameState.player.health) {
                    nParam = GameState.player.health - 1;
                    Actor.lethalHitBlocked = true;
                }
                // The player's animation and frame are saved and restored around the hit, then 500
                // units of invulnerability are given.
                int nAnim = GameState.player.animation.getAnimation();
                int nFrame = GameState.player.animation.getFrame();
                if (nParam2 == 4) {
                    GameState.player.applyHit(nParam, 0, 0, true);
                } else {
                    ImageEffects.logMessage("calling hurt normal");
                    GameState.player.hurt(nParam);
                }
                GameState.player.animation.setAnimationId(nAnim);
                GameState.player.animation.setFrame(nFrame);
                GameState.player.invulnerableTime = 500;
                break;
            }
            case 139: { // Set level direction
                // nParam 0 means left and 1 means right, and asking for the current direction only
                // logs. Any other nParam changes nothing but still resets the scroll sprite
                // animation.
                if (nParam == 0 && GameState.levelDirectionLeft || !GameState.levelDirectionLeft && nParam == 1) {
                    ImageEffects.logMessage("Setting direction of level in a direction it is already going!");
                    break;
                }
                if (nParam == 0) {
                    GameState.levelDirectionLeft = true;
                } else if (nParam == 1) {
                    GameState.levelDirectionLeft = false;
                    ImageEffects.logMessage("Setting rightX : " + (GameState.rightEdgeX + 128 >> 8) + "  spideyX = "
                            + (GameState.player.posX + 128 >> 8));
                }
                GameState.levelScrollSprite.setAnimation(GameState.levelDirectionLeft ? 3 : 5, -1);
                break;
            }
            case 141: {
                if (nParam == 1) {
                    GameState.specialModeEnabled = true;
                    break;
                }
                GameState.specialModeEnabled = false;
                break;
            }
            case 142: {
                Actor pDeleteActor = EntityLogic.findFirstEntity(nParam);
                if (pDeleteActor != null) {
                    ImageEffects.logMessage("removing " + pDeleteActor + "  " + pDeleteActor.entityId);
                    pDeleteActor.deactivate();
                } else {
                    ImageEffects.logMessage("Enemy : " + nParam + " does not exist. But..at least the game didnt crash, right?");
                }
                break;
            }
            case 149: {
                Actor.creditRollSpeed = GameState.frameTime;
                // Credit speed copies frameTime when it lies within 60 to 120, otherwise it is 90.
                if (Actor.creditRollSpeed < 60 || Actor.creditRollSpeed > 120) {
                    Actor.creditRollSpeed = 90;
                }

                ImageEffects.logMessage("START CREDIT ROLL");
                // An actor is created from the data {-11, 0, 0, 0}, then game state 6 entered.
                ObjectLogic.createFromData(new int[]{-11, 0, 0, 0});
                CinematicManager.setGameState(6);
                break;
            }
            case 151: {
                Actor pActor = EntityLogic.findFirstEntity(nParam);
                if (pActor != null && pActor.type == 41) {
                    pActor.reactivate();
                } else {
                    ImageEffects.logMessage("THIS GENERATOR IS NULL OR NOT A GENERATOR!");
                }
                break;
            }
            case 153:
                GameState.musicId = nParam;
                break;
            case 155: {
                Actor pActor = EntityLogic.findFirstEntity(nParam);
                if (pActor != null) {
                    // alerted becomes true when nParam2 is 0 and false for any other value.
                    pActor.alerted = nParam2 == 0;
                    ImageEffects.logMessage("Hide Shadow = " + pActor.alerted);
                }
                break;
            }
            case 158: {
                // Removes a battle zone by id, clearing currentBattleZone only when it is that
                // zone; unlike 120, no responder cinematic starts and battleZoneId is kept.
                if (Actor.findActorById(nParam, 3) != null) {
                    if (Actor.currentBattleZone != null && Actor.currentBattleZone.entityId == nParam) {
                        Actor.currentBattleZone = null;
                    }
                    ObjectLogic.unlink(Actor.findActorById(nParam, 3));
                    break;
                }
                ImageEffects.logMessage(nParam + " IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
                break;
            }
            case 159:
                CinematicManager.enterBattleZone(nParam);
                break;
            case 160: {
                // After saving, entity nParam gets event 11 and entity nParam2 event 23 when
                // non-zero, and the saved message runs for 2000 from frame 0.
                EventHandler.saveCheckPoint(nParam, nParam2, nParam3);

                if (nParam != 0) {
                    CinematicManager.sendActorCommand(nParam, 11, -1, -1);
                }
                if (nParam2 != 0) {
                    CinematicManager.sendActorCommand(nParam2, 23, -1, -1);
                }
                GameState.savedMessageTime = 2000;
                GameState.savedMessageFrame = 0;
                break;
            }
            case 161:
                EntityLogic2.setPendingTarget(nParam);
                break;
            case 162:
                EntityLogic2.clearPending();
                break;
            case 163:
                EntityLogic2.setActiveTarget(nParam);
                break;
            case 164:
                EntityLogic2.clearTarget(nParam);
                break;
            case 165: {
                // Trapped mode switches the HUD overlay to frame 118. A running alert ends with
                // alertTimer 10000, then the player takes state 42 and the zone is entered.
                GameState.trappedMode = true;

                // Enemy alert timer end
                if (Actor.alertFlag) {
                    Actor.alertFlag = false;
                    Actor.alertTimer = 10000;
                }
                GameState.player.setState2(42);
                enterBattleZone(nParam);
                GameState.trappedValue = nParam2;
                break;
            }
            case 166:
                zoomCamera(nParam, nParam2);
                break;
            case 167:
                resetZoom();
                break;
            case 168:
                requestCameraUpdate(nParam);
                break;
            case 169:
                clearCameraUpdate();
                break;
            case 170:
                EventHandler.unlockEvent(10);
                break;
            case 171:
                EventHandler.unlockEvent(11);
                break;
            case 174: { // Clear the current battle zone of generators and locked doors
                Actor pZoneActor = Actor.findActorById(GameState.battleZoneId, 3);

                if (pZoneActor != null) {
                    // Walks bucket 1: live type 41 actors of this zone are shut down and marked
                    // dead, and type 45 actors whose params[43] is the zone get type -1. The zone
                    // is then closed as in command 120.
                    Actor pMobActor = Actor.actorBuckets[1];
                    while (pMobActor != null) {
                        if (pMobActor.type == 41 && pMobActor.params[0] == GameState.battleZoneId && !pMobActor.dead) {
                            pMobActor.aiDone = true;
                            pMobActor.params[13] = 0;
                            pMobActor.state = 0;
                            pMobActor.dead = true;
                            pMobActor = pMobActor.next;
                        } else if (pMobActor.type == 45 && pMobActor.params[43] == GameState.battleZoneId) {
                            pMobActor.type = -1;
                            pMobActor = pMobActor.next;
                        } else {
                            pMobActor = pMobActor.next;
                        }
                    }

                    Actor.currentBattleZone = null;

                    // Start responder cinematic
                    if (pZoneActor.params[0] != -1 && pZoneActor.params[0] != 65535) {
                        CinematicManager.runCommand(100, pZoneActor.params[1], pZoneActor.params[0], -1, -1);
                    }

                    ObjectLogic.unlink(pZoneActor);
                }
                GameState.battleZoneId = -1;
                Actor.battleZoneCounter = 0;
                break;
            }
            case 175: { // Refill or add health and power
                // Modes: 0 fills health, 1 fills charge, 2 fills both, 3 adds nParam2 to health
                // and 4 adds it to charge.
                if (nParam == 0 || nParam == 2) {
                    GameState.player.health = GameState.player.maxHealth;
                }
                if (nParam == 1 || nParam == 2) {
                    Actor.charge = Actor.chargeMax;
                }
                if (nParam == 3) {
                    GameState.player.health += nParam2;
                }
                if (nParam == 4) {
                    Actor.charge += nParam2;
                }
                break;
            }
            case 176:
                Actor.alertFlag = false;
                break;
            case 177:
                EventHandler.setFlag(1);
                break;
            case 178:
                if (!GameState.fastForwarding) {
                    EventHandler.setFlag(4);
                }
                break;
            case 179: {
                GameState.interactDialogId = nParam;
                GameState.interactDialogIndex = -1;

                final Actor pActor = EntityLogic.findFirstEntity(nParam2);

                // The speech shows only for nParam3 0 with an existing actor whose params[45] is
                // 20; the dialog id is stored either way.
                if (nParam3 == 0 && pActor != null && pActor.params[45] == 20) {
                    pActor.wasBusy = true;
                    GameState.showSpeech(GameState.interactDialogId, 3);
                    GameState.interactDialogActive = true;
                }
                break;
            }
            case 180: {
                // Requires Actor.grabbedActor to be set: the player returns to state 0, and the
                // grabbed actor is set to state 0 and loses its owner.
                GameState.player.setState2(0);
                ObjectLogic.setState(Actor.grabbedActor, 0);
                Actor.grabbedActor.owner = null;
                Actor.grabbedActor = null;
                break;
            }
            case 182: {
                // A non-zero nParam2 sets that screen mode, with the second argument true for
                // positive values; otherwise nParam 1 calls restoreScreenMode and any other value
                // calls clearScreenMode.
                if (nParam2 != 0) {
                    ScreenEffects.setScreenMode(nParam2, nParam2 > 0);
                    break;
                }
                if (nParam == 1) {
                    ScreenEffects.restoreScreenMode();
                    break;
                }
                ScreenEffects.clearScreenMode();
                break;
            }
            case 184: {
                // An nParam3 of -1 or 65535 means no new event: a running quick time event has its
                // press count zeroed, otherwise it is reset. With a real nParam3, nParam2 -2
                // resets and any other value starts one.
                if (nParam3 != -1 && nParam3 != 65535) {
                    if (nParam2 == -2) {
                        ScreenEffects.resetQuickTime();
                    } else {
                        GameState.startQte(nParam, nParam2, nParam3);
                    }
                } else {
                    if (GameState.qteRunning) {
                        GameState.qtePresses = 0;
                    } else {
                        ScreenEffects.resetQuickTime();
                    }
                }
                break;
            }
            case 187:
                EventHandler.scheduleEvent(nParam, nParam2, nParam3, nParam4);
                break;
            case 188: {
                // nParam 1 sets, 2 adds and 3 clears the event value nParam2; other values do
                // nothing.
                switch (nParam) {
                    case 1:
                        EventHandler.setEventValue(nParam2);
                        break;
                    case 2:
                        EventHandler.addEventValue(nParam2);
                        break;
                    case 3:
                        EventHandler.clearEventValue(nParam2);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 189: {
                GameState.gameOver();
                ImageEffects.logMessage("game over---------------");
                break;
            }
            case 190:
                // Command 190 passes nParam2 through as the event's first argument.
                CinematicManager.sendActorCommand(nParam, nCommand, nParam2, -1);
                break;
            case 191: {
                if (nParam == 0) {
                    GameState.startTimer(nParam2);
                    break;
                }
                if (nParam == 1) {
                    GameState.stopTimer();
                }
                break;
            }
            case 192: {
                if (nParam == 0) {
                    GameState.addTime(nParam2);
                    break;
                }
                if (nParam == 1) {
                    GameState.removeTime(nParam2);
                }
                break;
            }
            case 193: { // Slow motion ratio
                // Stores the slow motion ratio nParam to nParam2, for example 1 and 2; a negative
                // numerator or a denominator of 0 or less restores 1:1.
                if (nParam >= 0 && nParam2 > 0) {
                    Actor.slowMotionNumerator = nParam;
                    Actor.slowMotionDenominator = nParam2;
                    break;
                }
                Actor.slowMotionNumerator = 1;
                Actor.slowMotionDenominator = 1;
                break;
            }
            case 194: {
                // Acts only for types 9 and 10 while an event is active: the failure cinematic
                // becomes qteCinematicId, animation 26 plays once and the event is marked
                // finished.
                if (GameState.qteType != 9 && GameState.qteType != 10 || !GameState.qteActive) {
                    break;
                }
                GameState.qteCinematicId = GameState.qteFailCinematic;
                GameState.qteActive = false;
                GameState.qteSprite.setAnimation(26, 1);
                GameState.qteFinished = true;
                break;
            }
            case 195:
                // Ends the cinematic early through forceCinematicEnd only after command 137 has
                // blocked a lethal hit.
                if (Actor.lethalHitBlocked) {
                    GameState.forceCinematicEnd = true;
                }
                break;
            case 196: { // Weather flags and levels
                // nParam n > 0 sets weatherBits[n - 1], n < 0 clears weatherBits[-n - 1], and 0
                // clears all. Example: 3 sets weatherBits[2] and -3 clears it.
                if (nParam > 0) {
                    GameState.weatherFlags |= GameState.weatherBits[nParam - 1];
                } else if (nParam < 0) {
                    GameState.weatherFlags &= ~GameState.weatherBits[(-nParam) - 1];
                } else {
                    GameState.weatherFlags = 0;
                }

                // A level index nParam2 >= 0 applies only when adding: kind 5 sets sparkDensity
                // and other kinds weatherIntensity, both from weatherLevels.
                if (nParam2 >= 0 && nParam > 0) {
                    if (nParam == 5) {
                        GameState.sparkDensity = GameState.weatherLevels[nParam2];
                    } else {
                        GameState.weatherIntensity = GameState.weatherLevels[nParam2];
                    }
                }
                break;
            }
            case 197:
                Actor.boss = EntityLogic.findFirstEntity(nParam);
                break;
            case 198: {
                // In quick play mode start the regular cinematic, otherwise use the alternative id
                ImageEffects.logMessage("RUN QUICK PLAY CHECK and START CINE:" + nParam2);

                GameState.controlsEnabled = false;
                // In quick play mode nParam2 starts as a regular cinematic (mode 0); otherwise
                // nParam3 starts with mode nParam.
                if (GameState.quickPlayMode) {
                    nParam = 0;
                } else {
                    nParam2 = nParam3;
                }
                GameState.clearInput();

                if (GameState.gameState == 2) {
                    CinematicManager.stopCinematic();
                }

                if (nParam == 0) // StartCinematic(Id)
                {
                    ImageEffects.logMessage("Start a Regular Cinematic form with cinematic Id = " + nParam2);
                    CinematicManager.startCinematic(nParam2, false);
                } else if (nParam == 1) // StartBackGroundCinematic(Id,Once)
                {
                    ImageEffects.logMessage("Start a play once Background Cinematic form with cinematic Id = " + nParam2);
                    CinematicManager.startBackgroundCinematic(nParam2, false);
                } else if (nParam == 2) // StartBackGroundCinematic(Id,Loop)
                {
                    ImageEffects.logMessage("Start a loop Background Cinematic form with cinematic Id = " + nParam2);
                    CinematicManager.startBackgroundCinematic(nParam2, true);
                } else if (nParam == 3) {
                    ImageEffects.logMessage("Start a Regular Skippable Cinematic form with cinematic Id = " + nParam2);
                    GameState.skipCinematicId = -1;
                    CinematicManager.startCinematic(nParam2, true);
                } else if (nParam >= 1000) {
                    ImageEffects.logMessage("Start a Regular Skippable Cinematic form with cinematic Id = " + nParam2);
                    GameState.skipCinematicId = nParam % 1000;
                    CinematicManager.startCinematic(nParam2, true);
                }
                break;
            }
            case 199:
                CinematicManager.sendActorCommand(nParam, nCommand, -1, -1);
                break;
            case 200:
                GameState.physicsMorphEnabled = true;
                break;
            case 201:
                GameState.physicsMorphEnabled = false;
                break;
            case 202: {
                // Custom quick time events run only with Config.customQteEnabled; the argument
                // handling mirrors command 184, with nParam passed last to startCustomQte.
                if (Config.customQteEnabled) {
                    if (nParam3 != -1 && nParam3 != 65535) {
                        if (nParam2 == -2) {
                            ScreenEffects.resetQuickTime();
                            break;
                        }
                        ScreenEffects.startCustomQte(0, nParam2, nParam3, nParam);
                        break;
                    }
                    if (GameState.qteRunning) {
                        GameState.qtePresses = 0;
                        break;
                    }
                    ScreenEffects.resetQuickTime();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns held directions into a pan of 7680 (30 pixels) per call on each axis. Each direction
     * accepts a joystick code or either of two keys; right is tested after left and down after up,
     * so holding both gives right or down.
     */
    static void updatePanFromInput() {
        int xDir = 0;
        int yDir = 0;
        int panSpeed = 7680;

        if (GameState.joystickDirection == 3 || ImageEffects.isHeld(10) || ImageEffects.isHeld(3)) {
            xDir = -panSpeed;
        }
        if (GameState.joystickDirection == 5 || ImageEffects.isHeld(12) || ImageEffects.isHeld(4)) {
            xDir = panSpeed;
        }
        if (GameState.joystickDirection == 1 || ImageEffects.isHeld(8) || ImageEffects.isHeld(1)) {
            yDir = -panSpeed;
        }
        if (GameState.joystickDirection == 7 || ImageEffects.isHeld(14) || ImageEffects.isHeld(2)) {
            yDir = panSpeed;
        }

        // With nothing held both amounts are 0, and panCamera still re-applies the layer position.
        panCamera(xDir, yDir);
    }

    /**
     * Sets one cell to 0 under the same gate and silent bounds rule as setCellFlags, so
     * checkCellType then matches it only for type 0.
     */
    public static void clearCell(int nPosX, int nPosY) {
        if (Config.editableCollision) {
            if (nPosX < 0 || nPosY < 0 || nPosX >= Animator.getTilesWide(1) || nPosY >= Animator.getTilesHigh(1)) {
                //Error: Trying to modify outside of array
                return;
            }
            int iIdx = nPosX + (nPosY * Animator.getTilesWide(1));
            GameState.collisionMap[iIdx] = 0;
        }
    }

    public static boolean isLedgeAt(int nPixelX, int nPixelY) {
        // No ledge while the player is in one of the ledge drop states
        if (Config.ledgeCheckRestricted) {
            // With Config.ledgeCheckRestricted, grab ids 31, 32 and 33 report no ledge; otherwise
            // a ledge is cell type 13 at the pixel's cell.
            if (Actor.grabId == 31) {
                return false;
            }
            if (Actor.grabId == 32) {
                return false;
            }
            if (Actor.grabId == 33) {
                return false;
            }
        }

        return checkCellType(nPixelX / 24, nPixelY / 24, 13);
    }

    /**
     * Parses the packed cinematic buffer into the track arrays and keeps the buffer as
     * cinematicData for startTrack and updateTrack. The header holds the cinematic count, then per
     * cinematic a 2-byte id and a track count. Tracks follow back to back, and only their start
     * offsets are stored, found by walking every key frame.
     */
    static void loadCinematicData(byte[] abyCinematics) {
        ImageEffects.logMessage("Init cinematics...");

        short nPoint = 0;
        GameState.totalTracks = 0; // Total tracks
        // Get number of cinematics in this room
        GameState.cinematicsCount = abyCinematics[nPoint++] & 0xFF;
        GameState.cinematicIds = new short[GameState.cinematicsCount];
        GameState.trackCounts = new byte[GameState.cinematicsCount];
        ImageEffects.logMessage("_nCinematicsCount=" + GameState.cinematicsCount);
        // For every cinematic, get id and number of tracks
        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            // Get cinematic id
            GameState.cinematicIds[iCinematic] = ScreenEffects.readShort(abyCinematics, nPoint);
            nPoint += 2;

            // Get number of tracks
            GameState.trackCounts[iCinematic] = abyCinematics[nPoint++];

            // Add number of tracks
            GameState.totalTracks += GameState.trackCounts[iCinematic];
        }

        // For every track (mc), allocate data
        ImageEffects.logMessage("total tracks: " + GameState.totalTracks);
        // One offset more than there are tracks: the last entry marks where the final track ends,
        // so startTrack can read trackOffsets[t + 1] for every track t.
        GameState.trackOffsets = new short[GameState.totalTracks + 1];
        GameState.trackStarted = new boolean[GameState.totalTracks];
        GameState.trackTime = new int[GameState.totalTracks];
        GameState.trackTypes = new byte[GameState.totalTracks];
        GameState.trackFlags = new byte[GameState.totalTracks];
        GameState.trackPrevOffset = new int[GameState.totalTracks];
        GameState.trackPointers = new int[GameState.totalTracks];
        GameState.trackEndOffset = new int[GameState.totalTracks];

        GameState.trackSpeedX = new int[GameState.totalTracks];
        GameState.trackSpeedY = new int[GameState.totalTracks];
        GameState.trackActors = new Actor[GameState.totalTracks];
        GameState.trackObjects = new Actor[GameState.totalTracks];

        // The array itself is kept by reference; updateTrack reads key frames from it by offset.
        GameState.cinematicData = abyCinematics;
        int iTracksCount = 0;

        // Add all mc start point
        for (int i = 0; i < GameState.cinematicsCount; i++) {
            for (int j = 0; j < GameState.trackCounts[i]; j++) {
                // Store track start
                GameState.trackOffsets[iTracksCount] = nPoint;

                // Track header: a type byte, a flags byte, an entity id for types 2 and 3, then
                // the key frame count, the same fields startTrack skips.
                byte nMCType = abyCinematics[nPoint];
                GameState.trackTypes[iTracksCount] = nMCType;
                GameState.trackFlags[iTracksCount] = abyCinematics[nPoint + 1];
                nPoint += 2;

                // Character and object tracks store an entity id
                if (nMCType == 2 || nMCType == 3) {
                    nPoint += 2;
                }

                short nCinematicSteps = ScreenEffects.readShort(abyCinematics, nPoint);
                nPoint += 2;

                // For every cinematic step
                for (int k = 0; k < nCinematicSteps; k++) {
                    // Each key frame: a 2-byte time, skipped here, then the command count.
                    nPoint += 2;
                    byte nFrames = abyCinematics[nPoint++];

                    // Skip the parameter bytes of each command
                    for (int n = 0; n < nFrames; n++) {
                        // Each case skips the argument bytes updateTrack reads for that opcode,
                        // and an unknown opcode skips nothing, so both switches must list the same
                        // sizes.
                        switch (abyCinematics[nPoint++]) {
                            case 11:
                                nPoint += 4;
                                break;
                            case 12:
                                nPoint += 4;
                                break;
                            case 13:
                                // Opcode 13 takes 5 bytes: a 1-byte track number plus two 2-byte
                                // offsets.
                                nPoint += 5;
                                break;
                            case 21:
                                nPoint += 4;
                                break;
                            case 22:
                                nPoint += 2;
                                break;
                            case 23:
                                nPoint += 4;
                                break;
                            case 24:
                                nPoint += 4;
                                break;
                            case 31:
                                nPoint += 4;
                                break;
                            case 32:
                                nPoint += 2;
                                break;
                            case 34:
                                nPoint += 4;
                                break;
                            case 35:
                                nPoint += 6;
                                break;
                            case 36:
                                nPoint += 8;
                                break;
                            case 37:
                                nPoint += 2;
                                break;
                            case 38:
                                nPoint += 4;
                                break;
                            case 39:
                                nPoint += 6;
                                break;
                            case 41:
                                nPoint += 4;
                                break;
                            case 42:
                                nPoint += 2;
                                break;
                            case 43:
                                nPoint += 4;
                                break;
                            case 44:
                                nPoint += 4;
                                break;
                            case 50:
                                nPoint += 4;
                                break;
                            case 51:
                                nPoint += 4;
                                break;
                            case 52:
                                nPoint += 4;
                                break;
                            case 53:
                                nPoint += 2;
                                break;
                            case 54:
                                nPoint += 2;
                                break;
                            case 55:
                                nPoint += 10;
                                break;
                            case 56:
                                nPoint += 4;
                                break;
                            case 57:
                                nPoint += 8;
                                break;
                            case 58:
                                nPoint += 4;
                                break;
                            case 59:
                                nPoint += 8;
                                break;
                            case 60:
                                nPoint += 6;
                                break;
                            case 61:
                                nPoint += 6;
                                break;
                            case 62:
                                nPoint += 2;
                                break;
                            case 63:
                                nPoint += 8;
                                break;
                            case 64:
                                nPoint += 2;
                                break;
                            case 65:
                                nPoint += 6;
                                break;
                            case 66:
                                nPoint += 6;
                                break;
                            case 67:
                                nPoint += 4;
                                break;
                            case 68:
                                nPoint += 6;
                                break;
                            case 70:
                                nPoint += 2;
                                break;
                            case 73:
                                nPoint += 2;
                                break;
                            case 74:
                                nPoint += 4;
                                break;
                            case 75:
                                nPoint += 6;
                                break;
                            case 76:
                                nPoint += 10;
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Increase track count
                iTracksCount++;
            }
        }

        // End of the last track
        GameState.trackOffsets[GameState.totalTracks] = nPoint;
    }

    /**
     * True only when the cinematic exists and every one of its tracks has type 0, a type
     * startTrack binds to no camera, actor or object. A cinematic with no tracks also counts as
     * idle, and an unknown id gives false.
     */
    static boolean isCinematicIdle(int _nCinematicID) {

        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            if (GameState.cinematicIds[iCinematic] == _nCinematicID) {
                int nGlobalCinematicIndex = 0;
                for (int iIterator = 0; iIterator < iCinematic; iIterator++) {
                    nGlobalCinematicIndex += GameState.trackCounts[iIterator];
                }
                for (int iMC = 0; iMC < GameState.trackCounts[iCinematic]; iMC++) {
                    if (GameState.trackTypes[nGlobalCinematicIndex + iMC] != 0) {
                        return false;
                    }
                }
                // All tracks are of type 0 => cinematic is idle.
                return true;
            }
        }
        return false;
    }

    /**
     * Turns zoom off; drawZoomBar and updateZoom then do nothing, and zoomTarget keeps its value.
     */
    static void resetZoom() {
        GameState.zoomActive = false;
    }

    /**
     * Stops a foreground cinematic if one is running, then releases every track in the level,
     * background tracks included.
     */
    static void stopAllCinematicTracks() {
        if (GameState.gameState == 2) {
            CinematicManager.stopCinematic();
        }
        for (int iT = 0; iT < GameState.totalTracks; iT++) {
            CinematicManager.resetTrack(iT);
        }
    }

    /**
     * While zooming and not paused, moves zoomLevel one step per call toward the rounded target in
     * whole units, then draws the bar and its marker. Example: zoomTarget 12800 rounds to 50, so a
     * zoomLevel of 53 becomes 52 on this call.
     */
    public static void drawZoomBar() {
        if (GameState.zoomActive && !Actor.gamePaused) {
            int nTarget = GameState.zoomTarget + 128 >> 8;
            if (GameState.zoomLevel > nTarget) {
                GameState.zoomLevel--;
            } else if (GameState.zoomLevel < nTarget) {
                GameState.zoomLevel++;
            }
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 81, 113, 95, 0);
            // The marker moves right as the level falls: level 100 sits at x 113 and level 0 at
            // 113 + zoomBarWidth.
            GameState.sprites[7].drawFrame(ImageEffects.graphics, 82, 113 + (100 - GameState.zoomLevel) * GameState.zoomBarWidth / 100, 95, 0);
        }
    }

    public static boolean isCellTypeAt(int nPixelX, int nPixelY, int nType) {
        return checkCellType(nPixelX / 24, nPixelY / 24, nType);
    }

    /**
     * Sets the camera to the negated actor position plus 61440 and 52224, which are 240 and 204
     * pixels in 8.8 fixed point. Example: an actor at x 25600 gives camera x 35840.
     */
    static void centerCameraOn(Actor actor) {
        GameState.cameraActor.posX = -actor.posX + 61440;
        GameState.cameraActor.posY = -actor.posY + 52224;
    }

    /**
     * Releases one track: it stops updating and its actor and object are unbound. zoneLocked is
     * cleared on any bound actor, which also gets event 23 and restoreActor unless it is type 45
     * with params[50] equal to 1, or a dead type 49.
     */
    static void resetTrack(int nMCIndex) {
        GameState.trackStarted[nMCIndex] = false;
        Actor pLinkedActor = GameState.trackActors[nMCIndex];
        if (pLinkedActor != null) {
            pLinkedActor.zoneLocked = false;
            // Animated objects flagged in param 50 are not resumed
            if (pLinkedActor.type == 45 && pLinkedActor.params[50] == 1) {
                ImageEffects.logMessage("Not resuMINg animated object actor");
            } else if (pLinkedActor.type == 49 && pLinkedActor.dead) {
                ImageEffects.logMessage("Not resume isPaused Minotaur");
            } else {
                ObjectLogic.handleEvent(pLinkedActor, 23, -1, -1);
                GameState.restoreActor(pLinkedActor);
            }
        }
        // The pointer and timer are left as they are; startTrack sets them again before the next
        // run.
        GameState.trackActors[nMCIndex] = null;
        GameState.trackObjects[nMCIndex] = null;
    }

    /**
     * Draws a dialog box with the text of nStringId wrapped at 270; a negative id draws nothing.
     * With a portrait the text sits higher, at y 300 instead of 337.
     */
    public static void drawDialog(int nStringId, int nSpeaker) {
        if (nStringId < 0) {
            return;
        }
        int nPortrait = -1;
        if (nSpeaker >= 0 && nSpeaker < GameState.speakerPortraits.length) {
            nPortrait = GameState.speakerPortraits[nSpeaker];
        }
        GameState.sprites[5].drawFrame(ImageEffects.graphics, 1, 0, 301, 0);
        int nTextX;
        int nTextY;
        int nTextWidth;
        if (nPortrait >= 0) {
            GameState.sprites[8].setPalette(0);
            // The portrait is drawn at y viewHeight with palette 0.
            GameState.sprites[8].drawFrame(ImageEffects.graphics, nPortrait, 0, GameState.viewHeight, 0);
            nTextX = 265;
            nTextY = 300;
            nTextWidth = 270;
        } else {
            nTextX = 265;
            nTextY = 337;
            nTextWidth = 270;
        }
        String sText = GameUtil.getString(nStringId);
        ScreenEffects.drawTextBox(2, 0, GameState.sprites[2].wrapToString(sText, nTextWidth), nTextX, nTextY, 3);
    }

    /**
     * Starts every track of a cinematic with one loop setting, without touching the running track
     * range or the game state, so updateBackgroundCinematics drives them.
     */
    static void startCinematicGroup(int nCinematicIndex, boolean bLoop) {
        int nGlobalCinematicIndex = 0;
        for (int iCinematic = 0; iCinematic < nCinematicIndex; iCinematic++) {
            nGlobalCinematicIndex += GameState.trackCounts[iCinematic];
        }

        ImageEffects.logMessage("Num of tracks in : " + nCinematicIndex + " = " + GameState.trackCounts[nCinematicIndex]);

        // A cinematic with no tracks starts nothing but still clears the hold, the pending event
        // and the weather flags.
        for (int iMC = 0; iMC < GameState.trackCounts[nCinematicIndex]; iMC++) {
            CinematicManager.startTrack(nGlobalCinematicIndex + iMC, bLoop);
        }

        GameState.holdCinematic = false;
        GameState.pendingQteCinematic = false;
        GameState.weatherFlags = 0;
    }

    /**
     * Draws the cinematic dialog box with the current page of text. cinematicSkippable is cleared
     * first, so once dialog is drawn updateCinematic no longer skips, and dialogShown is set.
     */
    public static void drawCinematicDialog(int nStringId, int nSpeaker) {
        GameState.cinematicSkippable = false;
        int nPortrait = -1;
        if (nSpeaker >= 0 && nSpeaker < GameState.speakerPortraits.length) {
            nPortrait = GameState.speakerPortraits[nSpeaker];
        }
        GameState.sprites[5].drawFrame(ImageEffects.graphics, 0, Config.dialogBoxX, GameState.viewHeight + Config.dialogBoxOffsetY, 0);
        GameState.dialogShown = true;
        int nTextX;
        int nTextY;
        int nTextWidth;
        if (nPortrait >= 0) {
            GameState.sprites[8].setPalette(0);
            GameState.sprites[8].drawFrame(ImageEffects.graphics, nPortrait, Config.portraitX, GameState.viewHeight + Config.portraitOffsetY, 0);
            nTextX = 265;
            nTextY = 300;
            nTextWidth = 270;
        } else {
            nTextX = 265;
            nTextY = 300;
            nTextWidth = 270;
        }
        // Prompt to continue
        if (GameState.gameState == 1 && GameState.speechState == 5) {
            // The prompt shows only in game state 1 with speechState 5; hidePromptOnce leaves out
            // the animation for one draw and is then cleared.
            int nFrame = ImageEffects.frameCounter % GameState.sprites[5].getFrameCount(6);
            if (!GameState.hidePromptOnce) {
                GameState.sprites[5].drawAnimFrame(ImageEffects.graphics, 6, nFrame, 334, 427, 0);
            } else {
                GameState.hidePromptOnce = false;
            }
            // Bit 0x200 of the millisecond clock flips every 512 milliseconds, so the prompt text
            // blinks at that rate.
            if ((System.currentTimeMillis() & 0x200L) != 0L) {
                GameState.sprites[2].drawString(ImageEffects.graphics, GameUtil.getString(27), 240, Config.promptTextY, 33);
            }
        }
        String sText = GameUtil.getString(nStringId);
        GameState.sprites[2].wrapToString(sText, nTextWidth);
        GameState.sprites[2].setPalette(0);
        short[] aLayout = GameState.sprites[2].wrapText(sText, nTextWidth, GameState.getTextLineSpacing());
        GameState.sprites[2].drawWrappedText(ImageEffects.graphics, sText, aLayout, nTextX, nTextY,
                GameState.dialogPage * GameState.dialogLinesPerPage, GameState.dialogLinesPerPage, 3);
    }

    /**
     * Copies day time and phase from Actor into GameState for the clock, first clamping time to at
     * least 0 and phase to at least 1, so updateClockHand's phaseDurations[dayPhase - 1] gets an
     * index of at least 0 after this sync.
     */
    public static void syncDayCounter() {
        if (Actor.dayTime < 0) {
            Actor.dayTime = 0;
        }
        if (Actor.dayPhase < 1) {
            Actor.dayPhase = 1;
        }
        GameState.day = Actor.dayTime;
        GameState.dayPhase = Actor.dayPhase;
    }

    /**
     * Lowers the zoom target by nZoom whole units, clamped to 0..100 (0..25600 in 8.8), and sets
     * the rate at which updateZoom raises it again. Example: a target of 25600 with nZoom 30
     * becomes 17920.
     */
    static void zoomCamera(int nZoom, int nTimeInTicks) {
        GameState.zoomTarget -= (nZoom << 8);

        if (GameState.zoomTarget > 25600) {
            GameState.zoomTarget = 25600;
        } else if (GameState.zoomTarget < 0) {
            GameState.zoomTarget = 0;
        }

        // The rate is nTimeInTicks in fixed point divided by 180: 360 ticks give 512, which
        // updateZoom turns into 512 * 50 >> 10 = 25 per call at a frameTime of 50.
        GameState.zoomRate = ((nTimeInTicks << 8) / 180);
        GameState.zoomActive = true;
        GameState.showIndicator(4);
    }

    /**
     * Enters cinematic state for one cinematic index and starts all its tracks without looping.
     * cinematicDepth counts nested starts, and endCinematic returns control to the player only
     * when it falls back to 0.
     */
    static void beginCinematic(int nCinematicIndex) {
        GameState.enemyInCinematic = false;
        GameState.dialogStringId = -1;
        GameState.dialogSpeakerId = -1;
        CinematicManager.setGameState(2);
        GameState.speechState = 0;
        GameState.cinematicDepth++;
        ImageEffects.logMessage("Set Game State to Cinematic " + GameState.cinematicDepth);
        GameState.trackingActor = null;
        if (GameState.player != null) {
            // The player's input flag is saved before being turned off.
            GameState.player.dead = true;
            GameState.savedInputEnabled = GameState.player.inputEnabled;
            GameState.player.inputEnabled = false;
        }
        // runningTrackStart and runningTrackCount mark these tracks as the foreground ones, so
        // updateBackgroundCinematics leaves them alone.
        GameState.runningCinematicIndex = nCinematicIndex;
        ImageEffects.logMessage("StartCinematic(" + nCinematicIndex + ")");
        int nGlobalCinematicIndex = 0;
        for (int iCinematic = 0; iCinematic < nCinematicIndex; iCinematic++) {
            nGlobalCinematicIndex += GameState.trackCounts[iCinematic];
        }
        GameState.runningTrackStart = nGlobalCinematicIndex;
        GameState.runningTrackCount = GameState.trackCounts[nCinematicIndex];
        for (int iMC = 0; iMC < GameState.runningTrackCount; iMC++) {
            startTrack(GameState.runningTrackStart + iMC, false);
        }
        GameState.holdCinematic = false;
        GameState.pendingQteCinematic = false;
        GameState.weatherFlags = 0;
        GameState.setCinematicMode(true);
    }

    /**
     * Shake lasts nTimeInTicks calls of updateCamera, with offsets of up to nIntensity pixels on
     * each axis.
     */
    static void setCameraShake(int nIntensity, int nTimeInTicks) {
        GameState.shakeIntensity = nIntensity;
        GameState.shakeTime = nTimeInTicks;
    }

    /**
     * Lowers the nesting depth; only when it reaches 0 (a lower value is clamped to 0) is the
     * player restored and game state set to 0. Example: two nested starts and one end leave depth
     * 1 and the player still held.
     */
    static void endCinematic() {
        ImageEffects.logMessage("Ending cinematic, " + GameState.cinematicDepth);
        GameState.cinematicDepth--;
        if (GameState.cinematicDepth <= 0) {
            GameState.cinematicDepth = 0;
            ObjectLogic.handleEvent(GameState.cameraActor, 23, -1, -1);
            GameUtil.setSoftKeys(-2, -1, false);
            // On the level at levelIndices[0] the player goes back to state 0 unless it is in
            // state 31.
            if (GameState.currentLevel == GameState.levelIndices[0] && GameState.player.state != 31) {
                GameState.player.setState2(0);
            }
            GameState.player.dead = false;
            GameState.player.locked = false;
            GameState.player.alerted = false;
            setGameState(0);
            // Animations 24 and 25 set resumeHanging.
            if (GameState.player.animation.getAnimation() == 24 || GameState.player.animation.getAnimation() == 25) {
                GameState.resumeHanging = true;
            }
            ImageEffects.logMessage("resume from cinematic 2");
        } else {
            ImageEffects.logMessage("Game not resumed b/c multiple cinematics were called but havn't all finished yet");
        }
    }

    /**
     * Records the state being left in previousGameState unless the new state is 3 or equals the
     * current one. Entering state 2 sends event 22 to the camera actor; state 0 only logs.
     */
    static void setGameState(int nState) {
        if (nState != 3 && GameState.gameState != nState) {
            GameState.previousGameState = GameState.gameState;
        }
        switch (nState) {
            case 0:
                ImageEffects.logMessage("GPS SET TO MOVE");
                break;
            case 2:
                ObjectLogic.handleEvent(GameState.cameraActor, 22, -1, -1);
                break;
            default:
                break;
        }
        GameState.gameState = nState;
    }

    /**
     * Raises zoomTarget by zoomRate * frameTime >> 10 per call while zooming, not paused and the
     * player is not zoneLocked. At 25600 it is capped, and speech 216 is shown on each call that
     * hits the cap.
     */
    public static void updateZoom() {
        if (GameState.zoomActive && !Actor.gamePaused && !GameState.player.zoneLocked) {
            GameState.zoomTarget += GameState.zoomRate * ImageEffects.frameTime >> 10;
            if (GameState.zoomTarget > 25600) {
                GameState.zoomTarget = 25600;
                GameState.showSpeech(216, 0);
            }
        }
    }

    /**
     * Starts one track of the cinematic found by id; an unknown id does nothing.
     */
    static void startBackgroundCinematicTrack(int nCinematicID, int nMCindex, boolean bLoop) {
        for (int iCinematic = 0; iCinematic < GameState.cinematicsCount; iCinematic++) {
            if (GameState.cinematicIds[iCinematic] == nCinematicID) {
                ImageEffects.logMessage("StartBackGroundCinematicTrack ID " + nCinematicID);
                CinematicManager.startTrackOfCinematic(iCinematic, nMCindex, bLoop);
                return;
            }
        }
    }

    /**
     * Clears the loop bit on every track of one cinematic, using the same sum of earlier
     * trackCounts as the start methods to find its first global track.
     */
    static void clearCinematicTrackFlags(int nCinematicIndex) {
        int nGlobalCinematicIndex = 0;
        for (int iCinematic = 0; iCinematic < nCinematicIndex; iCinematic++) {
            nGlobalCinematicIndex += GameState.trackCounts[iCinematic];
        }
        for (int iMC = 0; iMC < GameState.trackCounts[nCinematicIndex]; iMC++) {
            CinematicManager.clearTrackPaused(nGlobalCinematicIndex + iMC);
        }
    }
}
