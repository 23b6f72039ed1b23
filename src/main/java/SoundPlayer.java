import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Animation sequencer (per instance), queued JSR-135 sound playback and
 * tiled layer rendering (static parts).
 */
final class SoundPlayer implements Runnable {

  private int    posX, posY;        // screen position for rendering
  private int    trackIndex;        // current sequence index  (-1 = no track)
  private int    eventIndex;        // current event index within the sequence
  private int    tickAccum;         // accumulated ms toward next event
  private int    loopsLeft;         // negative = infinite / 0 = stop / >0 = repeat count
  private boolean stopped;          // true = playback halted
  private Font sequence;            // animation data being played
  private int    anchor;            // draw anchor passed to the draw call
  private int           bankIndex; // palette to use while drawing (-1 = keep current)

  private static int    tickMs    = 1000 / Settings.frameRate;
  private static int  NO_TRACK = -1;

  SoundPlayer() {
    reset();
  }

  SoundPlayer(Font s, int x, int y) {
    reset();
    posX = x;
    posY = y;
    setSequence(s);
  }

  /** Puts all fields back to their initial state. */
  final void reset() {
    posX = posY = 0;
    trackIndex  = NO_TRACK;
    eventIndex  = 0;
    sequence       = null;
    anchor       = 0;
    tickAccum     = 0;
    loopsLeft   = 1;
    bankIndex   = -1;
    stopped   = true;
  }

  final void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  final Font getSequence() {
    return sequence;
  }

  /** Attaches animation data and clears the current track. */
  final void setSequence(Font s) {
    sequence = s;
    if (s != null) {
      setTrackIndex(NO_TRACK, -1);
      return;
    }
    trackIndex = NO_TRACK;
  }

  final void setIndex(int track) {
    setTrackIndex(track, -1);
  }

  /** Restarts the given track, playing it once. */
  final void restart(int track, int loops, boolean _restoreLastIndex) {
    setTrackIndex(NO_TRACK, 1);
    setTrackIndex(track, 1);
  }

  /** Only resets if stopped OR the requested track differs from the current one. */
  final void setTrackIndex(int track, int loops) {
    if (stopped || track != trackIndex) {
      trackIndex = track;
      seekFrame(0);
      loopsLeft  = loops - 1;   // externally 1 = play once; loopsLeft = loops-1
      stopped = false;
    }
  }

  final int getTrackIndex() {
    return trackIndex;
  }

  /** Jumps to the given event, wrapped into the track length. */
  final int seekFrame(int offset) {
    if (trackIndex < 0) {
      return -1;
    }
    int count = getFrameCount();
    while (offset > count) {
      offset -= count;
    }
    eventIndex = offset;
    tickAccum = 0;
    return offset;
  }

  final int getEventIndex() {
    return eventIndex;
  }

  /** Returns the frame id of the current event, or -1. */
  final int getCurrentValue() {
    if (sequence != null && trackIndex != NO_TRACK) {
      return sequence.getFrameId(trackIndex, eventIndex);
    }
    return -1;
  }

  /** Sets the palette used while drawing. */
  final void setBank(int bank) {
    bankIndex = bank;
  }

  /** Total events in the current track, or -1. */
  final int getFrameCount() {
    if (trackIndex >= 0) {
      return sequence.getFrameCount(trackIndex);
    }
    return -1;
  }

  /** Duration of current event in ms, or 0. */
  private int getDurationMs() {
    if (trackIndex >= 0) {
      return sequence.getFrameDuration(trackIndex, eventIndex) * tickMs;
    }
    return 0;
  }

  final boolean isFinished() {
    if (trackIndex < 0) {
      return true;   // no track selected: nothing to play
    }
    if (loopsLeft < 0) {
      return false;   // infinite looping
    }
    return stopped;
  }

  /** Renders the current event at (posX, posY) with the configured anchor and palette. */
  final void draw() {
    if (trackIndex < 0) {
      return;   // no track selected — nothing to draw
    }
    if (!Settings.drawStopped && stopped) {
      return;
    }
    if (bankIndex != -1) {
      // Swap in the palette, draw, restore.
      int saved = sequence.getPalette();
      sequence.setPalette(bankIndex);
      sequence.drawFrame(Screen.screenGraphics, trackIndex, eventIndex, posX, posY, anchor, 0, 0);
      sequence.setPalette(saved);
    } else {
      sequence.drawFrame(Screen.screenGraphics, trackIndex, eventIndex, posX, posY, anchor, 0, 0);
    }
  }

  /** Accumulates elapsed ms and steps events as needed. */
  final void advance(int ms) {
    if (stopped || trackIndex < 0) {
      return;
    }
    int dur = getDurationMs();
    if (Settings.holdZeroDuration && dur == 0) {
      return;   // zero-duration event: freeze position
    }
    while (tickAccum >= dur) {
      tickAccum -= dur;
      if (eventIndex < sequence.getFrameCount(trackIndex) - 1) {
        eventIndex++;
      } else {
        if (loopsLeft == 0) {   // no more loops: stop on last event
          stopped = true;
          break;
        }
        if (loopsLeft > 0) {   // counted loop: decrement
          loopsLeft--;
        }
        eventIndex = 0;   // negative count: loop forever
      }
      dur = getDurationMs();
      if (Settings.holdZeroDuration && dur == 0) {
        break;
      }
    }
    tickAccum += ms;
  }

  static final Player getPlayer(int index) {
    if (Settings.soundEnabled) {
      return players[index];
    }
    return null;
  }

  private static final int MaxNotes = Settings.soundChannels;   // number of parallel player slots

  private static  boolean enabled = false;
  private static int masterVolume; // global volume scale (0–100)
  private static  int cacheSize; // number of sound data entries
  private static  boolean initialized; // sound system initialised

