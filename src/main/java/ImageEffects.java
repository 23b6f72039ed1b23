/*
 * Runs a MIDP game canvas: it owns the main loop, frame pacing, painting into the screen, an
 * effect buffer or a back buffer, and key input. The constructor stores the MIDlet and Display and
 * builds the key maps. startGame() allocates key arrays and the back buffer and then starts run()
 * on a thread or through callSerially. run() repeatedly asks for a repaint, calls updateGame() and
 * sleeps or yields to hold the frame rate. Each paint goes through renderPass(), which first pulls
 * input, collected by keyPressed()/keyReleased(), through updateInput() and then calls the
 * subclass's updateFrame(). All of this shares static fields, so the code assumes one live
 * instance.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Concrete subclasses supply updateFrame(), which draws one frame, and may override updateGame(),
 * which advances logic once per loop pass.
 */
public abstract class ImageEffects extends BaseCanvas implements Runnable {

	public static Graphics screenGraphics = null;
	private static Graphics offscreenGraphics = null;
	public static Graphics currentGraphics = null;

	static final boolean debugEnabled = false;

	static boolean suspended;      // Whether the game is paused
	static int gameState;
	static long baseTime;                // System time of the current frame
	/**
	 * Zero until the first stall check, which is why the stall test skips a zero value.
	 */
	static long lastFrameTime;           // System time of the previous paint; used to detect stalls
	static boolean frameDirty;
	private static int screenWidth2 = GameConfig.screenWidth;
	private static int screenHeight2 = GameConfig.screenHeight;
	static javax.microedition.lcdui.Display display;
	private static boolean rendering; // Set while a frame is painted, so paints do not overlap
	static MIDlet midlet;
	/**
	 * Frame budget in ms, truncated by integer division; for example, a target of 30 fps gives
	 * 1000 / 30 = 33 ms.
	 */
	private static int frameInterval = 1000 / GameConfig.targetFps;
	private long nextFrameTime;
	/**
	 * Negative means normal frame pacing, zero means yield only, and a positive value is a fixed
	 * sleep in ms; see setSleepTime().
	 */
	private static int sleepTime = -1;
	private static javax.microedition.lcdui.Image bufferImage = null;
	private static javax.microedition.lcdui.Graphics bufferGraphics = null;
	/**
	 * When false, renderPass() draws straight to the screen Graphics even if a back buffer exists.
	 */
	private static boolean renderEnabled = true;
	static int deltaTime;
	private static long fpsLastTime;
	static int fpsAccumulator;
	static int fps;
	static int frameCount;

	static ImageEffects instance;
	/**
	 * Per-frame key states read by the game, copied from keyStatesPrev once per frame; positive
	 * means held for that many frames, negative means released this frame, zero means idle.
	 */
	static byte[] keyStates;
	/**
	 * Written by the key callbacks between frames and read by updateInput(), so a press that comes
	 * in during a frame is seen on the next paint.
	 */
	static byte[] keyStatesPrev;
	/**
	 * -9999 marks that no key code has been recorded yet.
	 */
	static int lastKeyCode = -9999;
	static int heldCount;
	static int lastPressedIndex;
	static int firstPressedIndex;
	static long keyStateTime;
	static int keysPressed;
	static int keysReleased;
	static int keysHeld;
	static int keysTyped;
	static int keysChanged;
	static int keysClicked;
	/**
	 * Key currently down when singleKeyPress is on, or -9999 when none is.
	 */
	static int lastKeyPressed = -9999;
	/**
	 * While positive, updateInput() wipes all input each frame; Integer.MAX_VALUE keeps it from
	 * counting down.
	 */
	private static int pendingLimit;

	// Key code mapping: maps platform key codes to key-state indices
	private static Hashtable keyCodeMap, gameActionMap;
	/**
	 * Length of both key-state arrays; startGame() raises it to 62 with the extended table before
	 * the arrays are allocated.
	 */
	private static int keyCount = 25;

	/**
	 * Fixed-point 1.0; for example, with a shift of 16 this is 65536 and fixedHalf is 32768.
	 */
	static final int fixedOne = 1 << GameConfig.fixedShift;
	static final int fixedHalf = fixedOne >> 1;

	static Random random;

	static int resultX, resultY;
	static int intersectX, intersectY;

	static final int CMP_LESS = -1;
	static final int CMP_EQUAL = 0;
	static final int CMP_GREATER = 1;

	private static int sortStride;
	private static int sortOffset;
	private static int[] sortIndex;
	private static int[] sortData;

	static int curveX, curveY, curveZ;

	private static int[] sineTable;
	private static int[] sqrtTable;
	private static int[] atan2Table;

	static final int turnUnits = 1 << GameConfig.angleBits;

	static final int quarterTurn = degreesToUnits(90);
	static final int halfTurn = degreesToUnits(180);
	static final int threeQuarterTurn = degreesToUnits(270);
	static final int fullTurn = degreesToUnits(360);
	static final int QUADRANT_0 = 0;
	static final int QUADRANT_1 = 1;
	static final int QUADRANT_2 = 2;
	static final int QUADRANT_3 = 3;

