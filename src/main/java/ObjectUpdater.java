/**
 * Keeps a fixed pool of 30 orb actors, draws every kind of object each frame by switching on its
 * numeric type, and steps a few small per-object state machines. For orbs, refreshOrbs builds the
 * pool on its first call and relinks it afterwards; spawnOrb claims a free slot through
 * findFreeOrb; resetState frees a slot again. Busy is marked by params[0] == 1 and free by 0.
 * renderObject is the main per-frame entry. Most of its branches position and paint the sprite,
 * then call ActorManager.reset(e). The shared state lives in static fields of Actor and Game.
 */
public class ObjectUpdater {

    /**
     * Sets anchorX to 99, which matches none of the cases in handleDialogKey and is not the -1
     * that makes it return early, so that method draws nothing until anchorX changes.
     */
    static void resetInputState() { Actor.anchorX = 99; Actor.anchorY = -1; }
    /**
     * Zeroing params[0] is the mark that findFreeOrb reads as a free slot, so this returns an orb
     * to the pool.
     */
    static void resetState(Actor e) { e.params[0] = 0; }
    static void refreshOrbs() {
        // Lazy creation: the first call builds all 30 orbs. Later calls put each existing orb back
        // into list 1 instead of allocating new ones.
        if (Game.orbPool == null) Game.orbPool = createOrbPool();
        else for (int i = 0; i < 30; i++) ActorManager.linkIntoList(Game.orbPool[i], 1);
    }
    /**
     * Draws the trail 20 pixels above the player's screen position.
     */
    static void positionAbovePlayer(Actor e) { Actor.drawTrail(Game.player.x, Game.player.y - 20, e); }
    static void finishSpecialObjects() {
        // Walks the enemy list through next2 and clears the animation timer only for types 45, 49,
        // 50 and 51. These are the same types that renderObject gives blink and indicator
        // handling.
        for (Actor e = Actor.enemyHead; e != null; e = e.next2) if (e.type == 45 || e.type == 49 || e.type == 50 || e.type == 51) e.clearAnimTimer();
    }

    static int findFreeOrb() {
        // Linear scan that returns the first slot whose params[0] is 0, so low indices are reused
        // first. If all 30 are busy it logs a warning and returns -1. Because this indexes orbPool
        // directly, refreshOrbs must have run first.
        for (int i = 0; i < 30; i++) if (Game.orbPool[i].params[0] == 0) return i;
        ImageEffects.logConditional(false, "WARNING so many orbs at the same time");
        return -1;
    }

    static void handleCommand(Actor e, int[] params) {
        if (params[0] == 1) EventHandler.setObjectState(params[3], params[4]);
    }

    static void spawnOrb(int x, int y, int type, int param) {
        // A full pool drops the orb silently. Callers such as spawnOrbs simply end up with fewer
        // orbs than they asked for.
        int idx = findFreeOrb();
        if (idx < 0) return;
        // params[3] holds the handle returned by spawnAt. A negative handle means the spawn
        // failed.
        Game.orbPool[idx].params[3] = EventHandler.spawnAt(x, y, 1, Game.orbPool[idx]);
        // The slot is marked busy only after spawnAt succeeds, so a failed spawn leaves params[0]
        // at 0 and the slot stays free.
        if (Game.orbPool[idx].params[3] < 0) return;
        Game.orbPool[idx].params[0] = 1;
        Game.orbPool[idx].params[1] = 5;
        Game.orbPool[idx].params[2] = 5;
        Game.orbPool[idx].params[4] = type;
        Game.orbPool[idx].params[5] = 0;
        // The unsigned shift clears the sign bit, so the remainder is always 0..359 even when
        // nextRandom returns a negative value.
        int angle = (ImageEffects.nextRandom() >>> 1) % 360;
        // The angle is stored with 8 fractional bits; for example, 90 degrees becomes 23040.
        Game.orbPool[idx].params[7] = angle << 8;
        Game.orbPool[idx].params[6] = 64000;
        // The orb keeps its own pool index in params[8].
        Game.orbPool[idx].params[8] = idx;
        Game.orbPool[idx].params[9] = param;
        Game.orbPool[idx].posX = x;
        Game.orbPool[idx].posY = y;
    }

    public static void handleDialogKey() {
        // An anchorX of -1 disables the dialog overlay entirely.
        if (Actor.anchorX == -1) return;
        // The overlay is drawn only in game mode 11, while not paused, with a player present whose
        // state is not 2.
        if (Game.player == null || Game.gameMode != 11 || Game.pauseState != 0 || Game.player.state == 2) return;
        switch (Actor.anchorX) {
        case 103: Game.uiSprites[5].drawPart(ImageEffects.screenGraphics, 1, 0, Game.menuFrame, 0); break;
        case 104:
            Game.uiSprites[5].drawPart(ImageEffects.screenGraphics, 1, 0, 84, 0);
            Game.uiSprites[2].setPaletteIndex(0);
            // Text ids for dialog lines start at 146 for dialogIndex 2, so dialogIndex 3 reads
            // text 147.
            String dialogText = Utils.getText(146 + Actor.dialogIndex - 2);
            // The wrap width is 266. The value it returns is kept in textWidth and passed to both
            // selectText and drawPart.
            Game.textWidth = Game.uiSprites[2].wrapText(dialogText, 266);
            Game.uiSprites[2].selectText(Game.textWidth);
            Game.uiSprites[2].drawPart(ImageEffects.screenGraphics, Game.textWidth, TextLayout.lineSpacing, 5, 17);
            Game.uiSprites[3].setPaletteIndex(0);
            // Bit 0x200 of the clock flips every 512 ms, so the prompt alternates between palette
            // 0 and palette 2 at that rate.
            if ((System.currentTimeMillis() & 0x200L) != 0L) Game.uiSprites[3].setPaletteIndex(2);
            Game.uiSprites[3].drawString(ImageEffects.screenGraphics, Utils.getText(143), Hud.promptAnchor, 412, 33);
            break;
        case 105: Game.uiSprites[5].drawPart(ImageEffects.screenGraphics, 1, 0, Game.menuFrame, 0); break;
        }
    }

