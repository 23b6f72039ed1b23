/*
 * Runs a game canvas: it owns the main loop, frame pacing, pause and resume, key-state tracking,
 * fixed-point helpers and an LZMA decompressor for packed data. The constructor makes the canvas
 * current and builds the key maps, and start() then schedules run(), either as a thread or through
 * repeated Display.callSerially calls. run() requests repaints at a fixed rate until state goes
 * negative. paintFrame() snapshots key state, times the frame, and calls the subclass's
 * renderFrame() through the shared screenGraphics. decompressPayload() parses a 13-byte header,
 * allocates the static outputBuffer and probabilities, and fills outputBuffer through
 * decompressLzma().
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Subclasses draw each frame in renderFrame() and read input through the static isHeld,
 * wasJustPressed and wasReleased queries, which see the snapshot taken at the start of that frame.
 */
public abstract class GameCanvas extends DeviceCanvas implements Runnable {

    /**
     * Latch for one directional key code (1, 6, 2, 5) or -8. keyPressed sets it, and run() or
     * paintFrame() clears it before calling keyReleased, so early releases of these codes are
     * ignored.
     */
    static boolean keyHeld = false;
    static int heldKey = -1;
    static long keyPressTime;

    public static Graphics screenGraphics = null;
    static boolean paused;
    long lastTickTime;
    static MIDlet midlet;
    static Display display;
    /**
     * -1 means stopped and 0 means running. start() only proceeds from a negative value, and run()
     * exits its loop once the value is negative again.
     */
    static int state;
    Image backBuffer2 = null;
    Graphics backGraphics2 = null;
    /**
     * Milliseconds per tick. For example, if GameConfig.maxLives were 20, each tick would be 50
     * ms.
     */
    static int frameDelay = 1000 / GameConfig.maxLives;
    static long frameStartTime;

    /**
     * Used only when netEnabled, with 20 slots indexed by keyToIndex. A positive count is the
     * number of ticks the key has been held (capped at 126), and a negative count marks a release
     * not yet consumed. keyPrev is the per-frame copy that the queries read.
     */
    static byte[] keyPrev;
    static byte[] keyCounts;
    /**
     * Bitmask mode: bit i stands for key index i. The plain masks collect events between frames,
     * and the *LastTick copies are what the queries see during the frame.
     */
    static int pressedLastTick;
    static int releasedLastTick;
    static int heldLastTick;
    static int heldMask;
    static int pressedMask;
    static int releasedMask;
    /**
     * -9999 means that no touch-mode key is currently down.
     */
    static int lastKey = -9999;
    static Hashtable keyMapPrimary;
    static Hashtable keyMapSecondary;

    /**
     * Draws one frame through screenGraphics. Any exception it throws stops the game loop.
     */
    abstract void renderFrame() throws Exception;

    /**
     * Setting state to -1 lets start() run. Setting painting to true keeps paintFrame() inert
     * until run() clears it.
     */
    public GameCanvas(Object m, Object d) {
        state = -1;
        painting = true;

        midlet = (MIDlet) m;
        display = (Display) d;

        ensureCurrent();
        initKeyMaps();

        lastFrameTime2 = System.currentTimeMillis();
        lastTickTime = lastFrameTime2;
    }

    /**
     * Returns early if the game is already running, so repeated calls have no effect.
     */
    protected final void start() {
        if (state >= 0) {
            return;
        }

        if (GameConfig.netEnabled) {
            keyPrev = new byte[20];
            keyCounts = new byte[20];
        }

        if (GameConfig.paused) {
            backBuffer2 = Image.createImage(getWidth(), getHeight());
            backGraphics2 = backBuffer2.getGraphics();
        }

        seedRandom(System.currentTimeMillis());

        state = 0;

        // In callSerially mode, each run() call performs one tick and then reschedules itself.
        // Otherwise a thread loops inside run().
        if (GameConfig.autoSave) {
            display.callSerially(this);
        } else {
            new Thread(this).start();
        }
    }

    protected final void releaseResources() {
        if (GameConfig.netEnabled) {
            keyPrev = null;
            keyCounts = null;
        }

        if (GameConfig.paused) {
            backBuffer2 = null;
            backGraphics2 = null;
        }

        mimeTypes = null;
    }

    /**
     * Exceptions from saving are swallowed, so pausing always happens. While paused, run() keeps
     * looping but neither repaints nor paces.
     */
    protected static void pauseGame() {
        if (GameConfig.pauseOnFocusLoss) {
            // Save before pausing
            try {
                SaveStorage.saveAll();
            } catch (Exception e) {
            }
        }

        paused = true;
    }