	static final int SINE_SCALE_A = 1686629713 >> 29 - GameConfig.fixedShift;
	static final int SINE_SCALE_B = 1459366444 >> 29 - GameConfig.fixedShift;
	private static final int radiansFactor = fixedDiv(180 << GameConfig.fixedShift, SINE_SCALE_A);
	private static final int degreesFactor = fixedDiv(1 << GameConfig.angleBits, 360);

	static final int FLAG_NONE = 0;
	static final int FLAG_A = 2;
	static final int FLAG_B = 4;

	static int[][] matrix = new int[2][2];

	private static final int AXIS_NONE = 0;
	private static final int AXIS_X = 1;
	private static final int AXIS_Y = 2;

	private static InputStream currentStream;
	private static boolean canMark;

	private static String currentName;
	private static int currentIndex;
	private static int headerAvailable;

	private static int[] offsets;
	private static byte[][] cachedData;

	private static String pathPrefix;
	private static String[] pathNames;

	private static String currentKey;
	private static InputStream dataStream;

	private static int sourceMode;
	private static byte[] sourceBytes;
	private static int sourceOffset;
	private static int bytesRead;

	private static short entryCount;
	private static int[] blockOffsets;
	private static short blockCount;
	private static short[] blockStarts;

	private static String currentBlock;
	private static int blockIndex;

	static int currentByte;

	private static boolean escaped;
	private static byte[] skipBuffer;

	static byte[][] strings;

	private static byte[][] packedEntries;
	private static Hashtable entryIndex;
	private static Hashtable entrySizes;

	static final int SOURCE_MODE_1 = 1;
	static final int SOURCE_MODE_2 = 2;
	static final int SOURCE_MODE_3 = 3;

	static byte[] rangeInput;
	static int rangeOffset;
	static long range;
	static long code;
	static int decodeState;
	static byte[] decodedBuffer;
	static int inputPos;

	private static short[] probs;

	static final int PROB_BITS = 11;
	static final int PROB_INIT = 2048;

	static final int NUM_POS_BITS = 5;
	static final int PROB_LIMIT = 1846;

	static final int LITERAL_PROBS = 768;

	static final int STATE_0 = 0;
	static final int STATE_1 = 1;
	static final int STATE_2 = 2;
	static final int STATE_COUNT = 12;
	static final int POS_STATES = 4;
	static final int LEN_POS_STATES = 4;
	static final int LEN_LOW_BITS = 6;
	static final int DIST_STATES = 4;
	static final int DIST_SLOT_BITS = 14;
	static final int DIST_MODEL_END = 128;
	static final int ALIGN_BITS = 4;
	static final int ALIGN_SIZE = 16;
	static final int LEN_CHOICE_BASE = 0;
	static final int IS_REP_BASE = 192;
	static final int IS_REP_G0 = 204;
	static final int IS_REP_G1 = 216;
	static final int IS_REP_G2 = 228;
	static final int IS_REP0_LONG = 240;
	static final int POS_SLOT_BASE = 432;
	static final int SPEC_POS_BASE = 688;
	static final int ALIGN_BASE = 802;
	static final int LEN_CODER_BASE = 818;

	static final int MIN_MATCH = 16;
	static final int MATCH_MIN_LEN = 3;
	static final int LEN_LOW_SYMS = 8;
	static final int LEN_MID_BITS = 3;
	static final int LEN_HIGH_BITS = 8;
	static final int LEN_MID_SYMS = 8;
	static final int LEN_HIGH_SYMS = 256;
	static final int LIT_STATE_MAX = 2;
	static final int LIT_LC_DEFAULT = 0;
	static final int LIT_LP_DEFAULT = 1;
	static final int LIT_PB_DEFAULT = 2;
	static final int MATCH_LEN_LIMIT = 130;
	static final int REP_DIST_MAX = 258;
	static final int DIST_LIMIT = 514;
	static final int DICT_SIZE_LIMIT = 1332;
	static final int PROB_TABLE_SIZE = 1846;

	static final int SHIFT_BITS = 5;
	static final int MOVE_BITS_MAX = 24;
	static final int TOP_VALUE = 0x1000000;

	static final int LZMA_HEADER_SIZE = 13;

	static final int HCENTER = 1;
	static final int VCENTER = 2;
	static final int LEFT = 4;
	static final int RIGHT = 8;
	static final int TOP = 16;
	static final int BOTTOM = 32;

	static final int SOLID = 0;
	static final int DOTTED = 1;

	static final int TRANS_NONE = 0;
	static final int TRANS_ROT90 = 5;
	static final int TRANS_ROT180 = 3;
	static final int TRANS_ROT270 = 6;
	static final int TRANS_MIRROR = 2;
	static final int TRANS_MIRROR_ROT90 = 7;
	static final int TRANS_MIRROR_ROT180 = 1;
	static final int TRANS_MIRROR_ROT270 = 4;

	private static long lastVibrateTime;
	private static int bytesRead2 = 0;

	static int stringCount;

	// Character encoding
	static String encoding = "UTF-8";

	private static byte[] charData;
	private static int[] charOffsets;
	private static String[] stringCache;