    /**
     * Unknown types are ignored. Health and charge are clamped only at their upper limits.
     */
    static void applyBonus(int type, int value) {
        switch (type) {
        case 0:
            Game.player.health += value;
            if (Game.player.health > Game.player.maxHealth) Game.player.health = Game.player.maxHealth;
            // Health and the counter in statCounters[4] each queue their own event id (15 and 16)
            // and switch the HUD to a different mode.
            Game.queueEvent(0, 15, false, 4);
            Game.setHudMode(1);
            break;
        case 1:
            Game.statCounters[4] += value;
            Game.queueEvent(0, 16, false, 4);
            Game.setHudMode(0);
            break;
        case 2:
            Actor.charge += value;
            if (Actor.charge > Actor.chargeMax) Actor.charge = Actor.chargeMax;
            break;
        case 3:
            // Type 3 passes the value to Combat.resetTarget instead of adding it to anything.
            Combat.resetTarget(value);
            Game.setHudMode(10);
            break;
        }
    }

    static void spawnOrbs(Actor e, int type, int count, int param) {
        // Positions are fixed-point with 8 fractional bits, so 21888 is 85.5 pixels.
        int y = e.posY;
        // This lift applies only to type 23 drawn from sprite set 26 while params[0] is 6 or 12.
        if (e.type == 23 && e.spriteIndex == 26 && (e.params[0] == 6 || e.params[0] == 12)) y -= 21888;
        for (int i = 0; i < count; i++) {
            // While flying, orbs start 19200 units (75 pixels) lower. All count orbs share one
            // start point and rely on their random angle to spread out. A count of 0 spawns none.
            if (Actor.flying) spawnOrb(e.posX, y + 19200, type, param);
            else spawnOrb(e.posX, y, type, param);
        }
    }

    static void placeAtAnchor(Actor e) {
        // Only params[4] == 3 follows the shared target position; every other value parks the
        // object at -200, -200.
        if (e.params[4] == 3) Actor.placeAt(e, Game.targetX, Game.targetY);
        else Actor.placeAt(e, -200, -200);
    }

    static Actor[] createOrbPool() {
        Actor[] pool = new Actor[30];
        for (int i = 0; i < 30; i++) {
            // Every pool entry is built from the same data and started straight away, so an orb
            // only needs its params set when it is spawned.
            pool[i] = ActorManager.createFromData(new int[]{-9, -12, 0, 0, 0});
            ActorManager.startAnimation(pool[i]);
        }
        // Clearing _lastMenuKey and creating cachedSprite here means updateSoundLoop never sees a
        // null sprite once the pool exists.
        Actor._lastMenuKey = -1;
        Actor.cachedSprite = new Sprite(Game.uiSprites[13], 0, 0);
        return pool;
    }

    static void updateSoundLoop() {
        // While a key is recorded and the cached sprite's animation is still running, its mode is
        // reapplied each call. Once the animation finishes, the key is cleared so the loop stops.
        if (Actor._lastMenuKey >= 0 && !Actor.cachedSprite.isFinished()) Actor.cachedSprite.setMode(ImageEffects.defaultFlags);
        else Actor._lastMenuKey = -1;
    }

    static boolean isActive(Actor e) {
        // This is the same busy flag that spawnOrb sets and findFreeOrb tests.
        if (e.params[0] == 1) return true;
        return false;
    }

    public static void triggerNearbyHazards() {
        // Each skip below must advance o before continue; otherwise the loop would test the same
        // object forever.
        Actor o = Actor.enemyHead;
        while (o != null) {
            if (o != null && o.type == 45 && !o.removed && !o.dead && o.health > 0) {
                // Objects on the side the player faces away from are ignored: with facing 1
                // anything left of the player is skipped, and with facing 0 anything to the right.
                if ((Game.player.facing == 1 && o.posX < Game.player.posX) || (Game.player.facing == 0 && o.posX > Game.player.posX)) {
                    o = o.next2; continue;
                }
                // Only objects within 19200 units (75 pixels) vertically of the player can react.
                if (Utils.abs(o.posY - Game.player.posY) > 19200) { o = o.next2; continue; }
                // Objects already in one of these states are left alone so the reaction does not
                // interrupt them.
                if (o.state == 22 || o.state == 23 || o.state == 25 || o.state == 7 ||
                    o.state == 36 || o.state == 37 || o.state == 12) { o = o.next2; continue; }
                // params[33] works as a percentage threshold; for example, a value of 30 triggers
                // on rolls below 30. The current action is cancelled before reaction 12 starts.
                if (Game.randomRange(0, 100) < o.params[33]) { o.cancelAction(); o.startReaction(12); }
            }
            o = o.next2;
        }
    }

    static void refreshObjectStates() {
        for (Actor o = Actor.enemyHead; o != null; o = o.next2) {
            // Type 47 only has its health zeroed; updateObjectState then moves it into the death
            // state.
            if (o.type == 47) { o.health = 0; }
            else if (o.type == 46) continue;
            else if (ActorQuery.isDestructible(o.type)) o.applyDamage(o.health, 10, 0);
        }
    }