  private static Player[] players;  // active player per slot
  private static Player[]  prefetched; // players created up front per sound id
  private static byte[][] soundData; // raw sound bytes per sound id
  private static int[] soundLengths; // resource type per sound id, used to look up the content type
  private static int[] playingIds; // sound id last started per slot
  private static int[]  priorities; // priority of last-started sound per slot
  private static int[]  playerStates; // per slot: 0=idle 1=prefetched 2=playing 3=paused
  private static int[]  volumes; // stored volume per slot
  private static int[]  loopCounts; // stored loop count per slot
  private static Thread thread; // background queue processing thread
  private static SoundPlayer instance; // runnable driving the thread

  /** Queued commands, five ints each: {type, soundId, priority, volume, loopCount}. */
  private static  int[]   eventQueue;

  /** Head index of the circular queue for each slot. */
  private static  int[]  queueHead;

  /** Number of queued commands for each slot. */
  private static int[]  queueCount;

  private static volatile boolean processing; // queue currently being processed

  private static  int[]  command; // dequeued command plus the count before dequeue at [5]

  private static short[] stepIndexTable = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

  private static short[] stepSizeTable = {
      7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
      19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
      50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
      130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
      337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
      876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
      2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
      5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
      15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
  };

  /** Set to true once initSlots() is called. */
  private static  boolean ready = false;

  // Per-slot info indices:
  //   [0]  slot used (1/0)
  //   [1]  slot visible (1/0)
  //   [2]  map width in tiles
  //   [3]  map height in tiles
  //   [5]  map width in pixels
  //   [6]  map height in pixels
  //   [7]  cache image width
  //   [8]  cache image height
  //   [9]  first cached column
  //   [10] first cached row
  //   [11] last cached column
  //   [12] last cached row
  //   [13] scroll x
  //   [14] scroll y
  //   [15] flags bitmask
  //   [16] extra x offset
  //   [17] extra y offset

  private static int slotCount = Settings.layerCount;

  private static int linkSourceSlot = -1; // slot whose tiles are mirrored to linkedSlot
  private static int linkedSlot = -1; // slot skipped in paint and fed from linkSourceSlot
  private static int reserved = 0;

  private static final int MAX_SPRITES = Settings.spriteCount;

  /** Shared layout:
   *  [0]=render area width
   *  [1]=render area height
   *  [2]=tile width
   *  [3]=log2(tile width)
   *  [4]=tile x mask
   *  [5]=tile height
   *  [6]=log2(tile height)
   *  [7]=tile y mask  */
  private static int[] layout;

  /** Per-slot state, see indices above. */
  private static int[][] slotInfo;

  /** Per-slot map data: [0]=tile indices, [1]=tile attributes. */
  private static byte[][][]    slotData;

  /** Per-slot cache image and its graphics. */
  private static Image[][]      slotImages;
  private static Graphics[][] slotGraphics;

  /** Per-slot tile source. */
  private static Font[] slotSources;

  /** Appends a command to a slot's queue, clearing older commands of the same type. */
  private static synchronized void enqueueEvent(int playerId, int type, int replayId, int priority, int loopCount, int volume) {
    if (!initialized) {
      return;
    }
    int storeData = queueHead[playerId], nLimit = queueCount[playerId];
    int nHead = wrap(storeData + nLimit);
    // Drop queued commands of the same type (play commands only when of no lower priority).
    for (int i = 0; i < nLimit; i++) {
      int slot = queueOffset(playerId, wrap(nHead - i - 1));
      if (eventQueue[slot] == type
          && (type != 3 && type != 1 || eventQueue[slot + 2] >= priority)) {
        eventQueue[slot] = 0;
      }
    }
    int di = queueOffset(playerId, nHead);
    eventQueue[di] = type;
    eventQueue[di + 1] = replayId;
    eventQueue[di + 2] = priority;
    eventQueue[di + 3] = loopCount;
    eventQueue[di + 4] = volume;
    if (nLimit < Settings.queueLength) {
      queueCount[playerId]++;
    } else {
      queueHead[playerId] = wrap(storeData + 1);
    }
  }

  private static void enqueueChecked(int playerId, int type, int replayId, int priority, int loopCount, int volume) {
    boolean newInitialized = Settings.threadedSound;
    enqueueEvent(playerId, type, replayId, priority, loopCount, volume);
  }

  /** Wraps an index into the queue length. */
  private static final int wrap(int idx) {
    while (idx >= Settings.queueLength) {
      idx -= Settings.queueLength;
    }
    while (idx < 0) {
      idx += Settings.queueLength;
    }
    return idx;
  }

  private static void enqueueSimple(int playerId, int type) {
    enqueueChecked(playerId, type, -1, -1, -1, -1);
  }

  /** Flat index into eventQueue for (playerId, logicalPos). */
  private static final int queueOffset(int playerId, int logicalPos) {
    return playerId * Settings.queueLength * 5 + logicalPos * 5;
  }

  /** Dequeues one command into d[0..4]; d[5] gets the count before dequeue. */
  private static synchronized void dequeue(int playerId, int[] d) {
    int byteLength = queueCount[playerId];
    d[5] = byteLength;
    if (queueCount[playerId] > 0) {
      int di = queueOffset(playerId, queueHead[playerId]);
      System.arraycopy(eventQueue, di, d, 0, 5);
      queueHead[playerId] = wrap(queueHead[playerId] + 1);
      queueCount[playerId]--;
    }
  }

  private static void dequeueChecked(int channelIndex, int[] out) {
    boolean newInitialized = Settings.threadedSound;
    dequeue(channelIndex, out);
  }

