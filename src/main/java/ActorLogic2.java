/*
 * Runs per-frame drawing and small state machines for actors kept in static lists and tables on
 * Actor and Game. draw dispatches on an actor's type to the matching drawing code. Each update
 * method switches on lp.state and hands transitions to a set*State partner, which picks the
 * animation before storing the new state, so later isFinished checks refer to the animation that
 * partner chose. Positions use 8.8 fixed point, with (v + 128) >> 8 rounding to whole pixels, and
 * timers fall by MainCanvas.frameDeltaMs on each call. Several state machines end by setting type
 * to -1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Per-type update and drawing handlers for actors.
 */
public final class ActorLogic2 {

    // ── AI / spawn / effects ────────────────────────────────────────────────
    static void resetEnemies() {
        // Walks the draw list through nextDrawn and calls resetState only on actors of types 45,
        // 49, 50 and 51; every other type is left untouched, and an empty draw list makes this a
        // no-op.
        for (Actor lp = Actor.drawList; lp != null; lp = lp.nextDrawn) {
            switch (lp.type) {
                case 45:
                case 49:
                case 50:
                case 51:
                    lp.resetState();
                    break;
            }
        }
    }

    /**
     * Claims the first free entry among the first ten of Game.particles for a new particle at (lx,
     * ly). A slot counts as free while its attrs[0] is 0; when none of the ten is free,
     * MainCanvas.warn runs and nothing is spawned.
     */
    static void spawnParticle(int lx, int ly, int ltype, int lnodeType) {
        int lslot = -1;
        for (int li = 0; li < 10; li++) {
            if (Game.particles[li].attrs[0] == 0) {
                lslot = li;
                break;
            }
        }
        if (lslot < 0) {
            MainCanvas.warn();
            return;
        }
        // The emitter is registered before the slot is marked busy. If addEmitter returns a
        // negative handle, the early return leaves attrs[0] at 0 and the slot stays available for
        // the next call; only attrs[3] keeps the failed handle.
        Game.particles[lslot].attrs[3] = Game.addEmitter(lx, ly, 1, Game.particles[lslot], -1, 0, 0, 0, 0, 0, 0);
        if (Game.particles[lslot].attrs[3] < 0) return;

        // Setting attrs[0] to 1 makes the free-slot scan skip this entry until something clears it
        // again. The heading below drops the sign with >>> 1 before % 360, so it lies in 0..359
        // degrees before the shift: a raw value of 1000 gives 500, then 140, stored as 140 << 8 =
        // 35840.
        Game.particles[lslot].attrs[0] = 1;
        Game.particles[lslot].attrs[1] = 5;
        Game.particles[lslot].attrs[2] = 5;
        Game.particles[lslot].attrs[4] = ltype;
        Game.particles[lslot].attrs[5] = 0;
        // random heading in degrees, stored as 8.8 fixed point
        Game.particles[lslot].attrs[7] = ((MainCanvas.random() >>> 1) % 360) << 8;
        Game.particles[lslot].attrs[6] = 64000;
        // attrs[8] records the slot's own index and attrs[9] the caller's node type; the world
        // position is set last, in the same 8.8 units the caller passed in.
        Game.particles[lslot].attrs[8] = lslot;
        Game.particles[lslot].attrs[9] = lnodeType;
        Game.particles[lslot].worldX = lx;
        Game.particles[lslot].worldY = ly;
    }

    /**
     * Applies a pickup of kind lkind: 0 heals, 1 adds to Game.stats[4], 2 adds mana and 3 grants a
     * reward with no source actor. Any other kind does nothing. Only hp and mana are clamped to
     * their maximums; stats[4] grows without limit.
     */
    static void applyPickup(int lkind, int lamount) {
        switch (lkind) {
            case 0:
                // Heal then clamp: with hp 90, maxHp 100 and lamount 25, hp reaches 115 and is cut
                // back to 100. A negative amount is not floored at zero here.
                Game.gameState.hp += lamount;
                if (Game.gameState.hp > Game.gameState.maxHp) {
                    Game.gameState.hp = Game.gameState.maxHp;
                }
                Game.showMessage(0, 15, false, 4);
                Game.playJingle(1);
                return;
            case 1:
                Game.stats[4] += lamount;
                Game.showMessage(0, 16, false, 4);
                Game.playJingle(0);
                return;
            case 2:
                // Mana uses the same clamp but shows no message and plays no jingle, unlike kinds
                // 0 and 1.
                Actor.mana += lamount;
                if (Actor.mana > Actor.maxMana) {
                    Actor.mana = Actor.maxMana;
                }
                return;
            case 3:
                Actor.grantReward(null, lamount);
                Game.playJingle(10);
                return;
        }
    }

    /**
     * Spawns lcnt particles at one point on lobj, each through spawnParticle. At most as many
     * appear as there are free slots, and every extra call triggers the warning. ltype and ldir
     * are passed straight through as the particle type and node type.
     */
    static void spawnParticles(Actor lobj, int ltype, int lcnt, int ldir) {
        int ly = lobj.worldY;
        // Type 23 actors drawn with sprite 26 while attrs[0] is 6 or 12 emit from 57 pixels higher
        // (57 * 256 in fixed point) than their world position.
        if (lobj.type == 23 && lobj.spriteIndex == 26 && (lobj.attrs[0] == 6 || lobj.attrs[0] == 12)) {
            ly -= 57 * 256;
        }
        for (int li = 0; li < lcnt; li++) {
            // While Actor.elevated is set, each particle is placed 50 pixels lower. This offset is
            // added after the type-23 lift, so both can apply together.
            if (Actor.elevated) {
                spawnParticle(lobj.worldX, ly + 50 * 256, ltype, ldir);
            } else {
                spawnParticle(lobj.worldX, ly, ltype, ldir);
            }
        }
    }

    /**
     * Builds and registers ten actors from the same five-value creation array and returns them as
     * the pool; the count matches the ten entries spawnParticle scans. It also clears the
     * selection index to -1 and creates the cursor animation from sprite table entry 13 at the
     * origin, so it must run before either is used.
     */
    static Actor[] createParticlePool() {
        Actor[] lpool = new Actor[10];
        for (int li = 0; li < 10; li++) {
            lpool[li] = ActorManager.create(new int[]{-9, -12, 0, 0, 0});
            ActorManager.register(lpool[li]);
        }
        Actor.selectedIndex = -1;
        Actor.cursorAnim = new AnimPlayer(Game.sprites[13],
                0, 0);
        return lpool;
    }

