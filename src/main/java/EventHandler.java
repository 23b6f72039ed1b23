/*
 * Provides the game's static event helpers, all working on shared fields of GameState. These cover
 * a flag bit mask, a twelve-entry flag array with backup and restore, five countdown timers that
 * run a script command when they expire, checkpoint save and load, score and time strings, two
 * effect animators, and a particle system in which object o owns particle slots o*5 to o*5+4.
 * parseData must fill objStats and objParams before any particle method runs, because each of them
 * looks up its row through the object's entry 5. Each frame, updateAllObjects counts live
 * particles, caps how many slots each object updates, then lets updateObject move particles and
 * call spawnBullets when an object's emit interval has elapsed.
 */
import javax.microedition.lcdui.Graphics;

public class EventHandler {
  /**
   * XOR with all ones gives the complement, so only the bits in flag are cleared; for example,
   * flag 0x10 keeps every other bit of flagBits.
   */
  public static void clearFlags(int flag) {
    GameState.flagBits &= flag ^ 0xFFFFFFFF;
  }
  
  public static void setAllFlags() {
    for (int i = 0; i < 12; i++)
      GameState.flagSet[i] = true; 
  }
  
  /**
   * Sets state field 3 to 2 for every slot with this id; updateTimers only counts down or fires
   * slots in state 1, so the remaining time holds until resumeTimer sets it back to 1.
   */
  static void pauseTimer(int eventId) {
    for (int i = 0; i < 5; i++) {
      if (GameState.timerSlots[i][0] == eventId)
        GameState.timerSlots[i][3] = 2; 
    } 
  }
  
  /**
   * Params entry 0 selects a sheet counted from spriteTable index 11, the same base that
   * initObjects uses when building objAnimators.
   */
  static Sprite getMonsterSprite(int slot) {
    short index = GameState.objParams[(GameState.objects[slot])[5]][0];
    return GameState.spriteTable[11 + index];
  }
  
  /**
   * Zeroing the id and the state frees the slot, so addTimer can reuse it.
   */
  static void clearTimer(int eventId) {
    for (int i = 0; i < 5; i++) {
      if (GameState.timerSlots[i][0] == eventId) {
        GameState.timerSlots[i][0] = 0;
        GameState.timerRemain[i] = 0L;
        GameState.timerSlots[i][3] = 0;
        GameState.timerSlots[i][1] = 0;
        GameState.timerSlots[i][2] = 0;
      } 
    } 
  }
  
  /**
   * Revives dead particles (life in entry 6 at or below 0) among the first min(5, stats[8]) slots
   * of this object, and returns once stats[6] particles have been spawned in this call.
   */
  static void spawnBullets(int o) {
    if (o < 0 || o >= GameState.objects.length)
      return; 
    short[] oc = GameState.objStats[(GameState.objects[o])[5]];
    short[] oType = GameState.objParams[(GameState.objects[o])[5]];
    int slot = o * 5;
    int spawnCount = oc[6];
    short limit = 5;
    if (limit > oc[8])
      limit = oc[8]; 
    int stop = slot + limit;
    for (int i = slot; i < stop; i++) {
      int[] obj = GameState.particles[i];
      // The animation row is written to every slot in range, live or not, before the life check.
      obj[7] = oType[1];
      if (obj[6] <= 0) {
        int x = (GameState.objects[o])[0];
        int y = (GameState.objects[o])[1];
        // With a positive entry 9, x moves right by a random offset below entry 9 (shifted into
        // 8-bit fixed point), and y follows the curve offset for that same distance.
        if ((GameState.objects[o])[9] > 0) {
          int off = (Engine.nextRandom() >>> 1) % (GameState.objects[o])[9];
          y += StageScript.curveOffset((GameState.objects[o])[6], (GameState.objects[o])[7], (GameState.objects[o])[8], -off) << 8;
          x = (off << 8) + (GameState.objects[o])[0];
        } 
        int angle = (GameState.objects[o])[10] + (Engine.nextRandom() >> 1) % oc[1];
        int speed = oType[4];
        if (oType[5] > 0)
          speed += (Engine.nextRandom() >>> 1) % oType[5]; 
        obj[0] = x;
        obj[1] = y;
        // Adding 128 before >> 8 rounds the product to the nearest multiple of 256; for example, a
        // product of 2700 gives (2700+128)>>8 = 11.
        obj[2] = ((oc[4] * Engine.sine(Engine.degreesToUnits(angle)) + 128) >> 8);
        obj[3] = ((oc[4] * Engine.cosine(Engine.degreesToUnits(angle)) + 128) >> 8);
        // Entries 4 and 5 hold speed percent of the velocity and are added to it on each
        // updateObject call; for example, speed 50 and vx 10 give 5.
        obj[4] = (speed * obj[2] / 100);
        obj[5] = (speed * obj[3] / 100);
        // Life is params[2] plus a random part below params[3], which parseData already scaled;
        // for example, 1000 and 200 give a life from 1000 to 1199.
        obj[6] = oType[2] + (Engine.nextRandom() >>> 1) % oType[3];
        obj[8] = 0;
        // Life per animation frame; for example, a life of 1200 on a 6-frame animator gives 200.
        obj[9] = obj[6] / GameState.objAnimators[oType[0]][obj[7]].getFrameCount();
        spawnCount--;
        if (spawnCount <= 0)
          return; 
      } 
    } 
  }
  