  /** Sets up player arrays, the command queue and, if threaded, the background thread. */
  static void init(int wavv) {
    if (!Settings.soundEnabled) {
      return;
    }
    players = new Player[MaxNotes];
    if (Settings.preloadPlayers) {
      prefetched = new Player[50];
    }
    playingIds = new int[MaxNotes];
    priorities = new int[MaxNotes];
    playerStates = new int[MaxNotes];
    volumes = new int[MaxNotes];
    loopCounts = new int[MaxNotes];
    eventQueue = new int[MaxNotes * Settings.queueLength * 5];
    queueHead = new int[MaxNotes];
    queueCount = new int[MaxNotes];
    command = new int[6];
    for (int i = 0; i < MaxNotes; i++) {
      playingIds[i] = -1;
      queueHead[i] = queueCount[i] = 0;
    }
    cacheSize = 50;
    soundData = new byte[cacheSize][];
    soundLengths = new int[cacheSize];
    masterVolume = 100;
    initialized = true;
    if (Settings.threadedSound) {
      instance = new SoundPlayer();
      thread = new Thread(instance);
      thread.start();
    }
  }

  /** Stops and releases all players and sound data. */
  static void release() throws MediaException {
    if (!Settings.soundEnabled) {
      return;
    }
    stopAll();
    for (int i = 0; i < MaxNotes; i++) {
      stopPlayer(i);
    }
    players = null;
    initialized = false;
    for (int i = 0; i < cacheSize; i++) {
      soundData[i] = null;
    }
    soundData = null;
    soundLengths = null;
    if (Settings.preloadPlayers) {
      for (int i = 0; i < cacheSize; i++) {
        if (prefetched[i] != null) {
          prefetched[i].close();
        }
        prefetched[i] = null;
      }
    }
    playingIds = priorities = playerStates = volumes = loopCounts = null;
    thread = null;
    eventQueue = queueHead = queueCount = command = null;
    Screen.onResize();
  }

  /** Loads a sound resource into sound id 0. */
  static final void loadSound(String path, int id) throws IOException, MediaException {
    loadFromBytes(path, 0, Settings.preloadPlayers);
  }

  /** Reads a sound resource into the given id and optionally creates its player up front. */
  static void loadFromBytes(String path, int slot, boolean prefetch) throws IOException, MediaException {
    if (!Settings.soundEnabled) {
      return;
    }
    if (!initialized) {
      return;
    }
    if (slot < 0) {
      return;
    }
    Screen.openResource(path);
    byte[] data = Screen.readBytes(slot), bbb = data;
    int cCCC = Screen.lastByte;
    boolean draw = prefetch;
    int imageId = slot;
    int bbberLength = cCCC;
    byte[] originalBitmap = data;
    if (!Settings.soundEnabled || !initialized) {
      return;
    }
    if (originalBitmap == null || originalBitmap.length <= 0) {
      return;
    }
    soundData[imageId] = originalBitmap;
    soundLengths[imageId] = bbberLength;
    if (!Settings.preloadPlayers || !draw) {
      return;
    }
    prefetched[imageId] = Manager.createPlayer(new ByteArrayInputStream(soundData[imageId]), Screen.getString(soundLengths[imageId]));
    soundData[imageId] = null;
  }

  /** Drops a sound's data and player, resetting slots that played it. */
  static void unloadSound(int imageId) {
    if (!Settings.soundEnabled) {
      return;
    }
    if (!initialized) {
      return;
    }
    if (imageId < 0) {
      return;
    }
    soundData[imageId] = null;
    if (Settings.preloadPlayers) {
      if (prefetched != null && prefetched[imageId] != null) {
        prefetched[imageId].close();
      }
      prefetched[imageId] = null;
      for (int i = 0; i < MaxNotes; i++) {
        if (imageId == getPlayingId(i)) {
          playerStates[i] = 0;
          players[i] = null;
        }
      }
    }
    Screen.onResize();
  }

  /** Queues a play command at full volume. */
  static void playSound(int slotId, int replayId, int loopCount, int unusedUi, int priority) {
    if (!Settings.soundEnabled) {
      return;
    }
    if (replayId < 0) {
      return;
    }
    enqueueChecked(slotId, 3, replayId, priority, 100, loopCount);
  }

  static final void stopSound(int playingId) {
    if (!Settings.soundEnabled) {
      return;
    }
    enqueueSimple(playingId, 4);
  }

  static final void pauseSound(int playingId) {
    if (!Settings.soundEnabled) {
      return;
    }
    enqueueSimple(playingId, 5);
  }

  /** Prepares the player for a sound in a slot unless a higher-priority sound is playing. */
  private static void startPlayer(int slotId, int imageId, int volumePct) throws IOException, MediaException {
    if (!Settings.soundEnabled) {
      return;
    }
    if (playerStates[slotId] == 2 && priorities[slotId] < volumePct) {
      return;
    }
    if (playingIds[slotId] == imageId && playerStates[slotId] != 0) {
      return;
    }
    int oldImageId = playingIds[slotId];
    stopPlayer(slotId);
    if (Settings.preloadPlayers) {
      players[slotId] = prefetched[imageId];
    }
    if (players[slotId] == null) {
      if (soundData[imageId] == null) {
        return;
      }
      players[slotId] = Manager.createPlayer(new ByteArrayInputStream(soundData[imageId]), Screen.getString(soundLengths[imageId]));
    }
    if (players[slotId] == null) {
      return;
    }
    players[slotId].realize();
    players[slotId].prefetch();
    playerStates[slotId] = 1;
    playingIds[slotId] = imageId;
    if (oldImageId >= 0 && oldImageId < cacheSize && Settings.preloadPlayers) {
      int soundState = Settings.soundEnabled && initialized
          ? oldImageId >= 0 && oldImageId < cacheSize && prefetched != null && prefetched[oldImageId] != null
              ? prefetched[oldImageId].getState() : -1
          : -1;
      if (soundState == 400) {
        prefetched[oldImageId].stop();
      }
    }
  }

  /** Sets the global volume scale and reapplies each slot's volume. */
  static void setMasterVolume(int decVol) {
    if (!Settings.soundEnabled) {
      return;
    }
    if (!initialized) {
      return;
    }
    masterVolume = decVol;
    try {
      for (int i = 0; i < MaxNotes; i++) {
        setVolume(i, volumes[i]);
      }
    } catch (Exception var3) {
    }
  }

