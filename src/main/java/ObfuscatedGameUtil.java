/*
 * Static helpers that share state through static fields of GameScreen, Actor and related classes.
 * A 75-byte save record is packed and unpacked by loadSave, saveData, newSave and
 * resetKeepingHeader, which must agree on its byte layout. resetState, tick and clearState run a
 * timed banner that changes actors once its width is clamped. updateZone moves a zone effect
 * through phases 1, 2 and 3 held in GameScreen.multiplier, and drawZone paints the current phase.
 * Each wipe painter draws one frame, counts GameScreen.tapCount down, and clears lastSelected when
 * the count reaches zero.
 */
import javax.microedition.lcdui.Graphics;

public final class ObfuscatedGameUtil {
    /**
     * Big-endian: the byte at offset is the most significant, and the & 255 masks stop sign
     * extension. Bytes 00 00 01 02 give 258. Needs offset + 3 inside the array.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8) | (data[offset + 3] & 255);
    }

    /**
     * Inverse of readInt. Mixing >> and >>> makes no difference because the cast keeps only the
     * low 8 bits, so 258 is written as 00 00 01 02.
     */
    private static void writeInt(int v, byte[] data, int offset) {
        data[offset] = (byte) (v >> 24);
        data[offset + 1] = (byte) (v >>> 16);
        data[offset + 2] = (byte) (v >>> 8);
        data[offset + 3] = (byte) v;
    }

    /**
     * Advances the banner one frame and does nothing while bannerShown is false. Once the width
     * reaches the sprite width it can trigger a single actor pass; otherwise it runs the two timed
     * spawn-roll passes.
     */
    static void tick() {
        if (!GameScreen.bannerShown) {
            return;
        }
        // In letterbox phase 0, pieceY collects elapsed milliseconds. Each time it passes 1500 it
        // restarts at 0, dropping any overshoot, and the banner grows by hudHeight without
        // restarting its fade.
        if (GameScreen.letterboxPhase == 0) {
            GameScreen.pieceY += GameCanvas.frameDeltaMs;
            if (GameScreen.pieceY > 1500) {
                GameScreen.pieceY = 0;
                addDelay(GameScreen.hudHeight, false);
            }
        }
        // A negative width ends the banner: clearing bannerShown makes later ticks return at once,
        // and clearing flashOn stops the actor pass below from ever running.
        if (GameScreen.bannerWidth < 0) {
            CinematicController.queueTransition(219, 0);
            GameScreen.bannerShown = false;
            GameScreen.flashOn = false;
        }
        // The width is clamped to the sprite's width for 20. The actor pass runs the first time
        // the clamp is reached with flashOn set, and flashOn is cleared afterwards so the pass
        // never repeats.
        if (GameScreen.bannerWidth > GameScreen.sprites[9].getWidth(20)) {
            GameScreen.bannerWidth = GameScreen.sprites[9].getWidth(20);
            if (GameScreen.flashOn) {
                Actor cursor = Actor.unitLists[1];
                while (true) {
                    Actor actor = cursor;
                    if (actor == null) {
                        break;
                    }
                    // Type 41 actors whose attribute 0 matches selectedItem are activated. The
                    // activated check keeps an actor from being reset again on a later pass; type
                    // 45 actors are matched on attribute 43 instead.
                    if (actor.type == 41 && actor.attributes[0] == GameScreen.selectedItem && !actor.activated) {
                        actor.needsUpdate = true;
                        actor.attributes[13] = 0;
                        actor.state = 0;
                        actor.activated = true;
                        cursor = actor.next;
                    } else if (actor.type == 45 && actor.attributes[43] == GameScreen.selectedItem) {
                        actor.resolveConflicts();
                        actor.type = -1;
                        cursor = actor.next;
                    } else {
                        cursor = actor.next;
                    }
                }
                GameScreen.flashOn = false;
            }
        } else {
            // pieceRot and nextPiece are only reset in this file, not advanced. Past 10 and past
            // 20 respectively, each triggers a roll for every type 43 actor on side 1 or 2 of
            // attribute 4. The first pass gives state 5 on side 1 and state 6 on side 2, and the
            // second pass swaps them.
            if (GameScreen.pieceRot > 10) {
                GameScreen.pieceRot = 0;
                Actor actor = Actor.head;
                while (actor != null) {
                    if (actor.type == 43 && (actor.attributes[4] == 1 || actor.attributes[4] == 2)) {
                        if (actor.attributes[4] == 1 && rollSpawn(true)) {
                            actor.setState(5);
                        }
                        if (actor.attributes[4] == 2 && rollSpawn(false)) {
                            actor.setState(6);
                        }
                    }
                    actor = actor.next;
                }
            }
            if (GameScreen.nextPiece > 20) {
                GameScreen.nextPiece = 0;
                Actor actor = Actor.head;
                while (actor != null) {
                    if (actor.type == 43 && (actor.attributes[4] == 1 || actor.attributes[4] == 2)) {
                        if (actor.attributes[4] == 1 && rollSpawn(true)) {
                            actor.setState(6);
                        }
                        if (actor.attributes[4] == 2 && rollSpawn(false)) {
                            actor.setState(5);
                        }
                    }
                    actor = actor.next;
                }
            }
            // All four roll counters are zeroed at the end of every tick in this branch. Both
            // passes in one tick therefore share one sequence that always starts from zero.
            GameScreen.lockTimer = 0;
            GameScreen.fallTimer = 0;
            GameScreen.dropSpeed = 0;
            GameScreen.dropTicks = 0;
        }
    }