  public static void loadCheckPoint() {
    // -1223 marks that no checkpoint has been saved
    if (GameState.cpX == -1223 || GameState.cpY == -1223)
      return; 
    // The checkpoint state is restored before the stage is reset and rebuilt, and the camera is
    // placed only after the stage has been rebuilt.
    int x = GameState.cpX;
    int y = GameState.cpY;
    GameState.player.posX = x;
    GameState.player.posY = y;
    GameState.player.health = GameState.cpHealth;
    Actor.charge = GameState.cpCharge;
    GameState.loadPending = 1;
    GameState.player.facing = 1;
    Engine.logMessage(String.valueOf(String.valueOf((new StringBuffer("Load Check Point:")).append(x).append("   ").append(y))));
    Actor.restoreStats();
    GameState.resetStageObjects();
    GameState.resetPlayerSlots();
    GameState.initStage();
    GameState.player.sprite.setAnimation(1, -1);
    ScriptRunner.updateCameraTarget();
    // The player's position relative to the scroll offset is shifted by fixed offsets, then turned
    // from 8-bit fixed point into rounded whole units for the camera; cameraTarget reads the
    // result back and shifts it into fixed point again.
    int tx = Engine.fixedSub(GameState.player.posX, GameState.scrollOffsetX);
    int ty = Engine.fixedSub(GameState.player.posY, GameState.scrollOffsetY);
    Animator.setCameraTarget(1, Engine.fixedAdd(tx, 11520) + 128 >> 8, Engine.fixedSub(ty, 23040) + 128 >> 8);
    GameState.cameraTarget.posX = Animator.getPosX(1) << 8;
    GameState.cameraTarget.posY = Animator.getPosY(1) << 8;
    // When the stage camera is unlocked and this stage's flag is set, that camera gets half the
    // target's x and y 0.
    if (!StageCamera.locked && GameState.stageFlags[GameState.currentStage])
      Animator.setCameraTarget(StageCamera.cameraId, (GameState.cameraTarget.posX >> 1) + 128 >> 8, 0); 
    // Script command 121 with argument 0 here; resetGame issues the same command with 1.
    ScriptRunner.runCommand(121, 0, 2, -1, -1);
  }
  
  /**
   * Unlike clearTimer, this clears all five slots regardless of id.
   */
  static void clearTimers() {
    for (int i = 0; i < 5; i++) {
      for (int j = 0; j < 4; j++)
        GameState.timerSlots[i][j] = 0; 
      GameState.timerRemain[i] = 0L;
    } 
  }
  
  /**
   * After this, the particle methods cannot run until parseData fills both tables again.
   */
  static void clearShortTables() {
    GameState.objStats = (short[][])null;
    GameState.objParams = (short[][])null;
  }
  
  /**
   * A multi-bit mask counts as set if any one of its bits is set; overrideFlags is consulted only
   * while overrideSlot is not -1.
   */
  public static boolean isFlagSet(int flag) {
    if ((GameState.flagBits & flag) != 0)
      return true; 
    if (GameState.overrideSlot == -1)
      return false; 
    if ((GameState.overrideFlags & flag) != 0)
      return true; 
    return false;
  }
  
  /**
   * Entry 13 is the draw state: drawObject passes it on, and drawEntity skips objects whose state
   * is 3.
   */
  static void setObjectState(int obj, int d) {
    if (obj < 0 || obj >= GameState.objects.length)
      return; 
    (GameState.objects[obj])[13] = d;
  }
  