  /** Returns a slot's volume relative to the master volume, or 0. */
  static int getVolume(int playerId) {
    if (!Settings.soundEnabled) {
      return 0;
    }
    if (!initialized) {
      return 0;
    }
    try {
      if (players[playerId] == null) {
        return 0;
      }
      VolumeControl tc = (VolumeControl) ((Controllable) players[playerId]).getControl("VolumeControl");
      return tc.getLevel() * 100 * 100 / (masterVolume * 100);
    } catch (Exception var2) {
      return 0;
    }
  }

  /** Sets a slot's volume, scaled by the master volume. */
  static void setVolume(int playerId, int percentVolume) {
    if (!Settings.soundEnabled) {
      return;
    }
    if (!initialized) {
      return;
    }
    volumes[playerId] = percentVolume;
    if (players[playerId] == null) {
      return;
    }
    try {
      if (players[playerId] != null && Settings.volumeSupported) {
        VolumeControl tc = (VolumeControl) ((Controllable) players[playerId]).getControl("VolumeControl");
        int totalVol = percentVolume * masterVolume * 100 / 10000;
        tc.setLevel(totalVol);
      }
    } catch (Exception var5) {
    }
  }

  /** Starts the queue thread if it is not running, or processes the queue directly when unthreaded. */
  static void resume() {
    if (Settings.threadedSound) {
      if (thread != null && !thread.isAlive()) {
        thread.start();
      }
    } else {
      processQueue();
    }
  }

  /** Executes all queued commands for every slot. */
  private static void processQueue() {
    if (!Settings.soundEnabled) {
      return;
    }
    if (!initialized) {
      return;
    }
    boolean bbb;
    if (Settings.threadedSound) {
      synchronized (SoundPlayer.class) {
        if (processing) {
          return;
        }
        processing = true;
      }
    }
    for (int i = 0; i < MaxNotes; i++) {
      dequeueChecked(i, command);
      if (command[5] <= 0) {
        continue;
      }
      if (playerStates[i] == 2) {
        try {
          bbb = isPlaying(i);
        } catch (Exception var9) {
          bbb = false;
        }
        if (!bbb) {
          playerStates[i] = 1;
        }
      }
      while (command[5] > 0) {
        try {
          switch (command[0]) {
            case 1:
              startPlayer(i, command[1], command[2]);
              break;
            case 2:
              stopPlayer(i);
              break;
            case 3:
              int imageId = command[1], volInner = command[2];
              int loops = command[4];
              int vol   = command[3];
              int replayId = i;
              if (Settings.soundEnabled && !Screen.interrupted) {
                startPlayer(replayId, imageId, volInner);
                if (!Screen.interrupted && playerStates[replayId] == 1 && players[replayId] != null) {
                  if (loops == 0) {
                    players[replayId].setLoopCount(-1);
                  } else {
                    players[replayId].setLoopCount(loops);
                  }
                  if (Settings.volumeSupported) {
                    VolumeControl tc = (VolumeControl) ((Controllable) players[replayId]).getControl("VolumeControl");
                    int totalVol = vol * masterVolume * 100 / 10000;
                    tc.setLevel(totalVol);
                  }
                  if (Settings.rewindOnStart) {
                    players[replayId].setMediaTime(0L);
                  }
                  players[replayId].start();
                  playerStates[replayId] = 2;
                  volumes[replayId] = vol;
                  loopCounts[replayId] = loops;
                  priorities[replayId] = volInner;
                  playingIds[replayId] = imageId;
                }
              }
              break;
            case 4:
              int bbbb = i;
              if (players[bbbb] != null) {
                players[bbbb].stop();
                playerStates[bbbb] = 1;
              }
              break;
            case 5:
              int bbbbb = i;
              if (playerStates[bbbbb] == 2 && players[bbbbb] != null) {
                players[bbbbb].stop();
                playerStates[bbbbb] = 3;
              }
              break;
            case 6:
              int bbbbbb = i;
              if (playerStates[bbbbbb] == 3 && players[bbbbbb] != null) {
                players[bbbbbb].start();
                playerStates[bbbbbb] = 2;
              }
          }
        } catch (Exception var14) {
        }
        dequeueChecked(i, command);
      }
    }
    if (Settings.threadedSound) {
      processing = false;
    }
  }

  public final void run() {
    while (thread != null) {
      processQueue();
      try {
        Thread.sleep(1000 / Settings.soundThreadRate);
      } catch (Exception var1) {
      }
    }
  }

  /** True when the slot's player is in the started state. */
  protected static boolean isPlaying(int playerId) {
    if (!Settings.soundEnabled) {
      return false;
    }
    if (!initialized) {
      return false;
    }
    if (playerId >= MaxNotes || players[playerId] == null) {
      return false;
    } else {
      int status = players[playerId].getState();
      return status == 400;
    }
  }

  /** Stops and releases a slot's player; players kept in prefetched are not closed. */
  private static void stopPlayer(int playerId) throws MediaException {
    if (!Settings.soundEnabled) {
      return;
    }
    if (!initialized) {
      return;
    }
    if (players[playerId] != null) {
      players[playerId].stop();
      players[playerId].deallocate();
      int imageId;
      if (Settings.preloadPlayers && (imageId = playingIds[playerId]) >= 0 && prefetched[imageId] != null) {
        // shared prefetched player stays open
      } else {
        players[playerId].close();
      }
      players[playerId] = null;
      Screen.onResize();
    }
    playerStates[playerId] = 0;
    playingIds[playerId] = -1;
  }

  /** Queues a stop for every slot, then processes the queue when needed. */
  static void stopAll() {
    for (int i = 0; i < MaxNotes; i++) {
      stopSound(i);
    }
    if (!Settings.threadedSound) {
      resume();
    } else if (Screen.interrupted) {
      processQueue();
    }
  }

