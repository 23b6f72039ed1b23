/**
 * Static helpers for an actor-based game, mostly working on 8-bit fixed-point coordinates where a
 * pixel value is shifted left by 8. Per frame, collectInViewEntities walks the bucket-1 actor
 * chain and rebuilds a visible list headed by Actor.enemyHead, using the rectangle tests defined
 * here. initEntity decodes raw int records (type at index 0, id at 1, pixel position at 2 and 3)
 * into per-type params arrays, and updateGenerator builds such records for type 45 and hands them
 * to ObjectLogic.createFromData. The other state setters and per-frame updaters pick animations,
 * run countdowns and fire commands through CinematicManager, sharing state through static fields
 * on GameState and Actor. resetGameState restores those statics and then runs the level set-up
 * steps in a fixed order.
 */
public class EntityLogic
{
    // Collect visible entities based on screen position
    static void collectInViewEntities() {
        if (GameState.cameraPanXValue == Animator.getPosX(1) && GameState.cameraPanYValue == Animator.getPosY(1))
            ;
        // The position of animator 1 is copied into the camera pan fields on every call, and the
        // view window below is built from that same position.
        GameState.cameraPanXValue = Animator.getPosX(1);
        GameState.cameraPanYValue = Animator.getPosY(1);
        // Actor.enemyHead is cleared first, so the visible list is rebuilt from nothing on each
        // call instead of growing across frames.
        Actor a = Actor.actorBuckets[1];
        Actor.enemyHead = null;
        int i = Animator.getPosX(1) - 0;
        int j = Animator.getPosY(1) - 0;
        // The window reaches 320 px past each edge of the screen. Shift binds looser than plus and
        // minus, so the whole pixel sum is shifted into fixed point. Example: i = 100 and
        // viewWidth = 240 give a left edge of (100 - 320) << 8 = -56320 and a right edge of (100 +
        // 320 + 240) << 8 = 168960.
        Actor.viewBounds[0] = i - 320 << 8;
        Actor.viewBounds[1] = j - 320 << 8;
        Actor.viewBounds[2] = i + 320 + GameState.viewWidth << 8;
        Actor.viewBounds[3] = j + 320 + GameState.viewHeight << 8;
        Actor n;
        for (; a != null; a = n) {
            // The successor is read before anything is done with a, so the walk follows the bucket
            // chain as it was when a was reached.
            n = a.next;
            boolean inView = false;
            // A type 7 actor whose params[0] is 0 is tested by rectangle overlap. When its
            // params[11] is positive, the box of the actor returned by getBoundActor is used;
            // otherwise its own hitBox is used. Every other actor is left to
            // ObjectLogic.isOnScreen.
            if (a.type == 7 && a.params[0] == 0) {
                if (a.params[11] > 0)
                    inView = rectsOverlap(EntityLogic2.getBoundActor(a).colBox, Actor.viewBounds);
                else
                    inView = rectsOverlap(a.hitBox, Actor.viewBounds);
            } else {
                inView = ObjectLogic.isOnScreen(a);
            }
            if (!inView)
                continue;
            // The first visible actor becomes the head, and its next2 is cleared so the list ends
            // there. Each later visible actor is handed to ObjectLogic.insertEffect instead of
            // being linked here.
            if (Actor.enemyHead == null) {
                Actor.enemyHead = a;
                Actor.enemyHead.next2 = null;
            } else {
                ObjectLogic.insertEffect(a);
            }
        }

    }

    /**
     * r uses the {left, top, right, bottom} layout. Every edge is inclusive, so a point with x
     * equal to r[2] still counts as inside.
     */
    static boolean isPointInRect(int x, int y, int r[])
    {
        if(x < r[0])
            return false;
        if(x > r[2])
            return false;
        if(y < r[1])
            return false;
        return y <= r[3];
    }

    /**
     * Clears the shared game and actor flags, counters and cached references, then runs the map,
     * player, camera, object, effect, light, trigger and UI set-up in that order.
     */
    public static void resetGameState()
    {
        GameState.gameTime = 0;
        GameState.paused = false;
        GameState.lockControls = false;
        // 2560 is 10 in 8-bit fixed point.
        GameState.playerMaxSpeed = 2560;
        GameState.respawnDelay = 10;
        GameState.respawnTimer = 0;
        GameState.cameraOffsetX = 0;
        // -1 here, and for menuSelection just below, stands for no target or selection.
        GameState.cameraTargetId = -1;
        GameState.showHud = false;
        GameState.menuSelection = -1;
        // Clearing this cache makes the next getEntityById call search again, because actors from
        // before the reset must not be returned.
        Actor.lastFoundActor = null;
        GameState.levelComplete = false;
        GameState.bossPending = false;
        Actor.flying = false;
        Actor.alertFlag = false;
        Actor.cinematic = false;
        Actor.alarmed = false;
        Actor.falling = false;
        Actor.landed = false;
        Actor.battleActive = false;
        ScreenEffects.clearQuickTimeState();
        GameState.fadeActive = false;
        GameState.musicOn = true;
        GameState.killCount = 0;
        GameState.deathCount = 0;
        GameState.bestTime = 0x7fffffff;
        Actor.comboWindow = 0;
        Actor.comboLength = 0;
        Actor.chargeTimer = 0;
        Actor.activeMinotaur = null;
        GameState.boxMode = false;
        // These lines dereference GameState.player before initPlayer runs, so a player object must
        // already exist when reset is called.
        GameState.player.removed = false;
        Actor.pendingReset = false;
        GameState.player.frameCounter = 0;
        GameState.player.modeTimer = 0;
        Actor.heldActor = null;
        EventHandler.clearTimers();
        // This rebuilds the ticket array with a single free slot before any objects are created
        // further down.
        initEntityBuffers();
        Actor.needsRefresh = false;
        EventHandler.clearCounters();
        GameState.initMap();
        GameState.initPlayer();
        GameState.initCamera();
        EventHandler.initObjects();
        EventHandler.createEffects();
        GameState.initLights();
        // gameTime is zeroed a second time after map, player, camera, objects, effects and lights
        // are set up, so it reads zero when triggers and the UI are initialised.
        GameState.gameTime = 0;
        GameState.initTriggers();
        GameState.initUi();
        // The level start sequence is skipped when skipIntro is set and always for level 8.
        if(!GameState.skipIntro && GameState.levelId != 8)
            GameState.startLevel();
        // The checkpoint and flag restores run after every default set above, so whatever they
        // write is the value that remains.
        EntityLogic2.restoreCheckpoint();
        EventHandler.restoreFlags();
    }

    /**
     * Returns the squared distance, which avoids a square root; callers compare it against squared
     * thresholds. Example: (0, 0) and (3, 4) give 9 + 16 = 25. The sum only fits an int while it
     * stays under 2^31, and a gap of 46341 on one axis alone already passes that.
     */
    static int squaredDistance(int x1, int y1, int x2, int y2)
    {
        int dy = ImageEffects.absInt(x1 - x2);
        int dx = ImageEffects.absInt(y1 - y2);
        return dy * dy + dx * dx;
    }

    /**
     * A one-entry cache in Actor.lastFoundActor: repeated lookups of the same id skip the search,
     * and a miss searches bucket 3 only. A null result is cached as well, but because null fails
     * the first test, the next call searches again.
     */
    public static Actor getEntityById(int id)
    {
        if(Actor.lastFoundActor == null || Actor.lastFoundActor.entityId != id)
            Actor.lastFoundActor = Actor.findActorById(id, 3);
        return Actor.lastFoundActor;
    }

    /**
     * v holds four x,y corner pairs. The result is their bounding box in the {minX, minY, maxX,
     * maxY} layout that rectsOverlap and isPointInRect take. Example: corners (0,0), (10,2),
     * (8,12), (-3,5) give {-3, 0, 10, 12}.
     */
    static int[] computeBounds(int v[])
    {
        return (new int[] {
            Util.min(Util.min(v[0], v[2]), Util.min(v[4], v[6])), Util.min(Util.min(v[1], v[3]), Util.min(v[5], v[7])), Util.max(Util.max(v[0], v[2]), Util.max(v[4], v[6])), Util.max(Util.max(v[1], v[3]), Util.max(v[5], v[7]))
        });
    }

    /**
     * Tests a point against a convex polygon whose edges array holds x,y vertex pairs; an
     * odd-length array breaks the pairing. The point and each vertex are rounded to whole pixels
     * by adding 128 before the shift by 8, so sub-pixel gaps do not count.
     */
    static boolean isPointInPolygon(int i, int j, int edges[])
    {
        i = i + 128 >> 8;
        j = j + 128 >> 8;
        // Each pass takes the edge from vertex k to the next one; the modulo wraps the last vertex
        // back to the first so the polygon closes.
        for(int k = 0; k < edges.length; k += 2)
        {
            int l = edges[k] + 128 >> 8;
            int x1 = edges[k + 1] + 128 >> 8;
            int x2 = edges[(k + 2) % edges.length] + 128 >> 8;
            int y2 = edges[(k + 3) % edges.length] + 128 >> 8;
            // The cross product is negative when the point lies on the outer side of this edge, so
            // one such edge rules it out. A zero result means the point lies on the edge line,
            // which counts as inside. Example with the square (0,0), (10,0), (10,10), (0,10): the
            // point (5,5) gives 50 on every edge and returns true. For (15,5) the second edge
            // gives 5 * 0 - 10 * 5 = -50 and returns false.
            if((j - x1) * (x2 - l) - (y2 - x1) * (i - l) < 0)
                return false;
        }

        return true;
    }