  /**
   * This has no bounds check, so obj must be a valid index. Setting entry 4 to 0 removes the
   * object from both loops in updateAllObjects.
   */
  static void deactivateObject(int obj) {
    (GameState.objects[obj])[4] = 0;
    GameState.objAux[obj] = null;
    GameState.objActors[obj].params[0] = -1;
  }
  
  public static void resetGame() {
    GameState.stageLoaded = false;
    ScriptRunner.stopCinematic();
    ScriptRunner.endCinematic();
    GameState.clearMessages();
    GameState.resetCamera();
    if (GameState.showTimingBar)
      SystemHelper.beginTimingBar(); 
    ActorFactory.clearEffects();
    // The stage resource is loaded before block 3 is read into StageScript, and before releaseAll
    // runs.
    Engine.loadResource(GameState.stageImages[GameState.currentStage]);
    StageScript.loadSequence(Engine.readBlock(3));
    Engine.releaseAll();
    GameState.resetMonsters();
    GameState.selectedObject = null;
    OrbManager.refreshOrbs();
    SessionManager.clearPendingFlag();
    ActorFactory.updateAllLists();
    SessionManager.resetGameState();
    // Reads back the eleven flags that saveCheckPoint wrote into saveBytes[64..74].
    for (int i = 0; i < 11; i++)
      GameState.saveFlags[i] = (GameState.saveBytes[64 + i] != 0); 
    ScriptRunner.runCommand(121, 1, 0, -1, -1);
    GameState.needsReload = false;
    StageScript.requestState(11);
  }
  
  /**
   * When an animator finishes, effectCount drops, so spawnEffects can restart that animator.
   */
  static void updateEffects() {
    if (!GameState.effectsEnabled)
      return; 
    if (GameState.effectCount <= 0)
      return; 
    for (int i = 0; i < 2; i++) {
      if (!GameState.effectAnimators[i].isFinished()) {
        GameState.effectAnimators[i].update(Engine.frameTime);
        if (GameState.effectAnimators[i].isFinished())
          GameState.effectCount--;
      } 
    } 
  }
  