    static void renderObject(Actor e) {
        // During a battle, only participants are drawn.
        if (Actor.battleActive && !Combat.isBattleParticipant(e)) return;
        // Removed objects are skipped, except types -2, 7 and -11, which must keep drawing.
        if (e.removed && e.type != -2 && e.type != 7 && e.type != -11) return;
        switch (e.type) {
        case -11:
            if (Game.gameMode == 11) {
                // The banner is re-wrapped only when marked dirty. The cached handle is reused on
                // every other frame.
                if (Game.bannerDirty) { Game.bannerHandle = Game.uiSprites[2].wrapTextLimited(Game.bannerImage, 450, 999999); Game.bannerDirty = false; }
                // The banner is centred at x 240, with its y taken from posY rounded to whole
                // pixels by adding 128 before the shift.
                Game.uiSprites[2].drawWrapped(ImageEffects.screenGraphics, Game.bannerImage, Game.bannerHandle, 240, e.posY + 128 >> 8, 0, Game.bannerAlpha, 17);
            }
            break;
        case -10:
            // Type -10 is the sub-object made by createSubObject.
            e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); ActorManager.reset(e); break;
        case -9:
            // A command object drawn here follows the player unless params[4] is 3, the same test
            // placeAtAnchor uses.
            if (e.params[4] != 3) positionAbovePlayer(e);
            handleCommand(e, e.params); break;
        case -8:
            if (!e.removed && e.sprite != null) { e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); ActorManager.updateFacingBit(e); e.sprite.paint(); } break;
        case -7:
            e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); break;
        case -6:
            EventHandler.drawEntity(ImageEffects.screenGraphics, e.params); break;
        case -5:
            // airTime is fixed-point, so an airTime of 2560 lifts the sprite 10 pixels.
            e.sprite.setPosition(e.x, e.y - (e.airTime + 128 >> 8) + Config.groundOffsetY); e.sprite.paint(); ActorManager.reset(e); break;
        case -4:
            e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); break;
        case -3:
            e.sprite.setPosition(e.x, e.y - (e.airTime + 128 >> 8) + Config.groundOffsetY); e.sprite.paint(); break;
        case -2:
            Game.setViewport(0, 0, 480, 360);
            // The key check is bypassed entirely when skipKeyCheck is set, which then selects
            // backdrop mode 1 in the else branch.
            boolean _keyPressed = false; if (!Config.skipKeyCheck) _keyPressed = Game.keyDown[Game.keyIndex];
            if (_keyPressed) {
                // With clipToRoom, an empty or inverted room rectangle suppresses drawing the
                // bucket, but the backdrop and sound steps below still run.
                boolean _renderOk = true; if (Config.clipToRoom) { e.hitBox = Game.getRoomBounds(); _renderOk = (e.hitBox[0] < e.hitBox[2] && e.hitBox[1] < e.hitBox[3]); }
                if (_renderOk) {
                    if (Config.clipToRoom) ImageEffects.setClipRect(e.hitBox[0], e.hitBox[1], e.hitBox[2], e.hitBox[3]);
                    Sprite.setBackdrop(ImageEffects.screenGraphics, 0, 0, 0); Actor o = Actor.actorBuckets[6];
                    // scale is one scale width in fixed-point. A copy is drawn only if it lands
                    // between -480 and 960, so actors near the middle get just their base draw.
                    int scale = Sprite.getScaleShift(Config.scaleKey) << 8;
                    // each actor is drawn a second time one scale width to either side so it wraps around the screen edges
                    while (o != null) {
                        // Each actor is wrapped first and its palette and mode are reapplied
                        // before any of its copies are painted.
                        if (!o.removed) { ActorManager.wrapHorizontal(o); o.sprite.getTemplate().setPaletteIndex(o.paletteIndex); o.sprite.setMode(ImageEffects.defaultFlags);
                            if (o.x + scale < 960) { o.sprite.setPosition(o.x + scale, o.y + Config.groundOffsetY); o.sprite.paint(); }
                            if (o.x - scale > -480) { o.sprite.setPosition(o.x - scale, o.y + Config.groundOffsetY); o.sprite.paint(); }
                            o.sprite.setPosition(o.x, o.y + Config.groundOffsetY); o.sprite.paint();
                        }
                        o = o.next;
                    }
                    // The clip is reset to the full screen so later draws are not cut to the room.
                    if (Config.clipToRoom) ImageEffects.setClipRect(0, 0, ImageEffects.getScreenWidth(), ImageEffects.getScreenHeight());
                }
                // When the key is held, the sound update needs showEffects off. When it is not
                // held, it needs showEffects on. Both cases also require input bit 0x10 to be
                // clear.
                if (!Config.showEffects && (Game.inputFlags & 0x10) == 0) Sound.update(Game.quickTimeId, false);
                Sprite.setBackdrop(ImageEffects.screenGraphics, 0, 0, 1);
            } else {
                int _winMode = -1; if (Config.skipKeyCheck) _winMode = 1; Sprite.setBackdrop(ImageEffects.screenGraphics, 0, 0, _winMode);
                if (Config.showEffects && (Game.inputFlags & 0x10) == 0) Sound.update(Game.quickTimeId, false);
            }
            break;
        case 7:
            // Mode 16 fills a rectangle whose colour comes from params 7 to 9 and whose size comes
            // from params 1 and 2. idleUpdate is called for every type 7 object.
            if (e.params[0] == 16) { Game.setColor(e.params[7], e.params[8], e.params[9]); Game.fillRect(e.x, e.y, e.params[1], e.params[2]); } idleUpdate(e);
            // The overlay is painted only in mode 2, while attacking, and when no overlay id is
            // set.
            if (e.params[0] == 2 && Actor.attacking && Game.effectOverlayId == -1) Game.effectOverlay.paint(); break;
        case 20:
            if (e.params[0] == 0) {
                // Distances are compared in whole pixels, squared, so the trigger radius is about
                // 122 pixels. Until then the object breaks before drawing and stays invisible.
                if (Utils.distanceSquared(e.posX + 128 >> 8, e.posY + 128 >> 8, Game.player.posX + 128 >> 8, Game.player.posY + 128 >> 8) <= 15000) {
                    // On trigger, heightZ stores the rest height and the object drops 50 pixels.
                    e.heightZ = e.posY; e.posY += 12800; e.params[0] = 1; e.depth = 0;
                }
                break;
            }
            if (e.params[0] == 1) {
                // It climbs 5 pixels per draw, so it takes 10 draws to return to heightZ. It then
                // settles in state -1 at depth 9.
                e.posY -= 1280; if (e.posY <= e.heightZ) { e.posY = e.heightZ; e.params[0] = -1; e.depth = 9; }
            }
            Actor.spriteSets[e.spriteIndex].setPaletteIndex(e.paletteIndex); Actor.spriteSets[e.spriteIndex].drawFrame(ImageEffects.screenGraphics, e.frameIndex, e.x, e.y, 0, 0, 0); ActorManager.reset(e); break;
        case 21:
            if (e.removed) return;
            if (e.sprite != null && e.owner == null && e.params[1] != 1) {
                // A positive params[0] limits drawing to when the player is within that range of
                // the object.
                if (e.type == 21 && e.params[0] > 0 && !e.isWithinRangeScreen(Game.player.x, Game.player.y + (Game.player.airTime + 128 >> 8), e.params[0])) break;

                if (Game.canShowActors || e.spriteIndex != 0) {
                    e.sprite.getTemplate().setPaletteIndex(e.paletteIndex);
                    e.sprite.setPosition(e.x, e.y);
                    e.sprite.paint();

                    // Painting these two sprite indices has side effects: index 1 clears the
                    // pending action and flag, and index 2 sets flagAdvance.
                    if (e.spriteIndex == 1) { Game.pendingAction = 0; Game.flagPending = false; }
                    if (e.spriteIndex == 2) { Game.flagAdvance = true; }
                }
            }

            // Since && binds tighter than ||, mode 1 shows the label and shadow only while
            // attackTimer2 is below 1500, and mode 2 shows them always.
            if (e.params[1] == 1 && e.attackTimer2 < 1500 || e.params[1] == 2) { e.drawLabel(); e.drawShadow(); }
            if (e.params[1] == 4) ActorManager.drawIndicator(e);

            ActorManager.reset(e); break;
        case 23:
            e.sprite.setPosition(e.x, e.y - (e.airTime + 128 >> 8) + Config.groundOffsetY);
            // An attached type 21 target is painted before this sprite, so it appears underneath
            // it.
            if (e.target != null && e.target.type == 21 && !e.target.removed) { e.target.sprite.setPosition(e.target.x, e.target.y); e.target.sprite.paint(); }
            // In state 3 with params[12] == 1, the sprite blinks for its first 4000 frameCounter
            // units. Bit 0x40 of the clock toggles every 64 ms. Pausing, or leaving mode 11, keeps
            // the sprite visible.
            if (e.state == 3 && e.params[12] == 1) { if (e.frameCounter < 4000) { if ((System.currentTimeMillis() & 0x40L) != 0L || Game.pauseState != 0 || Game.gameMode != 11) e.sprite.paint(); } else e.sprite.paint(); } else e.sprite.paint();
            // The flagged marker loops animation 23 of sprite set 1, offset vertically by
            // params[14].
            if (e.flagged && Actor.spriteSets != null && Actor.spriteSets[1] != null) Actor.spriteSets[1].drawAnimFrame(ImageEffects.screenGraphics, 23, Game.animTick % Actor.spriteSets[1].getFrameCount(23), e.x, e.y + e.params[14], 0);
            ActorManager.reset(e); break;
        case 24:
            if (e.sprite != null) { e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); ActorManager.reset(e); } break;
        case 25:
            if (e.sprite != null) {
                e.sprite.setPosition(e.x, e.y + Config.groundOffsetY);
                if (e.state == 5 && e.params[10] == 1) { if (e.frameCounter < 1000) { if ((System.currentTimeMillis() & 0x40L) != 0L || Game.pauseState != 0 || Game.gameMode != 11) e.sprite.paint(); } else e.sprite.paint(); } else e.sprite.paint();
                // The prompt appears only when nothing is held, the player's body overlaps the
                // trigger rectangle, and the object is on the ground.
                if (Actor.heldActor == null && ActorQuery.intersects(Game.player.getBodyRect(), e.getTriggerRect()) && e.airTime <= 0) {
                    // Animation 29 is set only if it is not already running, so the indicator is
                    // not restarted every frame.
                    if (Game.indicatorSprite.getFrameIndex() != 29) Game.indicatorSprite.setAnimation(29, -1); else Game.indicatorSprite.setMode(ImageEffects.defaultFlags);
                    Game.indicatorSprite.setPosition(e.x, e.y - e.sprite.getTemplate().getFrameHeight(e.sprite.getAnimIndex()) + Config.groundOffsetY); Game.indicatorSprite.paint(); Actor.actionPendingB = true;
                }
                ActorManager.reset(e);
            } break;
        case 26:
            if (e.removed) return;
            if (e.sprite != null) { e.sprite.setPosition(e.x, e.y); e.sprite.paint(); }
            ActorManager.reset(e); break;
        case 27: e.draw(); break;
        case 28:
            if (e.removed || Actor.pageSprites == null) return;
            for (int i = 0; i < 3; i++) {
                if (Actor.pageSprites[i] != null && Actor.pageTables[i][2] == 1) {
                    // Page positions are fixed-point world coordinates, rounded to pixels and
                    // shifted by the camera. Only entries whose third field is 1 are drawn.
                    int ox = (Actor.pageTables[i][0] + 128 >> 8) - Sprite.getCameraX(1) + 0;
                    int oy = (Actor.pageTables[i][1] + 128 >> 8) - Sprite.getCameraY(1) + 0;
                    Actor.pageSprites[i].setPosition(ox, oy); Actor.pageSprites[i].paint();
                }
            }
            break;
        case 29:
            if (e.removed || e.sprite == null) return;
            e.sprite.setPosition(e.x, e.y); e.sprite.paint(); ActorManager.reset(e); break;
        case 43:
            // The shadow frame comes from getExtraHeight, and a negative value means no shadow.
            // compactSprites also drops it for entity 247 in animation 35.
            if (!e.alerted) {
                if (Config.compactSprites) {
                    if (e.entityId != 247 || e.animation != 35) {
                        int shadowIx = e.getExtraHeight();
                        if (shadowIx >= 0) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, shadowIx, e.x, e.y + Config.groundOffsetY, 0, 0, 0);
                    }
                } else {
                    int shadowIx = e.getExtraHeight();
                    if (shadowIx >= 0) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, shadowIx, e.x, e.y + Config.groundOffsetY, 0, 0, 0);
                }
            }
            if (e.sprite != null) {
                e.sprite.getTemplate().setPaletteIndex(e.paletteIndex); e.sprite.getTemplate().setAnimFrame(e.animFrame);
                e.sprite.setPosition(e.x, e.y); ActorManager.updateFacingBit(e); e.sprite.paint();
            }
            ActorQuery.drawStatus(e); ActorManager.reset(e); break;
        case 44:
            if (Game.introPhase == 0) {}
            // The sprite is created on first draw from the frame set and the current animation.
            if (e.sprite == null) { e.sprite = new Sprite(Actor.frameSets[e.spriteIndex], e.x, e.y); e.sprite.setAnimation(e.animation, -1); }
            e.sprite.getTemplate().setPaletteIndex(e.paletteIndex); e.sprite.getTemplate().setAnimFrame(e.animFrame);
            if (e.animPending) e.sprite.setPosition(e.x - e.animFrame2, e.y - e.animShiftY - (e.airTime + 128 >> 8) + Config.groundOffsetY);
            else e.sprite.setPosition(e.x, e.y - (e.airTime + 128 >> 8) + Config.groundOffsetY);
            // The aura from sprite set 33 needs every one of these conditions together.
            if (!e.alerted && !e.disabled && !Actor.flying && !Actor.cinematic && !EventHandler.isFlagSet(16) && e.animFrame == 3 && Actor.alarmed && e.isAlive() && Actor.spriteSets[33] != null) {
                int vibrate = 0;
                // Only for frames 130, 133, 134 and 135 is the first aura layer shifted by the
                // frame's anchor y. In state 2 neither layer is drawn.
                if (e.sprite.getFrameIndex() == 130 || e.sprite.getFrameIndex() == 133 || e.sprite.getFrameIndex() == 134 || e.sprite.getFrameIndex() == 135) vibrate = e.sprite.getTemplate().getAnchorY(e.sprite.getFrameIndex(), e.sprite.getSubIndex());
                if (e.state != 2) { Actor.spriteSets[33].drawAnimFrame(ImageEffects.screenGraphics, 0, Game.animTick % Actor.spriteSets[33].getFrameCount(0), e.x, e.y + vibrate, 0); Actor.spriteSets[33].drawAnimFrame(ImageEffects.screenGraphics, 1, Game.animTick % Actor.spriteSets[33].getFrameCount(1), e.x, e.y, 0); }
            }
            if (Actor.alertFlag && !EventHandler.isFlagSet(16)) e.recordHistory();
            // When landed, the sprite is pushed down by a rounded amount derived from
            // fallVelocity.
            if (Actor.landed) e.sprite.setPosition(e.sprite.Tx, e.sprite.Ty + ((Actor.fallVelocity >> 10) + 128 >> 8));
            // While frameCounter is positive, the body blinks on the 64 ms clock bit, except when
            // paused or outside mode 11.
            if (e.frameCounter <= 0 || (System.currentTimeMillis() & 0x40L) != 0L || Game.pauseState != 0 || Game.gameMode != 11) {
                if (Actor.alertFlag && !EventHandler.isFlagSet(16)) e.drawHistory();
                ActorManager.updateFacingBit(e);
                if (EventHandler.isFlagSet(16)) { ImageEffects.enableFlag(14); ImageEffects.setParam(14, 0, Game.tintColor); e.sprite.paint(); ImageEffects.disableFlag(14); }
                else {
                    e.sprite.paint();
                    // With alertFlag set, a second tinted pass is painted over the normal one.
                    if (Actor.alertFlag) { ImageEffects.enableFlag(14); ImageEffects.setParam(14, 0, 1358888960); e.sprite.paint(); ImageEffects.disableFlag(14); }
                }
                if (e.inScript && (Actor.anchorX == 101 || Actor.anchorX == 102)) {
                    // Mode 101 re-anchors the effect sprite to the bottom of the current frame
                    // bounds. Mode 102 paints it wherever it was last placed.
                    if (Actor.anchorX == 101) {
                        int[] bbox = Actor.dirtyRect; e.sprite.getTemplate().getBoundsInto(bbox, e.sprite.getFrameIndex(), e.sprite.getSubIndex(), e.x, e.y, e.flags);
                        int baseY = bbox[3]; if (e.animPending) e.effectSprite.setPosition(e.x - e.animFrame2, baseY - e.animShiftY - (e.airTime + 128 >> 8) + Config.groundOffsetY);
                        else e.effectSprite.setPosition(e.x, baseY - (e.airTime + 128 >> 8) + Config.groundOffsetY);
                    }
                    if (Game.pauseState == 0) e.effectSprite.paint();
                }
            }
            // overlayFrame values from 10000 upward select frames of animation 117, with 10000
            // meaning frame 0. It advances one frame per draw and stops drawing once past the
            // frame count.
            if (Actor.overlayFrame - 10000 < Actor.frameSets[e.spriteIndex].getFrameCount(117) && Actor.overlayFrame - 10000 >= 0) { Actor.frameSets[e.spriteIndex].drawAnimFrame(ImageEffects.screenGraphics, 117, Actor.overlayFrame - 10000, e.x, e.y, 0); Actor.overlayFrame++; }
            ActorQuery.drawStatus(e); ActorManager.reset(e); break;
        case 45:
            if (e.sprite == null) { e.sprite = new Sprite(Actor.frameSets[e.spriteIndex], e.x, e.y); e.sprite.setAnimation(e.animation, -1); }
            e.sprite.getTemplate().setPaletteIndex(e.paletteIndex); e.sprite.getTemplate().setAnimFrame(e.animFrame);
            // In this case the method returns before reset is called, so the object is hidden
            // until frame 104 shows.
            if (e.params[45] == 23 && e.state == 15 && e.sprite.getFrameIndex() != 104) return;
            if (e.animPending) e.sprite.setPosition(e.x - e.animFrame2, e.y - e.animShiftY - (e.airTime + 128 >> 8) + Config.groundOffsetY);
            else e.sprite.setPosition(e.x, e.y - (e.airTime + 128 >> 8) + Config.groundOffsetY);
            if (!ActorManager.isDisabled(e) && !e.disabled && !Actor.flying && !Actor.cinematic && !EventHandler.isFlagSet(16)) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, 0, e.x, e.y + Config.groundOffsetY, 0, 0, 0);
            // A retreating object blinks on the 64 ms clock bit in the same way.
            if (!e.retreating || (System.currentTimeMillis() & 0x40L) != 0L || Game.pauseState != 0 || Game.gameMode != 11) {
                if (EventHandler.isFlagSet(16)) { ImageEffects.enableFlag(14); ImageEffects.setParam(14, 0, Game.tintColor); e.sprite.paint(); ImageEffects.disableFlag(14); }
                else {
                    e.sprite.paint();
                    if (e.params[73] == 1) { ImageEffects.enableFlag(14); ImageEffects.setParam(14, 0, 1358888960); e.sprite.paint(); ImageEffects.disableFlag(14); }
                }
            }
            if (e.target != null && e.target.type == 21 && !e.target.removed) {
                // An attached type 21 target is moved to sit on top of this sprite's frame height
                // and is synced back to world coordinates.
                e.target.x = e.x; e.target.y = e.y - e.sprite.getTemplate().getFrameHeight(e.sprite.getAnimIndex());
                e.target.syncWorldPos(); e.target.sprite.setPosition(e.target.x, e.target.y + Config.groundOffsetY); e.target.sprite.paint(); Actor.actionPendingA = true;
            }
            if (e.params[45] == 20 && e.attackTimer2 >= 2 && e.effectSprite != null) {
                e.effectSprite.setPosition(e.x, e.y + Config.groundOffsetY); e.effectSprite.paint(); e.effectSprite.setMode(ImageEffects.defaultFlags);
            }
            ActorQuery.drawStatus(e);
            if (e.params[45] == 22 && 31 == e.state) {
                if (Game.indicatorSprite.getFrameIndex() != 29) Game.indicatorSprite.setAnimation(29, -1); else Game.indicatorSprite.setMode(ImageEffects.defaultFlags);
                Game.indicatorSprite.setPosition(e.x + Config.arrowOffsetX * (e.facing == 1 ? 1 : -1), e.y - Config.arrowOffsetY - e.sprite.getTemplate().getFrameHeight(e.sprite.getAnimIndex()) + Config.groundOffsetY);
                Game.indicatorSprite.paint(); Actor.actionPendingA = true;
            }
            if (e.state == 48) { Game.uiSprites[9].drawPart(ImageEffects.screenGraphics, 30, e.x, e.y - 90 + Config.groundOffsetY, 0); }
            ActorManager.reset(e); break;
        case 46:
            if (e.sprite != null) {
                if (!ActorManager.isDisabled(e)) {
                    if (Config.compactSprites) {
                        // With compactSprites, entities 91, 92, 94 and 95 get no shadow.
                        if (e.entityId != 91 && e.entityId != 92 && e.entityId != 94 && e.entityId != 95) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, 0, e.x, e.y, 0, 0, 0);
                    } else Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, 0, e.x, e.y, 0, 0, 0);
                }
                e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); ActorQuery.drawStatus(e);
                // The held marker loops animation 34 twenty pixels above the object.
                if (Actor.heldActor2 != null && e.entityId == Actor.heldActor2.entityId) Actor.frameSets[e.spriteIndex].drawAnimFrame(ImageEffects.screenGraphics, 34, Game.animTick % Actor.frameSets[e.spriteIndex].getFrameCount(34), e.x, e.y - 20, 0);
                ActorManager.reset(e);
            } break;
        case 47:
            if (e.sprite != null) { e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); ActorManager.reset(e); } break;
        case 48:
            if (e.sprite != null) {
                e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); ActorManager.reset(e);
                // Here reset runs before the prompt check. The prompt needs state 0, a live object
                // on the ground overlapping the player, and a pauseState other than 2.
                if (e.state == 0 && !e.dead && ActorQuery.intersects(Game.player.getBodyRect(), e.getTriggerRect()) && e.airTime <= 0 && Game.pauseState != 2) {
                    if (Game.indicatorSprite.getFrameIndex() != 29) Game.indicatorSprite.setAnimation(29, -1); else Game.indicatorSprite.setMode(ImageEffects.defaultFlags);
                    Game.indicatorSprite.setPosition(e.x, e.y - e.sprite.getTemplate().getFrameHeight(e.sprite.getAnimIndex()) + Config.groundOffsetY); Game.indicatorSprite.paint(); Actor.actionPendingA = true;
                }
            } break;
        case 49:
            if (e.sprite != null) {
                if (!e.alerted) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, 0, e.x, e.y + Config.groundOffsetY, 0, 0, 0);
                e.sprite.setPosition(e.x, e.y + Config.groundOffsetY);
                if (e.frameCounter <= 0 || (System.currentTimeMillis() & 0x40L) != 0L) { e.sprite.paint(); if (e.params[5] == 1) { ImageEffects.enableFlag(14); ImageEffects.setParam(14, 0, 1358888960); e.sprite.paint(); ImageEffects.disableFlag(14); } }
                ActorQuery.drawStatus(e);
                if (e.state == 28) {
                    if (Game.indicatorSprite.getFrameIndex() != 29) Game.indicatorSprite.setAnimation(29, -1); else Game.indicatorSprite.setMode(ImageEffects.defaultFlags);
                    int[] bbox = Actor.dirtyRect; e.sprite.getTemplate().getBoundsInto(bbox, e.sprite.getFrameIndex(), e.sprite.getSubIndex(), e.x, e.y, e.flags);
                    // Adding the left and right bounds and then shifting averages them, so bounds
                    // of 100 and 140 centre the indicator at 120.
                    Game.indicatorSprite.setPosition(bbox[0] + bbox[2] >> 1, bbox[1] + Config.groundOffsetY); Game.indicatorSprite.paint(); Actor.setPromptShown(true); Game.effectOverlay.paint();
                }
                ActorManager.reset(e);
            } break;
        case 50:
            if (e.sprite != null) {
                if (!e.alerted) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, 0, e.x, e.y, 0, 0, 0);
                e.sprite.getTemplate().setAnimFrame(e.animFrame); e.sprite.setPosition(e.x, e.y); e.sprite.paint(); ActorQuery.drawStatus(e);
                // This reads as state 15, or state 16 while the player is not in state 28.
                if (15 == e.state || 16 == e.state && Game.player.state != 28) {
                    if (Game.indicatorSprite.getFrameIndex() != 29) Game.indicatorSprite.setAnimation(29, -1); else Game.indicatorSprite.setMode(ImageEffects.defaultFlags);
                    Game.indicatorSprite.setPosition(e.x + Config.arrowOffsetX * (e.facing == 1 ? 1 : -1), e.y - Config.arrowOffsetY - e.sprite.getTemplate().getFrameHeight(e.sprite.getAnimIndex()));
                    Game.indicatorSprite.paint(); Actor.setPromptShown(true); Game.effectOverlay.paint();
                }
                ActorManager.reset(e);
            } break;
        case 51:
            if (e.sprite != null) {
                if (!e.alerted) Game.uiSprites[10].drawFrame(ImageEffects.screenGraphics, 0, e.x, e.y + Config.groundOffsetY, 0, 0, 0);
                e.sprite.setPosition(e.x, e.y + Config.groundOffsetY); e.sprite.paint(); ActorQuery.drawStatus(e);
                // This compares health as a percentage with params[2]. For example, with params[2]
                // 30 and maxHealth 200, a health of 70 gives 7000 > 6000, so the prompt shows in
                // phases 11 and 13.
                if ((Actor.globalCounterC == 11 || Actor.globalCounterC == 13) && e.health * 100 > (e.params[2]) * e.maxHealth && (e.state == 114 || e.state == 105) && !Actor.battleActive) {
                    if (Game.indicatorSprite.getFrameIndex() != 29) Game.indicatorSprite.setAnimation(29, -1); else Game.indicatorSprite.setMode(ImageEffects.defaultFlags);
                    int[] bbox = Actor.dirtyRect; e.sprite.getTemplate().getBoundsInto(bbox, e.sprite.getFrameIndex(), e.sprite.getSubIndex(), e.x, e.y, e.flags);
                    Game.indicatorSprite.setPosition(bbox[0] + bbox[2] >> 1, bbox[1]); Game.indicatorSprite.paint(); Actor.actionPendingA = true;
                }
                ActorManager.reset(e);
            } break;
        }
    }

    static void updateObjectState(Actor o) {
        // The state 4 check makes the death bookkeeping run once. checkAttackSlots runs on every
        // death, while the slot is released only when the owner is type 42.
        if (o.health <= 0 && o.state != 4) {
            o.changeState(4); Game.statCounters[1]++; Actor.addExp(o, o.kind);
            if (o.owner != null && o.owner.type == 42) o.owner.releaseSlot(o.entityId); o.checkAttackSlots();
        }
        // Read once before the switch so every case sees the same result for this frame.
        boolean animDone = o.sprite.isFinished();
        switch (o.state) {
        case 0:
            // The timer counts down by frameDelta. Once it expires, the object attacks only if the
            // player is in range and lastHitIndex is set.
            if (o.attackTimer <= 0) { if (ImageEffects.absInt(o.x - Game.player.x) < Actor.detectRange && ImageEffects.absInt(o.y - Game.player.y) < 153600 && Game.lastHitIndex != -1) o.changeState(3); }
            else o.attackTimer -= Game.frameDelta;
            // Being away from the home x in params[5] always forces state 2, even on a frame where
            // the attack check just chose state 3.
            if (o.posX != o.params[5]) o.changeState(2); break;
        case 1:
            if (o.timer <= 0) { o.posX = o.params[5]; o.posY = o.params[6]; o.changeState(2); break; }
            o.timer -= Game.frameDelta;
            // Each frame moves 25 units per frameDelta unit toward home; for example, a frameDelta
            // of 40 moves 1000 units, just under 4 pixels. When the timer runs out the object
            // snaps home.
            o.posX += (Utils.sign(o.params[5] - o.posX) * 25600 * Game.frameDelta >> 10); break;
        case 2:
            if (animDone) { if (o.posX == o.params[5]) o.changeState(0); else o.changeState(1); } break;
        case 3:
            if (animDone) {
                int variant = 0;
                switch (o.params[3]) { case 0: variant = 0; break; case 1: variant = 1; break; }
                // The offset is below 30720 units (120 pixels) in size.
                int offsetX = ImageEffects.nextRandom() % 30720;
                int targetY = Game.player.posY;
                // The next cooldown is drawn between params[4] and twice that value.
                o.attackTimer = ImageEffects.randomRange(o.params[4], o.params[4] << 1);
                if (Game.player.target != null && Game.player.target.type == 48) {}
                int spawnX = offsetX + Game.player.posX;
                // detectRange is in pixels, so it is shifted by 8 here to clamp the fixed-point
                // spawn x to within that range of the object.
                if (spawnX > (Actor.detectRange << 8) + o.posX) spawnX = (Actor.detectRange << 8) + o.posX;
                else if (spawnX < -(Actor.detectRange << 8) + o.posX) spawnX = -(Actor.detectRange << 8) + o.posX;
                Actor projectile = o.spawnProjectile(variant, 25600, spawnX, targetY, 8, false);
                projectile.spawnChild(0, spawnX, targetY); o.changeState(0);
            } break;
        case 4:
            // After the death animation, type -1 marks the object as finished.
            if (animDone) { o.type = -1; } break;
        }
    }

    static void spawnOnager(Actor owner, int[] slot, boolean rightSide) {
        int[] onagerData = new int[16];
        onagerData[0] = 47; onagerData[1] = Game.nextSeq++;
        // Off the right side, the onager snaps to whichever owner hitBox edge is nearer the slot
        // x, and a tie goes to the left edge. Coordinates are rounded to pixels.
        if (rightSide) { onagerData[2] = slot[0] + 128 >> 8; onagerData[3] = slot[1] + 128 >> 8; }
        else if (slot[0] - owner.hitBox[0] <= owner.hitBox[2] - slot[0]) { onagerData[2] = owner.hitBox[0] + 128 >> 8; onagerData[3] = slot[1] + 128 >> 8; }
        else { onagerData[2] = owner.hitBox[2] + 128 >> 8; onagerData[3] = slot[1] + 128 >> 8; }
        onagerData[4] = 16; onagerData[5] = 4; onagerData[6] = 0; onagerData[7] = 1; onagerData[8] = 0; onagerData[9] = 1;
        onagerData[10] = owner.params[0]; onagerData[11] = owner.params[6]; onagerData[12] = owner.params[5]; onagerData[13] = owner.params[7]; onagerData[14] = 5000;
        Actor onager = ActorManager.createFromData(onagerData); ActorManager.startAnimation(onager);
        // The onager is tied to its owner, so updateObjectState releases its slot when it dies.
        onager.changeState(0); onager.owner = owner; onager.kind = 50;
        ImageEffects.logMessage(new StringBuffer().append("Onager added at : ").append(onager.posX + 128 >> 8).append(" , ").append(onager.posY + 128 >> 8).toString());
        // The right side stores the new id straight into the given slot. Otherwise the fill starts
        // at index 0 from the left edge or at the last index from the right, and moves inward.
        int side = slot[2];
        if (rightSide) { owner.slots[side][slot[3]][2] = onager.entityId; }
        else {
            // shift the current occupants along the row until a free slot is reached
            int si = onager.posX == owner.hitBox[0] ? 0 : owner.slots[side].length - 1;
            int prevId = onager.entityId;
            int nextId = 0;
            while (true) {
                if (prevId == -1) break;
                // The third field of a slot holds an occupant id, and -1 ends the shift, so the
                // row must hold a -1 entry in that direction. Each displaced actor is sent to its
                // new slot's position.
                nextId = owner.slots[side][si][2]; owner.slots[side][si][2] = prevId;
                ActorManager.setDestination(ActorQuery.findById(prevId), owner.slots[side][si][0], owner.slots[side][si][1]);
                si += onager.posX == owner.hitBox[0] ? 1 : -1; prevId = nextId;
            }
        }
    }

    static void createSubObject(Actor owner, int phase, int side, int health) {
        Sound.play(0, 23, false);
        Actor sub = new Actor(); sub.owner = owner; sub.spriteIndex = sub.owner.spriteIndex;
        sub.type = -10; sub.params = new int[7]; sub.params[0] = phase;
        // LAYOUT_TABLE has rows of three, indexed by side + 2, so side -2..2 maps to rows 0..4.
        // For side 1, entry 9 is the animation and entry 10 is the angle.
        int animId = Actor.LAYOUT_TABLE[(2 + side) * 3 + 0]; sub.facing = side > 0 ? 1 : 0;
        int angle = Actor.LAYOUT_TABLE[(2 + side) * 3 + 1];
        // The sub-object starts 30 pixels above its owner, with airTime 75.
        sub.params[6] = 0; sub.posX = owner.posX; sub.airTime = 75; sub.posY = owner.posY - 7680;
        // The speed is phase times the cosine and sine of the table angle, and the depth is one
        // above the owner's.
        sub.depth = owner.depth + 1; sub.params[4] = phase * ImageEffects.cos(angle); sub.params[5] = phase * ImageEffects.sin(angle);
        sub.health = health; sub.animation = animId; ActorManager.startAnimation(sub); sub.applySpriteAnim(animId, -1); sub.setState2(9); sub.syncScreenPos(); ActorManager.linkIntoList(sub, 1);
    }

    static void updateFacing(Actor e, Actor target) {
        // A player-owned object changes nothing without a target.
        if (e.owner == Game.player) { if (target == null) return; e.params[2] = 1; e.params[4] = 0; }
        else if (ImageEffects.absInt(e.posY - Game.player.posY) == 0) e.params[4] = Actor.attackFrame;
        else e.params[4] = e.params[5] * 591 >> 10;
    }

    static void setState(Actor e, int state) {
        int anim = -1; int useDir = 0;
        switch (state) {
        // For state 0, params[13] chooses among params 0, 10 and 11. Any other value leaves anim
        // at -1, so the state changes but the animation does not.
        case 0: switch (e.params[13]) { case 0: anim = e.params[0]; break; case 1: anim = e.params[10]; break; case 2: anim = e.params[11]; break; } break;
        case 1: anim = e.params[6]; useDir = 1; Game.applyDirection(e, anim); break;
        // The animation depends on which side the player is on: params[7] if the player is to the
        // right, params[8] otherwise.
        case 2: if (Game.player.posX > e.posX) anim = e.params[7]; else anim = e.params[8]; useDir = 1; Game.applyDirection(e, anim); break;
        case 3: anim = e.params[9]; break;
        }
        // useDir becomes the second argument as 1 or -1.
        e.state = state; if (anim != -1) e.applySpriteAnim(anim, useDir != 0 ? 1 : -1);
    }

    static void spawnByType(Actor e, int mode) {
        int type = e.params[1]; int count = e.params[2]; int param = e.params[3];
        // Mode 2 doubles the count when both params 10 and 11 are non-negative. Mode 1 forces a
        // single orb, with param defaulting to 5.
        if (mode == 2 && e.params[10] >= 0 && e.params[11] >= 0) count <<= 1;
        else if (mode == 1) { count = 1; if (param == 0) param = 5; }
        // Types 0 and 1 swap; other values pass through unchanged. For example, type 0 with count
        // 3 in mode 2 spawns 6 orbs of type 1.
        switch (type) { case 0: type = 1; break; case 1: type = 0; break; case 2: type = 2; break; }
        spawnOrbs(e, type, count, param);
    }

    static void applyFallDamage(Actor e) {
        if (Actor.cinematic) {
            // Falling is applied only in cinematic mode, with the step scaled by speedScale.
            int dist = Actor.speedScale * ImageEffects.defaultFlags >> 10;
            ImageEffects.logMessage(new StringBuffer().append("fallDis:").append(dist + 128 >> 8).toString());
            // savedType works as a repeating countdown. With params[1] at 2048 and a step of 300,
            // it reloads on the seventh call, at -52.
            e.savedParam -= dist; e.savedType -= dist;
            // Once the camera target passes the bottom of the hitBox, the camera is offset by the
            // box's height.
            if (Game.cameraTarget.posY + (Game.cameraShift << 8) >= e.hitBox[3]) Camera.applyFallOffset(e.hitBox[3] - e.hitBox[1]);
            // The linked actor is dropped when its counter goes negative while params[3] is
            // non-negative and the player is alive.
            if (e.savedParam < 0 && e.params[3] >= 0 && Game.player.health > 0 && e == Actor.linkedActor) { Actor.linkedActor = null; e.type = -1; return; }
            // The countdown reloads only while savedParam is below params[2], or always if
            // params[2] is negative. The spawned object then schedules its next step at half the
            // reload value.
            if (e.savedType < 0 && (e.savedParam < e.params[2] || e.params[2] < 0)) {
                e.savedType = e.params[1]; if (e.spawned != null) e.spawned.scheduleNext(e.savedType >> 1);
            }
        }
    }

    /**
     * Has no body; renderObject calls it for every type 7 object.
     */
    static void idleUpdate(Actor e) {}

    static void setPhase(Actor e, int phase) {
        // Repeating the current phase is a no-op, so the resets below happen only on a real
        // change.
        if (Actor.globalCounterC == phase) return;
        Actor.globalCounterC = phase; Actor.globalCounterB = -1; e.params[5] = 0;
        // Every shared counter and per-actor timer and flag is cleared, so the new phase starts
        // from scratch.
        Actor.forcedAction = -1; e.argD = 0; e.argC = 0; e.attackTimer = 0;
        e.timer = 0; e.argB = 0; e.argA = 0; e.flagB = false; e.flagA = false;
        e.clearAnimTimer();
        switch (Actor.globalCounterC) {
        case 0: Actor.globalTable = null; e.setAction(-1); break;
        case 10: Actor.globalTable = Actor.ANIM_TABLE_A; e.setAction(106); break;
        // Phases 11 and 13 move the actor down 36480 units (142.5 pixels) with action 107. Phase
        // values not listed keep the previous globalTable.
        case 11: Actor.globalTable = Actor.ANIM_TABLE_B; e.moveTo(e.posX, e.posY + 36480, 107); break;
        case 12: Actor.globalTable = Actor.ANIM_TABLE_C; e.setAction(108); break;
        case 13: Actor.globalTable = Actor.ANIM_TABLE_D; e.moveTo(e.posX, e.posY + 36480, 107); break;
        }
    }

}
