/**
 * Manages game actors from level load to removal. It loads the shared sprite and frame sets for a
 * level, gives each actor a sprite and starting state by type, keeps actors in seven sorted doubly
 * linked buckets plus a separate singly linked draw list, and steps, moves, hit-checks and draws
 * them each frame. initLevelArrays must run before loadSprite and loadSpriteSet because it
 * allocates the arrays they fill, and releaseSprites nulls those arrays again. Actors enter
 * buckets through createFromData, linkIntoList or acquireEffect and leave through unlink;
 * updateFrame steps every bucket except 4 and then runs the global updates, while renderFrame
 * walks the draw list ordered by insertEffect. Positions are fixed point with 8 fractional bits,
 * turned into pixels by adding 128 and shifting right by 8, so 5000 becomes 5128 >> 8 = 20.
 */
class ObjectLogic
{
    /**
     * Fills Actor.spriteSets[spriteIndex] once per level when that slot is flagged as needed and
     * is not yet ready. It indexes spriteNeeded, spriteReady and spriteParams, so initLevelArrays
     * must have allocated them since the last releaseSprites. Slot 31 also builds the battle
     * effect animator that renderFrame draws.
     */
    static void loadSprite(int spriteIndex)
    {
        // Slots 1 and 2 reuse already loaded sprites when those are available.
        if (!EventCodes.activeFlags[spriteIndex]) return;

        if (Actor.spriteNeeded[spriteIndex] && !Actor.spriteReady[spriteIndex])
        {
            // The aliased slots return before spriteReady is set, so every later call repeats this
            // check and copies the table reference again. releaseSprites only nulls slots 1 and 2,
            // so these shared references are dropped without being released.
            if (spriteIndex == 1 && GameState.spriteTable[9] != null)
            {
                Actor.spriteSets[spriteIndex] = GameState.spriteTable[9];
                return;
            }
            if (spriteIndex == 2 && GameState.spriteTable[4] != null)
            {
                Actor.spriteSets[spriteIndex] = GameState.spriteTable[4];
                return;
            }
            Actor.spriteSets[spriteIndex] = MathUtil.createSprite(
                spriteIndex,
                Actor.spriteParams[spriteIndex],
                GameState.isSpriteEnabled(spriteIndex),
                GameState.isSpriteEnabled(spriteIndex));
            // Marking the slot ready stops it being rebuilt on later calls until initLevelArrays
            // allocates fresh flags.
            Actor.spriteReady[spriteIndex] = true;
        }

        // initLevelArrays marks slot 31 as needed only when powerLevel is above zero, so this
        // guard matches it. Each call with index 31 builds a fresh animator at (240, 180), the
        // middle of the 480 by 360 area that renderFrame clears. It starts on animation 1, and
        // renderFrame moves it to animation 0 once animation 1 finishes.
        if (GameState.powerLevel > 0 && Actor.spriteSets[31] != null && spriteIndex == 31)
        {
            Actor.effectSprite2 = new Animator(Actor.spriteSets[31], 240, 180);
            Actor.effectSprite2.setAnim(1, 1);
        }
    }

    /**
     * Writes facing into bit 0 of flags, inverted when the actor is not in its active state.
     * Active with facing 1, or inactive with facing 0, sets the bit; the other two pairs clear it.
     * Any other facing value, such as the -1 given to type 48, leaves the bit unchanged. The low
     * four flag bits are then copied into the sprite's flip flags.
     */
    public static void updateFacingBit(Actor entry)
    {
        var active = entry.isActiveState() ? 1 : 0;
        if ((active != 0 && entry.facing == 0) || (active == 0 && entry.facing == 1))
            entry.flags &= -2;
        else
        if ((active != 0 && entry.facing == 1) || (active == 0 && entry.facing == 0))
            entry.flags |= 1;
        // An actor without a sprite only has its flags changed; its flip flags are set by a later
        // call that finds a sprite.
        if (entry.sprite != null)
            entry.sprite.flipFlags = entry.flags & 15;
    }

    /**
     * Inverse of updateFacingBit: bit 0 is read back into facing with the same inversion for
     * inactive actors, so facing ends as 0 or 1. For example, flags of 5 give an active actor
     * facing 1 and an inactive one facing 0.
     */
    public static void syncFacingFromBit(Actor entry)
    {
        if (entry.isActiveState())
            entry.facing = ((entry.flags & 1) == 0) ? 0 : 1;
        else
            entry.facing = ((entry.flags & 1) == 0) ? 1 : 0;
        // The player's facing is also copied into GameState.lastFacing each time the player's bit
        // is read back.
        if (entry == GameState.player)
            GameState.lastFacing = GameState.player.facing;
        if (entry.sprite != null)
            entry.sprite.flipFlags = entry.flags & 15;
    }

    /**
     * Returns true for any alerted actor and for a type 45 actor in state 25; every other case,
     * including type 45 in other states, returns false.
     */
    static boolean isDisabled(Actor entry)
    {
        if (entry.alerted) return true;
        if (entry.type == 45)
        {
            switch (entry.state)
            {
                case 25: return true;
                default: break;
            }
        }
        return false;
    }

    /**
     * Gives a newly started actor its sprite and first state according to its type. Types 21, 22,
     * 25 and 27, and type 23 after its target link, break out of the switch into the shared setup
     * at the end. Every other listed type returns from its own case, and unknown types return with
     * no sprite. Most cases build a sprite only when none exists, so a repeat call through
     * updateList keeps the existing animator. Types 26, 28, 44 and 45 still reset state, position
     * or stats on every call.
     */
    static void startAnimation(Actor entry)
    {
        ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation + "  m_sprite:" + entry.spriteIndex);
        // Both pending flags are cleared first, so they are reset even for types the switch
        // ignores.
        entry.disabled = false;
        entry.animPending = false;
        switch (entry.type)
        {
            case 21:
            case 22:
            case 25:
            case 27:
                break;

            case 23:
                // params[15] holds an entity id. A positive id makes that entity the target, and a
                // type 21 target gets this actor as its owner, which links the two both ways.
                if (entry.params[15] > 0)
                {
                    entry.target = EntityLogic.findFirstEntity(entry.params[15]);
                    if (entry.target != null && entry.target.type == 21)
                        entry.target.owner = entry;
                }
                break;

            case 24:
                // Type 24 takes its sprite straight from spriteSets by spriteIndex, with no bank
                // decoding, and starts through applySpriteAnim and setStateJump rather than a
                // plain setAnim.
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.spriteSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.applySpriteAnim(entry.animation, -1);
                    entry.setStateJump(0);
                    entry.getHitBox();
                }
                return;

            case 26:
            {
                if (entry.sprite == null)
                {
                    // spriteIndex packs a bank in its top 4 bits and a slot in the low 28 bits
                    // (268435455 is 0x0FFFFFFF). Bank 0 reads Actor.spriteSets and bank 1 reads
                    // GameState.spriteTable; for example, 0x10000005 gives bank 1, slot 5. Any
                    // other bank leaves the sprite null, so setAnim below needs bank 0 or 1.
                    var bank = (entry.spriteIndex & 0xf0000000) >>> 28;
                    var slot = entry.spriteIndex & 268435455;
                    if (bank == 0)
                    {
                        ImageEffects.logMessage(slot + " Object: " + entry.entityId);
                        entry.sprite = new Animator(Actor.spriteSets[slot], entry.x, entry.y);
                    }
                    else
                    if (bank == 1)
                    {
                        entry.sprite = new Animator(GameState.spriteTable[slot], entry.x, entry.y);
                    }
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.sprite.setAnim(entry.animation, -1);
                    entry.getHitBox();
                }
                // State, timer and position are reset on every call, even when the sprite already
                // existed.
                entry.state = 1;
                entry.timer  = entry.params[4];
                // frameX is the current frame's left offset and rightEdge its right offset, both
                // relative to the actor's position. The start x below uses them to keep the whole
                // frame outside the screen.
                var frameX = entry.sprite.getSprite().getFrameX(entry.sprite.getFrame());
                var rightEdge = entry.sprite.getSprite().getFrameWidth(entry.sprite.getFrame()) + frameX;
                // Start just outside the left or right screen edge.
                entry.x = (entry.params[2] == 1) ? (0) - GameState.absValue(rightEdge) : (480) + GameState.absValue(frameX);
                // y is posY rounded to whole pixels plus a random spread of up to params[1]. For
                // example, posY 25600 and params[1] 40 give 100 plus randomBetween(0, 40).
                // syncWorldPos runs only after both x and y are set.
                entry.y = (((entry.posY) + 128) >> 8) + GameState.randomBetween(0, entry.params[1]);
                entry.syncWorldPos();
                return;
            }