  static int getPlayingId(int playerId) {
    if (!initialized) {
      return -1;
    }
    if (playingIds != null) {
      return playingIds[playerId];
    }
    return -1;
  }

  static long getDuration2(int playerId) {
    if (!initialized) {
      return 0L;
    }
    if (Settings.durationSupported) {
      return players[playerId].getDuration();
    }
    return 0L;
  }

  /** Stops all sounds, ignoring any errors. */
  static void updateAll() {
    if (Settings.stopSoundOnPause) {
      boolean enableBBB;
      enableBBB = enabled;
      try {
        stopAll();
        if (Settings.threadedSound && Screen.interrupted) {
          processQueue();
        }
      } catch (Exception var2) {
      }
    }
  }

  /** Allocates layer state for the given render area size. */
  static void initSlots(int screenWidth, int screenHeight, int planeSize, int chunkSize) {
    layout = new int[8];
    slotInfo = new int[slotCount][18];
    slotImages = new Image[slotCount][1];
    slotGraphics = new Graphics[slotCount][1];
    slotData = new byte[slotCount][2][];
    slotSources = new Font[slotCount];
    if (Settings.powerOfTwoTiles) {
      int logTW = Screen.log2(16);
      int logTH = Screen.log2(16);
      layout[3] = logTW;
      layout[2] = 1 << logTW;
      layout[4] = layout[2] - 1;
      layout[6] = logTH;
      layout[5] = 1 << logTH;
      layout[7] = layout[5] - 1;
    } else {
      layout[2] = 16;
      layout[4] = 0;
      layout[5] = 16;
      layout[7] = 0;
    }
    layout[0] = screenWidth;
    layout[1] = screenHeight;
    ready = true;
  }

  private static final boolean hasFlag(int slotIndex, int flag) {
    if ((slotInfo[slotIndex][15] & flag) != 0) {
      return true;
    } else {
      return false;
    }
  }

  private static final void setFlag(int slotIndex, int flag, boolean enabled) {
    if (enabled) {
      slotInfo[slotIndex][15] |= flag;
    } else {
      slotInfo[slotIndex][15] &= ~flag;
    }
  }

  /** Sets up a layer; a background layer gets its own cache image. */
  static void createSlot(int slotIndex, byte[] indexData, byte[] planarData, byte[] palette, Font target, boolean isBackground, int anchors, int wrapModeX, int alphaMode) {
    if (isBackground) {
      configureSlot(slotIndex, indexData, planarData, null, target, slotIndex, 16, wrapModeX, 0, false);
    } else {
      configureSlot(slotIndex, indexData, planarData, null, target, -1, 16, wrapModeX, 0, false);
    }
  }

  /** Stores layer data and sizes; flippedSlot selects the cache image (-1 = none). */
  private static void configureSlot(int slotIndex, byte[] indexData, byte[] planarData, byte[] palette, Font target, int flippedSlot, int orientation, int wrapModeX, int wrapModeY, boolean isSprite) {
    if (!ready) {
      return;
    }
    allocSlot(slotIndex, false);
    slotData[slotIndex][0] = planarData;
    slotData[slotIndex][1] = palette;
    slotInfo[slotIndex][2] = Screen.readShortLE(indexData, 0);
    slotInfo[slotIndex][3] = Screen.readShortLE(indexData, 2);
    slotInfo[slotIndex][5] = slotInfo[slotIndex][2] * layout[2];
    slotInfo[slotIndex][6] = slotInfo[slotIndex][3] * layout[5];
    slotSources[slotIndex] = target;
    if (flippedSlot >= 0) {
      int slot = slotIndex;
      if (Settings.powerOfTwoTiles) {
        slotInfo[slot][7] = (layout[0] & ~layout[4]) + 1 * layout[2];
        slotInfo[slot][8] = (layout[1] & ~layout[7]) + 1 * layout[5];
        if (slotInfo[slot][7] - layout[0] < layout[2]) {
          slotInfo[slot][7] += layout[2];
        }
        if (slotInfo[slot][8] - layout[1] < layout[5]) {
          slotInfo[slot][8] += layout[5];
        }
      } else {
        int w = layout[0] % layout[2];
        slotInfo[slot][7] = layout[0] - w + (1 + (w != 0 ? 1 : 0)) * layout[2];
        int h = layout[1] % layout[5];
        slotInfo[slot][8] = layout[1] - h + (1 + (h != 0 ? 1 : 0)) * layout[5];
      }
      if (flippedSlot == slotIndex) {
        if (slotImages[slotIndex][0] == null || slotImages[slotIndex][0].getWidth() != slotInfo[slotIndex][7] || slotImages[slotIndex][0].getHeight() != slotInfo[slotIndex][8]) {
          int _s = slotIndex;
          try {
            slotImages[_s][0] = Image.createImage(slotInfo[_s][7], slotInfo[_s][8]);
            slotGraphics[_s][0] = slotImages[_s][0].getGraphics();
          } catch (Exception var13) {
          }
        }
      } else {
        slotImages[slotIndex][0] = slotImages[flippedSlot][0];
        slotGraphics[slotIndex][0] = slotGraphics[flippedSlot][0];
      }
      setFlag(slotIndex, 4, true);
    }
    slotInfo[slotIndex][9] = slotInfo[slotIndex][10] = slotInfo[slotIndex][11] = slotInfo[slotIndex][12] = -1;
    slotInfo[slotIndex][0] = slotInfo[slotIndex][1] = 1;
    slotInfo[slotIndex][13] = slotInfo[slotIndex][14] = 0;
    slotInfo[slotIndex][16] = slotInfo[slotIndex][17] = 0;
    setFlag(slotIndex, 1, wrapModeX == 1);
    setFlag(slotIndex, 16, wrapModeX == 0);
    setFlag(slotIndex, 2, wrapModeY == 1);
    setFlag(slotIndex, 32, wrapModeY == 0);
    setFlag(slotIndex, 8, orientation == 32);
  }

