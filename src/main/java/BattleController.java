/*
 * Runs the per-frame behaviour of computer-controlled units, the player's phase machine, a small
 * pool of projectiles and the map's trigger areas. Units keep their state in the int array attrs,
 * with attrs[4] as the state and attrs[5] as the substate; GameLogic.transitionState and the
 * sprite helpers move them between states. The player side keeps its state in static Entity fields
 * such as phase, currentMode, facing, menuState, scrollX and stateFlags, and changeState runs exit
 * actions for the old phase before entry actions for the new one. Triggers receive their attrs as
 * a plain params array, and most compare the camera target's 24-pixel box with a rectangle each
 * frame, keeping "was inside" in params[1] so they fire on edges. Positions are fixed point with
 * 14 fraction bits: the code shifts by 14 to get pixels, and constants such as 7864320 are 480 <<
 * 14.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleController {

   /**
    * Unless GameLogic.isTransforming reports the unit, redraws its object sprite in mode 0. It
    * then forgets the slot in attrs[34] without releasing it, unlike releaseHandles, and sets the
    * shared Entity.lastIndex back to 0. While lastIndex is 1, updateEntity makes every unit that
    * can act request an attack.
    */
   static void clearPending(Entity entity) {
      if (!GameLogic.isTransforming(entity)) {
         GameScreen.drawObjectSprite(entity, 0);
      }

      entity.attrs[34] = -1;
      Entity.lastIndex = 0;
   }

   /**
    * Clears the four timer handles in attrs 18, 19, 25 and 33 and releases the slot in attrs[34].
    * Each field is then set to -1, and other code reads -1 as "no handle": releaseTimers, for
    * example, tests attrs[34] >= 0.
    */
   static void releaseHandles(Entity entity) {
      GameController.markTimerCleared(entity.attrs[18]);
      entity.attrs[18] = -1;
      GameController.markTimerCleared(entity.attrs[19]);
      entity.attrs[19] = -1;
      GameController.markTimerCleared(entity.attrs[25]);
      entity.attrs[25] = -1;
      GameController.markTimerCleared(entity.attrs[33]);
      entity.attrs[33] = -1;
      GameController.releaseSlot(entity.attrs[34]);
      entity.attrs[34] = -1;
   }

   /**
    * Unlike releaseHandles, releases the slot only when attrs[34] holds one. It then returns the
    * object slot in attrs[11] to pool 0 when that field is not -1, but leaves attrs[11] unchanged.
    */
   static void releaseTimers(Entity entity) {
      if (entity.attrs[34] >= 0) {
         GameController.releaseSlot(entity.attrs[34]);
         entity.attrs[34] = -1;
      }

      if (entity.attrs[11] != -1) {
         GameController.releaseObjectSlot(0, entity.attrs[11], entity);
      }
   }

   /**
    * Maps a signal code to a state change. Code 0 moves the unit to state 7, code 10 moves it to
    * state 11, and any other code is ignored. signalGroup calls this for a contiguous run of
    * rocketList.
    */
   static void handleCode(Entity entity, int code) {
      switch (code) {
         case 0:
            GameLogic.transitionState(7, entity);
            return;
         case 10:
            GameLogic.transitionState(11, entity);
            break;
         default:
            break;
      }
   }

   /**
    * Per-frame unit update. It advances the animation and, for kinds 3 and 4, asks the screen to
    * frame both this unit and the camera target. When GameLogic.canAct allows, it runs the handler
    * for state attrs[4]. That state logic sits between drawObjectSprite(entity, 1) and
    * drawObjectSprite(entity, 0), so every case breaks rather than returns, and the closing call
    * always runs.
    */
   static void updateEntity(Entity entity, Entity[] others, int count, Entity[] extraList, int extraCount) {
      entity.view.updateFrame();
      // Stores the unit's kind in the shared Entity.currentItem. Several helpers below set it
      // again before reading tables, so the value is only valid right after it is written.
      Entity.currentItem = entity.attrs[0];
      // Cleared each frame. State 5 sets it back to true only when a kind-4 unit finishes without
      // a linked spawner.
      GameScreen.debugOn = false;
      if (Entity.currentItem == 3 || Entity.currentItem == 4) {
         // Framing runs only while the unit's attrs[27] is positive, Entity.debugMode is off, and
         // the event slot eventArgs[5] differs from mapOffsetY.
         GameScreen.loadingIndex = entity.attrs[27];
         if (GameScreen.eventArgs[5] != GameScreen.mapOffsetY && !Entity.debugMode && GameScreen.loadingIndex > 0) {
            Entity.verbose = true;
            int selfX = entity.view.posX >> 14;
            int targetX = GameScreen.cameraTarget.view.posX >> 14;
            int width;
            int left;
            // Builds a window that spans both actors, padded 40 px on this unit's side and 26 px
            // on the target's side, and centres a 480-wide view on the span's midpoint. Example:
            // selfX 600 and targetX 400 give width 600+40-400-26 = 214 and left 374+107-240 = 241.
            if (targetX < selfX) {
               width = selfX + 40 - targetX - 26;
               left = targetX - 26 + (width >> 1) - 240;
            } else if (selfX < targetX) {
               width = targetX + 26 - selfX - 40;
               left = selfX - 40 + (width >> 1) - 240;
            } else {
               width = 480;
               left = targetX - 240;
            }

            // The clamp comes after left is computed, so left still centres a 480-wide view on the
            // midpoint even when the span was narrower.
            if (width < 480) {
               width = 480;
            }

            int top = GameScreen.cameraY >> 14;
            // Kind 4 widens the queued area by another 360 pixels after the clamp.
            if (Entity.currentItem == 4) {
               width += 360;
            }

            GameScreen.queueEvent(left, top, width, 720, 1, GameScreen.mapOffsetY, true);
         }
      }

      if (GameLogic.canAct(entity)) {
         // Entity.lastIndex is set to 1 by alertAll. Every unit that can act then requests an
         // attack each frame, unless it is already in state 2.
         if (Entity.lastIndex == 1 && entity.attrs[4] != 2) {
            requestAttack(entity, false);
         }

         GameScreen.drawObjectSprite(entity, 1);
         int kind = entity.attrs[0];
         // Kind 2 is passed to updateAim and moveTowardTarget, and it changes the substate rules
         // of state 0.
         boolean kindTwo = false;
         if (kind == 2) {
            kindTwo = true;
         }

         switch (entity.attrs[4]) {
            case 0: {
               // updateAim may itself change attrs[4], so the substate logic runs only if the unit
               // is still in state 0 afterwards.
               boolean aimed = GameLogic.updateAim(entity, others, count, kindTwo);
               if (entity.attrs[4] == 0) {
                  switch (entity.attrs[5]) {
                     case 0:
                        // Substate 0 moves to substate 1 when aiming succeeds and the sprite
                        // collision check passes. A kind-2 unit whose attrs[30] is 1 is held in
                        // substate 0.
                        if (aimed) {
                           if (GameEngine.handleSpriteCollision(0, entity) && (!kindTwo || entity.attrs[30] != 1)) {
                              entity.attrs[5] = 1;
                              resetMode(entity);
                           }
                           break;
                        }

                        // 425984 is 26 << 14 and 7864320 is 480 << 14. Without a target, the unit
                        // stays in substate 0 while it lies at least 26 px inside a 480 by 480 box
                        // starting at the camera origin. It leaves only when it is outside that
                        // box, the collision check passes, and the kind-2 exception does not
                        // apply.
                        if (entity.view.posX + 425984 <= GameScreen.cameraX + 7864320 && entity.view.posX - 425984 >= GameScreen.cameraX
                              && entity.view.posY - 425984 >= GameScreen.cameraY && entity.view.posY + 425984 <= GameScreen.cameraY + 7864320
                              || !GameEngine.handleSpriteCollision(0, entity) || kindTwo && entity.attrs[30] == 1) {
                           break;
                        }

                        entity.attrs[5] = 1;
                        resetMode(entity);
                        break;
                     case 1:
                        // Substate 1 falls back to 0 as soon as the collision check fails.
                        // resetMode restarts the animation on each switch.
                        if (!GameEngine.handleSpriteCollision(0, entity)) {
                           entity.attrs[5] = 0;
                           resetMode(entity);
                        }
                        break;
                     default:
                        break;
                  }
               }
               break;
            }
            case 1:
               // State 1 becomes state 6 when GameLogic.attackIfReady reports an attack.
               if (GameLogic.attackIfReady(entity, others, count)) {
                  GameLogic.transitionState(6, entity);
               }
               break;
            case 3:
            case 15: {
               // States 3 and 15 move by velocity at speed attrs[20]. They end only when the move
               // is refused and the current animation has finished, so a blocked unit keeps
               // playing its animation to the end.
               int oldX = entity.view.posX;
               int oldY = entity.view.posY;
               GameController.applyVelocity(entity, entity.attrs[20]);
               if (!GameLogic.moveIfFree(entity, oldX, oldY) && entity.view.checkFinished()) {
                  if (entity.attrs[4] == 3) {
                     GameLogic.transitionState(7, entity);
                  } else {
                     GameLogic.transitionState(4, entity);
                  }

                  // Clears the move target and reloads speed entry 20 from the kind's table.
                  // aimAtUnit overwrites attrs[20] with a computed speed, and this keeps that
                  // speed from carrying into the next move.
                  entity.attrs[12] = -1;
                  entity.attrs[13] = -1;
                  int type = entity.attrs[0];
                  entity.attrs[20] = GameEngine.readTableU16(type, 20);
               }
               break;
            }
            case 4:
               if (entity.view.checkFinished()) {
                  GameLogic.transitionState(7, entity);
               }

               // Table entry 35 is the same one requestAttack checks. A kind whose entry 35 is 0
               // keeps aiming while it is in state 4.
               if (GameEngine.readTableU16(kind, 35) == 0) {
                  GameLogic.updateAim(entity, others, count, kindTwo);
               }
               break;
            case 5: {
               int type = entity.attrs[0];
               if (entity.view.checkFinished()) {
                  // When state 5's animation ends, the unit's object slot is returned to pool 0.
                  if (entity.attrs[11] != -1) {
                     GameController.releaseObjectSlot(0, entity.attrs[11], entity);
                  }

                  // attrs[26] indexes the dropList spawner that produced this unit. finishStep
                  // counts the death toward that wave, and the unit moves to state 7 with substate
                  // -1; a unit with no spawner stays in state 5 with substate 2.
                  if (entity.attrs[26] > -1) {
                     finishStep(GameScreen.dropList[entity.attrs[26]]);
                     entity.attrs[4] = 7;
                     entity.attrs[5] = -1;
                  } else {
                     entity.attrs[5] = 2;
                  }

                  GameStateMachine.countTap(entity);
                  // loadDone is set only for kinds 3 and 4 that ended in state 5 substate 2, which
                  // means they had no spawner.
                  if ((type == 3 || type == 4) && entity.attrs[4] == 5 && entity.attrs[5] == 2) {
                     GameScreen.loadDone = true;
                     if (type == 4) {
                        GameScreen.debugOn = true;
                     }
                  }

                  releaseHandles(entity);
               }
               break;
            }
            case 6:
               // State 6 plays two animations in turn: substate 0 switches to substate 1 when its
               // animation ends, and substate 1 then goes to state 7.
               switch (entity.attrs[5]) {
                  case 0:
                     if (entity.view.checkFinished()) {
                        entity.attrs[5] = 1;
                        resetMode(entity);
                     }
                     break;
                  case 1:
                     if (entity.view.checkFinished()) {
                        GameLogic.transitionState(7, entity);
                     }
                     break;
                  default:
                     break;
               }
               break;
            case 8:
               if (entity.view.checkFinished()) {
                  GameLogic.transitionState(7, entity);
               }
               break;
            case 9:
               if (entity.view.checkFinished()) {
                  GameLogic.transitionState(7, entity);
               }
               break;
            case 11:
               // State 11 drifts with stepForward only while its substate is 0.
               if (entity.attrs[5] == 0) {
                  stepForward(entity);
               }
               break;
            case 12:
               // State 12 chases the point computed by updateTargetPosition and restarts the
               // animation every frame.
               moveTowardTarget(entity, others, count, kindTwo);
               resetMode(entity);
               break;
            default:
               break;
         }

         GameScreen.drawObjectSprite(entity, 0);
      }
   }

   /**
    * Moves the unit along +Y at 140 px per second (2293760 is 140 << 14), scaled by the frame time
    * in milliseconds. Example: frameDelta 100 gives 229376 units, taken as one step of 196608 (12
    * px) and then one of 32768 (2 px).
    */
   private static void stepForward(Entity entity) {
      int delta = (int) GameScreen.frameDelta;
      int oldX = entity.view.posX;
      int oldY = entity.view.posY;
      int remaining = 2293760 * delta / 1000;
      boolean blocked = false;

      // Range is checked after each step of at most 12 px, so a long frame cannot jump past the
      // range edge. If any step leaves range, the whole move is undone and the unit enters state
      // 4.
      while (remaining > 0 && !blocked) {
         int step = remaining > 196608 ? 196608 : remaining;
         entity.view.posY += step;
         blocked = !GameLogic.isInRange(entity);
         remaining -= step;
      }

      if (blocked) {
         entity.view.posX = oldX;
         entity.view.posY = oldY;
         GameLogic.transitionState(4, entity);
      }
   }

   /**
    * Puts the unit into state 5 substate 0. A unit whose facing is 16388 is turned at random to
    * 1032 or 4112; any other facing is kept.
    */
   static void startAction(Entity entity) {
      entity.attrs[4] = 5;
      entity.attrs[5] = 0;
      if (entity.attrs[6] == 16388) {
         if (GameEngine.nextRandom() % 2 == 0) {
            entity.attrs[6] = 1032;
            return;
         }
         entity.attrs[6] = 4112;
      }
   }

   /**
    * Advances a state-12 unit toward the point in attrs[12] and attrs[13], in pixels. Each axis
    * stops at the point instead of overshooting. If the unit hits something far from the point, it
    * gives up and goes to state 7. When both axes have arrived, it records the substate in the
    * sprite frame row and enters state 5.
    */
   private static void moveTowardTarget(Entity entity, Entity[] others, int count, boolean kindTwo) {
      updateTargetPosition(entity);
      int delta = (int) GameScreen.frameDelta;
      int speed = entity.attrs[20];
      // attrs[9] and attrs[10] are the direction components that moveTowardPoint writes, since it
      // is passed indexes 9 and 10. Multiplying by speed and milliseconds, then dividing by 1000,
      // gives a per-frame step in fixed point.
      int stepX = entity.attrs[9] * speed * delta / 1000;
      int stepY = entity.attrs[10] * speed * delta / 1000;
      int oldX = entity.view.posX;
      int oldY = entity.view.posY;
      int distXBefore = entity.attrs[12] - (oldX >> 14);
      int distYBefore = entity.attrs[13] - (oldY >> 14);
      int newX = entity.view.posX + stepX >> 14;
      int newY = entity.view.posY + stepY >> 14;
      int distXAfter = entity.attrs[12] - newX;
      int distYAfter = entity.attrs[13] - newY;
      Entity.currentItem = entity.attrs[0];
      // A sign change or zero in the product means this step would reach or pass the target on
      // that axis. The axis velocity is zeroed instead of moving. Example: target x 100 and old x
      // 98 give distance 2; a new x of 101 gives -1, the product is -2, and x stops.
      if (distXBefore * distXAfter <= 0) {
         entity.attrs[9] = 0;
      } else {
         entity.view.posX += stepX;
      }

      if (distYBefore * distYAfter <= 0) {
         entity.attrs[10] = 0;
      } else {
         entity.view.posY += stepY;
      }

      boolean stuck = false;
      // A true result is handled as a collision: the old position is restored. If the unit is
      // still at least one hit box away on both axes, it restores its saved facing and leaves for
      // state 7. Otherwise it is marked stuck so the re-facing below is skipped.
      boolean blocked = GameLogic.isInBounds(entity);
      if (blocked) {
         entity.view.posX = oldX;
         entity.view.posY = oldY;
         if (GameEngine.absValue(distXAfter) >= Entity.hitWidth && GameEngine.absValue(distYAfter) >= Entity.hitHeight) {
            restoreFacing(entity);
            GameLogic.transitionState(7, entity);
         } else {
            stuck = true;
         }
      }

      // While the unit is still moving, or after a block close to the target, facing follows the
      // dominant velocity axis. On the X axis it is 4112 when the target lies at a larger x and
      // 1032 otherwise; on the Y axis it is 16388 when the target lies at a larger y and 1032
      // otherwise.
      if (!stuck && (blocked || entity.attrs[9] != 0 || entity.attrs[10] != 0)) {
         if (GameEngine.absValue(entity.attrs[9]) > GameEngine.absValue(entity.attrs[10])) {
            if (newX < entity.attrs[12]) {
               entity.attrs[6] = 4112;
            } else {
               entity.attrs[6] = 1032;
            }
         } else if (newY < entity.attrs[13]) {
            entity.attrs[6] = 16388;
         } else {
            entity.attrs[6] = 1032;
         }

         GameLogic.chooseTarget(entity, others, count);
         // Entry 4 of the frame row holds the substate recorded on arrival, or -1 when none is
         // recorded. If a recorded value differs from the current substate, the unit restores its
         // facing and restarts state 5.
         short expected = GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]][4];
         int state = entity.attrs[5];
         if (expected != -1 && expected != state) {
            restoreFacing(entity);
            GameLogic.transitionState(5, entity);
         }
         return;
      }
      // Reached when both axes have arrived, or when a block left the unit stuck near the target.
      // The current substate is stored in the frame row before the unit enters state 5.
      restoreFacing(entity);
      GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]][4] = (short) entity.attrs[5];
      GameLogic.transitionState(5, entity);
   }

   /**
    * Computes the point a state-12 unit heads for from the owner's position and the saved facing
    * in attrs[29]. It stores that point in pixels in attrs[12] and attrs[13], then hands the same
    * point in fixed point to moveTowardPoint.
    */
   private static void updateTargetPosition(Entity entity) {
      Entity owner = Entity.findOwner(entity);
      int facing = entity.attrs[29];
      int ownerX = owner.view.getPosX();
      int ownerY = owner.view.getPosY();
      Entity.currentItem = entity.attrs[0];
      short[] frame = GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]];
      short height = 0;
      // Only frame types 9 and 10 contribute a height, and half of it lowers the target below the
      // owner.
      if (frame[4] == 9 || frame[4] == 10) {
         height = frame[3];
      }

      int targetX = ownerX;
      int targetY = ownerY;
      // Facings with the 258 or 16388 bits keep the unit's own Y and line up on the owner's X.
      // Facings with the 1032 or 4112 bits keep the unit's own X and line up on the owner's Y. The
      // bit sets do not overlap, so a combined facing such as 1290 (258|1032) runs both branches,
      // and the second one decides Y.
      if ((facing & 258) != 0) {
         targetY = entity.view.getPosY();
      } else if ((facing & 16388) != 0) {
         targetY = entity.view.getPosY();
      }

      if ((facing & 1032) != 0) {
         targetX = entity.view.getPosX();
         targetY = ownerY + (height >> 1);
      } else if ((facing & 4112) != 0) {
         targetX = entity.view.getPosX();
         targetY = ownerY + (height >> 1);
      }

      entity.attrs[12] = targetX;
      entity.attrs[13] = targetY;
      GameController.moveTowardPoint(entity, targetX << 14, targetY << 14, 9, 10, 0);
   }

   /**
    * Undoes enterSkillState: attrs[29] holds the facing saved on entry, and it goes back into
    * attrs[6]. The saved value is then cleared to 0 so the next entry saves afresh.
    */
   private static void restoreFacing(Entity entity) {
      entity.attrs[6] = entity.attrs[29];
      entity.attrs[12] = -1;
      entity.attrs[13] = -1;
      entity.attrs[29] = 0;
   }

   /**
    * Enters state 12 with the substate recorded in the frame row and resets speed from table entry
    * 20. It saves the current facing in attrs[29], which updateTargetPosition reads and
    * restoreFacing puts back.
    */
   static void enterSkillState(Entity entity) {
      Entity.currentItem = entity.attrs[0];
      short state = GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]][4];
      entity.attrs[5] = state;
      entity.attrs[4] = 12;
      entity.attrs[20] = GameEngine.readTableU16(Entity.currentItem, 20);
      entity.attrs[29] = entity.attrs[6];
   }

   /**
    * Sets bit 1024, which makes applyDamage send a fatal hit through aimAtUnit instead of state 4.
    * It also clears bit 1 (-2 is ~1).
    */
   private static void markDirty(Entity entity) {
      entity.attrs[21] |= 1024;
      entity.attrs[21] &= -2;
   }

   /**
    * When bit 8 or 16 is set, replaces all of attrs[21] with bit 1 alone. This also drops the hit
    * flags 2 and 4 that applyDamage uses to block repeat hits.
    */
   static void clearFlags(Entity entity) {
      if ((entity.attrs[21] & 8) != 0 || (entity.attrs[21] & 16) != 0 || (entity.attrs[21] & 8) != 0) {
         entity.attrs[21] = 0;
         entity.attrs[21] |= 1;
      }
   }

   /**
    * Draws a unit's attack box and a 48-pixel square around its centre point, using the kind's box
    * row and frame row 0. Coordinates are in pixels and converted to screen space by subtracting
    * the scroll.
    */
   static void drawHitBox(Graphics graphics, int scrollX, int scrollY, Entity entity, int color) {
      int boxX = 0;
      int boxY = 0;
      short boxWidth = 0;
      short boxHeight = 0;
      short offsetX = GameScreen.frameBoxesA[entity.attrs[0]][0];
      int centerX = entity.view.getPosX() + offsetX;
      int centerY = entity.view.getPosY() + GameScreen.frameBoxesA[entity.attrs[0]][1];
      short length = GameScreen.spriteFramesB[entity.attrs[0]][0][2];
      short thickness = GameScreen.spriteFramesB[entity.attrs[0]][0][3];
      short reach = GameScreen.spriteFramesB[entity.attrs[0]][0][0];
      short lateral = GameScreen.spriteFramesB[entity.attrs[0]][0][1];
      // Facings 258 and 16388 use thickness as the width and length as the height, centred on
      // centerX. Facings 1032 and 4112 swap the two. Example for 4112: position (100, 50), reach
      // 10, lateral -5, length 30 and thickness 8 give the rectangle (110, 45, 30, 8). Any other
      // facing draws a zero-size box at the origin.
      switch (entity.attrs[6]) {
         case 258:
            boxX = centerX - (thickness >> 1);
            boxY = centerY + offsetX - reach - length;
            boxWidth = thickness;
            boxHeight = length;
            break;
         case 1032:
            boxX = centerX + offsetX - reach - length;
            boxY = entity.view.getPosY() + lateral;
            boxWidth = length;
            boxHeight = thickness;
            break;
         case 4112:
            boxX = entity.view.getPosX() + reach;
            boxY = entity.view.getPosY() + lateral;
            boxWidth = length;
            boxHeight = thickness;
            break;
         case 16388:
            boxX = centerX - (thickness >> 1);
            boxY = centerY - offsetX + reach;
            boxWidth = thickness;
            boxHeight = length;
            break;
         default:
            break;
      }

      graphics.setColor(color);
      graphics.drawRect(boxX - scrollX + 0, boxY - scrollY + 0, boxWidth, boxHeight);
      graphics.setColor(color);
      graphics.drawRect(centerX - scrollX - 24 + 0, centerY - scrollY - 24 + 0, 48, 48);
   }

   /**
    * Restarts the unit's animation selection through Entity.updateFrame with -1. Substate changes
    * call this so the new substate's sequence plays.
    */
   static void resetMode(Entity entity) {
      Entity.updateFrame(entity, -1);
   }

   /**
    * Sets state 1 and substate 1 directly, with no transition call and no animation restart.
    */
   static void setIdleMode(Entity entity) {
      entity.attrs[4] = 1;
      entity.attrs[5] = 1;
      Entity.currentItem = entity.attrs[0];
   }

   /**
    * With conditional false, the attack is always requested. With conditional true, only kinds
    * whose table entry 35 is 1 attack. The request marks attrs[7] and moves the unit to state 0.
    */
   static void requestAttack(Entity entity, boolean conditional) {
      Entity.currentItem = entity.attrs[0];
      int aggressive = GameEngine.readTableU16(Entity.currentItem, 35);
      if (aggressive == 1 || !conditional) {
         entity.attrs[7] = 1;
         GameLogic.transitionState(0, entity);
      }
   }

   /**
    * Clears hit flags 2 and 4 (-3 is ~2, -5 is ~4) so applyDamage accepts both classes of hit
    * again. It then sets bit 1, drops the attack request in attrs[7] and moves the unit to state
    * 1.
    */
   private static void markReady(Entity entity) {
      entity.attrs[21] &= -3;
      entity.attrs[21] &= -5;
      entity.attrs[21] |= 1;
      entity.attrs[7] = 0;
      GameLogic.transitionState(1, entity);
   }

   /**
    * Applies a hit to a unit when it is in state 0, 1, 2 or 14 and on a different group from the
    * attacker. The hit lowers health in attrs[27] and chooses a reaction: a stagger (state 8), a
    * hit reaction (state 2), or death handling. It also publishes the kind's progress values to
    * GameScreen.
    */
   static void applyDamage(Entity entity, int damage, Entity attacker, int hitType, int hitKind, int direction) {
      Entity.currentItem = entity.attrs[0];
      Entity.pending_index_i = Entity.currentItem - 1;
      // Computed before the group check, so a hit from the same group still updates progressTotal.
      // Example: attrs[2] 200 with table entry 10 at 50 gives 100.
      GameScreen.progressTotal = entity.attrs[2] * GameEngine.readTableU16(Entity.currentItem, 10) / 100;
      if (entity.group == attacker.group) {
         return;
      }

      switch (entity.attrs[4]) {
         case 0:
         case 1:
         case 2:
         case 14: {
            int hitFlag;
            // Hit types 0, 1 and 5 use flag 2; every other type uses flag 4. Once a flag is set,
            // further hits of that class are ignored until markReady or clearFlags resets it.
            switch (hitType) {
               case 0:
               case 1:
               case 5:
                  hitFlag = 2;
                  break;
               default:
                  hitFlag = 4;
                  break;
            }

            if ((entity.attrs[21] & hitFlag) == 0) {
               entity.attrs[21] |= hitFlag;
               entity.attrs[21] &= -2;
               entity.attrs[27] -= damage;
               // When the attacker has type 0, the camera target gains stat 2 equal to a tenth of
               // the damage in fixed point. Example: damage 45 adds 4 << 14.
               if (attacker != null && attacker.type == 0) {
                  GameLogic.addStat(GameScreen.cameraTarget, 2, damage / 10 << 14);
               }

               // Any hit in state 14 that would leave health positive sets it to 0, so the death
               // branch below runs.
               if (entity.attrs[4] == 14 && entity.attrs[27] > 0) {
                  entity.attrs[27] = 0;
               }

               Entity.currentItem = entity.attrs[0];
               // For a survivor, damage piles up in attrs[24] and is compared with the stagger
               // threshold in attrs[23]. The recovery timer in attrs[25] is tested against table
               // entry 15. Example: threshold 30, then hits of 20 and 15 while the timer has not
               // expired, sum to 35 and trigger state 8.
               if (entity.attrs[27] > 0) {
                  entity.attrs[24] += damage;
                  int recoverTime = GameEngine.readTableU16(entity.attrs[0], 15);
                  boolean expired = GameEngine.tryTimerExpire(entity.attrs[25], recoverTime);
                  if (entity.attrs[23] > 0 && !expired && entity.attrs[24] > entity.attrs[23]) {
                     GameLogic.transitionState(8, entity);
                     entity.attrs[24] = 0;
                     GameController.markTimerActive(entity.attrs[25]);
                     break;
                  }

                  // Once the recovery timer has expired, accumulation starts again from this hit
                  // alone.
                  if (expired) {
                     entity.attrs[24] = damage;
                  }

                  // Hit kind 2 always staggers a unit that has a threshold, and turns it to face
                  // away from the hit direction.
                  if (hitKind == 2 && entity.attrs[23] > 0) {
                     entity.attrs[6] = GameEngine.getOppositeDirection(direction);
                     GameLogic.transitionState(8, entity);
                     entity.attrs[24] = 0;
                     GameController.markTimerActive(entity.attrs[25]);
                     break;
                  }

                  GameLogic.transitionState(2, entity);
                  // A hit effect is spawned only when none is running. renderUnit draws it and
                  // stores the handle that drawObject returns.
                  if (entity.attrs[31] < 0) {
                     entity.attrs[31] = GameLogic.spawnEffect(entity.attrs[6]);
                  }
                  break;
               }

               // Death path: units marked by markDirty turn toward the attacker, and all others
               // enter state 4.
               if ((entity.attrs[21] & 1024) != 0) {
                  aimAtUnit(entity, attacker);
               } else {
                  GameLogic.transitionState(4, entity);
               }

               if (entity.attrs[31] < 0) {
                  entity.attrs[31] = GameLogic.spawnEffect(entity.attrs[6]);
               }
            }
            break;
         }
         default:
            break;
      }
      GameScreen.progressValue = entity.attrs[27];
   }

   /**
    * Puts the unit in state 17, points it at the attacker's position, and sets its speed so it
    * covers 40 px over one play of the animation. Example: a total duration of 5 gives 500, (40 <<
    * 14) / 500 = 1310, times 1000 is 1310000, and shifted down by 14 that is 79.
    */
   private static void aimAtUnit(Entity entity, Entity attacker) {
      if (attacker != null) {
         GameLogic.transitionState(17, entity);
         GameController.setObjectAnim(entity, attacker.view.posX, attacker.view.posY, 1);
         int angle = GameEngine.atan2Fixed(entity.view.getPosX() - attacker.view.getPosX(), entity.view.getPosY() - attacker.view.getPosY());
         GameController.setObjectTarget(entity, attacker.view.posX, attacker.view.posY, angle);
         int duration = entity.view.getTotalDuration() * 1000 / 10;
         entity.attrs[20] = (40 << 14) / duration * 1000 >> 14;
      }
   }

   /**
    * Only acts when isInBounds reports true. It probes 24-pixel cells outward from the unit's
    * centre in four directions. A cell with none of the bits in 1170 is free. A cell with a
    * passMask bit lets that probe step 24 pixels further. Any other cell, or leaving the grid,
    * rules the direction out.
    */
   private static void findFreeSpot(Entity entity, int anchorX, int anchorY, int width, int height, int passMask) {
      if (GameLogic.isInBounds(entity)) {
         int oldX = entity.view.posX;
         int oldY = entity.view.posY;
         // Centre of the unit's box in pixels: its position minus the anchor gives the box corner,
         // and half the size gives the centre. The first probes sit one 24-pixel cell away on each
         // side.
         int centerX = entity.view.getPosX() - anchorX + (width >> 1);
         int centerY = entity.view.getPosY() - anchorY + (height >> 1);
         int left = centerX - 24;
         int right = centerX + 24;
         int top = centerY - 24;
         int bottom = centerY + 24;
         int direction = 0;
         // Directions already ruled out; 21790 means all four are exhausted.
         int triedMask = 0;

         // Each pass probes every direction not yet ruled out, in the order top, bottom, right,
         // left, and the first free cell found sets the direction. A passable cell pushes only
         // that probe one cell further, so the search widens until a cell is free or the probe
         // leaves the grid.
         while (direction == 0 && triedMask != 21790) {
            if ((triedMask & 258) == 0) {
               if (GameEngine.isInsideGrid(GameScreen.collisionGrid, centerX, top)) {
                  int cell = GameEngine.getCellAtPixel(centerX, top);
                  if ((cell & 1170) == 0) {
                     direction = 16388;
                  } else if ((cell & passMask) != 0) {
                     top -= 24;
                  } else {
                     triedMask |= 258;
                  }
               } else {
                  triedMask |= 258;
               }
            }

            if (direction == 0 && (triedMask & 16388) == 0) {
               if (GameEngine.isInsideGrid(GameScreen.collisionGrid, centerX, bottom)) {
                  int cell = GameEngine.getCellAtPixel(centerX, bottom);
                  if ((cell & 1170) == 0) {
                     direction = 258;
                  } else if ((cell & passMask) != 0) {
                     bottom += 24;
                  } else {
                     triedMask |= 16388;
                  }
               } else {
                  triedMask |= 16388;
               }
            }

            if (direction == 0 && (triedMask & 4112) == 0) {
               if (GameEngine.isInsideGrid(GameScreen.collisionGrid, right, centerY)) {
                  int cell = GameEngine.getCellAtPixel(right, centerY);
                  if ((cell & 1170) == 0) {
                     direction = 1032;
                  } else if ((cell & passMask) != 0) {
                     right += 24;
                  } else {
                     triedMask |= 4112;
                  }
               } else {
                  triedMask |= 4112;
               }
            }

            if (direction == 0 && (triedMask & 1032) == 0) {
               if (GameEngine.isInsideGrid(GameScreen.collisionGrid, left, centerY)) {
                  int cell = GameEngine.getCellAtPixel(left, centerY);
                  if ((cell & 1170) == 0) {
                     direction = 4112;
                  } else if ((cell & passMask) != 0) {
                     left -= 24;
                  } else {
                     triedMask |= 1032;
                  }
               } else {
                  triedMask |= 1032;
               }
            }

            // The move is tried with the sprite lifted (mode 1) and redrawn afterwards. If the
            // unit then overlaps something under Entity.hitTest with 256, the move is undone. The
            // direction from Entity.oppositeFacing is added to the tried set, and the search goes
            // on.
            if (direction != 0) {
               GameScreen.drawObjectSprite(entity, 1);
               GameEngine.tryMove(entity, anchorX, anchorY, width, height, direction, 1426, false);
               if (Entity.hitTest(entity, 256)) {
                  triedMask |= Entity.oppositeFacing(direction);
                  direction = 0;
                  entity.view.posX = oldX;
                  entity.view.posY = oldY;
               }

               GameScreen.drawObjectSprite(entity, 0);
            }
         }
      }
   }

   /**
    * Finds type-5 units that can act and whose cell-aligned box lies inside the source's area.
    * Each one found is pushed to a free spot with pass mask 128. The source area starts at its
    * position and is attrs[2] by attrs[3] cells of 24 px.
    */
   static void checkNearbyUnits(Entity[] entities, Entity source) {
      int left = source.view.getPosX();
      int top = source.view.getPosY();
      int right = left + source.attrs[2] * 24;
      int bottom = top + source.attrs[3] * 24;
      for (int index = 0; index < entities.length; index++) {
         Entity unit = entities[index];
         if (unit.type == 5 && GameLogic.canAct(unit)) {
            Entity.currentItem = unit.attrs[0];
            int unitWidth = GameEngine.readTableU16(Entity.currentItem, 31);
            int unitHeight = GameEngine.readTableU16(Entity.currentItem, 32);
            int unitTop = unit.view.getPosY() - (unitHeight >> 1) + GameEngine.readTableS16(Entity.currentItem, 30);
            int unitLeft = unit.view.getPosX() - (unitWidth >> 1);
            // The unit's box is snapped to the grid. The far corner's cell is widened by 24, so
            // the rectangle covers every cell the unit touches.
            if (GameEngine.rectContains(left, top, right, bottom, GameEngine.snapToGridX(unitLeft, unitTop), GameEngine.snapToGridY(unitLeft, unitTop),
                  GameEngine.snapToGridX(unitLeft + unitWidth - 1, unitTop) + 24, GameEngine.snapToGridY(unitLeft, unitTop + unitHeight - 1) + 24)) {
               // The anchors reproduce the offsets used for unitLeft and unitTop: half the width,
               // and half the height less table entry 30. This lets findFreeSpot rebuild the same
               // box from the unit's position.
               findFreeSpot(unit, unitWidth >> 1, (unitHeight >> 1) - GameEngine.readTableS16(Entity.currentItem, 30), unitWidth, unitHeight, 128);
            }
         }
      }
   }

   static void renderUnit(Entity entity, Graphics graphics) {
      int kind = entity.attrs[0];
      int palette = -1;
      // Kinds 2 and 4 draw with palette 0; every other kind uses -1.
      if (kind == 2 || kind == 4) {
         palette = 0;
      }

      entity.view.map.palette = palette;
      entity.view.paint(graphics);
      // A hit effect handle is kept while it is non-negative. drawObject returns the next handle,
      // so the effect clears itself once drawObject returns a negative value.
      if (entity.attrs[31] > -1) {
         entity.attrs[31] = GameLogic.drawObject(entity, entity.attrs[31], entity.view.posX, entity.view.posY, graphics);
      }
   }

   /**
    * Shifts a unit by a fixed-point delta. GameLogic.moveIfFree receives the old position and
    * decides the final one, and the sprite is lifted and redrawn around the move.
    */
   private static void moveBy(Entity entity, int dx, int dy) {
      int oldX = entity.view.posX;
      int oldY = entity.view.posY;
      GameScreen.drawObjectSprite(entity, 1);
      entity.view.posX += dx;
      entity.view.posY += dy;
      GameLogic.moveIfFree(entity, oldX, oldY);
      GameScreen.drawObjectSprite(entity, 0);
   }

   /**
    * Builds 10 views from sprite set 36, each with sequenceId -1. releasePool drops the whole
    * array.
    */
   static void initPool() {
      Entity.views = new AnimatedTile[10];
      for (int index = 0; index < Entity.views.length; index++) {
         Entity.views[index] = new AnimatedTile(GameScreen.spriteSets[36], 0, 0, null);
         Entity.views[index].sequenceId = -1;
      }
   }

   static void releasePool() {
      Entity.views = null;
   }

   /**
    * Paints the tile, then repeats it to the right every tileWidth - 1 pixels until x passes 480,
    * and finally restores posX. Example: start 10 and width 100 paint at 10, 109, 208, 307 and
    * 406. params[11] holds the width in fixed point.
    */
   static void drawRepeatedTiles(Graphics graphics, AnimatedTile tile, int[] params) {
      tile.paint(graphics);
      int startX = tile.getPosX();
      int tileWidth = params[11] >> 14;
      int savedX = tile.posX;

      for (int x = startX + tileWidth - 1; x <= 480; x = tile.getPosX() + tileWidth - 1) {
         tile.setPosX(x);
         tile.paint(graphics);
      }

      tile.posX = savedX;
   }

   /**
    * Stores the width of text line attrs[4] in fixed point in attrs[11] and puts the view back at
    * x 0.
    */
   static void setPlatformWidth(Entity entity) {
      int[] rect = GameEngine.getTextLineRect(entity.view.map, entity.attrs[4]);
      entity.attrs[11] = rect[2] - rect[0] << 14;
      entity.view.posX = 0;
   }

   /**
    * Flag 8 selects the second set of frame indexes, three entries on.
    */
   private static void startBattle(Entity entity) {
      // checkSwitch fires only while finishStep is negative.
      Entity.finishStep = -1;
      // applySkill lets hits land only once this timer shows more than 1000 ms.
      Entity.idleTicks = GameEngine.getTimerSlot();
      configureSize(entity, false);
      // Resets menuState, puts the cursor on the camera target and sets facing to 16388.
      setCurrentSkill(16388);
      Entity.hoverIndex = -1;
      int tab = Entity.selectedTab;
      if ((Entity.stateFlags & 8) != 0) {
         tab += 3;
      }

      entity.attrs[2] = Entity.frameIndexes[tab];
      // changeState acts only when the phase changes, so a phase of 0 is moved to -1 before the
      // assignTo(0) below.
      if (Entity.phase == 0) {
         Entity.phase = -1;
      }

      Entity.assignTo(0, GameScreen.cameraTarget);
      GameScreen.particles[18] = new AnimatedTile();
      Entity.setTarget(entity, Entity.selectedTab, Entity.targetIndex);
   }

   /**
    * Fills the shared hit box used by alignCursor and moveTowardTarget in pixels, from cell counts
    * of 24 px. The rotated form takes width from attrs[10] and height from attrs[9], anchors at
    * the bottom centre and uses collision mask 1410. The normal form takes attrs[8] and attrs[7],
    * anchors at the middle and uses mask 1426.
    */
   private static void configureSize(Entity entity, boolean rotated) {
      if (rotated) {
         Entity.baseTicks = 1410;
         Entity.hitWidth = entity.attrs[10] * 24;
         Entity.hitHeight = entity.attrs[9] * 24;
         Entity.offsetX = Entity.hitWidth >> 1;
         Entity.offsetY = Entity.hitHeight;
         return;
      }
      Entity.baseTicks = 1426;
      Entity.hitWidth = entity.attrs[8] * 24;
      Entity.hitHeight = entity.attrs[7] * 24;
      Entity.offsetX = Entity.hitWidth >> 1;
      Entity.offsetY = Entity.hitHeight >> 1;
   }

   /**
    * Reuses the timer slot in Entity.target when one is held and marks it active; otherwise takes
    * a new slot. stopTimer clears it and sets it back to -1, so the two calls pair up.
    */
   static void startTimer() {
      if (Entity.target >= 0) {
         GameController.markTimerActive(Entity.target);
         return;
      }
      Entity.target = GameEngine.getTimerSlot();
   }

   static void stopTimer() {
      if (Entity.target >= 0) {
         GameController.markTimerCleared(Entity.target);
         Entity.target = -1;
      }
   }

   static void startBattleFor(Entity entity) {
      startBattle(entity);
   }

   /**
    * Loads the equipment sprite set for the selected tab into tileSet[1] and the base set into
    * tileSet[0]. A negative table entry leaves the previous set in place. setSpriteFrame depends
    * on both sets being present.
    */
   static void loadEquipSprites() {
      int index = 60 + (0 + Entity.weights[Entity.selectedTab]);
      byte set = GameScreen.tileDataB[index];
      if (set >= 0) {
         Entity.tileSet[1] = GameScreen.spriteSets[set];
      }

      Entity.byteBuf[Entity.selectedTab] = 1;
      byte baseSet = GameScreen.tileDataB[60];
      if (baseSet >= 0) {
         Entity.tileSet[0] = GameScreen.spriteSets[baseSet];
      }
   }

   private static void switchMode(Entity entity, int primary, int secondary) {
      Entity.setTarget(entity, primary, secondary);
   }

   /**
    * When the key bit of targetIndex is held in stateFlags, swaps the roles so targetIndex becomes
    * primary and selectedTab secondary.
    */
   static void resumeSelectionCheck(Entity entity) {
      if (Entity.targetIndex != -1 && (Entity.stateFlags & 1 << Entity.targetIndex) != 0) {
         switchMode(entity, Entity.targetIndex, Entity.selectedTab);
      }
   }

   /**
    * Applies keys 0 to 2, then releases key 2, which runs releaseKey's tab and fallback logic.
    */
   static void updateButtons() {
      for (int key = 0; key < 3; key++) {
         updateKeyBit(key);
      }

      releaseKey(2);
   }

   /**
    * Keys 3, 4 and 5 (mask 56) set the pending bits 64, 128 and 256, which shiftKeyBits later
    * turns into bits 8, 16 and 32. Keys 0, 2 and 6 fall into mask 125 and set their own bit. Key 1
    * matches neither mask and changes nothing.
    */
   static void updateKeyBit(int key) {
      if ((56 & 1 << key) != 0) {
         if ((1 << key & 8) != 0) {
            Entity.stateFlags |= 64;
         }

         if ((1 << key & 16) != 0) {
            Entity.stateFlags |= 128;
         }

         if ((1 << key & 32) != 0) {
            Entity.stateFlags |= 256;
            return;
         }
      } else if ((125 & 1 << key) != 0) {
         Entity.stateFlags |= 1 << key;
         refreshOwnerStatus(key);
      }
   }

   /**
    * Promotes each pending bit to its live bit: 64 to 8, 128 to 16 and 256 to 32, clearing the
    * pending one. applySkill reads bit 32 and startBattle reads bit 8.
    */
   static void shiftKeyBits() {
      if ((Entity.stateFlags & 64) != 0) {
         Entity.stateFlags &= -65;
         Entity.stateFlags |= 8;
      }

      if ((Entity.stateFlags & 128) != 0) {
         Entity.stateFlags &= -129;
         Entity.stateFlags |= 16;
      }

      if ((Entity.stateFlags & 256) != 0) {
         Entity.stateFlags &= -257;
         Entity.stateFlags |= 32;
      }
   }

   /**
    * Clears the key's bit. For any key but 3, dropping the selected tab promotes targetIndex when
    * there is one, and dropping the target keeps the primary with no secondary. When no bit in 0
    * to 6 (mask 127) is left, key 2 is re-applied and made the target, and the camera target
    * returns to phase 0.
    */
   static void releaseKey(int key) {
      Entity.stateFlags &= ~(1 << key);
      if (key != 3) {
         int primary = Entity.selectedTab;
         int secondary = Entity.targetIndex;
         if (Entity.selectedTab == key) {
            if (Entity.targetIndex != -1) {
               int next = Entity.targetIndex;
               switchMode(GameScreen.cameraTarget, next, -1);
            } else {
               switchMode(GameScreen.cameraTarget, -1, secondary);
            }
         } else if (Entity.targetIndex == key) {
            switchMode(GameScreen.cameraTarget, primary, -1);
         }
      }

      if ((Entity.stateFlags & 127) == 0) {
         updateKeyBit(2);
         Entity.setTarget(GameScreen.cameraTarget, 2, Entity.selectedTab);
         Entity.assignTo(0, GameScreen.cameraTarget);
      }
   }

   /**
    * Only a negative key reads the full stateFlags and touches the camera target. Bit 8 picks the
    * second frame index set (three entries on), and bit 32 sets attrs[3] to 2. A non-negative key
    * computes its bit but does nothing else.
    */
   static void refreshOwnerStatus(int key) {
      int flags;
      if (key >= 0) {
         flags = 1 << key;
      } else {
         flags = Entity.stateFlags;
      }

      if (key < 0) {
         if ((flags & 8) != 0 && GameScreen.cameraTarget != null) {
            GameScreen.cameraTarget.attrs[2] = Entity.frameIndexes[Entity.selectedTab + 3];
         }

         if ((flags & 32) != 0 && GameScreen.cameraTarget != null) {
            GameScreen.cameraTarget.attrs[3] = 2;
         }
      }
   }

   /**
    * In phase 7, runs the current skill's hit step each frame. A step whose table mode is 2 ends
    * after 400 ms of hold time; any other mode ends when its animation ends. It then advances to
    * the next valid slot. The skill goes on if that slot exists and is not slot 2 with cheatMode
    * set; otherwise the selection ends.
    */
   static void dispatchStateAction(Entity entity, Entity[] others, int count) {
      switch (Entity.phase) {
         case 7: {
            runSkillStep(entity, others, count, Entity.subMode);
            boolean done = false;
            if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][11 + Entity.currentMode] == 2) {
               if (GameEngine.getTimerElapsed(Entity.pressedIndex) > 400) {
                  setCurrentSkill(Entity.facing);
                  done = true;
               }
            } else if (entity.view.checkFinished()) {
               done = true;
            }

            if (done) {
               Entity.currentMode = GameLogic.findFirstValidSlot(Entity.currentMode);
               // A slot of mode 2 needs the hold timer, which is reused if it is already held and
               // taken otherwise.
               if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][11 + Entity.currentMode] == 2) {
                  if (Entity.pressedIndex > -1) {
                     GameController.markTimerActive(Entity.pressedIndex);
                  } else {
                     Entity.pressedIndex = GameEngine.getTimerSlot();
                  }
               }

               if (Entity.currentMode >= 0 && (!Entity.cheatMode || Entity.currentMode != 2)) {
                  releaseSlotRange(entity.view);
                  updateSkill(entity);
                  return;
               }
               endSelection(entity, others, count, false);
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Moving into skill 1 from another skill resets counters first. cheatMode is cleared on every
    * call, and a sound plays only for a real skill when the camera target has an entry.
    */
   static void setTargetMode(int skill) {
      if (skill != 0 && skill == 1 && Entity.subMode != 1) {
         GameStateMachine.resetCounters(0);
      }

      Entity.cheatMode = false;
      Entity.subMode = skill;
      if (skill != -1 && GameLogic.hasAnyEntry(GameScreen.cameraTarget)) {
         GameController.playSound(1);
      }
   }

   /**
    * Stops the hold timer and interacts with code 2. cancelCharge does the same with code 3, and
    * the two codes tell a completed charge from a released one.
    */
   private static void finishCharge(Entity entity, Entity[] others, int count) {
      GameController.markTimerCleared(Entity.holdTimer);
      Entity.holdTimer = -1;
      Entity.interactWith(entity, others, count, false, true, 2);
   }

   private static void cancelCharge(Entity entity, Entity[] others, int count) {
      GameController.markTimerCleared(Entity.holdTimer);
      Entity.holdTimer = -1;
      Entity.interactWith(entity, others, count, false, true, 3);
   }

   /**
    * Draws the selected tab's box for a skill, using the same facing geometry as drawHitBox but
    * taken from the player's hitBoxes row and Entity.facing. A negative skill skips the box.
    * showCenter adds a 48-pixel square in pure red (0xFF0000).
    */
   public static void drawSkillBox(Graphics graphics, int scrollX, int scrollY, Entity entity, int skill, int color, boolean showCenter) {
      int boxX = 0;
      int boxY = 0;
      short boxWidth = 0;
      short boxHeight = 0;
      short offsetX = GameScreen.hurtBoxesA[Entity.selectedTab][0];
      int centerX = entity.view.getPosX() + offsetX;
      int centerY = entity.view.getPosY() + GameScreen.hurtBoxesA[Entity.selectedTab][1];
      if (skill >= 0) {
         short length = GameScreen.hitBoxes[Entity.selectedTab][skill][2];
         short thickness = GameScreen.hitBoxes[Entity.selectedTab][skill][3];
         short reach = GameScreen.hitBoxes[Entity.selectedTab][skill][0];
         short lateral = GameScreen.hitBoxes[Entity.selectedTab][skill][1];
         switch (Entity.facing) {
            case 258:
               boxX = centerX - (thickness >> 1);
               boxY = centerY + offsetX - reach - length;
               boxWidth = thickness;
               boxHeight = length;
               break;
            case 1032:
               boxX = centerX + offsetX - reach - length;
               boxY = entity.view.getPosY() + lateral;
               boxWidth = length;
               boxHeight = thickness;
               break;
            case 4112:
               boxX = entity.view.getPosX() + reach;
               boxY = entity.view.getPosY() + lateral;
               boxWidth = length;
               boxHeight = thickness;
               break;
            case 16388:
               boxX = centerX - (thickness >> 1);
               boxY = centerY - offsetX + reach;
               boxWidth = thickness;
               boxHeight = length;
               break;
            default:
               break;
         }

         graphics.setColor(color);
         graphics.drawRect(boxX - scrollX + 0, boxY - scrollY + 0, boxWidth, boxHeight);
      }

      if (showCenter) {
         graphics.setColor(16711680);
         graphics.drawRect(centerX - scrollX - 24 + 0, centerY - scrollY - 24 + 0, 48, 48);
      }
   }

   private static void runSkillStep(Entity entity, Entity[] others, int count, int skill) {
      short hitKind;
      // Skill 0 in phase 24 always hits with kind 2; otherwise the kind comes from entry 6 of the
      // skill row.
      if (skill == 0 && Entity.phase == 24) {
         hitKind = 2;
      } else {
         hitKind = GameScreen.hitBoxes[Entity.selectedTab][skill][6];
      }

      updateHits(entity, others, skill, hitKind, count);
   }

   /**
    * Ends a skill selection and clears its grid cell. It re-enables input, drops the press timer
    * and, for skill 0, cycles variant through 0, 1 and 2. A queued follow-up (cheatMode set and
    * not interrupted) then runs the matching interaction; if none is queued, the skill mode is
    * cleared.
    */
   private static void endSelection(Entity entity, Entity[] others, int count, boolean interrupted) {
      clearCell(entity);
      GameStateMachine.setInputEnabled(true);
      GameController.markTimerCleared(Entity.pressedIndex);
      Entity.pressedIndex = -1;
      if (Entity.subMode == 0) {
         Entity.variant = (Entity.variant + 1) % 3;
      }

      if (!interrupted && Entity.subMode == 0 && Entity.cheatMode) {
         Entity.interactWith(entity, others, count, false, false, -1);
         return;
      }

      if (!interrupted && Entity.subMode == 5 && Entity.cheatMode) {
         GameLogic.applyCurrentDirection();
         Entity.interact(entity, others, count);
         return;
      }

      // A skill-1 follow-up with table mode 2 in entry 12 finishes the charge instead of a plain
      // interaction.
      if (GameScreen.hitBoxes[Entity.selectedTab][1][12] == 2 && !interrupted && Entity.subMode == 1 && Entity.cheatMode) {
         finishCharge(entity, others, count);
         return;
      }

      if (!interrupted && Entity.cheatMode) {
         Entity.interact(entity, others, count);
         return;
      }

      setTargetMode(-1);
   }

   /**
    * When a type-5 target is hit from the side, may turn the player toward it. A turn happens only
    * between the horizontal pair (0x1418 is 1032|4112) and the vertical pair (0x4106 is
    * 258|16388). The new facing must reach the target with hit check 0 or 1.
    */
   private static void checkInterrupt(Entity entity, Entity target, Entity[] others, int count) {
      if (target != null && target.type == 5) {
         int facing = Entity.facing;
         int toward = GameLogic.getDirectionTowards(entity, target);
         int newFacing = 0;
         if (facing != toward) {
            if ((facing & 0x1418) != 0) {
               if ((toward & 0x4106) != 0) {
                  newFacing = toward;
               }
            } else if ((facing & 0x4106) != 0 && (toward & 0x1418) != 0) {
               newFacing = toward;
            }
         }

         if (newFacing != 0 && (GameLogic.isHitBy(entity, target, 0, newFacing) || GameLogic.isHitBy(entity, target, 1, newFacing))) {
            boolean blocked = false;
            // The turn is cancelled when any enabled type-5 unit among the first count others can
            // still reach the player.
            for (int index = 0; index < count; index++) {
               if (others[index].type == 5 && GameLogic.isNotDisabled(others[index]) && GameLogic.canReachTarget(entity, others[index])) {
                  blocked = true;
                  break;
               }
            }

            if (!blocked) {
               setCurrentSkill(newFacing);
               releaseSlotRange(entity.view);
            }
         }
      }
   }

   /**
    * The first call only sets the flag, and later calls advance the tile's frame, so the first
    * frame is shown before any advance.
    */
   static void startAnimation(AnimatedTile tile) {
      if (Entity.animationStarted) {
         tile.updateFrame();
      }

      Entity.animationStarted = true;
   }

   private static void cacheTarget() {
      Entity.defaultFacing = Entity.facing;
      clearCounters();
   }

   static void triggerAlert(Entity entity, int zone) {
      if (Entity.phase == 23) {
         return;
      }

      // Fires once, until alertTriggered is cleared, and only for zones 0 and 1 (mask 3) when the
      // unit's attrs[15] equals its attrs[18]. Phase 23 blocks it. It starts or restarts the alert
      // timer and sends every rocketList unit to attack.
      if (!Entity.alertTriggered && (3 & 1 << zone) != 0 && entity.attrs[15] == entity.attrs[18]) {
         Entity.alertTriggered = true;
         if (Entity.alertTimer == -1) {
            Entity.alertTimer = GameEngine.getTimerSlot();
         }

         GameController.markTimerActive(Entity.alertTimer);
         alertAll();
         GameStateMachine.showAlert(1);
         if (GameScreen.actors != null && GameScreen.focusedActor != -1) {
            GameScreen.actors[GameScreen.focusedActor].view.setSequence(3);
         }
      }
   }

   private static void startMove(Entity entity, int direction) {
      // setCurrentSkill resets menuState to 0, so the step is saved and put back. scrollX is then
      // reloaded from that step's cooldown and the cursor moved to match.
      int step = Entity.menuState;
      setCurrentSkill(direction);
      Entity.menuState = step;
      Entity.scrollX = Entity.cooldowns[Entity.menuState] << 14;
      updateCursor();
      // From step 2 on the player goes to phase 2, or just restarts the animation when already
      // there; lower steps use phase 1.
      if (Entity.menuState >= 2) {
         if (Entity.phase != 2) {
            Entity.assignTo(2, entity);
            return;
         }

         releaseSlotRange(entity.view);
         return;
      }

      Entity.assignTo(1, entity);
   }

   private static void handleIdleInput(Entity entity, Entity[] others, int count) {
      // Phase 7 input. With no skill the player returns to phase 0. Skill 1 in slot 1 or 2 handles
      // charging with the hold timer: releasing a mode-2 charge cancels it, and holding more than
      // 300 ms finishes it. Pressing keys 0x820 sets cheatMode to queue a follow-up.
      if (Entity.subMode == -1) {
         Entity.assignTo(0, entity);
         return;
      }

      if (Entity.subMode == 1 && (Entity.cheatMode || (GameScreen.justReleasedKeys & 0x820) != 0 || (GameScreen.pressedKeys & 0x820) != 0)
            && (Entity.currentMode == 1 || Entity.currentMode == 2)) {
         if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][11 + Entity.currentMode] == 2 && (GameScreen.justReleasedKeys & 0x820) != 0) {
            cancelCharge(entity, others, count);
            return;
         }

         if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][11 + Entity.currentMode] == 2 && Entity.cheatMode
               && GameEngine.getTimerElapsed(Entity.holdTimer) > 300) {
            finishCharge(entity, others, count);
            return;
         }

         if (!Entity.cheatMode && (GameScreen.pressedKeys & 0x820) != 0) {
            Entity.cheatMode = true;
            if (Entity.holdTimer < 0) {
               Entity.holdTimer = GameEngine.getTimerSlot();
               return;
            }

            GameController.markTimerActive(Entity.holdTimer);
            return;
         }
      } else if (Entity.subMode == 0 && !Entity.cheatMode && Entity.variant < 2) {
         if ((GameScreen.pressedKeys & 0x820) != 0) {
            Entity.cheatMode = true;
            return;
         }
      } else if (!Entity.cheatMode && (Entity.currentMode == 2 || Entity.subMode == 5)) {
         if ((GameScreen.pressedKeys & 0x820) != 0) {
            Entity.cheatMode = true;
            return;
         }

         // In slot 2 or skill 5, held direction keys break out into movement at once, in phase 1
         // with the new facing.
         if ((GameScreen.heldKeys & 0x1418) != 0) {
            setCurrentSkill(GameLogic.getDirectionMask(GameScreen.heldKeys & 0x1418));
            releaseSlotRange(entity.view);
            Entity.assignTo(1, entity);
         }
      }
   }

   /**
    * Starts the skill at its first valid slot with no follow-up queued, and starts or reuses the
    * press timer when that slot has mode 2.
    */
   private static void resetSkillMode() {
      Entity.cheatMode = false;
      Entity.currentMode = GameLogic.findFirstValidSlot(-1);
      if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][11 + Entity.currentMode] == 2) {
         if (Entity.pressedIndex > -1) {
            GameController.markTimerActive(Entity.pressedIndex);
            return;
         }

         Entity.pressedIndex = GameEngine.getTimerSlot();
      }
   }

   /**
    * Leaving phase 7 ends any active skill as interrupted, which skips follow-ups, and then zeroes
    * the movement counters.
    */
   private static void leaveSkillState(Entity entity) {
      if (Entity.subMode != -1) {
         endSelection(entity, GameScreen.spawnList, GameScreen.activeCount, true);
      }

      clearCounters();
   }

   private static void moveOrStop(Entity entity, int direction) {
      if (direction != 0) {
         startMove(entity, direction);
         return;
      }

      Entity.assignTo(0, entity);
   }

   private static void restartTimer() {
      startTimer();
   }

   private static void beginCountdown() {
      // Mode 90 is a marker: the next updateProjectilesStep picks the end animation and switches
      // to mode 1.
      Entity.currentMode = 90;
      GameStateMachine.setField(GameScreen.cameraTarget.attrs, 1, 0);
      GameStateMachine.setState(12, 0);
      GameScreen.optAudio = true;
      GameStateMachine.renderFrame();
      startTimer();
      GameController.stopSound(GameScreen.activePlayer);
      GameController.playSound(5);
   }

   static void updateProjectilesStep(Entity entity) {
      // Frames 14 and 15 are used while stat 0 is positive and 12 and 13 otherwise, with the
      // facing's parity choosing between the pair.
      if (Entity.currentMode == 90) {
         int frame;
         if (GameLogic.getStatByIndex(entity, 0) > 0) {
            Entity.currentMode = 1;
            frame = GameEngine.directionToIndex(Entity.facing) % 2 + 14;
         } else {
            Entity.currentMode = 1;
            frame = GameEngine.directionToIndex(Entity.facing) % 2 + 12;
         }

         setSpriteFrame(entity, frame, 0);
      }

      switch (Entity.currentMode) {
         // Mode 0 also advances particle 25 and then falls through to mode 1's animation step.
         case 0:
            GameScreen.particles[25].updateFrame();
            // falls through
         case 1:
            entity.execute();
            // When the animation ends, the timer is started, the state is switched to 5 and scene
            // 8 plays.
            if (entity.view.checkFinished()) {
               startTimer();
               switchToState(5, entity);
               GameScreen.playScene(8, true);
               return;
            }
            break;
         // Mode 6 unloads the level and changes to screen 4. Mode 7 unloads it with true. Both
         // stop sound 5.
         case 6:
            GameStateMachine.unloadLevel(false);
            GameStateMachine.changeScreen(4);
            GameController.stopSound(5);
            return;
         case 7:
            GameStateMachine.unloadLevel(true);
            GameController.stopSound(5);
            break;
         default:
            break;
      }
   }

   static void renderProjectiles(Graphics graphics) {
      switch (Entity.currentMode) {
         case 0:
         case 1:
            // Mode 0 draws only particle 25; mode 1 draws the camera target.
            if (Entity.currentMode == 0) {
               GameScreen.particles[25].paint(graphics);
               return;
            }

            GameScreen.cameraTarget.render(graphics, true);
            break;
         default:
            break;
      }
   }

   private static void updateProjectilesByPhase(Entity entity, Entity[] others, int count) {
      int direction = GameLogic.getDirectionMask(GameScreen.heldKeys & 63390);
      switch (Entity.phase) {
         case 0:
         case 7:
            return;
         case 3:
            // Phase 3 returns to phase 0 when paused. A direction starts a move and keys 2080 act
            // with held true. The phase also ends once scrollX has run down to 0.
            if (Entity.paused) {
               Entity.assignTo(0, entity);
               return;
            }

            if (direction != 0) {
               startMove(entity, direction);
               return;
            }

            if ((GameScreen.heldKeys & 2080) != 0) {
               handleAction(entity, others, count, true);
               return;
            }

            if (Entity.scrollX == 0) {
               Entity.assignTo(0, entity);
               return;
            }
            break;
         case 6:
            // Phase 6 ends the game once the animation finishes.
            if (entity.view.checkFinished()) {
               endGame();
            }
            break;
         default:
            break;
      }
   }

   private static void handleAction(Entity entity, Entity[] others, int count, boolean held) {
      Entity.interactWith(entity, others, count, held, false, -1);
   }

   static void updateStart(Entity entity) {
      // A linked unit with a valid level value becomes the current skill and is marked by
      // markDirty. The player then enters phase 7, or restarts the skill mode and animation when
      // already in it, and the skill's slide speed is set.
      Entity spawner = Entity.findLinkedUnit(entity);
      if (spawner != null) {
         int skill = GameLogic.getLevelValue(spawner);
         if (skill >= 0) {
            markDirty(spawner);
            setTargetMode(skill);
         }
      }

      if (Entity.phase != 7) {
         Entity.assignTo(7, entity);
      } else {
         resetSkillMode();
         releaseSlotRange(entity.view);
      }

      updateSkill(entity);
   }

   /**
    * For a slot of mode 1, sets the slide speed so the skill covers distance entry 14+step over
    * one play of the animation. scrollY is the deceleration that updateCharging applies in phase
    * 7. Example: distance 48 and total duration 5 give 786432 / 500 = 1572, so scrollX is 1572000
    * (about 96 px/s) and scrollY is 786432 / 250000 * 1000 = 3000. Other modes stop the slide.
    */
   private static void updateSkill(Entity entity) {
      if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][11 + Entity.currentMode] == 1) {
         int step = 0;
         if (GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][10] > 0) {
            step = Entity.variant;
         }

         short distance = GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][14 + step];
         int duration = entity.view.getTotalDuration() * 1000 / 10;
         Entity.scrollX = (distance << 14) / duration * 1000;
         Entity.scrollY = (distance << 14) / (duration * duration) * 1000;
         return;
      }
      Entity.scrollX = 0;
      Entity.scrollY = 0;
   }

   static void changeState(int newPhase, int mode, Entity entity) {
      // Nothing happens unless the phase changes. Exit actions run with the old phase, then phase
      // and mode are replaced, then entry actions run, and the animation always restarts last.
      if (Entity.phase != newPhase) {
         switch (Entity.phase) {
            case 1:
               // Phase 1 into 2, and phase 2 into 3, keep their counters, so a run keeps its step
               // count. Phase 1 stops its timer only when it goes anywhere but phase 2.
               if (newPhase != 2) {
                  clearCounters();
                  stopTimer();
               }
               break;
            case 2:
               if (newPhase != 3) {
                  clearCounters();
               }
               break;
            case 3:
               clearCounters();
               break;
            case 7:
               leaveSkillState(entity);
               break;
            case 13:
               cacheTarget();
               break;
            case 18:
               clearCounters();
               break;
            default:
               break;
         }

         int previous = Entity.phase;
         Entity.phase = newPhase;
         Entity.currentMode = mode;
         switch (Entity.phase) {
            case 0:
            case 19:
            case 23:
               clearCounters();
               break;
            case 1:
               // Coming back to phase 1 from phase 3 reloads scrollX from the current step instead
               // of saving the cursor.
               if (previous == 3) {
                  resetStepCount();
                  break;
               }
               Entity.saveCursor(entity);
               break;
            case 2:
               restartTimer();
               break;
            case 6:
               beginCountdown();
               break;
            case 7:
               resetSkillMode();
               break;
            case 14:
               Entity.setMenuState(0);
               break;
            default:
               break;
         }

         releaseSlotRange(entity.view);
      }
   }

   static void switchToState(int state, Entity entity) {
      Entity.setMode(state, entity, true);
   }

   /**
    * Resets menuState and puts the cursor on the camera target. Plain facings replace
    * Entity.facing. Diagonals (1290 is 258|1032, 4370 is 258|4112, 17420 is 16388|1032, 20500 is
    * 16388|4112) keep the facing if it shares a bit; otherwise they call applyCurrentDirection.
    * Any facing with 1032 sets flipped, and any with 4112 clears it.
    */
   static void setCurrentSkill(int direction) {
      Entity.menuState = 0;
      Entity.cursorX = GameScreen.cameraTarget.view.posX;
      Entity.cursorY = GameScreen.cameraTarget.view.posY;
      if (direction != 1290 && direction != 4370 && direction != 17420 && direction != 20500) {
         Entity.facing = direction;
      } else if ((Entity.facing & direction) == 0) {
         GameLogic.applyCurrentDirection();
      }

      Entity.lastFacing = direction;
      if (Entity.lastFacing == 1032 || Entity.lastFacing == 1290 || Entity.lastFacing == 17420) {
         Entity.flipped = true;
      } else if (Entity.lastFacing == 4112 || Entity.lastFacing == 4370 || Entity.lastFacing == 20500) {
         Entity.flipped = false;
      }
   }

   private static void updateCursor() {
      int distance = 0;
      if (Entity.menuState > 0) {
         // The cursor offset is levelSteps of the previous step, in 24-pixel cells and fixed
         // point. Step 0 puts the cursor on the camera target.
         distance = (Entity.levelSteps[Entity.menuState - 1] << 14) * 24;
      }

      // 258 offsets +Y, 16388 offsets -Y, 1032 offsets +X and 4112 offsets -X. A diagonal facing
      // leaves the cursor where it was.
      switch (Entity.facing) {
         case 258:
            Entity.cursorY = GameScreen.cameraTarget.view.posY + distance;
            Entity.cursorX = GameScreen.cameraTarget.view.posX;
            return;
         case 1032:
            Entity.cursorY = GameScreen.cameraTarget.view.posY;
            Entity.cursorX = GameScreen.cameraTarget.view.posX + distance;
            return;
         case 4112:
            Entity.cursorY = GameScreen.cameraTarget.view.posY;
            Entity.cursorX = GameScreen.cameraTarget.view.posX - distance;
            break;
         case 16388:
            Entity.cursorY = GameScreen.cameraTarget.view.posY - distance;
            Entity.cursorX = GameScreen.cameraTarget.view.posX;
            return;
         default:
            break;
      }
   }

   /**
    * Frame numbers run through tileSet[0] first and then tileSet[1]. Example: with 10 sequences in
    * the first set, frame 12 becomes sequence 2 of the second set.
    */
   static void setSpriteFrame(Entity entity, int frame, int repeat) {
      int firstCount = Entity.tileSet[0].animFrameCount.length;
      if (frame < firstCount) {
         entity.view.map = Entity.tileSet[0];
      } else {
         entity.view.map = Entity.tileSet[1];
         frame -= firstCount;
      }

      entity.view.setSequenceRepeat(frame, repeat);
   }

   static void releaseSlotRange(AnimatedTile tile) {
      Entity.updateSprite(tile, -1);
   }

   private static void clearCounters() {
      Entity.menuState = 0;
      Entity.scrollX = 0;
      Entity.scrollY = 0;
   }

   static void resetStepCount() {
      Entity.scrollX = Entity.cooldowns[Entity.menuState] << 14;
   }

   static void updateCharging(Entity entity) {
      int delta = (int) GameScreen.frameDelta;
      switch (Entity.phase) {
         case 1:
         case 2:
            // In phases 1 and 2, menuState advances once the player has moved far enough from the
            // cursor on either axis. The fixed-point pixel distance divided by 24 is compared with
            // levelSteps in fixed point. Reaching step 2 in phase 1 moves the player to phase 2.
            if (Entity.menuState < 3 && (GameEngine.absValue(Entity.cursorX - entity.view.posX) / 24 >= Entity.levelSteps[Entity.menuState] << 14
                  || GameEngine.absValue(Entity.cursorY - entity.view.posY) / 24 >= Entity.levelSteps[Entity.menuState] << 14)) {
               ++Entity.menuState;
               resetStepCount();
               if (Entity.phase == 1 && Entity.menuState == 2) {
                  Entity.assignTo(2, entity);
                  return;
               }
            }
            break;
         case 3:
            // Phase 3 runs scrollX down at 480 px/s (7864320 is 480 << 14), clamped at 0.
            // menuState drops one step per frame while scrollX is below the current step's
            // cooldown.
            Entity.scrollX -= 7864320 * delta / 1000;
            if (Entity.scrollX < 0) {
               Entity.scrollX = 0;
            }

            if (Entity.cooldowns[Entity.menuState] << 14 > Entity.scrollX && Entity.menuState > 0) {
               --Entity.menuState;
               return;
            }
            break;
         case 7:
            // Phase 7 decelerates by scrollY per second.
            Entity.scrollX -= Entity.scrollY * delta / 1000;
            if (Entity.scrollX <= 0) {
               Entity.scrollX = 0;
               return;
            }
            break;
         case 13:
            // Phase 13 decays scrollX at 384 px/s (6291456 is 384 << 14), but only in modes 0, 1
            // and 3 (mask 11).
            if ((11 & 1 << Entity.currentMode) != 0) {
               Entity.scrollX -= 6291456 * delta / 1000;
               if (Entity.scrollX < 0) {
                  Entity.scrollX = 0;
               }
            }
            break;
         default:
            break;
      }
   }

   private static void endGame() {
      GameController.pauseAllTimers();
      GameScreen.playScene(8, true);
   }

   static void applySkill(Entity entity, Entity attacker, int damage, int direction, int hitType, int hitKind) {
      // Hits count only when more than 1000 ms have passed on idleTicks, which the hit paths
      // restart.
      boolean vulnerable = GameEngine.getTimerElapsed(Entity.idleTicks) > 1000;
      if ((Entity.stateFlags & 32) != 0) {
         // Bit 32 takes 20 percent off, rounded down. Example: 50 becomes 40 and 7 becomes 6.
         damage -= 20 * damage / 100;
      }

      if (vulnerable) {
         boolean guarded = false;
         boolean zeroDamage = false;
         // A hit coming from the direction opposite the facing is guarded in phases 0, 3, 13, 14,
         // 18, 19 and 23 (mask 0x8c6009). A guarded hit of kind 1 still passes through with zero
         // damage; any other guarded hit is dropped.
         if (direction == GameEngine.getOppositeDirection(Entity.facing) && (0x8c6009 & 1 << Entity.phase) != 0) {
            guarded = true;
            GameController.playSound(14);
            if (Entity.phase == 0 || Entity.phase == 3) {
               Entity.assignTo(23, GameScreen.cameraTarget);
            }

            if (hitKind == 1) {
               zeroDamage = true;
               damage = 0;
            }
         }

         if (!guarded || zeroDamage) {
            Entity.defaultFacing = Entity.facing;
            tryCastSkill(entity, attacker, damage, direction, hitKind, guarded);
         }
      }
   }

   private static void setTimerFrom(Entity entity, Entity attacker, int facing) {
      // Sets the knockback slide to 37 px over one play of the animation and records the hit
      // direction as defaultFacing.
      Entity.scrollX = (37 << 14) / (entity.view.getTotalDuration() * 1000 / 10) * 1000;
      Entity.defaultFacing = facing;
   }

   static void renderAll(Entity entity, Graphics graphics) {
      // Projectiles are drawn first, so the entity paints over them.
      drawProjectiles(graphics);
      entity.view.paint(graphics);
   }

   static void updateMode(Entity entity, Entity[] others, int count) {
      // The first mask selects the direction keys for movement. The second call's result is not
      // kept.
      int direction = GameLogic.getDirectionMask(GameScreen.heldKeys & 63390);
      GameLogic.getDirectionMask(GameScreen.pressedKeys & 63390);
      // hoverIndex is looked up once when the path ahead is blocked and reset to -1 when it is
      // not.
      if (GameEngine.isBlockedInDirection(entity.view.getPosX(), entity.view.getPosY(), Entity.facing, 0, 0, 0, 0)) {
         if (Entity.hoverIndex < 0) {
            Entity.hoverIndex = GameEngine.findHitZone(entity.view);
         }
      } else {
         Entity.hoverIndex = -1;
      }

      switch (Entity.phase) {
         case 0:
            runAction(entity, others, count, direction);
            return;
         case 1:
            handleMode(entity, direction);
            return;
         case 2:
            handleWaitInput(entity, direction);
            return;
         case 7:
            handleIdleInput(entity, others, count);
            return;
         case 13:
            GameLogic.processInput(entity);
            return;
         case 14:
            GameLogic.clampToBorder(entity);
            return;
         case 19:
            runAction(entity, others, count, direction);
            GameLogic.handleStateNineteen(entity);
            return;
         case 23:
            runAction(entity, others, count, direction);
            GameLogic.handleStateTwentyThree(entity);
            return;
         default:
            updateProjectilesByPhase(entity, others, count);
            return;
      }
   }

   private static void runAction(Entity entity, Entity[] others, int count, int direction) {
      if (GameLogic.handleAction(entity, others, count, direction) && direction != 0) {
         Entity.assignTo(1, entity);
      }
   }

   /**
    * In phase 1, releasing all directions returns the player to phase 0, and a new direction turns
    * the player and restarts the animation. While paused, the cursor follows the player and
    * alignCursor may add a slide bit.
    */
   private static void handleMode(Entity entity, int direction) {
      if (direction == 0) {
         Entity.assignTo(0, entity);
      } else if (Entity.lastFacing != direction) {
         setCurrentSkill(direction);
         releaseSlotRange(entity.view);
      }

      if (Entity.paused) {
         Entity.cursorX = entity.view.posX;
         Entity.cursorY = entity.view.posY;
         alignCursor(entity);
      }
   }

   /**
    * Checks the two cells just past the hit box edge that goes with lastFacing, at its two
    * corners. When exactly one of them is flagged with baseTicks, the perpendicular direction is
    * OR-ed into lastFacing so the player slides around the corner. When both or neither are
    * flagged, lastFacing stays unchanged.
    */
   private static void alignCursor(Entity entity) {
      int left = entity.view.getPosX() - Entity.offsetX;
      int top = entity.view.getPosY() - Entity.offsetY;
      int right = left + Entity.hitWidth;
      int bottom = top + Entity.hitHeight;
      switch (Entity.lastFacing) {
         case 258: {
            boolean firstHit = GameEngine.isCellFlaggedGlobal(left, top - 1, Entity.baseTicks);
            boolean secondHit = GameEngine.isCellFlaggedGlobal(right - 1, top - 1, Entity.baseTicks);
            if (firstHit && !secondHit) {
               Entity.lastFacing |= 4112;
               return;
            }
            if (secondHit && !firstHit) {
               Entity.lastFacing |= 1032;
               return;
            }
            break;
         }
         case 1032: {
            boolean firstHit = GameEngine.isCellFlaggedGlobal(left - 1, top, Entity.baseTicks);
            boolean secondHit = GameEngine.isCellFlaggedGlobal(left - 1, bottom - 1, Entity.baseTicks);
            if (firstHit && !secondHit) {
               Entity.lastFacing |= 16388;
               return;
            }
            if (secondHit && !firstHit) {
               Entity.lastFacing |= 258;
               return;
            }
            break;
         }
         case 4112: {
            boolean firstHit = GameEngine.isCellFlaggedGlobal(right, top, Entity.baseTicks);
            boolean secondHit = GameEngine.isCellFlaggedGlobal(right, bottom - 1, Entity.baseTicks);
            if (firstHit && !secondHit) {
               Entity.lastFacing |= 16388;
               return;
            }
            if (secondHit && !firstHit) {
               Entity.lastFacing |= 258;
               return;
            }
            break;
         }
         case 16388: {
            boolean firstHit = GameEngine.isCellFlaggedGlobal(left, bottom, Entity.baseTicks);
            boolean secondHit = GameEngine.isCellFlaggedGlobal(right - 1, bottom, Entity.baseTicks);
            if (firstHit && !secondHit) {
               Entity.lastFacing |= 4112;
               return;
            }
            if (secondHit && !firstHit) {
               Entity.lastFacing |= 1032;
            }
            break;
         }
         default:
            break;
      }
   }

   private static void handleWaitInput(Entity entity, int direction) {
      moveOrStop(entity, direction);
   }

   private static void tryCastSkill(Entity entity, Entity attacker, int damage, int direction, int hitKind, boolean guarded) {
      // Applies a hit to the player in most live phases. Health (stat 0) is lowered first. Death,
      // or any damage in phase 26, moves to phase 6. Otherwise hitKind picks the reaction mode,
      // and the player enters phase 13, except for kind 3, which goes to phase 26.
      Entity.lastY = 0;
      switch (Entity.phase) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 7:
         case 11:
         case 19:
         case 20:
         case 23:
         case 24:
         case 26: {
            GameLogic.addStat(entity, 0, -damage << 14);
            if (Entity.phase == 26 && damage > 0) {
               Entity.assignTo(6, entity);
            } else if (GameLogic.getStatByIndex(entity, 0) <= 0) {
               Entity.assignTo(6, entity);
            } else if (hitKind == 1) {
               if (guarded) {
                  Entity.currentMode = 3;
               } else {
                  Entity.currentMode = 0;
               }
            } else if (hitKind == 2) {
               Entity.currentMode = 1;
               Entity.lastY = 0;
            } else if (hitKind == 3) {
               Entity.assignTo(26, entity);
               GameController.markTimerActive(Entity.idleTicks);
            } else {
               Entity.currentMode = 2;
            }

            if (Entity.phase != 6 && Entity.phase != 26) {
               checkInterrupt(entity, attacker, GameScreen.spawnList, GameScreen.activeCount);
               Entity.assignTo(13, entity);
               // Modes 0, 1 and 3 (mask 11) also get a knockback slide; mode 2 does not.
               if ((11 & 1 << Entity.currentMode) != 0) {
                  setTimerFrom(entity, attacker, direction);
               }

               GameController.markTimerActive(Entity.idleTicks);
            }

            if (damage > 0 && GameLogic.getStatByIndex(entity, 0) > 0) {
               GameController.playSound(4);
            }
            break;
         }
         default:
            break;
      }
   }

   public static void resetGrids() {
      Entity.gridWidth = 0;
      Entity.objectGrid = null;
      Entity.secondaryGrid = null;
   }

   static void allocGrids() {
      // Each cell index up to gridWidth gets 10 slots in both grids. Call this after gridWidth is
      // set; resetGrids zeroes it and drops both grids.
      Entity.objectGrid = new Entity[Entity.gridWidth][10];
      Entity.secondaryGrid = new Entity[Entity.gridWidth][10];
   }

   private static void clearCell(Entity entity) {
      // Empties the cell in attrs[12] of both grids. Type-5 occupants of the object grid are first
      // reset by markReady so they can be hit again.
      for (int index = Entity.objectGrid[entity.attrs[12]].length - 1; index >= 0; index--) {
         if (Entity.objectGrid[entity.attrs[12]][index] != null) {
            if (Entity.objectGrid[entity.attrs[12]][index].type == 5) {
               markReady(Entity.objectGrid[entity.attrs[12]][index]);
            }

            Entity.objectGrid[entity.attrs[12]][index] = null;
         }
      }

      for (int index = Entity.secondaryGrid[entity.attrs[12]].length - 1; index >= 0; index--) {
         Entity.secondaryGrid[entity.attrs[12]][index] = null;
      }
   }

   public static void updateHits(Entity entity, Entity[] others, int skill, int hitKind, int count) {
      if (skill == 9) {
         // Skill 9 spawns a projectile instead of a melee check, and only while fewer than 8 are
         // live, which guarantees the slot search ends on a free slot.
         if (Entity.liveProjectiles < 8) {
            // Each projectile uses three slots: x, y and direction (-1 or 1).
            int slot = 0;
            while (Entity.projectileSlots[slot + 1] != -1) {
               slot += 3;
            }
            Entity.liveProjectiles++;
            Entity.projectileSlots[slot] = entity.view.posX;
            Entity.projectileSlots[slot + 1] = entity.view.posY;
            // A shooter facing 4112 fires with +1; any other facing fires with -1.
            if (entity.attrs[6] != 4112) {
               Entity.projectileSlots[slot + 2] = -1;
               return;
            }
            Entity.projectileSlots[slot + 2] = 1;
         }
      } else {
         applySkillHit(entity, others, skill, hitKind, count, true);
      }
   }

   /**
    * A projectile slot is free when its y entry is -1. liveProjectiles must equal the number of
    * live slots, so every freeing path decrements it exactly once.
    */
   public static void updateProjectiles() {
      // While an alert is active, every live projectile is cleared at once.
      if (Entity.alertTriggered) {
         for (int index = 0; index < 8; index++) {
            int slot = index * 3;
            if (Entity.projectileSlots[slot + 1] != -1) {
               Entity.projectileSlots[slot + 1] = -1;
               --Entity.liveProjectiles;
            }
         }
         return;
      }

      if (Entity.liveProjectiles == 0) {
         return;
      }

      for (int index = 0; index < 8; index++) {
         int slot = index * 3;
         if (Entity.projectileSlots[slot + 1] != -1) {
            // Only projectiles within 480 px of the camera target's x are kept. Each one tests a
            // 98 by 10 box, 34 px ahead in its travel direction and 47 px above it, against the
            // target's bounds.
            if (Entity.projectileSlots[slot] >= GameScreen.cameraTarget.view.posX - 7864320 && Entity.projectileSlots[slot] <= GameScreen.cameraTarget.view.posX + 7864320) {
               int[] bounds = GameLogic.getBounds(GameScreen.cameraTarget);
               if (GameEngine.isBlockedPoint((Entity.projectileSlots[slot] >> 14) + Entity.projectileSlots[slot + 2] * 34, (Entity.projectileSlots[slot + 1] >> 14) - 47, 98, 10,
                     bounds[0], bounds[1], bounds[2], bounds[3])) {
                  // Both branches give 4112 for a projectile travelling +1 and 1032 for one
                  // travelling -1, whatever the player's facing.
                  int direction = 1032;
                  if (Entity.facing == 4112) {
                     if (Entity.projectileSlots[slot + 2] == 1) {
                        direction = 4112;
                     }
                  } else if (Entity.projectileSlots[slot + 2] == 1) {
                     direction = 4112;
                  }

                  // A hit deals 12 damage of hit type 0 and kind 2, and frees the slot.
                  applySkill(GameScreen.cameraTarget, null, 12, direction, 0, 2);
                  Entity.projectileSlots[slot + 1] = -1;
                  --Entity.liveProjectiles;
               } else {
                  // A miss moves the projectile 40 px per call (655360 is 40 << 14).
                  Entity.projectileSlots[slot] += Entity.projectileSlots[slot + 2] * 655360;
               }
            } else {
               Entity.projectileSlots[slot + 1] = -1;
               --Entity.liveProjectiles;
            }
         }
      }
   }

   private static void drawProjectiles(Graphics graphics) {
      if (Entity.liveProjectiles == 0) {
         return;
      }

      for (int index = 0; index < 8; index++) {
         int slot = index * 3;
         if (Entity.projectileSlots[slot + 1] != -1) {
            int screenX = Entity.projectileSlots[slot] - GameScreen.cameraX;
            // Camera y is cut to whole pixels before subtracting, so projectiles do not shimmer
            // against the map. Frame 62 is drawn flipped for projectiles moving -1.
            int screenY = Entity.projectileSlots[slot + 1] - ((GameScreen.cameraY >> 14) - 0 << 14);
            GameScreen.spriteSets[Entity.overlayWidth].paintFrame(graphics, 62, screenX >> 14, screenY >> 14, Entity.projectileSlots[slot + 2] == -1 ? 1 : 0);
         }
      }
   }

   private static void applySkillHit(Entity entity, Entity[] others, int skill, int hitKind, int count, boolean flag) {
      Entity.checkCollisions(entity, entity.view, others, skill, hitKind, count, flag);
   }

   /**
    * Sends every rocketList unit to attack and sets lastIndex to 1, so updateEntity keeps
    * requesting attacks. calmAll undoes both, resetting each unit with markReady.
    */
   private static void alertAll() {
      for (int index = 0; index < GameScreen.rocketList.length; index++) {
         requestAttack(GameScreen.rocketList[index], false);
      }

      Entity.lastIndex = 1;
   }

   static void calmAll() {
      for (int index = 0; index < GameScreen.rocketList.length; index++) {
         markReady(GameScreen.rocketList[index]);
      }

      Entity.lastIndex = 0;
   }

   /**
    * Moves every active occupant of this unit's secondary grid cell by the same fixed-point delta,
    * checking each move for room.
    */
   static void moveCellObjects(Entity entity, int dx, int dy) {
      int cell = entity.attrs[12];
      for (int index = Entity.secondaryGrid[cell].length - 1; index >= 0; index--) {
         if (Entity.secondaryGrid[cell][index] != null && GameLogic.isActiveAndAble(Entity.secondaryGrid[cell][index])) {
            moveBy(Entity.secondaryGrid[cell][index], dx, dy);
         }
      }
   }

   /**
    * Hits every type-5 entity for 100 damage of kind 2 from the camera target. It then zeroes the
    * camera target's attrs[15] and restores half of attrs[17] into attrs[13], capped at attrs[17].
    * Example: 70 plus 50 is 120, capped to 100.
    */
   static void damageAll(Entity[] entities, int count) {
      for (int index = 0; index < count; index++) {
         if (entities[index] != null && entities[index].type == 5) {
            applyDamage(entities[index], 100, GameScreen.cameraTarget, 0, 2, Entity.facing);
         }
      }

      GameScreen.cameraTarget.attrs[15] = 0;
      GameScreen.cameraTarget.attrs[13] += GameScreen.cameraTarget.attrs[17] >> 1;
      if (GameScreen.cameraTarget.attrs[13] >= GameScreen.cameraTarget.attrs[17]) {
         GameScreen.cameraTarget.attrs[13] = GameScreen.cameraTarget.attrs[17];
      }
   }

   /**
    * Sets each entity's attrs[8] to 2 and restarts its sequence attrs[6] with repeat -1.
    */
   static void resetAll(Entity[] entities) {
      for (int index = 0; index < entities.length; index++) {
         Entity entity = entities[index];
         entity.attrs[8] = 2;
         entity.view.setSequenceRepeat(entity.attrs[6], -1);
      }
   }

   static void resetObject(Entity entity) {
      GameLogic.applyAction(0, entity);
   }

   static void paintTile(Graphics graphics, AnimatedTile tile) {
      tile.paint(graphics);
   }

   static void paintDecor(Graphics graphics, AnimatedTile tile, int[] params) {
      // Drawn only while active (params[0] is 1) and params[1] is negative. Optional palette
      // overrides come from params[8] and params[7] when they are not -1.
      if (params[0] == 1 && params[1] < 0) {
         if (params[8] > -1) {
            tile.map.setPalette(params[8]);
         }

         if (params[7] > -1) {
            tile.map.palette = params[7];
         }

         tile.paint(graphics);
      }
   }

   static void updateDecor(Entity entity) {
      // A kind-1 decor object is reset once it leaves the screen. While its start delay timer in
      // attrs[1] runs it does not animate; when the delay expires the timer is cleared. The
      // lifetime timer in attrs[5] resets the object when it expires.
      if (entity.attrs[0] == 1) {
         if (!GameEngine.isSpriteOnScreen(entity.view)) {
            Entity.resetObject(entity);
         } else if (entity.attrs[1] >= 0) {
            int delay = entity.attrs[2];
            if (GameEngine.tryTimerExpire(entity.attrs[1], delay)) {
               GameController.markTimerCleared(entity.attrs[1]);
               entity.attrs[1] = -1;
            }
         } else {
            entity.view.updateFrame();
         }

         if (entity.attrs[5] >= 0) {
            int lifetime = entity.attrs[4];
            if (GameEngine.tryTimerExpire(entity.attrs[5], lifetime)) {
               Entity.resetObject(entity);
            }
         }
      }
   }

   static void linkTrigger(Entity entity, Entity source) {
      // Clears the link and then copies the source's attrs[20]. With no source the link stays -1.
      if (entity.attrs[10] >= 0) {
         entity.attrs[10] = -1;
      }

      if (source != null) {
         entity.attrs[10] = source.attrs[20];
      }
   }

   static void setAllVisible(Entity[] entities, boolean visible) {
      for (int index = 0; index < entities.length; index++) {
         entities[index].release(visible);
      }
   }

   static void refreshAll(Entity[] entities) {
      for (int index = 0; index < entities.length; index++) {
         // Swaps the sprite id in attrs[5] for its index in sprite set 33.
         entities[index].attrs[5] = GameEngine.indexOfSpriteById(33, entities[index].attrs[5]);
      }
   }

   static void updateSwitch(Entity entity) {
      entity.view.updateFrame();
      int counterIndex = entity.attrs[5];
      // A non-negative attrs[5] names a dropList counter that this switch feeds through countMatch
      // each frame.
      if (counterIndex >= 0) {
         countMatch(GameScreen.dropList[counterIndex], entity);
      }
   }

   static void setCount(Entity entity, int value) {
      entity.attrs[5] = value;
   }

   static void signalGroup(Entity entity, int code) {
      // Signals the rocketList units from attrs[16], attrs[5] of them.
      int first = entity.attrs[16];
      int end = first + entity.attrs[5];
      for (int index = first; index < end; index++) {
         handleCode(GameScreen.rocketList[index], code);
      }
   }

   static void spawnWave(Entity entity) {
      // Forces the spawner active and spawns at its own position, but only while both the live
      // count (attrs[13] below attrs[5]) and the total spawned (attrs[14] below attrs[4]) are
      // under their limits.
      if (entity.attrs[13] < entity.attrs[5] && entity.attrs[14] < entity.attrs[4]) {
         entity.attrs[0] = 1;
         scanTiles(entity.attrs, entity.view.getPosX(), entity.view.getPosY());
      }
   }

   static void forceSpawn(Entity entity) {
      // Spawning in checkTileCollision accepts attrs[18] of 1 in place of the player being inside.
      entity.attrs[18] = 1;
   }

   private static void checkTileCollision(int[] params, int x, int y) {
      int playerX = GameScreen.cameraTarget.view.getPosX() - 12;
      boolean inside = GameEngine.isBlockedPoint(playerX, GameScreen.cameraTarget.view.getPosY() - 12, 24, 24, x, y, params[2], params[3]);
      boolean inactive = params[1] == 0;
      // The player's 24-pixel box must be inside the area and past the middle of a 480-pixel span
      // starting at x, with spawns left. Example: x 1000 and playerX 1230 give 230 >= 1480-1254 =
      // 226, so the check passes.
      if (inside && playerX - x >= x + 480 - (playerX + 24) && params[14] < params[4]) {
         Entity.debugMode = true;
      }

      // Queues a camera area at least 480 px wide, or the area's own width when wider, unless a
      // unit is already framing (Entity.verbose).
      if (inside && Entity.debugMode && !Entity.verbose) {
         if (params[2] <= 480) {
            GameScreen.queueEvent(x, GameScreen.cameraY >> 14, 480, 360, 1, GameScreen.mapOffsetY, true);
         } else {
            GameScreen.queueEvent(x, GameScreen.cameraY >> 14, params[2], 360, 1, GameScreen.mapOffsetY, true);
         }
      }

      // Spawning also needs the live and total limits unmet and no alert running (lastIndex 0). It
      // happens each time the interval timer params[17] expires after params[6].
      if ((!inactive && inside && Entity.debugMode || params[18] == 1) && params[13] < params[5] && params[14] < params[4] && Entity.lastIndex == 0) {
         int interval = params[6];
         if (GameEngine.tryTimerExpire(params[17], interval)) {
            scanTiles(params, x, y);
         }
      }
   }

   /**
    * Tries the spawner's group of rocketList units in order, spawning each one that is
    * transforming, gets placed at random and has its event triggered. It stops after params[7]
    * spawns in this call, or once the live cap params[5] or total cap params[4] is reached.
    */
   private static void scanTiles(int[] params, int x, int y) {
      int first = params[16];
      int remaining = params[7];
      int end = first + params[5];

      for (int index = first; index < end; index++) {
         if (GameLogic.isTransforming(GameScreen.rocketList[index]) && GameLogic.spawnRandomly(params, x, y, GameScreen.rocketList[index])
               && GameLogic.isEventTriggered(GameScreen.rocketList[index])) {
            GameScreen.drawObjectSprite(GameScreen.rocketList[index], 0);
            ++params[13];
            ++params[14];
            if (--remaining <= 0 || params[13] >= params[5] || params[14] >= params[4]) {
               return;
            }
         }
      }
   }

   private static void finishStep(Entity entity) {
      // Called when a spawned unit dies: the live count drops and the kill count rises. Once kills
      // reach params[4] the wave completes, debugMode is cleared and the section counts as
      // cleared.
      entity.attrs[13]--;
      entity.attrs[15]++;
      if (entity.attrs[15] >= entity.attrs[4]) {
         completeWave(entity.attrs);
         Entity.debugMode = false;
         GameStateMachine.onSectionCleared();
      }
   }

   private static void completeWave(int[] params) {
      // A flag in params[11] is set once. The first completion also returns the camera target to
      // phase 0 before phase 19.
      if (params[11] >= 0) {
         if (!GameEngine.isTableFlagSet(params[11])) {
            Entity.assignTo(0, GameScreen.cameraTarget);
         }

         GameEngine.setFlag(params[11]);
      }

      Entity.assignTo(19, GameScreen.cameraTarget);
   }

   static void updateTrigger(int type, int[] params, int x, int y, int extra) {
      // Inactive triggers (params[0] not 1) are skipped, and the type selects the check.
      if (params[0] == 1) {
         switch (type) {
            case 22:
               checkSwitch(params, x, y);
               return;
            case 23:
               checkTimedEvent(params);
               return;
            case 24:
               checkExit(params, x, y);
               return;
            case 26:
               checkScript(params);
               return;
            case 29:
               checkTileCollision(params, x, y);
               return;
            case 30:
               checkDoor(params, x, y);
               return;
            case 31:
               checkZone(params, x, y);
               return;
            case 32:
               checkVariable(params);
               return;
            case 33:
               checkCounter(params);
               break;
            default:
               break;
         }
      }
   }

   static void startBlink(int[] params) {
      // Blinking needs params[7] set to 1. It starts or reuses the timer in params[11] and begins
      // in the off state.
      if (params[7] == 1) {
         if (params[11] < 0) {
            params[11] = GameEngine.getTimerSlot();
         }

         GameController.markTimerActive(params[11]);
         params[12] = 0;
      }
   }

   private static void checkSwitch(int[] params, int x, int y) {
      boolean inside = GameEngine.isBlockedPoint(GameScreen.cameraTarget.view.getPosX() - 12, GameScreen.cameraTarget.view.getPosY() - 12, 24, 24, x, y, params[2], params[3]);
      boolean wasOutside = params[1] == 0;
      // Fires the dialog only on entry, only while finishStep is negative, and uses one of the
      // params[4] uses when that is positive. When the last use is spent the switch turns off.
      if (Entity.finishStep < 0 && wasOutside && inside) {
         GameLogic.showPendingDialog(params[5]);
         if (params[4] > 0) {
            params[4]--;
            if (params[4] == 0) {
               params[0] = 0;
            }
         }
      }

      params[1] = inside ? 1 : 0;
      // The blink state toggles each time 120 ms pass on the timer.
      if (params[0] == 1 && params[7] == 1 && GameEngine.tryTimerExpire(params[11], 120)) {
         GameController.markTimerActive(params[11]);
         params[12] = params[12] == 0 ? 1 : 0;
      }
   }

   static void drawBlink(Graphics graphics, int[] params, int x, int y) {
      if (params[0] == 1 && params[7] == 1 && params[12] == 1) {
         graphics.setColor(params[8], params[9], params[10]);
         GraphicsUtils.fillRect(graphics, x, y, params[2], params[3]);
      }
   }

   private static void checkTimedEvent(int[] params) {
      // Fires once, only while the game is not paused: the trigger turns off, its timer is
      // released, and the dialog shows if one is set.
      if (GameScreen.pauseState == 0 && GameEngine.tryTimerExpire(params[7], params[8])) {
         params[0] = 0;
         resetTimedEvent(params);
         if (params[3] >= 0) {
            GameLogic.showPendingDialog(params[3]);
         }
      }
   }

   static void pauseTriggers(Entity[] entities) {
      for (int index = 0; index < entities.length; index++) {
         if (entities[index].type == 23) {
            pauseTrigger(entities[index].attrs);
         }
      }
   }

   private static void pauseTrigger(int[] params) {
      GameController.pauseTimer(params[7]);
   }

   static void resumeTriggers(Entity[] entities) {
      for (int index = 0; index < entities.length; index++) {
         if (entities[index].type == 23) {
            resumeTrigger(entities[index].attrs);
         }
      }
   }

   private static void resumeTrigger(int[] params) {
      GameController.resumeTimer(params[7]);
   }

   /**
    * An active trigger gets a new timer of params[1] seconds plus nextRandom() % params[2] ms.
    * Example: 3 and 500 give 3000 plus the remainder. An inactive trigger releases its timer.
    */
   static void resetTimedEvent(int[] params) {
      if (params[0] == 1) {
         params[7] = GameEngine.getTimerSlot();
         params[8] = params[1] * 1000;
         if (params[2] > 0) {
            params[8] += GameEngine.nextRandom() % params[2];
         }
         return;
      }

      if (params[7] != -1) {
         GameController.markTimerCleared(params[7]);
         params[7] = -1;
      }
   }

   private static void checkExit(int[] params, int x, int y) {
      boolean inside = GameEngine.isBlockedPoint(GameScreen.cameraTarget.view.getPosX() - 12, GameScreen.cameraTarget.view.getPosY() - 12, 24, 24,
            x + params[5], y + params[6], params[7], params[8]);
      // Acts only on entering the offset rectangle. It saves checkpoint params[4], then either
      // activates link params[12] (mode 2 when params[14] is set) or, with no link and no
      // params[14], finishes the level. Next level 99 finishes without continuing.
      if (params[1] == 0 && inside) {
         GameStateMachine.setCheckpoint(params[4]);
         if (params[12] >= 0) {
            int linkMode = params[14] >= 0 ? 2 : 1;
            GameController.activateLink(params[12], linkMode);
         } else {
            Entity.assignTo(0, GameScreen.cameraTarget);
            if (params[14] < 0) {
               int nextLevel = GameEngine.getNextLevel();
               if (nextLevel != 99) {
                  GameScreen.pendingLevel = nextLevel;
                  GameScreen.nextState = 15;
                  if (GameEngine.isFinalStage()) {
                     GameController.finishLevel(false, false);
                  } else {
                     GameController.finishLevel(true, false);
                  }
               } else {
                  GameController.finishLevel(false, false);
               }
            }
         }
      }

      params[1] = inside ? 1 : 0;
   }

   private static void checkScript(int[] params) {
      if (params[0] == 1 && GameScreen.pauseState == 0) {
         boolean run = true;
         // When params[3] is 1 the dialog waits for tryReleaseOrScript to agree; otherwise it
         // shows whenever the game is not paused.
         if (params[3] == 1) {
            run = GameEngine.tryReleaseOrScript(0, -1, params[4], params[5], params[6], 0, params[1]);
         }

         if (run) {
            GameLogic.showPendingDialog(params[1]);
         }
      }
   }

   private static void checkDoor(int[] params, int x, int y) {
      // Opens once, when the camera target overlaps the door: it plays prop params[4]'s sequence
      // params[7] and finishes the level, continuing unless this is the final stage.
      if (params[5] == 1) {
         return;
      }

      if (GameLogic.isRectOverlapping(GameScreen.cameraTarget, x, y, params[2], params[3])) {
         params[5] = 1;
         GameScreen.propList[params[4]].view.setSequenceRepeat(params[7], 0);
         if (GameEngine.isFinalStage()) {
            GameController.finishLevel(false, false);
            return;
         }

         GameController.finishLevel(true, false);
      }
   }

   private static void checkZone(int[] params, int x, int y) {
      boolean inside = GameEngine.isBlockedPoint(GameScreen.cameraTarget.view.getPosX() - 12, GameScreen.cameraTarget.view.getPosY() - 12, 24, 24, x, y, params[2], params[3]);
      boolean wasOutside = params[1] == 0;
      // Shows params[5] on entering and params[7] on leaving. Each of these edges uses one of the
      // positive params[4] uses, and the zone turns off when the uses run out.
      if (wasOutside && inside) {
         GameLogic.showPendingDialog(params[5]);
      } else if (!wasOutside && !inside) {
         GameLogic.showPendingDialog(params[7]);
      }

      if ((wasOutside && inside || !wasOutside && !inside) && params[4] > 0) {
         params[4]--;
         if (params[4] == 0) {
            params[0] = 0;
         }
      }

      params[1] = inside ? 1 : 0;
   }

   private static void checkVariable(int[] params) {
      if (GameEngine.checkObjectiveCompleted(params[3], params[4])) {
         GameLogic.showPendingDialog(params[1]);
         params[0] = 0;
      }
   }

   static void resetCounter(Entity entity) {
      // Adds two attribute slots and zeroes attrs[10] and attrs[11], which checkCounter uses as
      // the match tally and the latched state.
      entity.extendAttrs(2);
      entity.attrs[10] = 0;
      entity.attrs[11] = 0;
   }

   private static void countMatch(Entity counter, Entity source) {
      if (counter.type == 33 && counter.attrs[0] == 1) {
         int mode = counter.attrs[4];
         int slot = counter.attrs[3];
         int value = counter.attrs[5];
         boolean match = false;
         // Mode 0 counts a source whose attrs[slot] equals the value. Mode 1 additionally needs
         // the source's attrs[17] to differ from it. Other modes never count.
         switch (mode) {
            case 0:
               match = source.attrs[slot] == value;
               break;
            case 1:
               match = source.attrs[slot] == value && source.attrs[17] != value;
               break;
            default:
               break;
         }

         if (match) {
            counter.attrs[10]++;
         }
      }
   }

   private static void checkCounter(int[] params) {
      // Compares the tally gathered since the last call with threshold params[6], then zeroes it,
      // so matches only count within one update cycle. Reaching the threshold shows params[1]
      // once, latches params[11], and turns the counter off when params[7] is 1. Dropping below it
      // shows params[8] and unlatches.
      if (params[11] == 0) {
         if (params[10] >= params[6]) {
            if (params[1] >= 0) {
               GameLogic.showPendingDialog(params[1]);
            }

            if (params[7] == 1) {
               params[0] = 0;
            }

            params[11] = 1;
         }
      } else if (params[10] < params[6]) {
         if (params[8] >= 0) {
            GameLogic.showPendingDialog(params[8]);
         }

         params[11] = 0;
      }

      params[10] = 0;
   }

   static void checkMusicZone(int[] params, int x, int y) {
      // While active (params[3] is 1) with mode params[7] equal to 2, the camera target being
      // inside the area selects music params[11].
      if (params[3] == 1 && params[7] == 2
            && GameEngine.isBlockedPoint(GameScreen.cameraTarget.view.getPosX() - 12, GameScreen.cameraTarget.view.getPosY() - 12, 24, 24, x, y, params[4], params[5])) {
         GameScreen.musicId = params[11];
      }
   }

   static void bindSpawner(Entity entity) {
      // For modes 2 and 3, adds one attribute slot and stores in attrs[11] the index of the first
      // dropList entry in the same group. If none matches, attrs[11] keeps its prior value.
      if (entity.attrs[7] == 2) {
         entity.extendAttrs(1);
         for (int index = 0; index < GameScreen.dropList.length; index++) {
            if (GameScreen.dropList[index] != null && GameScreen.dropList[index].group == entity.group) {
               entity.attrs[11] = index;
               return;
            }
         }
         return;
      }

      if (entity.attrs[7] == 3) {
         entity.extendAttrs(1);
         for (int index = 0; index < GameScreen.dropList.length; index++) {
            if (GameScreen.dropList[index] != null && GameScreen.dropList[index].group == entity.group) {
               entity.attrs[11] = index;
               return;
            }
         }
      }
   }
}