  /**
   * Index 0 is treated as milliseconds and divided by 1000 in place, so after this call the stored
   * counter holds seconds; computeScores must run first, because it divides by 1000 again. The
   * value is then formatted as hh:mm:ss, for example 3725000 ms gives 01:02:05. Indices 5 and 6
   * format costs, and 1 to 4 format counters, with the separator chosen by saveBytes[0].
   */
  public static void updateTimeStrings() {
    for (int i = 0; i < 7; i++) {
      if (i == 0) {
        GameState.timeCounters[i] /= 1000;
        int hour = GameState.timeCounters[i] / 3600;
        int min = GameState.timeCounters[i] % 3600 / 60;
        int sec = GameState.timeCounters[i] % 3600 % 60;
        if (hour < 10)
          GameState.timeStrings[i] = "0"; 
        else
          GameState.timeStrings[i] = "";
        GameState.timeStrings[i] = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(GameState.timeStrings[i]))).append(hour).append(":")));
        if (min < 10)
          GameState.timeStrings[i] = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(GameState.timeStrings[i]))).append("0"))); 
        GameState.timeStrings[i] = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(GameState.timeStrings[i]))).append(min).append(":")));
        if (sec < 10)
          GameState.timeStrings[i] = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(GameState.timeStrings[i]))).append("0"))); 
        GameState.timeStrings[i] = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(GameState.timeStrings[i]))).append(sec)));
        continue;
      } 
      if (i == 5) {
        GameState.timeStrings[i] = Engine.formatNumberSep(GameState.costs[5], GameState.saveBytes[0]);
        continue;
      } 
      if (i == 6) {
        GameState.timeStrings[6] = Engine.formatNumberSep(GameState.costs[6], GameState.saveBytes[0]);
        continue;
      } 
      GameState.timeStrings[i] = Engine.formatNumberSep(GameState.timeCounters[i], GameState.saveBytes[0]);
    } 
  }
  
  public static boolean isFlagEnabled(int flag) {
    return GameState.flagSet[flag];
  }
  
  /**
   * Restarts each finished animator near the player, offset by random remainders below 120 in x
   * and below 45 in y, with animation 1 to 4 played once; stops adding once two effects are
   * running.
   */
  static void spawnEffects() {
    if (!GameState.effectsEnabled)
      return; 
    if (GameState.effectCount >= 2)
      return; 
    int x = 0;
    int y = 0;
    int n = 0;
    for (int i = 0; i < 2; i++) {
      if (GameState.effectAnimators[i].isFinished()) {
        x = GameState.player.x + Engine.nextRandom() % 120;
        y = GameState.player.y + Engine.nextRandom() % 45;
        n = 1 + (Engine.nextRandom() >>> 1) % 4;
        GameState.effectAnimators[i].setPosition(x, y);
        GameState.effectAnimators[i].setAnimation(n, 1);
        GameState.effectCount++;
      } 
    } 
  }
  
  /**
   * Params entry 2 is the same base lifetime that spawnBullets gives to new particles.
   */
  static int getUnitStat(int obj) {
    return GameState.objParams[(GameState.objects[obj])[5]][2];
  }
  
  /**
   * Each animator's renderTarget is cleared before the animator is dropped, and effectCount is
   * reset even when the array is already null.
   */
  static void releaseEffects() {
    if (!GameState.effectsEnabled)
      return; 
    if (GameState.effectAnimators != null) {
      for (int i = 0; i < 2; i++) {
        GameState.effectAnimators[i].renderTarget = null;
        GameState.effectAnimators[i] = null;
      } 
      GameState.effectAnimators = null;
    } 
    GameState.effectCount = 0;
  }
  
  /**
   * While flag bit 16 is set, each effect is drawn inside layer 14, tinted by tintValue.
   */
  static void drawEffects() {
    if (!GameState.effectsEnabled)
      return; 
    if (GameState.effectCount <= 0)
      return; 
    for (int i = 0; i < 2; i++) {
      if (!GameState.effectAnimators[i].isFinished())
        if (isFlagSet(16)) {
          Engine.beginLayer(14);
          Engine.setLayerTint(14, 0, GameState.tintValue);
          GameState.effectAnimators[i].render();
          Engine.endLayer(14);
        } else {
          GameState.effectAnimators[i].render();
        }  
    } 
  }
  
  public static void enableFlag(int idx) {
    if (GameState.flagSet[idx])
      return; 
    GameState.flagSet[idx] = true;
  }
  
  /**
   * Builds the animators only once, after spriteTable[11] is loaded: three rows, each with one
   * animator per frame of spriteTable[11+i], each set to looping animation j. Because
   * resetObjectSlots reads objStats, parseData must run first.
   */
  static void initObjects() {
    if (GameState.spriteTable[11] != null && GameState.objAnimators == null) {
      GameState.objAnimators = new Animator[3][];
      for (int i = 0; i < GameState.objAnimators.length; i++) {
        GameState.objAnimators[i] = new Animator[(GameState.spriteTable[11 + i]).frames.length];
        for (int j = 0; j < GameState.objAnimators[i].length; j++) {
          GameState.objAnimators[i][j] = new Animator(GameState.spriteTable[11 + i], 0, 0);
          GameState.objAnimators[i][j].setAnimation(j, -1);
        } 
      } 
    } 
    for (int k = 0; k < GameState.objects.length; k++) {
      (GameState.objects[k])[4] = 0;
      resetObjectSlots(k);
    } 
  }
  
  public static void disableAllFlags() {
    for (int i = 0; i < 12; i++)
      GameState.flagSet[i] = false; 
  }
  
  static void createEffects() {
    if (!GameState.effectsEnabled)
      return; 
    GameState.effectAnimators = new Animator[2];
    for (int i = 0; i < 2; i++)
      GameState.effectAnimators[i] = new Animator(GameState.spriteTable[11], 0, 0); 
    GameState.effectCount = 0;
  }
  
  /**
   * Two passes: the first counts live particles, the second updates the objects with the resulting
   * cap.
   */
  static void updateAllObjects() {
    GameState.particlesLive = 0;
    GameState.particlesPerObj = 5;
    int count = 0;
    for (int j = 0; j < GameState.objects.length; j++) {
      if ((GameState.objects[j])[4] == 1) {
        countActiveObjects(j);
        count++;
      } 
    } 
    // with too many live particles, fewer slots per object are updated
    if (GameState.particlesLive > 1000 && count > 0)
      GameState.particlesPerObj = 1000 / count; 
    // Reset so updateObject can count again from zero.
    GameState.particlesLive = 0;
    for (int i = 0; i < GameState.objects.length; i++) {
      if ((GameState.objects[i])[4] == 1)
        updateObject(i); 
    } 
    GameState.particlesLive = 0;
  }
  
  public static void clearCounters() {
    for (int i = 0; i < 5; i++)
      GameState.timeCounters[i] = 0; 
  }
  
  public static void setFlag(int flag) {
    GameState.flagBits |= flag;
  }
  
  /**
   * Stores the player's current position, health and charge, and keeps s in checkpointArg. The
   * capture steps run before the eleven save flags are mirrored into saveBytes[64..74].
   */
  public static void saveCheckPoint(int x, int y, int s) {
    GameState.cpX = GameState.player.posX;
    GameState.cpY = GameState.player.posY;
    GameState.cpHealth = GameState.player.health;
    GameState.cpCharge = Actor.charge;
    GameState.checkpointArg = s;
    Engine.logMessage(String.valueOf(String.valueOf((new StringBuffer("Save Check Point:")).append(GameState.player.posX).append("  ").append(GameState.player.posY))));
    CheckpointStore.storeCheckpoint();
    GameState.captureCheckpointState();
    GameState.captureStageState();
    GameState.captureFlags();
    for (int i = 0; i < 11; i++)
      GameState.saveBytes[64 + i] = (byte)(GameState.saveFlags[i] ? 1 : 0); 
    SystemHelper.playMusicTrack(0, 31, false);
  }
  
  /**
   * Sets flags 0 to 9 once gold reaches each threshold; it never clears a flag and never touches
   * flags 10 and 11.
   */
  public static void checkUnlocks() {
    for (int i = 0; i <= 9; i++) {
      if (!GameState.flagSet[i] && 
        Actor.gold >= GameState.flagThresholds[i])
        GameState.flagSet[i] = true; 
    } 
  }
  
  /**
   * Marking all five slots with -1 kills them outright, unlike a life of 0, which updateObject
   * still counts as live.
   */
  static void resetObjectSlots(int o) {
    if (o < 0 || o >= GameState.objects.length)
      return; 
    short[] oc = GameState.objStats[(GameState.objects[o])[5]];
    short[] oType = GameState.objParams[(GameState.objects[o])[5]];
    int slot = o * 5;
    int stop = slot + 5;
    for (int i = slot; i < stop; i++)
      GameState.particles[i][6] = -1; 
  }
  
  /**
   * Moves points from costs[5] into costs[6] until costs[6] reaches scoreTotal: 10 per call, or
   * all at once when apply is true. It returns true when done. Example after computeScores:
   * costs[6] 100, scoreTotal 125, costs[5] 25. The calls give 110/15 (false), then 120/5 (false),
   * then 130/-5, clamped to 125/0 (true).
   */
  public static boolean applyCost(boolean apply) {
    int a = 6;
    int b = (a == 6) ? GameState.scoreTotal : GameState.costs[a];
    if (GameState.costs[a] < b)
      if (apply) {
        GameState.costs[a] = b;
        GameState.costs[5] = 0;
      } else {
        GameState.costs[a] = GameState.costs[a] + 10;
        GameState.costs[5] = GameState.costs[5] - 10;
      }  
    if (GameState.costs[a] < b) {
      GameState.timeStrings[a] = Engine.formatNumberSep(GameState.costs[a], GameState.saveBytes[0]);
      GameState.timeStrings[5] = Engine.formatNumberSep(GameState.costs[5], GameState.saveBytes[0]);
      return false;
    } 
    if (GameState.costs[a] > b)
      GameState.costs[a] = b; 
    if (GameState.costs[5] < 0)
      GameState.costs[5] = 0; 
    GameState.timeStrings[a] = Engine.formatNumberSep(GameState.costs[a], GameState.saveBytes[0]);
    GameState.timeStrings[5] = Engine.formatNumberSep(GameState.costs[5], GameState.saveBytes[0]);
    return true;
  }
  
  /**
   * Counterpart of backupFlags: copies all twelve entries back from flagBackup.
   */
  public static void restoreFlags() {
    for (int i = 0; i < 12; i++)
      GameState.flagSet[i] = GameState.flagBackup[i]; 
  }
  
  /**
   * An id of 0 or less is rejected because id 0 marks a free slot, and mode -1 becomes 0. Every
   * slot already holding this id is restarted; only when none is found does addTimer take a new
   * slot. The delay is stored in milliseconds.
   */
  static void startTimer(int eventId, int delaySec, int arg, int mode) {
    boolean bt = false;
    if (eventId <= 0) {
      Engine.logMessage("gameTimerId id error--------");
      return;
    } 
    if (mode == -1)
      mode = 0; 
    for (int i = 0; i < 5; i++) {
      if (GameState.timerSlots[i][0] == eventId) {
        GameState.timerRemain[i] = delaySec * 1000;
        GameState.timerSlots[i][1] = arg;
        GameState.timerSlots[i][2] = mode;
        GameState.timerSlots[i][3] = 1;
        bt = true;
      } 
    } 
    if (!bt)
      addTimer(eventId, delaySec, arg, mode);
  }
  
  static void drawObject(Graphics g, int obj) {
    GameState.drawObjectSprite(g, obj, (GameState.objects[obj])[13]);
  }
  
  /**
   * The stored position adds the object's fixed offsets in entries 11 and 12, and the same values
   * are copied to its actor.
   */
  static void moveObject(int o, int x, int y) {
    if (o < 0 || o >= GameState.objects.length)
      return; 
    (GameState.objects[o])[0] = x + (GameState.objects[o])[11];
    (GameState.objects[o])[1] = y + (GameState.objects[o])[12];
    GameState.objActors[o].posX = (GameState.objects[o])[0];
    GameState.objActors[o].posY = (GameState.objects[o])[1];
  }
  
  /**
   * stat[0] is the object index; a negative index means no object, and draw state 3 means hidden.
   */
  static void drawEntity(Graphics g, int[] stat) {
    int obj = stat[0];
    if (stat[0] <= -1)
      return; 
    if ((GameState.objects[obj])[13] == 3)
      return; 
    drawObject(g, stat[0]);
  }
  
  /**
   * All thirty actors are created from identical data.
   */
  static Actor[] createEffectPool() {
    Actor[] objs = new Actor[30];
    for (int i = 0; i < 30; i++)
      objs[i] = ActorFactory.createFromData(new int[] { -6, -6, 0, 0, 0 }); 
    return objs;
  }
  
  /**
   * Takes the first slot whose id is 0 or less; if all five are taken, the timer is dropped.
   */
  static void addTimer(int eventId, int delaySec, int arg, int mode) {
    for (int i = 0; i < 5; i++) {
      if (GameState.timerSlots[i][0] <= 0) {
        GameState.timerSlots[i][0] = eventId;
        GameState.timerRemain[i] = delaySec * 1000;
        GameState.timerSlots[i][1] = arg;
        GameState.timerSlots[i][2] = mode;
        GameState.timerSlots[i][3] = 1;
        return;
      } 
    } 
  }
  
  public static void clearAllFlags() {
    GameState.flagBits = 0;
  }
  
  /**
   * Bits of idx select the steps in order: 1 is a full-screen fill with colour -1, 2 is a fill
   * with colorValue, 4 draws effects, 8 draws the HUD. The HUD test reads flagBits directly, so
   * unlike isFlagSet it ignores overrideFlags.
   */
  public static void drawLayers(int idx) {
    if ((idx & 0x1) != 0 && isFlagSet(1)) {
      Engine.setColorValue(-1);
      Engine.fillRect(0, 0, 480, 360);
    } 
    if ((idx & 0x2) != 0 && isFlagSet(2)) {
      Engine.setColorValue(GameState.colorValue);
      Engine.fillRect(0, 0, 480, 360);
    } 
    if ((idx & 0x4) != 0)
      drawEffects(); 
    if ((idx & 0x8) != 0 && 
      (GameState.flagBits & 0x10) == 0)
      GameState.drawHud();
  }
  
  /**
   * Entry 3 is the remaining emit time. A negative value is never counted down, so the object
   * keeps emitting until clearDelay or resetObject sets it to zero.
   */
  static void updateObject(int o) {
    int elapsed = Engine.frameTime;
    if (o < 0 || o >= GameState.objects.length)
      return; 
    short[] oc = GameState.objStats[(GameState.objects[o])[5]];
    short[] oType = GameState.objParams[(GameState.objects[o])[5]];
    int slot = o * 5;
    if ((GameState.objects[o])[3] > 0) {
      (GameState.objects[o])[3] = (GameState.objects[o])[3] - elapsed;
      if ((GameState.objects[o])[3] < 0)
        (GameState.objects[o])[3] = 0; 
    } 
    int live = 0;
    int stop = slot + GameState.particlesPerObj;
    for (int i = slot; i < stop; i++) {
      int[] obj = GameState.particles[i];
      // A life of 0 still counts as live here, so the particle is moved and counted one more time.
      if (obj[6] >= 0) {
        obj[6] = obj[6] - elapsed;
        obj[0] = obj[0] + obj[2] * elapsed;
        obj[1] = obj[1] + obj[3] * elapsed;
        // vy grows by stats[2] per second, while vx shrinks toward zero by stats[3] per second
        // without crossing it; for example, vx 5 with stats[3] 2000 and 50 ms elapsed becomes 0.
        obj[3] = obj[3] + oc[2] * elapsed / 1000;
        if (obj[2] > 0) {
          obj[2] = obj[2] - oc[3] * elapsed / 1000;
          if (obj[2] < 0)
            obj[2] = 0; 
        } else if (obj[2] < 0) {
          obj[2] = obj[2] + oc[3] * elapsed / 1000;
          if (obj[2] > 0)
            obj[2] = 0; 
        } 
        obj[3] = obj[3] + obj[5];
        obj[2] = obj[2] + obj[4];
        GameState.particlesLive++;
        live++;
      } 
    } 
    // While emitting, entry 2 collects elapsed time and triggers a spawn each time it reaches
    // stats[7]; once emission has stopped and no particle is live, the object is deactivated.
    if ((GameState.objects[o])[3] != 0) {
      (GameState.objects[o])[2] = (GameState.objects[o])[2] + elapsed;
      if ((GameState.objects[o])[2] >= oc[7]) {
        (GameState.objects[o])[2] = 0;
        spawnBullets(o);
      } 
    } else if (live == 0) {
      deactivateObject(o);
    } 
  }
  
  /**
   * With entry 3 at zero, the object stops emitting and is deactivated once its particles die.
   */
  static void clearDelay(int o) {
    if (o < 0 || o >= GameState.objects.length)
      return; 
    (GameState.objects[o])[3] = 0;
  }
  
  public static void backupFlags() {
    for (int i = 0; i < 12; i++)
      GameState.flagBackup[i] = GameState.flagSet[i]; 
  }
  
  /**
   * Stops emission and kills all five particles, so the next updateObject finds none live and
   * deactivates the object.
   */
  static void resetObject(int o) {
    if (o < 0 || o >= GameState.objects.length)
      return; 
    (GameState.objects[o])[3] = 0;
    short[] oc = GameState.objStats[(GameState.objects[o])[5]];
    short[] oType = GameState.objParams[(GameState.objects[o])[5]];
    int slot = o * 5;
    int stop = slot + 5;
    for (int i = slot; i < stop; i++) {
      int[] part = GameState.particles[i];
      if (part[6] < 0)
        continue; 
      part[6] = -1;
    } 
  }
  
  /**
   * True for stage 3 and every later stage except 8.
   */
  public static boolean isSpecialStage() {
    if (GameState.currentStage >= 3 && GameState.currentStage != 8)
      return true; 
    return false;
  }
  
  /**
   * Index 0 is 1000 minus the seconds over baseTimes times the multiplier, clamped to 500..1500;
   * for example, 130000 ms, base 100 and multiplier 10 give 700. The others are counter times
   * multiplier. costs[5] is the sum, costs[6] keeps the old total for applyCost, and scoreTotal
   * gains the sum.
   */
  public static void computeScores() {
    GameState.costs[5] = 0;
    for (int i = 0; i < 5; i++) {
      if (i == 0) {
        GameState.costs[i] = 1000;
        int diff = GameState.timeCounters[i] / 1000 - GameState.baseTimes[GameState.currentStage];
        GameState.costs[i] = GameState.costs[i] - diff * GameState.costMultipliers[i];
        if (GameState.costs[i] < 500) {
          GameState.costs[i] = 500;
        } else if (GameState.costs[i] > 1500) {
          GameState.costs[i] = 1500;
        } 
      } else {
        GameState.costs[i] = GameState.timeCounters[i] * GameState.costMultipliers[i];
      } 
      GameState.costs[5] = GameState.costs[5] + GameState.costs[i];
    } 
    GameState.costs[6] = GameState.scoreTotal;
    GameState.scoreTotal += GameState.costs[5];
  }
  
  /**
   * A slot fires on the call after its time reaches zero: it runs command 100 with its mode and
   * arg, then frees the slot. Time only counts down while isTimerRunning is true.
   */
  static void updateTimers() {
    if (GameState.timerSlots == null)
      return; 
    for (int i = 0; i < 5; i++) {
      if (GameState.timerSlots[i][0] <= 0)
        continue; 
      if (GameState.timerSlots[i][3] != 1)
        continue; 
      if (GameState.timerRemain[i] <= 0L) {
        ScriptRunner.runCommand(100, GameState.timerSlots[i][2], GameState.timerSlots[i][1], -1, -1);
        GameState.timerSlots[i][0] = 0;
        GameState.timerRemain[i] = 0L;
        GameState.timerSlots[i][1] = 0;
        GameState.timerSlots[i][2] = 0;
        GameState.timerSlots[i][3] = 0;
        continue;
      } 
      if (!GameState.isTimerRunning())
        continue; 
      GameState.timerRemain[i] = GameState.timerRemain[i] - GameState.frameTime;
    } 
  }
  
  static void resumeTimer(int eventId) {
    for (int i = 0; i < 5; i++) {
      if (GameState.timerSlots[i][0] == eventId)
        GameState.timerSlots[i][3] = 1; 
    } 
  }
  
  /**
   * Unlike updateObject, this counts only particles with life above 0, and only within the first
   * min(5, stats[8]) slots.
   */
  static void countActiveObjects(int o) {
    if (o < 0 || o >= GameState.objects.length)
      return; 
    short[] oc = GameState.objStats[(GameState.objects[o])[5]];
    short[] oType = GameState.objParams[(GameState.objects[o])[5]];
    int slot = o * 5;
    short limit = 5;
    if (limit > oc[8])
      limit = oc[8]; 
    int stop = slot + limit;
    for (int i = slot; i < stop; i++) {
      if (GameState.particles[i][6] > 0)
        GameState.particlesLive++; 
    } 
  }
  
  static int spawnAt(int x, int y, int s, Actor owner) {
    return GameState.spawnObject(x, y, s, owner, -1, 0, 0, 0, 0, 0, 0);
  }
  
  /**
   * Data is a run of records: a tag byte, a count byte, then that many big-endian shorts. Any
   * other tag byte is skipped as a single byte. Row widths come from the last tag-5 and tag-6
   * counts, so every row is sized alike.
   */
  static void parseData(byte[] data) {
    int i = 0;
    int StepBuff01 = 0, StepBuff02 = 0;
    int a = 0;
    int b = 0;
    // first pass: count the tag-5 blocks and take the block sizes
    while (i < data.length) {
      switch (data[i++] & 0xFF) {
        case 5:
          b++;
          StepBuff01 = data[i++] & 0xFF;
          i += StepBuff01 << 1;
          break;
        case 6:
          StepBuff02 = data[i++] & 0xFF;
          i += StepBuff02 << 1;
          break;
      } 
    } 
    GameState.objStats = new short[b][StepBuff01];
    GameState.objParams = new short[b][StepBuff02];
    i = 0;
    a = 0;
    b = 0;
    // second pass: tag 5 starts a new entry, tag 6 fills the params of the current one
    while (i < data.length) {
      switch (data[i++] & 0xFF) {
        case 5:
          // b takes the index of the new entry, and the tag-6 record that follows fills the params
          // of that entry.
          b = a++;
          StepBuff01 = data[i++] & 0xFF;
          for (int j = 0; j < StepBuff01; j++) {
            GameState.objStats[b][j] = SystemHelper.readShortBE(data, i);
            i += 2;
          } 
          break;
        case 6:
          int m = data[i++] & 0xFF;
          for (int j = 0; j < m; j++) {
            GameState.objParams[b][j] = SystemHelper.readShortBE(data, i);
            i += 2;
          } 
          // Scales params 3 and 5 to a percentage of params 2 and 4; for example, params[2] 1000
          // and a raw params[3] of 20 give 200.
          GameState.objParams[b][3] = (short)(GameState.objParams[b][3] * GameState.objParams[b][2] / 100);
          GameState.objParams[b][5] = (short)(GameState.objParams[b][5] * GameState.objParams[b][4] / 100);
          break;
      } 
    } 
  }
}
