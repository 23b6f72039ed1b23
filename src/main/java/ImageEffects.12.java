/*
 * Applies per-pixel blend and filter effects to packed ARGB int buffers and short buffers, then
 * draws the results through the canvas's pixel-drawing helpers. renderScaled clips a source
 * rectangle against the Graphics clip, mapping that clip into rotated space when Config.rotated is
 * set, and can pull the background under the rectangle into destPixels. It then runs the add,
 * multiply, screen-style and divide passes that blendMode selects, walking the source in the order
 * that the transform bits give. The row-chunk renderers take the region held in the static clip
 * fields, process it a few rows at a time in a scratch buffer and draw each chunk back.
 * selectFilter picks one effect from the static flags bits and reads that effect's parameters from
 * effectParams, and several methods leave savedWidth, savedHeight and alphaBlended set for the
 * caller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageEffects extends GameCanvas implements Runnable {
   /**
    * The fixed-point value 1.0 with Config.fixedShift fraction bits; scaleSegments subtracts it to
    * start a mirrored walk on the last source column instead of one past it.
    */
   static final int fixedOne = 1 << Config.fixedShift;
   /**
    * Effect selector bits read by selectFilter, which acts only on the first set bit in its own
    * checking order; 22016 is 512+1024+4096+16384, the bits whose effects get pre-transformed
    * pixels.
    */
   private static int flags = 0;
   /**
    * Effect parameters, one row per effect slot: row 0 row blend, 1 alpha overlay, 5 to 8 the four
    * region blends, 9 palette, 10 tint, 11 region geometry, 12 fade, 13 tiles, 14 faded pixels, 15
    * segments; it must be non-null before any effect that reads it runs.
    */
   private static int[][] effectParams = null;
   /**
    * Set to alpha < 255 by renderScaled and to needCopy by selectFilter, describing the buffer
    * those methods just produced.
    */
   static boolean alphaBlended;
   /**
    * Width and height of the last produced buffer, already swapped when transform bit 4 turned it
    * by 90 degrees.
    */
   static int savedWidth;
   static int savedHeight;
   /**
    * Region the row-chunk and overlay renderers process; they read these fields instead of the
    * Graphics clip, so they must describe the target area before those methods run.
    */
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;

   /**
    * Returns destPixels holding destWidth*destHeight blended pixels, or returns pixels itself when
    * the destination is empty or fully clipped, and then leaves savedWidth, savedHeight and
    * alphaBlended unchanged; destPixels must hold at least destWidth*destHeight ints.
    */
   static final int[] renderScaled(Graphics g, int[] pixels, int[] destPixels, int destX, int destY, int width, int height, int transform, int blendMode, int alpha, int ref, boolean readBackground) {
      int offsetX = 0;
      int offsetY = 0;
      int destWidth = width;
      int destHeight = height;
      int transformedWidth = width;
      int transformedHeight = height;
      int clipX = getClipX(g);
      int clipY = getClipY(g);
      int clipWidth = getClipWidth(g);
      int clipHeight = getClipHeight(g);
      // Map the clip into the rotated screen space.
      if (Config.rotated) {
         // Example: with canvas height 320 and a clip of y 10, height 100, the rotated clip starts
         // at x 320-10-100 = 210, and the old x becomes the new y.
         int oldClipX = clipX;
         clipX = getCanvasHeight() - clipY - clipHeight;
         clipY = oldClipX;
         int oldClipWidth = clipWidth;
         clipWidth = clipHeight;
         clipHeight = oldClipWidth;
      }

      // Bit 4 swaps the axes, so the destination is height pixels wide and width pixels tall.
      if ((transform & 4) != 0) {
         destWidth = transformedHeight;
         destHeight = transformedWidth;
      }

      int visibleWidth = destWidth;
      int visibleHeight = destHeight;
      // The far edges are clamped first and the near edges after. Example: destX -3, destWidth 10,
      // clip 0 to 100 gives offsetX 3, visibleWidth 7 and destX 0.
      if (destY + visibleHeight > clipY + clipHeight) {
         visibleHeight = clipY + clipHeight - destY;
      }

      if (destX + visibleWidth > clipX + clipWidth) {
         visibleWidth = clipX + clipWidth - destX;
      }

      if (destX < clipX) {
         offsetX = clipX - destX;
         visibleWidth -= offsetX;
         destX += clipX - destX;
      }

      if (destY < clipY) {
         offsetY = clipY - destY;
         visibleHeight -= offsetY;
         destY += clipY - destY;
      }

      if (destWidth > 0 && visibleWidth > 0) {
         if (destHeight > 0 && visibleHeight > 0) {
            int renderedPixels = destHeight * (destWidth + 1);
            // Fills destPixels with the visible rectangle packed visibleWidth apart, which is the
            // layout the spreading loop below expects.
            if (readBackground) {
               drawIntPixelsByMode(destPixels, 0, visibleWidth, destX, destY, visibleWidth, visibleHeight);
            }

            // Spread the clipped rows back out to the full destination stride.
            if (visibleWidth != destWidth || visibleHeight != destHeight) {
               // Rows are moved from last to first because each moves to a higher index; going
               // forward would overwrite rows not yet moved. Example: visibleWidth 7, destWidth
               // 10, offsetX 3, offsetY 0: row 1 moves from index 7 to 13.
               for (int row = visibleHeight - 1; row >= 0; row--) {
                  System.arraycopy(destPixels, row * visibleWidth, destPixels, offsetX + (row + offsetY) * destWidth, visibleWidth);
               }
            }

            int rowIndex = 0;
            // Each destination row reads one source column: srcRow steps by plus or minus 1, and
            // across the row the index moves by columnStep, which is minus or plus destHeight.
            // That is one source row, because the source is destHeight (the original width) wide.
            // Without bit 2 the walk starts on the last source row.
            if ((transform & 4) != 0) {
               int startRow = 0;
               int endRow = destHeight;
               int rowStep = 1;
               if ((transform & 1) != 0) {
                  startRow = destHeight - 1;
                  endRow = -1;
                  rowStep = -1;
               }

               int lastColumn = destWidth - 1;
               int columnStep = -destHeight;
               int columnStart = (destWidth - 1) * destHeight;
               if ((transform & 2) != 0) {
                  columnStep = destHeight;
                  columnStart = 0;
               }

               int srcRowStep = rowStep;
               int srcRowStart = startRow;
               // Bits 32, 64, 128 and 256 each run their own pass, in this order; every pass
               // writes dest from index 0 sequentially, lastColumn+1 pixels per row, whatever the
               // source order.
               if ((blendMode & 32) != 0) {
                  addPixels(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha);
               }

               if ((blendMode & 64) != 0) {
                  multiplyPixels(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha);
               }

               if ((blendMode & 128) != 0) {
                  screenBlendIndexed(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha, ref);
               }

               if ((blendMode & 256) != 0) {
                  blendDivide(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha);
               }
            } else {
               // Unrotated walk: bit 2 reads source rows bottom-up and bit 1 reads each row right
               // to left. Example: width 4, height 3, bit 2 set gives srcRowStart 8 and srcRowStep
               // -4.
               int startRow = 0;
               int endRow = destHeight;
               int rowStep = 1;
               if ((transform & 2) != 0) {
                  startRow = destHeight - 1;
                  endRow = -1;
                  rowStep = -1;
               }

               int lastColumn = destWidth - 1;
               int columnStep = 1;
               int columnStart = 0;
               if ((transform & 1) != 0) {
                  columnStep = -1;
                  columnStart = destWidth - 1;
               }

               int srcRowStep = rowStep * width;
               int srcRowStart = startRow * width;
               if ((blendMode & 32) != 0) {
                  addPixels(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha);
               }

               if ((blendMode & 64) != 0) {
                  multiplyPixels(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha);
               }

               if ((blendMode & 128) != 0) {
                  screenBlendIndexed(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha, ref);
               }

               if ((blendMode & 256) != 0) {
                  blendDivide(pixels, srcRowStart, columnStart, srcRowStep, destPixels, startRow, rowStep, endRow, lastColumn, columnStep, alpha);
               }
            }

            // Tells the caller the final size of destPixels and whether it still carries partial
            // alpha.
            savedWidth = destWidth;
            savedHeight = destHeight;
            alphaBlended = alpha < 255;
            return destPixels;
         } else {
            return pixels;
         }
      } else {
         return pixels;
      }
   }

   /**
    * Expands the byte indices through the pixels palette into a new int array of indices.length on
    * every call, then renders it like an int image.
    */
   static final int[] renderScaledBytes(Graphics g, byte[] indices, int[] pixels, int[] destPixels, int destX, int destY, int width, int height, int transform, int blendMode, int alpha, int ref, boolean readBackground) {
      int[] mapped = remapPalette(indices, pixels, new int[indices.length]);
      return renderScaled(g, mapped, destPixels, destX, destY, width, height, transform, blendMode, alpha, ref, readBackground);
   }

   /**
    * Walks the clip region in chunks of one row fewer than the buffer holds. Each chunk is read,
    * blended row to row and drawn back, and lastPixel carries the blend across chunk borders. Mode
    * 0 works top-down and mode 1 bottom-up; any other mode value draws nothing, and clipWidth must
    * be positive.
    */
   private static final void renderRowsDirect(Graphics g, int[] pixels) {
      if (Config.rowBlendEnabled) {
         if (pixels == null) {
            return;
         }

         int clipX = ImageEffects.clipX;
         int clipY = ImageEffects.clipY;
         int clipWidth = ImageEffects.clipWidth;
         int clipHeight = ImageEffects.clipHeight;
         int mode = effectParams[0][0];
         int alphaValue = effectParams[0][2] >> 10;
         // Rows the buffer holds. Example: a 2400-int buffer with clipWidth 240 gives 10, so with
         // clipHeight 20 the top-down chunks are 9, 9 and then 2 rows.
         int step1 = pixels.length / clipWidth;
         int step2 = 80;
         int row = 0;
         int completed = 0;
         int lastPixel = 0;
         if (mode == 0) {
            int pixelIdx = step1 - 1;

            while (completed == 0) {
               if (clipHeight - row < step1) {
                  completed = 1;
                  pixelIdx = clipHeight - row;
               }

               drawIntPixelsByMode(pixels, 0, clipWidth, clipX, clipY + row, clipWidth, pixelIdx);
               // Only the first chunk seeds lastPixel from its own first pixel, so the forward
               // blend has a neighbour to start from.
               if (row == 0) {
                  lastPixel = pixels[0];
               }

               lastPixel = blendRowsForward(clipWidth * pixelIdx, pixels, alphaValue, lastPixel);
               drawIntPixels(g, pixels, 0, clipWidth, clipX, clipY + row, clipWidth, pixelIdx, false);
               row += pixelIdx;
            }
         } else if (mode == 1) {
            // Walk upwards from the bottom of the region.
            int pixelIdx = clipHeight - (step1 - 1);
            // startRow is the chunk height, and pixelIdx is the chunk's top row. Example:
            // clipHeight 20 and step1 10 give chunks at rows 11-19 and 2-10; then pixelIdx is -7,
            // so the last chunk shrinks to 9-7 = 2 rows at row 0.
            int startRow = step1 - 1;

            while (completed == 0) {
               if (pixelIdx < 0) {
                  startRow = step1 - 1 + pixelIdx;
                  pixelIdx = 0;
                  completed = 1;
               }

               drawIntPixelsByMode(pixels, 0, clipWidth, clipX, clipY + pixelIdx, clipWidth, startRow);
               // True only for the bottom chunk, so lastPixel is seeded once with the region's
               // last pixel before the backward blend.
               if (startRow > 0 && pixelIdx + startRow == clipHeight) {
                  lastPixel = pixels[clipWidth * startRow - 1];
               }

               lastPixel = blendRowsBackward(clipWidth * startRow, pixels, alphaValue, lastPixel);
               drawIntPixels(g, pixels, 0, clipWidth, clipX, clipY + pixelIdx, clipWidth, startRow, false);
               pixelIdx -= startRow;
            }
         }
      }
   }

   /**
    * Without useImage, the image is drawn once at the origin before the pixels go over it. With
    * useImage, each chunk's matching image region is redrawn first, and the alpha-enabled pixels
    * are drawn over it.
    */
   private static final void renderWithImage(Graphics g, Image image, int[] pixels, boolean useImage) {
      if (Config.alphaOverlayEnabled) {
         int clipX = ImageEffects.clipX;
         int startY = ImageEffects.clipY;
         int clipWidth = ImageEffects.clipWidth;
         int clipHeight = ImageEffects.clipHeight;
         if (image != null && !useImage) {
            g.drawImage(image, 0, 0, 0);
         }

         // Unlike the other row renderers, chunks here use every buffer row. Example: 10 rows per
         // buffer and clipHeight 25 give chunks of 10, 10 and 5.
         int totalRows = pixels.length / clipWidth;
         int chunkHeight = totalRows;
         int remainingRows = clipHeight;
         int remaining = chunkHeight * clipWidth;
         int alphaValue = effectParams[1][1] >> 10;

         while (remainingRows > 0) {
            if (remainingRows < totalRows) {
               chunkHeight = remainingRows;
               remainingRows = 0;
               remaining = chunkHeight * clipWidth;
            }

            drawIntPixelsByMode(pixels, 0, clipWidth, clipX, startY, clipWidth, chunkHeight);
            // Gives the first remaining pixels of the chunk the alpha from effectParams[1][1] with
            // its low 10 bits dropped.
            setAlpha(pixels, alphaValue, remaining);
            if (useImage) {
               GameCanvas.drawRegionAnchored(g, image, clipX, startY, clipWidth, chunkHeight, 0, clipX, startY, 0);
            }

            drawIntPixels(g, pixels, 0, clipWidth, clipX, startY, clipWidth, chunkHeight, true);
            remainingRows -= chunkHeight;
            startY += chunkHeight;
         }

         // Flag in the overlay parameter row, set once the whole region has been drawn.
         effectParams[1][4] = 1;
      }
   }

   /**
    * Same chunking as the row blend: one row fewer than the buffer holds while more rows remain
    * than it holds, then the rest in one chunk. Each chunk is read, passed through addColorClamped
    * with alphaValue and drawn back.
    */
   private static final void renderRowsAlpha(Graphics g, int alphaValue, int[] pixels) {
      if (Config.addColorEnabled) {
         int clipX = ImageEffects.clipX;
         int clipY = ImageEffects.clipY;
         int clipWidth = ImageEffects.clipWidth;
         int clipHeight = ImageEffects.clipHeight;
         int mode = pixels.length / clipWidth;
         int row = 0;
         int done = 0;

         while (done == 0) {
            int rowsToRender = clipHeight - row;
            // Example: 10 buffer rows and clipHeight 25 give chunks of 9 and 9, then 7 rows, since
            // 7 is not more than 10.
            if (rowsToRender > mode) {
               rowsToRender = mode - 1;
            } else {
               done = 1;
            }

            drawIntPixelsByMode(pixels, 0, clipWidth, clipX, clipY + row, clipWidth, rowsToRender);
            addColorClamped(clipWidth * rowsToRender, pixels, alphaValue);
            drawIntPixels(g, pixels, 0, clipWidth, clipX, clipY + row, clipWidth, rowsToRender, false);
            row += rowsToRender;
         }
      }
   }

   /**
    * Chunks the clip region exactly like renderRowsAlpha, but passes each chunk through
    * subtractColorClamped.
    */
   private static final void renderRowsShift(Graphics g, int alphaValue, int[] pixels) {
      if (Config.subtractColorEnabled) {
         int clipX = ImageEffects.clipX;
         int clipY = ImageEffects.clipY;
         int clipWidth = ImageEffects.clipWidth;
         int clipHeight = ImageEffects.clipHeight;
         int mode = pixels.length / clipWidth;
         int rowStart = 0;
         int done = 0;

         while (done == 0) {
            int rows = clipHeight - rowStart;
            if (rows > mode) {
               rows = mode - 1;
            } else {
               done = 1;
            }

            drawIntPixelsByMode(pixels, 0, clipWidth, clipX, clipY + rowStart, clipWidth, rows);
            subtractColorClamped(clipWidth * rows, pixels, alphaValue);
            drawIntPixels(g, pixels, 0, clipWidth, clipX, clipY + rowStart, clipWidth, rows, false);
            rowStart += rows;
         }
      }
   }

   /**
    * Chunks the clip region exactly like renderRowsAlpha, but passes each chunk through
    * brightenPixels with alphaValue.
    */
   private static final void renderRowsScale(Graphics g, int alphaValue, int[] pixels) {
      if (Config.brightenEnabled) {
         int clipX = ImageEffects.clipX;
         int clipY = ImageEffects.clipY;
         int clipWidth = ImageEffects.clipWidth;
         int clipHeight = ImageEffects.clipHeight;
         int step1 = pixels.length / clipWidth;
         int step2 = 0;
         int incomplete = 0;

         while (incomplete == 0) {
            int rowCount = clipHeight - step2;
            if (rowCount > step1) {
               rowCount = step1 - 1;
            } else {
               incomplete = 1;
            }

            drawIntPixelsByMode(pixels, 0, clipWidth, clipX, clipY + step2, clipWidth, rowCount);
            brightenPixels(clipWidth * rowCount, pixels, alphaValue);
            drawIntPixels(g, pixels, 0, clipWidth, clipX, clipY + step2, clipWidth, rowCount, false);
            step2 += rowCount;
         }
      }
   }

   /**
    * Uses the region geometry in effectParams row 11: x at [15], y at [16], width and stride at
    * [17], height at [18], and buffer offset [19] only in the in-place mode. renderSpriteRegion
    * draws back with the same x, y, width and height.
    */
   private static final void applyDefaultFilter(int[] pixels) {
      if (Config.regionEffectEnabled) {
         drawIntPixelsByMode(pixels, Config.regionInPlace ? effectParams[11][19] : 0, effectParams[11][17], effectParams[11][15], effectParams[11][16], effectParams[11][17], effectParams[11][18]);
      }
   }

   /**
    * Softens the region described by effectParams row 11 and draws it at ([15], [16]) with size
    * [17] by [18].
    */
   private static final void renderSpriteRegion(Graphics g, int x, int y, int width, int[] pixels) {
      if (Config.regionEffectEnabled) {
         int[] scaledPixels = null;
         int[] renderedPixels;
         // In place, the source buffer is also the target and the work starts at offset [19];
         // otherwise Sprite.intBufferFor supplies a separate [17] by [18] target written from
         // offset 0.
         if (Config.regionInPlace) {
            renderedPixels = pixels;
            softenRegion(pixels, renderedPixels, x, y, width, effectParams[11][17], effectParams[11][18], effectParams[11][19]);
         } else {
            renderedPixels = Sprite.intBufferFor(pixels, effectParams[11][17], effectParams[11][18]);
            softenRegion(pixels, renderedPixels, x, y, width, effectParams[11][17], effectParams[11][18], 0);
         }

         drawIntPixels(g, renderedPixels, 0, effectParams[11][17], effectParams[11][15], effectParams[11][16], effectParams[11][17], effectParams[11][18], false);
      }
   }

   /**
    * Per-channel contrast blend in which one layer picks the formula: below 128 the channels are
    * multiplied and doubled (a*b>>7); from 128 up the inverted channels are, giving 255 -
    * ((255-a)*(255-b)>>7). Every result stays within 0 to 255, and the written alpha is the given
    * alpha, of which only the low 8 bits survive the shift into the top byte.
    */
   private static final void screenBlendIndexed(int[] src, int srcRow, int srcColumn, int srcRowStep, int[] dest, int startRow, int rowStep, int endRow, int lastColumn, int columnStep, int alpha, int mode) {
      int destIndex = 0;
      int shift = 7;
      int maxValue = 255;
      int half = 128;
      int alphaBits = alpha;
      // Mode 0 lets the source channel pick the formula. Example: source 64 and dest 200 give
      // 64*200>>7 = 100, and source 200 and dest 100 give 255 - (55*155>>7) = 255-66 = 189.
      if (mode == 0) {
         for (int row = startRow; row != endRow; row += rowStep) {
            int srcIndex = srcRow + srcColumn;

            for (int column = lastColumn; column >= 0; column--) {
               int destPixel = dest[destIndex];
               int srcPixel = src[srcIndex];
               int destRed = (destPixel & 0xff0000) >> 16;
               int destGreen = (destPixel & 0xff00) >> 8;
               int destBlue = destPixel & 0xff;
               int srcRed = (srcPixel & 0xff0000) >> 16;
               int srcGreen = (srcPixel & 0xff00) >> 8;
               int srcBlue = srcPixel & 0xff;
               int red;
               if (srcRed < 128) {
                  red = srcRed * destRed >> 7;
               } else {
                  red = 255 - ((255 - srcRed) * (255 - destRed) >> 7);
               }

               int green;
               if (srcGreen < 128) {
                  green = srcGreen * destGreen >> 7;
               } else {
                  green = 255 - ((255 - srcGreen) * (255 - destGreen) >> 7);
               }

               int blue;
               if (srcBlue < 128) {
                  blue = srcBlue * destBlue >> 7;
               } else {
                  blue = 255 - ((255 - srcBlue) * (255 - destBlue) >> 7);
               }

               dest[destIndex] = alphaBits << 24 | red << 16 | green << 8 | blue;
               srcIndex += columnStep;
               destIndex++;
            }

            srcRow += srcRowStep;
         }
      } else {
         // Same blend with the roles of source and destination swapped.
         for (int row = startRow; row != endRow; row += rowStep) {
            // With a nonzero mode, the destination channel chooses between the multiply and screen
            // formulas.
            int srcIndex = srcRow + srcColumn;

            for (int column = lastColumn; column >= 0; column--) {
               int srcPixel = src[srcIndex];
               int destPixel = dest[destIndex];
               int srcRed = (srcPixel & 0xff0000) >> 16;
               int srcGreen = (srcPixel & 0xff00) >> 8;
               int srcBlue = srcPixel & 0xff;
               int destRed = (destPixel & 0xff0000) >> 16;
               int destGreen = (destPixel & 0xff00) >> 8;
               int destBlue = destPixel & 0xff;
               int red;
               if (destRed < 128) {
                  red = destRed * srcRed >> 7;
               } else {
                  red = 255 - ((255 - destRed) * (255 - srcRed) >> 7);
               }

               int green;
               if (destGreen < 128) {
                  green = destGreen * srcGreen >> 7;
               } else {
                  green = 255 - ((255 - destGreen) * (255 - srcGreen) >> 7);
               }

               int blue;
               if (destBlue < 128) {
                  blue = destBlue * srcBlue >> 7;
               } else {
                  blue = 255 - ((255 - destBlue) * (255 - srcBlue) >> 7);
               }

               dest[destIndex] = alphaBits << 24 | red << 16 | green << 8 | blue;
               srcIndex += columnStep;
               destIndex++;
            }

            srcRow += srcRowStep;
         }
      }
   }

   /**
    * Per-channel divide of the destination by the inverted source, scaled by 256 and capped at
    * 255. A source channel of 255 yields 255 directly, so the divisor is never zero.
    */
   private static final void blendDivide(int[] src, int srcRow, int srcColumn, int srcRowStep, int[] dest, int startRow, int rowStep, int endRow, int lastColumn, int columnStep, int alpha) {
      int destIndex = 0;
      int maxValue = 255;
      int alphaBits = alpha;

      for (int row = startRow; row != endRow; row += rowStep) {
         int srcIndex = srcRow + srcColumn;

         for (int column = lastColumn; column >= 0; column--) {
            int destPixel = dest[destIndex];
            int srcPixel = src[srcIndex];
            int destRed = (destPixel & 0xff0000) >> 16;
            int destGreen = (destPixel & 0xff00) >> 8;
            int destBlue = destPixel & 0xff;
            int srcRed = (srcPixel & 0xff0000) >> 16;
            int srcGreen = (srcPixel & 0xff00) >> 8;
            int srcBlue = srcPixel & 0xff;
            int red;
            if (srcRed == 255) {
               red = 255;
            } else {
               // Example: dest 50 and source 55 give 12800/200 = 64, while dest 100 and source 155
               // give 25600/100 = 256, which is capped to 255.
               red = (destRed << 8) / (255 - srcRed);
               if (red > 255) {
                  red = 255;
               }
            }

            int green;
            if (srcGreen == 255) {
               green = 255;
            } else {
               green = (destGreen << 8) / (255 - srcGreen);
               if (green > 255) {
                  green = 255;
               }
            }

            int blue;
            if (srcBlue == 255) {
               blue = 255;
            } else {
               blue = (destBlue << 8) / (255 - srcBlue);
               if (blue > 255) {
                  blue = 255;
               }
            }

            dest[destIndex] = alphaBits << 24 | red << 16 | green << 8 | blue;
            srcIndex += columnStep;
            destIndex++;
         }

         srcRow += srcRowStep;
      }
   }

   /**
    * Returns the filtered buffer from the chosen effect, or null when no bit is set or the chosen
    * effect's Config switch is off. A later set bit is never tried in that case.
    */
   static final short[] selectFilter(Graphics g, short[] pixels, int x, int y, int width, int height, int transform, boolean needCopy, boolean useTransform) {
      alphaBlended = needCopy;
      savedWidth = width;
      savedHeight = height;
      // Bits 512, 1024, 4096 or 16384 make the pixels transformed here, with the sizes swapped for
      // bit 4, so those effects see final orientation; the tile and rotated-sprite effects get raw
      // pixels plus the transform.
      if ((flags & 22016) != 0) {
         if ((transform & 4) != 0) {
            savedWidth = height;
            savedHeight = width;
            width = savedWidth;
            height = savedHeight;
         }

         pixels = Sprite.transformPixels(pixels, width, height, transform);
      }

      // Mask or scratch buffer sized for the possibly swapped width by height, shared by every
      // effect below.
      short[] masks = Sprite.shortBufferFor(pixels, width, height);
      if ((flags & 8192) != 0) {
         if (Config.scaledTilesEnabled) {
            boolean enabled = flagForMode(useTransform, effectParams[13][0]);
            return drawScaledTiles(g, pixels, masks, x, y, width, height, getModeOr3(), getModeOr4(), effectParams[13][2], needCopy, enabled, transform);
         }
      } else if ((flags & 65536) != 0) {
         if (Config.rotatedSpriteEnabled) {
            return drawRotatedSprite(g, pixels, masks, x, y, width, height, getSpeedLevel(), transform);
         }
      } else if ((flags & 4096) != 0) {
         if (Config.fadeEnabled) {
            boolean enabled = flagForMode(useTransform, effectParams[12][0]);
            return fadePixels(pixels, masks, width * height, effectParams[12][1], needCopy, enabled);
         }
      } else if ((flags & 512) != 0) {
         if (Config.paletteEnabled) {
            boolean enabled = flagForMode(useTransform, effectParams[9][0]);
            return adjustPalette(pixels, masks, width * height, effectParams[9][2], effectParams[9][1], needCopy, enabled);
         }
      } else if ((flags & 1024) != 0) {
         if (Config.tintEnabled) {
            return drawTintedPixels(g, pixels, masks, x, y, width, height, transform, flagForMode(useTransform, effectParams[10][0]));
         }
      } else if ((flags & 32) != 0) {
         if (Config.addBlendEnabled) {
            // flags & 480 keeps only bits 32, 64, 128 and 256, handing the region blend its blend
            // selection.
            return filterRegion(g, pixels, masks, x, y, width, height, transform, flags & 480, effectParams[5][0], 0, true);
         }
      } else if ((flags & 64) != 0) {
         if (Config.multiplyBlendEnabled) {
            return filterRegion(g, pixels, masks, x, y, width, height, transform, flags & 480, effectParams[6][0], 0, true);
         }
      } else if ((flags & 128) != 0) {
         if (Config.screenBlendEnabled) {
            return filterRegion(g, pixels, masks, x, y, width, height, transform, flags & 480, effectParams[7][0], effectParams[7][1], true);
         }
      } else if ((flags & 256) != 0) {
         if (Config.divideBlendEnabled) {
            return filterRegion(g, pixels, masks, x, y, width, height, transform, flags & 480, effectParams[8][0], 0, true);
         }
      } else if ((flags & 16384) != 0) {
         if (Config.fadedPixelsEnabled) {
            return drawFadedPixels(g, pixels, masks, width * height, effectParams[14][0], needCopy, useTransform);
         }
      } else if ((flags & 32768) != 0 && Config.segmentScaleEnabled && effectParams[15][0] != 1 && effectParams[15][0] == 2) {
         return scaleSegments(g, pixels, masks, x, y, width, height, effectParams[15][1], effectParams[15][2], effectParams[15][4], effectParams[15][6], transform);
      }

      return null;
   }

   // Draws the image stretched between a left edge (x, top..leftBottom) and a right edge (rightX, rightTop..rightBottom).
   static final short[] scaleSegments(Graphics g, short[] pixels, short[] masks, int x, int top, int srcWidth, int srcHeight, int rightX, int rightTop, int rightBottom, int leftBottom, int transform) {
      int minX = 0;
      int minY = 0;
      int screenWidth = getCanvasWidth();
      int screenHeight = getCanvasHeight();
      // In rotated mode the source sizes swap and the left edge moves into rotated screen space
      // before any clipping.
      if (Config.rotated) {
         int oldWidth = srcWidth;
         srcWidth = srcHeight;
         srcHeight = oldWidth;
         int oldTop = top;
         top = screenHeight - x - srcHeight;
         x = oldTop;
      }

      // Draws only when the right edge lies right of the left edge, neither edge is inverted, and
      // the span overlaps the screen horizontally.
      if (rightX > x && leftBottom >= top && rightBottom >= rightTop) {
         if (rightX > minX && x < screenWidth) {
            int span = rightX - x;
            int fullSpan = span;
            int fixedWidth = toFixedPoint(srcWidth);
            int uStep = fixedWidth / fullSpan;
            int u = 0;
            if ((transform & 1) != 0) {
               u = fixedWidth - fixedOne;
               uStep = -uStep;
            }

            // Example: top 10, rightTop 30 and span 100 give a top edge that falls 0.2 rows per
            // screen column.
            int topStep = toFixedPoint(rightTop - top) / fullSpan;
            int bottomStep = toFixedPoint(rightBottom - leftBottom) / fullSpan;
            int xPerRow = 0;
            if (rightTop != top) {
               // Screen columns per row of top-edge slope, used to skip columns whose top lies
               // below the screen; it stays 0 for a level top edge.
               xPerRow = toFixedPoint(fullSpan) / absInt(rightTop - top);
            }

            int fixedTop = toFixedPoint(top);
            int fixedBottom = toFixedPoint(leftBottom);
            // Left clipping advances u and both edges by the cut columns and gives up if u leaves
            // the source.
            if (x < minX) {
               int cut = minX - x;
               span -= cut;
               u += uStep * cut;
               if (u < 0 || u >= fixedWidth) {
                  return null;
               }

               int clippedTop = fixedTop + topStep * cut;
               fixedBottom += bottomStep * cut;
               top = fromFixedRounded(clippedTop);
               leftBottom = fromFixedRounded(fixedBottom);
               x = minX;
            }

            int column = fromFixedRounded(u);
            if (column >= 0 && column < srcWidth && span > 0) {
               // Right clipping pulls the right edge values back along their slopes by the columns
               // cut.
               if (rightX > screenWidth) {
                  int cut = rightX - screenWidth;
                  span -= cut;
                  rightTop = fromFixedRounded(toFixedPoint(rightTop) - topStep * cut);
                  rightBottom = fromFixedRounded(toFixedPoint(rightBottom) - bottomStep * cut);
                  rightX = screenWidth;
               }

               // A left top below the screen skips the columns until the sloping top edge comes up
               // to the last screen row.
               if (top >= screenHeight) {
                  int skip = fromFixedRounded((top - screenHeight + 1) * xPerRow);
                  span -= skip;
                  x += skip;
                  u += uStep * skip;
                  if (u < 0 || u >= fixedWidth) {
                     return null;
                  }

                  leftBottom = fromFixedRounded(fixedBottom + bottomStep * skip);
                  top = screenHeight - 1;
                  toFixedPoint(top);
               }

               // A right top below the screen drops columns from the right end the same way.
               if (rightTop >= screenHeight) {
                  int skip = fromFixedRounded((rightTop - screenHeight + 1) * xPerRow);
                  span -= skip;
                  rightX = x + span;
                  rightBottom = fromFixedRounded(toFixedPoint(rightBottom) - bottomStep * skip);
                  rightTop = screenHeight - 1;
               }

               if (span <= 0) {
                  return null;
               }

               // The vertical band that covers both edges over the whole span, limited to the
               // screen bottom; an empty band draws nothing.
               int min = Math.min(top, rightTop);
               int max = Math.max(rightBottom, leftBottom);
               if (max > screenHeight) {
                  max = screenHeight;
               }

               int rangeHeight = max - min;
               if (rangeHeight <= 0) {
                  return null;
               }

               // Draw in vertical strips that fit into the scratch buffer.
               int chunkWidth = masks.length / rangeHeight;
               // Each strip is as wide as fits the band height in masks. Example: 4096 shorts and
               // a band height of 100 give 40-column strips, so a span of 130 draws 3 strips and a
               // 10-column remainder.
               int chunkCount = (rightX - x) / chunkWidth;
               int prevTop = top;
               int prevBottom = leftBottom;
               for (int chunk = 0; chunk < chunkCount; chunk++) {
                  // Edge heights at the strip's right end by linear interpolation. Example: top
                  // 10, rightTop 30, span 100 give 10 + 20*40/100 = 18 after the first strip.
                  int nextTop = top + (rightTop - top) * chunkWidth * (chunk + 1) / span;
                  int nextBottom = leftBottom + (rightBottom - leftBottom) * chunkWidth * (chunk + 1) / span;
                  int segTop = minInt(prevTop, nextTop);
                  int segBottom = maxInt(nextBottom, prevBottom);
                  if (segBottom > screenHeight) {
                     segBottom = screenHeight;
                  }

                  int segHeight = segBottom - segTop;
                  // drawScaledRow fills masks for this strip and returns u advanced past it, so
                  // the next strip carries on from the same source column.
                  u = drawScaledRow(masks, pixels, chunkWidth, segHeight, srcWidth, srcHeight, u, x + chunkWidth * chunk, x + chunkWidth * (chunk + 1), segTop, segBottom, toFixedPoint(prevTop), toFixedPoint(prevBottom), uStep, topStep, bottomStep);
                  // In rotated mode the strip is drawn with width and height swapped and its y
                  // mapped to screenHeight - segTop - segHeight.
                  if (Config.rotated) {
                     drawNothingGraphics(g, masks, 0, segHeight, screenHeight - segTop - segHeight, x + chunkWidth * chunk, segHeight, chunkWidth, true);
                  } else {
                     drawNothingGraphics(g, masks, 0, chunkWidth, x + chunkWidth * chunk, segTop, chunkWidth, segHeight, true);
                  }

                  prevTop = nextTop;
                  prevBottom = nextBottom;
               }

               // The last strip is narrower and ends exactly at rightTop and rightBottom rather
               // than at interpolated values.
               int remainder = span - chunkWidth * chunkCount;
               if (remainder > 0) {
                  int nextTop = rightTop;
                  int nextBottom = rightBottom;
                  int segTop = minInt(prevTop, nextTop);
                  int segBottom = maxInt(nextBottom, prevBottom);
                  if (segBottom > screenHeight) {
                     segBottom = screenHeight;
                  }

                  int segHeight = segBottom - segTop;
                  drawScaledRow(masks, pixels, remainder, segHeight, srcWidth, srcHeight, u, x + chunkWidth * chunkCount, rightX, segTop, segBottom, toFixedPoint(prevTop), toFixedPoint(prevBottom), uStep, topStep, bottomStep);
                  if (Config.rotated) {
                     drawNothingGraphics(g, masks, 0, segHeight, screenHeight - segTop - segHeight, x + chunkWidth * chunkCount, segHeight, remainder, true);
                  } else {
                     drawNothingGraphics(g, masks, 0, remainder, x + chunkWidth * chunkCount, segTop, remainder, segHeight, true);
                  }
               }

               return null;
            }

            return null;
         }

         return null;
      }

      return null;
   }
}
