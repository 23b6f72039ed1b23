/*
 * Draws images, RGB pixel arrays and filled triangles onto a shared screen Graphics, with
 * DeviceConfig flags choosing between a 90-degree rotated coordinate frame, manual clipping and
 * several fallback drawing paths. It also packs and unpacks little-endian numbers in byte arrays,
 * decodes nested typed arrays from a stream while adding every byte read to bytesRead, and maps
 * the device locale to an index and a two-letter code. Text sections are loaded into per-index
 * record tables shared across calls. reloadSection does nothing until loadSection has created
 * those tables.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class ImageEffects extends GameCanvas implements Runnable {
    /**
     * Target of drawImageTransformed, copyScreenArea, fillTriangleScreen and toDisplayColor; it
     * starts null, so it must be set before they run, or fillTriangleScreen and toDisplayColor
     * throw.
     */
    public static Graphics screenGraphics = null;
    /**
     * Compared by identity in the RGB paths: drawing to it uses the screen size for clipping
     * instead of the Graphics clip rectangle.
     */
    private static Graphics offscreenGraphics = null;
    /**
     * Time base for the vibrate throttle; lastVibrateTime is set relative to it.
     */
    static long baseTime;
    static Display display;
    static MIDlet midlet;
    /**
     * Stream that readTable reads from when the text is not taken from an in-memory block.
     */
    private static InputStream dataStream;
    /**
     * Together with DeviceConfig.textFromBlocks, makes section loading read from readBlock(index)
     * instead of dataStream.
     */
    private static boolean escaped;
    /**
     * Earliest baseTime after which vibrate may fire again.
     */
    private static long lastVibrateTime;
    /**
     * Running total of bytes consumed by readCountedByte and readFullyCounted.
     */
    private static int bytesRead = 0;
    /**
     * Per-section result of readTable, created with every entry -1 on the first loadSection in
     * separate-section mode.
     */
    private static int[] recordIndex;
    private static byte[][] recordBytes;
    static int[] recordCounts;
    private static int[][] recordOffsets;
    private static String[][] recordStrings;

    /**
     * When rotated and swapAnchor is set, moves anchor, transform and position into the rotated
     * frame. It then optionally clamps the source region and turns a rotated anchor into an
     * explicit top-left position before drawing.
     */
    private static final void drawImageTransformed(Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor, boolean swapAnchor) {
        int newAnchor = anchor;
        int newDx = dx;
        int newDy = dy;
        int newTransform = transform;
        int newSx = sx;
        int newSy = sy;
        // Anchor bits use the MIDP Graphics constants: LEFT becomes TOP, RIGHT becomes BOTTOM, TOP
        // becomes RIGHT, BOTTOM becomes LEFT, and HCENTER and VCENTER swap.
        if (DeviceConfig.rotated && swapAnchor) {
            newAnchor = 0;
            if ((anchor & 4) != 0) {
                newAnchor = 0 | 16;
            }
            if ((anchor & 8) != 0) {
                newAnchor |= 32;
            }
            if ((anchor & 16) != 0) {
                newAnchor |= 8;
            }
            if ((anchor & 32) != 0) {
                newAnchor |= 4;
            }
            if ((anchor & 1) != 0) {
                newAnchor |= 2;
            }
            if ((anchor & 2) != 0) {
                newAnchor |= 1;
            }
            // Transforms 0, 5, 3, 6 and 2 are remapped as a cycle plus the mirror case; any other
            // transform value passes through unchanged.
            if (transform == 0) {
                newTransform = 5;
            } else if (transform == 5) {
                newTransform = 3;
            } else if (transform == 3) {
                newTransform = 6;
            } else if (transform == 6) {
                newTransform = 0;
            } else if (transform == 2) {
                newTransform = 7;
            }
            // A point (x, y) goes to (canvasHeight - y, x); with a canvas height of 320, (10, 50)
            // becomes (270, 10).
            newDx = getCanvasHeight() - dy;
            newDy = dx;
        }
        // Trims the source rectangle to the image bounds. For example, sx=10 and w=10 on a
        // 16-pixel-wide image gives w=6. A region left empty by the trim is not drawn at all.
        if (DeviceConfig.clipImageRegion) {
            if (newSx < 0) {
                w += newSx;
                newSx = 0;
            }
            if (newSx + w >= img.getWidth()) {
                w += img.getWidth() - (newSx + w);
            }
            if (newSy < 0) {
                h += newSy;
                newSy = 0;
            }
            if (newSy + h >= img.getHeight()) {
                h += img.getHeight() - (newSy + h);
            }
            if (h <= 0 || w <= 0) {
                return;
            }
        }
        // For transforms 5, 6 and 7 the anchor is resolved by hand and the image is drawn at
        // TOP|LEFT (20). For example, w=30, h=10, anchor RIGHT|BOTTOM, dx=100 and dy=50 give dx=90
        // and dy=20.
        if (DeviceConfig.adjustRotatedAnchor && (newTransform == 5 || newTransform == 6 || newTransform == 7)) {
            // a rotated region is drawn with width and height exchanged
            int rotatedWidth = h;
            int rotatedHeight = w;
            if ((newAnchor & 8) != 0) {
                newDx -= rotatedWidth;
            } else if ((newAnchor & 1) != 0) {
                newDx -= rotatedWidth >> 1;
            }
            if ((newAnchor & 32) != 0) {
                newDy -= rotatedHeight;
            }
            if ((newAnchor & 2) != 0) {
                newDy -= rotatedHeight >> 1;
            }
            newAnchor = 20;
        }
        // Any exception from drawing, such as a region outside the image, is swallowed, so nothing
        // is drawn and the caller is not told.
        try {
            // This path builds a new Image on every call before drawing it.
            if (DeviceConfig.createTransformedImage) {
                Image temp2 = Image.createImage(img, newSx, newSy, w, h, newTransform);
                screenGraphics.drawImage(temp2, newDx, newDy, newAnchor);
            } else {
                GameCanvas.drawRegionAnchored(screenGraphics, img, newSx, newSy, w, h, newTransform, newDx, newDy, newAnchor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Failures of copyArea are ignored.
     */
    static final void copyScreenArea(int srcX, int srcY, int width, int height, int destX, int destY, int anchor) {
        try {
            screenGraphics.copyArea(srcX, srcY, width, height, destX, destY, anchor);
        } catch (Exception e) {
        }
    }

    static final void fillTriangleScreen(int x1, int y1, int x2, int y2, int x3, int y3) {
        fillTriangleOn(screenGraphics, x1, y1, x2, y2, x3, y3);
    }

    /**
     * Each vertex is mapped like an image position in rotated mode: (x, y) becomes (canvasHeight -
     * y, x).
     */
    static final void fillTriangleOn(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        int px1, py1, px2, py2, px3, py3;
        if (DeviceConfig.rotated) {
            px1 = getCanvasHeight() - y1;
            py1 = x1;
            px2 = getCanvasHeight() - y2;
            py2 = x2;
            px3 = getCanvasHeight() - y3;
            py3 = x3;
        } else {
            px1 = x1;
            py1 = y1;
            px2 = x2;
            py2 = y2;
            px3 = x3;
            py3 = y3;
        }
        g.fillTriangle(px1, py1, px2, py2, px3, py3);
    }

    /**
     * DeviceConfig.alwaysProcessAlpha overrides the caller's processAlpha and always keeps alpha.
     */
    static final Image createRgbImage(int[] rgb, int w, int h, boolean processAlpha) {
        Image img = null;
        if (DeviceConfig.alwaysProcessAlpha) {
            img = Image.createRGBImage(rgb, w, h, true);
        } else {
            img = Image.createRGBImage(rgb, w, h, processAlpha);
        }
        return img;
    }

    /**
     * Convenience entry: blended on, transform 0, no index, and the anchor swapped in rotated
     * mode.
     */
    static final void drawRgbImage(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
        drawRgbImageFlags(g, rgb, offset, scanlength, x, y, w, h, processAlpha, true, 0);
    }

    static final void drawRgbImageFlags(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha, boolean blended, int transform) {
        drawRgbImageIndexed(g, rgb, offset, scanlength, x, y, w, h, processAlpha, blended, transform, -1);
    }

    static final void drawRgbImageIndexed(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha, boolean blended, int transform, int index) {
        drawRgbImageTransformed(g, rgb, offset, scanlength, x, y, w, h, processAlpha, blended, transform, index, true);
    }

    /**
     * Rotates the destination when needed, then draws through one of several paths. These are
     * software rendering into RgbRenderer.renderTarget, or pre-transforming the pixels and then
     * drawing them as an Image, with tiling and clipping, untranslated, or directly.
     */
    static final void drawRgbImageTransformed(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha, boolean blended, int transform, int index, boolean swapAnchor) {
        int newX = x;
        int newY = y;
        int newTransform = transform;
        int newOffset = offset;
        int newScanlength = scanlength;
        int newW = w;
        int newH = h;
        int[] newRgb = rgb;
        // Bit 4 of the transform is toggled. If bit 4 was set, bits 2 and 1 are also each toggled,
        // so 0 becomes 4 and 5 becomes 2.
        if (DeviceConfig.rotated && swapAnchor) {
            int temp = h;
            if ((transform & 4) != 0) {
                temp = w;
                newTransform = transform & -5;
                if ((newTransform & 2) != 0) {
                    newTransform &= -3;
                } else {
                    newTransform |= 2;
                }
                if ((newTransform & 1) != 0) {
                    newTransform &= -2;
                } else {
                    newTransform |= 1;
                }
            } else {
                newTransform = transform | 4;
            }
            // temp is the extent that lands on the rotated x axis. For example, with canvas height
            // 320, y=40 and h=16, newX is 264 and newY is the old x.
            newX = getCanvasHeight() - y - temp;
            newY = x;
        }
        // The renderer gets the original array and sizes plus the transform. Its mode is 3 for
        // indexed drawing, 2 for blended alpha, 1 for alpha without blending, and 0 for opaque.
        if (DeviceConfig.softwareRender && RgbRenderer.renderTarget != null) {
            if (DeviceConfig.indexedRender && index >= 0) {
                RgbRenderer.drawRgb(RgbRenderer.renderTarget, RgbRenderer.renderTargetWidth, RgbRenderer.renderTargetHeight, RgbRenderer.renderTargetStride, newX, newY, rgb, w, h, 3, newTransform, index);
            } else {
                RgbRenderer.drawRgb(RgbRenderer.renderTarget, RgbRenderer.renderTargetWidth, RgbRenderer.renderTargetHeight, RgbRenderer.renderTargetStride, newX, newY, rgb, w, h, processAlpha ? blended ? 2 : 1 : 0, newTransform, -1);
            }
        } else {
            // With bit 4 set, transformRgb is given (h wide, scanlength tall), and the result is
            // treated as h wide and w tall with a scanlength of h. For example, w=20, h=10 and
            // scanlength=20 give newW=10, newH=20 and newScanlength=10.
            if (newTransform != 0) {
                int savedW = 0;
                if ((newTransform & 4) != 0) {
                    savedW = newW;
                    newW = newH;
                    newH = newScanlength;
                    newScanlength = newW;
                }
                newRgb = RgbRenderer.transformRgb(newRgb, newW, newH, newTransform);
                if ((newTransform & 4) != 0) {
                    newH = savedW;
                }
            }
            // The flags are checked in order, and the first one that is set picks the drawing
            // method.
            if (DeviceConfig.drawRgbAsImage) {
                g.drawImage(createRgbImage(newRgb, newW, newH, processAlpha), newX, newY, 0);
            } else if (DeviceConfig.clipRgbManually || DeviceConfig.clipRgbToScreen) {
                // On-screen, the clip rectangle's right and bottom edges act as limits; the linear
                // offset is split into a column and a row, so 53 with scanlength 20 gives column
                // 13, row 2.
                if (g != offscreenGraphics) {
                    drawRgbImageTiled(g, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight(), newRgb, newScanlength, newOffset % newScanlength, newOffset / newScanlength, newX, newY, newW, newH, processAlpha);
                } else {
                    drawRgbImageAt(g, newRgb, newScanlength, newOffset % newScanlength, newOffset / newScanlength, newX, newY, newW, newH, processAlpha);
                }
            } else if (DeviceConfig.untranslateRgb) {
                // The translation is removed and added into the coordinates so that drawRgbOffset
                // sees absolute positions. It is then restored afterwards.
                int tx = g.getTranslateX();
                int ty = g.getTranslateY();
                g.translate(-tx, -ty);
                GameCanvas.drawRgbOffset(g, newRgb, newOffset, newScanlength, newX + tx, newY + ty, newW, newH, processAlpha);
                g.translate(tx, ty);
            } else {
                GameCanvas.drawRgbOffset(g, newRgb, newOffset, newScanlength, newX, newY, newW, newH, processAlpha);
            }
        }
    }

    /**
     * In rotated mode the screen width and height are swapped when passed as clipping limits.
     */
    public static final void drawRgbImageAt(Graphics g, int[] rgb, int scanlength, int ox, int oy, int dx, int dy, int w, int h, boolean processAlpha) {
        if (DeviceConfig.rotated) {
            drawRgbImageTiled(g, getScreenHeight(), getScreenWidth(), rgb, scanlength, ox, oy, dx, dy, w, h, processAlpha);
        } else {
            drawRgbImageTiled(g, getScreenWidth(), getScreenHeight(), rgb, scanlength, ox, oy, dx, dy, w, h, processAlpha);
        }
    }

    /**
     * Clips the source window against screenW by screenH when drawing offscreen or when
     * checkRgbClip is set. It optionally copies the pixels into a scratch buffer so the draw
     * starts at index 0, splitting into bands of rows when that buffer is smaller than the data.
     */
    public static final void drawRgbImageTiled(Graphics g, int screenW, int screenH, int[] rgb, int scanlength, int ox, int oy, int dx, int dy, int w, int h, boolean processAlpha) {
        int tx = 0;
        int ty = 0;
        if (DeviceConfig.untranslateRgb) {
            tx = g.getTranslateX();
            ty = g.getTranslateY();
            g.translate(-tx, -ty);
            dx += tx;
            dy += ty;
        }
        // Index of the first source pixel: column ox plus oy full rows.
        int offset = ox + (oy * scanlength);
        int x = dx;
        int y = dy;
        int width = w;
        int height = h;
        int[] pixels = rgb;
        if (g == offscreenGraphics || DeviceConfig.checkRgbClip) {
            // A destination rectangle lying fully outside the screen draws nothing.
            if (x >= screenW || x + width <= 0 || y >= screenH || y + height <= 0) {
                return;
            }
            if (DeviceConfig.checkRgbClip) {
                int clipX = getClipX();
                int clipY = getClipY();
                int clipW = getClipWidth();
                int clipH = getClipHeight();
                if (clipX >= screenW || clipX + clipW <= 0 || clipY >= screenH || clipY + clipH <= 0) {
                    return;
                }
            }
            // For the left edge, x=-5 with width 30 gives an offset 5 larger, width 25 and x=0.
            if (x <= 0) {
                offset -= x;
                width += x;
                x = 0;
            }
            if (x + width >= screenW) {
                width = screenW - x;
            }
            if (y + height >= screenH) {
                height = screenH - y;
            }
            // For the top edge, y=-3 with scanlength 20 moves the offset 60 forward and reduces
            // the height by 3.
            if (y <= 0) {
                offset -= y * scanlength;
                height += y;
                y = 0;
            }
        }
        // Only taken when the start is not already index 0.
        if (DeviceConfig.copyRgbToBuffer && offset > 0) {
            int[] newPixels = RgbRenderer.scratchBufferFor(pixels);
            if (newPixels.length < pixels.length - offset) {
                // the scratch buffer is too small: copy and draw the region in bands of rows
                int bandRows = newPixels.length / scanlength;
                // The loop draws every band except the last, which the final draw below handles.
                // For example, with a 400-entry scratch buffer and scanlength 20, bandRows is 20.
                // A height of 50 gives 2 looped bands, and a height of 40 gives 1.
                int bands = height / bandRows + (height % bandRows == 0 ? -1 : 0);
                int bandSize = scanlength * bandRows;
                // Kept within bandSize, which fits in the scratch buffer because bandRows is the
                // buffer length divided by scanlength.
                int copyLength = bandSize - offset % scanlength;
                int bottom = y + height;
                while (bands-- > 0) {
                    System.arraycopy(pixels, offset, newPixels, 0, copyLength);
                    GameCanvas.drawRgbOffset(g, newPixels, 0, scanlength, x, y, width, bandRows, processAlpha);
                    y += bandRows;
                    offset += bandSize;
                }
                // Trims the last band to the rows still left. For example, with height 50, after
                // two bands 10 rows remain, so bandRows becomes 10 and copyLength shrinks by 10
                // rows.
                if (y + bandRows > bottom) {
                    int extra = y + bandRows - bottom;
                    bandRows -= extra;
                    copyLength -= scanlength * extra;
                }
                System.arraycopy(pixels, offset, newPixels, 0, copyLength);
                // The final drawRgbOffset then covers only this last band.
                height = bandRows;
            } else {
                // The scratch buffer holds everything from offset to the end of the source.
                System.arraycopy(pixels, offset, newPixels, 0, pixels.length - offset);
            }
            pixels = newPixels;
            offset = 0;
        }
        GameCanvas.drawRgbOffset(g, pixels, offset, scanlength, x, y, width, height, processAlpha);
        if (DeviceConfig.untranslateRgb) {
            g.translate(tx, ty);
        }
    }

    /**
     * Pure magenta (0xFF00FF, with alpha ignored) maps to DeviceConfig.magentaDisplayColor unless
     * that is -1. Every other colour goes through getDisplayColor.
     */
    static final int toDisplayColor(int rgb) {
        if (DeviceConfig.magentaDisplayColor == -1 || (rgb & 16777215) != 16711935) {
            return screenGraphics.getDisplayColor(rgb);
        }
        return DeviceConfig.magentaDisplayColor;
    }

    /**
     * Returns platformRequest's answer, which in MIDP says whether the MIDlet must exit before the
     * request is served. Any exception gives false.
     */
    static final boolean openUrl(String url) {
        try {
            return midlet.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throttled: after a pulse, further calls do nothing until baseTime passes the old value plus
     * 200. So a call at 1000 blocks calls up to baseTime 1200. Errors are ignored.
     */
    public static void vibrate(int duration) {
        try {
            if (lastVibrateTime < baseTime) {
                // This flag replaces vibration with a backlight flash of the same duration.
                if (DeviceConfig.backlightForVibrate) {
                    display.flashBacklight(duration);
                } else {
                    display.vibrate(duration);
                }
                lastVibrateTime = baseTime + 200;
            }
        } catch (Exception e) {
        }
    }

    public static final Image createImageFromBytes(byte[] data, int offset, int length) {
        if (DeviceConfig.maskMagentaImages) {
            return maskMagentaImage(Image.createImage(data, offset, length));
        }
        return Image.createImage(data, offset, length);
    }

    /**
     * Draws the image over a magenta-filled mutable image, so transparent areas turn magenta. It
     * then rewrites each magenta pixel as 0x00FF00FF, whose alpha is zero, and builds an
     * alpha-processed RGB image. As a result, uncovered areas and any real magenta in the source
     * both come out fully transparent.
     */
    public static final Image maskMagentaImage(Image sourceImg) {
        int w = sourceImg.getWidth();
        int h = sourceImg.getHeight();
        int numPixels = w * h;
        Image maskedImg = Image.createImage(w, h);
        Graphics g = maskedImg.getGraphics();
        g.setColor(16711935);
        g.fillRect(0, 0, w, h);
        g.drawImage(sourceImg, 0, 0, 0);
        // Reuses the shared RgbRenderer buffer when it is large enough; a freshly allocated array
        // is not stored back.
        int[] rgb = RgbRenderer.rgbBuffer;
        if (rgb == null || rgb.length < numPixels) {
            rgb = new int[(w * h)];
        }
        getMaskedRgb(maskedImg, rgb, 0, w, 0, 0, w, h);
        for (int i = numPixels - 1; i >= 0; i--) {
            if ((rgb[i] & 16777215) == 16711935) {
                rgb[i] = 16711935;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    public static final Image createBlankImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static final Graphics getImageGraphics(Image img) {
        return img.getGraphics();
    }

    /**
     * Reads the pixels, then optionally clears the alpha of every magenta pixel. The backward pass
     * covers width*height entries from offset, which matches the read area only when scanlength
     * equals width, as in maskMagentaImage.
     */
    public static final void getMaskedRgb(Image img, int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        img.getRGB(rgb, offset, scanlength, x, y, width, height);
        if (DeviceConfig.normalizeMagentaRgb) {
            int i = offset + (width * height);
            while (true) {
                int i2 = i - 1;
                if (i > offset) {
                    if ((rgb[i2] & 16777215) == 16711935) {
                        rgb[i2] = 16711935;
                    }
                    i = i2;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Returns the text unchanged unless DeviceConfig.convertText is set, in which case
     * normalizeText(text, mode) produces the result.
     */
    public static final String applyCase(String text, int mode) {
        text.toUpperCase();
        if (DeviceConfig.convertText) {
            text = normalizeText(text, mode);
        }
        return text;
    }

    /**
     * The write helpers store values little-endian and return the offset just past the written
     * bytes, so calls can be chained.
     */
    static int writeByte(byte[] dst, int offset, byte value) {
        dst[offset] = value;
        return offset + 1;
    }

    /**
     * For example, 0x1234 is stored as 0x34 and then 0x12, and offset+2 is returned.
     */
    static int writeShort(byte[] dst, int offset, short value) {
        dst[offset] = (byte) (value & 255);
        int i = offset + 1;
        dst[i] = (byte) ((value >>> 8) & 255);
        return i + 1;
    }

    static int writeInt(byte[] dst, int offset, int value) {
        dst[offset] = (byte) (value & 255);
        int i = offset + 1;
        dst[i] = (byte) ((value >>> 8) & 255);
        int i2 = i + 1;
        dst[i2] = (byte) ((value >>> 16) & 255);
        i = i2 + 1;
        dst[i] = (byte) ((value >>> 24) & 255);
        return i + 1;
    }

    /**
     * The two counters alternate so that each byte goes to the next position. The result is
     * offset+8, with the lowest byte first.
     */
    static int writeLong(byte[] dst, int offset, long value) {
        int i = offset + 1;
        dst[offset] = (byte) ((int) (value & 255));
        offset = i + 1;
        dst[i] = (byte) ((int) ((value >>> 8) & 255));
        i = offset + 1;
        dst[offset] = (byte) ((int) ((value >>> 16) & 255));
        offset = i + 1;
        dst[i] = (byte) ((int) ((value >>> 24) & 255));
        i = offset + 1;
        dst[offset] = (byte) ((int) ((value >>> 32) & 255));
        offset = i + 1;
        dst[i] = (byte) ((int) ((value >>> 40) & 255));
        i = offset + 1;
        dst[offset] = (byte) ((int) ((value >>> 48) & 255));
        offset = i + 1;
        dst[i] = (byte) ((int) ((value >>> 56) & 255));
        return offset;
    }

    static byte readByte(byte[] src, int offset) {
        return src[offset];
    }

    /**
     * The high byte supplies the sign through the cast, so bytes 0xFF and 0xFF read back as -1.
     */
    static short readShort(byte[] src, int offset) {
        short value = (short) (src[offset] & 255);
        int i = offset + 1;
        return (short) (((src[i] & 255) << 8) | value);
    }

    static int readInt(byte[] src, int offset) {
        int value = src[offset] & 255;
        int i = offset + 1;
        value |= (src[i] & 255) << 8;
        i++;
        value |= (src[i] & 255) << 16;
        offset = i + 1;
        return ((src[offset] & 255) << 24) | value;
    }

    /**
     * Reassembles eight little-endian bytes. Each byte is masked to 0..255 before shifting, so
     * lower bytes never add sign bits.
     */
    static long readLong(byte[] src, int offset) {
        long value = (long) (src[offset] & 255);
        int i = offset + 1;
        value |= (long) ((src[i] & 255) << 8);
        i++;
        value |= (long) ((src[i] & 255) << 16);
        i++;
        value |= (((long) (src[i] & 255)) << 24);
        i++;
        value |= (((long) (src[i] & 255)) << 32);
        i++;
        value |= (((long) (src[i] & 255)) << 40);
        i++;
        value |= (((long) (src[i] & 255)) << 48);
        i++;
        return value | (((long) (src[i] & 255)) << 56);
    }

    static void copyArray(Object src, int srcPos, Object dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /**
     * Copies all of src and returns the position after it.
     */
    static int writeBytes(byte[] dst, int dstPos, byte[] src) {
        copyArray(src, 0, dst, dstPos, src.length);
        return dstPos + src.length;
    }

    /**
     * Fills all of dst and returns the source position after the copied bytes.
     */
    static int readBytes(byte[] src, int srcPos, byte[] dst) {
        copyArray(src, srcPos, dst, 0, dst.length);
        return srcPos + dst.length;
    }

    /**
     * Fills the array by doubling: each pass copies the filled prefix right after itself. Length
     * 10 fills 1, 2, 4, 8 and then 10 entries, and an empty array is left as is.
     */
    static void fillIntArray(int[] arr, int value) {
        int l = arr.length;
        if (l > 0) {
            arr[0] = value;
        }
        int p = 1;
        while (p < l) {
            int i = p;
            int p2 = p + p;
            System.arraycopy(arr, 0, arr, i, l - p < p ? l - p : p);
            p = p2;
        }
    }

    /**
     * Decodes one array, with nested arrays read recursively. Types 0, 1 and 2 are flat byte,
     * short and int arrays. Types 3 to 7 hold sub-arrays whose kind comes from type&3 (0 byte, 1
     * short, otherwise int); sizeOfType 2 makes them two-dimensional and any other value
     * three-dimensional. Any exception, such as a negative length at end of stream, yields null.
     */
    public static Object readTypedArray(InputStream input) {
        Object result = null;
        try {
            // header: high nibble element size, bit 3 wide length, low bits element type
            int header = readCountedByte(input);
            // For example, header 0x19 gives sizeOfType 1, a 16-bit length and type 1, so a short
            // array of 16-bit values is read.
            int sizeOfType = header >> 4;
            int type = header & 7;
            int length = (header & 8) != 0 ? readCountedShort(input) : readCountedByte(input);
            switch (type) {
                case 0:
                    byte[] arr = new byte[length];
                    for (int i = 0; i < length; i++) {
                        arr[i] = (byte) readCountedByte(input);
                    }
                    result = arr;
                    break;
                case 1:
                    short[] arr2 = new short[length];
                    int i2;
                    // When sizeOfType is 0, each element is one signed byte widened to the element
                    // type. Larger sizes read 16-bit or, for ints, 32-bit values.
                    if (sizeOfType == 0) {
                        for (i2 = 0; i2 < length; i2++) {
                            arr2[i2] = (short) (byte) readCountedByte(input);
                        }
                    } else {
                        for (i2 = 0; i2 < length; i2++) {
                            arr2[i2] = (short) readCountedShort(input);
                        }
                    }
                    result = arr2;
                    break;
                case 2:
                    int[] arr3 = new int[length];
                    if (sizeOfType == 0) {
                        for (int i3 = 0; i3 < length; i3++) {
                            arr3[i3] = (byte) readCountedByte(input);
                        }
                    } else if (sizeOfType == 1) {
                        for (int i4 = 0; i4 < length; i4++) {
                            arr3[i4] = (short) readCountedShort(input);
                        }
                    } else {
                        for (int i5 = 0; i5 < length; i5++) {
                            arr3[i5] = readCountedInt(input);
                        }
                    }
                    result = arr3;
                    break;
                default:
                    Object[] arr4;
                    switch (type & 3) {
                        case 0:
                            if (sizeOfType == 2) {
                                arr4 = new byte[length][];
                                break;
                            }
                            arr4 = new byte[length][][];
                            break;
                        case 1:
                            if (sizeOfType == 2) {
                                arr4 = new short[length][];
                                break;
                            }
                            arr4 = new short[length][][];
                            break;
                        default:
                            if (sizeOfType == 2) {
                                arr4 = new int[length][];
                                break;
                            }
                            arr4 = new int[length][][];
                            break;
                    }
                    for (int i6 = 0; i6 < length; i6++) {
                        arr4[i6] = readTypedArray(input);
                    }
                    result = arr4;
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the raw read() result, with -1 at end of stream, and counts only actual bytes.
     * Anything thrown is passed to rethrow, and the result of that is thrown.
     */
    static int readCountedByte(InputStream stream) {
        try {
            int read = stream.read();
            if (read >= 0) {
                bytesRead++;
            }
            return read;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Java evaluates operands left to right, so the first byte read becomes the low byte. At end
     * of stream each missing byte contributes 255.
     */
    static int readCountedShort(InputStream stream) {
        return readCountedByte(stream) & 0xff | (readCountedByte(stream) & 0xff) << 8;
    }

    static int readCountedInt(InputStream stream) {
        return readCountedByte(stream) & 0xff | (readCountedByte(stream) & 0xff) << 8
                | ((readCountedByte(stream) & 0xff) << 16 | (readCountedByte(stream) & 0xff) << 24);
    }

    /**
     * Keeps reading until length bytes have arrived, the stream ends or an exception occurs. It
     * returns, and adds to bytesRead, the number of bytes actually stored.
     */
    static int readFullyCounted(InputStream stream, byte[] dst, int offset, int length) {
        int pos = offset;
        int remaining = length;
        int total = 0;
        try {
            while (remaining > 0) {
                int read = stream.read(dst, pos, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                pos += read;
            }
        } catch (Exception e) {
        }
        bytesRead += length - remaining;
        return length - remaining;
    }

    /**
     * Searches the upper-cased microedition.locale for each code in turn, and the first match
     * wins. For example, "pt-BR" hits BR before PT and gives 5. A missing property, no match or an
     * exception gives 0.
     */
    int getLocaleIndex() {
        try {
            String localeString = System.getProperty("microedition.locale");
            if (localeString == null) {
                return 0;
            }
            localeString = localeString.toUpperCase();
            if (localeString.indexOf("EN") >= 0) {
                return 0;
            }
            if (localeString.indexOf("DE") >= 0) {
                return 1;
            }
            if (localeString.indexOf("FR") >= 0) {
                return 2;
            }
            if (localeString.indexOf("IT") >= 0) {
                return 3;
            }
            if (localeString.indexOf("ES") >= 0) {
                return 4;
            }
            if (localeString.indexOf("BR") >= 0) {
                return 5;
            }
            if (localeString.indexOf("PT") >= 0) {
                return 6;
            }
            if (localeString.indexOf("JA") >= 0) {
                return 7;
            }
            if (localeString.indexOf("JP") >= 0) {
                return 7;
            }
            if (localeString.indexOf("ZH") >= 0) {
                return 8;
            }
            if (localeString.indexOf("CN") >= 0) {
                return 8;
            }
            if (localeString.indexOf("KO") >= 0) {
                return 9;
            }
            if (localeString.indexOf("KP") >= 0) {
                return 9;
            }
            if (localeString.indexOf("KR") >= 0) {
                return 9;
            }
            if (localeString.indexOf("RU") >= 0) {
                return 10;
            }
            if (localeString.indexOf("PL") >= 0) {
                return 12;
            }
            if (localeString.indexOf("TR") >= 0) {
                return 11;
            }
            if (localeString.indexOf("CZ") >= 0) {
                return 13;
            }
            if (localeString.indexOf("NL") >= 0) {
                return 14;
            }
            if (localeString.indexOf("TH") >= 0) {
                return 15;
            }
            if (localeString.indexOf("VI") >= 0) {
                return 16;
            }
            if (localeString.indexOf("VN") >= 0) {
                return 16;
            }
            if (localeString.indexOf("AR") >= 0) {
                return 17;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the code for indices 0 to 17 and null for anything else. Because JA and JP both give
     * 7, a Japanese locale comes back as "JP".
     */
    String getLocaleCode(int localeIndex) {
        switch (localeIndex) {
            case 0:
                return "EN";
            case 1:
                return "DE";
            case 2:
                return "FR";
            case 3:
                return "IT";
            case 4:
                return "ES";
            case 5:
                return "BR";
            case 6:
                return "PT";
            case 7:
                return "JP";
            case 8:
                return "CN";
            case 9:
                return "KR";
            case 10:
                return "RU";
            case 11:
                return "TR";
            case 12:
                return "PL";
            case 13:
                return "CZ";
            case 14:
                return "NL";
            case 15:
                return "TH";
            case 16:
                return "VI";
            case 17:
                return "AR";
            default:
                return null;
        }
    }

    /**
     * Clears either this section or everything, opens the resource and prepares reading. It then
     * reads the table from an in-memory block or from dataStream, releases resources and packs the
     * strings or resets the cache. The per-section arrays are created lazily, sized by
     * textSectionCount.
     */
    static void loadSection(String resourceName, int index) {
        if (DeviceConfig.separateTextSections) {
            clearRecord(index);
        } else {
            clearAll();
        }
        openPreferred(resourceName);
        prepareRead(index);
        if (DeviceConfig.separateTextSections) {
            if (recordIndex == null) {
                recordIndex = new int[DeviceConfig.textSectionCount];
                for (int i = 0; i < DeviceConfig.textSectionCount; i++) {
                    recordIndex[i] = -1;
                }
                recordBytes = new byte[DeviceConfig.textSectionCount][];
                recordOffsets = new int[DeviceConfig.textSectionCount][];
                recordCounts = new int[DeviceConfig.textSectionCount];
                if (DeviceConfig.textStrings) {
                    recordStrings = new String[DeviceConfig.textSectionCount][];
                }
            }
            // The block path reads the section's bytes through readBlock(index) and parses them
            // from memory.
            if (DeviceConfig.textFromBlocks && escaped) {
                ByteArrayInputStream bais = new ByteArrayInputStream(readBlock(index));
                recordIndex[index] = readTable(bais);
                bais = null;
                bais = null;
            } else {
                recordIndex[index] = readTable(dataStream);
            }
            // Runs after the table is read, so the section's record is packed only once the source
            // has been released.
            releaseAll();
            if (DeviceConfig.textStrings) {
                packRecord(recordIndex[index]);
            }
        } else {
            if (DeviceConfig.textFromBlocks && escaped) {
                ByteArrayInputStream bais2 = new ByteArrayInputStream(readBlock(index));
                readTable(bais2);
                bais2 = null;
                bais2 = null;
            } else {
                readTable(dataStream);
            }
            releaseAll();
            if (DeviceConfig.textStrings) {
                packStrings();
            } else if (DeviceConfig.textCache) {
                resetCache();
            }
        }
    }

    /**
     * Works only in separate-section mode after loadSection has created the tables. Unlike
     * loadSection, it replaces the section's table without clearing the record first.
     */
    static void reloadSection(String resourceName, int index) {
        if (!DeviceConfig.separateTextSections || recordIndex == null || recordBytes == null) {
            return;
        }
        openPreferred(resourceName);
        prepareRead(index);
        if (DeviceConfig.textFromBlocks && escaped) {
            ByteArrayInputStream bais3 = new ByteArrayInputStream(readBlock(index));
            recordIndex[index] = readTable(bais3);
            bais3 = null;
            bais3 = null;
        } else {
            recordIndex[index] = readTable(dataStream);
        }
        releaseAll();
        if (DeviceConfig.textStrings) {
            packRecord(recordIndex[index]);
        }
    }
}
