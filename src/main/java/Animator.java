/*
 * Animates sprite sequences per instance and, through static state shared by the whole program,
 * runs a multi-voice sound queue over MMAPI players and a set of scrolling tile layers drawn
 * through wrapping off-screen buffers. Game code sets a sprite and sequence, calls update each
 * tick to move frames forward by elapsed time, and calls draw to paint the current frame. Sound
 * requests are posted as events into per-voice ring buffers, and processEvents pops them, drives
 * the players and steps volume, tempo and channel ramps; it runs either inline or on the worker
 * thread that initVoices starts. Layers are prepared by initLayers and setLayerData, after which
 * drawLayerAt redraws only newly exposed tile rows and columns into each layer's buffer and blits
 * it in up to four pieces. drawSpriteCore and fillLayerRect draw into the same buffers, optionally
 * limited to recorded dirty rectangles, and IMA ADPCM WAV data can be turned into PCM before a
 * player is built from it.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Each instance animates one sprite sequence, while every sound and layer field is static and
 * shared. initVoices creates one extra instance only so that run can serve as the sound thread's
 * body.
 */
class Animator implements Runnable {
    /**
     * Position handed to drawFrame; drawAnimator shifts it for one draw and then restores it.
     */
    int posX;
    int posY;
    /**
     * Internal flip code passed to drawFrame; setFlip and getFlip translate between it and the
     * numbering callers use.
     */
    int flipMode;
    Sprite sprite;
    /**
     * Current sequence in sprite, or noSequence (-1) when nothing plays; most methods test it for
     * a negative value before they touch sprite.
     */
    private int seqIndex;
    private int frameIndex;
    /**
     * Time spent in the current frame, in the units of getFrameDuration; advance compares it with
     * the duration before adding the new elapsed time.
     */
    public int frameTimer;
    /**
     * Passes left after the current one: 0 lets the last frame finish the sequence, a positive
     * value counts down at each wrap, and a negative value is never decremented to 0, so the
     * sequence repeats forever.
     */
    private int loopsLeft;
    /**
     * True before any sequence starts and once the last pass ends; startSequence restarts only
     * when this is set or the requested sequence differs.
     */
    private boolean finished;
    /**
     * Blend level used by draw, -1 when off; only kept when USE_BLEND_LEVEL is on.
     */
    private int overlaySecondary;
    /**
     * Blend mode used by draw; both -1 and 100 mean no mode is applied.
     */
    private int overlayPrimary;
    /**
     * Turns sprite frame-time units into timer units: with a TIMER_RESOLUTION of 100 each unit is
     * worth 10, with 1000 it is worth 1.
     */
    private static int frameMillis = 1000 / GameConfig.TIMER_RESOLUTION;
    /**
     * Palette swapped into the shared sprite only for this animator's draw; -1 keeps the sprite's
     * own palette.
     */
    private int paletteOverride;
    public static int noSequence = -1;
    /**
     * Per-animator layer arrays of equal length, built by allocLayers and handed to the sprite
     * before each draw.
     */
    private Sprite[] layerSprites;
    private byte[] layerBytes;
    private short[] layerShorts;
    private static final int MAX_VOICES = GameConfig.SOUND_CHANNELS;
    static final int CHANNEL_COUNT = 16;
    private static final int SCALE_100 = 100;
    private static final int CMD_0 = 0;
    private static final int CMD_1 = 1;
    private static final int CMD_2 = 2;
    private static final int CMD_3 = 3;
    private static final int CMD_4 = 4;
    private static final int CMD_5 = 5;
    private static final int CMD_6 = 6;
    private static final int CMD_7 = 7;
    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;
    private static final int STEP_0 = 0;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private static final int STEP_5 = 5;
    private static final int KIND_0 = 0;
    private static final int KIND_1 = 1;
    private static final int KIND_2 = 2;
    private static final int KIND_3 = 3;
    private static final int KIND_3_ALT = 3;
    private static final int KIND_4 = 4;
    private static final int KIND_5 = 5;
    private static final int KIND_6 = 6;
    private static final int KIND_7 = 7;
    private static final int KIND_8 = 8;
    private static final int KIND_9 = 9;
    private static final int SUB_0 = 0;
    private static final int SUB_1 = 1;
    private static final int SUB_2 = 2;
    private static final int SUB_3 = 3;
    private static final int SUB_4 = 4;
    private static final int SUB_5 = 5;
    private static final int SUB_6 = 6;
    private static final int SUB_7 = 7;
    private static final int SUB2_0 = 0;
    private static final int SUB2_1 = 1;
    private static final int SUB2_2 = 2;
    private static final int SUB2_3 = 3;
    static final int MAX_BYTE = 127;
    static final int TOLERANCE_MS = 500;
    static final int DEFAULT_KIND = 0;
    static final int MASK_7 = 7;
    static final int MASK_15 = 15;
    /**
     * Master volume in percent, multiplied into every voice level when it is sent to a
     * VolumeControl; initVoices sets it to 100.
     */
    static int volumeScale;
    /**
     * Number of sound slots, fixed by initVoices and used as the bound of every per-slot array.
     */
    static int slotCount;
    /**
     * Set by initVoices and cleared by releaseVoices; while false the queue, load and query
     * methods do nothing or return defaults.
     */
    private static boolean initialized;
    /**
     * Raw sound bytes per slot; loadBytesAs drops them once a preloaded player has been built from
     * them.
     */
    private static byte[][] slotData;
    /**
     * Index of each slot's MIME string, turned back into text with ImageEffects.getString when a
     * player is created.
     */
    private static int[] slotDataType;
    /**
     * Play length of each slot in milliseconds; with SOUND_TIMED, isVoicePlaying compares elapsed
     * wall time against it instead of asking the player.
     */
    private static int[] slotDuration;
    /**
     * Locator per slot for players created with Manager.createPlayer(String) instead of from
     * bytes.
     */
    private static String[] slotUri;
    /**
     * True only while Manager.createPlayer runs on a URI; stopAllQuietly does nothing while it is
     * set.
     */
    private static boolean creatingFromUri = false;
    /**
     * Player bound to each voice; with SOUND_PRELOAD it can be the very object held in
     * slotPlayers, which releaseVoice then leaves open.
     */
    private static Player[] voicePlayers;
    /**
     * Players built per slot at load time when SOUND_PRELOAD is on, shared by every voice that
     * plays that slot.
     */
    private static Player[] slotPlayers;
    /**
     * Wall-clock start of each voice in milliseconds, reset to 0 when the voice is stopped.
     */
    private static long[] voiceStartTime;
    /**
     * Slot bound to each voice, -1 when none.
     */
    private static int[] voiceSlot;
    /**
     * Priority of the sound a voice is playing; loadVoice refuses to replace a playing voice whose
     * value is lower than the new request's.
     */
    private static int[] voicePriority;
    /**
     * Voice state: 0 released, 1 loaded but stopped, 2 playing, 3 paused, as set by releaseVoice,
     * loadVoice and stopVoiceInternal, startVoice, and pauseVoiceInternal.
     */
    private static int[] voiceState;
    private static int[] voiceVolume;
    private static int[] voiceLoopCount;
    /**
     * Sound thread running workerTask.run; releaseVoices sets it to null, which ends that loop
     * after its current pass.
     */
    private static Thread worker;
    private static Animator workerTask;
    // per-voice ring buffer of events, five ints each
    private static int[] eventQueue;
    /**
     * Ring index of the oldest event per voice; queueCount holds how many events follow from
     * there.
     */
    private static int[] queueHead;
    private static int[] queueCount;
    /**
     * Priority recorded per voice by queueOrAllocate and compared by stealVoice; stored as bytes,
     * so values above 127 wrap to negatives.
     */
    private static byte[] voicePriorityBytes;
    /**
     * Re-entry guard for processEvents in thread mode; volatile so the unlocked reset at the end
     * of a pass is seen by other threads.
     */
    private static volatile boolean inTick;
    /**
     * Six ints filled by popEvent: the five event fields, then the queue count read before the
     * pop.
     */
    private static int[] scratchEvent;
    /**
     * Three ints per voice: ramp mode, target and rate per second; despite the name, updateEffects
     * applies this ramp to the voice's volume.
     */
    private static int[] pitchState;
    /**
     * Three ints per voice, same layout as pitchState, applied to the player's tempo.
     */
    private static int[] tempoState;
    /**
     * Nine ints per voice and MIDI channel at (voice*16+channel)*9: mode, target, rate, last
     * volume written, a low and high bound for the rising phase length, the same for the falling
     * phase, and a countdown in milliseconds.
     */
    private static int[] channelState;
    /**
     * Bitmask of channels per voice whose mode needs work every effect tick; bit n stands for MIDI
     * channel n.
     */
    private static int[] channelActive;
    /**
     * Per voice, true when channel volumes and tempo should be re-sent on the next effect tick,
     * for example after playback restarts.
     */
    private static boolean[] volumeDirty;
    /**
     * Per voice step of the restart sequence for endless sounds whose player stopped: 0 idle, 1
     * noticed, 2 stopped, 3 restarted.
     */
    private static int[] fadeStep;
    /**
     * Milliseconds gathered by updateEffects until SOUND_EFFECT_INTERVAL is reached; shared by all
     * voices.
     */
    private static int ticksAccum;
    static String[] pendingNames;
    /**
     * Step-index change for each decoded nibble; decodeBlock indexes it with the three magnitude
     * bits only.
     */
    static final short[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    /**
     * Quantizer step for each step index from 0 to 88; decodeBlock keeps the index inside that
     * range.
     */
    static final short[] STEP_TABLE = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    static final int WAV_HDR_1 = 1;
    static final int WAV_HDR_2 = 2;
    static final int WAV_HDR_3 = 1;
    static final int WAV_HEADER_SIZE = 44;
    static final int ADPCM_FRAME_BYTES = 505;
    static final int WAV_HDR_4 = 1;
    static final int WAV_HDR_5 = 2;
    static final int WAV_HDR_6 = 0;
    static final int WAV_HDR_7 = 40;
    static final int WAV_HDR_8 = 256;
    static final int WAV_HDR_9 = 0;
    static final int WAV_HDR_10 = 4;
    static final int WAV_HDR_11 = 4;
    static final int WAV_HDR_12 = 4;
    static final int WAV_HDR_13 = 8;
    static final int WAV_HDR_14 = 4;
    static final int WAV_HDR_15 = 12;
    static final int WAV_HDR_16 = 4;
    static final int WAV_HDR_17 = 16;
    static final int WAV_HDR_18 = 4;
    static final int WAV_HDR_19 = 20;
    static final int WAV_HDR_20 = 2;
    static final int WAV_HDR_21 = 22;
    static final int WAV_HDR_22 = 2;
    static final int WAV_HDR_23 = 24;
    static final int WAV_HDR_24 = 4;
    static final int WAV_HDR_25 = 28;
    static final int WAV_HDR_26 = 4;
    static final int WAV_HDR_27 = 32;
    static final int WAV_HDR_28 = 2;
    static final int WAV_HDR_29 = 34;
    static final int WAV_HDR_30 = 2;
    static final int WAV_HDR_31 = 36;
    static final int WAV_HDR_32 = 4;
    static final int WAV_HDR_33 = 40;
    static final int WAV_HDR_34 = 4;
    static final int WAV_HDR_35 = 60;
    public static final int OPT_0 = 0;
    public static final int OPT_1 = 1;
    public static final int OPT_2 = 2;
    public static final int OPT_3 = 0;
    public static final int OPT_4 = 1;
    public static final int OPT_5 = 2;
    public static final int OPT_6 = 3;
    public static final int OPT_7 = 4;
    public static final int OPT_8 = 5;
    private static final int OPT_9 = 0;
    private static final int OPT_10 = 1;
    private static final int OPT_11 = 2;
    private static final int OPT_12 = 3;
    /**
     * Set by initLayers; the layer setup and drawing methods that test it do nothing before then.
     */
    private static boolean layersFlag = false;
    /**
     * Number of layers, fixed when the class loads; every per-layer array is sized by it.
     */
    private static int layerCount = GameConfig.LAYER_COUNT;
    /**
     * Layer that receives the overlay in drawTiles, with overlaySource naming the layer whose
     * cells are drawn on top and overlayMode choosing plain (1) or blended (2 to 5) drawing.
     */
    private static int overlayLayer = -1;
    private static int overlaySource = -1;
    private static int overlayMode = 0;
    public static final int LAYER_KIND_0 = 0;
    public static final int LAYER_KIND_1 = 1;
    public static final int LAYER_KIND_2 = 2;
    public static final int LAYER_KIND_3 = 3;
    public static final int LAYER_KIND_4 = 4;
    public static final int LAYER_KIND_5 = 5;
    public static final int LAYER_KIND_6 = 6;
    public static final int LAYER_KIND_7 = 7;
    public static final int LAYER_KIND_8 = 8;
    private static final int EVT_0 = 0;
    private static final int EVT_1 = 1;
    private static final int EVT_2 = 2;
    private static final int EVT_3 = 3;
    private static final int EVT_4 = 4;
    private static final int EVT_5 = 5;
    private static final int EVT_6 = 6;
    private static final int EVT_7 = 7;
    private static final int EVT_8 = 8;
    private static final int EVT_9 = 9;
    private static final int EVT_10 = 10;
    private static final int EVT_11 = 11;
    private static final int EVT_12 = 12;
    private static final int EVT_13 = 13;
    private static final int EVT_14 = 14;
    private static final int EVT_15 = 15;
    private static final int EVT_16 = 16;
    private static final int EVT_17 = 17;
    private static final int EVT_18 = 18;
    private static final int EVT_19 = 0;
    private static final int EVT_20 = 1;
    private static final int EVT_21 = 2;
    private static final int EVT_22 = 3;
    private static final int EVT_23 = 4;
    private static final int EVT_24 = 5;
    private static final int EVT_25 = 2;
    private static final int EVT_26 = 3;
    private static final int EVT_27 = 4;
    private static final int EVT_28 = 5;
    private static final int EVT_29 = 6;
    private static final int EVT_30 = 9;
    private static final int EVT_31 = 10;
    private static final int EVT_32 = 0;
    private static final int EVT_33 = 2;
    private static final int EVT_34 = 4;
    private static final int EVT_35 = 0;
    private static final int EVT_36 = 1;
    private static final int EVT_37 = 0;
    private static final int EVT_38 = 1;
    private static final int EVT_39 = 0;
    private static final int EVT_40 = 1;
    private static final int EVT_41 = 2;
    private static final int EVT_42 = 0;
    private static final int EVT_43 = 1;
    private static final int EVT_44 = 2;
    private static final int EVT_45 = 3;
    private static final int EVT_46 = 4;
    private static final int MAX_RECTS = GameConfig.MAX_DIRTY_RECTS;
    /**
     * Eight ints shared by all layers: view width and height, tile width, its shift and mask, tile
     * height, its shift and mask; the shifts and masks are only filled with LAYER_POW2_TILES.
     */
    private static int[] layerGeom;
    /**
     * Eighteen ints per layer: 0 and 1 must both be 1 to draw; 2, 3 map columns and rows; 4
     * sprite-index bit count; 5, 6 total pixel size; 7, 8 buffer size; 9 to 12 the cell range held
     * in the buffer, -1 when stale; 13, 14 scroll; 15 flags; 16, 17 extra draw offset. Fill mode
     * reuses 2, 3 as cell size, 4 as color, 5, 6 as buffer origin, 9 as refill request and 10 as
     * ready mark.
     */
    private static int[][] layerState;
    /**
     * Per layer two planes indexed by cell: plane 0 holds tile values, plane 1 per-cell values
     * passed to the sprite as the color argument, packed four to a byte with LAYER_PACKED_FLAGS.
     */
    private static byte[][][] layerPixels;
    /**
     * One buffer image per layer, with its Graphics in layerGraphics; a layer can hold another
     * layer's image when setLayerData shares it.
     */
    private static Image[][] layerImages;
    private static Graphics[][] layerGraphics;
    /**
     * Five ints per layer set by setOffsetFull: empty border cells on the left, right, top and
     * bottom, then the color that fills them.
     */
    private static int[][] layerOffsets;
    /**
     * Dirty rectangles per layer as x, y, width, height in buffer coordinates; rectCount counts
     * the entries and is shared by all layers.
     */
    private static int[][][] layerRects;
    private static int rectCount;
    /**
     * Sprite used to draw a layer's tiles; with multiple sprite sets drawTiles reassigns it per
     * cell from layerSpriteSet.
     */
    private static Sprite[] layerSprite;
    private static Sprite[][] layerSpriteSet;
    /**
     * Per layer and sprite set, a byte per tile returned by getLayerValue.
     */
    private static byte[][][] layerLookup;
    private static final int FLAG_1 = 1;
    private static final int FLAG_2 = 2;
    private static final int FLAG_4 = 4;
    private static final int FLAG_8 = 8;
    private static final int FLAG_16 = 16;
    private static final int FLAG_32 = 32;
    private static final int FLAG_64 = 64;
    private static final int FLAG_128 = 128;
    private static final int FLAG_256 = 256;
    private static final int VIS_0 = 0;
    private static final int VIS_1 = 1;
    private static final int VIS_2 = 2;
    private static final int VIS_3 = 3;
    private static final int VIS_4 = 4;
    private static final int VIS_5 = 5;
    private static final int VIS_6 = 6;
    /**
     * Five chunk dimensions read by loadDims: chunks across, chunks down, chunk width and height
     * in cells, and chunk count.
     */
    private static byte[] dims;
    /**
     * Two bytes per chunk; the first serves as that chunk's row stride when a cell inside it is
     * addressed.
     */
    private static byte[] cellIndex;
    /**
     * Cell planes per layer and chunk when LAYER_CHUNKS is on, in the same two-plane form as
     * layerPixels.
     */
    private static byte[][][][] cellData;
    private static int cellCursor;

    /**
     * Leaves the animator idle with no sprite; initVoices uses this form for the sound thread's
     * Runnable.
     */
    Animator() {
        this.resetState();
    }

    /**
     * Position is stored before setSprite, which resets the sequence but leaves the position
     * alone.
     */
    Animator(Sprite spriteSet, int x, int y) {
        this.resetState();
        this.posX = x;
        this.posY = y;
        this.setSprite(spriteSet);
    }

    /**
     * Returns every instance field to its idle value; finished starts true, so the first
     * startSequence call takes effect even for the same sequence.
     */
    void resetState() {
        this.posX = 0;
        this.posY = 0;
        this.seqIndex = noSequence;
        this.frameIndex = 0;
        this.sprite = null;
        this.flipMode = 0;
        this.frameTimer = 0;
        this.loopsLeft = 1;
        this.paletteOverride = -1;
        this.finished = true;
        if (GameConfig.USE_BLEND_MODE) {
            this.overlayPrimary = -1;
        }
        if (GameConfig.USE_BLEND_LEVEL) {
            this.overlaySecondary = -1;
        }
    }

    final void setPos(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    final Sprite getSprite() {
        return this.sprite;
    }

    /**
     * A new sprite clears the sequence through startSequence(noSequence), because sequence numbers
     * refer to the previous sprite; a null sprite only clears seqIndex.
     */
    void setSprite(Sprite spriteSet) {
        this.sprite = spriteSet;
        if (spriteSet != null) {
            this.startSequence(noSequence, -1);
        } else {
            this.seqIndex = noSequence;
        }
    }

    final void setSequence(int seq) {
        this.startSequence(seq, -1);
    }

    /**
     * With restart, switching first to noSequence makes the following startSequence see a
     * different sequence, so even the sequence already running starts again from frame 0.
     */
    final void playSequence(int seq, int loops, boolean restart) {
        if (restart) {
            this.startSequence(noSequence, 1);
        }
        this.startSequence(seq, loops);
    }

    /**
     * loops is stored minus one: 1 plays one pass (loopsLeft 0), 3 plays three, and 0 or -1 give a
     * negative count that never reaches 0, so the sequence loops forever. Requesting the running,
     * unfinished sequence again changes nothing, so callers may repeat the request every tick.
     */
    void startSequence(int seq, int loops) {
        if (this.finished || seq != this.seqIndex) {
            this.seqIndex = seq;
            this.seekFrame(0);
            this.loopsLeft = loops - 1;
            this.finished = false;
        }
    }

    final int getSequence() {
        return this.seqIndex;
    }

    /**
     * Frames past the length are folded back by repeated subtraction: frame 9 of a 4-frame
     * sequence gives 5 and then 1. The frame timer restarts; with no sequence nothing changes and
     * -1 is returned.
     */
    int seekFrame(int frame) {
        if (this.seqIndex < 0) {
            return -1;
        } else {
            int len = this.getFrameLength();
            while (frame > len) {
                frame -= len;
            }
            this.frameIndex = frame;
            this.frameTimer = 0;
            return frame;
        }
    }

    /**
     * Picks the start frame with ImageEffects.randomRange over the sequence length and restarts
     * the timer, so animators sharing one sequence need not run in step.
     */
    void resetFrame() {
        this.frameIndex = ImageEffects.randomRange(0, this.getFrameLength());
        this.frameTimer = 0;
    }

    final int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Frame id from the sprite for the current sequence and frame, or -1 when either the sprite or
     * the sequence is missing.
     */
    final int getFrameValue() {
        return this.sprite != null && this.seqIndex != noSequence ? this.sprite.getFrameId(this.seqIndex, this.frameIndex) : -1;
    }

    /**
     * Swaps the codes 1 and 2, 4 and 5, 6 and 7 and keeps 0 and 3; getFlip applies the same swap
     * back, so getFlip returns what setFlip was given for 0 to 7. Any other value leaves flipMode
     * unchanged.
     */
    final void setFlip(int mode) {
        switch (mode) {
            case 0:
                this.flipMode = 0;
                break;
            case 1:
                this.flipMode = 2;
                break;
            case 2:
                this.flipMode = 1;
                break;
            case 3:
                this.flipMode = 3;
                break;
            case 4:
                this.flipMode = 5;
                break;
            case 5:
                this.flipMode = 4;
                break;
            case 6:
                this.flipMode = 7;
                break;
            case 7:
                this.flipMode = 6;
        }

    }

    /**
     * Inverse of setFlip's mapping; -1 only if flipMode holds a value outside 0 to 7.
     */
    final int getFlip() {
        switch (this.flipMode) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 5;
            case 5:
                return 4;
            case 6:
                return 7;
            case 7:
                return 6;
            default:
                return -1;
        }
    }

    final void setPaletteOverride(int value) {
        this.paletteOverride = value;
    }

    final int getPaletteOverride() {
        return this.paletteOverride;
    }

    final int getLoops() {
        return this.loopsLeft;
    }

    /**
     * Reads from sprite without a null check, so a sprite must be set.
     */
    final int getSpriteCount() {
        return this.sprite.getSequenceCount();
    }

    /**
     * Frame count of the current sequence, or -1 with no sequence; seekFrame and resetFrame rely
     * on it.
     */
    int getFrameLength() {
        return this.seqIndex >= 0 ? this.sprite.getFrameCount(this.seqIndex) : -1;
    }

    /**
     * Sprite frame time multiplied by frameMillis; 0 with no sequence, which advance treats like a
     * zero-length frame.
     */
    final int getFrameDuration() {
        return this.seqIndex >= 0 ? this.sprite.getFrameTime(this.seqIndex, this.frameIndex) * frameMillis : 0;
    }

    /**
     * The four frame-data variants differ only in the output array, offset and count passed on to
     * Sprite.getFrameData.
     */
    final int[] getFrameData() {
        return this.sprite.getFrameData(this.seqIndex, this.frameIndex, (int[]) null, 0, -1);
    }

    final int[] getFrameDataInto(int[] out) {
        return this.sprite.getFrameData(this.seqIndex, this.frameIndex, out, 0, -1);
    }

    final int[] getFrameDataWith(int[] out, int extra) {
        return this.sprite.getFrameData(this.seqIndex, this.frameIndex, out, 0, extra);
    }

    final int[] getFrameDataRange(int[] out, int offset, int count) {
        return this.sprite.getFrameData(this.seqIndex, this.frameIndex, out, offset, count);
    }

    /**
     * No sequence counts as done, an endless sequence (negative loopsLeft) never does, and
     * otherwise it is done once advance has set finished.
     */
    boolean isDone() {
        return this.seqIndex < 0 ? true : (this.loopsLeft < 0 ? false : this.finished);
    }

    /**
     * Nothing is drawn without a sequence; a finished sequence keeps showing its last frame only
     * when DRAW_FINISHED is on.
     */
    void draw() {
        if (this.seqIndex >= 0) {
            if (GameConfig.DRAW_FINISHED || !this.finished) {
                if (GameConfig.USE_BLEND_MODE || GameConfig.USE_BLEND_LEVEL) {
                    // A blend mode other than -1 and 100 selects effect 13 with that mode and, if
                    // set, the level as its second parameter; a level alone selects effect 12.
                    if (GameConfig.USE_BLEND_MODE && this.overlayPrimary != -1 && this.overlayPrimary != 100) {
                        ImageEffects.enableFlag(13);
                        ImageEffects.setModes(this.overlayPrimary);
                        if (GameConfig.USE_BLEND_LEVEL && this.overlaySecondary != -1) {
                            ImageEffects.setParam(13, 2, this.overlaySecondary);
                        }
                    } else if (GameConfig.USE_BLEND_LEVEL && this.overlaySecondary != -1) {
                        ImageEffects.enableFlag(12);
                        ImageEffects.setParam(12, 1, this.overlaySecondary);
                    }
                }

                if (GameConfig.USE_SPRITE_LAYERS) {
                    this.applyLayers();
                }

                // The sprite object is shared, so the override palette is swapped in only for this
                // one drawFrame and the previous palette is put back right after.
                if (this.paletteOverride != -1) {
                    int savedPalette = this.sprite.getPalette();
                    this.sprite.setPalette(this.paletteOverride);
                    this.sprite.drawFrame(ImageEffects.screenGraphics, this.seqIndex, this.frameIndex, this.posX, this.posY, this.flipMode, 0, 0);
                    this.sprite.setPalette(savedPalette);
                } else {
                    this.sprite.drawFrame(ImageEffects.screenGraphics, this.seqIndex, this.frameIndex, this.posX, this.posY, this.flipMode, 0, 0);
                }

                // Clears the effect flags enabled above so the next draw starts without them.
                if (GameConfig.USE_BLEND_MODE || GameConfig.USE_BLEND_LEVEL) {
                    ImageEffects.clearMaskedFlags();
                }

            }
        }
    }

    /**
     * At a resolution of 1000 each call counts as one time unit; otherwise the elapsed time of the
     * last frame comes from ImageEffects.frameDelta.
     */
    final void update() {
        if (GameConfig.TIMER_RESOLUTION == 1000) {
            this.advance(1);
        } else {
            this.advance(ImageEffects.frameDelta);
        }

    }

    /**
     * Steps frames while the timer covers the current frame's duration and handles the end of each
     * pass through loopsLeft; time is added only after the check.
     */
    void advance(int elapsed) {
        if (!this.finished && this.seqIndex >= 0) {
            int duration = this.getFrameDuration();
            // With SKIP_ZERO_FRAMES a zero-length frame halts the animation here and the timer is
            // not advanced either.
            if (GameConfig.SKIP_ZERO_FRAMES && duration == 0) {
                return;
            }

            // The loop can skip several frames in one call when elapsed is large;
            // SINGLE_STEP_FRAMES limits each call to one frame change.
            if (!GameConfig.SINGLE_STEP_FRAMES) {
                while(this.frameTimer >= duration) {
                    this.frameTimer -= duration;
                    if (this.frameIndex < this.sprite.getFrameCount(this.seqIndex) - 1) {
                        ++this.frameIndex;
                    } else if (this.loopsLeft == 0) {
                        this.finished = true;
                        break;
                    } else {
                        // Only a positive count is decremented; a negative one keeps the sequence
                        // looping.
                        if (this.loopsLeft > 0) {
                            --this.loopsLeft;
                        }

                        this.frameIndex = 0;
                    }

                    // The next frame may have a different duration, so it is read again before the
                    // loop test.
                    duration = this.getFrameDuration();
                    if (GameConfig.SKIP_ZERO_FRAMES && duration == 0) {
                        break;
                    }
                }
            } else if (this.frameTimer >= duration) {
                this.frameTimer -= duration;
                if (this.frameIndex < this.sprite.getFrameCount(this.seqIndex) - 1) {
                    ++this.frameIndex;
                } else if (this.loopsLeft == 0) {
                    this.finished = true;
                } else {
                    if (this.loopsLeft > 0) {
                        --this.loopsLeft;
                    }

                    this.frameIndex = 0;
                }
            }

            // Adding after the check delays a frame change by one call: with duration 100 and
            // elapsed 40 the timer reads 40, 80, 120, and the fourth call moves to the next frame
            // with 20 left, then adds 40 to make 60.
            this.frameTimer += elapsed;
        }
    }

    /**
     * Returns 0 instead of the stored value when blend modes are compiled out.
     */
    final int getOverlayPrimary() {
        return GameConfig.USE_BLEND_MODE ? this.overlayPrimary : 0;
    }

    final void setOverlayPrimary(int value) {
        if (GameConfig.USE_BLEND_MODE) {
            this.overlayPrimary = value;
        }
    }

    final int getOverlaySecondary() {
        return GameConfig.USE_BLEND_LEVEL ? this.overlaySecondary : 0;
    }

    final void setOverlaySecondary(int value) {
        if (GameConfig.USE_BLEND_LEVEL) {
            this.overlaySecondary = value;
        }
    }

    /**
     * Creates the three parallel arrays read by applyLayers; freeLayers drops them again, which
     * makes hasLayers false.
     */
    public void allocLayers(int count) {
        if (GameConfig.USE_SPRITE_LAYERS) {
            this.layerSprites = new Sprite[count];
            this.layerBytes = new byte[count];
            this.layerShorts = new short[count];
        }
    }

    public void freeLayers() {
        if (GameConfig.USE_SPRITE_LAYERS) {
            this.layerSprites = null;
            this.layerBytes = null;
            this.layerShorts = null;
        }
    }

    public void clearLayer(int index) {
        if (GameConfig.USE_SPRITE_LAYERS) {
            this.setLayer(index, (Sprite)null, 0, 0);
        }
    }

    /**
     * index must be below the count given to allocLayers; the values are narrowed to byte and
     * short.
     */
    public void setLayer(int index, Sprite layerSpr, int layerByte, int layerShort) {
        if (GameConfig.USE_SPRITE_LAYERS) {
            this.layerSprites[index] = layerSpr;
            this.layerBytes[index] = (byte)layerByte;
            this.layerShorts[index] = (short)layerShort;
        }
    }

    private final boolean hasLayers() {
        return GameConfig.USE_SPRITE_LAYERS && this.layerSprites != null;
    }

    /**
     * Passes the arrays themselves to the sprite just before each draw, so changes made through
     * setLayer show on the next draw.
     */
    private final void applyLayers() {
        if (this.hasLayers()) {
            this.sprite.setLayers(this.layerSprites, this.layerBytes, this.layerShorts);
        }

    }

    /**
     * The two getters return null when sound is compiled out and index into the arrays without
     * bounds checks.
     */
    static final Player getSlotPlayer(int index) {
        return GameConfig.SOUND_ENABLED ? slotPlayers[index] : null;
    }

    static final Player getVoicePlayer(int index) {
        return GameConfig.SOUND_ENABLED ? voicePlayers[index] : null;
    }

    /**
     * Folds a value into 0 to SOUND_QUEUE_LENGTH-1 by repeated add or subtract; with a length of
     * 8, 9 becomes 1 and -1 becomes 7.
     */
    private static final int wrapTick(int value) {
        while(value >= GameConfig.SOUND_QUEUE_LENGTH) {
            value -= GameConfig.SOUND_QUEUE_LENGTH;
        }

        while(value < 0) {
            value += GameConfig.SOUND_QUEUE_LENGTH;
        }

        return value;
    }

    /**
     * Start of an event in eventQueue: five ints per entry, SOUND_QUEUE_LENGTH entries per voice;
     * with length 8, voice 2 entry 3 starts at 80 + 15 = 95.
     */
    private static final int voiceBase(int voice, int offset) {
        return voice * GameConfig.SOUND_QUEUE_LENGTH * 5 + offset * 5;
    }

    public static final int getQueueCount(int voice) {
        return queueCount[voice];
    }

    /**
     * Appends an event at head + count, first cancelling older events it supersedes; when the ring
     * is full the oldest entry is overwritten.
     */
    private static void enqueueEvent(int voice, int type, int p1, int p2, int p3, int p4) {
        if (initialized) {
            int head = queueHead[voice];
            int count = queueCount[voice];
            int tail = wrapTick(head + count);

            int k;
            int base;
            // drop earlier queued events of the same type that this one supersedes
            for(k = 0; k < count; ++k) {
                // Walks back from the newest entry; type 0 marks a cancelled entry, which
                // processEvents passes over because its switch has no case 0.
                base = voiceBase(voice, wrapTick(tail - k - 1));
                // Types 1 and 3 only cancel an older request whose field 2 is at least the new p2;
                // every other type cancels all older entries of the same type.
                if (eventQueue[base + 0] == type && (type != 3 && type != 1 || eventQueue[base + 2] >= p2)) {
                    eventQueue[base + 0] = 0;
                }
            }

            base = voiceBase(voice, tail);
            eventQueue[base + 0] = type;
            eventQueue[base + 1] = p1;
            eventQueue[base + 2] = p2;
            eventQueue[base + 3] = p3;
            eventQueue[base + 4] = p4;
            // When full, tail equals head, so the write lands on the oldest entry and head moves
            // one on: length 4, head 1 and count 4 write at 1 and move head to 2.
            if (count < GameConfig.SOUND_QUEUE_LENGTH) {
                queueCount[voice]++;
            } else {
                queueHead[voice] = wrapTick(head + 1);
            }
        }

    }

    /**
     * Synchronized on the class, the same monitor processEvents takes for its inTick test.
     */
    private static synchronized void enqueueEventSync(int voice, int type, int p1, int p2, int p3, int p4) {
        enqueueEvent(voice, type, p1, p2, p3, p4);
    }

    /**
     * Locks only when events are posted and consumed on different threads, that is with both
     * SOUND_THREAD and SOUND_SYNCHRONIZED.
     */
    private static void postEvent(int voice, int type, int p1, int p2, int p3, int p4) {
        if (GameConfig.SOUND_THREAD && GameConfig.SOUND_SYNCHRONIZED) {
            enqueueEventSync(voice, type, p1, p2, p3, p4);
        } else {
            enqueueEvent(voice, type, p1, p2, p3, p4);
        }

    }

    private static final void postSimple(int voice, int type) {
        postEvent(voice, type, -1, -1, -1, -1);
    }

    /**
     * out[5] receives the count before popping, so callers use it as "an event was read"; on an
     * empty queue out[0] to out[4] keep their old contents.
     */
    private static void dequeueEvent(int voice, int[] out) {
        out[5] = queueCount[voice];
        if (queueCount[voice] > 0) {
            int base = voiceBase(voice, queueHead[voice]);
            System.arraycopy(eventQueue, base, out, 0, 5);
            queueHead[voice] = wrapTick(queueHead[voice] + 1);
            queueCount[voice]--;
        }

    }

    private static synchronized void dequeueEventSync(int voice, int[] out) {
        dequeueEvent(voice, out);
    }

    private static void popEvent(int voice, int[] out) {
        if (GameConfig.SOUND_THREAD && GameConfig.SOUND_SYNCHRONIZED) {
            dequeueEventSync(voice, out);
        } else {
            dequeueEvent(voice, out);
        }

    }

    /**
     * Allocates every per-voice and per-slot array, sets initialized, and in thread mode starts a
     * worker whose run loop calls processEvents; the loading and queueing methods do nothing until
     * this has run.
     */
    static void initVoices(int slots) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            if (MAX_VOICES > 1) {
                if (GameConfig.SOUND_DEBUG) {
                }

                if (GameConfig.SOUND_DEBUG) {
                }

                if (GameConfig.SOUND_DEBUG) {
                }
            }

            voicePlayers = new Player[MAX_VOICES];
            if (GameConfig.SOUND_PRELOAD) {
                slotPlayers = new Player[slots];
            }

            voiceSlot = new int[MAX_VOICES];
            voicePriority = new int[MAX_VOICES];
            voiceState = new int[MAX_VOICES];
            voiceVolume = new int[MAX_VOICES];
            voiceLoopCount = new int[MAX_VOICES];
            eventQueue = new int[MAX_VOICES * GameConfig.SOUND_QUEUE_LENGTH * 5];
            queueHead = new int[MAX_VOICES];
            queueCount = new int[MAX_VOICES];
            voicePriorityBytes = new byte[MAX_VOICES];
            scratchEvent = new int[6];
            int v;
            // Effect state is sized per voice: three ints each for the volume and tempo ramps and
            // nine per MIDI channel.
            if (GameConfig.SOUND_EFFECTS) {
                pitchState = new int[MAX_VOICES * 3];
                tempoState = new int[MAX_VOICES * 3];
                channelState = new int[MAX_VOICES * 16 * 9];
                channelActive = new int[MAX_VOICES];
                volumeDirty = new boolean[MAX_VOICES];
                if (GameConfig.SOUND_LOOP_RESTART) {
                    fadeStep = new int[MAX_VOICES];
                }

                for(v = 0; v < MAX_VOICES; ++v) {
                    channelActive[v] = 0;
                    pitchState[v * 3 + 0] = 0;
                    tempoState[v * 3 + 0] = 0;
                    volumeDirty[v] = false;

                    int ch;
                    for(ch = 0; ch < 16; ++ch) {
                        // Each channel starts idle with a remembered volume of 127, the top of the
                        // MIDI range, which getChannelVolume reports when the control returns -1.
                        int base = (v * 16 + ch) * 9;
                        channelState[base + 0] = 0;
                        channelState[base + 3] = 127;
                    }

                    if (GameConfig.SOUND_LOOP_RESTART) {
                        fadeStep[v] = 0;
                    }
                }

                ticksAccum = 0;
            }

            // Every voice starts with no slot and an empty ring.
            for(v = 0; v < MAX_VOICES; ++v) {
                voiceSlot[v] = -1;
                queueHead[v] = 0;
                queueCount[v] = 0;
            }

            slotCount = slots;
            slotData = new byte[slotCount][];
            slotDataType = new int[slotCount];
            if (GameConfig.SOUND_URI_SOURCES) {
                slotUri = new String[slotCount];
            }

            if (GameConfig.SOUND_TIMED) {
                slotDuration = new int[slotCount];
                voiceStartTime = new long[MAX_VOICES];
            }

            // initialized is set before the thread starts so the worker's first pass already does
            // work.
            volumeScale = 100;
            initialized = true;
            if (GameConfig.SOUND_THREAD) {
                workerTask = new Animator();
                worker = new Thread(workerTask);
                worker.start();
            }

        }
    }

    /**
     * Stops all voices, releases their players and drops the arrays; nulling worker ends the run
     * loop. releaseVoice checks initialized, so the voices are released before the flag is
     * cleared.
     */
    static void releaseVoices() throws Exception {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            stopAll();

            int v;
            for(v = 0; v < MAX_VOICES; ++v) {
                releaseVoice(v);
            }

            voicePlayers = null;
            initialized = false;

            for(v = 0; v < slotCount; ++v) {
                slotData[v] = null;
            }

            slotData = (byte[][])null;
            slotDataType = null;
            if (GameConfig.SOUND_URI_SOURCES) {
                slotUri = null;
            }

            if (GameConfig.SOUND_TIMED) {
                slotDuration = null;
                voiceStartTime = null;
            }

            // Preloaded slot players are closed last, after no voice refers to them any more.
            if (GameConfig.SOUND_PRELOAD) {
                for(v = 0; v < slotCount; ++v) {
                    if (slotPlayers[v] != null) {
                        slotPlayers[v].close();
                    }

                    slotPlayers[v] = null;
                }
            }

            voiceSlot = null;
            voicePriority = null;
            voiceState = null;
            voiceVolume = null;
            voiceLoopCount = null;
            worker = null;
            eventQueue = null;
            queueHead = null;
            queueCount = null;
            voicePriorityBytes = null;
            scratchEvent = null;
            if (GameConfig.SOUND_EFFECTS) {
                pitchState = null;
                tempoState = null;
                channelState = null;
                channelActive = null;
            }

            ImageEffects.onDecodeDone();
        }
    }

    static final void loadFromUri(String uri, int slot) throws Exception {
        loadUri(uri, slot, GameConfig.SOUND_PRELOAD);
    }

    /**
     * Reads the data through ImageEffects: openPreferred(uri), then readBlock(slot), with
     * ImageEffects.currentByte as the type index; a negative slot loads nothing.
     */
    static void loadUri(String uri, int slot, boolean preload) throws Exception {
        if (GameConfig.SOUND_ENABLED) {
            if (initialized) {
                if (GameConfig.SOUND_DEBUG) {
                }

                if (slot >= 0) {
                    ImageEffects.openPreferred(uri);
                    loadBytesAs(ImageEffects.readBlock(slot), ImageEffects.currentByte, slot, preload);
                }
            }
        }
    }

    static final void loadBytes(byte[] data, int type, int slot) throws Exception {
        loadBytesAs(data, type, slot, GameConfig.SOUND_PRELOAD);
    }

    /**
     * The string overloads turn the MIME type into its index with ImageEffects.indexOfString
     * before loading.
     */
    static final void loadBytesAs(byte[] data, String mime, int slot) throws Exception {
        loadBytesAs(data, ImageEffects.indexOfString(mime, true), slot, GameConfig.SOUND_PRELOAD);
    }

    static final void loadBytesAs(byte[] data, String mime, int slot, boolean preload) throws Exception {
        loadBytesAs(data, ImageEffects.indexOfString(mime, true), slot, preload);
    }

    /**
     * Stores the bytes and type for the slot; null or empty data is ignored. With preloading it
     * builds the slot's player at once and drops the bytes, after which hasSlotData depends on
     * slotPlayers.
     */
    static void loadBytesAs(byte[] data, int type, int slot, boolean preload) throws Exception {
        if (GameConfig.SOUND_ENABLED) {
            if (initialized) {
                if (data != null && data.length > 0) {
                    if (GameConfig.SOUND_DEBUG) {
                    }

                    slotData[slot] = data;
                    slotDataType[slot] = type;
                    if (GameConfig.SOUND_DEBUG) {
                    }

                    if (GameConfig.SOUND_PRELOAD && preload) {
                        if (GameConfig.SOUND_DEBUG) {
                        }

                        // Only WAV data whose format tag is not plain PCM goes through toWav,
                        // which yields 8-bit PCM.
                        if (GameConfig.SOUND_DECODE_ADPCM && ImageEffects.getString(slotDataType[slot]).compareTo("audio/x-wav") == 0 && needsDecoding(slotData[slot])) {
                            if (GameConfig.SOUND_DEBUG) {
                            }

                            slotData[slot] = toWav(slotData[slot]);
                        }

                        slotPlayers[slot] = Manager.createPlayer(new ByteArrayInputStream(slotData[slot]), ImageEffects.getString(slotDataType[slot]));
                        // Realize and prefetch are done here only when configured; loadVoice does
                        // whichever of the two was not done at load time.
                        if (GameConfig.SOUND_REALIZE_ON_LOAD) {
                            if (GameConfig.SOUND_DEBUG) {
                            }

                            slotPlayers[slot].realize();
                            if (GameConfig.SOUND_PREFETCH_ON_LOAD) {
                                if (GameConfig.SOUND_DEBUG) {
                                }

                                slotPlayers[slot].prefetch();
                            }
                        }

                        slotData[slot] = null;
                    }
                } else if (GameConfig.SOUND_DEBUG) {
                }

            }
        }
    }

    static final void loadUriAs(String uri, String mime, int slot, boolean preload) throws Exception {
        loadUriToSlot(uri, ImageEffects.indexOfString(mime, true), slot, preload);
    }

    /**
     * Records a locator instead of bytes, clearing any stored bytes; with preloading the player is
     * created from the locator at once.
     */
    static void loadUriToSlot(String uri, int type, int slot, boolean preload) throws Exception {
        if (GameConfig.SOUND_URI_SOURCES && GameConfig.SOUND_ENABLED && initialized) {
            if (GameConfig.SOUND_DEBUG) {
            }

            slotData[slot] = null;
            slotUri[slot] = uri;
            slotDataType[slot] = type;
            if (GameConfig.SOUND_DEBUG) {
            }

            if (GameConfig.SOUND_PRELOAD && preload) {
                if (GameConfig.SOUND_DEBUG) {
                }

                // creatingFromUri brackets createPlayer so that stopAllQuietly skips its work
                // meanwhile.
                creatingFromUri = true;
                slotPlayers[slot] = Manager.createPlayer(slotUri[slot]);
                creatingFromUri = false;
                if (GameConfig.SOUND_REALIZE_ON_LOAD) {
                    if (GameConfig.SOUND_DEBUG) {
                    }

                    slotPlayers[slot].realize();
                    if (GameConfig.SOUND_PREFETCH_ON_LOAD) {
                        if (GameConfig.SOUND_DEBUG) {
                        }

                        slotPlayers[slot].prefetch();
                    }
                }
            }

        }
    }

    /**
     * True when the slot holds raw bytes or a preloaded player; either one lets loadVoice create a
     * voice player.
     */
    static boolean hasSlotData(int slot) {
        return slotData != null && slot < slotData.length && slotData[slot] != null ? true : slotPlayers != null && slot < slotPlayers.length && slotPlayers[slot] != null;
    }

    /**
     * Forgets the slot's data and, with preloading, closes its shared player and detaches every
     * voice bound to it without closing again, since that player is the one just closed.
     */
    static void releaseSlot(int slot) {
        if (GameConfig.SOUND_ENABLED && initialized) {
            if (GameConfig.SOUND_DEBUG) {
            }

            if (slot >= 0) {
                slotData[slot] = null;
                if (GameConfig.SOUND_URI_SOURCES) {
                    slotUri[slot] = null;
                }

                int v;
                if (GameConfig.SOUND_PRELOAD) {
                    if (slotPlayers != null && slotPlayers[slot] != null) {
                        slotPlayers[slot].close();
                    }

                    slotPlayers[slot] = null;

                    for(v = 0; v < MAX_VOICES; ++v) {
                        if (slot == getVoiceSlot(v)) {
                            voiceState[v] = 0;
                            voicePlayers[v] = null;
                        }
                    }
                }

                ImageEffects.onDecodeDone();
            }
        }
    }

    /**
     * Posts type 2, which processEvents handles with releaseVoice.
     */
    static final void queueStop(int voice) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            postEvent(voice, 2, -1, -1, -1, -1);
        }
    }

    /**
     * Posts a type 1 event carrying slot and loops; processEvents handles type 1 by calling
     * loadVoice with those two fields, which prepares a player without starting it. A negative
     * slot posts nothing.
     */
    static void queuePlay(int voice, int slot, int loops) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            if (slot < 0) {
                if (GameConfig.SOUND_DEBUG) {
                }

                return;
            }

            postEvent(voice, 1, slot, loops, -1, -1);
        }
    }

    /**
     * Posts type 3 with fields slot, loops, duration and level; a negative slot or a duration of 0
     * posts nothing.
     */
    static void queueEnvelope(int voice, int slot, int level, int duration, int loops) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            if (slot >= 0 && duration != 0) {
                postEvent(voice, 3, slot, loops, duration, level);
            } else if (GameConfig.SOUND_DEBUG) {
            }

        }
    }

    /**
     * Uses the first idle voice, or else steals one through stealVoice; when neither works the
     * request is dropped. The priority travels in field 2, which processEvents passes to
     * startVoice as the priority.
     */
    static void queueOrAllocate(int slot, int level, int duration, int priority) {
        if (GameConfig.SOUND_ENABLED) {
            int voice = findFreeVoice();
            if (voice == -1) {
                voice = stealVoice(priority);
                if (voice == -1) {
                    return;
                }
            }

            if (GameConfig.SOUND_DEBUG) {
            }

            if (slot >= 0 && duration != 0) {
                voicePriorityBytes[voice] = (byte)priority;
                postEvent(voice, 3, slot, priority, duration, level);
            } else if (GameConfig.SOUND_DEBUG) {
            }

        }
    }

    /**
     * Picks the voice with the largest stored priority byte, the lowest index on ties, and takes
     * it only if the new priority is smaller. With bytes 3, 5, 2 a request of 4 takes voice 1; a
     * request of 5 gets -1.
     */
    private static final int stealVoice(int priority) {
        int victim = 0;
        byte best = 0;

        for(int v = 0; v < MAX_VOICES; ++v) {
            byte p = voicePriorityBytes[v];
            if (best < p) {
                best = p;
                victim = v;
            }
        }

        if (priority < best) {
            // Only the victim's oldest queued event is dropped before its player is stopped;
            // exceptions from stopping are ignored.
            popEvent(victim, scratchEvent);

            try {
                stopVoiceInternal(victim);
            } catch (Exception ignored) {
            }

            return victim;
        } else {
            return -1;
        }
    }

    /**
     * First voice with an empty queue that is not playing, or -1; any exception while checking
     * also gives -1.
     */
    private static final int findFreeVoice() {
        try {
            for(int v = 0; v < MAX_VOICES; ++v) {
                if (queueCount[v] == 0 && !isVoicePlaying(v)) {
                    return v;
                }
            }

            return -1;
        } catch (Exception ignored) {
            if (GameConfig.SOUND_DEBUG) {
            }

            return -1;
        }
    }

    static final void stopVoice(int voice) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            // Posts type 4 and clears the voice's ramps at once, so updateEffects stops changing
            // its volume even before the stop runs.
            postSimple(voice, 4);
            if (GameConfig.SOUND_EFFECTS) {
                resetChannel(voice, true);
            }

        }
    }

    static final void pauseVoice(int voice) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            postSimple(voice, 5);
        }
    }

    static final void resumeVoice(int voice) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            postSimple(voice, 6);
        }
    }

    /**
     * Binds a player for slot to the voice, reusing it when the slot is already loaded; runs from
     * processEvents and from startVoice.
     */
    private static void loadVoice(int voice, int slot, int priority) throws Exception {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_DEBUG) {
            }

            // A playing voice is kept when its priority is lower than the new one: playing at 1, a
            // request at 3 is refused and a request at 0 replaces it.
            if (voiceState[voice] == 2 && voicePriority[voice] < priority) {
                return;
            }

            // Same slot already loaded or playing: nothing to do.
            if (voiceSlot[voice] == slot && voiceState[voice] != 0) {
                return;
            }

            // The old slot is kept so its shared player can be checked once the new one is bound.
            int oldSlot = voiceSlot[voice];
            releaseVoice(voice);
            if (GameConfig.SOUND_DEBUG) {
            }

            if (GameConfig.SOUND_DEBUG) {
            }

            // Player source order: the slot's preloaded player, then a player from the slot's
            // locator, then a new player from the slot's bytes; with no bytes either, the voice
            // stays released.
            if (GameConfig.SOUND_PRELOAD) {
                voicePlayers[voice] = slotPlayers[slot];
            }

            if (GameConfig.SOUND_URI_SOURCES && voicePlayers[voice] == null && slotUri[slot] != null) {
                creatingFromUri = true;
                voicePlayers[voice] = Manager.createPlayer(slotUri[slot]);
                creatingFromUri = false;
            }

            if (voicePlayers[voice] == null) {
                if (GameConfig.SOUND_DEBUG) {
                }

                if (slotData[slot] == null) {
                    return;
                }

                voicePlayers[voice] = Manager.createPlayer(new ByteArrayInputStream(slotData[slot]), ImageEffects.getString(slotDataType[slot]));
            }

            // Realize and prefetch run here only when they were not done at load time.
            if (voicePlayers[voice] != null) {
                if (!GameConfig.SOUND_REALIZE_ON_LOAD) {
                    if (GameConfig.SOUND_DEBUG) {
                    }

                    voicePlayers[voice].realize();
                }

                if (!GameConfig.SOUND_PREFETCH_ON_LOAD) {
                    if (GameConfig.SOUND_DEBUG) {
                    }

                    voicePlayers[voice].prefetch();
                }

                voiceState[voice] = 1;
                voiceSlot[voice] = slot;
                // With preloading, a different slot's shared player still in the STARTED state
                // (400 in MMAPI) is stopped so the voice's previous sound does not keep playing.
                if (oldSlot >= 0 && oldSlot < slotCount && GameConfig.SOUND_PRELOAD && getSlotState(oldSlot) == 400) {
                    slotPlayers[oldSlot].stop();
                }

            }
        }
    }

    /**
     * Loads the slot and starts it with loop count and volume; skipped entirely while
     * ImageEffects.paused is set.
     */
    private static void startVoice(int voice, int slot, int priority, int loops, int level) throws Exception {
        if (GameConfig.SOUND_ENABLED && !ImageEffects.paused) {
            if (GameConfig.SOUND_DEBUG) {
            }

            loadVoice(voice, slot, priority);
            // paused is read again after loading; if it was set meanwhile the loaded player stays
            // unstarted.
            if (!ImageEffects.paused) {
                if (voiceState[voice] == 1 && voicePlayers[voice] != null) {
                    if (GameConfig.SOUND_DEBUG) {
                    }

                    // A loop count of 0 becomes -1, which MMAPI treats as looping indefinitely.
                    if (loops == 0) {
                        voicePlayers[voice].setLoopCount(-1);
                    } else {
                        voicePlayers[voice].setLoopCount(loops);
                    }

                    // The level is scaled by volumeScale in percent: level 80 at scale 50 gives
                    // 80*50*100/10000 = 40.
                    if (GameConfig.SOUND_VOLUME) {
                        if (GameConfig.SOUND_DEBUG) {
                        }

                        ((VolumeControl)voicePlayers[voice].getControl("VolumeControl")).setLevel(level * volumeScale * 100 / 10000);
                    }

                    if (GameConfig.SOUND_DEBUG) {
                    }

                    // With SOUND_REWIND every start plays from the beginning instead of from where
                    // a stopped player paused.
                    if (GameConfig.SOUND_REWIND) {
                        voicePlayers[voice].setMediaTime(0L);
                    }

                    // The level, loop count and priority are kept so setVolumeScale and the
                    // loop-restart logic in updateEffects can replay the voice with the same
                    // values.
                    voicePlayers[voice].start();
                    voiceState[voice] = 2;
                    voiceVolume[voice] = level;
                    voiceLoopCount[voice] = loops;
                    voicePriority[voice] = priority;
                    voiceSlot[voice] = slot;
                    if (GameConfig.SOUND_TIMED) {
                        voiceStartTime[voice] = System.currentTimeMillis();
                    }

                } else if (GameConfig.SOUND_DEBUG) {
                }
            }
        }
    }

    /**
     * Re-sends every voice's stored level so the new scale takes effect at once; the first
     * exception ends the pass for the remaining voices.
     */
    static void setVolumeScale(int scale) {
        if (GameConfig.SOUND_ENABLED) {
            if (initialized) {
                volumeScale = scale;

                try {
                    for(int v = 0; v < MAX_VOICES; ++v) {
                        applyVoiceVolume(v, voiceVolume[v]);
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Undoes the scaling in applyVoiceVolume: a control level of 40 at scale 50 gives
     * 40*10000/5000 = 80. A scale of 0 divides by zero, which the catch turns into 0.
     */
    static int getVoiceVolume(int voice) {
        if (GameConfig.SOUND_ENABLED) {
            if (initialized) {
                try {
                    return voicePlayers[voice] == null ? 0 : ((VolumeControl)voicePlayers[voice].getControl("VolumeControl")).getLevel() * 100 * 100 / (volumeScale * 100);
                } catch (Exception ignored) {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Stores the unscaled level, then sends level times volumeScale over 100 to the player's
     * VolumeControl; failures are ignored.
     */
    static void applyVoiceVolume(int voice, int level) {
        if (GameConfig.SOUND_ENABLED && initialized && voicePlayers[voice] != null) {
            voiceVolume[voice] = level;
            try {
                if (voicePlayers[voice] != null && GameConfig.SOUND_VOLUME) {
                    ((VolumeControl)voicePlayers[voice].getControl("VolumeControl")).setLevel(level * volumeScale * 100 / 10000);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stops the player but keeps it bound (state 1) unless SOUND_RELEASE_ON_STOP releases it too;
     * the start time is cleared so timed checks report it stopped.
     */
    private static void stopVoiceInternal(int voice) throws Exception {
        if (GameConfig.SOUND_DEBUG) {
        }

        if (voicePlayers[voice] != null) {
            voicePlayers[voice].stop();
            voiceState[voice] = 1;
            if (GameConfig.SOUND_RELEASE_ON_STOP) {
                releaseVoice(voice);
            }

            if (GameConfig.SOUND_TIMED) {
                voiceStartTime[voice] = 0L;
            }

        }
    }

    /**
     * Only a playing voice can be paused; state 3 lets resumeVoiceInternal tell a paused voice
     * from a stopped one.
     */
    private static void pauseVoiceInternal(int voice) throws Exception {
        if (GameConfig.SOUND_DEBUG) {
        }

        if (voiceState[voice] == 2) {
            if (voicePlayers[voice] != null) {
                voicePlayers[voice].stop();
                voiceState[voice] = 3;
            }
        }
    }

    /**
     * Resumes only a voice in state 3, leaving stopped or released voices alone.
     */
    private static void resumeVoiceInternal(int voice) throws Exception {
        if (GameConfig.SOUND_DEBUG) {
        }

        if (voiceState[voice] != 3) {
            if (GameConfig.SOUND_DEBUG) {
            }

        } else {
            if (voicePlayers[voice] != null) {
                voicePlayers[voice].start();
                voiceState[voice] = 2;
            }
        }
    }

    /**
     * In thread mode this only starts the worker if it is not alive; otherwise the queue is
     * processed right here on the caller's thread.
     */
    static void pumpEvents() {
        if (GameConfig.SOUND_THREAD) {
            if (worker != null && !worker.isAlive()) {
                worker.start();
            }
        } else {
            processEvents();
        }

    }

    /**
     * Drains every voice's queue in posting order, then advances that voice's effects; in thread
     * mode a pass that finds another pass running returns at once.
     */
    private static void processEvents() {
        if (GameConfig.SOUND_ENABLED && initialized) {
            if (GameConfig.SOUND_THREAD) {
                // The test and set of inTick share the class monitor with the synchronized queue
                // methods.
                synchronized(Animator.class) {
                    if (inTick) {
                        return;
                    }

                    inTick = true;
                }
            }

            for(int v = 0; v < MAX_VOICES; ++v) {
                popEvent(v, scratchEvent);
                if (scratchEvent[5] > 0) {
                    // Before handling new events, a voice marked playing whose player has finished
                    // drops to state 1, so loadVoice's priority and same-slot tests see the real
                    // state.
                    if (voiceState[v] == 2) {
                        boolean playing;
                        try {
                            playing = isVoicePlaying(v);
                        } catch (Exception ignored) {
                            playing = false;
                        }

                        if (!playing) {
                            voiceState[v] = 1;
                        }
                    }

                    // Handles the popped event and pops the next until the count read before a pop
                    // is 0; an exception from one event is swallowed and the rest still run.
                    while(scratchEvent[5] > 0) {
                        try {
                            if (GameConfig.SOUND_DEBUG) {
                            }

                            switch (scratchEvent[0]) {
                                case 1:
                                    loadVoice(v, scratchEvent[1], scratchEvent[2]);
                                    break;
                                case 2:
                                    releaseVoice(v);
                                    break;
                                case 3:
                                    startVoice(v, scratchEvent[1], scratchEvent[2], scratchEvent[4], scratchEvent[3]);
                                    break;
                                case 4:
                                    stopVoiceInternal(v);
                                    break;
                                case 5:
                                    pauseVoiceInternal(v);
                                    break;
                                case 6:
                                    resumeVoiceInternal(v);
                            }
                        } catch (Exception ignored) {
                        }

                        popEvent(v, scratchEvent);
                    }
                }

                // Effects run for every voice each pass, also when its queue was empty.
                if (GameConfig.SOUND_EFFECTS) {
                    updateEffects(v);
                }
            }

            if (GameConfig.SOUND_THREAD) {
                inTick = false;
            }

        }
    }

    /**
     * Sound thread body: processes the queue, waits on ImageEffects.instance while the game is
     * paused, then sleeps 1000/THREAD_RATE milliseconds; it ends once worker is set to null.
     */
    public void run() {
        while(worker != null) {
            processEvents();

            try {
                if (GameConfig.WAIT_WHEN_PAUSED && !GameConfig.PAUSE_WAIT_DISABLED) {
                    synchronized(ImageEffects.instance) {
                        while (ImageEffects.paused && worker != null) {
                            ImageEffects.instance.wait((long)(1000 / GameConfig.THREAD_RATE));
                        }
                    }
                }

                Thread.sleep((long)(1000 / GameConfig.THREAD_RATE));
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * With SOUND_TIMED the answer comes from wall time: endless voices count as playing, and a
     * voice started 2500 ms ago on a 1200 ms slot with 2 loops has passed its 2400 ms and is not.
     * Otherwise the player must be in the STARTED state (400).
     */
    protected static boolean isVoicePlaying(int voice) {
        if (GameConfig.SOUND_ENABLED && initialized) {
            if (voice < MAX_VOICES && voicePlayers[voice] != null) {
                if (GameConfig.SOUND_TIMED) {
                    int slot = getVoiceSlot(voice);
                    if (slot < 0) {
                        return false;
                    }

                    if (voiceLoopCount[voice] == 0) {
                        return true;
                    }

                    if (System.currentTimeMillis() - voiceStartTime[voice] > (long)(slotDuration[slot] * voiceLoopCount[voice])) {
                        return false;
                    }
                } else if (voicePlayers[voice].getState() != 400) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Player state of the voice, or -1 when sound is off, not initialized, the index is out of
     * range or no player is bound.
     */
    static int getVoiceState(int voice) {
        if (GameConfig.SOUND_ENABLED && initialized) {
            return voice >= 0 && voice < MAX_VOICES && voicePlayers[voice] != null ? voicePlayers[voice].getState() : -1;
        } else {
            return -1;
        }
    }

    static int getSlotState(int slot) {
        if (GameConfig.SOUND_ENABLED && initialized) {
            return slot >= 0 && slot < slotCount && slotPlayers != null && slotPlayers[slot] != null ? slotPlayers[slot].getState() : -1;
        } else {
            return -1;
        }
    }

    /**
     * Play length in milliseconds for the timed playing test; ignored for negative slots.
     */
    static void setSlotDuration(int slot, int duration) {
        if (GameConfig.SOUND_ENABLED) {
            if (GameConfig.SOUND_TIMED) {
                if (initialized) {
                    if (slot < 0) {
                        if (GameConfig.SOUND_DEBUG) {
                        }

                    } else {
                        slotDuration[slot] = duration;
                    }
                }
            }
        }
    }

    /**
     * Stops the player, deallocates it if it was not prefetched at load, and closes it unless it
     * is a shared preloaded slot player; the voice then returns to state 0 with no slot.
     */
    private static void releaseVoice(int voice) throws Exception {
        if (GameConfig.SOUND_ENABLED) {
            if (initialized) {
                if (GameConfig.SOUND_DEBUG) {
                }

                if (voicePlayers[voice] != null) {
                    voicePlayers[voice].stop();
                    if (!GameConfig.SOUND_PREFETCH_ON_LOAD) {
                        voicePlayers[voice].deallocate();
                    }

                    if (!GameConfig.SOUND_PRELOAD) {
                        voicePlayers[voice].close();
                    } else {
                        int slot = voiceSlot[voice];
                        if (slot < 0 || slotPlayers[slot] == null) {
                            voicePlayers[voice].close();
                        }
                    }

                    voicePlayers[voice] = null;
                    ImageEffects.onDecodeDone();
                }

                voiceState[voice] = 0;
                voiceSlot[voice] = -1;
            }
        }
    }

    /**
     * Posts stop events for all voices; inline mode processes them at once, and in thread mode
     * they are processed here while the paused worker is waiting.
     */
    static void stopAll() {
        for(int v = 0; v < MAX_VOICES; ++v) {
            stopVoice(v);
        }

        if (!GameConfig.SOUND_THREAD) {
            pumpEvents();
        } else if (ImageEffects.paused) {
            processEvents();
        }

    }

    /**
     * -1 before initialization or after release, otherwise the voice's slot without a bounds
     * check.
     */
    static int getVoiceSlot(int voice) {
        return !initialized ? -1 : (voiceSlot == null ? -1 : voiceSlot[voice]);
    }

    /**
     * Reads a field of the voice's oldest entry; the value is stale when the queue is empty.
     */
    static final int getQueueField(int voice, int field) {
        return eventQueue[voiceBase(voice, queueHead[voice]) + field];
    }

    /**
     * Media time of the voice's player in microseconds, or -1 when not initialized or on any
     * failure such as no bound player.
     */
    static long getMediaTime(int voice) {
        if (!initialized) {
            return -1L;
        } else {
            try {
                return voicePlayers[voice].getMediaTime();
            } catch (Exception ignored) {
                return -1L;
            }
        }
    }

    static long setMediaTime(int voice, long time) {
        if (!initialized) {
            return -1L;
        } else {
            try {
                return voicePlayers[voice].setMediaTime(time);
            } catch (Exception ignored) {
                return -1L;
            }
        }
    }

    /**
     * Remembers the level for the voice and channel, then sends a MIDI control change (status 176
     * ORed with the channel) for controller 7, channel volume. Returns false when no MIDIControl
     * is available.
     */
    static boolean setChannelVolume(int voice, int channel, int level) {
        if (!initialized) {
            return false;
        } else {
            if (GameConfig.SOUND_EFFECTS) {
                channelState[(voice * 16 + channel) * 9 + 3] = level;
            }

            int volumeController = 7;
            int controlChange = 176;
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                MIDIControl control = (MIDIControl)voicePlayers[voice].getControl("MIDIControl");
                if (control != null) {
                    control.shortMidiEvent(176 | channel, 7, level);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Asks the MIDIControl for the channel volume and falls back to the remembered level when it
     * answers -1; any failure gives -1.
     */
    static int getChannelVolume(int voice, int channel) {
        if (!initialized) {
            return -1;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                try {
                    MIDIControl control = (MIDIControl)voicePlayers[voice].getControl("MIDIControl");
                    if (control == null) {
                        return -1;
                    }

                    int channelVolume = control.getChannelVolume(channel);
                    if (GameConfig.SOUND_EFFECTS && channelVolume == -1) {
                        channelVolume = channelState[(voice * 16 + channel) * 9 + 3];
                    }

                    return channelVolume;
                } catch (Exception ignored) {
                }
            }

            return -1;
        }
    }

    /**
     * Sends a MIDI note-on (status 144 ORed with the channel) through the voice's MIDIControl;
     * does nothing without one.
     */
    static void noteOn(int voice, int channel, int note, int velocity) {
        if (initialized) {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                int noteOnStatus = 144;
                MIDIControl control = (MIDIControl)voicePlayers[voice].getControl("MIDIControl");
                if (control == null) {
                    return;
                }

                control.shortMidiEvent(144 | channel, note, velocity);
            }

        }
    }

    /**
     * Tempo through TempoControl, in MMAPI's milli-beats per minute, or -1 when unavailable.
     */
    static int getTempo(int voice) {
        if (!initialized) {
            return -1;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                try {
                    TempoControl control = (TempoControl)voicePlayers[voice].getControl("TempoControl");
                    if (control == null) {
                        return -1;
                    }

                    return control.getTempo();
                } catch (Exception ignored) {
                }
            }

            return -1;
        }
    }

    static boolean setTempo(int voice, int tempo) {
        if (!initialized) {
            return false;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                TempoControl control = (TempoControl)voicePlayers[voice].getControl("TempoControl");
                if (control != null) {
                    control.setTempo(tempo);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The rate methods use RateControl, whose rates are in milli-percent; the getters for the
     * bounds fall back to 100000, normal speed, when the control is missing.
     */
    static int getRate(int voice) {
        if (!initialized) {
            return -1;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                try {
                    RateControl control = (RateControl)voicePlayers[voice].getControl("RateControl");
                    if (control == null) {
                        return -1;
                    }

                    return control.getRate();
                } catch (Exception ignored) {
                }
            }

            return -1;
        }
    }

    static boolean setRate(int voice, int rate) {
        if (!initialized) {
            return false;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                RateControl control = (RateControl)voicePlayers[voice].getControl("RateControl");
                if (control != null) {
                    control.setRate(rate);
                    return true;
                }
            }

            return false;
        }
    }

    static int getMaxRate(int voice) {
        if (!initialized) {
            return 100000;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                RateControl control = (RateControl)voicePlayers[voice].getControl("RateControl");
                if (control != null) {
                    return control.getMaxRate();
                }
            }

            return 100000;
        }
    }

    static int getMinRate(int voice) {
        if (!initialized) {
            return 100000;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                RateControl control = (RateControl)voicePlayers[voice].getControl("RateControl");
                if (control != null) {
                    return control.getMinRate();
                }
            }

            return 100000;
        }
    }

    /**
     * Duration of the bound player in microseconds with media controls on, otherwise 0.
     */
    static long getDuration(int voice) {
        if (!initialized) {
            return 0L;
        } else {
            if (GameConfig.SOUND_MEDIA_CONTROLS) {
                return voicePlayers[voice].getDuration();
            }

            return 0L;
        }
    }

    /**
     * Stores the volume ramp's mode, target and rate per second for the voice.
     */
    private static void setPitchTarget(int value, int voice, int a, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            int base = voice * 3;
            pitchState[base + 0] = value;
            pitchState[base + 1] = a;
            pitchState[base + 2] = b;
        }
    }

    /**
     * Mode 1 keeps the existing target and rate, so a finished tempo ramp can go on holding its
     * target.
     */
    private static void setTempoTarget(int value, int voice, int a, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            int base = voice * 3;
            tempoState[base + 0] = value;
            if (value != 1) {
                tempoState[base + 1] = a;
                tempoState[base + 2] = b;
            }

        }
    }

    /**
     * Modes other than 0 and 1 store target and rate and mark the channel active; 0 and 1 clear
     * the active bit and keep the old target, which mode 1 goes on reapplying when volumes are
     * marked dirty.
     */
    private static void setChannelParam(int value, int voice, int channel, int a, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            int base = (voice * 16 + channel) * 9;
            channelState[base + 0] = value;
            if (value != 0 && value != 1) {
                channelState[base + 1] = a;
                channelState[base + 2] = b;
                channelActive[voice] |= 1 << channel;
            } else {
                channelActive[voice] &= ~(1 << channel);
            }

        }
    }

    static void clearChannel(int voice, int channel) {
        if (GameConfig.SOUND_EFFECTS) {
            setChannelParam(0, voice, channel, 0, 0);
        }
    }

    /**
     * Stops the voice's volume and tempo ramps, and with all also every channel's mode.
     */
    static void resetChannel(int voice, boolean all) {
        if (GameConfig.SOUND_EFFECTS) {
            setPitchTarget(0, voice, 0, 0);
            setTempoTarget(0, voice, 0, 0);
            if (all) {
                for(int ch = 0; ch < 16; ++ch) {
                    setChannelParam(0, voice, ch, 0, 0);
                }
            }

        }
    }

    /**
     * Starts a channel volume ramp (mode 2) toward a at b steps per second; when it arrives the
     * channel drops to mode 1 holding that level.
     */
    static void setChannelVolumeCmd(int voice, int channel, int a, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            if (!initialized) {
            } else {
                if (GameConfig.SOUND_MEDIA_CONTROLS) {
                    setChannelParam(2, voice, channel, a, b);
                }

            }
        }
    }

    static void setAllChannelVolumes(int voice, int[] levels, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            for(int ch = 0; ch < 16; ++ch) {
                setChannelVolumeCmd(voice, ch, levels[ch], b);
            }

        }
    }

    /**
     * Mode 3 ramps the voice volume to a at b per second and then stops ramping.
     */
    static void setPitchValue(int voice, int a, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            if (!initialized) {
            } else {
                setPitchTarget(3, voice, a, b);
            }
        }
    }

    /**
     * Ramps the voice volume to 0 at rate a without stopping the voice.
     */
    static void setPitchDirect(int voice, int a) {
        if (GameConfig.SOUND_EFFECTS) {
            setPitchValue(voice, 0, a);
        }
    }

    /**
     * Mode 4 ramps the voice volume to 0 at rate a and calls stopVoice on arrival.
     */
    static void setPitchSoft(int voice, int a) {
        if (GameConfig.SOUND_EFFECTS) {
            if (!initialized) {
            } else {
                setPitchTarget(4, voice, 0, a);
            }
        }
    }

    /**
     * Mode 5 ramps the tempo toward a at b per second; see updateEffects for the end condition.
     */
    static void setTempoValue(int voice, int a, int b) {
        if (GameConfig.SOUND_EFFECTS) {
            if (!initialized) {
            } else {
                if (GameConfig.SOUND_MEDIA_CONTROLS) {
                    setTempoTarget(5, voice, a, b);
                }

            }
        }
    }

    /**
     * Silences the channel, then sets mode 6: the volume rises toward a at rate b for a span drawn
     * from c to d milliseconds, falls toward 0 for a span drawn from e to f, and alternates.
     */
    static void setModulation(int voice, int channel, int a, int b, int c, int d, int e, int f) {
        if (GameConfig.SOUND_EFFECTS) {
            if (!initialized) {
            } else {
                if (GameConfig.SOUND_MEDIA_CONTROLS) {
                    try {
                        setChannelVolume(voice, channel, 0);
                    } catch (Exception ignored) {
                    }

                    setChannelParam(6, voice, channel, a, b);
                    int base = (voice * 16 + channel) * 9;
                    channelState[base + 4] = c;
                    channelState[base + 5] = d;
                    channelState[base + 6] = e;
                    channelState[base + 7] = f;
                    restartLfo(voice, channel, true);
                }

            }
        }
    }

    /**
     * up selects mode 6 with a span drawn by randomRange between fields 4 and 5 (upper bound
     * passed plus one), otherwise mode 7 with fields 6 and 7; channels in any other mode are left
     * alone.
     */
    private static void restartLfo(int voice, int channel, boolean up) {
        if (GameConfig.SOUND_EFFECTS) {
            int base = (voice * 16 + channel) * 9;
            int mode = channelState[base + 0];
            if (mode == 6 || mode == 7) {
                if (up) {
                    channelState[base + 0] = 6;
                    channelState[base + 8] = ImageEffects.randomRange(channelState[base + 4], channelState[base + 5] + 1);
                } else {
                    channelState[base + 0] = 7;
                    channelState[base + 8] = ImageEffects.randomRange(channelState[base + 6], channelState[base + 7] + 1);
                }

            }
        }
    }

    /**
     * Runs once the shared accumulator passes SOUND_EFFECT_INTERVAL, using the whole gathered time
     * as elapsed; then handles loop restarts, the volume and tempo ramps, and each active channel.
     */
    private static void updateEffects(int voice) {
        if (GameConfig.SOUND_EFFECTS) {
            ticksAccum += ImageEffects.frameDelta;
            if (ticksAccum < GameConfig.SOUND_EFFECT_INTERVAL) {
                return;
            }

            int elapsed = ticksAccum;
            ticksAccum = 0;
            long mediaTime = getMediaTime(voice);
            // Media time in microseconds no larger than the elapsed interval means playback began
            // or wrapped within it, so channel volumes and tempo are marked to be sent again.
            if (mediaTime >= 0L && mediaTime <= (long)(elapsed * 1000)) {
                volumeDirty[voice] = true;
            }

            try {
                if (!isVoicePlaying(voice)) {
                    // restart a looping sound the player stopped on its own
                    if (GameConfig.SOUND_LOOP_RESTART && !ImageEffects.paused && voiceLoopCount[voice] == 0 && fadeStep[voice] < 3) {
                        // One step per effect tick: notice a voice marked playing that has
                        // stopped, stop its player, then start it again with loop count 0 and the
                        // saved slot, priority and level.
                        switch (fadeStep[voice]) {
                            case 0:
                                if (voiceState[voice] == 2) {
                                    fadeStep[voice] = 1;
                                    volumeDirty[voice] = true;
                                }
                                break;
                            case 1:
                                fadeStep[voice] = 2;
                                voicePlayers[voice].stop();
                                voiceState[voice] = 1;
                                if (GameConfig.SOUND_TIMED) {
                                    voiceStartTime[voice] = 0L;
                                }
                                break;
                            case 2:
                                startVoice(voice, voiceSlot[voice], voicePriority[voice], 0, voiceVolume[voice]);
                                fadeStep[voice] = 3;
                        }
                    }

                    // Ramps only advance while the voice reports playing.
                    return;
                }
            } catch (Exception ignored) {
                return;
            }

            // A playing voice resets the restart sequence so a later stop can be caught again.
            if (GameConfig.SOUND_LOOP_RESTART) {
                fadeStep[voice] = 0;
            }

            int pitchBase = voice * 3;
            int pitchMode = pitchState[pitchBase + 0];
            if (pitchMode != 0 && pitchMode != 1) {
                int pitchTarget = pitchState[pitchBase + 1];
                int current;

                try {
                    current = getVoiceVolume(voice);
                    // Step per tick is rate times elapsed over 1000 but at least 1: rate 50 per
                    // second over 100 ms moves from 20 to 25 toward a target of 40, never past the
                    // target.
                    int step = 1 > pitchState[pitchBase + 2] * elapsed / 1000 ? 1 : pitchState[pitchBase + 2] * elapsed / 1000;
                    if (current < pitchTarget) {
                        current = pitchTarget < current + step ? pitchTarget : current + step;
                    } else {
                        current = pitchTarget > current - step ? pitchTarget : current - step;
                    }

                    applyVoiceVolume(voice, current);
                } catch (Exception ignored) {
                    current = pitchTarget;
                }

                // Reaching the target, or failing to read or set the volume, ends the ramp; mode 4
                // also stops the voice.
                if (current == pitchTarget) {
                    if (pitchMode == 4) {
                        stopVoice(voice);
                    }

                    setPitchTarget(0, voice, 0, 0);
                }
            }

            int tempoMode = tempoState[pitchBase + 0];
            if (tempoMode != 0 && tempoMode != 1) {
                int tempoTarget = tempoState[pitchBase + 1];
                int tempoApplied = -1;

                try {
                    tempoApplied = getTempo(voice);
                    // Same stepping as the volume ramp, applied through getTempo and setTempo.
                    int step = 1 > tempoState[pitchBase + 2] * elapsed / 1000 ? 1 : tempoState[pitchBase + 2] * elapsed / 1000;
                    if (tempoApplied < tempoTarget) {
                        tempoApplied = tempoTarget < tempoApplied + step ? tempoTarget : tempoApplied + step;
                    } else {
                        tempoApplied = tempoTarget > tempoApplied - step ? tempoTarget : tempoApplied - step;
                    }

                    setTempo(voice, tempoApplied);
                } catch (Exception ignored) {
                    setTempoTarget(0, voice, 0, 0);
                }

                // The ramp ends within 500 of the target, half a beat per minute, or when the
                // tempo cannot be read; the voice then holds the target in mode 1.
                if (tempoApplied < 0 || (tempoApplied - tempoTarget < 0 ? -(tempoApplied - tempoTarget) : tempoApplied - tempoTarget) < 500) {
                    setTempoTarget(1, voice, 0, 0);
                }
            } else if (volumeDirty[voice] && tempoMode == 1) {
                try {
                    int tempoTarget = tempoState[pitchBase + 1];
                    int tempo = getTempo(voice);
                    // In hold mode the target is sent again only after a restart and only if the
                    // tempo has drifted by 500 or more.
                    if ((tempo - tempoTarget < 0 ? -(tempo - tempoTarget) : tempo - tempoTarget) >= 500) {
                        setTempo(voice, tempoTarget);
                    }
                } catch (Exception ignored) {
                }
            }

            if (channelActive[voice] == 0 && !volumeDirty[voice]) {
                return;
            }

            // Visits channels with an active bit, or all sixteen when volumes are marked dirty;
            // setChannelVolume updates the remembered level that the next step starts from.
            for(int ch = 0; ch < 16; ++ch) {
                if ((channelActive[voice] & 1 << ch) != 0 || volumeDirty[voice]) {
                    int base = (voice * 16 + ch) * 9;
                    int mode = channelState[base + 0];
                    switch (mode) {
                        case 1:
                            // Hold mode only re-sends its stored level when volumes are dirty.
                            if (volumeDirty[voice]) {
                                int level = channelState[base + 1];

                                try {
                                    setChannelVolume(voice, ch, level);
                                } catch (Exception ignored) {
                                }
                            }
                            break;
                        case 2: {
                            int target = channelState[base + 1];
                            int level = channelState[base + 3];
                            int step = 1 > channelState[base + 2] * elapsed / 1000 ? 1 : channelState[base + 2] * elapsed / 1000;
                            int next = level < target ? (target < level + step ? target : level + step) : (target > level - step ? target : level - step);

                            try {
                                setChannelVolume(voice, ch, next);
                            } catch (Exception ignored) {
                                next = target;
                            }

                            // A finished ramp switches to mode 1, which keeps the target as the
                            // level to restore later.
                            if (next == target) {
                                setChannelParam(1, voice, ch, 0, 0);
                            }
                            break;
                        }
                        case 6:
                        case 7: {
                            // Mode 6 moves toward the stored target and mode 7 toward 0, at the
                            // stored rate.
                            int target = mode == 6 ? channelState[base + 1] : 0;
                            int level = channelState[base + 3];
                            if (level != target) {
                                int step = 1 > channelState[base + 2] * elapsed / 1000 ? 1 : channelState[base + 2] * elapsed / 1000;
                                int next = level < target ? (target < level + step ? target : level + step) : (target > level - step ? target : level - step);

                                try {
                                    setChannelVolume(voice, ch, next);
                                } catch (Exception ignored) {
                                }
                            }

                            // When the phase time runs out the channel switches direction, with a
                            // freshly drawn span.
                            channelState[base + 8] -= elapsed;
                            if (channelState[base + 8] <= 0) {
                                restartLfo(voice, ch, mode == 7);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            // Cleared after one pass so re-sending happens once per restart.
            volumeDirty[voice] = false;
        }
    }

    static void stopAllQuietly() {
        // Skipped while a player is being created from a locator; in thread mode a paused worker
        // cannot drain the stop events, so they are processed here.
        if (GameConfig.SOUND_STOP_ALLOWED && (!creatingFromUri || !GameConfig.SOUND_URI_SOURCES)) {
            try {
                stopAll();
                if (GameConfig.SOUND_THREAD && ImageEffects.paused) {
                    processEvents();
                }
            } catch (Exception ignored) {
            }

        }
    }

    static void tickHook() {
    }

    /**
     * Converts in mode 1, giving 8-bit PCM.
     */
    static byte[] toWav(byte[] data) {
        return convertAdpcm(data, 1);
    }

    // builds a PCM WAV file from IMA ADPCM data; mode 1 gives 8-bit, mode 2 gives 16-bit samples
    static byte[] convertAdpcm(byte[] data, int mode) {
        // off1 is the size field of the chunk at offset 12 in a standard WAV header; adding that
        // size plus 8 reaches the next chunk's size field, and adding that chunk's size plus 12
        // skips it and the following chunk header, so off3 lands on the third chunk's data, whose
        // length is the int before it.
        int off1 = 16;
        int off2 = off1 + (ImageEffects.readInt(data, off1) + 8);
        int off3 = off2 + (ImageEffects.readInt(data, off2) + 12);
        int sampleBytes = ImageEffects.readInt(data, off3 - 4);
        if (GameConfig.SOUND_DEBUG) {
        }

        // Each 256-byte source block decodes to 505 samples, one from its header and 504 from its
        // nibbles, and a trailing partial block is dropped: 2600 data bytes give 10 blocks and
        // 5050 output bytes in mode 1, 10100 in mode 2.
        int blocks = sampleBytes >> 8;
        int dataSize;
        if (mode == 1) {
            dataSize = 505 * blocks;
        } else {
            dataSize = 1010 * blocks;
        }

        byte[] wav = new byte[dataSize + 44];
        // Fills the standard 44-byte PCM WAV header: the constants at offsets 0, 8, 12 and 36 fill
        // its four-byte identifier fields, offset 4 holds the total length minus 8 and offset 40
        // the data length.
        ImageEffects.writeInt(wav, 0, 1179011410);
        ImageEffects.writeInt(wav, 4, dataSize + 44 - 8);
        ImageEffects.writeInt(wav, 8, 1163280727);
        ImageEffects.writeInt(wav, 12, 544501094);
        // Format fields: body size 16, format tag 1 for PCM, one channel, 8000 samples per second.
        ImageEffects.writeInt(wav, 16, 16);
        ImageEffects.writeShort(wav, 20, (short)1);
        ImageEffects.writeShort(wav, 22, (short)1);
        ImageEffects.writeInt(wav, 24, 8000);
        // Byte rate and block align follow the sample size: 8000 bytes per second and 1 byte per
        // sample for 8-bit, 16000 and 2 for 16-bit.
        if (mode == 1) {
            ImageEffects.writeInt(wav, 28, 8000);
            ImageEffects.writeShort(wav, 32, (short)1);
            ImageEffects.writeShort(wav, 34, (short)8);
        } else if (mode == 2) {
            ImageEffects.writeInt(wav, 28, 16000);
            ImageEffects.writeShort(wav, 32, (short)2);
            ImageEffects.writeShort(wav, 34, (short)16);
        }

        ImageEffects.writeInt(wav, 36, 1635017060);
        ImageEffects.writeInt(wav, 40, dataSize);
        int outPos = 44;

        // Source blocks are read 256 bytes apart and output advances by one decoded block per
        // step.
        for(int block = 0; block < blocks; ++block) {
            decodeBlock(data, wav, off3, outPos, mode);
            off3 += 256;
            if (mode == 1) {
                outPos += 505;
            }

            if (mode == 2) {
                outPos += 1010;
            }
        }

        return wav;
    }

    /**
     * Mode 1 shorthand, writing 8-bit samples.
     */
    static void decodeBlock(byte[] src, byte[] dst, int srcPos, int dstPos) {
        decodeBlock(src, dst, srcPos, dstPos, 1);
    }

    static void decodeBlock(byte[] src, byte[] dst, int srcPos, int dstPos, int mode) {
        // Block header: initial predictor as a short at srcPos and step index in the following
        // byte; the header sample is written first and srcPos then skips all four header bytes.
        int predictor = ImageEffects.readShort(src, srcPos);
        int stepIndex = src[srcPos + 2];
        if (mode == 1) {
            dst[dstPos] = (byte)(predictor >> 8);
            // 8-bit WAV samples are unsigned, so the high byte of the signed predictor gets its
            // top bit flipped: predictor 0 gives 128 and -32768 gives 0.
            dst[dstPos] = (byte)(dst[dstPos] & 127 | ~dst[dstPos] & 128);
            ++dstPos;
        }

        if (mode == 2) {
            // 16-bit output is little-endian, low byte first.
            dst[dstPos++] = (byte)(predictor & 255);
            dst[dstPos++] = (byte)(predictor >> 8);
        }

        srcPos += 4;
        int nibbleFlag = 0;
        byte current = 0;

        // 504 nibbles from 252 bytes, the low nibble of each byte first, the high nibble on the
        // next step.
        for(int n = 504; n > 0; --n) {
            int nibble;
            if (nibbleFlag == 0) {
                current = src[srcPos++];
                nibble = current & 15;
            } else {
                nibble = current >> 4 & 15;
            }

            nibbleFlag = nibbleFlag + 1 & 1;
            int sign = nibble & 8;
            int magnitude = nibble & 7;
            short step = STEP_TABLE[stepIndex];
            // Delta is step/8 plus step, step/2 and step/4 for magnitude bits 4, 2 and 1: with
            // predictor 0, index 0 (step 7) and nibble 5, delta is 0 + 7 + 1 = 8, so the predictor
            // becomes 8.
            int delta = step >> 3;
            if ((magnitude & 4) != 0) {
                delta += step;
            }

            if ((magnitude & 2) != 0) {
                delta += step >> 1;
            }

            if ((magnitude & 1) != 0) {
                delta += step >> 2;
            }

            if (sign != 0) {
                predictor -= delta;
            } else {
                predictor += delta;
            }

            // The predictor stays in 16-bit signed range however many large deltas accumulate.
            if (predictor > 32767) {
                predictor = 32767;
            } else if (predictor < -32768) {
                predictor = -32768;
            }

            // The index moves by INDEX_TABLE[magnitude] and is clamped to 0 to 88, the bounds of
            // STEP_TABLE; in the example above magnitude 5 moves it from 0 to 4.
            stepIndex += INDEX_TABLE[magnitude];
            if (stepIndex < 0) {
                stepIndex = 0;
            }

            if (stepIndex > 88) {
                stepIndex = 88;
            }

            if (mode == 1) {
                dst[dstPos] = (byte)(predictor >> 8);
                dst[dstPos] = (byte)(dst[dstPos] & 127 | ~dst[dstPos] & 128);
                ++dstPos;
            } else {
                dst[dstPos++] = (byte)(predictor & 255);
                dst[dstPos++] = (byte)(predictor >> 8);
            }
        }

    }

    // true unless the WAV format tag is 1 (plain PCM)
    static boolean needsDecoding(byte[] data) {
        // Offset 20 holds the format tag in a standard WAV header.
        short format = ImageEffects.readShort(data, 20);
        if (GameConfig.SOUND_DEBUG) {
        }

        if (format == 1) {
            if (GameConfig.SOUND_DEBUG) {
            }

            return false;
        } else {
            if (GameConfig.SOUND_DEBUG) {
            }

            return true;
        }
    }

    /**
     * Sets the shared view and tile geometry and allocates per-layer state; setLayerData or
     * setupLayerDims then fill a layer. Fill mode with zero tile sizes skips the tile arrays.
     */
    static void initLayers(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
        layerGeom = new int[8];
        layerState = new int[layerCount][18];
        layerImages = new Image[layerCount][1];
        layerGraphics = new Graphics[layerCount][1];
        if (!GameConfig.LAYER_FILL_MODE || tileWidth > 0 && tileHeight > 0) {
            layerPixels = new byte[layerCount][2][];
            layerSprite = new Sprite[layerCount];
            if (GameConfig.LAYER_MULTI_SPRITES) {
                layerSpriteSet = new Sprite[layerCount][];
            }

            // Stores the shift in slot 3, the tile width 1 << shift in slot 2 and that minus one
            // as a mask in slot 4, and the same for heights in 5 to 7; a shift of 4 gives 16 and
            // mask 15. Without power-of-two tiles the masks are 0.
            if (GameConfig.LAYER_POW2_TILES) {
                int bitsX = ImageEffects.floorLog2(tileWidth);
                int bitsY = ImageEffects.floorLog2(tileHeight);
                layerGeom[3] = bitsX;
                layerGeom[2] = 1 << bitsX;
                layerGeom[4] = layerGeom[2] - 1;
                layerGeom[6] = bitsY;
                layerGeom[5] = 1 << bitsY;
                layerGeom[7] = layerGeom[5] - 1;
            } else {
                layerGeom[2] = tileWidth;
                layerGeom[4] = 0;
                layerGeom[5] = tileHeight;
                layerGeom[7] = 0;
            }
        }

        // Dirty rectangles are kept per layer, up to MAX_RECTS each.
        if (GameConfig.LAYER_DIRTY_RECTS) {
            layerRects = new int[layerCount][MAX_RECTS][4];
        }

        if (GameConfig.LAYER_BORDERS) {
            layerOffsets = new int[layerCount][];
        }

        // The view size is stored last and layersFlag is set, enabling the other layer methods.
        layerGeom[0] = viewWidth;
        layerGeom[1] = viewHeight;
        layersFlag = true;
    }

    /**
     * Buffer size is the view rounded up to whole tiles plus one spare tile, so scrolling always
     * has a column and row to draw into: view 176, tile 16 gives 192; view 180 gives 208. Both
     * branches yield these numbers.
     */
    private static void computeLayerBounds(int layer) {
        if (GameConfig.LAYER_POW2_TILES) {
            layerState[layer][7] = (layerGeom[0] & ~layerGeom[4]) + 1 * layerGeom[2];
            layerState[layer][8] = (layerGeom[1] & ~layerGeom[7]) + 1 * layerGeom[5];
            if (layerState[layer][7] - layerGeom[0] < layerGeom[2]) {
                layerState[layer][7] += layerGeom[2];
            }

            if (layerState[layer][8] - layerGeom[1] < layerGeom[5]) {
                layerState[layer][8] += layerGeom[5];
            }
        } else {
            int remX = layerGeom[0] % layerGeom[2];
            layerState[layer][7] = layerGeom[0] - remX + (1 + (remX != 0 ? 1 : 0)) * layerGeom[2];
            int remY = layerGeom[1] % layerGeom[5];
            layerState[layer][8] = layerGeom[1] - remY + (1 + (remY != 0 ? 1 : 0)) * layerGeom[5];
            // With LAYER_EVEN_BUFFER an odd size grows by one more tile.
            if (GameConfig.LAYER_EVEN_BUFFER) {
                if ((layerState[layer][7] & 1) != 0) {
                    layerState[layer][7] += layerGeom[2];
                }

                if ((layerState[layer][8] & 1) != 0) {
                    layerState[layer][8] += layerGeom[5];
                }
            }
        }

    }

    /**
     * Builds the buffer image at the computed size, scaled or with width and height swapped for a
     * rotated screen; exceptions leave the old entries in place.
     */
    private static void createLayerImage(int layer) {
        try {
            if (GameConfig.SCALED_GRAPHICS && Sprite.scaled) {
                layerImages[layer][0] = Image.createImage(Sprite.scaleX(layerState[layer][7]), Sprite.scaleY(layerState[layer][8]));
            } else if (GameConfig.ROTATED_SCREEN) {
                layerImages[layer][0] = Image.createImage(layerState[layer][8], layerState[layer][7]);
            } else {
                layerImages[layer][0] = Image.createImage(layerState[layer][7], layerState[layer][8]);
            }

            layerGraphics[layer][0] = layerImages[layer][0].getGraphics();
        } catch (Exception ignored) {
        }

    }

    /**
     * Recomputes the buffer size and rebuilds the layer's image from the current geometry.
     */
    static void setupLayer(int layer) {
        if (layersFlag) {
            computeLayerBounds(layer);
            createLayerImage(layer);
        }
    }

    /**
     * True when any bit of flag is set; callers also pass masks such as 273 (1, 16, 256) and 290
     * (2, 32, 256).
     */
    private static final boolean hasFlag(int layer, int flag) {
        return (layerState[layer][15] & flag) != 0;
    }

    /**
     * Sets or clears the flag bits in slot 15 of the layer's state.
     */
    private static final void setFlag(int layer, int flag, boolean on) {
        if (on) {
            layerState[layer][15] |= flag;
        } else {
            layerState[layer][15] &= ~flag;
        }

    }

    /**
     * flag true buffers the layer in its own image; false draws its tiles straight to the target
     * each time.
     */
    static void setLayerDataFlag(int layer, byte[] pixels, byte[] planeA, byte[] planeB, Sprite spriteSet, boolean flag, int a, int b, int c) {
        if (flag) {
            setLayerDataFull(layer, pixels, planeA, planeB, spriteSet, layer, a, b, c, false);
        } else {
            setLayerDataFull(layer, pixels, planeA, planeB, spriteSet, -1, a, b, c, false);
        }

    }

    static void setLayerData(int layer, byte[] pixels, byte[] planeA, byte[] planeB, Sprite spriteSet, int sourceLayer, int a, int b, int c) {
        setLayerDataFull(layer, pixels, planeA, planeB, spriteSet, sourceLayer, a, b, c, false);
    }

    /**
     * Loads a layer's map: pixels starts with shorts for columns, rows and sprite-index bits;
     * planeA holds tile values and planeB per-cell values. sourceLayer -1 draws directly, the
     * layer's own number gives it a buffer, and another number shares that layer's buffer.
     */
    static void setLayerDataFull(int layer, byte[] pixels, byte[] planeA, byte[] planeB, Sprite spriteSet, int sourceLayer, int a, int b, int c, boolean keep) {
        if (layersFlag) {
            // State is cleared first, flags included, so hasFlag(layer, 64) below is true only
            // when this call gave the layer its own image.
            resetLayerState(layer, false);
            if (!GameConfig.LAYER_CHUNKS) {
                int packed;
                int quarters;
                int rest;
                // packs the 2-bit flag values four to a byte
                if (GameConfig.LAYER_PACKED_FLAGS && planeB != null) {
                    // Ten entries give two full quarters and a rest of 2, so three bytes; entries
                    // 4k to 4k+3 land in byte k at shifts 0, 2, 4 and 6, the layout readCellValue
                    // uses.
                    quarters = planeB.length >> 2;
                    rest = planeB.length - (quarters << 2);
                    byte[] packed2 = new byte[quarters + (rest == 0 ? 0 : 1)];
                    packed = quarters;
                    int srcPos = planeB.length - rest - 1;

                    while(true) {
                        int cur = packed;
                        packed = cur - 1;
                        if (cur == 0) {
                            int restPos = planeB.length - 1;

                            while(rest != 0) {
                                packed2[quarters] |= (planeB[restPos] & 3) << (rest - 1 << 1);
                                --rest;
                                --restPos;
                            }

                            planeB = packed2;
                            break;
                        }

                        int s3 = srcPos - 1;
                        int v3 = (planeB[srcPos] & 3) << 6;
                        int s2 = s3 - 1;
                        int v2 = v3 | (planeB[s3] & 3) << 4;
                        int s1 = s2 - 1;
                        int v1 = v2 | (planeB[s2] & 3) << 2;
                        srcPos = s1 - 1;
                        packed2[packed] = (byte)(v1 | planeB[s1] & 3);
                    }
                }

                layerPixels[layer][0] = planeA;
                layerPixels[layer][1] = planeB;
            }

            // Columns and rows; the third short is read only when the data is long enough with
            // multiple sprites, or always with chunked data.
            layerState[layer][2] = ImageEffects.readShort(pixels, 0);
            layerState[layer][3] = ImageEffects.readShort(pixels, 2);
            if (GameConfig.LAYER_MULTI_SPRITES && pixels.length > 4 || GameConfig.LAYER_CHUNKS) {
                layerState[layer][4] = ImageEffects.readShort(pixels, 4);
            }

            // Total pixel size, which scroll clamping and adjustY rely on.
            layerState[layer][5] = layerState[layer][2] * layerGeom[2];
            layerState[layer][6] = layerState[layer][3] * layerGeom[5];
            layerSprite[layer] = spriteSet;
            if (sourceLayer > -1) {
                computeLayerBounds(layer);
                int widthIdx;
                int heightIdx;
                // A rotated screen creates images with swapped sides, so the comparison swaps the
                // buffer width and height too.
                if (sourceLayer == layer) {
                    if (GameConfig.ROTATED_SCREEN) {
                        widthIdx = 8;
                        heightIdx = 7;
                    } else {
                        widthIdx = 7;
                        heightIdx = 8;
                    }

                    // The image is rebuilt only when missing or of the wrong size, so reloading a
                    // map of equal view geometry reuses it.
                    if (layerImages[layer][0] == null || layerImages[layer][0].getWidth() != layerState[layer][widthIdx] || layerImages[layer][0].getHeight() != layerState[layer][heightIdx]) {
                        createLayerImage(layer);
                    }

                    if (GameConfig.LAYER_DIRTY_RECTS) {
                        setFlag(layer, 64, true);
                    }
                } else {
                    // A shared buffer uses the other layer's image and Graphics objects, so both
                    // layers draw into the same pixels.
                    layerImages[layer][0] = layerImages[sourceLayer][0];
                    layerGraphics[layer][0] = layerGraphics[sourceLayer][0];
                }

                // Flag 4 marks the layer as buffered for drawLayerAt, drawTiles and
                // drawSpriteCore.
                setFlag(layer, 4, true);
                // Dirty tracking applies to layers with their own buffer or when keep asks for it.
                if (GameConfig.LAYER_DIRTY_RECTS && (keep || hasFlag(layer, 64))) {
                    setFlag(layer, 128, true);
                }
            }

            // A cached range of -1 makes the first drawLayerAt see every row as new and redraw the
            // whole buffer.
            layerState[layer][9] = -1;
            layerState[layer][10] = -1;
            layerState[layer][11] = -1;
            layerState[layer][12] = -1;
            layerState[layer][0] = 1;
            layerState[layer][1] = 1;
            layerState[layer][13] = 0;
            layerState[layer][14] = 0;
            layerState[layer][16] = 0;
            layerState[layer][17] = 0;
            // Flags 1 and 2 make columns and rows wrap around the map, 16 and 32 clamp scrolling
            // to it, and 8 flips y through adjustY; a b or c other than 0 and 1 sets neither of
            // its pair.
            setFlag(layer, 1, b == 1);
            setFlag(layer, 16, b == 0);
            setFlag(layer, 2, c == 1);
            setFlag(layer, 32, c == 0);
            setFlag(layer, 8, a == 32);
        }
    }

    static void resetLayer(int layer) {
        resetLayerState(layer, true);
    }

    /**
     * Replaces the layer's state, planes, sprites, tile attributes and borders with empty ones;
     * withImage also drops its buffer image and Graphics.
     */
    static void resetLayerState(int layer, boolean withImage) {
        if (layersFlag) {
            layerState[layer] = new int[18];
            if (withImage) {
                layerImages[layer] = new Image[1];
                layerGraphics[layer] = new Graphics[1];
            }

            if (!GameConfig.LAYER_FILL_MODE || layerPixels != null) {
                layerPixels[layer] = new byte[2][];
                layerSprite[layer] = null;
            }

            if (GameConfig.LAYER_MULTI_SPRITES && layerSpriteSet[layer] != null) {
                layerSpriteSet[layer] = null;
            }

            if (GameConfig.LAYER_TILE_ATTRIBUTES) {
                clearTiles(layer);
            }

            if (GameConfig.LAYER_BORDERS) {
                layerOffsets[layer] = null;
            }

        }
    }

    static final void drawLayer(Graphics g, int layer) {
        drawLayerAt(g, 0, 0, layer);
    }

    /**
     * Layer -1 draws every layer in index order, leaving out the overlay source because drawTiles
     * paints it into the overlay layer.
     */
    static void drawLayerAt(Graphics g, int x, int y, int layer) {
        if (layersFlag) {
            int geomW = layerGeom[0];
            int geomH = layerGeom[1];
            if (layer == -1) {
                for(int l = 0; l < layerCount; ++l) {
                    if (GameConfig.LAYER_OVERLAY) {
                        if (l != overlaySource) {
                            drawLayerAt(g, x, y, l);
                        }
                    } else {
                        drawLayerAt(g, x, y, l);
                    }
                }

            } else {
                int[] st = layerState[layer];
                // Slots 0 and 1 must both be 1 for the layer to show.
                if (st[0] == 1 && st[1] == 1) {
                    // The extra offset set by setLayerOffset moves the view without changing the
                    // stored scroll.
                    int scrollX = st[13] + st[16];
                    int scrollY = st[14] + st[17];
                    if (hasFlag(layer, 4)) {
                        int clipX = 0;
                        int clipY = 0;
                        int clipW = 0;
                        int clipH = 0;
                        if (ImageEffects.isDrawable(g)) {
                            clipX = ImageEffects.clipX(g);
                            clipY = ImageEffects.clipY(g);
                            clipW = ImageEffects.clipWidth(g);
                            clipH = ImageEffects.clipHeight(g);
                        }

                        int cellX0;
                        int cellY0;
                        int cellX1;
                        int cellY1;
                        int cellRight;
                        int cellBottom;
                        // Dirty rectangles are collected afresh for each buffered draw.
                        if (GameConfig.LAYER_DIRTY_RECTS && hasFlag(layer, 128)) {
                            rectCount = 0;
                        }

                        if (GameConfig.LAYER_FILL_MODE && hasFlag(layer, 256)) {
                            layoutLayer(layer);
                        } else {
                            cellX0 = 0;
                            cellY0 = 0;
                            cellX1 = 0;
                            cellY1 = 0;
                            cellRight = 0;
                            cellBottom = 0;
                            // Visible cells for this scroll; power-of-two tiles use arithmetic
                            // shifts, which round negative positions down.
                            if (GameConfig.LAYER_POW2_TILES) {
                                cellX0 = scrollX >> layerGeom[3];
                                cellY0 = scrollY >> layerGeom[6];
                                cellX1 = scrollX + layerGeom[0] >> layerGeom[3];
                                cellY1 = scrollY + layerGeom[1] >> layerGeom[6];
                            } else {
                                // Truncating division would round a negative position toward 0, so
                                // one tile is taken off first: scroll -5 with tile 16 becomes -21,
                                // giving cell -1.
                                int sx = scrollX;
                                int sy = scrollY;
                                if (sx < 0) {
                                    sx -= layerGeom[2];
                                }

                                if (sy < 0) {
                                    sy -= layerGeom[5];
                                }

                                cellX0 = sx / layerGeom[2];
                                cellY0 = sy / layerGeom[5];
                                // The range spans the whole buffer: a 208-pixel buffer of 16-pixel
                                // tiles covers cellY0 to cellY0 + 12.
                                cellX1 = cellX0 + st[7] / layerGeom[2] - 1;
                                cellY1 = cellY0 + st[8] / layerGeom[5] - 1;
                            }

                            int dirtyRowFrom = 0;
                            int dirtyRowTo = 0;
                            // Rows new to the buffer: with cached rows 5 to 15 and new rows 3 to
                            // 13 only 3 and 4 are redrawn; with new rows 7 to 17, 16 and 17; with
                            // no overlap, all of them.
                            if (st[10] != cellY0 || st[12] != cellY1) {
                                if (st[10] >= cellY0 && st[12] >= cellY1) {
                                    if (st[10] > cellY1) {
                                        dirtyRowFrom = cellY0;
                                        dirtyRowTo = cellY1;
                                    } else {
                                        dirtyRowFrom = cellY0;
                                        dirtyRowTo = st[10] - 1;
                                    }
                                } else if (st[12] < cellY0) {
                                    dirtyRowFrom = cellY0;
                                    dirtyRowTo = cellY1;
                                } else {
                                    dirtyRowFrom = st[12] + 1;
                                    dirtyRowTo = cellY1;
                                }
                            }

                            // Columns newly exposed, chosen the same way as rows.
                            if (st[9] != cellX0 || st[11] != cellX1) {
                                int colFrom;
                                int colTo;
                                if (st[9] >= cellX0 && st[11] >= cellX1) {
                                    if (st[9] > cellX1) {
                                        colFrom = cellX0;
                                        colTo = cellX1;
                                    } else {
                                        colFrom = cellX0;
                                        colTo = st[9] - 1;
                                    }
                                } else if (st[11] < cellX0) {
                                    colFrom = cellX0;
                                    colTo = cellX1;
                                } else {
                                    colFrom = st[11] + 1;
                                    colTo = cellX1;
                                }

                                cellRight = cellX1 - cellX0;
                                cellBottom = cellY1 - cellY0;
                                int rowsLeft = cellBottom;
                                int rowStart = cellY0;
                                // Rows that the row pass below will redraw are left out here, so
                                // overlapping cells are drawn only once.
                                if (st[10] != cellY0 || st[12] != cellY1) {
                                    if (st[10] >= cellY0 && st[12] >= cellY1) {
                                        rowsLeft = cellBottom - (dirtyRowTo - dirtyRowFrom + 1);
                                        rowStart = cellY0 + (dirtyRowTo - dirtyRowFrom + 1);
                                    } else {
                                        rowsLeft = cellBottom - (dirtyRowTo - dirtyRowFrom + 1);
                                    }
                                }

                                // A negative span means the row pass covers every row and the
                                // column pass is skipped, as on a layer's first draw.
                                if (rowsLeft >= 0) {
                                    drawTiles(layerGraphics[layer][0], layer, colFrom, rowStart, colTo - colFrom, rowsLeft, 0, 0);
                                }

                                st[9] = cellX0;
                                st[11] = cellX1;
                            }

                            // Row pass over the full new column range, after which the cache
                            // records the rows now in the buffer.
                            if (st[10] != cellY0 || st[12] != cellY1) {
                                drawTiles(layerGraphics[layer][0], layer, cellX0, dirtyRowFrom, cellRight = cellX1 - cellX0, cellBottom = dirtyRowTo - dirtyRowFrom, 0, 0);
                                st[10] = cellY0;
                                st[12] = cellY1;
                            }
                        }

                        // A null target only refreshes the buffer, as drawLayerNow does.
                        if (g != null) {
                            // Without wrap, clamp or fill mode in x, scroll is held within 0 to
                            // total width minus view width and the excess moves the drawing
                            // position instead, so the map edge stays put; with any of them a
                            // negative scroll is moved into buffer range by adding buffer widths.
                            if (!hasFlag(layer, 273)) {
                                if (scrollX < 0) {
                                    x -= scrollX;
                                    scrollX = 0;
                                } else if (scrollX > st[5] - geomW) {
                                    x -= scrollX - (st[5] - geomW);
                                    scrollX = st[5] - geomW;
                                }
                            } else {
                                while(scrollX < 0) {
                                    scrollX += st[7];
                                }
                            }

                            if (!hasFlag(layer, 290)) {
                                if (scrollY < 0) {
                                    y -= scrollY;
                                    scrollY = 0;
                                } else if (scrollY > st[6] - geomH) {
                                    y -= scrollY - (st[6] - geomH);
                                    scrollY = st[6] - geomH;
                                }
                            } else {
                                while(scrollY < 0) {
                                    scrollY += st[8];
                                }
                            }

                            // Buffer positions of the view's edges; cellX1 not above cellX0 means
                            // the view crosses the buffer edge: buffer 192, view 176, scroll 100
                            // gives 100 and 84, so 92 pixels come from 100 to 191 and 84 from 0.
                            cellX0 = scrollX % st[7];
                            cellY0 = scrollY % st[8];
                            cellX1 = (scrollX + geomW) % st[7];
                            cellY1 = (scrollY + geomH) % st[8];
                            ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                            // the buffer wraps around, so the view may need up to four blits
                            if (cellX1 > cellX0) {
                                if (cellY1 > cellY0) {
                                    drawLayerTile(g, layer, cellX0, cellY0, geomW, geomH, 0 + x, 0 + y, clipX, clipY, clipW, clipH);
                                } else {
                                    drawLayerTile(g, layer, cellX0, cellY0, geomW, geomH - cellY1, 0 + x, 0 + y, clipX, clipY, clipW, clipH);
                                    ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                                    drawLayerTile(g, layer, cellX0, 0, geomW, cellY1, 0 + x, geomH - cellY1 + y, clipX, clipY, clipW, clipH);
                                }
                            } else if (cellY1 > cellY0) {
                                drawLayerTile(g, layer, cellX0, cellY0, geomW - cellX1, geomH, 0 + x, 0 + y, clipX, clipY, clipW, clipH);
                                ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                                drawLayerTile(g, layer, 0, cellY0, cellX1, geomH, geomW - cellX1 + x, 0 + y, clipX, clipY, clipW, clipH);
                            } else {
                                drawLayerTile(g, layer, cellX0, cellY0, geomW - cellX1, geomH - cellY1, 0 + x, 0 + y, clipX, clipY, clipW, clipH);
                                ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                                drawLayerTile(g, layer, cellX0, 0, geomW - cellX1, cellY1, 0 + x, geomH - cellY1 + y, clipX, clipY, clipW, clipH);
                                ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                                drawLayerTile(g, layer, 0, cellY0, cellX1, geomH - cellY1, geomW - cellX1 + x, 0 + y, clipX, clipY, clipW, clipH);
                                ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                                drawLayerTile(g, layer, 0, 0, cellX1, cellY1, geomW - cellX1 + x, geomH - cellY1 + y, clipX, clipY, clipW, clipH);
                            }

                            ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                        }
                    } else if (g != null) {
                        // Unbuffered layers draw the visible tiles straight to the target, one
                        // extra column or row added when the view is not a whole number of tiles.
                        int cx0;
                        int cy0;
                        int cx1;
                        int cy1;
                        int offX;
                        int offY;
                        if (GameConfig.LAYER_POW2_TILES) {
                            cx0 = scrollX >> layerGeom[3];
                            cy0 = scrollY >> layerGeom[6];
                            cx1 = geomW >> layerGeom[3];
                            if (cx1 << layerGeom[3] < geomW) {
                                ++cx1;
                            }

                            cy1 = geomH >> layerGeom[6];
                            if (cy1 << layerGeom[6] < geomH) {
                                ++cy1;
                            }

                            // Offset of the first cell's corner from the view, 0 or negative, so
                            // partly visible edge tiles line up.
                            offX = (cx0 << layerGeom[3]) - scrollX;
                            offY = (cy0 << layerGeom[6]) - scrollY;
                        } else {
                            int sx = scrollX;
                            int sy = scrollY;
                            if (sx < 0) {
                                sx -= layerGeom[2];
                            }

                            if (sy < 0) {
                                sy -= layerGeom[5];
                            }

                            cx0 = sx / layerGeom[2];
                            cy0 = sy / layerGeom[5];
                            cx1 = geomW / layerGeom[2];
                            if (cx1 * layerGeom[2] < geomW) {
                                ++cx1;
                            }

                            cy1 = geomH / layerGeom[5];
                            if (cy1 * layerGeom[5] < geomH) {
                                ++cy1;
                            }

                            offX = cx0 * layerGeom[2] - scrollX;
                            offY = cy0 * layerGeom[5] - scrollY;
                        }

                        drawTiles(g, layer, cx0, cy0, cx1, cy1, offX + x, offY + y);
                    }

                }
            }
        }
    }

    /**
     * Blits one rectangle of the layer buffer to the screen, scaling coordinates first when
     * graphics are scaled; pieces outside the clip are skipped.
     */
    private static void drawLayerTile(Graphics g, int layer, int srcX, int srcY, int w, int h, int dstX, int dstY, int clipX, int clipY, int clipW, int clipH) {
        if (GameConfig.SCALED_GRAPHICS && Sprite.scaled) {
            srcX = Sprite.scaleX(srcX);
            srcY = Sprite.scaleY(srcY);
            w = Sprite.scaleX(w);
            h = Sprite.scaleY(h);
            dstX = Sprite.scaleX(dstX);
            dstY = Sprite.scaleY(dstY);
        }

        if (dstX <= clipX + clipW && dstY <= clipY + clipH && dstX + w >= clipX && dstY + h >= clipY) {
            if (GameConfig.LAYER_DIRECT_BLIT) {
                // A rotated screen swaps axes, so the source and destination are mirrored through
                // the buffer and canvas heights.
                if (GameConfig.ROTATED_SCREEN) {
                    GameCanvas.drawRegionAnchored(g, layerImages[layer][0], layerState[layer][8] - srcY - h, srcX, h, w, 0, ImageEffects.getCanvasHeight() - dstY - h, dstX, 20);
                } else {
                    ImageEffects.drawRegion(layerImages[layer][0], srcX, srcY, w, h, 0, dstX, dstY, 20);
                }

            } else {
                ImageEffects.intersectClipWith(g, dstX, dstY, w, h);
                if (GameConfig.ROTATED_SCREEN) {
                    ImageEffects.drawImageTiled(g, layerImages[layer][0], srcY - dstY + ImageEffects.getCanvasHeight() - layerState[layer][8], dstX - srcX, 20, false);
                } else {
                    ImageEffects.drawImageOn(g, layerImages[layer][0], dstX - srcX, dstY - srcY, 20);
                }

            }
        }
    }

    /**
     * Draws the single cell at column x, row y at ox, oy, skipping the empty value 255, or 65535
     * with wide tiles.
     */
    public static void drawCell(Graphics g, int layer, int x, int y, int ox, int oy) {
        int value = readCellPackedAt(layer, 0, x, y, GameConfig.LAYER_WIDE_TILES);
        Sprite spriteSet = null;
        int empty = 255;
        if (GameConfig.LAYER_WIDE_TILES) {
            empty = '\uffff';
        }

        if (value != empty) {
            // With multiple sprite sets the low shift bits choose the set and the rest is the
            // tile: shift 2 and value 29 give set 1 and tile 7.
            if (GameConfig.LAYER_MULTI_SPRITES) {
                int packed = value;
                int shift = layerState[layer][4];
                int low = packed & (1 << shift) - 1;
                value = packed >> shift;
                spriteSet = layerSpriteSet[layer][low];
            } else {
                spriteSet = layerSprite[layer];
            }

            int color = getCellColor(layer, x, y);
            // Sprites of kind 0 draw modules; other kinds draw tiles, moved by one tile size per
            // set flip bit in the cell's color value when TILE_FLIP_OFFSET is on.
            if (spriteSet.getKind() == 0) {
                spriteSet.drawModule(g, value, ox, oy, color);
            } else {
                int dx = ox;
                int dy = oy;
                if (GameConfig.TILE_FLIP_OFFSET) {
                    if ((color & 1) != 0) {
                        dx = ox + layerGeom[2];
                    }

                    if ((color & 2) != 0) {
                        dy = oy + layerGeom[5];
                    }
                }

                spriteSet.drawTile(g, value, dx, dy, color);
            }

        }
    }

    /**
     * Refreshes the layer's buffer with newly exposed tiles without drawing it anywhere.
     */
    static final void drawLayerNow(int layer) {
        drawLayerAt((Graphics)null, 0, 0, layer);
    }

    /**
     * Draws the cells from cellX, cellY over cols+1 columns and rows+1 rows, since both counts are
     * spans; a span of 0 draws one cell. Buffered layers draw at the cells' wrapped buffer
     * positions, others at ox, oy.
     */
    private static void drawTiles(Graphics g, int layer, int cellX, int cellY, int cols, int rows, int ox, int oy) {
        boolean clip = hasFlag(layer, 4);
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;
        boolean flagA = hasFlag(layer, 1);
        boolean flagB = hasFlag(layer, 2);
        int planeW = layerState[layer][2];
        int planeH = layerState[layer][3];
        int tileW = layerGeom[2];
        int tileH = layerGeom[5];
        int planeSize = planeW * planeH;
        int unitW = planeW;
        int unitH = planeH;
        int offA = 0;
        int offB = 0;
        int offC = 0;
        int offD = 0;
        int offE = 0;
        int offF = 0;
        // Border cells enlarge the plane for addressing; cells that fall in a border draw the
        // border color instead of a map cell.
        if (GameConfig.LAYER_BORDERS && layerOffsets[layer] != null) {
            offA = layerOffsets[layer][0];
            int offAB = layerOffsets[layer][1];
            offC = layerOffsets[layer][2];
            int offCD = layerOffsets[layer][3];
            offF = layerOffsets[layer][4];
            planeW += offA + offAB;
            planeH += offC + offCD;
            offE = offA + offAB + (offC + offCD);
        }

        if (GameConfig.ROTATED_SCREEN && clip) {
            Sprite.setCanvasSize(layerState[layer][7], layerState[layer][8]);
        }

        if (GameConfig.LAYER_CLIP_TILES) {
            clipX = ImageEffects.clipX(g);
            clipY = ImageEffects.clipY(g);
            clipW = ImageEffects.clipWidth(g);
            clipH = ImageEffects.clipHeight(g);
        }

        int startX;
        int startY;
        // Buffer position of the first cell, wrapped into the buffer and made positive: cell 13 of
        // 16-pixel tiles in a 192-pixel buffer sits at 208 % 192 = 16.
        if (clip) {
            if (GameConfig.LAYER_POW2_TILES) {
                startX = (cellX << layerGeom[3]) % layerState[layer][7] + ox;
                startY = (cellY << layerGeom[6]) % layerState[layer][8] + oy;
            } else {
                startX = cellX * layerGeom[2] % layerState[layer][7] + ox;
                startY = cellY * layerGeom[5] % layerState[layer][8] + oy;
            }

            if (startX < 0) {
                startX += layerState[layer][7];
            }

            if (startY < 0) {
                startY += layerState[layer][8];
            }
        } else {
            startX = ox;
            startY = oy;
        }

        // Wrapping layers fold the start column into the map; non-wrapping, non-clamped layers
        // trim the range to the map and give up when nothing is left.
        if (flagA) {
            while(cellX < 0) {
                cellX += planeW;
            }

            while(cellX >= planeW) {
                cellX -= planeW;
            }
        } else if (!hasFlag(layer, 16)) {
            if (cellX < 0) {
                startX -= cellX * tileW;
                cols += cellX;
                cellX = 0;
                if (clip && startX >= layerState[layer][7]) {
                    startX = 0;
                }
            }

            // The last column drawn becomes planeW - 1.
            if (cellX + cols >= planeW) {
                cols = planeW - cellX - 1;
            }

            if (cols < 0) {
                if (GameConfig.ROTATED_SCREEN) {
                    Sprite.setCanvasSize(ImageEffects.getScreenWidth(), ImageEffects.getScreenHeight());
                }

                return;
            }
        }

        if (flagB) {
            while(cellY < 0) {
                cellY += planeH;
            }

            while(cellY >= planeH) {
                cellY -= planeH;
            }
        } else if (!hasFlag(layer, 32)) {
            if (cellY < 0) {
                startY -= cellY * tileH;
                rows += cellY;
                cellY = 0;
                if (clip && startY >= layerState[layer][8]) {
                    startY = 0;
                }
            }

            if (cellY + rows >= planeH) {
                rows = planeH - cellY - 1;
            }

            if (rows < 0) {
                if (GameConfig.ROTATED_SCREEN) {
                    Sprite.setCanvasSize(ImageEffects.getScreenWidth(), ImageEffects.getScreenHeight());
                }

                return;
            }
        }

        int rowStart = startX;
        int rowY = startY;
        // Mask for the sprite-set bits of a cell value.
        int tileMax = (1 << layerState[layer][4]) - 1;

        // Row loop; inside, columns wrap to 0 on wrapping layers or end the row, and positions
        // wrap back to 0 at the buffer's edges.
        while(true) {
            int rowsRemaining = rows;
            rows = rowsRemaining - 1;
            if (rowsRemaining < 0) {
                break;
            }

            rowStart = startX;
            int colsRemaining = cols;
            int colIdx = cellX;

            while(true) {
                int colsLeft = colsRemaining;
                colsRemaining = colsLeft - 1;
                if (colsLeft < 0) {
                    break;
                }

                int loc;
                // With borders, cells outside the inner map get an index past the plane, so only
                // the border fill is drawn there.
                if (GameConfig.LAYER_BORDERS && offE != 0) {
                    if (colIdx >= offA && colIdx < unitW + offA && cellY >= offC && cellY < unitH + offC) {
                        loc = colIdx - offA + (cellY - offC) * unitW;
                    } else {
                        loc = planeSize;
                        if (offF != 0) {
                            ImageEffects.setGraphicsColor(g, offF);
                            ImageEffects.fillRectOn(g, rowStart, rowY, tileW, tileH);
                        } else if (GameConfig.LAYER_DEBUG_BORDERS) {
                            ImageEffects.setGraphicsColor(g, -16776961);
                            ImageEffects.fillRectOn(g, rowStart, rowY, tileW, tileH);
                            ImageEffects.setGraphicsColor(g, -16777216);
                            ImageEffects.drawRectOn(g, rowStart, rowY, tileW - 1, tileH - 1);
                        }
                    }
                } else {
                    loc = colIdx + cellY * planeW;
                }

                if (loc < planeSize) {
                    int value;
                    int noValue;
                    // Value 65535 marks an empty wide cell and 255 an empty byte cell; with
                    // multiple sets the sprite is switched per cell.
                    if (GameConfig.LAYER_MULTI_SPRITES && layerSpriteSet[layer] != null) {
                        value = readCellValue(layer, 0, loc, true);
                        noValue = value == '\uffff' ? 1 : 0;
                        if (noValue == 0) {
                            layerSprite[layer] = layerSpriteSet[layer][value & tileMax];
                            value >>= layerState[layer][4];
                        }
                    } else if (GameConfig.LAYER_WIDE_TILES) {
                        value = readCellValue(layer, 0, loc, true);
                        noValue = value == '\uffff' ? 1 : 0;
                    } else {
                        value = readCellPacked(layer, 0, loc);
                        noValue = value == 255 ? 1 : 0;
                    }

                    if (noValue == 0) {
                        int color;
                        // Cells without a second plane use a color value of 0.
                        if (readCellBytes(layer, 1, loc) == null) {
                            color = 0;
                        } else {
                            color = readCellPacked(layer, 1, loc);
                        }

                        if (GameConfig.LAYER_CLIP_TILES) {
                            ImageEffects.intersectClipWith(g, rowStart, rowY, tileW, tileH);
                        }

                        if (layerSprite[layer].getKind() == 0) {
                            layerSprite[layer].drawModule(g, value, rowStart, rowY, color);
                        } else {
                            int dx = rowStart;
                            int dy = rowY;
                            if (GameConfig.TILE_FLIP_OFFSET) {
                                if ((color & 1) != 0) {
                                    dx = rowStart + tileW;
                                }

                                if ((color & 2) != 0) {
                                    dy = rowY + tileH;
                                }
                            }

                            layerSprite[layer].drawTile(g, value, dx, dy, color);
                        }

                        // On the overlay layer, the overlay source's cell at the same index is
                        // drawn over this cell, blended against this layer's buffer in modes 2 to
                        // 5 or plainly in mode 1.
                        if (GameConfig.LAYER_OVERLAY && layer == overlayLayer && overlaySource > 0) {
                            int overlayValue;
                            int overlayNone;
                            if (GameConfig.LAYER_WIDE_TILES) {
                                overlayValue = readCellValue(overlaySource, 0, loc, true);
                                overlayNone = overlayValue == '\uffff' ? 1 : 0;
                            } else {
                                overlayValue = readCellPacked(overlaySource, 0, loc);
                                overlayNone = overlayValue == 255 ? 1 : 0;
                            }

                            if (overlayNone == 0) {
                                int overlayColor = 0;
                                if (readCellBytes(overlaySource, 1, loc) != null) {
                                    overlayColor = readCellPacked(overlaySource, 1, loc);
                                }

                                if (layerSprite[overlaySource].getKind() != 0) {
                                    overlayValue = layerSprite[overlaySource].resolveModule(overlayValue, 0);
                                }

                                if (overlayMode == 2 || overlayMode == 3 || overlayMode == 4 || overlayMode == 5) {
                                    layerSprite[overlaySource].drawBlended(g, overlayValue, layerImages[layer][0], overlayMode, rowStart, rowY, tileW, tileH, overlayColor);
                                } else if (overlayMode == 1) {
                                    layerSprite[overlaySource].drawModule(g, overlayValue, rowStart, rowY, overlayColor);
                                }
                            }
                        }

                        if (GameConfig.LAYER_CLIP_TILES) {
                            ImageEffects.setClipRectOn(g, clipX, clipY, clipW, clipH);
                        }
                    }
                }

                // Moves one tile right; the wrap tests keep the position inside the buffer.
                rowStart += tileW;
                ++colIdx;
                if (colIdx >= planeW) {
                    if (!flagA) {
                        break;
                    }

                    colIdx = 0;
                }

                if (clip && rowStart >= layerState[layer][7]) {
                    rowStart = 0;
                }
            }

            rowY += tileH;
            ++cellY;
            if (cellY >= planeH) {
                if (!flagB) {
                    break;
                }

                cellY = 0;
            }

            if (clip && rowY >= layerState[layer][8]) {
                rowY = 0;
            }
        }

        // The area just drawn, split at the buffer's right and bottom edges, is recorded as up to
        // four dirty rectangles: side 0 is the unwrapped part, 1 wrapped in x, 2 in y, 3 in both.
        if (GameConfig.LAYER_DIRTY_RECTS && hasFlag(layer, 128)) {
            int rightEnd;
            int rightStart;
            if (rowStart > startX) {
                rightEnd = rowStart;
                rightStart = 0;
            } else {
                rightEnd = layerState[layer][7];
                rightStart = rowStart;
            }

            int bottomEnd;
            int bottomStart;
            if (rowY > startY) {
                bottomEnd = rowY;
                bottomStart = 0;
            } else {
                bottomEnd = layerState[layer][8];
                bottomStart = rowY;
            }

            for(int side = 0; side < 4; ++side) {
                if ((side != 1 && side != 3 || rightStart != 0) && (side != 2 && side != 3 || bottomStart != 0)) {
                    addRect(layer, side != 0 && side != 2 ? 0 : startX, side != 0 && side != 1 ? 0 : startY, side != 0 && side != 2 ? rightStart : rightEnd - startX, side != 0 && side != 1 ? bottomStart : bottomEnd - startY);
                }
            }
        }

        if (GameConfig.ROTATED_SCREEN) {
            Sprite.setCanvasSize(ImageEffects.getScreenWidth(), ImageEffects.getScreenHeight());
        }
    }

    /**
     * Appends one rectangle at the shared rectCount.
     */
    private static final void addRect(int layer, int x, int y, int w, int h) {
        if (GameConfig.LAYER_DIRTY_RECTS) {
            int[] rect = layerRects[layer][rectCount];
            rect[0] = x;
            rect[1] = y;
            rect[2] = w;
            rect[3] = h;
            ++rectCount;
        }
    }

    /**
     * Converts the recorded buffer rectangles back to world coordinates and returns their union as
     * x0, y0, x1, y1 in out.
     */
    static void getRectBounds(int layer, int[] out) {
        if (GameConfig.LAYER_DIRTY_RECTS) {
            int count = rectCount;
            if (count > 0) {
                int planeW = layerState[layer][7];
                int planeH = layerState[layer][8];
                int[] st = layerState[layer];
                int scrollX = st[13];
                int scrollY = st[14];
                int cellW;
                int cellH;
                if (GameConfig.LAYER_FILL_MODE && hasFlag(layer, 256)) {
                    cellW = st[2];
                    cellH = st[3];
                } else {
                    cellW = layerGeom[2];
                    cellH = layerGeom[5];
                }

                // Remainders are made positive so baseX is the scroll rounded down to a whole cell
                // even for negative scroll.
                int remX = scrollX % cellW;
                int remY = scrollY % cellH;
                if (remX < 0) {
                    remX = cellW + remX;
                }

                if (remY < 0) {
                    remY = cellH + remY;
                }

                int baseX = scrollX - remX;
                int baseY = scrollY - remY;
                int modX = baseX;
                int modY = baseY;
                int wrapX;
                int wrapY;
                // Buffer position that holds world baseX; wrapping layers map negative positions
                // into range first.
                if (hasFlag(layer, 273) && modX < 0) {
                    wrapX = st[7] + modX % st[7];
                } else {
                    wrapX = modX % st[7];
                }

                if (hasFlag(layer, 290) && modY < 0) {
                    wrapY = st[8] + modY % st[8];
                } else {
                    wrapY = modY % st[8];
                }

                int[][] rects = layerRects[layer];
                int[] first = rects[0];
                // Buffer x at or past wrapX lies baseX + (x - wrapX) in the world; smaller x has
                // wrapped and lies one buffer width further: buffer 192, scroll 100, tile 16 give
                // baseX 96 and wrapX 96, so buffer x 10 maps to 202 and 120 to 120.
                out[0] = first[0] + baseX - wrapX;
                if (first[0] < wrapX) {
                    out[0] += planeW;
                }

                out[1] = first[1] + baseY - wrapY;
                if (first[1] < wrapY) {
                    out[1] += planeH;
                }

                out[2] = out[0] + first[2];
                out[3] = out[1] + first[3];

                // Each further rectangle widens the first by ImageEffects.expandRect.
                for(int r = 1; r < count; ++r) {
                    int[] rect = rects[r];
                    int rx = rect[0] + baseX - wrapX;
                    if (rect[0] < wrapX) {
                        rx += planeW;
                    }

                    int ry = rect[1] + baseY - wrapY;
                    if (rect[1] < wrapY) {
                        ry += planeH;
                    }

                    ImageEffects.expandRect(out, rx, ry, rx + rect[2], ry + rect[3]);
                }

            }
        }
    }

    /**
     * Flag 8 counts y from the bottom: total height 480 and view 208 turn y 0 into 272.
     */
    private static final int adjustY(int layer, int y) {
        return hasFlag(layer, 8) ? layerState[layer][6] - layerGeom[1] - y : y;
    }

    /**
     * Stores the scroll, y turned by adjustY; clamped layers keep it within 0 to total minus view
     * minus 1.
     */
    static final void setScroll(int layer, int x, int y) {
        layerState[layer][13] = x;
        layerState[layer][14] = adjustY(layer, y);
        if (hasFlag(layer, 16)) {
            if (layerState[layer][13] < 0) {
                layerState[layer][13] = 0;
            } else if (layerState[layer][13] + layerGeom[0] >= layerState[layer][5]) {
                layerState[layer][13] = layerState[layer][5] - layerGeom[0] - 1;
            }
        }

        if (hasFlag(layer, 32)) {
            if (layerState[layer][14] < 0) {
                layerState[layer][14] = 0;
            } else if (layerState[layer][14] + layerGeom[1] >= layerState[layer][6]) {
                layerState[layer][14] = layerState[layer][6] - layerGeom[1] - 1;
            }
        }

    }

    static final int[] getScroll(int layer) {
        int[] pos = new int[]{getScrollX(layer), getScrollY(layer)};
        return pos;
    }

    static final int getScrollX(int layer) {
        return layerState[layer][13];
    }

    /**
     * Applies the same turn as adjustY, so a stored scroll reads back as the value given to
     * setScroll.
     */
    static final int getScrollY(int layer) {
        return hasFlag(layer, 8) ? layerState[layer][6] - layerGeom[1] - layerState[layer][14] : layerState[layer][14];
    }

    /**
     * Offset added to the scroll only while drawing.
     */
    static final void setLayerOffset(int layer, int x, int y) {
        layerState[layer][16] = x;
        layerState[layer][17] = y;
    }

    static final int getTotalWidth(int layer) {
        return layerState[layer][5];
    }

    static final int getTotalHeight(int layer) {
        return layerState[layer][6];
    }

    static final int getCellCols(int layer) {
        return layerState[layer][2];
    }

    static final int getCellRows(int layer) {
        return layerState[layer][3];
    }

    /**
     * Tile index at cell x, y with the sprite-set bits shifted away; y goes through adjustY.
     */
    static final int getCellValue(int layer, int x, int y) {
        int adjY = adjustY(layer, y);
        int value;
        if (GameConfig.LAYER_WIDE_TILES) {
            value = readCellPackedAt(layer, 0, x, adjY, true);
            if (GameConfig.LAYER_MULTI_SPRITES && layerSpriteSet[layer] != null) {
                value >>= layerState[layer][4];
            }

            return value;
        } else {
            value = readCellAt(layer, 0, x, adjY);
            if (GameConfig.LAYER_MULTI_SPRITES && layerSpriteSet[layer] != null) {
                value >>= layerState[layer][4];
            }

            return value;
        }
    }

    /**
     * Second-plane value of the cell, 0 when the layer has no second plane.
     */
    static final int getCellColor(int layer, int x, int y) {
        int adjY = adjustY(layer, y);
        return readCellPlane(layer, 1, x, adjY) == null ? 0 : readCellAt(layer, 1, x, adjY);
    }

    static final Image getImage(int layer) {
        return getImage(layer, 0);
    }

    static final Image getImage(int layer, int plane) {
        return layerImages[layer][plane];
    }

    static final Graphics getGraphics(int layer) {
        return getGraphics(layer, 0);
    }

    static final Graphics getGraphics(int layer, int plane) {
        return layerGraphics[layer][plane];
    }

    /**
     * Makes the next drawLayerAt redraw the whole buffer, after changes made directly to the map.
     */
    static void resetCellCache(int layer) {
        if (layersFlag) {
            if (GameConfig.LAYER_FILL_MODE && hasFlag(layer, 256)) {
                layerState[layer][9] = 1;
            } else {
                layerState[layer][9] = -1;
                layerState[layer][10] = -1;
                layerState[layer][11] = -1;
                layerState[layer][12] = -1;
            }

        }
    }

    /**
     * Sets which layer receives the overlay, which layer supplies it and how it is drawn; see
     * drawTiles.
     */
    static void setOverlayLayer(int layer, int source, int mode) {
        if (GameConfig.LAYER_OVERLAY) {
            overlayLayer = layer;
            overlaySource = source;
            overlayMode = mode;
        }

    }

    /**
     * x and y are pixel positions turned into a cell; a value or color of -1 leaves that plane
     * unchanged. The buffer is not redrawn here.
     */
    static void setCellValue(int layer, int x, int y, int value, int color) {
        int adjY = adjustY(layer, y);
        int cellX;
        int cellY;
        if (GameConfig.LAYER_POW2_TILES) {
            cellX = x >> layerGeom[3];
            cellY = adjY >> layerGeom[6];
        } else {
            cellX = x / layerGeom[2];
            cellY = adjY / layerGeom[5];
        }

        int cellIdx = cellX + cellY * layerState[layer][2];
        if (value != -1) {
            if (GameConfig.LAYER_WIDE_TILES) {
                if (GameConfig.LAYER_MULTI_SPRITES && layerSpriteSet[layer] != null) {
                    value <<= layerState[layer][4];
                }

                writeCellValue(layer, 0, cellIdx, value, true);
            } else {
                if (GameConfig.LAYER_MULTI_SPRITES && layerSpriteSet[layer] != null) {
                    value <<= layerState[layer][4];
                }

                writeCell(layer, 0, cellIdx, value);
            }
        }

        if (color != -1) {
            writeCell(layer, 1, cellIdx, color);
        }

    }

    /**
     * Sets the drawing color on the layer's buffer for the rectangle helpers below.
     */
    static final void setLayerColor(int layer, int color) {
        ImageEffects.setGraphicsColor(layerGraphics[layer][0], color);
    }

    /**
     * The rectangle helpers use drawSpriteCore modes 1 (outline), 2 (filled) and 3 (filled region)
     * at world coordinates, without a sprite.
     */
    static final void drawRectOnLayer(int layer, int x, int y, int width, int height, boolean force) {
        drawSpriteMode(1, layer, (Sprite)null, 0, 0, x, y, width, height, 0, force);
    }

    static final void fillRectOnLayer(int layer, int x, int y, int width, int height, boolean force) {
        drawSpriteMode(2, layer, (Sprite)null, 0, 0, x, y, width, height, 0, force);
    }

    static final void fillRegionOnLayer(int layer, int x, int y, int width, int height, boolean force) {
        drawSpriteMode(3, layer, (Sprite)null, 0, 0, x, y, width, height, 0, force);
    }

    /**
     * Draws another animator with Sprite's override mode set for this draw only, shifted by dx,
     * dy; the previous override state and position are restored after.
     */
    static final void drawAnimator(int mode, Animator other, int dx, int dy, boolean keep) {
        boolean savedActive = Sprite.isOverrideActive();
        boolean savedFlag = Sprite.getOverrideFlag();
        int savedMode = Sprite.getOverrideMode();
        Sprite.setOverride(mode, keep);
        other.posX += dx;
        other.posY += dy;
        other.draw();
        other.posX -= dx;
        other.posY -= dy;
        if (savedActive) {
            Sprite.setOverride(savedMode, savedFlag);
        } else {
            Sprite.clearOverride();
        }

    }

    /**
     * The sprite helpers call drawSpriteCore in mode 0 with a single copy; force draws even when
     * no dirty rectangles are recorded.
     */
    static final void drawSprite(int layer, Sprite spriteSet, int frame, int x, int y, int flip) {
        drawSpriteMode(0, layer, spriteSet, 0, frame, x, y, 0, 0, flip, false);
    }

    static final void drawSpriteFlag(int layer, Sprite spriteSet, int frame, int x, int y, int flip, boolean force) {
        drawSpriteMode(0, layer, spriteSet, 0, frame, x, y, 0, 0, flip, force);
    }

    /**
     * Repeats the frame over a grid of rows and columns, each row and column offset by its own
     * step.
     */
    static final void drawSpriteExt(int layer, Sprite spriteSet, int frame, int x, int y, int flip, int width, int height, int rowStepX, int rowStepY, int colStepX, int colStepY, int rows, int cols, boolean force) {
        drawSpriteCore(0, layer, spriteSet, 0, frame, x, y, width, height, rowStepX, rowStepY, colStepX, colStepY, rows, cols, flip, force);
    }

    static final void drawSpriteSized(int layer, Sprite spriteSet, int frame, int x, int y, int flip, int width, int height, boolean force) {
        drawSpriteMode(0, layer, spriteSet, 0, frame, x, y, width, height, flip, force);
    }

    private static void drawSpriteMode(int mode, int layer, Sprite spriteSet, int unused, int frame, int x, int y, int width, int height, int flip, boolean force) {
        drawSpriteCore(mode, layer, spriteSet, unused, frame, x, y, width, height, 0, 0, 0, 0, 1, 1, flip, force);
    }

    // draws into the layer's wrapping buffer; mode 0 is a sprite frame, 1 a rectangle outline, 2 a filled rectangle, 3 a filled region
    private static void drawSpriteCore(int mode, int layer, Sprite spriteSet, int unused, int frame, int x, int y, int width, int height, int rowStepX, int rowStepY, int colStepX, int colStepY, int rows, int cols, int flip, boolean force) {
        // With dirty tracking and no rectangles recorded nothing has to be redrawn, so drawing is
        // skipped unless forced.
        if (GameConfig.LAYER_DIRTY_RECTS && rectCount == 0 && !force) {
            return;
        }

        int[] st = layerState[layer];
        int offX = 0;
        int offY = 0;
        int spanW = 0;
        int spanH = 0;
        // Frame or rectangle bounding box relative to the drawing point.
        if (mode == 0) {
            offX = spriteSet.getFrameOffsetX(frame);
            offY = spriteSet.getFrameOffsetY(frame);
            spanW = spriteSet.getFrameWidth(frame);
            spanH = spriteSet.getFrameHeight(frame);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            spanW = width;
            spanH = height;
        }

        // Flip bits mirror the box: bit 1 in x, bit 2 in y, and bit 4 swaps the axes.
        if ((flip & 1) != 0) {
            offX = -offX - spanW;
        }

        if ((flip & 2) != 0) {
            offY = -offY - spanH;
        }

        int tmp;
        if ((flip & 4) != 0) {
            tmp = offX;
            offX = -offY - spanH;
            offY = tmp;
            tmp = spanW;
            spanW = spanH;
            spanH = tmp;
        }

        // Turns the world position into one relative to the buffer's origin cell, the scroll
        // rounded down to a whole cell.
        int adjY = adjustY(layer, y);
        int baseX = st[13];
        int baseY = st[14];
        int tileW;
        int tileH;
        if (GameConfig.LAYER_FILL_MODE && hasFlag(layer, 256)) {
            tileW = st[2];
            tileH = st[3];
        } else {
            tileW = layerGeom[2];
            tileH = layerGeom[5];
        }

        int remX = baseX % tileW;
        int remY = baseY % tileH;
        if (remX < 0) {
            remX = tileW + remX;
        }

        if (remY < 0) {
            remY = tileH + remY;
        }

        int cellBaseX = baseX - remX;
        int cellBaseY = baseY - remY;
        int dstX = x - cellBaseX;
        int dstY = adjY - cellBaseY;
        // wrapX and wrapY are the buffer position of that origin cell; restX and restY the room
        // before the buffer's right and bottom edges.
        if (hasFlag(layer, 273) && cellBaseX < 0) {
            cellBaseX = st[7] + cellBaseX % st[7];
        }

        if (hasFlag(layer, 290) && cellBaseY < 0) {
            cellBaseY = st[8] + cellBaseY % st[8];
        }

        int wrapX = cellBaseX % st[7];
        int wrapY = cellBaseY % st[8];
        int restX = st[7] - wrapX;
        int restY = st[8] - wrapY;
        Graphics graphics = layerGraphics[layer][0];
        if (GameConfig.ROTATED_SCREEN) {
            Sprite.setCanvasSize(layerState[layer][7], layerState[layer][8]);
        }

        int clipX = ImageEffects.clipX(graphics);
        int clipY = ImageEffects.clipY(graphics);
        int clipW = ImageEffects.clipWidth(graphics);
        int clipH = ImageEffects.clipHeight(graphics);
        // Without force the draw is repeated once per dirty rectangle and clipped to it.
        int passes = 1;
        if (GameConfig.LAYER_DIRTY_RECTS && !force) {
            passes = rectCount;
        }

        boolean externalFlag = false;
        // While post effects 5, 6 or 7 are on, the layer's image is handed to ImageEffects for
        // this draw and taken back at the end.
        if (GameConfig.POST_EFFECTS && (GameConfig.EFFECT_FLAG_5 || GameConfig.EFFECT_FLAG_6 || GameConfig.EFFECT_FLAG_7) && hasFlag(layer, 4) && (ImageEffects.isFlagSet(5) || ImageEffects.isFlagSet(6) || ImageEffects.isFlagSet(7))) {
            externalFlag = true;
            ImageEffects.setExternalImage(getImage(layer));
        }

        if (rows < 1) {
            rows = 1;
        }

        if (cols < 1) {
            cols = 1;
        }

        int areaW = st[7];
        int areaH = st[8];
        int savedW = ImageEffects.getCanvasWidth();
        int savedH = ImageEffects.getCanvasHeight();
        // Canvas size is set to the buffer size while drawing and the saved size is restored
        // afterwards.
        Sprite.setCanvasSize(areaW, areaH);
        int px0 = dstX + offX;
        int py0 = dstY + offY;
        int px1 = px0 + spanW;
        int py1 = py0 + spanH;

        // Grid of copies; each copy moves by the column steps within a row and by the row steps
        // between rows.
        for(int row = 0; row < rows; ++row) {
            int rowX = px0;
            int rowY = py0;
            int rowX2 = px1;
            int rowY2 = py1;
            px0 += rowStepX;
            py0 += rowStepY;
            px1 += rowStepX;
            py1 += rowStepY;

            for(int col = 0; col < cols; ++col) {
                int cx = rowX;
                int cy = rowY;
                int cx2 = rowX2;
                int cy2 = rowY2;
                rowX += colStepX;
                rowY += colStepY;
                rowX2 += colStepX;
                rowY2 += colStepY;
                // Only copies whose box overlaps the buffer-sized area around the origin are
                // drawn.
                if (cx <= areaW && cy2 >= 0 && cx2 >= 0 && cy <= areaH) {
                    int p = passes;
                    while (--p >= 0) {
                        int[] rect = null;
                        // A copy is drawn for a rectangle only when its box overlaps that
                        // rectangle, after mapping the rectangle through the same wrap as
                        // getRectBounds.
                        if (GameConfig.LAYER_DIRTY_RECTS && !force) {
                            rect = layerRects[layer][p];
                            int rx = rect[0] - wrapX;
                            if (rect[0] < wrapX) {
                                rx += st[7];
                            }

                            if (cx >= rx + rect[2] || cx2 < rx) {
                                continue;
                            }

                            int ry = rect[1] - wrapY;
                            if (rect[1] < wrapY) {
                                ry += st[8];
                            }

                            if (cy >= ry + rect[3] || cy2 < ry) {
                                continue;
                            }
                        }

                        // Up to four draws, each clipped to one part of the buffer: the main part
                        // from wrapX and wrapY, then the pieces past the bottom, right or both
                        // edges moved back by restY or restX. Buffer 192, wrapX 96, box 80 to 112
                        // draws 96 to 191 and 0 to 16.
                        if (cx < restX) {
                            if (cy < restY) {
                                ImageEffects.setClipRectOn(graphics, clipX, clipY, clipW, clipH);
                                ImageEffects.intersectClipWith(graphics, wrapX, wrapY, restX, restY);
                                if (GameConfig.LAYER_DIRTY_RECTS && !force) {
                                    ImageEffects.intersectClipWith(graphics, rect[0], rect[1], rect[2], rect[3]);
                                }

                                if (mode == 0) {
                                    spriteSet.drawFrameSized(graphics, frame, wrapX + cx - offX, wrapY + cy - offY, flip, width, height);
                                } else if (mode == 1) {
                                    ImageEffects.drawRectOn(graphics, wrapX + cx - offX, wrapY + cy - offY, width, height);
                                } else if (mode == 2) {
                                    ImageEffects.fillRectOn(graphics, wrapX + cx - offX, wrapY + cy - offY, width, height);
                                } else if (mode == 3) {
                                    ImageEffects.fillRegion(graphics, wrapX + cx - offX, wrapY + cy - offY, width, height);
                                }
                            }

                            if (cy2 >= restY && wrapY != 0) {
                                ImageEffects.setClipRectOn(graphics, clipX, clipY, clipW, clipH);
                                ImageEffects.intersectClipWith(graphics, wrapX, 0, restX, wrapY);
                                if (GameConfig.LAYER_DIRTY_RECTS && !force) {
                                    ImageEffects.intersectClipWith(graphics, rect[0], rect[1], rect[2], rect[3]);
                                }

                                if (mode == 0) {
                                    spriteSet.drawFrameSized(graphics, frame, wrapX + cx - offX, cy - offY - restY, flip, width, height);
                                } else if (mode == 1) {
                                    ImageEffects.drawRectOn(graphics, wrapX + cx - offX, cy - offY - restY, width, height);
                                } else if (mode == 2) {
                                    ImageEffects.fillRectOn(graphics, wrapX + cx - offX, cy - offY - restY, width, height);
                                } else if (mode == 3) {
                                    ImageEffects.fillRegion(graphics, wrapX + cx - offX, cy - offY - restY, width, height);
                                }
                            }
                        }

                        if (cx2 >= restX && wrapX != 0) {
                            if (cy < restY) {
                                ImageEffects.setClipRectOn(graphics, clipX, clipY, clipW, clipH);
                                ImageEffects.intersectClipWith(graphics, 0, wrapY, wrapX, restY);
                                if (GameConfig.LAYER_DIRTY_RECTS && !force) {
                                    ImageEffects.intersectClipWith(graphics, rect[0], rect[1], rect[2], rect[3]);
                                }

                                if (mode == 0) {
                                    spriteSet.drawFrameSized(graphics, frame, cx - offX - restX, wrapY + cy - offY, flip, width, height);
                                } else if (mode == 1) {
                                    ImageEffects.drawRectOn(graphics, cx - offX - restX, wrapY + cy - offY, width, height);
                                } else if (mode == 2) {
                                    ImageEffects.fillRectOn(graphics, cx - offX - restX, wrapY + cy - offY, width, height);
                                } else if (mode == 3) {
                                    ImageEffects.fillRegion(graphics, cx - offX - restX, wrapY + cy - offY, width, height);
                                }
                            }

                            if (cy2 >= restY && wrapY != 0) {
                                ImageEffects.setClipRectOn(graphics, clipX, clipY, clipW, clipH);
                                ImageEffects.intersectClipWith(graphics, 0, 0, wrapX, wrapY);
                                if (GameConfig.LAYER_DIRTY_RECTS && !force) {
                                    ImageEffects.intersectClipWith(graphics, rect[0], rect[1], rect[2], rect[3]);
                                }

                                if (mode == 0) {
                                    spriteSet.drawFrameSized(graphics, frame, cx - offX - restX, cy - offY - restY, flip, width, height);
                                    continue;
                                }

                                if (mode == 1) {
                                    ImageEffects.drawRectOn(graphics, cx - offX - restX, cy - offY - restY, width, height);
                                    continue;
                                }

                                if (mode == 2) {
                                    ImageEffects.fillRectOn(graphics, cx - offX - restX, cy - offY - restY, width, height);
                                    continue;
                                }

                                if (mode == 3) {
                                    ImageEffects.fillRegion(graphics, cx - offX - restX, cy - offY - restY, width, height);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The clip and canvas size are restored so later drawing on this Graphics is not limited.
        ImageEffects.setClipRectOn(graphics, clipX, clipY, clipW, clipH);
        Sprite.setCanvasSize(savedW, savedH);
        if (GameConfig.POST_EFFECTS && (GameConfig.EFFECT_FLAG_5 || GameConfig.EFFECT_FLAG_6 || GameConfig.EFFECT_FLAG_7) && externalFlag) {
            ImageEffects.setExternalImage((Image)null);
        }

        if (GameConfig.ROTATED_SCREEN) {
            Sprite.setCanvasSize(ImageEffects.getScreenWidth(), ImageEffects.getScreenHeight());
        }
    }

    /**
     * Computes the flipped frame box as drawSpriteCore does and repaints the layer under it.
     */
    static void drawSpriteFlip(int layer, Sprite spriteSet, int frame, int x, int y, int flip) {
        int ox = spriteSet.getFrameOffsetX(frame);
        int oy = spriteSet.getFrameOffsetY(frame);
        int ow = spriteSet.getFrameWidth(frame);
        int oh = spriteSet.getFrameHeight(frame);
        int tmp;
        if ((flip & 1) != 0) {
            ox = -ox - ow;
        }

        if ((flip & 2) != 0) {
            oy = -oy - oh;
        }

        if ((flip & 4) != 0) {
            tmp = ox;
            ox = -oy - oh;
            oy = tmp;
            tmp = ow;
            ow = oh;
            oh = tmp;
        }

        clipRectDraw(layer, x + ox, y + oy, ow, oh);
    }

    /**
     * Repaints the map tiles under a world rectangle into the buffer, limited to the cells it
     * currently holds; fill-mode layers are filled with their color instead.
     */
    static void clipRectDraw(int layer, int x, int y, int w, int h) {
        if (hasFlag(layer, 4)) {
            if (GameConfig.LAYER_FILL_MODE && hasFlag(layer, 256)) {
                fillClipped(layer, x, y, w, h);
            } else {
                int[] st = layerState[layer];
                int cellStartX;
                int cellStartY;
                if (GameConfig.LAYER_POW2_TILES) {
                    cellStartX = st[9] << layerGeom[3];
                    cellStartY = st[10] << layerGeom[6];
                } else {
                    cellStartX = st[9] * layerGeom[2];
                    cellStartY = st[10] * layerGeom[5];
                }

                int cellEndX = cellStartX + st[7];
                int cellEndY = cellStartY + st[8];
                // Only rectangles overlapping the buffer's world area are repainted.
                if (y + h > cellStartY && cellEndY > y && x + w > cellStartX && cellEndX > x) {
                    int c0x = 0;
                    int c0y = 0;
                    int c1x = 0;
                    int c1y = 0;
                    if (GameConfig.LAYER_POW2_TILES) {
                        c0x = x >> layerGeom[3];
                        c0y = y >> layerGeom[6];
                        c1x = x + w - 1 >> layerGeom[3];
                        c1y = y + h - 1 >> layerGeom[6];
                    } else {
                        int ax = x;
                        int ay = y;
                        if (ax < 0) {
                            ax -= layerGeom[2];
                        }

                        if (ay < 0) {
                            ay -= layerGeom[5];
                        }

                        c0x = ax / layerGeom[2];
                        c0y = ay / layerGeom[5];
                        c1x = (ax + w - 1) / layerGeom[2];
                        c1y = (ay + h - 1) / layerGeom[5];
                    }

                    // The cell range is clamped to the cached range so only cells present in the
                    // buffer are redrawn.
                    if (c0x < st[9]) {
                        c0x = st[9];
                    }

                    if (c0y < st[10]) {
                        c0y = st[10];
                    }

                    if (c1x > st[11]) {
                        c1x = st[11];
                    }

                    if (c1y > st[12]) {
                        c1y = st[12];
                    }

                    // Offsets 0 because buffered drawTiles places cells by their wrapped buffer
                    // position.
                    drawTiles(layerGraphics[layer][0], layer, c0x, c0y, c1x - c0x, c1y - c0y, 0, 0);
                }
            }
        }
    }

    /**
     * Reads a slot of layerGeom: 0 and 1 view size, 2 and 5 tile size, the others shifts and
     * masks.
     */
    public static final int getLayerConfig(int index) {
        return layerGeom[index];
    }

    /**
     * Pixel to cell column or row, by shift or division as the tile setting requires.
     */
    public static final int cellCol(int x) {
        return GameConfig.LAYER_POW2_TILES ? x >> layerGeom[3] : x / layerGeom[2];
    }

    public static final int cellRow(int y) {
        return GameConfig.LAYER_POW2_TILES ? y >> layerGeom[6] : y / layerGeom[5];
    }

    public static final int getDisplayW(int layer) {
        return layerState[layer][7];
    }

    public static final int getDisplayH(int layer) {
        return layerState[layer][8];
    }

    /**
     * Copies the first count sprites into a new per-layer array used by the multi-sprite paths.
     */
    static void setSpriteSet(int layer, int count, Sprite[] sprites) {
        layerSpriteSet[layer] = null;
        layerSpriteSet[layer] = new Sprite[count];

        for(int i = 0; i < count; ++i) {
            layerSpriteSet[layer][i] = sprites[i];
        }

    }

    /**
     * Reads the five dimensions from offset 6, then two bytes per chunk, and allocates empty
     * planes for every layer and chunk; loading again replaces the previous tables.
     */
    static void loadDims(byte[] data) {
        int pos = 6;
        if (dims != null) {
            dims = null;
        }

        dims = new byte[5];

        for(int i = 0; i < 5; ++i) {
            dims[i] = ImageEffects.readByte(data, pos++);
        }

        if (cellIndex != null) {
            cellIndex = null;
        }

        cellIndex = new byte[dims[4] << 1];

        for(int i = 0; i < cellIndex.length; ++i) {
            cellIndex[i] = ImageEffects.readByte(data, pos++);
        }

        cellData = new byte[layerCount][dims[4]][2][];
        cellCursor = 0;
    }

    /**
     * Drops all chunk tables and planes.
     */
    static void releaseCells() {
        dims = null;
        cellIndex = null;
        if (cellData != null) {
            for(int i = 0; i < cellData.length; ++i) {
                if (cellData[i] != null) {
                    for(int j = 0; j < cellData[i].length; ++j) {
                        if (cellData[i][j] != null) {
                            for(int k = 0; k < cellData[i][j].length; ++k) {
                                cellData[i][j][k] = null;
                            }

                            cellData[i][j] = (byte[][])null;
                        }
                    }

                    cellData[i] = (byte[][][])null;
                }
            }

            cellData = (byte[][][][])null;
        }

    }

    static final void setCellPlanes(int layer, int index, byte[] planeA, byte[] planeB) {
        cellData[layer][index][0] = planeA;
        cellData[layer][index][1] = planeB;
    }

    static final void clearCellPlanes(int layer, int index) {
        cellData[layer][index][0] = null;
        cellData[layer][index][1] = null;
    }

    static final int getDimX() {
        return dims[0];
    }

    static final int getDimY() {
        return dims[1];
    }

    static final int getDimZ() {
        return dims[2];
    }

    static final int getDimW() {
        return dims[3];
    }

    static final int getDimH() {
        return dims[4];
    }

    /**
     * Chunk holding pixel x, y: cell column and row divided by the chunk width and height,
     * row-major over chunks across.
     */
    static final int cellIndex(int x, int y) {
        int cx = x / layerGeom[2];
        int cy = y / layerGeom[5];
        return cx / dims[2] + cy / dims[3] * dims[0];
    }

    static final int cellX(int x) {
        return x / layerGeom[2] % dims[2];
    }

    static final int cellY(int y) {
        return y / layerGeom[5] % dims[3];
    }

    /**
     * Index inside the chunk: column plus row times the chunk's stride byte.
     */
    static final int cellLookup(int x, int y) {
        return cellX(x) + cellY(y) * cellIndex[cellIndex(x, y) << 1];
    }

    private static final void writeCell(int layer, int plane, int index, int value) {
        writeCellValue(layer, plane, index, value, false);
    }

    /**
     * Writes one cell; wide values take two bytes at index*2, and chunked data is first mapped to
     * its chunk and inner index as in cellLookup.
     */
    private static void writeCellValue(int layer, int plane, int index, int value, boolean wide) {
        if (GameConfig.LAYER_CHUNKS) {
            int width = layerState[layer][2];
            int cx = index % width;
            int cy = index / width;
            int ax = cx / dims[2];
            int ay = cy / dims[3];
            int lx = cx % dims[2];
            int ly = cy % dims[3];
            int cell = ax + ay * dims[0];
            int inner = lx + ly * cellIndex[cell << 1];
            if (wide) {
                ImageEffects.writeShort(cellData[layer][cell][plane], inner << 1, (short)value);
            } else {
                cellData[layer][cell][plane][inner] = (byte)value;
            }

        } else if (wide) {
            ImageEffects.writeShort(layerPixels[layer][plane], index << 1, (short)value);
        } else {
            layerPixels[layer][plane][index] = (byte)value;
        }

    }

    /**
     * The plane array holding the cell, for null tests; with chunks it depends on the chunk.
     */
    private static final byte[] readCellBytes(int layer, int plane, int index) {
        int width = layerState[layer][2];
        return readCellPlane(layer, plane, index % width, index / width);
    }

    private static byte[] readCellPlane(int layer, int plane, int cx, int cy) {
        if (GameConfig.LAYER_CHUNKS) {
            int cell = cx / dims[2] + cy / dims[3] * dims[0];
            return cellData[layer][cell][plane];
        } else {
            return layerPixels[layer][plane];
        }
    }

    private static final int readCellPacked(int layer, int plane, int index) {
        return readCellValue(layer, plane, index, false);
    }

    /**
     * Byte values are masked to 0 to 255 and wide ones to 0 to 65535; packed second planes take
     * two bits: index 6 reads bits 4 and 5 of byte 1.
     */
    private static int readCellValue(int layer, int plane, int index, boolean wide) {
        if (GameConfig.LAYER_CHUNKS) {
            int width = layerState[layer][2];
            return readCellPackedAt(layer, plane, index % width, index / width, wide);
        } else if (wide) {
            return ImageEffects.readShort(layerPixels[layer][plane], index << 1) & '\uffff';
        } else {
            return GameConfig.LAYER_PACKED_FLAGS && plane == 1 ? layerPixels[layer][plane][index >> 2] >> ((index & 3) << 1) & 3 : layerPixels[layer][plane][index] & 255;
        }
    }

    private static final int readCellAt(int layer, int plane, int cx, int cy) {
        return readCellPackedAt(layer, plane, cx, cy, false);
    }

    /**
     * Chunked lookup by column and row; without chunks it falls back to the flat index cy times
     * columns plus cx.
     */
    private static int readCellPackedAt(int layer, int plane, int cx, int cy, boolean wide) {
        if (GameConfig.LAYER_CHUNKS) {
            int lx = cx;
            int ly = cy;
            int ax = cx / dims[2];
            int ay = cy / dims[3];
            int mx = cx % dims[2];
            int my = cy % dims[3];
            int cell = ax + ay * dims[0];
            int inner = mx + my * cellIndex[cell << 1];
            if (wide) {
                return ImageEffects.readShort(cellData[layer][cell][plane], inner << 1) & '\uffff';
            } else {
                return cellData[layer][cell][plane][inner] & 255;
            }
        } else {
            return readCellValue(layer, plane, cy * layerState[layer][2] + cx, wide);
        }
    }

    /**
     * Sets up layers with no tiles, for fill-mode layers only.
     */
    static void initFillLayers(int viewWidth, int viewHeight) {
        if (GameConfig.LAYER_FILL_MODE) {
            initLayers(viewWidth, viewHeight, 0, 0);
        }

    }

    /**
     * Makes a fill-mode layer: w and h are the cell size, color the fill color; the buffer is the
     * view plus one cell, at least a by b. The refill request in slot 9 makes the first draw fill
     * the whole buffer.
     */
    static void setupLayerDims(int layer, int w, int h, int a, int b, int color) {
        if (GameConfig.LAYER_FILL_MODE) {
            if (layersFlag) {
                resetLayerState(layer, false);
                layerState[layer][2] = w;
                layerState[layer][3] = h;
                layerState[layer][4] = color;
                layerState[layer][7] = layerGeom[0] + w;
                layerState[layer][8] = layerGeom[1] + h;
                int bw = layerState[layer][7];
                if (bw < a) {
                    bw = a;
                }

                int bh = layerState[layer][8];
                if (bh < b) {
                    bh = b;
                }

                if (GameConfig.SCALED_GRAPHICS && Sprite.scaled) {
                    layerImages[layer][0] = Image.createImage(Sprite.scaleX(bw), Sprite.scaleY(bh));
                } else if (GameConfig.ROTATED_SCREEN) {
                    layerImages[layer][0] = Image.createImage(bh, bw);
                } else {
                    layerImages[layer][0] = Image.createImage(bw, bh);
                }

                layerGraphics[layer][0] = layerImages[layer][0].getGraphics();
                if (GameConfig.LAYER_DIRTY_RECTS) {
                    setFlag(layer, 64, true);
                    setFlag(layer, 128, true);
                }

                setFlag(layer, 4, true);
                setFlag(layer, 256, true);
                layerState[layer][9] = 1;
                layerState[layer][10] = 0;
                layerState[layer][5] = 0;
                layerState[layer][6] = 0;
                layerState[layer][0] = 1;
                layerState[layer][1] = 1;
                layerState[layer][13] = 0;
                layerState[layer][14] = 0;
            }
        }
    }

    /**
     * Keeps a fill-mode buffer covering the view by filling whole cells with the layer color,
     * either the whole buffer or only the strips uncovered since the last layout.
     */
    private static void layoutLayer(int layer) {
        int[] st = layerState[layer];
        int scrollX = st[13];
        int scrollY = st[14];
        int viewW = layerGeom[0];
        int viewH = layerGeom[1];
        int totalW = st[5];
        int totalH = st[6];
        int endX = totalW + st[7];
        int endY = totalH + st[8];
        int cellW = st[2];
        int cellH = st[3];
        int wrapFlag = st[9] > 0 ? 1 : 0;
        // Start rounded down to a whole cell even for negative scroll: -5 with cell 16 becomes
        // -20, then -16.
        int startX = scrollX;
        if (scrollX < 0) {
            startX = scrollX - (cellW - 1);
        }

        int startY = scrollY;
        if (scrollY < 0) {
            startY = scrollY - (cellH - 1);
        }

        // A refill request, or a view no longer overlapping the buffer's world area, fills the
        // whole buffer from the aligned scroll and marks the layer ready.
        if (wrapFlag != 0 || !ImageEffects.rectanglesOverlap(totalW, totalH, endX - 1, endY - 1, scrollX, scrollY, scrollX + viewW - 1, scrollY + viewH - 1)) {
            int bx = startX / cellW * cellW;
            int by = startY / cellH * cellH;
            fillLayerRect(layer, bx, by, st[7], st[8]);
            st[5] = bx;
            st[6] = by;
            if (wrapFlag != 0) {
                st[9] = 0;
            }

            st[10] = 1;
        } else {
            int a0 = 0;
            int a1 = 0;
            int a2 = 0;
            int a3 = 0;
            int a4 = 0;
            int a5 = 0;
            int bx;
            int by;
            int bw;
            int bh;
            // Left strip when scrolled before the buffer origin, right strip when the view passes
            // its end; a0 and a1 record the strip width so the vertical strip below skips those
            // columns.
            if (scrollX < totalW) {
                bx = startX / cellW * cellW;
                by = startY / cellH * cellH;
                bw = totalW - bx;
                bh = st[8];
                a0 = bw;
                a1 = bw;
                st[5] = bx;
                fillLayerRect(layer, bx, by, bw, bh);
            } else if (scrollX + viewW >= endX) {
                bx = endX;
                by = startY / cellH * cellH;
                bw = ((scrollX + viewW - endX) / cellW + 1) * cellW;
                bh = st[8];
                a1 = bw;
                st[5] = startX / cellW * cellW;
                fillLayerRect(layer, bx, by, bw, bh);
            }

            // Top or bottom strip over the remaining columns, moving the vertical origin the same
            // way.
            if (scrollY < totalH) {
                bx = startX / cellW * cellW + a0;
                by = startY / cellH * cellH;
                bw = st[7] - a1;
                bh = totalH - by;
                st[6] = by;
                fillLayerRect(layer, bx, by, bw, bh);
            } else if (scrollY + viewH >= endY) {
                bx = startX / cellW * cellW + a0;
                by = endY;
                bw = st[7] - a1;
                bh = ((scrollY + viewH - endY) / cellH + 1) * cellH;
                st[6] = startY / cellH * cellH;
                fillLayerRect(layer, bx, by, bw, bh);
            }

            // Partial updates leave the layer marked not ready.
            st[10] = 0;
        }

    }

    /**
     * True only for a fill-mode layer whose last layout filled the whole buffer.
     */
    public static boolean isLayerReady(int layer) {
        return GameConfig.LAYER_FILL_MODE && hasFlag(layer, 256) ? layerState[layer][10] == 1 : false;
    }

    /**
     * Fills a world rectangle into the wrapping buffer, split at the buffer edges, and records
     * each piece as dirty: buffer 200 wide, x 380, w 40 gives 0 to 20 and 180 to 200.
     */
    private static void fillLayerRect(int layer, int x, int y, int w, int h) {
        Graphics graphics = layerGraphics[layer][0];
        graphics.setColor(layerState[layer][4]);
        int tileW = layerState[layer][7];
        int tileH = layerState[layer][8];
        if (GameConfig.ROTATED_SCREEN) {
            Sprite.setCanvasSize(tileW, tileH);
        }

        int sx = x % tileW;
        if (sx < 0) {
            sx += tileW;
        }

        int sy = y % tileH;
        if (sy < 0) {
            sy += tileH;
        }

        int hh;
        if (sx + w > tileW) {
            hh = h;
            if (sy + h > tileH) {
                ImageEffects.fillRectOn(graphics, 0, 0, sx + w - tileW, sy + h - tileH);
                addRect(layer, 0, 0, sx + w - tileW, sy + h - tileH);
                hh = tileH - sy;
            }

            ImageEffects.fillRectOn(graphics, 0, sy, sx + w - tileW, hh);
            addRect(layer, 0, sy, sx + w - tileW, hh);
            w = tileW - sx;
        }

        if (sy + h > tileH) {
            ImageEffects.fillRectOn(graphics, sx, 0, w, sy + h - tileH);
            addRect(layer, sx, 0, w, sy + h - tileH);
            h = tileH - sy;
        }

        ImageEffects.fillRectOn(graphics, sx, sy, w, h);
        addRect(layer, sx, sy, w, h);
        if (GameConfig.ROTATED_SCREEN) {
            Sprite.setCanvasSize(ImageEffects.getScreenWidth(), ImageEffects.getScreenHeight());
        }

    }

    /**
     * Cuts the rectangle to the buffer's world area before filling; rectangles outside it are
     * ignored.
     */
    private static void fillClipped(int layer, int x, int y, int w, int h) {
        int[] st = layerState[layer];
        int startX = st[5];
        int startY = st[6];
        int endX = startX + st[7];
        int endY = startY + st[8];
        int rx = x + w;
        int ry = y + h;
        if (ry > startY && endY > y && rx > startX && endX > x) {
            if (x < startX) {
                w -= startX - x;
                x = startX;
            }

            if (y < startY) {
                h -= startY - y;
                y = startY;
            }

            if (rx > endX) {
                w = endX - x;
            }

            if (ry > endY) {
                h = endY - y;
            }

            fillLayerRect(layer, x, y, w, h);
        }
    }

    /**
     * One attribute table per sprite set, requiring both tile attributes and multiple sprite sets.
     */
    public static void setLayerTiles(int layer, byte[][] tiles) {
        if (GameConfig.LAYER_TILE_ATTRIBUTES && GameConfig.LAYER_MULTI_SPRITES) {
            int count = tiles.length;

            for(int i = 0; i < count; ++i) {
                setTileBytes(layer, i, count, tiles[i]);
            }

        }
    }

    public static final void setLayerTile(int layer, byte[] tile) {
        if (GameConfig.LAYER_TILE_ATTRIBUTES) {
            setTileBytes(layer, 0, 1, tile);
        }

    }

    /**
     * Creates the outer arrays on first use; the per-layer array keeps the count of its first
     * creation.
     */
    private static void setTileBytes(int layer, int index, int count, byte[] tile) {
        if (layerLookup == null) {
            layerLookup = new byte[layerCount][][];
        }

        if (layerLookup[layer] == null) {
            layerLookup[layer] = new byte[count][];
        }

        layerLookup[layer][index] = tile;
    }

    private static final void clearTiles(int layer) {
        if (layerLookup != null && layerLookup[layer] != null) {
            int count = layerLookup[layer].length;

            for(int i = 0; i < count; ++i) {
                layerLookup[layer][i] = null;
            }

            layerLookup[layer] = (byte[][])null;
        }
    }

    /**
     * Attribute byte of the cell's tile from the layer's lookup tables; empty cells and disabled
     * attributes give 0.
     */
    public static int getLayerValue(int layer, int x, int y) {
        if (GameConfig.LAYER_TILE_ATTRIBUTES) {
            int adjY = adjustY(layer, y);
            int maxVal = 255;
            if (GameConfig.LAYER_WIDE_TILES) {
                maxVal = '\uffff';
            }

            int value = readCellPackedAt(layer, 0, x, adjY, GameConfig.LAYER_WIDE_TILES);
            if (GameConfig.LAYER_MULTI_SPRITES) {
                int shift = layerState[layer][4];
                int hi = value >> shift;
                if (value != maxVal) {
                    return layerLookup[layer][value & (1 << shift) - 1][hi];
                }
            } else if (value != maxVal) {
                return layerLookup[layer][0][value];
            }
        }

        return 0;
    }

    // draws every tile once without a target, so the sprites prepare their cached images
    public static void precacheLayerTiles(int layer) {
        // Runs in Sprite draw mode 3, visiting cells from the last row and column back to the
        // first, and restores mode 0 at the end.
        if (GameConfig.PRECACHE_TILES) {
            Sprite.setDrawMode(3);
            boolean paletteA = true;
            int paletteB = 1;
            Sprite spriteSet = null;
            int maxCol = getCellCols(layer) - 1;
            int maxRow = getCellRows(layer) - 1;
            int shift = layerState[layer][4];
            int emptyValue;
            if (GameConfig.LAYER_WIDE_TILES) {
                emptyValue = '\uffff';
            } else {
                emptyValue = 255;
            }

            if (!GameConfig.LAYER_MULTI_SPRITES) {
                spriteSet = layerSprite[layer];
                paletteA = spriteSet.getKind() == 0;
            }

            for(int row = maxRow; row >= 0; --row) {
                for(int col = maxCol; col >= 0; --col) {
                    int value;
                    int isEmpty;
                    if (GameConfig.LAYER_MULTI_SPRITES) {
                        value = readCellPackedAt(layer, 0, col, row, GameConfig.LAYER_WIDE_TILES);
                        isEmpty = value == emptyValue ? 1 : 0;
                        if (isEmpty == 0) {
                            spriteSet = layerSpriteSet[layer][value & (1 << shift) - 1];
                            paletteA = spriteSet.getKind() == 0;
                            value >>= shift;
                        }
                    } else {
                        value = getCellValue(layer, col, row);
                        isEmpty = value == emptyValue ? 1 : 0;
                    }

                    if (isEmpty == 0) {
                        if (paletteA) {
                            spriteSet.drawModule((Graphics)null, value, 0, 0, 0);
                        } else {
                            spriteSet.drawTile((Graphics)null, value, 0, 0, 0);
                        }
                    }
                }
            }

            Sprite.setDrawMode(0);
        }
    }

    public static final void setOffset(int layer, int a, int b, int c, int d) {
        setOffsetFull(layer, a, b, c, d, 0);
    }

    /**
     * Sets border widths and fill color and recomputes the total pixel size: 20 columns with
     * borders 1 and 1 and 16-pixel tiles give 352.
     */
    public static void setOffsetFull(int layer, int a, int b, int c, int d, int e) {
        if (layerOffsets[layer] == null) {
            layerOffsets[layer] = new int[5];
        }

        layerOffsets[layer][0] = a;
        layerOffsets[layer][1] = b;
        layerOffsets[layer][2] = c;
        layerOffsets[layer][3] = d;
        layerOffsets[layer][4] = e;
        layerState[layer][5] = (layerState[layer][2] + a + b) * layerGeom[2];
        layerState[layer][6] = (layerState[layer][3] + c + d) * layerGeom[5];
    }
}
