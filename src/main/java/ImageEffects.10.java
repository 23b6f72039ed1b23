/*
 * Software pixel effects for 16-bit colours packed as four 4-bit channels (alpha, red, green,
 * blue). The code maps a texture into column-ordered buffers span by span, draws palette-indexed
 * sprites rotated or scaled by a percentage, blends buffers per channel, and tints palettes. The
 * draw routines expand indices through a palette into a short buffer and hand finished blocks to
 * selectFilter; scaled drawing flushes in batches of as many whole rows as the buffer holds.
 * GameConfig.screenRotated switches buffer layouts and clip axes throughout, and fixed-point
 * values use GameConfig.fixedShift. adjustPalette raises the shared alphaBlended flag, and
 * drawScaled records pre-swap dimensions in savedWidth and savedHeight.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ImageEffects extends GameCanvas implements Runnable {
    /**
     * Set to true by adjustPalette whenever it gets a non-negative alpha; no method here clears
     * it.
     */
    static boolean alphaBlended;
    /**
     * The source height before drawScaled swapped width and height for a quarter turn; only
     * drawScaled writes it.
     */
    static int savedHeight;
    /**
     * The source width before that same swap in drawScaled.
     */
    static int savedWidth;

    /**
     * Fills rows y to yMax-1 of a span-mapped texture. Each row covers the fixed-point x span from
     * leftEdge to rightEdge, clipped to [anXStart, anXEnd), and samples one source column, chosen
     * by texCoord, from its top to its bottom across the span. Without screen rotation a row
     * becomes a dest column with stride destWidth; with rotation it is a contiguous run of
     * destHeight written backwards. The edges and texCoord advance by their steps each row, and
     * the clamped texCoord after the last row is returned, ready to be passed as texCoord for the
     * following rows.
     */
    static int drawScaledRow(short[] dest, short[] source,
        int destWidth, int destHeight, int sourceWidth, int sourceHeight,
        int texCoord, int y, int yMax, int anXStart, int anXEnd, int leftEdge, int rightEdge, int texStep, int leftStep, int rightStep) {
        // The integer source column for this row; texCoord holds it in fixed point.
        int texIndex = texCoord >> GameConfig.fixedShift;
        int rowCursor = 0;
        // The first row's edges come from fromFixedRounded, while later rows, at the bottom of the
        // loop, use a plain shift.
        int left = fromFixedRounded(leftEdge);
        int right = fromFixedRounded(rightEdge);
        for (int row = y; row < yMax; row++) {
            // A row whose span lies wholly outside the window is left untouched, not cleared.
            if (right >= anXStart && left < anXEnd) {
                int destCursor;
                if (GameConfig.screenRotated) {
                    // rotated screen: each row is stored reversed
                    int rowStart = (row - y) * destHeight;
                    // The right margin (anXEnd - right pixels) is zeroed from the start of the
                    // run, then the left margin from its end backwards. This leaves rowCursor on
                    // the last pixel before the left margin, so the span can be written downwards
                    // from there.
                    destCursor = rowStart;
                    for (int col = anXEnd - right - 1; col >= 0; --col) {
                        dest[destCursor++] = 0;
                    }
                    rowCursor = rowStart + destHeight;
                    for (int col = left - anXStart - 1; col >= 0; --col) {
                        rowCursor--;
                        dest[rowCursor] = 0;
                    }
                    // Step onto the first span pixel; with no left margin this is the run's last
                    // element.
                    rowCursor--;
                } else {
                    // Zero the left margin down this dest column, one destWidth step per pixel,
                    // then the right margin upwards from the column's bottom entry. For example,
                    // anXStart 0 and left 3 clear entries row-y, row-y+destWidth and
                    // row-y+2*destWidth.
                    destCursor = row - y;
                    for (int col = left - anXStart - 1; col >= 0; --col) {
                        dest[destCursor] = 0;
                        destCursor += destWidth;
                    }
                    destCursor = (destHeight - 1) * destWidth + row - y;
                    for (int col = anXEnd - right - 1; col >= 0; --col) {
                        dest[destCursor] = 0;
                        destCursor -= destWidth;
                    }
                }

                // An empty span (left equal to right) gets only its margins cleared; this test
                // also keeps the division below from dividing by zero.
                if (left < right) {
                    if (!GameConfig.screenRotated) {
                        rowCursor = row - y;
                    }

                    int texFraction = 0;
                    int texOffset = 0;
                    // The fixed-point count of source rows per output pixel, stretching the whole
                    // source height over the span. For example, sourceHeight 16 over a 32-pixel
                    // span gives half a texel per pixel, so each texel is drawn twice.
                    int texDelta = toFixedPoint(sourceHeight) / (right - left);
                    // When the span starts left of the window, the texture position skips the
                    // clipped pixels instead of the cursor moving. Otherwise, without rotation,
                    // the cursor moves down to the span start; in rotated mode the margin loop has
                    // already placed it.
                    if (left < anXStart) {
                        texFraction += texDelta * (anXStart - left);
                        left = anXStart;
                    } else if (!GameConfig.screenRotated) {
                        rowCursor += destWidth * (left - anXStart);
                    }

                    if (right > anXEnd) {
                        right = anXEnd;
                    }

                    short color;
                    if (GameConfig.screenRotated) {
                        // A rotated source is stored transposed, so the logical row colIdx and the
                        // column are recombined as column*sourceHeight + (sourceHeight-1-colIdx).
                        int colIdx = texIndex / sourceWidth;
                        color = source[(texIndex - colIdx * sourceWidth) * sourceHeight + (sourceHeight - 1 - colIdx)];
                    } else {
                        color = source[texIndex];
                    }

                    // The index moves by whole source rows and the colour is fetched again only
                    // when the integer texel changes, so a repeated texel costs only one
                    // comparison.
                    for (; left < right; left++) {
                        int nextTexel = texFraction >> GameConfig.fixedShift;
                        if (texOffset != nextTexel) {
                            texIndex += (nextTexel - texOffset) * sourceWidth;
                            if (GameConfig.screenRotated) {
                                int colIdx = texIndex / sourceWidth;
                                color = source[(texIndex - colIdx * sourceWidth) * sourceHeight + (sourceHeight - 1 - colIdx)];
                            } else {
                                color = source[texIndex];
                            }
                            texOffset = nextTexel;
                        }
                        dest[rowCursor] = color;
                        if (GameConfig.screenRotated) {
                            rowCursor--;
                        } else {
                            rowCursor += destWidth;
                        }
                        texFraction += texDelta;
                    }
                }
            }

            // Advance both edges and the texture column to the next row.
            leftEdge += leftStep;
            rightEdge += rightStep;
            texCoord += texStep;
            left = leftEdge >> GameConfig.fixedShift;
            right = rightEdge >> GameConfig.fixedShift;
            texIndex = texCoord >> GameConfig.fixedShift;
            // Clamp the column into [0, sourceWidth-1] and reset texCoord to match, so later rows
            // and the returned value stay inside the source. For example, with sourceWidth 20, a
            // texIndex of 23 becomes 19 and texCoord becomes 19 << fixedShift.
            if (texIndex < 0) {
                texIndex = 0;
                texCoord = 0;
            } else if (texIndex >= sourceWidth) {
                texIndex = sourceWidth - 1;
                texCoord = texIndex << GameConfig.fixedShift;
            }
        }

        return texCoord;
    }

    /**
     * Draws a palette-indexed sprite rotated by rotationAngle using inverse mapping: each output
     * pixel's offset from the centre is turned back into source coordinates, and samples that fall
     * outside the source become 0. Flag 4 adds a quarter turn to the angle, and any remaining
     * flags go to SpriteUtil.transformIndexed first. The output size comes from rotateDeltas
     * through SpriteUtil.rotatedSize. The finished block goes to selectFilter at (x, y), and null
     * is always returned.
     */
    private static final short[] drawRotated(Graphics graphics, byte[] source, short[] palette, short[] workBuffer,
            int x, int y, int width, int height, int rotationAngle, int flags) {
        int rotation = rotationAngle;

        // Bit 4 is cleared (-5 masks it off) and applied instead as 90 degrees of extra rotation.
        if ((flags & 4) != 0) {
            flags &= -5;
            rotation = addAngles(rotation, degreesToUnits(90));
        }

        byte[] transformedSource = source;
        short[] transformedBuffer = workBuffer;
        // With no flags left, the source and workBuffer are used as given, so the caller's
        // workBuffer must hold rotatedWidth*rotatedHeight shorts.
        if (flags != 0) {
            transformedSource = SpriteUtil.transformIndexed(source, width, height, flags);
        }

        int cosA = cosine(rotation);
        int sinA = sine(rotation);
        rotateDeltas(cosA, sinA, width, height, SpriteUtil.rotatedSize);

        int rotatedWidth = SpriteUtil.rotatedSize[0];
        int rotatedHeight = SpriteUtil.rotatedSize[1];
        if (flags != 0) {
            transformedBuffer = SpriteUtil.ensureBuffer((short[]) null, rotatedWidth, rotatedHeight);
        }
        int rotatedHalfWidth = rotatedWidth >> 1;
        int rotatedHalfHeight = rotatedHeight >> 1;

        // Half the growth of the rotated box; subtracting it from the half size puts the pivot at
        // the source centre. For example, width 10 and rotatedWidth 14 give marginX 2 and centreX
        // 7-2 = 5.
        int marginX = rotatedWidth - width >> 1;
        int marginY = rotatedHeight - height >> 1;

        // Fixed-point offsets from the output centre to its top and left edges in source space;
        // they seed the per-pixel walk.
        int rowCos = rotatedHalfHeight * cosA;
        int rowSin = -rotatedHalfHeight * sinA;
        int colCos = rotatedHalfWidth * cosA;
        int colSin = rotatedHalfWidth * sinA;
        int centreX = rotatedHalfWidth - marginX;
        int centreY = rotatedHalfHeight - marginY;
        int columnX = -colSin;
        int columnY = -colCos;

        // The outer loop walks output columns and the inner loop walks rows. Because bufPointer
        // steps by rotatedWidth, the buffer is filled in row-major order one column at a time.
        for (int outputX = 0; outputX < rotatedWidth; outputX++) {
            int sampleX = columnX - rowCos;
            int sampleY = rowSin - columnY;
            int bufPointer = outputX;

            for (int outputY = 0; outputY < rotatedHeight; outputY++) {
                int offsetX = centreX + fromFixedRounded(sampleX);
                int offsetY = centreY + fromFixedRounded(sampleY);

                // Each output row down moves the sample by (cosA, sinA); each column to the right,
                // at the end of the outer loop, moves it by (sinA, cosA).
                sampleX += cosA;
                sampleY += sinA;

                // Positions outside the sprite give 0 instead of reading out of range.
                if (offsetX >= 0 && offsetY >= 0 && offsetX < width && offsetY < height) {
                    int sampleIndex = offsetY * width + offsetX;
                    transformedBuffer[bufPointer] = palette[transformedSource[sampleIndex] & 255];
                } else {
                    transformedBuffer[bufPointer] = 0;
                }

                bufPointer += rotatedWidth;
            }

            columnX += sinA;
            columnY += cosA;
        }

        selectFilter(graphics, transformedBuffer, 0, rotatedWidth, x, y, rotatedWidth, rotatedHeight, true);
        return null;
    }

    /**
     * Draws a palette-indexed sprite scaled to scaleX and scaleY percent at (x, y), clipped to the
     * canvas. Flag 1 mirrors the sprite while sampling, but when flag 4 is set all flags,
     * including 1, go to SpriteUtil.transformIndexed instead. A negative opacity copies palette
     * colours as they are; otherwise each pixel's alpha nibble is replaced by, or scaled with,
     * opacity. Output is built in buffer in batches of whole rows, each batch is passed to
     * selectFilter, and null is always returned.
     */
    private static final short[] drawScaled(Graphics graphics, byte[] data, short[] palette, short[] buffer,
            int x, int y, int width, int height, int scaleX, int scaleY, int opacity, boolean normalFlow,
            boolean usePaletteFade, int flags) {
        int dataLength = data.length;
        int outIndex = 0;
        // Bit 1 is removed here because it is applied during sampling, not by transformIndexed.
        int rotationFlags = flags & -2;
        if ((flags & 4) != 0) {
            rotationFlags = flags;
            flags = 0;
        }

        if (rotationFlags != 0) {
            if ((rotationFlags & 4) != 0) {
                // a quarter turn swaps the source dimensions
                savedHeight = height;
                savedWidth = width;
                width = savedHeight;
                height = savedWidth;
            }
            data = SpriteUtil.transformIndexed(data, width, height, rotationFlags);
            buffer = SpriteUtil.ensureBuffer((short[]) null, width, height);
        }

        // The scaled size rounds up, so any remainder adds a pixel: width 10 at 33 percent gives 3
        // plus 1 = 4, and at 150 percent exactly 15.
        int scaledWidth = width * scaleX / 100 + (width * scaleX % 100 != 0 ? 1 : 0);
        int scaledHeight = height * scaleY / 100 + (height * scaleY % 100 != 0 ? 1 : 0);
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return null;
        }

        // Fixed-point source texels per output pixel on each axis.
        int xStepFixed = (width << GameConfig.fixedShift) / scaledWidth;
        int yStepFixed = (height << GameConfig.fixedShift) / scaledHeight;
        int clipWidth;
        int clipHeight;
        // With a rotated screen the canvas axes are swapped for clipping.
        if (GameConfig.screenRotated) {
            clipWidth = getCanvasHeight();
            clipHeight = getCanvasWidth();
        } else {
            clipWidth = getCanvasWidth();
            clipHeight = getCanvasHeight();
        }

        // fullWidth keeps the unclipped width for mirrored sampling. skipLeft and skipTop count
        // output pixels cut off at the left and top, and endColumn is the exclusive end of the
        // visible columns.
        int fullWidth = scaledWidth;
        int skipLeft = 0;
        int endColumn = scaledWidth;
        int skipTop = 0;
        if (x < 0) {
            scaledWidth += x;
            if (scaledWidth <= 0) {
                return null;
            }
            skipLeft = -x;
            x = 0;
        }

        if (y < 0) {
            scaledHeight += y;
            if (scaledHeight <= 0) {
                return null;
            }
            skipTop = -y;
            y = 0;
        }

        if (x + scaledWidth > clipWidth) {
            scaledWidth = clipWidth - x;
            if (scaledWidth <= 0) {
                return null;
            }
            endColumn = skipLeft + scaledWidth;
        }

        if (y + scaledHeight > clipHeight) {
            scaledHeight = clipHeight - y;
            if (scaledHeight <= 0) {
                return null;
            }
        }

        // The buffer holds as many whole scaled rows as fit; if not even one fits, nothing is
        // drawn.
        int rowsPerBatch = buffer.length / scaledWidth;
        if (rowsPerBatch <= 0) {
            return null;
        }

        int rowsLeftInBatch = rowsPerBatch;
        int batchY = y;
        if (opacity < 0) {
            // opaque copy, filled bottom-up in batches
            int batchSize = rowsPerBatch * scaledWidth;
            int texStart;
            int texStep;
            // Pixels are written backwards, so unmirrored sampling starts at the last visible
            // column and steps left, while mirrored sampling starts at fullWidth - endColumn and
            // steps right.
            if ((flags & 1) != 0) {
                texStart = (fullWidth - endColumn) * xStepFixed;
                texStep = xStepFixed;
            } else {
                texStart = (endColumn - 1) * xStepFixed;
                texStep = -xStepFixed;
            }

            // The bottom batch takes the remainder, so every later batch is full and the last one
            // lands exactly at y. For example, scaledHeight 10 with rowsPerBatch 4 draws 2 rows at
            // y+8, then 4 at y+4, then 4 at y, and no partial flush is needed afterwards.
            int rowsInBatch = scaledHeight - scaledHeight / rowsPerBatch * rowsPerBatch;
            if (rowsInBatch == 0) {
                rowsInBatch = rowsPerBatch;
            }
            int batchRows = rowsInBatch;
            int outCursor = rowsInBatch * scaledWidth;
            int drawY = y + scaledHeight - rowsInBatch;
            int row = scaledHeight;
            // One row past the bottom visible source row; it is decremented before each use.
            int texY = (row + skipTop) * yStepFixed;

            while (--row >= 0) {
                texY -= yStepFixed;
                // The source row start is shifted into fixed point so that adding the column
                // offset and shifting back gives a direct index into data.
                int texX = ((texY >> GameConfig.fixedShift) * width << GameConfig.fixedShift) + texStart;
                int column = endColumn;
                while (--column >= skipLeft) {
                    outCursor--;
                    buffer[outCursor] = palette[data[texX >> GameConfig.fixedShift] & 255];
                    texX += texStep;
                }

                if (--rowsInBatch == 0) {
                    // This path passes normalFlow through to selectFilter; the translucent paths
                    // below always pass true.
                    selectFilter(graphics, buffer, 0, scaledWidth, x, drawY, scaledWidth, batchRows, normalFlow);
                    batchRows = rowsPerBatch;
                    drawY -= rowsPerBatch;
                    rowsInBatch = rowsPerBatch;
                    // Every batch after the first is full, so writing restarts at the end of the
                    // buffer.
                    outCursor = batchSize;
                }
            }
        } else {
            int texStart;
            int texStep;
            // Writing runs top-down here, so mirrored sampling starts at the mirror image of the
            // first visible column, fullWidth - skipLeft - 1, and steps left.
            if ((flags & 1) != 0) {
                texStart = (fullWidth - skipLeft - 1) * xStepFixed;
                texStep = -xStepFixed;
            } else {
                texStart = skipLeft * xStepFixed;
                texStep = xStepFixed;
            }

            if (!usePaletteFade && !normalFlow) {
                // The high nibble of opacity becomes every pixel's alpha, replacing the palette's
                // own: opacity 0x80 gives 0x8000.
                int alphaBits = (opacity & 240) << 8;
                int row = 0;
                int texY = skipTop * yStepFixed;
                while (row < scaledHeight) {
                    int rowBase = (texY >> GameConfig.fixedShift) * width;
                    int column = 0;
                    int texX = texStart;
                    while (column < scaledWidth) {
                        int sourceIndex = rowBase + (texX >> GameConfig.fixedShift);
                        buffer[outIndex++] = (short) (alphaBits | palette[data[sourceIndex] & 255] & 4095);
                        column++;
                        texX += texStep;
                    }

                    if (--rowsLeftInBatch == 0) {
                        selectFilter(graphics, buffer, 0, scaledWidth, x, batchY, scaledWidth, rowsPerBatch, true);
                        batchY += rowsPerBatch;
                        rowsLeftInBatch = rowsPerBatch;
                        outIndex = 0;
                    }
                    row++;
                    texY += yStepFixed;
                }
            } else if (!usePaletteFade && normalFlow) {
                // Same alpha as the branch above, but pixels whose colour, with alpha masked off,
                // equals the key are written as 0.
                int alphaBits = (opacity & 240) << 8;
                int row = 0;
                int texY = skipTop * yStepFixed;
                while (row < scaledHeight) {
                    int rowBase = (texY >> GameConfig.fixedShift) * width;
                    int column = 0;
                    int texX = texStart;
                    while (column < scaledWidth) {
                        int color = palette[data[rowBase + (texX >> GameConfig.fixedShift)] & 255] & 4095;
                        // 0xf0f is the transparent key colour
                        if (color != 3855) {
                            buffer[outIndex++] = (short) (alphaBits | color);
                        } else {
                            buffer[outIndex++] = 0;
                        }
                        column++;
                        texX += texStep;
                    }

                    if (--rowsLeftInBatch == 0) {
                        selectFilter(graphics, buffer, 0, scaledWidth, x, batchY, scaledWidth, rowsPerBatch, true);
                        batchY += rowsPerBatch;
                        rowsLeftInBatch = rowsPerBatch;
                        outIndex = 0;
                    }
                    row++;
                    texY += yStepFixed;
                }
            } else {
                int row = 0;
                int texY = skipTop * yStepFixed;
                while (row < scaledHeight) {
                    int rowBase = (texY >> GameConfig.fixedShift) * width;
                    int column = 0;
                    int texX = texStart;
                    while (column < scaledWidth) {
                        // For example, a palette alpha of F at opacity 128 gives 0xF0*128 >> 8 =
                        // 120, masked to 112, so the alpha becomes 0x7000.
                        int sourceIndex = rowBase + (texX >> GameConfig.fixedShift);
                        // scale the pixel's own alpha by the opacity
                        int alphaBits = ((palette[data[sourceIndex] & 255] >> 8 & 240) * opacity >> 8 & 255 & 240) << 8;
                        buffer[outIndex++] = (short) (alphaBits | palette[data[sourceIndex] & 255] & 4095);
                        column++;
                        texX += texStep;
                    }

                    if (--rowsLeftInBatch == 0) {
                        selectFilter(graphics, buffer, 0, scaledWidth, x, batchY, scaledWidth, rowsPerBatch, true);
                        batchY += rowsPerBatch;
                        rowsLeftInBatch = rowsPerBatch;
                        outIndex = 0;
                    }
                    row++;
                    texY += yStepFixed;
                }
            }

            // The rows left after the last full batch, rowsPerBatch - rowsLeftInBatch of them, are
            // flushed at the next batch position.
            if (rowsLeftInBatch != rowsPerBatch) {
                selectFilter(graphics, buffer, 0, scaledWidth, x, batchY, scaledWidth, rowsPerBatch - rowsLeftInBatch, true);
            }
        }
        return null;
    }

    /**
     * Works exactly like drawScaledRow, except that the source holds palette indices, each
     * expanded through palette (masked to 0..255) as its texel is fetched.
     */
    static int drawScaledRowFromBytes(short[] dest, byte[] source, short[] palette,
        int destWidth, int destHeight, int sourceWidth, int sourceHeight,
        int texCoord, int y, int yMax, int anXStart, int anXEnd, int leftEdge, int rightEdge, int texStep, int leftStep, int rightStep) {
        int texIndex = texCoord >> GameConfig.fixedShift;
        int rowCursor = 0;
        int left = fromFixedRounded(leftEdge);
        int right = fromFixedRounded(rightEdge);
        for (int row = y; row < yMax; row++) {
            if (right >= anXStart && left < anXEnd) {
                int destCursor;
                if (GameConfig.screenRotated) {
                    // rotated screen: each row is stored reversed
                    int rowStart = (row - y) * destHeight;
                    destCursor = rowStart;
                    for (int col = anXEnd - right - 1; col >= 0; --col) {
                        dest[destCursor++] = 0;
                    }
                    rowCursor = rowStart + destHeight;
                    for (int col = left - anXStart - 1; col >= 0; --col) {
                        rowCursor--;
                        dest[rowCursor] = 0;
                    }
                    rowCursor--;
                } else {
                    destCursor = row - y;
                    for (int col = left - anXStart - 1; col >= 0; --col) {
                        dest[destCursor] = 0;
                        destCursor += destWidth;
                    }
                    destCursor = (destHeight - 1) * destWidth + row - y;
                    for (int col = anXEnd - right - 1; col >= 0; --col) {
                        dest[destCursor] = 0;
                        destCursor -= destWidth;
                    }
                }

                if (left < right) {
                    if (!GameConfig.screenRotated) {
                        rowCursor = row - y;
                    }

                    int texFraction = 0;
                    int texOffset = 0;
                    // Like drawScaledRow, the span is guarded by left < right, so the division
                    // never sees zero.
                    int texDelta = toFixedPoint(sourceHeight) / (right - left);
                    if (left < anXStart) {
                        texFraction += texDelta * (anXStart - left);
                        left = anXStart;
                    } else if (!GameConfig.screenRotated) {
                        rowCursor += destWidth * (left - anXStart);
                    }

                    if (right > anXEnd) {
                        right = anXEnd;
                    }

                    short color;
                    if (GameConfig.screenRotated) {
                        int colIdx = texIndex / sourceWidth;
                        color = palette[source[(texIndex - colIdx * sourceWidth) * sourceHeight + (sourceHeight - 1 - colIdx)] & 255];
                    } else {
                        color = palette[source[texIndex] & 255];
                    }

                    for (; left < right; left++) {
                        int nextTexel = texFraction >> GameConfig.fixedShift;
                        if (texOffset != nextTexel) {
                            texIndex += (nextTexel - texOffset) * sourceWidth;
                            if (GameConfig.screenRotated) {
                                int colIdx = texIndex / sourceWidth;
                                color = palette[source[(texIndex - colIdx * sourceWidth) * sourceHeight + (sourceHeight - 1 - colIdx)] & 255];
                            } else {
                                color = palette[source[texIndex] & 255];
                            }
                            texOffset = nextTexel;
                        }
                        dest[rowCursor] = color;
                        if (GameConfig.screenRotated) {
                            rowCursor--;
                        } else {
                            rowCursor += destWidth;
                        }
                        texFraction += texDelta;
                    }
                }
            }

            leftEdge += leftStep;
            rightEdge += rightStep;
            texCoord += texStep;
            left = leftEdge >> GameConfig.fixedShift;
            right = rightEdge >> GameConfig.fixedShift;
            texIndex = texCoord >> GameConfig.fixedShift;
            // The same clamp as in drawScaledRow keeps the returned coordinate inside the source
            // width.
            if (texIndex < 0) {
                texIndex = 0;
                texCoord = 0;
            } else if (texIndex >= sourceWidth) {
                texIndex = sourceWidth - 1;
                texCoord = texIndex << GameConfig.fixedShift;
            }
        }

        return texCoord;
    }

    /**
     * Identical to tintPalette, but walks the entries from last to first, so the running blend
     * starts at the end of the palette.
     */
    private static final short tintPaletteReverse(int count, short[] palette, int strength, int tintColor) {
        int tintRed = tintColor & 3855;
        int tintGreen = tintColor & 240;
        int i = strength >> 4;

        for (int index = count - 1; index >= 0; --index) {
            short color = palette[index];
            int colorRedBlue = color & 3855;
            int colorGreen = color & 240;
            tintRed = colorRedBlue + ((tintRed - colorRedBlue) * i >> 3);
            tintRed &= 3855;
            tintGreen = colorGreen + ((tintGreen - colorGreen) * i >> 3);
            tintGreen &= 240;
            palette[index] = (short) ('\uf000' | tintRed | tintGreen);
        }

        return (short) (tintRed | tintGreen);
    }

    /**
     * Blends each of the first count entries towards a running colour that starts at tintColor and
     * then becomes each written entry, so the tint fades along the palette. Red and blue are
     * blended together under mask 0xF0F and green on its own. The weight is (strength >> 4)/8, and
     * alpha is forced full. Returns the final running colour without alpha.
     */
    private static final short tintPalette(int count, short[] palette, int strength, int tintColor) {
        int tintRed = tintColor & 3855;
        int tintGreen = tintColor & 240;
        // For example, strength 64 gives i = 4, which moves each entry halfway.
        int i = strength >> 4;

        for (int index = 0; index < count; ++index) {
            short color = palette[index];
            int colorRedBlue = color & 3855;
            int colorGreen = color & 240;
            // Green alone, with tint 0xF0, entries of 0 and i = 4: the first entry becomes 0 +
            // (240*4 >> 3) = 120, masked to 112; the next becomes 0 + (112*4 >> 3) = 56, masked to
            // 48.
            tintRed = colorRedBlue + ((tintRed - colorRedBlue) * i >> 3);
            tintRed &= 3855;
            tintGreen = colorGreen + ((tintGreen - colorGreen) * i >> 3);
            tintGreen &= 240;
            palette[index] = (short) ('\uf000' | tintRed | tintGreen);
        }

        return (short) (tintRed | tintGreen);
    }

    /**
     * Adds sourceBuffer onto framebuffer per channel, clamps each channel at its maximum, and
     * stamps alpha's low nibble as every result's alpha. The row counter steps from rowStart by
     * rowStep and stops only when it equals rowEnd exactly. Each row writes columnCount + 1 pixels
     * to framebuffer contiguously from index 0, while the source advances columnStep per pixel and
     * sourceRowStep per row.
     */
    private static final void addRowsClamped(short[] sourceBuffer, int sourceOffset, int columnOffset, int sourceRowStep,
            short[] framebuffer, int rowStart, int rowStep, int rowEnd, int columnCount, int columnStep, int alpha) {
        int destIdx = 0;
        alpha = (alpha & 15) << 12;

        for (int row = rowStart; row != rowEnd; row += rowStep) {
            int sourceIdx = sourceOffset + columnOffset;

            for (int col = columnCount; col >= 0; col--) {
                short sourceColor = sourceBuffer[sourceIdx];
                short bufferColor = framebuffer[destIdx];

                int sourceRed = sourceColor & 3840;
                int sourceGreen = sourceColor & 240;
                int sourceBlue = sourceColor & 15;

                int destRed = bufferColor & 3840;
                int destGreen = bufferColor & 240;
                int destBlue = bufferColor & 15;

                sourceRed += destRed;
                // Channels are added in place: red 0x800 plus 0xA00 gives 0x1200, clamped to
                // 0xF00.
                if (sourceRed > 3840) {
                    sourceRed = 3840;
                }

                sourceGreen += destGreen;
                if (sourceGreen > 240) {
                    sourceGreen = 240;
                }

                sourceBlue += destBlue;
                if (sourceBlue > 15) {
                    sourceBlue = 15;
                }

                int outputColor = alpha | sourceRed | sourceGreen | sourceBlue;

                framebuffer[destIdx] = (short) outputColor;
                sourceIdx += columnStep;
                destIdx++;
            }

            sourceOffset += sourceRowStep;
        }
    }

    /**
     * Uses the same traversal as addRowsClamped, but each channel becomes dest + src*dest/8,
     * clamped to 15. A source channel of 0 leaves dest unchanged, and 8 doubles it.
     */
    private static final void multiplyRows(short[] sourceBuffer, int sourceOffset, int columnOffset, int sourceRowStep,
            short[] framebuffer, int rowStart, int rowStep, int rowEnd, int columnCount, int columnStep, int alpha) {
        int destIdx = 0;
        alpha = (alpha & 15) << 12;

        for (int row = rowStart; row != rowEnd; row += rowStep) {
            int sourceIdx = sourceOffset + columnOffset;

            for (int col = columnCount; col >= 0; col--) {
                short sourceColor = sourceBuffer[sourceIdx];
                short bufferColor = framebuffer[destIdx];

                int sourceRed = (sourceColor & 3840) >> 8;
                int sourceGreen = (sourceColor & 240) >> 4;
                int sourceBlue = sourceColor & 15;

                int destRed = (bufferColor & 3840) >> 8;
                int destGreen = (bufferColor & 240) >> 4;
                int destBlue = bufferColor & 15;

                // For example, source 8 and dest 6 give 6 + (48 >> 3) = 12.
                sourceRed = destRed + ((sourceRed * destRed) >> 3);
                if (sourceRed > 15) {
                    sourceRed = 15;
                }

                sourceGreen = destGreen + ((sourceGreen * destGreen) >> 3);
                if (sourceGreen > 15) {
                    sourceGreen = 15;
                }

                sourceBlue = destBlue + ((sourceBlue * destBlue) >> 3);
                if (sourceBlue > 15) {
                    sourceBlue = 15;
                }

                int outputColor = alpha | (sourceRed << 8) | (sourceGreen << 4) | sourceBlue;

                framebuffer[destIdx] = (short) outputColor;
                sourceIdx += columnStep;
                destIdx++;
            }

            sourceOffset += sourceRowStep;
        }
    }

    /**
     * Adds a 24-bit 0xRRGGBB tint to the first count entries, taking the top nibble of each tint
     * byte, clamping each channel and forcing full alpha.
     */
    private static final void addPaletteTint(int count, short[] palette, int tint) {
        // For example, tint 0x80FF00 yields red 0x800, green 0xF0 and blue 0.
        int tintRed = (tint >> 12) & 0xf00;
        int tintGreen = (tint >> 8) & 0xf0;
        int tintBlue = (tint >> 4) & 0xf;

        int index = count;
        while (--index >= 0) {
            short color = palette[index];
            int red = color & 3840;
            int green = color & 240;
            int blue = color & 15;
            red += tintRed;
            if (red > 3840) {
                red = 3840;
            }

            green += tintGreen;
            if (green > 240) {
                green = 240;
            }

            blue += tintBlue;
            if (blue > 15) {
                blue = 15;
            }

            palette[index] = (short) ('\uf000' | red | green | blue);
        }
    }

    /**
     * Subtracts the top nibble of each 0xRRGGBB tint byte from each channel of the first count
     * entries, flooring at 0 and forcing full alpha. For example, tint 0x200000 takes red 1 to -1,
     * which becomes 0.
     */
    private static final void subtractPaletteTint(int count, short[] palette, int tint) {
        int tintRed = (tint & 16711680) >> 20;
        int tintGreen = (tint & '\uff00') >> 12;
        int tintBlue = (tint & 255) >> 4;

        int index = count;
        while (--index >= 0) {
            short color = palette[index];
            int red = (color & 3840) >> 8;
            int green = (color & 240) >> 4;
            int blue = color & 15;
            red -= tintRed;
            if (red < 0) {
                red = 0;
            }

            green -= tintGreen;
            if (green < 0) {
                green = 0;
            }

            blue -= tintBlue;
            if (blue < 0) {
                blue = 0;
            }

            palette[index] = (short) ('\uf000' | red << 8 | green << 4 | blue);
        }
    }

    /**
     * Raises each channel c by tint*c/8, where tint is the top nibble of the matching 0xRRGGBB
     * byte, saturating at 15 and forcing full alpha. A tint byte of 0x80 gives nibble 8, which
     * doubles: red 5 becomes 5 + (40 >> 3) = 10.
     */
    private static final void scalePaletteTint(int count, short[] palette, int tint) {
        int tintRed = (tint & 16711680) >> 20;
        int tintGreen = (tint & '\uff00') >> 12;
        int tintBlue = (tint & 255) >> 4;

        int index = count;
        while (--index >= 0) {
            short color = palette[index];
            int red = (color & 3840) >> 8;
            int green = (color & 240) >> 4;
            int blue = color & 15;
            red += tintRed * red >> 3;
            if (red > 15) {
                red = 15;
            }

            green += tintGreen * green >> 3;
            if (green > 15) {
                green = 15;
            }

            blue += tintBlue * blue >> 3;
            if (blue > 15) {
                blue = 15;
            }

            palette[index] = (short) ('\uf000' | red << 8 | green << 4 | blue);
        }
    }

    /**
     * Writes a modified copy of the first paletteSize entries into destination and returns the
     * array to use, which is source itself when alpha is negative and tintColor is at least 255. A
     * negative alpha keeps alpha and red and pulls green and blue towards red. A non-negative
     * alpha makes each entry grey from its red channel and sets alphaBlended. Alpha then comes
     * from scaling the entry's own alpha (usePaletteFade) or from alpha's high nibble, and only
     * the normalFlow branch zeroes key-colour entries.
     */
    private static final short[] adjustPalette(short[] source, short[] destination, int paletteSize,
            int tintColor, int alpha, boolean normalFlow, boolean usePaletteFade) {
        int index = paletteSize;
        if (alpha < 0) {
            if (tintColor <= 0) {
                while (index != 0) {
                    index--;
                    short packed = source[index];
                    // The red nibble is copied into green and blue, so red 9 gives 9 in all three
                    // channels.
                    int gray = (packed & 3840) >> 8 & 15;
                    destination[index] = (short) (packed & '\uff00' | gray << 4 | gray);
                }
            } else if (tintColor < 255) {
                // blend green and blue towards the red channel
                while (index != 0) {
                    index--;
                    short packed = source[index];
                    int gray = (packed & 3840) >> 8 & 15;
                    // Green and blue move from the red value towards their own values by
                    // tintColor/256: red 8, green 0 and tintColor 128 give 8 + (-8*128 >> 8) = 4.
                    destination[index] = (short) (packed & '\uff00' | (gray + ((((packed & 240) >> 4 & 15) - gray) * tintColor >> 8) & 15) << 4
                            | gray + (((packed & 15) - gray) * tintColor >> 8) & 15);
                }
            } else {
                // Nothing is copied: the caller gets source back, and destination is left as it
                // was.
                destination = source;
            }
        } else {
            alphaBlended = true;
            if (usePaletteFade) {
                while (index != 0) {
                    index--;
                    int gray = (source[index] & 3840) >> 8 & 15;
                    // For example, an entry alpha of F at alpha 128 gives 15*128 >> 8 = 7.
                    destination[index] = (short) (((source[index] >> 12 & 15) * alpha >> 8 & 15) << 12 | gray << 8 | gray << 4 | gray);
                }
            } else if (normalFlow) {
                // alpha's high nibble becomes the alpha nibble: alpha 0xC0 gives 0xC000.
                int fill = alpha << 8 & 61440;
                while (index != 0) {
                    index--;
                    short packed = source[index];
                    // 0xf0f is the transparent key colour
                    if ((packed & 4095) != 3855) {
                        int gray = packed >> 8 & 15;
                        destination[index] = (short) (fill | gray << 8 | gray << 4 | gray);
                    } else {
                        destination[index] = 0;
                    }
                }
            } else {
                int fill = alpha << 8 & 61440;
                while (index != 0) {
                    index--;
                    int gray = source[index] >> 8 & 15;
                    destination[index] = (short) (fill | gray << 8 | gray << 4 | gray);
                }
            }
        }
        return destination;
    }

    /**
     * Passes indices, palette and scratch to remapPixels, then adjusts count entries of its result
     * into scratch. brightness, transparency, nullAsBlack and alphaOnAlpha arrive at adjustPalette
     * as tintColor, alpha, normalFlow and usePaletteFade. The caller must use the returned array.
     */
    private static final short[] adjustIndexedPalette(byte[] indices, short[] palette, short[] scratch, int count,
            int brightness, int transparency, boolean nullAsBlack, boolean alphaOnAlpha) {
        short[] expanded = remapPixels(indices, palette, scratch);
        return adjustPalette(expanded, scratch, count, brightness, transparency, nullAsBlack, alphaOnAlpha);
    }

}
