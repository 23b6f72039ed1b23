/*
 * Software pixel effects over indexed and ARGB images, run as static helpers that read
 * GameConfig.fixedShift and GameConfig.rotatedScreen on every call. Two span tracers fill output
 * lines between moving fixed-point edges, sampling a source column by column. drawRotated and
 * drawScaled turn an indexed image (palette indices plus palette) into ARGB pixels, then hand them
 * to drawIntPixels: the rotated image in one call, the scaled one in chunks of rows that fit the
 * given buffer. The remaining methods change packed pixel arrays in place: running-colour blends,
 * additive and multiplicative mixes, constant offsets, brightening and grey conversion. drawScaled
 * uses savedWidth and savedHeight as scratch, and grayscalePixels sets alphaBlended.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ImageEffects extends GameCanvas implements Runnable {

    // Swap slots used when a 90 degree transform exchanges width and height
    static int savedWidth;
    static int savedHeight;
    /**
     * Set to true by grayscalePixels whenever it is called with a non-negative alpha; nothing in
     * this class resets it.
     */
    static boolean alphaBlended;

    // Fills one column (or row, on a rotated screen) of the output per step, sampling the
    // source between two fixed-point edges and clearing the parts outside them.
    static int traceRowSpans(int[] outputBuf, int[] srcPixels, int bufferStride, int outputCols,
            int srcCols, int srcRows, int startSrcX, int clipLeft, int clipRight,
            int dstClipLeft, int dstClipRight, int rowFracStart, int rowFracEnd,
            int srcXStep, int rowFracStartStep, int rowFracEndStep) {
        // Source index of the current line's first sample; the fixed-point startSrcX keeps the
        // fraction between lines.
        int srcIdx = startSrcX >> GameConfig.fixedShift;
        int outIdx = 0;
        int lastRow = 0;
        // colFracs and rowFracs are the integer start and end of the span on the current output
        // line, within the window [dstClipLeft, dstClipRight).
        int colFracs = fromFixedRounded(rowFracStart);
        int rowFracs = fromFixedRounded(rowFracEnd);
        // Each pass handles one output line; lines whose span misses the window are skipped
        // without writing anything to outputBuf.
        for (int srcRow = clipLeft; srcRow < clipRight; srcRow++) {
            if (rowFracs >= dstClipLeft && colFracs < dstClipRight) {
                if (GameConfig.rotatedScreen) {
                    // On a rotated screen each line is a row of outputCols ints, filled from its
                    // last slot backwards, so the part past the span end is cleared at the row
                    // start.
                    int rowOffset = (srcRow - clipLeft) * outputCols;
                    int i = rowOffset;
                    for (int b = dstClipRight - rowFracs - 1; b >= 0; b--) {
                        outputBuf[i++] = 0;
                    }
                    outIdx = rowOffset + outputCols;
                    // Clears the part before the span start at the row end; the extra decrement
                    // below leaves outIdx on the first slot the span writes.
                    for (int a = colFracs - dstClipLeft - 1; a >= 0; a--) {
                        outIdx--;
                        outputBuf[outIdx] = 0;
                    }
                    outIdx--;
                } else {
                    // Unrotated, each line is a column at offset srcRow - clipLeft, stepping down
                    // by bufferStride; the top is cleared for the part before the span, the bottom
                    // for the part after it.
                    int zero = srcRow - clipLeft;
                    for (int end = colFracs - dstClipLeft - 1; end >= 0; end--) {
                        outputBuf[zero] = 0;
                        zero += bufferStride;
                    }
                    int tail = ((outputCols - 1) * bufferStride) + srcRow - clipLeft;
                    for (int end = dstClipRight - rowFracs - 1; end >= 0; end--) {
                        outputBuf[tail] = 0;
                        tail -= bufferStride;
                    }
                }
                // Empty or inverted spans get only the clearing above.
                if (colFracs < rowFracs) {
                    if (!GameConfig.rotatedScreen) {
                        outIdx = srcRow - clipLeft;
                    }
                    int srcRowFrac = 0;
                    int lastSrcRow = 0;
                    // Spreads all srcRows source rows over the span's length: with 16 source rows
                    // over a 32-pixel span, srcRowFrac >> fixedShift advances by one row every
                    // second pixel.
                    int colStep = toFixedPoint(srcRows) / (rowFracs - colFracs);
                    // A span starting before the window skips its hidden pixels by pre-advancing
                    // srcRowFrac; otherwise the unrotated write position moves past the cleared
                    // top.
                    if (colFracs < dstClipLeft) {
                        srcRowFrac += colStep * (dstClipLeft - colFracs);
                        colFracs = dstClipLeft;
                    } else if (!GameConfig.rotatedScreen) {
                        outIdx += bufferStride * (colFracs - dstClipLeft);
                    }
                    if (rowFracs > dstClipRight) {
                        rowFracs = dstClipRight;
                    }
                    int currentColor;
                    // The rotated source is stored turned: the row and column of srcIdx map to
                    // index column * srcRows + (srcRows - 1 - row).
                    if (GameConfig.rotatedScreen) {
                        int c = srcIdx / srcCols;
                        currentColor = srcPixels[((srcIdx - (c * srcCols)) * srcRows) + (srcRows - 1 - c)];
                    } else {
                        currentColor = srcPixels[srcIdx];
                    }
                    // The colour is fetched again only when the sampled source row changes; after
                    // a clipped start, the first pass catches srcIdx up by every skipped row at
                    // once.
                    while (colFracs < rowFracs) {
                        int c2 = srcRowFrac >> GameConfig.fixedShift;
                        if (lastSrcRow != c2) {
                            srcIdx += (c2 - lastSrcRow) * srcCols;
                            if (GameConfig.rotatedScreen) {
                                int c3 = srcIdx / srcCols;
                                currentColor = srcPixels[((srcIdx - (c3 * srcCols)) * srcRows)
                                        + (srcRows - 1 - c3)];
                            } else {
                                currentColor = srcPixels[srcIdx];
                            }
                            lastSrcRow = c2;
                        }
                        outputBuf[outIdx] = currentColor;
                        if (GameConfig.rotatedScreen) {
                            outIdx--;
                        } else {
                            outIdx += bufferStride;
                        }
                        srcRowFrac += colStep;
                        colFracs++;
                    }
                }
            }
            // Advances both edges and the source position by their per-line steps, then rederives
            // the integer values for the next line.
            rowFracStart += rowFracStartStep;
            rowFracEnd += rowFracEndStep;
            startSrcX += srcXStep;
            colFracs = rowFracStart >> GameConfig.fixedShift;
            rowFracs = rowFracEnd >> GameConfig.fixedShift;
            srcIdx = startSrcX >> GameConfig.fixedShift;
            // Clamps the source column to [0, srcCols - 1] and rewrites startSrcX to match, so the
            // clamp carries into later lines and into the returned value.
            if (srcIdx < 0) {
                srcIdx = 0;
                startSrcX = 0;
            } else if (srcIdx >= srcCols) {
                srcIdx = srcCols - 1;
                startSrcX = srcIdx << GameConfig.fixedShift;
            }
        }
        // Returns the fixed-point source position after the last line, so a caller can continue
        // from where this call stopped.
        return startSrcX;
    }

    /**
     * Rotates an indexed image about its centre into outBuf and draws it; when no transform is
     * applied, outBuf must already hold dstWidth * dstHeight ints.
     */
    private static final int[] drawRotated(Graphics graphics, byte[] mask, int[] palette, int[] outBuf, int x, int y, int width,
            int height, int rotation, int transform) {
        // Bit 4 of transform is handled here as an extra 90 degrees of rotation; the remaining
        // bits are applied to the index data by Sprite.transformIndexed.
        if ((transform & 4) != 0) {
            transform &= -5;
            rotation = fixedAdd(rotation, degreesToUnits(90));
        }
        if (transform != 0) {
            mask = Sprite.transformIndexed(mask, width, height, transform);
        }

        int cosA = cosine(rotation);
        int sinA = sine(rotation);

        // rotateDeltas writes the bounding size of the rotated image into Sprite.rotatedSize,
        // which is read straight back.
        rotateDeltas(cosA, sinA, width, height, Sprite.rotatedSize);
        
        int dstWidth = Sprite.rotatedSize[0];
        int dstHeight = Sprite.rotatedSize[1];
        // A transformed image gets a freshly allocated buffer of the rotated size instead of the
        // caller's.
        if (transform != 0) {
            outBuf = Sprite.allocPixels((int[]) null, dstWidth, dstHeight);
        }
        int halfDstWidth = dstWidth >> 1;
        int halfDstHeight = dstHeight >> 1;
        // offsetX and offsetY centre the source inside the larger rotated box; drawOffsetX works
        // out to about half the source width, e.g. dstWidth 10 and width 6 give 5 - 2 = 3.
        int offsetX = (dstWidth - width) >> 1;
        int offsetY = (dstHeight - height) >> 1;
        
        int term1_x = halfDstHeight * cosA;
        int term2_x = -halfDstHeight * sinA;
        int term3_y = halfDstWidth * cosA;
        int term4_y = halfDstWidth * sinA;

        int drawOffsetX = halfDstWidth - offsetX;
        int drawOffsetY = halfDstHeight - offsetY;

        // Inverse mapping: for output column i and row j, accX is (i - halfDstWidth) * sin + (j -
        // halfDstHeight) * cos, and accY is (j - halfDstHeight) * sin - (i - halfDstWidth) * cos,
        // in the fixed-point scale of cosA and sinA.
        int startAccX = -term4_y;
        int startAccY = -term3_y;
        for (int i = 0; i < dstWidth; i++) {
             int accX = startAccX - term1_x;
             int accY = term2_x - startAccY;
             int outIdx = i;
             for (int j = 0; j < dstHeight; j++) {
                 // fromFixedRounded picks the nearest source pixel, measured from the source
                 // centre.
                 int sx = drawOffsetX + fromFixedRounded(accX);
                 int sy = drawOffsetY + fromFixedRounded(accY);
                 accX += cosA;
                 accY += sinA;
                 // Output pixels that map outside the source are written as 0, a fully transparent
                 // pixel.
                 if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                     outBuf[outIdx] = 0;
                 } else {
                     outBuf[outIdx] = palette[mask[(sy * width) + sx] & 255];
                 }
                 // Each inner pass fills one output column, so the index steps by a whole row.
                 outIdx += dstWidth;
             }
             startAccX += sinA;
             startAccY += cosA;
        }
        // Draws the whole rotated image in one call, starting at offset 0 with a scanline length
        // of dstWidth; the method then returns null.
        drawIntPixels(graphics, outBuf, 0, dstWidth, x, y, dstWidth, dstHeight, true);
        return null;
    }

    // Draws an indexed image scaled by percentages, clipped to the screen, in chunks of rows
    // that fit into outBuf. A negative alpha draws it opaque.
    private static final int[] drawScaled(Graphics graphics, byte[] mask, int[] palette,
            int[] outBuf, int x, int y, int width, int height, int scaleXPercent,
            int scaleYPercent, int alpha, boolean hasMask, boolean checkPerPixel,
            int transformRotationInternal) {
        int maskLen = mask.length;
        int index = 0;
        // Bit 1 is a horizontal flip done here by walking source columns backwards; with bit 4
        // set, the whole transform goes to Sprite.transformIndexed and the backward walk is turned
        // off.
        int transform = transformRotationInternal & -2;
        if ((transformRotationInternal & 4) != 0) {
            transform = transformRotationInternal;
            transformRotationInternal = 0;
        }
        if (transform != 0) {
            // For a 90 degree transform, width and height are exchanged first, so the rest of the
            // method works with the transformed image's dimensions.
            if ((transform & 4) != 0) {
                savedHeight = height;
                savedWidth = width;
                width = savedHeight;
                height = savedWidth;
            }
            mask = Sprite.transformIndexed(mask, width, height, transform);
            // A transformed image is drawn through a freshly allocated buffer the size of the
            // unscaled image, not the caller's outBuf.
            outBuf = Sprite.allocPixels((int[]) null, width, height);
        }
        // Rounds the scaled size up: width 7 at 50% gives 350 / 100 = 3 plus 1 for the remainder,
        // so 4.
        int scaledWidth = ((width * scaleXPercent) / 100) + ((width * scaleXPercent) % 100 == 0 ? 0 : 1);
        int scaledHeight = ((height * scaleYPercent) / 100) + ((height * scaleYPercent) % 100 == 0 ? 0 : 1);
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return null;
        }
        // Fixed-point source steps per output column and per output row; despite the names,
        // rowStride moves across columns.
        int rowStride = (width << GameConfig.fixedShift) / scaledWidth;
        int colStride = (height << GameConfig.fixedShift) / scaledHeight;
        // screenHeight2 bounds x and screenWidth2 bounds y; on a rotated screen the canvas height
        // and width trade roles.
        int screenHeight2 = GameConfig.rotatedScreen ? getCanvasHeight() : getCanvasWidth();
        int screenWidth2 = GameConfig.rotatedScreen ? getCanvasWidth() : getCanvasHeight();
        int fullCols = scaledWidth;
        int skippedCols = 0;
        int endCol = scaledWidth;
        int skippedRows = 0;
        int fullRows = scaledHeight;
        // Clipping at the left or top keeps the true origin in skippedCols and skippedRows, so
        // sampling still starts at the right source offset.
        if (x < 0) {
            scaledWidth += x;
            if (scaledWidth <= 0) {
                return null;
            }
            skippedCols = -x;
            x = 0;
        }
        if (y < 0) {
            scaledHeight += y;
            if (scaledHeight <= 0) {
                return null;
            }
            skippedRows = -y;
            y = 0;
        }
        if (x + scaledWidth > screenHeight2) {
            scaledWidth = screenHeight2 - x;
            if (scaledWidth <= 0) {
                return null;
            }
            // endCol is one past the last visible scaled column, counted from the image's
            // unclipped left edge.
            endCol = skippedCols + scaledWidth;
        }
        if (y + scaledHeight > screenWidth2) {
            scaledHeight = screenWidth2 - y;
            if (scaledHeight <= 0) {
                return null;
            }
            int endRow = skippedRows + scaledHeight;
        }
        // The buffer holds whole output rows only; if not even one row fits, nothing is drawn.
        int rowsPerChunk = outBuf.length / scaledWidth;
        if (rowsPerChunk <= 0) {
            return null;
        }
        int rowsLeft = rowsPerChunk;
        int finalOutBuf = y;
        if (alpha < 0) {
            // Opaque: fill the buffer from its end and draw the chunks bottom-up
            int chunkSize = rowsPerChunk * scaledWidth;
            int startCol;
            int colStep;
            // The opaque path fills the buffer right to left, so unflipped it starts at the last
            // visible column and steps left, and flipped it starts at the mirrored column fullCols
            // - endCol and steps right.
            if ((transformRotationInternal & 1) != 0) {
                startCol = (fullCols - endCol) * rowStride;
                colStep = rowStride;
            } else {
                startCol = (endCol - 1) * rowStride;
                colStep = -rowStride;
            }
            // The first chunk drawn, at the bottom, takes the leftover rows so that every later
            // chunk is full: 10 rows with 4 per chunk draw 2 rows at y + 8, then 4 at y + 4 and 4
            // at y.
            int temp = scaledHeight % rowsPerChunk;
            if (temp == 0) {
                temp = rowsPerChunk;
            }
            int chunkRows = temp;
            int i = temp * scaledWidth;
            int offsetY = y + scaledHeight - temp;
            int i2 = scaledHeight;
            // Starts one row past the last visible one, since pixelRow is reduced before each use.
            int pixelRow = (i2 + skippedRows) * colStride;
            while (--i2 >= 0) {
                pixelRow -= colStride;
                // The source row's start is shifted into fixed point so the column step can add
                // fractions; ox >> fixedShift is the mask index.
                int ox = ((pixelRow >> GameConfig.fixedShift) * width << GameConfig.fixedShift) + startCol;
                int skx = endCol;
                // Visits columns endCol - 1 down to skippedCols, exactly scaledWidth pixels per
                // row.
                while (--skx >= skippedCols) {
                    i--;
                    outBuf[i] = palette[mask[ox >> GameConfig.fixedShift] & 255];
                    ox += colStep;
                }
                // When a chunk is full it is drawn, and filling restarts at the buffer's end for
                // the next full chunk above it.
                if (--temp == 0) {
                    drawIntPixels(graphics, outBuf, 0, scaledWidth, x, offsetY, scaledWidth, chunkRows, hasMask);
                    chunkRows = rowsPerChunk;
                    offsetY -= rowsPerChunk;
                    temp = rowsPerChunk;
                    i = chunkSize;
                }
            }
        } else {
            int startCol;
            int colStep;
            // The alpha paths fill left to right, so a flipped image starts at the mirrored first
            // visible column and steps backwards.
            if ((transformRotationInternal & 1) != 0) {
                startCol = (fullCols - skippedCols - 1) * rowStride;
                colStep = -rowStride;
            } else {
                startCol = skippedCols * rowStride;
                colStep = rowStride;
            }
            boolean useAlpha;
            if (!checkPerPixel && !hasMask) {
                useAlpha = true;
                // The given alpha replaces each palette entry's own alpha; only its low 8 bits are
                // used.
                int alphaBits = (alpha & 0xff) << 24;
                int ti = 0;
                int pixelRow = skippedRows * colStride;
                while (ti < scaledHeight) {
                    int rowBase = (pixelRow >> GameConfig.fixedShift) * width;
                    int i4 = 0;
                    int ox = startCol;
                    while (i4 < scaledWidth) {
                        int srcIdx = rowBase + (ox >> GameConfig.fixedShift);
                        outBuf[index++] = alphaBits | palette[mask[srcIdx] & 0xff] & 0xffffff;
                        i4++;
                        ox += colStep;
                    }
                    // Each full chunk is drawn at finalOutBuf, which moves down by one chunk per
                    // draw.
                    if (--rowsLeft == 0) {
                        drawIntPixels(graphics, outBuf, 0, scaledWidth, x, finalOutBuf, scaledWidth, rowsPerChunk, useAlpha);
                        finalOutBuf += rowsPerChunk;
                        rowsLeft = rowsPerChunk;
                        index = 0;
                    }
                    ti++;
                    pixelRow += colStride;
                }
            } else if (!checkPerPixel && hasMask) {
                useAlpha = true;
                int alphaBits = (alpha & 0xff) << 24;
                int ti = 0;
                int pixelRow = skippedRows * colStride;
                while (ti < scaledHeight) {
                    int rowBase = (pixelRow >> GameConfig.fixedShift) * width;
                    int i4 = 0;
                    int ox = startCol;
                    while (i4 < scaledWidth) {
                        int rgb = palette[mask[rowBase + (ox >> GameConfig.fixedShift)] & 0xff] & 0xffffff;
                        // Magenta is the transparent key colour
                        if (rgb != 16711935) {
                            // Any colour other than the key takes the given alpha; the key colour
                            // becomes fully transparent.
                            outBuf[index++] = alphaBits | rgb;
                        } else {
                            outBuf[index++] = 0;
                        }
                        i4++;
                        ox += colStep;
                    }
                    if (--rowsLeft == 0) {
                        drawIntPixels(graphics, outBuf, 0, scaledWidth, x, finalOutBuf, scaledWidth, rowsPerChunk, useAlpha);
                        finalOutBuf += rowsPerChunk;
                        rowsLeft = rowsPerChunk;
                        index = 0;
                    }
                    ti++;
                    pixelRow += colStride;
                }
            } else {
                useAlpha = true;
                int ti = 0;
                int pixelRow = skippedRows * colStride;
                while (ti < scaledHeight) {
                    int rowBase = (pixelRow >> GameConfig.fixedShift) * width;
                    int i4 = 0;
                    int ox = startCol;
                    while (i4 < scaledWidth) {
                        int srcIdx = rowBase + (ox >> GameConfig.fixedShift);
                        // Scale the palette entry's own alpha by the given alpha
                        int alphaBits = ((palette[mask[srcIdx] & 0xff] >> 24 & 0xff) * alpha >> 8 & 0xff) << 24;
                        // For a palette alpha of 255 and an alpha of 128 the result is 255 * 128
                        // >> 8 = 127.
                        outBuf[index++] = alphaBits | palette[mask[srcIdx] & 0xff] & 0xffffff;
                        i4++;
                        ox += colStep;
                    }
                    if (--rowsLeft == 0) {
                        drawIntPixels(graphics, outBuf, 0, scaledWidth, x, finalOutBuf, scaledWidth, rowsPerChunk, useAlpha);
                        finalOutBuf += rowsPerChunk;
                        rowsLeft = rowsPerChunk;
                        index = 0;
                    }
                    ti++;
                    pixelRow += colStride;
                }
            }
            // Draws the rows of a last, partly filled chunk, rowsPerChunk - rowsLeft of them.
            if (rowsLeft != rowsPerChunk) {
                drawIntPixels(graphics, outBuf, 0, scaledWidth, x, finalOutBuf, scaledWidth, rowsPerChunk - rowsLeft, useAlpha);
            }
        }
        return null;
    }

    /**
     * Same line walk as traceRowSpans, except each sample is a palette index, masked to 0..255,
     * that is looked up in indexedColors.
     */
    static int traceRowSpansBytes(int[] outputBuf, byte[] maskBytes, int[] indexedColors, int bufferStride,
            int outputCols, int srcCols, int srcRows, int startSrcX, int clipLeft, int clipRight,
            int dstClipLeft, int dstClipRight, int rowFracStart, int rowFracEnd,
            int srcXStep, int rowFracStartStep, int rowFracEndStep) {
        int srcIdx = startSrcX >> GameConfig.fixedShift;
        int outIdx = 0;
        int lastRow = 0;
        int colFracs = fromFixedRounded(rowFracStart);
        int rowFracs = fromFixedRounded(rowFracEnd);
        for (int srcRow = clipLeft; srcRow < clipRight; srcRow++) {
            if (rowFracs >= dstClipLeft && colFracs < dstClipRight) {
                if (GameConfig.rotatedScreen) {
                    int rowOffset = (srcRow - clipLeft) * outputCols;
                    int i = rowOffset;
                    for (int b = dstClipRight - rowFracs - 1; b >= 0; b--) {
                        outputBuf[i++] = 0;
                    }
                    outIdx = rowOffset + outputCols;
                    for (int a = colFracs - dstClipLeft - 1; a >= 0; a--) {
                        outIdx--;
                        outputBuf[outIdx] = 0;
                    }
                    outIdx--;
                } else {
                    int zero = srcRow - clipLeft;
                    for (int end = colFracs - dstClipLeft - 1; end >= 0; end--) {
                        outputBuf[zero] = 0;
                        zero += bufferStride;
                    }
                    int tail = ((outputCols - 1) * bufferStride) + srcRow - clipLeft;
                    for (int end = dstClipRight - rowFracs - 1; end >= 0; end--) {
                        outputBuf[tail] = 0;
                        tail -= bufferStride;
                    }
                }
                if (colFracs < rowFracs) {
                    if (!GameConfig.rotatedScreen) {
                        outIdx = srcRow - clipLeft;
                    }
                    int srcRowFrac = 0;
                    int lastSrcRow = 0;
                    int colStep = toFixedPoint(srcRows) / (rowFracs - colFracs);
                    if (colFracs < dstClipLeft) {
                        srcRowFrac += colStep * (dstClipLeft - colFracs);
                        colFracs = dstClipLeft;
                    } else if (!GameConfig.rotatedScreen) {
                        outIdx += bufferStride * (colFracs - dstClipLeft);
                    }
                    if (rowFracs > dstClipRight) {
                        rowFracs = dstClipRight;
                    }
                    int currentColor;
                    if (GameConfig.rotatedScreen) {
                        int c = srcIdx / srcCols;
                        currentColor = indexedColors[maskBytes[((srcIdx - (c * srcCols)) * srcRows) + (srcRows - 1 - c)] & 0xff];
                    } else {
                        currentColor = indexedColors[maskBytes[srcIdx] & 0xff];
                    }
                    while (colFracs < rowFracs) {
                        int c2 = srcRowFrac >> GameConfig.fixedShift;
                        if (lastSrcRow != c2) {
                            srcIdx += (c2 - lastSrcRow) * srcCols;
                            if (GameConfig.rotatedScreen) {
                                int c3 = srcIdx / srcCols;
                                currentColor = indexedColors[maskBytes[((srcIdx - (c3 * srcCols)) * srcRows) + (srcRows - 1 - c3)] & 0xff];
                            } else {
                                currentColor = indexedColors[maskBytes[srcIdx] & 0x000000FF];
                            }
                            lastSrcRow = c2;
                        }
                        outputBuf[outIdx] = currentColor;
                        if (GameConfig.rotatedScreen) {
                            outIdx--;
                        } else {
                            outIdx += bufferStride;
                        }
                        srcRowFrac += colStep;
                        colFracs++;
                    }
                }
            }
            rowFracStart += rowFracStartStep;
            rowFracEnd += rowFracEndStep;
            startSrcX += srcXStep;
            colFracs = rowFracStart >> GameConfig.fixedShift;
            rowFracs = rowFracEnd >> GameConfig.fixedShift;
            srcIdx = startSrcX >> GameConfig.fixedShift;
            if (srcIdx < 0) {
                srcIdx = 0;
                startSrcX = 0;
            } else if (srcIdx >= srcCols) {
                srcIdx = srcCols - 1;
                startSrcX = srcIdx << GameConfig.fixedShift;
            }
        }
        return startSrcX;
    }

    /**
     * Smears a colour through the pixels from last to first: each result becomes the colour
     * carried into the next pixel, and the final one is returned so a later call can continue the
     * trail.
     */
    private static final int blendRowsBackward(int pixelCount, int[] pixels, int alpha, int baseColor) {
        // Red and blue share one int with a byte gap between them, so one multiply blends both;
        // the masks after the blend drop bits that spill into the gaps.
        int baseRB = baseColor & 0x00ff00ff;
        int baseG = baseColor & 0x0000ff00;
        int n = pixelCount - 1;
        while (n >= 0) {
            int pixel = pixels[n];
            int pixelRB = pixel & 0x00ff00ff;
            int pixelG = pixel & 0x0000ff00;
            // alpha is out of 128: 0 leaves each pixel as it is, 128 keeps the carried colour
            // everywhere, 64 lands halfway; at 128 the largest packed difference times alpha still
            // fits in an int.
            baseRB = pixelRB + (((baseRB - pixelRB) * alpha) >> 7);
            baseG = pixelG + (((baseG - pixelG) * alpha) >> 7);
            baseRB &= 0x00ff00ff;
            baseG &= 0x0000ff00;
            // Every written pixel is opaque, whatever alpha the input had.
            pixels[n] = 0xff000000 | baseRB | baseG;
            n--;
        }
        return baseRB | baseG;
    }

    /**
     * Same running blend as blendRowsBackward, walking from the first pixel to the last.
     */
    private static final int blendRowsForward(int pixelCount, int[] pixels, int alpha, int baseColor) {
        int baseRB = baseColor & 0x00ff00ff;
        int baseG = baseColor & 0x0000ff00;
        int n = 0;
        while (n < pixelCount) {
            int pixel = pixels[n];
            int pixelRB = pixel & 0x00ff00ff;
            int pixelG = pixel & 0x0000ff00;
            baseRB = pixelRB + (((baseRB - pixelRB) * alpha) >> 7);
            baseG = pixelG + (((baseG - pixelG) * alpha) >> 7);
            baseRB &= 0x00ff00ff;
            baseG &= 0x0000ff00;
            pixels[n] = 0xff000000 | baseRB | baseG;
            n++;
        }
        return baseRB | baseG;
    }

    /**
     * Adds source pixels onto dst channel by channel, clamping each at 255 and giving every result
     * the given alpha.
     */
    private static final void addPixels(int[] src, int srcRowStart, int srcColStart, int srcStride,
            int[] dst, int dstRowStart, int dstColDir, int dstRowDir, int dstColEnd,
            int srcColDir, int alpha) {
        int dstIdx = 0;
        int alphaBits = (alpha & 0xff) << 24;
        // Row loop: y steps by dstColDir and stops only when it equals dstRowDir exactly, so the
        // distance must be a whole multiple of the step.
        for (int y = dstRowStart; y != dstRowDir; y += dstColDir) {
            int srcIdx = srcRowStart + srcColStart;
            // Each row covers dstColEnd + 1 pixels; dst is written contiguously from index 0,
            // while the source can walk either way through srcColDir, which allows mirroring.
            for (int x = dstColEnd; x >= 0; x--) {
                int srcPx = src[srcIdx];
                int dstPx = dst[dstIdx];
                int sr = srcPx & 0x00ff0000;
                int sg = srcPx & 0x0000ff00;
                int sb = srcPx & 0x000000ff;
                int dr = dstPx & 0x00ff0000;
                int dg = dstPx & 0x0000ff00;
                int db = dstPx & 0x000000ff;
                // Channels stay in their bit positions, so each sum is compared with that
                // channel's shifted maximum.
                sr += dr;
                if (sr > 0x00ff0000) {
                    sr = 0x00ff0000;
                }
                sg += dg;
                if (sg > 0x0000ff00) {
                    sg = 0x0000ff00;
                }
                sb += db;
                if (sb > 255) {
                    sb = 255;
                }
                dst[dstIdx] = alphaBits | sr | sg | sb;
                srcIdx += srcColDir;
                dstIdx++;
            }
            srcRowStart += srcStride;
        }
    }

    /**
     * Uses the same row and column walk as addPixels, but with a multiplicative mix.
     */
    private static final void multiplyPixels(int[] src, int srcRowStart, int srcColStart, int srcStride,
            int[] dst, int dstRowStart, int dstColDir, int dstRowDir, int dstColEnd,
            int srcColDir, int alpha) {
        int dstIdx = 0;
        int alphaBits = (alpha & 0xff) << 24;
        for (int y = dstRowStart; y != dstRowDir; y += dstColDir) {
            int srcIdx = srcRowStart + srcColStart;
            for (int x = dstColEnd; x >= 0; x--) {
                int srcPx = src[srcIdx];
                int dstPx = dst[dstIdx];
                int sr = (srcPx & 0x00ff0000) >> 16;
                int sg = (srcPx & 0x0000ff00) >> 8;
                int sb = srcPx & 0x000000ff;
                int dr = (dstPx & 0x00ff0000) >> 16;
                int dg = (dstPx & 0x0000ff00) >> 8;
                int db = dstPx & 0x000000ff;
                // Each destination channel is scaled by 1 + s / 64: s of 0 keeps it, 64 doubles
                // it, and s 128 on d 100 gives 200 + 100 = 300, clamped to 255.
                int mr = ((sr * dr) >> 6) + dr;
                if (mr > 255) {
                    mr = 255;
                }
                int mg = ((sg * dg) >> 6) + dg;
                if (mg > 255) {
                    mg = 255;
                }
                int mb = ((sb * db) >> 6) + db;
                if (mb > 255) {
                    mb = 255;
                }
                dst[dstIdx] = alphaBits | (mr << 16) | (mg << 8) | mb;
                srcIdx += srcColDir;
                dstIdx++;
            }
            srcRowStart += srcStride;
        }
    }

    /**
     * Adds one constant colour to every pixel from the last down to the first, clamping each
     * channel at 255; a count of zero or less changes nothing.
     */
    private static final void addColorClamped(int pixelCount, int[] pixels, int color) {
        int cR = (color & 0x00ff0000) >> 16;
        int cG = (color & 0x0000ff00) >> 8;
        int cB = color & 0x000000ff;
        int i = pixelCount;
        while (true) {
            i--;
            if (i >= 0) {
                int px = pixels[i];
                int pR = (px & 0x00ff0000) >> 16;
                int pG = (px & 0x0000ff00) >> 8;
                int pB = px & 0x000000ff;
                int pR2 = pR + cR;
                if (pR2 > 255) {
                    pR2 = 255;
                }
                pR2 <<= 16;
                int pG2 = pG + cG;
                if (pG2 > 255) {
                    pG2 = 255;
                }
                pG2 <<= 8;
                int pB2 = pB + cB;
                if (pB2 > 255) {
                    pB2 = 255;
                }
                // The results are forced opaque; -16777216 is 0xff000000.
                pixels[i] = -16777216 | pR2 | pG2 | pB2;
            } else {
                return;
            }
        }
    }

    /**
     * The mirror of addColorClamped: subtracts the colour's channels and clamps each at 0.
     */
    private static final void subtractColorClamped(int pixelCount, int[] pixels, int color) {
        int cR = (color & 0x00ff0000) >> 16;
        int cG = (color & 0x0000ff00) >> 8;
        int cB = color & 0x000000ff;
        int i = pixelCount;
        while (true) {
            i--;
            if (i >= 0) {
                int px = pixels[i];
                int pR = (px & 0x00ff0000) >> 16;
                int pG = (px & 0x0000ff00) >> 8;
                int pB = px & 0x000000ff;
                int pR2 = pR - cR;
                if (pR2 < 0) {
                    pR2 = 0;
                }
                pR2 <<= 16;
                int pG2 = pG - cG;
                if (pG2 < 0) {
                    pG2 = 0;
                }
                pG2 <<= 8;
                int pB2 = pB - cB;
                if (pB2 < 0) {
                    pB2 = 0;
                }
                pixels[i] = -16777216 | pR2 | pG2 | pB2;
            } else {
                return;
            }
        }
    }

    /**
     * Brightens each channel by its own share: p + c * p / 64, so c of 64 doubles the channel,
     * before clamping at 255.
     */
    private static final void brightenPixels(int pixelCount, int[] pixels, int color) {
        int cR = (color & 0x00ff0000) >> 16;
        int cG = (color & 0x0000ff00) >> 8;
        int cB = color & 0x000000ff;
        int i = pixelCount;
        while (true) {
            i--;
            if (i >= 0) {
                int px = pixels[i];
                int pR = (px & 0x00ff0000) >> 16;
                int pG = (px & 0x0000ff00) >> 8;
                int pB = px & 0x000000ff;
                int pR2 = ((cR * pR) >> 6) + pR;
                if (pR2 > 255) {
                    pR2 = 255;
                }
                pR2 <<= 16;
                int pG2 = ((cG * pG) >> 6) + pG;
                if (pG2 > 255) {
                    pG2 = 255;
                }
                pG2 <<= 8;
                int pB2 = ((cB * pB) >> 6) + pB;
                if (pB2 > 255) {
                    pB2 = 255;
                }
                pixels[i] = -16777216 | pR2 | pG2 | pB2;
            } else {
                return;
            }
        }
    }

    // Converts pixels to grey using their red channel; a negative alpha keeps the source alpha
    // and mixes towards the original colours by intensity.
    private static final int[] grayscalePixels(int[] src, int[] dst, int pixelCount,
            int intensity, int alpha, boolean hasMask, boolean checkPerPixel) {
        int i = pixelCount;
        // A negative alpha keeps each pixel's alpha and red, and sets green and blue from red.
        if (alpha < 0) {
            if (intensity <= 0) {
                while (i != 0) {
                    i--;
                    int rgb = (src[i] & 0x00ff0000) >> 16;
                    // Full grey: the alpha and red bits (mask 0xffff0000) are kept, and red is
                    // copied into green and blue.
                    dst[i] = ((src[i] & -65536) | ((rgb & 255) << 8)) | (rgb & 255);
                }
            } else if (intensity >= 255) {
                // From 255 up, the source array itself is returned and dst is not written.
                dst = src;
            } else {
                while (i != 0) {
                    i--;
                    int px = src[i];
                    int rgb2 = (px & 0x00ff0000) >> 16 & 255;
                    dst[i] = px & -65536;
                    // Green moves from red towards its own value: with red 200, green 100 and
                    // intensity 128, the result is 200 + (-100 * 128 >> 8) = 150; blue follows on
                    // the next line.
                    dst[i] |= (rgb2 + ((((px & 65280) >> 8 & 255) - rgb2) * intensity >> 8) & 255) << 8;
                    dst[i] |= rgb2 + (((px & 255) - rgb2) * intensity >> 8) & 255;
                }
            }
        } else {
            alphaBlended = true;
            if (checkPerPixel) {
                while (i != 0) {
                    i--;
                    int rgb3 = (src[i] & 0x00ff0000) >> 16;
                    // Per-pixel alpha: the source alpha is scaled by alpha / 256, and all three
                    // channels take the red value.
                    dst[i] = ((src[i] >> 24 & 255) * alpha >> 8 & 255) << 24 | ((rgb3 & 255) << 16) | ((rgb3 & 255) << 8) | (rgb3 & 255);
                }
            } else if (hasMask) {
                // A single alpha applies to every pixel that is not the key colour.
                int srcAlpha = (alpha << 24) & -16777216;
                while (i != 0) {
                    i--;
                    // A pixel whose RGB is exactly the magenta key colour becomes 0.
                    if ((src[i] & 0xffffff) != 16711935) {
                        int rgb4 = (src[i] & 0x00ff0000) >> 16;
                        dst[i] = srcAlpha | ((rgb4 & 255) << 16) | ((rgb4 & 255) << 8) | (rgb4 & 255);
                    } else {
                        dst[i] = 0;
                    }
                }
            } else {
                int srcAlpha2 = (alpha << 24) & -16777216;
                while (i != 0) {
                    i--;
                    int rgb5 = (src[i] & 0x00ff0000) >> 16;
                    dst[i] = srcAlpha2 | ((rgb5 & 255) << 16) | ((rgb5 & 255) << 8) | (rgb5 & 255);
                }
            }
        }
        return dst;
    }

    /**
     * Expands the palette indices into ARGB pixels with expandPalette, then converts the result
     * with grayscalePixels into dst; each loop there reads a pixel before writing the same index,
     * so the two arrays may be one and the same.
     */
    private static final int[] grayscaleIndexed(byte[] indices, int[] palette, int[] dst,
            int pixelCount, int intensity, int alpha, boolean hasMask, boolean checkPerPixel) {
        return grayscalePixels(expandPalette(indices, palette, dst), dst, pixelCount, intensity, alpha, hasMask, checkPerPixel);
    }
}