            case 28:
            {
                // Type 28 gives the actor no sprite of its own. It creates up to three shared page
                // animators in Actor.pageSprites, using the same bank and slot split as type 26.
                var bank = (entry.spriteIndex & 0xf0000000) >>> 28;
                var slot = entry.spriteIndex & 268435455;
                // Fill the free page sprite slots.
                for (var page = 0; page < 3; page++)
                {
                    // Occupied pages are kept, so a repeat call only refills pages that are still
                    // null and leaves the table rows of the others untouched.
                    if (Actor.pageSprites[page] != null)
                        continue;
                    if (bank == 0)
                    {
                        ImageEffects.logMessage(slot + " Object: " + entry.entityId);
                        Actor.pageSprites[page] = new Animator(Actor.spriteSets[slot], entry.x, entry.y);
                    }
                    else
                    if (bank == 1)
                    {
                        Actor.pageSprites[page] = new Animator(GameState.spriteTable[slot], entry.x, entry.y);
                    }
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    Actor.pageSprites[page].setAnim(entry.animation, 1);
                    entry.getHitBox();
                    if (Actor.pageSprites[page] == null)
                        ImageEffects.logMessage("animationPlayers[i] null---- ");
                    if (Actor.pageSprites[page].getSprite() == null)
                        ImageEffects.logMessage("animationPlayers[i].GetSprite() null---- ");
                    var frameHeight = Actor.pageSprites[page].getSprite().getFrameHeight(Actor.pageSprites[page].getFrame());
                    // The shift binds looser than the additions, so the whole pixel sum is turned
                    // into fixed point: a random x across the 480 pixel width, measured from the
                    // view's left anchor. For example, anchor 1000 and a random 200 give 1200 << 8
                    // = 307200.
                    Actor.pageTables[page][0] = (0) + Animator.getAnchorX(1) - (0) + GameState.randomBetween(0, 480) << 8;
                    // y places the page one frame height above the view's top anchor, so it starts
                    // just out of sight.
                    Actor.pageTables[page][1] = (0) + Animator.getAnchorY(1) - (0) - frameHeight << 8;
                    // Only page 0 starts with its third table value set to 1.
                    Actor.pageTables[page][2] = (page == 0) ? 1 : 0;
                }
                // currentPart, state, timer and a random cooldown between 500 and 800 are reset on
                // every call.
                Actor.currentPart = 0;
                entry.state = 0;
                entry.timer  = entry.params[0];
                entry.cooldown = GameState.randomBetween(500, 800);
                return;
            }

            case 29:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.spriteSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("FRAG_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.sprite.setAnim(entry.animation, 1);
                    entry.getHitBox();
                }
                return;