	private static String[] cacheStrings;
	private static int[] cacheIndex;
	private static byte[] cacheSlot;
	private static int cacheNext;

	private static int[] recordIndex;
	private static byte[][] recordBytes;
	static int[] recordCounts;
	private static int[][] recordOffsets;
	private static String[][] recordStrings;

	private static final String LANG_EN = "EN";
	private static final String LANG_DE = "DE";
	private static final String LANG_FR = "FR";
	private static final String LANG_IT = "IT";
	private static final String LANG_ES = "ES";
	private static final String LANG_BR = "BR";
	private static final String LANG_PT = "PT";
	private static final String LANG_JP = "JP";
	private static final String LANG_CN = "CN";
	private static final String LANG_KR = "KR";
	private static final String LANG_RU = "RU";
	private static final String LANG_TR = "TR";
	private static final String LANG_PL = "PL";
	private static final String LANG_CZ = "CZ";
	private static final String LANG_NL = "NL";
	private static final String LANG_TH = "TH";
	private static final String LANG_VI = "VI";
	private static final String LANG_AR = "AR";

	private static RecordStore recordStore;
	private static byte[] cachedBytes;
	private static String authMode;
	private static String authKey;

	static final int MAX_RECORD_SIZE = 200;
	private static String[] recordNames;
	private static long[] recordStarts;
	private static long[] recordEnds;
	private static short[] recordDepths;
	private static short[] recordStack;
	private static int recordCount;
	private static int recordDepth;
	private static boolean recording;
	private static boolean profilingActive;

	public static boolean sampling;
	public static int sectionCount;
	public static long[][] sectionStats;
	public static String[] sectionNames;
	public static int activeSectionCount;

	public static int scrollOffset;
	public static int lineHeight;
	public static int textColor;
	public static boolean scrollingDown;
	public static boolean scrollTick;
	public static long lastTickTime;

	public static long tickAccumulator;
	public static boolean showSummary;
	public static boolean showAllSections;
	public static long holdTime;
	public static long lastInputTime;
	public static boolean paused;

	public static final int SECTION_0 = 0;
	public static final int SECTION_1 = 1;
	public static final int SECTION_2 = 2;
	public static final int SECTION_3 = 3;
	public static final int SECTION_4 = 4;
	public static final int SECTION_5 = 5;
	public static final int SECTION_6 = 6;
	public static final int SECTION_7 = 7;
	public static final int SECTION_8 = 8;
	public static final int SECTION_9 = 9;
	public static final int SECTION_10 = 10;
	public static final int SECTION_11 = 11;
	public static final int SECTION_12 = 12;
	public static final int SECTION_13 = 13;
	public static final int SECTION_14 = 14;
	public static final int SECTION_15 = 15;

	private static int backgroundColor;
	private static int[] backgroundPixels;
	private static Image backgroundImage;

	// Whether image effects are enabled (depends on multiple enable flags)
	static final boolean effectsEnabled = GameConfig.screenEffects 
	                               && (GameConfig.fadeEffect || GameConfig.blurEffect || GameConfig.shakeEffect 
	                                || GameConfig.scrollEffect || GameConfig.slideEffect
	                                || GameConfig.zoomEffect || GameConfig.smearEffect 
	                                || GameConfig.switchEffect);
	// Depends on multiple enable flags
	static final boolean altEffects = GameConfig.smearEffect || GameConfig.switchEffect || GameConfig.flashEffect 
	                                   || GameConfig.tintEffect || GameConfig.waveEffect 
	                                   || GameConfig.flipEffect || GameConfig.rotateEffect;

	private static boolean initialized = false;
	private static int flags = 0;

	/**
	 * Row 1, slot 4 is read and reset every frame in renderPass() as a one-frame flag that
	 * suppresses copying the effect buffer to the screen.
	 */
	private static int[][] effectParams = (int[][]) null;
	static boolean alphaBlended;
	static int savedHeight;
	static int savedWidth;

	private static Image offscreenImage = null;
	private static javax.microedition.lcdui.Graphics offscreenGraphics2 = null;
	private static javax.microedition.lcdui.Image externalImage = null;
	private static int activeFlags = 0;
	private static int pendingFlag = 0;

	private static boolean ready = false;

	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	private static int elapsedTime;

	public static int primaryState;
	public static int primaryX;
	public static int primaryY;
	public static int prevPrimaryX;
	public static int prevPrimaryY;

	private static int frameX;
	private static int frameY;
	private static boolean primaryPressedPending;
	private static boolean primaryReleasedPending;
	private static boolean primaryDraggedPending;

	public static final int POINTER_IDLE = 0;
	public static final int POINTER_PRESSED = 1;
	public static final int POINTER_HELD = 2;
	public static final int POINTER_RELEASED = 3;
	public static final int POINTER_DRAGGED = 4;
	public static int pointerIndex;
	public static int[] pointerXs;
	public static int[] pointerYs;
	public static int[] prevPointerXs;
	public static int[] prevPointerYs;
	public static int[] pointerStates;

	private static int[] frameXs;
	private static int[] frameYs;
	private static boolean[] pressedPendings;
	private static boolean[] releasedPendings;
	private static boolean[] draggedPendings;

