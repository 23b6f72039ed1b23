/*
 * Renders sprite pixel data with one of several special effects and reworks rectangular screen
 * areas in place. renderWithFlags() picks one effect from the effectFlags bit set and reads its
 * settings from the matching row of effectParams. The blend paths turn palette-index bytes into
 * 16-bit pixels with four bits each for alpha, red, green and blue, then combine them with screen
 * pixels. Callers read the result through the returned buffer together with resultWidth,
 * resultHeight and resultHasAlpha. The strip and band effects work on the area in
 * regionX..regionHeight: they read screen pixels into a scratch buffer one band at a time, change
 * them and draw them back, so the buffer length limits each band's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member shown here is static, so the effect flags, parameters and result fields are shared
 * by all instances.
 */
public abstract class ImageEffects extends GameCanvas implements Runnable {

    // 1.0 in the fixed-point format used by the scaling code
    static final int FIXED_ONE = 1 << GameConfig.FIXED_SHIFT;

    // Bit set selecting the special effect applied by renderWithFlags()
    private static int effectFlags = 0;

    // Per-effect parameter rows, indexed by effect number
    private static int[][] effectParams = (int[][]) null;

    // Shared rendering state describing the last produced pixel buffer
    static boolean resultHasAlpha;
    /**
     * Both fields start as the requested region size. A transposing flip (bit 4) swaps them, so
     * readers should use these values and not their own width and height.
     */
    static int resultWidth;
    static int resultHeight;

    // Screen region processed by the full-region strip effects
    private static int regionX;
    private static int regionY;
    /**
     * Each strip effect divides the scratch buffer length by regionWidth to get its band height,
     * so regionWidth must be non-zero and no larger than that buffer.
     */
    private static int regionWidth;
    private static int regionHeight;

    // ─── Primary pixel rendering ──────────────────────────────────────────────

