/**
 * Runs the per-frame rules for the hero's progression and for every kind of world entity, sharing
 * all state through static fields on Entity and Game rather than through return values. One group
 * of methods converts experience into levels and copies the experience/level pair to and from the
 * saved fields, so the order of the calls decides what a checkpoint holds. updateEntity is the
 * per-frame entry point: it chooses by entity type and hands enemies, turrets, bosses, spawners
 * and triggers to their own state machines below. Those machines read and write shared targeting,
 * grab and scroll flags, so a change to one state often changes what another entity sees on the
 * same frame. Small integer helpers for 2D vectors, segment crossing and box tests support the
 * movement and hit checks.
 */
public class EntityLogic2
{
	/** Stores the current experience and level */
    public static void storeCheckpoint()
    {
    	// Leveling up first turns any experience that already passes the current threshold into
    	// levels, so the stored experience is only the remainder inside the stored level. These
    	// checkpoint fields are separate from the savedExperience/savedLevel pair that
    	// saveCheckpoint writes and restoreCheckpoint reads.
    	checkLevelUp(false);
    	Game.checkpointExperience = Entity.experience;
    	Game.checkpointLevel = Entity.level;
    }
    
    /** Does two line segments intersect? */
    static boolean segmentsIntersect(final int[] p1, final int[] p2, final int[] q1, final int[] q2)
    {
        // Quick rejection: each segment becomes an axis-aligned box {minX, minY, maxX, maxY}, and
        // if the two boxes do not overlap the segments cannot meet, so the cross products are
        // skipped. This also covers collinear segments that lie on the same line but do not
        // overlap, which the straddle tests alone would accept.
        if(!EntityUtil.intersects(new int[] { MathUtil.min(p1[0], p2[0]), MathUtil.min(p1[1], p2[1]), MathUtil.max(p1[0], p2[0]), MathUtil.max(p1[1], p2[1])},
                new int[] { MathUtil.min(q1[0], q2[0]), MathUtil.min(q1[1], q2[1]), MathUtil.max(q1[0], q2[0]), MathUtil.max(q1[1], q2[1])})) 
        {
            return false;
        }
        // a1 is the direction of segment p and b1 the direction of segment q; each is used twice
        // in the straddle tests below.
        final int[] a1 = subtractVec(p2, p1);
        final int[] b1 = subtractVec(q2, q1);
        
        // Straddle test against line p. The second cross product takes its arguments in reverse
        // order, so the two factors have the same sign when q1 and q2 lie on opposite sides.
        // Example: p1=(0,0), p2=(4,0), q1=(2,-1), q2=(2,1) gives a1=(4,0), cross((2,-1),(4,0))=4
        // and cross((4,0),(2,1))=4, product 16, so the test passes. A negative product means both
        // q ends are on one side. All arithmetic is int, so the cross products and their product
        // must fit in 32 bits.
        if(crossProduct(subtractVec(q1, p1), a1) * crossProduct(a1, subtractVec(q2, p1)) < 0) 
        {
            return false;
        }
        // Same straddle test with the roles swapped: p1 and p2 must lie on opposite sides of line
        // q, or on it.
        if(crossProduct(subtractVec(p1, q1), b1) * crossProduct(b1, subtractVec(p2, q1)) < 0) 
        {
            return false;
        }

        // Both tests passed with a product of zero or more, so the segments cross or touch. An
        // endpoint lying exactly on the other segment counts as an intersection.
        return true;
    }
    
    /**
     * Rolls experience and level back to the pair written by saveCheckpoint. Passing true to
     * checkLevelUp resets hero health to the level's maximum and refreshes the HUD even when no
     * level is gained, unless the level is 11, where checkLevelUp returns before that step. The
     * experience bar is then redrawn, since checkLevelUp redraws it only in one branch.
     */
    public static void restoreCheckpoint()
    {
        Entity.experience = Game.savedExperience;
        Entity.level = Game.savedLevel;
        checkLevelUp(true);
        Level.updateExperienceBar();
    }
    
    /**
     * Normalizes first, so the saved experience is always below the saved level's threshold. The
     * pair is read back by restoreCheckpoint and zeroed by resetProgress.
     */
    public static void saveCheckpoint()
    {
        checkLevelUp(false);
        Game.savedExperience = Entity.experience;
        Game.savedLevel = Entity.level;
    }
    
    /** Returns the entity in the given slot, refreshing the cached lookup when its id changed */
    public static Entity getEntity(final int ix)
    {
    	// slotIds holds the entity id for each slot and slotEntities caches the resolved object;
    	// ids of 0 or below mean the slot is empty.
    	final int id = Entity.slotIds[ix];
		// The cache is refreshed only when it is empty or holds an entity whose id no longer
		// matches the slot. A matching cached entry is returned without a lookup.
		if(Entity.slotEntities[ix] == null || Entity.slotEntities[ix].id != id)
		{
			// A positive id is looked up again. If findById finds nothing, the cache stays null
			// and the lookup is repeated on every call until it succeeds.
			if(id > 0)
			{
				Entity.slotEntities[ix] = EntityUtil.findById(id);
			}
			else
			{
				// A cleared slot also drops its cached object, so removeDeadEntities setting an id
				// to 0 is enough to make this return null.
				Entity.slotEntities[ix] = null;
			}
		}
		return Entity.slotEntities[ix];
    }

    /**
     * Scales Entity.attackDamage in place by a percentage bonus chosen by attack type. Each
     * upgrade k owns a run of upgradeValues starting at a fixed base (upgrade 0 at 3, 1 at 8, 4 at
     * 23, 5 at 28, 6 at 33, 7 at 38, 8 at 43, 9 at 48, 10 at 53), and upgrade level L reads base +
     * L - 1. The bases are five apart, so a level above 5 would read the next upgrade's run. Level
     * 0 and attack types not listed, such as 13, give no bonus.
     */
    public static void applyUpgradeBonus(final int attackType) {
        int damage = Entity.attackDamage;
        int bonus = 0;
        switch (attackType) {
            // Attack types 6 and 7 share upgrade 7. Example: upgradeLevels[7] = 2 reads
            // upgradeValues[39].
            case 6:
            case 7: {
                if (Game.upgradeLevels[7] > 0) {
                    bonus = Game.upgradeValues[38 + Game.upgradeLevels[7] - 1];
                    break;
                }
                break;
            }
            case 9: {
                if (Game.upgradeLevels[5] > 0) {
                    bonus = Game.upgradeValues[28 + Game.upgradeLevels[5] - 1];
                    break;
                }
                break;
            }
            case 8: {
                if (Game.upgradeLevels[6] > 0) {
                    bonus = Game.upgradeValues[33 + Game.upgradeLevels[6] - 1];
                    break;
                }
                break;
            }
            case 4:
            case 5: {
                if (Game.upgradeLevels[8] > 0) {
                    bonus = Game.upgradeValues[43 + Game.upgradeLevels[8] - 1];
                    break;
                }
                break;
            }
            case 12: {
                if (Game.upgradeLevels[4] > 0) {
                    bonus = Game.upgradeValues[23 + Game.upgradeLevels[4] - 1];
                    break;
                }
                break;
            }
            case 16: {
                // Attack type 16 uses a different upgrade depending on heroClass: class 2 reads
                // upgrade 9 and every other class reads upgrade 10.
                if (Game.heroClass == 2) {
                    if (Game.upgradeLevels[9] > 0) {
                        bonus = Game.upgradeValues[48 + Game.upgradeLevels[9] - 1];
                        break;
                    }
                    break;
                }
                else {
                    if (Game.upgradeLevels[10] > 0) {
                        bonus = Game.upgradeValues[53 + Game.upgradeLevels[10] - 1];
                        break;
                    }
                    break;
                }
            }
            // Most basic attack types share upgrade 0, whose run starts at upgradeValues[3].
            case 0:
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
            case 14:
            case 15: {
                if (Game.upgradeLevels[0] > 0) {
                    bonus = Game.upgradeValues[3 + Game.upgradeLevels[0] - 1];
                    break;
                }
                break;
            }
        }
        // Integer percentage scaling that truncates toward zero. Example: damage 40 with bonus 25
        // gives 40 * 125 / 100 = 50.
        damage = damage * (100 + bonus) / 100;
        // While rage is active the upgrade-scaled damage is multiplied again, by 150% plus upgrade
        // 1's value. Example: 50 with rageBonus 10 gives 50 * 160 / 100 = 80. The two steps
        // truncate separately, so their order affects the result.
        if (Entity.rageActive) {
            int rageBonus = 0;
            if (Game.upgradeLevels[1] > 0) {
                rageBonus = Game.upgradeValues[8 + Game.upgradeLevels[1] - 1];
            }
            damage = damage * (150 + rageBonus) / 100;
        }
        // The result replaces attackDamage, which is also the input. Calling this twice for one
        // attack compounds the bonus, so each computed attack damage must pass through here only
        // once.
        Entity.attackDamage = damage;
    }
    
    /**
     * Returns a new two-element vector left - right. Only indexes 0 and 1 are read, so longer
     * arrays are accepted.
     */
    static final int[] subtractVec(final int[] left, final int[] right) 
    {
        final int[] difference = { left[0] - right[0], left[1] - right[1] };
        return difference;
    }
    
    /**
     * Requires params to hold at least eight entries. params[7] == 1 raises the flag and 0 lowers
     * it; both lock scrolling. Any other value leaves both flags as they were but still replays
     * the animation that matches the current flagRaised.
     */
    static void applyFlagState(final Entity entity) {
        if (entity != null && entity.params != null && entity.params.length > 7) {
            if (entity.params[7] == 1) {
                Game.scrollLocked = true;
                Game.flagRaised = true;
            }
            else if (entity.params[7] == 0) {
                Game.scrollLocked = true;
                Game.flagRaised = false;
            }
            // Animation 3 is shown for a raised flag and 5 for a lowered one. It is set even when
            // params[7] changed nothing.
            Game.flagAnimation.setAnimation(Game.flagRaised ? 3 : 5, -1);
        }
    }
    
    /**
     * The marker flag is cleared only when the marker setting is on, but targetActive is always
     * cleared. The active target entity is removed only when its id matches the argument.
     * Entity.activeTarget itself is not reassigned here.
     */
    public static void clearTarget(final int id) {
        if (Settings.showTargetMarker) {
            Entity.targetMarkerShown = false;
        }
        Entity.targetActive = false;
        if (Entity.activeTarget != null && Entity.activeTarget.id == id) {
            EntityActions.remove(Entity.activeTarget);
        }
    }
    
    /**
     * Passes a null owner to spawnDrop together with the id.
     */
    public static void resetTarget(final int id) {
        Entity.spawnDrop((Entity)null, id);
    }
    
    /**
     * Reverses setPendingTarget. Enemy AI checks pendingTargetActive in several states, so
     * clearing it changes their next decisions.
     */
    public static void clearPending() {
        Entity.pendingTarget = null;
        Entity.pendingTargetActive = false;
    }
    
    /**
     * True only while the hero plays animation 6 or 10.
     */
    public static boolean checkHeroState() {
        final int animId = Game.hero.animation.getAnimationId();
        return (animId == 6 || animId == 10);
    }
    
    /** Clamps the level, converts collected experience into level ups and refreshes health on change */
    public static void checkLevelUp(boolean levelChanged) 
    {
        // Keeps level within 1..11 before it is used as the index level - 1 into
        // experienceThresholds and levelHealth.
        if (Entity.level < 1) 
        {
        	Entity.level = 1;
        }
        if (Entity.level > 11) 
        {
        	Entity.level = 11;
        }
        // 11 is the highest level. The method returns before the health refresh even when
        // levelChanged is true, and experience keeps piling up without being consumed.
        if (Entity.level == 11) 
        {
            return;
        }
        // Thresholds are indexed by level - 1 and the loop stops at 11, so only indexes 0..9 are
        // read. Example: at level 2 with experience 130, a threshold of 100 at index 1 and 200 at
        // index 2, the loop subtracts 100, moves to level 3 and stops with 30 left.
        if (Entity.experience >= Entity.experienceThresholds[Entity.level - 1]) 
        {
            while (Entity.experience >= Entity.experienceThresholds[Entity.level - 1] && Entity.level != 11) 
            {
            	Entity.experience -= Entity.experienceThresholds[Entity.level - 1];
            	Entity.level++;
                // The level-up event fires once per level gained, and only while screenState is
                // 11; in other screens levels still change silently.
                if (Game.screenState == 11) 
                {
                    EntityEvents.onLevelUp();
                }
                // Any gained level forces the health and HUD refresh below, even when the caller
                // passed false.
                if (!levelChanged) 
                {
                    levelChanged = true;
                }
            }
        }
        else if (Entity.levelUpMarker == -1) 
        {
            Level.updateExperienceBar();
        }
        if (levelChanged) 
        {
            if (Game.hero != null) 
            {
            	// Health and maxHealth are both set to the new level's table value, so leveling
            	// up, or passing true, fully heals the hero. HUD stats refresh even when no hero
            	// exists.
            	Game.hero.maxHealth = (Game.hero.health = Entity.levelHealth[Entity.level - 1]);
            }
            Hud.refreshStats();
        }
    } 
    
    /**
     * Returns the z component of the 2D cross product. Its sign tells which side of u the vector v
     * lies on, and zero means they are parallel. The products are int, so large coordinates can
     * overflow.
     */
    static final int crossProduct(final int[] u, final int[] v) 
    {
        return u[0] * v[1] - v[0] * u[1];
    }
    
    /**
     * Shows the marker only when the setting allows it, but always marks the target active. An id
     * not found leaves activeTarget null with targetActive still true. Choosing a target ends rage
     * and loads rageTimer with 10000.
     */
    public static void setActiveTarget(final int id) {
        if (Settings.showTargetMarker) {
            Entity.targetMarkerShown = true;
        }
        Entity.targetActive = true;
        Entity.activeTarget = EntityUtil.findById(id);
        if (Entity.activeTarget != null) {
            Entity.activeTarget.highlight();
        }
        if (Entity.rageActive) {
            Entity.rageActive = false;
            Entity.rageTimer = 10000;
        }
    }
    
    /**
     * pendingTargetActive is set even when the lookup returns null, and enemy AI branches on the
     * flag, not on the reference.
     */
    public static void setPendingTarget(final int id) {
        Entity.pendingTarget = EntityUtil.findById(id);
        Entity.pendingTargetActive = true;
    }
    
    /**
     * Zeroes the live and the saved experience and puts both levels at 1. The checkpoint fields
     * written by storeCheckpoint are left alone.
     */
    public static void resetProgress() {
        Game.savedExperience = 0;
        Entity.experience = 0;
        Game.savedLevel = 1;
        Entity.level = 1;
    }
    