    public static void clearPendingFlag()
    {
        // Only Actor.flying is cleared; no other state is touched.
        Actor.flying = false;
    }

    public static boolean isProjectileType(int type)
    {
        // Only type 45 counts; the other types that isEnemyType accepts return false here.
        switch(type)
        {
        case 45: // '-'
            return true;
        }
        return false;
    }

    /**
     * Diagnostic walk of one bucket. Sort keys are expected to be non-decreasing along next, so a
     * drop is logged together with the id of the entity where it happened, and every entity's id
     * and key is logged as well.
     */
    public static void debugValidateZOrder(int bucket)
    {
        Actor e = Actor.actorBuckets[bucket];
        // Seeding pz with the first key means the first entity never reports a drop. An empty
        // bucket gives 0 and the loop does not run.
        int pz = e == null ? 0 : e.computeSortKey();
        for(; e != null; e = e.next)
        {
            if(pz > e.computeSortKey())
            {
                ImageEffects.logMessage("SANITY BROKEN!!! BAD Z ORDER!!");
                ImageEffects.logMessage((new StringBuilder()).append("ent.m_uniqueID : ").append(e.entityId).toString());
            }
            pz = e.computeSortKey();
            ImageEffects.logMessage((new StringBuilder()).append("m_uniqueID : ").append(e.entityId).append(" Z: ").append(e.computeSortKey()).toString());
        }
    }

    public static void initEntityBuffers()
    {
        // One slot, and freeTickets equals slotCount, so the single slot starts free.
        Actor.slotCount = 1;
        Actor.freeTickets = Actor.slotCount;
        Actor.ticketSlots = new int[Actor.slotCount];
    }

    /**
     * Fast distance estimate without a square root: the larger axis gap plus the smaller gap
     * squared times 110/256 divided by the larger. Example in fixed point: dx = 768 and dy = 1024
     * give 1024 + ((589824 * 110) / 1024 >> 8) = 1024 + 247 = 1271, close to the exact 1280. The
     * product of the smaller gap squared and 110 stays within an int only while that gap is at
     * most 4418.
     */
    public static int approxDistance(int x1, int y1, int x2, int y2)
    {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if(dx < 0)
            dx = -dx;
        if(dy < 0)
            dy = -dy;
        if(dy >= dx)
        {
            // Reaching here with dy at zero means dx is zero too, and returning early avoids
            // dividing by zero. The branch below does the same for dx.
            if(dy == 0)
                return 0;
            return dy + ((dx * dx * 110) / dy >> 8);
        } else
        {
            if(dx == 0)
                return 0;
            return dx + ((dy * dy * 110) / dx >> 8);
        }
    }

    static void clearStage(int i)
    {
    }

    /**
     * A rectangle in {left, top, right, bottom} form needs a strictly positive width and height; a
     * zero-size box is rejected.
     */
    static boolean isValidRect(int arr[])
    {
        if(arr[2] - arr[0] <= 0)
            return false;
        return arr[3] - arr[1] > 0;
    }

    /**
     * Types 45, 46, 47, 49, 50 and 51 count; 48 does not and is handled separately when sprite use
     * is recorded in initEntity.
     */
    public static boolean isEnemyType(int t)
    {
        switch(t)
        {
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
        case 49: // '1'
        case 50: // '2'
        case 51: // '3'
            return true;
        }
        return false;
    }

    /**
     * Both boxes use {left, top, right, bottom}. The tests are inclusive, so boxes that only touch
     * on an edge still overlap.
     */
    static boolean rectsOverlap(int b1[], int b2[])
    {
        if(b1[0] > b2[2])
            return false;
        if(b1[2] < b2[0])
            return false;
        if(b1[1] > b2[3])
            return false;
        return b1[3] >= b2[1];
    }

    /**
     * Maps a side value 0 to 7 to an entity code and a table number; side 7 skips code 24. Any
     * other side keeps the defaults 17 and 3. The pair is stored in params[45] and params[46] only
     * for a type 45 actor, and the table number is always returned. Example: side 5 stores 22 and
     * 8 and returns 8. For any other actor type only the returned number has an effect;
     * updateGenerator uses it as the bucket-4 id to look up.
     */
    static int setSpawnSlot(Actor enemy, int side)
    {
        int entity = 17;
        int table = 3;
        switch(side)
        {
        case 0: // '\0'
            entity = 17;
            table = 3;
            break;

        case 1: // '\001'
            entity = 18;
            table = 4;
            break;

        case 2: // '\002'
            entity = 19;
            table = 5;
            break;

        case 3: // '\003'
            entity = 20;
            table = 6;
            break;

        case 4: // '\004'
            entity = 21;
            table = 7;
            break;

        case 5: // '\005'
            entity = 22;
            table = 8;
            break;

        case 6: // '\006'
            entity = 23;
            table = 9;
            break;

        case 7: // '\007'
            entity = 25;
            table = 10;
            break;
        }
        if(enemy.type == 45)
        {
            enemy.params[45] = entity;
            enemy.params[46] = table;
        }
        return table;
    }

    public static boolean isReadyToAct(Actor enemy)
    {
        // params[45] is the entity code written by setSpawnSlot. Code 17 (side 0) defers to
        // rollGuard, code 22 (side 5) to a 70 chance roll, and every other code is never ready.
        switch(enemy.params[45])
        {
        case 17: // '\021'
            return enemy.rollGuard();

        case 22: // '\026'
            return enemy.rollAttackChance(70);
        }
        return false;
    }