    // Renders the sprite pixels with the effect selected by effectFlags, transforming the
    // pixel bytes first for effects that need them in screen orientation.
    // Returns the produced pixel buffer, or null when nothing is left to draw.
    static final short[] renderWithFlags(Graphics g, byte[] pixelBytes, short[] decodeBuf,
            int drawX, int drawY, int regionW, int regionH, int flipMode,
            boolean isLightSprite, boolean forceBroderie) {
        // The result fields are preset here. The transpose branch below and the effect methods may
        // overwrite them.
        resultHasAlpha = isLightSprite;
        resultWidth = regionW;
        resultHeight = regionH;

        byte[] flipped = pixelBytes;
        // 0x5600 is 0x4000 | 0x1000 | 0x400 | 0x200, the faded-draw, fade, tint and palette-adjust
        // flags. Only for these are the bytes pre-transformed by flipMode; every other path
        // receives the original bytes.
        if ((effectFlags & 0x5600) != 0) {
            // transposed sprites swap their width and height
            if ((flipMode & 4) != 0) {
                resultWidth = regionH;
                resultHeight = regionW;
                regionW = resultWidth;
                regionH = resultHeight;
            }
            flipped = Sprite.transformBytes(pixelBytes, regionW, regionH, flipMode);
        }

        // rawBuf is the destination buffer that most effect paths fill and return, sized to the
        // possibly swapped region.
        short[] rawBuf = Sprite.allocBuffer((short[]) null, regionW, regionH);

        // Flags are tested in a fixed priority order, so only the first set bit runs: scale,
        // rotate, fade, palette adjust, tint, blend, row tint, overlay, divide blend, faded draw,
        // tiled scale. If that flag's GameConfig switch is off, the method returns null without
        // trying later flags.
        if ((effectFlags & 0x2000) != 0) {
            if (GameConfig.SUPPORTS_SCALE) {
                // In row 13, entry [0] goes through checkEffectFlag together with forceBroderie to
                // give the enabled flag, and entry [2] is passed to drawScaled as an extra
                // argument.
                boolean enabled = checkEffectFlag(forceBroderie, effectParams[13][0]);
                return drawScaled(g, flipped, decodeBuf, rawBuf, drawX, drawY, regionW, regionH,
                        getModeOr3(), getModeOr4(), effectParams[13][2],
                        isLightSprite, enabled, flipMode);
            }
        } else if ((effectFlags & 0x10000) != 0) {
            if (GameConfig.SUPPORTS_ROTATE) {
                return drawRotated(g, flipped, decodeBuf, rawBuf,
                        drawX, drawY, regionW, regionH, getSpeedLevel(), flipMode);
            }
        } else if ((effectFlags & 0x1000) != 0) {
            if (GameConfig.SUPPORTS_FADE) {
                // The pixel count regionW * regionH already reflects any transpose swap made
                // above.
                boolean enabled = checkEffectFlag(forceBroderie, effectParams[12][0]);
                return fadeEncodedPixels(flipped, decodeBuf, rawBuf, regionW * regionH,
                        effectParams[12][1], isLightSprite, enabled);
            }
        } else if ((effectFlags & 0x200) != 0) {
            if (GameConfig.SUPPORTS_PALETTE_ADJUST) {
                boolean enabled = checkEffectFlag(forceBroderie, effectParams[9][0]);
                return adjustIndexedPalette(flipped, decodeBuf, rawBuf, regionW * regionH,
                        effectParams[9][2], effectParams[9][1], isLightSprite, enabled);
            }
        } else if ((effectFlags & 0x400) != 0) {
            if (GameConfig.SUPPORTS_TINT) {
                return drawTintedEncodedPixels(g, flipped, decodeBuf, rawBuf,
                        drawX, drawY, regionW, regionH, flipMode,
                        checkEffectFlag(forceBroderie, effectParams[10][0]));
            }
        } else if ((effectFlags & 0x20) != 0) {
            // Each of the four blend flags passes effectFlags & 0x1e0, so filterRegion applies
            // every set blend bit among 0x20..0x100, using the alpha from the winning flag's row.
            // The final true makes filterRegion read the screen behind the sprite before blending.
            if (GameConfig.SUPPORTS_BLEND) {
                return filterRegionFromBytes(g, flipped, decodeBuf, rawBuf,
                        drawX, drawY, regionW, regionH, flipMode,
                        effectFlags & 0x1e0, effectParams[5][0], 0, true);
            }
        } else if ((effectFlags & 0x40) != 0) {
            if (GameConfig.SUPPORTS_TINT_ROWS) {
                return filterRegionFromBytes(g, flipped, decodeBuf, rawBuf,
                        drawX, drawY, regionW, regionH, flipMode,
                        effectFlags & 0x1e0, effectParams[6][0], 0, true);
            }
        } else if ((effectFlags & 0x80) != 0) {
            // Overlay also passes row 7 [1], which reaches overlayRows as its order argument and
            // chooses which layer is the base.
            if (GameConfig.SUPPORTS_OVERLAY) {
                return filterRegionFromBytes(g, flipped, decodeBuf, rawBuf,
                        drawX, drawY, regionW, regionH, flipMode,
                        effectFlags & 0x1e0, effectParams[7][0], effectParams[7][1], true);
            }
        } else if ((effectFlags & 0x100) != 0) {
            if (GameConfig.SUPPORTS_DIVIDE_BLEND) {
                return filterRegionFromBytes(g, flipped, decodeBuf, rawBuf,
                        drawX, drawY, regionW, regionH, flipMode,
                        effectFlags & 0x1e0, effectParams[8][0], 0, true);
            }
        } else if ((effectFlags & 0x4000) != 0) {
            if (GameConfig.SUPPORTS_FADED_DRAW) {
                // Faded draw passes forceBroderie through unchanged and uses row 14 [0] as its
                // value, without a checkEffectFlag step.
                return drawFadedEncodedPixels(g, flipped, decodeBuf, rawBuf,
                        regionW * regionH, effectParams[14][0], isLightSprite, forceBroderie);
            }
        } else if ((effectFlags & 0x8000) != 0) {
            if (GameConfig.SUPPORTS_TILED_SCALE) {
                // Row 15 [0] selects the tiled mode: only 2 draws; 1 and any other value fall
                // through to null.
                switch (effectParams[15][0]) {
                    case 1: break;
                    case 2:
                        // Row 15 supplies endX [1], endTop [2], endBottom [4] and startBottom [6],
                        // so the far edge of the trapezoid is given in screen coordinates.
                        return renderScaledTiles(g, flipped, decodeBuf, rawBuf,
                                drawX, drawY, regionW, regionH,
                                effectParams[15][1], effectParams[15][2], effectParams[15][4],
                                effectParams[15][6], flipMode);
                }
            }
        }
        // A null result can also mean the effect drew directly on g, as renderScaledTiles does.
        return null;
    }

