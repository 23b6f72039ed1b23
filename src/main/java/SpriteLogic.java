/**
 * Per-frame update and state logic for the player, enemies, bosses and spawners.
 * Positions are fixed point with 8 fractional bits.
 */
public final class SpriteLogic {

  /**
   * Runs advanceLevel(false) before copying, so experience that already reaches the next threshold
   * is turned into levels first. The checkpoint never stores an experience value above its level's
   * requirement, and the pair copied here always matches.
   */
  public static void storeCheckpoint() {
    SpriteLogic.advanceLevel(false);
    GameScreen.checkpointExperience = Actor.experience;
    GameScreen.checkpointLevel = Actor.level;
  }

  /**
   * Returns true when the closed segments s1a–s1b and s2a–s2b share at least one point; each
   * argument is an {x, y} pair. A bounding-box test rejects far-apart segments cheaply. A straddle
   * test then checks, with cross products, that neither segment has both endpoints strictly on one
   * side of the other segment's line.
   */
  static boolean segmentsIntersect(int[] s1a, int[] s1b, int[] s2a, int[] s2b) {
    boolean r = false;
    // Each segment's box is built as {minX, minY, maxX, maxY} from its two endpoints, so endpoint
    // order does not matter. For collinear segments every cross product below is zero, so this box
    // test alone decides whether they overlap.
    if (GameLogic.rectsOverlap(new int[] {GameUtils.min(s1a[0], s1b[0]),
        GameUtils.min(s1a[1], s1b[1]), GameUtils.max(s1a[0], s1b[0]), GameUtils.max(s1a[1], s1b[1])},
        new int[] {GameUtils.min(s2a[0], s2b[0]), GameUtils.min(s2a[1], s2b[1]),
            GameUtils.max(s2a[0], s2b[0]), GameUtils.max(s2a[1], s2b[1])})) {
      int[] d1 = vectorSubtract(s1b, s1a);
      int[] d2 = vectorSubtract(s2b, s2a);
      // A product >= 0 means the two endpoints lie on opposite sides of the line or one lies on
      // it, so touching counts as intersecting. Example: s1 (0,0)-(4,4) and s2 (0,4)-(4,0) give d1
      // = (4,4); the first pair of cross products is -16 and -16 (product 256), the second 16 and
      // 16, so the result is true. Each product multiplies two cross products in int, so
      // coordinates must stay small enough for that fourth-degree term to fit.
      r = crossProduct(vectorSubtract(s2a, s1a), d1) * crossProduct(d1, vectorSubtract(s2b, s1a)) >= 0
          && crossProduct(vectorSubtract(s1a, s2a), d2) * crossProduct(d2, vectorSubtract(s1b, s2a)) >= 0;
    }
    return r;
  }

  /**
   * Same order as storeCheckpoint but into the saved pair of fields: levels are settled first, so
   * savedExperience is the leftover within savedLevel.
   */
  public static void saveLevelState() {
    SpriteLogic.advanceLevel(false);
    GameScreen.savedExperience = Actor.experience;
    GameScreen.savedLevel = Actor.level;
  }

  /**
   * Allocates a new two-element array holding v1 minus v2 component by component; the inputs are
   * left untouched.
   */
  private static int[] vectorSubtract(int[] v1, int[] v2) {
    return new int[] {v1[0] - v2[0], v1[1] - v2[1]};
  }

  /**
   * Copies the entity's data[7] onto the shared facing flags: 1 means right, 0 means left, and any
   * other value keeps the previous direction. The guard returns early for a missing actor or a
   * data record shorter than eight entries.
   */
  static void updateFacing(Actor entity) {
    if (entity == null || entity.data == null || entity.data.length <= 7) {
      return;
    }
    if (entity.data[7] == 1) {
      GameScreen.facingChanged = true;
      GameScreen.facingRight = true;
    } else if (entity.data[7] == 0) {
      GameScreen.facingChanged = true;
      GameScreen.facingRight = false;
    }
    // Runs on every call, even when data[7] held neither 0 nor 1, so the indicator always shows
    // the current facingRight: track 3 for right, 5 for left. The -1 is the same non-restarting
    // mode that setEntityState passes when interruptAnimation is false.
    GameScreen.facingIndicator.setTrackIndex(GameScreen.facingRight ? 3 : 5, -1);
  }

  /**
   * True only while the player's animation track is 6 or 10. The grab kill in updatePlayer state
   * 35 uses it to pick the higher pair of hitFlash values.
   */
  public static boolean isSpecialState() {
    int i = GameScreen.player.anim.getTrackIndex();
    if (i != 6 && i != 10) {
      return false;
    }
    return true;
  }

  /**
   * Converts banked experience into levels. Despite its name, passing skipSetup = true forces the
   * HP refill and ability pass at the end; with false, that pass runs only when at least one level
   * is gained.
   */
  public static void advanceLevel(boolean skipSetup) {
    // Level is kept within 1..11 before it indexes experienceTable and hpTable as level - 1. Level
    // 11 is the cap: the method returns there without refilling HP or unlocking abilities, even
    // when skipSetup is true.
    if (Actor.level <= 0) {
      Actor.level = 1;
    }
    if (Actor.level > 11) {
      Actor.level = 11;
    }
    if (Actor.level == 11) {
      return;
    }
    if (Actor.experience >= Actor.experienceTable[Actor.level - 1]) {
      // Each pass pays the current level's cost out of experience and moves up one level, stopping
      // at the cap or when the remainder is short. Example: level 2 with experience 350,
      // experienceTable[1] = 200 and experienceTable[2] = 300: 350 becomes 150 at level 3, then
      // 150 < 300 ends the loop.
      while ((Actor.experience >= Actor.experienceTable[Actor.level - 1]) && Actor.level != 11) {
        Actor.experience = Actor.experience - Actor.experienceTable[Actor.level - 1];
        Actor.level++;
        // On stage 11 each level gained queues pending event 99 with argument -1. Several gains in
        // one call write the same values, so one event stays pending.
        if (GameScreen.stageId == 11) {
          Actor.pendingEvent = 99;
          Actor.pendingEventArg = -1;
        }
        if (!skipSetup) {
          skipSetup = true;
        }
      }
    } else if (Actor.pendingEvent == -1) {
      CinematicController.clampCameraBounds();
    }
    // A level-up refills the player to the new level's value from hpTable, and maxHp is set to
    // match. With no player yet, only the ability pass runs.
    if (skipSetup) {
      if (GameScreen.player != null) {
        GameScreen.player.hp = Actor.hpTable[Actor.level - 1];
        GameScreen.player.maxHp = GameScreen.player.hp;
      }
      // Scans the ten abilities and unlocks each one whose required level is reached. Nothing here
      // locks an ability again, so lowering the level later keeps them unlocked.
      for (int i = 0; i <= 9; i++) {
        if (!GameScreen.abilityUnlocked[i]) {
          if (Actor.level >= GameScreen.abilityUnlockLevel[i]) {
            GameScreen.abilityUnlocked[i] = true;
          }
        }
      }
    }
  }

  /**
   * Area lock turns on even when no entity has the id. lockArea is then null and clampToArea skips
   * clamping, so the flag still changes animation and AI choices but no area limits the player.
   */
  public static void setPlayerTarget(int entityId) {
    Actor.lockArea = GameLogic.findEntityById(entityId);
    Actor.areaLocked = true;
  }

  /**
   * Returns the z component of the 2D cross product v1 × v2. Its sign tells on which side of v1
   * the vector v2 lies, and zero means they are parallel; segmentsIntersect relies only on the
   * sign.
   */
  private static int crossProduct(int[] v1, int[] v2) {
    return (v1[0] * v2[1]) - (v2[0] * v1[1]);
  }

  /**
   * Enters attached mode against the entity with the given id and gives that entity a hidden
   * effect actor spawned at the player's position. Attached mode is set even when the id is not
   * found; in that case only the power shutdown at the end also happens.
   */
  public static void spawnAttackEntity(int entityId) {
    Actor.attachedMode = true;
    Actor.attachedTarget = GameLogic.findEntityById(entityId);
    if (Actor.attachedTarget != null) {
      Actor target = Actor.attachedTarget;
      // An 11-slot spawn record as read by ActorLogic.fromData. Worlds 5 and 7 fill slots 5 and 6;
      // every other world leaves them 0.
      int[] spawnData = new int[11];
      if (GameScreen.worldType == 5) {
        spawnData[5] = 7;
        spawnData[6] = 0;
      } else if (GameScreen.worldType == 7) {
        spawnData[5] = 22;
        spawnData[6] = 0;
      }
      spawnData[0] = 21;
      // Positions carry 8 fractional bits, so adding 128 before the shift rounds to the nearest
      // whole pixel: posX 25700 gives (25700 + 128) >> 8 = 100.
      spawnData[2] = GameScreen.player.posX + 128 >> 8;
      spawnData[3] = GameScreen.player.posY + 128 >> 8;
      spawnData[1] = -21212;
      spawnData[8] = 10;
      spawnData[7] = 1;
      spawnData[9] = 20000;
      spawnData[10] = 4;
      // The effect starts hidden but enabled, so it updates without being drawn until something
      // unhides it.
      target.attachedEffect = ActorLogic.fromData(spawnData);
      ActorLogic.initState(target.attachedEffect);
      target.attachedEffect.hidden = true;
      target.attachedEffect.disabled = false;
      // The target's data[0] and data[3] are copied into originalType and originalParam, keeping
      // the values it had when attached mode began.
      target.originalType = target.data[0];
      target.originalParam = target.data[3];
    }
    // Entering attached mode ends power mode with the same 10000 cooldown that is used when power
    // runs out or the player enters water.
    if (Actor.powerActive) {
      Actor.powerActive = false;
      Actor.powerCooldown = 10000;
    }
  }

  /**
   * Walks the tracked slots, re-resolving stale references and releasing slots whose actor is
   * gone, not of type 45, or out of hp. An id of 0 marks a free slot and is skipped.
   */
  public static void refreshEntitySlots() {
    for (int i = 0; i < Actor.trackedCount; i++) {
      if (Actor.trackedIds[i] != 0) {
        int objectId = Actor.trackedIds[i];
        // A cached reference is kept only while it points at an actor with the same id. Otherwise
        // positive ids are looked up again and non-positive ids clear the reference, which then
        // releases the slot below.
        if (Actor.trackedEntities[i] == null || Actor.trackedEntities[i].id != objectId) {
          if (objectId > 0) {
            Actor.trackedEntities[i] = GameLogic.findEntityById(objectId);
          } else {
            Actor.trackedEntities[i] = null;
          }
        }
        Actor tracked = Actor.trackedEntities[i];
        // Each release raises releasedCount once, because clearing the id to 0 keeps the same slot
        // from being counted again on later calls.
        if (tracked == null || tracked.type != 45 || tracked.hp <= 0) {
          Actor.releasedCount = Actor.releasedCount + 1;
          Actor.trackedIds[i] = 0;
        }
      }
    }
  }