  /** Resets all per-slot state, including the cache image. */
  static void clearSlot(int slotIndex) {
    allocSlot(slotIndex, true);
  }

  /** Reallocates the arrays of one slot. */
  private static void allocSlot(int slotIndex, boolean includeImages) {
    if (!ready) {
      return;
    }
    slotInfo[slotIndex] = new int[18];
    if (includeImages) {
      slotImages[slotIndex] = new Image[1];
      slotGraphics[slotIndex] = new Graphics[1];
    }
    slotData[slotIndex] = new byte[2][];
    slotSources[slotIndex] = null;
  }

  /** Draws one layer at (x, y), or all layers when slotIndex is -1. */
  static void paint(Graphics graphics, int x, int y, int slotIndex) {
    if (!ready) {
      return;
    }
    int viewW = layout[0];
    int viewH = layout[1];
    if (slotIndex == -1) {
      for (int slot = 0; slot < slotCount; slot++) {
        if (!Settings.linkedLayers || slot != linkedSlot) {
          paint(graphics, x, y, slot);
        }
      }
      return;
    }
    int[] info;
    if ((info = slotInfo[slotIndex])[0] == 1 && info[1] == 1) {
      int scrollX = info[13] + info[16];
      int scrollY = info[14] + info[17];
      if (hasFlag(slotIndex, 4)) {
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;
        if (Screen.hasClip(graphics)) {
          clipX = Screen.getClipX(graphics);
          clipY = Screen.getClipY(graphics);
          clipW = Screen.getClipWidth(graphics);
          clipH = Screen.getClipHeight(graphics);
        }
        int firstCol;
        int firstRow;
        int lastCol;
        int lastRow;
        if (Settings.powerOfTwoTiles) {
          firstCol = scrollX >> layout[3];
          firstRow = scrollY >> layout[6];
          lastCol = scrollX + layout[0] >> layout[3];
          lastRow = scrollY + layout[1] >> layout[6];
        } else {
          int adjX = scrollX;
          int adjY = scrollY;
          if (scrollX < 0) {
            adjX = scrollX - layout[2];
          }
          if (scrollY < 0) {
            adjY = scrollY - layout[5];
          }
          firstCol = adjX / layout[2];
          firstRow = adjY / layout[5];
          lastCol = firstCol + info[7] / layout[2] - 1;
          lastRow = firstRow + info[8] / layout[5] - 1;
        }
        // Rows that are newly visible since the cache was last updated.
        int rowStart = 0;
        int rowEnd = 0;
        if (info[10] != firstRow || info[12] != lastRow) {
          if (info[10] >= firstRow && info[12] >= lastRow) {
            if (info[10] > lastRow) {
              rowStart = firstRow;
              rowEnd = lastRow;
            } else {
              rowStart = firstRow;
              rowEnd = info[10] - 1;
            }
          } else if (info[12] < firstRow) {
            rowStart = firstRow;
            rowEnd = lastRow;
          } else {
            rowStart = info[12] + 1;
            rowEnd = lastRow;
          }
        }
        if (info[9] != firstCol || info[11] != lastCol) {
          int colStart;
          int colEnd;
          if (info[9] >= firstCol && info[11] >= lastCol) {
            if (info[9] > lastCol) {
              colStart = firstCol;
              colEnd = lastCol;
            } else {
              colStart = firstCol;
              colEnd = info[9] - 1;
            }
          } else if (info[11] < firstCol) {
            colStart = firstCol;
            colEnd = lastCol;
          } else {
            colStart = info[11] + 1;
            colEnd = lastCol;
          }
          // Skip the rows that are redrawn in full below.
          int rowCount = lastRow - firstRow;
          int rowFrom = firstRow;
          if (info[10] != firstRow || info[12] != lastRow) {
            if (info[10] >= firstRow && info[12] >= lastRow) {
              rowCount -= rowEnd - rowStart + 1;
              rowFrom += rowEnd - rowStart + 1;
            } else {
              rowCount -= rowEnd - rowStart + 1;
            }
          }
          if (rowCount >= 0) {
            drawTiles(slotGraphics[slotIndex][0], slotIndex, colStart, rowFrom, colEnd - colStart, rowCount, 0, 0);
          }
          info[9] = firstCol;
          info[11] = lastCol;
        }
        if (info[10] != firstRow || info[12] != lastRow) {
          drawTiles(slotGraphics[slotIndex][0], slotIndex, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
          info[10] = firstRow;
          info[12] = lastRow;
        }
        if (graphics != null) {
          if (!hasFlag(slotIndex, 273)) {
            if (scrollX < 0) {
              x -= scrollX;
              scrollX = 0;
            } else if (scrollX > info[5] - viewW) {
              x -= scrollX - (info[5] - viewW);
              scrollX = info[5] - viewW;
            }
          } else {
            while (scrollX < 0) {
              scrollX += info[7];
            }
          }
          if (!hasFlag(slotIndex, 290)) {
            if (scrollY < 0) {
              y -= scrollY;
              scrollY = 0;
            } else if (scrollY > info[6] - viewH) {
              y -= scrollY - (info[6] - viewH);
              scrollY = info[6] - viewH;
            }
          } else {
            while (scrollY < 0) {
              scrollY += info[8];
            }
          }
          int srcX = scrollX % info[7];
          int srcY = scrollY % info[8];
          int endX = (scrollX + viewW) % info[7];
          int endY = (scrollY + viewH) % info[8];
          // The cache image wraps around, so the view may need up to four blits.
          Screen.setClip(graphics, clipX, clipY, clipW, clipH);
          if (endX > srcX) {
            if (endY > srcY) {
              blitRegion(graphics, slotIndex, srcX, srcY, viewW, viewH, x, y, clipX, clipY, clipW, clipH);
            } else {
              blitRegion(graphics, slotIndex, srcX, srcY, viewW, viewH - endY, x, y, clipX, clipY, clipW, clipH);
              Screen.setClip(graphics, clipX, clipY, clipW, clipH);
              blitRegion(graphics, slotIndex, srcX, 0, viewW, endY, x, viewH - endY + y, clipX, clipY, clipW, clipH);
            }
          } else if (endY > srcY) {
            blitRegion(graphics, slotIndex, srcX, srcY, viewW - endX, viewH, x, y, clipX, clipY, clipW, clipH);
            Screen.setClip(graphics, clipX, clipY, clipW, clipH);
            blitRegion(graphics, slotIndex, 0, srcY, endX, viewH, viewW - endX + x, y, clipX, clipY, clipW, clipH);
          } else {
            blitRegion(graphics, slotIndex, srcX, srcY, viewW - endX, viewH - endY, x, y, clipX, clipY, clipW, clipH);
            Screen.setClip(graphics, clipX, clipY, clipW, clipH);
            blitRegion(graphics, slotIndex, srcX, 0, viewW - endX, endY, x, viewH - endY + y, clipX, clipY, clipW, clipH);
            Screen.setClip(graphics, clipX, clipY, clipW, clipH);
            blitRegion(graphics, slotIndex, 0, srcY, endX, viewH - endY, viewW - endX + x, y, clipX, clipY, clipW, clipH);
            Screen.setClip(graphics, clipX, clipY, clipW, clipH);
            blitRegion(graphics, slotIndex, 0, 0, endX, endY, viewW - endX + x, viewH - endY + y, clipX, clipY, clipW, clipH);
          }
          Screen.setClip(graphics, clipX, clipY, clipW, clipH);
        }
        return;
      }
      if (graphics != null) {
        int col;
        int row;
        int cols;
        int rows;
        int offX;
        int offY;
        if (Settings.powerOfTwoTiles) {
          col = scrollX >> layout[3];
          row = scrollY >> layout[6];
          if ((cols = viewW >> layout[3]) << layout[3] < viewW) {
            cols++;
          }
          if ((rows = viewH >> layout[6]) << layout[6] < viewH) {
            rows++;
          }
          offX = (col << layout[3]) - scrollX;
          offY = (row << layout[6]) - scrollY;
        } else {
          int adjX = scrollX;
          int adjY = scrollY;
          if (scrollX < 0) {
            adjX = scrollX - layout[2];
          }
          if (scrollY < 0) {
            adjY = scrollY - layout[5];
          }
          col = adjX / layout[2];
          row = adjY / layout[5];
          if ((cols = viewW / layout[2]) * layout[2] < viewW) {
            cols++;
          }
          if ((rows = viewH / layout[5]) * layout[5] < viewH) {
            rows++;
          }
          offX = col * layout[2] - scrollX;
          offY = row * layout[5] - scrollY;
        }
        drawTiles(graphics, slotIndex, col, row, cols, rows, offX + x, offY + y);
      }
    }
  }

  /** Draws part of a slot's cache image when it intersects the clip area. */
  private static void blitRegion(Graphics graphics, int slotIndex, int srcX, int srcY, int width, int height, int dstX, int dstY, int clipX, int clipY,
      int clipW, int clipH) {
    if (dstX <= clipX + clipW && dstY <= clipY + clipH && dstX + width >= clipX && dstY + height >= clipY) {
      Screen.clipRect(graphics, dstX, dstY, width, height);
      Screen.drawImage(graphics, slotImages[slotIndex][0], dstX - srcX, dstY - srcY, 20);
    }
  }

  /** Draws a block of map tiles starting at (col, row) to the given offset. */
  private static void drawTiles(Graphics graphics, int slotIndex, int col, int row, int cols, int rows, int offX, int offY) {
    boolean cached = hasFlag(slotIndex, 4);
    boolean wrapX = hasFlag(slotIndex, 1);
    boolean wrapY = hasFlag(slotIndex, 2);
    int mapW = slotInfo[slotIndex][2];
    int mapH = slotInfo[slotIndex][3];
    int tileW = layout[2];
    int tileH = layout[5];
    int mapSize = mapW * mapH;
    int drawX;
    int drawY;
    if (cached) {
      if (Settings.powerOfTwoTiles) {
        drawX = (col << layout[3]) % slotInfo[slotIndex][7] + offX;
        drawY = (row << layout[6]) % slotInfo[slotIndex][8] + offY;
      } else {
        drawX = col * layout[2] % slotInfo[slotIndex][7] + offX;
        drawY = row * layout[5] % slotInfo[slotIndex][8] + offY;
      }
      if (drawX < 0) {
        drawX += slotInfo[slotIndex][7];
      }
      if (drawY < 0) {
        drawY += slotInfo[slotIndex][8];
      }
    } else {
      drawX = offX;
      drawY = offY;
    }
    if (wrapX) {
      while (col < 0) {
        col += mapW;
      }
      while (col >= mapW) {
        col -= mapW;
      }
    } else if (!hasFlag(slotIndex, 16)) {
      if (col < 0) {
        drawX -= col * tileW;
        cols += col;
        col = 0;
        if (cached && drawX >= slotInfo[slotIndex][7]) {
          drawX = 0;
        }
      }
      if (col + cols >= mapW) {
        cols = mapW - col - 1;
      }
      if (cols < 0) {
        return;
      }
    }
    if (wrapY) {
      while (row < 0) {
        row += mapH;
      }
      while (row >= mapH) {
        row -= mapH;
      }
    } else if (!hasFlag(slotIndex, 32)) {
      if (row < 0) {
        drawY -= row * tileH;
        rows += row;
        row = 0;
        if (cached && drawY >= slotInfo[slotIndex][8]) {
          drawY = 0;
        }
      }
      if (row + rows >= mapH) {
        rows = mapH - row - 1;
      }
      if (rows < 0) {
        return;
      }
    }
    int rowY = drawY;
    while (rows-- >= 0) {
      int tileX = drawX;
      int colsLeft = cols;
      int mapCol = col;
      while (colsLeft-- >= 0) {
        int index;
        if ((index = mapCol + row * mapW) < mapSize) {
          int tile;
          boolean empty;
          if (Settings.wideTileIndices) {
            empty = (tile = readSample(slotIndex, 0, index, true)) == 65535;
          } else {
            empty = (tile = readSample(slotIndex, 0, index, false)) == 255;
          }
          if (!empty) {
            int attributes;
            if (getRow(slotIndex, 1, index) == null) {
              attributes = 0;
            } else {
              attributes = readSample(slotIndex, 1, index, false);
            }
            if (slotSources[slotIndex].getTransformMode() == 0) {
              slotSources[slotIndex].drawTile(graphics, tile, tileX, rowY, attributes);
            } else {
              int tx = tileX;
              int ty = rowY;
              if (Settings.flipOffsets) {
                if ((attributes & 1) != 0) {
                  tx += tileW;
                }
                if ((attributes & 2) != 0) {
                  ty += tileH;
                }
              }
              slotSources[slotIndex].drawTileTransformed(graphics, tile, tx, ty, attributes);
            }
            if (Settings.linkedLayers && slotIndex == linkSourceSlot && linkedSlot > 0) {
              int linkedTile;
              boolean linkedEmpty;
              if (Settings.wideTileIndices) {
                linkedEmpty = (linkedTile = readSample(linkedSlot, 0, index, true)) == 65535;
              } else {
                linkedEmpty = (linkedTile = readSample(linkedSlot, 0, index, false)) == 255;
              }
              if (!linkedEmpty) {
                if (getRow(linkedSlot, 1, index) != null) {
                  readSample(linkedSlot, 1, index, false);
                }
                if (slotSources[linkedSlot].getTransformMode() != 0) {
                  slotSources[linkedSlot].touchTile(linkedTile, 0);
                }
              }
            }
          }
        }
        tileX += tileW;
        if (++mapCol >= mapW) {
          if (!wrapX) {
            break;
          }
          mapCol = 0;
        }
        if (cached && tileX >= slotInfo[slotIndex][7]) {
          tileX = 0;
        }
      }
      rowY += tileH;
      if (++row >= mapH) {
        if (!wrapY) {
          return;
        }
        row = 0;
      }
      if (cached && rowY >= slotInfo[slotIndex][8]) {
        rowY = 0;
      }
    }
  }

  private static int adjustY(int slotIndex, int yPos) {
    if (hasFlag(slotIndex, 8)) {
      return slotInfo[slotIndex][6] - layout[1] - yPos;
    } else {
      return yPos;
    }
  }

  /**
   * Sets the scroll position; Y is flipped when flag 8 is set.
   * Clamped layers keep X in [0, mapW-viewW-1] and Y in [0, mapH-viewH-1].
   */
  static final void setOffset(int slotIndex, int x, int y) {
    slotInfo[slotIndex][13] = x;
    slotInfo[slotIndex][14] = adjustY(slotIndex, y);
    if (hasFlag(slotIndex, 16)) {
      if (slotInfo[slotIndex][13] < 0) {
        slotInfo[slotIndex][13] = 0;
      } else if (slotInfo[slotIndex][13] + layout[0] >= slotInfo[slotIndex][5]) {
        slotInfo[slotIndex][13] = slotInfo[slotIndex][5] - layout[0] - 1;
      }
    }
    if (hasFlag(slotIndex, 32)) {
      if (slotInfo[slotIndex][14] < 0) {
        slotInfo[slotIndex][14] = 0;
        return;
      }
      if (slotInfo[slotIndex][14] + layout[1] >= slotInfo[slotIndex][6]) {
        slotInfo[slotIndex][14] = slotInfo[slotIndex][6] - layout[1] - 1;
      }
    }
  }

  static final int getOffsetX(int slotIndex) {
    return slotInfo[slotIndex][13];
  }

  /** Returns the Y scroll position, flipped back when flag 8 is set. */
  static final int getOffsetY(int slotIndex) {
    if (hasFlag(slotIndex, 8)) {
      return slotInfo[slotIndex][6] - layout[1] - slotInfo[slotIndex][14];
    } else {
      return slotInfo[slotIndex][14];
    }
  }

  /** Map width in tiles of slot 1. */
  static final int getFrameWidth(int slotIndex) {
    return slotInfo[1][2];
  }

  /** Map height in tiles of slot 1. */
  static final int getFrameHeight(int slotIndex) {
    return slotInfo[1][3];
  }

  /** Reads the tile index of slot 1 at (x, y), with Y flip applied. */
  static final int getPixel(int plane, int x, int y) {
    int adjustedY = adjustY(1, y);
    if (Settings.wideTileIndices) {
      int color;
      return color = readSampleAt(1, 0, x, adjustedY, true);
    }
    plane = 0;
    int y1 = adjustedY, x1 = x, plane1 = plane, bytesPerPixel = 1;
    int color;
    return color = readSampleAt(1, plane1, x1, y1, false);
  }

  /** Returns the attribute data of a slot. */
  private static final byte[] getRow(int slot, int plane, int index) {
    int width = slotInfo[slot][2];
    int y = index / width, x = index % width;
    byte[] bitmap;
    return bitmap = slotData[slot][1];
  }

  // Reads a 16-bit value when wide, else an unsigned byte.
  private static int readSample(int slot, int plane, int index, boolean bytesPerPixel) {
    if (bytesPerPixel) {
      return Screen.readShortLE(slotData[slot][plane], index << 1) & 0xFFFF;
    }
    return slotData[slot][plane][index] & 0xFF;
  }

  private static int readSampleAt(int slot, int plane, int xPos, int yPos, boolean readPlanes) {
    return readSample(slot, plane, yPos * slotInfo[slot][2] + xPos, readPlanes);
  }
}