    /**
     * Wave spawner with three working states. In state 1 it waits for room under the on-screen cap
     * and for the start condition. In state 3 it sizes the next wave. In state 2 it spawns one
     * actor each time spawnTimer runs out. params[13] is the total still to spawn, params[14] what
     * is left of the current wave, params[8] the wave size, params[9] the gap between spawns and
     * linkedCount how many have been spawned so far.
     */
    static void updateGenerator(Actor generator)
    {
        switch(generator.state)
        {
        case 1: // '\001'
            // -1 in params[1] means no cap on linked actors.
            if(generator.params[1] != -1)
            {
                if(generator.linkedCount >= generator.params[1])
                    return;
                // A whole wave must fit under the cap before it starts. Example: cap 5, already
                // linked 3, wave size 3 gives 6 > 5, so it keeps waiting. A wave larger than the
                // cap is also logged.
                if(generator.linkedCount + generator.params[8] > generator.params[1])
                {
                    if(generator.params[8] > generator.params[1])
                    {
                        ImageEffects.logMessage((new StringBuilder()).append("Wave size : ").append(generator.params[8]).toString());
                        ImageEffects.logMessage((new StringBuilder()).append(generator.params[8]).append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(generator.params[1]).toString());
                    }
                    return;
                }
            }
            // With params[20] at 0, waves start as soon as there is room. With 1, a wave also
            // needs params[21] at 1, and state 3 sets it back to 0, so it has to be raised again
            // before each further wave.
            if(generator.params[20] == 0 || generator.params[20] == 1 && generator.params[21] == 1)
                generator.setSubState(3);
            break;

        case 2: // '\002'
            // spawnTimer counts down by the frame delta, and nothing spawns until it reaches zero
            // or below.
            generator.spawnTimer -= ImageEffects.frameDelta;
            if(generator.spawnTimer > 0)
                break;
            // The record uses the raw layout that initEntity decodes for type 45: index 7 at 1
            // keeps the actor from being removed, index 9 at 1 keeps it alive, index 8 at 0 gives
            // depth 10, index 13 adds 0 or 1 to sprite index 1, and index 10 is the side passed to
            // setSpawnSlot. data[4] is set to 37, matching the array length.
            int data[] = new int[37];
            generator.linkedCount++;
            data[0] = 45;
            // Each spawned actor takes a fresh id from the shared counter.
            data[1] = GameState.nextEntityId++;
            data[4] = 37;
            data[7] = 1;
            data[8] = 0;
            data[9] = 1;
            data[11] = generator.params[0];
            data[12] = generator.params[10];
            data[14] = generator.params[15];
            // spawnIndex cycles 0, 1, 2, so the side comes from params[3], params[4], params[5] in
            // turn and data[35] from params[16], params[17], params[18]. Example: at index 2
            // params[5] and params[18] are used, and the index then wraps to 0.
            data[10] = generator.params[3 + generator.spawnIndex];
            data[35] = generator.params[16 + generator.spawnIndex];
            generator.spawnIndex++;
            if(generator.spawnIndex >= 3)
                generator.spawnIndex = 0;
            // The table number from setSpawnSlot is used as the id of an actor in bucket 4, whose
            // params[9] becomes data[5]. That actor must exist, because its params are read with
            // no null check.
            Actor data2 = Actor.findActorById(setSpawnSlot(generator, data[10]), 4);
            data[5] = data2.params[9];
            // Sides 5 and 7 select sprite variant 1, and the other listed sides select 0. A side
            // outside 0 to 7 leaves the array default of 0.
            switch(data[10])
            {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
                data[13] = 0;
                break;

            case 5: // '\005'
            case 7: // '\007'
                data[13] = 1;
                break;
            }
            // pick a random entrance among those enabled in the bit mask
            int rr = GameState.randomRange(0, 4);
            // The loop only exits on a bit that is set in params[7], so that mask needs at least
            // one of the low bits that randomRange(0, 4) can return.
            for(; (generator.params[7] & 1 << rr) == 0; rr = GameState.randomRange(0, 4));
            ImageEffects.logMessage((new StringBuilder()).append("Random Entrance: ").append(rr).toString());
            // lx is the camera's left edge rounded to whole pixels, and ux lies 480 px to its
            // right. Side entrances place the actor 20 px outside this span, and the side-7 jump
            // entrance places it 20 px inside.
            int lx = GameState.cameraActor.posX + 128 >> 8;
            int ux = lx + 480;
            boolean flag = true;
            switch(rr)
            {
            // Entrance 3 drops the actor at a random x across the view and a random y drawn
            // between params[12] and params[11] + 1. flag becomes the facing value: 1 when the
            // generator is left of the player, else 0.
            case 3: // '\003'
                data[3] = GameState.randomRange(generator.params[12], generator.params[11] + 1);
                data[2] = GameState.randomRange(lx, ux);
                ImageEffects.logMessage((new StringBuilder()).append("Falling enemy!  ").append(data[2]).append(" , ").append(data[3]).toString());
                if(generator.posX < GameState.player.posX)
                    flag = true;
                else
                    flag = false;
                break;

            case 2: // '\002'
                // Entrance 2 uses params[11] as the height. For side 7 the start edge comes from
                // params[6]: 1 is the left edge, 2 the right edge, 3 a coin flip, and 0 only logs,
                // leaving x at 0 and flag true.
                data[3] = generator.params[11];
                if(data[10] == 7)
                {
                    switch(generator.params[6])
                    {
                    case 0: // '\0'
                        ImageEffects.logMessage("Hey dummy! Enemy cannot run or sommersault if you dont give him a valid side!");
                        break;

                    case 1: // '\001'
                        flag = true;
                        data[2] = lx + 20;
                        break;

                    case 2: // '\002'
                        flag = false;
                        data[2] = ux - 20;
                        break;

                    case 3: // '\003'
                        if(GameState.randomRange(0, 2) == 0)
                        {
                            flag = true;
                            data[2] = lx + 20;
                        } else
                        {
                            flag = false;
                            data[2] = ux - 20;
                        }
                        break;
                    }
                } else
                {
                    // Other sides jump in at a random x in the view and face by the generator's
                    // position relative to the player.
                    data[2] = GameState.randomRange(lx, ux);
                    if(generator.posX < GameState.player.posX)
                        flag = true;
                    else
                        flag = false;
                }
                ImageEffects.logMessage((new StringBuilder()).append("Jumping enemy!  ").append(data[2]).append(" , ").append(data[3]).toString());
                break;

            case 0: // '\0'
            case 1: // '\001'
                // Entrances 0 and 1 come in from outside the view on the edge chosen by params[6],
                // using the same 0 to 3 meanings as the side-7 jump above.
                switch(generator.params[6])
                {
                case 0: // '\0'
                    ImageEffects.logMessage("Hey dummy! Enemy cannot run or sommersault if you dont give him a valid side!");
                    break;

                case 1: // '\001'
                    flag = true;
                    data[2] = lx - 20;
                    break;

                case 2: // '\002'
                    flag = false;
                    data[2] = ux + 20;
                    break;

                case 3: // '\003'
                    if(GameState.randomRange(0, 2) == 0)
                    {
                        flag = true;
                        data[2] = lx - 20;
                    } else
                    {
                        flag = false;
                        data[2] = ux + 20;
                    }
                    break;
                }
                data[3] = GameState.randomRange(generator.params[12], generator.params[11] + 1);
                ImageEffects.logMessage((new StringBuilder()).append("Side enemy!  ").append(data[2]).append(" , ").append(data[3]).toString());
                break;
            }
            // Six of the odd raw slots from 21 to 31 are set to -1. In initEntity's type 45 layout
            // these become params[55], 57, 59, 61, 63 and 65.
            data[6] = 1;
            data[21] = -1;
            data[23] = -1;
            data[25] = -1;
            data[27] = -1;
            data[29] = -1;
            data[31] = -1;
            Actor generatedEnemy = ObjectLogic.createFromData(data);
            // targetId points back to the generator's id, and facing comes from flag.
            generatedEnemy.targetId = generator.entityId;
            generatedEnemy.facing = flag ? 1 : 0;
            ObjectLogic.startAnimation(generatedEnemy);
            // These overrides run after the actor has been built, so they replace the position
            // from the record. In flying mode only the height is matched to the player. In
            // cinematic mode x is the player's and y comes from animator 1, converted to fixed
            // point. Otherwise the actor is disabled when a ledge lies at its pixel position.
            if(Actor.flying)
                generatedEnemy.posY = GameState.player.posY;
            else
            if(Actor.cinematic)
            {
                generatedEnemy.posX = GameState.player.posX;
                generatedEnemy.posY = Animator.getPosY(1) << 8;
            } else
            if(CinematicManager.isLedgeAt(generatedEnemy.posX + 128 >> 8, generatedEnemy.posY + 128 >> 8))
                generatedEnemy.disabled = true;
            else
                generatedEnemy.disabled = false;
            ImageEffects.logMessage((new StringBuilder()).append("Enemy added at : ").append(generatedEnemy.posX + 128 >> 8).append(" , ").append(generatedEnemy.posY + 128 >> 8).toString());
            // The entrance decides the first state: 1 uses state 36, 2 uses 37, and 3 uses state
            // 20 with airTime 92160, which is 360 px in fixed point. Entrance 0 uses state 1 in
            // flying or cinematic mode, otherwise state 2 with a timer of 2000. params[19] also
            // sets modeFlag for entrance 0 only.
            switch(rr)
            {
            case 1: // '\001'
                generatedEnemy.setState4(36);
                break;

            case 2: // '\002'
                generatedEnemy.setState4(37);
                break;

            case 3: // '\003'
                generatedEnemy.airTime = 92160;
                generatedEnemy.setState4(20);
                break;

            case 0: // '\0'
                if(Actor.flying)
                    generatedEnemy.setState4(1);
                else
                if(Actor.cinematic)
                    generatedEnemy.setState4(1);
                else
                {
                    generatedEnemy.setState4(2);
                    generatedEnemy.timer = 2000;
                }
                if(generator.params[19] == 1)
                    generatedEnemy.modeFlag = 1;
                else
                    generatedEnemy.modeFlag = 0;
                break;
            }
            // Both the overall remaining count and the wave count drop by one, and the gap timer
            // restarts from params[9].
            generator.params[13]--;
            ImageEffects.logMessage((new StringBuilder()).append("Only : ").append(generator.params[13]).append(" enemies left").toString());
            generator.params[14]--;
            generator.spawnTimer = generator.params[9];
            // When the wave is used up the generator returns to waiting. When the total is also
            // used up it is marked done and put in state 0, which matches no case in this switch,
            // so later calls do nothing.
            if(generator.params[14] <= 0)
            {
                generator.setSubState(1);
                if(generator.params[13] <= 0)
                {
                    generator.aiDone = true;
                    generator.state = 0;
                    ImageEffects.logMessage("Generator idle...");
                }
            }
            break;

        case 3: // '\003'
            generator.setSubState(2);
            // The wave size is clamped to what remains. Example: wave size 4 with 3 left gives a
            // wave of 3.
            generator.params[14] = generator.params[8];
            if(generator.params[14] > generator.params[13])
                generator.params[14] = generator.params[13];
            ImageEffects.logMessage((new StringBuilder()).append("Wave enemy: ").append(generator.params[14]).toString());
            generator.spawnTimer = generator.params[9];
            if(generator.params[20] == 1 && generator.params[21] == 1)
                generator.params[21] = 0;
            break;
        }
    }

    /**
     * Sets the animation for the given state and then stores the state. params[8] at 0 or non-zero
     * selects between two animation sets for states 0, 1 and 3. The second argument to
     * setAnimation follows the convention used in setMinotaurState, where 1 goes with looping and
     * -1 without.
     */
    static void setState(Actor generator, int state)
    {
        switch(state)
        {
        case 0: // '\0'
            if(generator.params[8] == 0)
                generator.setAnimation(3, -1);
            else
                generator.setAnimation(0, -1);
            break;

        case 1: // '\001'
            int which = 0;
            if(generator.params[8] == 0)
            {
                // Side values 0 and 2 from compareSide select animation 5 and any other value
                // selects 4. The actor is turned toward the player before the animation starts.
                int side = generator.compareSide(generator, GameState.player);
                generator.faceTowardPlayer();
                which = 4;
                if(side == 0 || side == 2)
                    which = 5;
            } else
            {
                which = 2;
            }
            generator.setAnimation(which, 1);
            break;

        case 2: // '\002'
            // Entering state 2 bumps statCounters[1], awards experience by kind and reports
            // animation 9 through notifyStateChange.
            generator.animIndex = 3;
            generator.setAnimation(9, 1);
            GameState.statCounters[1]++;
            Actor.addExp(generator, generator.kind);
            GameState.notifyStateChange(generator, 9);
            break;

        case 3: // '\003'
            if(generator.params[8] == 0)
                generator.setAnimation(6, 1);
            else
                generator.setAnimation(7, 1);
            generator.animIndex = 3;
            break;

        case 4: // '\004'
            // params[6] and params[7] hold the stored spawn position in fixed point. Health is
            // refilled, and the screen position is synced before the sprite is placed there. The
            // actor faces 0 when it is right of params[4] and 1 otherwise.
            generator.posX = generator.params[6];
            generator.posY = generator.params[7];
            generator.health = generator.maxHealth;
            generator.syncScreenPos();
            generator.facing = generator.posX > generator.params[4] ? 0 : 1;
            generator.sprite.setPosition(generator.x, generator.y);
            generator.setAnimation(1, -1);
            break;

        case 5: // '\005'
            generator.setAnimation(11, 1);
            break;
        }
        generator.state = state;
    }