  /**
   * Runs one frame of a wave spawner actor. First a side spawner may drop one type-43 actor into
   * slot group data[10]. Then a state machine releases enemies: state 1 spawns an initial batch,
   * state 2 waits for room, state 3 spawns one enemy, and state 0 is finished.
   */
  static void updateWaveSpawner(Actor wave) {
    // spawnSlots[group][slot][2] holds the id of the actor occupying a slot, or -1 when the slot
    // is free. A data[10] of -1 turns the side spawner off.
    if (wave.spawnSlots != null && wave.data[10] != -1) {
      // actionTimer is only counted down here and never reset. Once it reaches zero, a new side
      // spawn appears on any frame where slot 0 of group data[10] is free.
      if (wave.actionTimer <= 0) {
        if (wave.spawnSlots[wave.data[10]][0][2] == -1) {
          // The side is picked at random. The spawn record's x lies 4096 units (16 pixels) outside
          // one edge of the spawner's bounds, and its y comes from the slot, both rounded to whole
          // pixels.
          boolean leftSide = GameCanvas.nextRandom() > 0;
          int[] spawnData = new int[18];
          spawnData[0] = 43;
          spawnData[1] = GameScreen.nextSpawnId++;
          spawnData[2] = (leftSide ? wave.bounds[0] - 4096 : wave.bounds[2] + 4096) + 128 >> 8;
          spawnData[3] = wave.spawnSlots[wave.data[10]][0][1] + 128 >> 8;
          spawnData[4] = 18;
          spawnData[5] = 3;
          spawnData[7] = 0;
          spawnData[8] = 1;
          spawnData[9] = 0;
          spawnData[10] = 1;
          spawnData[11] = -1;
          spawnData[12] = 0;
          spawnData[13] = 5;
          spawnData[14] = 5;
          spawnData[15] = 6;
          Actor spawn = ActorLogic.fromData(spawnData);
          ActorLogic.initState(spawn);
          // setPosition then places the actor in fixed point, 16 pixels inside the opposite edge
          // of the bounds and at the spawner's own y.
          spawn.setPosition(leftSide ? wave.bounds[2] - 4096 : wave.bounds[0] + 4096, wave.posY);
          // Storing the new id marks the slot busy, so no second side spawn happens until the slot
          // is set back to -1.
          wave.spawnSlots[wave.data[10]][0][2] = spawn.id;
          spawn.owner = wave;
        }
      } else {
        wave.actionTimer -= GameCanvas.frameTime;
      }
    }
    switch (wave.state) {
      case 1:
        // data[1] is the on-screen cap and data[8] the pool of enemies still to release. The
        // initial batch uses one spawn point per enemy and stops at whichever runs out first:
        // points, cap or pool.
        if (wave.data[1] > 0) {
          int[][] poff = wave.getSpawnPoints();
          for (int cnt = 0;
              poff != null && cnt < poff.length && cnt < wave.data[1] && wave.data[8] > 0;
              cnt++) {
            ActorLogic2.spawnAtPoint(wave, poff[cnt], true);
            wave.data[8]--;
          }
        }
        // The state moves to 2 before the pool check, so a pool emptied by the initial batch
        // finishes the spawner on this same frame.
        wave.setSpawnerState(2);
        if (wave.data[8] <= 0) {
          wave.finished = true;
          wave.setSpawnerState(0);
          return;
        }
        break;
      case 2: {
        // A cap of -1 means no limit, so the spawner goes straight to state 3.
        if (wave.data[1] != -1) {
          int count = 0;
          // Counts occupied slots in every group except the side spawner's group data[10], so side
          // spawns never count against the cap.
          for (int i = 0; i < wave.spawnSlots.length; i++) {
            for (int j = 0; i != wave.data[10] && j < wave.spawnSlots[i].length; j++) {
              if (wave.spawnSlots[i][j][2] != -1) {
                count++;
              }
            }
          }
          // data[9] is the size of the wave being released, and the spawner waits both while the
          // screen is full and while the whole wave would not fit. Example: cap 6, 4 occupied and
          // a wave of 3 gives 7 > 6, so it waits; once 3 remain, 3 + 3 = 6 passes and state 3
          // begins.
          if (count >= wave.data[1]) {
            return;
          }
          if (count + wave.data[9] > wave.data[1]) {
            if (wave.data[9] > wave.data[1]) {
              new StringBuffer().append("Wave size : ").append(wave.data[4]).toString();
              GameCanvas.onStart();
              new StringBuffer().append(wave.data[9])
                  .append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :")
                  .append(wave.data[1]).toString();
              GameCanvas.onStart();
            }
            return;
          }
        }
        wave.setSpawnerState(3);
        return;
      }
      case 3: {
        // Releases at most one enemy per frame, at the first spawn point, then returns to state 2
        // so the room check runs before the next one. With no spawn points nothing is released and
        // the counts stay unchanged.
        int[][] poff = wave.getSpawnPoints();
        if (poff != null) {
          ActorLogic2.spawnAtPoint(wave, poff[0], false);
          wave.data[9]--;
          new StringBuffer().append("Wave enemy: ").append(wave.data[9]).toString();
          GameCanvas.onStart();
          // When a wave runs out, the next wave size is drawn from randomRange(1, data[4] + 1) and
          // capped by the pool. The cap reads data[8] before this spawn is subtracted on the
          // following line.
          if (wave.data[9] == 0) {
            wave.data[9] = GameCanvas.min(GameCanvas.randomRange(1, wave.data[4] + 1), wave.data[8]);
            new StringBuffer().append("Readying next wave of ").append(wave.data[9]).toString();
            GameCanvas.onStart();
          }
          wave.data[8]--;
          new StringBuffer().append("Only : ").append(wave.data[8]).append(" enemies left")
              .toString();
          GameCanvas.onStart();
        }
        wave.setSpawnerState(2);
        // An empty pool finishes the spawner, whichever state released the last enemy.
        if (wave.data[8] <= 0) {
          wave.finished = true;
          wave.setSpawnerState(0);
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Runs one frame of the arena NPC state machine: 0 waiting, 1 attacking, 2 dying, 3 hit
   * reaction, 4 walking to a post, 5 cleanup. data[8] selects a shooter (0) or a melee fighter
   * (1), data[3] is the attack delay, data[4] the post x and data[9] the melee damage.
   */
  static void updateNpcState(Actor npc) {
    // Invulnerable NPCs skip the whole update, including the forced death below, so they cannot
    // die while the flag is set.
    if (npc.invulnerable) {
      return;
    }
    boolean animationDone = npc.anim.isFinished();
    // An NPC at zero hp is pushed into dying unless it is already dying or in cleanup, so a death
    // that arrives mid-attack still plays out.
    if (npc.hp <= 0 && npc.state != 2 && npc.state != 5) {
      GameLogic.setEntityState(npc, 2);
    }
    switch (npc.state) {
      case 0: {
        // Only in arena mode, and only for NPCs whose data[0] names the current zone. Shooters are
        // always eligible, melee fighters also need isReadyToAct, and the attack delay counts down
        // only while these conditions hold.
        if (GameScreen.arenaMode && npc.data[0] == GameScreen.currentZone
            && (npc.data[8] == 0 || npc.data[8] == 1 && npc.isReadyToAct())) {
          if (npc.actionTimer <= 0) {
            GameLogic.setEntityState(npc, 1);
          } else {
            npc.actionTimer -= GameCanvas.frameTime;
          }
        }
        break;
      }
      case 1: {
        if (npc.data[8] == 0) {
          // The hasHit latch fires the shot once per animation, even if the shoot frame matches on
          // several updates.
          if (GameScreen.animFrameEquals(npc.anim, GameConfig.shootFrame) && !npc.hasHit) {
            npc.hasHit = true;
            int track = npc.anim.getTrackIndex();
            // shootState is 1 when the animation is on track 4; otherwise it is 2 when facing is 1
            // and 0 when facing is anything else.
            int shootState = track == 4 ? 1 : npc.facing == 1 ? 2 : 0;
            npc.spawnChildWithOffset(Actor.shotSpeed, false, 5, GameScreen.player, shootState, false);
          }
          if (animationDone) {
            ObfuscatedGameUtil.playSoundIfIdle(0, 23, false);
            npc.hasHit = false;
            GameLogic.setEntityState(npc, 0);
            // After a shot the next delay is random between data[3] and twice data[3], so shooters
            // started together drift apart.
            npc.actionTimer = GameCanvas.randomRange(npc.data[3], npc.data[3] << 1);
          }
        } else {
          if (!npc.hasHit) {
            // A melee NPC hits the first type-43 actor in list 1 that is close on both axes and
            // whose body box overlaps the NPC's attack box. The cheap distance checks come first,
            // so the box overlap is computed only for nearby actors.
            Actor other = Actor.actorLists[1];
            while (other != null) {
              if (other.type == 43
                  && GameCanvas.abs(npc.posX - other.posX) < Actor.hitRangeX
                  && GameCanvas.abs(npc.posY - other.posY) < Actor.hitRangeY
                  && GameLogic.rectsOverlap(other.getBodyBox(), npc.getAttackBox())) {
                // The target loses data[9] hp, hitFlash 2 starts its flash, and a target at zero
                // starts its death. The break together with hasHit limits each swing to one target
                // and one hit.
                other.hp -= npc.data[9];
                other.hitFlash = 2;
                if (other.hp <= 0) {
                  other.startDeath(8);
                }
                npc.hasHit = true;
                break;
              }
              other = other.nextInList;
            }
          }
          if (animationDone) {
            npc.hasHit = false;
            GameLogic.setEntityState(npc, 0);
            // Melee fighters wait exactly data[3] after a swing, with no random spread.
            npc.actionTimer = npc.data[3];
          }
        }
        break;
      }
      case 2:
        // Moving to state 5 makes this branch run once, so loot drops a single time per death.
        if (animationDone) {
          GameLogic.setEntityState(npc, 5);
          Actor.dropLoot(npc, npc.lootId);
        }
        break;
      case 3:
        if (animationDone) {
          GameLogic.setEntityState(npc, 0);
        }
        break;
      case 4:
        // Walks 1280 units (5 pixels) per update toward the post x in data[4] and snaps onto it on
        // arrival; the step does not scale with frame time.
        if (npc.facing == 0) {
          npc.posX -= 1280;
          if (npc.posX <= npc.data[4]) {
            npc.posX = npc.data[4];
            GameLogic.setEntityState(npc, 0);
          }
        } else {
          npc.posX += 1280;
          if (npc.posX >= npc.data[4]) {
            npc.posX = npc.data[4];
            GameLogic.setEntityState(npc, 0);
          }
        }
        break;
      case 5: {
        if (animationDone) {
          // A dead shooter with reinforcements left is reused as the reinforcement. It walks back
          // in through state 4, and no loot, slot release or count change happens.
          if (npc.data[8] == 0 && GameScreen.reinforcements > 0) {
            GameLogic.setEntityState(npc, 4);
            GameScreen.reinforcements--;
          } else {
            // Otherwise the zone's spawned count and the parent's child count drop by one, the
            // slot is freed, and type -1 marks the actor for removal. Both counts stay unchanged
            // when the current zone is not cached.
            Actor zone = GameLogic.getCachedEntity(GameScreen.currentZone);
            if (zone != null) {
              zone.spawnedCount--;
              Actor parent = GameLogic.findEntityById(npc.parentId);
              if (parent != null) {
                parent.childCount--;
              }
            }
            npc.releaseSlot();
            npc.type = -1;
          }
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Resolves contact for an attack actor: attacks owned by the player hit type-46 actors, and all
   * other attacks hit the player. The attack's body box is the hit area, its hp is the damage, and
   * setting its state to 2 marks it as spent.
   */
  static void checkContactAttack(Actor attack) {
    int[] attackBbox = attack.getBodyBox();
    if (attackBbox == null) {
      return;
    }
    if (GameLogic.isRectValid(attackBbox)) {
      if (attack.owner == GameScreen.player) {
        Actor target = Actor.actorLists[1];
        while (target != null) {
          if (target.type == 46) {
            int[] targetBbox = target.getBodyBox();
            // The vertical check uses the signed difference, so only targets more than 25600 units
            // (100 pixels) below the attack are excluded. Horizontally the centers must be within
            // 4096 units (16 pixels), and targets in states 2 to 5 or invulnerable are skipped.
            if (target.posY - attack.posY < 25600
                && GameLogic.rectsOverlap(targetBbox, attackBbox)
                && GameCanvas.abs(target.posX - attack.posX) <= 4096
                && target.state != 3 && target.state != 2
                && target.state != 4 && target.state != 5
                && !target.invulnerable) {
              // Only the first matching target is hit; the return ends the scan once the attack is
              // spent.
              target.hp -= attack.hp;
              if (target.hp <= 0) {
                GameLogic.setEntityState(target, 2);
              } else {
                GameLogic.setEntityState(target, 3);
              }
              attack.state = 2;
              return;
            }
          }
          target = target.nextInList;
        }
      } else {
        int[] playerBbox = GameScreen.player.getBodyBox();
        if (playerBbox == null) {
          return;
        }
        // Uses the same one-sided 100-pixel vertical check as above. The attack is spent on
        // contact even when the player is already reacting and takes no damage.
        if (GameScreen.player.posY - attack.posY < 25600
            && GameLogic.rectsOverlap(playerBbox, attackBbox)) {
          attack.state = 2;
          // In arena mode damage is applied directly and the player enters state 45, which
          // updatePlayer turns into 46 or 42 when its animation ends. Excluding 45 and 46 keeps
          // the player from being hit again while reacting; outside arena mode damage goes through
          // applyHit.
          if (GameScreen.arenaMode) {
            if (GameScreen.player.state != 45 && GameScreen.player.state != 46) {
              GameScreen.player.hp -= attack.hp;
              GameScreen.hitEffect = 2;
              SpriteLogic.setEntityState(GameScreen.player, 45);
            }
          } else {
            SpriteLogic.applyHit(GameScreen.player, attack.hp);
          }
        }
      }
    }
  }

  /**
   * Runs one frame of boss logic. data[0] selects the boss variant (0 to 6), and other data slots
   * hold phase flags and counters. HP-driven phase changes run first, then timers and the state
   * machine, then sound cues tied to animation frames.
   */
  static void updateMonsterAi(Actor monster) {
    // When data[3] holds a command argument (neither -1 nor 65535), control passes to cinematic
    // command 100 once hp falls to data[2] percent of max, and the boss is killed. Multiplying
    // avoids integer division: maxHp 400 with data[2] = 25 triggers at hp 100 or below.
    if (monster.data[3] != -1 && monster.data[3] != 65535
        && monster.hp * 100 <= monster.data[2] * monster.maxHp) {
      CinematicController.executeCommand(100, monster.data[4], monster.data[3], -1, -1);
      ActorLogic2.kill(monster);
      return;
    }
    // A boss still at full hp in state 0 has not been set up yet. The hp decrement makes this run
    // once, unless hp is raised back to full.
    if (monster.hp == monster.maxHp && monster.state == 0) {
      monster.hp--;
      SpriteLogic.resetEntityState(monster);
    }
    // The label lets variant 1 leave the phase logic early while still running the rest of the
    // update.
    phaseUpdate: {
      if (monster.data[0] == 2) {
        // Variant 2 has three phases in data[5]: 0 until hp drops to half, 1 until it drops to a
        // tenth, then 2. Only one step happens per frame. Example: maxHp 200 enters phase 1 at hp
        // 100 and phase 2 at hp 20. Phase 1 arms data[6], data[7] and data[8] with 3; phase 2
        // clears them.
        if (monster.data[5] == 1 && monster.hp * 100 <= 10 * monster.maxHp) {
          monster.data[5] = 2;
          GameLogic.setMinotaurState(monster, 28);
          monster.data[6] = 0;
          monster.data[7] = 0;
          monster.data[8] = 0;
        } else if (monster.data[5] == 0 && monster.hp * 100 <= 50 * monster.maxHp) {
          monster.data[5] = 1;
          monster.data[6] = 3;
          monster.data[7] = 3;
          monster.data[8] = 3;
          GameLogic.setMinotaurState(monster, 18);
        }
        // data[13] holds the lowest HP bucket reached so far, so each bucket's action fires once
        // as hp falls into it. resetEntityState starts it at the current bucket, and
        // hpThresholds[bucket][1] picks the action.
        int bucket = monster.getHpBucket();
        if (bucket < monster.data[13]) {
          monster.data[13] = bucket;
          switch (Actor.hpThresholds[bucket][1]) {
            case 0:
              // Action 0 starts a charge when data[7] is armed with 3; data[7] becomes 4 in phase
              // 1 and 2 otherwise, and the charge in state 20 reads it. The last bucket charges
              // straight at the player from a screen edge; earlier buckets first run off toward
              // the spawn edge.
              if (monster.data[7] == 3) {
                if (monster.data[5] == 1) {
                  monster.data[7] = 4;
                } else {
                  monster.data[7] = 2;
                }
                if (bucket == Actor.hpThresholds.length - 1) {
                  SpriteLogic.placeAtEdge(monster);
                  SpriteLogic.launchToward(monster, GameScreen.player.posX, GameScreen.player.posY, 20);
                  break;
                }
                SpriteLogic.moveToSpawnEdge(monster);
              }
              break;
            case 1:
              // Action 1 spends the data[8] flag, starts state 25 and sets data[16], which lets
              // clearEnemyFlags hide the revealed actors again later. Revealed actors are the
              // enabled, hidden type-21 actors of subType 1 on track 2.
              if (monster.data[8] == 3) {
                monster.data[8] = 2;
                GameLogic.setMinotaurState(monster, 25);
                monster.data[16] = 1;
                for (Actor other = Actor.actorLists[1]; other != null; other = other.nextInList) {
                  if (other.type == 21 && !other.disabled && other.hidden && other.subType == 1
                      && other.anim.getTrackIndex() == 2) {
                    other.hidden = false;
                  }
                }
              }
              break;
            default:
              break;
          }
        }
      } else if (monster.data[0] == 1) {
        // Variant 1 alternates between two modes in data[14], switching each time actionTimer runs
        // out. Mode 0 is given 15000 units; mode 1 is given 5000 and starts state 15 with a 5000
        // rest.
        if (monster.actionTimer <= 0) {
          switch (monster.data[14]) {
            case 0:
              // After mode 1 sets counter to -1, mode 0 spends eight updates warning and switches
              // on the ninth. During the warning the screen flashes on updates where bit 0x40 of
              // the system clock is set, alternating in 64-millisecond slices. The early break
              // skips the scenery toggle until the switch happens.
              monster.counter++;
              if (monster.counter < 8) {
                if ((System.currentTimeMillis() & 0x40L) != 0L) {
                  GameScreen.markDirtyValue(2, -1);
                }
                break phaseUpdate;
              }
              monster.data[14] = 1;
              monster.actionTimer = 5000;
              GameLogic.setMinotaurState(monster, 15);
              monster.stateTimer = 5000;
              break;
            case 1:
              monster.data[14] = 0;
              monster.actionTimer = 15000;
              monster.counter = -1;
              break;
            default:
              break;
          }
          // On each switch the linked scenery follows the new mode. Enabled type-21 actors of
          // subType 10 or 30 change tracks depending on which mode begins, but only when they are
          // on the matching starting track.
          for (Actor other = Actor.actorLists[1]; other != null; other = other.nextInList) {
            if (other.type == 21 && !other.disabled) {
              if (other.subType == 10) {
                if (monster.data[14] == 0 && other.anim.getTrackIndex() == 4) {
                  other.anim.setTrackIndex(5, 1);
                } else if (monster.data[14] == 1 && other.anim.getTrackIndex() == 6) {
                  other.anim.setTrackIndex(4, -1);
                }
              } else if (other.subType == 30) {
                if (monster.data[14] == 0 && other.anim.getTrackIndex() == 0) {
                  other.anim.setTrackIndex(1, 1);
                } else if (monster.data[14] == 1 && other.anim.getTrackIndex() == 2) {
                  other.anim.setTrackIndex(0, -1);
                }
              }
            }
          }
        }
      }
    }
    boolean animationDone = monster.anim.isFinished();
    // Death is forced once hp reaches zero, unless the boss is already dying (2) or dead (3).
    if (monster.hp <= 0 && monster.state != 2 && monster.state != 3) {
      GameLogic.setMinotaurState(monster, 2);
    }
    // Each timer counts down only while positive, so it can end slightly below zero and then stays
    // there until something sets it again.
    if (monster.stateTimer > 0) {
      monster.stateTimer -= GameCanvas.frameTime;
    }
    if (monster.actionTimer > 0) {
      monster.actionTimer -= GameCanvas.frameTime;
    }
    if (monster.coolTimer > 0) {
      monster.coolTimer -= GameCanvas.frameTime;
    }
    if (monster.auxTimer > 0) {
      monster.auxTimer -= GameCanvas.frameTime;
    }
    // The first boss updated while none is registered becomes Actor.boss; applyAction state 25
    // clears it when that actor is destroyed.
    if (Actor.boss == null) {
      Actor.setBoss(monster);
    }
    switch (monster.state) {
      case 0:
        // Idle dispatch by variant. Variants 0 and 2 chase at once, 1 waits for its rest timer, 3,
        // 4 and 6 start a charge when data[7] is 1, and 5 starts its homing chase when data[7] is
        // 1. Setting data[7] to 2 disarms it until a rest re-arms it.
        switch (monster.data[0]) {
          case 0:
          case 2:
            GameLogic.setMinotaurState(monster, 1);
            break;
          case 1:
            if (monster.stateTimer <= 0) {
              GameLogic.setMinotaurState(monster, 1);
            }
            break;
          case 3:
          case 4:
          case 6:
            if (monster.data[7] == 1) {
              monster.data[7] = 2;
              SpriteLogic.launchToward(monster, GameScreen.player.posX, GameScreen.player.posY, 20);
            }
            break;
          case 5:
            if (monster.data[7] == 1) {
              monster.data[7] = 2;
              GameLogic.setMinotaurState(monster, 20);
            }
            break;
          default:
            break;
        }
        break;
      case 1: {
        // launchToward is called every frame with action 1. This re-aims the chase at the player's
        // current position, keeps the state at 1 and rewrites stateTimer with the new travel time.
        SpriteLogic.launchToward(monster, GameScreen.player.posX, GameScreen.player.posY, 1);
        SpriteLogic.moveEntity(monster);
        int roll = GameCanvas.randomRange(0, 100);
        // Within 4800 units (18.75 pixels) the boss attacks: a 30 percent roll starts the grab at
        // state 7 (never for variant 1), and otherwise the combo starts at state 4. A nonzero
        // data[6] is re-armed to 3 here.
        if (monster.isPlayerWithin(4800)) {
          if (roll < 30 && monster.data[0] != 1) {
            GameLogic.setMinotaurState(monster, 7);
          } else {
            GameLogic.setMinotaurState(monster, 4);
            if (monster.data[0] == 1) {
              monster.coolTimer = 500;
            }
          }
          if (monster.data[6] != 0) {
            monster.data[6] = 3;
          }
        } else if (monster.isPlayerWithin(19200) && monster.data[6] == 3) {
          if (roll < 30) {
            GameLogic.setMinotaurState(monster, 10);
            monster.data[6] = 1;
          } else {
            monster.data[6] = 2;
          }
        }
        break;
      }
      case 2:
        // No case below handles state 3, so a killed boss stays inert.
        if (animationDone) {
          ActorLogic2.kill(monster);
          GameLogic.setMinotaurState(monster, 3);
        }
        break;
      case 4:
        // States 4, 5 and 6 form a three-hit combo. Each frame where canHit allows and the attack
        // box overlaps the player deals 10 through reposition, directed by facing. The combo
        // continues only while the player stays within 4800 units; when it stops, variant 1 goes
        // to 27 and other variants go to idle.
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(10, 20 * (monster.facing == 1 ? 1 : -1), false);
        }
        if (animationDone) {
          if (monster.isPlayerWithin(4800)) {
            GameLogic.setMinotaurState(monster, 5);
          } else if (monster.data[0] == 1) {
            GameLogic.setMinotaurState(monster, 27);
          } else {
            GameLogic.setMinotaurState(monster, 0);
          }
        }
        break;
      case 5:
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(10, 20 * (monster.facing == 1 ? 1 : -1), false);
        }
        if (animationDone) {
          if (monster.isPlayerWithin(4800)) {
            GameLogic.setMinotaurState(monster, 6);
          } else if (monster.data[0] == 1) {
            GameLogic.setMinotaurState(monster, 27);
          } else {
            GameLogic.setMinotaurState(monster, 0);
          }
        }
        break;
      case 6:
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(10, 20 * (monster.facing == 1 ? 1 : -1), false);
        }
        if (animationDone) {
          if (monster.data[0] == 1) {
            GameLogic.setMinotaurState(monster, 27);
          } else {
            GameLogic.setMinotaurState(monster, 0);
          }
        }
        break;
      case 7:
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 8);
        }
        break;
      // The grab deals 20 and follows through in state 9. A miss ends in rest state 14: 3000 in
      // phase 1, 6000 otherwise.
      case 8:
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(20, 20 * (monster.facing == 1 ? 1 : -1), false);
          GameLogic.setMinotaurState(monster, 9);
        }
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 14);
          monster.stateTimer = monster.data[5] == 1 ? 3000 : 6000;
        }
        break;
      case 9:
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          // The follow-through passes true to reposition, as states 11, 24 and 26 also do.
          monster.reposition(20, 20 * (monster.facing == 1 ? 1 : -1), true);
        }
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 0);
        }
        break;
      case 10:
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 11);
          // The rush is given at most 3000 units of actionTimer.
          monster.actionTimer = 3000;
        }
        break;
      case 11:
        // Re-aims at the player every frame with action 11 at speed 12800. Contact ends the rush
        // early with a hit, and zeroing actionTimer also leads to the timeout branch.
        SpriteLogic.launchToward(monster, GameScreen.player.posX, GameScreen.player.posY, 11);
        SpriteLogic.moveEntity(monster);
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(10, 20 * (monster.facing == 1 ? 1 : -1), true);
          GameLogic.setMinotaurState(monster, 12);
          monster.actionTimer = 0;
        }
        if (monster.actionTimer <= 0) {
          GameLogic.setMinotaurState(monster, 12);
        }
        break;
      case 12:
        // After the rush the boss rests in state 15 for 3000 in phase 1 and 6000 otherwise.
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 15);
          monster.stateTimer = monster.data[5] == 1 ? 3000 : 6000;
        }
        break;
      case 13:
        SpriteLogic.moveEntity(monster);
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 4);
        }
        break;
      case 14:
        // When the rest ends, the variant decides the next step: 0 and 2 idle, 1 goes to 27, 3, 4
        // and 6 run toward a spawn edge, and 5 re-arms its chase. data[15] is cleared, so states
        // 16 and 17 cannot return to a finished rest.
        if (monster.stateTimer <= 0) {
          switch (monster.data[0]) {
            case 0:
            case 2:
              GameLogic.setMinotaurState(monster, 0);
              break;
            case 1:
              GameLogic.setMinotaurState(monster, 27);
              break;
            case 3:
            case 4:
            case 6:
              SpriteLogic.moveToSpawnEdge(monster);
              break;
            case 5:
              monster.data[7] = 1;
              GameLogic.setMinotaurState(monster, 0);
              break;
            default:
              break;
          }
          monster.data[15] = 0;
        }
        break;
      case 15:
        if (monster.stateTimer <= 0) {
          // Variant 5 has no break, so after re-arming data[7] it falls into the default return to
          // idle.
          switch (monster.data[0]) {
            case 1:
              GameLogic.setMinotaurState(monster, 27);
              break;
            case 5:
              monster.data[7] = 1;
            default:
              GameLogic.setMinotaurState(monster, 0);
              break;
          }
          monster.data[15] = 0;
        }
        break;
      case 16:
        // State 16 moves with its velocity. If rest time remains and data[15] records which rest
        // was interrupted (1 for 14, 2 for 15), the boss resumes that rest. Otherwise it takes the
        // variant's usual exit, and a phase-2 boss goes to 28.
        SpriteLogic.moveEntity(monster);
        if (animationDone) {
          monster.clearCooldown();
          if (monster.stateTimer > 0 && monster.data[15] != 0) {
            switch (monster.data[15]) {
              case 1:
                GameLogic.setMinotaurState(monster, 14);
                break;
              case 2:
                GameLogic.setMinotaurState(monster, 15);
                break;
              default:
                break;
            }
          } else {
            switch (monster.data[0]) {
              case 1:
                GameLogic.setMinotaurState(monster, 27);
                break;
              case 3:
              case 4:
              case 6:
                SpriteLogic.moveToSpawnEdge(monster);
                break;
              case 5:
                monster.data[7] = 1;
                GameLogic.setMinotaurState(monster, 0);
                break;
              default:
                if (monster.data[5] == 2) {
                  GameLogic.setMinotaurState(monster, 28);
                } else {
                  GameLogic.setMinotaurState(monster, 0);
                }
                break;
            }
          }
        }
        break;
      case 17:
        if (animationDone) {
          monster.clearCooldown();
          switch (monster.data[0]) {
            case 1:
              // Variant 1 resumes rest 15 only when time remains and data[15] is 2.
              if (monster.stateTimer > 0 && monster.data[15] == 2) {
                GameLogic.setMinotaurState(monster, 15);
              } else {
                GameLogic.setMinotaurState(monster, 27);
              }
              break;
            case 3:
            case 4:
            case 6:
              SpriteLogic.moveToSpawnEdge(monster);
              break;
            default:
              if (monster.data[5] == 2) {
                GameLogic.setMinotaurState(monster, 28);
              } else if (monster.isPlayerWithin(4800) && GameCanvas.randomRange(0, 100) < 0) {
                GameLogic.setMinotaurState(monster, 7);
              } else {
                GameLogic.setMinotaurState(monster, 0);
              }
              break;
          }
        }
        break;
      case 18:
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 0);
        }
        break;
      case 19:
        // State 19 keeps the boss waiting off-screen 40960 units (160 pixels) from the player, on
        // whichever side it is on. When stateTimer runs out, it reappears at a screen edge and
        // charges the player.
        if (monster.stateTimer <= 0) {
          SpriteLogic.placeAtEdge(monster);
          SpriteLogic.launchToward(monster, GameScreen.player.posX, GameScreen.player.posY, 20);
        } else if (GameScreen.player.posX < monster.posX) {
          monster.posX = GameScreen.player.posX + 40960;
        } else {
          monster.posX = GameScreen.player.posX - 40960;
        }
        break;
      case 20:
        switch (monster.data[0]) {
          case 2:
          case 3:
          case 4:
          case 6:
            // For variants 2, 3, 4 and 6 the charge has a wind-up while actionTimer runs, during
            // which the boss is held at the screen edge. It then runs while stateTimer remains.
            // launchToward with action 20 sets the 2000 wind-up and adds it to stateTimer, so the
            // run time is what is left after the wind-up.
            if (monster.actionTimer <= 0) {
              if (monster.stateTimer <= 0) {
                switch (monster.data[0]) {
                  case 2:
                    // Variant 2 makes a second pass when the HP bucket action set data[7] to 4,
                    // and sets it to 2; otherwise it rests 6000 and re-arms data[7] with 3.
                    // Variant 3 rests. Variant 4 always passes again. Variant 6 passes while
                    // data[10] has passes left and then clears its state.
                    if (monster.data[7] == 4) {
                      monster.data[7] = 2;
                      SpriteLogic.moveToSpawnEdge(monster);
                    } else {
                      GameLogic.setMinotaurState(monster, 14);
                      monster.stateTimer = 6000;
                      monster.data[7] = 3;
                    }
                    break;
                  case 3:
                    GameLogic.setMinotaurState(monster, 14);
                    monster.stateTimer = 6000;
                    break;
                  case 4:
                    SpriteLogic.moveToSpawnEdge(monster);
                    break;
                  case 6:
                    if (monster.data[10] > 0) {
                      SpriteLogic.moveToSpawnEdge(monster);
                    } else {
                      ActorLogic2.clearState(monster, 0);
                    }
                    break;
                  default:
                    break;
                }
              } else {
                SpriteLogic.moveEntity(monster);
                GameScreen.activeBoss = monster;
                // A charge that connects deals 5, switches to the follow-up chain 22 to 24, and
                // re-arms data[7] with 3.
                if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
                  monster.reposition(5, 20 * (monster.facing == 1 ? 1 : -1), false);
                  GameLogic.setMinotaurState(monster, 22);
                  monster.data[7] = 3;
                }
              }
            } else {
              SpriteLogic.placeAtEdge(monster);
              GameScreen.activeBoss = monster;
            }
            break;
          case 5:
            // Variant 5 homes on the player every frame. Contact sets the player's hp to 0, starts
            // the player's death and returns the boss to idle.
            SpriteLogic.launchToward(monster, GameScreen.player.posX, GameScreen.player.posY, 20);
            SpriteLogic.moveEntity(monster);
            GameScreen.activeBoss = monster;
            if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
              GameScreen.player.hp = 0;
              SpriteLogic.setEntityState(GameScreen.player, 2);
              GameLogic.setMinotaurState(monster, 0);
            }
            break;
          default:
            break;
        }
        break;
      case 21:
        switch (monster.data[0]) {
          case 2:
          case 3:
          case 4:
          case 6: {
            // left is the viewport's left edge in fixed point, and right adds 81920 units (320
            // pixels). The boss keeps running while stateTimer remains and it is no more than
            // 10240 units (40 pixels) beyond either edge. After that it waits off-screen in state
            // 19 for 2000.
            int left = Viewport.getOffsetX(1) << 8;
            int right = left + 81920;
            if (monster.stateTimer > 0 && monster.posX > left - 10240 && monster.posX < right + 10240) {
              SpriteLogic.moveEntity(monster);
            } else {
              GameLogic.setMinotaurState(monster, 19);
              monster.stateTimer = 2000;
            }
            break;
          }
          default:
            break;
        }
        break;
      case 22:
        // States 22 to 24 chain after a connecting charge; 22 and 24 deal 10 on contact, and 24
        // passes true to reposition.
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(10, 20 * (monster.facing == 1 ? 1 : -1), false);
        }
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 23);
        }
        break;
      case 23:
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 24);
        }
        break;
      case 24:
        if (monster.canHit() && GameLogic.rectsOverlap(monster.getAttackBox(), GameScreen.player.getBodyBox())) {
          monster.reposition(10, 20 * (monster.facing == 1 ? 1 : -1), true);
        }
        if (animationDone) {
          // When the chain ends, variants 3 and 4 run toward a spawn edge, variant 6 does so only
          // while passes remain, and the rest go to idle.
          switch (monster.data[0]) {
            case 3:
            case 4:
              SpriteLogic.moveToSpawnEdge(monster);
              break;
            case 6:
              if (monster.data[10] > 0) {
                SpriteLogic.moveToSpawnEdge(monster);
              } else {
                ActorLogic2.clearState(monster, 0);
              }
              break;
            default:
              GameLogic.setMinotaurState(monster, 0);
              break;
          }
        }
        break;
      case 25:
        // After its opening animation the quake in state 26 lasts 10000.
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 26);
          monster.stateTimer = 10000;
        }
        break;
      case 26:
        // When time runs out the boss rests in state 15 and hides any hazards still revealed.
        // Until then the screen shakes and a player outside water takes 5 every frame with no
        // canHit check. If the player is in water instead, the revealed hazards are hidden early.
        if (monster.stateTimer <= 0) {
          GameLogic.setMinotaurState(monster, 15);
          monster.stateTimer = monster.data[5] == 1 ? 3000 : 6000;
          if (monster.data[16] == 1) {
            SpriteLogic.clearEnemyFlags(monster);
          }
        } else {
          CinematicController.setShakeParams(5, 10);
          if (!GameScreen.player.inWater) {
            monster.reposition(5, 20 * (monster.facing == 1 ? 1 : -1), true);
          } else if (monster.data[16] == 1) {
            SpriteLogic.clearEnemyFlags(monster);
          }
        }
        break;
      case 27:
        if (animationDone) {
          GameLogic.setMinotaurState(monster, 0);
        }
        break;
      case 34:
        if (animationDone) {
          ActorLogic2.kill(monster);
          GameLogic.setMinotaurState(monster, 3);
        }
        break;
      case 35:
        // The grab lands once per animation: data[17] latches on the first update at or past
        // grabHitFrame, the player enters state 64 and loses 10 hp.
        if (monster.data[17] == 0 && GameScreen.animFrameAtLeast(monster.anim, Actor.grabHitFrame)) {
          monster.data[17] = 1;
          SpriteLogic.setEntityState(GameScreen.player, 64);
          GameScreen.player.hp -= 10;
        }
        if (animationDone) {
          // After the grab the boss enters phase 1 with hp set to 11 percent of max, just above
          // the 10 percent switch to phase 2. Example: maxHp 300 gives 33.
          monster.data[5] = 1;
          monster.hp = 11 * monster.maxHp / 100;
          monster.data[6] = 3;
          monster.data[7] = 3;
          monster.data[8] = 3;
          GameLogic.setMinotaurState(monster, 0);
        }
        break;
      default:
        break;
    }
    // Each sound fires once as the animation passes a cue frame. lastBossFrame holds the previous
    // update's event index, and a cue plays only when that index was before the frame and the
    // current one is at or past it.
    switch (monster.anim.getTrackIndex()) {
      case 9:
        if (Actor.lastBossFrame < 2 && GameScreen.animFrameAtLeast(monster.anim, 2)) {
          ObfuscatedGameUtil.playSoundIfIdle(0, 18, false);
        }
        break;
      case 20:
        if (Actor.lastBossFrame <= 0 && GameScreen.animFrameAtLeast(monster.anim, 1)
            || Actor.lastBossFrame < 14 && GameScreen.animFrameAtLeast(monster.anim, 14)
            || Actor.lastBossFrame < 38 && GameScreen.animFrameAtLeast(monster.anim, 38)) {
          ObfuscatedGameUtil.playSoundIfIdle(0, 18, false);
        }
        break;
      default:
        break;
    }
    Actor.lastBossFrame = monster.anim.getEventIndex();
  }

  /**
   * Damages the player with data[0] when the projectile's body box touches them. The vertical gate
   * allows 6400 units (25 pixels) in either direction and runs before the box test. The projectile
   * must have an owner.
   */
  static void checkPickup(Actor projectile) {
    int[] pickupBbox = projectile.getBodyBox();
    if (!GameLogic.isRectValid(pickupBbox)) {
      return;
    }
    if (GameUtils.abs(GameScreen.player.posY - projectile.posY) >= 6400) {
      return;
    }
    int[] playerBbox = GameScreen.player.getBodyBox();
    if (!GameLogic.rectsOverlap(playerBbox, pickupBbox)) {
      return;
    }
    // Projectiles whose owner is type 45 with data[45] 18 vanish on hit. All others keep going and
    // can hit again on later frames.
    if (projectile.owner.type == 45 && projectile.owner.data[45] == 18) {
      projectile.type = -1;
    }
    SpriteLogic.applyHit(GameScreen.player, projectile.data[0]);
  }

  /**
   * Resolves the id in data[11] on first use and reuses the result. A failed lookup leaves the
   * cache null, so the lookup repeats on the next call.
   */
  public static Actor getCachedTarget(Actor actor) {
    if (actor.cachedTarget == null) {
      actor.cachedTarget = GameLogic.findEntityById(actor.data[11]);
    }
    return actor.cachedTarget;
  }

  /**
   * Runs one frame of enemy AI for the given AI state. The dir argument serves as the
   * end-of-animation signal: most states leave only when it is true. data[45] selects the enemy
   * variant, and the global areaLocked and attachedMode flags switch between separate behaviors.
   */
  public static void applyAction(Actor e, int action, boolean dir) {
    switch (action) {
      case 1: {
        // Decision state 1. In water, an enemy within 40 pixels (squared distance 1600 in whole
        // pixels) attacks once its stateTimer has run out.
        if (e.inWater
            && GameUtils.distanceSquared(e.posX + 128 >> 8, e.posY + 128 >> 8,
                GameScreen.player.posX + 128 >> 8, GameScreen.player.posY + 128 >> 8) <= 1600
            && e.stateTimer <= 0) {
          e.setAiState(26);
        } else if (Actor.areaLocked) {
          // Under area lock the enemy engages within 20480 units (80 pixels) horizontally. Variant
          // 21, once its timer is out and a 40 percent roll passes, faces the player and idles
          // instead; otherwise the enemy attacks. Farther away it closes in.
          if (GameCanvas.abs(e.posX - GameScreen.player.posX) <= 20480) {
            if (e.stateTimer <= 0 && e.data[45] == 21 && GameCanvas.randomRange(0, 99) < 40) {
              e.faceTarget();
              e.setAiState(0);
            } else {
              e.faceTarget();
              e.setAiState(26);
            }
          } else if (!e.isInPosition()) {
            e.approachTarget();
          }
        } else if (Actor.attachedMode) {
          // vars[11] is the attack cooldown. It must be negative and the player within 15360 units
          // (60 pixels); then it is reset to attackDelay and the enemy attacks.
          if (e.vars[11] < 0 && GameLogic.approximateDistance(e.posX, e.posY,
              GameScreen.player.posX, GameScreen.player.posY) <= 15360) {
            e.vars[11] = Actor.attackDelay;
            e.faceTarget();
            e.setAiState(26);
          } else {
            e.approachTarget();
          }
        } else if (e.vars[11] < 0 && GameLogic.approximateDistance(e.posX, e.posY,
            GameScreen.player.posX, GameScreen.player.posY) <= 15360) {
          e.vars[11] = Actor.attackDelay;
          e.faceTarget();
          // Variant 23 queues action 7 when the roll passes; variant 25 plays action 5 half the
          // time, and the others play 7.
          if (e.data[45] == 23) {
            if (GameCanvas.randomRange(0, 99) < 50) {
              e.actionQueued = true;
              e.playAction(7);
              e.setAiState(26);
            }
          } else if (GameCanvas.randomRange(0, 99) < 50) {
            e.actionQueued = true;
            if (e.data[45] == 25 && GameCanvas.randomRange(0, 99) < 50) {
              e.playAction(5);
            } else {
              e.playAction(7);
            }
            e.setAiState(26);
          }
        } else if (action != 13 && action != 15 && action != 16) {
          if (!e.isInPosition()) {
            e.approachTarget();
          } else {
            e.idle();
          }
        }
        break;
      }
      case 3: {
        // State 3 walks off; the enemy is removed once its screen x passes 320.
        e.updateScreenPos();
        if (e.screenX > 320) {
          e.type = -1;
        }
        break;
      }
      case 4: {
        // State 4 is the chase. Its attack roll passes 80 percent of the time. Unlike state 1, a
        // failed roll still enters the attack state, except for variant 23.
        if (e.vars[11] < 0 && GameLogic.approximateDistance(e.posX, e.posY,
            GameScreen.player.posX, GameScreen.player.posY) <= 15360) {
          e.vars[11] = Actor.attackDelay;
          e.faceTarget();
          if (e.data[45] == 23) {
            if (GameCanvas.randomRange(0, 99) < 80) {
              e.actionQueued = true;
              e.playAction(7);
              e.setAiState(26);
            }
            break;
          }
          if (GameCanvas.randomRange(0, 99) < 80) {
            e.actionQueued = true;
            if (e.data[45] == 25 && GameCanvas.randomRange(0, 99) < 50) {
              e.playAction(6);
            } else {
              e.playAction(7);
            }
          }
          e.setAiState(26);
        } else if (GameUtils.abs(e.posY - GameScreen.player.posY) >= 3840) {
          e.setAiState(11);
        } else if (13 != action) {
          e.chase();
        }
        break;
      }
      case 5: {
        // State 5 waits for stateTimer and then hands control back to resetAi.
        if (e.stateTimer <= 0) {
          e.resetAi();
        }
        break;
      }
      case 6: {
        // State 6 is hit stun. vars[10] accumulates time and forces an exit after 6000, even if
        // the animation never ends.
        e.vars[10] += GameCanvas.frameTime;
        if (e.vars[10] > 6000) {
          GameCanvas.onStart();
        }
        if (dir || e.vars[10] > 6000) {
          e.vars[10] = 0;
          // On exit, variant 25 at 30 percent hp or less enrages once: data[73] latches to 1,
          // which raises its damage in states 26, 28 and 42. Example: maxHp 100 triggers at hp 30.
          // Otherwise pending hits lead to 31, an enemy above the ground goes to 20, and the rest
          // idle with a 1000 pause.
          if (e.data[45] == 25 && e.data[73] == 0 && e.hp <= e.maxHp * 3 / 10) {
            e.data[73] = 1;
            e.setAiState(49);
          } else if (e.pendingHits > 0) {
            e.setAiState(31);
          } else if (e.elevation > 0) {
            e.setAiState(20);
          } else {
            e.setAiState(0);
            e.stateTimer = 1000;
          }
          e.clearCooldown();
        } else {
          if (e.isStunOver()) {
            if (e.pendingHits > 0) {
              e.setAiState(31);
            } else {
              e.resetAi();
            }
          }
          // While stunned the enemy slides with pushSpeed, the knockback of the player's current
          // attack as set by setEntityState.
          e.pushX = Actor.pushSpeed;
        }
        break;
      }
      case 7: {
        int prevState = e.anim.getTrackIndex();
        // State 7 is a knockdown. Tracks 12, 117 and 42 push the body back at 100 against its
        // facing.
        if (prevState == 12 || prevState == 117 || prevState == 42) {
          e.pushX = 100 * (e.facing == 1 ? -1 : 1);
        }
        int[] myBbox = e.getBodyBox();
        Actor other = Actor.firstEnemy;
        // The falling body knocks into other enemies. Each visible, enabled type-45 peer that is
        // within 8960 units (35 pixels) vertically and overlapping takes a hit: 10 damage, or 0
        // for variant 20. Peers in states 6, 7, 21, 22 or 25 are skipped.
        while (other != null) {
          if (other.type == 45 && other != e && !other.hidden && !other.disabled
              && other.state != 7 && other.state != 22 && other.state != 25 && other.state != 6
              && other.state != 21
              && GameUtils.abs(e.posY - other.posY) < 8960
              && GameLogic.rectsOverlap(myBbox, other.getBodyBox())) {
            if (other.data[45] == 20) {
              other.takeHit(0, other.getHitAction(), 3);
            } else {
              other.takeHit(10, other.getHitAction(), 3);
            }
          }
          other = other.nextEnemy;
        }
        e.vars[10] += GameCanvas.frameTime;
        if (e.vars[10] > 6000) {
          GameCanvas.onStart();
        }
        if (dir || e.vars[10] > 6000) {
          e.vars[10] = 0;
          // Variants 22 and 25 that end close to the player (under 33280 units, 130 pixels, across
          // and 7680 units, 30 pixels, vertically) go straight into state 28 with movement
          // stopped. All others get up through state 21, and variant 20 also drops the screen
          // focus and resets to stance 2.
          if ((e.data[45] != 22 && e.data[45] != 25)
              || GameUtils.abs(e.posX - GameScreen.player.posX) >= 33280
              || GameUtils.abs(e.posY - GameScreen.player.posY) >= 7680) {
            if (e.data[45] == 20) {
              if (e.focused) {
                GameScreen.focusTarget = -1;
                GameScreen.focusTimer = 0;
                GameScreen.focusLocked = false;
                e.focused = false;
              }
              e.stance = 2;
              e.data[2] = 2;
              GameLogic.setDirectionFrames(e, e.data[2]);
              e.setAiState(21);
            } else {
              e.setAiState(21);
            }
          } else {
            e.setAiState(28);
            SpriteLogic.stopMovement(e);
          }
        } else if (e.anim.getEventIndex() < 7) {
          if (e.data[45] != 22 && e.data[45] != 25) {
            if (e.anim.getTrackIndex() == 12 || e.anim.getTrackIndex() == 117
                || e.anim.getTrackIndex() == 13) {
              e.velY = e.data[72];
            }
          } else if (e.anim.getTrackIndex() == 19 || e.anim.getTrackIndex() == 30) {
            e.velY = e.data[72];
          }
        }
        break;
      }
      case 8: {
        // State 8 backs off at 20 against its facing, and velX gets the same speed shifted into
        // fixed point.
        e.pushX = 20 * (e.facing == 1 ? -1 : 1);
        e.velX = e.pushX << 8;
        if (dir) {
          e.stepCounter++;
          int nb = e.stepCounter;
          int rand = GameCanvas.randomRange(0, 100);
          // At the end a 30 percent roll starts a strong attack, data[47] = 2, which state 26
          // treats as unblockable and double damage. Otherwise the enemy idles.
          if (rand < 30) {
            e.data[47] = 2;
            e.faceTarget();
            e.actionQueued = true;
            e.playAction(7);
            e.setAiState(26);
          } else {
            e.setAiState(0);
          }
        }
        break;
      }
      case 10: {
        // State 10 sinks 2048 units (8 pixels) per update once frame 2 is reached, and the enemy
        // is released when its screen y passes 325.
        if (GameScreen.animFrameAtLeast(e.anim, 2)) {
          e.posY += 2048;
        }
        if (e.screenY > 325) {
          e.releaseSlot();
          e.setAiState(25);
        }
        break;
      }
      case 12: {
        // State 12 runs away from the player at a velocity of 15360 until its animation ends.
        if (e.posX > GameScreen.player.posX) {
          e.velX = 15360;
        } else {
          e.velX = -15360;
        }
        if (dir) {
          SpriteLogic.stopMovement(e);
          e.resetAi();
        }
        break;
      }
      case 13: {
        // State 13 heads for the point in vars[6] and vars[7], dividing the remaining distance by
        // the gap between the animation's duration value and its current event index. Example:
        // 7680 units left with a gap of 3 gives velX 2560. Once the gap is gone, velocity stays
        // zero.
        int to_limit = e.anim.getDurationMs();
        int to = e.anim.getEventIndex();
        e.velX = 0;
        e.velY = 0;
        if (to < to_limit) {
          e.velX = (e.vars[6] - e.posX) / (to_limit - to);
          e.velY = (e.vars[7] - e.posY) / (to_limit - to);
        }
        // Arrival is followed by a strong attack, as in state 8.
        if (dir) {
          e.data[47] = 2;
          e.faceTarget();
          e.actionQueued = true;
          e.playAction(7);
          e.setAiState(26);
        }
        break;
      }
      case 14: {
        if (dir) {
          e.actionQueued = true;
          e.setAiState(0);
        }
        break;
      }
      case 15: {
        // State 15 waits until vars[5], compared before it is incremented, exceeds 20, then jumps
        // to the stored point and appears in state 16. vars[5] is not reset here.
        if (e.vars[5]++ > 20) {
          e.posX = e.vars[6];
          e.posY = e.vars[7];
          e.setAiState(16);
        }
        break;
      }
      case 16: {
        if (dir) {
          e.faceTarget();
          // A retreating enemy appears without attacking; the others open with a basic attack
          // (data[47] = 0) using action 5.
          if (e.retreating) {
            e.actionQueued = false;
            e.setAiState(0);
          } else {
            e.data[47] = 0;
            e.actionQueued = true;
            e.playAction(5);
            e.setAiState(26);
          }
        }
        break;
      }
      case 17: {
        if (dir) {
          e.setAiState(0);
          // Zeroing stateTimer makes the enemy eligible to act again at once.
          e.stateTimer = 0;
        }
        break;
      }
      case 18: {
        e.stateTimer -= GameCanvas.frameTime;
        if (e.stateTimer <= 0) {
          e.setAiState(0);
        }
        break;
      }
      case 19: {
        // State 19 falls 2560 units (10 pixels) per update until it is below screen y 325.
        e.posY += 2560;
        e.updateScreenPos();
        if (e.screenY > 325) {
          e.releaseSlot();
          e.setAiState(25);
        }
        break;
      }
      case 20:
        break;
      case 21: {
        // State 21 gets up. At the end it resumes normal AI with a fresh idle animation; between
        // events 5 and 7 it lunges forward at 175.
        if (dir) {
          e.resetAi();
          selectAnimation(e);
          e.clearCooldown();
        } else if (GameScreen.animFrameAtLeast(e.anim, 5) && e.anim.getEventIndex() <= 7) {
          e.pushX = 175 * (e.facing == 1 ? 1 : -1);
        }
        break;
      }
      case 22:
      case 23: {
        // States 22 and 23 are death. Variant 25 leaves at once; the others choose a death
        // animation by situation when canPlayDeath allows it.
        e.hp = 0;
        if (e.data[45] == 25) {
          e.releaseSlot();
          e.setAiState(25);
          break;
        }
        if (e.canPlayDeath()) {
          e.actionQueued = true;
          if (e.inWater) {
            e.playAction(56);
          } else if (Actor.areaLocked) {
            e.playAction(88);
          } else if (Actor.attachedMode) {
            e.playAction(102);
          } else if (e.data[45] == 25) {
            e.playAction(39);
          } else if (e.knockedBack && e.data[45] != 22) {
            // A knocked-back enemy picks one of the two fall tracks at random, except variant 22.
            e.playAction(GameCanvas.randomRange(0, 99) < 50 ? 13 : 117);
          } else {
            e.playAction(Actor.getDeathAction(e));
          }
          e.pushX = 0;
        }
        // Tracks 13 and 117 slide the body back at 150; on other tracks sliding stops during the
        // first seven events.
        if (e.anim.getTrackIndex() != 13 && e.anim.getTrackIndex() != 117) {
          if (e.anim.getEventIndex() < 7) {
            e.pushX = 0;
          }
        } else {
          e.pushX = 150 * (e.facing == 1 ? -1 : 1);
        }
        // A water death (track 56) sinks until it is off-screen. Otherwise the body is released
        // when the animation ends, or at once in state 23.
        if (e.anim.getTrackIndex() == 56) {
          e.posY += 2048;
          if (e.screenY > 325) {
            e.releaseSlot();
            e.setAiState(25);
          }
        } else if (dir || action == 23) {
          e.releaseSlot();
          e.setAiState(25);
        }
        if (dir) {
          e.velY = 0;
        } else if (e.data[45] != 22 && e.data[45] != 25) {
          if (e.anim.getTrackIndex() == 12 || e.anim.getTrackIndex() == 117
              || e.anim.getTrackIndex() == 13) {
            e.velY = e.data[72];
          }
        } else if (e.anim.getTrackIndex() == 19 || e.anim.getTrackIndex() == 30) {
          e.velY = e.data[72];
        }
        break;
      }
      case 24: {
        e.vars[3] = 400;
        // State 24 ends when the actor drops past the ground line, computed in fixed point from
        // the viewport's top plus groundHeight.
        int limit = Viewport.getOffsetY(1) + GameScreen.groundHeight << 8;
        if (e.posY > limit) {
          e.setAiState(25);
        }
        break;
      }
      case 25: {
        // State 25 is removal. vars[1] counts down every frame, and the actor is destroyed once
        // its animation is done and the countdown is over. Actor.boss is cleared if it pointed at
        // this actor, and type -1 marks it for deletion.
        if (dir && e.vars[1] <= 0) {
          e.destroy();
          if (e == Actor.boss) {
            Actor.boss = null;
          }
          e.type = -1;
        }
        e.vars[1] -= GameCanvas.frameTime;
        break;
      }
      case 26: {
        // State 26 attacks. In the normal mode the attack is dropped when the player is more than
        // 25600 units (100 pixels) away, when the timer has run out, or when the idle track 1
        // shows; variant 23 always finishes.
        if (!e.inWater && !Actor.areaLocked && !Actor.attachedMode) {
          if ((GameLogic.approximateDistance(e.posX, e.posY, GameScreen.player.posX,
              GameScreen.player.posY) > 25600
              || e.stateTimer <= 0 || e.anim.getTrackIndex() == 1)
              && !e.inWater && !Actor.areaLocked && e.data[45] != 23) {
            e.stateTimer = 0;
            e.setAiState(0);
          }
          // Hits are tested once per animation event and only when canHit allows, because
          // prevFrame must differ from the current event index.
          if (e.prevFrame != e.anim.getEventIndex()
              && GameLogic.rectsOverlap(e.getAttackBox(), GameScreen.player.getBodyBox()) && e.canHit()) {
            boolean ok;
            // data[47] is the combo stage. Stages 2 and 3 cannot be blocked and deal double
            // damage. Lower stages clear vars[4] and can be blocked, which sends the player to
            // state 17 and the enemy to 14.
            switch (e.data[47]) {
              case 2:
              case 3:
                ok = true;
                break;
              default:
                ok = false;
                e.vars[4] = 0;
                break;
            }
            if (GameScreen.player.hp > 0) {
              if (!ok && GameScreen.player.blocks(e)) {
                SpriteLogic.setEntityState(GameScreen.player, 17);
                e.setAiState(14);
              } else {
                // Damage is data[23], doubled in stages 2 and 3 and raised by half when enraged.
                // Example: data[23] = 6 in stage 2 gives 12, or 18 when enraged.
                int damage = e.data[23] * (e.data[47] != 2 && e.data[47] != 3 ? 1 : 2);
                e.reposition(e.data[73] == 1 ? damage * 3 >> 1 : damage,
                    20 * (e.facing == 1 ? 1 : -1), ok);
              }
            }
          }
          if (dir) {
            // At the end the combo advances. Stage 0 goes to 1 through the chase, or to the vanish
            // in state 15 when vars[4] is positive; variant 23 ends instead. Stage 1 goes to 2
            // except for variants 22 and 25, and stages 2 and 3 end the combo.
            switch (e.data[47]) {
              case 0:
                if (e.vars[4] <= 0) {
                  if (e.data[45] == 23) {
                    e.data[47] = -1;
                    e.setAiState(0);
                  } else {
                    e.data[47] = 1;
                    e.setAiState(4);
                  }
                } else {
                  e.setAiState(15);
                }
                break;
              case 1:
                if (e.data[45] != 22 && e.data[45] != 25) {
                  e.data[47] = 2;
                  e.setAiState(4);
                } else {
                  e.data[47] = -1;
                  e.setAiState(0);
                  e.resetAi();
                }
                break;
              case 2:
              case 3:
                e.data[47] = -1;
                e.setAiState(0);
                e.resetAi();
                break;
              default:
                break;
            }
            // An enemy still in the attack state after this is sent to idle, so the attack does
            // not repeat.
            if (e.state == 26) {
              e.setAiState(0);
            }
            e.data[37] = e.data[25];
          }
        } else {
          // In water, area lock or attached mode, hits need no canHit check and cannot be blocked.
          if (e.prevFrame != e.anim.getEventIndex()
              && GameLogic.rectsOverlap(e.getAttackBox(), GameScreen.player.getBodyBox())) {
            int damage = e.data[23] * (e.data[47] != 2 && e.data[47] != 3 ? 1 : 2);
            e.reposition(e.data[73] == 1 ? damage * 3 >> 1 : damage,
                20 * (e.facing == 1 ? 1 : -1), false);
          }
          if (dir) {
            e.setAiState(0);
            e.resetAi();
          }
        }
        break;
      }
      case 27: {
        e.wander();
        break;
      }
      case 28: {
        // State 28 is a close-range hit worth 3, or 4 when enraged, with true passed to
        // reposition.
        if (GameLogic.rectsOverlap(e.getAttackBox(), GameScreen.player.getBodyBox()) && e.canHit()) {
          e.reposition(e.data[73] == 1 ? 4 : 3, 20 * (e.facing == 1 ? 1 : -1), true);
        }
        if (dir) {
          e.resetAi();
        }
        break;
      }
      case 32: {
        // State 32 shoots, checked once per new event. Variant 18 fires one shot at frame 6,
        // latched by vars[8], with vars[9] counting the volleys left. Other variants fire on every
        // even event from 2 onward, and vars[8] records the last event fired.
        if (e.prevFrame != e.anim.getEventIndex()) {
          switch (e.data[45]) {
            case 18:
              if (GameScreen.animFrameAtLeast(e.anim, 6) && e.vars[8] == 0) {
                e.vars[8] = -1;
                e.vars[9]--;
                e.fireProjectile(200);
              }
              break;
            default:
              if (GameScreen.animFrameAtLeast(e.anim, 2)
                  && e.vars[8] < e.anim.getEventIndex()
                  && e.anim.getEventIndex() % 2 == 0) {
                e.vars[8] = e.anim.getEventIndex();
                e.fireProjectile(200);
              }
              break;
          }
        }
        if (dir) {
          // Variant 18 restarts action 8 and clears its latch while volleys remain; otherwise the
          // enemy resumes normal AI.
          if (e.data[45] == 18 && e.vars[9] > 0) {
            e.actionQueued = true;
            e.playAction(8);
            e.vars[8] = 0;
          } else {
            selectAnimation(e);
            e.resetAi();
            e.data[37] = e.data[25];
          }
        }
        break;
      }
      case 33: {
        e.wander();
        break;
      }
      case 34: {
        if (dir) {
          e.setAiState(18);
        }
        break;
      }
      case 36: {
        // State 36 dashes at a velocity of 102400 in its facing direction.
        e.velX = 102400 * (e.facing == 1 ? 1 : -1);
        if (dir) {
          e.setAiState(0);
        }
        break;
      }
      case 37: {
        // State 37 jumps upward at -12800, except variant 25.
        if (e.data[45] != 25) {
          e.velY = -12800;
        }
        if (dir) {
          e.setAiState(0);
        }
        break;
      }
      case 41: {
        if (dir) {
          e.setAiState(0);
        }
        break;
      }
      case 42: {
        // State 42 is a hit worth 8, or 12 when enraged.
        if (GameLogic.rectsOverlap(e.getAttackBox(), GameScreen.player.getBodyBox()) && e.canHit()) {
          e.reposition(e.data[73] == 1 ? 12 : 8, 20 * (e.facing == 1 ? 1 : -1), true);
        }
        if (dir) {
          e.setAiState(0);
        }
        break;
      }
      case 43: {
        if (dir) {
          e.setAiState(45);
        }
        break;
      }
      case 44: {
        if (dir) {
          e.setAiState(45);
        }
        break;
      }
      case 45: {
        // State 45 waits on stateTimer, then picks state 43 when randomRange(0, 3) returns 0 and
        // state 44 otherwise; both states return here.
        e.stateTimer -= GameCanvas.frameTime;
        if (e.stateTimer <= 0) {
          if (GameCanvas.randomRange(0, 3) == 0) {
            e.setAiState(43);
          } else {
            e.setAiState(44);
          }
        }
        break;
      }
      case 48: {
        // State 48 counts stepCounter down and then enters state 0 through setEntityState.
        e.stepCounter -= GameCanvas.frameTime;
        GameCanvas.onStart();
        if (e.stepCounter < 0) {
          SpriteLogic.setEntityState(e, 0);
        }
        break;
      }
      case 49: {
        if (dir) {
          e.actionQueued = true;
          e.setAiState(0);
        }
        break;
      }
      case 50: {
        if (dir) {
          e.setAiState(51);
        }
        break;
      }
      case 51: {
        if (dir) {
          e.setAiState(0);
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Sends the boss on an off-screen run (action 21) toward a point 320 pixels beyond the screen
   * center on its facing side, at its current y. Example: viewport x 1000 and facing 1 give (1000
   * + 160 + 320) << 8.
   */
  private static void moveToSpawnEdge(Actor npc) {
    SpriteLogic.launchToward(npc,
        Viewport.getOffsetX(1) + 160 + 320 * (npc.facing == 1 ? 1 : -1) << 8,
        npc.posY, 21);
  }

  /**
   * Puts the boss 160 pixels outside the screen edge away from the player and faces it toward
   * them: past the right edge when the player is to its left, past the left edge otherwise.
   */
  private static void placeAtEdge(Actor npc) {
    if (GameScreen.player.posX < npc.posX) {
      npc.posX = Viewport.getOffsetX(1) + 320 + 160 << 8;
      npc.facing = 0;
    } else {
      npc.posX = Viewport.getOffsetX(1) - 160 << 8;
      npc.facing = 1;
    }
    // Only when no wind-up is running does it line up with the player's y, clamped to its lane,
    // and variant 6 counts that as one pass used. During a charge's wind-up the y stays put and no
    // pass is counted.
    if (npc.actionTimer <= 0) {
      npc.posY = GameScreen.player.posY;
      clampVertical(npc);
      if (npc.data[0] == 6) {
        npc.data[10]--;
      }
    }
  }

  /**
   * Aims the boss at (tmx, tmy): stores the target in data[11] and data[12], faces it and enters
   * the given state. Speed is 12800 by default and for actions 1 and 11; actions 20 and 21 use the
   * charge speed, with a separate speed for variant 5.
   */
  private static void launchToward(Actor minotaur, int tmx, int tmy, int action) {
    minotaur.data[11] = tmx;
    minotaur.data[12] = tmy;
    minotaur.facing = tmx < minotaur.posX ? 0 : 1;
    GameLogic.setMinotaurState(minotaur, action);
    int dx = tmx - minotaur.posX;
    int dy = tmy - minotaur.posY;
    int pwr = 12800;
    switch (action) {
      case 1:
      case 11:
        pwr = 12800;
        break;
      case 20:
      case 21:
        pwr = minotaur.data[0] == 5 ? Actor.chargeSpeedFast : Actor.chargeSpeed;
        break;
      default:
        break;
    }
    int angle = GameCanvas.angleOf(dx, dy);
    // Velocity comes from the angle of the offset, scaled by the speed through the fixed-point cos
    // and sin.
    minotaur.velX = GameCanvas.mulFixed(pwr, GameCanvas.cos(angle));
    minotaur.velY = GameCanvas.mulFixed(pwr, GameCanvas.sin(angle));
    // stateTimer is the travel time: moveEntity adds velocity × frameTime >> 10, so covering dx
    // takes dx × 1024 / velX. Example: dx 25600 at velX 12800 gives 2048. The vertical distance is
    // used when velX is zero, and the timer is zero when both velocities are.
    if (minotaur.velX != 0) {
      minotaur.stateTimer = GameUtils.abs((dx << 10) / minotaur.velX);
    } else if (minotaur.velY != 0) {
      minotaur.stateTimer = GameUtils.abs((dy << 10) / minotaur.velY);
    } else {
      minotaur.stateTimer = 0;
    }
    // A charge adds a 2000 wind-up, kept in actionTimer and added to stateTimer so the run keeps
    // its full length.
    if (action == 20) {
      minotaur.actionTimer = 2000;
      minotaur.stateTimer += minotaur.actionTimer;
    }
  }

  /**
   * Undoes the reveal made by HP bucket action 1: clears data[16] and hides again every enabled,
   * visible type-21 actor of subType 1 on track 2.
   */
  private static void clearEnemyFlags(Actor npc) {
    npc.data[16] = 0;
    for (Actor m = Actor.actorLists[1]; m != null; m = m.nextInList) {
      if (m.type == 21 && !m.disabled && !m.hidden && m.subType == 1
          && m.anim.getTrackIndex() == 2) {
        m.hidden = true;
      }
    }
  }

  /**
   * Initializes a boss for its variant: phase 0, the current HP bucket as the lowest seen so far,
   * and the data[6], data[7] and data[8] flags. Variants 3, 4 and 6 start at a screen edge, with
   * variant 6's pass count set to 2 before placeAtEdge runs. Variant 1 starts with 15000 of its
   * first mode. The boss always ends in idle.
   */
  static void resetEntityState(Actor minotaur) {
    minotaur.data[5] = 0;
    minotaur.data[13] = minotaur.getHpBucket();
    switch (minotaur.data[0]) {
      case 0: {
        minotaur.data[6] = 3;
        minotaur.data[7] = 0;
        minotaur.data[8] = 0;
        break;
      }
      case 1: {
        minotaur.data[6] = 0;
        minotaur.data[7] = 0;
        minotaur.data[8] = 0;
        minotaur.data[14] = 0;
        minotaur.actionTimer = 15000;
        break;
      }
      case 2: {
        minotaur.data[6] = 3;
        minotaur.data[7] = 3;
        minotaur.data[8] = 0;
        break;
      }
      case 3:
      case 4: {
        minotaur.data[6] = 0;
        minotaur.data[7] = 1;
        minotaur.data[8] = 0;
        SpriteLogic.placeAtEdge(minotaur);
        break;
      }
      case 5: {
        minotaur.data[6] = 0;
        minotaur.data[7] = 1;
        minotaur.data[8] = 0;
        break;
      }
      case 6: {
        minotaur.data[6] = 3;
        minotaur.data[7] = 1;
        minotaur.data[8] = 0;
        minotaur.data[10] = 2;
        SpriteLogic.placeAtEdge(minotaur);
        break;
      }
      default:
        break;
    }
    GameLogic.setMinotaurState(minotaur, 0);
  }

  /**
   * Clamps y between the lane bounds data[18] (minimum) and data[19] (maximum), where 0 means no
   * bound. If clamping would move an actor standing on a passable spot into a blocked one, the
   * move is undone.
   */
  private static void clampVertical(Actor npc) {
    boolean wasOK = npc.canMoveTo(npc.posX, npc.posY);
    int oY = npc.posY;
    if (npc.data[19] != 0 && npc.posY > npc.data[19]) {
      npc.posY = npc.data[19];
    }
    if (npc.data[18] != 0 && npc.posY < npc.data[18]) {
      npc.posY = npc.data[18];
    }
    if (npc.posY != oY) {
      if (wasOK && !npc.canMoveTo(npc.posX, npc.posY)) {
        npc.posY = oY;
      } else {
        new StringBuffer().append("Adjusting ").append(npc.id).append("'s Y to ")
            .append(npc.posY + 128 >> 8).toString();
        GameCanvas.onStart();
      }
    }
  }

  /**
   * Moves a boss by its velocities for this frame, keeps it in its lane and updates its water
   * flag. Walls are checked only when the start position was passable, the boss is not in state
   * 21, and a zone is active with the new x inside it.
   */
  private static void moveEntity(Actor npc) {
    final int oldX = npc.posX;
    final int oldY = npc.posY;
    boolean wasOK = (npc.canMoveTo(oldX, oldY) && npc.state != 21);
    npc.posX += npc.velX * GameCanvas.frameTime >> 10;
    // pushX is in whole pixels, so it is shifted into fixed point before the same per-1024 time
    // scaling.
    npc.posX += (npc.pushX << 8) * GameCanvas.frameTime >> 10;
    npc.posY += npc.velY * GameCanvas.frameTime >> 10;
    SpriteLogic.clampVertical(npc);
    npc.inWater = CinematicController.isBlockedAt(npc.posX + 128 >> 8, npc.posY + 128 >> 8);
    if (wasOK) {
      if (GameScreen.currentZone != -1
          && npc.posX > GameScreen.zoneLeft
          && npc.posX < GameScreen.zoneRight) {
        // Each axis is undone separately, so a boss moving diagonally into a wall slides along it:
        // x is kept if x alone is free, and y if y alone is free.
        if (!npc.canMoveTo(npc.posX, npc.posY) || npc.hitsObstacle(npc.posX, npc.posY, false)) {
          if (!npc.canMoveTo(npc.posX, oldY) || npc.hitsObstacle(npc.posX, oldY, false)) {
            npc.posX = oldX;
          }
          if (!npc.canMoveTo(oldX, npc.posY) || npc.hitsObstacle(oldX, npc.posY, false)) {
            npc.posY = oldY;
          }
          npc.inWater = CinematicController.isBlockedAt(npc.posX + 128 >> 8, npc.posY + 128 >> 8);
        }
      }
    }
  }

  public static void stopMovement(Actor e) {
    e.velX = 0;
    e.velY = 0;
    e.pushX = 0;
    // vars[3] is also cleared; applyAction state 24 sets it to 400.
    e.vars[3] = 0;
  }

  /**
   * Plays the idle action for the current mode: 84 under area lock (variant 21 also gets a 1500
   * pause), 99 in attached mode, 1 otherwise. Type-45 actors also use 47 in water, and only when
   * data[2] is 0 to 7; any other data[2] changes nothing.
   */
  public static void selectAnimation(Actor e) {
    if (e.type != 45) {
      if (Actor.areaLocked) {
        e.playAction(84);
        if (e.data[45] == 21) {
          e.stateTimer = 1500;
        }
      } else if (Actor.attachedMode) {
        e.playAction(99);
      } else {
        e.playAction(1);
      }
    } else {
      switch (e.data[2]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          if (e.inWater) {
            e.playAction(47);
          } else if (Actor.areaLocked) {
            e.playAction(84);
          } else if (Actor.attachedMode) {
            e.playAction(99);
          } else {
            e.playAction(1);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Picks a passable random point near the player for the vanish in applyAction states 13 and 15,
   * and stores it in vars[6] and vars[7].
   */
  static void findSafeTarget(Actor minotaur) {
    boolean OK = true;
    int ctry = 0;
    int x, y;
    do {
      // After three failed tries it gives up: stateTimer gets 500, and the target becomes the
      // player's position for an actor that cannot roam, or its own position otherwise. This
      // fallback is not checked for passability.
      if (++ctry > 3) {
        minotaur.stateTimer = 500;
        if (!minotaur.canRoam()) {
          x = GameScreen.player.posX;
          y = GameScreen.player.posY;
        } else {
          x = minotaur.posX;
          y = minotaur.posY;
        }
        break;
      }
      final Actor zone = GameLogic.getCachedEntity(GameScreen.currentZone);
      if (zone != null) {
        // With a zone, x can be anywhere in the zone's bounds; without one it is 0 to 80 pixels
        // right of the player. y is 0 to 60 pixels below the player, or exactly the player's y for
        // an actor that cannot roam.
        x = GameCanvas.randomRange(zone.bounds[0], zone.bounds[2]);
        y = GameScreen.player.posY + (GameCanvas.randomRange(40, 100) - 40 << 8);
      } else {
        x = GameScreen.player.posX + (GameCanvas.randomRange(240, 320) - 240 << 8);
        y = GameScreen.player.posY + (GameCanvas.randomRange(40, 100) - 40 << 8);
      }
      if (!minotaur.canRoam()) {
        GameCanvas.onStart();
        y = GameScreen.player.posY;
      }
      OK = minotaur.canMoveTo(x, y);
    } while (OK == false);
    minotaur.vars[6] = x;
    minotaur.vars[7] = y;
  }

  /**
   * Runs one frame of the player. It ticks timers and power, moves by input with collision
   * rollback and water checks, keeps the player inside the zone and world, and runs the state
   * machine. State changes go through setEntityState; control flags and collision are updated
   * last.
   */
  static void updatePlayer(Actor pl) {
    if (GameScreen.arenaMode) {
      Actor.currentTarget = pl.getTarget();
    }
    pl.coolTimer = Actor.countDown(pl.coolTimer);
    // stats[0] accumulates time played. The arena target, input delay and zone update run before
    // the hidden and disabled checks, so they keep working while the player is not shown.
    GameScreen.stats[0] += GameCanvas.frameTime;
    if (GameScreen.inputDelay > 0) {
      GameScreen.inputDelay--;
    }
    if (GameScreen.currentZone != -1) {
      Actor.updateZone();
    }
    if (pl.hidden) {
      return;
    }
    if (pl.disabled) {
      return;
    }
    if (pl.auxTimer > 0) {
      pl.auxTimer = pl.auxTimer - GameCanvas.frameTime;
    }
    Actor.updateTimers();
    Actor.comboTimer = Actor.comboTimer - GameCanvas.frameTime;
    pl.vars[0] = Actor.countDown(pl.vars[0]);
    if (Actor.powerActive) {
      // Power drains at 5 per time unit, reduced by equipment slot 3 in percent. Example:
      // frameTime 50 with a 20 percent reduction gives loss 250, (80 << 8) = 20480, and 250 ×
      // 20480 / 25600 = 200. Running out starts a 10000 cooldown.
      int loss = GameCanvas.frameTime * 5;
      int eq_Reduction = 0;
      // Each equipment slot owns five consecutive bonus entries starting at 3 + 5 × slot, so a
      // level must be 1 to 5 to stay within its own slot's entries.
      if (GameScreen.equipLevels[3] > 0) {
        eq_Reduction = GameScreen.equipBonuses[18 + GameScreen.equipLevels[3] - 1];
      }
      int drain = loss * (100 - eq_Reduction << 8) / 25600;
      Actor.power -= drain;
      if (Actor.power <= 0) {
        Actor.power = 0;
        Actor.powerActive = false;
        Actor.powerCooldown = 10000;
      }
    } else {
      // Recharge needs ability 0 and no running special attack, and equipment slot 2 raises it by
      // a percentage. Example: frameTime 50 with a 10 percent bonus gives 55. Power stops at
      // maxPower.
      if (!Actor.specialActive && (GameScreen.abilityUnlocked[0])) {
        int gain = GameCanvas.frameTime;
        int eq_Bonus = 0;
        if (GameScreen.equipLevels[2] > 0) {
          eq_Bonus = GameScreen.equipBonuses[13 + GameScreen.equipLevels[2] - 1];
        }
        gain = gain * (eq_Bonus + 100) / 100;
        Actor.power += gain;
        if (Actor.power >= Actor.maxPower) {
          Actor.power = Actor.maxPower;
        }
      }
    }

    // idleTime measures time spent on track 3. After 300 of it, outside water and area lock, the
    // player enters state 7 with a stateTimer of 1000 in a zone and 5000 elsewhere.
    if (pl.anim.getTrackIndex() != 3) {
      Actor.idleTime = 0;
    } else {
      Actor.idleTime += GameCanvas.frameTime;
    }
    if (Actor.idleTime >= 300 && pl.state != 7 && !pl.inWater && !Actor.areaLocked) {
      SpriteLogic.setEntityState(pl, 7);
      if (GameScreen.currentZone != -1) {
        pl.stateTimer = 1000;
      } else {
        pl.stateTimer = 5000;
      }
    }
    if (pl.stateTimer >= 0) {
      pl.stateTimer -= GameCanvas.frameTime;
    }
    if (Actor.comboTimer <= 0) {
      Actor.comboCount = 0;
    }
    Actor.recoverTimer = Actor.countDown(Actor.recoverTimer);
    final boolean animationDone = pl.anim.isFinished();
    // The start position is saved so a move into an obstacle can be undone. If the player already
    // overlaps an obstacle, its type and index are remembered: the player may move within it but
    // is still put back on entering a different one.
    pl.prevX = pl.posX;
    pl.prevY = pl.posY;
    boolean bCanResetXY = true;
    int old_colltype = -1;
    int old_nb = -1;
    if (!pl.canMoveTo(pl.prevX, pl.prevY)) {
      old_colltype = Actor.collisionType;
      old_nb = Actor.collisionIndex;
      bCanResetXY = false;
    } else {
      Actor.collisionType = -1;
      Actor.collisionIndex = -1;
    }
    if (GameCanvas.getClockState() == 0) {
      GameCanvas.resetClock();
    }
    // States 8 and 15 drift forward 192 units (0.75 pixels) per update and ignore vertical input.
    if (pl.state == 8 || pl.state == 15) {
      if (pl.facing == 1) {
        pl.posX += 192;
      } else {
        pl.posX -= 192;
      }
      Actor.inputY = 0;
    }
    // A death in knockout mode also ends attached mode.
    if (pl.state == 2 && Actor.knockoutMode) {
      Actor.attachedMode = false;
    }
    // A blocked cell at the player's position, outside state 6, sets inWater; no input movement is
    // applied this frame and power mode ends.
    if (CinematicController.isBlockedAt(pl.posX + 128 >> 8, pl.posY + 128 >> 8) && pl.state != 6) {
      pl.inWater = true;
      if (Actor.powerActive) {
        Actor.powerActive = false;
        Actor.powerCooldown = 10000;
      }
    } else {
      if (!pl.moveLocked) {
        if (GameScreen.arenaMode) {
          // Input moves the player by speed × frameTime >> 10, with a separate horizontal speed in
          // arena mode. vars[1] is the attack lunge in pixel units, set by setEntityState.
          pl.posX += Actor.inputX * GameConfig.arenaSpeed * GameCanvas.frameTime >> 10;
        } else {
          pl.posX += Actor.inputX * GameConfig.walkSpeed * GameCanvas.frameTime >> 10;
        }
        pl.posY += Actor.inputY * GameConfig.walkSpeed * GameCanvas.frameTime >> 10;
        pl.posX += (pl.vars[1] << 8) * GameCanvas.frameTime >> 10;
        if (pl.posX != pl.prevX) {
          new StringBuffer().append("Move to: X = ").append(pl.posX).toString();
          GameCanvas.onStart();
        }
        if (pl.posY != pl.prevY) {
          new StringBuffer().append("Move to: Y = ").append(pl.posY).toString();
          GameCanvas.onStart();
        }
        // States 2, 24, 25 and 26 may pass through obstacles. Other states are put back at the
        // start position when the new one is blocked, subject to the overlap rule above.
        if (pl.state != 2 && pl.state != 24 && pl.state != 25 && pl.state != 26
            && !pl.canMoveTo(pl.posX, pl.posY)
            && (bCanResetXY || old_colltype != Actor.collisionType || old_nb != Actor.collisionIndex)) {
          new StringBuffer().append("Collision: Resetting! ").append(pl.state).toString();
          GameCanvas.onStart();
          new StringBuffer().append(" bCanResetXY = ").append(bCanResetXY)
              .append("; OldColType = ").append(old_colltype)
              .append("; newCollType = ").append(Actor.collisionType)
              .append("; OldCollNB = ").append(old_nb)
              .append("; newCollNB : ").append(Actor.collisionIndex)
              .toString();
          GameCanvas.onStart();
          pl.posX = pl.prevX;
          pl.posY = pl.prevY;
        }
      }

      if (CinematicController.isBlockedAt(pl.posX + 128 >> 8, pl.posY + 128 >> 8)) {
        pl.inWater = true;
        if (Actor.powerActive) {
          Actor.powerActive = false;
          Actor.powerCooldown = 10000;
        }
      } else {
        pl.inWater = false;
      }

      // Pressing down in water or under area lock starts the dive (state 5). Pressing up with a
      // free cell swimDepth pixels above starts surfacing (state 6).
      if (!Actor.swimming && Actor.inputY > 0 && (pl.inWater || Actor.areaLocked)
          && pl.state != 5 && pl.state != 6) {
        SpriteLogic.setEntityState(pl, 5);
      }
      if (Actor.swimming && Actor.inputY < 0
          && !CinematicController.isBlockedAt(pl.posX + 128 >> 8,
              pl.posY - (GameConfig.swimDepth << 8) + 128 >> 8)
          && pl.state != 5 && pl.state != 6) {
        SpriteLogic.setEntityState(pl, 6);
      }
    }

    if (!Actor.swimming && Actor.inputY > 0 && (pl.inWater || Actor.areaLocked)
        && pl.state != 5 && pl.state != 6) {
      SpriteLogic.setEntityState(pl, 5);
    }
    // This second surfacing check also clears inWater and swimming at once, before state 6 begins.
    if (Actor.swimming && Actor.inputY < 0
        && !CinematicController.isBlockedAt(pl.posX + 128 >> 8,
            pl.posY - (GameConfig.swimDepth << 8) + 128 >> 8)
        && pl.state != 5 && pl.state != 6) {
      pl.inWater = false;
      Actor.swimming = false;
      SpriteLogic.setEntityState(pl, 6);
    }

    if (GameScreen.currentZone != -1) {
      // In a zone the player is kept 8704 units (34 pixels) from each edge, plus one more pixel.
      // prevX follows, so a later rollback does not pull the player back out.
      if (pl.posX >= GameScreen.zoneRight - 8704) {
        pl.posX = GameScreen.zoneRight - 8704 - 256;
        pl.prevX = pl.posX;
      } else if (pl.posX <= GameScreen.zoneLeft + 8704) {
        pl.posX = GameScreen.zoneLeft + 8704 + 256;
        pl.prevX = pl.posX;
      }
    }
    // The world bounds push the player one pixel back inside.
    if (pl.posX <= GameScreen.worldLeft) {
      pl.posX = GameScreen.worldLeft + 256;
    } else if (pl.posX >= GameScreen.worldRight) {
      pl.posX = GameScreen.worldRight - 256;
    }

    switch (pl.state) {
      case 2: {
        pl.hp = 0;
        boolean jumpDone = false;
        // A sinking death falls with rising speed: sinkSpeed grows by 5120 × frameTime per update
        // and y moves by sinkSpeed >> 10. It ends when the body reaches a free, passable cell
        // (switching to track 22) or drops 20 pixels past ground.
        if (Actor.sinking) {
          GameCanvas.onStart();
          pl.pushX = 0;
          Actor.sinkSpeed += 5120 * GameCanvas.frameTime;
          Actor.sinkDistance += Actor.sinkSpeed;
          if (!pl.inWater && !Actor.areaLocked) {
            Actor.sunk = true;
            jumpDone = pl.anim.posY >= GameScreen.groundHeight + 20;
          } else {
            pl.posY += Actor.sinkSpeed >> 10;
            pl.updateScreenPos();
            if (!CinematicController.isBlockedAt(pl.posX + 128 >> 8, pl.posY + 128 >> 8)
                && pl.canMoveTo(pl.posX, pl.posY)) {
              jumpDone = true;
              pl.anim.setTrackIndex(22, 1);
            } else if (pl.screenY >= GameScreen.groundHeight + 20) {
              jumpDone = true;
            }
          }
        }
        // Once the animation is done and sinking has finished, deathDelay counts down before the
        // transition.
        if (animationDone && (!Actor.sinking || jumpDone)) {
          Actor.sinking = false;
          pl.resetMovement();
          if (Actor.deathDelay <= 0) {
            CinematicController.finishTransition();
          } else {
            Actor.deathDelay -= GameCanvas.frameTime;
          }
          break;
        }
        // Otherwise the body slides with pushX and stays put when the new spot is blocked.
        int old_x = pl.posX;
        pl.posX += (pl.pushX << 8) * GameCanvas.frameTime >> 10;
        if (!pl.canMoveTo(pl.posX, pl.posY)) {
          pl.posX = old_x;
        }
        break;
      }
      case 3:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        // State 3 clears attackHit and renews the 2000 combo window every frame, so the combo
        // stays alive while recovering.
        Actor.attackHit = false;
        Actor.comboTimer = 2000;
        break;
      case 4: {
        // setEntityState gives state 4 a 999999 timer, so in practice it lasts until the animation
        // ends. In water the player drifts down at 15360 per 1024 time units while staying in
        // water on a passable spot.
        if (!animationDone && pl.stateTimer > 0) {
          if (pl.inWater) {
            int old_y = pl.posY;
            pl.posY += 15360 * GameCanvas.frameTime >> 10;
            if (!CinematicController.isBlockedAt(pl.posX + 128 >> 8, pl.posY + 128 >> 8)
                || !pl.canMoveTo(pl.posX, pl.posY)) {
              GameCanvas.onStart();
              pl.posY = old_y;
            }
          }
        } else {
          pl.stateTimer = 0;
          pl.pushX = 0;
          pl.vars[1] = 0;
          SpriteLogic.setEntityState(pl, 0);
        }
        int oldx = pl.posX;
        pl.posX += (pl.pushX << 8) * GameCanvas.frameTime >> 10;
        new StringBuffer().append("Testing hurt Pos: ")
            .append(pl.canMoveTo(pl.posX, pl.posY)).toString();
        GameCanvas.onStart();
        if (!pl.canMoveTo(pl.posX, pl.posY)) {
          GameCanvas.onStart();
          pl.posX = oldx;
        }
        Actor.attackHit = false;
        Actor.comboTimer = 2000;
        break;
      }
      case 5:
        if (animationDone) {
          Actor.swimming = true;
          if (Actor.powerActive) {
            Actor.powerActive = false;
            Actor.powerCooldown = 10000;
          }
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 6:
        if (animationDone) {
          pl.moveLocked = false;
          Actor.swimming = false;
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 8:
        // Pressing key 5 or 11 during state 8 chains into state 15. The state otherwise ends when
        // its animation finishes or the track changes away from it.
        if (GameCanvas.keyPressed(5) || GameCanvas.keyPressed(11)) {
          SpriteLogic.setEntityState(pl, 15);
        } else if (animationDone || pl.anim.getTrackIndex() != Actor.getAnimId(26)) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 9:
        pl.updateScreenPos();
        // States 9 and 10 keep the player on screen. At the left edge x snaps to the stage's x
        // plus 3840 units (15 pixels); past screen x 320 it snaps to the stage's x plus 78080
        // units (305 pixels). During the first three events state 9 lunges back at 150.
        if (pl.screenX <= 0) {
          pl.posX = GameScreen.stage.posX + 3840;
        } else if (pl.screenX > 320) {
          pl.posX = GameScreen.stage.posX + 78080;
        }
        if (pl.anim.getEventIndex() <= 3) {
          pl.vars[1] = 150 * (pl.facing == 1 ? -1 : 1);
        } else {
          pl.vars[1] = 0;
        }
        // fastSkip cuts state 9 short at frame 8 and is cleared once used.
        if (animationDone || (GameScreen.fastSkip && GameScreen.animFrameAtLeast(pl.anim, 8))) {
          GameScreen.fastSkip = false;
          pl.pushX = 0;
          SpriteLogic.setEntityState(pl, 10);
        }
        break;
      case 10:
        pl.updateScreenPos();
        if (pl.screenX <= 0) {
          pl.posX = GameScreen.stage.posX + 3840;
        } else if (pl.screenX > 320) {
          GameCanvas.onStart();
          pl.posX = GameScreen.stage.posX + 78080;
        }
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 18:
      case 19:
      case 20:
      case 21:
      case 26:
        // In attack states 11 to 26, attached mode turns attacks off and other modes turn them on.
        // The actor's movement and combo update then run with the end-of-animation flag.
        if (Actor.attachedMode) {
          pl.setAttackEnabled(false);
        } else {
          pl.setAttackEnabled(true);
        }
        pl.applyMovement();
        pl.updateCombo(animationDone);
        break;
      case 16:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 17:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 22:
      case 23:
        pl.setAttackEnabled(true);
        if (animationDone) {
          Actor.endGrab();
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 24:
        pl.applyMovement();
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 25);
        }
        break;
      case 25: {
        int oldX = pl.posX;
        int oldY = pl.posY;
        // State 25 pulls the player toward the anchor, and a blocked step cancels it. Within 5120
        // units (20 pixels) across and 2560 (10 pixels) vertically it lands in state 26.
        pl.moveTowards(Actor.anchorX, Actor.anchorActor.posY);
        if (!pl.canMoveTo(pl.posX, pl.posY)) {
          pl.posX = oldX;
          pl.posY = oldY;
          SpriteLogic.setEntityState(pl, 0);
        }
        pl.applyMovement();
        if (GameCanvas.abs(Actor.anchorX - pl.posX) < 5120
            && GameCanvas.abs(Actor.anchorActor.posY - pl.posY) < 2560) {
          SpriteLogic.setEntityState(pl, 26);
        }
        break;
      }
      case 27:
        // Special attack chain. State 27 waits for the special timer. State 28 waits until the
        // effect, in its state 3, passes 98816 units (386 pixels) right of the viewport, then
        // hides it. State 29 applies the damage to marked enemies.
        if (Actor.specialActive && GameScreen.specialTimer <= 0) {
          SpriteLogic.setEntityState(pl, 28);
        }
        break;
      case 28:
        if (Actor.specialEffect.state == 3
            && Actor.specialEffect.posX > (Viewport.getOffsetX(1) << 8) + 81920 + 16896) {
          Actor.specialEffect.disabled = true;
          Actor.specialEffect.hidden = true;
          SpriteLogic.setEntityState(pl, 29);
        }
        break;
      case 29:
        if (animationDone) {
          Actor.specialActive = false;
          processDeaths();
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 30:
        pl.setAttackEnabled(false);
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 31:
        // State 31 holds the grabbed enemy still.
        Actor.grabTarget.velX = 0;
        Actor.grabTarget.velY = 0;
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 32);
        }
        break;
      case 32: {
        GameScreen.markDirtyValue(2, -1114112);
        GameScreen.setOverlay(16, -16777216);
        // The player moves to a point beside the target, side × 1536 units (6 pixels), with side
        // chosen from both facings. Example: player facing 0 and target facing 1 give side 2, or
        // 12 pixels right. Within 3840 (15 pixels) across and 11520 (45 pixels) vertically, the
        // finish starts in state 33.
        int side = 1;
        if (pl.facing == 1 && Actor.grabTarget.facing == 1) {
          side = -1;
        } else if (pl.facing == 1 && Actor.grabTarget.facing == 0) {
          side = -1;
        } else if (pl.facing == 0 && Actor.grabTarget.facing == 1) {
          side = 2;
        } else if (pl.facing == 0 && Actor.grabTarget.facing == 0) {
          side = 0;
        }
        int targetX = Actor.grabTarget.posX + side * 1536;
        int targetY = Actor.grabTarget.posY - Actor.grabTarget.elevation;
        ActorLogic.moveToward(pl, targetX, targetY, 51200);
        if (GameUtils.abs(targetX - pl.posX) <= 3840 && GameUtils.abs(targetY - pl.posY) <= 11520) {
          ScreenEffects.flash(4);
          Actor.grabTarget.data[51] = 0;
          SpriteLogic.setEntityState(pl, 33);
          Actor.grabTarget.setAiState(35);
          Actor.grabTarget.cloneEntity();
        }
        break;
      }
      case 33: {
        GameScreen.markDirtyValue(2, -1114112);
        GameScreen.setOverlay(16, -16777216);
        // The target's x is saved and written back at the end, so it stays put, and the player is
        // kept from going below the target's y.
        int targetX = Actor.grabTarget.posX;
        Actor.grabTarget.velX = 0;
        Actor.grabTarget.velY = 0;
        ActorLogic.moveToward(pl, Actor.grabTarget.posX, Actor.grabTarget.posY, 25600);
        pl.setAttackEnabled(true);
        if (pl.posY > Actor.grabTarget.posY) {
          pl.posY = Actor.grabTarget.posY;
        }
        if (animationDone) {
          pl.posY = Actor.grabTarget.posY;
          Actor.grabTarget.setAiState(25);
          SpriteLogic.setEntityState(pl, 0);
        }
        Actor.grabTarget.posX = targetX;
        break;
      }
      case 34:
        break;
      case 35:
        // During grabFlashFrame, within the first 16 events, the flash value alternates every two
        // frames; otherwise it holds the second value.
        if (GameScreen.animFrameEquals(pl.anim, GameConfig.grabFlashFrame) && pl.anim.getEventIndex() <= 16) {
          if (GameScreen.frameCount % 4 < 2) {
            GameScreen.markDirtyValue(2, -1);
          } else {
            GameScreen.markDirtyValue(2, -1114112);
          }
        } else {
          GameScreen.markDirtyValue(2, -1114112);
        }
        GameScreen.setOverlay(16, -16777216);
        if (animationDone && Actor.grabber != null && Actor.grabber.state != 40) {
          SpriteLogic.setEntityState(pl, 0);
        }
        // The kill frame zeroes the grabber's hp. hitFlash is 0 or 1 by facing, or 2 or 3 while
        // isSpecialState holds.
        if (GameScreen.animFrameEquals(pl.anim, GameConfig.grabKillFrame)) {
          Actor.grabber.hp = 0;
          ScreenEffects.flash(4);
          if (isSpecialState()) {
            Actor.grabber.hitFlash = pl.facing == 0 ? 3 : 2;
          } else {
            Actor.grabber.hitFlash = pl.facing == 0 ? 1 : 0;
          }
        }
        break;
      case 36:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 37:
        // Charge attack on the action mask 16416. Letting go during 37 cancels it; holding through
        // 38 reaches 39, and releasing there unleashes state 40.
        if (!GameUtils.isActionHeld(16416)) {
          SpriteLogic.setEntityState(pl, 0);
        } else if (animationDone) {
          SpriteLogic.setEntityState(pl, 38);
        }
        break;
      case 38:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 39);
        }
        break;
      case 39:
        if (!GameUtils.isActionHeld(16416)) {
          SpriteLogic.setEntityState(pl, 40);
          pl.counter = -1;
        }
        break;
      case 40:
        if (pl.prevFrame != pl.anim.getEventIndex()) {
          pl.setAttackEnabled(false);
        }
        // counter starts at -1, so only the first update at one third of the animation flashes;
        // the shake runs on each such update.
        if (GameScreen.animFrameIs(pl.anim, pl.anim.getDurationMs() / 3)) {
          pl.counter++;
          if (pl.counter <= 0) {
            GameScreen.markDirtyValue(2, -1);
          }
          CinematicController.setShakeParams(5, 5);
        }
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 41:
        // At frame 2 the grabbed enemy is sent once into applyAction state 10.
        if (GameScreen.animFrameIs(pl.anim, 2) && Actor.grabTarget.state != 10) {
          Actor.grabTarget.setAiState(10);
        }
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 43:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 42);
          // The shot flies at twice shotSpeed toward Actor.currentTarget with the current
          // attackDamage; state 50 fires the other version with true.
          pl.spawnChild(Actor.shotSpeed << 1, true, Actor.attackDamage, Actor.currentTarget, false);
        }
        break;
      case 45:
        // After the hit reaction, zero hp leads to death in 46; otherwise the player returns to
        // 42.
        if (animationDone) {
          if (pl.hp <= 0) {
            SpriteLogic.setEntityState(pl, 46);
          } else {
            SpriteLogic.setEntityState(pl, 42);
          }
        }
        break;
      case 46:
        pl.hp = 0;
        if (animationDone) {
          pl.resetMovement();
          if (Actor.deathDelay <= 0) {
            CinematicController.finishTransition();
          } else {
            Actor.deathDelay -= GameCanvas.frameTime;
          }
        } else {
          int old_x = pl.posX;
          pl.posX += (pl.pushX << 8) * GameCanvas.frameTime >> 10;
          if (!pl.canMoveTo(pl.posX, pl.posY)) {
            pl.posX = old_x;
          }
        }
        break;
      case 47:
        if (!GameUtils.isActionHeld(16416)) {
          SpriteLogic.setEntityState(pl, 42);
        } else if (animationDone) {
          SpriteLogic.setEntityState(pl, 48);
        }
        break;
      case 48:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 49);
        }
        break;
      case 49:
        if (!GameUtils.isActionHeld(16416)) {
          SpriteLogic.setEntityState(pl, 50);
        }
        break;
      case 50:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 42);
          pl.spawnChild(Actor.shotSpeed << 1, true, Actor.attackDamage, Actor.currentTarget, true);
        }
        break;
      case 51:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 52);
        }
        break;
      case 54:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 52);
        }
        break;
      case 55:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 56);
          ObfuscatedGameUtil.startPhase(5, 5);
        }
        break;
      case 56:
        // dialogState -1 means the dialog has closed. Accepting continues to state 57; declining
        // returns to 52.
        if (GameScreen.dialogState == -1) {
          if (GameScreen.dialogAccepted) {
            SpriteLogic.setEntityState(pl, 57);
          } else {
            SpriteLogic.setEntityState(pl, 52);
          }
        }
        break;
      case 57:
        if (animationDone) {
          ActorLogic.setState(Actor.vehicle, 2);
          Actor.vehicle.owner = null;
          Actor.vehicle = null;
          SpriteLogic.setEntityState(pl, 0);
        }
        break;
      case 58:
        // States 58 to 63 step the linked actor through its states 29 to 34, each fired once per
        // state at its event frame; setEntityState clears eventTriggered on entry. Declining the
        // dialog in 60 to 62 sends the linked actor to 35, its grab.
        if (!Actor.eventTriggered && GameScreen.animFrameAtLeast(pl.anim, Actor.eventFrame1)) {
          Actor.eventTriggered = true;
          GameLogic.setMinotaurState(pl.linkedActor, 29);
        }
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 59);
        }
        break;
      case 59:
        if (!Actor.eventTriggered && GameScreen.animFrameAtLeast(pl.anim, Actor.eventFrame2)) {
          Actor.eventTriggered = true;
          GameLogic.setMinotaurState(pl.linkedActor, 30);
        }
        if (animationDone) {
          ObfuscatedGameUtil.startPhase(6, 2);
          SpriteLogic.setEntityState(pl, 60);
        }
        break;
      case 60:
        if (!Actor.eventTriggered && GameScreen.animFrameAtLeast(pl.anim, Actor.eventFrame3)) {
          Actor.eventTriggered = true;
          GameLogic.setMinotaurState(pl.linkedActor, 31);
        }
        if (animationDone) {
          if (GameScreen.dialogAccepted) {
            SpriteLogic.setEntityState(pl, 61);
            ObfuscatedGameUtil.startPhase(6, 8);
          } else {
            GameLogic.setMinotaurState(pl.linkedActor, 35);
          }
        }
        break;
      case 61:
        if (!Actor.eventTriggered && GameScreen.animFrameAtLeast(pl.anim, Actor.eventFrame4)) {
          Actor.eventTriggered = true;
          GameLogic.setMinotaurState(pl.linkedActor, 32);
        }
        if (animationDone) {
          if (GameScreen.dialogAccepted) {
            SpriteLogic.setEntityState(pl, 62);
            ObfuscatedGameUtil.startPhase(6, 5);
          } else {
            GameLogic.setMinotaurState(pl.linkedActor, 35);
          }
        }
        break;
      case 62:
        if (!Actor.eventTriggered && GameScreen.animFrameAtLeast(pl.anim, Actor.eventFrame5)) {
          Actor.eventTriggered = true;
          GameLogic.setMinotaurState(pl.linkedActor, 33);
        }
        if (animationDone) {
          if (GameScreen.dialogAccepted) {
            SpriteLogic.setEntityState(pl, 63);
          } else {
            GameLogic.setMinotaurState(pl.linkedActor, 35);
          }
        }
        break;
      case 63:
        if (!Actor.eventTriggered && GameScreen.animFrameAtLeast(pl.anim, Actor.eventFrame6)) {
          Actor.eventTriggered = true;
          GameLogic.setMinotaurState(pl.linkedActor, 34);
        }
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 0);
          pl.linkedActor = null;
        }
        break;
      case 64:
        // State 64 is the grab reaction. It ends in death if hp has reached zero, and in every
        // case drops the link.
        if (animationDone) {
          if (pl.hp <= 0) {
            pl.hp = 0;
            SpriteLogic.setEntityState(pl, 2);
          } else {
            SpriteLogic.setEntityState(pl, 0);
          }
          pl.linkedActor = null;
        }
        break;
      case 65:
        // Key 6 releases the linked device, resets its heading unless it is in state 3, and sets
        // pose 3 on its part of type -7. Holding key 16 starts 68. Keys 5 or 11 while the device
        // is in state 1 store the part's position and start 66.
        if (GameCanvas.keyPressed(6)) {
          SpriteLogic.setEntityState(pl, 0);
          if (pl.linkedActor.state != 3) {
            ActorLogic2.setHeading(pl.linkedActor, 0);
          }
          pl.linkedActor.owner = null;
          if (pl.linkedActor.linkedActor != null && pl.linkedActor.linkedActor.type == -7) {
            ActorLogic2.setPose(pl.linkedActor.linkedActor, 3);
          }
          pl.linkedActor = null;
        } else if (GameCanvas.keyHeld(16)) {
          SpriteLogic.setEntityState(pl, 68);
        } else if (pl.linkedActor.state == 1 && (GameCanvas.keyDown(5) || GameCanvas.keyDown(11))) {
          SpriteLogic.setEntityState(pl, 66);
          pl.linkedActor.data[0] = pl.linkedActor.linkedActor.posX;
          pl.linkedActor.data[1] = pl.linkedActor.linkedActor.posY;
          ActorLogic2.setPose(pl.linkedActor.linkedActor, 2);
        }
        break;
      case 66:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 65);
          ActorLogic2.setHeading(pl.linkedActor, 3);
        }
        break;
      case 67:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 65);
        }
        break;
      case 68:
        // Releasing key 16 during 68 goes to 71; still holding it when the animation ends goes to
        // 69.
        if (!GameCanvas.keyHeld(16)) {
          SpriteLogic.setEntityState(pl, 71);
        }
        if (animationDone) {
          if (GameCanvas.keyHeld(16)) {
            SpriteLogic.setEntityState(pl, 69);
          } else {
            SpriteLogic.setEntityState(pl, 71);
          }
        }
        break;
      case 69:
        if (!GameCanvas.keyHeld(16)) {
          SpriteLogic.setEntityState(pl, 71);
        }
        break;
      case 70:
        if (animationDone) {
          if (GameCanvas.keyHeld(16)) {
            SpriteLogic.setEntityState(pl, 69);
          } else {
            SpriteLogic.setEntityState(pl, 71);
          }
        }
        break;
      case 71:
        if (animationDone) {
          SpriteLogic.setEntityState(pl, 65);
        }
        break;
      case 72:
        // The pickup shows while more than 500 of the 2000 timer remain, is hidden and handed to
        // the screen below 500, and the state ends below 0 with the pickup's phase 4. Each step
        // needs the animation to be finished.
        if (animationDone && pl.stateTimer > 500 && Actor.pickup != null && Actor.pickup.hidden) {
          Actor.pickup.hidden = false;
          Actor.pickup.zOrder = pl.zOrder + 1;
        }
        if (animationDone && pl.stateTimer < 500 && Actor.pickup != null && !Actor.pickup.hidden) {
          GameCanvas.resetClock();
          Actor.pickup.hidden = true;
          GameScreen.addActor(Actor.pickup);
        }
        if (animationDone && pl.stateTimer < 0) {
          SpriteLogic.setEntityState(pl, 0);
          ActorLogic.startPhase(Actor.pickup, 4);
        }
        break;
      default:
        // forceDeath starts a death on track 22 whatever the state and is cleared once used.
        if (Actor.forceDeath) {
          SpriteLogic.setEntityState(pl, 2);
          pl.anim.setTrackIndex(22, 1);
          Actor.forceDeath = false;
          break;
        }
        pl.vars[1] = 0;
        pl.pushX = 0;
        // In idle, holding the attack mask longer than holdThreshold starts the charge (37)
        // outside water, area lock and attached mode. It needs the alt costume or ability 1;
        // without either the hold keeps counting. The break also skips the walk update for that
        // frame.
        if (pl.state == 0) {
          if (!GameUtils.isActionHeld(16416)) {
            Actor.holdTime = 0;
          } else {
            Actor.holdTime += GameCanvas.frameTime;
          }
          if (Actor.holdTime > Actor.holdThreshold && !pl.inWater && !Actor.areaLocked && !Actor.attachedMode) {
            if (!Actor.altCostume && !GameScreen.abilityUnlocked[1]) {
              break;
            }
            SpriteLogic.setEntityState(pl, 37);
            Actor.holdTime = 0;
            break;
          }
        }
        // In state 42 the same hold starts state 47, with no ability check.
        if (pl.state == 42) {
          if (!GameUtils.isActionHeld(16416)) {
            Actor.holdTime = 0;
          } else {
            Actor.holdTime += GameCanvas.frameTime;
          }
          if (Actor.holdTime > Actor.holdThreshold && !pl.inWater && !Actor.areaLocked && !Actor.attachedMode) {
            SpriteLogic.setEntityState(pl, 47);
            Actor.holdTime = 0;
            break;
          }
        }
        // updateWalk gets the idle and walk pair for the current mode: 0 and 7 in state 7, 52 and
        // 53 on the vehicle, 42 and 44 in the arena, 0 and 1 otherwise.
        if (pl.state == 7 && !pl.inWater && !Actor.areaLocked) {
          pl.updateWalk(0, 7);
        } else if (pl.state != 44 && pl.state != 42) {
          if (pl.state != 53 && pl.state != 52) {
            pl.updateWalk(0, 1);
          } else {
            pl.updateWalk(52, 53);
          }
        } else {
          pl.updateWalk(42, 44);
        }
        if ((pl.state != 1 && pl.state != 7 || Actor.climbDirection != 2 && Actor.climbDirection != 3)
            && pl.state == 44 && Actor.climbDirection != 2) {
          int direction = Actor.climbDirection;
        }
        break;
    }
    // Checked again after the switch, so a death requested during it starts this frame.
    if (Actor.forceDeath) {
      SpriteLogic.setEntityState(pl, 2);
      pl.anim.setTrackIndex(22, 1);
      Actor.forceDeath = false;
    }
    pl.updateFacingInput();
    // Control flags are cleared every frame and set again only for the listed states.
    GameScreen.canControl = false;
    GameScreen.controlX = 0;
    GameScreen.controlY = 0;
    switch (pl.state) {
      case 0:
      case 1:
      case 7:
      case 8:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 17:
      case 22:
      case 24:
      case 25:
      case 26:
      case 31:
      case 32:
      case 33:
      case 40:
      case 42:
      case 44:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
        GameScreen.canControl = true;
        GameScreen.controlX = 0;
        GameScreen.controlY = 0;
        break;
      default:
        break;
    }
    pl.updateScreenPos();
    pl.bobOffset = 0;
    pl.elevation = 0;
    // The area clamp is skipped in knockout mode.
    if (!Actor.knockoutMode) {
      clampToArea(pl);
    }
    // State 53 skips collision and instead plays sound 6 every 2000. The countdown stops at 0, so
    // the next frame in state 53 plays it again.
    if (pl.state != 53) {
      pl.updateCollision(true);
    } else if (Actor.loopSoundTimer == 0) {
      Actor.loopSoundTimer = 2000;
      ObfuscatedGameUtil.playSoundIfIdle(0, 6, false);
    }
    if (Actor.loopSoundTimer > 0 && (Actor.loopSoundTimer -= GameCanvas.frameTime) < 0) {
      Actor.loopSoundTimer = 0;
    }
    pl.postUpdate();
  }

  /**
   * Applies damage through takeDamage, with zero for the other hit parameters.
   */
  static void applyHit(Actor target, int strength) {
    target.takeDamage(strength, 0, 0, false);
  }

  /**
   * Enters a player state. It records the previous state, picks the animation (mostly a base id
   * plus facing) and loads attack data from attackTable with equipment and power bonuses. It then
   * clears movement input for non-moving states, sets the track and arms sound cues.
   */
  static void setEntityState(Actor e, int state) {
    boolean interruptAnimation = false;
    Actor.previousState = e.state;
    if (e.state != state) {
      new StringBuffer().append("MCstate==").append(state).toString();
      GameCanvas.onStart();
    }
    e.state = state;
    int animationId = -1;
    Actor.attackIndex = -1;

    // Ground attacks 11 to 14 may turn the player around first when shouldTurn allows.
    if ((state == 11 || state == 12 || state == 13 || state == 14) && !e.inWater && e.shouldTurn()) {
      e.facing = (e.facing + 1) % 2;
    }
    if (Actor.hasMarked()) {
      ActorLogic2.clearMarked();
    }
    // Sound 33 belongs to the charge and keeps playing only in states 38 and 39.
    if (state != 39 && state != 38) {
      GameScreen.stopTrackedSound(33);
    }
    switch (state) {
      case 0: {
        if (e.inWater) {
          animationId = 92 + e.facing;
        } else if (Actor.areaLocked) {
          animationId = 80 + e.facing;
        } else if (Actor.attachedMode) {
          animationId = 66 + e.facing;
        } else {
          animationId = Actor.getAnimId(1) + e.facing;
        }
        Actor.lastAttackInput = -1;
        break;
      }
      case 1: {
        if (e.inWater) {
          // In water the walk state becomes a locked swim whose animation and facing follow
          // climbDirection: 3 faces right, any other value left.
          Actor.swimming = true;
          e.moveLocked = true;
          if (e.moveLocked) {
            animationId = 98 + Actor.climbDirection;
            if (Actor.climbDirection == 3) {
              e.facing = 1;
            } else {
              e.facing = 0;
            }
          } else {
            animationId = 93 + Actor.climbDirection;
          }
        } else if (Actor.areaLocked) {
          Actor.swimming = false;
          e.moveLocked = false;
          // Under area lock only climb directions 2 and 3 walk. Other directions re-enter this
          // method as state 0, which leaves e.state at 0 and the outer animationId at -1, so the
          // outer call sets no track.
          if (Actor.climbDirection != 2 && Actor.climbDirection != 3) {
            SpriteLogic.setEntityState(e, 0);
          } else {
            animationId = 83 + e.facing;
          }
        } else if (Actor.attachedMode) {
          Actor.swimming = false;
          e.moveLocked = false;
          animationId = 66 + e.facing;
        } else {
          Actor.swimming = false;
          e.moveLocked = false;
          animationId = Actor.getAnimId(3) + e.facing;
        }
        break;
      }
      case 2: {
        Actor.sinking = false;
        if (Actor.knockoutMode) {
          // In knockout under area lock the body is first moved down by its bounding box height,
          // read from the current frame in pixels and shifted into fixed point.
          if (Actor.areaLocked) {
            final int[] box = Actor.boxBuffer;
            e.anim.getSequence().fillBoundingBox(box, e.anim.getTrackIndex(), e.anim.getEventIndex(),
                e.screenX, e.screenY, e.drawFlags);
            e.posY += box[3] - box[1] << 8;
            e.updateScreenPos();
          }
          animationId = 122 + e.facing;
          e.inWater = false;
          Actor.swimming = false;
          e.resetMovement();
          Actor.attachedMode = false;
        } else if (Actor.areaLocked) {
          animationId = 87 + e.facing;
          Actor.sinking = true;
          Actor.sinkDistance = 0;
          Actor.sinkSpeed = 0;
        } else if (e.inWater) {
          animationId = 69 + e.facing;
          Actor.sinking = true;
          Actor.sinkSpeed = 0;
        } else if (Actor.attachedMode) {
          animationId = 69 + e.facing;
        } else {
          animationId = Actor.getAnimId(21) + e.facing;
        }
        // Death cancels any pending event, including the one queued by advanceLevel.
        Actor.pendingEvent = -1;
        Actor.pendingEventArg = -1;
        interruptAnimation = true;
        e.cloneEntity();
        ObfuscatedGameUtil.playSoundIfIdle(0, 4, false);
        break;
      }
      case 3: {
        animationId = Actor.getAnimId(56) + e.facing;
        interruptAnimation = true;
        break;
      }
      case 4: {
        if (Actor.areaLocked) {
          e.moveLocked = true;
          animationId = 86 + e.facing;
        } else if (Actor.attachedMode) {
          animationId = 68 + e.facing;
        } else {
          e.moveLocked = false;
          if (e.inWater) {
            animationId = Actor.getAnimId(103) + e.facing;
          } else {
            animationId = Actor.getAnimId(23) + e.facing;
          }
        }
        interruptAnimation = true;
        // The large timer lets the animation decide the end; see updatePlayer state 4.
        e.stateTimer = 999999;
        ObfuscatedGameUtil.playSoundIfIdle(0, 3, false);
        break;
      }
      case 5:
        interruptAnimation = true;
        e.moveLocked = true;
        animationId = Actor.getAnimId(41) + e.facing;
        break;
      case 6:
        interruptAnimation = true;
        e.moveLocked = true;
        animationId = Actor.getAnimId(39) + e.facing;
        ObfuscatedGameUtil.playSoundIfIdle(0, 7, false);
        break;
      case 7:
        animationId = Actor.getAnimId(4) + e.facing;
        break;
      case 8: {
        animationId = Actor.getAnimId(26) + e.facing;
        interruptAnimation = true;
        break;
      }
      case 9: {
        animationId = Actor.getAnimId(24) + e.facing;
        interruptAnimation = true;
        break;
      }
      case 10: {
        animationId = Actor.getAnimId(25) + e.facing;
        interruptAnimation = true;
        e.coolTimer = 3000;
        e.vars[0] = 3000;
        break;
      }
      case 11:
        e.moveLocked = false;
        if (e.inWater) {
          int ClosestDist = -1;
          Actor ClosestEnemy = new Actor();
          // An attack in water aims at the nearest visible type-45 enemy by squared pixel
          // distance.
          for (Actor other = Actor.firstEnemy; other != null; other = other.nextEnemy) {
            if (other.type != 45 || other == e || other.hidden) {
              continue;
            }
            if (ClosestDist == -1) {
              ClosestDist = GameUtils.distanceSquared(e.posX + 128 >> 8, e.posY + 128 >> 8,
                  other.posX + 128 >> 8, other.posY + 128 >> 8);
              ClosestEnemy = other;
            }
            if (GameUtils.distanceSquared(e.posX + 128 >> 8, e.posY + 128 >> 8,
                other.posX + 128 >> 8, other.posY + 128 >> 8) < ClosestDist) {
              ClosestDist = GameUtils.distanceSquared(e.posX + 128 >> 8, e.posY + 128 >> 8,
                  other.posX + 128 >> 8, other.posY + 128 >> 8);
              ClosestEnemy = other;
            }
          }

          // Within 22500 (150 pixels) the animation follows the larger axis of the offset: 44 when
          // the enemy has the larger y, 43 when it has the smaller, and 42 when the horizontal
          // offset is at least as large. The enemy's side on x does not matter. With no enemy that
          // close, 42 plus facing is used.
          if (ClosestEnemy != null && ClosestDist != -1 && ClosestDist <= 22500) {
            if (ClosestEnemy.posX > e.posX) {
              if (ClosestEnemy.posY > e.posY) {
                if (GameUtils.abs(ClosestEnemy.posY - e.posY) > GameUtils.abs(ClosestEnemy.posX - e.posX)) {
                  animationId = Actor.getAnimId(44);
                } else {
                  animationId = Actor.getAnimId(42);
                }
              } else if (GameUtils.abs(ClosestEnemy.posY - e.posY) > GameUtils.abs(ClosestEnemy.posX - e.posX)) {
                animationId = Actor.getAnimId(43);
              } else {
                animationId = Actor.getAnimId(42);
              }
            } else if (ClosestEnemy.posY > e.posY) {
              if (GameUtils.abs(ClosestEnemy.posY - e.posY) > GameUtils.abs(ClosestEnemy.posX - e.posX)) {
                animationId = Actor.getAnimId(44);
              } else {
                animationId = Actor.getAnimId(42);
              }
            } else if (GameUtils.abs(ClosestEnemy.posY - e.posY) > GameUtils.abs(ClosestEnemy.posX - e.posX)) {
              animationId = Actor.getAnimId(43);
            } else {
              animationId = Actor.getAnimId(42);
            }
          } else {
            animationId = Actor.getAnimId(42) + e.facing;
          }
        } else if (Actor.areaLocked) {
          animationId = 84 + e.facing;
          Actor.attackIndex = 14;
        } else if (Actor.attachedMode) {
          animationId = 67 + e.facing;
          Actor.attackIndex = 14;
        } else {
          if (Actor.altCostume) {
            animationId = 127 + e.facing;
          } else {
            animationId = Actor.getAnimId(5) + e.facing;
          }
          Actor.attackIndex = 0;
        }
        Actor.beginAttack();
        interruptAnimation = true;
        break;
      case 12:
        if (Actor.areaLocked) {
          animationId = 85 + e.facing;
          Actor.attackIndex = 15;
        } else {
          if (Actor.altCostume) {
            animationId = 128 + e.facing;
          } else {
            animationId = Actor.getAnimId(6) + e.facing;
          }
          Actor.attackIndex = 1;
        }
        interruptAnimation = true;
        e.moveLocked = false;
        Actor.beginAttack();
        break;
      case 13:
        if (Actor.altCostume) {
          animationId = 129 + e.facing;
        } else {
          animationId = Actor.getAnimId(7) + e.facing;
        }
        interruptAnimation = true;
        Actor.attackIndex = 2;
        e.moveLocked = false;
        Actor.beginAttack();
        break;
      case 14:
        if (Actor.altCostume) {
          animationId = 130 + e.facing;
        } else {
          animationId = Actor.getAnimId(8) + e.facing;
        }
        interruptAnimation = true;
        Actor.attackIndex = 3;
        e.moveLocked = false;
        Actor.beginAttack();
        break;
      case 15:
        animationId = Actor.getAnimId(30) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 11;
        Actor.beginAttack();
        break;
      case 16: {
        // A request for state 16 during state 40 is ignored: the state goes back to 40 and no
        // animation is set.
        if (Actor.previousState == 40) {
          e.state = Actor.previousState;
        } else {
          animationId = Actor.getAnimId(54) + e.facing;
          interruptAnimation = true;
        }
        break;
      }
      case 17:
        animationId = 55 + e.facing;
        interruptAnimation = true;
        break;
      case 18:
        animationId = Actor.getAnimId(10) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 4;
        Actor.beginAttack();
        e.moveLocked = false;
        break;
      case 19:
        animationId = Actor.getAnimId(14) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 8;
        Actor.beginAttack();
        e.moveLocked = false;
        break;
      case 20:
        animationId = Actor.getAnimId(12) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 6;
        Actor.beginAttack();
        e.moveLocked = false;
        break;
      case 21:
        animationId = Actor.getAnimId(15) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 9;
        Actor.beginAttack();
        e.moveLocked = false;
        break;
      case 22:
        animationId = Actor.getAnimId(13) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 7;
        Actor.beginAttack();
        break;
      case 23:
        animationId = Actor.getAnimId(11) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 5;
        Actor.beginAttack();
        e.moveLocked = false;
        break;
      case 24:
        animationId = Actor.getAnimId(27) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 10;
        Actor.beginAttack();
        e.moveLocked = false;
        break;
      case 25:
        animationId = Actor.getAnimId(28) + e.facing;
        interruptAnimation = false;
        Actor.attackIndex = 10;
        e.moveLocked = false;
        break;
      case 26:
        animationId = Actor.getAnimId(29) + e.facing;
        interruptAnimation = true;
        Actor.attackIndex = 10;
        e.moveLocked = false;
        break;
      case 27:
        Actor.specialActive = true;
        animationId = 112 + e.facing;
        interruptAnimation = true;
        GameScreen.specialTimer = 15;
        GameScreen.specialTimerMax = 15;
        ObfuscatedGameUtil.playSoundIfIdle(0, 39, false);
        break;
      case 28: {
        animationId = 113 + e.facing;
        interruptAnimation = false;
        Actor effect = Actor.specialEffect;
        effect.posX = Viewport.getOffsetX(1) + 66 << 8;
        effect.posY = Viewport.getOffsetY(1) + 120 << 8;
        effect.zOrder = GameScreen.player.zOrder;
        effect.renderLayer = 2;
        effect.facing = 1;
        effect.disabled = false;
        effect.hidden = false;
        Actor.specialAnim.setTrackIndex(1, 1);
        SpriteLogic.setActionState(effect, 0);
        break;
      }
      case 29:
        animationId = 114 + e.facing;
        Actor.attackIndex = 16;
        interruptAnimation = true;
        break;
      case 30:
        Actor.attackIndex = 18;
        animationId = 115 + e.facing;
        interruptAnimation = true;
        Actor.powerActive = true;
        ObfuscatedGameUtil.playSoundIfIdle(0, 5, false);
        break;
      case 31:
        animationId = Actor.getAnimId(31) + e.facing;
        interruptAnimation = true;
        break;
      case 32:
        animationId = Actor.getAnimId(32) + e.facing;
        ObfuscatedGameUtil.playSoundIfIdle(0, 7, false);
        break;
      case 33:
        animationId = Actor.getAnimId(33) + e.facing;
        ObfuscatedGameUtil.playSoundIfIdle(0, 26, false);
        interruptAnimation = true;
        break;
      case 34:
        animationId = 51 + e.facing;
        e.moveLocked = true;
        Actor.grabStarted = true;
        Actor.grabPending = true;
        break;
      case 35:
        animationId = 52 + e.facing;
        e.moveLocked = true;
        interruptAnimation = true;
        ObfuscatedGameUtil.playSoundIfIdle(0, 26, false);
        break;
      case 36:
        if (Actor.grabber.data[45] != 22 && Actor.grabber.data[45] != 25) {
          animationId = 23 + e.facing;
          ObfuscatedGameUtil.playSoundIfIdle(0, 3, false);
        } else {
          animationId = 53 + e.facing;
          GameScreen.queueSound(0, 3, false, 8);
          GameScreen.queueSound(0, 3, false, 20);
          GameScreen.queueSound(0, 3, false, 35);
        }
        interruptAnimation = true;
        e.moveLocked = false;
        break;
      case 37:
        if (Actor.altCostume) {
          animationId = 133 + e.facing;
        } else {
          animationId = Actor.getAnimId(16) + e.facing;
        }
        ObfuscatedGameUtil.playSoundIfIdle(0, 33, false);
        interruptAnimation = true;
        break;
      case 38:
        if (Actor.altCostume) {
          animationId = 134 + e.facing;
        } else {
          animationId = Actor.getAnimId(17) + e.facing;
        }
        interruptAnimation = true;
        break;
      case 39:
        if (Actor.altCostume) {
          animationId = 135 + e.facing;
        } else {
          animationId = Actor.getAnimId(18) + e.facing;
        }
        break;
      case 40:
        if (Actor.altCostume) {
          animationId = 136 + e.facing;
        } else {
          animationId = Actor.getAnimId(19) + e.facing;
        }
        Actor.attackIndex = 12;
        interruptAnimation = true;
        ObfuscatedGameUtil.playSoundIfIdle(0, 24, false);
        break;
      case 41:
        animationId = 91 + e.facing;
        interruptAnimation = true;
        break;
      case 42:
        animationId = 57;
        Actor.lastAttackInput = -1;
        GameScreen.loadEffect(7);
        break;
      case 43:
        Actor.attackIndex = 13;
        animationId = 58;
        interruptAnimation = true;
        break;
      case 44:
        Actor.swimming = false;
        e.moveLocked = false;
        if (Actor.climbDirection != 2 && Actor.climbDirection != 3) {
          SpriteLogic.setEntityState(e, 42);
        } else {
          animationId = 62 + e.facing;
        }
        break;
      case 45:
        animationId = 63 + e.facing;
        interruptAnimation = true;
        ObfuscatedGameUtil.playSoundIfIdle(0, 3, false);
        break;
      case 46:
        animationId = 64;
        interruptAnimation = true;
        break;
      case 47:
        animationId = 59 + e.facing;
        interruptAnimation = true;
        break;
      case 48:
        animationId = 60 + e.facing;
        interruptAnimation = true;
        break;
      case 49:
        animationId = 60 + e.facing;
        interruptAnimation = false;
        break;
      case 50:
        Actor.attackIndex = 17;
        animationId = 61 + e.facing;
        interruptAnimation = true;
        break;
      case 51:
        animationId = 73 + e.facing;
        interruptAnimation = true;
        break;
      case 52:
        animationId = 74 + e.facing;
        ActorLogic.setState(Actor.vehicle, 0);
        GameScreen.loadEffect(5);
        break;
      case 53:
        animationId = 75 + e.facing;
        ActorLogic.setState(Actor.vehicle, 1);
        break;
      case 54:
        animationId = 76 + e.facing;
        interruptAnimation = true;
        break;
      case 55:
        animationId = 77 + e.facing;
        interruptAnimation = true;
        break;
      case 56:
        animationId = 78 + e.facing;
        break;
      case 57:
        animationId = 79 + e.facing;
        interruptAnimation = true;
        GameScreen.queueSound(0, 29, false, 9);
        break;
      case 58:
        animationId = 5 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 59:
        animationId = 6 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 60:
        animationId = 7 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 61:
        animationId = 10 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 62:
        animationId = 126 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 63:
        animationId = 8 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 64:
        animationId = 24 + e.facing;
        interruptAnimation = true;
        Actor.eventTriggered = false;
        break;
      case 65:
        animationId = 105 + e.facing;
        GameScreen.loadEffect(3);
        break;
      case 66:
        animationId = 107 + e.facing;
        interruptAnimation = true;
        break;
      case 67:
        animationId = 106 + e.facing;
        interruptAnimation = true;
        break;
      case 68:
        animationId = 108 + e.facing;
        interruptAnimation = true;
        break;
      case 69:
        animationId = 109 + e.facing;
        interruptAnimation = false;
        break;
      case 70:
        animationId = 110 + e.facing;
        interruptAnimation = true;
        break;
      case 71:
        animationId = 111 + e.facing;
        interruptAnimation = true;
        break;
      case 72:
        e.resetMovement();
        e.stateTimer = 2000;
        animationId = 112 + e.facing;
        interruptAnimation = true;
        GameScreen.stats[3]++;
        GameScreen.lastPickup = Actor.pickup.data[2];
        GameScreen.pickupsFound[Actor.pickup.data[2] - 1] = true;
        GameScreen.loadEffect(8);
        ObfuscatedGameUtil.playSoundIfIdle(0, 31, false);
        break;
      default:
        break;
    }

    if (Actor.attackIndex != -1) {
      // attackTable rows hold the lunge speed (0), enemy knockback (2), reach (3) and damage (4);
      // both speeds are doubled and signed by facing.
      e.vars[1] = 2 * GameScreen.attackTable[Actor.attackIndex][0] * (e.facing == 1 ? 1 : -1);
      Actor.pushSpeed = 2 * GameScreen.attackTable[Actor.attackIndex][2] * (e.facing == 1 ? 1 : -1);
      Actor.attackReach = GameScreen.attackTable[Actor.attackIndex][3];
      Actor.attackDamage = GameScreen.attackTable[Actor.attackIndex][4];

      int damage = Actor.attackDamage;
      int eq_Bonus = 0;
      // Equipment level boosts the damage of the matching attack group.
      switch (Actor.attackIndex) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 10:
        case 11:
        case 14:
        case 15:
          if (GameScreen.equipLevels[0] > 0) {
            eq_Bonus = GameScreen.equipBonuses[3 + GameScreen.equipLevels[0] - 1];
          }
          break;
        case 4:
        case 5:
          if (GameScreen.equipLevels[8] > 0) {
            eq_Bonus = GameScreen.equipBonuses[43 + GameScreen.equipLevels[8] - 1];
          }
          break;
        case 6:
        case 7:
          if (GameScreen.equipLevels[7] > 0) {
            eq_Bonus = GameScreen.equipBonuses[38 + GameScreen.equipLevels[7] - 1];
          }
          break;
        case 8:
          if (GameScreen.equipLevels[6] > 0) {
            eq_Bonus = GameScreen.equipBonuses[33 + GameScreen.equipLevels[6] - 1];
          }
          break;
        case 9:
          if (GameScreen.equipLevels[5] > 0) {
            eq_Bonus = GameScreen.equipBonuses[28 + GameScreen.equipLevels[5] - 1];
          }
          break;
        case 12:
          if (GameScreen.equipLevels[4] > 0) {
            eq_Bonus = GameScreen.equipBonuses[23 + GameScreen.equipLevels[4] - 1];
          }
          break;
        case 16:
          if (GameScreen.heroType == 2) {
            if (GameScreen.equipLevels[9] > 0) {
              eq_Bonus = GameScreen.equipBonuses[48 + GameScreen.equipLevels[9] - 1];
            }
            break;
          }
          if (GameScreen.equipLevels[10] > 0) {
            eq_Bonus = GameScreen.equipBonuses[53 + GameScreen.equipLevels[10] - 1];
          }
          break;
        default:
          break;
      }
      // The equipment bonus is a percentage, and power mode multiplies by 150 plus slot 1's bonus.
      // Example: base 20 with bonus 10 gives 22; with power and no drink bonus, 22 × 150 / 100 =
      // 33.
      damage = damage * (eq_Bonus + 100) / 100;
      if (Actor.powerActive) {
        int drinkBonus = 0;
        if (GameScreen.equipLevels[1] > 0) {
          drinkBonus = GameScreen.equipBonuses[8 + GameScreen.equipLevels[1] - 1];
        }
        damage = damage * (drinkBonus + 150) / 100;
      }
      Actor.attackDamage = damage;
      Actor.attackHit = false;
      // attackId adds 1000 times a random number to the index, so each swing gets a fresh id while
      // id mod 1000 still gives the index.
      Actor.attackId = Actor.attackIndex + 1000 * GameCanvas.randomRange(0, 100);
    }

    // Movement input is kept only for states 1, 7, 44, 53, 8 and 15.
    if (state != 1 && state != 7 && state != 44 && state != 53 && state != 8 && state != 15) {
      Actor.inputX = 0;
      Actor.inputY = 0;
    }

    if (animationId != -1) {
      // For a move-locked actor, a different animation restarts its loop frame and time.
      if (e.moveLocked) {
        if (e.lockedAnim != animationId) {
          e.loopFrame = 0;
          e.loopTime = 0;
        }
        e.lockedAnim = animationId;
      }

      // For cases that add e.facing to a base id, this cancels it when facing is 1, so both
      // facings get the base track. Water state 11 and states 42 and 43 keep their ids.
      if (e.facing == 1 && (state != 11 || !e.inWater) && state != 42 && state != 43) {
        animationId -= e.facing;
      }

      // 1 restarts the track; -1 is passed when interruptAnimation is false.
      e.anim.setTrackIndex(animationId, interruptAnimation ? 1 : -1);

      if (state != 11 || !e.inWater) {
        ActorLogic.updateFacing(e);
      }
    }

    // Trail color and attack sound are reset on every call and set only for the listed attacks.
    Actor.attackSoundId = -1;
    Actor.trailColor = -1;
    switch (state) {
      case 11:
      case 12:
      case 13:
      case 15:
      case 18:
      case 26:
        Actor.trailColor = Actor.defaultTrailColor;
        Actor.attackSoundId = 25;
        break;
      case 14:
        if (Actor.altCostume) {
          GameScreen.queueSound(0, 26, false, 10);
          break;
        }
        Actor.trailColor = Actor.defaultTrailColor;
        Actor.attackSoundId = 26;
        break;
      case 16:
        ObfuscatedGameUtil.playSoundIfIdle(0, 28, false);
        break;
      case 19:
      case 21:
      case 22:
      case 23:
        Actor.trailColor = Actor.defaultTrailColor;
        Actor.attackSoundId = 26;
        break;
      case 20:
        Actor.attackSoundId = 29;
        break;
      case 43:
        GameScreen.queueSound(0, 23, false, 3);
        break;
      case 50:
        GameScreen.queueSound(0, 23, false, 0);
        GameScreen.queueSound(0, 23, false, 1);
        GameScreen.queueSound(0, 23, false, 2);
        break;
      case 58:
      case 59:
      case 60:
        ObfuscatedGameUtil.playSoundIfIdle(0, 25, false);
        break;
      case 61:
      case 62:
      case 63:
        ObfuscatedGameUtil.playSoundIfIdle(0, 26, false);
        break;
      case 64:
        ObfuscatedGameUtil.playSoundIfIdle(0, 3, false);
        break;
      default:
        break;
    }

    if (Actor.playPendingSound) {
      ObfuscatedGameUtil.playSoundIfIdle(0, 27, false);
      Actor.playPendingSound = false;
    }
  }

  static void setGridWidth(Actor e, int width) {
    // Despite its name, width is a state. In states 0 or 42 it is entered at once and the queue
    // cleared; otherwise it is stored in Actor.queuedState.
    if ((e.state == 0) || (e.state == 42)) {
      SpriteLogic.setEntityState(e, width);
      Actor.queuedState = -1;
    } else {
      Actor.queuedState = width;
    }
  }

  /**
   * Sets climbDirection, enters state, records cellType and passes state through setGridWidth,
   * which enters it again when the actor is now in 0 or 42 and queues it otherwise.
   * applyQueuedState runs last.
   */
  static void setCellAndState(Actor tm, int cellType, int state) {
    SpriteLogic.setCellType(tm, cellType);
    SpriteLogic.setEntityState(tm, state);
    Actor.queuedDirection = cellType;
    SpriteLogic.setGridWidth(tm, state);
    Actor.applyQueuedState(state);
  }

  public static void clampToArea(final Actor e) {
    // Clamps both axes to the lock area's bounds, except in state 24.
    if (Actor.areaLocked && Actor.lockArea != null && e.state != 24) {
      e.posX = GameUtils.clamp(e.posX, Actor.lockArea.bounds[0], Actor.lockArea.bounds[2]);
      e.posY = GameUtils.clamp(e.posY, Actor.lockArea.bounds[1], Actor.lockArea.bounds[3]);
    }
  }

  static void setCellType(Actor tm, int type) {
    // climbDirection 3 sets facing 1 and 2 sets facing 0; other values leave facing unchanged.
    Actor.climbDirection = type;
    if (type == 3) {
      tm.facing = 1;
    }
    if (Actor.climbDirection == 2) {
      tm.facing = 0;
    }
  }

  /**
   * Sets the state and animation of the special or tutorial effect actor. States 0 and 3 keep the
   * running track and the others restart it; state 0 also resets the tutorial.
   */
  static void setActionState(Actor tm, int state) {
    int animationId = 0;
    boolean interruptAnimation = true;
    tm.state = state;
    switch (state) {
      case 0:
        animationId = 2;
        interruptAnimation = false;
        Actor.resetTutorial();
        break;
      case 1:
        if (Actor.tutorialMode == 1) {
          // In tutorial mode 1, state 1 picks a track from randomRange(3, 6) and sets
          // tutorialRandom.
          animationId = GameCanvas.randomRange(3, 6);
          Actor.tutorialRandom = true;
        } else {
          animationId = 3;
        }
        break;
      case 2:
        animationId = 6;
        // State 2 snaps 3840 units (15 pixels) left of and 256 units (1 pixel) below the tutorial
        // anchor.
        tm.posX = Actor.tutorialAnchor.posX - 3840;
        tm.posY = Actor.tutorialAnchor.posY + 256;
        GameScreen.queueSoundAt(0, 27, false, 4);
        break;
      case 3:
        animationId = 2;
        interruptAnimation = false;
        break;
      case 4:
        animationId = 6;
        break;
      case 5:
        animationId = 1;
        break;
      case 6:
        if (Actor.tutorialMode == 1) {
          animationId = 7;
        } else {
          animationId = 4;
        }
        break;
      default:
        break;
    }
    tm.setAnimation(animationId, interruptAnimation ? 1 : -1);
  }

  /**
   * Resolves the special attack on every marked enemy. For hero type 2, a bonus of half the max hp
   * is applied first and attackDamage is cut to 70 percent (40 becomes 28); that value stays until
   * the next attack state sets it again.
   */
  private static void processDeaths() {
    if (GameScreen.heroType == 2) {
      ActorLogic2.applyBonus(0, 50 * GameScreen.player.maxHp / 100);
      Actor.attackDamage = Actor.attackDamage * 70 / 100;
    }
    for (Actor enemy = Actor.firstEnemy; enemy != null; enemy = enemy.nextEnemy) {
      // Each marked enemy loses attackDamage and is unmarked. A kill adds a hit delay when hit
      // sounds are on, and a type-45 enemy with data[45] 22 plays its hit action into state 22. A
      // survivor of type 51 sets bossSignal to 115, and a type-45 survivor is stunned in state 7.
      if (enemy.marked) {
        enemy.highlighted = false;
        enemy.hp -= Actor.attackDamage;
        if (enemy.hp <= 0) {
          if (GameScreen.hitSoundEnabled) {
            if (GameScreen.hitSoundAlt) {
              ObfuscatedGameUtil.addDelay(GameScreen.hitDelayA, true);
            } else {
              ObfuscatedGameUtil.addDelay(GameScreen.hitDelayB, true);
            }
          }
          if (enemy.type == 45 && enemy.data[45] == 22) {
            enemy.actionQueued = true;
            enemy.playAction(enemy.getHitAction());
            enemy.setAiState(22);
          }
        } else if (enemy.type == 51) {
          Actor.bossSignal = 115;
        } else if (enemy.type == 45) {
          enemy.setAiState(7);
          enemy.actionQueued = true;
          enemy.playAction(enemy.getHitAction());
        }
        enemy.marked = false;
      }
    }
  }
}