    // Little-endian 16-bit read.
    public static short readShort(byte[] data, int offset) {
        // Cast to short, so 0xFF 0x80 gives -128 rather than 65408. Bytes 02 01 give 258.
        return (short) (((data[offset + 1] & 255) << 8) | (data[offset] & 255));
    }

    /**
     * Each side keeps an attempt counter and a success counter: lockTimer and fallTimer for the
     * left side, dropSpeed and dropTicks for the right. At attempt counts 0, 2 and above 3, a
     * random roll below 50 succeeds. At counts 1 and 3 the counter is first incremented, and the
     * roll succeeds outright unless successes equal the new count >> 2.
     */
    private static boolean rollSpawn(boolean leftSide) {
        if (!leftSide) {
            if (GameScreen.dropSpeed == 0 || GameScreen.dropSpeed == 2 || GameScreen.dropSpeed > 3) {
                GameScreen.dropSpeed++;
                if (GameCanvas.randomRange(0, 99) >= 50) {
                    return false;
                }
                GameScreen.dropTicks++;
                return true;
            }
            if (GameScreen.dropSpeed == 1 || GameScreen.dropSpeed == 3) {
                GameScreen.dropSpeed++;
                // Count 1 becomes 2, and 2 >> 2 = 0: with no earlier success the coin is flipped,
                // with one it succeeds outright. Count 3 becomes 4, and 4 >> 2 = 1: only exactly
                // one earlier success leads to a flip.
                if (GameScreen.dropTicks != GameScreen.dropSpeed >> 2) {
                    GameScreen.dropTicks++;
                    return true;
                } else if (GameCanvas.randomRange(0, 99) >= 50) {
                    return false;
                } else {
                    GameScreen.dropTicks++;
                    return true;
                }
            }
            // Reached only when dropSpeed is negative, since counts 0 to 3 and above 3 are all
            // handled above.
            return false;
        } else if (GameScreen.lockTimer == 0 || GameScreen.lockTimer == 2 || GameScreen.lockTimer > 3) {
            GameScreen.lockTimer++;
            if (GameCanvas.randomRange(0, 99) >= 50) {
                return false;
            }
            GameScreen.fallTimer++;
            return true;
        } else if (GameScreen.lockTimer != 1 && GameScreen.lockTimer != 3) {
            // Likewise reached only for a negative lockTimer.
            return false;
        } else {
            GameScreen.lockTimer++;
            if (GameScreen.fallTimer != GameScreen.lockTimer >> 2) {
                GameScreen.fallTimer++;
                return true;
            } else if (GameCanvas.randomRange(0, 99) >= 50) {
                return false;
            } else {
                GameScreen.fallTimer++;
                return true;
            }
        }
    }

    /**
     * Clears the event flags and stores refB as currentIndex and refA in delayCounter. Only refA
     * 3, 5 and 6 get extra setup; with 6 the animation index is offset by 10. pointTimer is set to
     * 3000 for every refA.
     */
    static void startPhase(int refA, int refB) {
        GameScreen.eventWon = false;
        GameScreen.eventPending = false;
        GameScreen.currentIndex = refB;
        GameScreen.dragging = true;
        GameScreen.delayCounter = refA;
        switch (refA) {
            case 3:
                GameScreen.gaugeWidthPct = 50;
                break;
            case 5:
                GameScreen.gaugeWidthPct = 50;
                break;
            case 6:
                GameScreen.currentFrame.setAnimation(refB + 10, -1);
                GameScreen.eventTimer = 1500;
                break;
        }
        GameScreen.pointTimer = 3000;
    }

    /**
     * Starts the banner at width 123 with its three counters zeroed. flashOn is set so tick runs
     * its actor pass once the width is clamped.
     */
    static void resetState() {
        GameScreen.bannerShown = true;
        GameScreen.beepOn = true;
        GameScreen.bannerWidth = 123;
        GameScreen.pieceY = 0;
        GameScreen.pieceRot = 0;
        GameScreen.nextPiece = 0;
        GameScreen.flashOn = true;
        GameScreen.bannerFade = 17;
        GameScreen.loadEffect(6);
    }

    /**
     * Little-endian counterpart of readInt: bytes 02 01 00 00 give 258.
     */
    public static int readIntLE(byte[] data, int offset) {
        return ((data[offset + 3] & 255) << 24) | ((data[offset + 2] & 255) << 16) | ((data[offset + 1] & 255) << 8) | (data[offset] & 255);
    }