    /**
     * Resets every timestamp to now, so the first frame after resuming measures a near-zero
     * elapsed time instead of the whole pause. Clearing the keys drops input that was down before
     * the pause.
     */
    protected final void resumeGame() {
        if (!paused) {
            return;
        }

        long now = System.currentTimeMillis();

        frameStartTime = now;
        lastFrameTime2 = now;
        lastTickTime = now;

        paused = false;

        ensureCurrent();
        repaint();
        clearKeyStates();
        resetAllTimestamps();
    }

    public void hideNotify() {
        pauseGame();
    }

    public void showNotify() {
        resumeGame();
    }

    public void sizeChanged(int w, int h) {
    }

    protected final void ensureCurrent() {
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }

        if (!GameConfig.trialVersion) {
            setFullScreenMode(true);
        }
    }

    /**
     * Number keys map to indices 6-15, star to 16 and pound to 17. The two soft keys take 18 and
     * 19, swapped by hintsEnabled. Configured codes in the secondary map take 1-5, and index 0 is
     * what unmapped codes get.
     */
    protected static void initKeyMaps() {
        createKeyMaps();

        keyMapPrimary.put(new Integer(Canvas.KEY_NUM0), new Integer(6));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM1), new Integer(7));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM2), new Integer(8));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM3), new Integer(9));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM4), new Integer(10));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM5), new Integer(11));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM6), new Integer(12));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM7), new Integer(13));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM8), new Integer(14));
        keyMapPrimary.put(new Integer(Canvas.KEY_NUM9), new Integer(15));
        keyMapPrimary.put(new Integer(Canvas.KEY_POUND), new Integer(17));
        keyMapPrimary.put(new Integer(Canvas.KEY_STAR), new Integer(16));

        // With hintsEnabled, keySoftLeft is index 18; without it, keySoftRight is index 18.
        if (GameConfig.hintsEnabled) {
            keyMapPrimary.put(new Integer(GameConfig.keySoftLeft), new Integer(18));
            keyMapPrimary.put(new Integer(GameConfig.keySoftRight), new Integer(19));
        } else {
            keyMapPrimary.put(new Integer(GameConfig.keySoftLeft), new Integer(19));
            keyMapPrimary.put(new Integer(GameConfig.keySoftRight), new Integer(18));
        }

        keyMapSecondary.put(new Integer(GameConfig.keyClear), new Integer(5));
        keyMapSecondary.put(new Integer(GameConfig.minLevel), new Integer(1));
        keyMapSecondary.put(new Integer(GameConfig.maxPlayers), new Integer(2));
        keyMapSecondary.put(new Integer(GameConfig.initialLives), new Integer(3));
        keyMapSecondary.put(new Integer(GameConfig.startWave), new Integer(4));
    }

    protected static void resetState() {
        state = -1;
    }

    /**
     * Loops until state is negative. Cleanup and notifyDestroyed only run when the loop ends or
     * fails, not on the early return in callSerially mode.
     */
    public void run() {
        try {
            if (!GameConfig.autoSave) {
                ensureCurrent();
            }

            painting = false;

            while (true) {
                if (state < 0) {
                    break;
                }

                // Directional keys held for more than 400 ms are released
                if (GameScreen.gameState != 7) {
                    keyHeld = false;
                    keyReleased(heldKey);
                    heldKey = -1;
                } else {
                    // Only codes 1, 6, 2 and 5 time out here. Code -8 is released after one frame
                    // by paintFrame().
                    if (System.currentTimeMillis() - keyPressTime > 400) {
                        if (heldKey == 1 || heldKey == 6 ||
                                heldKey == 2 || heldKey == 5) {
                            keyHeld = false;
                            keyReleased(heldKey);
                            heldKey = -1;
                        }
                    }
                }

                if (!paused) {
                    repaint();

                    if (GameConfig.cheatMode) {
                        serviceRepaints();
                    }

                    long now = System.currentTimeMillis();

                    // Clamping keeps lastTickTime at or before now, so the elapsed difference
                    // stays non-negative if the clock steps backward.
                    lastTickTime = Math.min(lastTickTime, now);
                    if (GameConfig.vibrateEnabled) {
                        try {
                            if (deviceModel == 81) {
                                Thread.sleep(18);
                            } else if (deviceModel == 83) {
                                Thread.sleep(20);
                            } else if (deviceModel == 85 ||
                                    deviceModel == 93) {
                                Thread.sleep(20);
                            } else {
                                // Sleeps for what remains of the tick, at least 1 ms. For example,
                                // with frameDelay 50 and 12 ms already used, it sleeps 38 ms.
                                Thread.sleep(Math.max(1,
                                        frameDelay - (now - lastTickTime)));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Spins with yield until a full frameDelay has passed since the last tick,
                        // instead of sleeping.
                        while (now - lastTickTime < frameDelay) {
                            Thread.yield();

                            now = System.currentTimeMillis();

                            lastTickTime = Math.min(lastTickTime, now);
                        }
                    }

                    // The next tick is measured from the moment waiting ended.
                    lastTickTime = System.currentTimeMillis();
                } else {
                    lastTickTime = Math.min(lastTickTime,
                            System.currentTimeMillis());

                    if (GameConfig.vibrateEnabled) {
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                        }
                    } else {
                        Thread.yield();
                    }
                }

                // Hands the next tick back to the display's event queue and returns; run() is
                // called again from there.
                if (GameConfig.autoSave) {
                    display.callSerially(this);
                    return;
                }
            }
        }
        catch (Exception e) {
            new StringBuffer().append("!!FATAL ERROR!! in cGame.run().").append(e).toString();
            e.printStackTrace();

            // Marks the game stopped, so start() may run again later.
            state = -1;
        }

        releaseResources();

        // The MIDlet is destroyed only when fastMode is off.
        if (!GameConfig.fastMode) {
            midlet.notifyDestroyed();
        }
    }

    public final void drawContent(Graphics g) {
        paintFrame(g);
    }

    final void paintFrame(Graphics g) {
        // Pause and resume when too much time has passed since the last paint
        if (GameConfig.demoMode) {
            long i = System.currentTimeMillis() - lastPaintTime;

            // A gap longer than splashDelayMs since the previous paint (and not on the first
            // paint) triggers a pause and immediate resume. That may save, and it resets the
            // timers and clears the keys.
            if (i > GameConfig.splashDelayMs && lastPaintTime != 0) {
                pauseGame();
                resumeGame();
            }
            lastPaintTime = System.currentTimeMillis();
        }

        // Skips frames while paused, before run() has cleared the flag, and while an earlier paint
        // is still in progress.
        if (paused || painting) {
            return;
        }

        painting = true;

        // Taking the snapshot once per frame gives renderFrame() stable pressed, held and released
        // values for the whole frame.
        shiftKeyStates();

        // A -8 press counts as held for exactly one frame.
        if (keyHeld && heldKey == -8) {
            keyHeld = false;
            keyReleased(heldKey);
            heldKey = -1;
        }

        frameStartTime = System.currentTimeMillis();

        if (GameConfig.musicEnabled) {
            // The elapsed time is clamped to the range 0 to 1000 ms. A clock that stepped backward
            // gives 0, and a 3-second stall gives 1000.
            frameElapsed = (int) (frameStartTime - lastFrameTime2);

            if (frameElapsed < 0) {
                frameElapsed = 0;
            }

            // cap the elapsed time after a long stall
            if (frameElapsed > 1000) {
                frameElapsed = 1000;
            }

            lastFrameTime2 = frameStartTime;

            // totalElapsed sums the clamped values, so stalls add at most 1000 ms each.
            totalElapsed += frameElapsed;
        }

        ++frameCount;

        try {
            // In buffered mode, renderFrame() draws into backBuffer2 through screenGraphics, and
            // the result is copied to the screen in one drawImage call.
            if (GameConfig.paused) {
                screenGraphics = backGraphics2;
                renderFrame();

                g.drawImage(backBuffer2, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics = g;
                renderFrame();
            }
        } catch (Exception e) {
            new StringBuffer().append("!!FATAL ERROR!! in Game_paint().").append(e).toString();
            e.printStackTrace();

            // A rendering failure stops the loop at run()'s next check.
            state = -1;
        }

        if (GameConfig.frameTick > 0) {
            Runtime.getRuntime().freeMemory();
        }

        painting = false;
    }

    /**
     * Routes a press either to the per-key counters or to the bitmasks, depending on netEnabled.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == 1 || keyCode == 6 ||
                keyCode == 2 || keyCode == 5 ||
                keyCode == -8) {
            keyHeld = true;

            // A different directional key replaces the latched one. keyHeld is cleared first so
            // that keyReleased does not ignore the old key.
            if (heldKey != keyCode) {
                keyHeld = false;
                keyReleased(heldKey);
            }

            heldKey = keyCode;
            keyHeld = true;

            keyPressTime = System.currentTimeMillis();
        }

        if (GameConfig.netEnabled) {
            byte b_index = keyToIndex(keyCode);

            // A positive count means the key is already down, so repeat presses are ignored. A
            // negative count (released this frame) restarts at 0, so the press becomes 1 and
            // wasJustPressed sees it.
            if (keyCounts[b_index] > 0) {
                return;
            } else if (keyCounts[b_index] < 0) {
                keyCounts[b_index] = 0;
            }

            // limit updates to 126
            if (keyCounts[b_index] < 126) {
                ++keyCounts[b_index];
            }
        } else {
            if (GameConfig.touchInput) {
                // In touch mode, pressing a new key first releases the previous one.
                if (lastKey != keyCode && lastKey != -9999) {
                    keyReleased(lastKey);
                }
                lastKey = keyCode;
            }

            int i_mask = 1 << keyToIndex(keyCode);

            // Mask 0x40000 is index 18, a soft key. Presses of it are dropped unless
            // GameScreen.gameState is 7.
            if (GameScreen.gameState != 7 &&
                    (i_mask == 0x00040000)) {
                return;
            }

            pressedMask |= i_mask;
            heldMask |= i_mask;
        }
    }

    /**
     * Latched directional codes cannot be released while keyHeld is true. Their release goes
     * through run() or paintFrame(), which clear keyHeld first.
     */
    protected void keyReleased(int keyCode) {
        if (keyHeld) {
            if (keyCode == 1 || keyCode == 6 ||
                    keyCode == 2 || keyCode == 5 ||
                    keyCode == -8) {
                return;
            }
        }

        if (GameConfig.netEnabled) {
            byte b_index = keyToIndex(keyCode);

            // Negating marks the release while keeping the hold length. For example, 5 becomes -5,
            // and the next shift turns it into 0.
            if (keyCounts[b_index] > 0) {
                keyCounts[b_index] *= -1;
            }
        } else {
            if (GameConfig.touchInput) {
                if (keyCode == lastKey) {
                    lastKey = -9999;
                }
            }

            int i_mask = (1 << keyToIndex(keyCode));

            releasedMask |= i_mask;
            // The pressed bit stays set, so a press and release within one frame still show as
            // just pressed.
            heldMask &= ~i_mask;
        }
    }

    /**
     * In counter mode, each slot is copied to keyPrev. Negative values become 0, and positive
     * values below 126 advance by one. Slots 18 and 19 are negated after advancing, so a soft key
     * reads as pressed for one frame and as released on the next. In mask mode, the edge masks are
     * snapshotted and cleared, while heldMask persists.
     */
    static void shiftKeyStates() {
        if (GameConfig.netEnabled) {
            for (int i = 0; i < 20; ++i) {
                keyPrev[i] = keyCounts[i];

                if (keyCounts[i] != 0) {
                    if (keyCounts[i] < 0) {
                        keyCounts[i] = 0;
                    } else if (keyCounts[i] < 126) {
                        ++keyCounts[i];

                        if (i >= 18) {
                            keyCounts[i] *= -1;
                        }
                    }
                }
            }
        } else {
            pressedLastTick = pressedMask;
            releasedLastTick = releasedMask;
            heldLastTick = heldMask;

            pressedMask = 0;
            releasedMask = 0;
        }

        resetTimestamps();
    }

    public static void resetTimestamps() {
        // Moves the pressed slot value into charSlotsStatic before resetting, so it stays readable
        // for one more frame.
        charSlotsStatic = pressedCharSlots;
        pressedCharSlots = -1L;
        releasedCharSlots = -1L;
    }

    public static void resetAllTimestamps() {
        charSlotsStatic = -1L;
        pressedCharSlots = -1L;
        releasedCharSlots = -1L;
        heldCharSlots = -1L;
    }

    public static void createKeyMaps() {
        keyMapSecondary = new Hashtable();
        keyMapPrimary = new Hashtable();
    }

    /**
     * When cloudSaves is on, negative codes fold to positive before lookup, so -6 is looked up as
     * 6. The primary map wins over the secondary. Unmapped codes, and calls made before the maps
     * exist, return 0.
     */
    static byte keyToIndex(int keyCode) {
        if (GameConfig.cloudSaves) {
            keyCode = keyCode < 0 ? keyCode * -1 : keyCode;
        }

        Integer iKey = new Integer(keyCode);
        Integer iMask;

        if (keyMapPrimary == null) {
            return 0;
        }

        if ((iMask = (Integer) keyMapPrimary.get(iKey)) != null) {
            return iMask.byteValue();
        } else if ((iMask = (Integer) keyMapSecondary.get(iKey)) != null) {
            return iMask.byteValue();
        }

        return (byte) 0;
    }

    public static void clearKeyStates() {
        // Returns quietly when the counter arrays are not allocated, as happens before start() or
        // after releaseResources().
        if (GameConfig.netEnabled) {
            if (keyPrev == null || keyCounts == null) {
                return;
            }

            for (int i = 0; i < 20; ++i) {
                keyPrev[i] = 0;
                keyCounts[i] = 0;
            }
        } else {
            pressedLastTick = 0;
            releasedLastTick = 0;
            heldLastTick = 0;
            heldMask = 0;
            pressedMask = 0;
            releasedMask = 0;
        }
    }

    /**
     * index must be 0-19. In counter mode, any positive snapshot means held, including the first
     * frame.
     */
    public static boolean isHeld(int index) {
        if (GameConfig.netEnabled) {
            if (keyPrev[index] > 0) {
                return true;
            }
        } else {
            if ((heldLastTick & (1 << index)) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Despite its name, returns the lowest index marked released in the last snapshot, or -1 if
     * there is none. For example, a mask of 0b10100000 gives 5.
     */
    public static int firstPressedKey() {
        if (GameConfig.netEnabled) {
            for (int i = 0; i < 20; ++i) {
                if (keyPrev[i] < 0) {
                    return i;
                }
            }
        } else {
            if (releasedLastTick == 0) {
                return -1;
            }

            for (int i = 0; i < 20; ++i) {
                if ((releasedLastTick & (1 << i)) != 0) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static boolean wasJustPressed(int index) {
        if (GameConfig.netEnabled) {
            // Exactly 1 means this is the first frame of the hold, since later frames have higher
            // counts.
            if (keyPrev[index] == 1) {
                return true;
            }
        } else {
            if ((pressedLastTick & (1 << index)) != 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean wasReleased(int i_index) {
        if (GameConfig.netEnabled) {
            if (keyPrev[i_index] < 0) {
                return true;
            }
        } else {
            if ((releasedLastTick & (1 << i_index)) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 0 means no paint has happened yet, which suppresses the stall check.
     */
    static long lastPaintTime;

    static boolean painting;

    /**
     * Only prints a stack trace and does not throw, so the caller continues past a failed
     * condition.
     */
    static void check(boolean cond, String s) {
        if (!cond) {
            new StringBuffer().append("ERROR . ").append(s).toString();

            (new Throwable()).printStackTrace();
        }
    }

    /**
     * 1.0 in fixed point, with gridCols fractional bits.
     */
    static final int fixedOne = 1 << GameConfig.gridCols;
    static final int fixedScale = 1 << GameConfig.fixedScaleBits;
    static final int angleScale = 1686629713 >> (29 - GameConfig.gridCols);

    static Random rand;

    static {
        fixedDivide(180 << GameConfig.gridCols, angleScale);
        fixedDivide(1 << GameConfig.fixedScaleBits, 360);
        System.getProperty("EMU://EndNamedEvent");
    }

    /**
     * Reuses the existing Random when there is one, so only the seed changes.
     */
    static final void seedRandom(long seed) {
        if (rand == null) {
            rand = new Random(seed);
        } else {
            rand.setSeed(seed);
        }
    }

    /**
     * Computes a/b with gridCols fractional bits, rounded to nearest. It shifts one extra bit,
     * adds 1, then halves. With gridCols 8: 1/3 gives 512/3 = 170, then 171 >> 1 = 85 (85/256 ≈
     * 0.33); 3/2 gives 768, then 769 >> 1 = 384, which is 1.5.
     */
    static int fixedDivide(int a_i_divide, int a_i_by) {
        if (a_i_by == 0) {
            check(false, "Math_FixedPoint_Divide(): Division by Zero");
        }

        return (int) ((((long) a_i_divide << GameConfig.gridCols) << 1) / a_i_by + 1) >> 1;
    }

    static int frameElapsed;
    static long lastFrameTime2;
    static int totalElapsed;
    static int frameCount;

    /**
     * Holds one UTF-8 byte array per resource id.
     */
    static byte[][] mimeTypes;

    static String getMimeType(int i_resId) {
        if (mimeTypes == null) {
            check(false, "GetMIME. MIME type not loaded yet, use Pack_LoadMIME first");
        }

        // Ids past the end return an empty string, as do decoding failures.
        if (i_resId >= mimeTypes.length) {
            return "";
        }

        try {
            return new String(mimeTypes[i_resId], "UTF-8");
        } catch (Exception e) {
        }

        return "";
    }

    // LZMA range decoder state
    static byte[] inputData;
    static int inputLength;
    /**
     * Range and code are kept in longs so that 32-bit unsigned values never turn negative. The
     * range starts at 0xFFFFFFFF.
     */
    static long rangeCoderRange;
    static long rangeCoderCode;
    static byte[] outputBuffer;
    static int inputPosition;
    /**
     * Each entry is an 11-bit probability that the next bit is 0. 1024 means one half, out of
     * 2048.
     */
    static short[] probabilities;

    /**
     * Past the end of the input it yields 255 instead of throwing, so decoding can run off a
     * truncated stream.
     */
    static int readInputByte() {
        if (inputPosition == inputLength) {
            return 255;
        }
        return inputData[inputPosition++] & 255;
    }

    /**
     * Resets the position and fills the code register with the first five input bytes.
     */
    static void initDecoder(byte[] data, int length) {
        inputData = data;
        inputLength = length;
        inputPosition = 0;
        rangeCoderCode = 0L;
        rangeCoderRange = 4294967295L;

        for (int i = 0; i < 5; ++i) {
            rangeCoderCode = rangeCoderCode << 8 | (long) readInputByte();
        }

    }

    /**
     * Splits the range at bound = (range >> 11) * p. A code below bound decodes 0, shrinks the
     * range to bound, and raises p by (2048 - p) >> 5; otherwise it decodes 1, subtracts bound,
     * and lowers p by p >> 5. Starting from range 0xFFFFFFFF and p 1024, bound is 2147482624, and
     * a 0 moves p to 1056. A range under 2^24 pulls in another byte.
     */
    static int decodeBit(int index) {
        long bound = (rangeCoderRange >> 11) * (long) probabilities[index];
        int bit;
        if (rangeCoderCode < bound) {
            rangeCoderRange = bound;
            probabilities[index] = (short) (probabilities[index] + (2048 - probabilities[index] >> 5));
            if (rangeCoderRange < 16777216L) {
                rangeCoderCode = rangeCoderCode << 8 | (long) readInputByte();
                rangeCoderRange <<= 8;
            }

            bit = 0;
        } else {
            rangeCoderRange -= bound;
            rangeCoderCode -= bound;
            probabilities[index] = (short) (probabilities[index] - (probabilities[index] >> 5));
            if (rangeCoderRange < 16777216L) {
                rangeCoderCode = rangeCoderCode << 8 | (long) readInputByte();
                rangeCoderRange <<= 8;
            }

            bit = 1;
        }

        return bit;
    }

    /**
     * Decodes a literal MSB first, using the bits of matchByte as extra context (offset 0x100 or
     * 0x200) while the decoded bits agree with it. At the first mismatch it finishes with the
     * plain tree. The result is 256-511, and callers mask it to a byte.
     */
    static int decodeMatchedByte(int base, byte matchByte) {
        int symbol = 1;

        do {
            int matchBit = matchByte >> 7 & 1;
            matchByte <<= 1;
            int bit = decodeBit(base + ((1 + matchBit) << 8) + symbol);
            symbol = symbol << 1 | bit;
            if (matchBit != bit) {
                while (symbol < 256) {
                    symbol = symbol << 1 | decodeBit(base + symbol);
                }

                return symbol;
            }
        } while (symbol < 256);

        return symbol;
    }

    /**
     * Plain 8-bit tree starting at symbol 1. The result lies in 256-511, with the leading 1 left
     * for the caller to mask off.
     */
    static int decodeTree(int base) {
        int symbol;
        for (symbol = 1; symbol < 256; symbol = symbol << 1 | decodeBit(base + symbol)) {
        }

        return symbol;
    }

    /**
     * Bit-tree decode, MSB first, and the leading 1 is removed at the end. For numBits 3 and bits
     * 1, 0, 1, the index goes 1, 3, 6, 13, and the method returns 13 - 8 = 5.
     */
    static int decodeDirectBits(int base, int numBits) {
        int index = 1;
        for (int i = numBits; i > 0; --i) {
            index = (index << 1) + decodeBit(base + index);
        }

        return index - (1 << numBits);
    }

    /**
     * Two choice bits select the low range 0-7 (a per-posState 3-bit tree), the mid range 8-15
     * (another per-posState tree) or the high range 16-271 (an 8-bit tree). The caller adds 2.
     */
    static int decodeLength(int base, int posState) {
        int length;
        if (decodeBit(base + 0) == 0) {
            length = decodeDirectBits(base + 2 + (posState << 3), 3);
        } else if (decodeBit(base + 1) == 0) {
            length = 8 + decodeDirectBits(base + 130 + (posState << 3), 3);
        } else {
            length = 16 + decodeDirectBits(base + 258, 8);
        }

        return length;
    }

    /**
     * Bit tree read LSB first. Bits 1, 1, 0 with numBits 3 give 3.
     */
    static int decodeReverseBits(int base, int numBits) {
        int index = 1;
        int result = 0;

        for (int i = 0; i < numBits; ++i) {
            int bit = decodeBit(base + index);
            index = (index << 1) + bit;
            result |= bit << i;
        }

        return result;
    }

    /**
     * Decodes equiprobable bits without any probability: each bit halves the range and compares
     * the code against it. Local copies are written back at the end.
     */
    static int decodeDirect(int numBits) {
        long range = rangeCoderRange;
        long code = rangeCoderCode;
        int result = 0;

        while (numBits > 0) {
            range >>= 1;
            result <<= 1;
            if (code >= range) {
                code -= range;
                result |= 1;
            }

            if (range < 16777216L) {
                range <<= 8;
                code = code << 8 | (long) readInputByte();
            }

            --numBits;
        }

        rangeCoderRange = range;
        rangeCoderCode = code;
        return result;
    }

    /**
     * Decodes into the static outputBuffer and probabilities, which the caller must allocate.
     * Probability offsets: 0 is match flags, 192-240 are rep flags, 432 is position slots, 688 and
     * 802 are distance bits, 818 and 1332 are match and rep lengths, and literals start at 1846
     * with 768 per context. With lc 3 and lp 0, numProbs is 1846 + 6144 = 7990.
     */
    static void decompressLzma(int probsSize, int lc, int lp, int pb, byte[] data, int outSize) {
        int length = data.length;
        int numProbs = 1846 + (768 << lc + lp);
        short[] probs = probabilities;
        int lzState = 0;
        int prevWasMatch = 0;
        int prevByte = 0;
        int rep0 = 1;
        int rep1 = 1;
        int rep2 = 1;
        int rep3 = 1;
        int outPos = 0;
        int posMask = (1 << pb) - 1;
        int literalPosMask = (1 << lp) - 1;
        // probsSize counts bytes, two per short. If it is too small, the method returns with
        // outputBuffer untouched.
        if (probsSize < numProbs << 1) {
            return;
        }

        for (int i = 0; i < numProbs; i++) {
            probs[i] = 1024;
        }

        initDecoder(data, length);

        while (outPos < outSize) {
            int posState = outPos & posMask;
            if (decodeBit(0 + (lzState << 4) + posState) == 0) {
                // literal
                int literalBase = 1846 + 768 * (((outPos & literalPosMask) << lc) + ((prevByte & 0xff) >> 8 - lc));
                // After a literal, states 0-3 go to 0, states 4-9 drop by 3, and states 10-11 drop
                // by 6.
                if (lzState < 4) {
                    lzState = 0;
                } else if (lzState < 10) {
                    lzState -= 3;
                } else {
                    lzState -= 6;
                }

                // The first literal after a match is decoded against the byte at distance rep0.
                if (prevWasMatch != 0) {
                    prevByte = decodeMatchedByte(literalBase, outputBuffer[outPos - rep0]) & 0xff;
                    prevWasMatch = 0;
                } else {
                    prevByte = decodeTree(literalBase) & 0xff;
                }

                outputBuffer[outPos++] = (byte) prevByte;
                continue;
            }

            prevWasMatch = 1;
            int len;
            if (decodeBit(192 + lzState) == 1) {
                // repeated match
                if (decodeBit(204 + lzState) == 0) {
                    if (decodeBit(240 + (lzState << 4) + posState) == 0) {
                        // short rep: a single byte at rep0
                        lzState = lzState < 7 ? 9 : 11;
                        prevByte = outputBuffer[outPos - rep0] & 0xff;
                        outputBuffer[outPos++] = (byte) prevByte;
                        continue;
                    }
                } else {
                    int distance;
                    // The chosen distance moves to rep0 and the ones before it shift down.
                    // Choosing rep2 gives rep0 = old rep2, rep1 = old rep0, rep2 = old rep1, with
                    // rep3 unchanged.
                    if (decodeBit(216 + lzState) == 0) {
                        distance = rep1;
                    } else {
                        if (decodeBit(228 + lzState) == 0) {
                            distance = rep2;
                        } else {
                            distance = rep3;
                            rep3 = rep2;
                        }

                        rep2 = rep1;
                    }

                    rep1 = rep0;
                    rep0 = distance;
                }

                len = decodeLength(1332, posState);
                lzState = lzState < 7 ? 8 : 11;
            } else {
                // new match
                rep3 = rep2;
                rep2 = rep1;
                rep1 = rep0;
                lzState = lzState < 7 ? 7 : 10;
                // A new match sets state 7 or 10 and takes its length from the match-length
                // probabilities at 818.
                len = decodeLength(818, posState);
                int posSlot;
                // Length contexts 0-2 are used directly, and any larger length shares context 3.
                // Each context has a 64-entry 6-bit slot tree.
                if ((posSlot = decodeDirectBits(432 + ((len < 4 ? len : 3) << 6), 6)) >= 4) {
                    // Slot 9 gives 3 extra bits and base (2|1) << 3 = 24, so the distance is 24-31
                    // before the +1.
                    int numDirectBits = (posSlot >> 1) - 1;
                    int distBase = (2 | posSlot & 1) << numDirectBits;
                    // Slots below 14 read their extra bits from reverse trees. Higher slots read
                    // numDirectBits - 4 plain bits, then 4 reverse-coded low bits from offset 802.
                    if (posSlot < 14) {
                        rep0 = distBase + decodeReverseBits(688 + distBase - posSlot - 1, numDirectBits);
                    } else {
                        rep0 = distBase + (decodeDirect(numDirectBits - 4) << 4) + decodeReverseBits(802, 4);
                    }
                } else {
                    rep0 = posSlot;
                }

                // Distances are stored plus one, so copying reads outputBuffer[outPos - rep0].
                rep0++;
            }

            // The shortest match is 2 bytes.
            len += 2;
            // Copies byte by byte, so an overlapping match repeats recent output. With rep0 1 and
            // len 4, the last byte is repeated 4 times. The copy stops at outSize even if the
            // match is longer.
            do {
                prevByte = outputBuffer[outPos - rep0] & 0xff;
                outputBuffer[outPos++] = (byte) prevByte;
            } while (--len > 0 && outPos < outSize);
        }
    }

    /**
     * Runs only when reviveEnabled. The first 13 bytes are the header, and compressed data
     * follows. The result stays in outputBuffer.
     */
    public static void decompressPayload(byte[] packed) throws Exception {
        if (GameConfig.reviveEnabled) {
            byte[] b_props = new byte[13];
            byte[] b_data = new byte[packed.length - 13];

            System.arraycopy(packed, 0, b_props, 0, 13);
            System.arraycopy(packed, 13, b_data, 0, b_data.length);

            int[] i_header = new int[5];
            for (int i = 0; i < 5; ++i) {
                i_header[i] = b_props[i] & 255;
            }

            // the output size is stored little-endian after the five header bytes
            int i_outSize = 0;

            for (int i = 0; i < 4; ++i) {
                // Little-endian: bytes 0x00 0x10 0x00 0x00 give 4096.
                i_outSize += (b_props[i + 5] & 255) << (8 * i);
            }

            // The properties byte equals (pb * 5 + lp) * 9 + lc. For example, 93 gives pb 2,
            // leaving 3, so lp is 0 and lc is 3.
            int i_propsByte = i_header[0];
            int i_pb = i_propsByte / 45;
            i_propsByte -= i_pb * 9 * 5;
            int i_lp = i_propsByte / 9;
            int i_lc = i_propsByte - i_lp * 9;
            int i_numProbs = 1846 + (768 << i_lc + i_lp);

            GameCanvas.outputBuffer = new byte[i_outSize];
            GameCanvas.probabilities = new short[i_numProbs];

            decompressLzma(i_numProbs * 2, i_lc, i_lp, i_pb, b_data, i_outSize);

            // Only outputBuffer is kept. The decoder tables and the input reference are dropped
            // once decoding finishes.
            probabilities = null;
            inputData = null;
        }
    }

}