    // Draws the sprite stretched over a trapezoid running from drawX to endX, whose top edge
    // goes from drawY to endTop and whose bottom edge goes from startBottom to endBottom.
    // The shape is clipped to the screen and drawn in vertical bands that fit into rawBuf.
    static final short[] renderScaledTiles(Graphics g, byte[] pixelBytes, short[] decodeBuf,
            short[] rawBuf, int drawX, int drawY, int regionW, int regionH,
            int endX, int endTop, int endBottom, int startBottom, int flipMode) {
        int screenLeft = 0;
        int screenTop = 0;
        int scrW = getCanvasWidth();
        int scrH = getCanvasHeight();
        // On a rotated screen the region is swapped and the origin turned a quarter turn. The new
        // x is the old y, and the new y is scrH - oldX - regionH, where regionH is already the
        // swapped height.
        if (GameConfig.ROTATED_SCREEN) {
            int tmp = regionW;
            regionW = regionH;
            regionH = tmp;
            int oldY = drawY;
            drawY = scrH - drawX - regionH;
            drawX = oldY;
        }
        // Rejects shapes with no width or with an edge whose end lies above its start, and shapes
        // lying wholly left or right of the screen.
        if (endX <= drawX || startBottom < drawY || endBottom < endTop) return null;
        if (endX <= screenLeft || drawX >= scrW) return null;
        int span = endX - drawX;
        int fullSpan = span;
        // texStep is the texture advance per screen column in fixed point. Example: regionW 32
        // drawn over a span of 64 gives texStep = toFixed(32) / 64, half a texel per column.
        int texW = toFixed(regionW);
        int texStep = texW / fullSpan;
        int texPos = 0;
        // A horizontal flip starts on the last texel column and walks backwards.
        if ((flipMode & 1) != 0) {
            texPos = texW - FIXED_ONE;
            texStep = -texStep;
        }
        // topStep and bottomStep are the per-column slopes of the top and bottom edges, in fixed
        // point.
        int topStep = toFixed(endTop - drawY) / fullSpan;
        int bottomStep = toFixed(endBottom - startBottom) / fullSpan;
        int columnsPerRow = 0;
        // columnsPerRow is how many columns the top edge takes to move one row. It converts
        // vertical clipping into a column count and stays 0 for a flat top edge.
        if (endTop != drawY) {
            columnsPerRow = toFixed(fullSpan) / absInt(endTop - drawY);
        }
        int topFixed = toFixed(drawY);
        int bottomFixed = toFixed(startBottom);
        // Left clip: skips the off-screen columns by moving the texture position and both edges
        // forward by the same number of columns. If the texture position leaves the texture, the
        // draw is abandoned.
        if (drawX < screenLeft) {
            int clip = screenLeft - drawX;
            span -= clip;
            texPos += texStep * clip;
            if (texPos < 0 || texPos >= texW) return null;
            int clippedTop = topFixed + topStep * clip;
            bottomFixed += bottomStep * clip;
            drawY = fromFixed(clippedTop);
            startBottom = fromFixed(bottomFixed);
            drawX = screenLeft;
        }
        int texColumn = fromFixed(texPos);
        if (texColumn < 0 || texColumn >= regionW || span <= 0) return null;
        // Right clip only shortens the span and pulls the end edges back along their slopes; the
        // starting texture position is unchanged.
        if (endX > scrW) {
            int clip = endX - scrW;
            span -= clip;
            endTop = fromFixed(toFixed(endTop) - topStep * clip);
            endBottom = fromFixed(toFixed(endBottom) - bottomStep * clip);
            endX = scrW;
        }
        // When the top starts at or below the last screen row, leading columns are skipped until
        // the top edge reaches that row. The skip is the number of rows past the row multiplied by
        // columnsPerRow, converted back to whole columns.
        if (drawY >= scrH) {
            int clip = fromFixed((drawY - scrH + 1) * columnsPerRow);
            span -= clip;
            drawX += clip;
            texPos += texStep * clip;
            if (texPos < 0 || texPos >= texW) return null;
            startBottom = fromFixed(bottomFixed + bottomStep * clip);
            drawY = scrH - 1;
            toFixed(drawY);
        }
        // Same handling at the far end: columns are dropped from the right, and endX is recomputed
        // from the shortened span.
        if (endTop >= scrH) {
            int clip = fromFixed((endTop - scrH + 1) * columnsPerRow);
            span -= clip;
            endX = drawX + span;
            endBottom = fromFixed(toFixed(endBottom) - bottomStep * clip);
            endTop = scrH - 1;
        }
        if (span <= 0) return null;
        // The row range covers the highest top and the lowest bottom of the whole shape, capped at
        // the screen height, so each band's rows fit in rawBuf.
        int minY = Math.min(drawY, endTop);
        int maxY = Math.max(endBottom, startBottom);
        if (maxY > scrH) {
            maxY = scrH;
        }
        int rows = maxY - minY;
        if (rows <= 0) return null;
        // bandW is the number of columns whose full row range fits in rawBuf, so rawBuf.length
        // must be at least rows. Example: 4800 shorts and 120 rows give 40-column bands, so a
        // 100-column span draws 2 full bands and a 20-column remainder.
        int bandW = rawBuf.length / rows;
        int bands = (endX - drawX) / bandW;
        int prevTop = drawY;
        int prevBottom = startBottom;
        for (int b = 0; b < bands; b++) {
            // The edge rows at the end of band b are interpolated over the clipped span with
            // integer maths. The band's row range is then taken from the edge values at both of
            // its ends through lowerOf and upperOf, capped at the screen height.
            int nextTop = drawY + (endTop - drawY) * bandW * (b + 1) / span;
            int nextBottom = startBottom + (endBottom - startBottom) * bandW * (b + 1) / span;
            int lineStart = lowerOf(prevTop, nextTop);
            int lineEnd = upperOf(nextBottom, prevBottom);
            if (lineEnd > scrH) {
                lineEnd = scrH;
            }
            int lines = lineEnd - lineStart;
            // The returned texture position is fed into the next band, so sampling continues where
            // the previous band stopped.
            texPos = drawRowBytesWithTransform(rawBuf, pixelBytes, decodeBuf,
                    bandW, lines, regionW, regionH, texPos,
                    drawX + bandW * b, drawX + bandW * (b + 1),
                    lineStart, lineEnd, toFixed(prevTop), toFixed(prevBottom), texStep, topStep, bottomStep);
            // On a rotated screen the band is drawn with width and height swapped, and its y is
            // mirrored back to device coordinates.
            if (GameConfig.ROTATED_SCREEN) {
                drawNothingGraphics(g, rawBuf, 0, lines, scrH - lineStart - lines,
                        drawX + bandW * b, lines, bandW, true);
            } else {
                drawNothingGraphics(g, rawBuf, 0, bandW, drawX + bandW * b,
                        lineStart, bandW, lines, true);
            }
            prevTop = nextTop;
            prevBottom = nextBottom;
        }
        // The remainder band ends exactly at endTop and endBottom rather than at interpolated
        // values, and its returned texture position is not kept.
        int leftOver = span - bandW * bands;
        if (leftOver > 0) {
            int nextTop = endTop;
            int nextBottom = endBottom;
            int lineStart = lowerOf(prevTop, nextTop);
            int lineEnd = upperOf(nextBottom, prevBottom);
            if (lineEnd > scrH) {
                lineEnd = scrH;
            }
            int lines = lineEnd - lineStart;
            drawRowBytesWithTransform(rawBuf, pixelBytes, decodeBuf,
                    leftOver, lines, regionW, regionH, texPos,
                    drawX + bandW * bands, endX,
                    lineStart, lineEnd, toFixed(prevTop), toFixed(prevBottom), texStep, topStep, bottomStep);
            if (GameConfig.ROTATED_SCREEN) {
                drawNothingGraphics(g, rawBuf, 0, lines, scrH - lineStart - lines,
                        drawX + bandW * bands, lines, leftOver, true);
            } else {
                drawNothingGraphics(g, rawBuf, 0, leftOver, drawX + bandW * bands,
                        lineStart, leftOver, lines, true);
            }
        }
        // All drawing went directly to g, so there is no buffer to return.
        return null;
    }

