import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet, also used as a font. Modules are palette-indexed images; a frame places modules
 * with x/y offsets and flips; an animation lists frames with durations and offsets. The chunk
 * layout that loadData reads is described in the README ("Sprite chunk"). Flip bits, both in the
 * data and in the flags argument: 1 = horizontal, 2 = vertical; bits 6-7 of frame-module and
 * anim-frame flags are bits 8-9 of the module or frame index.
 */
final class GraphicsUtils {
  static Graphics currentGraphics;
  // character code -> font character index (the frame-module of that character)
  static byte[] charMap;
  // ARGB scratch used while building module images; dropped before loading sprite sets
  static int[] cachedData;
  static byte[] rectBytes = new byte[4];
  // flip bits -> MIDP transform: none, horizontal, vertical, both
  static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

  int     frameCount;       // palette count
  int     moduleCount;
  byte[]  flags;            // per palette: 2 = imageCache built, 4 = alphaCache built
  Image[][] imageCache;     // [palette][module]
  int[][][] alphaCache;     // [palette][module] ARGB; no caller asks for this kind (mode 4)
  // the raw chunk, kept until finishLoad: pixel i of module m is layerLoaded[layerOffsets[m] + i]
  byte[]  layerLoaded;
  int[]   layerOffsets;
  int[][] paletteColors;    // [palette][colour index] ARGB
  int     currentPalette;   // colour palette used by the draws
  int     palette = -1;     // module remap used by the draws, -1 = none
  int[][] moduleRemap;      // [remap][module]
  int     lineHeight;
  byte[]  glyphWidth;       // module widths
  byte[]  glyphInfo;        // module heights; [0] is the font height
  short[] frameModuleStart;
  byte[]  frameModuleCount;
  byte[]  frameModules;
  byte[]  frameModuleFlags;
  byte[]  glyphAdvance;     // frame-module x offsets
  byte[]  frameModuleY;
  short[] frameRectStart;
  byte[]  frameRectCount;
  byte[]  frameRects;       // 4 bytes a rect: x, y signed, w, h unsigned
  short[] animFrameStart;
  byte[]  animFrameCount;
  byte[]  animFrames;
  byte[]  animFrameFlags;
  byte[]  animFrameTime;    // duration in game cycles, 0 = hold
  byte[]  animFrameX;
  byte[]  animFrameY;
  private int pos;

  static void setCurrentGraphics(Graphics g) {
    currentGraphics = g;
  }

  static void fillRect(Graphics g, int x, int y, int w, int h) {
    g.fillRect(x, y, w, h);
  }

  static void drawRect(Graphics g, int x, int y, int w, int h) {
    g.drawRect(x, y, w, h);
  }