	public static final int EDGE_0 = 0;
	public static final int EDGE_1 = 1;
	public static final int EDGE_2 = 2;
	public static final int EDGE_3 = 3;
	public static final int EDGE_4 = 4;
	public static final int EDGE_5 = 5;
	public static final int EDGE_6 = 6;
	public static final int EDGE_7 = 7;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int NO_VALUE = -1;
	public static final int NO_VALUE_ALT = -2;

	// ===================== Game loop and lifecycle
	abstract void updateFrame();

	public void updateGame() {}

	/*
	 * Constructor — stores the MIDlet and display references, initializes key tables.
	 * Parameters: midletObject — the MIDlet application instance
	 *            displayObject — the Display object
	 */
	public ImageEffects(Object midletObject, Object displayObject) {
		// Static state points at this object; run() waits on and resumeGame() notifies this same
		// monitor through instance.
		instance = this;
		// -1 marks the game as not running, so startGame() will go on past its guard.
		gameState = -1;
		// Blocks renderPass() until run() clears it, so no paint can reach updateFrame() before
		// the loop starts.
		rendering = true;
		midlet = (MIDlet) midletObject;
		display = (javax.microedition.lcdui.Display) displayObject;
		prepareDisplay();
		initKeyTables();
		fpsLastTime = System.currentTimeMillis();
		nextFrameTime = fpsLastTime;
	}

	/*
	 * Starts the game. If the game is already running (gameState >= 0), returns immediately.
	 * Otherwise allocates key-state arrays and the back buffer, then starts the loop
	 * in a new thread or through callSerially.
	 */
	protected void startGame() {
		// A second call while the loop runs does nothing.
		if (gameState >= 0) {
			return;
		}

		screenWidth2 = GameConfig.screenWidth;
		screenHeight2 = GameConfig.screenHeight;

		// Must come before the arrays below are allocated, because their size is read from
		// keyCount.
		if (GameConfig.extendedKeyTable) {
			keyCount = 62;
		}
		
		if (GameConfig.keyStateArrays) {
			keyStates = new byte[keyCount];
			keyStatesPrev = new byte[keyCount];
		}

		if (GameConfig.touchInput) {
			initPointers();
		}

		if ((GameConfig.doubleBuffer) || GameConfig.rotateScreen) {
			if ((GameConfig.squareBuffer)) {
				// A square buffer sized to the longer side still covers the screen when width and
				// height swap.
				int size = getWidth() > getHeight() ? getWidth() : getHeight();
				bufferImage = Image.createImage(size, size);
			} else if (GameConfig.rotateScreen) {
				bufferImage = Image.createImage(screenWidth2, screenHeight2);
			} else {
				bufferImage = Image.createImage(getWidth(), getHeight());
			}
			bufferGraphics = bufferImage.getGraphics();
		}
		
		startClock(System.currentTimeMillis());

		// Set before the loop starts, because run() loops only while gameState is at least 0.
		gameState = 0; 
	
		// In callSerially mode, each run() call does one loop pass and queues itself again.
		if (GameConfig.callSeriallyLoop) {
			if (display != null) {
				display.callSerially(this);
			}
		} else {
			new Thread(this).start();
		}
	}

	/*
	 * Returns the back buffer image, or null when no back buffer is used.
	 */
	protected Image getOffscreenImage() {
		// Neither a double buffer nor a rotated screen is configured, so no buffer exists.
		if (!GameConfig.doubleBuffer && !GameConfig.rotateScreen) {
			return null;
		}
		return bufferImage;
	}

	/*
	 * Returns the back buffer Graphics context, or null when no back buffer is used.
	 */
	protected Graphics getOffscreenGraphics() {
		if (!GameConfig.doubleBuffer && !GameConfig.rotateScreen) {
			return null;
		}
		return bufferGraphics;
	}

	/*
	 * Stops the game: releases the key-state arrays, the back buffer and the string table.
	 */
	protected void stopGame() {
		// Freeing the arrays makes clearInputState() and the key callbacks skip their work through
		// their null checks.
		if (GameConfig.keyStateArrays) {
			keyStates = null;
			keyStatesPrev = null;
		}
		
		if (GameConfig.doubleBuffer || GameConfig.rotateScreen) {
			bufferImage = null;
			bufferGraphics = null;
		}
		
		strings = (byte[][]) null;
		onDecodeDone();
	}

	/**
	 * Only the first call pauses sound; repeated calls while suspended do nothing.
	 */
	protected void pauseGame() {
		if (!suspended) {
			suspended = true;
			SoundPlayer.pause();
		}
	}

