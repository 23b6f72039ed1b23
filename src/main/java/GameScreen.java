/*
 * Runs the game's main canvas: a single instance whose static fields hold nearly all shared game
 * state, read and written by the state machine, engine and controller classes. Each frame,
 * renderFrame caps the elapsed time, turns key state into bitmasks, then has GameStateMachine
 * update and paint. hideNotify and showNotify suspend and resume the game, stopping and releasing
 * media players and later prefetching them again. The rest are helpers: a camera that follows an
 * entity in 14-bit fixed point, collision-grid scans over 24-pixel cells, a depth sort, debug
 * overlays, paragraph text drawing with a timed reveal, and marking which sprite modules a frame
 * or animation uses.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Only one instance is expected; the constructor stores it in the static instance field, and
 * loadAppProperties passes that field on, so construction must come first.
 */
public final class GameScreen extends GameCanvas {

   static GameScreen instance;
   static long lastFrameTime;
   static long frameDelta;
   /**
    * Holds up to three single-digit version components parsed from the MIDlet-Version property.
    */
   static int[] appVersionDigits = new int[3];
   /**
    * Bitmask of keys reported as just pressed this frame, with key i at bit 1 << i for i from 1 to
    * 19.
    */
   static int pressedKeys;
   /**
    * Bitmask of keys held this frame; pollInput also ORs in this frame's presses and
    * extraKeyFlags.
    */
   static int heldKeys;
   /**
    * Set by pollInput when a key from the last press is still held more than 300 ms after that
    * press.
    */
   static int justPressedKeys;
   /**
    * Set by pollInput when a press repeats a key from the previous press within 300 ms.
    */
   static int justReleasedKeys;
   static int lastPressedKeys;
   static long lastPressTime;
   /**
    * While positive, keyPressed, keyReleased and keyRepeated ignore input; pollInput counts it
    * down by one per frame.
    */
   static int inputLockFrames;
   /**
    * Bit 19 is set by keyPressed and cleared by keyReleased for codes that GameEngine.absValue
    * maps to -7.
    */
   static int extraKeyFlags;
   static boolean inputReady = true;
   /**
    * Fixed five-entry buffer filled by queueKey; entries past the fifth are dropped until
    * keyQueueSize is reset.
    */
   static int[] keyQueue = new int[5];
   static boolean keyQueueEnabled = false;
   static int keyQueueSize;
   static boolean hasBlood;
   static int[] frameIds = new int[5];
   static Graphics frameGraphics;
   /**
    * Current state number used by the lifecycle callbacks; 4 and 19 get special handling in
    * showNotify and hideNotify.
    */
   static int gameState;
   static int nextState;
   static int subState;
   static int menuSelection;
   static boolean needsRedraw;
   static int tickCounter;
   static boolean sfxPlaying = false;
   static GraphicsUtils[] spriteSets;
   static GraphicsUtils[] spriteSetsAlt;
   static AnimatedTile[] particles;
   static short[] shortBuffer = new short[10];
   static int bufferIndex;
   static boolean pauseFlag = false;
   static int progressValue = -1;
   static int loadingIndex = -1;
   static boolean loadDone = false;
   static int progressTotal = -1;
   public static boolean soundMuted = false;
   public static boolean vibrateOn = false;
   public static boolean fullScreenOn = false;
   public static boolean fastMode = false;
   public static boolean debugOn = false;
   public static int frameCounter;
   static Image logoImage;
   public static Image hudImage;
   public static Image buttonImage;
   /**
    * Per-index upper limits kept as a table; their meaning depends on the code that indexes it.
    */
   static int[] spriteMaxLimits = new int[]{65536, 128, 512, 8192, 32768, 512, 128, 128, 1024};
   static int itemCount;
   static int sceneIndex = 0;
   static int cursorX;
   static int cursorY;
   static GraphicsUtils[] menuSprites = null;
   static int menuIndex;
   static GraphicsUtils selectedSprite = null;
   static int selectedIndex;
   static boolean lastPage = false;
   static int dialogX;
   static int dialogY;
   static Entity focusObject = null;
   static int focusIndex = -1;
   static boolean focusLocked = false;
   static int speedLevel = 2;
   static boolean dialogueEnded = false;
   static boolean pageShown = false;
   static int shownFrames;
   static int scoreTotal;
   static boolean pausedByPhone = false;
   static int livesLeft;
   static int[] counters3 = new int[3];
   static int[] countersB = new int[3];
   static int ammo;
   static int kills;
   static int deaths;
   static int timeLeft;
   static int lastWeapon = -1;
   static int bonusA;
   static int bonusB;
   static int bonusC;
   static int[] statArray = new int[8];
   static boolean optAudio = false;
   static boolean optVibe = false;
   static boolean optHint = true;
   static int xpA;
   static int xpB = 0;
   static int xpC;
   static int xpD;
   static boolean rumbleOn;
   static int comboA;
   static int comboB;
   static int comboC;
   static byte[] saveBytes;
   static int saveOffset;
   static int saveLength;
   static short[][] levelTiles;
   static Entity playerObject;
   static int[] weaponLevels = new int[10];
   static Entity[] enemyList;
   static Entity[] turretList;
   static Entity[] bulletList;
   static Entity[] bombList;
   static Entity[] coinList;
   static Entity[] rocketList;
   static Entity[] dropList;
   static Entity[] sensorList;
   static Entity[] barrierList;
   static Entity[] pickupList;
   static int[][] routeTable;
   static Entity[] floorList;
   static Entity cameraTarget;
   static Entity[] zoneList;
   static Entity[] triggerList;
   static byte[][][] mapLayers;
   static short[][] collisionGrid;
   static byte[] tileDataA;
   static byte[] tileDataB;
   static byte[] tileDataC;
   static int[][] tileMeta;
   static int mapWidth;
   static int mapHeight;
   static int mapOffsetX;
   static int mapOffsetY;
   static int mapIndex = -1;
   static int[][][] mapRoutes = null;
   static int routeIndex;
   static byte[] flagBytesA = new byte[7];
   static byte[] flagBytesB = new byte[5];
   static int[] queueBuf = new int[50];
   static int queueCount;
   static int activeCount;
   /**
    * Holds up to 110 entities that sortByDepth orders in place between the indexes it is given.
    */
   static Entity[] activeObjects = new Entity[110];
   static int spawnCount;
   static int spawnTotal;
   static Entity[] spawnList = new Entity[40];
   static int effectCount;
   static Entity[] effectList = new Entity[15];
   static Entity[] projectileList = new Entity[20];
   static int projectileCount;
   static Entity[] hazardList = new Entity[20];
   static int hazardCount;
   static Entity[] debrisList = new Entity[60];
   static int viewW;
   static int viewH;
   static int zoomLevel;
   static int shakeX;
   /**
    * Camera position in fixed point with 14 fractional bits; shifting right by 14 gives pixels, so
    * 163840 >> 14 is 10.
    */
   static int cameraX;
   static int cameraY;
   static int shakeFrame;
   static int shakeY;
   /**
    * Entity the camera follows, set only by setCameraTarget with a non-null argument.
    */
   static Entity targetObject = null;
   /**
    * Fixed-point offset from the target's position to the point the camera centres on, set by
    * computeCameraOffset.
    */
   static int targetOffsetX;
   static int targetOffsetY;
   static int targetPhase;
   static int targetKind;
   /**
    * Camera position saved when a new target is set.
    */
   static int savedCamX;
   static int savedCamY;
   static int hudPosA;
   static int hudPosB;
   static int[] hudRect = new int[4];
   static int hudValueA;
   static int hudValueB;
   static int hudValueC;
   static int hudValueD = -1;
   static int hudValueE;
   static int hudValueF;
   static int hudValueG;
   static short[] soundParams;
   static short[] soundParamsB;
   static short[] eventArgs;
   static boolean eventPending;
   static byte[][] soundData;
   static byte[] audioBlob;
   static int audioIndex;
   static short[][] animTable;
   static int animStep = -1;
   /**
    * Its sign bit toggles the FPS readout in drawDebugOverlay.
    */
   static int debugFlags;
   static byte[] rawBytesA;
   static int[] timerTable;
   static byte[] rawBytesB;
   static long[] timestamps;
   static int freeCount;
   static int freeSlot;
   static int ringsToFree;
   static int ringCursor;
   static Entity ringObject;
   static boolean ringActive;
   static int ringCountTotal;
   static boolean pendingAction = false;
   static int actionCounter;
   static int lastSoundId = -1;
   static int lastVibeId = -1;
   static boolean soundEnabled = true;
   static byte[] tempBytesA;
   static byte[] tempBytesB;
   static byte[] tempBytesC;
   static byte[] tempBytesD;
   static byte[] tempBytesE;
   static int spawnLimitA;
   static int spawnLimitB;
   static Cipher soundPlayer;
   static byte[] ringCounts;
   static byte[][] ringFillA;
   static byte[][] ringFillB;
   static short[][] ringRadii;
   static byte[][] ringStep;
   static byte[][] ringSpeed;
   static int[][] ringTimers;
   static byte[] spaceBuffer;
   static int ringsToFreeCount;
   static short[] freeSpaces;
   static byte[] dataS;
   static byte[] dataT = new byte[100];
   static byte[] dataU;
   static byte[] dataV;
   static byte[] dataW;
   static int dataIndex;
   static boolean dataReady = true;
   static byte[] headerBytes = new byte[5];
   static byte[] nameBytes = new byte[20];
   static byte[] versionBytes = new byte[4];
   static int bootCount;
   static short[] texCoordsA;
   static short[] texCoordsB;
   static short[][][] spriteFrames;
   static short[][][] spriteFramesB;
   static short[][] frameBoxesA;
   static short[][] frameBoxesB;
   static short[][][] hitBoxes;
   static short[][] hurtBoxesA;
   static short[][] hurtBoxesB;
   static short[][] hurtBoxesC;
   static short[][][] attackBoxes;
   static int[] attackTable;
   static short[][] spawnPoints;
   static Image spriteSheet;
   static Graphics spriteGraphics;
   static final String[] levelNames = new String[]{"t0", "m0", "m1", "m2_1", "m3_0", "m4_0", "m5_0", "m6_0", "m7_0", "m8_0", "m8_1", "m8_2", "m8_3", "m8_4", "m8_5", "m8_6", "m9_0", "m10", "m11", "m12", "m13", "m14_0", "m14_1", "m15", "m16_1", "m16_2", "m17"};
   /**
    * Scripts indexed by startScriptIndex; each row is a step whose first value selects the action,
    * and startScript stops counting steps at the first row {18, 16}.
    */
   static final int[][][] scriptData = new int[][][]{{{3, 1, 0, 14, -1, 2}, {4, 0, 14, 240, 180, -1}, {3, 1, 1, 15, -1, 2}, {4, 1, 15, 240, 180, -1}, {6, 1, 3}}, {{0, 4, 3}, {0, 2, 2}, {2, 2, 1, 0, 0, 9}, {1, 2, 0}, {3, 21, 3, 18, -1, 2}, {3, 21, 1, 3, -1, 2}, {3, 26, 0, 0, -1, 2}, {3, 26, 2, 2, -1, 2}, {0, 1, 0}, {0, 0, 1}, {6, 3, 0}}, {{8, 17}}, {{3, 26, 3, 5, -1, 2}, {18, 19}, {18, 12}, {0, 3, 4}, {0, 5, 5}, {0, 6, 6}, {30, 0, 0, 0, 0, 2}, {3, 21, 2, 23, -1, 2}, {3, 21, 4, 36, 0, 2}, {14, 11}, {18, 3}, {14, 12}, {14, 14}, {18, 0}, {6, 3, 1}}, {{8, 10}, {2, 2, 1, 0, 0, 9}, {30, 0, 0, 0, 0, 2}, {3, 26, 2, 2, -1, 2}, {14, 12}, {18, 15}, {18, 6}, {3, 1, 1, 15, -1, 2}, {4, 1, 15, 240, 180, -1}}, {{30, -1, -1, 0, -1, -1}, {3, -1, -1, 2, -1, -1}, {5, -1, -1, 0, -1, -1}, {2, -1, -1, 0, -1, -1}, {3, -1, -1, 15, -1, -1}, {4, 1, -1, -1, -1, -1}}, {{18, 18}, {8, 5}, {11, -1, -1}, {12, -1, -1}, {13, 20, -1}, {18, 14}, {18, 10}, {18, 9}, {18, 4}}, {{0, 8, 7}, {18, 1}, {18, 11}, {18, 16}, {18, 2}, {18, 15}, {18, 5}}, {{18, 18}, {13, 20, -1}, {18, 10}, {18, 9}, {18, 4}}, {{18, 1}, {18, 16}, {18, 2}, {18, 5}}, {{3, -1, -1, 19, -1, -1}, {5, 0, 9, 9, 0, 0}}, {{4, 2, 5, 0, 0, -1}, {4, 3, 5, 0, 0, -1}, {4, 6, 17, 0, 0, -1}, {4, 7, 17, 0, 0, -1}, {4, 12, 3, 0, 0, -1}, {4, 15, 17, 0, 0, -1}, {4, 24, 6, 0, 0, -1}, {4, 25, 8, 0, 0, -1}}, {{5, 0, 0, 0, 1, 0}}, new int[0][], {{5, 0, 1, 1, 0, 0}, {5, 0, 4, 4, 0, 0}, {5, 0, 5, 5, 0, 7}, {5, 0, 8, 8, 1, 15}, {5, 0, 6, 6, 0, 0}}, new int[0][], {{0, 1, 0}, {0, 0, 1}}, {{3, -1, -1, 14, -1, -1}, {4, 0, -1, -1, -1, -1}}, {{8, 10}, {2, 2, 1, 0, 0, 9}, {3, 21, 1, 3, -1, 2}, {3, 21, 4, 36, 0, 2}, {3, 26, 2, 2, -1, 2}, {14, 12}, {14, 14}, {18, 15}, {18, 6}, {3, 1, 1, 15, -1, 2}, {4, 1, 15, 240, 180, -1}}, {{8, 10}, {2, 2, 1, 0, 0, 9}, {3, 26, 2, 2, -1, 2}, {14, 12}, {18, 15}, {18, 20}, {18, 6}, {3, 1, 1, 15, -1, 2}, {4, 1, 15, 240, 180, -1}}};
   static int scrollX;
   static int scrollY;
   static int fadeStep;
   static int fadeOffset;
   static int fadeTotal;
   /**
    * Script playback fade state; startScript sets it active and not fading out, and resets the
    * step to 0.
    */
   static boolean fadeActive = true;
   static boolean fadeOut = true;
   static int[][] activeScript;
   static byte[] keyCodesA = new byte[]{67, 0, 66, 0, 68, 0, 58, 0, 69, 0, 59, 0, 70, 0, 62, 0, 71, 0, 60, 0, 72, 0, 61, 0, 73, 0, 64, 0, 74, 0, 63, 0, 75, 0, 65, 0};
   static byte[] keyCodesB = new byte[]{8, 0, 0, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0, 23, 0, 28, 0, 24, 0, 29, 0, 25, 0, 30, 0, 26, 0, 31, 0, 27, 0, 32, 0, 33, 0, 37, 0, 34, 0, 38, 0, 35, 0, 39, 0, 36, 0, 40, 0, 98, 0, 99, 0, 100, 0, 101, 0, 102, 0, 103, 0, 104, 0, 105, 0};
   static int scriptLength;
   static final int[] specialIds = new int[]{1, 3, 4, 12, 15, 16};
   static int[][] menuLayouts = new int[][]{{0, -1, -1, 2, 10, 3, 30, 4, 89, 5, 6, 7, 1, -1}, {0, -1, 99, 8, 97, 67, 5, 9, 7, 1, 0}, {0, 7, 14, 11, 12, 1, 0}, {0, 7, 14, 11, 12, 1, 0}, {0, 9, 13, 11, 12, 1, 0}, {0, -1, 15, 11, 12, 1, -1}, {0, 18, 19, 11, 12, 1, 0}, {0, 4, 4, 67, 18, 1, 0}, {0, -1, 27, 28, 29, 1, -1}, {0, 30, -1, 31, 32, 33, 34, 35, 1, 0}, {0, -1, -1, 40, 41, 42, 43, 44, 1, 0}, {0, 31, 36, 11, 12, 1, -1}, {0, 31, 37, 11, 12, 1, -1}, {0, 55, -1, 56, 58, 60, 61, 62, 63, 65, 1, 0}, {0, 3, 78, 11, 12, 1, 0}, {0, 4, -1, 67, 1, 0}, {0, 97, 98, 11, 12, 1, 0}};
   /**
    * Result of compactScript, replaced with a new array on each call.
    */
   public static int[] compactedScript;
   static int menuCursor;
   static int menuRows;
   static int menuCols;
   static int menuPage;
   static int menuScroll;
   static int menuMax;
   static boolean confirmOpen = false;
   static boolean cancelOpen = false;
   static int lastKey2;
   static byte[] scratchBytes = new byte[10];
   static int musicId = -1;
   /**
    * Per-stage parameter rows; three rows are empty arrays, so code that reads a row must not
    * index into those.
    */
   static int[][] stageTable = new int[][]{{5, -1, 113, 40, 47, 400, 30}, {5, -85, 133, 40, 34, 400, 30}, {3, 45, 180, 40, 123, 400, 30}, {3, 45, 180, 40, 123, 400, 30}, {3, 45, 180, 40, 123, 400, 30}, {3, 45, 180, 40, 123, 400, 30}, {5, 52, 136, 70, 140, 340, 30}, {2, 25, 167, 56, 101, 400, 30}, {3, 45, 180, 40, 123, 400, 30}, {5, -1, 113, 40, 47, 400, 30}, new int[0], new int[0], new int[0], {6, -1, 122, 40, 86, 400, 30}, {5, 52, 136, 70, 140, 340, 30}, {1, -20, 113, 0, 7, 340, 30}, {3, 45, 180, 40, 123, 400, 30}};
   static boolean stageLoaded = false;
   static int[] stageScores;
   static int stageFrame;
   static int stageTimer;
   static InputStream resourceStream;
   static boolean resourceOpen;
   static final byte[] oneByteBuffer = new byte[1];
   static int loadAttempts = 3;
   static RecordStore recordStore = null;
   static Player[] players;
   static boolean playersReady;
   static int[] playerIds;
   static InputStream audioStream;
   static byte[][] audioChunks;
   static boolean audioPaused;
   static int activePlayer;
   static String[] soundNames;
   static boolean muted;
   static int volumeStep;
   /**
    * Playback volume in the 0 to 100 range, changed in steps of volumeDelta and clamped by
    * onBackPressed and onMenuPressed.
    */
   public static int volumeLevel = 100;
   public static int volumeDelta = 10;
   public static VolumeControl volumeControl;
   static byte[][] pageBytes = new byte[30][];
   static short[][] pageShorts = new short[30][];
   static int textFlags;
   static int textMode;
   static int textSpacing;
   static byte textSpriteA;
   static byte textSpriteB;
   static byte textSpriteC;
   static int lineSpacing;
   /**
    * Per-line layout results: lineEnds holds the end offset of each line in the text bytes,
    * lineWidths its pixel width and lineSprites the font index used for its height.
    */
   static int[] lineEnds = new int[100];
   static int[] lineWidths = new int[100];
   static byte[] lineSprites = new byte[100];
   static int lineIndex;
   /**
    * Per-paragraph layout results; paragraphStarts[p] to paragraphStarts[p + 1] is the range of
    * line indexes in paragraph p, so p + 1 must also be filled.
    */
   static int[] paragraphEnds = new int[10];
   static int[] paragraphStarts = new int[10];
   static int[] paragraphHeights = new int[10];
   static int[] paragraphWidths = new int[10];
   static byte[] paragraphFonts = new byte[10];
   static byte[] paragraphColors = new byte[10];
   static byte[] paragraphAnchors = new byte[10];
   static byte textAlignMode;
   static int[] charIndices = new int[10];
   static byte[] charSprites = new byte[10];
   static final byte[] hexDigits = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
   /**
    * Reveal cursor for drawTextWrapped: a byte offset in character mode, or a line index in line
    * mode.
    */
   static int wrapPos;
   /**
    * Tick at which line-mode reveal last advanced.
    */
   static int wrapLimit;
   static int wrapCount;
   static byte[] wrapBuffer = new byte[1];
   static int posA;
   static int posB;
   static int posC;
   static int posD;
   static int posE = -1;
   /**
    * 115 timestamps where -1 means unset; clearTimestamps resets every entry to that value.
    */
   static long[] lastTimes = new long[115];
   /**
    * Low 32 bits of the clock at class load.
    */
   static int seedTime = (int)System.currentTimeMillis();
   /**
    * Shared output buffer of getSpriteData; each call overwrites it.
    */
   static int[] layoutRect = new int[4];
   static byte[] layoutBytes = new byte[4];
   /**
    * Shared output buffer of getSpriteBox; each call zeroes and refills it.
    */
   static int[] layoutBox = new int[4];
   static int[] layoutShorts = new int[8];
   static short[] sinTable;
   static int menuId;
   static Entity scriptTarget;
   static Entity[] actors;
   static int focusedActor = -1;
   static Entity[] propList;
   static int pauseState;
   static int pendingLevel = -1;
   static short[] hitRects;
   static int effectState;
   static int waitTimer = -1;

