/*
 * Applies full-screen colour effects on a J2ME canvas, working on 16-bit ARGB 4444 pixels whose
 * alpha, red, green and blue nibbles sit in bits 12-15, 8-11, 4-7 and 0-3. Each effect has a
 * number from 0 to 16. Its on/off state is a bit in flags, its settings are a row of effectParams,
 * and bits 0 to 4 are mirrored in activeFlags. initEffects must run first to allocate those rows
 * and the offscreen image. setFlag and the configure methods start effects, tick advances the
 * fades of effects 0 and 1 and redirects screenGraphics to the offscreen image while anything is
 * active, and the draw methods render the result.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageEffects extends GameCanvas
  implements Runnable
{
  /**
   * tick points this at the offscreen graphics whenever an effect is active and effectsEnabled
   * holds, so drawing through it lands in the offscreen image.
   */
  public static Graphics screenGraphics = null;

  private static Graphics offscreenGraphics = null;

  /**
   * Shared back buffer; initEffects reuses it and bufferGraphics as the offscreen target when
   * GameConfig.sharedBackBuffer or effectsOnBackBuffer is set, instead of creating a new image.
   */
  private static Image bufferImage = null;

  private static Graphics bufferGraphics = null;

  /**
   * True only when effects are supported and at least one of the listed effects is switched on; it
   * gates creation of the offscreen image and the offscreen fallback in drawIntPixelsByMode.
   */
  static final boolean effectsEnabled = (GameConfig.effectsSupported) && ((GameConfig.effect0Enabled) || (GameConfig.effect1Enabled) || (GameConfig.effect2Enabled) || (GameConfig.effect3Enabled) || (GameConfig.effect4Enabled) || (GameConfig.effect11Enabled) || (GameConfig.effect5Enabled) || (GameConfig.effect6Enabled));

  private static boolean initialized = false;

  /**
   * Bit i is set while effect i is on; setFlag and clearFlag maintain it and isFlagSet reads it.
   */
  private static int flags = 0;
  /**
   * One parameter row per effect number, allocated by initEffects only for effects enabled in
   * GameConfig; rows for other numbers stay null, so setParam or getParam on them throw.
   */
  private static int[][] effectParams = (int[][])null;
  /**
   * Set true by fadePixels, drawTintedPixels, and by drawFadedPixels when its fill is not fully
   * opaque.
   */
  static boolean alphaBlended;
  /**
   * Image the effects render into: either the shared back buffer or an image of the clip size,
   * created by initEffects.
   */
  private static Image offscreenImage = null;

  private static Graphics offscreenGraphics2 = null;

  /**
   * Used as the pixel source by drawIntPixelsByMode; setExternalImage ignores the call unless
   * GameConfig.useExternalImage is set.
   */
  private static Image externalImage = null;

  private static int activeFlags = 0;

  /**
   * Set by markPending while effect 1 is still counting down its delay; any nonzero value makes
   * hasActiveEffects true.
   */
  private static int pendingFlag = 0;

  /**
   * Turns true in tick once effect 1's delay has run out; clearing effect 1 resets it.
   */
  private static boolean ready = false;

  /**
   * Effect region; initEffects sets it to the full screen and setRegion replaces it, swapping axes
   * on a rotated screen.
   */
  private static int clipX;

  private static int clipY;

  private static int clipWidth;

  private static int clipHeight;

  /**
   * Sum of every delta passed to tick since initEffects; it drives the pulse in lerpPixel.
   */
  private static int elapsedTime;

  /**
   * Pixels picked by the thresholds in effectParams[11] are blurred into target, and the scaled
   * blur is then added back onto source. source is read from offset onward in rows of width, while
   * target is a width*height scratch area written from index 0 that holds the final opaque result.
   * The spreads set the blur length and glow sets the strength.
   */
  private static final void blendPixels(short[] source, short[] target, int horizontalSpread, int verticalSpread, int glow, int width, int height, int offset)
  {
    // Each threshold takes the top nibble of its parameter byte and moves it to that channel's
    // position; the defaults 172, 104 and 2 give 0xA00, 0x60 and 0.
    int thresholdRed = (effectParams[11][0] & 0xF0) << 4;
    int thresholdGreen = effectParams[11][1] & 0xF0;
    int thresholdBlue = (effectParams[11][2] & 0xF0) >> 4;
    // Weights are in eighths: each step keeps weight/8 of the running value and takes the rest
    // from the new pixel. A spread of 64 gives weight 4, an even mix, and a spread of 128 gives 8,
    // which keeps the running value unchanged.
    int horizontalWeight = horizontalSpread >> 4;
    int verticalWeight = verticalSpread >> 4;
    // Running blur values: red and blue share one int, green has its own.
    int redBlue = 0; int green = 0;

    // Horizontal pass; mode 0 drops pixels above the thresholds, mode 1 those below them.
    if (effectParams[11][3] == 0)
    {
      for (int row = 0; row < height; row++)
      {
        int rowStart = row * width;
        int sourceStart = rowStart + offset;

        // Right-to-left pass reading the source row; pixels that pass all three tests become
        // black, so they add nothing to the blur.
        for (int x = width - 1; x >= 0; x--) {
          short pixel = source[sourceStart + x];
          int pixelRedBlue = pixel & 0xF0F;
          int pixelGreen = pixel & 0xF0;

          if ((pixelRedBlue > thresholdRed) && (pixelGreen > thresholdGreen) && ((pixel & 0xF) > thresholdBlue)) {
            pixelRedBlue = 0; pixelGreen = 0;
          }
          // Red and blue are smeared together in one int; after the sum, the 0xF0F mask keeps only
          // the red and blue nibble positions.
          redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * horizontalWeight >> 3) & 0xF0F;
          green = pixelGreen + ((green - pixelGreen) * horizontalWeight >> 3) & 0xF0;
          target[rowStart + x] = ((short)(redBlue | green));
        }

        // Left-to-right pass over what was just written, so each pixel is smeared in both
        // directions; the running values carry on from the end of the first pass.
        for (int x = 0; x < width; x++) {
          short pixel = target[rowStart + x];
          int pixelRedBlue = pixel & 0xF0F;
          int pixelGreen = pixel & 0xF0;
          redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * horizontalWeight >> 3) & 0xF0F;
          green = pixelGreen + ((green - pixelGreen) * horizontalWeight >> 3) & 0xF0;
          target[rowStart + x] = ((short)(redBlue | green));
        }
      }
    }
    else if (effectParams[11][3] == 1)
    {
      for (int row = 0; row < height; row++)
      {
        int rowStart = row * width;
        int sourceStart = rowStart + offset;

        for (int x = width - 1; x >= 0; x--) {
          short pixel = source[sourceStart + x];
          int pixelRedBlue = pixel & 0xF0F;
          int pixelGreen = pixel & 0xF0;

          if ((pixelRedBlue < thresholdRed) && (pixelGreen < thresholdGreen) && ((pixel & 0xF) < thresholdBlue)) {
            pixelRedBlue = 0; pixelGreen = 0;
          }
          redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * horizontalWeight >> 3) & 0xF0F;
          green = pixelGreen + ((green - pixelGreen) * horizontalWeight >> 3) & 0xF0;
          target[rowStart + x] = ((short)(redBlue | green));
        }

        for (int x = 0; x < width; x++) {
          short pixel = target[rowStart + x];
          int pixelRedBlue = pixel & 0xF0F;
          int pixelGreen = pixel & 0xF0;
          redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * horizontalWeight >> 3) & 0xF0F;
          green = pixelGreen + ((green - pixelGreen) * horizontalWeight >> 3) & 0xF0;
          target[rowStart + x] = ((short)(redBlue | green));
        }
      }
    } else {
      // Any other mode leaves target untouched and skips the vertical pass and the final add.
      return;
    }

    // Vertical pass: down each column, then back up.
    for (int column = 0; column < width; column++)
    {
      // index walks down the column in steps of width; after height steps it sits one row past the
      // end.
      int index = column;

      for (int remaining = height - 1; remaining >= 0; remaining--) {
        short pixel = target[index];
        int pixelRedBlue = pixel & 0xF0F;
        int pixelGreen = pixel & 0xF0;
        redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * verticalWeight >> 3) & 0xF0F;
        green = pixelGreen + ((green - pixelGreen) * verticalWeight >> 3) & 0xF0;
        target[index] = ((short)(redBlue | green));
        index += width;
      }

      // Step back to the column's last row to run the same filter upwards.
      int back = index - width;

      for (int y = 0; y < height; y++) {
        short pixel = target[back];
        int pixelRedBlue = pixel & 0xF0F;
        int pixelGreen = pixel & 0xF0;
        redBlue = pixelRedBlue + ((redBlue - pixelRedBlue) * verticalWeight >> 3) & 0xF0F;
        green = pixelGreen + ((green - pixelGreen) * verticalWeight >> 3) & 0xF0;
        target[back] = ((short)(redBlue | green));
        back -= width;
      }
    }

    // Strength grows with the square of glow. With the default shift of 3, glow 16 gives 32 and
    // glow 45 gives 253, so a full blurred nibble of 15 adds 1 or 14 to the original channel.
    int intensity = glow * glow >> effectParams[11][14];

    // Adds the scaled blur onto the original pixels, clamping each channel.
    for (int row = 0; row < height; row++) {
      int rowStart = row * width;
      int sourceStart = rowStart + offset;
      for (int x = width - 1; x >= 0; x--) {
        short blurred = target[(rowStart + x)];
        short original = source[(sourceStart + x)];
        // Each blurred nibble is scaled by intensity/256 and moved back to its channel position
        // before the add.
        int red = (blurred >> 8 & 0xF) * intensity >> 8 << 8;
        int greenPart = (blurred >> 4 & 0xF) * intensity >> 8 << 4;
        int blue = (blurred & 0xF) * intensity >> 8;
        int originalRed = original & 0xF00;
        int originalGreen = original & 0xF0;
        int originalBlue = original & 0xF;
        // The caps are full nibbles in place: 3840 is 0xF00 and 240 is 0xF0.
        if ((red += originalRed) > 3840) red = 3840;
        if ((greenPart += originalGreen) > 240) greenPart = 240;
        if ((blue += originalBlue) > 15) blue = 15;
        // 61440 sets the alpha nibble to 0xF, so every output pixel is opaque.
        target[(rowStart + x)] = ((short)(61440 | red | greenPart | blue));
      }
    }
  }

  /**
   * Copies the first count pixels of source into target with new alpha, walking from the end; each
   * element is read before it is written, so target may be source. With scaleAlpha the existing
   * alpha nibble is scaled by alpha/256. Otherwise the top nibble of alpha replaces it, and with
   * dropKeyColor key-coloured pixels become 0.
   */
  private static final short[] fadePixels(short[] source, short[] target, int count, int alpha, boolean dropKeyColor, boolean scaleAlpha)
  {
    int level = alpha < 0 ? 0 : alpha > 255 ? 255 : alpha;
    level &= 255;
    int alphaBits;
    if (scaleAlpha) {
      while (count > 0) {
        count--;
        // Example: alpha nibble 15 at level 128 gives 15*128>>8 = 7.
        int scaled = (source[count] >> 12 & 0xF) * level >> 8 & 0xF;
        alphaBits = scaled << 12;
        target[count] = ((short)(source[count] & 0xFFF | alphaBits));
      }
    }
    else if (dropKeyColor) {
      // The top nibble of level moves into the alpha position: level 200 (0xC8) gives 0xC000.
      alphaBits = level << 8 & 0xF000;
      while (count > 0) {
        count--;

        // The key colour 0xF0F becomes fully transparent.
        if ((source[count] & 0xFFF) != 3855) {
          target[count] = ((short)(source[count] & 0xFFF | alphaBits));
        } else target[count] = 0;
      }

    }
    else
    {
      alphaBits = level << 8 & 0xF000;
      while (count > 0) {
        count--;
        target[count] = ((short)(source[count] & 0xFFF | alphaBits));
      }
    }
    alphaBlended = true;

    return target;
  }

  /**
   * The array returned by remapPixels becomes the source for fadePixels, which writes into the
   * same target.
   */
  private static final short[] fadeEncodedPixels(byte[] encoded, short[] buffer, short[] target, int count, int alpha, boolean dropKeyColor, boolean scaleAlpha)
  {
    return fadePixels(remapPixels(encoded, buffer, target), target, count, alpha, dropKeyColor, scaleAlpha);
  }

  /**
   * Overwrites the alpha nibble of the first count pixels in place. alpha is not clamped, so only
   * its bits 4 to 7 count and 256 gives 0. Unlike fadePixels, alphaBlended is left unchanged.
   */
  private static final void setPixelAlpha(short[] pixels, int alpha, int count)
  {
    int alphaBits = alpha << 8 & 0xF000;
    for (int index = count - 1; index >= 0; index--)
      pixels[index] = ((short)(alphaBits | pixels[index] & 0xFFF));
  }

  /**
   * Fills target, width*height in row-major order, with the tint colour. Each pixel's alpha
   * depends on how close its column is to the centre of the vertical band described by
   * effectParams[10]. Only band pixels that are neither transparent nor black in source get any
   * alpha. Returns null when effect 10 is disabled.
   */
  private static final short[] drawTintedPixels(Graphics g, short[] source, short[] target, int x, int y, int width, int height, int anchor, boolean keepAlpha)
  {
    if (GameConfig.effect10Enabled)
    {
      int bandStart = effectParams[10][1];
      int bandWidth = effectParams[10][2];
      // The mask drops the top byte, so the first term of tint is always zero and the tint carries
      // no alpha; the default 0xFFFFFF gives 0xFFF.
      int color = effectParams[10][3] & 0xFFFFFF;

      int tint = (color & 0xFF000000) >> 16 & 0xF000 | (color & 0xFF0000) >> 12 & 0xF00 | (color & 0xFF00) >> 8 & 0xF0 | (color & 0xFF) >> 4 & 0xF;

      drawNothingGraphics(g, source, 0, width, x, y, width, height, true);

      // Alpha peaks at the centre of the band and falls off towards its edges.
      if (!keepAlpha) {
        for (int row = 0; row < height; row++)
          for (int column = 0; column < width; column++)
          {
            int bandAlpha = 0;
            // The band is open at both ends, so a bandWidth below 2 contains no column and the
            // halved width used as divisor is never zero here.
            if ((column > bandStart) && (column < bandStart + bandWidth) && ((source[(row * width + column)] & 0xF000) != 0) && ((source[(row * width + column)] & 0xFFF) != 0))
            {
              // Example with the defaults start 0 and width 40: centre 20 and half 20; column 20
              // gets 255, column 10 gets 255-(10<<8)/20 = 127, column 1 gets 255-243 = 12.
              bandAlpha = 255 - ((column - (bandStart + (bandWidth >> 1)) < 0 ? -(column - (bandStart + (bandWidth >> 1))) : column - (bandStart + (bandWidth >> 1))) << 8) / (bandWidth >> 1);
            }

            // Only the top nibble of bandAlpha survives, so 127 becomes alpha 7.
            target[(column + row * width)] = ((short)(bandAlpha << 8 & 0xF000 | tint));
          }
      }
      else {
        for (int row = 0; row < height; row++)
          for (int column = 0; column < width; column++)
          {
            int bandAlpha = 0;
            if ((column > bandStart) && (column < bandStart + bandWidth) && ((source[(row * width + column)] & 0xF000) != 0) && ((source[(row * width + column)] & 0xFFF) != 0))
            {
              bandAlpha = 255 - ((column - (bandStart + (bandWidth >> 1)) < 0 ? -(column - (bandStart + (bandWidth >> 1))) : column - (bandStart + (bandWidth >> 1))) << 8) / (bandWidth >> 1);
            }

            // Multiplies the source alpha nibble by bandAlpha/256: nibble 15 at the band centre
            // gives 15*255>>8 = 14.
            int sourceAlpha = source[(row * width + column)] >> 12 & 0xF;
            target[(column + row * width)] = ((short)((sourceAlpha * bandAlpha >> 8 << 12 & 0xF000) | tint));
          }
      }

      alphaBlended = true;

      return target;
    }

    return null;
  }

  private static final short[] drawTintedEncodedPixels(Graphics g, byte[] encoded, short[] buffer, short[] target, int x, int y, int width, int height, int anchor, boolean keepAlpha)
  {
    return drawTintedPixels(g, remapPixels(encoded, buffer, target), target, x, y, width, height, anchor, keepAlpha);
  }

  /**
   * Walking from the end, it replaces pixels whose alpha nibble is 8 or more with the low 16 bits
   * of color and copies the rest. Returns null when effect 14 is disabled.
   */
  private static final short[] drawFadedPixels(Graphics g, short[] source, short[] target, int count, int color, boolean dropKeyColor, boolean scaleAlpha)
  {
    if (GameConfig.effect14Enabled)
    {
      short fill = (short)color;
      while (count > 0) {
        // The short is sign-extended to int, so this mask is nonzero exactly when bit 15 is set,
        // that is for alpha nibbles 8 to 15.
        count--; if ((source[count] & 0xFF000000) != 0) {
          target[count] = fill;
        }
        else {
          target[count] = source[count];
        }
      }

      // 61440 is an alpha nibble of 0xF; a fill below full alpha marks the output as blended.
      if ((fill & 0xF000) != 61440)
      {
        alphaBlended = true;
      }

      return target;
    }

    return null;
  }

  private static final short[] drawFadedEncodedPixels(Graphics g, byte[] encoded, short[] buffer, short[] target, int count, int color, boolean dropKeyColor, boolean scaleAlpha)
  {
    return drawFadedPixels(g, remapPixels(encoded, buffer, target), target, count, color, dropKeyColor, scaleAlpha);
  }

  /**
   * Blends from towards to by a weight taken from the cosine of an angle that grows with
   * elapsedTime times speed, so repeated calls across ticks move the result back and forth. A
   * weight of zero returns from unchanged. Each channel is computed on its own and masked to 4
   * bits, so it cannot spill into its neighbour.
   */
  static final short lerpPixel(int speed, short from, short to)
  {
    int weight = cosine(fixedMul(elapsedTime * 360, speed) >> 10);

    // The absolute value keeps the weight non-negative, so each channel moves towards to rather
    // than away from it.
    if (weight < 0) {
      weight = -weight;
    }
    int alpha = from >> 12 & 0xF;
    int red = from >> 8 & 0xF;
    int green = from >> 4 & 0xF;
    int blue = from & 0xF;

    return (short)((alpha + fromFixedRounded(((to >> 12 & 0xF) - alpha) * weight) & 0xF) << 12 | (red + fromFixedRounded(((to >> 8 & 0xF) - red) * weight) & 0xF) << 8 | (green + fromFixedRounded(((to >> 4 & 0xF) - green) * weight) & 0xF) << 4 | blue + fromFixedRounded(((to & 0xF) - blue) * weight) & 0xF);
  }

  /**
   * Keeps the alpha and red nibbles and copies red into green and blue, so 0xF5A3 becomes 0xF555.
   */
  static final short toGrayPixel(short pixel)
  {
    int red = (pixel & 0xF00) >> 8 & 0xF;

    return (short)((pixel & 0xFF00) | red << 4 | red);
  }

  /**
   * Fetches a width by height region at x, y into pixels, from offset with rows scanLength apart.
   * The first available source is used: the external image, then the sprite pixel source, then the
   * offscreen image. With none of these, pixels is left as it was.
   */
  private static final void drawIntPixelsByMode(int[] pixels, int offset, int scanLength, int x, int y, int width, int height)
  {
    if ((GameConfig.useExternalImage) && (externalImage != null))
    {
      getMaskedRgb(externalImage, pixels, offset, scanLength, x, y, width, height);
    }
    else if ((GameConfig.useSpriteSource) && (Sprite.pixelSource != null))
      Sprite.copyPixels(Sprite.pixelSource, Sprite.sourceWidth, Sprite.sourceHeight, pixels, offset, scanLength, x, y, width, height);
    else if (effectsEnabled)
      getMaskedRgb(offscreenImage, pixels, offset, scanLength, x, y, width, height);
  }

  private static final void drawNothingShort(short[] pixels, int offset, int scanLength, int x, int y, int width, int height)
  {
  }

  /**
   * On a rotated screen the pixels go through the transforming draw; otherwise they are drawn as
   * given.
   */
  private static final void drawIntPixels(Graphics g, int[] pixels, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha)
  {
    if (GameConfig.rotatedScreen)
      drawRgbImageTransformed(g, pixels, offset, scanLength, x, y, width, height, processAlpha, true, 0, -1, false);
    else
      drawRgbImage(g, pixels, offset, scanLength, x, y, width, height, processAlpha);
  }

  private static final void drawNothingGraphics(Graphics g, short[] pixels, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha)
  {
  }

  /**
   * Must run before any method that touches effectParams or the offscreen image. It resets flags,
   * the timer and the region to the whole screen, and gives each effect enabled in GameConfig a
   * parameter row with resetEffect defaults. On a rotated screen the new offscreen image has width
   * and height swapped, and the swap also stays in clipWidth and clipHeight.
   */
  static final void initEffects()
  {
    flags = 0;
    elapsedTime = 0;
    clipX = (clipY = 0);
    clipWidth = getScreenWidth();
    clipHeight = getScreenHeight();

    // Seventeen rows, one per effect number 0 to 16; each row's length is the number of parameters
    // that effect uses.
    effectParams = new int[17][];
    if (GameConfig.effect0Enabled)
    {
      effectParams[0] = new int[5];
      resetEffect(0);
    }
    if (GameConfig.effect1Enabled)
    {
      effectParams[1] = new int[6];
      resetEffect(1);
    }
    if (GameConfig.effect9Enabled)
    {
      effectParams[9] = new int[3];
      resetEffect(9);
    }
    if (GameConfig.effect10Enabled)
    {
      effectParams[10] = new int[6];
      resetEffect(10);
    }
    if (GameConfig.effect11Enabled)
    {
      effectParams[11] = new int[20];
      resetEffect(11);
    }
    if (GameConfig.effect12Enabled)
    {
      effectParams[12] = new int[2];
      resetEffect(12);
    }

    if (GameConfig.effect13Enabled)
    {
      effectParams[13] = new int[5];
      resetEffect(13);
    }
    if (GameConfig.effect16Enabled)
    {
      effectParams[16] = new int[1];
      resetEffect(16);
    }
    if (GameConfig.effect14Enabled)
    {
      effectParams[14] = new int[1];
      resetEffect(14);
    }
    if (GameConfig.effect15Enabled)
    {
      effectParams[15] = new int[7];
      resetEffect(15);
    }

    if (GameConfig.effect5Enabled)
    {
      effectParams[5] = new int[1];
      resetEffect(5);
    }
    if (GameConfig.effect6Enabled)
    {
      effectParams[6] = new int[1];
      resetEffect(6);
    }
    if (GameConfig.effect7Enabled)
    {
      effectParams[7] = new int[2];
      resetEffect(7);
    }
    if (GameConfig.effect8Enabled)
    {
      effectParams[8] = new int[2];
      resetEffect(8);
    }

    if (effectsEnabled)
    {
      if ((GameConfig.sharedBackBuffer) || (GameConfig.effectsOnBackBuffer)) {
        offscreenImage = bufferImage;
        offscreenGraphics2 = bufferGraphics;
      }
      else {
        if (GameConfig.rotatedScreen) {
          int swap = clipWidth;
          clipWidth = clipHeight;
          clipHeight = swap;
        }
        offscreenImage = Image.createImage(clipWidth, clipHeight);
        offscreenGraphics2 = offscreenImage.getGraphics();
      }
    }
    activeFlags = 0;
    initialized = true;
  }

  /**
   * Writes an effect's default parameters. An effect disabled in GameConfig, or a number without a
   * case, is left alone, which also avoids touching its null row.
   */
  static final void resetEffect(int effect)
  {
    switch (effect)
    {
    case 0:
      // 250 is the fade rate per unit of delta in tick, on the same <<10 scale as the levels:
      // going from 0 to the maximum 128<<10 = 131072 takes about 524 units of delta.
      if (GameConfig.effect0Enabled) effectParams[0][4] = 250;
      break;
    case 1:
      if (GameConfig.effect1Enabled) effectParams[1][3] = 250;
      break;
    case 5:
      if (GameConfig.effect5Enabled) effectParams[5][0] = 255;
      break;
    case 6:
      if (GameConfig.effect6Enabled) effectParams[6][0] = 255;
      break;
    case 7:
      if (GameConfig.effect7Enabled) { effectParams[7][0] = 255; effectParams[7][1] = 0;
      }
      break;
    case 8:
      if (GameConfig.effect8Enabled) effectParams[8][0] = 255;
      break;
    case 9:
      if (GameConfig.effect9Enabled) { effectParams[9][1] = -1; effectParams[9][0] = -1; effectParams[9][2] = 0;
      }
      break;
    case 10:
      if (GameConfig.effect10Enabled)
      {
        effectParams[10][1] = 0;
        effectParams[10][2] = 40;
        // 16777215 is 0xFFFFFF, a white tint for drawTintedPixels; a width of 40 from column 0
        // centres the band on column 20.
        effectParams[10][3] = 16777215;
        effectParams[10][4] = 0;
        effectParams[10][5] = 8;
        effectParams[10][0] = -1;
      }break;
    case 11:
      if (GameConfig.effect11Enabled)
      {
        // Thresholds and mode read by blendPixels; index 14 is the shift applied to glow squared
        // there.
        effectParams[11][0] = 172;
        effectParams[11][1] = 104;
        effectParams[11][2] = 2;
        effectParams[11][3] = 0;
        effectParams[11][4] = 0;
        effectParams[11][5] = 0;
        effectParams[11][6] = toFixedPoint(1); effectParams[11][7] = toFixedPoint(2);
        effectParams[11][8] = 4;
        effectParams[11][9] = 4; effectParams[11][10] = 16; effectParams[11][11] = 112; effectParams[11][12] = 64; effectParams[11][13] = 72; effectParams[11][14] = 3;
      }
      break;
    case 12:
      if (GameConfig.effect12Enabled) { effectParams[12][1] = 255; effectParams[12][0] = -1;
      }
      break;
    case 13:
      if (GameConfig.effect13Enabled)
      {
        effectParams[13][1] = 100;
        effectParams[13][2] = -1;
        effectParams[13][0] = -1;
        effectParams[13][3] = 100;
        effectParams[13][4] = 100;
      }
      break;
    case 14:
      if (GameConfig.effect14Enabled) effectParams[14][0] = -16777216; break;
    case 15:
      if (GameConfig.effect15Enabled) { effectParams[15][0] = 0; effectParams[15][1] = -1; effectParams[15][2] = -1; effectParams[15][3] = -1; effectParams[15][4] = -1; effectParams[15][5] = -1; effectParams[15][6] = -1; } break;
    case 16:
      if (GameConfig.effect16Enabled) effectParams[16][0] = 0; break;
    default:
      break;
    }
  }

  /**
   * Resets the effects in mask 0x1F7E0, numbers 5 to 10 and 12 to 16, the same set getFlagMask and
   * clearMaskedFlags use; 0 to 4 and 11 keep their current parameters.
   */
  static final void resetActiveEffects()
  {
    for (int i = 0; i < 17; i++)
      if ((0x1F7E0 & 1 << i) != 0)
        resetEffect(i);
  }

  /**
   * Needs effectParams to exist, so it may only follow initEffects, which must run again before
   * effects are used. flags and activeFlags are left as they are.
   */
  static final void releaseEffects()
  {
    offscreenImage = null;
    offscreenGraphics2 = null;

    for (int i = 0; i < 17; i++)
    {
      effectParams[i] = null;
    }effectParams = (int[][])null;

    initialized = false;
  }

  static final boolean isInitialized()
  {
    return initialized;
  }

  static final boolean isReady() {
    return ready;
  }

  static final Graphics getOffscreenGraphics() {
    return offscreenGraphics2;
  }

  static final Image getOffscreenImage() {
    return offscreenImage;
  }

  static final void markPending() {
    pendingFlag = 1;
  }

  static final void enableEffect(int effect)
  {
    // effect is a shift count, and Java uses only its low five bits, so numbers of 32 or more
    // wrap.
    activeFlags |= 1 << effect;
  }

  static final void disableEffect(int effect) {
    // XOR with all ones is the complement, so only this effect's bit is cleared.
    activeFlags &= (1 << effect ^ 0xFFFFFFFF);
  }

  static final void clearActiveEffects() {
    activeFlags = 0;
  }

  static final boolean hasActiveEffects() {
    return (pendingFlag != 0) || (activeFlags != 0);
  }

  static final void setExternalImage(Image image) {
    if (GameConfig.useExternalImage)
      externalImage = image;
  }

  /**
   * Turns an effect on without restoring its default parameters.
   */
  static final void enableFlag(int effect)
  {
    setFlag(effect, false);
  }

  /**
   * Turns an effect on, and with reset restores its defaults. Effects in mask 0x9FF (0 to 8 and
   * 11) need a pixel source. When effects are disabled and no external image or sprite source is
   * configured, all of those bits are cleared again, including ones set earlier. Effects 0 to 4
   * are still recorded in activeFlags.
   */
  static final void setFlag(int effect, boolean reset)
  {
    flags |= 1 << effect;
    if ((!effectsEnabled) && (!GameConfig.useExternalImage) && (!GameConfig.useSpriteSource) && ((0x9FF & 1 << effect) != 0)) {
      flags &= ~0x9FF;
    }
    if ((0x1F & 1 << effect) != 0) {
      enableEffect(effect);
    }

    if (effect == 14 && !GameConfig.effect14Enabled || effect == 13 && !GameConfig.effect13Enabled || effect == 12 && !GameConfig.effect12Enabled
        || effect == 9 && !GameConfig.effect9Enabled || effect == 10 && !GameConfig.effect10Enabled || effect == 5 && !GameConfig.effect5Enabled
        || effect == 6 && !GameConfig.effect6Enabled || effect == 7 && !GameConfig.effect7Enabled || effect == 8 && !GameConfig.effect8Enabled
        || effect != 15 || !GameConfig.effect15Enabled) {}

    if (reset) {
      resetEffect(effect);
    }
  }

  static final void disableFlag(int effect)
  {
    clearFlag(effect, false);
  }

  /**
   * Turns an effect off, and with reset restores its defaults. Effect 0 is not cleared while its
   * fade state is not 3. Clearing effect 1 also resets ready.
   */
  static final void clearFlag(int effect, boolean reset)
  {
    if ((!GameConfig.effect0Enabled) || (effect != 0) || (effectParams[0][3] == 3))
    {
      flags &= (1 << effect ^ 0xFFFFFFFF);
      if ((0x1F & 1 << effect) != 0) disableEffect(effect);

      if ((GameConfig.effect1Enabled) && (effect == 1))
        ready = false;
    }
    else
    {
      // Effect 0 is not cut off; it is switched to fading out instead.
      if (effectParams[0][3] < 2)
      {
        // A rising or reached fade becomes falling; tick clears the flag once the level reaches
        // zero.
        effectParams[0][3] = 2;
      }

    }

    if (reset)
      resetEffect(effect);
  }

  static final boolean isFlagSet(int effect)
  {
    return (flags & 1 << effect) != 0;
  }

  static final void clearAllFlags() {
    flags = 0;
  }

  /**
   * Only the bits of effects 5 to 10 and 12 to 16.
   */
  static final int getFlagMask() {
    return flags & 0x1F7E0;
  }

  static final void clearMaskedFlags()
  {
    flags &= ~0x1F7E0;
  }

  /**
   * No checks: effect must have a row from initEffects and index must lie within that row.
   */
  static final void setParam(int effect, int index, int value) {
    effectParams[effect][index] = value;
  }

  static final int getParam(int effect, int index) {
    return effectParams[effect][index];
  }

  /**
   * Advances effects 0 and 1 by delta, then adds delta to elapsedTime. Each keeps a <<10 level
   * that moves by rate*delta towards its target in state 0, or towards zero in state 2, and is
   * clamped at the end point. Effect 0 stays on after reaching its target and turns off only after
   * fading to zero; effect 1 turns itself off at either end.
   */
  static final void tick(int delta)
  {
    // Fade states: 0 rising, 1 reached, 2 falling, 3 finished.
    if ((GameConfig.effect0Enabled) && (isFlagSet(0)))
    {
      // Effect 0 uses [1] target, [2] level, [3] state and [4] rate.
      int level = effectParams[0][2];
      if (effectParams[0][3] == 0) {
        if (level < effectParams[0][1]) {
          // Example: level 0, target 131072, rate 250 and delta 16 rise by 4000 per call, and the
          // 33rd call clamps the level and marks it reached.
          int next = level + effectParams[0][4] * delta;
          if (next >= effectParams[0][1])
          {
            next = effectParams[0][1];
            effectParams[0][3] = 1;
          }
          effectParams[0][2] = next;
        }
      } else if ((effectParams[0][3] == 2) &&
        (level >= 0)) {
        int next = level - effectParams[0][4] * delta;
        if (next <= 0) {
          next = 0;
          effectParams[0][3] = 3;
          // State 3 is set first so that clearFlag really removes the flag instead of switching
          // back to falling.
          disableFlag(0);
        }
        effectParams[0][2] = next;
      }

    }

    if ((GameConfig.effect1Enabled) && (isFlagSet(1)))
    {
      // Effect 1 uses [0] target, [1] level, [2] state, [3] rate and [5] delay. A positive delay
      // counts down by one per call regardless of delta; a negative one never changes, so ready
      // stays false.
      if (effectParams[1][5] != 0) {
        if (effectParams[1][5] > 0) effectParams[1][5] -= 1;
        ready = false;
        markPending();
      }
      else {
        ready = true;
      }

      int level = effectParams[1][1];
      if (effectParams[1][2] == 0) {
        if (level < effectParams[1][0]) {
          int next = level + effectParams[1][3] * delta;
          if (next >= effectParams[1][0])
          {
            next = effectParams[1][0];
            effectParams[1][2] = 1;
            disableFlag(1);
          }
          effectParams[1][1] = next;
        }
      } else if ((effectParams[1][2] == 2) &&
        (level >= 0)) {
        int next = level - effectParams[1][3] * delta;
        if (next <= 0) {
          next = 0;
          effectParams[1][2] = 3;
          disableFlag(1);
        }
        effectParams[1][1] = next;
      }

    }

    // While anything is active, both graphics fields point at the offscreen image, so drawing
    // during the frame goes there.
    if ((hasActiveEffects()) && (effectsEnabled))
      screenGraphics = (offscreenGraphics = offscreenGraphics2);
    elapsedTime += delta;
  }

  /**
   * Sets the region for effects 0 and 1 and does nothing if both are disabled. On a rotated screen
   * the rectangle is turned a quarter turn: with canvas height 320, the region (10, 20, 100, 50)
   * becomes x 250, y 10, width 50, height 100.
   */
  static final void setRegion(int x, int y, int width, int height)
  {
    if ((!GameConfig.effect0Enabled) && (!GameConfig.effect1Enabled)) {
      return;
    }
    clipX = x;
    clipY = y;
    clipWidth = width;
    clipHeight = height;

    if (GameConfig.rotatedScreen)
    {
      int swap = clipX;
      clipX = (getCanvasHeight() - clipY - clipHeight);
      clipY = swap;

      swap = clipWidth;
      clipWidth = clipHeight;
      clipHeight = swap;
    }
  }

  /**
   * Starts effect 0's fade from from to to, each clamped to 0..128 and stored shifted left by 10,
   * with color kept in [0][0]. The state is set to rising; if from is not below to, tick leaves
   * the level alone and the state stays rising.
   */
  static final void configureEffect0(int from, int to, int color)
  {
    if (!GameConfig.effect0Enabled) {
      return;
    }
    if (effectParams == null) {}
    effectParams[0][0] = color;
    effectParams[0][1] = ((to < 0 ? 0 : to > 128 ? 128 : to) << 10);

    effectParams[0][2] = ((from < 0 ? 0 : from > 128 ? 128 : from) << 10);

    effectParams[0][3] = 0;
  }

  static void drawEffect0(Graphics g)
  {
    if (!GameConfig.effect0Enabled) {
      return;
    }
    if ((flags & 0x1) == 0) {
      return;
    }
    // Hands a pixel buffer obtained from Sprite to renderRowsDirect, only while effect 0's flag
    // bit is set.
    renderRowsDirect(g, Sprite.obtainPixelBuffer((int[])null));
  }

  /**
   * Values are clamped to 0..255 and shifted left by 10. A target above the start selects rising;
   * anything else, equal values included, selects falling, which tick runs down to zero whatever
   * the target. delay is the number of ticks before ready turns true, and the flag still has to be
   * set with setFlag.
   */
  static final void configureEffect1(int from, int to, int delay)
  {
    if (!GameConfig.effect1Enabled) {
      return;
    }
    if (effectParams == null) {}
    int start = (from < 0 ? 0 : from > 255 ? 255 : from) << 10;

    int end = (to < 0 ? 0 : to > 255 ? 255 : to) << 10;

    effectParams[1][1] = start;
    effectParams[1][0] = end;
    effectParams[1][2] = (end > start ? 0 : 2);
    effectParams[1][5] = delay;
  }

  static final void drawEffect1(Graphics g)
  {
    // Same as drawEffect1Image with no image.
    if (GameConfig.effect1Enabled)
      drawEffect1Image(g, null);
  }

  static final void drawEffect1Image(Graphics g, Image image)
  {
    if (!GameConfig.effect1Enabled) {
      return;
    }
    if ((flags & 0x2) == 0) {
      return;
    }
    // Passes image, which may be null, and a pixel buffer from Sprite on to renderWithImage, only
    // while effect 1's flag bit is set.
    renderWithImage(g, image, Sprite.obtainPixelBuffer((int[])null), false);
  }
}