    public static void removeDeadEntities() {
        // Walks every slot up to slotCount. Each occupied slot is freed and counted in freeSlots,
        // except a living entity of type 45 (health above 0), which keeps its slot.
        for (int i = 0; i < Entity.slotCount; ++i) {
            if (Entity.slotIds[i] != 0) {
                final Entity entity = getEntity(i);
                // A slot whose entity can no longer be found is freed as well.
                if (entity != null) {
                    if (entity.type == 45 && entity.health > 0) {
                        continue;
                    }
                }
                ++Entity.freeSlots;
                Entity.slotIds[i] = 0;
            }
        }
    }
    
    static boolean isAdvancedMode() {
        // Modes 0, 1 and 2 are the basic modes. Every other value, negative ones included, counts
        // as advanced.
        switch (Entity.gameMode) {
            case 0:
            case 1:
            case 2: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    public static boolean isOnScreen(final Entity entity) {
        // Uses screen coordinates. height is in position units and is rounded to pixels with +128
        // >> 8, so an entity may sit below the bottom edge by its height. Example: height 2560
        // gives (2560 + 128) >> 8 = 10 pixels of allowance. The x test includes both edges.
        return entity.y >= 0 && entity.y - (entity.height + 128 >> 8) <= Game.viewHeight && entity.x >= 0 && entity.x <= Game.viewWidth;
    }
    
    static void updateEntity(final Entity entity) { 
        // The first clause holds only for type -3. An entity that is not type -3, not alive and
        // not forced by EntityActions is removed in the final else branch.
        if ((entity.type != -10 && entity.type == -3) || entity.alive || EntityActions.isForced(entity)) {
            // The per-type switch is reached only for types 49, 24, 51, 44 and -5, or for an
            // entity EntityActions.isForced reports. Every other type only has its screen position
            // refreshed.
            if (entity.type != 49 && entity.type != 24 && entity.type != 51 && entity.type != 44 && entity.type != -5 && !EntityActions.isForced(entity)) {
                entity.updateScreenPosition();
            }
            else {
                // A global freeze, or hero state 72, halts every pausable entity. It may still
                // animate if animateWhenPaused is set, and the return skips the screen position
                // update at the end.
                if ((Entity.frozen && entity.isPausable()) || (Game.hero.state == 72 && entity.isPausable())) {
                    if (entity.animateWhenPaused) {
                        entity.animation.update(Util.frameTime);
                    }
                    return;
                }
                switch (entity.type) {
                    case 20: {
                        entity.updateEffect();
                        break;
                    }
                    // Elevators run no animation update here; only their own logic runs, and only
                    // while enabled.
                    case 41: {
                        if (!entity.disabled) {
                            EntityUtil.updateElevator(entity);
                        }
                        break;
                    }
                    case 21: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        // Effect type 1 variant 7 follows the hero, 256 position units above it.
                        // That is one pixel under the +128 >> 8 conversion used in this file.
                        if (entity.effectType == 1 && entity.effectVariant == 7) {
                            entity.posX = Game.hero.posX;
                            entity.posY = Game.hero.posY - 256;
                        }
                        // Effect type 29 is pinned to screen x 480 or 0 depending on the animation
                        // alignment. The return keeps applyScreenPosition's placement from being
                        // overwritten by updateScreenPosition.
                        if (entity.effectType == 29) {
                            if (entity.animation.getAlignment() == 2) {
                                entity.x = 480;
                                entity.y = 0;
                            } else {
                                entity.x = 0;
                                entity.y = 0;
                            }
                            entity.applyScreenPosition();
                            return;
                        }
                        else {
                            // Finished animations are chained: effect 30 goes from animation 1 to
                            // 2, and effect 10 from animation 5 to 6.
                            if (entity.animation.isFinished()) {
                                if (entity.effectType == 30 && entity.animation.getAnimationId() == 1) {
                                    entity.animation.setAnimation(2, -1);
                                }
                                else if (entity.effectType == 10 && entity.animation.getAnimationId() == 5) {
                                    entity.animation.setAnimation(6, -1);
                                }
                            }
                            // params[1] == -1 marks a one-shot effect. Once its animation ends it
                            // becomes type -1, which the -1 case removes on a later update.
                            if (!entity.disabled && entity.params[1] == -1 && entity.animation.isFinished()) {
                                entity.type = -1;
                            }
                            // params[1] == 0 makes the effect fade with the value 10 on every
                            // update; params[1] == 4 keeps it attached through EntityActions.
                            if (entity.params[1] == 0) {
                                entity.fade(10);
                            }
                            entity.updateEffectMotion();
                            if (entity.params[1] == 4) {
                                EntityActions.attachEffect(entity);
                            }
                            entity.updateEffect();
                            break;
                        }
                    }
                    case -12: {
                        if (entity.inactive) {
                            break;
                        }
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        entity.updateDebris();
                        break;
                    }
                    // Scrolling credits. A disabled credits entity returns at once and skips the
                    // screen position update.
                    case -11: {
                        if (entity.disabled) {
                            return;
                        }
                        // The text is wrapped once to a width of 450, on the first update after
                        // creditsNeedLayout is set; the flag is then cleared.
                        if (Game.creditsNeedLayout) {
                            Game.creditLines = Game.fonts[2].wrapText(Game.creditsText, 450, 999999);
                            Game.creditsNeedLayout = false;
                        }
                        // Scrolls up by 7680 * scrollSpeed >> 10 position units per update.
                        // Example: scrollSpeed 1024 gives 7680 units, which is 30 pixels.
                        entity.posY -= 7680 * Entity.scrollSpeed >> 10;
                        // When the text has scrolled past lineHeight times creditLines[0], shifted
                        // into position units, the entity removes itself and the previous game
                        // state returns.
                        if (entity.posY < -(Game.lineHeight * Game.creditLines[0] << 8)) {
                            EntityActions.remove(entity);
                            Level.setGameState(Game.previousState);
                        }
                        return;
                    }
                    case -10: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            EntityActions.updateBubble(entity);
                            break;
                        }
                        break;
                    }
                    case -9: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        EntityEvents.updateOverlay();
                        EntityEvents.updatePopup(entity);
                        break;
                    }
                    // Backdrops always advance their animation; there is no animationStopped
                    // check. A disabled backdrop returns and skips the screen position update.
                    case -8: {
                        if (entity.disabled) {
                            return;
                        }
                        entity.animation.update(Util.frameTime);
                        entity.updateBackdrop();
                        break;
                    }
                    case -7: {
                        if (!entity.animationStopped) {
                            // Props with params[0] == 0 hold the fixed frame params[1] instead of
                            // playing their animation.
                            if (entity.params[0] == 0) {
                                entity.animation.setFrame(entity.params[1]);
                            }
                            else {
                                entity.animation.update(Util.frameTime);
                            }
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updateProp();
                            break;
                        }
                        break;
                    }
                    case -5: {
                        if (!entity.animationStopped) {
                            // Switches in state 1 show frame params[8]. Their logic runs only in
                            // scene mode 0.
                            if (entity.state == 1) {
                                entity.animation.setFrame(entity.params[8]);
                            }
                            else {
                                entity.animation.update(Util.frameTime);
                            }
                        }
                        if (!entity.disabled && !entity.inactive && Game.sceneMode == 0) {
                            entity.updateSwitch();
                            break;
                        }
                        break;
                    }
                    case -4: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        // Follows followTarget with its top at the target's position minus this
                        // entity's height. Once the animation ends it turns itself fully off
                        // (disabled, inactive and stopped), and nothing here turns it back on.
                        if (Entity.followTarget != null) {
                            entity.posX = Entity.followTarget.posX;
                            entity.posY = Entity.followTarget.posY - entity.height;
                        }
                        if (entity.animation.isFinished()) {
                            entity.disabled = true;
                            entity.inactive = true;
                            entity.animationStopped = true;
                            break;
                        }
                        break;
                    }
                    case -3: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        EntityActions.updateCollectible(entity);
                        break;
                    }
                    // Type -1 is the removal marker that other cases and methods set. Removal
                    // happens here, on the entity's next pass through the switch.
                    case -1: {
                        EntityActions.remove(entity);
                        break;
                    }
                    case 44: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                            // Root motion from animation data. The previous frame's offset is
                            // taken back off and the new frame's offset is added, so the entity
                            // moves by the difference. Example: offset 3 then 5 moves it 2 pixels
                            // (512 units). Offsets reset to 0 when the animation restarts, that is
                            // on frame 0 or when the frame number drops.
                            if (entity.usesAnimationOffsets) {
                                if (entity.animation.getFrame() == 0 || entity.animation.getFrame() < entity.lastFrame) {
                                    entity.offsetX = 0;
                                    entity.offsetY = 0;
                                }
                                final int oldX = entity.posX;
                                final int oldY = entity.posY;
                                entity.posX -= entity.offsetX << 8;
                                entity.posY -= entity.offsetY << 8;
                                entity.offsetX = entity.animation.getOffsets().getOffsetX(entity.animation.getAnimationId(), entity.animation.getFrame());
                                entity.offsetY = entity.animation.getOffsets().getOffsetY(entity.animation.getAnimationId(), entity.animation.getFrame());
                                // Offsets are authored facing one way; facing 0 mirrors the X
                                // offset.
                                if (entity.facing == 0) {
                                    entity.offsetX *= -1;
                                }
                                entity.posX += entity.offsetX << 8;
                                entity.posY += entity.offsetY << 8;
                                // The move is undone when the new spot is not walkable, except in
                                // state 6, where the offset is kept wherever it lands.
                                if (entity.state != 6 && !entity.isWalkable(entity.posX, entity.posY, false)) {
                                    entity.posX = oldX;
                                    entity.posY = oldY;
                                }
                                entity.lastFrame = entity.animation.getFrame();
                            }
                        }
                        // Attachments are synced both before and after input handling, so attached
                        // parts follow any position change from either step.
                        entity.syncAttachments();
                        // Input and scroll unlocking run only while enabled and outside scene
                        // modes 1, 2, 3 and 5. Scrolling is unlocked once the entity leaves the
                        // scrollMinX..scrollMaxX band.
                        if (!entity.disabled && Game.sceneMode != 1 && Game.sceneMode != 5 && Game.sceneMode != 2 && Game.sceneMode != 3) {
                            if (!Game.inputLocked) {
                                entity.handleInput();
                            }
                            if (Game.scrollLocked && (entity.posX > Game.scrollMaxX || entity.posX < Game.scrollMinX)) {
                                Game.scrollLocked = false;
                            }
                        }
                        else if (Game.sceneMode == 5) {
                            Game.returningHome = true;
                            int stepX = 0;
                            int stepY = 0;
                            final int distX = Game.homeMarker.posX - entity.posX;
                            final int distY = Game.homeMarker.posY - entity.posY;
                            // The step per axis is 25600 * frameDelta >> 10, which is 100 pixels
                            // for a frameDelta of 1024. An axis already within one step stops
                            // moving while the other one continues.
                            if (Util.abs(distX) > 25600 * Game.frameDelta >> 10) {
                                stepX = MathUtil.sign(distX) * (25600 * Game.frameDelta >> 10);
                            }
                            if (Util.abs(distY) > 25600 * Game.frameDelta >> 10) {
                                stepY = MathUtil.sign(distY) * (25600 * Game.frameDelta >> 10);
                            }
                            entity.facing = (entity.posX < Game.homeMarker.posX) ? 1 : 0;
                            entity.playAnimation(4, -1);
                            entity.posX += stepX;
                            entity.posY += stepY;
                            // When both steps are zero the entity snaps onto the marker, returns
                            // to state 0 and the previous game state is restored.
                            if (stepX == 0 && stepY == 0) {
                                entity.posX = Game.homeMarker.posX;
                                entity.posY = Game.homeMarker.posY;
                                entity.changeState(0);
                                Util.log("!!!!!!!!!!!! Set state back to " + Game.previousState);
                                Level.setGameState(Game.previousState);
                            }
                        }
                        entity.syncAttachments();
                        break;
                    }
                    // Type 45 uses the same root motion as type 44, but a non-walkable result is
                    // always undone, with no state exception.
                    case 45: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                            if (entity.usesAnimationOffsets) {
                                if (entity.animation.getFrame() == 0 || entity.animation.getFrame() < entity.lastFrame) {
                                    entity.offsetX = 0;
                                    entity.offsetY = 0;
                                }
                                final int oldX = entity.posX;
                                final int oldY = entity.posY;
                                entity.posX -= entity.offsetX << 8;
                                entity.posY -= entity.offsetY << 8;
                                entity.offsetX = entity.animation.getOffsets().getOffsetX(entity.animation.getAnimationId(), entity.animation.getFrame());
                                entity.offsetY = entity.animation.getOffsets().getOffsetY(entity.animation.getAnimationId(), entity.animation.getFrame());
                                if (entity.facing == 0) {
                                    entity.offsetX *= -1;
                                }
                                entity.posX += entity.offsetX << 8;
                                entity.posY += entity.offsetY << 8;
                                if (!entity.isWalkable(entity.posX, entity.posY, false)) {
                                    entity.posX = oldX;
                                    entity.posY = oldY;
                                }
                                entity.lastFrame = entity.animation.getFrame();
                            }
                        }
                        // Enemy AI runs only while active and enabled, wrapped in attachment syncs
                        // so parts follow both the root motion and the AI's own movement.
                        if (!entity.disabled && !entity.inactive) {
                            entity.syncAttachments();
                            updateEnemy(entity);
                            entity.syncAttachments();
                            break;
                        }
                        break;
                    }
                    case 46: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            updateTurret(entity);
                            break;
                        }
                        break;
                    }
                    case 47: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        // Interaction entities respond only in scene mode 0.
                        if (!entity.disabled && !entity.inactive && Game.sceneMode == 0) {
                            EntityEvents.updateInteraction(entity);
                            break;
                        }
                        break;
                    }
                    case 23: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            EntityUtil.updateGate(entity);
                            break;
                        }
                        break;
                    }
                    case 25: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            EntityUtil.updateCrate(entity);
                            break;
                        }
                        break;
                    }
                    case 24: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updateVehicle();
                            break;
                        }
                        break;
                    }
                    // Hazards, emitters, backdrops and credits return when disabled, so they skip
                    // the screen position update. Most other types break and still get it.
                    case 26: {
                        if (entity.disabled) {
                            return;
                        }
                        entity.animation.update(Util.frameTime);
                        entity.updateHazard();
                        break;
                    }
                    case 29: {
                        // Platforms also freeze their animation while inactive, not just while
                        // stopped.
                        if (!entity.animationStopped && !entity.inactive) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updatePlatform();
                            break;
                        }
                        break;
                    }
                    case 28: {
                        if (entity.disabled) {
                            return;
                        }
                        entity.updateEmitter();
                        break;
                    }
                    case 27: {
                        // Movers do nothing at all while inactive, not even animate.
                        if (!entity.inactive) {
                            if (!entity.animationStopped) {
                                entity.animation.update(Util.frameTime);
                            }
                            entity.updateMover();
                            break;
                        }
                        break;
                    }
                    case 50: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updateDoor();
                            break;
                        }
                        break;
                    }
                    case 48: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updateItem();
                            break;
                        }
                        break;
                    }
                    case 51: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updateNpc();
                            break;
                        }
                        break;
                    }
                    // Bosses run their logic even while inactive; only the disabled flag stops
                    // them.
                    case 49: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled) {
                            updateBoss(entity);
                            break;
                        }
                        break;
                    }
                    // Triggers have no animation update; updateTrigger runs whenever they are
                    // enabled.
                    case 7: {
                        if (!entity.disabled) {
                            updateTrigger(entity);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        if (!entity.animationStopped) {
                            entity.animation.update(Util.frameTime);
                        }
                        if (!entity.disabled && !entity.inactive) {
                            entity.updateBarrier();
                            break;
                        }
                        break;
                    }
                    case 42: {
                        if (!entity.disabled) {
                            updateSpawner(entity);
                            break;
                        }
                        break;
                    }
                    case 10: {
                        EntityEvents.updateDropItem(entity);
                        break;
                    }
                    case 9: {
                        // A bonus item is removed (marked -1) once the bonus setting is on and
                        // bonusTimer has run out; its bonusItem flag is cleared at the same time.
                        if (Settings.bonusEnabled && entity.bonusItem && Game.bonusTimer <= 0) {
                            entity.type = -1;
                            entity.bonusItem = false;
                            break;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every case that breaks ends here with a screen position refresh. Cases that
                // return keep their last screen position.
                entity.updateScreenPosition();
            }
        }
        else {
            // Entities that fail the entry test are removed right away.
            EntityActions.remove(entity);
        }
    }
    
    /**
     * Runs one frame of a type-45 enemy's AI. Paused enemies return at once, so none of their
     * timers advance.
     */
    static void updateEnemy(final Entity entity) 
    {
    	if(entity.paused)
		{
			return;
		}
    	// params[44] holds the cinematic to play; -1 and 65535 both mean none. It fires when
    	// health * 100 <= params[71] * maxHealth, meaning health has fallen to params[71] percent.
    	// Example: maxHealth 200 and params[71] 25 fire at health 50 or less. Dead enemies never
    	// trigger it.
    	if(entity.params[44] != -1 && entity.params[44] != 65535 && entity.health > 0 && entity.health * 100 <= entity.params[71] * entity.maxHealth)
    	{
    		Util.log("enemy trigger cinematic" + entity.id);
    		Level.startCinematic(100, entity.params[48], entity.params[44], -1, -1);
    		// The enemy is disabled and prepared for removal, and the hero is put back to state 0.
    		// The area's remainingEnemies drops and, when the spawner is found, its activeChildren
    		// drops too. The spawner count is adjusted only when the area lookup succeeds.
    		entity.disabled = true;
    		Game.hero.changeState(0);
    		entity.prepareRemoval();
    		final Entity area = EntityUtil.findArea(Game.currentArea);
            if (area != null) 
            {
                area.remainingEnemies--;
                final Entity spawner = EntityUtil.findById(entity.spawnerId);
                if (spawner != null) 
                {
                    spawner.activeChildren--;
                }
            }
    		return;
    	}
    	// prevX/prevY keep the position before this frame's movement; the slide correction and
    	// startWalkable compare against them.
    	entity.prevX = entity.posX;
        entity.prevY = entity.posY;
        // params[69] links the enemy to a HUD effect slot. When element 4 of that slot is 0 the
        // link is dropped (set to -1); otherwise the effect's frame is reset and it is moved onto
        // the enemy.
        if (entity.params[69] >= 0) {
            if (Game.effectSlots[entity.params[69]][4] == 0) {
                entity.params[69] = -1;
            }
            else {
                Hud.setEffectFrame(entity.params[69], 0);
                Hud.setEffectPosition(entity.params[69], entity.posX, entity.posY);
            }
        }
        // Path following and scripted modes 1 and 2 take over the whole frame, and mode 10 freezes
        // the enemy. All of these return before timers, collision and the state machine.
        if (entity.movePath != null) {
            entity.followPath();
            return;
        }
        if (entity.params[51] == 1 || entity.params[51] == 2) {
            entity.updateScripted();
            return;
        }
        if (entity.params[51] == 10) {
            return;
        }
        // Cleared every frame; branches set it when they commit to an action in this frame.
        entity.actionChosen = false;
        if (entity.recoverTimer > 0) {
            entity.recoverTimer -= Game.frameDelta;
        }
        // attackTimer runs on Util.frameTime, while the other timers here use Game.frameDelta.
        entity.attackTimer -= Util.frameTime;
        boolean startWalkable = true;
        // An enemy that starts the frame in a non-walkable spot skips the slide correction below,
        // so it can walk back out. The same flag goes to resolveCollision.
        if (!entity.isWalkable(entity.prevX, entity.prevY, false)) {
            startWalkable = false;
        }
        // Releases the attack ticket when the enemy is more than one pixel off the left edge, or
        // beyond x 481 while holding a ticket. The left test does not look at ticketIndex.
        if (entity.x < -1 || (entity.x > 481 && entity.ticketIndex != -1)) {
            entity.releaseTicket();
        }
        final boolean finished = entity.animation.isFinished();
		// Velocity moves the enemy only when root motion is off. State 13 uses velX/velY as raw
		// per-update steps, because case 13 computes them that way. Other states scale by
		// frameDelta / 1024; for example velX 512 with frameDelta 2048 moves 1024 units.
		if(!entity.usesAnimationOffsets)
		{
			if(entity.state != 13)
			{
				entity.posX += (entity.velX * Game.frameDelta >> 10);
				entity.posY += (entity.velY * Game.frameDelta >> 10);
			}
			else
			{
				entity.posX += entity.velX;
				entity.posY += entity.velY;
			}
			// moveX is cleared every frame. State handlers set it again, and it is applied after
			// the state switch.
			entity.moveX = 0;
	 	
		 	// when the move ended up blocked, slide along each axis or fall back to the previous position
		 	if(startWalkable && entity.state != 36 && entity.state != 37
				&& Game.currentArea != -1
				&& (entity.posX > Game.scrollMinX && entity.posX < Game.scrollMaxX)
				&& (!entity.isWalkable(entity.posX, entity.posY, false) || entity.isBlocked(entity.posX, entity.posY, false)))
			{
				// If the X move alone is blocked, X goes back. First, when the enemy is not moving
				// vertically and no pending target exists, it is nudged down 768 units if the spot
				// 512 units below is free, which helps it around small obstacles.
				if(!entity.isWalkable(entity.posX, entity.prevY, false) || entity.isBlocked(entity.posX, entity.prevY, false))
				{
					if(entity.velY == 0 && !Entity.pendingTargetActive && entity.isWalkable(entity.prevX, entity.posY + 512, false) && !entity.isBlocked(entity.prevX, entity.posY + 512, false))
					{
						entity.posY += 768;
					}
					entity.posX = entity.prevX;
				}
				// The Y move is tested from the previous X and undone on its own, so an enemy
				// blocked on one axis still slides along the other.
				if(!entity.isWalkable(entity.prevX, entity.posY, false) || entity.isBlocked(entity.prevX, entity.posY, false))
				{
					entity.posY = entity.prevY;
				}
				// When both axes were undone and a midrange goal is set in params[42], the goal is
				// dropped, a new one is chosen and the state timer is set to 2000.
				if(entity.posX == entity.prevX && entity.posY == entity.prevY && entity.params[42] != 0)
				{
					Util.log("Blocked enemy giving up midrange goal");
					entity.params[42] = 0;
					entity.chooseGoal();
					entity.stateTimer = 2000;
				}
				// Enemies of kind 18 (params[45]) that are stuck horizontally re-band by
				// horizontal distance to the hero: up to 23040 gives 0, up to 57600 gives 1, up to
				// 76800 gives 2. Farther away, or exactly level with the hero, keeps the band.
				// Example: a distance of 40000 selects band 1.
				if(entity.posX == entity.prevX && Util.abs(entity.posY - entity.prevY) <= 512 && entity.params[45] == 18 && !entity.isBlocked(entity.posX, entity.posY, false))
				{
					if(MathUtil.abs(entity.posX - Game.hero.posX) <= 23040 && MathUtil.abs(entity.posX - Game.hero.posX) > 0)
					{
						entity.params[42] = 0;
					}
					else if(MathUtil.abs(entity.posX - Game.hero.posX) <= 57600 && MathUtil.abs(entity.posX - Game.hero.posX) > 23040)
					{
						entity.params[42] = 1;
					}
					else if(MathUtil.abs(entity.posX - Game.hero.posX) <= 76800 && MathUtil.abs(entity.posX - Game.hero.posX) > 57600)
					{
						entity.params[42] = 2;
					}
					// Only band 1 picks a new goal at once, with a 1000 state timer.
					if(entity.params[42] == 1)
					{
						entity.chooseGoal();
						entity.stateTimer = 1000;
					}
				}
			}
		}
        // When the state timer has run out, a new action is chosen, but only in states 33, 1, 4
        // and 0 and only without a pending target. Otherwise the timer counts down.
        if (entity.stateTimer <= 0) {
            if ((entity.state == 33 || entity.state == 1 || entity.state == 4 || entity.state == 0) && !Entity.pendingTargetActive) {
                entity.chooseNextAction();
            }
        }
        else {
            entity.stateTimer -= Game.frameDelta;
        }
        // inZone is recomputed every frame from the position rounded to pixels.
        if (Level.isInZone(entity.posX + 128 >> 8, entity.posY + 128 >> 8)) {
            entity.inZone = true;
        }
        else {
            entity.inZone = false;
        }
        if (entity.counterTimer > 0) {
            entity.counterTimer -= Game.frameDelta;
        }
        if (entity.hitCooldown > 0) {
            entity.hitCooldown -= Game.frameDelta;
        }
        entity.updateFacing();
        // The label lets the range switch in state 2 leave the whole state switch directly.
        stateSwitch:
        switch (entity.state) {
            case 33: {
                entity.updateIdleBehaviour();
                break;
            }
            case 27: {
                entity.updateIdleBehaviour();
                break;
            }
            case 0: {
                // Only negative health starts the death state here, not 0. Several state changes
                // can run in one frame in the order written: death, airborne (20), then chase (1)
                // when a pending target exists.
                if (entity.health < 0) {
                    entity.actionChosen = true;
                    entity.prepareRemoval();
                    entity.setEnemyState(22);
                }
                if (entity.height > 0) {
                    entity.setEnemyState(20);
                }
                if (entity.health >= 0) {
                    entity.faceHero();
                }
                if (Entity.pendingTargetActive) {
                    if (entity.stateTimer <= 0 && entity.params[45] == 21) {
                        entity.stateTimer = 500;
                    }
                    entity.setEnemyState(1);
                    break;
                }
                break;
            }
            case 1: {
                // Chase. Inside the zone and within 40 pixels (a squared distance of 1600 in
                // pixels) with the timer expired, the enemy attacks at once.
                if (entity.inZone && MathUtil.distanceSq(entity.posX + 128 >> 8, entity.posY + 128 >> 8, Game.hero.posX + 128 >> 8, Game.hero.posY + 128 >> 8) <= 1600 && entity.stateTimer <= 0) {
                    entity.setEnemyState(26);
                    break;
                }
                if (Entity.pendingTargetActive) {
                    // With a pending target, an enemy within 23040 horizontally attacks. The
                    // exception is kind 21 with an expired timer, which drops to idle on a roll
                    // below 40. A farther enemy approaches, and falls back to moveToHero when
                    // tryApproach returns false.
                    if (Game.abs(entity.posX - Game.hero.posX) <= 23040) {
                        if (entity.stateTimer <= 0 && entity.params[45] == 21 && Util.random(0, 99) < 40) {
                            entity.faceHero();
                            entity.setEnemyState(0);
                            break;
                        }
                        entity.faceHero();
                        entity.setEnemyState(26);
                        break;
                    }
                    else {
                        if (!entity.tryApproach()) {
                            entity.moveToHero();
                            break;
                        }
                        break;
                    }
                }
                else if (Entity.targetActive) {
                    // With an active target, the enemy attacks when in range and attackTimer is
                    // below 0; attackTimer is reloaded from attackDelay.
                    if (entity.attackTimer < 0 && EntityUtil.distance(entity.posX, entity.posY, Game.hero.posX, Game.hero.posY) <= 23040) {
                        entity.attackTimer = Entity.attackDelay;
                        entity.faceHero();
                        entity.setEnemyState(26);
                        break;
                    }
                    entity.moveToHero();
                    break;
                }
                else {
                    // attackTimer is reloaded before the roll, so a failed 50% roll still costs a
                    // full delay. Kind 25 picks action 5 half the time and 7 otherwise; kind 23
                    // only uses action 7.
                    if (entity.attackTimer < 0 && EntityUtil.distance(entity.posX, entity.posY, Game.hero.posX, Game.hero.posY) <= 23040) {
                        entity.attackTimer = Entity.attackDelay;
                        entity.faceHero();
                        if (entity.params[45] != 23) {
                            if (Util.random(0, 99) >= 50) {
                                break;
                            }
                            entity.actionChosen = true;
                            if (entity.params[45] == 25 && Util.random(0, 99) < 50) {
                                entity.setAction(5);
                            }
                            else {
                                entity.setAction(7);
                            }
                            entity.setEnemyState(26);
                            break;
                        }
                        else {
                            if (Util.random(0, 99) < 50) {
                                entity.actionChosen = true;
                                entity.setAction(7);
                                entity.setEnemyState(26);
                                break;
                            }
                            break;
                        }
                    }
                    else {
                        if (entity.state != 13 && entity.state != 15 && entity.state != 16) {
                            // Out of range with no target, the enemy approaches. If tryApproach
                            // succeeds a goal is chosen; if it fails, moveToHero runs.
                            if (!entity.tryApproach()) {
                                entity.moveToHero();
                                break;
                            }
                            entity.chooseGoal();
                            break;
                        }
                        break;
                    }
                }
            }
            case 13: {
            	// Dash. The velocity is the remaining distance divided by the remaining frames, so
            	// the enemy lands on the target on the last frame. Example: 3000 units left at
            	// frame 4 of 10 gives 500 per update. Once frame reaches frameCount the velocity
            	// stays 0.
            	int frameCount = entity.animation.getFrameCount();
    			int frame = entity.animation.getFrame();
    			entity.velX = 0;
    			entity.velY = 0;
    			if(frame < frameCount)
    			{
    				entity.velX = (entity.targetX - entity.posX) / (frameCount - frame);
    				entity.velY = (entity.targetY - entity.posY) / (frameCount - frame);
    			}
    			
    			// A finished dash goes straight into a heavy attack: combo step 2 in params[47],
    			// action 7 and state 26.
    			if(finished)
    			{
    				entity.params[47] = 2;
    				entity.faceHero();
    				entity.actionChosen = true;
    				entity.setAction(7);
    				entity.setEnemyState(26);
    			}
                break;
            }
            case 2: {
            	int range = 10240;
    			
    			// A negative state timer ends the run and returns the enemy to idle.
    			if(entity.stateTimer < 0)
    			{
    				entity.setEnemyState(0);
    				break;
    			}
    			
    			// Range type 0 stops within 10240 units (40 pixels) and type 1 within 30720 (120
    			// pixels). Any other value leaves the whole state switch, so velocity is not
    			// touched.
    			switch(entity.rangeType)
    			{
    			case 0: //short ranged
    				range = 10240;
    				break;
    				
    			case 1: //long ranged
    				range = 30720;
    				break;
    			
    			default:
    				break stateSwitch;
    			}
    			
    			// Runs at twice params[29] toward the far side. Facing right, the run ends past
    			// the camera's left edge plus the range. Facing left, it ends before the left edge
    			// plus 122880 (480 pixels) minus the range. Example: camera at 0 with range type 0
    			// stops a right-facing enemy past 40 pixels and a left-facing one below 440.
    			if(entity.facing == 1)
    			{
    				entity.velX = 200 * entity.params[29] / 100;
    				if(entity.posX > Game.cameraEntity.posX + range)
    				{
    					entity.setEnemyState(0);
    				}
    			}
    			else
    			{
    				entity.velX = -200 * entity.params[29] / 100;
    				if(entity.posX < Game.cameraEntity.posX + 122880 - range)
    				{
    					entity.setEnemyState(0);
    				}
    			}
                break;
            }
            case 4: {
                // Same range attack as the chase state but at 80%. For kinds other than 23 the
                // enemy enters state 26 even when the roll fails, with no action chosen.
                if (entity.attackTimer < 0 && EntityUtil.distance(entity.posX, entity.posY, Game.hero.posX, Game.hero.posY) <= 23040) {
                    entity.attackTimer = Entity.attackDelay;
                    entity.faceHero();
                    if (entity.params[45] != 23) {
                        if (Util.random(0, 99) < 80) {
                            entity.actionChosen = true;
                            if (entity.params[45] == 25 && Util.random(0, 99) < 50) {
                                entity.setAction(6);
                            }
                            else {
                                entity.setAction(7);
                            }
                        }
                        entity.setEnemyState(26);
                        break;
                    }
                    else {
                        if (Util.random(0, 99) < 80) {
                            entity.actionChosen = true;
                            entity.setAction(7);
                            entity.setEnemyState(26);
                            break;
                        }
                        break;
                    }
                }
                else {
                    // Out of range, a vertical gap of 5760 units (22.5 pixels) or more sends the
                    // enemy to the avoid/wait state 11; otherwise it lines up with the hero.
                    if (MathUtil.abs(entity.posY - Game.hero.posY) >= 5760) {
                        entity.setEnemyState(11);
                        break;
                    }
                    if (13 != entity.state) {
                        entity.alignWithHero();
                        break;
                    }
                    break;
                }
            }
            case 5: {
                if (entity.stateTimer <= 0) {
                    entity.chooseNextAction();
                }
                break;
            }
            case 11: {
                // An enemy holding a ticket must not wait here. It gives the ticket back and tries
                // again next frame.
                if (entity.ticketIndex != -1) {
                    Util.log("ERROR! Ticket holder is in avoid state!!!!!!!");
                    entity.releaseTicket();
                    break;
                }
                // Zone presence for kind 17, a pending target or an active target all send the
                // enemy back to chasing.
                if (entity.inZone && entity.params[45] == 17) {
                    entity.setEnemyState(1);
                    break;
                }
                if (Entity.pendingTargetActive) {
                    entity.setEnemyState(1);
                    break;
                }
                if (Entity.targetActive) {
                    entity.setEnemyState(1);
                    break;
                }
                // Every 3000 of state time a new wait position is chosen and the walk animation
                // restarts.
                if (entity.stateTimer <= 0) {
                    entity.chooseWaitPosition();
                    entity.startAnimation(2, -1);
                    entity.stateTimer = 3000;
                }
                // When free slots exist the enemy asks for a ticket, and acts at once if it gets
                // one.
                if (Entity.freeSlots > 0) {
                    entity.requestTicket();
                    if (entity.ticketIndex != -1) {
                        entity.chooseNextAction();
                        break;
                    }
                }
                boolean moving = false;
                // Moves toward the wait position at params[29] per axis, with a dead zone of 5120
                // units (20 pixels) around it.
                if (entity.posY < entity.targetY - 5120) {
                    moving = true;
                    entity.velY = entity.params[29];
                }
                else if (entity.posY > entity.targetY + 5120) {
                    moving = true;
                    entity.velY = -entity.params[29];
                }
                if (entity.posX < entity.targetX - 5120) {
                    moving = true;
                    entity.velX = entity.params[29];
                    if (entity.animation.getAnimationId() != 2) {
                        entity.switchAnimation(2, -1);
                    }
                }
                else if (entity.posX > entity.targetX + 5120) {
                    moving = true;
                    entity.velX = -entity.params[29];
                    if (entity.animation.getAnimationId() != 2) {
                        entity.switchAnimation(2, -1);
                    }
                }
                if (!moving) {
                    entity.faceHero();
                    // Once in place, kinds other than 22, 25, 20 and 23 go to state 17 when
                    // nothing else is driving them, with the timer cleared.
                    if (entity.params[45] != 22 && entity.params[45] != 25 && entity.params[45] != 20 && entity.params[45] != 23 && !entity.inZone && !Entity.pendingTargetActive && !Entity.targetActive) {
                        entity.setEnemyState(17);
                        entity.stateTimer = 0;
                        break;
                    }
                }
                break;
            }
            case 6: {
                // hurtTimer counts time spent hurt. Above 6000 the state is left even if the
                // animation never finishes, and a log line is written.
                entity.hurtTimer += Game.frameDelta;
                if (entity.hurtTimer > 6000) {
                    Util.log("BREAKING OUT OF HURT - HACK!");
                }
                if (finished || entity.hurtTimer > 6000) {
                    entity.hurtTimer = 0;
                    // Kind 25 gets a one-time rage: the first time it leaves this state at 30%
                    // health or below, params[73] becomes 1 and it enters state 49. Example:
                    // maxHealth 100 triggers at 30 or less. params[73] == 1 later raises its
                    // damage by half.
                    if (entity.params[45] == 25 && entity.params[73] == 0 && entity.health <= entity.maxHealth * 3 / 10) {
                        entity.params[73] = 1;
                        entity.setEnemyState(49);
                    }
                    else if (entity.counterTimer > 0) {
                        entity.setEnemyState(31);
                    }
                    else if (entity.height > 0) {
                        entity.setEnemyState(20);
                    }
                    else {
                        entity.setEnemyState(0);
                        entity.stateTimer = 1000;
                    }
                    entity.resetHitCount();
                    break;
                }
                // isRecovered lets the enemy act before the hurt animation ends.
                if (entity.isRecovered()) {
                    if (entity.counterTimer > 0) {
                        entity.setEnemyState(31);
                    }
                    else {
                        entity.chooseNextAction();
                    }
                }
                // Knockback is applied every frame spent in this state.
                entity.moveX = Entity.knockbackSpeed;
                break;
            }
            case 15: {
                // Post-increment: the jump happens once the counter has passed 20, which is the
                // 22nd update if it starts at 0.
                if (entity.teleportTicks++ > 20) {
                    entity.posX = entity.targetX;
                    entity.posY = entity.targetY;
                    entity.setEnemyState(16);
                    break;
                }
                break;
            }
            case 16: {
                if (finished) {
                    entity.faceHero();
                    // After reappearing the enemy idles if returnToIdle is set; otherwise it opens
                    // a light attack with combo step 0 and action 5.
                    if (entity.returnToIdle) {
                        entity.actionChosen = false;
                        entity.setEnemyState(0);
                        break;
                    }
                    entity.params[47] = 0;
                    entity.actionChosen = true;
                    entity.setAction(5);
                    entity.setEnemyState(26);
                    break;
                }
                else {
                    break;
                }
            }
            case 17: {
                if (finished) {
                    entity.setEnemyState(0);
                    entity.stateTimer = 0;
                    break;
                }
                break;
            }
            case 34: {
                if (finished) {
                    entity.setEnemyState(18);
                    break;
                }
                break;
            }
            case 19: {
                // Falls 2560 units (10 pixels) per update and is removed once its screen y passes
                // 325.
                entity.posY += 2560;
                entity.updateScreenPosition();
                if (entity.y <= 325) {
                    break;
                }
                entity.prepareRemoval();
                entity.setEnemyState(25);
                break;
            }
            case 40: {
                // Grab finish. The enemy is pinned to the shared grabY. The flash and fade repeat
                // each update while the animation runs, unless the hero is in state 35.
                entity.posY = Entity.grabY;
                if (!finished) {
                    entity.stateTimer += Game.frameDelta;
                    if (Game.hero.state != 35) {
                        Game.flashScreen(2, -1114112);
                        Game.fadeScreen(16, -16777216);
                    }
                    break;
                }
                if (entity.stateTimer <= 0) {
                    entity.prepareRemoval();
                    entity.setEnemyState(25);
                    break;
                }
                break;
            }
            case 41: {
                if (finished) {
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 42: {
                if (EntityUtil.intersects(entity.getAttackBox(), Game.hero.getBodyBox()) && entity.canHit()) {
                    // Deals 8 damage, or 12 when params[73] marks rage, with knockback 20 in the
                    // facing direction.
                    entity.hitHero((entity.params[73] == 1) ? 12 : 8, 20 * ((entity.facing == 1) ? 1 : -1), true);
                }
                if (finished) {
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 38: {
                // Grab hold. Unless lockX is set, the enemy backs off 768 units against its facing
                // while within 10240 of the hero; the step is undone if not walkable.
                if (!Entity.lockX) {
                    final int oldX = entity.posX;
                    if (MathUtil.abs(entity.posX - Game.hero.posX) < 10240) {
						entity.posX -= 768 * ((entity.facing == 1) ? 1 : -1);
                    }
                    if (!entity.isWalkable(entity.posX, entity.posY, false)) {
                        entity.posX = oldX;
                    }
                }
            	final int oldY = entity.posY;
                // Unless lockY is set, Y moves 512 toward the hero without overshooting. Example:
                // 5000 against a hero at 4700 becomes 4488, which is clamped to 4700. The result
                // is shared through grabY.
                if (!Entity.lockY) {
                    if (MathUtil.abs(entity.posY - Game.hero.posY) > 0) {
                        if (entity.posY - Game.hero.posY > 0) {
                            entity.posY -= 512;
                            if (entity.posY - Game.hero.posY < 0) {
                                entity.posY = Game.hero.posY;
                            }
                        }
                        else {
                            entity.posY += 512;
                            if (entity.posY - Game.hero.posY > 0) {
                                entity.posY = Game.hero.posY;
                            }
                        }
                    }
                    if (!entity.isWalkable(entity.posX, entity.posY, false)) {
                        entity.posY = oldY;
                    }
                    Entity.grabY = entity.posY;
                }
                entity.posY = Entity.grabY;
                // The quick-time event decides the outcome. While it is pending nothing changes.
                // Success moves to finish state 40, sets hero state 35 and plays the finish track
                // when music is on. Failure moves to state 39 and sets hero state 36.
                if (Game.qtePending) {
                    break;
                }
                if (Game.qteSucceeded) {
                    entity.setEnemyState(40);
                    Game.hero.changeState(35);
                    if (Game.musicEnabled) {
                        if (Game.useAltTrack) {
                            Sound.playMusic(Game.altFinishTrack, true);
                        }
                        else {
                            Sound.playMusic(Game.finishTrack, true);
                        }
                    }
                    break;
                }
                entity.setEnemyState(39);
                Game.hero.changeState(36);
                break;
            }
            case 43: {
                if (finished) {
                    entity.setEnemyState(45);
                    break;
                }
                break;
            }
            case 44: {
                if (finished) {
                    entity.setEnemyState(45);
                    break;
                }
                break;
            }
            case 45: {
                // The top of updateEnemy also decrements a positive stateTimer, so in this state
                // it drains twice per update.
                entity.stateTimer -= Game.frameDelta;
                if (entity.stateTimer > 0) {
                    break;
                }
                if (Game.random(0, 3) == 0) {
                    entity.setEnemyState(43);
                    break;
                }
                entity.setEnemyState(44);
                break;
            }
            case 48: {
                // Wakes up through changeState(0), not setEnemyState.
                entity.counter -= Util.frameTime;
                Util.log("WAKE-----------");
                if (entity.counter < 0) {
                    entity.changeState(0);
                    break;
                }
                break;
            }
            case 49: {
                if (finished) {
                    entity.actionChosen = true;
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 50: {
                if (finished) {
                    entity.setEnemyState(51);
                    break;
                }
                break;
            }
            case 51: {
                if (finished) {
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 39: {
                entity.posY = Entity.grabY;
                if (EntityUtil.intersects(entity.getAttackBox(), Game.hero.getBodyBox()) && entity.canHit()) {
                    // Damage is params[23], doubled for combo steps 2 and 3, then multiplied by
                    // 1.5 when raging (damage * 3 >> 1). Example: 10 becomes 20, then 30.
                    final int damage = entity.params[23] * ((entity.params[47] == 2 || entity.params[47] == 3) ? 2 : 1);
                    entity.hitHero((entity.params[73] == 1) ? (damage * 3 >> 1) : damage, 20 * ((entity.facing == 1) ? 1 : -1), false);
                }
                if (finished) {
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 3: {
                entity.updateScreenPosition();
                // Walks off the right edge of the screen, then marks itself for removal.
                if (entity.x > 480) {
                    entity.type = -1;
                }
                break;
            }
            case 10: {
                // Sinks 2048 units whenever Game.isFrame reports frame 2, and is removed once its
                // screen y passes 325.
                if (Game.isFrame(entity.animation, 2)) {
                    entity.posY += 2048;
                }
                if (entity.y <= 325) {
                    break;
                }
                entity.prepareRemoval();
                entity.setEnemyState(25);
                break;
            }
            case 25: {
                // Removal waits for both the animation and deathTimer. The ticket and a lock-on to
                // this enemy are released first.
                if (finished && entity.deathTimer <= 0) {
                    entity.releaseTicket();
                    if (entity == Entity.lockedEnemy) {
                        Entity.lockedEnemy = null;
                    }
                    entity.type = -1;
                }
                entity.deathTimer -= Game.frameDelta;
                break;
            }
            case 26: {
                // Attack state. This branch runs only when no zone, pending target or active
                // target is driving the enemy. The attack is cancelled to idle when the hero is
                // more than 25600 away, the timer has expired or animation 1 is playing, except
                // for kind 23.
                if (!entity.inZone && !Entity.pendingTargetActive && !Entity.targetActive) {
                    if ((EntityUtil.distance(entity.posX, entity.posY, Game.hero.posX, Game.hero.posY) > 25600 || entity.stateTimer <= 0 || entity.animation.getAnimationId() == 1)
                            && !entity.inZone && !Entity.pendingTargetActive && entity.params[45] != 23) {
                        entity.stateTimer = 0;
                        entity.setEnemyState(0);
                    }
                    // Hits are checked once per new frame (lastFrame differs) and are gated by
                    // canHit. Combo steps 2 and 3 are heavy; lighter steps also reset comboHits.
                    if (entity.lastFrame != entity.animation.getFrame() && EntityUtil.intersects(entity.getAttackBox(), Game.hero.getBodyBox()) && entity.canHit()) {
                        boolean heavy;
                        switch (entity.params[47]) {
                            case 2:
                            case 3: {
                                heavy = true;
                                break;
                            }
                            default: {
                                heavy = false;
                                entity.comboHits = 0;
                                break;
                            }
                        }
                        if (Game.hero.health > 0) {
                            // A living hero who can block a light hit enters state 17 and the
                            // enemy moves to state 14. Heavy hits cannot be blocked.
                            if (!heavy && Game.hero.canBlock(entity)) {
                                Game.hero.changeState(17);
                                entity.setEnemyState(14);
                            }
                            else {
                                final int damage = entity.params[23] * ((entity.params[47] != 2 && entity.params[47] != 3) ? 1 : 2);
                                entity.hitHero((entity.params[73] == 1) ? (damage * 3 >> 1) : damage, 20 * ((entity.facing == 1) ? 1 : -1), heavy);
                            }
                        }
                    }
                    if (finished) {
                        // Combo chain on finish. Step 0 teleports (state 15) when comboHits is
                        // above 0, ends for kind 23, and otherwise continues as step 1 through
                        // state 4. Step 1 ends for kinds 22 and 25 and otherwise continues as step
                        // 2. Steps 2 and 3 end the combo.
                        switch (entity.params[47]) {
                            case 0: {
                                if (entity.comboHits > 0) {
                                    entity.setEnemyState(15);
                                    break;
                                }
                                if (entity.params[45] == 23) {
                                    entity.params[47] = -1;
                                    entity.setEnemyState(0);
                                    break;
                                }
                                entity.params[47] = 1;
                                entity.setEnemyState(4);
                                break;
                            }
                            case 1: {
                                if (entity.params[45] == 22 || entity.params[45] == 25) {
                                    entity.params[47] = -1;
                                    entity.setEnemyState(0);
                                    entity.chooseNextAction();
                                    break;
                                }
                                entity.params[47] = 2;
                                entity.setEnemyState(4);
                                break;
                            }
                            case 2:
                            case 3: {
                                entity.params[47] = -1;
                                entity.setEnemyState(0);
                                entity.chooseNextAction();
                                break;
                            }
                        }
                        // If nothing above left state 26 (for example an unlisted step), the enemy
                        // is forced to idle. params[37] is then reloaded from params[25].
                        if (entity.state == 26) {
                            entity.setEnemyState(0);
                        }
                        entity.params[37] = entity.params[25];
                    }
                    break;
                }
                // When a zone or target is driving the enemy, hits skip canHit and blocking, and
                // are never heavy.
                if (entity.lastFrame != entity.animation.getFrame() && EntityUtil.intersects(entity.getAttackBox(), Game.hero.getBodyBox())) {
                    final int damage = entity.params[23] * ((entity.params[47] != 2 && entity.params[47] != 3) ? 1 : 2);
                    entity.hitHero((entity.params[73] == 1) ? (damage * 3 >> 1) : damage, 20 * ((entity.facing == 1) ? 1 : -1), false);
                }
                if (finished) 
                {
					entity.setEnemyState(0);
					entity.chooseNextAction();
				}
                break;
            }
            case 30: {
                entity.velX = 0;
                entity.velY = 0;
                // Jump kick. Kind 22 uses animation 12 and moves until frame 20, kind 25 animation
                // 0 until frame 20, and other kinds animation 4 until frame 13. No movement
                // happens while the hero is in state 9.
                final int jumpAnimation = (entity.params[45] == 22) ? 12 : ((entity.params[45] == 25) ? 0 : 4);
                final int lastMoveFrame = (entity.params[45] == 22 || entity.params[45] == 25) ? 20 : 13;
                if (Game.isPlaying(entity.animation, jumpAnimation) && entity.animation.getFrame() < lastMoveFrame && 9 != Game.hero.state) {
                    // Kinds 22 and 25 head to the shared jump target at params[29] horizontally
                    // and half that vertically, snapping onto it when closer than half speed.
                    // Other kinds chase the hero's X at twice params[29].
                    if (entity.params[45] == 22 || entity.params[45] == 25) {
                        if (entity.posX < Entity.jumpTargetX) {
                            entity.velX = entity.params[29] * 100 / 100;
                        }
                        else {
                            entity.velX = -entity.params[29] * 100 / 100;
                        }
                        if (MathUtil.abs(entity.posX - Entity.jumpTargetX) < entity.params[29] * 50 / 100) {
                            entity.posX = Entity.jumpTargetX;
                        }
                        if (entity.posY < Entity.jumpTargetY) {
                            entity.velY = entity.params[29] * 50 / 100;
                        }
                        else {
                            entity.velY = -entity.params[29] * 50 / 100;
                        }
                        if (MathUtil.abs(entity.posY - Entity.jumpTargetY) < entity.params[29] * 50 / 100) {
                            entity.posY = Entity.jumpTargetY;
                        }
                    }
                    else if (entity.posX < Game.hero.posX) {
                        entity.velX = entity.params[29] * 200 / 100;
                    }
                    else {
                        entity.velX = -entity.params[29] * 200 / 100;
                    }
                }
                if (entity.lastFrame != entity.animation.getFrame() && EntityUtil.intersects(entity.getAttackBox(), Game.hero.getBodyBox()) && entity.canHit()) {
                    // Kick damage is twice params[23], or three times when raging, and the hit is
                    // heavy.
                    entity.hitHero((entity.params[73] == 1) ? (entity.params[23] * 3) : (entity.params[23] * 2), 20 * ((entity.facing == 1) ? 1 : -1), true);
                }
                if (finished) {
                    // Kind 22 follows a kick with a counter window of 4000; kind 25 idles; others
                    // choose a new action.
                    if (entity.params[45] == 22) {
                        entity.setEnemyState(31);
                        entity.counterTimer = 4000;
                        break;
                    }
                    if (entity.params[45] == 25) {
                        entity.setEnemyState(0);
                        break;
                    }
                    entity.chooseNextAction();
                    break;
                }
                else {
                    break;
                }
            }
            case 31: {
                if (finished) {
                    entity.chooseNextAction();
                    break;
                }
                break;
            }
            case 32: {
                if (entity.lastFrame != entity.animation.getFrame()) {
                    switch (entity.params[45]) {
                        case 18: {
                            // Kind 18 fires once per animation at frame 6. lastShotFrame 0 means
                            // not yet fired and -1 means fired, and shotsLeft counts down.
                            if (Game.isFrame(entity.animation, 6) && entity.lastShotFrame == 0) {
                                entity.lastShotFrame = -1;
                                --entity.shotsLeft;
                                entity.fireProjectile(200);
                                break;
                            }
                            break;
                        }
                        default: {
                            // Other kinds fire when Game.isFrame reports frame 2 on an even frame
                            // later than the last shot, recording that frame.
                            if (Game.isFrame(entity.animation, 2) && entity.lastShotFrame < entity.animation.getFrame() && entity.animation.getFrame() % 2 == 0) {
                                entity.lastShotFrame = entity.animation.getFrame();
                                entity.fireProjectile(200);
                                break;
                            }
                            break;
                        }
                    }
                }
                if (finished) {
                    // Kind 18 repeats the shooting action while shots remain, rearming the frame-6
                    // shot. Otherwise the attack ends and params[37] is reloaded from params[25].
                    if (entity.params[45] == 18 && entity.shotsLeft > 0) {
                        entity.actionChosen = true;
                        entity.setAction(8);
                        entity.lastShotFrame = 0;
                        break;
                    }
                    entity.endAttack();
                    entity.chooseNextAction();
                    entity.params[37] = entity.params[25];
                    break;
                }
                else {
                    break;
                }
            }
            case 36: {
                // Velocity of 102400 in the facing direction, scaled by frameDelta during
                // integration.
                entity.velX = 100 * ((entity.facing == 1) ? 1 : -1) * 1024;
                if (finished) {
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 37: {
                // Rises with velY -12800 except for kind 25.
                if (entity.params[45] != 25) {
                    entity.velY = -12800;
                }
                if (finished) {
                    entity.setEnemyState(0);
                    break;
                }
                break;
            }
            case 7: {
                // Animations 12, 117 and 42 push the thrown enemy back against its facing.
                if (entity.animation.getAnimationId() == 12 || entity.animation.getAnimationId() == 117 || entity.animation.getAnimationId() == 42) {
                    entity.moveX = 100 * ((entity.facing == 1) ? -1 : 1);
                }
                final int[] body = entity.getBodyBox();
                // a thrown enemy knocks down the other enemies it collides with
                for (Entity other = Entity.enemyListHead; other != null; other = other.nextEnemy) {
                    // A thrown enemy knocks down other type-45 enemies that are active, are not
                    // already in states 7, 22, 25, 6 or 21, lie within 13440 units vertically and
                    // whose body boxes overlap. They take 10 damage, or 0 for kind 20, with hit
                    // type 3.
                    if (other.type != 45 || other == entity || other.inactive || other.disabled) {
                        continue;
                    }
                    if (other.state != 7 && other.state != 22 && other.state != 25 && other.state != 6 && other.state != 21
                            && MathUtil.abs(entity.posY - other.posY) < 13440 && EntityUtil.intersects(body, other.getBodyBox())) {
                        if (other.params[45] == 20) {
                            other.takeDamage(0, other.getKnockDirection(), 3);
                        }
                        else {
                            other.takeDamage(10, other.getKnockDirection(), 3);
                        }
                    }
                }
                // The same 6000 safety limit as the hurt state.
                entity.hurtTimer += Game.frameDelta;
                if (entity.hurtTimer > 6000) {
                    Util.log("BREAKING OUT OF HURT - HACK!");
                }
                if (!finished && entity.hurtTimer <= 6000) {
                    // During the first 7 frames, listed fall animations take their vertical speed
                    // from params[72]: animations 12, 117 and 13 for most kinds, 19 and 30 for
                    // kinds 22 and 25.
                    if (entity.animation.getFrame() < 7) {
                        if (entity.params[45] != 22 && entity.params[45] != 25) {
                            if (entity.animation.getAnimationId() == 12 || entity.animation.getAnimationId() == 117 || entity.animation.getAnimationId() == 13) {
                                entity.velY = entity.params[72];
                            }
                        }
                        else if (entity.animation.getAnimationId() == 19 || entity.animation.getAnimationId() == 30) {
                            entity.velY = entity.params[72];
                        }
                    }
                    break;
                }
                entity.hurtTimer = 0;
                // On landing, kinds 22 and 25 close to the hero (under 33280 horizontally and 7680
                // vertically) strike back with state 28. Everyone else gets up with state 21.
                if ((entity.params[45] != 22 && entity.params[45] != 25) || MathUtil.abs(entity.posX - Game.hero.posX) >= 33280
                        || MathUtil.abs(entity.posY - Game.hero.posY) >= 7680) {
                    // Kind 20 lets go of a held hero, resets the shared grab state and switches to
                    // weapon 2 before getting up.
                    if (entity.params[45] == 20) {
                        if (entity.holdingHero) {
                            Game.grabState = -1;
                            Game.grabCounter = 0;
                            Game.grabbed = false;
                            entity.holdingHero = false;
                        }
                        entity.weapon = 2;
                        entity.params[2] = 2;
                        EntityUtil.applyWeapon(entity, entity.params[2]);
                        entity.setEnemyState(21);
                        break;
                    }
                    entity.setEnemyState(21);
                    break;
                }
                entity.setEnemyState(28);
                entity.resetCombo();
                break;
            }
            case 8: {
                // Steps back 20 against its facing. velX mirrors the same value in velocity units.
                // On finish a roll below 30 opens a heavy attack; otherwise the enemy idles.
                entity.moveX = 20 * ((entity.facing == 1) ? -1 : 1);
                entity.velX = entity.moveX << 8;
                if (finished) {
                    entity.counter++;
                    if (entity.counter >= 2) {}
                    if (Util.random(0, 100) < 30) {
                        entity.params[47] = 2;
                        entity.faceHero();
                        entity.actionChosen = true;
                        entity.setAction(7);
                        entity.setEnemyState(26);
                        break;
                    }
                    entity.setEnemyState(0);
                }
                break;
            }
            case 12: {
                // Backs away from the hero at a fixed 15360.
                if (entity.posX > Game.hero.posX) {
                    entity.velX = 15360;
                }
                else {
                    entity.velX = -15360;
                }
                if (finished) {
                    entity.resetCombo();
                    entity.chooseNextAction();
                }
                break;
            }
            case 14: {
                if (finished) {
                    entity.actionChosen = true;
                    entity.setEnemyState(0);
                }
                break;
            }
            case 18: {
                // stateTimer is also decremented at the top of updateEnemy, so here it drains
                // twice per update.
                entity.stateTimer -= Game.frameDelta;
                if (entity.stateTimer <= 0) {
                    entity.setEnemyState(0);
                }
                break;
            }
            case 21: {
                if (finished) {
                    entity.chooseNextAction();
                    entity.endAttack();
                    entity.resetHitCount();
                    break;
                }
                // Lunges 175 in the facing direction while Game.isFrame reports frame 5 and the
                // frame is at most 7.
                if (Game.isFrame(entity.animation, 5) && entity.animation.getFrame() <= 7) {
                    entity.moveX = 175 * ((entity.facing == 1) ? 1 : -1);
                }
                break;
            }
            case 22:
            case 23: {
                // Health is forced to 0. Kind 25 skips the death animation and is queued for
                // removal at once.
                entity.health = 0;
                if (entity.params[45] == 25) {
                    entity.prepareRemoval();
                    entity.setEnemyState(25);
                    break;
                }
                if (entity.needsDeathAnimation()) {
                    entity.actionChosen = true;
                    // The death animation is chosen in priority order: zone 56, pending target 88,
                    // active target 102, heavy hit a 50/50 pick of 13 or 117, otherwise
                    // getDeathAnimation.
                    if (entity.inZone) {
                        entity.setAction(56);
                    }
                    else if (Entity.pendingTargetActive) {
                        entity.setAction(88);
                    }
                    else if (Entity.targetActive) {
                        entity.setAction(102);
                    }
                    else if (entity.params[45] == 25) {
                        entity.setAction(39);
                    }
                    else if (entity.heavyHit && entity.params[45] != 22) {
                        entity.setAction(Util.random(0, 99) < 50 ? 13 : 117);
                    }
                    else {
                        entity.setAction(entity.getDeathAnimation(entity));
                    }
                    entity.moveX = 0;
                }
                // Death animations 13 and 117 slide the body back 150 against its facing. Other
                // animations hold still for their first 7 frames.
                if (entity.animation.getAnimationId() != 13 && entity.animation.getAnimationId() != 117) {
                    if (entity.animation.getFrame() < 7) {
                        entity.moveX = 0;
                    }
                }
                else {
                    entity.moveX = 150 * ((entity.facing == 1) ? -1 : 1);
                }
                // Animation 56 sinks 2048 per update until its screen y passes 325. Any other
                // animation is removed when it finishes, or immediately in state 23.
                if (entity.animation.getAnimationId() == 56) {
                    entity.posY += 2048;
                    if (entity.y > 325) {
                        entity.prepareRemoval();
                        entity.setEnemyState(25);
                    }
                }
                else if (finished || entity.state == 23) {
                    entity.prepareRemoval();
                    entity.setEnemyState(25);
                }
                if (!finished) {
                    if (entity.params[45] != 22 && entity.params[45] != 25) {
                        if (entity.animation.getAnimationId() == 12 || entity.animation.getAnimationId() == 117 || entity.animation.getAnimationId() == 13) {
                            entity.velY = entity.params[72];
                        }
                        break;
                    }
                    if (entity.animation.getAnimationId() == 19 || entity.animation.getAnimationId() == 30) {
                        entity.velY = entity.params[72];
                    }
                    break;
                }
                entity.velY = 0;
                break;
            }
            case 24: {
                entity.moveY = 400;
                // Falls at 400 until below the bottom of the view: scroll Y plus view height, in
                // pixels, shifted into position units.
                final int bottom = Camera.getScrollY(1) + Game.viewHeight << 8;
                if (entity.posY > bottom) {
                    entity.setEnemyState(25);
                }
                break;
            }
            case 28: {
                if (EntityUtil.intersects(entity.getAttackBox(), Game.hero.getBodyBox()) && entity.canHit()) {
                    // Deals 3 damage, or 4 when raging, as a heavy hit.
                    entity.hitHero((entity.params[73] == 1) ? 4 : 3, 20 * ((entity.facing == 1) ? 1 : -1), true);
                }
                if (finished) {
                    entity.chooseNextAction();
                }
                break;
            }
            case 29: {
                // Faces the hero. Within 38400 (150 pixels) it jump-kicks if the hero is on the
                // ground and idles if the hero is airborne. Farther away it runs at twice
                // params[29].
                if (entity.posX < Game.hero.posX) {
                    entity.facing = 1;
                    if (Game.hero.posX - entity.posX < 38400) {
                        Util.log("Jump Kicking! " + (Game.hero.posX - entity.posX + 128 >> 8));
                        if (!Game.hero.isAirborne()) {
                            entity.resetCombo();
                            entity.setEnemyState(30);
                            break;
                        }
                        entity.setEnemyState(0);
                        break;
                    }
                    Util.log("run to Kicking!" + (Game.hero.posX - entity.posX + 128 >> 8));
                    entity.velX = entity.params[29] * 200 / 100;
                    break;
                }
                entity.facing = 0;
                if (entity.posX - Game.hero.posX < 38400) {
                    Util.log("Jump Kicking!");
                    if (!Game.hero.isAirborne()) {
                        entity.resetCombo();
                        entity.setEnemyState(30);
                        break;
                    }
                    entity.setEnemyState(0);
                    break;
                }
                Util.log("run to Kicking!");
                entity.velX = -(entity.params[29] * 200 / 100);
                break;
            }
        }
        final int beforeMoveX = entity.posX;
        final int beforeMoveY = entity.posY;
        // moveX/moveY are in pixels per 1024 of frameDelta. Example: moveX 20 with frameDelta 1024
        // moves 5120 units (20 pixels). The whole step is undone when the target is not walkable
        // under the strict check.
        entity.posX += (entity.moveX << 8) * Game.frameDelta >> 10;
        entity.posY += (entity.moveY << 8) * Game.frameDelta >> 10;
        if (!entity.isWalkable(entity.posX, entity.posY, true)) {
            entity.posX = beforeMoveX;
            entity.posY = beforeMoveY;
        }
        // Jump height rises by verticalSpeed * 16 scaled by frameDelta, and gravity removes 12288
        // per 1024 of frameDelta. Touching the ground clamps both height and speed to 0.
        entity.height += entity.verticalSpeed * 16 * Game.frameDelta >> 10;
        if (entity.height > 0) {
            entity.verticalSpeed -= 12288 * Game.frameDelta >> 10;
        }
        else {
            entity.verticalSpeed = 0;
            entity.height = 0;
        }
        // Depth, collision, bounds and timers are updated after all movement, so they see this
        // frame's final position.
        entity.updateDepth();
        entity.resolveCollision(startWalkable);
        entity.updateBounds();
        entity.updateTimers();
    }
    
    static void updateSpawner(final Entity entity) {
        // params[10] is the current spawn group (-1 means none). Once actionTimer has run out, the
        // group is reset when its first member's element 2 is -1; otherwise actionTimer counts
        // down.
        if (entity.spawnGroups != null && entity.params[10] != -1) {
            if (entity.actionTimer <= 0) {
            	if(entity.spawnGroups[entity.params[10]][0][2] == -1)
            	{
                	EntityActions.resetSpawnGroup(entity);
            	}
            }
            else {
                entity.actionTimer -= Game.frameDelta;
            }
        }
        switch (entity.state) {
            case 1: {
                // Opening burst: spawns up to the smallest of the spawn point count, params[1] and
                // the remaining total in params[8]. Example: params[1] 3, five points and
                // params[8] 2 spawn two, which exhausts the spawner.
                if (entity.params[1] > 0) {
                    final int[][] spawnPoints = entity.getSpawnPoints();
                    for (int i = 0; spawnPoints != null && i < spawnPoints.length && i < entity.params[1] && entity.params[8] > 0; ++i) {
                        EntityEvents.spawnEnemy(entity, spawnPoints[i], true);
                        entity.params[8]--;
                    }
                }
                entity.setSpawnerState(2);
                // An exhausted spawner goes to state 0 and stays there; nothing here raises
                // params[8] again.
                if (entity.params[8] <= 0) {
                    entity.exhausted = true;
                    entity.setSpawnerState(0);
                    break;
                }
                break;
            }
            case 2: {
                // params[1] caps how many may be alive (-1 means no cap). Members whose element 2
                // is not -1 are counted, across every group except params[10], which the inner
                // loop condition skips.
                if (entity.params[1] != -1) {
                    int alive = 0;
                    for (int i = 0; i < entity.spawnGroups.length; ++i) {
                        for (int j = 0; i != entity.params[10] && j < entity.spawnGroups[i].length; ++j) {
                            if (entity.spawnGroups[i][j][2] != -1) {
                                ++alive;
                            }
                        }
                    }
                    if (alive >= entity.params[1]) {
                        return;
                    }
                    // A wave is released only when the alive count plus the wave size in params[9]
                    // fits under the cap. If the wave alone is bigger than the cap, this test
                    // holds whatever the alive count is, and the spawner stays in state 2.
                    if (alive + entity.params[9] > entity.params[1]) {
                        if (entity.params[9] > entity.params[1]) {
                            Util.log("Wave size : " + entity.params[4]);
                            Util.log(entity.params[9] + " : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :" + entity.params[1]);
                        }
                        return;
                    }
                }
                entity.setSpawnerState(3);
                break;
            }
            case 3: {
                // Spawns one enemy at the first spawn point, counting down the wave and the total.
                // When spawnPoints is null nothing spawns, but the state still returns to 2.
                final int[][] spawnPoints = entity.getSpawnPoints();
                if (spawnPoints != null) {
                    EntityEvents.spawnEnemy(entity, spawnPoints[0], false);
                    entity.params[9]--;
                    Util.log("Wave enemy: " + entity.params[9]);
                    if (entity.params[9] == 0) {
                        // A new wave size is drawn from Util.random(1, params[4] + 1) and capped
                        // by the remaining total, which is read before this spawn is subtracted
                        // from it.
                        entity.params[9] = Util.min(Util.random(1, entity.params[4] + 1), entity.params[8]);
                        Util.log("Readying next wave of " + entity.params[9]);
                    }
                    --entity.params[8];
                    Util.log("Only : " + entity.params[8] + " enemies left");
                }
                entity.setSpawnerState(2);
                if (entity.params[8] <= 0) {
                    entity.exhausted = true;
                    entity.setSpawnerState(0);
                    break;
                }
                break;
            }
        }
    }
    
    static void updateTurret(final Entity entity) {
        if (entity.paused) {
            return;
        }
        final boolean finished = entity.animation.isFinished();
        // Any turret at 0 health or below enters the dying state unless it is already dying (2) or
        // dead (5).
        if (entity.health <= 0 && entity.state != 2 && entity.state != 5) {
            EntityUtil.setTurretState(entity, 2);
        }
        switch (entity.state) {
            case 4: {
                // Slides 1280 units per update toward the X in params[4], leftward when facing 0,
                // snapping onto it and then idling.
                if (entity.facing == 0) {
                    entity.posX -= 1280;
                    if (entity.posX <= entity.params[4]) {
                        entity.posX = entity.params[4];
                        EntityUtil.setTurretState(entity, 0);
                    }
                    break;
                }
                entity.posX += 1280;
                if (entity.posX >= entity.params[4]) {
                    entity.posX = entity.params[4];
                    EntityUtil.setTurretState(entity, 0);
                    break;
                }
                break;
            }
            case 0: {
                // Fires only in siege mode when the turret belongs to the current area
                // (params[0]). params[8] 0 always qualifies; params[8] 1 also needs isReady. Then
                // it waits out actionTimer.
                if (Game.siegeMode && entity.params[0] == Game.currentArea && (entity.params[8] == 0 || (entity.params[8] == 1 && entity.isReady()))) {
                    if (entity.actionTimer <= 0) {
                        EntityUtil.setTurretState(entity, 1);
                        break;
                    }
                    entity.actionTimer -= Game.frameDelta;
                    break;
                }
                else {
                    break;
                }
            }
            case 1: {
                if (entity.params[8] == 0) {
                    // Ranged turrets spawn one projectile per animation at the configured attack
                    // frame. Animation 4 aims with direction 1; otherwise 2 or 0 follows the
                    // facing. Reload is a random time between params[3] and twice params[3].
                    if (Game.isAttackFrame(entity.animation, Settings.attackFrame) && !entity.attackHit) {
                        entity.attackHit = true;
                        entity.spawnProjectile(Entity.projectileTemplate, false, 5, Game.hero, entity.animation.getAnimationId() == 4 ? 1 : ((entity.facing == 1) ? 2 : 0), false);
                    }
                    if (finished) {
                        Sound.playSound(0, 23, false);
                        entity.attackHit = false;
                        EntityUtil.setTurretState(entity, 0);
                        entity.actionTimer = Util.random(entity.params[3], entity.params[3] << 1);
                        break;
                    }
                    break;
                }
                else {
                    // Melee turrets hit the first type-43 entity in list 1 that is within hitRange
                    // and whose body box meets the attack box. It loses params[9] health and
                    // flashes, and dies with state 8 at 0 or below. One hit per animation, with a
                    // fixed reload of params[3].
                    if (!entity.attackHit) {
                        for (Entity other = Entity.entityLists[1]; other != null; other = other.next) {
                            if (other.type == 43 && Game.abs(entity.posX - other.posX) < Entity.hitRangeX && Game.abs(entity.posY - other.posY) < Entity.hitRangeY && EntityUtil.intersects(other.getBodyBox(), entity.getAttackBox())) {
                                other.health -= entity.params[9];
                                other.flashTimer = 2;
                                if (other.health <= 0) {
                                    other.setDeathState(8);
                                }
                                entity.attackHit = true;
                                break;
                            }
                        }
                    }
                    if (finished) {
                        entity.attackHit = false;
                        EntityUtil.setTurretState(entity, 0);
                        entity.actionTimer = entity.params[3];
                        break;
                    }
                    break;
                }
            }
            case 2: {
                // Dying finishes into the dead state and spawns the turret's drop.
                if (finished) {
                    EntityUtil.setTurretState(entity, 5);
                    Entity.spawnDrop(entity, entity.dropId);
                    break;
                }
                break;
            }
            case 3: {
                if (finished) {
                    EntityUtil.setTurretState(entity, 0);
                    break;
                }
                break;
            }
            case 5: {
                if (finished) {
                    // A dead ranged turret is replaced by sliding back in (state 4) while
                    // turretReserve lasts, each replacement using one reserve. Otherwise it
                    // respawns.
                    if (entity.params[8] == 0 && Game.turretReserve > 0) {
                        EntityUtil.setTurretState(entity, 4);
                        --Game.turretReserve;
                        break;
                    }
                    entity.respawn();
                }
                break;
            }
        }
    }
    
    static void updateProjectile(final Entity entity) {
        final int[] box = entity.getBodyBox();
        // No body box, or a box outside the visible area, means no hit test this frame.
        if (box == null) {
            return;
        }
        if (EntityUtil.isVisible(box)) {
            if (entity.owner == Game.hero) {
                // Hero projectiles hit the first turret that passes every test, then impact and
                // return, so one projectile damages at most one turret. The vertical test is
                // signed (turret Y minus projectile Y below 38400); the horizontal gap must be at
                // most 6144. Turrets in states 2 to 5 or paused are skipped.
                for (Entity other = Entity.entityLists[1]; other != null; other = other.next) {
                    if (other.type == 46) {
                        final int[] otherBox = other.getBodyBox();
                        if (other.posY - entity.posY < 38400 && EntityUtil.intersects(otherBox, box) && Util.abs(other.posX - entity.posX) <= 6144
                                && other.state != 3 && other.state != 2 && other.state != 4 && other.state != 5 && !other.paused) {
                            // The projectile's health is its damage. A surviving turret plays its
                            // hit state 3.
                            other.health -= entity.health;
                            if (other.health <= 0) {
                                EntityUtil.setTurretState(other, 2);
                            }
                            else {
                                EntityUtil.setTurretState(other, 3);
                            }
                            entity.impact(2);
                            return;
                        }
                    }
                }
            }
            else {
                final int[] heroBox = Game.hero.getBodyBox();
                if (heroBox == null) {
                    return;
                }
                // Enemy projectiles use the same signed vertical test against the hero. They
                // impact before the siege-mode immunity check, so a projectile is spent even
                // against a hero already in state 45 or 46.
                if (Game.hero.posY - entity.posY < 38400 && EntityUtil.intersects(heroBox, box)) {
                    entity.impact(2);
                    if (Game.siegeMode) {
                        if (Game.hero.state == 45 || Game.hero.state == 46) {
                            return;
                        }
                        // In siege mode damage is subtracted directly, with a flash and state 45.
                        // Otherwise the hero's receiveHit handles it.
                        Game.hero.health -= entity.health;
                        Game.heroHitFlash = 2;
                        Game.hero.changeState(45);
                    }
                    else {
                        Game.hero.receiveHit(entity.health);
                    }
                }
            }
        }
    }
    
    static void updateBoss(final Entity boss) {
        // start the cinematic once health drops to the configured percentage
        if(boss.params[3] != -1 && boss.params[3] != 65535
				&& boss.health * 100 <= boss.params[2] * boss.maxHealth)
		{
			// params[3] holds the cinematic (-1 and 65535 mean none) and params[2] the health
			// percentage. Example: maxHealth 400 with params[2] 50 fires at 200 or less. The
			// return skips all other boss logic this frame.
			Level.startCinematic(100, boss.params[4], boss.params[3], -1, -1);
			boss.endEncounter();
			return;
		}
        // at full health while idle, drop one point and start the encounter
        if (boss.health == boss.maxHealth && boss.state == 0) {
            // The one-point drop leaves health below maxHealth, so the encounter starts only once.
            --boss.health;
            boss.startEncounter();
        }
        // params[0] selects the boss kind. Kind 2 also runs updateRangedPattern and kind 1
        // updateMeleePattern, before the state machine.
        if (boss.params[0] == 2) {
            boss.updateRangedPattern();
        }
        else if (boss.params[0] == 1) {
            boss.updateMeleePattern();
        }
        final boolean finished = boss.animation.isFinished();
        // Bosses at 0 health or below die unless already dying (2) or finished (3).
        if (boss.health <= 0 && boss.state != 2 && boss.state != 3) {
            EntityUtil.setBossState(boss, 2);
        }
        // These timers count down only while positive and can overshoot below zero by one
        // frameDelta.
        if (boss.stateTimer > 0) {
            boss.stateTimer -= Game.frameDelta;
        }
        if (boss.actionTimer > 0) {
            boss.actionTimer -= Game.frameDelta;
        }
        if (boss.blockTimer > 0) {
            boss.blockTimer -= Game.frameDelta;
        }
        if (boss.hitCooldown > 0) {
            boss.hitCooldown -= Game.frameDelta;
        }
        // Locks on to this boss whenever no enemy is locked.
        if (Entity.lockedEnemy == null) {
            boss.lockOn(boss);
        }
        switch (boss.state) {
            case 1: {
                // Approach. Within 5400, a roll below 30 starts a wind-up (state 7) except for
                // kind 1; otherwise a strike (state 4), with a 500 block timer for kind 1. A
                // nonzero params[6] is then set to 3, which arms a dash.
                boss.moveTowards(Game.hero.posX, Game.hero.posY, 1);
                boss.updateMovement();
                final int roll = Util.random(0, 100);
                if (boss.isHeroWithin(5400)) {
                    if (roll < 30 && boss.params[0] != 1) {
                        EntityUtil.setBossState(boss, 7);
                    }
                    else {
                        EntityUtil.setBossState(boss, 4);
                        if (boss.params[0] == 1) {
                            boss.blockTimer = 500;
                        }
                    }
                    if (boss.params[6] != 0) {
                        boss.params[6] = 3;
                        break;
                    }
                    break;
                }
                else {
                    // In mid range (21600) with params[6] armed at 3, a roll below 30 dashes
                    // (state 10) and sets params[6] to 1; otherwise params[6] becomes 2. Either
                    // way the arm is spent.
                    if (boss.isHeroWithin(21600) && boss.params[6] == 3) {
                        if (roll < 30) {
                            EntityUtil.setBossState(boss, 10);
                            boss.params[6] = 1;
                            break;
                        }
                        boss.params[6] = 2;
                        break;
                    }
                    break;
                }
            }
            case 0: {
                // Idle by kind. Kind 1 waits out stateTimer and kinds 0 and 2 approach at once.
                // Kinds 3, 4, 6 and 5 act only when params[7] is armed at 1: they set it to 2 and
                // move toward the hero or start the sweep (state 20). Other kinds stay idle.
                switch (boss.params[0]) {
                    case 1: {
                        if (boss.stateTimer <= 0) {
                            EntityUtil.setBossState(boss, 1);
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 4:
                    case 6: {
                        if (boss.params[7] == 1) {
                            boss.params[7] = 2;
                            boss.moveTowards(Game.hero.posX, Game.hero.posY, 20);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (boss.params[7] == 1) {
                            boss.params[7] = 2;
                            EntityUtil.setBossState(boss, 20);
                            break;
                        }
                        break;
                    }
                    case 0:
                    case 2: {
                        EntityUtil.setBossState(boss, 1);
                        break;
                    }
                }
                break;
            }
            case 34: {
                // After the death or end animation, the encounter ends and the boss parks in state
                // 3, which this switch leaves alone.
                if (finished) {
                    boss.endEncounter();
                    EntityUtil.setBossState(boss, 3);
                    break;
                }
                break;
            }
            case 2: {
                if (finished) {
                    boss.endEncounter();
                    EntityUtil.setBossState(boss, 3);
                    break;
                }
                break;
            }
            case 8: {
                // Charge hit for 20, then state 9. On finish the boss rests in state 14 for 3000
                // when params[5] is 1, otherwise 6000.
                if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                    boss.hitHero(20, 20 * ((boss.facing == 1) ? 1 : -1), false);
                    EntityUtil.setBossState(boss, 9);
                }
                if (finished) 
                {
                	EntityUtil.setBossState(boss, 14);
                    boss.stateTimer = ((boss.params[5] == 1) ? 3000 : 6000);
                    break;
                }
                break;
            }
            case 12: {
                if (finished) {
                	EntityUtil.setBossState(boss, 15);
                    boss.stateTimer = ((boss.params[5] == 1) ? 3000 : 6000);
                    break;
                }
                break;
            }
            case 10: {
                // Dash wind-up leads to the dash (state 11) with 3000 of actionTimer.
                if (finished) {
                    EntityUtil.setBossState(boss, 11);
                    boss.actionTimer = 3000;
                    break;
                }
                break;
            }
            case 11: {
                // The dash tracks the hero. A hit deals 10 heavy and ends the dash; otherwise it
                // ends when actionTimer runs out.
                boss.moveTowards(Game.hero.posX, Game.hero.posY, 11);
                boss.updateMovement();
                if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                    boss.hitHero(10, 20 * ((boss.facing == 1) ? 1 : -1), true);
                    EntityUtil.setBossState(boss, 12);
                    boss.actionTimer = 0;
                }
                if (boss.actionTimer <= 0) {
                	EntityUtil.setBossState(boss, 12);
                    break;
                }
                break;
            }
            case 14: {
                // When the rest ends, the next state depends on kind: 1 taunts (27), 3, 4 and 6
                // retreat, 5 re-arms params[7] and idles, 0 and 2 idle. params[15] is cleared for
                // all kinds.
                if (boss.stateTimer <= 0) {
                    switch (boss.params[0]) {
                        case 1: {
                        	EntityUtil.setBossState(boss, 27);
                            break;
                        }
                        case 3:
                        case 4:
                        case 6: {
                            boss.retreat();
                            break;
                        }
                        case 5: {
                            boss.params[7] = 1;
                            EntityUtil.setBossState(boss, 0);
                            break;
                        }
                        case 0:
                        case 2: {
                        	EntityUtil.setBossState(boss, 0);
                            break;
                        }
                    }
                    boss.params[15] = 0;
                    break;
                }
                break;
            }
            case 15: {
                // Same as state 14 except that every kind other than 1 and 5 simply idles.
                if (boss.stateTimer <= 0) {
                    switch (boss.params[0]) {
                        case 1: {
                        	EntityUtil.setBossState(boss, 27);
                            break;
                        }
                        case 5: {
                            boss.params[7] = 1;
                            EntityUtil.setBossState(boss, 0);
                            break;
                        }
                        default: {
                        	EntityUtil.setBossState(boss, 0);
                            break;
                        }
                    }
                    boss.params[15] = 0;
                    break;
                }
                break;
            }
            case 16: {
                // Recovery. If stateTimer is still running and params[15] names a rest (2 for
                // state 15, 1 for state 14), the boss goes back to it. Otherwise it routes by
                // kind, and the remaining kinds with params[5] == 2 go to state 28.
                boss.updateMovement();
                if (finished) {
                    boss.resetHitCount();
                    if (boss.stateTimer > 0 && boss.params[15] != 0) {
                        switch (boss.params[15]) {
                            case 2: {
                            	EntityUtil.setBossState(boss, 15);
                                break;
                            }
                            case 1: {
                            	EntityUtil.setBossState(boss, 14);
                                break;
                            }
                        }
                    }
                    else {
                        switch (boss.params[0]) {
                            case 1: {
                            	EntityUtil.setBossState(boss, 27);
                                break;
                            }
                            case 3:
                            case 4:
                            case 6: {
                                boss.retreat();
                                break;
                            }
                            case 5: {
                                boss.params[7] = 1;
                            	EntityUtil.setBossState(boss, 0);
                                break;
                            }
                            default: {
                                if (boss.params[5] == 2) {
                                	EntityUtil.setBossState(boss, 28);
                                    break;
                                }
                                EntityUtil.setBossState(boss, 0);
                                break;
                            }
                        }
                    }
                    break;
                }
                break;
            }
            case 17: {
                if (finished) {
                    boss.resetHitCount();
                    switch (boss.params[0]) {
                        case 1: {
                            // Kind 1 returns to rest 15 only while time remains and params[15] is
                            // 2.
                            if (boss.stateTimer > 0 && boss.params[15] == 2) {
                               	EntityUtil.setBossState(boss, 15);
                                break;
                            }
                            EntityUtil.setBossState(boss, 27);
                            break;
                        }
                        case 3:
                        case 4:
                        case 6: {
                            boss.retreat();
                            break;
                        }
                        default: {
                            if (boss.params[5] == 2) {
                                EntityUtil.setBossState(boss, 28);
                                break;
                            }
                            if (boss.isHeroWithin(5400) && Util.random(0, 100) < 0)
                            {
                            	EntityUtil.setBossState(boss, 7);
                                break;
                            }
                            EntityUtil.setBossState(boss, 0);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 27: {
                if (finished) {
                	EntityUtil.setBossState(boss, 0);
                    break;
                }
                break;
            }
            case 7: {
                if (finished) {
                	EntityUtil.setBossState(boss, 8);
                    break;
                }
                break;
            }
            case 18: {
                if (finished) {
                	EntityUtil.setBossState(boss, 0);
                    break;
                }
                break;
            }
            case 19: {
                // Off-screen hold. While stateTimer runs, the boss stays 61440 (240 pixels) from
                // the hero on its current side. When the timer ends it approaches the edge and
                // moves toward the hero.
                if (boss.stateTimer <= 0) {
                    boss.approachEdge();
                    boss.moveTowards(Game.hero.posX, Game.hero.posY, 20);
                    break;
                }
                int offset = 61440;
                if (Game.hero.posX < boss.posX) {
                    boss.posX = Game.hero.posX + offset;
                    break;
                }
                boss.posX = Game.hero.posX - offset;
                break;
            }
            case 20: {
                switch (boss.params[0]) {
                    case 3:
                    case 4: {
                        // Sweep for kinds 3 and 4. While actionTimer runs the boss moves to the
                        // edge. Then it sweeps until stateTimer ends, hitting for 5 and moving to
                        // state 22 with params[7] 3. At the end kind 3 rests 6000 and kind 4
                        // retreats. Game.currentBoss follows the sweeping boss.
                        if (boss.actionTimer <= 0) {
                            if (boss.stateTimer <= 0) {
                                switch (boss.params[0]) {
                                    case 3: {
                                    	EntityUtil.setBossState(boss, 14);
                                        boss.stateTimer = 6000;
                                        break;
                                    }
                                    case 4: {
                                        boss.retreat();
                                        break;
                                    }
                                }
                                break;
                            }
                            boss.updateMovement();
                            Game.currentBoss = boss;
                            if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                                boss.hitHero(5, 20 * ((boss.facing == 1) ? 1 : -1), false);
                                EntityUtil.setBossState(boss, 22);
                                boss.params[7] = 3;
                            }
                            break;
                        }
                        else {
                            boss.approachEdge();
                            Game.currentBoss = boss;
                            break;
                        }
                    }
                    case 2: {
                        if (boss.actionTimer <= 0) {
                            if (boss.stateTimer <= 0) {
                                // For kind 2, params[7] at 4 retreats and sets it to 2; otherwise
                                // the boss rests 6000 and sets params[7] to 3.
                                if (boss.params[7] == 4) {
                                    boss.params[7] = 2;
                                    boss.retreat();
                                }
                                else {
                                	EntityUtil.setBossState(boss, 14);
                                    boss.stateTimer = 6000;
                                    boss.params[7] = 3;
                                }
                                break;
                            }
                            boss.updateMovement();
                            Game.currentBoss = boss;
                            if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                                boss.hitHero(5, 20 * ((boss.facing == 1) ? 1 : -1), false);
                                EntityUtil.setBossState(boss, 22);
                                boss.params[7] = 3;
                            }
                            break;
                        }
                        else {
                            boss.approachEdge();
                            Game.currentBoss = boss;
                            break;
                        }
                    }
                    case 5: {
                        boss.moveTowards(Game.hero.posX, Game.hero.posY, 20);
                        boss.updateMovement();
                        Game.currentBoss = boss;
                        // Kind 5's sweep kills outright on contact: hero health 0, hero state 2,
                        // boss idles.
                        if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                            Game.hero.health = 0;
                            Game.hero.changeState(2);
                            EntityUtil.setBossState(boss, 0);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (boss.actionTimer <= 0) {
                            if (boss.stateTimer <= 0) {
                                // Kind 6 retreats while params[10] is above 0 and otherwise resets
                                // to phase 0, both when the sweep time ends and after its
                                // follow-up strike.
                                if (boss.params[10] > 0) {
                                    boss.retreat();
                                    break;
                                }
                                boss.setPhase(0);
                                break;
                            }
                            else {
                                boss.updateMovement();
                                Game.currentBoss = boss;
                                if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                                    boss.hitHero(5, 20 * ((boss.facing == 1) ? 1 : -1), false);
                                    EntityUtil.setBossState(boss, 22);
                                    boss.params[7] = 3;
                                    break;
                                }
                                break;
                            }
                        }
                        else {
                            boss.approachEdge();
                            Game.currentBoss = boss;
                            break;
                        }
                    }
                }
                break;
            }
            case 21: {
                switch (boss.params[0]) {
                    case 2:
                    case 3:
                    case 4:
                    case 6: {
                        // Kinds 2, 3, 4 and 6 keep moving while stateTimer runs and they stay
                        // within 10240 of the visible 122880-unit window. Leaving it or running
                        // out of time starts the off-screen hold (19) for 2000.
                        final int scrollX = Camera.getScrollX(1) << 8;
                        if (boss.stateTimer > 0 && boss.posX > scrollX - 10240 && boss.posX < scrollX + 122880 + 10240) {
                            boss.updateMovement();
                            break;
                        }
                        EntityUtil.setBossState(boss, 19);
                        boss.stateTimer = 2000;
                        break;
                    }
                }
                break;
            }
            case 22: {
                // Strike, then state 23, then a heavy follow-up in state 24; both strikes deal 10.
                if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                    boss.hitHero(10, 20 * ((boss.facing == 1) ? 1 : -1), false);
                }
                if (finished) {
                    EntityUtil.setBossState(boss, 23);
                    break;
                }
                break;
            }
            case 25: {
                // Leads into the quake state with 10000 of timer.
                if (finished) {
                    EntityUtil.setBossState(boss, 26);
                    boss.stateTimer = 10000;
                    break;
                }
                break;
            }
            case 13: {
                boss.updateMovement();
                if (finished) {
                	EntityUtil.setBossState(boss, 4);
                    break;
                }
                break;
            }
            case 23: {
                if (finished) {
                	EntityUtil.setBossState(boss, 24);
                    break;
                }
                break;
            }
            case 24: {
                if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                    boss.hitHero(10, 20 * ((boss.facing == 1) ? 1 : -1), true);
                }
                if (finished) {
                    switch (boss.params[0]) {

                        case 3:
                        case 4: {
                            boss.retreat();
                            break;
                        }
                        case 6: {
                            if (boss.params[10] > 0) {
                                boss.retreat();
                                break;
                            }
                            boss.setPhase(0);
                            break;
                        }
                        default: {
                            EntityUtil.setBossState(boss, 0);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 26: {
                // When the quake ends the boss rests in state 15, with a 3000 or 6000 timer chosen
                // by params[5], and summons once if params[16] is 1.
                if (boss.stateTimer <= 0) {
                	EntityUtil.setBossState(boss, 15);
                    boss.stateTimer = ((boss.params[5] == 1) ? 3000 : 6000);
                    if (boss.params[16] == 1) {
                        boss.summonMinions();
                        break;
                    }
                    break;
                } else {
                    // While it lasts the screen shakes. A hero outside the zone takes 5 heavy
                    // every update, with no canHit check. A hero inside it is spared, but a
                    // summoning boss then calls summonMinions on every update.
                    Level.shake(5, 10);
                    if (!Game.hero.inZone) {
                        boss.hitHero(5, 20 * ((boss.facing == 1) ? 1 : -1), true);
                        break;
                    }
                    if (boss.params[16] == 1) {
                        boss.summonMinions();
                        break;
                    }
                        
                    break;
                }
            }

            case 35: {
                // params[17] makes the hero penalty (state 64, minus 10 health) happen once.
                if (boss.params[17] == 0) {
                    boss.params[17] = 1;
                    Game.hero.changeState(64);
                    Game.hero.health -= 10;
                }
                if (finished) {
                    // On finish the boss comes back at 11% of max (for example 55 of 500), sets
                    // params[5] to 1 for the shorter 3000 rests, re-arms params[6..8] at 3 and
                    // idles.
                    boss.params[5] = 1;

                    boss.health = 11 * boss.maxHealth / 100;
                    boss.params[6] = 3;
                    boss.params[7] = 3;
                    boss.params[8] = 3;
                    EntityUtil.setBossState(boss, 0);
                    break;
                }
                break;
            }
            case 6: {
                // Strike combo: state 4 leads to 5, and 5 to 6, while the hero stays within 5400.
                // Each step hits for 10 when canHit allows. Breaking off sends kind 1 to its taunt
                // (27) and others to idle.
                if (boss.canHit()) {
                    if (EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                        boss.hitHero(10, 20 * ((boss.facing == 1) ? 1 : -1), false);
                    }
                }
                if (finished) {
                    if (boss.params[0] == 1) {
                    	EntityUtil.setBossState(boss, 27);
                        break;
                    }
                   	EntityUtil.setBossState(boss, 0);
                    break;
                }
                break;
            }
            case 5: {
                if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                    boss.hitHero(10, 20 * ((boss.facing == 1) ? 1 : -1), false);
                }
                if (finished) {
                    if (boss.isHeroWithin(5400)) {
                    	EntityUtil.setBossState(boss, 6);
                        break;
                    }
                    if (boss.params[0] == 1) {
                    	EntityUtil.setBossState(boss, 27);
                        break;
                    }
                    EntityUtil.setBossState(boss, 0);
                    break;
                }
                break;
            }
            case 4: {
            	if (boss.canHit() && EntityUtil.intersects(boss.getAttackBox(), Game.hero.getBodyBox())) {
                    boss.hitHero(10, 20 * ((boss.facing == 1) ? 1 : -1), false);
                }
                if (finished) {
                    if (boss.isHeroWithin(5400)) {
                        EntityUtil.setBossState(boss, 5);
                        break;
                    }
                    if (boss.params[0] == 1) {
                        EntityUtil.setBossState(boss, 27);
                        break;
                    }
                    EntityUtil.setBossState(boss, 0);
                    break;
                }
                break;
            }
        }
        // play the attack sound when the animation reaches one of its sound frames
        switch (boss.animation.getAnimationId()) {
            case 20: {
                // Entity.lastSoundFrame holds the frame from the previous call, so a sound plays
                // only on the call where the mark is first reached. Animation 20 has marks at 1,
                // 14 and 38; animation 9 at 2.
                if ((Entity.lastSoundFrame < 14 && Game.isFrame(boss.animation, 14))
                        || (Entity.lastSoundFrame < 38 && Game.isFrame(boss.animation, 38))) {
                    Sound.playSound(0, 18, false);
                    break;
                }
                if (Entity.lastSoundFrame < 1 && Game.isFrame(boss.animation, 1)) {
                    Sound.playSound(0, 18, false);
                    break;
                }
                break;
            }
            case 9: {
                if (Entity.lastSoundFrame < 2 && Game.isFrame(boss.animation, 2)) {
                    Sound.playSound(0, 18, false);
                    break;
                }
                break;
            }
        }
        // Updated for every animation, so a looping animation whose frame drops back re-arms its
        // sound marks.
        Entity.lastSoundFrame = boss.animation.getFrame();
    }
    
    static void applyDamage(final Entity entity, final int amount) 
    {
        // Only an entity in state 0 takes damage here.
        if (entity.state != 0) 
        {
            return;
        }
        entity.health -= amount;
        final int percent;
        // percent is integer 100 * health / maxHealth, so maxHealth must not be 0. At 0% or below
        // the damage stage becomes 2.
        if ((percent = 100 * entity.health / entity.maxHealth) <= 0) 
        {
        	EntityEvents.setDamageStage(entity, 2);
            EntityEvents.refreshState(entity, entity.state);
        } 
        else 
        {
            // Stages in params[13] advance by at most one per call: 0 to 1 at 66% or below (when
            // params[10] >= 0), 1 to 2 at 33% or below (when params[11] >= 0). Example: maxHealth
            // 300 hit from full by 250 leaves 16% but only moves the stage from 0 to 1; the next
            // hit makes it 2.
            if (entity.params[11] >= 0 && entity.params[13] == 1 && percent <= 33) 
            {
                entity.params[13] = 2;
                EntityEvents.refreshState(entity, entity.state);
            } 
            else if (entity.params[10] >= 0 && entity.params[13] == 0 && percent <= 66) 
            {
                entity.params[13] = 1;
                EntityEvents.refreshState(entity, entity.state);
            }
            // After any stage change, refreshState runs again with the damage stage set to 1.
            EntityEvents.setDamageStage(entity, 1);
            EntityEvents.refreshState(entity, entity.state);
        }
    }
    
    static void hitEnemiesInRange(final Entity entity) {
        final int[] attackBox = entity.getAttackBox();
        for (Entity enemy = Entity.enemyListHead; enemy != null; enemy = enemy.nextEnemy) {
            // Skips enemies that are inactive, disabled or already at 0 health or below. Every
            // other enemy in the list can be hit by one call.
            if (enemy == null || enemy.type != 45 || enemy.inactive || enemy.disabled || enemy.health <= 0) {
                continue;
            }
            // Only enemies within 9600 units (37.5 pixels) vertically are tested, so depth lanes
            // are kept apart.
            if (MathUtil.abs(enemy.posY - entity.posY) > 9600) {
                continue;
            }
            if (EntityUtil.intersects(enemy.getBodyBox(), attackBox)) {
                // Damage comes from the attacker's params[2], with hit type 0.
                enemy.takeDamage(entity.params[2], enemy.getKnockDirection(), 0);
            }
        }
    }
    
    static void updateTrigger(final Entity entity) {
        // Trigger kinds 6, 7 and 8 do nothing here, and the rest need flag 0x1000 to be active.
        if (entity.params[0] != 6 && entity.params[0] != 7 && entity.params[0] != 8) {
            if ((entity.flags & 0x1000) == 0x0) {
                return;
            }
            int checkX = 0;
            int checkY = 0;
            final Entity anchor = entity.getAnchor();
            if (anchor != null) {
                // An anchored trigger centers on its anchor. params[1] and params[2] are the width
                // and height in pixels, halved and shifted into position units. Example: width 64
                // gives 32 << 8 = 8192.
                entity.posX = anchor.posX - (entity.params[1] >> 1 << 8);
                entity.posY = anchor.posY - (entity.params[2] >> 1 << 8);
                if (entity.params[11] > 0) {
                    final Entity area = getTriggerArea(entity);
                    // A polygon area is translated so that its first vertex matches the trigger's
                    // new position.
                    final int shiftX = entity.posX - area.polygon[0];
                    final int shiftY = entity.posY - area.polygon[1];
                    for (int length = area.polygon.length, i = 0; i < length; i += 2) {
                        area.polygon[i] += shiftX;
                        area.polygon[i + 1] += shiftY;
                    }
                }
                else {
                    // A rectangle area is rebuilt around the anchor.
                    entity.area[0] = anchor.posX - (entity.params[1] >> 1 << 8);
                    entity.area[1] = anchor.posY - (entity.params[2] >> 1 << 8);
                    entity.area[2] = anchor.posX + (entity.params[1] >> 1 << 8);
                    entity.area[3] = anchor.posY + (entity.params[2] >> 1 << 8);
                }
            }
            if (entity.params[4] > 0) {
                // With params[4] > 0 another entity is watched. If it cannot be found, the test
                // point stays (0, 0).
                final Entity watched = entity.getWatchedEntity();
                if (watched != null) {
                    checkX = watched.posX;
                    checkY = watched.posY;
                    // With params[12] == 1, an airborne watched entity or hero does not count.
                    if (entity.params[12] == 1 && watched.height > 0) {
                        return;
                    }
                }
            }
            else {
                checkX = Game.hero.posX;
                checkY = Game.hero.posY;
                if (entity.params[12] == 1 && Game.hero.height > 0) {
                    return;
                }
            }
            if (entity.params[11] > 0) {
                final Entity area = getTriggerArea(entity);
                // The polygon test checks the bounds first and then the polygon. Outside it, bit
                // 0x4000 is cleared through the mask 0xFFFFBFFF.
                if (!EntityUtil.inBounds(checkX, checkY, area.bounds) || !EntityUtil.inPolygon(checkX, checkY, area.polygon)) {
                	entity.flags &= 0xFFFFBFFF;
                    return;
                }
                if (entity.params[12] == 1 && Game.hero.height > 0) {
                    Util.log("over ground poly");
                	entity.flags &= 0xFFFFBFFF;
                    return;
                }
            }
            else if (checkX < entity.area[0] || checkX > entity.area[2] || checkY < entity.area[1] || checkY > entity.area[3]) {
            	entity.onLeave();
                return;
            }
            // Activation is blocked in scene modes 1 and 2. Triggers that watch the hero need a
            // living hero; triggers watching another entity fire even if the hero is dead.
            if (Game.sceneMode != 2 && Game.sceneMode != 1) {
                if (entity.params[4] <= 0 && Game.hero.health <= 0) {
                    Util.log("Dead hero cannot activate a trigger!");
                }
                else {
                	EntityUtil.activateTrigger(entity);
                }
            }
        }
    }
    
    static void checkHeroHit(final Entity entity) {
        final int[] box = entity.getBodyBox();
        // No hit test unless the body box is visible, and only within 9600 units vertically.
        if (!EntityUtil.isVisible(box)) {
            return;
        }
        if (MathUtil.abs(Game.hero.posY - entity.posY) >= 9600) {
            return;
        }
        if (EntityUtil.intersects(Game.hero.getBodyBox(), box)) {
            // Shots owned by kind-18 enemies are consumed (type -1) on hitting the hero. Others
            // stay and can hit again on later calls. Damage comes from params[0], and owner must
            // not be null.
            if (entity.owner.type == 45 && entity.owner.params[45] == 18) {
                entity.type = -1;
                Game.hero.receiveHit(entity.params[0]);
            }
            else {
                Game.hero.receiveHit(entity.params[0]);
            }
        }
    }
    
    public static Entity getTriggerArea(final Entity entity) {
        // The area is looked up once by the id in params[11] and cached. A failed lookup leaves it
        // null and is retried on every call; callers here use the result without a null check.
        if (entity.triggerArea == null) {
            entity.triggerArea = EntityUtil.findById(entity.params[11]);
        }
        return entity.triggerArea;
    }
    
    static boolean isProcessable(final Entity entity) {
        boolean result;
        // result is true for types other than 44 and -8 that are not pausable. The returned value
        // is result when invertProcessing is set and its negation otherwise.
        if (entity.type != 44 && entity.type != -8 && !entity.isPausable()) {
            result = true;
        }
        else {
            result = false;
        }
        return Entity.invertProcessing ? result : (!result);
    }
    
    public static String getDisplayName(final Entity entity) {
        // Enemies take their name from text entry 80 + params[2], and types 49, 50 and 51 use
        // entries 88, 89 and 90. Any other type returns an empty string.
        String s = "";
        switch (entity.type) {
            case 45: {
                s = MathUtil.getText(80 + entity.params[2]);
                break;
            }
            case 49: {
                s = MathUtil.getText(88);
                break;
            }
            case 50: {
                s = MathUtil.getText(89);
                break;
            }
            case 51: {
                s = MathUtil.getText(90);
                break;
            }
        }
        return s;
    }
}