    /**
     * Chooses a sprite animation from params[6]: values from 501 to 999 select one set and values
     * of 1000 or more another, while 500 or less changes nothing. The player's own actors are
     * skipped. params[2] picks inside a set: 0, 2, or any other value. Example: params[6] = 750
     * with params[2] = 2 selects animation 21.
     */
    static void addExpOrWarn(Actor actor)
    {
        if(actor.params[6] > 500 && actor.params[6] < 1000)
        {
            if(actor.owner != GameState.player)
                if(actor.params[2] == 0)
                    actor.sprite.setAnim(24, -1);
                else
                if(actor.params[2] == 2)
                    actor.sprite.setAnim(21, -1);
                else
                    actor.sprite.setAnim(20, -1);
        } else
        if(actor.params[6] >= 1000 && actor.owner != GameState.player)
            if(actor.params[2] == 0)
                actor.sprite.setAnim(31, -1);
            else
            if(actor.params[2] == 2)
                actor.sprite.setAnim(28, -1);
            else
                actor.sprite.setAnim(27, -1);
    }

    /**
     * Every call clears the acceleration bonus and velocity and un-hides the actor before the
     * chosen state may set them again. States 0 and 1 hide the actor when params[0] is 1 and
     * params[14] is 0, and state 0 also sets timer to 5000. A state with no case leaves animId at
     * -1, so only the state number is stored and no animation or notification happens.
     */
    static void setMinotaurState(Actor generator, int state)
    {
        ImageEffects.logMessage((new StringBuilder()).append("minotaur set state:").append(state).toString());
        int animId = -1;
        boolean loop = false;
        generator.accelBonus = 0;
        generator.velX = 0;
        generator.velY = 0;
        generator.removed = false;
        switch(state)
        {
        case 0: // '\0'
            animId = 0;
            if(generator.params[0] == 1 && generator.params[14] == 0)
            {
                generator.removed = true;
                generator.timer = 5000;
            }
            break;

        case 1: // '\001'
            animId = 1;
            if(generator.params[0] == 1 && generator.params[14] == 0)
                generator.removed = true;
            break;

        case 2: // '\002'
            animId = 23;
            loop = true;
            break;

        case 3: // '\003'
            animId = 30;
            break;

        case 4: // '\004'
            animId = 4;
            loop = true;
            break;

        case 5: // '\005'
            animId = 5;
            loop = true;
            break;

        case 6: // '\006'
            animId = 6;
            loop = true;
            break;

        case 7: // '\007'
            switch(generator.params[5])
            {
            case 0: // '\0'
                animId = 8;
                break;

            case 1: // '\001'
                animId = 7;
                break;
            }
            loop = true;
            break;

        case 8: // '\b'
            animId = 9;
            loop = true;
            break;

        case 9: // '\t'
            animId = 16;
            loop = true;
            break;

        case 10: // '\n'
            animId = 10;
            loop = true;
            break;

        case 11: // '\013'
            animId = 11;
            break;

        case 12: // '\f'
            animId = 12;
            loop = true;
            break;

        case 13: // '\r'
            animId = 24;
            loop = true;
            // States 13 and 16 take the shared Actor.globalSpeedBonus as their acceleration bonus;
            // every other state leaves it at the zero set above.
            generator.accelBonus = Actor.globalSpeedBonus;
            break;

        case 14: // '\016'
            animId = 26;
            generator.params[15] = 1;
            break;

        case 15: // '\017'
            animId = 28;
            generator.params[15] = 2;
            generator.frameCounter = 0;
            break;

        case 16: // '\020'
            animId = 21;
            loop = true;
            generator.accelBonus = Actor.globalSpeedBonus;
            generator.frameCounter = 0;
            break;

        case 17: // '\021'
            animId = 23;
            loop = true;
            break;

        case 19: // '\023'
            animId = 30;
            generator.removed = true;
            break;

        case 20: // '\024'
        case 21: // '\025'
            animId = 14;
            break;

        case 22: // '\026'
            animId = 15;
            loop = true;
            break;

        case 23: // '\027'
            animId = 17;
            loop = true;
            break;

        case 24: // '\030'
            animId = 18;
            loop = true;
            break;

        case 25: // '\031'
            animId = 19;
            loop = true;
            break;

        case 28: // '\034'
            animId = 29;
            break;

        case 29: // '\035'
        case 31: // '\037'
            animId = 21;
            loop = true;
            break;

        case 30: // '\036'
            animId = 22;
            loop = true;
            break;

        case 18: // '\022'
            animId = 3;
            loop = true;
            break;

        case 26: // '\032'
            animId = 20;
            break;

        case 27: // '\033'
            animId = 25;
            loop = true;
            break;

        case 32: // ' '
            animId = 31;
            loop = true;
            break;

        case 33: // '!'
            animId = 32;
            loop = true;
            break;

        case 34: // '"'
            animId = 23;
            loop = true;
            ScreenEffects.playMusicTrack(0, 8, false);
            break;

        // '#' is the character constant 35, so this is state 35.
        case '#': // '#'
            animId = 5;
            loop = true;
            generator.params[17] = 0;
            break;
        }
        generator.state = state;
        if(animId != -1)
        {
            // State 14 selects animation 26 plus the facing value and sets it on the sprite
            // directly. It then clears flag bit 0 and copies the low four flag bits into the
            // sprite's palette bits.
            if(generator.state == 14)
            {
                animId += generator.facing;
                generator.sprite.setAnim(animId, loop ? 1 : -1);
                generator.flags &= 0xfffffffe;
                generator.sprite.paletteBits = generator.flags & 0xf;
            } else
            {
                generator.setAnimation(animId, loop ? 1 : -1);
            }
            GameState.notifyStateChange(generator, animId);
        }
    }

    /**
     * Per-frame update driven by state and the end of the current animation. In state 2 the linked
     * action fires once at a frame that depends on the animation; when the animation ends a
     * cinematic command may run and the actor moves to state 3. In state 3 an optional countdown
     * removes it, and in state 1 it returns to 0 when its animation ends.
     */
    static void updateActionState(Actor minotaur)
    {
        boolean atEnd = minotaur.sprite.isAnimEnd();
        switch(minotaur.state)
        {
        case 2: // '\002'
            // params[15] at or above 0 means the link has not fired yet. Setting it to -1
            // afterwards keeps triggerLink to one call. Animations other than 3, 4, 19 and 22 use
            // frame 0 as the threshold.
            if(minotaur.params[15] >= 0)
            {
                int thresh = 0;
                switch(minotaur.sprite.getAnim())
                {
                case 3: // '\003'
                case 4: // '\004'
                    thresh = Config.hitFrameAnim3to4;
                    break;

                case 19: // '\023'
                    thresh = Config.hitFrameAnim19;
                    break;

                case 22: // '\026'
                    thresh = Config.hitFrameAnim22;
                    break;
                }
                if(GameState.isAnimAt(minotaur.sprite, thresh))
                {
                    minotaur.triggerLink();
                    minotaur.params[15] = -1;
                }
            }
            if(atEnd)
            {
                // -1 and 0xffff both mean no command is stored in params[4].
                if(minotaur.params[4] != -1 && minotaur.params[4] != 0xffff)
                    CinematicManager.runCommand(100, minotaur.params[5], minotaur.params[4], -1, -1);
                ObjectUpdater.setState(minotaur, 3);
                // With params[12] at 1, the 1000-unit countdown started here is run down in state
                // 3, which marks the actor for removal by setting type to -1.
                if(minotaur.params[12] == 1)
                    minotaur.frameCounter = 1000;
            }
            break;

        case 3: // '\003'
            if(minotaur.params[12] == 1)
                if(minotaur.frameCounter <= 0)
                    minotaur.type = -1;
                else
                    minotaur.frameCounter -= GameState.frameDelta;
            break;

        case 1: // '\001'
            // A target of type 21 is dropped and the shared attacking flag is cleared.
            if(minotaur.target != null && minotaur.target.type == 21)
            {
                minotaur.target = null;
                Actor.attacking = false;
            }
            if(atEnd)
                ObjectUpdater.setState(minotaur, 0);
            break;
        }
    }

    /**
     * Movable block logic. State 1 follows the player while pushed, state 2 slides under its own
     * velocity, state 3 follows the held block until its animation ends, and states 4 and 5 finish
     * it the same way updateActionState does, with params[3], [4] and [10] in place of params[4],
     * [5] and [12].
     */
    static void updatePushState(Actor block)
    {
        boolean atEnd = block.sprite.isAnimEnd();
        switch(block.state)
        {
        case 1: // '\001'
            int lx = block.posX;
            // params[11] is the block's fixed offset from the player. When the new position
            // collides, the block goes back and the player is moved so the offset still holds,
            // which stops the push.
            block.posX = GameState.player.posX + block.params[11];
            if(block.checkBlocked())
            {
                ImageEffects.logMessage("collision while push");
                block.posX = lx;
                block.sprite.setAnim(block.params[0], -1);
                GameState.player.posX = block.posX - block.params[11];
            }
            break;

        case 2: // '\002'
            // When the slide timer reaches zero the block returns to state 0.
            if(block.timer <= 0)
            {
                ObjectLogic.setState(block, 0);
                break;
            }
            block.timer -= ImageEffects.frameDelta;
            lx = block.posX;
            // Speed and position both scale by the frame delta and divide by 1024. Example:
            // velocity 2048 and delta 50 move 2048 * 50 >> 10 = 100 units, which is 100/256 of a
            // pixel.
            block.params[12] += (block.params[13] * ImageEffects.frameDelta) >> 10;
            block.posX += (block.params[12] * ImageEffects.frameDelta) >> 10;
            EntityLogic2.applyAreaHit(block);
            // The probe point is always 19200 units (75 px) to the right of posX. When it is
            // blocked, the step is undone and the slide ends.
            if(!block.canMoveTo(block.posX + 19200, block.posY, false))
            {
                block.posX = lx;
                block.timer = 0;
                ObjectLogic.setState(block, 0);
            }
            break;

        case 3: // '\003'
            if(Actor.heldActor == block)
                block.posX = GameState.player.posX + block.params[11];
            if(atEnd)
            {
                // Player state 53 keeps the block in push mode; any other state releases it to
                // state 0.
                if(GameState.player.state == 53)
                    ObjectLogic.setState(block, 1);
                else
                    ObjectLogic.setState(block, 0);
            }
            break;

        case 4: // '\004'
            if(atEnd)
            {
                // As in updateActionState, -1 and 0xffff mean no command is stored in params[3].
                if(block.params[3] != -1 && block.params[3] != 0xffff)
                    CinematicManager.runCommand(100, block.params[4], block.params[3], -1, -1);
                ObjectLogic.setState(block, 5);
                if(block.params[10] == 1)
                    block.frameCounter = 1000;
            }
            break;

        case 5: // '\005'
            if(block.params[10] == 1)
                if(block.frameCounter <= 0)
                    block.type = -1;
                else
                    block.frameCounter -= GameState.frameDelta;
            break;
        }
    }