	/**
	 * Resets all three timers to now, so the time spent paused does not show up as one huge
	 * deltaTime or as a run of catch-up frames.
	 */
	protected void resumeGame() {
		if (suspended) {
			
			long currentTime = System.currentTimeMillis();
			
			baseTime = currentTime;
			fpsLastTime = currentTime;
			nextFrameTime = currentTime;
			
			suspended = false;
			
			prepareDisplay();
			
			// Makes run() call updateFrame() on its next active pass, outside a paint, to redraw
			// after the pause.
			frameDirty = true;
			
			if (GameConfig.repaintOnResume && !rendering) {
				repaint();
			}
			
			// Drops keys held across the pause, because their release events may never have come
			// in.
			clearInputState();
		}
		// Wakes the loop thread that run() parked in wait() while suspended; the catch only
		// swallows the monitor error.
		if (GameConfig.waitWhilePaused && !GameConfig.callSeriallyLoop && gameState >= 0) {
			synchronized (instance) {
				try {
					notifyAll();
				} catch (IllegalMonitorStateException e) {
				}
			}
		}
	}

	public void hideNotify() {
		pauseGame();
	}

	public void showNotify() {
		resumeGame();
	}

	/**
	 * With rotation or tiled output, the buffer is sized to the configured dimensions, so platform
	 * size changes are ignored.
	 */
	public void sizeChanged(int width, int height) {
		if (!GameConfig.rotateScreen && !GameConfig.tiledOutput) {
			screenWidth2 = width;
			screenHeight2 = height;
		}
	}

	/*
	 * Prepares the display: sets full screen mode and makes this canvas the current displayable.
	 */
	protected void prepareDisplay() {
		// The platform can reset full screen mode and the current displayable, so this runs again
		// on every resume.
		if (!GameConfig.keepNormalScreen) {
			setFullScreenMode(true);
		}
		if (display != null && display.getCurrent() != this) {
			display.setCurrent(this);
		}
	}

	/*
	 * Initializes key mappings: digit, star, hash, soft and extra keys first,
	 * then the configured game key codes, each to a key-state index.
	 */
	protected static void initKeyTables() {
		// The maps are rebuilt from scratch, so any earlier setKeyMapping() changes are lost.
		initMaps();
		
		// Codes 48 to 57 are the standard MIDP number-key codes, and 35 and 42 are the pound and
		// star keys; each maps to a fixed key-state index.
		gameActionMap.put(new Integer(48), new Integer(6));
		gameActionMap.put(new Integer(49), new Integer(7));
		gameActionMap.put(new Integer(50), new Integer(1));
		gameActionMap.put(new Integer(51), new Integer(9));
		gameActionMap.put(new Integer(52), new Integer(3));
		gameActionMap.put(new Integer(53), new Integer(5));
		gameActionMap.put(new Integer(54), new Integer(4));
		gameActionMap.put(new Integer(55), new Integer(13));
		gameActionMap.put(new Integer(56), new Integer(2));
		gameActionMap.put(new Integer(57), new Integer(15));		
		gameActionMap.put(new Integer(35), new Integer(17));
		gameActionMap.put(new Integer(42), new Integer(16));

		// The swap flag decides which soft key gets index 18 and which gets 19.
		if (GameConfig.swapSoftKeys) {
			gameActionMap.put(new Integer(GameConfig.leftSoftKey), new Integer(18));
			gameActionMap.put(new Integer(GameConfig.rightSoftKey), new Integer(19));
		} else {
			gameActionMap.put(new Integer(GameConfig.leftSoftKey), new Integer(19));
			gameActionMap.put(new Integer(GameConfig.rightSoftKey), new Integer(18));
		}
		gameActionMap.put(new Integer(GameConfig.clearKey), new Integer(24));
		if (GameConfig.extraKeys) {
			gameActionMap.put(new Integer(GameConfig.sideKeyUp), new Integer(22));
			gameActionMap.put(new Integer(GameConfig.sideKeyDown), new Integer(23));	
		}
		
		// Configured direction and fire key codes go into keyCodeMap, which mapKey() checks only
		// after gameActionMap.
		keyCodeMap.put(new Integer(GameConfig.fireKey), new Integer(5));
		keyCodeMap.put(new Integer(GameConfig.upKey), new Integer(1));
		keyCodeMap.put(new Integer(GameConfig.downKey), new Integer(2));
		keyCodeMap.put(new Integer(GameConfig.leftKey), new Integer(3));
		keyCodeMap.put(new Integer(GameConfig.rightKey), new Integer(4));
	}

	/*
	 * Resets the game state to -1, which ends the main loop.
	 */
	protected static final void resetState() {
		// The loop notices this on its next condition check, then calls stopGame() and, unless
		// configured otherwise, notifyDestroyed().
		gameState = -1;
	}