    /**
     * Slice wipe for ids 23 and 24, using the same countdown on tapCount as the other wipes.
     */
    public static void drawSliceWipe(Graphics g) {
        if (GameScreen.lastSelected == 24) {
            int remaining = GameScreen.tapCount;
        } else {
            int total = GameScreen.tapStartX;
            int remaining = GameScreen.tapCount;
        }
        int total = GameScreen.tapStartX;
        int mode = GameScreen.lastSelected;
        int total2 = GameScreen.tapStartX;
        int mode2 = GameScreen.lastSelected;
        // The frame is fully black for id 24 on its first call, when tapCount still equals
        // tapStartX, and for id 23 on its last call, when tapCount is 1.
        if ((GameScreen.lastSelected == 24 && GameScreen.tapCount == GameScreen.tapStartX) || (GameScreen.lastSelected == 23 && GameScreen.tapCount == 1)) {
            fillBlack(g);
        } else {
            g.setColor(0);
            // The number of steps drawn is tapStartX - tapCount + 1, so each call adds one more
            // set of blocks.
            for (int step = 0; step <= GameScreen.tapStartX - GameScreen.tapCount; step++) {
                if (step < GameScreen.tapStartX / 2) {
                    // Rows 0, 2, 4 and 6 give y = 0, 60, 120 and 180, so only every other 30-pixel
                    // band is filled.
                    for (int row = 0; row < 8; row += 2) {
                        g.fillRect(((step << 1) * 320) / 240 * 40, row * 40 * 240 / 320, 53, 30);
                        g.fillRect(((((GameScreen.tapStartX / 2) - step) << 1) - 1) * 40 * 320 / 240, row * 40 * 240 / 320, 53, 30);
                    }
                } else {
                    for (int row = 0; row < 8; row += 2) {
                        g.fillRect((((step - (GameScreen.tapStartX / 2)) << 1) + 1) * 40 * 320 / 240, row * 40 * 240 / 320, 53, 30);
                        g.fillRect((((GameScreen.tapStartX - step) - 1) << 1) * 40 * 320 / 240, row * 40 * 240 / 320, 53, 30);
                    }
                }
            }
        }
        // Ends the wipe once the countdown reaches zero: lastSelected -1 means no wipe is
        // selected.
        int left = GameScreen.tapCount - 1;
        GameScreen.tapCount = left;
        if (left == 0) {
            GameScreen.lastSelected = -1;
        }
    }

    /**
     * topPanel is only cleared when clipping is on, because drawZone reads it only in that case.
     */
    static void resetZone() {
        GameScreen.active = false;
        GameScreen.fadeLevel = -1;
        GameScreen.idleTicks = 0;
        GameScreen.bottomPanel = null;
        if (SpriteConstants.useClipping) {
            GameScreen.topPanel = null;
        }
    }