    /**
     * Runs a trigger by its kind in params[0]. The 0x4000 bit latches a trigger once it has fired.
     * Kinds that wait for a player action clear the latch again each call until the action
     * arrives. Kind 0 clears it at once, and kind 9 damages the player.
     */
    static void executeTrigger(Actor trigger)
    {
        // 0x4000 marks a trigger that has already fired
        if((trigger.flags & 0x4000) != 0)
            return;
        trigger.flags |= 0x4000;
        // When bit 0x2000 is set, bit 0x1000 is cleared before the trigger is evaluated.
        if((trigger.flags & 0x2000) != 0)
            trigger.flags &= 0xffffefff;
        switch(trigger.params[0])
        {
        case 2: // '\002'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
            // Kinds 2 and 19 to 22 send command 20 to the actor whose id is in params[9] on every
            // evaluation, before the player's action is checked.
            if(trigger.params[9] != 0)
                CinematicManager.sendActorCommand(trigger.params[9], 20, -1, -1);
            break;
        }
        switch(trigger.params[0])
        {
        case 0: // '\0'
            // Clearing the latch lets kind 0 pass the guard again on the next call.
            trigger.flags &= 0xffffbfff;
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
            // Kind 2 shows the cursor animation 28 while no action is pending. The first call
            // starts it; later calls advance it and set the shared attacking flag.
            if(trigger.params[0] == 2 && GameState.pendingActionId == -1)
            {
                if(GameState.cursorSprite.getAnim() != 28)
                    GameState.cursorSprite.setAnim(28, -1);
                else
                {
                    GameState.cursorSprite.advance(ImageEffects.frameDelta);
                    Actor.attacking = true;
                }
                GameState.cursorSprite.setPosition(Config.cursorX, Config.cursorY);
            }
            if(trigger.params[0] != 2)
                Actor.attacking = false;
            boolean act = true;
            // Kinds 2 and 19 to 22, and kind 18 while nothing is held, do not act yet. They clear
            // the latch so they are checked again on the next call and set bit 0x1000. Kind 18
            // with a held actor keeps both the latch and act, so it fires once.
            if(trigger.params[0] == 2 || trigger.params[0] == 2 || trigger.params[0] == 19 || trigger.params[0] == 20 || trigger.params[0] == 21 || trigger.params[0] == 22 || trigger.params[0] == 18 && Actor.heldActor == null)
            {
                act = false;
                trigger.flags &= 0xffffbfff;
                trigger.flags |= 0x1000;
            }
            GameState.updatePlayerState();
            // Each waiting kind has its own player action: kind 2 needs pending action 11 or
            // player state 11, and kinds 19, 20, 21 and 22 need action kinds 1, 3, 5 and 7. The
            // player must also be alive and outside states 27 to 29.
            if(!GameState.player.dead && GameState.player.state != 27 && GameState.player.state != 28 && GameState.player.state != 29 && (trigger.params[0] == 2 && (GameState.actionPending == 11 || GameState.player.state == 11) || trigger.params[0] == 19 && GameState.actionKind == 1 || trigger.params[0] == 20 && GameState.actionKind == 3 || trigger.params[0] == 21 && GameState.actionKind == 5 || trigger.params[0] == 22 && GameState.actionKind == 7))
            {
                GameState.actionPending = 0;
                act = true;
                if(trigger.params[9] != 0)
                    CinematicManager.sendActorCommand(trigger.params[9], 21, -1, -1);
                // On a match the pending action is consumed and the latch is set again, so the
                // trigger fires once for this action.
                trigger.flags |= 0x4000;
            }
            if(act)
                if(trigger.params[5] <= 0)
                {
                    ImageEffects.logMessage((new StringBuilder()).append("Execute Action Trigger Event ").append(trigger.entityId).toString());
                    CinematicManager.runCommand(trigger.params[6], trigger.params[7], trigger.params[8], trigger.params[9], -1);
                } else
                {
                    ImageEffects.logMessage((new StringBuilder()).append("Execute Action Trigger Event for ID = ").append(trigger.params[5]).toString());
                    CinematicManager.sendActorCommand(trigger.params[5], trigger.params[6], trigger.params[7], trigger.params[8]);
                }
            break;

        case 9: // '\t'
            ImageEffects.logMessage((new StringBuilder()).append("DAMAGE TRIGGER! (").append(trigger.params[7]).append(")").toString());
            // The latch stays set, so a damage trigger hurts the player once.
            GameState.player.damage(trigger.params[7]);
            break;

        default:
            break;
        }
    }

    /**
     * Checks a projectile against the bucket-1 actors of enemy types that are still alive,
     * skipping any whose params[1] is 6. The first overlap ends the projectile, so it can hit at
     * most one actor per call. If nothing is hit, the projectile also ends when the pixel at its
     * position is not free.
     */
    static void checkBulletCollision(Actor obj)
    {
        int bul[] = obj.getShadowBoundsC();
        for(Actor e = Actor.actorBuckets[1]; e != null;)
        {
            if(e == null || !isEnemyType(e.type) || e.params[1] == 6 || e.removed || e.dead || e.health <= 0)
            {
                e = e.next;
                continue;
            }
            // params[11] holds the projectile's reference height. Actors more than 15360 units (60
            // px) above or below it are skipped before any box test.
            if(Util.abs(e.posY - obj.params[11]) > 15360)
            {
                ImageEffects.logMessage((new StringBuilder()).append("Y : ").append(e.posY + 128 >> 8).append("  bullY: ").append(obj.params[11] + 128 >> 8).toString());
                e = e.next;
                continue;
            }
            if(rectsOverlap(e.getShadowBoundsC(), bul))
            {
                // Only type 45 takes a hit. Other enemy types get a marker at the projectile's
                // position, raised by its airTime.
                if(e.type == 45)
                    e.receiveHit(1, 10, 0);
                else
                    ObjectLogic.spawnMarker(obj.posX, obj.posY - obj.airTime);
                // The hit actor becomes the projectile's target only when there is no active
                // minotaur, or when that minotaur has no health left.
                if(Actor.activeMinotaur == null || Actor.activeMinotaur != null && Actor.activeMinotaur.health <= 0)
                    obj.setTarget(e);
                obj.type = -1;
                return;
            }
            e = e.next;
        }

        if(!ScreenEffects.isFreePixel(obj.posX + 128 >> 8, obj.posY + 128 >> 8))
        {
            ImageEffects.logMessage("Collide!!!");
            obj.type = -1;
        }
    }

    /**
     * Searches buckets 0 to 6 in order and returns the first actor with the id, or null when none
     * has it.
     */
    static Actor findFirstEntity(int id)
    {
        for(int i = 0; i < 7; i++)
        {
            Actor e = Actor.findActorById(id, i);
            if(e != null)
                return e;
        }

        return null;
    }