    // ─── Special effects (filter / adjust) ──────────────────────────────────────

    // Converts palette-indexed pixel bytes into colour values through the decode table.
    private static final short[] remapPixels(byte[] pixelBytes, short[] decodeTable, short[] remapBuf) {
        // Each byte is read unsigned (0..255) as an index into decodeTable. The table needs an
        // entry for every index that occurs, and remapBuf must hold at least pixelBytes.length
        // entries.
        remapBuf = Sprite.prepareBuffer(remapBuf);
        for (int i = pixelBytes.length; --i >= 0; ) {
            remapBuf[i] = decodeTable[pixelBytes[i] & 0xFF];
        }
        return remapBuf;
    }

    // Clips the sprite to the graphics clip area and combines its pixels with the pixels
    // in rawBuf using the blend modes selected by effectMode (bits 0x20, 0x40, 0x80, 0x100).
    // When isLightSprite is set, rawBuf is first filled with the screen pixels behind the sprite.
    // Returns rawBuf with the result, or decodeBuf when the sprite is fully clipped.
    static final short[] filterRegion(Graphics g, short[] decodeBuf, short[] rawBuf,
            int drawX, int drawY, int regionW, int regionH, int flipMode, int effectMode,
            int broderieAlpha, int secondAlpha, boolean isLightSprite) {
        int revealedW = 0;
        int revealedH = 0;
        int canvasW = regionW;
        int canvasH = regionH;
        int spriteW = regionW;
        int spriteH = regionH;
        // The clip rectangle is in device coordinates. On a rotated screen it is turned into
        // sprite space the same way renderScaledTiles turns its origin.
        int clipX = clipX(g);
        int clipY = clipY(g);
        int clipW = clipWidth(g);
        int clipH = clipHeight(g);
        if (GameConfig.ROTATED_SCREEN) {
            int oldClipX = clipX;
            clipX = getCanvasHeight() - clipY - clipH;
            clipY = oldClipX;
            int oldClipW = clipW;
            clipW = clipH;
            clipH = oldClipW;
        }
        // canvasW and canvasH give the drawn shape; a transpose swaps them relative to the stored
        // sprite.
        if ((flipMode & 4) != 0) {
            canvasW = spriteH;
            canvasH = spriteW;
        }
        int visibleW = canvasW;
        int visibleH = canvasH;
        // The right and bottom overflow is trimmed first. The left and top overflow is then
        // subtracted and kept in revealedW and revealedH as hidden columns and rows. Example:
        // canvasW 20 at drawX -5 with clip x 0 gives revealedW 5, visibleW 15 and drawX 0.
        if (drawY + visibleH > clipH + clipY) {
            visibleH = clipH + clipY - drawY;
        }
        if (drawX + visibleW > clipW + clipX) {
            visibleW = clipW + clipX - drawX;
        }
        if (drawX < clipX) {
            revealedW = clipX - drawX;
            visibleW -= revealedW;
            drawX += clipX - drawX;
        }
        if (drawY < clipY) {
            revealedH = clipY - drawY;
            visibleH -= revealedH;
            drawY += clipY - drawY;
        }
        // With nothing visible, the decoded sprite buffer is returned as it is and the result
        // fields keep their earlier values.
        if (canvasW <= 0 || visibleW <= 0) return decodeBuf;
        if (canvasH <= 0 || visibleH <= 0) return decodeBuf;
        int pixelCount = canvasH * (canvasW + 1);
        // Reads the screen under the visible part into rawBuf as tightly packed rows of visibleW
        // pixels.
        if (isLightSprite) {
            drawNothingShort(rawBuf, 0, visibleW, drawX, drawY, visibleW, visibleH);
        }
        // Rows are moved last to first. Each row's target offset is never before its source,
        // because canvasW is at least visibleW, so no row is overwritten before it is copied.
        // Hidden pixels keep whatever rawBuf already held.
        if (visibleW != canvasW || visibleH != canvasH) {
            // move the visible rows to their place inside the full sprite area
            for (int sy = visibleH - 1; sy >= 0; sy--) {
                System.arraycopy(rawBuf, sy * visibleW, rawBuf,
                        revealedW + (sy + revealedH) * canvasW, visibleW);
            }
        }
        int rowIncOuter = 0;
        // For a transposed sprite, each output row walks a source column. colStep jumps one source
        // column of canvasH pixels, bit 1 reverses the row walk and bit 2 reverses the column
        // walk.
        if ((flipMode & 4) != 0) {
            int rowStart = 0;
            int rowEnd = canvasH;
            int rowStep = 1;
            if ((flipMode & 1) != 0) {
                rowStart = canvasH - 1;
                rowEnd = -1;
                rowStep = -1;
            }
            int lastCol = canvasW - 1;
            int colStep = -canvasH;
            int colStart = (canvasW - 1) * canvasH;
            if ((flipMode & 2) != 0) {
                colStep = canvasH;
                colStart = 0;
            }
            int srcRowStep = rowStep;
            int srcRowStart = rowStart;
            // The selected blends run in turn on the same rawBuf in the order blend, tint,
            // overlay, divide, so each later one works on the previous one's output.
            if ((effectMode & 0x20) != 0) {
                blendRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha);
            }
            if ((effectMode & 0x40) != 0) {
                tintRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha);
            }
            if ((effectMode & 0x80) != 0) {
                overlayRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha, secondAlpha);
            }
            if ((effectMode & 0x100) != 0) {
                divideBlendRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha);
            }
        } else {
            // Untransposed case: bit 2 walks rows from the bottom and bit 1 walks columns right to
            // left. srcRowStep is one source row of regionW pixels.
            int rowStart = 0;
            int rowEnd = canvasH;
            int rowStep = 1;
            if ((flipMode & 2) != 0) {
                rowStart = canvasH - 1;
                rowEnd = -1;
                rowStep = -1;
            }
            int lastCol = canvasW - 1;
            int colStep = 1;
            int colStart = 0;
            if ((flipMode & 1) != 0) {
                colStep = -1;
                colStart = canvasW - 1;
            }
            int srcRowStep = rowStep * regionW;
            int srcRowStart = rowStart * regionW;
            if ((effectMode & 0x20) != 0) {
                blendRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha);
            }
            if ((effectMode & 0x40) != 0) {
                tintRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha);
            }
            if ((effectMode & 0x80) != 0) {
                overlayRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha, secondAlpha);
            }
            if ((effectMode & 0x100) != 0) {
                divideBlendRows(decodeBuf, srcRowStart, colStart, srcRowStep,
                        rawBuf, rowStart, rowStep, rowEnd, lastCol, colStep, broderieAlpha);
            }
        }
        // On this path the result always has the full canvas size, and alpha is flagged whenever
        // broderieAlpha is below 255.
        resultWidth = canvasW;
        resultHeight = canvasH;
        resultHasAlpha = broderieAlpha < 255;
        return rawBuf;
    }

    // Remaps the palette-indexed pixel bytes through the decode table, then delegates
    // to filterRegion() for the blending.
    static final short[] filterRegionFromBytes(Graphics g, byte[] pixelBytes, short[] decodeTable,
            short[] rawBuf, int drawX, int drawY, int regionW, int regionH, int flipMode,
            int effectMode, int broderieAlpha, int secondAlpha, boolean isLightSprite) {
        // A new decoded buffer, one short per byte, is made on every call, so decodeTable itself
        // is only read.
        short[] decoded = remapPixels(pixelBytes, decodeTable, new short[pixelBytes.length]);
        return filterRegion(g, decoded, rawBuf, drawX, drawY, regionW, regionH,
                flipMode, effectMode, broderieAlpha, secondAlpha, isLightSprite);
    }

    // ─── Per-strip row tint effects ─────────────────────────────────────────────

    // Reads the effect region strip by strip from the screen, tints it and draws it back.
    // Effect type 0 walks the region top to bottom, type 1 bottom to top.
    private static final void drawClipStrips(Graphics g, short[] decodeBuf) {
        if (GameConfig.SUPPORTS_GRADIENT_STRIPS) {
            // Without a scratch buffer nothing is drawn.
            if (decodeBuf == null) return;
            int clipX = regionX;
            int clipY = regionY;
            int clipW = regionWidth;
            int clipH = regionHeight;
            // In row 0, entry [0] chooses the walk direction, and entry [2] shifted right by 10
            // becomes the tintStart argument of the palette tint.
            int effectType = effectParams[0][0];
            int tintStart  = effectParams[0][2] >> 10;
            // stripH is the number of full region rows that fit in the scratch buffer.
            int stripH = decodeBuf.length / clipW;
            int stripLimit = 80;
            int rowOffset = 0;
            int stripHeight;
            int rowTintAccum = stripH;
            boolean lastStrip = false;
            short rowTint = 0;
            // Top-down walk: each full strip takes stripH - 1 rows. rowTint is seeded from the
            // first pixel read and then carried between strips as tintPalette's return value, so
            // one running tint crosses all strips.
            if (effectType == 0) {
                while (!lastStrip) {
                    int remaining = clipH - rowOffset;
                    // Example: clipH 100 and stripH 30 give strips of 29, 29 and 29 rows, then a
                    // final strip of 13.
                    if (remaining < stripH) {
                        stripHeight = remaining;
                        lastStrip = true;
                    } else {
                        stripHeight = rowTintAccum - 1;
                    }
                    drawNothingShort(decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, stripHeight);
                    if (rowOffset == 0) {
                        rowTint = decodeBuf[0];
                    }
                    rowTint = tintPalette(clipW * stripHeight, decodeBuf, tintStart, rowTint);
                    drawNothingGraphics(g, decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, stripHeight, false);
                    rowOffset += stripHeight;
                }
            } else if (effectType == 1) {
                // Bottom-up walk: stripHeight holds the y offset of the current strip, starting at
                // clipH - (stripH - 1) and dropping by stripH - 1 each pass. Once it goes
                // negative, the final strip is cut to the remaining top rows at y 0. Example:
                // clipH 100 and stripH 30 give offsets 71, 42 and 13, then 13 rows at 0.
                stripHeight = clipH - (stripH - 1);
                rowTintAccum = stripH - 1;
                while (!lastStrip) {
                    int drawWidth = stripHeight;
                    if (drawWidth < 0) {
                        rowTintAccum = stripH - 1 + drawWidth;
                        drawWidth = 0;
                        lastStrip = true;
                    }
                    drawNothingShort(decodeBuf, 0, clipW, clipX, clipY + drawWidth, clipW, rowTintAccum);
                    // Only on the first strip is the seed taken from the last pixel read, matching
                    // the bottom-up order.
                    if (drawWidth == clipH - (stripH - 1)) {
                        rowTint = decodeBuf[clipW * rowTintAccum - 1];
                    }
                    rowTint = tintPaletteReverse(clipW * rowTintAccum, decodeBuf, tintStart, rowTint);
                    drawNothingGraphics(g, decodeBuf, 0, clipW, clipX, clipY + drawWidth, clipW, rowTintAccum, false);
                    stripHeight -= rowTintAccum;
                }
            }
        }
    }

    // Draws the source image (whole or strip by strip), then draws the faded screen pixels
    // of the effect region over it.
    private static final void drawImageStrips(Graphics g, Image srcImage, short[] decodeBuf,
            boolean useImage) {
        if (GameConfig.SUPPORTS_IMAGE_STRIPS) {
            int clipX = regionX;
            int clipY = regionY;
            int clipW = regionWidth;
            int clipH = regionHeight;
            // When the image is not drawn band by band, it is drawn whole at the origin before any
            // band is processed.
            if (srcImage != null && !useImage) {
                g.drawImage(srcImage, 0, 0, 0);
            }
            // Bands are stripH rows tall, with the last one shortened to the rows left; rowTint
            // holds the band's pixel count.
            int stripH = decodeBuf.length / clipW;
            int y = stripH, rowsLeft = clipH;
            int rowTint = y * clipW;
            // Row 1 [1] shifted right by 10 is the fade level applied to every band.
            int alphaRate = effectParams[1][1] >> 10;
            while (rowsLeft > 0) {
                if (rowsLeft < stripH) {
                    y = rowsLeft;
                    rowsLeft = 0;
                    rowTint = y * clipW;
                }
                // The screen pixels are captured before the image band is drawn, so the faded copy
                // shows what was there, and it is then drawn on top with alpha.
                drawNothingShort(decodeBuf, 0, clipW, clipX, clipY, clipW, y);
                applyFadeLevel(decodeBuf, alphaRate, rowTint);
                if (useImage) {
                    GameCanvas.drawRegionAnchored(g, srcImage,
                            clipX, clipY, clipW, y, 0, clipX, clipY, 0);
                }
                drawNothingGraphics(g, decodeBuf, 0, clipW, clipX, clipY, clipW, y, true);
                rowsLeft -= y;
                clipY += y;
            }
            // Row 1 [4] is set to 1 once the whole region has been processed.
            effectParams[1][4] = 1;
        }
    }

    // ─── Clip-region per-pixel adjust effects ───────────────────────────────────

    private static final void drawBandRowsA(Graphics g, int gain, short[] decodeBuf) {
        // Passes each band of screen pixels in the region through addPaletteTint with gain, then
        // redraws it without alpha.
        if (GameConfig.SUPPORTS_ADD_TINT) {
            int clipX = regionX;
            int clipY = regionY;
            int clipW = regionWidth;
            int clipH = regionHeight;
            int stripH = decodeBuf.length / clipW;
            int rowOffset = 0, count;
            boolean lastStrip = false;
            while (!lastStrip) {
                // Each full band takes stripH - 1 rows, and rows left at or below stripH form the
                // last band. Example: clipH 60 and stripH 25 give bands of 24, 24 and 12.
                count = clipH - rowOffset;
                if (count > stripH) {
                    count = stripH - 1;
                } else {
                    lastStrip = true;
                }
                drawNothingShort(decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, count);
                addPaletteTint(clipW * count, decodeBuf, gain);
                drawNothingGraphics(g, decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, count, false);
                rowOffset += count;
            }
        }
    }

    /**
     * Uses the same band walk as drawBandRowsA, but passes the pixels through subtractPaletteTint.
     */
    private static final void drawBandRowsB(Graphics g, int gain, short[] decodeBuf) {
        if (GameConfig.SUPPORTS_SUBTRACT_TINT) {
            int clipX = regionX;
            int clipY = regionY;
            int clipW = regionWidth;
            int clipH = regionHeight;
            int stripH = decodeBuf.length / clipW;
            int rowOffset = 0, count;
            boolean lastStrip = false;
            while (!lastStrip) {
                count = clipH - rowOffset;
                if (count > stripH) {
                    count = stripH - 1;
                } else {
                    lastStrip = true;
                }
                drawNothingShort(decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, count);
                subtractPaletteTint(clipW * count, decodeBuf, gain);
                drawNothingGraphics(g, decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, count, false);
                rowOffset += count;
            }
        }
    }

    /**
     * Uses the same band walk as drawBandRowsA, but passes the pixels through scalePaletteTint.
     */
    private static final void drawBandRowsC(Graphics g, int gain, short[] decodeBuf) {
        if (GameConfig.SUPPORTS_SCALE_TINT) {
            int clipX = regionX;
            int clipY = regionY;
            int clipW = regionWidth;
            int clipH = regionHeight;
            int stripH = decodeBuf.length / clipW;
            int rowOffset = 0, count;
            boolean lastStrip = false;
            while (!lastStrip) {
                count = clipH - rowOffset;
                if (count > stripH) {
                    count = stripH - 1;
                } else {
                    lastStrip = true;
                }
                drawNothingShort(decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, count);
                scalePaletteTint(clipW * count, decodeBuf, gain);
                drawNothingGraphics(g, decodeBuf, 0, clipW, clipX, clipY + rowOffset, clipW, count, false);
                rowOffset += count;
            }
        }
    }

    // ─── Effect tile ─────────────────────────────────────────────────────────────

    // Reads the screen area of the effect tile into srcBuf.
    private static final void applyEffectTable(short[] srcBuf) {
        if (GameConfig.SUPPORTS_EFFECT_TILE) {
            // Row 11 lays out the tile: [15] and [16] are the screen x and y, [17] is the width
            // and row stride, and [18] is the height. [19] is a start offset, used only in
            // in-place mode.
            int antiAlias = GameConfig.EFFECT_TILE_IN_PLACE ? effectParams[11][19] : 0;
            drawNothingShort(srcBuf, antiAlias,
                    effectParams[11][17], effectParams[11][15], effectParams[11][16],
                    effectParams[11][17], effectParams[11][18]);
        }
    }

    // Blends the tile pixels, either in place or into a separate buffer, and draws the result
    // at the effect tile's screen position.
    private static final void drawEffectTile(Graphics srcGraphics, int tileIndex, int width, int height, short[] destBuf) {
        // In-place mode blends destBuf into itself at the row 11 [19] offset. Otherwise a
        // tile-sized buffer is obtained and blended at offset 0. The buffer that was blended into
        // is drawn from index 0 with the tile width as stride.
        if (GameConfig.SUPPORTS_EFFECT_TILE) {
            short[] scratch = null;
            if (GameConfig.EFFECT_TILE_IN_PLACE) {
                scratch = destBuf;
                blendPixels(destBuf, scratch, tileIndex, width, height,
                        effectParams[11][17], effectParams[11][18], effectParams[11][19]);
            } else {
                scratch = Sprite.allocBuffer(destBuf, effectParams[11][17], effectParams[11][18]);
                blendPixels(destBuf, scratch, tileIndex, width, height,
                        effectParams[11][17], effectParams[11][18], 0);
            }
            drawNothingGraphics(srcGraphics, scratch, 0,
                    effectParams[11][17], effectParams[11][15], effectParams[11][16],
                    effectParams[11][17], effectParams[11][18], false);
        }
    }

    // ─── Per-pixel 4-bit colour blends ──────────────────────────────────────────

    // Overlay blend of src onto dest per 4-bit colour component; dest is written sequentially
    // and gets the given alpha. The order flag selects which buffer is the base layer.
    private static final void overlayRows(short[] src, int srcRowOffset, int srcColOffset, int srcRowStep,
            short[] dest, int rowStart, int rowStep, int rowEnd, int lastCol, int srcColStep,
            int alpha, int order) {
        // Pixels are 16 bits: alpha in bits 12-15, red in 8-11, green in 4-7 and blue in 0-3. dest
        // is filled linearly from index 0, while src follows the row and column steps.
        int destIndex = 0;
        int bias = 3;
        int g15   = 0xF;
        int lshift = 8;
        int alpha4 = alpha;
        // With order 0, dest is the base layer and src the blend layer; any other value swaps
        // them. Either way the result replaces dest.
        if (order == 0) {
            // row only counts from rowStart to rowEnd. The source position comes from
            // srcRowOffset, which advances by srcRowStep after each row.
            for (int row = rowStart; row != rowEnd; row += rowStep) {
                int srcIndex = srcRowOffset + srcColOffset;
                for (int col = lastCol; col >= 0; col--) {
                    int a1 = dest[destIndex] & 0xFFFF;
                    int a2 = src[srcIndex] & 0xFFFF;
                    int r1 = (a1 & 0x0F00) >> lshift;
                    int g1 = (a1 & 0x00F0) >> 4;
                    int b1 =  a1 & 0x000F;
                    int r2 = (a2 & 0x0F00) >> lshift;
                    int g2 = (a2 & 0x00F0) >> 4;
                    int b2 =  a2 & 0x000F;
                    // For each component, a blend value below 8 multiplies (r2 * r1 >> 3);
                    // otherwise it screens (15 - ((15 - r2) * (15 - r1) >> 3)). Example: base 6
                    // with blend 4 gives 3, and base 6 with blend 12 gives 15 - 3 = 12.
                    int rn = (r2 < 8) ? (r2 * r1 >> 3) : (g15 - ((g15 - r2) * (g15 - r1) >> 3));
                    int gn = (g2 < 8) ? (g2 * g1 >> 3) : (g15 - ((g15 - g2) * (g15 - g1) >> 3));
                    int bn = (b2 < 8) ? (b2 * b1 >> 3) : (g15 - ((g15 - b2) * (g15 - b1) >> 3));
                    // The cast to short keeps only the low 16 bits, so just the low four bits of
                    // alpha reach the alpha nibble.
                    dest[destIndex] = (short) ((alpha4 << 12) | (rn << lshift) | (gn << 4) | bn);
                    srcIndex += srcColStep;
                    destIndex++;
                }
                srcRowOffset += srcRowStep;
            }
        } else {
            for (int row = rowStart; row != rowEnd; row += rowStep) {
                int srcIndex = srcRowOffset + srcColOffset;
                for (int col = lastCol; col >= 0; col--) {
                    int a1 = src[srcIndex] & 0xFFFF;
                    int a2 = dest[destIndex] & 0xFFFF;
                    int r1 = (a1 & 0x0F00) >> lshift;
                    int g1 = (a1 & 0x00F0) >> 4;
                    int b1 =  a1 & 0x000F;
                    int r2 = (a2 & 0x0F00) >> lshift;
                    int g2 = (a2 & 0x00F0) >> 4;
                    int b2 =  a2 & 0x000F;
                    int rn = (r2 < 8) ? (r2 * r1 >> 3) : (g15 - ((g15 - r2) * (g15 - r1) >> 3));
                    int gn = (g2 < 8) ? (g2 * g1 >> 3) : (g15 - ((g15 - g2) * (g15 - g1) >> 3));
                    int bn = (b2 < 8) ? (b2 * b1 >> 3) : (g15 - ((g15 - b2) * (g15 - b1) >> 3));
                    dest[destIndex] = (short) ((alpha4 << 12) | (rn << lshift) | (gn << 4) | bn);
                    srcIndex += srcColStep;
                    destIndex++;
                }
                srcRowOffset += srcRowStep;
            }
        }
    }

    // Colour-dodge blend per 4-bit component: out = (dest << 4) / (15 - src), clamped to 15.
    // dest is written sequentially and gets the given alpha.
    private static final void divideBlendRows(short[] src, int srcRowOffset, int srcColOffset, int srcRowStep,
            short[] dest, int rowStart, int rowStep, int rowEnd, int lastCol, int srcColStep, int alpha) {
        int destIndex = 0;
        int g15 = 0xF;
        int alpha4 = alpha;
        for (int row = rowStart; row != rowEnd; row += rowStep) {
            int srcIndex = srcRowOffset + srcColOffset;
            for (int col = lastCol; col >= 0; col--) {
                // dest supplies the base value and src the blend value for each component.
                int a1 = dest[destIndex] & 0xFFFF;
                int a2 = src[srcIndex] & 0xFFFF;
                int r1 = (a1 & 0x0F00) >> 8;
                int g1 = (a1 & 0x00F0) >> 4;
                int b1 =  a1 & 0x000F;
                int r2 = (a2 & 0x0F00) >> 8;
                int g2 = (a2 & 0x00F0) >> 4;
                int b2 =  a2 & 0x000F;
                int rn;
                // A blend value of 15 would divide by zero, so it maps straight to 15. Example:
                // base 6 with blend 11 gives 96 / 4 = 24, clamped to 15; base 2 with blend 3 gives
                // 32 / 12 = 2.
                if (r2 == g15) {
                    rn = g15;
                } else {
                    rn = (r1 << 4) / (g15 - r2);
                    if (rn > g15) rn = g15;
                }
                int gn;
                if (g2 == g15) {
                    gn = g15;
                } else {
                    gn = (g1 << 4) / (g15 - g2);
                    if (gn > g15) gn = g15;
                }
                int bn;
                if (b2 == g15) {
                    bn = g15;
                } else {
                    bn = (b1 << 4) / (g15 - b2);
                    if (bn > g15) bn = g15;
                }
                // As in overlayRows, the short cast keeps only the low four bits of alpha in the
                // top nibble.
                dest[destIndex] = (short) ((alpha4 << 12) | (rn << 8) | (gn << 4) | bn);
                srcIndex += srcColStep;
                destIndex++;
            }
            srcRowOffset += srcRowStep;
        }
    }

}