    // ── Render ──────────────────────────────────────────────────────────────
    static void draw(Actor lp) {
        // Draws one actor according to its type, at its already computed screenX and screenY. When
        // Actor.filterActive is set, actors split into two groups: type 44, type -8 and background
        // actors on one side, everything else on the other. Inclusive mode draws only the second
        // group and exclusive mode only the first.
        if (Actor.filterActive) {
            boolean lvalid = lp.type != 44 && lp.type != -8 && !lp.isBackground();
            if (Actor.filterInclusive) {
                if (!lvalid) return;
            } else {
                if (lvalid) return;
            }
        }
        // Hidden actors are skipped, except types -2, 7 and -11, which reach their case whatever
        // hidden says. Types with no case below draw nothing.
        if (!lp.hidden || lp.type == -2 || lp.type == 7 || lp.type == -11) {
            switch (lp.type) {
                case -10: {
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    return;
                }
                case -11: {
                    // The prompt text is shown only in mode 11. Wrapping to 290 pixels is redone
                    // only when textDirty is set, so code that changes promptText must also set
                    // that flag for the cached textLines to follow.
                    if (Game.mode == 11) {
                        if (Game.textDirty) {
                            Game.textLines = Game.sprites[2].wrapText(Game.promptText, 290, 999999);
                            Game.textDirty = false;
                        }
                        // The text is centred on x 160, and its y is the actor's worldY rounded to
                        // pixels; the anchor 17 equals Graphics.HCENTER | Graphics.TOP.
                        Game.sprites[2].drawText(MainCanvas.currentGraphics, Game.promptText, Game.textLines, 160, lp.worldY + 128 >> 8, 0, Game.textColor, 17);
                    }
                    return;
                }
                case -9: {
                    int lmode = lp.attrs[4];
                    // The pointer is drawn unless attrs[4] is 3, and the emitter is drawn only
                    // while attrs[0] is 1, at the point held in attrs[3] and attrs[4].
                    if (lmode != 3) {
                        int lx = Game.gameState.screenX;
                        int ly = Game.gameState.screenY;
                        Actor.drawPointer(lp);
                    }
                    if (lp.attrs[0] == 1) {
                        int lx = lp.attrs[3];
                        int ly = lp.attrs[4];
                        Overlay.drawEmitter(lx, ly);
                    }
                    return;
                }
                case -8: {
                    // Type -8 also tolerates a missing animation and passes through
                    // ActorManager.applyFilter before drawing, which types -7 and -4 do not.
                    if (lp.hidden || lp.anim == null) return;
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    ActorManager.applyFilter(lp);
                    lp.anim.draw();
                    return;
                }
                case -7: {
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    return;
                }
                case -6: {
                    Graphics lg = MainCanvas.currentGraphics;
                    int[] lattrs = lp.attrs;
                    int ltype = lattrs[0];
                    if (ltype >= 0) {
                        // Column 13 of the item table decides whether the icon appears: a value of
                        // 3 suppresses it, and a negative item index in attrs[0] draws nothing at
                        // all.
                        int lsf = Game.itemTable[ltype][13];
                        if (lsf != 3) {
                            Overlay.drawItemIcon(lg, ltype);
                        }
                    }
                    return;
                }
                case -5: {
                    // The animation is lifted by the actor's height in whole pixels. An actor 10
                    // pixels off the ground (height 2560) is drawn 10 rows higher, since (2560 +
                    // 128) >> 8 = 10.
                    lp.anim.setPosition(lp.screenX, lp.screenY - (lp.height + 128 >> 8));
                    lp.anim.draw();
                    return;
                }
                case -4: {
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    return;
                }
                case -3: {
                    lp.anim.setPosition(lp.screenX, lp.screenY - (lp.height + 128 >> 8));
                    lp.anim.draw();
                    return;
                }
                case -2: {
                    // The clip is reset to the full 320 by 240 screen before the background is
                    // drawn, so an earlier narrower clip cannot cut it off.
                    MainCanvas.setClip(0, 0, 320, 240);
                    boolean lgo = false;
                    // With the level's flag set and Config.foregroundOnly off, layers 0 and 1 are
                    // drawn separately so Media.show of Game.ambientSound can run between them
                    // when overlayOnTop is off. Otherwise a single call draws layer -1, or layer 1
                    // when foregroundOnly is set, and the media runs afterwards only when
                    // overlayOnTop is set. Bit 16 of Game.options blocks the media in both paths.
                    if (!Config.foregroundOnly) {
                        lgo = Game.levelFlags[Game.level];
                    }
                    if (lgo) {
                        AnimPlayer.drawBackground(MainCanvas.currentGraphics, 0, 0, 0);
                        if (!Config.overlayOnTop && (Game.options & 16) == 0) {
                            Media.show(Game.ambientSound, false);
                        }
                        AnimPlayer.drawBackground(MainCanvas.currentGraphics, 0, 0, 1);
                    } else {
                        int llayer = -1;
                        if (Config.foregroundOnly) {
                            llayer = 1;
                        }
                        AnimPlayer.drawBackground(MainCanvas.currentGraphics, 0, 0, llayer);
                        if (Config.overlayOnTop && (Game.options & 16) == 0) {
                            Media.show(Game.ambientSound, false);
                        }
                    }
                    return;
                }
                case 7: {
                    // Only sub-kind 16 paints anything: a solid rectangle of attrs[1] by attrs[2]
                    // pixels, in the RGB colour held in attrs[7], attrs[8] and attrs[9].
                    if (lp.attrs[0] == 16) {
                        MainCanvas.setColor(lp.attrs[7], lp.attrs[8], lp.attrs[9]);
                        MainCanvas.fillRect(lp.screenX, lp.screenY, lp.attrs[1], lp.attrs[2]);
                    }
                    return;
                }
                case 20: {
                    // A small state machine runs inside drawing, kept in attrs[0]. State 0 draws
                    // nothing and waits until GameUtil.distance between this actor and the player,
                    // both rounded to pixels, is at most 10000. It then remembers baseY, drops the
                    // actor 50 pixels and moves to state 1.
                    if (lp.attrs[0] == 0) {
                        int ldist = GameUtil.distance(lp.worldX + 128 >> 8, lp.worldY + 128 >> 8, Game.gameState.worldX + 128 >> 8, Game.gameState.worldY + 128 >> 8);
                        if (ldist <= 10000) {
                            lp.baseY = lp.worldY;
                            lp.worldY += 50 * 256;
                            lp.attrs[0] = 1;
                            lp.drawOrder = 0;
                        }
                        return;
                    }
                    if (lp.attrs[0] == 1) {
                        // State 1 rises 5 pixels per draw call rather than per elapsed time, so
                        // from 50 pixels down it takes ten drawn frames. Once at or past baseY the
                        // actor snaps back, moves to state -1 and takes draw order 9; after that
                        // only the frame drawing below runs.
                        lp.worldY -= 5 * 256;
                        if (lp.worldY <= lp.baseY) {
                            lp.worldY = lp.baseY;
                            lp.attrs[0] = -1;
                            lp.drawOrder = 9;
                        }
                    }
                    Actor.effectSprites[lp.spriteIndex].setColorSet(lp.colorSet);
                    Actor.effectSprites[lp.spriteIndex].drawFrame(MainCanvas.currentGraphics, lp.frame, lp.screenX, lp.screenY, 0, 0, 0);
                    return;
                }
                case 21: {
                    // The animation is drawn only for unowned actors whose attrs[1] is not 1. A
                    // positive attrs[0] is passed to isNear together with the player's screen
                    // point moved down by the player's rounded height; when isNear is false, the
                    // method returns before the motion step below.
                    if (lp.hidden) return;
                    if (lp.anim != null && lp.owner == null && lp.attrs[1] != 1) {
                        if (lp.type == 21 && lp.attrs[0] > 0) {
                            int ltx = Game.gameState.screenX;
                            int lty = Game.gameState.screenY;
                            lty += Game.gameState.height + 128 >> 8;
                            boolean lnear = lp.isNear(ltx, lty, lp.attrs[0]);
                            if (!lnear) {
                                return;
                            }
                        }
                        // Sprite index 0 waits for Game.tutorialDone. Drawing sprite 1 resets the
                        // hint timer and drawing sprite 2 sets exitReached, so these flags change
                        // as a side effect of rendering, on every drawn frame.
                        if (Game.tutorialDone || lp.spriteIndex != 0) {
                            lp.anim.getSprite().setColorSet(lp.colorSet);
                            lp.anim.setPosition(lp.screenX, lp.screenY);
                            lp.anim.draw();
                            if (lp.spriteIndex == 1) {
                                Game.hintTimer = 0;
                                Game.hintShown = false;
                            }
                            if (lp.spriteIndex == 2) {
                                Game.exitReached = true;
                            }
                        }
                    }
                    // Motion advances here, during drawing: in mode 1 (attrs[1]) while counter is
                    // below 1500, and always in mode 2. && binds tighter than ||, so the counter
                    // limit applies only to mode 1.
                    if (lp.attrs[1] == 1 && lp.counter < 1500 || lp.attrs[1] == 2) {
                        lp.updateMotion();
                        lp.updatePosition();
                    }
                    if (lp.attrs[1] == 4) {
                        // Because + binds tighter than <<, this is (scrollY + 120) << 8, a
                        // fixed-point y 120 pixels below the layer-1 scroll position. Past it,
                        // frame 30 of sprite 9 is drawn 106 pixels left or right of the screen
                        // centre, on the side where the actor is; with a width of 320 that is x 54
                        // or x 266.
                        int lplayerY = AnimPlayer.getScrollY(1) + 120 << 8;
                        if (lp.worldY > lplayerY) {
                            int lplayerX;
                            int lhalf = Game.screenWidth >> 1;
                            boolean lleftward = lp.screenX < lhalf;
                            if (lleftward) {
                                lplayerX = lhalf - 106;
                            } else {
                                lplayerX = lhalf + 106;
                            }
                            Game.sprites[9].drawFrameAt(MainCanvas.currentGraphics, 30, lplayerX, 120, 0);
                        }
                    }
                    return;
                }
                case 23: {
                    lp.anim.setPosition(lp.screenX, lp.screenY - (lp.height + 128 >> 8));
                    // An attached, visible type-21 actor is drawn before this actor's own
                    // animation, so it appears behind it.
                    if (lp.attached != null) {
                        int ltyp = lp.attached.type;
                        if (ltyp == 21 && !lp.attached.hidden) {
                            lp.attached.anim.setPosition(lp.attached.screenX, lp.attached.screenY);
                            lp.attached.anim.draw();
                        }
                    }
                    // The four branches make the body blink only when state is 3, attrs[12] is 1
                    // and flashTimer is under 4000. In that case it is shown while bit 64 of the
                    // millisecond clock is set, toggling every 64 ms. It is always shown while
                    // paused or outside mode 11, so a frozen frame never hides it.
                    if (lp.state != 3) {
                        lp.anim.draw();
                    } else if (lp.attrs[12] != 1) {
                        lp.anim.draw();
                    } else if (lp.flashTimer >= 4000) {
                        lp.anim.draw();
                    } else if ((System.currentTimeMillis() & 64) != 0 || Game.pauseState != 0 || Game.mode != 11) {
                        lp.anim.draw();
                    }
                    // This overlay cycles with Game.tick modulo the frame count of animation 23
                    // and is offset vertically by attrs[14] pixels; it is skipped when effect
                    // sprite 1 is not loaded.
                    if (lp.showMarker && Actor.effectSprites != null && Actor.effectSprites[1] != null) {
                        Actor.effectSprites[1].drawAnimFrame(MainCanvas.currentGraphics, 23, Game.tick % Actor.effectSprites[1].getFrameCount(23), lp.screenX, lp.screenY + lp.attrs[14], 0);
                    }
                    return;
                }
                case 24: {
                    if (lp.anim != null) {
                        lp.anim.setPosition(lp.screenX, lp.screenY);
                        lp.anim.draw();
                    }
                    return;
                }
                case 25: {
                    if (lp.anim != null) {
                        lp.anim.setPosition(lp.screenX, lp.screenY);
                        // Same blink rule as type 23, here for state 5 with attrs[10] equal to 1
                        // and a 1000 ms flashTimer limit.
                        if (lp.state != 5) {
                            lp.anim.draw();
                        } else if (lp.attrs[10] != 1) {
                            lp.anim.draw();
                        } else if (lp.flashTimer >= 1000) {
                            lp.anim.draw();
                        } else if ((System.currentTimeMillis() & 64) != 0 || Game.pauseState != 0 || Game.mode != 11) {
                            lp.anim.draw();
                        }
                        // The interaction marker appears when there is no active target, the
                        // player's hit box overlaps this body box and height is 0 or below. The
                        // first drawn frame only switches the shared marker to animation 1; later
                        // frames advance it by the frame time, so it does not advance on the frame
                        // it starts.
                        if (Actor.activeTarget == null && World.intersects(Game.gameState.getHitBox(), lp.getBodyBox()) && lp.height <= 0) {
                            if (Game.marker.getAnimation() != 1) {
                                Game.marker.setAnimation(1, -1);
                            } else {
                                Game.marker.update(MainCanvas.frameDeltaMs);
                            }
                            // In pause state 2 the marker keeps updating but is not drawn. Its y
                            // is the top of the current animation module, found by subtracting the
                            // module height from screenY.
                            if (Game.pauseState != 2) {
                                Game.marker.setPosition(lp.screenX, lp.screenY - lp.anim.getSprite().getModuleHeight(lp.anim.getModule()));
                                Game.marker.draw();
                            }
                        }
                    }
                    return;
                }
                case 26:
                case 29: {
                    if (lp.hidden || lp.anim == null) return;
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    return;
                }
                case 27: {
                    // area holds x, y, width and height, then a moving tile x and a tile y in
                    // entries 4 and 5. Visibility is tested on the rectangle from (x, y) to (x +
                    // width, y + height).
                    int[] larea = lp.area;
                    int[] lb = new int[]{larea[0], larea[1], larea[0] + larea[2], larea[1] + larea[3]};
                    boolean lvisible = World.isOnScreen(lb);
                    if (lvisible) {
                        // The clip starts 40 pixels above the area and is 40 pixels taller
                        // (subtracting -40 adds 40), so tiles reaching above the area stay
                        // visible. It is restored to the full screen afterwards.
                        MainCanvas.setClip(larea[0], larea[1] - 40, larea[2], larea[3] - -40);
                        MainCanvas.setArgbColor(-2147469202);
                        MainCanvas.fillTranslucent(MainCanvas.currentGraphics, lp.area[0], lp.area[1], lp.area[2], lp.area[3]);
                        // area[4] serves as the loop cursor and is put back afterwards, so every
                        // frame starts tiling from the same x. With x 0, width 200 and a start of
                        // 0, tiles land at 0, 80 and 160, and 240 ends the loop.
                        int li = lp.area[4];
                        // tile the animation across the area width in 80 px steps
                        while (lp.area[4] < lp.area[0] + lp.area[2]) {
                            lp.anim.setPosition(lp.area[4], lp.area[5]);
                            lp.anim.draw();
                            lp.area[4] += 80;
                        }
                        lp.area[4] = li;
                        MainCanvas.setClip(0, 0, 320, 240);
                    }
                    return;
                }
                case 43: {
                    // Unless shadowless, the shadow (sprite 10, frame 0) is drawn first so the
                    // body covers it; prepareShadow runs just before it.
                    if (!lp.shadowless) {
                        Actor.prepareShadow();
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY, 0, 0, 0);
                    }
                    if (lp.anim != null) {
                        lp.anim.getSprite().setColorSet(lp.colorSet);
                        lp.anim.getSprite().setPalette(lp.palette);
                        lp.anim.setPosition(lp.screenX, lp.screenY);
                        ActorManager.applyFilter(lp);
                        lp.anim.draw();
                    }
                    World.drawStatus(lp);
                    return;
                }
                case 44: {
                    // The animation is created lazily on the first draw, from the actor's sprite
                    // and a looping initialAnim, so spriteIndex and initialAnim must be set before
                    // the first call.
                    if (lp.anim == null) {
                        lp.anim = new AnimPlayer(Actor.sprites[lp.spriteIndex],
                                lp.screenX, lp.screenY);
                        lp.anim.setAnimation(lp.initialAnim, -1);
                    }
                    lp.anim.getSprite().setColorSet(lp.colorSet);
                    lp.anim.getSprite().setPalette(lp.palette);
                    // useOffset shifts the drawing point by offsetX and offsetY; both branches
                    // apply the same rounded height lift as the other types.
                    if (lp.useOffset) {
                        lp.anim.setPosition(lp.screenX - lp.offsetX, lp.screenY - lp.offsetY - (lp.height + 128 >> 8));
                    } else {
                        lp.anim.setPosition(lp.screenX, lp.screenY - (lp.height + 128 >> 8));
                    }
                    // No shadow is drawn for palette 3, shadowless or floating actors, while
                    // Actor.elevated or Actor.falling is set, or under overlay status 16. When it
                    // is drawn, it sits one pixel above screenY.
                    if (lp.palette != 3 && !lp.shadowless && !lp.floating && !Actor.elevated && !Actor.falling && !Overlay.hasStatus(16)) {
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY - 1, 0, 0, 0);
                    }
                    // The aura needs palette 3, the shielded flag, hasAura and a loaded effect
                    // sprite 33. For animations 130 and 133 to 135, the first aura layer follows
                    // the sprite's frame offset; neither layer is drawn in state 2.
                    if (lp.palette == 3 && Actor.shielded && lp.hasAura() && Actor.effectSprites[33] != null) {
                        int ltransY = 0;
                        boolean lnoSprite = lp.anim.getAnimation() == 130 || lp.anim.getAnimation() == 133 || lp.anim.getAnimation() == 134 || lp.anim.getAnimation() == 135;
                        if (lnoSprite) {
                            ltransY = lp.anim.getSprite().getFrameOffset(lp.anim.getAnimation(), lp.anim.getFrame());
                        }
                        if (lp.state != 2) {
                            Actor.effectSprites[33].drawAnimFrame(MainCanvas.currentGraphics, 0, Game.tick % Actor.effectSprites[33].getFrameCount(0), lp.screenX, lp.screenY + ltransY, 0);
                            Actor.effectSprites[33].drawAnimFrame(MainCanvas.currentGraphics, 1, Game.tick % Actor.effectSprites[33].getFrameCount(1), lp.screenX, lp.screenY, 0);
                        }
                    }
                    if (Actor.powered) {
                        Overlay.hasStatus(16);
                    }
                    // Bobbing adds bobOffset after a shift by 10 and pixel rounding: a bobOffset
                    // of 262144 becomes 256, then (256 + 128) >> 8 = 1 pixel lower.
                    if (Actor.bobbing) {
                        lp.anim.setPosition(lp.anim.posX, lp.anim.posY + ((Actor.bobOffset >> 10) + 128 >> 8));
                    }
                    // The body blinks with the 64 ms clock bit only while flashTimer is positive
                    // and play runs unpaused in mode 11. The tint follows a fixed priority: status
                    // 16 gives 3, powered gives 2, shielded gives 1, otherwise 0, and it is set on
                    // every draw.
                    if (lp.flashTimer <= 0 || (System.currentTimeMillis() & 64) != 0 || Game.pauseState != 0 || Game.mode != 11) {
                        ActorManager.applyFilter(lp);
                        if (Overlay.hasStatus(16)) {
                            lp.anim.setTint(3);
                            lp.anim.draw();
                        } else if (Actor.powered) {
                            lp.anim.setTint(2);
                            lp.anim.draw();
                        } else if (Actor.shielded) {
                            lp.anim.setTint(1);
                            lp.anim.draw();
                        } else {
                            lp.anim.setTint(0);
                            lp.anim.draw();
                        }
                        // Effect type 101 re-anchors effectAnim to entry 3 of the body's frame
                        // bounds before drawing it; type 102 draws it where it already is. Either
                        // way it is not drawn while any pause state is set.
                        if (lp.hasEffect && (Actor.effectType == 101 || Actor.effectType == 102)) {
                            if (Actor.effectType == 101) {
                                int[] lrect = Actor.rectBuffer;
                                lp.anim.getSprite().getFrameBounds(lrect, lp.anim.getAnimation(), lp.anim.getFrame(), lp.screenX, lp.screenY, lp.facing);
                                int lx = lrect[3];
                                if (lp.useOffset) {
                                    lp.effectAnim.setPosition(lp.screenX - lp.offsetX, lx - lp.offsetY - (lp.height + 128 >> 8));
                                } else {
                                    lp.effectAnim.setPosition(lp.screenX, lx - (lp.height + 128 >> 8));
                                }
                            }
                            if (Game.pauseState == 0) {
                                lp.effectAnim.draw();
                            }
                        }
                    }
                    // deathFrame counts from 10000. Values from 10000 up to 10000 plus the frame
                    // count of animation 117 draw that frame and step on by one per draw, so 10003
                    // draws frame 3 and becomes 10004. Below 10000, or once the animation is done,
                    // nothing is drawn and the counter stops moving.
                    if (Actor.deathFrame - 10000 < Actor.sprites[lp.spriteIndex].getFrameCount(117) && Actor.deathFrame - 10000 >= 0) {
                        Actor.sprites[lp.spriteIndex].drawAnimFrame(MainCanvas.currentGraphics, 117, Actor.deathFrame - 10000, lp.screenX, lp.screenY, 0);
                        Actor.deathFrame++;
                    }
                    World.drawStatus(lp);
                    return;
                }
                case 45: {
                    // Lazy creation follows the same rule as type 44: spriteIndex and initialAnim
                    // must be ready before the first draw.
                    if (lp.anim == null) {
                        lp.anim = new AnimPlayer(Actor.sprites[lp.spriteIndex],
                                lp.screenX, lp.screenY);
                        lp.anim.setAnimation(lp.initialAnim, -1);
                    }
                    lp.anim.getSprite().setColorSet(lp.colorSet);
                    lp.anim.getSprite().setPalette(lp.palette);
                    // With attrs[45] equal to 23 in state 15, the actor is drawn only while
                    // animation 104 plays; otherwise the method returns before the shadow, status
                    // and markers.
                    if (lp.attrs[45] == 23 && lp.state == 15 && lp.anim.getAnimation() != 104) {
                        return;
                    }
                    if (lp.useOffset) {
                        lp.anim.setPosition(lp.screenX - lp.offsetX, lp.screenY - lp.offsetY - (lp.height + 128 >> 8));
                    } else {
                        lp.anim.setPosition(lp.screenX, lp.screenY - (lp.height + 128 >> 8));
                    }
                    if (!ActorManager.hidesShadow(lp) && !lp.floating && !Actor.elevated && !Actor.falling && !Overlay.hasStatus(16)) {
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY, 0, 0, 0);
                    }
                    // blinking uses the same 64 ms clock test as the flash timers. The tint
                    // priority here is status 16 (tint 1), then attrs[73] equal to 1 (tint 2),
                    // otherwise 0.
                    if (!lp.blinking || (System.currentTimeMillis() & 64) != 0 || Game.pauseState != 0 || Game.mode != 11) {
                        if (Overlay.hasStatus(16)) {
                            lp.anim.setTint(1);
                            lp.anim.draw();
                        } else if (lp.attrs[73] == 1) {
                            lp.anim.setTint(2);
                            lp.anim.draw();
                        } else {
                            lp.anim.setTint(0);
                            lp.anim.draw();
                        }
                    }
                    // An attached, visible type-21 actor is moved to the top of this actor's
                    // current module, refreshed through updateScreenPosition and drawn after the
                    // body, so it appears on top.
                    if (lp.attached != null) {
                        int ltyp = lp.attached.type;
                        if (ltyp == 21 && !lp.attached.hidden) {
                            lp.attached.screenX = lp.screenX;
                            lp.attached.screenY = lp.screenY - lp.anim.getSprite().getModuleHeight(lp.anim.getModule());
                            lp.attached.updateScreenPosition();
                            lp.attached.anim.setPosition(lp.attached.screenX, lp.attached.screenY);
                            lp.attached.anim.draw();
                        }
                    }
                    // For attrs[45] equal to 20, the effect animation is both drawn and advanced
                    // here once counter reaches 2, so it moves only while the actor is being
                    // drawn.
                    if (lp.attrs[45] == 20) {
                        if (lp.counter >= 2 && lp.effectAnim != null) {
                            lp.effectAnim.setPosition(lp.screenX, lp.screenY);
                            lp.effectAnim.draw();
                            lp.effectAnim.update(MainCanvas.frameDeltaMs);
                        }
                    }
                    World.drawStatus(lp);
                    // The marker is mirrored by direction: direction 1 adds Config.markerOffsetX
                    // and any other value subtracts it. It is raised by Config.markerOffsetY above
                    // the module top.
                    if (lp.attrs[45] == 22 && 31 == lp.state) {
                        if (Game.marker.getAnimation() != 1) {
                            Game.marker.setAnimation(1, -1);
                        } else {
                            Game.marker.update(MainCanvas.frameDeltaMs);
                        }
                        Game.marker.setPosition(lp.screenX + Config.markerOffsetX * (lp.direction == 1 ? 1 : -1), lp.screenY - Config.markerOffsetY - lp.anim.getSprite().getModuleHeight(lp.anim.getModule()));
                        Game.marker.draw();
                    }
                    if (lp.state == 48) {
                        Game.sprites[9].drawFrameAt(MainCanvas.currentGraphics, 30, lp.screenX, lp.screenY - 60, 0);
                    }
                    return;
                }
                case 46: {
                    if (lp.anim == null) return;
                    boolean lnoShadow = ActorManager.hidesShadow(lp);
                    if (!lnoShadow) {
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY, 0, 0, 0);
                    }
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    World.drawStatus(lp);
                    // Selection is matched by id rather than by reference, and it shows animation
                    // 34 of the actor's own sprite 20 pixels above, cycling with Game.tick.
                    if (Actor.selected != null && lp.id == Actor.selected.id) {
                        Actor.sprites[lp.spriteIndex].drawAnimFrame(MainCanvas.currentGraphics, 34, Game.tick % Actor.sprites[lp.spriteIndex].getFrameCount(34), lp.screenX, lp.screenY - 20, 0);
                    }
                    return;
                }
                case 47: {
                    if (lp.anim == null) return;
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    return;
                }
                case 48: {
                    if (lp.anim == null) return;
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    // The interaction marker appears only in state 0, for actors not yet released,
                    // while the player's hit box overlaps this body and height is 0 or below.
                    if (lp.state != 0) {
                        return;
                    }
                    if (lp.released) {
                        return;
                    }
                    boolean lshow = World.intersects(Game.gameState.getHitBox(), lp.getBodyBox());
                    if (lshow && lp.height <= 0) {
                        if (Game.marker.getAnimation() != 1) {
                            Game.marker.setAnimation(1, -1);
                        } else {
                            Game.marker.update(MainCanvas.frameDeltaMs);
                        }
                        Game.marker.setPosition(lp.screenX, lp.screenY - lp.anim.getSprite().getModuleHeight(lp.anim.getModule()));
                        Game.marker.draw();
                    }
                    return;
                }
                case 49: {
                    if (lp.anim == null) return;
                    if (!lp.shadowless) {
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY, 0, 0, 0);
                    }
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    // While flashTimer is positive, the body is drawn only while the 64 ms clock
                    // bit is set; attrs[5] equal to 1 selects tint 1.
                    if (lp.flashTimer <= 0 || (System.currentTimeMillis() & 64) != 0) {
                        lp.anim.draw();
                        if (lp.attrs[5] == 1) {
                            lp.anim.setTint(1);
                            lp.anim.draw();
                        } else {
                            lp.anim.setTint(0);
                            lp.anim.draw();
                        }
                    }
                    World.drawStatus(lp);
                    // In state 28 the marker goes halfway between entries 0 and 2 of the current
                    // frame bounds, at the y in entry 1: entries 100 and 140 put it at x 120. The
                    // bounds are written into the shared Actor.rectBuffer.
                    if (lp.state == 28) {
                        if (Game.marker.getAnimation() != 1) {
                            Game.marker.setAnimation(1, -1);
                        } else {
                            Game.marker.update(MainCanvas.frameDeltaMs);
                        }
                        int[] lnv = Actor.rectBuffer;
                        lp.anim.getSprite().getFrameBounds(lnv, lp.anim.getAnimation(), lp.anim.getFrame(), lp.screenX, lp.screenY, lp.facing);
                        Game.marker.setPosition(lnv[0] + lnv[2] >> 1, lnv[1]);
                        Game.marker.draw();
                    }
                    return;
                }
                case 50: {
                    if (lp.anim == null) return;
                    if (!lp.shadowless) {
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY, 0, 0, 0);
                    }
                    lp.anim.getSprite().setPalette(lp.palette);
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    World.drawStatus(lp);
                    // && binds tighter than ||, so state 15 always shows the marker, while state
                    // 16 shows it only when the player's state is not 28.
                    if (15 == lp.state || 16 == lp.state && Game.gameState.state != 28) {
                        if (Game.marker.getAnimation() != 1) {
                            Game.marker.setAnimation(1, -1);
                        } else {
                            Game.marker.update(MainCanvas.frameDeltaMs);
                        }
                        Game.marker.setPosition(lp.screenX + Config.markerOffsetX * (lp.direction == 1 ? 1 : -1), lp.screenY - Config.markerOffsetY - lp.anim.getSprite().getModuleHeight(lp.anim.getModule()));
                        Game.marker.draw();
                    }
                    return;
                }
                case 51: {
                    if (lp.anim == null) return;
                    if (!lp.shadowless) {
                        Game.sprites[10].drawFrame(MainCanvas.currentGraphics, 0, lp.screenX, lp.screenY, 0, 0, 0);
                    }
                    lp.anim.setPosition(lp.screenX, lp.screenY);
                    lp.anim.draw();
                    World.drawStatus(lp);
                    // The marker needs boss phase 11 or 13, hp above attrs[2] percent of maxHp,
                    // state 114 or 105, and no active filter. With maxHp 200 and attrs[2] 25, hp
                    // 50 gives 5000 <= 5000 and hides it, while hp 51 shows it; multiplying both
                    // sides avoids integer division.
                    if (Actor.bossPhase == 11 || Actor.bossPhase == 13) {
                        if (lp.hp * 100 <= lp.attrs[2] * lp.maxHp) {
                            return;
                        }
                        if (lp.state != 114) {
                            if (lp.state != 105) return;
                        }
                        if (Actor.filterActive) {
                            return;
                        }
                        if (Game.marker.getAnimation() != 1) {
                            Game.marker.setAnimation(1, -1);
                        } else {
                            Game.marker.update(MainCanvas.frameDeltaMs);
                        }
                        int[] lnv = Actor.rectBuffer;
                        lp.anim.getSprite().getFrameBounds(lnv, lp.anim.getAnimation(), lp.anim.getFrame(), lp.screenX, lp.screenY, lp.facing);
                        Game.marker.setPosition(lnv[0] + lnv[2] >> 1, lnv[1]);
                        Game.marker.draw();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Advances a shooter unit: death handling first, then one step of its state machine. State 0
     * is idle, 1 walks to the target in attrs[5] and attrs[6], 2 turns, 3 fires and 4 dies;
     * setShooterState picks the animation for each.
     */
    static void updateShooter(Actor lmonster) {
        // The state != 4 test makes death handling run once. The Game.stats[1] increment, reward,
        // owner slot release and detach happen on the first update with hp at or below 0, after
        // which state 4 blocks them.
        if (lmonster.hp <= 0 && lmonster.state != 4) {
            setShooterState(lmonster, 4);
            Game.stats[1] += 1;
            Actor.grantReward(lmonster, lmonster.reward);
            // When the owner has type 42, its slots grid holds unit ids in entry 2 of each cell.
            // The first cell holding this id is set to -1, freeing it for a later unit. The row
            // equal to the owner's attrs[10] is not searched, and a null grid skips the search.
            if (lmonster.owner != null && lmonster.owner.type == 42) {
                Actor lboss = lmonster.owner;
                int lid = lmonster.id;
                // free this unit's slot in the owner's grid; the row in attrs[10] is skipped
                outer:
                for (int lr = 0; lboss.slots != null && lr < lboss.slots.length; lr++) {
                    for (int lc = 0; lr != lboss.attrs[10] && lc < lboss.slots[lr].length; lc++) {
                        if (lboss.slots[lr][lc][2] == lid) {
                            lboss.slots[lr][lc][2] = -1;
                            break outer;
                        }
                    }
                }
            }
            lmonster.detach();
        }
        boolean lfinished = lmonster.anim.isFinished();
        switch (lmonster.state) {
            case 0: {
                // While cooldown is positive it only counts down. Once it is used up, the unit
                // fires when the player is within Actor.attackRange horizontally and 102400
                // vertically in screen terms, and a unit is selected.
                if (lmonster.cooldown <= 0) {
                    if (MainCanvas.abs(lmonster.screenX - Game.gameState.screenX) < Actor.attackRange
                            && MainCanvas.abs(lmonster.screenY - Game.gameState.screenY) < 102400
                            && Game.selectedUnit != -1) {
                        setShooterState(lmonster, 3);
                    }
                } else {
                    lmonster.cooldown -= MainCanvas.frameDeltaMs;
                }
                // Any gap between worldX and the target in attrs[5] sends the unit into the turn
                // state, which then leads to walking.
                if (lmonster.worldX != lmonster.attrs[5]) {
                    setShooterState(lmonster, 2);
                }
                return;
            }
            case 1: {
                // Walking moves 25600 fixed-point units (100 pixels) per 1024 ms toward attrs[5]:
                // a 32 ms frame gives 25600 * 32 >> 10 = 800, about 3 pixels. When moveTimer runs
                // out, the unit snaps exactly onto attrs[5] and attrs[6], so rounding never leaves
                // it short.
                if (lmonster.moveTimer <= 0) {
                    lmonster.worldX = lmonster.attrs[5];
                    lmonster.worldY = lmonster.attrs[6];
                    setShooterState(lmonster, 2);
                    return;
                }
                lmonster.moveTimer -= MainCanvas.frameDeltaMs;
                int ldx = GameUtil.sign(lmonster.attrs[5] - lmonster.worldX) * 25600 * MainCanvas.frameDeltaMs >> 10;
                lmonster.worldX += ldx;
                return;
            }
            case 2: {
                // The turn animation plays once. After it, a unit already at its target goes idle,
                // and any other starts walking.
                if (lfinished) {
                    if (lmonster.worldX == lmonster.attrs[5]) {
                        setShooterState(lmonster, 0);
                    } else {
                        setShooterState(lmonster, 1);
                    }
                }
                return;
            }
            case 3: {
                if (lfinished) {
                    // The projectile kind follows attrs[3]: 0 and 1 map to themselves, and any
                    // other value falls back to 0.
                    int ltyp = 0;
                    switch (lmonster.attrs[3]) {
                        case 0: {
                            ltyp = 0;
                            break;
                        }
                        case 1: {
                            ltyp = 1;
                            break;
                        }
                    }
                    // The aim point is the player's x plus a random spread of magnitude below 120
                    // pixels (30720), then clamped to within attackRange pixels of the shooter.
                    // The next cooldown is random between attrs[4] and twice that.
                    int lspread = MainCanvas.random() % (120 * 256);
                    int lshipY = Game.gameState.worldY;
                    lmonster.cooldown = MainCanvas.randomBetween(lmonster.attrs[4], lmonster.attrs[4] << 1);
                    if (Game.gameState.attached != null) {
                        int lattachedType = Game.gameState.attached.type;
                    }
                    int lcurX = lspread + Game.gameState.worldX;
                    // keep the aim point within the attack range of the shooter
                    if (lcurX > (Actor.attackRange << 8) + lmonster.worldX) {
                        lcurX = (Actor.attackRange << 8) + lmonster.worldX;
                    } else if (lcurX < -(Actor.attackRange << 8) + lmonster.worldX) {
                        lcurX = -(Actor.attackRange << 8) + lmonster.worldX;
                    }
                    // The projectile flies at 100 pixels (100 * 256) toward (lcurX, player y),
                    // with an effect spawned at the same point; the unit then returns to idle with
                    // the fresh cooldown.
                    Actor lproj = lmonster.spawnProjectile(ltyp, 100 * 256, lcurX, lshipY, 8, false);
                    lproj.spawnEffect(0, lcurX, lshipY);
                    setShooterState(lmonster, 0);
                }
                return;
            }
            case 4: {
                // Once the death animation ends, the type is set to -1.
                if (lfinished) {
                    lmonster.type = -1;
                }
                return;
            }
        }
    }

    /**
     * Creates a type-47 unit for an owner and places it in the owner's slot grid. lslot holds
     * target x, target y, row and column. With ldirect the unit appears on the slot itself;
     * otherwise it enters at the owner's nearer side edge, and the row is shifted to make room.
     */
    static void addOnager(Actor lowner, int[] lslot, boolean ldirect) {
        int[] lunitAttrs = new int[16];
        lunitAttrs[0] = 47;
        lunitAttrs[1] = Game.nextId++;
        if (ldirect) {
            lunitAttrs[2] = lslot[0] + 128 >> 8;
            lunitAttrs[3] = lslot[1] + 128 >> 8;
        } else if (lslot[0] - lowner.bounds[0] <= lowner.bounds[2] - lslot[0]) {
            lunitAttrs[2] = lowner.bounds[0] + 128 >> 8;
            lunitAttrs[3] = lslot[1] + 128 >> 8;
        } else {
            lunitAttrs[2] = lowner.bounds[2] + 128 >> 8;
            lunitAttrs[3] = lslot[1] + 128 >> 8;
        }
        // Entries 10 to 13 copy owner attributes 0, 6, 5 and 7, in that order rather than index
        // order, so keep the pairing when editing.
        lunitAttrs[4] = 16;
        lunitAttrs[5] = 4;
        lunitAttrs[6] = 0;
        lunitAttrs[7] = 1;
        lunitAttrs[8] = 0;
        lunitAttrs[9] = 1;
        lunitAttrs[10] = lowner.attrs[0];
        lunitAttrs[11] = lowner.attrs[6];
        lunitAttrs[12] = lowner.attrs[5];
        lunitAttrs[13] = lowner.attrs[7];
        lunitAttrs[14] = 5000;
        Actor lonager = ActorManager.create(lunitAttrs);
        ActorManager.register(lonager);
        setShooterState(lonager, 0);
        lonager.owner = lowner;
        lonager.reward = 50;
        new StringBuffer().append("Onager added at : ").append(lonager.worldX + 128 >> 8).append(" , ").append(lonager.worldY + 128 >> 8)
                .toString();
        MainCanvas.log();
        // A direct add only writes the new id into the chosen cell; no other unit moves.
        int lrow = lslot[2];
        if (ldirect) {
            lowner.slots[lrow][lslot[3]][2] = lonager.id;
            return;
        }
        // push the queued units one slot along the row, starting at the side the new unit entered
        int lcol = lonager.worldX == lowner.bounds[0] ? 0 : lowner.slots[lrow].length - 1;
        int lnextId = lonager.id;
        do {
            int lid = lnextId;
            lnextId = lowner.slots[lrow][lcol][2];
            lowner.slots[lrow][lcol][2] = lid;
            Actor lswap = World.findById(lid);
            int ltargetX = lowner.slots[lrow][lcol][0];
            int ltargetY = lowner.slots[lrow][lcol][1];
            lswap.attrs[5] = ltargetX;
            lswap.attrs[6] = ltargetY;
            lswap.moveTimer = GameUtil.abs((ltargetX - lswap.worldX) * 1000 / 25600);
            lswap.direction = ltargetX < lswap.worldX ? 0 : 1;
            lcol += lonager.worldX == lowner.bounds[0] ? 1 : -1;
        } while (lnextId != -1);
    }

    /**
     * Stores lstate and plays the animation id that the actor's attributes give for it. State 0
     * picks attrs[0], attrs[10] or attrs[11] according to attrs[13]; state 1 uses attrs[6]; state
     * 2 uses attrs[7] when the player is to the right and attrs[8] otherwise; state 3 uses
     * attrs[9].
     */
    static void setAnimState(Actor lp, int lstate) {
        int ldir = -1;
        int lrecover = 0;
        switch (lstate) {
            case 0: {
                int larm = lp.attrs[13];
                switch (larm) {
                    case 0: {
                        ldir = lp.attrs[0];
                        break;
                    }
                    case 1: {
                        ldir = lp.attrs[10];
                        break;
                    }
                    case 2: {
                        ldir = lp.attrs[11];
                        break;
                    }
                }
                break;
            }
            case 1: {
                ldir = lp.attrs[6];
                lrecover = 1;
                Game.playAnimationSound(lp, ldir);
                break;
            }
            case 2: {
                ldir = Game.gameState.worldX > lp.worldX ? lp.attrs[7] : lp.attrs[8];
                lrecover = 1;
                Game.playAnimationSound(lp, ldir);
                break;
            }
            case 3: {
                ldir = lp.attrs[9];
                break;
            }
        }
        lp.state = lstate;
        // When no id was chosen (an unknown state, or attrs[13] outside 0 to 2), the state still
        // changes but the current animation keeps running. States 1 and 2 also play a sound and
        // pass 1 as the second argument; the others pass -1.
        if (ldir == -1) {
            return;
        }
        lp.playAnimation(ldir, lrecover != 0 ? 1 : -1);
    }

    /**
     * Turns an emitter actor's attributes into one spawnParticles call: attrs[1], after remapping,
     * becomes the particle type, attrs[2] the count and attrs[3] the value passed on as node type.
     */
    static void emitParticles(Actor lp, int lmode) {
        int lspeed = lp.attrs[1];
        int lframes = lp.attrs[2];
        int lrepeat = lp.attrs[3];
        // Mode 2 doubles the count when both attrs[10] and attrs[11] are non-negative. Mode 1
        // forces a single particle and replaces a zero attrs[3] with 5.
        if (lmode == 2 && (lp.attrs[10] >= 0) && (lp.attrs[11] >= 0)) {
            lframes <<= 1;
        } else if (lmode == 1) {
            lframes = 1;
            if (lrepeat == 0) {
                lrepeat = 5;
            }
        }
        // Codes 0 and 1 swap, 2 stays the same, and any other value passes through unchanged.
        switch (lspeed) {
            case 0: {
                lspeed = 1;
                break;
            }
            case 1: {
                lspeed = 0;
                break;
            }
            case 2: {
                lspeed = 2;
                break;
            }
        }
        spawnParticles(lp, lspeed, lframes, lrepeat);
    }

    /**
     * Advances a falling-platform unit while Actor.falling is set and does nothing at other times.
     * fallDistance and spawnDistance both shrink by fallSpeed per 1024 ms of frame time.
     */
    static void updateFalling(Actor lunit) {
        if (Actor.falling) {
            int lfall = Actor.fallSpeed * MainCanvas.frameDeltaMs >> 10;
            new StringBuffer().append("fallDis:").append(lfall + 128 >> 8).toString();
            MainCanvas.log();
            lunit.fallDistance -= lfall;
            lunit.spawnDistance -= lfall;
            // When Game.leftPanel's worldY plus viewHeight pixels reaches the unit's bounds[3],
            // the camera scrolls by the unit's height, bounds[3] - bounds[1].
            if (Game.leftPanel.worldY + (Game.viewHeight << 8) >= lunit.bounds[3]) {
                int ldx = lunit.bounds[3] - lunit.bounds[1];
                Camera.scrollBy(ldx);
            }
            // The fall ends only for the current Actor.fallingPlatform with a non-negative
            // attrs[3] and a living player. The shared pointer is then cleared and the type set to
            // -1.
            if (lunit.fallDistance < 0 && lunit.attrs[3] >= 0 && Game.gameState.hp > 0 && lunit == Actor.fallingPlatform) {
                Actor.fallingPlatform = null;
                lunit.type = -1;
                return;
            }
            // A negative attrs[2] lets spawning continue for the whole fall; otherwise it starts
            // only once fallDistance drops below attrs[2]. spawnDistance restarts from attrs[1] on
            // each spawn. When a spawnTemplate exists, Actor.fallingPlatform must be set, because
            // its bounds choose the side.
            if (lunit.spawnDistance < 0 && (lunit.fallDistance < lunit.attrs[2] || lunit.attrs[2] < 0)) {
                lunit.spawnDistance = lunit.attrs[1];
                if (lunit.spawnTemplate != null) {
                    Actor lrecyc = lunit.spawnTemplate;
                    // + binds tighter than <<, so the row is scrollY + viewHeight + this frame's
                    // fall rounded to pixels, all shifted into fixed point; the reused actor
                    // therefore starts just below the bottom of the view.
                    int lrowY = AnimPlayer.getScrollY(1) + Game.viewHeight + (Actor.fallSpeed * MainCanvas.frameDeltaMs + 128 >> 8 >> 10) << 8;
                    // An odd roll puts the actor on the left bound facing 0, an even roll on the
                    // right bound facing 1; the animation anchor follows the facing.
                    int lroll = MainCanvas.randomBetween(0, 2);
                    lrecyc.worldY = lrowY;
                    boolean lleft = lroll % 2 == 1;
                    lrecyc.facing = lleft ? 0 : 1;
                    lrecyc.worldX = lleft ? Actor.fallingPlatform.bounds[0] : Actor.fallingPlatform.bounds[2];
                    lrecyc.hidden = false;
                    lrecyc.drawOrder = -1;
                    if (Game.level == 5) {
                        lrecyc.anim.setAnimation(0, -1);
                    } else if (Game.level == 7) {
                        lrecyc.anim.setAnimation(0, -1);
                    }
                    lrecyc.anim.anchor = lrecyc.facing;
                }
            }
        }
    }

    /**
     * Switches the boss to lphase. Repeating the current phase returns at once, so repeated calls
     * do not reset per-phase timers. Otherwise the shared target, step and attrs[5] are cleared
     * along with the actor's timers and flags, and the phase then picks its attack pattern and
     * starts the first attack.
     */
    static void setBossPhase(Actor lp, int lphase) {
        if (Actor.bossPhase == lphase) {
            return;
        }
        Actor.bossPhase = lphase;
        Actor.bossTarget = -1;
        lp.attrs[5] = 0;
        Actor.bossStep = -1;
        lp.phaseTime = 0;
        lp.phaseCount = 0;
        lp.cooldown = 0;
        lp.moveTimer = 0;
        lp.attackTime = 0;
        lp.attackCount = 0;
        lp.charging = false;
        lp.dashing = false;
        lp.resetState();
        // Phases 11 and 13 start their attack at a point 95 pixels below the boss. Phase values
        // other than 0 and 10 to 13 still get the reset above but leave bossPattern and the
        // current attack untouched.
        switch (Actor.bossPhase) {
            case 0:
                Actor.bossPattern = null;
                ActorManager.startAttack(lp, -1);
                return;
            case 10:
                Actor.bossPattern = Actor.firstPattern;
                ActorManager.startAttack(lp, 106);
                return;
            case 11:
                Actor.bossPattern = Actor.secondPattern;
                ActorManager.startAttackAt(lp, lp.worldX, lp.worldY + 95 * 256, 107);
                return;
            case 12:
                Actor.bossPattern = Actor.thirdPattern;
                ActorManager.startAttack(lp, 108);
                return;
            case 13:
                Actor.bossPattern = Actor.fourthPattern;
                ActorManager.startAttackAt(lp, lp.worldX, lp.worldY + 95 * 256, 107);
                break;
        }
    }

    /**
     * Steps a visible actor's screen position toward attrs[0] and attrs[1] with Game.smoothStep.
     * On arrival it switches animation 0 to a single play of animation 1; when that finishes, the
     * actor hides and grants attrs[2] as a reward. The early return on hidden ensures the reward
     * is granted once.
     */
    public static void updateFlyIn(Actor lp) {
        if (lp.hidden) {
            return;
        }
        lp.screenX = Game.smoothStep(lp.screenX, lp.attrs[0], 1, 4);
        lp.screenY = Game.smoothStep(lp.screenY, lp.attrs[1], 1, 4);
        if (lp.screenX == lp.attrs[0] && lp.screenY == lp.attrs[1]) {
            if (lp.anim.getAnimation() == 0) {
                lp.anim.setAnimation(1, 1);
            }
            if (lp.anim.isFinished()) {
                lp.hidden = true;
                Actor.grantReward(null, lp.attrs[2]);
            }
        }
    }

    /**
     * Levels 5 and 7 play animation 1 once; other levels leave the animation as it is.
     */
    public static void playIntro(Actor lp) {
        if (Game.level == 5) {
            lp.anim.setAnimation(1, 1);
        } else if (Game.level == 7) {
            lp.anim.setAnimation(1, 1);
        }
    }

    /**
     * Hits every live, visible, unreleased type-45 actor in Actor.lists[1] whose body overlaps
     * this one and whose y is within 10 pixels of a reference height, dealing lp.hp through
     * receiveHit. The reference is the attached type -7 actor's worldY plus 8 when there is one,
     * otherwise attrs[2].
     */
    private static void hitEnemies(Actor lp) {
        int[] lcx = lp.getBodyBox();
        Actor lcounter = Actor.lists[1];
        while (lcounter != null) {
            int ldx;
            if (lcounter != null && lcounter.type == 45 && !lcounter.hidden && !lcounter.released && lcounter.hp > 0) {
                // Nothing here records who was hit, so a target that keeps overlapping across
                // several updates receives a hit on each.
                if (lp.attached != null && lp.attached.type == -7) {
                    ldx = GameUtil.abs(lp.attached.worldY + 8 - lcounter.worldY);
                    if (ldx < 10 * 256 && World.intersects(lcounter.getBodyBox(), lcx)) {
                        lcounter.receiveHit(lp.hp, 10, 2);
                    }
                } else {
                    ldx = GameUtil.abs(lp.attrs[2] - lcounter.worldY);
                    if (ldx < 10 * 256 && World.intersects(lcounter.getBodyBox(), lcx)) {
                        lcounter.receiveHit(lp.hp, 10, 2);
                    }
                }
            }
            lcounter = lcounter.next;
        }
    }

    /**
     * Hurts the player only while this actor is on screen. Mode 2 (attrs[0]) needs only body
     * overlap; it then moves to state 5 and closes an attached type -7 cursor.
     */
    private static void hitPlayer(Actor lp) {
        int[] lbox = lp.getBodyBox();
        if (World.isOnScreen(lbox)) {
            if (lp.attrs[0] == 2) {
                if (World.intersects(Game.gameState.getBodyBox(), lbox)) {
                    PlayerLogic.hurtBy(lp, lp.hp);
                    setDropperState(lp, 5);
                    if (lp.attached != null && lp.attached.type == -7) {
                        setCursorState(lp.attached, 3);
                        return;
                    }
                }
            } else if (lp.attached != null && lp.attached.type == -7 && GameUtil.abs(lp.attached.worldY + 8 - Game.gameState.worldY) < 2560 && World.intersects(Game.gameState.getBodyBox(), lbox)
                    || lp.attached == null && GameUtil.abs(lp.attrs[2] - Game.gameState.worldY) < 2560 && World.intersects(Game.gameState.getBodyBox(), lbox)) {
                // For other modes the player must overlap and be within 10 pixels vertically of
                // the reference height used in hitEnemies. If something other than type -7 is
                // attached, neither condition holds and nothing happens. Player states 68 and 69
                // move to state 70 instead of taking damage, and state 70 takes none.
                switch (Game.gameState.state) {
                    case 68:
                    case 69:
                        PlayerLogic.setState(Game.gameState, 70);
                        break;
                    case 70:
                        break;
                    default:
                        PlayerLogic.hurtBy(lp, lp.hp);
                        if (Game.effectsOn) {
                            Media.trigger(Game.hurtEffect, false);
                        }
                        break;
                }
                // After a hit, mode 0 goes to the impact state 4 and mode 1 straight to state 5;
                // both close an attached type -7 cursor.
                switch (lp.attrs[0]) {
                    case 0:
                        setDropperState(lp, 4);
                        if (lp.attached != null && lp.attached.type == -7) {
                            setCursorState(lp.attached, 3);
                            return;
                        }
                        break;
                    case 1:
                        setDropperState(lp, 5);
                        if (lp.attached != null && lp.attached.type == -7) {
                            setCursorState(lp.attached, 3);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Drives a dropped object: state 1 rises off the top of the screen, 2 waits, 3 falls onto the
     * target in attrs[1] and attrs[2], 4 applies the impact, and 5 sets the type to -1. The owner
     * is read in states 3 and 4, so it must be set.
     */
    static void updateDropper(Actor lp) {
        boolean lfinished = lp.anim.isFinished();
        switch (lp.state) {
            case 0:
                return;
            case 1:
                // Rising continues at attrs[3] per 1024 ms until screenY is at most -16, and then
                // a fixed 1000 ms wait begins. With attrs[6] equal to 0, the object also drifts 5
                // pixels (1280) per update in its direction.
                if (lp.screenY <= -16) {
                    setDropperState(lp, 2);
                    lp.moveTimer = 1000;
                    return;
                }
                lp.worldY -= lp.attrs[3] * MainCanvas.frameDeltaMs >> 10;
                if (lp.attrs[6] == 0) {
                    lp.worldX += 1280 * lp.direction;
                    return;
                }
                break;
            case 2:
                // After the wait, the object jumps to the target x, and its fall time |attrs[2] -
                // worldY| * 1000 / attrs[4] is stored in both moveTimer and attrs[7]; 51200 to
                // fall at 25600 gives 2000 ms. attrs[4] must not be 0.
                if (lp.moveTimer <= 0) {
                    lp.worldX = lp.attrs[1];
                    setDropperState(lp, 3);
                    lp.moveTimer = lp.attrs[7] = GameUtil.abs((lp.attrs[2] - lp.worldY) * 1000 / lp.attrs[4]);
                    return;
                }
                lp.moveTimer -= MainCanvas.frameDeltaMs;
                return;
            case 3:
                // On landing, the position snaps to the target and height is cleared before the
                // impact state begins.
                if (lp.moveTimer <= 0) {
                    lp.worldX = lp.attrs[1];
                    lp.worldY = lp.attrs[2];
                    lp.height = 0;
                    setDropperState(lp, 4);
                    if (lp.attached != null && lp.attached.type == -7) {
                        setCursorState(lp.attached, 3);
                    }
                } else {
                    // pick the animation frame from the remaining fall time
                    int llast = lp.anim.getLength() - 1;
                    // The frame is the share of fall time left: with 5 frames (last index 4) and
                    // 1000 of 2000 ms left, it is 4 * 1000 / 2000 = 2. For an owner of type 47 the
                    // count runs upward instead, and the attached cursor's attrs[1] gets the same
                    // reversed frame, scaled to its own length.
                    int lframe = llast * lp.moveTimer / lp.attrs[7];
                    if (lp.owner.type == 47) {
                        lframe = llast - lframe;
                        if (lp.attached != null && lp.attached.type == -7) {
                            int lattachedLast = lp.attached.anim.getLength() - 1;
                            int lattachedFrame = lattachedLast * lp.moveTimer / lp.attrs[7];
                            lp.attached.attrs[1] = lattachedLast - lattachedFrame;
                        }
                    }
                    lp.attrs[8] = lframe;
                    lp.moveTimer -= MainCanvas.frameDeltaMs;
                    lp.worldY += lp.attrs[4] * MainCanvas.frameDeltaMs >> 10;
                }
                // Only drops from a type-47 owner damage the player and enemies while still
                // falling.
                if (lp.owner.type == 47) {
                    hitPlayer(lp);
                    hitEnemies(lp);
                    return;
                }
                break;
            case 4:
                // Mode 0 impact: a drop from a type-47 owner hits the player and enemies. Any
                // other drop damages type-47 actors, and type-43 actors with attrs[4] equal to 6,
                // that are within 25 pixels (6400) vertically and overlap it. The impact lasts
                // until its one-shot animation finishes.
                switch (lp.attrs[0]) {
                    case 0:
                        if (lp.owner.type == 47) {
                            hitPlayer(lp);
                            hitEnemies(lp);
                        } else {
                            int[] lbox = lp.getBodyBox();
                            Actor lother = Actor.lists[1];
                            while (lother != null) {
                                if (lother != null && (lother.type == 47 || lother.type == 43) && !lother.hidden && !lother.released && lother.hp > 0) {
                                    if (lother.type == 43 && lother.attrs[4] != 6) {
                                        lother = lother.next;
                                        continue;
                                    }
                                    if (GameUtil.abs(lother.worldY - lp.worldY) > 6400) {
                                        lother = lother.next;
                                        continue;
                                    }
                                    if (World.intersects(lother.getBodyBox(), lbox)) {
                                        damage(lother, lp.hp);
                                    }
                                    lother = lother.next;
                                    continue;
                                }
                                lother = lother.next;
                            }
                        }
                        if (lfinished) {
                            setDropperState(lp, 5);
                            return;
                        }
                        break;
                    // Modes 1 and 2 keep hitting for the 100 ms moveTimer set on entering state 4.
                    case 1:
                    case 2:
                        hitPlayer(lp);
                        hitEnemies(lp);
                        if (lp.moveTimer <= 0) {
                            setDropperState(lp, 5);
                            return;
                        }
                        lp.moveTimer -= MainCanvas.frameDeltaMs;
                        break;
                }
                return;
            case 5:
                lp.type = -1;
                break;
        }
    }

    /**
     * Picks the drop's animation for lstate before storing it; states 0, 2 and 5 keep the current
     * animation. Mode 0 swaps animations 33 and 34 between rising and falling, depending on
     * attrs[6].
     */
    static void setDropperState(Actor lp, int lstate) {
        switch (lstate) {
            case 0:
                break;
            case 1:
                switch (lp.attrs[0]) {
                    case 0:
                        if (lp.attrs[6] == 0) {
                            lp.anim.setAnimation(33, -1);
                            break;
                        }
                        lp.anim.setAnimation(34, -1);
                        break;
                    case 1:
                        lp.anim.setAnimation(35, -1);
                        break;
                }
                break;
            case 3:
                switch (lp.attrs[0]) {
                    case 0:
                        if (lp.attrs[6] == 0) {
                            lp.anim.setAnimation(34, -1);
                            break;
                        }
                        lp.anim.setAnimation(33, -1);
                        break;
                    case 1:
                        lp.anim.setAnimation(36, -1);
                        break;
                }
                break;
            // The mode 0 impact animations play once, because updateDropper waits for isFinished;
            // only the attrs[6] == 0 variant also shakes the camera. Modes 1 and 2 loop and get a
            // 100 ms timer instead.
            case 4:
                switch (lp.attrs[0]) {
                    case 0:
                        if (lp.attrs[6] == 0) {
                            lp.anim.setAnimation(31, 1);
                            Camera.shake(2, 12);
                            Game.playAnimationSound(lp, 31);
                            break;
                        }
                        lp.anim.setAnimation(32, 1);
                        Game.playAnimationSound(lp, 32);
                        break;
                    case 1:
                        lp.anim.setAnimation(36, -1);
                        lp.moveTimer = 100;
                        break;
                    case 2:
                        lp.anim.setAnimation(22, -1);
                        lp.moveTimer = 100;
                        break;
                }
                break;
        }
        lp.state = lstate;
    }

    /**
     * Damages every actor in the draw list whose hit box overlaps lsource's body box and whose
     * hitCooldown has run out. Each hit sets a 2000 ms hitCooldown and clears settled.
     * knockDirection is 3 when the source lies to the left of the target and 2 otherwise.
     */
    static void damageTouching(Actor lsource, int lamount) {
        for (Actor lactor = Actor.drawList; lactor != null; lactor = lactor.nextDrawn) {
            // Type 44 actors are skipped in state 4 and otherwise take damage through
            // PlayerLogic.hurtBy, with a camera shake.
            if (lactor.type == 44 && lactor.state != 4 && lactor.hp > 0 && lactor.hitCooldown <= 0 && World.intersects(lsource.getBodyBox(), lactor.getHitBox())) {
                lactor.hitCooldown = 2000;
                lactor.settled = false;
                Camera.shake(3, 10);
                PlayerLogic.hurtBy(lactor, lamount);
                lactor.knockDirection = lsource.worldX - lactor.worldX < 0 ? 3 : 2;
            } else if (lactor.type == 45 && lactor.state != 34 && lactor.hp > 0 && lactor.hitCooldown <= 0 && World.intersects(lsource.getBodyBox(), lactor.getHitBox()) && lactor.isVulnerable()
                    && lactor.state != 21) {
                // Type 45 must be vulnerable and not already in state 34 or 21. It moves to state
                // 22 when hp falls to 0 or below, and to state 34 otherwise.
                lactor.hitCooldown = 2000;
                lactor.settled = false;
                lactor.hp -= lamount;
                lactor.knockDirection = lsource.worldX - lactor.worldX < 0 ? 3 : 2;
                lactor.onHit();
                if (lactor.hp <= 0) {
                    lactor.changeState(22);
                } else {
                    lactor.changeState(34);
                }
            } else if (lactor.type == 49 && lactor.state != 16 && lactor.hp > 0 && lactor.hitCooldown <= 0 && World.intersects(lsource.getBodyBox(), lactor.getHitBox())) {
                // Type 49 gets the cooldown on any overlap but loses hp only in states 20 and 21,
                // so touching it in other states still blocks hits for 2000 ms.
                lactor.hitCooldown = 2000;
                lactor.settled = false;
                if (lactor.state == 20 || lactor.state == 21) {
                    lactor.hp -= lamount;
                    lactor.knockDirection = lsource.worldX - lactor.worldX < 0 ? 3 : 2;
                    World.setState(lactor, 16);
                    Media.play(0, 10, false);
                    lactor.attackTimer = 0;
                }
            }
        }
    }

    /**
     * Plays the trap animation for lstate and then stores it: state 1 rises once (with a sound
     * when visible), 2 retracts once, 3 holds on a loop, and 4 and 5 rest on a looping animation
     * 1.
     */
    static void setTrapState(Actor lp, int lstate) {
        switch (lstate) {
            case 1:
                lp.anim.setAnimation(2, 1);
                if (lp.isVisible()) {
                    Media.play(0, 38, false);
                }
                break;
            case 2:
                lp.anim.setAnimation(4, 1);
                break;
            case 3:
                lp.anim.setAnimation(3, -1);
                break;
            case 4:
                lp.anim.setAnimation(1, -1);
                break;
            case 5:
                lp.anim.setAnimation(1, -1);
                break;
        }
        lp.state = lstate;
    }

    /**
     * Cycles a trap through waiting (4), rising (1), holding (3), retracting (2) and resting (5),
     * damaging touching actors by attrs[3] while it is up. attrs[0] is the wait, attrs[1] the
     * active time and attrs[2] the rest. In continuous mode timers advance with +=, so overshoot
     * carries into the next phase; otherwise each phase restarts its timer.
     */
    static void updateTrap(Actor lp) {
        boolean lfinished = lp.anim.isFinished();
        switch (lp.state) {
            case 0:
                // State 0 only initialises: waiting starts with cooldown set to attrs[0] and
                // moveTimer cleared.
                setTrapState(lp, 4);
                lp.cooldown = lp.attrs[0];
                lp.moveTimer = 0;
                return;
            case 1:
                damageTouching(lp, lp.attrs[3]);
                if (!lp.continuous) {
                    // Non-continuous rising starts from cooldown 0, so cooldown goes negative and
                    // records elapsed time. If attrs[1] passes before the rise ends, the trap goes
                    // straight to rest.
                    lp.cooldown -= MainCanvas.frameDeltaMs;
                    if (lp.cooldown + lp.attrs[1] <= 0) {
                        setTrapState(lp, 5);
                        lp.cooldown = lp.attrs[2];
                        return;
                    }
                    if (lfinished) {
                        // When the rise ends, moveTimer keeps its length, and cooldown becomes
                        // attrs[1] minus twice that, leaving room for an equally long retract.
                        // With attrs[1] 1000 and a 300 ms rise, the trap holds 400 ms, then
                        // retracts 300 ms, for a total of 1000. A zero or negative remainder skips
                        // the hold.
                        lp.moveTimer = -lp.cooldown;
                        lp.cooldown = lp.attrs[1] + (lp.cooldown << 1);
                        if (lp.cooldown > 0) {
                            setTrapState(lp, 3);
                            return;
                        }
                        setTrapState(lp, 2);
                        return;
                    }
                    break;
                }
                // Continuous rising counts moveTimer up from the value cleared in states 0 and 5,
                // while cooldown keeps counting down the active time.
                lp.cooldown -= MainCanvas.frameDeltaMs;
                lp.moveTimer += MainCanvas.frameDeltaMs;
                if (lp.cooldown <= 0) {
                    setTrapState(lp, 5);
                    lp.cooldown += lp.attrs[2];
                    return;
                }
                if (lfinished) {
                    // If more active time is left than the rise took, the hold gets the remainder
                    // minus the rise length: 700 ms left after a 300 ms rise gives a 400 ms hold.
                    if (lp.cooldown - lp.moveTimer > 0) {
                        lp.cooldown -= lp.moveTimer;
                        setTrapState(lp, 3);
                        return;
                    }
                    setTrapState(lp, 2);
                    return;
                }
                break;
            case 2:
                damageTouching(lp, lp.attrs[3]);
                if (!lp.continuous) {
                    // Non-continuous retracting first runs out the cooldown, then waits for the
                    // animation to finish before resting for attrs[2].
                    if (lp.cooldown > 0) {
                        lp.cooldown -= MainCanvas.frameDeltaMs;
                        return;
                    }
                    if (lfinished) {
                        setTrapState(lp, 5);
                        lp.cooldown = lp.attrs[2];
                        return;
                    }
                    break;
                }
                // Continuous retracting ends on the running cooldown and carries any overshoot
                // into the rest time.
                lp.cooldown -= MainCanvas.frameDeltaMs;
                if (lp.cooldown <= 0) {
                    setTrapState(lp, 5);
                    lp.cooldown += lp.attrs[2];
                    return;
                }
                break;
            case 3:
                damageTouching(lp, lp.attrs[3]);
                if (!lp.continuous) {
                    // Leaving the hold, the retract takes the rise length saved in moveTimer as
                    // its duration.
                    if (lp.cooldown <= 0) {
                        setTrapState(lp, 2);
                        lp.cooldown = lp.moveTimer;
                        return;
                    }
                    lp.cooldown -= MainCanvas.frameDeltaMs;
                    return;
                }
                lp.cooldown -= MainCanvas.frameDeltaMs;
                if (lp.cooldown <= 0) {
                    setTrapState(lp, 2);
                    lp.cooldown += lp.moveTimer;
                    return;
                }
                break;
            case 4:
                // Non-continuous waiting sets cooldown to 0 on leaving, and the rise then counts
                // it below zero.
                if (!lp.continuous) {
                    if (lp.cooldown <= 0) {
                        setTrapState(lp, 1);
                        lp.cooldown = 0;
                        return;
                    }
                    lp.cooldown -= MainCanvas.frameDeltaMs;
                    return;
                }
                lp.cooldown -= MainCanvas.frameDeltaMs;
                if (lp.cooldown <= 0) {
                    setTrapState(lp, 1);
                    lp.cooldown += lp.attrs[1];
                    return;
                }
                break;
            case 5:
                if (!lp.continuous) {
                    if (lp.cooldown > 0) {
                        lp.cooldown -= MainCanvas.frameDeltaMs;
                        return;
                    }
                    setTrapState(lp, 4);
                    lp.cooldown = lp.attrs[0];
                    return;
                }
                // Continuous rest hands its overshoot to the wait and clears moveTimer, so the
                // next rise is measured from zero.
                lp.cooldown -= MainCanvas.frameDeltaMs;
                if (lp.cooldown <= 0) {
                    setTrapState(lp, 4);
                    lp.cooldown += lp.attrs[0];
                    lp.moveTimer = 0;
                }
                break;
        }
    }

    /**
     * Moves the cursor from held keys. The first four tests pick one axis in a fixed order, and
     * the next four set both axes, overriding the first. Each moved axis changes by 25600 per 1024
     * ms, so diagonal movement covers more distance overall.
     */
    private static void moveCursor(Actor lp) {
        int ldx = 0;
        int ldy = 0;
        if (GameUtil.isKeyDown(1028)) {
            ldy = -1;
        } else if (GameUtil.isKeyDown(2304)) {
            ldy = 1;
        } else if (GameUtil.isKeyDown(4112)) {
            ldx = -1;
        } else if (GameUtil.isKeyDown(8256)) {
            ldx = 1;
        }
        if (GameUtil.isKeyDown(2)) {
            ldx = -1;
            ldy = -1;
        } else if (GameUtil.isKeyDown(8)) {
            ldx = 1;
            ldy = -1;
        } else if (GameUtil.isKeyDown(128)) {
            ldx = -1;
            ldy = 1;
        } else if (GameUtil.isKeyDown(512)) {
            ldx = 1;
            ldy = 1;
        }
        int lstepX = ldx * (25600 * MainCanvas.frameDeltaMs >> 10);
        int lstepY = ldy * (25600 * MainCanvas.frameDeltaMs >> 10);
        lp.worldX += lstepX;
        lp.worldY += lstepY;
        // Limits apply only while a unit is selected. y is pushed one pixel inside Game.minY and
        // Game.maxY, and with an attached actor, x and y stay within 20 pixels (5120) of its
        // bounds. The return after the top clamp skips the bottom test for that call.
        if (Game.selectedUnit != -1) {
            if (lp.worldY <= Game.minY) {
                lp.worldY = Game.minY + 256;
            } else if (lp.worldY >= Game.maxY) {
                lp.worldY = Game.maxY - 256;
            }
            // keep the cursor within 20 px of the attached actor's bounds
            if (lp.attached != null) {
                if (lp.worldX >= lp.attached.bounds[2] + 5120) {
                    lp.worldX = lp.attached.bounds[2] + 5120;
                } else if (lp.worldX <= lp.attached.bounds[0] - 5120) {
                    lp.worldX = lp.attached.bounds[0] - 5120;
                }
                if (lp.worldY <= lp.attached.bounds[1] - 5120) {
                    lp.worldY = lp.attached.bounds[1] - 5120;
                    return;
                }
                if (lp.worldY >= lp.attached.bounds[3] + 5120) {
                    lp.worldY = lp.attached.bounds[3] + 5120;
                }
            }
        }
    }

    /**
     * Cursor states: 0 does nothing; 1 moves and steers the owner; 2 moves until its one-shot
     * animation ends and then goes back to 1; 3 sets the type to -1.
     */
    static void updateCursor(Actor lp) {
        boolean lfinished = lp.anim.isFinished();
        switch (lp.state) {
            case 0:
                return;
            case 1:
                moveCursor(lp);
                // While the owner is in state 1, its direction becomes -1, 0 or 1, with a 50 pixel
                // (12800) dead zone around the owner's x. setLauncherState runs only when the
                // direction changes, so its animation is not restarted on every frame. The owner
                // must be set.
                if (lp.owner.state == 1) {
                    int lprevDir = lp.owner.direction;
                    if (lp.worldX - lp.owner.worldX <= -12800) {
                        lp.owner.direction = -1;
                    } else if (lp.worldX - lp.owner.worldX >= 12800) {
                        lp.owner.direction = 1;
                    } else {
                        lp.owner.direction = 0;
                    }
                    if (lp.owner.direction != lprevDir) {
                        setLauncherState(lp.owner, 1);
                    }
                    return;
                }
                break;
            case 2:
                moveCursor(lp);
                if (lfinished) {
                    setCursorState(lp, 1);
                    return;
                }
                break;
            case 3:
                lp.type = -1;
                break;
        }
    }

    /**
     * Stores the cursor state after choosing its animation from attrs[0]. States 0 and 1 loop
     * animation 2 in mode 0 and animation 1 in mode 1; state 2 plays animation 0 once, only in
     * mode 1; other states keep the current animation.
     */
    static void setCursorState(Actor lp, int lstate) {
        switch (lstate) {
            case 0:
            case 1:
                switch (lp.attrs[0]) {
                    case 0:
                        lp.anim.setAnimation(2, -1);
                        break;
                    case 1:
                        lp.anim.setAnimation(1, -1);
                        break;
                }
                break;
            case 2:
                switch (lp.attrs[0]) {
                    case 1:
                        lp.anim.setAnimation(0, 1);
                        break;
                }
                break;
        }
        lp.state = lstate;
    }

    /**
     * States 0 to 2 loop animation 0, and state 3 plays animation 1 once with a sound; other
     * values only store the state.
     */
    static void setLauncherState(Actor lp, int lstate) {
        switch (lstate) {
            case 0:
            case 1:
            case 2:
                lp.anim.setAnimation(0, -1);
                break;
            case 3:
                lp.anim.setAnimation(1, 1);
                Media.play(0, 30, false);
                break;
        }
        lp.state = lstate;
    }

    /**
     * Subtracts lamount from hp and fires the death effect when hp ends at or below 0 with effects
     * on. The effect fires on every call that leaves hp at 0 or below; the caller in updateDropper
     * checks hp > 0 first.
     */
    static void damage(Actor lp, int lamount) {
        lp.hp -= lamount;
        if (lp.hp <= 0 && Game.effectsOn) {
            Media.trigger(Game.deathEffect, true);
        }
    }

    /**
     * Chooses the shooter's animation for lstate before storing it. Variant 1 (attrs[3]) uses ids
     * 14 above those of variant 0, and the walking and turning states add direction to the base
     * id. Other variants leave the animation as it is.
     */
    static void setShooterState(Actor lp, int lstate) {
        switch (lstate) {
            case 0:
                switch (lp.attrs[3]) {
                    case 0:
                        lp.anim.setAnimation(4, -1);
                        break;
                    case 1:
                        lp.anim.setAnimation(18, -1);
                        break;
                }
                break;
            case 1:
                switch (lp.attrs[3]) {
                    case 0:
                        lp.anim.setAnimation(5 + lp.direction, -1);
                        break;
                    case 1:
                        lp.anim.setAnimation(19 + lp.direction, -1);
                        break;
                }
                break;
            case 2:
                switch (lp.attrs[3]) {
                    case 0:
                        // The turn reads the old state before it is overwritten: with variant 0
                        // and direction 1, a unit that was walking turns with animation 9, and one
                        // that was idle with 10.
                        lp.anim.setAnimation((lp.state == 1 ? 8 : 9) + lp.direction, 1);
                        break;
                    case 1:
                        lp.anim.setAnimation((lp.state == 1 ? 22 : 23) + lp.direction, 1);
                        break;
                }
                break;
            case 3:
                switch (lp.attrs[3]) {
                    case 0:
                        lp.anim.setAnimation(12, 1);
                        Media.play(0, 30, false);
                        break;
                    case 1:
                        lp.anim.setAnimation(26, 1);
                        break;
                }
                break;
            case 4:
                switch (lp.attrs[3]) {
                    case 0:
                        lp.anim.setAnimation(13, 1);
                        break;
                    case 1:
                        lp.anim.setAnimation(27, 1);
                        break;
                }
                break;
        }
        lp.state = lstate;
    }

    /**
     * Marks the actor released, clears Actor.grabbed if it pointed here, returns the player state
     * to 0 and detaches the actor. The selected unit's activeCount and the parent's childCount are
     * decremented only when the selected unit is found.
     */
    static void release(Actor lp) {
        lp.released = true;
        if (Actor.grabbed == lp) {
            Actor.grabbed = null;
        }
        PlayerLogic.setState(Game.gameState, 0);
        lp.detach();
        Actor lunit = World.findUnit(Game.selectedUnit);
        if (lunit != null) {
            lunit.activeCount--;
            Actor lparent = World.findById(lp.parentId);
            if (lparent != null) {
                lparent.childCount--;
            }
        }
    }

    /**
     * Clears attrs[0] and resets the actor through PlayerLogic.reset.
     */
    static void deactivate(Actor lp, int lunused) {
        lp.attrs[0] = 0;
        PlayerLogic.reset(lp);
    }
}