            // Types 43 to 51 take their sprite from Actor.frameSets, which loadSpriteSet fills,
            // instead of spriteSets, so that set must be loaded before these actors start.
            case 43:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation + "  m_sprite:" + entry.spriteIndex);
                    entry.applySpriteAnim(entry.animation, -1);
                    entry.enterState(0);
                    entry.getHitBox();
                }
                return;

            case 44:
                // The hero case resets the shared anchor values to -1 and clears gameOver on every
                // call. An existing sprite is reused, but the animation, history and summon are
                // restarted each time.
                entry.facing = 1;
                Actor.anchorX = -1;
                Actor.anchorY = -1;
                Actor.gameOver = false;
                if (entry.sprite == null)
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                entry.applySpriteAnim(entry.animation, -1);
                if (entry.effectSprite == null)
                    entry.effectSprite = new Animator();
                entry.initHistory();
                entry.getHitBox();
                ImageEffects.logMessage("Hero's m_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                entry.spawnSummon();
                return;

            case 45:
                if (entry.sprite == null)
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                // The three stat steps must run in this order: base values, then values derived
                // from the spec, then per-actor overrides, so that an override replaces either of
                // the others.
                loadBaseStats(entry);
                updateDerivedStats(entry);
                applyStatOverrides(entry);
                entry.playAnim(entry.animation, -1);
                // Health and maxHealth both take params[22], the value computed by
                // updateDerivedStats or replaced by an override.
                entry.maxHealth = (entry.health = entry.params[22]);
                entry.getHitBox();
                entry.state     = 0;
                entry.timer      = 500;
                entry.pathStatus = -1;
                // A positive params[54] must name an existing entity, because the result becomes
                // the target and immediately gets this actor as its owner.
                if (entry.params[54] > 0)
                {
                    entry.target = EntityLogic.findFirstEntity(entry.params[54]);
                    entry.target.owner = entry;
                }
                return;

            case 46:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.applySpriteAnim(entry.animation, -1);
                    EntityLogic.setState(entry, 0);
                    entry.health = 100;
                    entry.maxHealth = 100;
                    // attackTimer starts at a random value between params[3] and twice params[3];
                    // for example, 300 gives 300 to 600.
                    entry.attackTimer = ImageEffects.randomRange(entry.params[3], entry.params[3] << 1);
                    entry.getHitBox();
                }
                return;

            case 47:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.sprite.setAnim(entry.animation, -1);
                    entry.changeState(0);
                    // Type 47 starts with 10 health and no attack delay, against 100 health for
                    // type 46.
                    entry.health = 10;
                    entry.maxHealth = 10;
                    entry.attackTimer = 0;
                    entry.getHitBox();
                }
                return;

            case 48:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.sprite.setAnim(entry.animation, -1);
                    // A facing of -1 matches neither branch in updateFacingBit, so the flip bit
                    // stays as it was until facing is set to 0 or 1.
                    entry.facing = -1;
                    entry.setState(0);
                    entry.getHitBox();
                }
                return;

            case 49:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.applySpriteAnim(entry.animation, -1);
                    EntityLogic.setMinotaurState(entry, 0);
                    entry.getHitBox();
                }
                return;

            case 50:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.applySpriteAnim(entry.animation, -1);
                    entry.initState(0);
                    entry.getHitBox();
                }
                return;

            case 51:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(Actor.frameSets[entry.spriteIndex], entry.x, entry.y);
                    ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
                    entry.applySpriteAnim(entry.animation, -1);
                    ObjectUpdater.setPhase(entry, 0);
                    entry.getHitBox();
                }
                return;

            case -2:
                // Setting pendingEvent to -1 changes the value that stepList passes to isTargetOf
                // on the frames that follow.
                GameState.pendingEvent = -1;
                return;

            case -3:
                if (entry.sprite != null)
                    return;
                // A type -3 actor gets a sprite, borrowed from its owner, only when the owner is
                // type 45 with params[45] equal to 18. Otherwise it stays without a sprite and the
                // next call tries again. owner must be set before this runs.
                if (entry.owner.type == 45 && entry.owner.params[45] == 18)
                {
                    entry.sprite = new Animator(entry.owner.sprite.getSprite(), entry.x, entry.y);
                    entry.applySpriteAnim(Actor.defaultValues[0], 1);
                }
                return;

            case -5:
                if (entry.sprite == null)
                {
                    // Type -5 shares its owner's sprite data, so both owner and owner.sprite must
                    // be set.
                    entry.sprite = new Animator(entry.owner.sprite.getSprite(), entry.x, entry.y);
                    entry.sprite.setAnim(entry.animation, -1);
                    entry.getHitBox();
                }
                return;

            case -7:
            {
                if (entry.sprite != null)
                    return;
                // Uses the same bank and slot decoding as type 26, but no hit box is computed for
                // type -7.
                var bank = (entry.spriteIndex & 0xf0000000) >>> 28;
                var slot =  entry.spriteIndex & 0xfffffff;
                if (bank == 0)
                {
                    ImageEffects.logMessage(slot + " Object: " + entry.entityId);
                    entry.sprite = new Animator(Actor.spriteSets[slot], entry.x, entry.y);
                }
                else
                if (bank == 1)
                    entry.sprite = new Animator(GameState.spriteTable[slot], entry.x, entry.y);
                entry.sprite.setAnim(entry.animation, -1);
                return;
            }

            case -9:
                if (entry.sprite == null)
                {
                    // Types -9 and -12 both draw from GameState.spriteTable[13]; type -12 is also
                    // marked removed as soon as its sprite is made.
                    entry.sprite = new Animator(GameState.spriteTable[13], entry.x, entry.y);
                    entry.sprite.setAnim(entry.animation, -1);
                    entry.getHitBox();
                }
                return;

            case -10:
                if (entry.sprite == null)
                {
                    // Effects owned by the player use spriteSets[27] with 1 as setAnim's second
                    // argument; all other owners lend their own sprite data and use -1.
                    if (entry.owner == GameState.player)
                    {
                        entry.sprite = new Animator(Actor.spriteSets[27], entry.x, entry.y);
                        entry.sprite.setAnim(entry.animation, 1);
                    }
                    else
                    {
                        entry.sprite = new Animator(entry.owner.sprite.getSprite(), entry.x, entry.y);
                        entry.sprite.setAnim(entry.animation, -1);
                    }
                    entry.getHitBox();
                }
                return;

            case -12:
                if (entry.sprite == null)
                {
                    entry.sprite = new Animator(GameState.spriteTable[13], entry.x, entry.y);
                    entry.sprite.setAnim(0, 1);
                    entry.removed = true;
                }
                return;

            default:
                return;
        }
        // Shared sprite setup for types 21, 22, 23, 25 and 27.
        if (entry.sprite == null)
        {
            var bank = (entry.spriteIndex & 0xf0000000) >>> 28;
            var slot = entry.spriteIndex & 268435455;
            // Decoding matches type 26, so a bank other than 0 or 1 leaves the sprite null for the
            // setAnim call below.
            if (bank == 0)
            {
                ImageEffects.logMessage(slot + " Object: " + entry.entityId);
                entry.sprite = new Animator(Actor.spriteSets[slot], entry.x, entry.y);
            }
            else
            if (bank == 1)
            {
                entry.sprite = new Animator(GameState.spriteTable[slot], entry.x, entry.y);
            }
            ImageEffects.logMessage("M_uniqueID : " + entry.entityId + "  anim: " + entry.animation);
            entry.sprite.setAnim(entry.animation, -1);
            entry.getHitBox();
        }
    }

    /**
     * Fills params 21 to 34 and kind from the spec found by params[46]. Above index 1, health
     * grows by half the base per index step, the next two stats by 2 per step, and kind by a third
     * of its base per step. params[3] becomes the actor's facing when the actor stands left of the
     * player, and 0 otherwise.
     */
    public static void updateDerivedStats(Actor entry)
    {
        // Copies the spec stats, scaled up by the entry's index.
        var spec = Actor.findActorById(entry.params[46], 4);
        entry.params[3] = (entry.posX < GameState.player.posX) ? entry.facing : 0;
        entry.params[21] = spec.params[0];
        // For example, base 100 at index 3 gives 100 + (100 * 2) / 2 = 200. Integer division
        // truncates, so base 5 at index 2 gives 5 + 2 = 7.
        if (entry.index > 1)
            entry.params[22] = spec.params[1] + (spec.params[1] * (entry.index - 1) * 1) / 2;
        else
            entry.params[22] = spec.params[1];
        entry.params[23] = spec.params[2];
        entry.params[24] = spec.params[3];
        if (entry.index > 1)
        {
            // Index 4, for instance, adds 6 to both values.
            entry.params[23] += ((entry.index - 1) * 2);
            entry.params[24] += ((entry.index - 1) * 2);
        }
        entry.params[25] = spec.params[4];
        // Multiplying by 24 and dividing by 16 scales by 1.5 after the value is turned into fixed
        // point. Base 10 gives ((16 << 8) * 24) / 16 = 6144, which is 24 pixels. params[26] gets 6
        // added before scaling, while params[27] does not.
        entry.params[26] = (((spec.params[5] + 6) << 8) * 24) / 16;
        entry.params[27] = ((spec.params[6] << 8) * 24) / 16;
        entry.params[28] = spec.params[7];
        // params[29] is moved into fixed point without scaling; the values around it are copied
        // unchanged.
        entry.params[29] = spec.params[8] << 8;
        entry.params[30] = spec.params[9];
        entry.params[31] = spec.params[10];
        entry.params[32] = spec.params[11];
        entry.params[33] = spec.params[12];
        // Base 30 at index 4 gives 30 + 90 / 3 = 60.
        if (entry.index > 1)
            entry.kind = spec.params[13] + ((spec.params[13] * (entry.index - 1) * 1) / 3);
        else
            entry.kind = spec.params[13];
        // params[34] is cleared on every call.
        entry.params[34] = 0;
    }

    /**
     * Applies up to six overrides stored as key and value pairs in params 55 to 66. Each key goes
     * through withPadding to choose the params slot that is written. Pairs are applied in order,
     * so a later pair that resolves to the same slot wins. startAnimation runs this after
     * updateDerivedStats, so it can replace derived stats.
     */
    public static void applyStatOverrides(Actor entry)
    {
        // Pairs of (stat key, value); -1 and 65535 mark an unused pair.
        if (entry.params[55] != -1 && entry.params[55] != 65535)
            entry.params[entry.withPadding(entry.params[55])] = entry.params[56];
        if (entry.params[57] != -1 && entry.params[57] != 65535)
            entry.params[entry.withPadding(entry.params[57])] = entry.params[58];
        if (entry.params[59] != -1 && entry.params[59] != 65535)
            entry.params[entry.withPadding(entry.params[59])] = entry.params[60];
        if (entry.params[61] != -1 && entry.params[61] != 65535)
            entry.params[entry.withPadding(entry.params[61])] = entry.params[62];
        if (entry.params[63] != -1 && entry.params[63] != 65535)
            entry.params[entry.withPadding(entry.params[63])] = entry.params[64];
        if (entry.params[65] != -1 && entry.params[65] != 65535)
            entry.params[entry.withPadding(entry.params[65])] = entry.params[66];
    }

    /**
     * Looks up a pair of animation ids by actor type, and for type 45 by the subtype in
     * params[45]. It returns the first id when primary is true and the second otherwise. Unlisted
     * types and subtypes, including type 45 subtype 24, give -1 either way.
     */
    public static int getAnimId(Actor entry, boolean primary)
    {
        var primaryId = -1;
        var secondaryId = -1;
        switch (entry.type)
        {
            case 45:
                switch (entry.params[45])
                {
                    case 17:
                    case 19:
                    case 20:
                        primaryId = 84;
                        secondaryId = 90;
                        break;

                    case 18:
                        primaryId = 84;
                        secondaryId = 119;
                        break;

                    case 21:
                        primaryId = 84;
                        secondaryId = 91;
                        break;

                    case 22:
                        primaryId = 86;
                        secondaryId = 94;
                        break;

                    case 23:
                        primaryId = 86;
                        secondaryId = 92;
                        break;

                    case 25:
                        primaryId = 86;
                        secondaryId = 93;
                        break;
                }
                break;

            case 49:
                primaryId = 88;
                secondaryId = 95;
                break;

            case 50:
                primaryId = 88;
                secondaryId = 96;
                break;

            case 51:
                primaryId = 88;
                secondaryId = 97;
                break;
        }
        return primary ? primaryId : secondaryId;
    }

    /**
     * Moves the fixed-point position toward the target, clamping each axis on its own to maxStep,
     * so a diagonal step can cover maxStep on both axes. maxStep is baseSpeed times frameDelta
     * divided by 1024, with frameDelta halved while Actor.cooldown3 is positive. For example,
     * baseSpeed 2560 and frameDelta 40 give 100, or 50 during the cooldown. A target within
     * maxStep is reached exactly.
     */
    static void moveTowards(Actor actor, int targetX, int targetY, int baseSpeed)
    {
        var dx = targetX - actor.posX;
        var dy = targetY - actor.posY;
        var maxStep = (baseSpeed * (GameState.frameDelta >> ((Actor.cooldown3 > 0) ? 1 : 0))) >> 10;
        if (ImageEffects.absValue(dx) > maxStep)
            dx = MathUtil.sign(dx) * maxStep;
        if (ImageEffects.absValue(dy) > maxStep)
            dy = MathUtil.sign(dy) * maxStep;
        actor.posX += dx;
        actor.posY += dy;
    }

    static void computeDirection(Actor actor, Actor other)
    {
        // The computed sector is never used.
        if (other != null)
        {
            // Positions are rounded to pixels before the angle lookup. Adding 16 shifts the
            // 32-unit sector boundaries by half a sector, so an angle of 20 becomes 36 and lands
            // in sector (1 + 4) % 8 = 5.
            var angle = ImageEffects.atan2Cached(((other.posX + 128) >> 8) - ((actor.posX + 128) >> 8), ((other.posY + 128) >> 8) - ((actor.posY + 128) >> 8)) + 16;
            if (angle > 255)
                angle -= 256;
            var sector = (((angle >> 5) + 4) % 8);
        }
    }

    static void wrapHorizontal(Actor actor)
    {
        // Wraps far-offscreen actors by one scaled width.
        int span = (Animator.getScale(0) * 24);
        // x and y become the pixel position relative to the layer 0 view anchors, which isOnScreen
        // then tests.
        actor.x = (((actor.posX) + 128) >> 8) - Animator.getAnchorX(0) + 0;
        actor.y = (((actor.posY) + 128) >> 8) - Animator.getAnchorY(0) + 0;
        if (!isOnScreen(actor))
        {
            // An actor more than 320 pixels left of the screen moves right by span pixels (span <<
            // 8 in fixed point), and one more than 320 pixels past the right edge moves left. x
            // and y are not recomputed after the shift.
            if (actor.x + 320 < 0)
                actor.posX += (span << 8);
            else
            if (actor.x - 320 > GameState.screenWidth)
                actor.posX -= (span << 8);
        }
    }

    /**
     * Decides whether an actor counts as visible; the early returns are tested in order, so the
     * first rule that matches decides. Sprite index 268435456 (bank 1, slot 0 in startAnimation's
     * layout), live type 27 actors overlapping the kill zone, and type 21 on sprite 29 count as
     * visible. Sprite 1 on animation 7 is then hidden, before types 26 and 28, type 43 with
     * params[4] of 1 or 2, and type 45 in state 3 are accepted. Everything else must lie within
     * 320 pixels of the screen, except types 41 and 42, which are accepted after the type 20 and
     * 21 test.
     */
    static boolean isOnScreen(Actor actor)
    {
        if (actor.spriteIndex == 268435456) return true;
        if (actor.type == 27 && !actor.removed)
        {
            // params 2 to 5 hold the actor's rectangle, which rectsOverlap compares with
            // Actor.killZoneRect.
            int[] rect = { actor.params[2], actor.params[3], actor.params[4], actor.params[5] };
            if (EntityLogic.rectsOverlap(Actor.killZoneRect, rect)) return true;
        }
        if (actor.spriteIndex == 29 && actor.type == 21) return true;
        if (actor.spriteIndex == 1 && actor.animation == 7) return false;
        if (actor.type == 26) return true;
        if (actor.type == 28) return true;
        if (actor.type == 43 && (actor.params[4] == 1 || actor.params[4] == 2)) return true;
        if (actor.type == 45 && actor.state == 3) return true;

        // Types 20 and 21 get a wider margin below the screen before the regular check.
        if (actor.type == 20 || actor.type == 21)
        {
            if (actor.y + 320 - ((actor.airTime + 128) >> 8) < 0
                || actor.y - 640 - ((actor.airTime + 128) >> 8) > GameState.screenHeight
                || actor.x + 320 < 0
                || actor.x - 320 > GameState.screenWidth)
            {
                return false;
            }
        }
        if (actor.type == 41 || actor.type == 42) return true;
        // airTime is rounded to pixels and subtracted from y, so a raised actor is tested at its
        // raised height. For example, screenHeight 360, y 700 and airTime 0 give 700 - 320 = 380,
        // which is over 360, so the actor is off screen.
        if (actor.y + 320 - ((actor.airTime + 128) >> 8) >= 0
            && actor.y - 320 - ((actor.airTime + 128) >> 8) <= GameState.screenHeight
            && actor.x + 320 >= 0
            && actor.x - 320 <= GameState.screenWidth)
        {
            return true;
        }
        return false;
    }

    static void drawOutline(Actor actor, int[] points)
    {
        // Draws a closed polygon through fixed-point coordinate pairs.
        for (var i = 0; i < points.length; i += 2)
        {
            // Each vertex is rounded to pixels and made relative to the layer 1 anchors. The
            // modulo wraps the last vertex back to the first, so a six-value array draws three
            // edges, the last one joining indices 4 and 5 to 0 and 1. points must hold whole x, y
            // pairs, because an odd length makes the last step read one past the end.
            var x1 = (((points[i] + 128) >> 8) - Animator.getAnchorX(1) + 0);
            var y1 = (((points[i + 1] + 128) >> 8) - Animator.getAnchorY(1) + 0);
            var x2 = (((points[(i + 2) % points.length] + 128) >> 8) - Animator.getAnchorX(1) + 0);
            var y2 = (((points[(i + 3) % points.length] + 128) >> 8) - Animator.getAnchorY(1) + 0);
            ImageEffects.screenGraphics.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Applies a scripted event to an actor. Type 7 actors first handle trigger events 10 to 12,
     * which change only flag bits 12 (4096) and 14 (16384). The shared switch below then runs for
     * every type, including type 7.
     */
    static void handleEvent(Actor actor, int eventType, int targetId, int param)
    {
        if (actor.type == 7)
        {
            switch (eventType)
            {
                case 10:
                    ImageEffects.logMessage("trigger #" + (actor.entityId) + " activated");
                    // -16385 has every bit set except bit 14, so activation clears bit 14 before
                    // the trigger runs.
                    actor.flags &= -16385;
                    EntityLogic.executeTrigger(actor);
                    break;

                case 11:
                    ImageEffects.logMessage("trigger #" + (actor.entityId) + " enabled");
                    // Enabling sets bit 12 and clears bit 14; disabling with -4097 clears only bit
                    // 12.
                    actor.flags |= 4096;
                    actor.flags &= -16385;
                    break;

                case 12:
                    ImageEffects.logMessage("trigger #" + (actor.entityId) + " disabled");
                    actor.flags &= -4097;
                    break;
            }
        }
        switch (eventType)
        {
            case 20:
                actor.removed = false;
                break;

            case 21:
                actor.removed = true;
                break;

            case 22:
                actor.dead = true;
                break;

            case 23:
                actor.dead = false;
                break;

            // Type -1 is the value other code in this class treats as finished, and acquireEffect
            // reuses such actors. With Config.reviveEnabled set, a type 9 actor keeps its type and
            // only gets pendingFlag.
            case 24:
                if (Config.reviveEnabled)
                {
                    if (actor.type == 9)
                        actor.pendingFlag = true;
                    else
                        actor.type = -1;
                }
                else
                {
                    actor.type = -1;
                }
                break;

            case 25:
                // Here targetId is used as the new depth rather than as an entity id, and
                // spawnTimer is set far below zero.
                actor.depth = targetId;
                actor.spawnTimer = -99999;
                break;

            case 181:
                // Makes the entity with id targetId the focus enemy, which updateAll keeps drawing
                // while flag 2 is set, and starts player action 31.
                Actor.focusEnemy = EntityLogic.findFirstEntity(targetId);
                GameState.player.startAction(31);
                break;

            case 185:
                actor.params[2] = 1;
                break;

            case 186:
                // Toggles Actor.alarmed. The first call sets frame 3 and animFlag 1 and clears
                // alertFlag; the next call sets frame 1 and animFlag 0.
                if (!Actor.alarmed)
                {
                    actor.animFrame = 3;
                    actor.animFlag = 1;
                    Actor.alertFlag = false;
                    Actor.alarmed = true;
                }
                else
                if (Actor.alarmed)
                {
                    actor.animFrame = 1;
                    actor.animFlag = 0;
                    Actor.alarmed = false;
                }
                break;

            case 190:
                // targetId 0 hides and kills the actor, and 1 restores it; any other value changes
                // nothing.
                if (targetId == 0)
                {
                    actor.removed = true;
                    actor.dead = true;
                }
                else
                if (targetId == 1)
                {
                    actor.removed = false;
                    actor.dead = false;
                }
                break;

            case 199:
                // Hands the actor to the player's own handleEvent.
                GameState.player.handleEvent(actor);
                break;
        }
    }

    /**
     * Frees the per-level sprite data. The 11 frame sets and 35 sprite sets are released and
     * cleared, then the bookkeeping arrays are nulled. The spriteSets array itself stays allocated
     * for initLevelArrays to reuse, while frameSets is dropped and must be reallocated there
     * before loadSpriteSet runs.
     */
    static void releaseSprites()
    {
        var slot = 0;
        if (Actor.frameSets != null)
        {
            for (; slot < 11; slot++)
            {
                if (Actor.frameSets[slot] != null)
                {
                    Actor.frameSets[slot].release();
                    Actor.frameSets[slot] = null;
                }
            }
            Actor.frameSets = null;
        }
        Actor.frameSetLoaded = null;
        Actor.frameSetReady = null;
        Actor.frameSetLevel = null;
        Actor.frameSetMask = null;
        if (Actor.spriteSets != null)
        {
            for (slot = 0; slot < 35; slot++)
            {
                if (Actor.spriteSets[slot] != null && slot != 1 && slot != 2)
                {
                    Actor.spriteSets[slot].release();
                    Actor.spriteSets[slot] = null;
                }
                // Slots 1 and 2 may share sprites from the global table, so they are only dropped.
                if (slot == 1 || slot == 2)
                {
                    Actor.spriteSets[slot] = null;
                }
            }
        }
        // loadSprite indexes these arrays, so initLevelArrays must run before it is called again.
        Actor.spriteNeeded = null;
        Actor.spriteReady = null;
        Actor.spriteParams = null;
    }

    /**
     * Empties one bucket by releasing and unlinking its head until none is left. Each pass relies
     * on unlink replacing the bucket head, which holds only while every actor in the bucket has
     * bucketIndex equal to this bucket, as linkIntoList sets it.
     */
    static void removeAll(int bucketIndex)
    {
        for (; Actor.actorBuckets[bucketIndex] != null; )
        {
            Actor.actorBuckets[bucketIndex].release();
            unlink(Actor.actorBuckets[bucketIndex]);
        }
    }

    /**
     * Runs startAnimation on every actor in one bucket, in list order. next is read after
     * startAnimation returns, so the current actor must still be linked at that point.
     */
    static void updateList(int bucketIndex)
    {
        for (var current = Actor.actorBuckets[bucketIndex]; current != null; current = current.next)
            startAnimation(current);
    }

    /**
     * Draws the actors in the draw list built by insertEffect, following next2 in ascending
     * sortKey order. It then resets view A when action A is pending outside battle, and view B
     * whenever action B is pending.
     */
    static void updateAll()
    {
        for (var current = Actor.enemyHead; current != null; current = current.next2)
        {
            // While event flag 2 is set, a type -2 actor draws layer 2 instead of itself. Only the
            // hero, type 21 actors on sprite 2, the focus enemy and the last target are drawn; all
            // other actors are skipped.
            if (EventHandler.isFlagSet(2))
            {
                // Only a few key objects are drawn while this flag is set.
                if (current.type == -2)
                {
                    EventHandler.drawLayers(2);
                }
                else
                {
                    if (current.type == 44 || (current.type == 21 && current.spriteIndex == 2) || current == Actor.focusEnemy || current == Actor.lastTarget)
                        ObjectUpdater.renderObject(current);
                }
            }
            else
            {
                ObjectUpdater.renderObject(current);
            }
        }
        if (Actor.actionPendingA && !Actor.battleActive)
            Actor.resetViewA();
        if (Actor.actionPendingB)
            Actor.resetViewB();
    }

    /**
     * Allocates the per-level sprite bookkeeping and marks which sets loadSprite and loadSpriteSet
     * should load. spriteSets is allocated only when it is null; every other array is new on each
     * call, so all needed, ready and loaded flags start false.
     */
    static void initLevelArrays()
    {
        if (Actor.spriteSets == null)
            Actor.spriteSets = new Sprite[35];
        Actor.spriteNeeded = new boolean[35];
        Actor.spriteReady = new boolean[35];
        Actor.spriteParams = new int[35];
        // powerLevel is taken from levelSpriteCounts only on levels 0 to 2 and only when that
        // count is positive; otherwise it keeps its earlier value. The count is read before the
        // level test, so levelSpriteCounts must have an entry for the current level. For example,
        // a count of 2 on level 1 sets powerLevel to 2.
        if (Actor.levelSpriteCounts[GameState.currentLevel] > 0 && GameState.currentLevel < 3)
            GameState.powerLevel = Actor.levelSpriteCounts[GameState.currentLevel];
        if (GameState.powerLevel > 0)
        {
            Actor.spriteNeeded[31] = true;
            Actor.spriteParams[31] = 1;
        }
        Actor.frameSets = new Sprite[11];
        Actor.frameSetLoaded = new boolean[11];
        Actor.frameSetReady = new boolean[11];
        Actor.frameSetLevel = new int[11];
        Actor.frameSetMask = new int[11];
        // powerLevel 2 selects frame set 8 and powerLevel 1 selects frame set 6, each with level
        // bit 0 and mask 1, which loadSpriteSet handles through its default branch.
        if (GameState.powerLevel == 2)
        {
            Actor.frameSetLoaded[8] = true;
            Actor.frameSetLevel[8] = 1;
            Actor.frameSetMask[8] = 1;
        }
        else
        if (GameState.powerLevel == 1)
        {
            Actor.frameSetLoaded[6] = true;
            Actor.frameSetLevel[6] = 1;
            Actor.frameSetMask[6] = 1;
        }
        // teamValue mirrors powerLevel, and sprite slot 0 is always marked as needed with
        // parameter 1.
        Actor.teamValue = GameState.powerLevel;
        Actor.spriteNeeded[0] = true;
        Actor.spriteParams[0] = 1;
    }

    static Actor acquireEffect()
    {
        // Reuses a finished or removed effect, otherwise creates a new one.
        for (var actor = Actor.actorBuckets[2]; actor != null; actor = actor.next)
        {
            // Every actor in bucket 2 needs a sprite, since isFinished is called before the type
            // check; new effects below get an empty Animator. A reused actor keeps its old type,
            // position and sprite data, so callers such as spawnMarker overwrite them.
            if (actor.sprite.isFinished() || actor.type == -1)
            {
                actor.dead = false;
                actor.removed = false;
                actor.locked = false;
                return actor;
            }
        }
        var entity = new Actor();
        entity.sprite = new Animator();
        entity.bucketIndex = 2;
        ImageEffects.logMessage("effect new :");
        entity.dead = false;
        entity.removed = false;
        entity.locked = false;
        // The new effect is linked into bucket 2 by its sort key, so later scans of that bucket
        // find it.
        linkIntoList(entity, 2);
        return entity;
    }

    /**
     * Advances one frame. The overlay image is cleared first, and unless the frame is frozen,
     * every bucket except 4 is stepped in index order. Then cooldown3 counts down, effects spawn
     * when event flag 4 is set, and the input, timer, camera, world, physics, object and effect
     * updates run in that order.
     */
    static void updateFrame()
    {
        GameState.overlayImage = null;
        if (!Actor.freezeFlag)
        {
            // zoneWaiting is cleared so that only a stepList match during this frame can set it
            // again.
            Actor.zoneWaiting = false;
            var wasBlocked = Actor.blockedFlag;
            Actor.blockedFlag = false;
            for (var list = 0; list < 7; list++)
            {
                if (list != 4)
                {
                    stepList(list);
                }
            }
            // Once an actor sets blockedFlag during stepping, zoneEnded latches true. On a later
            // frame where no actor sets blockedFlag, the latched zoneEnded sets it back to true,
            // so blockedFlag ends every later frame true until other code clears zoneEnded.
            if (Actor.blockedFlag)
            {
                Actor.zoneEnded = true;
            }
            else
            if (!Actor.blockedFlag && Actor.zoneEnded)
            {
                Actor.blockedFlag = Actor.zoneEnded;
            }
        }
        if (Actor.cooldown3 > 0)
            Actor.cooldown3--;
        if (EventHandler.isFlagSet(4))
            EventHandler.spawnEffects();
        GameState.updateInputs();
        EventHandler.updateTimers();
        GameState.updateCamera();
        GameState.updateWorld();
        GameState.updatePhysics();
        EventHandler.updateAllObjects();
        EventHandler.updateEffects();
    }

    /**
     * Empties the draw list and every bucket except 4, releasing each actor through removeAll,
     * then releases the global effects.
     */
    static void clearEffects()
    {
        Actor.enemyHead = null;
        for (var list = 0; list < 7; ++list)
            if (list != 4)
                removeAll(list);
        EventHandler.releaseEffects();
    }

    static void loadSpriteSet(int index)
    {
        // Loads a frame set once, adding the frame ranges selected by its level and mask bits.
        if (!Actor.frameSetLoaded[index] || Actor.frameSetReady[index] || !GameState.canLoadLevel(index, GameState.currentLevel))
            return;
        // The set is loaded from its data before the level checks. When canLoad refuses, the set
        // stays loaded but build is never called, and frameSetReady is still set, so later calls
        // do not retry it.
        Actor.frameSets[index] = new Sprite();
        Actor.frameSets[index].load(GameState.getSetData(index), 0);
        if (canLoad(index))
        {
            // The loop runs while set bits remain at or above the current position, visiting each
            // set bit of frameSetLevel; a value of 5 (binary 101) adds ranges for levels 0 and 2.
            // The inner loops walk frameSetMask the same way, each set bit choosing extra frame
            // ranges.
            for (var level = 0; (Actor.frameSetLevel[index] >> level) != 0; level++)
            {
                if (((Actor.frameSetLevel[index] >> level) & 1) != 0)
                {
                    switch (index)
                    {
                        case 0:
                            // Set 0 always gets frames 0 to 342 for the level. Mask bits 1 to 3
                            // add further ranges, and bit 0 adds nothing. Bits 1 and 3 both add
                            // 361 to 584, so setting both adds that range twice.
                            Actor.frameSets[index].addFrameRange(level, 0, 342, -1);
                            for (var bit = 0; (Actor.frameSetMask[index] >> bit) != 0; bit++)
                            {
                                if (((Actor.frameSetMask[index] >> bit) & 1) != 0)
                                {
                                    switch (bit)
                                    {
                                        case 1:
                                            Actor.frameSets[index].addFrameRange(level, 354, 359, -1);
                                            Actor.frameSets[index].addFrameRange(level, 361, 584, -1);
                                            break;

                                        case 2:
                                            Actor.frameSets[index].addFrameRange(level, 343, 353, -1);
                                            break;

                                        case 3:
                                            Actor.frameSets[index].addFrameRange(level, 361, 584, -1);
                                            Actor.frameSets[index].addFrameRange(level, 585, 610, -1);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 1:
                        {
                            // Set 1 always gets frames 0 to 194. Mask bits 4 and 5 add their
                            // ranges only on levels 3, 4 and 5, and both of them add 243 to 268.
                            Actor.frameSets[index].addFrameRange(level, 0, 194, -1);
                            for (var bit = 0; (Actor.frameSetMask[index] >> bit) != 0; bit++)
                            {
                                if (((Actor.frameSetMask[index] >> bit) & 1) != 0)
                                {
                                    switch (bit)
                                    {
                                        case 1:
                                            Actor.frameSets[index].addFrameRange(level, 195, 231, -1);
                                            break;

                                        case 2:
                                            Actor.frameSets[index].addFrameRange(level, 315, 318, -1);
                                            break;

                                        case 3:
                                            Actor.frameSets[index].addFrameRange(level, 315, 328, -1);
                                            break;
                                        case 4:
                                            if (GameState.currentLevel == 3 || GameState.currentLevel == 4 || GameState.currentLevel == 5)
                                            {
                                                Actor.frameSets[index].addFrameRange(level, 232, 242, -1);
                                                Actor.frameSets[index].addFrameRange(level, 243, 268, -1);
                                            }
                                            break;
                                        case 5:
                                            if (GameState.currentLevel == 3 || GameState.currentLevel == 4 || GameState.currentLevel == 5)
                                            {
                                                Actor.frameSets[index].addFrameRange(level, 243, 268, -1);
                                                Actor.frameSets[index].addFrameRange(level, 269, 314, -1);
                                            }
                                            break;
                                    }
                                }
                            }
                            break;
                        }

                        case 2:
                        {
                            // For each set level bit, set 2 is replaced by a new set from
                            // createSprite, taking the place of the set loaded above, before
                            // frames 0 to 31 are added. Mask bits 0, 1 and 2 each add a range only
                            // on the levels that bit names.
                            Actor.frameSets[index] = MathUtil.createSprite(index, 1, true, true);
                            Actor.frameSets[index].addFrameRange(level, 0, 31, -1);
                            for (var bit = 0; (Actor.frameSetMask[index] >> bit) != 0; bit++)
                            {
                                if (((Actor.frameSetMask[index] >> bit) & 1) != 0)
                                {
                                    switch (bit)
                                    {
                                        case 0:
                                            if (GameState.currentLevel == 0 || GameState.currentLevel == 1 || GameState.currentLevel == 2 || GameState.currentLevel == 6)
                                                Actor.frameSets[index].addFrameRange(level, 32, 130, -1);
                                            break;
                                        case 1:
                                            if (GameState.currentLevel == 5)
                                                Actor.frameSets[index].addFrameRange(level, 131, 239, -1);
                                            break;
                                        case 2:
                                            if (GameState.currentLevel == 7)
                                                Actor.frameSets[index].addFrameRange(level, 240, 367, -1);
                                            break;
                                    }
                                }
                            }
                            break;
                        }

                        default:
                            // Every other set, including sets 6 and 8 chosen by initLevelArrays,
                            // gets a single range from 0 to -1 for each level bit.
                            Actor.frameSets[index].addFrameRange(level, 0, -1, -1);
                            break;
                    }
                }
            }
            Actor.frameSets[index].build();
        }
        Actor.frameSetReady[index] = true;
    }

    public static void spawnMarker(int x, int y)
    {
        // Places a one-shot marker effect at the given position.
        var effect = acquireEffect();
        // Every field the marker needs is written here, because acquireEffect may return a used
        // actor. Every marker gets type -4, entity id 66666, sprite 12 and depth 11, and x and y
        // go unchanged into both the actor and its sprite.
        effect.posX = x;
        effect.posY = y;
        effect.syncScreenPos();
        effect.entityId = 66666;
        effect.type = -4;
        effect.spriteIndex = 12;
        effect.sprite.setSprite(GameState.spriteTable[12]);
        effect.sprite.setPosition(x, y);
        effect.sprite.setAnim(0, 1);
        effect.depth = 11;
    }

    /**
     * Builds an actor from a spawn record with EntityLogic.initEntity and links it into a bucket
     * chosen by the resulting type: 9 goes to bucket 5, 22 to bucket 6, 40 to bucket 3 and all
     * others to bucket 1. Buckets 2 and 4 are never chosen here; acquireEffect fills bucket 2. The
     * actor has no sprite until startAnimation runs.
     */
    static Actor createFromData(int[] data)
    {
        var entity = new Actor();
        EntityLogic.initEntity(entity, data);
        if (entity.type == 9)
            linkIntoList(entity, 5);
        else
        if (entity.type == 22)
            linkIntoList(entity, 6);
        else
        if (entity.type == 40)
            linkIntoList(entity, 3);
        else
            linkIntoList(entity, 1);
        return entity;
    }

    static void linkIntoList(Actor entity, int bucketIndex)
    {
        // Inserts the entity into its bucket, sorted by sort key.
        entity.bucketIndex = bucketIndex;
        Actor previous = null;
        var lastTarget = Actor.actorBuckets[bucketIndex];
        // The new entity's key is computed once, but each existing actor's key is recomputed at
        // every comparison. The entity goes before the first actor whose key is equal or larger,
        // so it lands ahead of equal keys: keys 3, 5, 5, 8 with a new 5 become 3, new 5, 5, 5, 8.
        var key = entity.computeSortKey();
        for (; lastTarget != null; lastTarget = lastTarget.next) {
            if (key <= lastTarget.computeSortKey())
                break;
            previous = lastTarget;
        }
        entity.prevActor = previous;
        entity.next = lastTarget;
        // previous is null when the bucket is empty or the new key is the smallest, and then the
        // entity becomes the bucket head. The entity must not already be in a list, because its
        // old neighbours are not updated.
        if (previous == null)
            Actor.actorBuckets[bucketIndex] = entity;
        else
            previous.next = entity;
        if (lastTarget != null)
            lastTarget.prevActor = entity;
    }

    /**
     * Outside battle this only draws the actor list. In battle, a non-zero cameraMode first
     * records prevBattle as true. A positive mode then draws through BattleRenderer, and any other
     * mode clears the 480 by 360 screen, optionally draws two gradient bands and plays
     * effectSprite2. prevBattle is then set false and the actor list is drawn on top, so updateAll
     * runs once per call in either case.
     */
    static void renderFrame()
    {
        if (!Actor.battleActive || (Actor.battleActive && GameState.cameraMode != 0))
        {
            Actor.prevBattle = Actor.battleActive;
            if (!Actor.battleActive)
                updateAll();
        }
        if (Actor.battleActive)
        {
            if (GameState.cameraMode > 0)
            {
                BattleRenderer.draw(ImageEffects.screenGraphics, true, true);
            }
            else
            {
                GameState.setDrawColor(0);
                GameState.fillScreenRect(0, 0, 480, 360);
                if (Config.showBattleBanner)
                {
                    GameState.drawGradientBand(0, 90, 480, 90, 525824, 13938433, 32);
                    GameState.drawGradientBand(0, 180, 480, 90, 525824, 13938433, 16);
                }
                // effectSprite2 must exist here; loadSprite creates it for slot 31 when powerLevel
                // is positive. Once animation 1 has finished, it switches to animation 0 with -1
                // as the second argument.
                if (Actor.effectSprite2.getAnimation() == 1 && Actor.effectSprite2.isFinished())
                    Actor.effectSprite2.setAnim(0, -1);
                Actor.effectSprite2.setDrawFlags(ImageEffects.frameTicks);
                Actor.effectSprite2.draw();
            }
            Actor.prevBattle = false;
            updateAll();
        }
    }

    /**
     * Levels 5 and 7 never allow a frame set to be built; on other levels GameState.isLoadAllowed
     * decides for the given set index.
     */
    static boolean canLoad(int param)
    {
        if (GameState.currentLevel == 5 || GameState.currentLevel == 7)
            return false;
        return GameState.isLoadAllowed(param);
    }

    /**
     * Unlike updateFrame and clearEffects, this includes bucket 4, so actors there also get
     * startAnimation.
     */
    static void updateAllLists()
    {
        for (var list = 0; list < 7; list++)
            updateList(list);
    }

    /**
     * Updates every actor in one bucket. next is saved before each update, so an actor that
     * unlinks or moves itself during ObjectUpdater2.updateEntity does not break the walk. An actor
     * inserted between the current one and the saved next is not updated this frame.
     */
    static void stepList(int bucketIndex)
    {
        var current = Actor.actorBuckets[bucketIndex];
        Actor nextActor = null;
        for (; current != null; current = nextActor) {
            nextActor = current.next;
            current.clearCacheFlags();
            ObjectUpdater2.updateEntity(current);
            // The key is refreshed after the update has moved the actor; the bucket order itself
            // is not changed here.
            current.updateSortKey();
            // Any actor that isTargetOf reports for GameState.pendingEvent marks the zone as
            // waiting for this frame.
            if (current.isTargetOf(GameState.pendingEvent))
                Actor.zoneWaiting = true;
        }
    }

    /**
     * Inserts an actor into the singly linked draw list that updateAll and checkContactHits walk,
     * ordered by the stored sortKey without recomputing it. As in linkIntoList, the actor goes
     * ahead of equal keys. It must not already be in the draw list, because only its own next2 and
     * its predecessor's next2 change.
     */
    static void insertEffect(Actor enemy)
    {
        Actor previous = null;
        var lastTarget = Actor.enemyHead;
        var key = enemy.sortKey;
        for (; lastTarget != null; lastTarget = lastTarget.next2) {
            if (key <= lastTarget.sortKey)
                break;
            previous = lastTarget;
        }
        enemy.next2 = lastTarget;
        if (previous == null)
            Actor.enemyHead = enemy;
        else
            previous.next2 = enemy;
    }

    public static void reset(Actor actor)
    {
    }

    static void setPatrolTarget(Actor actor, int targetX, int targetY)
    {
        // Stores the patrol end point, derives the travel time and faces towards it.
        actor.params[5] = targetX;
        actor.params[6] = targetY;
        // 25600 is 100 pixels in fixed point, so the timer is the time to cover the horizontal
        // distance at 100 pixels per 1000 time units. A target 200 pixels away (51200) gives 51200
        // * 1000 / 25600 = 2000. Only x counts, and the product overflows int once the distance
        // passes about 8388 pixels.
        actor.timer = MathUtil.abs((targetX - actor.posX) * 1000 / 25600);
        // facing 0 means the target lies to the left; a target at the same x or to the right gives
        // 1.
        actor.facing = targetX < actor.posX ? 0 : 1;
    }

    static void spawnProjectile(Actor source)
    {
        // Randomly pick a direction and spawn projectile.
        boolean leftSide = ImageEffects.nextRandom() > 0;
        // EntityLogic.initEntity reads this 18-value record through createFromData; values 6, 16
        // and 17 stay 0.
        int[] data = new int[18];
        data[0] = 43;
        data[1] = GameState.nextUid++;
        // The spawn x is 24 pixels (6144 in fixed point) outside the source's hit box on the
        // chosen side, rounded to pixels for the record. y is read from the slot that params[10]
        // selects.
        data[2] = (((leftSide ? (source.hitBox[0] - 6144) : (source.hitBox[2] + 6144)) + 128) >> 8);
        data[3] = (((source.slots[source.params[10]][0][1]) + 128) >> 8);
        data[4] = 18;
        data[5] = 3;
        data[7] = 0;
        data[8] = 1;
        data[9] = 0;
        data[10] = 1;
        data[11] = -1;
        data[12] = 0;
        data[13] = 5;
        data[14] = 5;
        data[15] = 6;
        Actor projectile = createFromData(data);
        // startAnimation runs at once, so the new actor has its sprite before it is moved and
        // linked back to the source.
        startAnimation(projectile);
        // moveTo aims at the opposite hit box edge, 24 pixels inside it, at the source's current
        // fixed-point y.
        projectile.moveTo(leftSide ? (source.hitBox[2] - 6144) : (source.hitBox[0] + 6144), source.posY);
        // The projectile's entity id is stored in the source slot that supplied the start y, and
        // owner is set last.
        source.slots[source.params[10]][0][2] = projectile.entityId;
        projectile.owner = source;
    }

    /**
     * Moves a shot each frame according to its state. Velocities in params[4] and params[5] are
     * applied as value times frameDelta divided by 1024. They grow every frame, by 1/32 in state 1
     * and by 1/16 in states 8 and 9. State 2 ends the shot by setting type -1.
     */
    static void updateMotion(Actor actor)
    {
        switch (actor.state)
        {
            case 1:
                // State 1 counts timer down and adds the elapsed time to params[6].
                actor.timer -= GameState.frameDelta;
                actor.params[6] += GameState.frameDelta;
                var startY = actor.posY;
                // params[2] of 0 moves the shot left and 2 moves it right; any other value leaves
                // x unchanged. fromLeft makes y decrease instead of increase.
                if (actor.params[2] == 0)
                    actor.posX -= (actor.params[4] * GameState.frameDelta) >> 10;
                else
                if (actor.params[2] == 2)
                    actor.posX += (actor.params[4] * GameState.frameDelta) >> 10;
                if (!actor.fromLeft)
                    actor.posY += (actor.params[5] * GameState.frameDelta) >> 10;
                else
                    actor.posY -= (actor.params[5] * GameState.frameDelta) >> 10;
                // Player-owned shots are held within Actor.zoneRange of the start y in params[3].
                // Once the gap exceeds it, y is set to params[3] minus zoneRange whichever side
                // was crossed, hits are checked once more and the shot moves to state 2.
                if (actor.owner == GameState.player && GameState.absValue(actor.params[3] - actor.posY) > Actor.zoneRange)
                {
                    actor.posY = (actor.params[3] - Actor.zoneRange);
                    ObjectUpdater2.checkAttackHit(actor);
                    actor.setState2(2);
                }
                else
                {
                    // Growth works by a shift: 3200 >> 5 adds 100. Positive values below 32 stop
                    // growing because the shift gives 0.
                    actor.params[5] += (actor.params[5] >> 5);
                    actor.params[4] += (actor.params[4] >> 5);
                    if (!isOnScreen(actor))
                        actor.setState2(2);
                    ObjectUpdater2.checkAttackHit(actor);
                    EntityLogic.updateSpriteLayer(actor);
                }
                break;

            case 2:
                actor.type = -1;
                break;

            case 8:
                actor.posX += (actor.params[4] * GameState.frameDelta) >> 10;
                actor.posY += (actor.params[5] * GameState.frameDelta) >> 10;
                actor.params[5] += (actor.params[5] >> 4);
                actor.params[4] += (actor.params[4] >> 4);
                if (!isOnScreen(actor))
                    actor.setState2(2);
                actor.attackTarget();
                break;

            case 9:
                // State 9 shifts by 11 instead of 10, so with the same velocities it moves at half
                // the speed of state 8.
                actor.posX += (actor.params[4] * GameState.frameDelta) >> 11;
                actor.posY += (actor.params[5] * GameState.frameDelta) >> 11;
                actor.params[5] += (actor.params[5] >> 4);
                actor.params[4] += (actor.params[4] >> 4);
                if (!isOnScreen(actor))
                    actor.setState2(2);
                actor.attackTarget();
                break;
        }
    }

    static void setShotAnim(Actor player, boolean alternate)
    {
        // If player, set animation based on bool, otherwise based on parameter
        if (player.owner == GameState.player)
        {
            if (alternate)
                player.sprite.setAnim(1, 1);
            else
                player.sprite.setAnim(0, 1);
        }
        else
        {
            // For other owners the animation follows params[2]: 0 picks 17, 2 picks 14 and any
            // other value picks 13.
            if (player.params[2] == 0)
                player.sprite.setAnim(17, -1);
            else if (player.params[2] == 2)
                player.sprite.setAnim(14, -1);
            else
                player.sprite.setAnim(13, -1);
        }
    }

    /**
     * Stores the new state and picks its animation from the actor's params; params[1] of 1 means
     * facing 1, and any other value facing 0. States 3 and 4 pass 1 as setAnim's second argument,
     * and the others pass -1. A state outside 0 to 5 is still stored, but the animation is left
     * unchanged.
     */
    static void setMoveState(Actor player, int newState)
    {
        int NewAnim = -1;
        boolean bReverse = false;

        switch (newState)
        {
            case 0:
                player.facing = player.params[1] == 1 ? 1 : 0;
                NewAnim = player.params[0];
                break;
            case 1:
                player.facing = player.params[1] == 1 ? 1 : 0;
                NewAnim = player.params[5];
                break;
            case 2:
                // State 2 stores a signed pair of speeds in params 12 and 13, 12800 (50 pixels in
                // fixed point) and 102400 (400 pixels), negative when facing 0, and sets a timer
                // of 750.
                if (player.params[1] == 1)
                {
                    player.facing = 1;
                    player.params[12] = 12800;
                    player.params[13] = 102400;
                }
                else
                {
                    player.facing = 0;
                    player.params[12] = -12800;
                    player.params[13] = -102400;
                }
                NewAnim = player.params[5];
                player.timer = 750;
                break;
            case 3:
                // State 3 takes params[7] when facing is 1 and params[6] otherwise, using whatever
                // facing an earlier state left.
                if (player.facing == 1)
                    NewAnim = player.params[7];
                else
                    NewAnim = player.params[6];
                bReverse = true;
                break;
            case 4:
                NewAnim = player.params[8];
                bReverse = true;
                break;
            case 5:
                NewAnim = player.params[9];
                break;
        }
        player.state = newState;
        if (NewAnim != -1)
            player.sprite.setAnim(NewAnim, bReverse ? 1 : -1);
    }

    /**
     * Checks this actor against the draw list and stops at the first overlap with a living hero
     * (type 44 not in state 4) or a living type 45 actor not in state 6. A hit hero loses
     * collision and enters state 10, a hit type 45 actor enters state 22, and either way this
     * actor holds its frame. Removed actors are skipped entirely.
     */
    static void checkContactHits(Actor actor)
    {
        if (actor.removed)
            return;

        for (Actor target = Actor.enemyHead; target != null; target = target.next2)
        {
            // Hit the first overlapping living hero or monster.
            if (target.type == 44 && target.state != 4 && target.health > 0)
            {
                if (EntityLogic.rectsOverlap(actor.getBounds(), target.getBounds()))
                {
                    target.collidable = false;
                    target.setState3(10);
                    HitEffects.updateFacing(10, 10);
                    actor.setHeldFrame();
                    break;
                }
            }
            else if (target.type == 45)
            {
                if (target.state != 6 && target.health > 0)
                {
                    if (EntityLogic.rectsOverlap(actor.getBounds(), target.getBounds()))
                    {
                        target.health -= 0;
                        target.setState4(22);
                        actor.setHeldFrame();
                        break;
                    }
                }
            }
        }
        // After the scan, hit or not, the actor is removed once its fixed-point y is above the
        // layer 1 top anchor.
        var topY = (Animator.getAnchorY(1) << 8);
        if (actor.posY < topY)
            actor.removed = true;
    }

    /**
     * Runs a two-stage projectile. State 0 checks hits until its sprite finishes, then state 1
     * flies on the default animation until it leaves the 0 to 480 width on the side it faces. Hits
     * go through checkBulletCollision when the owner is a hero (type 44) and through
     * checkTouchTrigger otherwise, so owner must be set. finished is read before the switch, so it
     * reflects the sprite at the start of the call.
     */
    static void updateSlash(Actor actor)
    {
        var finished = actor.sprite.isFinished();
        switch (actor.state)
        {
            case 0:
                if (actor.owner.type == 44)
                    EntityLogic.checkBulletCollision(actor);
                else
                    ObjectUpdater2.checkTouchTrigger(actor);
                // An owner of type 45 with params[45] equal to 18 skips the wait and switches on
                // the first frame. The switch also applies one motion step at once.
                if (finished || (actor.owner.type == 45 && actor.owner.params[45] == 18))
                {
                    actor.setSubState(1);
                    actor.applySpriteAnim(Actor.defaultValues[0], -1);
                    // Each step is rounded to whole pixels before it is moved into fixed point:
                    // velocity 300 and frameDelta 40 give 12000 >> 10 = 11 pixels, which is 2816.
                    // Small velocities can therefore round to no movement.
                    actor.airTime += ((((actor.comboCount * GameState.frameDelta) >> 10) << 8));
                    actor.posX += (((actor.params[10] * GameState.frameDelta) >> 10) << 8);
                    actor.posY += (((actor.params[12] * GameState.frameDelta) >> 10) << 8);
                }
                break;

            case 1:
                actor.airTime += ((((actor.comboCount * GameState.frameDelta) >> 10) << 8));
                // In flight the x step shifts by Config.velocityShift instead of 10, so x speed
                // can be tuned apart from the y and air steps.
                actor.posX += (((actor.params[10] * GameState.frameDelta) >> Config.velocityShift) << 8);
                actor.posY += (((actor.params[12] * GameState.frameDelta) >> 10) << 8);
                if (actor.owner.type == 44)
                {
                    EntityLogic.checkBulletCollision(actor);
                    // Leaving by the side it faces ends the slash with type -1; hero shots also
                    // set state 3. A shot past the edge on the side it does not face keeps going.
                    if ((actor.x < 0 && actor.facing == 0) || (actor.x > 480 && actor.facing == 1))
                    {
                        actor.state = 3;
                        actor.type = -1;
                    }
                }
                else
                {
                    ObjectUpdater2.checkTouchTrigger(actor);
                    if ((actor.x < 0 && actor.facing == 0) || (actor.x > 480 && actor.facing == 1))
                        actor.type = -1;
                }
                break;
        }
    }

    /**
     * Passes the sprite's current animation and height to computeBounds, or 0 for both when the
     * actor has no sprite yet.
     */
    public static int[] getEntityBounds(Actor entry, int x, int y, int border)
    {
        if (entry.sprite != null)
            return entry.computeBounds(x, y, border, entry.sprite.getAnimation(), entry.sprite.getHeight());
        return entry.computeBounds(x, y, border, 0, 0);
    }

    static void unlink(Actor entry)
    {
        // Removes the entity from its bucket list.
        if (entry.bucketIndex < 0) return;
        // Splice out.
        if (entry.prevActor != null)
            entry.prevActor.next = entry.next;
        else
            Actor.actorBuckets[entry.bucketIndex] = entry.next;
        // Fixing the back link keeps the list walkable both ways. Afterwards bucketIndex is -1, so
        // a repeated call returns at the first check.
        if (entry.next != null)
            entry.next.prevActor = entry.prevActor;
        // Reset.
        entry.bucketIndex = -1;
        entry.next = null;
        entry.prevActor = null;
    }

    public static void drawIndicator(Actor actor)
    {
        // Draws an indicator icon left or right of the screen center when the actor is below the view.
        if (Config.skipBattleZone && !Actor.skipIntro) return;
        // Addition binds tighter than the shift, so the limit is (top anchor + 240) pixels in
        // fixed point; an anchor of 100 gives 340 << 8 = 87040.
        var limitY = Animator.getAnchorY(1) + 240 << 8;
        if (actor.posY > limitY)
        {
            int centerX = (GameState.screenWidth >> 1);
            // The icon is drawn 120 pixels left of the centre for actors on the left half and 120
            // pixels right otherwise. It uses drawFrame on GameState.spriteTable[9] with 30, at y
            // 240 plus Config.labelOffsetY.
            int offsetX = ((actor.x < centerX) ? (centerX - 120) : (centerX + 120));
            GameState.spriteTable[9].drawFrame(ImageEffects.screenGraphics, 30, offsetX, 240 + Config.labelOffsetY, 0);
        }
    }

    /**
     * The spec comes from params[45], the subtype that getAnimId also reads, whereas
     * updateDerivedStats looks up params[46]; both call findActorById with 4. In the type 45
     * start-up this runs first, and applyStatOverrides can later overwrite any of these slots.
     */
    public static void loadBaseStats(Actor entry)
    {
        // Copies the base spec values into params 5 to 20.
        var spec = Actor.findActorById(entry.params[45], 4);
        entry.params[5] = spec.params[0];
        entry.params[6] = spec.params[1];
        entry.params[7] = spec.params[2];
        entry.params[8] = spec.params[3];
        entry.params[9] = spec.params[4];
        entry.params[10] = spec.params[5];
        entry.params[11] = spec.params[6];
        entry.params[12] = spec.params[7];
        entry.params[13] = spec.params[8];
        entry.params[14] = spec.params[9];
        entry.params[15] = spec.params[10];
        entry.params[16] = spec.params[11];
        entry.params[17] = spec.params[12];
        entry.params[18] = spec.params[13];
        entry.params[19] = spec.params[14];
        entry.params[20] = spec.params[15];
    }
}