   static {
      // Tables built at class load but not referenced afterwards.
      String[] deviceModels = new String[]{"W890", "K850", "K800", "K790", "W580", "W760", "W980"};
      int[][] screenRects = new int[][]{{0, 0, 0, 0, 180, 12}, {0, 0, 0, 0, 180, 8}};
      short[] textRanges = new short[]{0, 3, 0, 5, 6, 18, 19, 27, 28, 34, 35, 45, 46, 52, 53, 62, 63, 71, 72, 84, 85, 92, 93, 98, 99, 103, 104, 107, 108, 119};
      byte[][] keyGroups = new byte[][]{{4, 6, 7}, {1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {0}, {0}, {4, 6, 7}, {4, 5, 6, 7}};
   }

   /**
    * Registers this object as the single instance before anything else reads GameScreen.instance.
    */
   GameScreen(Object midlet, Object display) {
      super(midlet, display);
      instance = this;
      hasBlood = false;
      String bloodProperty;
      // The blood flag becomes true only when the HAS-BLOOD application property exists and trims
      // to "0"; when the property is missing the flag stays false.
      if ((bloodProperty = ((MIDlet)GloftIMRT.app).getAppProperty("HAS-BLOOD")) != null) {
         hasBlood = bloodProperty.trim().equals("0");
      }

   }

   /**
    * Order: the state machine is suspended and the active sound stopped before players are stopped
    * and released, and the canvas is paused last. In state 19 the embedded module is marked
    * suspended; showNotify undoes that.
    */
   public final void hideNotify() {
      GameStateMachine.suspendGame();
      if (gameState == 19) {
         EmbeddedModule.setSuspended(true);
      }

      GameController.stopSound(activePlayer);
      stopPlayers();
      releasePlayers();
      GameCanvas.pauseGame();
   }

   /**
    * Resumes after the canvas is shown again: prefetches players first so audio is ready, restores
    * menu row counts and scene timers for the sub-states that need them, clears the embedded
    * module's suspension, then resumes the canvas.
    */
   public final void showNotify() {
      prefetchPlayers();
      // In state 4, sub-states 2 to 6, 8 and 14 get four menu rows; the next check then lowers
      // sub-state 8 to three, so the order of these two checks matters.
      if (gameState == 4 && (subState >= 2 && subState <= 6 || subState == 14 || subState == 8)) {
         menuRows = 4;
      }

      if (gameState == 4 && subState == 8) {
         menuRows = 3;
      }

      // This check does not look at gameState, so sub-state 5 resets scene timer 0 in any state.
      if (subState == 5) {
         GameController.setSceneTimer(0);
      }

      if (gameState == 4 && subState == 16) {
         GameController.setSceneTimer(1);
      }

      if (gameState == 19) {
         EmbeddedModule.setSuspended(false);
      }

      super.resumeGame();
      // The paused-audio flag is cleared only once sprite set 2 is loaded; otherwise it stays set
      // for a later resume.
      if (audioPaused && spriteSets[2] != null) {
         audioPaused = false;
      }

   }

   /**
    * Appends a key flag if there is room; when the queue already holds five entries the value is
    * dropped silently.
    */
   private static void queueKey(int value) {
      if (keyQueueSize < keyQueue.length) {
         keyQueue[keyQueueSize] = value;
         ++keyQueueSize;
      }

   }

   /**
    * While input is locked the press never reaches GameCanvas, so it will not appear in
    * pollInput's bitmasks.
    */
   protected final void keyPressed(int value) {
      if (inputLockFrames <= 0) {
         super.keyPressed(value);
         if (GameEngine.absValue(value) == -7) {
            // 524288 is 1 << 19; this bit stays in heldKeys every frame until the matching release
            // clears it.
            extraKeyFlags |= 524288;
         }

      }
   }

   protected final void keyReleased(int value) {
      if (inputLockFrames <= 0) {
         super.keyReleased(value);
         // Releases are queued only while keyQueueEnabled is set; the raw code is first turned
         // into a flag by GameEngine.keyToFlag.
         if (keyQueueEnabled) {
            queueKey(GameEngine.keyToFlag(value));
         }

         if (GameEngine.absValue(value) == -7) {
            // -524289 is the complement of 1 << 19, so this clears only that bit.
            extraKeyFlags &= -524289;
         }

      }
   }

   protected final void keyRepeated(int keyCode) {
      if (inputLockFrames <= 0) {
         super.keyRepeated(keyCode);
      }
   }

   /**
    * Rebuilds the key bitmasks from GameCanvas state once per frame, then derives the
    * repeated-press and long-hold masks from the time of the last press.
    */
   private static void pollInput() {
      heldKeys = 0;
      pressedKeys = 0;

      // Keys 1 to 19 map to bits 1 to 19; bit 0 is never set.
      for(int i = 1; i < 20; ++i) {
         if (GameCanvas.isHeld(i)) {
            heldKeys |= 1 << i;
         }

         if (GameCanvas.wasJustPressed(i)) {
            pressedKeys |= 1 << i;
         }
      }

      heldKeys |= pressedKeys | extraKeyFlags;
      if (heldKeys != 0) {
         long now = System.currentTimeMillis();
         // Computed before lastPressTime is updated below; done the other way round, now -
         // lastPressTime would be 0 and every press would count as a repeat. Example: a press at
         // 1000 ms and the same key again at 1200 ms gives 200 <= 300, so justReleasedKeys takes
         // the new press.
         if (pressedKeys != 0 && (pressedKeys & lastPressedKeys) != 0 && now - lastPressTime <= 300L) {
            justReleasedKeys = pressedKeys;
         } else {
            justReleasedKeys = 0;
         }

         if (pressedKeys != 0) {
            lastPressTime = now;
            lastPressedKeys = pressedKeys;
         }

         // Computed after the update, so a key pressed this frame has an elapsed time of 0 and can
         // only count as held once 300 ms have passed since its press.
         if ((heldKeys & lastPressedKeys) != 0 && now - lastPressTime > 300L) {
            justPressedKeys = heldKeys;
         } else {
            justPressedKeys = 0;
         }
      } else {
         justReleasedKeys = 0;
         justPressedKeys = 0;
      }

      // The lock counts frames, so a value of 3 ignores key events until three polls have run.
      if (inputLockFrames > 0) {
         --inputLockFrames;
      }

      // Any pressed key reported by GameCanvas marks input as ready; nothing here clears the flag.
      if (GameCanvas.firstPressedKey() != -1) {
         inputReady = true;
      }

   }

   /**
    * Runs one frame: measures elapsed time, advances animation ticks, polls input, points drawing
    * at the screen graphics, then updates the state machine before painting it so each frame shows
    * the state after this frame's update.
    */
   final void renderFrame() throws Exception {
      long currentTimeMillis = System.currentTimeMillis();
      frameDelta = currentTimeMillis - lastFrameTime;
      // Caps the step so a long stall advances the game at most 250 ms; after a 2-second pause
      // frameDelta is 250, not 2000.
      if (frameDelta > 250L) {
         frameDelta = 250L;
      }

      lastFrameTime = currentTimeMillis;
      AnimatedTile.advanceTicks((int)frameDelta);
      pollInput();
      frameGraphics = GameCanvas.screenGraphics;
      // Later drawing helpers use this shared graphics, so it must be set before updateState and
      // paintState run.
      GraphicsUtils.setCurrentGraphics(frameGraphics);
      GameStateMachine.updateState();
      GameStateMachine.paintState();
   }

   /**
    * Enters the given state through GameStateMachine with a second argument of 0.
    */
   static void switchScreen(int state) {
      GameStateMachine.setState(state, 0);
   }

   static void loadAppProperties() {
      // Reads the version property and starts the embedded module at a 480 x 360 size; instance
      // must already be set by the constructor.
      String version = ((MIDlet)GloftIMRT.app).getAppProperty("MIDlet-Version");

      // Every second character of "x.y.z" is a version digit.
      for(int i = 0; i < version.length(); i += 2) {
         // Indexes 0, 2 and 4 fill slots 0, 1 and 2; for "1.2.3" the digits become 1, 2 and 3, and
         // any characters after index 5 are skipped by this bound.
         if (i >> 1 < appVersionDigits.length) {
            // Subtracting 48, the code of '0', turns an ASCII digit character into its value.
            appVersionDigits[i >> 1] = version.charAt(i) - 48;
         }
      }

      EmbeddedModule.init(GloftIMRT.app, instance, 480, 360);
      frameIds[0] = 9;
      frameIds[1] = 10;
      frameIds[2] = 11;
      frameIds[3] = 9;
      frameIds[4] = 13;
   }

   static void resetLevel() {
      GameController.playSound(0);
      GameStateMachine.startMusic(-1);
   }

   /**
    * Returns a mutable image filled with 0xFF00FF, the colour that removeMagenta later turns
    * transparent.
    */
   public static Image createMagentaImage(int width, int height) {
      Image image;
      Graphics graphics;
      (graphics = (image = Image.createImage(width, height)).getGraphics()).setColor(16711935);
      graphics.fillRect(0, 0, width, height);
      return image;
   }

   /**
    * Copies the pixels into an array, replaces each pixel whose RGB part is 0xFF00FF with 0 (fully
    * transparent), and builds a new image with alpha processing enabled; the source image is left
    * unchanged.
    */
   public static Image removeMagenta(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);

      for(int i = 0; i < pixels.length; ++i) {
         // The 0xFFFFFF mask drops the alpha byte, so a magenta pixel matches whatever its alpha
         // is.
         if ((pixels[i] & 16777215) == 16711935) {
            pixels[i] = 0;
         }
      }

      return Image.createRGBImage(pixels, width, height, true);
   }