    /**
     * Decodes one raw record into an actor. Pixel positions become fixed point, and each type
     * copies its own raw slots into a params array sized for it. For most visual types, a raw
     * value of 0 in one slot hides the actor and 0 in another marks it dead, and depth is 10 plus
     * a raw layer value. An unknown type becomes -1. The tail of the method records which sprite
     * classes and modes are in use.
     */
    static void initEntity(Actor actor, int raw[])
    {
        actor.type = raw[0];
        actor.posX = raw[2] << 8;
        actor.posY = raw[3] << 8;
        actor.spriteIndex = -1;
        actor.modeBit = 0;
        actor.animFrame = 0;
        actor.index = -1;
        actor.entityId = raw[1];
        switch(actor.type)
        {
        default:
            // An unknown type is turned into -1, which also skips the sprite bookkeeping at the
            // end.
            actor.type = -1;
            break;

        case -2: 
            actor.depth = -1;
            break;

        case -12: 
            actor.params = new int[3];
            actor.params[0] = raw[5];
            actor.params[1] = raw[6];
            actor.params[2] = raw[7];
            // This type keeps its pixel position in x and y, next to the fixed-point posX and posY
            // set above.
            actor.x = raw[2];
            actor.y = raw[3];
            break;

        case -11: 
            ImageEffects.logMessage("Set up Credits");
            actor.depth = 20;
            // 92160 is 360 px in fixed point. The credits text is string 66 filled with the
            // application's version property and string 31, loaded into font 3 and started 4 px
            // below the height of font 2.
            actor.posY = 92160;
            GameState.creditsText = Util.getText(66);
            GameState.creditsText = GameState.formatText(GameState.creditsText, new String[] {
                ImageEffects.midlet.getAppProperty("MIDlet-Version"), Util.getText(31)
            });
            GameState.fonts[3].load(GameState.creditsText);
            GameState.creditsY = GameState.fonts[2].getHeight() + 4;
            GameState.scrollText = GameState.creditsText;
            GameState.creditsEnd = 9999;
            GameState.creditsActive = true;
            break;

        case -9: 
            actor.depth = 11;
            actor.params = new int[10];
            actor.params[0] = 0;
            break;

        case -6: 
            actor.depth = 11;
            actor.params = new int[1];
            actor.params[0] = -1;
            break;

        case 42: // '*'
            // hitBox spans raw[5] by raw[6] pixels from the position, converted to fixed point.
            // params[8] starts as a copy of params[2], and params[9] is a random value from 1 up
            // to params[4] + 1.
            actor.hitBox = new int[4];
            actor.hitBox[0] = actor.posX;
            actor.hitBox[1] = actor.posY;
            actor.hitBox[2] = actor.posX + (raw[5] << 8);
            actor.hitBox[3] = actor.posY + (raw[6] << 8);
            actor.params = new int[11];
            actor.params[0] = raw[7];
            actor.params[1] = raw[8];
            actor.params[2] = raw[9];
            actor.params[3] = raw[10];
            actor.params[4] = raw[11];
            actor.params[5] = raw[12];
            actor.params[6] = raw[13];
            actor.params[7] = raw[17];
            actor.params[8] = actor.params[2];
            actor.params[9] = ImageEffects.randomRange(1, actor.params[4] + 1);
            actor.params[10] = -1;
            actor.attackTimer = 3000;
            // p counts the rows among raw[14] to raw[16] that hold a positive slot count, and only
            // those rows are built.
            int p = 0;
            for(int i = 14; i <= 16; i++)
                if(raw[i] > 0)
                    p++;

            if(p > 0)
            {
                actor.slots = new int[p][][];
                // Rows spread over the box height so the first sits at the top and the last at the
                // bottom. A single row gets the full height as spacing, but at row 0 it still sits
                // at the top. Example: height 60 px with 3 rows puts them at 0, 30 and 60 px.
                int rowSpacing = p <= 1 ? raw[6] << 8 : (raw[6] << 8) / (p - 1);
                int pos = 0;
                for(int i = 14; i <= 16; i++)
                    if(raw[i] > 0)
                    {
                        // Slots in a row divide the width into count + 1 gaps, so none sits on an
                        // edge. Example: width 100 px with 3 slots places them at 25, 50 and 75
                        // px. The third value of each slot starts at -1.
                        int space = (raw[5] << 8) / (raw[i] + 1);
                        actor.slots[pos] = new int[raw[i]][3];
                        for(int co = 0; co < raw[i]; co++)
                        {
                            actor.slots[pos][co][0] = actor.posX + space * (co + 1);
                            actor.slots[pos][co][1] = actor.posY + rowSpacing * pos;
                            actor.slots[pos][co][2] = -1;
                        }

                        pos++;
                    }

            }
            actor.setSubState(1);
            break;

        case 49: // '1'
            actor.spriteIndex = 7;
            actor.animation = raw[5];
            // Taking the remainder by 10 keeps a non-negative frame in 0 to 9. That value is later
            // used as a bit shift in Actor.classBits.
            actor.animFrame = raw[6] % 10;
            if(raw[7] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[8];
            if(raw[9] == 0)
                actor.dead = true;
            actor.params = new int[20];
            actor.params[1] = raw[12];
            actor.params[2] = raw[13];
            actor.params[3] = raw[14];
            actor.params[4] = raw[15];
            actor.params[0] = raw[10];
            actor.params[11] = actor.posX;
            actor.params[12] = actor.posY;
            actor.params[18] = raw[17] << 8;
            actor.params[19] = raw[18] << 8;
            actor.kind = raw[16];
            actor.maxHealth = actor.health = raw[11];
            // A health value of zero or less falls back to 1000 for both health and maxHealth;
            // type 50 below does the same.
            if(actor.health <= 0)
            {
                actor.health = 1000;
                actor.maxHealth = 1000;
            }
            break;

        case 50: // '2'
            actor.spriteIndex = 2;
            actor.animation = raw[5];
            actor.animFrame = raw[6] % 10;
            if(raw[7] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[8];
            if(raw[9] == 0)
                actor.dead = true;
            actor.params = new int[12];
            actor.params[1] = raw[11];
            actor.params[2] = raw[12];
            actor.params[3] = raw[13];
            actor.params[4] = raw[15];
            actor.params[5] = raw[16];
            actor.params[8] = actor.posX;
            actor.params[9] = actor.posY;
            actor.kind = raw[14];
            actor.maxHealth = actor.health = raw[10];
            if(actor.health <= 0)
            {
                actor.health = 1000;
                actor.maxHealth = 1000;
            }
            actor.params[6] = 0;
            actor.params[11] = -1;
            break;

        case 25: // '\031'
            actor.spriteIndex = raw[5];
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            actor.animation = raw[6];
            actor.params = new int[14];
            actor.params[0] = raw[6];
            actor.params[1] = raw[9];
            actor.params[2] = raw[10];
            actor.health = actor.maxHealth = raw[11];
            actor.params[3] = raw[12];
            actor.params[4] = raw[13];
            actor.params[5] = raw[14];
            actor.params[6] = raw[15];
            actor.params[7] = raw[16];
            actor.params[8] = raw[17];
            actor.params[9] = raw[18];
            actor.params[10] = raw[19];
            break;

        case 29: // '\035'
            actor.spriteIndex = 26;
            if(raw[8] == 0)
                actor.removed = true;
            if(raw[9] == 0)
                actor.dead = true;
            actor.depth = 10 + raw[10];
            actor.params = new int[3];
            actor.params[0] = raw[5];
            actor.params[1] = raw[6];
            actor.animation = actor.params[1];
            actor.params[2] = raw[7];
            break;

        case 26: // '\032'
            actor.spriteIndex = raw[5];
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            actor.animation = raw[6];
            actor.params = new int[5];
            // params[0] keeps the raw pixel y, not the fixed-point posY.
            actor.params[0] = raw[3];
            actor.params[1] = raw[9];
            actor.params[2] = raw[10];
            actor.params[3] = raw[11];
            actor.params[4] = raw[12];
            break;

        case 27: // '\033'
            actor.spriteIndex = 25;
            actor.params = new int[6];
            actor.animation = actor.params[0] = raw[5];
            actor.depth = 10 + raw[6];
            if(raw[7] == 0)
                actor.removed = true;
            if(raw[8] == 0)
                actor.dead = true;
            actor.params[1] = raw[9];
            // params[2] and params[3] are the top-left corner, offset from the position in pixels
            // and converted to fixed point. params[4] and params[5] add the size to reach the
            // bottom-right corner, and scrollY starts at that bottom edge.
            actor.params[2] = actor.posX + (raw[10] << 8);
            actor.params[3] = actor.posY + (raw[11] << 8);
            actor.params[4] = actor.params[2] + (raw[12] << 8);
            actor.scrollY = actor.params[5] = actor.params[3] + (raw[13] << 8);
            break;

        case 24: // '\030'
            actor.spriteIndex = 18;
            actor.animation = raw[5];
            if(raw[6] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[7];
            if(raw[8] == 0)
                actor.dead = true;
            actor.params = new int[4];
            actor.params[0] = raw[9];
            actor.params[1] = raw[10];
            actor.params[2] = raw[11];
            actor.params[3] = raw[12];
            // The attack timer starts from the first configured interval.
            actor.attackTimer = actor.params[0];
            break;

        case 48: // '0'
            actor.spriteIndex = 3;
            actor.animation = raw[5];
            actor.animFrame = raw[6] % 10;
            if(raw[7] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[8];
            if(raw[9] == 0)
                actor.dead = true;
            actor.params = new int[2];
            break;

        case 47: // '/'
            actor.spriteIndex = 3;
            actor.animation = raw[5];
            actor.animFrame = raw[6] % 10;
            if(raw[7] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[8];
            if(raw[9] == 0)
                actor.dead = true;
            actor.params = new int[7];
            actor.params[0] = raw[10];
            actor.params[1] = raw[11];
            actor.params[2] = raw[12];
            actor.params[3] = raw[13];
            // A configured value of 2 is replaced with a random choice from randomRange(0, 2). A
            // non-positive params[4] defaults to 5000.
            if(actor.params[3] == 2)
                actor.params[3] = ImageEffects.randomRange(0, 2);
            actor.params[4] = raw[14];
            if(actor.params[4] <= 0)
                actor.params[4] = 5000;
            actor.kind = raw[15];
            actor.params[5] = actor.posX;
            actor.params[6] = actor.posY;
            break;

        case 51: // '3'
            actor.flags = raw[20];
            actor.spriteIndex = 4;
            actor.animation = raw[5];
            if(raw[6] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[7];
            if(raw[8] == 0)
                actor.dead = true;
            actor.params = new int[14];
            actor.params[1] = raw[10];
            actor.params[2] = raw[11];
            actor.params[3] = raw[12];
            actor.params[4] = raw[13];
            actor.params[7] = actor.posX;
            actor.params[8] = actor.posY;
            actor.kind = raw[14];
            actor.health = actor.maxHealth = raw[9];
            // params[9] is raw[15] pixels right of the spawn x, and params[10] lies a further
            // raw[17] pixels to the right, both in fixed point. The spawn position is stored
            // twice, in params[7], [8] and params[12], [13].
            actor.params[9] = actor.posX + (raw[15] << 8);
            actor.params[10] = actor.params[9] + (raw[17] << 8);
            actor.params[11] = raw[19];
            actor.params[12] = actor.posX;
            actor.params[13] = actor.posY;
            actor.params[5] = 0;
            break;

        case 45: // '-'
                // Facing is synced from the flag bits right after they are loaded. A raw layer of
                // -999 is kept as the depth itself instead of being offset by 10.
                actor.flags = raw[36];
                ObjectLogic.syncFacingFromBit(actor);
                actor.spriteIndex = 1 + raw[13];
                if(raw[8] == -999)
                    actor.depth = raw[8];
                else
                    actor.depth = 10 + raw[8];
                if(raw[7] == 0)
                    actor.removed = true;
                actor.animation = raw[6];
                actor.animFrame = raw[5] % 10;
                actor.params = new int[74];
                actor.dead = raw[9] == 0;
                actor.params[43] = raw[11];
                actor.params[44] = raw[12];
                actor.params[36] = -1;
                actor.params[2] = raw[10];
                // Index values above 10 fall back to 1.
                actor.index = raw[35] <= 10 ? raw[35] : 1;
                actor.params[48] = raw[14];
                // The side in params[2] fills params[45] and params[46] through setSpawnSlot,
                // which isReadyToAct later reads.
                setSpawnSlot(actor, actor.params[2]);
                actor.params[38] = 100;
                actor.params[49] = raw[15];
                actor.params[50] = raw[16];
                actor.params[51] = raw[17];
                actor.params[52] = raw[18];
                actor.params[53] = raw[19];
                actor.params[54] = raw[20];
                actor.params[55] = raw[21];
                actor.params[56] = raw[22];
                actor.params[57] = raw[23];
                actor.params[58] = raw[24];
                actor.params[59] = raw[25];
                actor.params[60] = raw[26];
                actor.params[61] = raw[27];
                actor.params[62] = raw[28];
                actor.params[63] = raw[29];
                actor.params[64] = raw[30];
                actor.params[65] = raw[31];
                actor.params[66] = raw[32];
                actor.params[67] = raw[33];
                actor.params[71] = raw[34];
                actor.params[72] = 0;
                actor.params[73] = 0;
                actor.params[69] = -1;
                // When params[51] is non-zero and params[52] equals params[53], the initial
                // setSubState(0) is skipped.
                if(actor.params[51] != 0 && actor.params[52] == actor.params[53])
                    break;
                actor.setSubState(0);
                break;

        case 46: // '.'
            actor.flags = raw[19];
            actor.spriteIndex = 9;
            actor.animation = raw[5];
            actor.animFrame = raw[6] % 10;
            if(raw[7] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[8];
            actor.params = new int[10];
            if(raw[9] == 0)
                actor.dead = true;
            actor.params[9] = raw[18];
            actor.params[0] = raw[10];
            actor.params[1] = raw[11];
            actor.params[2] = raw[12];
            actor.params[3] = raw[13];
            // A non-positive params[3] defaults to 10000, and the attack timer starts from it.
            if(actor.params[3] <= 0)
                actor.params[3] = 10000;
            actor.params[4] = actor.posX;
            actor.params[5] = actor.posY;
            actor.params[6] = raw[14] << 8;
            actor.params[7] = raw[15] << 8;
            actor.params[8] = raw[16];
            actor.attackTimer = actor.params[3];
            actor.kind = raw[17];
            break;

        case 40: // '('
            actor.hitBox = new int[4];
            actor.hitBox[0] = actor.posX;
            actor.hitBox[1] = actor.posY;
            actor.hitBox[2] = actor.posX + (raw[5] << 8);
            actor.hitBox[3] = actor.posY + (raw[6] << 8);
            actor.params = new int[8];
            actor.params[0] = raw[7];
            actor.params[1] = raw[8];
            actor.params[2] = raw[9] << 8;
            actor.params[3] = raw[10] << 8;
            actor.params[4] = raw[11];
            actor.params[5] = raw[12];
            actor.params[6] = raw[13];
            // Records of 14 ints or fewer leave params[7] at -1.
            if(raw.length > 14)
                actor.params[7] = raw[14];
            else
                actor.params[7] = -1;
            break;

        case 10: // '\n'
            actor.hitBox = new int[4];
            actor.hitBox[0] = actor.posX;
            actor.hitBox[1] = actor.posY;
            actor.hitBox[2] = actor.posX + (raw[5] << 8);
            actor.hitBox[3] = actor.posY + (raw[6] << 8);
            actor.params = new int[4];
            actor.params[2] = raw[9] << 8;
            actor.params[0] = raw[7] << 8;
            actor.params[1] = raw[8] << 8;
            actor.params[3] = raw[10] << 8;
            break;

        case 9: // '\t'
            actor.hitBox = new int[4];
            actor.hitBox[0] = actor.posX;
            actor.hitBox[1] = actor.posY;
            actor.hitBox[2] = actor.posX + (raw[5] << 8);
            actor.hitBox[3] = actor.posY + (raw[6] << 8);
            // raw[9] is optional here, and a record without it leaves the actor alive.
            if(raw.length > 9 && raw[9] == 0)
                actor.dead = true;
            break;

        case 7: // '\007'
            // raw[4] gives how many params follow from raw[5]. params has 15 slots, so at most 15
            // are copied.
            int m = raw[4];
            if(m > 0)
            {
                actor.params = new int[15];
                for(int i = 0; i < m; i++)
                    actor.params[i] = raw[5 + i];

            }
            actor.depth = 100;
            // params[3] is shifted into the flag bits from 12 upward, the range holding the
            // 0x1000, 0x2000 and 0x4000 bits that executeTrigger tests.
            actor.flags |= actor.params[3] << 12;
            if(actor.hitBox == null)
                actor.hitBox = new int[4];
            // Kinds 10 and 11 keep a pixel-unit area in colQuad, widened outward to the 24 px
            // grid. Example: x = 30 with width 40 gives 24 to (70 / 24 + 1) * 24 = 72. Other kinds
            // get a fixed-point hitBox, where the pixel sum is shifted as a whole.
            if(actor.params[0] == 10 || actor.params[0] == 11)
            {
                // tile-aligned area, snapped to the 24 pixel grid
                actor.colQuad = new int[4];
                actor.colQuad[0] = raw[2];
                actor.colQuad[1] = raw[3];
                actor.colQuad[2] = raw[2] + actor.params[1];
                actor.colQuad[3] = raw[3] + actor.params[2];
                actor.colQuad[0] = actor.colQuad[0] / 24 * 24;
                actor.colQuad[1] = actor.colQuad[1] / 24 * 24;
                actor.colQuad[2] = (actor.colQuad[2] / 24 + 1) * 24;
                actor.colQuad[3] = (actor.colQuad[3] / 24 + 1) * 24;
            } else
            {
                actor.hitBox[0] = raw[2] << 8;
                actor.hitBox[1] = raw[3] << 8;
                actor.hitBox[2] = raw[2] + actor.params[1] << 8;
                actor.hitBox[3] = raw[3] + actor.params[2] << 8;
            }
            actor.params[13] = -20;
            break;

        case 28: // '\034'
            actor.spriteIndex = raw[5];
            actor.depth = 10 + raw[9];
            if(raw[7] == 0)
                actor.removed = true;
            if(raw[8] == 0)
                actor.dead = true;
            actor.animation = raw[6];
            actor.params = new int[3];
            actor.params[0] = raw[10];
            actor.params[1] = raw[11];
            actor.params[2] = raw[12];
            // These shared tables are static, so each type 28 actor initialised replaces the ones
            // made for the previous one.
            Actor.pageTables = new int[3][3];
            Actor.pageSprites = new Animator[3];
            break;

        case 8: // '\b'
            actor.colQuad = new int[8];
            // Four corner offsets in pixels from raw[5] to raw[12] become fixed-point points
            // around the position. This is the pair layout isPointInPolygon takes. colBox is their
            // bounding box from computeBounds.
            for(int i = 0; i < 4; i++)
            {
                actor.colQuad[i << 1] = actor.posX + (raw[5 + (i << 1)] << 8);
                actor.colQuad[(i << 1) + 1] = actor.posY + (raw[5 + (i << 1) + 1] << 8);
            }

            actor.colBox = computeBounds(actor.colQuad);
            break;

        case 1: // '\001'
            actor.params = new int[16];
            actor.params[0] = raw[5];
            actor.params[1] = raw[6];
            actor.params[2] = raw[7];
            actor.params[3] = raw[8];
            actor.params[4] = raw[9];
            actor.params[5] = raw[10];
            actor.params[6] = raw[11];
            actor.params[7] = raw[12];
            actor.params[8] = raw[13];
            actor.params[9] = raw[14];
            actor.params[10] = raw[15];
            actor.params[11] = raw[16];
            actor.params[12] = raw[17];
            actor.params[13] = raw[18];
            actor.params[14] = raw[19];
            actor.params[15] = raw[20];
            break;

        case 2: // '\002'
            actor.params = new int[14];
            actor.params[0] = raw[5];
            actor.params[1] = raw[6];
            actor.params[2] = raw[7];
            actor.params[3] = raw[8];
            actor.params[4] = raw[9];
            actor.params[5] = raw[10];
            actor.params[6] = raw[11];
            actor.params[7] = raw[12];
            actor.params[8] = raw[13];
            actor.params[9] = raw[14];
            actor.params[10] = raw[15];
            actor.params[11] = raw[16];
            actor.params[12] = raw[17];
            actor.params[13] = raw[18];
            break;

        case 20: // '\024'
            actor.spriteIndex = raw[5];
            // On level 4 with sprite 3, or level 7 with sprite 8 or 20, modeBit is set to 1, which
            // selects a different bit in the type mask at the end of this method.
            if(GameState.levelId == 4 && actor.spriteIndex == 3 || GameState.levelId == 7 && (actor.spriteIndex == 8 || actor.spriteIndex == 20))
                actor.modeBit = 1;
            actor.variant = raw[6];
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            actor.params = new int[1];
            actor.params[0] = raw[9];
            break;

        case 21: // '\025'
            actor.spriteIndex = raw[5];
            if(GameState.levelId == 4 && actor.spriteIndex == 3 || GameState.levelId == 7 && (actor.spriteIndex == 8 || actor.spriteIndex == 20))
                actor.modeBit = 1;
            actor.animation = raw[6];
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            actor.params = new int[3];
            actor.params[0] = raw[9];
            actor.params[1] = raw[10];
            actor.params[2] = 0;
            if(actor.params[1] == 1)
                actor.attackTimer2 = ImageEffects.randomRange(1800, 4500);
            break;

        case 22: // '\026'
            actor.spriteIndex = raw[5];
            if(GameState.levelId == 4 && actor.spriteIndex == 4)
                actor.modeBit = 1;
            actor.animation = raw[6];
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            break;

        case 23: // '\027'
            actor.flagged = false;
            actor.spriteIndex = raw[5];
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            actor.animation = raw[6];
            actor.params = new int[16];
            actor.maxHealth = actor.health = raw[10];
            actor.params[0] = raw[6];
            actor.params[1] = raw[11];
            actor.params[2] = raw[12];
            actor.params[3] = raw[13];
            actor.params[4] = raw[14];
            actor.params[5] = raw[15];
            actor.params[6] = raw[16];
            actor.params[7] = raw[17];
            actor.params[8] = raw[18];
            actor.params[9] = raw[19];
            actor.params[10] = raw[20];
            actor.params[11] = raw[21];
            actor.params[12] = raw[22];
            actor.params[14] = raw[23];
            actor.params[15] = raw[24];
            // Negative animation slots default to offsets from the base animation in params[0]:
            // +1, +5, +4 and +3. params[13] is left at 0.
            if(actor.params[6] < 0)
                actor.params[6] = actor.params[0] + 1;
            if(actor.params[7] < 0)
                actor.params[7] = actor.params[0] + 5;
            if(actor.params[8] < 0)
                actor.params[8] = actor.params[0] + 4;
            if(actor.params[9] < 0)
                actor.params[9] = actor.params[0] + 3;
            if(raw[9] == 0)
                actor.dead = true;
            if(actor.spriteIndex == 17 && actor.params[0] == 0)
                actor.flagged = true;
            break;

        case 41: // ')'
            // Builds the wave layout that updateGenerator reads. params[2] is the total count,
            // copied to params[13] as the remaining count, and params[8] is the wave size, copied
            // to params[14].
            actor.dead = true;
            actor.params = new int[22];
            actor.params[0] = raw[5];
            actor.params[1] = raw[6];
            actor.params[2] = raw[7];
            actor.params[3] = raw[8];
            actor.params[16] = raw[19];
            actor.params[4] = raw[9];
            actor.params[17] = raw[20];
            actor.params[5] = raw[10];
            actor.params[18] = raw[21];
            actor.params[6] = raw[11];
            actor.params[7] = raw[12];
            actor.params[8] = raw[13];
            // The raw total time is split across the wave to give the gap between spawns; a
            // non-positive wave size gives 0. Example: raw 3000 with a wave of 4 gives 750.
            actor.params[9] = actor.params[8] <= 0 ? 0 : raw[14] / actor.params[8];
            actor.params[10] = raw[15];
            actor.params[12] = raw[17];
            actor.params[11] = raw[16];
            actor.params[13] = actor.params[2];
            actor.params[15] = raw[18];
            // raw[22] and raw[23] are optional, and shorter records set params[19] and params[20]
            // to 0.
            if(raw.length - 1 >= 22)
                actor.params[19] = raw[22];
            else
                actor.params[19] = 0;
            actor.params[20] = raw.length - 1 >= 23 ? raw[23] : 0;
            actor.params[21] = 0;
            // The y bounds are swapped when needed so params[11] is the larger. updateGenerator
            // draws y between params[12] and params[11] + 1, so that order is required.
            if(actor.params[12] > actor.params[11])
            {
                int i = actor.params[11];
                actor.params[11] = actor.params[12];
                actor.params[12] = i;
            }
            actor.params[14] = actor.params[8];
            actor.setSubState(1);
            actor.spawnIndex = 0;
            break;

        case 43: // '+'
            actor.flags = raw[17];
            ObjectLogic.syncFacingFromBit(actor);
            actor.spriteIndex = raw[5];
            actor.animation = raw[6];
            actor.animFrame = raw[7] % 10;
            if(raw[8] == 0)
                actor.removed = true;
            actor.depth = 10 + raw[9];
            if(raw[10] == 0)
                actor.dead = true;
            actor.params = new int[9];
            actor.params[0] = raw[11];
            actor.params[1] = raw[12];
            actor.params[2] = raw[13];
            actor.params[3] = raw[14];
            actor.params[4] = raw[15];
            actor.params[8] = raw[16];
            // 5120 is 20 px in fixed point.
            actor.params[5] = 5120;
            actor.params[6] = actor.posX;
            actor.params[7] = actor.posY;
            actor.health = Actor.baseHealth;
            break;

        case 44: // ','
            actor.spriteIndex = 0;
            actor.depth = 10 + raw[8];
            if(raw[7] == 0)
                actor.removed = true;
            actor.animation = raw[6];
            actor.animFrame = raw[5];
            if(raw[9] == 0)
                actor.dead = true;
            else
            {
                // A living player takes health from healthTable at Actor.gold - 1, so gold has to
                // be at least 1. This actor becomes GameState.player.
                actor.maxHealth = actor.health = Actor.healthTable[Actor.gold - 1];
                Actor.chargeMax = 100000;
                Actor.charge = 0;
                GameState.player = actor;
            }
            // An empty array instead of null, so code indexing params with a checked length does
            // not meet null.
            actor.params = new int[0];
            break;
        }
        // Records sprite use for actors that have a sprite and a valid type. Masking with
        // 0xfffffff clears the top four bits, so the index is never negative. Types 44, 43, 48 and
        // the enemy types set the class tables, with modeBit and animFrame as bit positions. Types
        // 47 and 48 also mark entry 28 of the type tables. Other types are recorded there only for
        // sprite indices below 35.
        if(actor.spriteIndex > -1 && actor.type != -1)
        {
            ObjectLogic.syncFacingFromBit(actor);
            if(actor.type == 44 || actor.type == 43 || actor.type == 48 || isEnemyType(actor.type))
            {
                Actor.classSeen[actor.spriteIndex & 0xfffffff] = true;
                Actor.classMask[actor.spriteIndex & 0xfffffff] |= 1 << actor.modeBit;
                Actor.classBits[actor.spriteIndex & 0xfffffff] |= 1 << actor.animFrame;
                if(actor.type == 47 || actor.type == 48)
                {
                    Actor.typeSeen[28] = true;
                    Actor.typeMask[28] |= 1;
                }
            } else
            if((actor.spriteIndex & 0xfffffff) < 35)
            {
                Actor.typeSeen[actor.spriteIndex & 0xfffffff] = true;
                Actor.typeMask[actor.spriteIndex & 0xfffffff] |= 1 << actor.modeBit;
            }
        }
    }

    /**
     * Draws a one-shot overlay animation from sprite set 0 at 20 px above the actor while the HUD
     * is shown. animIndex at -1 means none is playing.
     */
    static void drawEntityAnimation(Actor actor)
    {
        if(!GameState.hudVisible || actor.animIndex == -1)
            return;
        // The frame comes from the global animTick, so animStep moves on only when the tick frame
        // changes, not on every draw. A zero lastAnimFrame also counts as a change, so the first
        // call always advances, and every call advances while the tick frame stays at 0.
        int i = GameState.animTick % Actor.spriteSets[0].getFrameCount(actor.animIndex);
        if(actor.lastAnimFrame != i || actor.lastAnimFrame == 0)
        {
            actor.animStep++;
            actor.lastAnimFrame = i;
        }
        // With flag 16 set, effect 14 is switched on with GameState.colorValue for this draw only
        // and switched off right after it.
        if(EventHandler.isFlagSet(16))
        {
            ImageEffects.enableFlag(14);
            ImageEffects.setParam(14, 0, GameState.colorValue);
            Actor.spriteSets[0].drawFrame(ImageEffects.screenGraphics, actor.animIndex, actor.animStep, actor.x, actor.y - 20, 0);
            ImageEffects.disableFlag(14);
        } else
        {
            Actor.spriteSets[0].drawFrame(ImageEffects.screenGraphics, actor.animIndex, actor.animStep, actor.x, actor.y - 20, 0);
        }
        // Once animStep reaches the last frame index, the overlay resets to the idle values so it
        // stops drawing. Example: with 5 frames it ends after the draw with step 4.
        if(actor.animStep >= Actor.spriteSets[0].getFrameCount(actor.animIndex) - 1)
        {
            actor.animIndex = -1;
            actor.animStep = -1;
            actor.lastAnimFrame = 0;
        }
    }


}