  static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }

  static void setClip(Graphics g, int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
  }

  /**
   * Reads the tables; the pixels stay in the chunk until finishLoad. Caches, flags and remaps
   * survive a reload after finishLoad.
   */
  void loadData(byte[] data, int off) {
    layerLoaded = data;
    pos = off;
    frameCount = read(data, 2);
    int n = read(data, 2);
    paletteColors = new int[frameCount][n];
    for (int p = 0; p < frameCount; p++)
      for (int c = 0; c < n; c++)
        paletteColors[p][c] = read(data, 4);
    moduleCount = read(data, 2);
    glyphWidth = bytes(moduleCount);
    glyphInfo = bytes(moduleCount);
    int frames = read(data, 2);
    frameModuleCount = bytes(frames);
    frameRectCount = bytes(frames);
    frameModuleStart = starts(frameModuleCount);
    frameRectStart = starts(frameRectCount);
    n = frameModuleStart[frames] & 0xFFFF;
    frameModules = bytes(n);
    frameModuleFlags = bytes(n);
    glyphAdvance = bytes(n);
    frameModuleY = bytes(n);
    frameRects = bytes((frameRectStart[frames] & 0xFFFF) * 4);
    n = read(data, 2);
    animFrameCount = bytes(n);
    animFrameStart = starts(animFrameCount);
    n = animFrameStart[n] & 0xFFFF;
    animFrames = bytes(n);
    animFrameFlags = bytes(n);
    animFrameTime = bytes(n);
    animFrameX = bytes(n);
    animFrameY = bytes(n);
    layerOffsets = new int[moduleCount];
    for (int m = 0; m < moduleCount; m++) {
      layerOffsets[m] = pos;
      pos += (glyphWidth[m] & 0xFF) * (glyphInfo[m] & 0xFF);
    }
    if (flags == null) {
      flags = new byte[frameCount];
      moduleRemap = new int[frameCount][];
    }
  }

  // little-endian value at pos: u16 (n = 2) or 32 bits (n = 4)
  private int read(byte[] b, int n) {
    int v = n == 2 ? GameEngine.readShortLE(b, pos) & 0xFFFF : GameEngine.readIntLE(b, pos);
    pos += n;
    return v;
  }

  private byte[] bytes(int n) {
    byte[] b = new byte[n];
    System.arraycopy(layerLoaded, pos, b, 0, n);
    pos += n;
    return b;
  }

  // running sums of the counts; one more entry than counts, the last is the total
  private static short[] starts(byte[] counts) {
    short[] s = new short[counts.length + 1];
    for (int i = 0; i < counts.length; i++)
      s[i + 1] = (short)(s[i] + (counts[i] & 0xFF));
    return s;
  }

  /**
   * Builds the images of modules m1..m2 (m2 = -1: to the last) in palette pal. a and b are always
   * -1 at the callers and are not used; every mode builds the Image cache.
   */
  void applyFrame(int pal, int m1, int m2, int a, int b, int mode) {
    if (imageCache == null)
      imageCache = new Image[frameCount][];
    if (imageCache[pal] == null)
      imageCache[pal] = new Image[moduleCount];
    flags[pal] |= 2;
    if (m2 < 0)
      m2 = moduleCount - 1;
    for (int m = m1; m <= m2; m++)
      loadFrame(m, pal, mode);
  }

  /**
   * Builds imageCache[pal][module] from the raw pixels; the caller has allocated the arrays.
   */
  void loadFrame(int module, int pal, int mode) {
    int w = glyphWidth[module] & 0xFF;
    int h = glyphInfo[module] & 0xFF;
    if (w * h == 0)
      return;
    if (cachedData == null || cachedData.length < w * h)
      cachedData = new int[w * h];
    for (int i = 0; i < w * h; i++)
      cachedData[i] = paletteColors[pal][GameEngine.getLayerValue(this, module, i) & 0xFF];
    imageCache[pal][module] = Image.createRGBImage(cachedData, w, h, true);
  }

  void setPalette(int p) {
    currentPalette = p;
  }

  void finishLoad() {
    layerLoaded = null;
  }

  /**
   * moduleRemap[map] becomes the identity with each little-endian u16 (source, replacement) pair
   * of pairs applied.
   */
  void setFrameTable(int map, byte[] pairs) {
    int[] remap = moduleRemap[map] = new int[moduleCount];
    for (int m = 0; m < moduleCount; m++)
      remap[m] = m;
    for (pos = 0; pos < pairs.length;) {
      int src = read(pairs, 2);
      remap[src] = read(pairs, 2);
    }
  }

  void dispose() {
    imageCache = null;
    alphaCache = null;
    finishLoad();
  }

  int getFrameCount(int anim) {
    return animFrameCount[anim] & 0xFF;
  }

  int getFrameDuration(int anim, int af) {
    return animFrameTime[(animFrameStart[anim] & 0xFFFF) + af] & 0xFF;
  }

  void drawFrame(int anim, int af, int x, int y, int flags) {
    walkAnim(currentGraphics, null, anim, af, x, y, flags);
  }

  void drawSequence(int anim, int x, int y, int flags) {
    walkAnim(currentGraphics, null, anim, 0, x, y, flags);
  }

  void drawSprite(int frame, int x, int y, int flags) {
    walk(currentGraphics, null, frame, x, y, flags);
  }

  void paintFrame(Graphics g, int frame, int x, int y, int flags) {
    walk(g, null, frame, x, y, flags);
  }

  void fillFrameCorners(int[] o, int anim, int af, int x, int y, int flags) {
    walkAnim(null, o, anim, af, x, y, flags);
  }

  void fillSequenceCorners(int[] o, int anim, int x, int y, int flags) {
    walkAnim(null, o, anim, 0, x, y, flags);
  }

  void fillSpriteCorners(int[] o, int frame, int x, int y, int flags) {
    walk(null, o, frame, x, y, flags);
  }

  private int frameOf(int af) {
    return animFrames[af] & 0xFF | (animFrameFlags[af] & 0xC0) << 2;
  }

  // anim-frame af of anim: its frame, moved by its offset (mirrored with the flags) and flipped
  private void walkAnim(Graphics g, int[] box, int anim, int af, int x, int y, int flags) {
    int i = (animFrameStart[anim] & 0xFFFF) + af;
    walk(g, box, frameOf(i), x + ((flags & 1) != 0 ? -animFrameX[i] : animFrameX[i]),
        y + ((flags & 2) != 0 ? -animFrameY[i] : animFrameY[i]), flags ^ (animFrameFlags[i] & 3));
  }

  /**
   * Draws the frame on g, or, when box is given, puts its bounds there as x1, y1, x2, y2 (x2 and
   * y2 exclusive; an empty frame gives x, y, x, y).
   */
  private void walk(Graphics g, int[] box, int frame, int x, int y, int flags) {
    int first = frameModuleStart[frame] & 0xFFFF;
    int end = first + (frameModuleCount[frame] & 0xFF);
    if (box != null) {
      box[0] = box[2] = x;
      box[1] = box[3] = y;
    }
    for (int i = first; i < end; i++) {
      int m = frameModules[i] & 0xFF | (frameModuleFlags[i] & 0xC0) << 2;
      if (palette > -1 && moduleRemap[palette] != null)
        m = moduleRemap[palette][m];
      int w = glyphWidth[m] & 0xFF;
      int h = glyphInfo[m] & 0xFF;
      int px = (flags & 1) != 0 ? x - glyphAdvance[i] - w : x + glyphAdvance[i];
      int py = (flags & 2) != 0 ? y - frameModuleY[i] - h : y + frameModuleY[i];
      if (box != null) {
        if (i == first || px < box[0]) box[0] = px;
        if (i == first || py < box[1]) box[1] = py;
        if (i == first || px + w > box[2]) box[2] = px + w;
        if (i == first || py + h > box[3]) box[3] = py + h;
      } else if (imageCache != null && imageCache[currentPalette] != null && imageCache[currentPalette][m] != null) {
        DeviceCanvas.drawImageRegion(g, imageCache[currentPalette][m], 0, 0, w, h, TRANSFORMS[(flags ^ frameModuleFlags[i]) & 3], px, py, 0);
      }
    }
  }

  int getFrameValue(int frame) {
    return frameRectCount[frame] & 0xFF;
  }

  int getAnimValue(int anim, int af) {
    return getFrameValue(frameOf((animFrameStart[anim] & 0xFFFF) + af));
  }

  /**
   * The 4 bytes of rect r of the frame, in a buffer that the next call overwrites.
   */
  byte[] getFrameRectBytes(int frame, int r) {
    System.arraycopy(frameRects, ((frameRectStart[frame] & 0xFFFF) + r) * 4, rectBytes, 0, 4);
    return rectBytes;
  }

  /**
   * Rect r of the frame shown at anim-frame af as x, y, w, h, moved by the anim-frame offset;
   * with flip, mirrored by the anim-frame's own flip bits.
   */
  void getAnimFrameRect(int anim, int af, int r, boolean flip, int[] out) {
    int i = (animFrameStart[anim] & 0xFFFF) + af;
    byte[] b = getFrameRectBytes(frameOf(i), r);
    int f = flip ? animFrameFlags[i] : 0;
    out[2] = b[2] & 0xFF;
    out[3] = b[3] & 0xFF;
    out[0] = animFrameX[i] + ((f & 1) != 0 ? -b[0] - out[2] : b[0]);
    out[1] = animFrameY[i] + ((f & 2) != 0 ? -b[1] - out[3] : b[1]);
  }
}