	public void run() {
		if (!GameConfig.callSeriallyLoop) {
		}
		
		try {
			if (!GameConfig.callSeriallyLoop) {
				prepareDisplay();
			}
			// From here on, paints may run; the constructor held them off until now.
			rendering = false;
			while (gameState >= 0) {
				
				if (GameConfig.profiler) handleInput();
				
				if (!suspended) {
					// repaint() only queues a paint, and serviceRepaints() below forces it to
					// finish before the logic update.
					repaint();
					if (GameConfig.forceRepaints) {
						serviceRepaints();
					}
					if (GameConfig.profiler) {
						if (!paused) {
							if (showAllSections) {
								markSectionStart("UPDATE");
							}
							updateGame();	
							if (showAllSections) {
								markSectionEnd("UPDATE");	
							}
						}
					} else {
						updateGame();	
					}	
					// Set by resumeGame(); this redraws once from the loop thread and discards
					// input that was held across the pause.
					if (frameDirty) {
						updateFrame();
						if (lastHeldKey() != -1) {
							clearInputState();	
						}
					}
					frameDirty = false;
					long curTime = System.currentTimeMillis();
					// Clamping to the current time keeps a clock that jumps backwards from making
					// the elapsed time negative and the wait too long.
					nextFrameTime = Math.min(nextFrameTime, curTime);
					if (GameConfig.customSleep && sleepTime >= 0) {
						if (sleepTime == 0) {
							Thread.yield();
						} else {
							Thread.sleep(sleepTime);
						}
					} else if (GameConfig.sleepPacing) {
						// Sleeps for the rest of the frame budget but at least 1 ms; for example,
						// with a 40 ms budget and 15 ms used, it sleeps 25 ms.
						Thread.sleep(Math.max(1L, frameInterval-(curTime - nextFrameTime)));
					} else {
						// Busy-yields until the frame budget has passed, re-reading the clock each
						// time.
						while (curTime - nextFrameTime < frameInterval) {
							Thread.yield();
							curTime = System.currentTimeMillis();
							nextFrameTime = Math.min(nextFrameTime, curTime);
						}
					}
					// Marks the start of the next frame's budget.
					nextFrameTime = System.currentTimeMillis();
				} else {
					// Logic still runs once per pass while paused.
					updateGame();
					if (GameConfig.waitWhilePaused && !GameConfig.callSeriallyLoop) {
						synchronized (instance) {
							// Checked again under the lock, so a resume that came in just before
							// will not leave the thread waiting forever.
							if (suspended) {
								wait();
							}
						}
					} else {
						nextFrameTime = Math.min(nextFrameTime, System.currentTimeMillis());
						if (GameConfig.sleepPacing) {
							// While paused, the loop throttles with a fixed sleep instead of frame
							// pacing.
							Thread.sleep(GameConfig.pausedSleepTime);
						} else {
							Thread.yield();
						}	
					}
				}
				
				if (GameConfig.profiler) updateSectionStats();
				
				if (GameConfig.callSeriallyLoop) {
					display.callSerially(this);
					// Returning here ends this pass; the queued callSerially brings the next one.
					return;
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupt during sleep or wait, ends the game.
			gameState = -1;
		}
		
		// Reached when the loop ends or callSerially mode sees a non-running state, so resources
		// are freed only once the game stops.
		stopGame();
		if (!GameConfig.noExitOnStop) {
			midlet.notifyDestroyed();
		}
	}

	/*
	 * Draws one frame: polls input, updates timing statistics and runs updateFrame()
	 * on the screen, the effect buffer or the back buffer, then copies the back buffer out.
	 */
	public void render(Graphics g) {
		renderPass(g);
	}

	private void renderPass(Graphics g) {
		if (GameConfig.profiler && showAllSections) markSectionStart("RENDER");
		currentGraphics = g;
		if (GameConfig.stallCheck) {
			// A gap longer than stallLimit ms between paints is treated like a pause and resume,
			// so timers reset and input clears.
			long elapsedTime = System.currentTimeMillis() - lastFrameTime;
			if (elapsedTime>GameConfig.stallLimit && lastFrameTime!=0) {
				pauseGame();
				resumeGame();
			}
			lastFrameTime = System.currentTimeMillis();
		}
		// Skips the frame while paused or when a paint is already running, so paints never
		// overlap.
		if (suspended || rendering) {
			return;
		}
		rendering = true;
		updateInput();
		if (GameConfig.touchInput) {
			// Ends the previous pointer frame and starts a new one, so pointer events line up with
			// frames.
			endFrame();
			startFrame();
		}
		if (GameConfig.debugToggle && isPressed(6)) {
			Renderer.showDebug = !Renderer.showDebug;
		}
		baseTime = System.currentTimeMillis();
		if (GameConfig.frameTiming) {
			// Clamped to 0 to 1000 ms, so a clock step or a long stall cannot feed a negative or
			// huge step to the game.
			deltaTime = (int) (baseTime-fpsLastTime);
			if (deltaTime<0) {
				deltaTime = 0;
			}
			if (deltaTime>1000) {
				deltaTime = 1000;
			}
			fpsLastTime = baseTime;
			fpsAccumulator += deltaTime;
			// This is frames per 100 seconds, so about 100 times the frame rate. For example, 60
			// frames over 1000 ms gives 6000000 / 1001 = 5994. The +1 keeps the divisor above
			// zero, and the product is computed in long so it cannot overflow.
			fps = (int) (100000L * frameCount/(fpsAccumulator+1));			
		}
		frameCount++;
		
		try {
			// Without a back buffer, or with rendering switched off, the frame goes either to the
			// screen or, when effects are active, to the effect buffer.
			if (!(GameConfig.doubleBuffer || GameConfig.rotateScreen) || !renderEnabled) {
				if (effectsEnabled && hasActiveEffects()) {	
					screenGraphics = offscreenGraphics = offscreenGraphics2;	
				} else {
					offscreenGraphics = g;
					screenGraphics = g;	
				}
				
				updateFrame();
				
				if (effectsEnabled && initialized) {
					boolean blurActive = false;
					if (GameConfig.blurEffect) {
						// The blur flag counts for this frame only and is reset right after it is
						// read.
						if (effectParams[1][4] != 0) {
							blurActive = true;	
						}
						effectParams[1][4] = 0;	
					}
					if (hasActiveEffects()) {
						// After a blur, the effect buffer is not copied this frame; otherwise it
						// is drawn to the screen at 0,0 with anchor 20, which is TOP|LEFT.
						if( blurActive == false ) {
							offscreenGraphics = g;				
							screenGraphics = g;	
							if (GameConfig.tiledOutput) {
								drawImageTiled(g, offscreenImage, 0, 0, 20, false);	
							} else {
								drawImageOn(g, offscreenImage, 0, 0, 20);	
							}							
						}
						pendingFlag = 0;
					}	
				}
			} else {
				
				screenGraphics = offscreenGraphics = bufferGraphics;
				
				updateFrame();
				
				if ((GameConfig.externalBlit)) {
					Renderer.drawImage(g, bufferImage);
				} else if (GameConfig.rotateScreen) {
					// With rotation, the copy goes to the real paint Graphics while the frame
					// itself was drawn into the back buffer.
					screenGraphics = getCurrentGraphics();
					int height = getScreenHeight();
					int width = getScreenWidth();
					if (GameConfig.splitRotation) {
						int cols = GameConfig.rotationColumns;
						int rows = GameConfig.rotationRows;					
						// Cell sizes are truncated; for example, a width of 241 with 2 columns
						// gives cells 120 wide.
						int cw = width/cols;
						int ch = height/rows;
						int tx = 0;
						int ty = 0;
						// The outer loop steps tx across cw-wide columns and the inner loop steps
						// ty down ch-high cells, resetting ty for each column.
						for (int row=0; row<cols; row++) {
							for (int col=0; col<rows; col++) {
								if (GameConfig.rotateClockwise) {
									// Transform 6 is the value this class names TRANS_ROT270 and 5
									// is TRANS_ROT90; the destination position puts each rotated
									// cell at its place on the turned screen.
									drawImageSection(bufferImage, tx, ty, cw, ch, 6, ty, width-(cw+tx), 20);		
								} else {
									drawImageSection(bufferImage, tx, ty, cw, ch, 5, height-(ty+ch), tx, 20);
								}
								ty += ch;
							}	
							tx += cw;
							ty = 0;
						}					
					} else {
						if (GameConfig.rotateClockwise) {
							drawImageSection(bufferImage, 0, 0, width, height, 6, 0, 0, 20);		
						} else {
							drawImageSection(bufferImage, 0, 0, width, height, 5, 0, 0, 20);	
						}
					}
				} else {
					g.drawImage(bufferImage, 0, 0, 20);
				}
			}
		} catch (Exception e) {
			// A paint failure stops the game loop on its next check.
			gameState = -1;
		}
		
		// Cleared on every path, even after a caught exception, so later paints are not blocked
		// forever.
		rendering = false;
		currentGraphics = null;
		
		if (GameConfig.profiler) {
			if (showAllSections) {
				markSectionEnd("RENDER");	
			}
			updateOverlay();	
		}
	}

	/*
	 * Returns the Graphics of the paint in progress, or null outside of painting.
	 */
	public static final Graphics getCurrentGraphics() {
		// Set only for the duration of renderPass().
		return currentGraphics;
	}

	/*
	 * Draws frames through the back buffer, when one is configured.
	 */
	public static final void enableRendering() {
		renderEnabled = true;
	}

	/*
	 * Draws frames straight to the screen Graphics.
	 */
	public static final void disableRendering() {
		renderEnabled = false;
	}

	/*
	 * Sets the fixed sleep per frame in ms: 0 only yields, a negative value returns to frame pacing.
	 * Has effect only when GameConfig.customSleep is set.
	 */
	public static final void setSleepTime(int duration) {
		if (GameConfig.customSleep) {
			sleepTime = duration;
		}
	}

	protected void keyPressed(int keyCode) {
		if (GameConfig.singleKeyPress) {
			// Sends a release for the previous key first, so at most one key is recorded as down
			// at a time.
			if (lastKeyPressed != keyCode && lastKeyPressed != -9999) {
				keyReleased(lastKeyPressed);
			}
			
			lastKeyPressed = keyCode;
		}
		
		if (GameConfig.keyStateArrays) {
			lastKeyCode = keyCode;
			// Keys that are not mapped all go to index 0.
			byte index = mapKey(keyCode);
			
			if (keyStatesPrev == null) {
				return;	
			}
			// Ignores platform auto-repeat while the key is already counted as held.
			if (keyStatesPrev[index]>0) {
				return;
			}
			// A release that updateInput() has not yet seen is overwritten by the new press, which
			// then counts from 1.
			if (keyStatesPrev[index]<0) {
				keyStatesPrev[index] = 0;
			}
			if (keyStatesPrev[index] < 126) {
				keyStatesPrev[index] += 1;
				
			} 	
		} else {
			lastKeyCode = keyCode;
			// In bitmask mode, keysChanged records that a press happened this frame and keysTyped
			// records that the key is down.
			int key = 1 << mapKey(keyCode);
			keysChanged |= key;
			keysTyped |= key;
		}
	}

	protected void keyReleased(int keyCode) {
		if (GameConfig.singleKeyPress) {
			if (keyCode == lastKeyPressed) {
				lastKeyPressed = -9999;
			}
		}
		
		if (GameConfig.keyStateArrays) {
			byte index = mapKey(keyCode);
			
			if (keyStatesPrev == null) {
				return;	
			}
			if (keyStatesPrev[index] > 0) {
				// Flipping the sign keeps the held count and marks the key as released until
				// updateInput() sees it; a press and release within one frame therefore shows up
				// only as -1.
				keyStatesPrev[index] *= -1;
			}
		} else {
			int key = 1 << mapKey(keyCode);
			// keysClicked records a release for this frame and clearing the keysTyped bit drops
			// the held state.
			keysClicked |= key;
			keysTyped &= ~key;
		}
	}

	/*
	 * Copies the key states collected by the key callbacks into the per-frame state,
	 * once per frame, and clears input while pendingLimit is positive.
	 */
	private void updateInput() {
		if (GameConfig.keyStateArrays) {
			lastPressedIndex = -1;
			firstPressedIndex = -1;
			for (int i=0; i<keyCount; i++) {
				// Copied first, so the game sees this frame's value before the pending value is
				// aged below.
				keyStates[i] = keyStatesPrev[i];
				if (keyStatesPrev[i]!=0) {
					lastPressedIndex = i;
					// A release is reported for exactly one frame and then goes back to idle.
					if (keyStatesPrev[i]<0) {
						keyStatesPrev[i] = 0;
					} else if (keyStatesPrev[i] < 126) {
						// A value of 1 means first seen this frame, so its index and time are
						// recorded as the newest press.
						if (keyStatesPrev[i] == 1) {
							firstPressedIndex = i;
							keyStateTime = baseTime;
						}
						keyStatesPrev[i] += 1;
						// Indices 18 and up are flipped to released at once, so a held key there
						// reads as pressed for one frame and released the next.
						if (i>=18) {
							keyStatesPrev[i] *= -1;
						}
					}	
				}	
			}	
		} else {
			// Press and release bits last one frame, while the held bits carry over until a
			// release clears them.
			keysPressed = keysChanged;
			keysReleased = keysClicked;
			keysHeld = keysTyped;
			keysChanged = 0;
			keysClicked = 0;
			keyStateTime = baseTime;	
		}

		// For example, a limit of 300 with 40 ms frames wipes input on 8 frames, since it stays
		// positive through 300 - 7 * 40 = 20.
		if (pendingLimit > 0) {
			// Without frame timing, deltaTime is not updated, so the limit does not count down
			// here.
			if (GameConfig.frameTiming && pendingLimit != Integer.MAX_VALUE) {
				pendingLimit -= deltaTime;
			}
			clearInputState();
		}
	}

	public static void initMaps() {
		keyCodeMap = new Hashtable();
		gameActionMap = new Hashtable();
	}

	/**
	 * true targets keyCodeMap and false targets gameActionMap; any old mapping for keyVal is
	 * replaced.
	 */
	public static void setKeyMapping(boolean type, int keyVal, int keyAction) {
		Integer o_create = null;
		Integer o_find = null;
		Hashtable mapTable = null;
		o_create = new Integer(keyVal);
		if (type) {
			mapTable = keyCodeMap;
		} else {
			mapTable = gameActionMap;
		}
		o_find = (Integer)mapTable.get(o_create);
		if (o_find != null) {
			mapTable.remove(o_create);
		}
		mapTable.put(o_create, new Integer(keyAction));
	}

	private byte mapKey(int keyCode) {
		// With absKeyCodes, a negative platform code is looked up as its positive value.
		if (GameConfig.absKeyCodes && keyCode < 0) keyCode *= -1;
		Integer key = new Integer(keyCode);
		// Key events that come before initKeyTables() fall back to index 0.
		if (gameActionMap == null) {
			return 0;
		}
		// gameActionMap is checked first, so a code present in both maps takes its index from it.
		Integer value = (Integer)gameActionMap.get(key);
		if (value != null) {
			return value.byteValue();
		} else {
			value = (Integer)keyCodeMap.get(key);
			if (value != null) {
				return value.byteValue();
			}
		}
		return 0;
	}
	
	public static void clearInputState() {
		if (GameConfig.keyStateArrays) {
			// The arrays are null before startGame() and after stopGame(), while this can still be
			// called from resumeGame().
			if (keyStates != null && keyStatesPrev != null) {
				for (int i=0; i<keyCount; i++) {
					keyStates[i] = 0;
					keyStatesPrev[i] = 0;
				}	
			}			
		} else {
			keysPressed = 0;
			keysReleased = 0;
			keysHeld = 0;
			keysTyped = 0;
			keysChanged = 0;
			keysClicked = 0;
		}
	}
	
}
