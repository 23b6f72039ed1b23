/*
 * Holds the per-entity combat and movement rules: it builds and resets entity attribute arrays,
 * runs an event-driven state machine kept in attrs[4] with a sub-state in attrs[5], chooses and
 * tests attacks by turning table hit boxes to a facing, and moves the camera target in 14-bit
 * fixed point. State passes between calls through static fields on Entity, chiefly currentItem,
 * facing, phase and selectedTab, and many methods overwrite Entity.currentItem before reading
 * tables. Enemies aim through updateAim, chooseTarget, checkCollision and then checkHitAll without
 * registering hits. The camera target attacks through tryAttack, tryFire, tryFireAt, checkHitAll
 * and registerHit. Movement runs from isLevelComplete through moveActor and moveByDistance to
 * updateSkill.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLogic {
   /**
    * Rebuilds an entity's attribute array from the table row named by stats[0], and leaves
    * Entity.currentItem set to that row. With grow it copies into an array 32 slots longer.
    * Without grow it writes in place and returns the same array, so stats must already hold at
    * least 35 slots, because index 34 is written. Indices 4 and 5 are never touched, so the
    * caller's state survives a reset.
    */
   static int[] initStats(int[] stats, boolean grow) {
      Entity.currentItem = stats[0];
      int[] result = stats;
      if(grow) {
         result = new int[stats.length + 32];
         System.arraycopy(stats, 0, result, 0, stats.length);
      }

      // Integer percentage of attrs[2], truncated. For example, attrs[2] = 150 and table value 33
      // give 150 * 33 / 100 = 49.
      result[27] = result[2] * GameEngine.readTableU16(Entity.currentItem, 10) / 100;
      result[11] = -1;
      result[8] = 0;
      result[12] = -1;
      result[13] = -1;
      result[15] = 0;
      // A table value below 1 is raised to 1, so attrs[3] is always at least 1 after this.
      result[3] = GameEngine.readTableU16(Entity.currentItem, 25);
      if(result[3] < 1) {
         result[3] = 1;
      }

      // attrs[18] and attrs[19] hold one timer between them, which updateAim passes back and
      // forth. It starts in 18, and 19 is -1. attrs[25] gets a second, separate timer slot.
      result[18] = GameEngine.getTimerSlot();
      result[19] = -1;
      result[25] = GameEngine.getTimerSlot();
      result[20] = GameEngine.readTableU16(Entity.currentItem, 20);
      result[21] = 0;
      result[21] |= 1;
      result[22] = result[27] * GameEngine.readTableU16(Entity.currentItem, 11) / 100;
      result[23] = result[27] * GameEngine.readTableU16(Entity.currentItem, 14) / 100;
      result[24] = 0;
      // The initial facing is 1032, the bit that moveByDistance treats as moving toward negative
      // X.
      result[6] = 1032;
      result[28] = 1;
      // attrs[28] ends as 2 when table value 13 is non-negative, and as 1 otherwise.
      if(GameEngine.readTableU16(Entity.currentItem, 13) >= 0) {
         ++result[28];
      }

      result[29] = 0;
      result[30] = 0;
      result[31] = -1;
      result[33] = -1;
      result[34] = -1;
      // attrs[26] is cleared only for a newly grown array, so an in-place reset from
      // transitionState keeps it.
      if(grow) {
         result[26] = -1;
      }

      return result;
   }

   /**
    * Returns the direction index used for an attack frame. Frames whose kind (column 4) is 9
    * always map to 11, and the rest to twice the frame number, so frame 3 gives 6. Sets
    * Entity.currentItem as a side effect.
    */
   static int getDirectionIndex(Entity entity, int frame) {
      Entity.currentItem = entity.attrs[0];
      int index;
      if(GameScreen.spriteFramesB[Entity.currentItem][frame][4] == 9) {
         index = 11;
      } else {
         index = 2 * frame;
      }

      return index;
   }

   /**
    * Reads the signed column 36 of the entity's table row. hasEnoughPower treats a negative result
    * as meaning no level entry.
    */
   static int getLevelValue(Entity entity) {
      Entity.currentItem = entity.attrs[0];
      return GameEngine.readTableS16(Entity.currentItem, 36);
   }

   /**
    * Draws the effect held in view slot at x, y, which are fixed-point coordinates, and advances
    * it one frame. The result is the slot to keep, or -1 once the animation has finished, so
    * callers must store the return value. A slot of -1 passed in draws nothing and returns -1.
    */
   static int drawObject(Entity entity, int slot, int x, int y, Graphics graphics) {
      if(slot > -1) {
         short boxX = GameScreen.frameBoxesB[entity.attrs[0]][0];
         short boxY = GameScreen.frameBoxesB[entity.attrs[0]][1];
         short boxWidth = GameScreen.frameBoxesB[entity.attrs[0]][2];
         short boxHeight = GameScreen.frameBoxesB[entity.attrs[0]][3];
         // positions are fixed-point values with 14 fractional bits
         Entity.views[slot].posX = x + (boxX + GameEngine.absValue(boxWidth >> 1) << 14);
         Entity.views[slot].posY = y + (boxY - GameEngine.absValue(boxHeight >> 1) << 14);
         Entity.views[slot].paint(graphics);
         // Finished is checked after painting, so the last frame is shown once. Setting sequenceId
         // to -1 is what makes findFreeSlot treat the view as free again.
         if(Entity.views[slot].checkFinished()) {
            Entity.views[slot].sequenceId = -1;
            slot = -1;
         } else {
            Entity.views[slot].updateFrame();
         }
      }

      return slot;
   }

   /**
    * Starts a random effect in the first free view and returns its slot, or -1 when all views are
    * busy. The sequence is a random base of 0 or 4 plus an offset by direction. For example, base
    * 4 with direction 1032 gives sequence 7.
    */
   static int spawnEffect(int direction) {
      int slot;
      if((slot = findFreeSlot()) > -1) {
         int sequence = GameEngine.nextRandom() % 2 * 4;
         // The vertical bits are tested first, so a combined mask such as 1290 (1032 | 258) takes
         // the 258 offset of +1.
         if((direction & 258) != 0) {
            ++sequence;
         } else if((direction & 16388) != 0) {
            sequence += 0;
         } else if((direction & 1032) != 0) {
            sequence += 3;
         } else if((direction & 4112) != 0) {
            sequence += 2;
         }

         Entity.views[slot].setSequenceRepeat(sequence, 0);
      }

      return slot;
   }

   /**
    * Linear scan for the first view with a negative sequenceId. A full pool returns -1.
    */
   private static int findFreeSlot() {
      for(int i = 0; i < Entity.views.length; ++i) {
         if(Entity.views[i].sequenceId < 0) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Returns -1 when no target index is set, otherwise the elapsed value of the timer numbered by
    * Entity.target.
    */
   static int getCurrentSelection() {
      int selection = -1;
      if(Entity.target >= 0) {
         selection = GameEngine.getTimerElapsed(Entity.target);
      }

      return selection;
   }

   /**
    * Looks at the two indices after start, modulo 3. For start 2 that is 0 and then 1. It returns
    * the first index whose bit is set in Entity.stateFlags, or -1. The constant mask 4 rules out
    * index 2, so only 0 or 1 can be returned.
    */
   static int findOpenDirection(int start) {
      int found = -1;

      for(int i = start + 1; i < start + 3 && found == -1; ++i) {
         if((Entity.stateFlags & 1 << i % 3) != 0 && (4 & 1 << i % 3) == 0 && (64 & 1 << i % 3) == 0) {
            found = i % 3;
         }
      }

      return found;
   }

   /**
    * Looks for the first slot after current, up to slot 2, whose column 11 + slot in the current
    * hitBoxes row is non-negative. For current = 0 it checks columns 12 and 13. A current of 2 or
    * more returns -1 without checking.
    */
   static int findFirstValidSlot(int current) {
      int slot = current + 1;
      int found = -1;

      for(int column = slot + 11; slot <= 2 && found == -1; ++slot) {
         if(GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][column] > -1) {
            found = slot;
         }

         ++column;
      }

      return found;
   }

   /**
    * Counts the non-negative entries in columns 11 to 10 + limit of the hitBoxes row for
    * selectedTab and subMode.
    */
   static int countActiveSlots(int limit) {
      int count = 0;
      int column = 11;

      for(int i = 0; i < limit; ++i) {
         if(GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][column] > -1) {
            ++count;
         }

         ++column;
      }

      return count;
   }

   /**
    * Gives the four-way direction from the source's hurt-box origin to the target, all in fixed
    * point. A type-5 target is measured from the centre of its first frame box.
    */
   static int getDirectionTowards(Entity source, Entity target) {
      int offsetX = GameScreen.hurtBoxesA[Entity.selectedTab][0] << 14;
      int offsetY = GameScreen.hurtBoxesA[Entity.selectedTab][1] << 14;
      int originX = source.view.posX + offsetX;
      int originY = source.view.posY + offsetY;
      int targetX = target.view.posX;
      int targetY = target.view.posY;
      if(target.type == 5) {
         int centerX = GameScreen.spriteFrames[target.attrs[0]][0][0] + (GameScreen.spriteFrames[target.attrs[0]][0][2] >> 1) << 14;
         int centerY = GameScreen.spriteFrames[target.attrs[0]][0][1] + (GameScreen.spriteFrames[target.attrs[0]][0][3] >> 1) << 14;
         targetX += centerX;
         targetY += centerY;
      }

      // split the plane along both diagonals through the origin
      int difference = originY - originX;
      int sum = originY + originX;
      if(targetY >= targetX + difference) {
         return targetY >= -targetX + sum?16388:1032;
      } else {
         return targetY >= -targetX + sum?4112:258;
      }
   }

   /**
    * Turns pressed key bits into a movement mask. Key 512 gives 4370 (258 | 4112), 128 gives 1290
    * (258 | 1032), 8192 gives 17420 (16388 | 1032) and 32768 gives 20500 (16388 | 4112). Any other
    * input is built from a vertical bit and a horizontal bit.
    */
   static int getDirectionMask(int keys) {
      int mask = 0;
      if((keys & 512) != 0) {
         mask = 4370;
      } else if((keys & 128) != 0) {
         mask = 1290;
      } else if((keys & 8192) != 0) {
         mask = 17420;
      } else if((keys & 32768) != 0) {
         mask = 20500;
      } else {
         if((keys & 258) != 0) {
            mask = 258;
         } else if((keys & 16388) != 0) {
            mask = 16388;
         }

         // On cells flagged 64 or 8 a horizontal key follows their diagonal: 64 runs up-left to
         // down-right, 8 down-left to up-right. Otherwise it is added to any vertical bit found.
         if((keys & 1032) != 0) {
            // On a flagged cell the whole mask is replaced, so a vertical bit found above is
            // dropped.
            if(Entity.isInRange(GameScreen.cameraTarget, 64)) {
               mask = 1290;
            } else if(Entity.isInRange(GameScreen.cameraTarget, 8)) {
               mask = 17420;
            } else {
               mask |= 1032;
            }
         } else if((keys & 4112) != 0) {
            if(Entity.isInRange(GameScreen.cameraTarget, 64)) {
               mask = 20500;
            } else if(Entity.isInRange(GameScreen.cameraTarget, 8)) {
               mask = 4370;
            } else {
               mask |= 4112;
            }
         }
      }

      return mask;
   }

   /**
    * Moves the entity with the shared hit box in Entity.offsetX, offsetY, hitWidth and hitHeight.
    * In phase 6 it skips the move and returns 0.
    */
   private static int updateSkill(Entity entity, int direction, boolean flag) {
      int result = 0;
      if(isNotSpecialMode(Entity.phase)) {
         result = GameEngine.tryMove(entity, Entity.offsetX, Entity.offsetY, Entity.hitWidth, Entity.hitHeight, direction, Entity.baseTicks, flag);
      }

      return result;
   }

   /**
    * Passes the opposite of the current shared facing to BattleController.setCurrentSkill.
    */
   static void applyCurrentDirection() {
      BattleController.setCurrentSkill(Entity.oppositeFacing(Entity.facing));
   }

   /**
    * Stat 0 reads attrs[13] and stat 2 reads attrs[15]; any other stat gives 0. These are the same
    * indices that addStat changes.
    */
   static int getStatByIndex(Entity entity, int stat) {
      int value = 0;
      switch(stat) {
      case 0:
         value = entity.attrs[13];
         break;
      case 1:
      default:
         break;
      case 2:
         value = entity.attrs[15];
      }

      return value;
   }

   /**
    * Packs a position as y * 64 + x, so x = 5 and y = 2 give 133. The result is unique only while
    * x stays within 0 to 63.
    */
   static int getTilePosition(Entity entity) {
      return (entity.view.getPosY() + 0 << 6) + entity.view.getPosX();
   }

   /**
    * The negated sum of the hurt-box X and offset, in fixed point. For example, hurt box 8 and
    * offset 4 give -12 << 14 = -196608.
    */
   static int getNegativeXOffset(int offset) {
      return -(GameScreen.hurtBoxesA[Entity.selectedTab][0] + offset) << 14;
   }

   static int getNegativeYOffset(int offset) {
      return -(GameScreen.hurtBoxesA[Entity.selectedTab][1] + offset) << 14;
   }

   /**
    * Returns the current Entity.gridWidth and then increments it, so consecutive calls give
    * consecutive numbers.
    */
   public static int nextId() {
      return Entity.gridWidth++;
   }

   /**
    * Counts the targets that registerHit has stored in this entity's objectGrid row, attrs[12].
    */
   public static int countOccupied(Entity entity) {
      int count = 0;
      int group = entity.attrs[12];

      for(int i = Entity.objectGrid[entity.attrs[12]].length - 1; i >= 0; --i) {
         if(Entity.objectGrid[group][i] != null) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Writes the entity's pixel bounding box into the shared Entity.pendingArgs array as x, y,
    * width and height, and returns that array. The array is reused, so a later call overwrites
    * earlier results. Types other than 0, 5 and 62 get back whatever values were left in it.
    */
   public static int[] getBounds(Entity entity) {
      if(entity.type == 0) {
         Entity.pendingArgs[0] = (entity.view.posX >> 14) + GameScreen.spriteFrames[entity.attrs[4]][0][0];
         Entity.pendingArgs[1] = (entity.view.posY >> 14) + GameScreen.spriteFrames[entity.attrs[4]][0][1];
         Entity.pendingArgs[2] = GameScreen.spriteFrames[entity.attrs[4]][0][2];
         Entity.pendingArgs[3] = GameScreen.spriteFrames[entity.attrs[4]][0][3];
      } else if(entity.type == 5) {
         Entity.pendingArgs[0] = (entity.view.posX >> 14) + GameScreen.spriteFrames[entity.attrs[0]][0][0];
         Entity.pendingArgs[1] = (entity.view.posY >> 14) + GameScreen.spriteFrames[entity.attrs[0]][0][1];
         Entity.pendingArgs[2] = GameScreen.spriteFrames[entity.attrs[0]][0][2];
         Entity.pendingArgs[3] = GameScreen.spriteFrames[entity.attrs[0]][0][3];
      } else if(entity.type == 62) {
         Entity.pendingArgs[0] = entity.view.getPosX();
         Entity.pendingArgs[1] = entity.view.getPosY();
         // Type 62 sizes are counts of 24-pixel cells, so attrs[2] = 3 gives a width of 72.
         Entity.pendingArgs[2] = entity.attrs[2] * 24;
         Entity.pendingArgs[3] = entity.attrs[3] * 24;
      }

      return Entity.pendingArgs;
   }

   /**
    * A type-0 entity uses the shared Entity.facing, and every other type uses its own attrs[6].
    */
   public static int getDirection(Entity entity) {
      int direction;
      if(entity.type == 0) {
         direction = Entity.facing;
      } else {
         direction = entity.attrs[6];
      }

      return direction;
   }

   /**
    * For type 0, the power is column 5 of the attack's hit box. Attack 0 adds Entity.variant times
    * column 9, so 10 + 2 * 3 = 16. Other types read column 5 of their chosen attack, attrs[30],
    * and this also sets currentItem.
    */
   public static int getAttackPower(Entity entity, int attack) {
      int power = 0;
      if(entity.type == 0) {
         power += GameScreen.hitBoxes[Entity.selectedTab][attack][5];
         if(attack == 0) {
            power += Entity.variant * GameScreen.hitBoxes[Entity.selectedTab][attack][9];
         }
      } else {
         Entity.currentItem = entity.attrs[0];
         power += GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]][5];
      }

      return power;
   }

   /**
    * Copies the stats into an array 6 slots longer and resets indices 13 to 15 and 18. It puts a
    * new timer slot in 17. Index 18 is written, so stats needs at least 13 slots.
    */
   static int[] extendStats(int[] stats) {
      int[] result = new int[stats.length + 6];
      System.arraycopy(stats, 0, result, 0, stats.length);
      result[13] = 0;
      result[14] = 0;
      result[15] = 0;
      result[17] = GameEngine.getTimerSlot();
      result[18] = 0;
      return result;
   }

   /**
    * Maps attrs[6] values 0 to 3 onto the masks 258, 16388, 1032 and 4112. Any other value is
    * returned unchanged.
    */
   static int getDirectionCode(int index) {
      int direction;
      switch(direction = GameScreen.dropList[index].attrs[6]) {
      case 0:
         direction = 258;
         break;
      case 1:
         direction = 16388;
         break;
      case 2:
         direction = 1032;
         break;
      case 3:
         direction = 4112;
      }

      return direction;
   }

   /**
    * For directions 2 and 3 it returns attrs[8] cells of 24 pixels in fixed point, so 3 gives 72
    * << 14. Otherwise it returns fallback. getEdgeOffset does the reverse for directions 0 and 1.
    */
   static int getOffsetForDirection(int index, int fallback) {
      int direction = GameScreen.dropList[index].attrs[6];
      int offset = fallback;
      if(direction == 2 || direction == 3) {
         offset = GameScreen.dropList[index].attrs[8] * 24 << 14;
      }

      return offset;
   }

   static int getEdgeOffset(int index) {
      int direction = GameScreen.dropList[index].attrs[6];
      int offset = 0;
      if(direction == 0 || direction == 1) {
         offset = GameScreen.dropList[index].attrs[8] * 24 << 14;
      }

      return offset;
   }

   /**
    * && binds tighter than ||, so this is state 7, or state 5 with sub-state 2. These are the same
    * cases in which event 9 restarts the stats.
    */
   static boolean isTransforming(Entity entity) {
      return entity.attrs[4] == 7 || entity.attrs[4] == 5 && entity.attrs[5] == 2;
   }

   /**
    * True only when event 9 actually re-initialised the entity.
    */
   static boolean isEventTriggered(Entity entity) {
      return transitionState(9, entity);
   }

   static boolean isAttacking(Entity entity) {
      return entity.attrs[4] == 11 || entity.attrs[4] == 5;
   }

   /**
    * Applies an event to the state in attrs[4]. Events that a state does not list are ignored, but
    * resetMode still runs at the end. It returns true only when event 9 rebuilt the stats, which
    * happens in state 7 or in state 5 with sub-state 2, and leaves the entity in state 8. Entering
    * state 11 through event 12 or 13 sets sub-state 0 or 1 and reloads attrs[20] from table value
    * 20.
    */
   static boolean transitionState(int event, Entity entity) {
      boolean restarted = false;
      switch(entity.attrs[4]) {
      case 0:
         switch(event) {
         case 0:
            entity.attrs[4] = 2;
            entity.attrs[5] = 0;
            break;
         case 2:
            entity.attrs[4] = 4;
            break;
         case 3:
            entity.attrs[4] = 3;
            break;
         case 4:
            BattleController.startAction(entity);
            break;
         case 5:
            BattleController.setIdleMode(entity);
            break;
         case 8:
            entity.attrs[4] = 6;
            entity.attrs[5] = 0;
            break;
         case 10:
            entity.attrs[4] = 9;
            break;
         case 11:
            entity.attrs[4] = 10;
            break;
         case 12:
         case 13:
            entity.attrs[4] = 11;
            if(event == 12) {
               entity.attrs[5] = 0;
            } else {
               entity.attrs[5] = 1;
            }

            entity.attrs[20] = GameEngine.readTableU16(entity.attrs[0], 20);
            break;
         case 14:
            BattleController.enterSkillState(entity);
            break;
         case 17:
            entity.attrs[4] = 15;
         }
         break;
      // Here events 2 and 3 change state only when table value 35 is 1. Otherwise they just clear
      // the flags.
      case 1:
         boolean handled = false;
         switch(event) {
         case 0:
            entity.attrs[4] = 2;
            entity.attrs[5] = 0;
            handled = true;
            break;
         case 2:
            Entity.currentItem = entity.attrs[0];
            if(GameEngine.readTableU16(Entity.currentItem, 35) == 1) {
               entity.attrs[4] = 4;
            } else {
               BattleController.clearFlags(entity);
            }

            handled = true;
            break;
         case 3:
            Entity.currentItem = entity.attrs[0];
            if(GameEngine.readTableU16(Entity.currentItem, 35) == 1) {
               entity.attrs[4] = 3;
            } else {
               BattleController.clearFlags(entity);
            }

            handled = true;
            break;
         case 4:
            BattleController.startAction(entity);
            handled = true;
            break;
         case 6:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
            handled = true;
            break;
         case 8:
            entity.attrs[4] = 6;
            entity.attrs[5] = 0;
            handled = true;
            break;
         case 10:
            entity.attrs[4] = 9;
            handled = true;
            break;
         case 11:
            entity.attrs[4] = 10;
            handled = true;
            break;
         case 12:
         case 13:
            entity.attrs[4] = 11;
            if(event == 12) {
               entity.attrs[5] = 0;
            } else {
               entity.attrs[5] = 1;
            }

            entity.attrs[20] = GameEngine.readTableU16(entity.attrs[0], 20);
            handled = true;
            break;
         case 17:
            entity.attrs[4] = 15;
            handled = true;
         }

         // currentItem points at this entity after any handled event, and an ignored event leaves
         // it as it was.
         if(handled) {
            Entity.currentItem = entity.attrs[0];
         }
         break;
      case 2:
         switch(event) {
         case 1:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
            break;
         case 2:
            entity.attrs[4] = 4;
            break;
         case 3:
            entity.attrs[4] = 3;
            break;
         case 4:
            BattleController.startAction(entity);
            break;
         case 8:
            entity.attrs[4] = 6;
            entity.attrs[5] = 0;
            break;
         case 10:
            entity.attrs[4] = 9;
            break;
         case 11:
            entity.attrs[4] = 10;
            break;
         case 12:
         case 13:
            entity.attrs[4] = 11;
            if(event == 12) {
               entity.attrs[5] = 0;
            } else {
               entity.attrs[5] = 1;
            }

            entity.attrs[20] = GameEngine.readTableU16(entity.attrs[0], 20);
            break;
         case 15:
            // Draws the sprite at index 1 before entering state 13.
            GameScreen.drawObjectSprite(entity, 1);
            entity.attrs[4] = 13;
            break;
         case 17:
            entity.attrs[4] = 15;
         }
         break;
      case 3:
         // Event 4 is handled only in this block, because the state-4 switch has no case for it.
         // Events 7 and 8 are handled only by the state-4 switch that follows.
         Entity.currentItem = entity.attrs[0];
         switch(event) {
         case 0:
            entity.attrs[4] = 2;
            entity.attrs[5] = 0;
            BattleController.clearFlags(entity);
            entity.attrs[20] = GameEngine.readTableU16(Entity.currentItem, 20);
            break;
         case 4:
            BattleController.startAction(entity);
            BattleController.clearFlags(entity);
            entity.attrs[20] = GameEngine.readTableU16(Entity.currentItem, 20);
            break;
         case 12:
         case 13:
            entity.attrs[4] = 11;
            if(event == 12) {
               entity.attrs[5] = 0;
            } else {
               entity.attrs[5] = 1;
            }

            entity.attrs[20] = GameEngine.readTableU16(entity.attrs[0], 20);
            BattleController.clearFlags(entity);
         }
         // state 3 continues with the state 4 handling
      case 4:
         switch(event) {
         case 0:
            entity.attrs[4] = 2;
            entity.attrs[5] = 0;
            BattleController.clearFlags(entity);
            break;
         // When the state ends, the entity returns to state 0 if attrs[7] is 0, and to state 2
         // otherwise.
         case 7:
            if(entity.attrs[7] == 0) {
               entity.attrs[4] = 0;
               entity.attrs[5] = 0;
            } else {
               entity.attrs[4] = 2;
            }

            BattleController.clearFlags(entity);
            break;
         case 8:
            entity.attrs[4] = 6;
            entity.attrs[5] = 0;
            BattleController.clearFlags(entity);
            break;
         case 12:
         case 13:
            entity.attrs[4] = 11;
            if(event == 12) {
               entity.attrs[5] = 0;
            } else {
               entity.attrs[5] = 1;
            }

            entity.attrs[20] = GameEngine.readTableU16(entity.attrs[0], 20);
            BattleController.clearFlags(entity);
         }
         break;
      case 5:
         switch(event) {
         case 9:
            if(entity.attrs[5] == 2) {
               // With grow false, initStats rewrites the same array in place. The new state 8
               // holds because initStats never writes index 4.
               entity.attrs = initStats(entity.attrs, false);
               entity.attrs[4] = 8;
               restarted = true;
            }
         }
         break;
      case 6:
         switch(event) {
         case 7:
            if(entity.attrs[7] == 0) {
               entity.attrs[4] = 0;
               entity.attrs[5] = 0;
            } else {
               entity.attrs[4] = 2;
            }

            BattleController.clearFlags(entity);
         }
         break;
      case 7:
         switch(event) {
         case 9:
            entity.attrs = initStats(entity.attrs, false);
            entity.attrs[4] = 8;
            restarted = true;
         }
         break;
      case 8:
         switch(event) {
         case 7:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
         }
         break;
      case 9:
         switch(event) {
         case 7:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
         }
         break;
      case 10:
         switch(event) {
         case 7:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
         }
         break;
      case 11:
         switch(event) {
         case 4:
            BattleController.startAction(entity);
            break;
         case 7:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
            break;
         // Event 12 only resets the sub-state, and the entity stays in state 11.
         case 12:
            entity.attrs[5] = 0;
         }
         break;
      case 12:
         switch(event) {
         case 5:
            BattleController.setIdleMode(entity);
            break;
         case 7:
            entity.attrs[4] = 0;
            entity.attrs[5] = 0;
         }
         break;
      case 13:
         switch(event) {
         case 4:
            BattleController.startAction(entity);
         }
         break;
      case 15:
         switch(event) {
         case 4:
            BattleController.startAction(entity);
            BattleController.clearFlags(entity);
            entity.attrs[20] = GameEngine.readTableU16(entity.attrs[0], 20);
         }
      }

      // Runs after every event, including events that changed nothing.
      BattleController.resetMode(entity);
      return restarted;
   }

   /**
    * Marks each attack of the entity whose box reaches a target, then picks one at random,
    * weighted by column 8, and stores it in attrs[30]. For example, reachable attacks 1 and 2 with
    * weights 3 and 5 give a roll from 0 to 8: a roll up to 3 picks attack 1 and 4 to 8 picks
    * attack 2. Only the first 8 attacks can be picked. If no reachable attack has weight, it
    * returns false.
    */
   static boolean chooseTarget(Entity entity, Entity[] targets, int count) {
      int mask = 0;
      int totalWeight = 0;
      int item = entity.attrs[0];

      for(int i = 0; i < GameScreen.spriteFramesB[item].length; ++i) {
         if(checkCollision(entity, targets, i, count)) {
            mask |= 1 << i;
            totalWeight += GameScreen.spriteFramesB[item][i][8];
         }
      }

      // weighted random pick among the attacks that reach a target
      if(totalWeight != 0) {
         // The +1 lets the roll reach the total, which the last running sum still covers.
         int roll = GameEngine.nextRandom() % (totalWeight + 1);
         int accumulated = 0;

         for(int i = 0; i < 8; ++i) {
            if((mask & 1 << i) != 0) {
               if(GameScreen.spriteFramesB[item][i][8] + accumulated >= roll) {
                  entity.attrs[30] = i;
                  return true;
               }

               accumulated += GameScreen.spriteFramesB[item][i][8];
            }
         }
      }

      return false;
   }

   /**
    * Turns attack box attack to the entity's facing, attrs[6], and asks checkHitAll about it
    * without registering hits. For 1032 the box is mirrored about pos + anchorX: pos 100, anchor
    * 10, boxX 20 and width 30 give 120 to 150 for 4112 but 70 to 100 for 1032. Vertical facings
    * swap width and height and centre the box on centerX. Any other facing leaves a zero-size box
    * at 0, 0.
    */
   private static boolean checkCollision(Entity entity, Entity[] targets, int attack, int count) {
      int x = 0;
      int y = 0;
      short width = 0;
      short height = 0;
      int item = entity.attrs[0];
      short anchorX = GameScreen.frameBoxesA[item][0];
      int centerX = entity.view.getPosX() + anchorX;
      int centerY = entity.view.getPosY() + GameScreen.frameBoxesA[item][1];
      short boxWidth = GameScreen.spriteFramesB[item][attack][2];
      short boxHeight = GameScreen.spriteFramesB[item][attack][3];
      short boxX = GameScreen.spriteFramesB[item][attack][0];
      short boxY = GameScreen.spriteFramesB[item][attack][1];
      switch(entity.attrs[6]) {
      case 258:
         x = centerX - (boxHeight >> 1);
         y = centerY + anchorX - boxX - boxWidth;
         width = boxHeight;
         height = boxWidth;
         break;
      case 1032:
         x = centerX + anchorX - boxX - boxWidth;
         y = entity.view.getPosY() + boxY;
         width = boxWidth;
         height = boxHeight;
         break;
      case 4112:
         x = entity.view.getPosX() + boxX;
         y = entity.view.getPosY() + boxY;
         width = boxWidth;
         height = boxHeight;
         break;
      case 16388:
         x = centerX - (boxHeight >> 1);
         y = centerY - anchorX + boxX;
         width = boxHeight;
         height = boxWidth;
      }

      return checkHitAll(entity, targets, count, x, y, width, height, false);
   }

   /**
    * Returns true at once when the entity is off screen. Otherwise the single timer alternates
    * between attrs[18], which uses the wait from table value 22, and attrs[19], which uses the
    * wait from table value 21. It returns true when an expiry found no reachable attack.
    */
   static boolean updateAim(Entity entity, Entity[] targets, int count, boolean flag) {
      if(!GameEngine.isSpriteOnScreen(entity.view)) {
         return true;
      } else {
         boolean missed = false;
         int timer;
         // If the first wait ends with a reachable attack, the timer moves to attrs[19]. On a miss
         // the timer stays where it is and markTimerActive is not called.
         if((timer = entity.attrs[18]) >= 0) {
            if(GameEngine.tryTimerExpire(timer, GameEngine.readTableU16(entity.attrs[0], 22))) {
               if(chooseTarget(entity, targets, count)) {
                  GameController.markTimerActive(timer);
                  entity.attrs[18] = -1;
                  entity.attrs[19] = timer;
               } else {
                  missed = true;
               }
            }
         } else {
            int cooldown = entity.attrs[19];
            if(GameEngine.tryTimerExpire(cooldown, GameEngine.readTableU16(entity.attrs[0], 21))) {
               if(chooseTarget(entity, targets, count)) {
                  // The entity faces 1032 when it is right of the camera target and 4112
                  // otherwise, including when both have the same X. It then takes event 5 and
                  // hands the timer back to attrs[18].
                  entity.attrs[6] = entity.view.posX > GameScreen.cameraTarget.view.posX?1032:4112;
                  transitionState(5, entity);
                  entity.attrs[18] = cooldown;
                  entity.attrs[19] = -1;
               } else {
                  missed = true;
               }

               GameController.markTimerActive(cooldown);
            }
         }

         return missed;
      }
   }

   /**
    * Samples a 3 by 3 grid of points 24 pixels apart, centred on the entity: 9 cell checks for
    * flag 256. The first flagged point returns true.
    */
   private static boolean isBlockedNearby(Entity entity) {
      int left = entity.view.getPosX() - 24;
      int top = entity.view.getPosY() - 24;
      int right = entity.view.getPosX() + 24;
      int bottom = entity.view.getPosY() + 24;

      for(int x = left; x <= right; x += 24) {
         for(int y = top; y <= bottom; y += 24) {
            if(GameEngine.isCellFlaggedGlobal(x, y, 256)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * True when hasClearLine reports false for the line between the two entity positions.
    */
   static boolean isFarFrom(Entity entity, Entity other) {
      return !GameEngine.hasClearLine(entity.view.getPosX(), entity.view.getPosY(), other.view.getPosX(), other.view.getPosY(), 1170);
   }

   /**
    * Applies the hits of the chosen attack, attrs[30], with power from column 6. Kind 9 deals its
    * hits once, on the call where the animation has finished. Every other kind deals hits on every
    * call until it finishes. Returns whether the animation has finished.
    */
   static boolean attackIfReady(Entity entity, Entity[] targets, int count) {
      boolean finished = false;
      Entity.currentItem = entity.attrs[0];
      short kind = GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]][4];
      short power = GameScreen.spriteFramesB[Entity.currentItem][entity.attrs[30]][6];
      switch(kind) {
      case 9:
         if(entity.view.checkFinished()) {
            BattleController.updateHits(entity, targets, 9, power, count);
            finished = true;
         }
         break;
      default:
         BattleController.updateHits(entity, targets, 0, power, count);
         if(entity.view.checkFinished()) {
            finished = true;
         }
      }

      return finished;
   }

   /**
    * False in state 7, in state 13, or in state 5 with sub-state 2, and true otherwise.
    */
   static boolean canAct(Entity entity) {
      return entity.attrs[4] == 5 && entity.attrs[5] == 2 || entity.attrs[4] == 7 || entity.attrs[4] == 13?false:true;
   }

   static boolean canActNow(Entity entity) {
      Entity.currentItem = entity.attrs[0];
      // Additionally excludes states 5 and 6 in every sub-state, and sets currentItem.
      return entity.attrs[4] != 5 && entity.attrs[4] != 6 && canAct(entity)?true:false;
   }

   static boolean isNotDisabled(Entity entity) {
      return entity.attrs[4] != 5 && entity.attrs[4] != 6?true:false;
   }

   static boolean isActiveAndAble(Entity entity) {
      // Excludes state 5 in every sub-state, which is stricter than canAct alone.
      return canAct(entity) && entity.attrs[4] != 5;
   }

   /**
    * Requires attrs[27] above 0 and a state other than 5, 6 or 11. Power is the larger of column 5
    * for subMode and column 5 for the level row. For example, 12 and 20 against attrs[27] = 18
    * give true.
    */
   static boolean hasEnoughPower(Entity entity) {
      boolean enough = false;
      if(entity.attrs[27] > 0 && entity.attrs[4] != 6 && entity.attrs[4] != 5 && entity.attrs[4] != 11) {
         int level;
         if((level = getLevelValue(entity)) < 0) {
            return false;
         } else {
            short power = GameScreen.hitBoxes[Entity.selectedTab][Entity.subMode][5];
            short levelPower;
            if((levelPower = GameScreen.hitBoxes[Entity.selectedTab][level][5]) > power) {
               power = levelPower;
            }

            if(power >= entity.attrs[27]) {
               enough = true;
            }
         }
      }

      return enough;
   }

   static boolean isInBounds(Entity entity) {
      return Entity.hitTest(entity, 0);
   }

   /**
    * Builds the entity's area from table values 31 and 32, centred on it, with a vertical shift
    * from the signed value 30. It snaps the corners to the grid and adds 24 to the far edges so
    * whole cells are covered. It then tests that area against the other entity's shared hit box.
    */
   static boolean isOverlapping(Entity entity, Entity other) {
      Entity.currentItem = entity.attrs[0];
      int posY = entity.view.getPosY();
      int areaWidth = GameEngine.readTableU16(Entity.currentItem, 31);
      int areaHeight = GameEngine.readTableU16(Entity.currentItem, 32);
      int top = posY - (areaHeight >> 1) + GameEngine.readTableS16(Entity.currentItem, 30);
      int left = entity.view.getPosX() - (areaWidth >> 1);
      int x1 = GameEngine.snapToGridX(left, top);
      int y1 = GameEngine.snapToGridY(left, top);
      int x2 = GameEngine.snapToGridX(left + areaWidth - 1, top) + 24;
      int y2 = GameEngine.snapToGridY(left, top + areaHeight - 1) + 24;
      int otherX = other.view.getPosX() - Entity.offsetX;
      int otherY = other.view.getPosY() - Entity.offsetY;
      return GameEngine.rectContainsAlt(x1, y1, x2, y2, otherX, otherY, otherX + Entity.hitWidth, otherY + Entity.hitHeight);
   }

   static boolean isInRange(Entity entity) {
      Entity.currentItem = entity.attrs[0];
      int width = GameEngine.readTableU16(Entity.currentItem, 33);
      int height = GameEngine.readTableU16(Entity.currentItem, 34);
      // The box is anchored half its width left and its full height up from the entity position.
      return GameEngine.canMoveSprite(entity, width >> 1, height, width, height, 1418);
   }

   private static boolean isOnBlockedTile(Entity entity) {
      return GameEngine.isCellFlaggedGlobal(entity.view.getPosX(), entity.view.getPosY(), 8);
   }

   /**
    * On a cell with flag 8 it fires event 4 and returns true without moving. Otherwise it moves to
    * x, y only when isInBounds holds, and returns false.
    */
   static boolean moveIfFree(Entity entity, int x, int y) {
      boolean blocked;
      if(blocked = isOnBlockedTile(entity)) {
         transitionState(4, entity);
      } else if(isInBounds(entity)) {
         entity.view.posX = x;
         entity.view.posY = y;
      }

      return blocked;
   }

   /**
    * Updates projectiles, then the camera target's mode, and only then moves the camera target.
    * moveActor is skipped while Entity.dirty is set.
    */
   static boolean isLevelComplete() {
      BattleController.updateProjectiles();
      BattleController.updateMode(GameScreen.cameraTarget, GameScreen.spawnList, GameScreen.activeCount);
      return Entity.dirty?false:(!moveActor(GameScreen.cameraTarget, GameScreen.spawnList, GameScreen.activeCount)?false:true);
   }

   /**
    * Unless suppressed, tries attack 0 and then attack 1. Attack 1 is tried only when attrs[15] >=
    * 0. The target mode is set to the attack that hit, or to 0 with a false result.
    */
   private static boolean tryFire(Entity entity, Entity[] targets, int count, boolean suppressed) {
      boolean hasSecondary = getStatByIndex(entity, 2) >= 0;
      if(!suppressed && tryFireAt(entity, targets, count, 0)) {
         BattleController.setTargetMode(0);
      } else if(hasSecondary && !suppressed && tryFireAt(entity, targets, count, 1)) {
         BattleController.setTargetMode(1);
      } else {
         BattleController.setTargetMode(0);
         return false;
      }

      return true;
   }

   /**
    * Uses the same box turning as checkCollision, but with the selectedTab hit boxes and the
    * shared Entity.facing. It registers every target it hits.
    */
   private static boolean tryFireAt(Entity entity, Entity[] targets, int count, int attack) {
      int x = 0;
      int y = 0;
      short width = 0;
      short height = 0;
      short anchorX = GameScreen.hurtBoxesA[Entity.selectedTab][0];
      int centerX = entity.view.getPosX() + anchorX;
      int centerY = entity.view.getPosY() + GameScreen.hurtBoxesA[Entity.selectedTab][1];
      short boxWidth = GameScreen.hitBoxes[Entity.selectedTab][attack][2];
      short boxHeight = GameScreen.hitBoxes[Entity.selectedTab][attack][3];
      short boxX = GameScreen.hitBoxes[Entity.selectedTab][attack][0];
      short boxY = GameScreen.hitBoxes[Entity.selectedTab][attack][1];
      switch(Entity.facing) {
      case 258:
         x = centerX - (boxHeight >> 1);
         y = centerY + anchorX - boxX - boxWidth;
         width = boxHeight;
         height = boxWidth;
         break;
      case 1032:
         x = centerX + anchorX - boxX - boxWidth;
         y = entity.view.getPosY() + boxY;
         width = boxWidth;
         height = boxHeight;
         break;
      case 4112:
         x = entity.view.getPosX() + boxX;
         y = entity.view.getPosY() + boxY;
         width = boxWidth;
         height = boxHeight;
         break;
      case 16388:
         x = centerX - (boxHeight >> 1);
         y = centerY - anchorX + boxX;
         width = boxHeight;
         height = boxWidth;
      }

      return checkHitAll(entity, targets, count, x, y, width, height, true);
   }

   /**
    * The same turning for an explicit direction, tested against one target's bounds. Targets that
    * are not active and able never count as hit.
    */
   static boolean isHitBy(Entity attacker, Entity target, int attack, int direction) {
      boolean hit = false;
      if(isActiveAndAble(target)) {
         int x = 0;
         int y = 0;
         short width = 0;
         short height = 0;
         short anchorX = GameScreen.hurtBoxesA[Entity.selectedTab][0];
         int centerX = attacker.view.getPosX() + anchorX;
         int centerY = attacker.view.getPosY() + GameScreen.hurtBoxesA[Entity.selectedTab][1];
         short boxWidth = GameScreen.hitBoxes[Entity.selectedTab][attack][2];
         short boxHeight = GameScreen.hitBoxes[Entity.selectedTab][attack][3];
         short boxX = GameScreen.hitBoxes[Entity.selectedTab][attack][0];
         short boxY = GameScreen.hitBoxes[Entity.selectedTab][attack][1];
         switch(direction) {
         case 258:
            x = centerX - (boxHeight >> 1);
            y = centerY + anchorX - boxX - boxWidth;
            width = boxHeight;
            height = boxWidth;
            break;
         case 1032:
            x = centerX + anchorX - boxX - boxWidth;
            y = attacker.view.getPosY() + boxY;
            width = boxWidth;
            height = boxHeight;
            break;
         case 4112:
            x = attacker.view.getPosX() + boxX;
            y = attacker.view.getPosY() + boxY;
            width = boxWidth;
            height = boxHeight;
            break;
         case 16388:
            x = centerX - (boxHeight >> 1);
            y = centerY - anchorX + boxX;
            width = boxHeight;
            height = boxWidth;
         }

         int[] bounds = getBounds(target);
         if(hit = GameEngine.isBlockedPoint(x, y, width, height, bounds[0], bounds[1], bounds[2], bounds[3])) {
            return true;
         }
      }

      return hit;
   }

   /**
    * If the first try found no target in line or did not fire, and the adjacent attack also fails,
    * it turns sideways and tries again. A horizontal facing (5144 = 1032 | 4112) tries 258 and
    * then 16388. A vertical facing (16646 = 258 | 16388) tries 4112 and then 1032.
    */
   static boolean tryAttack(Entity entity, Entity[] targets, int count, boolean suppressed) {
      int oldFacing = Entity.facing;
      int newFacing = 0;
      boolean hasTarget = hasTargetInDirection(entity, Entity.facing, targets, count);
      boolean fired = tryFire(entity, targets, count, suppressed);
      if((!hasTarget || !fired) && !tryAttackAdjacent(entity, targets, count)) {
         if((Entity.facing & 5144) != 0) {
            if(hasTargetInDirection(entity, 258, targets, count)) {
               newFacing = 258;
            } else if(hasTargetInDirection(entity, 16388, targets, count)) {
               newFacing = 16388;
            }
         } else if((Entity.facing & 16646) != 0) {
            if(hasTargetInDirection(entity, 4112, targets, count)) {
               newFacing = 4112;
            } else if(hasTargetInDirection(entity, 1032, targets, count)) {
               newFacing = 1032;
            }
         }

         // A turn is kept only when the second try fires. Otherwise the old facing is restored.
         if(newFacing != 0) {
            Entity.facing = newFacing;
            if(fired = tryFire(entity, targets, count, suppressed)) {
               BattleController.setCurrentSkill(newFacing);
               BattleController.releaseSlotRange(entity.view);
            } else {
               Entity.facing = oldFacing;
            }
         }
      }

      return fired;
   }

   /**
    * The target check runs between two calls to applyCurrentDirection, using Entity.facing as it
    * stands after the first call. Only then is attack 5 tried.
    */
   private static boolean tryAttackAdjacent(Entity entity, Entity[] targets, int count) {
      applyCurrentDirection();
      boolean hasTarget = hasTargetInDirection(entity, Entity.facing, targets, count);
      applyCurrentDirection();
      boolean fired = false;
      if(hasTarget && (fired = tryFireAt(entity, targets, count, 5))) {
         BattleController.setTargetMode(5);
         BattleController.updateStart(entity);
      }

      return hasTarget && fired;
   }

   /**
    * Sets the shared facing for the check and restores it afterwards. Only type-5 targets count,
    * and the first one in line stops the scan.
    */
   private static boolean hasTargetInDirection(Entity entity, int direction, Entity[] targets, int count) {
      int oldFacing = Entity.facing;
      Entity.facing = direction;
      boolean found = false;

      for(int i = 0; i < count; ++i) {
         if(targets[i] != null && targets[i].type == 5 && (found = isTargetInLine(entity, targets[i]))) {
            break;
         }
      }

      Entity.facing = oldFacing;
      return found;
   }

   private static boolean isTargetInLine(Entity entity, Entity target) {
      // True when the target is active and able and getDirectionTowards gives exactly the current
      // facing.
      return isActiveAndAble(target)?Entity.facing == getDirectionTowards(entity, target):false;
   }

   /**
    * The target must lie in the facing direction and be overlapped by the box of attack 0 or
    * attack 1.
    */
   static boolean canReachTarget(Entity entity, Entity target) {
      return isTargetInLine(entity, target) && (isHitBy(entity, target, 0, Entity.facing) || isHitBy(entity, target, 1, Entity.facing))?true:false;
   }

   /**
    * Keeps the entity at most Entity.lastX pixels from the cursor along the facing axis. When it
    * is further, the entity is snapped to exactly that distance and assigned state 0. For example,
    * facing 4112 with cursor X 100 px, entity at 150 px and lastX 40 puts the entity at 140 px.
    * Always returns false.
    */
   static boolean clampToBorder(Entity entity) {
      switch(Entity.facing) {
      case 258:
         if((Entity.cursorY >> 14) - entity.view.getPosY() > Entity.lastX) {
            entity.view.posY = Entity.cursorY - (Entity.lastX << 14);
            Entity.assignTo(0, entity);
         }
         break;
      case 1032:
         if((Entity.cursorX >> 14) - entity.view.getPosX() > Entity.lastX) {
            entity.view.posX = Entity.cursorX - (Entity.lastX << 14);
            Entity.assignTo(0, entity);
         }
         break;
      case 4112:
         if(entity.view.getPosX() - (Entity.cursorX >> 14) > Entity.lastX) {
            entity.view.posX = Entity.cursorX + (Entity.lastX << 14);
            Entity.assignTo(0, entity);
         }
         break;
      case 16388:
         if(entity.view.getPosY() - (Entity.cursorY >> 14) > Entity.lastX) {
            entity.view.posY = Entity.cursorY + (Entity.lastX << 14);
            Entity.assignTo(0, entity);
         }
      }

      return false;
   }

   /**
    * Returns true while the view animation runs. When it has finished, modes 0 to 3 assign state
    * Entity.lastY; every other mode only returns false.
    */
   static boolean processInput(Entity entity) {
      boolean running = true;
      if(entity.view.checkFinished()) {
         if(Entity.currentMode == 0) {
            Entity.assignTo(Entity.lastY, entity);
         } else if(Entity.currentMode == 1) {
            Entity.assignTo(Entity.lastY, entity);
         } else if(Entity.currentMode == 2) {
            Entity.assignTo(Entity.lastY, entity);
         } else if(Entity.currentMode == 3) {
            Entity.assignTo(Entity.lastY, entity);
         }

         running = false;
      }

      return running;
   }

   /**
    * A non-zero direction turns the entity when it differs from the current facing. With no
    * direction and the timer expired, it attacks, or acts on the ring object when there is one.
    * Returns false when none of the branches applied.
    */
   static boolean handleAction(Entity entity, Entity[] targets, int count, int direction) {
      boolean handled = true;
      getDirectionMask(GameScreen.justReleasedKeys & 63390);
      if(direction != 0) {
         if(Entity.facing != direction) {
            BattleController.setCurrentSkill(direction);
            BattleController.releaseSlotRange(entity.view);
         }
      } else if(GameEngine.isTimerExpired(2080, 300)) {
         if(GameScreen.ringObject == null) {
            tryAttack(entity, targets, count, false);
            BattleController.updateStart(entity);
         } else if(GameScreen.ringObject.type == 61) {
            GameController.playSound(8);
            BattleController.resetObject(GameScreen.ringObject);
         } else {
            GameEngine.isSlotActive(GameScreen.ringObject.attrs[6]);
         }
      } else if((GameScreen.pressedKeys & 64) != 0 && GameEngine.isPaused()) {
         BattleController.triggerAlert(entity, Entity.selectedTab);
      } else {
         handled = false;
      }

      return handled;
   }

   /**
    * After the animation finishes in phase 19, the entity returns to state 0. Always returns true,
    * as does the phase-23 variant.
    */
   static boolean handleStateNineteen(Entity entity) {
      if(Entity.phase == 19 && entity.view.checkFinished()) {
         Entity.assignTo(0, entity);
      }

      return true;
   }

   static boolean handleStateTwentyThree(Entity entity) {
      if(Entity.phase == 23 && entity.view.checkFinished()) {
         Entity.assignTo(0, entity);
      }

      return true;
   }

   /**
    * Chooses the move direction from the phase: the stored last facing in phases 0 to 3, 19 and
    * 23, the default facing in phase 13, and the current facing otherwise. In phase 20 a negative
    * distance is made positive and the direction is reversed.
    */
   private static boolean moveActor(Entity entity, Entity[] targets, int count) {
      AnimatedTile view = entity.view;
      int distance = Entity.scrollX;
      int direction = Entity.facing;
      if(Entity.phase == 0 || Entity.phase == 1 || Entity.phase == 2 || Entity.phase == 19 || Entity.phase == 23 || Entity.phase == 3) {
         direction = Entity.lastFacing;
      }

      if(Entity.phase == 13) {
         direction = Entity.defaultFacing;
      }

      if(Entity.phase == 20 && distance < 0) {
         distance = -distance;
         direction = GameEngine.getOppositeDirection(direction);
      }

      int startX = view.posX;
      int startY = view.posY;
      boolean moved = moveByDistance(view, direction, distance);
      BattleController.updateCharging(entity);
      BattleController.dispatchStateAction(entity, targets, count);
      if(Entity.phase == 7) {
         // moveCellObjects gets the actual displacement, which excludes horizontal steps dropped by
         // the bounds check.
         BattleController.moveCellObjects(entity, view.posX - startX, view.posY - startY);
      }

      return !moved?true:false;
   }

   /**
    * Moves the sprite speed * delta / 1000 fixed-point units, with the product taken in int. For
    * example, 655360 * 50 / 1000 = 32768, which is 2 px. The distance is cut into steps of at most
    * 196608 (12 px). After each step, if the camera target's box touches a matching cell outside
    * phase 14, it sets paused and calls updateSkill.
    */
   private static boolean moveByDistance(AnimatedTile sprite, int direction, int speed) {
      int delta = (int)GameScreen.frameDelta;
      // Bit 256 of baseTicks is cleared on a cell with flag 256 and set everywhere else. isInView
      // reads it afterwards as its cell mask.
      if(Entity.isInRange(GameScreen.cameraTarget, 256)) {
         Entity.baseTicks &= -257;
      } else if((Entity.baseTicks & 256) == 0) {
         Entity.baseTicks |= 256;
      }

      Entity.paused = false;
      if(speed != 0) {
         int step;
         for(int remaining = speed * delta / 1000; remaining > 0; remaining -= step) {
            step = remaining > 196608?196608:remaining;
            int moveDirection = 0;
            int offset = step;
            // A 12 px step taken diagonally becomes 196608 * 724 >> 10 = 139008, about 8.5 px on
            // each axis.
            if(direction == 1290 || direction == 4370 || direction == 17420 || direction == 20500) {
               // diagonal steps are scaled by about 1/sqrt(2)
               offset = step * 724 >> 10;
            }

            if((direction & 258) != 0) {
               sprite.posY -= offset;
               moveDirection = 258;
            } else if((direction & 16388) != 0) {
               sprite.posY += offset;
               moveDirection = 16388;
            }

            if((direction & 1032) != 0) {
               int newX = sprite.posX - offset;
               // While debugMode or verbose is set, a horizontal step happens only if it stays 26
               // px inside the eventArgs span. The direction bit is still recorded even when the
               // step is dropped.
               if(!Entity.debugMode && !Entity.verbose || (newX >> 14) - 26 > GameScreen.eventArgs[0]) {
                  sprite.posX = newX;
               }

               moveDirection |= 1032;
            } else if((direction & 4112) != 0) {
               int newX = sprite.posX + offset;
               if(!Entity.debugMode && !Entity.verbose || (newX >> 14) + 26 < GameScreen.eventArgs[0] + GameScreen.eventArgs[2]) {
                  sprite.posX = newX;
               }

               moveDirection |= 4112;
            }

            if(isInView(GameScreen.cameraTarget) && Entity.phase != 14) {
               Entity.paused = true;
               updateSkill(GameScreen.cameraTarget, moveDirection, false);
            }
         }
      }

      return true;
   }

   /**
    * True when any cell under the camera target's shared hit box matches the flags in baseTicks.
    */
   private static boolean isInView(Entity entity) {
      return GameEngine.anyCellInRectInner(entity.view.getPosX() - Entity.offsetX, entity.view.getPosY() - Entity.offsetY, Entity.hitWidth, Entity.hitHeight, Entity.baseTicks);
   }

   private static boolean isNotSpecialMode(int phase) {
      boolean allowed = true;
      switch(phase) {
      case 6:
         allowed = false;
      }

      return allowed;
   }

   /**
    * Tests a 24 by 24 box centred on the entity against the given rectangle. A null entity gives
    * false.
    */
   static boolean isRectOverlapping(Entity entity, int x, int y, int width, int height) {
      return entity == null?false:GameEngine.isBlockedPoint(entity.view.getPosX() - 12, entity.view.getPosY() - 12, 24, 24, x, y, width, height);
   }

   /**
    * Adds amount to attrs[13], capped at attrs[17], for stat 0, or to attrs[15], capped at
    * attrs[18], for stat 2, and keeps the value at least 0. It returns true when the value was
    * clamped, so 90 + 25 with a cap of 100 stores 100 and returns true. An amount of 0 returns
    * false before any clamping.
    */
   static boolean addStat(Entity entity, int stat, int amount) {
      boolean clamped = false;
      if(amount == 0) {
         return false;
      } else {
         int valueIndex = -1;
         int maxIndex = 0;
         switch(stat) {
         case 0:
            valueIndex = 13;
            maxIndex = 17;
            // Here the amount becomes 0, but the clamp still runs, so a value already above its
            // cap is pulled back to it.
            if(GameScreen.flagBytesA[2] == 2) {
               amount = 0;
            }
            break;
         case 1:
         default:
            break;
         case 2:
            valueIndex = 15;
            maxIndex = 18;
         }

         if(valueIndex >= 0) {
            entity.attrs[valueIndex] += amount;
            if(entity.attrs[valueIndex] < 0) {
               entity.attrs[valueIndex] = 0;
               clamped = true;
            } else if(entity.attrs[valueIndex] > entity.attrs[maxIndex]) {
               clamped = true;
               entity.attrs[valueIndex] = entity.attrs[maxIndex];
            }
         }

         return clamped;
      }
   }

   /**
    * Only active and able type-5 targets, type-0 targets and type-62 targets are tested. Without
    * register, it returns true at the first overlapping target for which isFarFrom holds. With
    * register, it records every overlapping target, and hit type-5 targets also get requestAttack.
    */
   private static boolean checkHitAll(Entity entity, Entity[] targets, int count, int x, int y, int width, int height, boolean register) {
      boolean hit = false;

      for(int i = 0; i < count; ++i) {
         if(targets[i] != null && (targets[i].type == 5 && isActiveAndAble(targets[i]) || targets[i].type == 0 || targets[i].type == 62)) {
            int[] bounds = getBounds(targets[i]);
            if(GameEngine.isBlockedPoint(x, y, width, height, bounds[0], bounds[1], bounds[2], bounds[3])) {
               if(!register) {
                  if(isFarFrom(entity, targets[i])) {
                     return true;
                  }
               } else if(registerHit(targets[i], entity)) {
                  hit = true;
                  if(targets[i].type == 5) {
                     BattleController.requestAttack(targets[i], true);
                  }
               }
            }
         }
      }

      return hit;
   }

   /**
    * A type-5 target with attrs[7] = 1 is refused. There is no check for a target that is already
    * stored, so a repeated hit is stored again in another free slot.
    */
   private static boolean registerHit(Entity target, Entity owner) {
      if(target.type == 5 && target.attrs[7] == 1) {
         return false;
      } else {
         int group = owner.attrs[12];
         int freeSlot = -1;

         // The owner's objectGrid row is filled from the end. A full row still reports the hit as
         // registered; only the slot write is skipped.
         for(int i = Entity.objectGrid[group].length - 1; i >= 0; --i) {
            if(Entity.objectGrid[group][i] == null) {
               freeSlot = i;
               break;
            }
         }

         if(freeSlot >= 0) {
            Entity.objectGrid[owner.attrs[12]][freeSlot] = target;
         }

         return true;
      }
   }

   /**
    * True when the owner's objectGrid row holds any registered target.
    */
   public static boolean hasAnyEntry(Entity entity) {
      int group = entity.attrs[12];

      for(int i = Entity.objectGrid[entity.attrs[12]].length - 1; i >= 0; --i) {
         if(Entity.objectGrid[group][i] != null) {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks from the first sprite toward the second in 24 px steps along X, and tests flag 2 in the
    * second sprite's row. For example, X 100 to 160 gives 3 cells and tests columns 123 / 24 = 5
    * and 147 / 24 = 6. The end cells are not tested.
    */
   static boolean isLineBlocked(AnimatedTile from, AnimatedTile to) {
      int startX = from.posX >> 14;
      int distance = startX - (to.posX >> 14);
      int step = 24;
      int deltaY = from.posY - to.posY;
      boolean blocked = false;
      if(distance < 0) {
         step = -24;
         distance = -distance;
      }

      int cells = distance / 24;
      if(distance % 24 != 0) {
         ++cells;
      }

      for(int i = 1; i < cells; ++i) {
         if(GameEngine.isCellFlagSet((startX - step * i - 1) / 24, (from.posY - deltaY >> 14) / 24, 2)) {
            blocked = true;
            break;
         }
      }

      return blocked;
   }

   static boolean hasPendingAction(Entity entity) {
      boolean pending = false;
      if(entity.attrs[8] != 0) {
         pending = true;
      }

      return pending;
   }

   /**
    * Nothing happens without a pending action. Action 0 refills the camera target's attrs[13] to
    * its cap attrs[17], clears the pending flag and restarts sequence attrs[7]. Any pending action
    * returns true, even an action number that does nothing.
    */
   static boolean applyAction(int action, Entity entity) {
      if(!hasPendingAction(entity)) {
         return false;
      } else {
         switch(action) {
         case 0:
            GameScreen.cameraTarget.attrs[13] = GameScreen.cameraTarget.attrs[17];
            entity.attrs[8] = 0;
            entity.view.setSequenceRepeat(entity.attrs[7], -1);
            break;
         default:
            break;
         }

         return true;
      }
   }

   static boolean isAtMaxLevel(Entity entity) {
      // True when attrs[15] has reached attrs[4].
      return entity.attrs[15] >= entity.attrs[4]?true:false;
   }

   /**
    * Tries up to 8 random spots inside area[2] by area[3] pixels from x, y, clearing pending data
    * before each check. On success the entity stays at the spot found. After 8 failures the old
    * position is restored and false is returned.
    */
   static boolean spawnRandomly(int[] area, int x, int y, Entity entity) {
      int oldX = entity.view.posX;
      int oldY = entity.view.posY;
      int baseY = y << 14;
      int baseX = x << 14;
      entity.view.posX = baseX + (GameEngine.nextRandom() % area[2] << 14);
      entity.view.posY = baseY + (GameEngine.nextRandom() % area[3] << 14);
      BattleController.clearPending(entity);

      int attempts = 1;
      boolean invalid = !isValidSpawn(entity);
      while(attempts < 8 && invalid) {
         ++attempts;
         entity.view.posX = baseX + (GameEngine.nextRandom() % area[2] << 14);
         entity.view.posY = baseY + (GameEngine.nextRandom() % area[3] << 14);
         BattleController.clearPending(entity);
         invalid = !isValidSpawn(entity);
      }

      if(!invalid) {
         return true;
      } else {
         entity.view.posX = oldX;
         entity.view.posY = oldY;
         return false;
      }
   }

   private static boolean isValidSpawn(Entity entity) {
      // A spot is valid when there is no flag-256 cell nearby, no overlap with the camera target,
      // and isInBounds reports false.
      return !isBlockedNearby(entity) && !isOverlapping(entity, GameScreen.cameraTarget) && isNotBlocked(entity)?true:false;
   }

   private static boolean isNotBlocked(Entity entity) {
      return !isInBounds(entity)?true:false;
   }

   static boolean isUnlockedForLevel(Entity entity) {
      // Only in game state 7 with sub-state 5 does this return false, for entities that are not
      // type 22 and for type-22 entities whose attrs[14] is 0.
      if(GameScreen.gameState == 7 && GameScreen.subState == 5 && (entity.type != 22 || entity.attrs[14] == 0)) {
         return false;
      } else {
         return true;
      }
   }

   static boolean showPendingDialog(int slot) {
      // When the branch for slot is not alive, the camera target is put back in state 0, except in
      // phase 6. The result is whether the slot is active.
      if(!GameEngine.checkBranchAlive(slot) && Entity.phase != 6) {
         Entity.assignTo(0, GameScreen.cameraTarget);
      }

      return GameEngine.isSlotActive(slot)?true:false;
   }
}