   /**
    * Draws a bar: a black body of the given width, a filled part fillWidth + 1 pixels wide from
    * the left, a one-pixel outline above and below, and a small cap on the right end. The outline
    * and cap sit at fixed offsets from y + 1 to y + 5, which fit a body about five pixels high.
    */
   static void drawBevelBox(int x, int y, int fillWidth, int height, int width, boolean active) {
      int highlightColor = 12344868;
      int fillColor = 10230308;
      // An inactive bar swaps both the outline and the fill to a second colour pair.
      if (!active) {
         highlightColor = 134992;
         fillColor = 284324;
      }

      GameCanvas.screenGraphics.setColor(0);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x, y, width, height);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x + width, y + 1, 1, 3);
      GameCanvas.screenGraphics.setColor(fillColor);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x, y, fillWidth + 1, height);
      GameCanvas.screenGraphics.setColor(highlightColor);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x - 1, y - 1, width + 1, 1);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x + width, y, 1, 1);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x + width + 1, y + 1, 1, 3);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x + width, y + 4, 1, 1);
      GraphicsUtils.fillRect(GameCanvas.screenGraphics, x - 1, y + 5, width + 1, 1);
   }

   /**
    * Fills the map tiles under a type-5 entity's box, centred horizontally on its position. Mode 1
    * draws even when GameLogic.canActNow would refuse. Width and height come from table columns 31
    * and 32, and column 30 shifts the box vertically.
    */
   static void drawObjectSprite(Entity entity, int mode) {
      if (entity != null && entity.type == 5 && (mode == 1 || GameLogic.canActNow(entity))) {
         int kind = entity.attrs[0];
         int posY = entity.view.getPosY();
         int width = GameEngine.readTableU16(kind, 31);
         int height = GameEngine.readTableU16(kind, 32);
         // Example: posY 100 and height 40 give top 80; a column-30 value of -4 then gives drawY
         // 76.
         int top = posY - (height >> 1);
         int drawY = top + GameEngine.readTableS16(kind, 30);
         int drawX = entity.view.getPosX() - (width >> 1);
         GameStateMachine.fillTiles(drawX, drawY, width, height, mode, 256);
      }
   }

   /**
    * Tests collision cells along a line starting at (x, y) and running span pixels, moved by
    * offset across the line. requireAll true means every sampled cell must carry a bit of mask;
    * false means one is enough. If span is zero or negative, requireAll is returned unchanged; a
    * direction matching neither mask group returns false.
    */
   static boolean scanRowHit(int x, int y, int span, int offset, int direction, int mask, boolean requireAll) {
      int pos;
      int step;
      boolean flagged;
      // Direction bits in 16646 scan along x at row y + offset; bits in 5144, tested below, scan
      // along y at column x + offset.
      if ((direction & 16646) != 0) {
         pos = x;
         if (x >= x + span) {
            return requireAll;
         } else {
            do {
               if (flagged = GameEngine.isCellFlaggedGlobal(pos, y + offset, mask)) {
                  if (!requireAll) {
                     return true;
                  }
               } else if (requireAll) {
                  return false;
               }

               // Samples step one cell (24 pixels) apart, but the first step is 23, so with x = 0
               // and span 60 the samples are x = 0, 23 and 47, the first and last pixel of each
               // 24-pixel cell. This keeps a span that ends just inside a cell from missing that
               // cell.
               step = 24;
               if (pos == x) {
                  step = 23;
               }

               pos += step;
            } while(pos < x + span);

            return requireAll;
         }
      } else if ((direction & 5144) == 0) {
         return false;
      } else {
         pos = y;
         if (y >= y + span) {
            return requireAll;
         } else {
            do {
               if (flagged = GameEngine.isCellFlaggedGlobal(x + offset, pos, mask)) {
                  if (!requireAll) {
                     return true;
                  }
               } else if (requireAll) {
                  return false;
               }

               step = 24;
               if (pos == y) {
                  step = 23;
               }

               pos += step;
            } while(pos < y + span);

            return requireAll;
         }
      }
   }

   /**
    * Remaps one positive 16-bit little-endian entry at offset + index * 2 in data and writes the
    * result back in place. A negative index or a value of zero or below leaves the data unchanged.
    * Kind 60 looks the value up in the table's second column, kind 64 uses the sprite-type
    * mapping, and other kinds search sprites of that kind by id.
    */
   static void updateTileCell(int[][] table, int index, byte[] data, int offset, int kind) {
      if (index >= 0) {
         short value;
         if ((value = GameEngine.readShortLE(data, offset + (index << 1))) > 0) {
            int mapped;
            if (kind == 60) {
               mapped = GameEngine.lookupSecondColumn(table, value);
            } else if (kind == 64) {
               mapped = GameEngine.mapSpriteType(value);
            } else {
               mapped = GameEngine.indexOfSpriteById(kind, value);
            }

            GameEngine.writeShortLE(data, offset + (index << 1), (short)mapped);
         }

      }
   }

   /**
    * Runs assignSlot over every entity in order and threads the next free slot number through, so
    * entities that share a slot index reuse the number given to the first one.
    */
   static int assignSlots(byte[] slots, byte[] extra, int nextSlot, byte[][][] layers, Entity[] entities) {
      for(int i = 0; i < entities.length; ++i) {
         nextSlot = assignSlot(slots, extra, nextSlot, entities[i]);
      }

      return nextSlot;
   }

   /**
    * Gives an entity's slot index a sprite-set number if it has none yet, and returns the next
    * free number. Type-5 entities share index 0 when attrs[0] < 3 and index 1 otherwise. For other
    * entities the index is (attrs[0] - 4) * 30 + attrs[1], so attrs[0] = 5 and attrs[1] = 7 give
    * 37.
    */
   static int assignSlot(byte[] slots, byte[] extra, int nextSlot, Entity entity) {
      int slotIndex;
      if (entity.type == 5) {
         if (entity.attrs[0] < 3) {
            slotIndex = 0;
         } else {
            slotIndex = 1;
         }
      } else {
         // Entities whose attrs[0] is 8 or 26 take no slot and leave the counter unchanged.
         if (entity.attrs[0] == 8) {
            return nextSlot;
         }

         if (entity.attrs[0] == 26) {
            return nextSlot;
         }

         if (entity.attrs[0] == 6 && entity.type == 0) {
            return GameEngine.assignSlotIds(slots, nextSlot);
         }

         slotIndex = (entity.attrs[0] - 4) * 30 + entity.attrs[1];
      }

      // A negative entry means unassigned; after taking nextSlot, the counter skips sprite sets
      // already loaded so the next number handed out is still free, stopping at 61.
      if (slots[slotIndex] < 0) {
         slots[slotIndex] = (byte)(nextSlot++);

         while(nextSlot < 61 && spriteSets[nextSlot] != null) {
            ++nextSlot;
         }
      }

      return nextSlot;
   }

   /**
    * Sorts activeObjects[low..high], both ends included, by flags in ascending order with a
    * recursive quicksort around the middle element. Every entry in the range must be non-null.
    * Equal keys may change relative order.
    */
   static void sortByDepth(int low, int high) {
      int left = low;
      int right = high;
      int pivot = activeObjects[left + right >> 1].flags;

      do {
         // The bounds checks stop the scans at the ends of the range even if no element stops them
         // first.
         while(left < high && activeObjects[left].flags < pivot) {
            ++left;
         }

         for(; right > low && activeObjects[right].flags > pivot; --right) {
         }

         // After a swap both cursors move past it; the loop repeats until they cross, leaving
         // [low..right] no greater and [left..high] no smaller than the pivot.
         if (left <= right) {
            Entity swap = activeObjects[left];
            activeObjects[left] = activeObjects[right];
            activeObjects[right] = swap;
            ++left;
            --right;
         }
      } while(left < right);

      if (low < right) {
         sortByDepth(low, right);
      }

      if (high > left) {
         sortByDepth(left, high);
      }

   }

   /**
    * Draws a framed 30 x 30 portrait at the bottom left, then a progress bar at (80, 338) whose
    * red fill is clipped to progressValue / progressTotal of the slot width. Example: width 100,
    * progress 30 and total 60 give a clip width of 50. progressTotal must be non-zero here.
    */
   static void drawHud(Graphics graphics) {
      graphics.setColor(0);
      GraphicsUtils.drawRect(graphics, 5, 303, 32, 32);
      GraphicsUtils.setClip(graphics, 6, 304, 30, 30);
      // Which sprite set and frame the portrait uses depends on whether Entity.pending_index_i is
      // above 1.
      if (Entity.pending_index_i > 1) {
         spriteSets[Entity.depth].paintFrame(graphics, 34, 5, 303, 0);
      } else {
         spriteSets[Entity.overlayWidth].paintFrame(graphics, 63, 5, 303, 0);
      }

      // The clip is reset to the full 480 x 360 screen after each clipped part so later drawing is
      // not cut off.
      GraphicsUtils.setClip(graphics, 0, 0, 480, 360);
      graphics.setColor(0);
      GraphicsUtils.fillRect(graphics, 80, 338, Entity.slotWidths[Entity.pending_index_i], 6);
      GraphicsUtils.setClip(graphics, 80, 338, progressValue * Entity.slotWidths[Entity.pending_index_i] / progressTotal, 6);
      graphics.setColor(16711680);
      GraphicsUtils.fillRect(graphics, 81, 339, Entity.slotWidths[Entity.pending_index_i] - 2, 4);
      GraphicsUtils.setClip(graphics, 0, 0, 480, 360);
   }

   static void followObject(Entity entity, int kind) {
      setCameraTarget(entity, kind, 0, 0);
   }

   /**
    * Starts following an entity: keeps the old camera position in savedCamX and savedCamY, resets
    * the follow phase, computes the centring offset, and sets player state 0. A null entity leaves
    * all camera state unchanged.
    */
   static void setCameraTarget(Entity entity, int kind, int offsetX, int offsetY) {
      if (entity != null) {
         targetObject = entity;
         targetKind = kind;
         targetPhase = 0;
         savedCamX = cameraX;
         savedCamY = cameraY;
         computeCameraOffset(offsetX, offsetY);
         GameStateMachine.setPlayerState(0);
      }

   }

   /**
    * Type-0 targets take their offsets from GameLogic; other targets are centred on the middle of
    * their sprite's bounding box, with the pixel difference converted back to fixed point.
    */
   private static void computeCameraOffset(int offsetX, int offsetY) {
      if (targetObject != null) {
         if (targetObject.type == 0) {
            targetOffsetX = GameLogic.getNegativeXOffset(offsetX);
            targetOffsetY = GameLogic.getNegativeYOffset(offsetY);
         } else {
            int[] corners = targetObject.view.getCorners();
            // Shifting has lower precedence than subtraction, so the whole pixel difference is
            // shifted. Example: position 100, corners[0] 90 and corners[2] 130 give 100 - 90 - 20
            // = -10 pixels, stored as -10 << 14.
            targetOffsetX = (targetObject.view.posX >> 14) - corners[0] - (corners[2] - corners[0] >> 1) << 14;
            targetOffsetY = (targetObject.view.posY >> 14) - corners[1] - (corners[3] - corners[1] >> 1) << 14;
         }
      }

   }

   /**
    * Stores the six arguments in eventArgs and marks an event pending, but only for kind 1 and
    * when flagBytesA[3] is not 2; any other call has no effect. eventArgs must already hold at
    * least six entries.
    */
   static void queueEvent(int arg0, int arg1, int arg2, int arg3, int kind, int arg5, boolean follow) {
      if (flagBytesA[3] != 2) {
         if (kind == 1) {
            eventPending = true;
            eventArgs[0] = (short)arg0;
            eventArgs[1] = (short)arg1;
            eventArgs[2] = (short)arg2;
            eventArgs[3] = (short)arg3;
            eventArgs[4] = (short)kind;
            eventArgs[5] = (short)arg5;
            // Outside state 2 the camera also re-targets the current target with kind 1000, which
            // saves the camera position again.
            if (follow && gameState != 2) {
               followObject(targetObject, 1000);
            }

         }
      }
   }

   /**
    * Outlines each collision cell in view that has a bit of mask set, coloured by tileColor. The
    * loop goes one 24-pixel cell past the 480 x 360 view so a partly visible cell on the right or
    * bottom edge is still drawn.
    */
   private static void drawTileGrid(Graphics graphics, int mask) {
      int viewX = cameraX >> 14;
      int viewY = cameraY >> 14;

      for(int col = GameEngine.pixelToCol(viewX); col < GameEngine.pixelToCol(viewX + 480 + 24); ++col) {
         for(int row = GameEngine.pixelToRow(viewY); row < GameEngine.pixelToRow(viewY + 360 + 24); ++row) {
            // The grid is indexed [column][row]; cells beyond its size are skipped instead of
            // read.
            if (col < collisionGrid.length && row < collisionGrid[0].length && (collisionGrid[col][row] & mask) != 0) {
               graphics.setColor(tileColor(collisionGrid[col][row]));
               graphics.drawRect(col * 24 - viewX, row * 24 - viewY, 24, 24);
            }
         }
      }

   }

   /**
    * The first matching bit in this fixed order picks the colour, so a cell with bits 2 and 4 is
    * drawn as with bit 2 alone; a cell with none of these bits gets 0 (black).
    */
   private static int tileColor(int cell) {
      if ((cell & 256) != 0) {
         return 16744512;
      } else if ((cell & 2) != 0) {
         return 16711680;
      } else if ((cell & 4) != 0) {
         return 65280;
      } else if ((cell & 128) != 0) {
         return 255;
      } else if ((cell & 1024) != 0) {
         return 65535;
      } else if ((cell & 2048) != 0) {
         return 65408;
      } else if ((cell & 64) != 0) {
         return 16711935;
      } else if ((cell & 8) != 0) {
         return 14334469;
      } else if ((cell & 8192) != 0) {
         return 14331904;
      } else if ((cell & 4096) != 0) {
         return 8421504;
      } else {
         return (cell & 32) != 0 ? 2162464 : 0;
      }
   }

   /**
    * Marks a tile's position with an 11-pixel cross, converting fixed point to screen pixels by
    * subtracting the camera before shifting.
    */
   private static void drawCrossAt(Graphics graphics, AnimatedTile tile, int color) {
      int x = (tile.posX - cameraX >> 14) + 0;
      int y = (tile.posY - cameraY >> 14) + 0;
      graphics.setColor(color);
      GraphicsUtils.drawLine(graphics, x - 5, y, x + 5, y);
      GraphicsUtils.drawLine(graphics, x, y - 5, x, y + 5);
   }

   /**
    * Same cross as drawCrossAt, but for a raw fixed-point position.
    */
   private static void drawCross(Graphics graphics, int fixedX, int fixedY, int color) {
      int x = (fixedX - cameraX >> 14) + 0;
      int y = (fixedY - cameraY >> 14) + 0;
      graphics.setColor(color);
      GraphicsUtils.drawLine(graphics, x - 5, y, x + 5, y);
      GraphicsUtils.drawLine(graphics, x, y - 5, x, y + 5);
   }

   /**
    * Outlines every frame rectangle of each sensor on screen; GameEngine.getSpriteImageIndex
    * supplies the number of rectangles.
    */
   private static void drawCollisionRects(Graphics graphics) {
      for(int i = 0; i < sensorList.length; ++i) {
         if (GameEngine.isSpriteOnScreen(sensorList[i].view)) {
            Entity sensor = sensorList[i];
            int rectCount = GameEngine.getSpriteImageIndex(sensor.view);

            for(int r = 0; r < rectCount; ++r) {
               int[] rect = GameEngine.getSpriteFrameRect(sensor.view, r);
               graphics.drawRect((sensor.view.posX - cameraX >> 14) + 0 + rect[0], (sensor.view.posY - cameraY >> 14) + 0 + rect[1], rect[2], rect[3]);
            }
         }
      }

   }

   /**
    * Draws each entity's group number centred above its position when that point is in view; a
    * null array draws nothing.
    */
   private static void drawObjectLabels(Graphics graphics, Entity[] entities) {
      if (entities != null) {
         for(int i = 0; i < entities.length; ++i) {
            int x = entities[i].view.getPosX();
            int y = entities[i].view.getPosY();
            boolean visible;
            if (visible = isRectVisible(x, y, 1, 1)) {
               int viewX = (cameraX >> 14) - 0;
               int viewY = (cameraY >> 14) - 0;
               // Anchor 17 is HCENTER | TOP in the Graphics anchor constants.
               graphics.drawString((new StringBuffer(" ")).append(entities[i].group).toString(), x - viewX, y - viewY, 17);
            }
         }

      }
   }

   private static void drawTileOverlays(Graphics graphics) {
      drawTileGrid(graphics, Entity.baseTicks | 8 | 2048 | 8192);
   }

   /**
    * Debug view of rings around the camera target: each ring's radius adds ringStep to the one
    * before, so steps 30 and 20 draw circles of radius 30 and 50. Each circle is labelled with its
    * two fill counts. Spawned type-5 entities get a cross and a label naming attrs[3] and their
    * ring from attrs[11], or VOID when that is -1.
    */
   private static void drawDebugRings(Graphics graphics, boolean dumpToConsole) {
      int viewX = (cameraX >> 14) - 0;
      int viewY = (cameraY >> 14) - 0;
      int centerX = cameraTarget.view.getPosX();
      int centerY = cameraTarget.view.getPosY();
      int ringCount = ringCounts[0] & 255;
      int radius = 0;
      // Face 0, style 0 and size 8 are the system face, plain style and small size in the Font
      // constants.
      Font font = Font.getFont(0, 0, 8);
      graphics.setFont(font);
      graphics.setColor(33023);
      // Label backgrounds are two thirds of the font height plus 2 pixels.
      int labelOffset = (font.getHeight() << 1) / 3;
      int labelHeight = labelOffset + 2;

      for(int ring = 0; ring < ringCount; ++ring) {
         radius += ringStep[0][ring] & 255;
         graphics.setColor(33023);
         graphics.drawArc(centerX - radius - viewX, centerY - radius - viewY, radius << 1, radius << 1, 0, 360);
         String label = (new StringBuffer("R")).append(ring).append(":").append(ringFillB[0][ring] & 255).append("/").append(ringFillA[0][ring] & 255).toString();
         int labelWidth = 2 + font.stringWidth(label);
         GraphicsUtils.fillRect(graphics, centerX - viewX - (labelWidth >> 1), centerY - radius - viewY - labelOffset - 1, labelWidth, labelHeight);
         graphics.setColor(16777215);
         graphics.drawString(label, centerX - viewX, centerY - radius - viewY, 33);
      }

      drawCrossAt(graphics, cameraTarget.view, 16777215);
      String noRing = "VOID";

      for(int i = 0; i < spawnCount; ++i) {
         Entity entity;
         if ((entity = spawnList[i]).type == 5) {
            drawCrossAt(graphics, entity.view, 16777215);
            int x = entity.view.getPosX();
            int y = entity.view.getPosY();
            graphics.setColor(1197193);
            String prefix = (new StringBuffer("L")).append(entity.attrs[3]).append(">").toString();
            String label;
            if (entity.attrs[11] == -1) {
               label = (new StringBuffer(String.valueOf(prefix))).append(noRing).toString();
            } else {
               label = (new StringBuffer(String.valueOf(prefix))).append("R").append(entity.attrs[11]).toString();
            }

            int labelWidth = 2 + font.stringWidth(label);
            GraphicsUtils.fillRect(graphics, x - viewX - (labelWidth >> 1), y - viewY + 2, labelWidth, labelHeight);
            graphics.setColor(16777215);
            graphics.drawString(label, x - viewX, y - viewY + 2, 17);
         }
      }

      if (dumpToConsole) {
         System.out.println("------------------------------------------------------------");
         System.out.println((new StringBuffer(" NUM RINGS: ")).append(ringCount).toString());

         for(int ring = 0; ring < ringCount; ++ring) {
            System.out.println((new StringBuffer("RING ")).append(ring).append(" fill: ").append(ringFillB[0][ring] & 255).append(" / ").append(ringFillA[0][ring] & 255).toString());
         }

         System.out.println((new StringBuffer(" NUM TO FREE: ")).append(ringsToFreeCount).toString());
         int offset = 0;

         // spaceBuffer records are four bytes each, holding the ring at byte 1 and the timer id at
         // byte 3; the loop prints ringsToFreeCount records or stops at the buffer's end.
         for(int remaining = ringsToFreeCount; offset < spaceBuffer.length && remaining > 0; offset += 4) {
            int ring = spaceBuffer[offset + 1] & 255;
            int timerId = spaceBuffer[offset + 3] & 255;
            System.out.println((new StringBuffer("Space ")).append(offset).append(" ring: ").append(ring).append(" timerId: ").append(timerId).toString());
            --remaining;
         }

         System.out.println("------------------------------------------------------------");
      }

   }

   /**
    * Debug overlay: key bit 17 toggles the FPS readout and key bit 16 cycles the view mode through
    * 0 to 4. Mode 0 shows collision cells, sensors and spawn points; 1 adds the camera frame; 2
    * shows hit boxes; 3 shows rings; 4 draws nothing.
    */
   static void drawDebugOverlay(Graphics graphics) {
      int viewX = cameraX >> 14;
      int viewY = cameraY >> 14;
      if ((pressedKeys & 131072) != 0) {
         // The sign bit of debugFlags is the FPS switch; the other bits are kept as they are.
         if ((debugFlags & Integer.MIN_VALUE) != 0) {
            debugFlags &= Integer.MAX_VALUE;
         } else {
            debugFlags |= Integer.MIN_VALUE;
         }
      }

      if ((debugFlags & Integer.MIN_VALUE) != 0) {
         graphics.setColor(0);
         GraphicsUtils.fillRect(graphics, 0, 0, 100, 20);
         graphics.setColor(16711680);
         // tick caps frameDelta at 250 ms, so the lowest figure shown is 4; 0 ms counts as 1.
         graphics.drawString((new StringBuffer("FPS: ")).append(1000 / (int)(frameDelta <= 0 ? 1 : frameDelta)).toString(), 0, 0, 0);
      }

      if ((pressedKeys & 65536) != 0) {
         ++animStep;
         if (animStep > 4) {
            animStep = 0;
         }
      }

      // animStep starts at -1, and -1 & 255 is 255, so nothing is drawn here until the first
      // key-16 press sets it to 0.
      switch(animStep & 255) {
         case 0:
            drawTileOverlays(graphics);
            drawCollisionRects(graphics);
            drawSpawnPoints(graphics);
            return;
         case 1:
            drawTileOverlays(graphics);
            BattleController.drawSkillBox(graphics, viewX, viewY, cameraTarget, -1, 255, true);
            graphics.setColor(16711680);
            // Outlines a 480 x 360 box centred on the target after the follow offset is applied,
            // with crosshairs through the screen centre, to show how far the camera is from the
            // target.
            graphics.drawRect(cameraTarget.view.getPosX() - 240 - (cameraX + targetOffsetX >> 14), cameraTarget.view.getPosY() - 180 - (cameraY + targetOffsetY >> 14), 480, 360);
            graphics.setColor(255, 0, 0);
            GraphicsUtils.drawLine(graphics, 240, 0, 240, 360);
            GraphicsUtils.drawLine(graphics, 0, 180, 480, 180);
            return;
         case 2:
            drawTileOverlays(graphics);
            BattleController.drawSkillBox(graphics, viewX, viewY, cameraTarget, 0, 255, false);
            BattleController.drawSkillBox(graphics, viewX, viewY, cameraTarget, 1, 128, true);
            graphics.setColor(16777215);
            int rectCount = GameEngine.getSpriteImageIndex(cameraTarget.view);

            for(int r = 0; r < rectCount; ++r) {
               int[] rect = GameEngine.getSpriteFrameRect(cameraTarget.view, r);
               graphics.drawRect(AnimatedTile.fixedToX(cameraTarget.view.posX) + 0 - viewX + rect[0], AnimatedTile.fixedToY(cameraTarget.view.posY) + 0 - viewY + rect[1], rect[2], rect[3]);
            }

            for(int i = 0; i < activeCount; ++i) {
               if (activeObjects[i] != null && activeObjects[i].type == 5) {
                  int kind = activeObjects[i].attrs[0];
                  graphics.setColor(16777215);
                  // Each type-5 entity's first sprite frame box is taken from spriteFrames indexed
                  // by attrs[0].
                  graphics.drawRect(AnimatedTile.fixedToX(activeObjects[i].view.posX) + 0 - viewX + spriteFrames[kind][0][0], AnimatedTile.fixedToY(activeObjects[i].view.posY) + 0 - viewY + spriteFrames[kind][0][1], spriteFrames[kind][0][2], spriteFrames[kind][0][3]);
                  BattleController.drawHitBox(graphics, viewX, viewY, activeObjects[i], 65280);
                  drawCrossAt(graphics, activeObjects[i].view, 0);
               }
            }

            return;
         // Case 3 has no return and falls into the empty default; drawObjectLabels gets null here
         // and so draws nothing.
         case 3:
            drawDebugRings(graphics, false);
            drawObjectLabels(graphics, null);
         default:
      }
   }

   /**
    * Clears actionCounter, and pendingAction too when reset is set, before running the script
    * block, so the block starts from a zero counter; the block's own result is returned.
    */
   static boolean setActionFlag(int block, boolean reset) {
      if (reset) {
         pendingAction = false;
      }

      actionCounter = 0;
      boolean result = GameEngine.runScriptBlock(block);
      return result;
   }

   /**
    * Kind 0 always gives the camera target and ignores index; kinds 1, 2, 3, 7 and 9 index their
    * lists without bounds checks; any other kind returns null.
    */
   static Entity getObjectByKind(int kind, int index) {
      Entity entity = null;
      if (kind == 0) {
         entity = cameraTarget;
      } else {
         switch(kind) {
            case 1:
               entity = coinList[index];
               break;
            case 2:
               entity = bulletList[index];
               break;
            case 3:
               entity = rocketList[index];
               break;
            case 7:
               entity = turretList[index];
               break;
            case 9:
               entity = pickupList[index];
         }
      }

      return entity;
   }

   private static void drawSpawnPoints(Graphics graphics) {
      for(int i = 0; i < spawnPoints.length; ++i) {
         // Spawn points are stored in pixels, so they are shifted into fixed point before
         // drawCross converts them back against the camera.
         drawCross(graphics, spawnPoints[i][0] << 14, spawnPoints[i][1] << 14, 65535);
      }

   }

   static void startScriptIndex(int index, boolean showNow, int from, int to) {
      startScript(scriptData[index], showNow, from, to);
   }

   /**
    * Starts script playback. Steps are counted up to just before the first {18, 16} entry, minus
    * one; a one-entry script counts as one step. The step range is then stretched so these steps
    * fill only the window from one percent to the other of the fade. Example: 4 steps, from 20 and
    * to 70 give fadeTotal 400 / 50 = 8 and fadeOffset 20 * 8 / 100 = 1.
    */
   static void startScript(int[][] script, boolean showNow, int from, int to) {
      fadeActive = true;
      fadeOut = false;
      activeScript = script;
      fadeStep = 0;
      scrollX = -1;
      scrollY = -1;
      int steps = 1;
      if (activeScript.length > 1) {
         for(steps = 0; steps < activeScript.length && (activeScript[steps][0] != 18 || activeScript[steps][1] != 16); ++steps) {
         }

         // With no {18, 16} entry the loop stops at the array length, so a 5-entry script gives 4
         // steps.
         steps = steps - 1;
      }

      // A window of 100 or more points uses the raw step count with no offset, which also keeps
      // the division by 100 - (to - from) away from zero.
      if (to - from < 100) {
         fadeTotal = steps * 100 / (100 - (to - from));
         fadeOffset = from * fadeTotal / 100;
      } else {
         fadeTotal = steps;
         fadeOffset = 0;
      }

      if (showNow) {
         int bound;
         // A next level of 99 (none) clears flag 0 and repaints a full-screen panel before the
         // switch to state 2.
         if ((bound = GameEngine.getNextLevel()) == 99) {
            GameStateMachine.setFlag(0);
            GameController.drawPanel(spriteGraphics, 0, 0, 480, 361, 3410436, 0, 16, 3);
         }

         switchScreen(2);
      }

   }

   static void playScene(int scene, boolean immediate) {
      GameController.changeScene(scene, immediate, -1);
   }

   /**
    * Builds compactedScript by dropping -2 entries from index 3 onward; the first three values are
    * always copied. Example: {a, b, c, -2, d} becomes {a, b, c, d}. The length is the full size
    * minus the number of -2 entries in the whole array.
    */
   static void compactScript(int[] script) {
      int length = script.length;

      for(int i = 0; i < script.length; ++i) {
         if (script[i] == -2) {
            --length;
         }
      }

      compactedScript = new int[length];
      int out = 0;

      for(int i = 0; i < script.length; ++i) {
         if (i < 3 || script[i] != -2) {
            compactedScript[out] = script[i];
            ++out;
         }
      }

   }

   /**
    * State 400 is STARTED in the media Player API; the loop stops one short of the last player, so
    * that player is never checked. Any exception is printed and false is returned.
    */
   static boolean isAnyPlayerActive() {
      boolean active = false;

      try {
         for(int i = 0; i < players.length - 1; ++i) {
            if (players[i] != null && players[i].getState() == 400) {
               return true;
            }
         }

         return active;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return active;
   }

   /**
    * Stops every started player except the last one. activePlayer is reset to -1 only when the
    * loop finishes; an exception skips the reset and is printed.
    */
   static void stopPlayers() {
      try {
         for(int i = 0; i < players.length - 1; ++i) {
            if (players[i] != null && players[i].getState() == 400) {
               players[i].stop();
            }
         }

         activePlayer = -1;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Releases resources so the device can reclaim them while hidden. Started players (400) are
    * stopped first because they must leave the started state before deallocate. Prefetched players
    * (300) are deallocated directly. Exceptions are ignored.
    */
   private static void releasePlayers() {
      try {
         for(int i = 0; i < players.length - 1; ++i) {
            if (players[i] != null && players[i].getState() == 400) {
               players[i].stop();
               players[i].deallocate();
            } else if (players[i] != null && players[i].getState() == 300) {
               players[i].deallocate();
            }
         }

         activePlayer = -1;
      } catch (Exception e) {
      }

   }

   /**
    * Moves realized players (200) back to prefetched so playback after showNotify can start
    * without the setup delay; the last player is left out as in the other loops, and exceptions
    * are ignored.
    */
   private static void prefetchPlayers() {
      try {
         for(int i = 0; i < players.length - 1; ++i) {
            if (players[i] != null && players[i].getState() == 200) {
               players[i].prefetch();
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * Raises the volume by volumeDelta, capped at 100; for example 95 becomes 100, not 105. Nothing
    * happens without a volume control or at full volume.
    */
   public final void onBackPressed() {
      if (volumeControl != null && volumeLevel < 100) {
         volumeLevel += volumeDelta;
         if (volumeLevel > 100) {
            volumeLevel = 100;
         }

         volumeControl.setLevel(volumeLevel);
      }

   }

   /**
    * Lowers the volume by volumeDelta, capped at 0; for example 5 becomes 0.
    */
   public final void onMenuPressed() {
      if (volumeControl != null && volumeLevel > 0) {
         volumeLevel -= volumeDelta;
         if (volumeLevel < 0) {
            volumeLevel = 0;
         }

         volumeControl.setLevel(volumeLevel);
      }

   }

   /**
    * Draws one paragraph of laid-out text inside a box. The layout is redone only when paragraph
    * is at least textAlignMode. The anchor places the paragraph vertically: bit 16 top, bit 32
    * bottom, otherwise centred. Each line is aligned right for bit 8, centred for bit 1, and left
    * otherwise. Returns true when this paragraph ends exactly at start + length, the end of the
    * text.
    */
   static boolean drawTextLines(Graphics graphics, GraphicsUtils[] fonts, GraphicsUtils font, byte[] text, int start, int length, int x, int y, int width, int height, int paragraph, int anchor) {
      int clipY = graphics.getClipY();
      int clipHeight = graphics.getClipHeight();
      int baseX = x;
      GraphicsUtils.setCurrentGraphics(graphics);
      if (paragraph >= textAlignMode) {
         // When textAlignMode is not 0, layout restarts after the last line of the paragraph at
         // textAlignMode, so earlier paragraphs are not laid out again.
         int layoutStart = textAlignMode == 0 ? start : lineEnds[paragraphStarts[textAlignMode]] + 1;
         GameEngine.layoutTextBytes(fonts, font, text, layoutStart, textAlignMode == 0 ? length : start + length - layoutStart, width, height, paragraph);
      }

      if ((anchor & 16) == 0) {
         if ((anchor & 32) != 0) {
            y += height - paragraphHeights[paragraph];
         } else {
            y += height - paragraphHeights[paragraph] >> 1;
         }
      }

      // The paragraph's font and colour indexes temporarily replace the global ones and are
      // restored before return, so callers keep their own settings.
      byte savedSpriteC = textSpriteC;
      textSpriteC = paragraphFonts[paragraph];
      byte savedSpriteA = textSpriteA;
      textSpriteA = paragraphColors[paragraph];
      int lastLine = paragraphStarts[paragraph + 1];

      for(int line = paragraphStarts[paragraph]; line < lastLine; ++line) {
         if ((anchor & 8) != 0) {
            x = baseX + width - lineWidths[line];
         } else if ((anchor & 1) != 0) {
            x = baseX + (width - lineWidths[line] >> 1);
         }

         int lineStart = line == 0 ? start : lineEnds[line - 1] + 1;
         int lineHeight = GameEngine.getLineHeight(fonts[lineSprites[line]]);
         // Only in sub-state 1 are lines outside the vertical clip skipped; the offset lines up a
         // taller line font with the paragraph's base font.
         if (subState != 1 || y + (lineHeight - GameEngine.getLineHeight(fonts[textSpriteA])) >= clipY && y <= clipY + clipHeight) {
            GameController.renderText(fonts, font, text, lineStart, lineEnds[line] - lineStart, x, y + (lineHeight - GameEngine.getLineHeight(fonts[textSpriteA])));
         }

         if (line < lastLine - 1) {
            y += lineSpacing + lineHeight;
         }
      }

      textSpriteC = savedSpriteC;
      textSpriteA = savedSpriteA;
      if (paragraphEnds[paragraph + 1] == start + length) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws text as a single line. Only anchors with bit 1, 2, 8 or 32 need a layout pass, over a
    * full 480 x 360 area, to measure the line; plain top-left text is rendered at once.
    */
   static void drawTextAt(Graphics graphics, GraphicsUtils[] fonts, GraphicsUtils font, byte[] text, int start, int length, int x, int y, int anchor) {
      GraphicsUtils.setCurrentGraphics(graphics);
      // 43 is 32 | 8 | 2 | 1: bottom, right, vertical centre and horizontal centre.
      if ((anchor & 43) != 0) {
         GameEngine.layoutTextBytes(fonts, font, text, start, length, 480, 360, 0);
         textSpriteC = 0;
         if ((anchor & 8) != 0) {
            x -= lineWidths[lineIndex];
         } else if ((anchor & 1) != 0) {
            x -= lineWidths[lineIndex] >> 1;
         }

         if ((anchor & 32) != 0) {
            y -= GameEngine.getLineHeight(fonts[textSpriteA]);
         } else if ((anchor & 2) != 0) {
            y -= GameEngine.getLineHeight(fonts[textSpriteA]) >> 1;
         }
      }

      GameController.renderText(fonts, font, text, start, length, x, y);
   }

   /**
    * Draws a paragraph revealed over successive calls. Mode bit 1 restarts the reveal and bit 2
    * shows everything; bit 4 keeps the newest revealed line in view; bit 8 reveals whole lines,
    * one per speed ticks, instead of speed bytes per call. The result has bit 2 set when the
    * paragraph is fully shown and bit 1 when it ends the text.
    */
   static int drawTextWrapped(Graphics graphics, GraphicsUtils[] fonts, GraphicsUtils font, byte[] text, int start, int length, int x, int y, int width, int height, int paragraph, int anchor, int speed, int mode) {
      int result = 0;
      int layoutStart = textAlignMode == 0 ? start : lineEnds[paragraphStarts[textAlignMode]] + 1;
      int baseX = x;
      int baseY = y;
      GraphicsUtils.setCurrentGraphics(graphics);
      if (paragraph >= textAlignMode) {
         GameEngine.layoutTextBytes(fonts, font, text, layoutStart, textAlignMode == 0 ? length : start + length - layoutStart, width, height, paragraph);
      }

      int lastLine = paragraphStarts[paragraph + 1];
      // Bit 8 of mode counts revealed lines instead of characters.
      if ((mode & 1) != 0) {
         if ((mode & 8) != 0) {
            wrapPos = paragraphStarts[paragraph];
         } else {
            // In byte mode a restart already shows the first speed bytes, and the advance after
            // drawing adds speed again before the next call.
            wrapPos = layoutStart + speed;
         }
      }

      if ((mode & 2) != 0) {
         if ((mode & 8) != 0) {
            wrapPos = lastLine;
         } else {
            wrapPos = lineEnds[lastLine - 1];
         }
      }

      // Without scrolling the paragraph is centred vertically in the box.
      int lineY = y + (height - paragraphHeights[paragraph] >> 1);
      if ((mode & 4) != 0) {
         // Starts at the paragraph's vertical centre and moves up one line height for each
         // revealed line; while that stays below the centred top, it is used, so a short reveal
         // ends near the middle and grows upward until the paragraph reaches its centred place.
         int scrolledY = baseY + ((height - paragraphHeights[paragraph] >> 1) + (paragraphHeights[paragraph] >> 1));

         for(int line = paragraphStarts[paragraph]; line < paragraphStarts[paragraph + 1]; ++line) {
            int lineStart = line == 0 ? start : lineEnds[line - 1] + 1;
            if ((mode & 8) != 0 ? wrapPos < line : wrapPos < lineStart) {
               break;
            }

            scrolledY -= lineSpacing + GameEngine.getLineHeight(fonts[lineSprites[line]]);
         }

         if (scrolledY > lineY) {
            lineY = scrolledY;
         }
      }

      byte savedSpriteC = textSpriteC;
      textSpriteC = paragraphFonts[paragraph];
      byte savedSpriteA = textSpriteA;
      textSpriteA = paragraphColors[paragraph];
      // Unless bit 2 of textFlags is set, the paragraph's palette is applied to its font before
      // drawing.
      if ((textFlags & 2) == 0) {
         fonts[textSpriteA].setPalette(paragraphAnchors[paragraph]);
      }

      for(int line = paragraphStarts[paragraph]; line < lastLine; ++line) {
         if ((anchor & 8) != 0) {
            x = baseX + width - lineWidths[line];
         } else if ((anchor & 1) != 0) {
            x = baseX + (width - lineWidths[line] >> 1);
         }

         int lineStart = line == 0 ? start : lineEnds[line - 1] + 1;
         int visibleLength;
         if ((mode & 8) != 0) {
            if (wrapPos < line) {
               break;
            }

            visibleLength = lineEnds[line] - lineStart;
         } else {
            if (wrapPos < lineStart) {
               break;
            }

            // In byte mode a partly revealed line shows wrapPos - lineStart bytes, at most the
            // full line.
            if ((visibleLength = wrapPos - lineStart) > lineEnds[line] - lineStart) {
               visibleLength = lineEnds[line] - lineStart;
            }
         }

         GameController.renderText(fonts, font, text, lineStart, visibleLength, x, lineY + (GameEngine.getLineHeight(fonts[lineSprites[line]]) - GameEngine.getLineHeight(fonts[textSpriteA])));
         if (line < lastLine - 1) {
            lineY += lineSpacing + GameEngine.getLineHeight(fonts[lineSprites[line]]);
         }
      }

      if ((mode & 8) != 0) {
         // If the tick counter has dropped below the last advance, the reference is reset so the
         // reveal does not stall.
         if (wrapLimit > tickCounter) {
            wrapLimit = tickCounter;
         } else if (tickCounter - wrapLimit >= speed) {
            ++wrapPos;
            wrapLimit = tickCounter;
         }

         if (wrapPos >= lastLine) {
            wrapPos = lastLine;
            result = 2;
         }
      } else {
         // Example: speed 2 on a 10-byte paragraph gives 2 more bytes per call until wrapPos is
         // clamped at the last line's end and the result gets bit 2.
         wrapPos += speed;
         if (wrapPos >= lineEnds[lastLine - 1]) {
            wrapPos = lineEnds[lastLine - 1];
            result = 2;
         }
      }

      textSpriteC = savedSpriteC;
      textSpriteA = savedSpriteA;
      if (paragraphEnds[paragraph + 1] == start + length) {
         result |= 1;
      }

      return result;
   }

   /**
    * Copies the byte range [first, end) of one page entry into a new array;
    * GameEngine.getFrameCount supplies the start offset and GameEngine.getFrameOffset the end.
    */
   static byte[] copyPageBytes(int page, int entry) {
      int first = GameEngine.getFrameCount(page, entry);
      int end = GameEngine.getFrameOffset(page, entry, first);
      byte[] bytes = new byte[end - first];
      int out = 0;

      for(int i = first; i < end; ++i) {
         bytes[out] = pageBytes[page][i];
         ++out;
      }

      return bytes;
   }

   static void clearTimestamps() {
      for(int i = 0; i < lastTimes.length; ++i) {
         lastTimes[i] = -1L;
      }

   }

   /**
    * Tests the given rectangle against the 480 x 360 view at the camera's pixel position through
    * GameEngine.isBlockedPoint.
    */
   static boolean isRectVisible(int x, int y, int width, int height) {
      return GameEngine.isBlockedPoint(x, y, width, height, cameraX >> 14, cameraY >> 14, 480, 360);
   }

   /**
    * A running animation (frameTimer and sequenceId both non-negative) reads from its sequence;
    * otherwise a set frame cursor reads the frame value; a tile with no map or no frame gives 0.
    */
   static int getSpriteValue(AnimatedTile tile, int index) {
      if (tile.map == null) {
         return 0;
      } else if (tile.frameTimer >= 0 && tile.sequenceId >= 0) {
         return tile.map.getAnimValue(tile.sequenceId, index);
      } else {
         return tile.frameCursor >= 0 ? tile.map.getFrameValue(index) : 0;
      }
   }

   /**
    * Returns the shared layoutRect buffer, not a copy, so callers must read it before the next
    * call. If neither source applies, the rectangle from the previous call is returned unchanged.
    */
   static int[] getSpriteData(AnimatedTile tile, int index, boolean flipped) {
      if (tile.map == null) {
         return null;
      } else {
         if (tile.frameTimer >= 0 && tile.sequenceId >= 0) {
            tile.map.getAnimFrameRect(tile.sequenceId, tile.frameCursor, index, flipped, layoutRect);
         } else if (tile.frameCursor >= 0) {
            layoutBytes = tile.map.getFrameRectBytes(tile.frameCursor, index);
            // Offsets stay signed while width and height are read as unsigned bytes, so a stored
            // byte of -56 gives a width of 200.
            layoutRect[0] = layoutBytes[0];
            layoutRect[1] = layoutBytes[1];
            layoutRect[2] = layoutBytes[2] & 255;
            layoutRect[3] = layoutBytes[3] & 255;
         }

         return layoutRect;
      }
   }

   /**
    * Zeroes the shared layoutBox first, so a null sprite yields an all-zero box; the same array is
    * returned on every call.
    */
   static int[] getSpriteBox(GraphicsUtils sprite, int frame, int x, int y, int flags) {
      for(int i = 0; i < 4; ++i) {
         layoutBox[i] = 0;
      }

      if (sprite != null) {
         sprite.fillSpriteCorners(layoutBox, frame, x, y, flags);
      }

      return layoutBox;
   }

   /**
    * Marks each module used by one frame in used, after any palette remap. Nothing is marked if
    * used is shorter than the sprite's module count.
    */
   static void markSpriteFlags(boolean[] used, GraphicsUtils sprite, int frame, int palette) {
      if (sprite != null && used.length >= sprite.moduleCount) {
         int first = sprite.frameModuleStart[frame] & '\uffff';
         int end = first + (sprite.frameModuleCount[frame] & 255);

         for(int i = first; i < end; ++i) {
            // The top two flag bits (mask 192) shifted left by 2 become bits 8 and 9 of the index,
            // so module byte 5 with flag 0x40 gives 5 | 256 = 261.
            int module = sprite.frameModules[i] & 255 | (sprite.frameModuleFlags[i] & 192) << 2;
            if (palette > -1 && sprite.moduleRemap[palette] != null) {
               module = sprite.moduleRemap[palette][module];
            }

            used[module] = true;
         }

      }
   }

   /**
    * Marks the modules of every frame in one animation, widening each frame index with its flag
    * bits the same way markSpriteFlags widens module indexes.
    */
   static void markSpriteFlagsB(boolean[] used, GraphicsUtils sprite, int anim, int palette) {
      if (sprite != null && used.length >= sprite.moduleCount) {
         int first = sprite.animFrameStart[anim] & '\uffff';
         int end = first + (sprite.animFrameCount[anim] & 255);

         for(int i = first; i < end; ++i) {
            markSpriteFlags(used, sprite, sprite.animFrames[i] & 255 | (sprite.animFrameFlags[i] & 192) << 2, palette);
         }

      }
   }
}