    /**
     * Runs only while the zone is active and no sound is playing. GameScreen.multiplier is the
     * phase, which moves from 1 to 2 to 3 and back to 1; idleTicks drives the sprite animation in
     * drawZone.
     */
    static void updateZone() {
        if (GameScreen.active && !GameScreen.isPlaying()) {
            GameScreen.idleTicks++;
            switch (GameScreen.multiplier) {
                case 1:
                    if (GameScreen.fadeLevel > 0) {
                        GameScreen.fadeLevel -= SpriteConstants.fadeStep;
                    }
                    // Because of short-circuit evaluation, backToBack only counts down after
                    // fadeLevel has reached 0. When it runs out it is reloaded from comboScore and
                    // phase 2 begins.
                    if (GameScreen.fadeLevel <= 0 && (GameScreen.backToBack = GameScreen.backToBack - GameCanvas.frameDeltaMs) <= 0) {
                        GameScreen.backToBack = GameScreen.comboScore;
                        GameScreen.fadeLevel = 0;
                        GameScreen.multiplier = 2;
                    }
                    if (GameScreen.fadeLevel < 120) {
                        GameScreen.loadEffect(9);
                        return;
                    }
                    return;
                case 2:
                    // Phase 2 keeps lowering fadeLevel, stopping once it is no longer above -120.
                    if (GameScreen.fadeLevel > -120) {
                        GameScreen.fadeLevel -= SpriteConstants.fadeStep;
                    }
                    // Positions are fixed point with 8 fractional bits, and adding 128 rounds to
                    // the nearest pixel. posX 25800 gives (25800 + 128) >> 8 = 101 before the
                    // camera offset is subtracted.
                    int panelX = ((GameScreen.bottomPanel.posX + 128) >> 8) - SoundPlayer.getOffsetX(1);
                    int panelY = ((GameScreen.bottomPanel.posY + 128) >> 8) - SoundPlayer.getOffsetY(1);
                    // Panel went off screen: look for another visible one to follow.
                    if (panelX < -80 || panelX > 320 || panelY < 0 || panelY > 380) {
                        Actor cursor = Actor.head;
                        while (true) {
                            Actor candidate = cursor;
                            if (candidate == null) {
                                break;
                            } else if (candidate.type != 20 || candidate.category != 13 || candidate.currentFrame < 3 || candidate.currentFrame > 6) {
                                cursor = candidate.next;
                            } else {
                                int candidateX = ((candidate.posX + 128) >> 8) - SoundPlayer.getOffsetX(1);
                                int candidateY = ((candidate.posY + 128) >> 8) - SoundPlayer.getOffsetY(1);
                                if (candidateX > -80 && candidateX < 320 && candidateY > -200 && candidateY < 380) {
                                    GameScreen.bottomPanel = candidate;
                                    break;
                                }
                                cursor = candidate.next;
                            }
                        }
                    }
                    // fadeOffset is the front of the beam, and it advances by pauseDelay each
                    // frame until it reaches 480. A sound is requested when the value, starting
                    // from 120 or below, reaches 120.
                    if (GameScreen.fadeOffset < 480) {
                        if (GameScreen.fadeOffset <= 120) {
                            int offset = GameScreen.fadeOffset + GameScreen.pauseDelay;
                            GameScreen.fadeOffset = offset;
                            if (offset >= 120) {
                                playSoundIfIdle(0, 20, false);
                            }
                        } else {
                            GameScreen.fadeOffset += GameScreen.pauseDelay;
                        }
                    }
                    // Hits on the grid apply only while the panel shows frames 3 to 5.
                    if (GameScreen.bottomPanel.currentFrame >= 3 && GameScreen.bottomPanel.currentFrame < 6) {
                        GameScreen.gridFrozen = true;
                        // gridLocked makes command 121 fire once per cycle; phase 3 sets it again.
                        if (GameScreen.fadeOffset >= 240 && GameScreen.gridLocked) {
                            GameScreen.gridLocked = false;
                            CinematicController.executeCommand(121, 0, 10, -1, -1);
                            if (GameScreen.bottomPanel.currentFrame > 3 && GameScreen.bottomPanel.currentFrame < 6) {
                                GameScreen.bottomPanel.currentFrame++;
                            }
                        }
                        // At 480 the cycle ends: phase 3 starts, fadeLevel is set to 240, one
                        // count is taken from lastClearY, and every type 44 and 45 actor can be
                        // hit again.
                        if (GameScreen.fadeOffset >= 480) {
                            GameScreen.multiplier = 3;
                            GameScreen.fadeOffset = 0;
                            GameScreen.fadeLevel = 240;
                            GameScreen.lastClearY--;
                            Actor cursor = Actor.head;
                            while (true) {
                                Actor actor = cursor;
                                if (actor == null) {
                                    break;
                                }
                                if (actor.type == 44 || actor.type == 45) {
                                    actor.hittable = true;
                                }
                                cursor = actor.next;
                            }
                        }
                        // Once lastClearY drops below zero, resetZone ends the zone and nulls
                        // bottomPanel, which makes the check below skip the hit pass.
                        if (GameScreen.lastClearY < 0) {
                            resetZone();
                        }
                    }
                    if (GameScreen.bottomPanel != null) {
                        int ticks = GameScreen.idleTicks;
                        Actor.mapCells[24].getFrameCount(2);
                        int beamWidth = Actor.mapCells[24].getWidth(0);
                        Actor cursor = Actor.head;
                        while (true) {
                            Actor actor = cursor;
                            if (actor == null) {
                                break;
                            }
                            // A type 44 actor is exposed if it sits above the panel, lies outside
                            // the beam minus 15 pixels at each edge, or the panel frame is outside
                            // 2 to 5.
                            if (actor.type == 44 && actor.hittable && (actor.posY < GameScreen.bottomPanel.posY || actor.screenX < GameScreen.bottomPanel.screenX + 15 || actor.screenX > (GameScreen.bottomPanel.screenX + beamWidth) - 15 || GameScreen.bottomPanel.currentFrame < 2 || GameScreen.bottomPanel.currentFrame >= 6)) {
                                // It is hit only while the beam front is below its screenY but
                                // less than 240 pixels past it. Actors already in state 9 are
                                // skipped.
                                if (GameScreen.fadeOffset > actor.screenY && GameScreen.fadeOffset - 240 < actor.screenY && actor.state != 9) {
                                    // An actor in state 34 has its selection reset first, and a
                                    // type 45 Dropposition in state 38 is released.
                                    if (actor.state == 34) {
                                        GameScreen.resetSelection();
                                        if (GameScreen.gameState.Dropposition != null && GameScreen.gameState.Dropposition.type == 45 && GameScreen.gameState.Dropposition.state == 38) {
                                            GameScreen.gameState.Dropposition.setState2(0);
                                        }
                                    }
                                    // hittable stays false until the next 480 rearm, so each actor
                                    // is hit at most once per cycle. Health 30 drops to 10, and on
                                    // the next cycle to -10, which gives state 2.
                                    actor.hittable = false;
                                    SpriteLogic.setEntityState(actor, 9);
                                    CinematicController.setShakeParams(3, 10);
                                    actor.health = actor.health - 20;
                                    if (actor.health <= 0) {
                                        SpriteLogic.setEntityState(actor, 2);
                                    }
                                }
                            }
                            // Type 45 actors must also be within 35 pixels of the 320-pixel
                            // screen. They have no lower band limit, so the hit lands as soon as
                            // the front passes screenY.
                            if (actor.type == 45 && actor.hittable && actor.screenX > -35 && actor.screenX < 320 + 35 && (actor.posY < GameScreen.bottomPanel.posY || actor.screenX < GameScreen.bottomPanel.screenX + 15 || actor.screenX > (GameScreen.bottomPanel.screenX + beamWidth) - 15 || GameScreen.bottomPanel.currentFrame < 2 || GameScreen.bottomPanel.currentFrame >= 6)) {
                                if (GameScreen.fadeOffset > actor.screenY) {
                                    if (actor.state == 38) {
                                        GameScreen.resetSelection();
                                        if (GameScreen.gameState.state == 34) {
                                            SpriteLogic.setEntityState(GameScreen.gameState, 0);
                                        }
                                    }
                                    // Actors with attribute 45 set to 22 or 25 take 50 damage and
                                    // go to state 50, or to state 22 at zero or below: health 80
                                    // drops to 30 and then to -20. Every other type 45 actor is
                                    // killed outright into state 19.
                                    if ((actor.attributes[45] == 22 || actor.attributes[45] == 25) && actor.state != 50) {
                                        actor.hittable = false;
                                        actor.health -= 50;
                                        actor.setState2(50);
                                        if (actor.health <= 0) {
                                            actor.setState2(22);
                                        }
                                    } else if (actor.attributes[45] != 22 && actor.attributes[45] != 25 && actor.state != 19) {
                                        actor.hittable = false;
                                        actor.health = 0;
                                        actor.setState2(19);
                                    }
                                }
                            }
                            cursor = actor.next;
                        }
                        return;
                    }
                    return;
                case 3:
                    // Phase 3 waits cameraX2 milliseconds, then reloads it from cameraXTarget and
                    // returns to phase 1 with gridLocked set again.
                    GameScreen.cameraX2 -= GameCanvas.frameDeltaMs;
                    if (GameScreen.cameraX2 <= 0) {
                        GameScreen.cameraX2 = GameScreen.cameraXTarget;
                        GameScreen.multiplier = 1;
                        GameScreen.gridLocked = true;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws only when the current phase equals refA, so a caller chooses which phase is drawn at
     * each call site.
     */
    static void drawZone(int refA, boolean refB) {
        if (GameScreen.active && GameScreen.multiplier == refA && GameScreen.isNotPlaying()) {
            switch (GameScreen.multiplier) {
                case 1:
                    // Frame index is idleTicks modulo the strip's frame count, so the animation
                    // loops. The strip is tiled across the 320-pixel width at y = fadeLevel.
                    int frame = GameScreen.idleTicks % Actor.mapCells[24].getFrameCount(1);
                    int stripWidth = Actor.mapCells[24].getWidth(1);
                    if (SpriteConstants.useClipping) {
                        // The clip height is topPanel.screenY plus the panel's bounds height,
                        // converted from fixed point with rounding.
                        GameCanvas.setClipRect(0, 0, 320, GameScreen.topPanel.screenY + ((GameScreen.topPanel.bounds[3] - GameScreen.topPanel.bounds[1] + 128) >> 8));
                    }
                    for (int x = 0; x < 320; x += stripWidth) {
                        Actor.mapCells[24].drawFrame(GameCanvas.currentGraphics, 1, frame, x, GameScreen.fadeLevel, 0);
                    }
                    if (SpriteConstants.useClipping) {
                        GameCanvas.setClipRect(0, 0, 320, 240);
                        return;
                    }
                    return;
                case 2:
                    // Early in phase 2, while fadeLevel is still above -120 and the front is under
                    // 240, the descending strip is drawn with y clamped at -100. Otherwise the
                    // beam is drawn.
                    if (!refB && GameScreen.fadeLevel > -120 && GameScreen.fadeOffset < 240) {
                        int waveFrame = GameScreen.idleTicks % Actor.mapCells[24].getFrameCount(1);
                        int waveWidth = Actor.mapCells[24].getWidth(1);
                        if (SpriteConstants.useClipping) {
                            GameCanvas.setClipRect(0, 0, 320, GameScreen.topPanel.screenY + ((GameScreen.topPanel.bounds[3] - GameScreen.topPanel.bounds[1] + 128) >> 8));
                        }
                        for (int x = 0; x < 320; x += waveWidth) {
                            Actor.mapCells[24].drawFrame(GameCanvas.currentGraphics, 1, waveFrame, x, GameScreen.fadeLevel > -100 ? GameScreen.fadeLevel : -100, 0);
                        }
                        if (SpriteConstants.useClipping) {
                            GameCanvas.setClipRect(0, 0, 320, 240);
                            return;
                        }
                        return;
                    }
                    int beamFrame = GameScreen.idleTicks % Actor.mapCells[24].getFrameCount(2);
                    int beamWidth = Actor.mapCells[24].getWidth(0);
                    int panelPosX = GameScreen.bottomPanel.posX;
                    SoundPlayer.getOffsetX(1);
                    int panelY = ((GameScreen.bottomPanel.posY + 128) >> 8) - SoundPlayer.getOffsetY(1);
                    // Beam columns are tiled rightward from the panel x, each drawn one beamWidth
                    // past the loop position, and the next loop tiles leftward. All use y =
                    // fadeOffset.
                    for (int x = ((GameScreen.bottomPanel.posX + 128) >> 8) - SoundPlayer.getOffsetX(1); x < 320; x += beamWidth) {
                        Actor.mapCells[24].drawFrame(GameCanvas.currentGraphics, 2, beamFrame, x + beamWidth, GameScreen.fadeOffset, 0);
                    }
                    for (int x = ((GameScreen.bottomPanel.posX + 128) >> 8) - SoundPlayer.getOffsetX(1); x > 0; x -= beamWidth) {
                        Actor.mapCells[24].drawFrame(GameCanvas.currentGraphics, 2, beamFrame, x - beamWidth, GameScreen.fadeOffset, 0);
                    }
                    int panelX = ((GameScreen.bottomPanel.posX + 128) >> 8) - SoundPlayer.getOffsetX(1);
                    // While the panel shows frames 2 to 5, the central column is clipped to the
                    // area above panelY - 65, so the beam stops above the panel.
                    if (GameScreen.bottomPanel.currentFrame >= 2 && GameScreen.bottomPanel.currentFrame < 6) {
                        GameCanvas.setClipRect(panelX, 0, beamWidth, panelY - 65);
                    }
                    Actor.mapCells[24].drawFrame(GameCanvas.currentGraphics, 2, beamFrame, panelX, GameScreen.fadeOffset, 0);
                    GameCanvas.currentGraphics.setClip(0, 0, 320, 240);
                    // The impact sprite is drawn at panelY - 75 only while the front lies between
                    // panelY - 65 and panelY + 235.
                    if (GameScreen.bottomPanel.currentFrame >= 2 && GameScreen.bottomPanel.currentFrame < 6 && GameScreen.fadeOffset > panelY - 65 && GameScreen.fadeOffset - 300 < panelY - 65) {
                        Actor.mapCells[24].drawFrame(GameCanvas.currentGraphics, 0, GameScreen.idleTicks % Actor.mapCells[24].getFrameCount(0), panelX, panelY - 75, 0);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Triangle-free band wipe for ids 15 and 16. For 16, progress is tapCount, which shrinks; for
     * 15 it is tapStartX - tapCount, which grows.
     */
    public static void drawTriangleWipe(Graphics g) {
        int progress = GameScreen.lastSelected == 16 ? GameScreen.tapCount : GameScreen.tapStartX - GameScreen.tapCount;
        // Id 15 divides by tapStartX - 1. With tapStartX 10 and tapCount 4, progress is 6 and
        // width is 6 * 320 / 9 = 213.
        int width = (progress * 320) / (GameScreen.tapStartX - (GameScreen.lastSelected == 15 ? 1 : 0));
        if ((GameScreen.lastSelected == 16 && GameScreen.tapCount == GameScreen.tapStartX) || (GameScreen.lastSelected == 15 && GameScreen.tapCount == 1)) {
            fillBlack(g);
        } else {
            for (int row = 0; row < 8; row++) {
                g.setColor(0);
                // Even rows grow from the left edge and odd rows from the right. Eight 30-pixel
                // rows at y = row * 30 cover the full 240 pixels.
                if (row % 2 == 0) {
                    g.fillRect(0, row * 40 * 240 / 320, width, 30);
                } else {
                    g.fillRect(320 - width, row * 40 * 240 / 320, width, 30);
                }
            }
        }
        int left = GameScreen.tapCount - 1;
        GameScreen.tapCount = left;
        if (left == 0) {
            GameScreen.lastSelected = -1;
        }
    }

    /**
     * Loads the record store. A missing or wrongly sized record is replaced by a fresh one, which
     * is written at once.
     */
    static void loadSave() {
        GameCanvas.onStart();
        GameScreen.levelData = GameCanvas.readRecords("Immortals");
        if (GameScreen.levelData == null || GameScreen.levelData.length != 75) {
            GameScreen.closing = true;
            newSave();
            saveData();
        } else {
            // Layout: byte 4 is lastResult, bytes 8 to 11 and 12 to 15 are big-endian ints, and
            // byte 16 is printMode. Bytes 17 to 28 are 12 button flags, 29 to 52 are 24 grid
            // flags, 53 to 63 are 11 event bytes, and 64 to 74 are 11 dirty flags.
            GameScreen.lastResult = GameScreen.levelData[4];
            GameScreen.printCount = readInt(GameScreen.levelData, 8);
            GameScreen.printStep = readInt(GameScreen.levelData, 12);
            GameScreen.printMode = GameScreen.levelData[16];
            for (int i = 17; i < 29; i++) {
                // Only a stored 1 counts as true here, while the dirty flags below treat any
                // nonzero byte as true.
                GameScreen.buttonsEnabled[i - 17] = GameScreen.levelData[i] == 1;
            }
            for (int i = 29; i < 53; i++) {
                GameScreen.gridFilled[i - 29] = GameScreen.levelData[i] == 1;
            }
            for (int i = 53; i < 64; i++) {
                GameScreen.eventBytes[i - 53] = GameScreen.levelData[i];
            }
            for (int i = 0; i < 11; i++) {
                GameScreen.dirtyFlags2[i] = GameScreen.levelData[i + 64] != 0;
            }
        }
        // Byte 0 must be one of emptyList. Otherwise it is replaced by emptyList[0] in memory
        // only; nothing is written until saveData.
        int found = 0;
        for (int i = 0; i < GameScreen.emptyList.length; i++) {
            if (GameScreen.emptyList[i] == GameScreen.levelData[0]) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            GameScreen.levelData[0] = (byte) GameScreen.emptyList[0];
        }
    }

    /**
     * Plays sound 25 and then blocks the calling thread for 200 ms. An interrupted sleep is
     * ignored.
     */
    static void pauseBriefly() {
        if (GameScreen.audioEnabled == 1 && GameScreen.canPlaySound()) {
            GameScreen.fastMode = true;
            SoundPlayer.playSound(0, 25, 1, 100, 2);
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts sound 27, but only when audio is on and a sound can be played.
     */
    static void triggerPrompt() {
        if (GameScreen.audioEnabled == 1 && GameScreen.canPlaySound()) {
            GameScreen.startSound(0, 27, false, 4);
        }
    }

    /**
     * Diagonal wipe for ids 17 and 18, with progress and divisor worked out as in the
     * triangle-free band wipe.
     */
    public static void drawDiagonalWipe(Graphics g) {
        int progress = GameScreen.lastSelected == 18 ? GameScreen.tapCount : GameScreen.tapStartX - GameScreen.tapCount;
        int width = (progress * 320) / (GameScreen.tapStartX - (GameScreen.lastSelected == 17 ? 1 : 0));
        int height = (progress * 240) / (GameScreen.tapStartX - (GameScreen.lastSelected == 17 ? 1 : 0));
        if ((GameScreen.lastSelected == 18 && GameScreen.tapCount == GameScreen.tapStartX) || (GameScreen.lastSelected == 17 && GameScreen.tapCount == 1)) {
            fillBlack(g);
        } else {
            g.setColor(0);
            // Doubling both legs puts the hypotenuse's midpoint at (width, height). At full
            // progress that is (320, 240), so the triangle covers the whole screen.
            g.fillTriangle(0, 0, width << 1, 0, 0, height << 1);
        }
        int left = GameScreen.tapCount - 1;
        GameScreen.tapCount = left;
        if (left == 0) {
            GameScreen.lastSelected = -1;
        }
    }

    /**
     * Corner wipe for ids 21 and 22, with progress worked out the same way.
     */
    public static void drawCornerWipe(Graphics g) {
        int progress = GameScreen.lastSelected == 22 ? GameScreen.tapCount : GameScreen.tapStartX - GameScreen.tapCount;
        int width = (progress * 320) / (GameScreen.tapStartX - (GameScreen.lastSelected == 21 ? 1 : 0));
        int height = (progress * 240) / (GameScreen.tapStartX - (GameScreen.lastSelected == 21 ? 1 : 0));
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        if ((GameScreen.lastSelected == 22 && GameScreen.tapCount == GameScreen.tapStartX) || (GameScreen.lastSelected == 21 && GameScreen.tapCount == 1)) {
            fillBlack(g);
        } else {
            g.setColor(0);
            // Four half-size blocks grow from the corners. At full progress each is 160 by 120,
            // and they meet at the screen centre.
            g.fillRect(0, 0, halfWidth, halfHeight);
            g.fillRect(320 - halfWidth, 0, halfWidth, halfHeight);
            g.fillRect(0, 240 - halfHeight, halfWidth, halfHeight);
            g.fillRect(320 - halfWidth, 240 - halfHeight, halfWidth, halfHeight);
        }
        int left = GameScreen.tapCount - 1;
        GameScreen.tapCount = left;
        if (left == 0) {
            GameScreen.lastSelected = -1;
        }
    }

    /**
     * Opposite of resetState: with bannerShown false, tick returns at once, and bannerPixels is
     * dropped.
     */
    static void clearState() {
        GameScreen.bannerShown = false;
        GameScreen.beepOn = false;
        GameScreen.bannerWidth = 123;
        GameScreen.pieceY = 0;
        GameScreen.pieceRot = 0;
        GameScreen.nextPiece = 0;
        GameScreen.flashOn = false;
        GameScreen.bannerPixels = null;
    }

    /**
     * Starts sound 23, but only when audio is on and a sound can be played.
     */
    static void triggerSecondary() {
        if (GameScreen.audioEnabled == 1 && GameScreen.canPlaySound()) {
            GameScreen.startSound(0, 23, false, 2);
        }
    }

    /**
     * Grid wipe for ids 19 and 20, with progress worked out as in the other wipes.
     */
    public static void drawGridWipe(Graphics g) {
        int progress = GameScreen.lastSelected == 20 ? GameScreen.tapCount : GameScreen.tapStartX - GameScreen.tapCount;
        int width = (progress * 320) / (GameScreen.tapStartX - (GameScreen.lastSelected == 19 ? 1 : 0));
        int height = (progress * 240) / (GameScreen.tapStartX - (GameScreen.lastSelected == 19 ? 1 : 0));
        int cellWidth = width / 6;
        int cellHeight = height / 8;
        if ((GameScreen.lastSelected == 20 && GameScreen.tapCount == GameScreen.tapStartX) || (GameScreen.lastSelected == 19 && GameScreen.tapCount == 1)) {
            fillBlack(g);
        } else {
            g.setColor(0);
            for (int column = 0; column < 6; column++) {
                for (int row = 0; row < 8; row++) {
                    // Cells sit on a 6 by 8 grid centred at 26 + column * 53 and 15 + row * 30;
                    // column 1 gives 40 * 320 / 240 = 53. Each cell grows about its centre towards
                    // 53 by 30.
                    g.fillRect((26 + (column * 40 * 320 / 240)) - (cellWidth >> 1), (15 + (row * 40 * 240 / 320)) - (cellHeight >> 1), cellWidth, cellHeight);
                }
            }
        }
        int left = GameScreen.tapCount - 1;
        GameScreen.tapCount = left;
        if (left == 0) {
            GameScreen.lastSelected = -1;
        }
    }

    static void playSoundIfIdle(int refA, int refB, boolean refC) {
        // Looping is always turned off for one-shot sounds.
        boolean z = GameScreen.isOneShotSound(refB) ? false : refC;
        try {
            // Does nothing if the same sound is already playing on that channel. If the player
            // query throws, the request is dropped.
            if (SoundPlayer.getPlayingId(refA) == refB && SoundPlayer.isPlaying(refA)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        if (GameScreen.audioEnabled == 1) {
            GameScreen.queueSound(refA, refB, z, 0);
        }
    }

    public static void drawText(int slot, int color, String text, int x, int y, int anchor) {
        // Text is drawn with font sprite 2, recoloured by palette color. The y position is raised
        // by textOffsetY.
        GameScreen.sprites[2].setPalette(color);
        GameScreen.sprites[2].drawString(GameCanvas.currentGraphics, text, x, y - SpriteConstants.textOffsetY, anchor);
    }

    /**
     * Mirror of loadSave's layout, with each boolean stored as 1 or 0. Bytes 0 to 3 and 5 to 7 are
     * written back unchanged. Any exception, including a null levelData or a failed write, is
     * swallowed.
     */
    public static void saveData() {
        try {
            GameScreen.levelData[4] = GameScreen.lastResult;
            writeInt(GameScreen.printCount, GameScreen.levelData, 8);
            writeInt(GameScreen.printStep, GameScreen.levelData, 12);
            GameScreen.levelData[16] = (byte) GameScreen.printMode;
            for (int i = 17; i < 29; i++) {
                GameScreen.levelData[i] = GameScreen.buttonsEnabled[i - 17] ? (byte) 1 : (byte) 0;
            }
            for (int i2 = 29; i2 < 53; i2++) {
                GameScreen.levelData[i2] = GameScreen.gridFilled[i2 - 29] ? (byte) 1 : (byte) 0;
            }
            for (int i3 = 53; i3 < 64; i3++) {
                GameScreen.levelData[i3] = GameScreen.eventBytes[i3 - 53];
            }
            for (int i4 = 0; i4 < 11; i4++) {
                GameScreen.levelData[i4 + 64] = GameScreen.dirtyFlags2[i4] ? (byte) 1 : (byte) 0;
            }
            GameCanvas.writeRecords("Immortals", GameScreen.levelData);
        } catch (Exception e) {
        }
    }

    /**
     * Stops all sound and clears lastPlayedSound so no sound counts as current. Errors are
     * ignored.
     */
    static void resetRecords() {
        try {
            SoundPlayer.stopAll();
            GameScreen.lastPlayedSound = -1;
        } catch (Exception e) {
        }
    }

    /**
     * A negative spacing can push bannerWidth below zero, which ends the banner on the next tick.
     * signPrefix also restarts the fade at 17.
     */
    public static void addDelay(int spacing, boolean signPrefix) {
        GameScreen.bannerWidth += spacing;
        if (signPrefix) {
            GameScreen.bannerFade = 17;
        }
    }

    /**
     * Draws one vertical line per column, with each channel interpolated linearly from color1 to
     * color2. With black to 0x0000FF over width 5, steps is 4 and the blue values are 0, 63, 127,
     * 191 and 255.
     */
    static void drawGradient(int x, int y, int width, int height, int color1, int color2, int fillerX, int fillerY) {
        int red1 = (color1 >> 16) & 255;
        int green1 = (color1 >> 8) & 255;
        int blue1 = color1 & 255;
        int red2 = (color2 >> 16) & 255;
        int green2 = (color2 >> 8) & 255;
        int blue2 = color2 & 255;
        int redDelta = red2 - red1;
        int greenDelta = green2 - green1;
        int blueDelta = blue2 - blue1;
        int right = x + width - 1;
        int bottom = y + height - 1;
        int steps = right - x;
        // A 1-pixel width gives 0 steps, so 1 is used to avoid dividing by zero.
        if (steps == 0) {
            GameCanvas.onStart();
            steps = 1;
        }
        int step = 0;
        for (int lineX = x; lineX <= right; lineX++) {
            GameCanvas.currentGraphics.setColor(red1 + redDelta * step / steps, green1 + greenDelta * step / steps, blue1 + blueDelta * step / steps);
            // The last columns are shortened to slant the right edge.
            if (right - lineX < height) {
                bottom--;
            }
            GameCanvas.currentGraphics.drawLine(lineX, y, lineX, bottom);
            step++;
        }
    }

    /**
     * Covers the fixed 320 by 240 screen; every wipe uses this for its fully black frame.
     */
    public static void fillBlack(Graphics fillerX) {
        fillerX.setColor(0);
        fillerX.fillRect(0, 0, 320, 240);
    }

    static void loadSlot(int slot) {
        try {
            // A looping last sound pauses only channel 0. A one-shot last sound pauses channels 0
            // to channelCount - 1. Any other id pauses nothing.
            if (GameScreen.isLoopingSound(GameScreen.lastPlayedSound)) {
                SoundPlayer.pauseSound(0);
            } else if (GameScreen.isOneShotSound(GameScreen.lastPlayedSound)) {
                for (int i = 0; i < GameScreen.channelCount; i++) {
                    SoundPlayer.pauseSound(i + 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a zeroed 75-byte record in memory and resets the matching fields, but does not write
     * it. Byte 0 is set from emptyList[0] so loadSave's check accepts it.
     */
    static void newSave() {
        GameCanvas.onStart();
        GameScreen.levelData = new byte[75];
        GameScreen.levelData[0] = (byte) GameScreen.emptyList[0];
        GameScreen.levelData[3] = 0;
        GameScreen.levelData[7] = 0;
        GameScreen.levelData[4] = 0;
        GameScreen.printCount = 0;
        GameScreen.printStep = 0;
        Actor.globalTickA = 0;
        GameScreen.printMode = 1;
        Actor.globalTickB = 1;
        GameFlow.resetCounters();
        GameScreen.clearMarkers();
        for (int i = 0; i < GameScreen.eventBytes.length; i++) {
            GameScreen.eventBytes[i] = 0;
        }
        GameScreen.clearKeys();
        // The dirty flags come from the freshly zeroed bytes, so all become false.
        for (int j = 0; j < 11; j++) {
            GameScreen.levelData[j + 64] = 0;
            GameScreen.dirtyFlags2[j] = GameScreen.levelData[j + 64] != 0;
        }
    }

    /**
     * Resets progress but keeps bytes 0 to 3 of the old record. Saving and then reloading makes
     * the fields match the stored bytes. An exception at any step is swallowed, which can leave
     * the reset only partly done.
     */
    static void resetKeepingHeader() {
        try {
            GameCanvas.onStart();
            byte[] header = new byte[4];
            for (int i = 0; i < 4; i++) {
                header[i] = GameScreen.levelData[i];
            }
            newSave();
            for (int i2 = 0; i2 < 4; i2++) {
                GameScreen.levelData[i2] = header[i2];
            }
            saveData();
            loadSave();
        } catch (Exception e) {
        }
    }
}
