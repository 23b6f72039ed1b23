/*
 * Provides fixed-point geometry helpers, a reader for packed resource archives, and adaptive
 * binary range-decoding primitives, all built on shared static state. Archives come in two
 * layouts, picked by GameConfig.indexedArchives. The indexed layout starts with an entry count and
 * a table of 32-bit offsets, and its entries may run on into ".n" parts. The segmented layout has
 * a header of entry and segment counts plus per-segment block tables. Callers first set openMode
 * through one of the open methods; prepareRead or seekEntry then positions the stream on an entry,
 * and the read helpers advance the shared position counter bytesRemaining. The decoder functions
 * share range, code, probs and inputPos, which initRangeDecoder sets up.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import net.rim.device.api.compress.GZIPInputStream;

/**
 * createStream reaches openResourceStream through the static instance field, so instance must be
 * set before any resource is opened in mode 1.
 */
public abstract class ImageEffects extends GameCanvas implements Runnable {

    static ImageEffects instance = null;

    /**
     * The fixed-point value of one; for example, with a shift of 8 it is 256.
     */
    static final int fixedOne = 1 << GameConfig.fixedPointShift;

    /**
     * Output of the intersection functions: points[k][0] is x and points[k][1] is y. Each call
     * overwrites both points, so read them before the next call.
     */
    static int[][] points = new int[2][2];

    /**
     * Stream for the currently open part of an indexed archive; currentChunkIndex holds that
     * part's number.
     */
    private static InputStream currentStream;

    private static byte[][] cachedDataChunks;

    /**
     * Name of the indexed archive whose offset table is loaded; openResourcePath compares against
     * it to avoid reopening.
     */
    private static String currentCacheName;

    /**
     * Set from markSupported; it lets seekEntry rewind with reset instead of reopening the part.
     */
    private static boolean canSetMark;

    /**
     * Byte count reported by available() for part 0 when it was opened. seekEntry uses it as the
     * size of every part when it maps an offset to a part number.
     */
    private static int bytesSkipped;

    /**
     * Despite its name, this counts bytes consumed from the current stream, which makes it the
     * current read position. Every read and skip helper adds to it, and seekTo and seekEntry
     * compare targets against it.
     */
    private static int bytesRemaining;

    /**
     * Reset before readTypedArray runs; whatever ends up here afterwards is added to the position
     * counter.
     */
    private static int objectBytesRead = 0;

    /**
     * Offsets of the indexed archive's entries: entry n spans bufferOffsets[n] up to
     * bufferOffsets[n + 1], and that span includes a one-byte lead.
     */
    private static int[] bufferOffsets;

    private static int currentChunkIndex;

    private static String pathPrefix;

    private static String[] pathNames;

    private static String currentStreamName;

    private static InputStream dataStream;

    /**
     * Chooses the source in createStream: 1 is a resource, 2 is a file and 3 is a byte array from
     * bankFileData at bankFileOffset.
     */
    private static int openMode;

    private static byte[] bankFileData;

    private static int bankFileOffset;

    private static short chunkCount;

    /**
     * Block table of the current segment: start positions of its entries within the part, with one
     * extra trailing value so each size is the difference of two neighbours.
     */
    private static int[] bufferSizes;

    private static short bufferCount;

    /**
     * First global entry index held by each segment. prepareRead scans it from the end, so the
     * values must ascend.
     */
    private static short[] bufferIndices;

    private static int currentBufferIndex;

    /**
     * Lead byte of the current entry, reduced by 127 when that byte marked the entry as
     * compressed.
     */
    static int currentByte;

    private static boolean isContinuation;

    /**
     * Scratch buffer, used when skipping is done by reading.
     */
    private static byte[] compressBuf;

    static byte[][] strings;

    /**
     * Banked mode holds each resource's whole contents in memory, indexed by the positions
     * recorded in bankEntryMap; bankEntrySizeMap holds each entry's byte size.
     */
    private static byte[][] bankEntryBuffers;

    private static Hashtable bankEntryMap;

    private static Hashtable bankEntrySizeMap;

    private static byte[] cachedBytes;

    /**
     * Intersects the infinite line through two points with a circle, working relative to the
     * centre. It returns 0 for no hit, 2 when both results coincide and 4 for two distinct points,
     * placing them in points.
     */
    static int lineCircleIntersect(int x1, int y1, int x2, int y2, int cx, int cy, int radius) {
        int ax = x1 - cx;
        int ay = y1 - cy;
        int bx = x2 - cx;
        int by = y2 - cy;

        // The deltas are long so that the later products such as dx * dx and determinant * dy do
        // not overflow int.
        long dx = bx - ax;
        long dy = by - ay;

        // Horizontal line: x = ±sqrt(r² - y²). For example, with by = 0 the offset is sqrt(r²) =
        // r, giving (cx + r, cy) and (cx - r, cy).
        if (dy == 0) {
            if (by < -radius || by > radius) {
                return 0;
            }
            int xOffset = sqrtFixed(fixedSquare(radius) - fixedSquare(by));
            int intersectX1 = xOffset;
            int intersectX2 = -xOffset;
            int intersectY1 = by;
            int intersectY2 = by;
            points[0][0] = intersectX1 + cx;
            points[0][1] = intersectY1 + cy;
            points[1][0] = intersectX2 + cx;
            points[1][1] = intersectY2 + cy;
            // Both Y values equal by here, so only the X values are compared.
            return (intersectX1 == intersectX2) ? 2 : 4;
        }

        int intersectX1, intersectY1, intersectX2, intersectY2;

        // Vertical line: y = ±sqrt(r² - x²) at x = bx.
        if (dx == 0) {
            if (bx < -radius || bx > radius) {
                return 0;
            }
            int yOffset = sqrtFixed(fixedSquare(radius) - fixedSquare(bx));
            intersectX1 = bx;
            intersectX2 = bx;
            intersectY1 = yOffset;
            intersectY2 = -yOffset;
            points[0][0] = intersectX1 + cx;
            points[0][1] = intersectY1 + cy;
            points[1][0] = intersectX2 + cx;
            points[1][1] = intersectY2 + cy;
            return (intersectX1 == intersectX2 && intersectY1 == intersectY2) ? 2 : 4;
        } else {
            // The cross product of the two relative endpoints, shifted back to fixed point, is the
            // determinant D. denom is the squared segment length dr², and radiusComponent is the
            // discriminant r²·dr² - D². A negative discriminant means the line misses the circle.
            long determinant = (((long) ax * by - (long) bx * ay) >> GameConfig.fixedPointShift);
            long denom = ((dx * dx + dy * dy) >> GameConfig.fixedPointShift);
            long radiusComponent = ((fixedSquare(radius) * denom - determinant * determinant) >> GameConfig.fixedPointShift);

            if (radiusComponent < 0 || denom == 0) {
                return 0;
            } else if (radiusComponent == 0) {
                intersectX1 = intersectX2 = (int) ((determinant * dy) / denom);
                intersectY1 = intersectY2 = (int) ((determinant * dx) / denom);
            } else {
                long sqrtComp = sqrtLong(radiusComponent);
                // Two points follow the usual line-circle formula: x = (D·dy ±
                // sgn(dy)·dx·√disc)/dr² and y = (-D·dx ± |dy|·√disc)/dr². The sign of dy is taken
                // as +1 when dy is zero.
                long ix1 = (determinant * dy + ((dy < 0 ? -1 : 1) * dx * sqrtComp)) / denom;
                long ix2 = (determinant * dy - ((dy < 0 ? -1 : 1) * dx * sqrtComp)) / denom;
                long iy1 = (-determinant * dx + Math.abs(dy) * sqrtComp) / denom;
                long iy2 = (-determinant * dx - Math.abs(dy) * sqrtComp) / denom;
                intersectX1 = (int) ix1;
                intersectX2 = (int) ix2;
                intersectY1 = (int) iy1;
                intersectY2 = (int) iy2;
            }
            points[0][0] = intersectX1 + cx;
            points[0][1] = intersectY1 + cy;
            points[1][0] = intersectX2 + cx;
            points[1][1] = intersectY2 + cy;
            return (intersectX1 == intersectX2 && intersectY1 == intersectY2) ? 2 : 4;
        }
    }

    /**
     * Clips the infinite line through two points to an axis-aligned rectangle, stores the entry
     * and exit points in points, and returns 0, 2 or 4 as lineCircleIntersect does.
     */
    static int segmentRectIntersect(int x1, int y1, int x2, int y2, int rectX, int rectY, int rectW, int rectH) {
        int intersectX1 = 0;
        int intersectY1 = 0;
        int intersectX2 = 0;
        int intersectY2 = 0;
        int minX = rectX;
        int maxX = rectX + rectW;
        int minY = rectY;
        int maxY = rectY + rectH;

        // A vertical line inside the rectangle spans its full height. For example, x1 = x2 = 5
        // against a rectangle at 0,0 of size 10 by 20 gives (5, 0) and (5, 20) and returns 4.
        if (x1 - x2 == 0) {
            if (x2 >= minX && x2 <= maxX) {
                intersectX1 = intersectX2 = x2;
                intersectY1 = minY;
                intersectY2 = maxY;
            } else {
                return 0;
            }
        } else {
            int slope = fixedDiv(y1 - y2, x1 - x2);
            // A zero slope is treated as a horizontal line across the full width at y2.
            if (slope == 0) {
                if (y2 >= minY && y2 <= maxY) {
                    intersectX1 = minX;
                    intersectX2 = maxX;
                    intersectY1 = intersectY2 = y2;
                } else {
                    return 0;
                }
            } else {
                // Line form y = slope·x + yIntercept, with the intercept worked out from the
                // second point.
                int yIntercept = -fixedMul(slope, x2) + y2;

                intersectX1 = minX;
                intersectY1 = fixedMul(slope, intersectX1) + yIntercept;
                // If the line leaves the rectangle above or below the left edge, y is clamped to
                // the nearer horizontal edge and x is solved from x = (yIntercept - y) / -slope.
                // If that x is also outside, the line misses.
                if (intersectY1 < minY || intersectY1 > maxY) {
                    intersectY1 = (intersectY1 < minY) ? minY : maxY;
                    intersectX1 = fixedDiv(yIntercept - intersectY1, -slope);
                    if (intersectX1 < minX || intersectX1 > maxX) {
                        return 0;
                    }
                }

                // The right edge is handled the same way to find the second point.
                intersectX2 = maxX;
                intersectY2 = fixedMul(slope, intersectX2) + yIntercept;
                if (intersectY2 < minY || intersectY2 > maxY) {
                    intersectY2 = (intersectY2 < minY) ? minY : maxY;
                    intersectX2 = fixedDiv(yIntercept - intersectY2, -slope);
                    if (intersectX2 < minX || intersectX2 > maxX) {
                        return 0;
                    }
                }
            }
        }

        points[0][0] = intersectX1;
        points[0][1] = intersectY1;
        points[1][0] = intersectX2;
        points[1][1] = intersectY2;
        return (intersectX1 == intersectX2 && intersectY1 == intersectY2) ? 2 : 4;
    }

    /**
     * Turns a fixed-point value into text with precision digits after the point. The digits are
     * cut off, not rounded. For example, with a shift of 8, the value 384 at precision 1 gives
     * digit 1 and "1.", then (384 - 256)·10 = 1280 gives digit 5, so the result is "1.5".
     */
    static String formatFixed(int value, int precision) {
        if (precision == 0) {
            // With no decimals the arithmetic shift rounds toward negative infinity; with a shift
            // of 8, -384 gives -2.
            return "" + (value >> GameConfig.fixedPointShift);
        }
        String result = "" + (value < 0 ? "-" : "");
        int absValue = value < 0 ? -value : value;
        for (int i = -1; i < precision; i++) {
            int digit = absValue >> GameConfig.fixedPointShift;
            result = result + digit;
            if (i == -1) {
                result = result + ".";
            }
            // Removing the whole part and multiplying by ten moves the next decimal digit into the
            // integer bits.
            absValue = (absValue - (digit << GameConfig.fixedPointShift)) * 10;
        }
        return result;
    }

    static final int absInt(int value) {
        return Math.abs(value);
    }

    /**
     * Branch-free absolute value: value >> 31 is 0 or -1. For -5, -5 ^ -1 = 4, and 4 - (-1) = 5.
     */
    static final int fastAbs(int value) {
        return (value ^ (value >> 31)) - (value >> 31);
    }

    static final long absLong(long value) {
        return Math.abs(value);
    }

    static final int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    static final long maxLong(long a, long b) {
        return Math.max(a, b);
    }

    static final int minInt(int a, int b) {
        return Math.min(a, b);
    }

    static final long minLong(long a, long b) {
        return Math.min(a, b);
    }

    /**
     * Names starting with "/" always load as resources through the segmented opener. Other names
     * go to the file opener when file access is enabled.
     */
    private static void openResource(String name) {
        if (GameConfig.fileAccessEnabled && !name.startsWith("/")) {
            openPreferredFile(name);
        } else {
            openMode = 1;
            openSegmented(name, null, 0);
        }
    }

    static void openFile(String path) {
        if (GameConfig.fileAccessEnabled) {
            openMode = 2;
            openSegmented(path, null, 0);
        }
    }

    static void openBytes(byte[] data, int offset) {
        openMode = 3;
        openSegmented(null, data, offset);
    }

    /**
     * prepareRead positions the stream after the entry's lead byte and returns the remaining size.
     * Compressed entries are decompressed from the stream, and the result is taken from
     * decodedBuffer, which is then cleared. A failure during decompression yields null.
     */
    private static byte[] readBytes(int size) {
        byte[] result = null;
        size = prepareRead(size);
        if (GameConfig.compressionEnabled && isContinuation) {
            byte[] data;
            try {
                decompressStream(dataStream, size);
                // The compressed bytes were consumed by decompressStream, so the position counter
                // is moved past them here.
                bytesRemaining += size;
                data = decodedBuffer;
                decodedBuffer = null;
            } catch (Exception e) {
                data = null;
            }
            result = data;
        } else {
            result = new byte[size];
            readFully(result, 0, result.length);
        }
        return result;
    }

    /**
     * Parses a typed array from an entry. The compressed path goes through readBlock, which
     * positions the stream again and decompresses the whole entry, then parses the result from
     * memory.
     */
    private static Object readObject(int index) {
        Object obj;
        prepareRead(index);
        objectBytesRead = 0;
        if (GameConfig.compressionEnabled && isContinuation) {
            byte[] buf = readBlock(index);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            Object obj2 = readTypedArray(bais);
            Object buf2 = null;
            obj = buf2;
            bais = null;
            buf = null;
            obj = obj2;
        } else {
            Object typedObj = readTypedArray(dataStream);
            bytesRemaining += objectBytesRead;
            obj = typedObj;
        }
        return obj;
    }

    /**
     * Resetting the position to zero makes the next seekTo treat the stream as reopened from its
     * start.
     */
    private static void closeStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (Exception e) {
            }

            dataStream = null;
        }
        bytesRemaining = 0;
    }

    /**
     * Reads the block table for the current segment. That segment's entry count is the next
     * segment's first index minus its own, or chunkCount minus its own for the last segment. For
     * example, with chunkCount 10, bufferIndices {0, 6} and segment 1, there are 4 entries, so 5
     * ints are read.
     */
    private static void loadBlockTable() {
        int bufferSize = currentBufferIndex == bufferCount - 1
                ? chunkCount - bufferIndices[currentBufferIndex]
                : bufferIndices[(currentBufferIndex + 1)] - bufferIndices[currentBufferIndex];

        bufferSizes = new int[bufferSize + 1];
        for (int i = 0; i < bufferSize + 1; i++) {
            bufferSizes[i] = readInt();
        }
    }

    public static void setPaths(String prefix, String[] names) {
        pathPrefix = prefix;
        pathNames = names;
    }

    public static void openResourcePath(String path) {
        // The archive is opened again only when no part is open, no name is given, or the name
        // differs from the loaded one.
        if ((currentStream == null) || (path == null) || (path.compareTo(currentCacheName) != 0)) {
            openMode = 1;
            openIndexed(path, 0);
        }
    }

    static void openFileName(String path) {
        if (GameConfig.fileAccessEnabled) {
            openMode = 2;
            openIndexed(path, 0);
        }
    }

    static void openBytesAt(byte[] data, int offset) {
        openMode = 3;
        openEntry(null, 0, data, offset);
    }

    private static InputStream openIndexed(String path, int block) {
        return openEntry(path, block, null, 0);
    }

    /**
     * Opens the given part of an indexed archive, or of a byte array, and reuses the open stream
     * when it already is that part. Part 0's header loads the offset table. Any failure is
     * swallowed and leaves currentStream null.
     */
    private static InputStream openEntry(String path, int block, byte[] data, int offset) {
        currentStreamName = path;
        if ((path != null) || (data != null)) {
            bankFileData = data;
            bankFileOffset = offset;
        }

        if (currentStream != null) {
            // A different archive, or a byte array, discards all state. The same archive keeps its
            // offset table and only switches parts.
            if ((path == null) ? (data != null) : (path.compareTo(currentCacheName) != 0)) {
                resetAll();
            } else {
                if (currentChunkIndex == block) {
                    return currentStream;
                }
                closeCurrent();
            }
        }
        if (currentStream == null) {
            try {
                if (block > 0) {
                    // Later parts are named with a suffix; for example, "/data" part 2 opens
                    // "/data.2".
                    path = path + "." + block;
                }
                InputStream stream = createStream(path);
                currentChunkIndex = block;
                canSetMark = stream.markSupported();
                if (block == 0) {
                    // first part starts with a 16-bit entry count and a table of 32-bit entry offsets
                    currentCacheName = path;
                    // Taken before the header is read, so it is the full size of part 0.
                    bytesSkipped = stream.available();
                    // The entry count is stored little-endian in 16 bits, and each offset is
                    // stored little-endian in 32 bits.
                    int numBlocks = (stream.read() & 255) + ((stream.read() & 255) << 8);
                    chunkCount = (short) numBlocks;
                    int refArraySize = numBlocks << 2;
                    int dataStartPos = 2 + refArraySize;
                    int remainingBytes = stream.available() - refArraySize;
                    bufferOffsets = new int[numBlocks];
                    for (int i = 0; i < numBlocks; i++) {
                        int blockOffset = (stream.read() & 0xFF) +
                                ((stream.read() & 0xFF) << 8) +
                                ((stream.read() & 0xFF) << 16) +
                                ((stream.read() & 0xFF) << 24);
                        bufferOffsets[i] = blockOffset;
                    }
                    // The offsets are absolute, so the first entry's offset marks where the header
                    // ends, and the stream position is set to match it.
                    bytesRemaining = bufferOffsets[0];
                } else {
                    bytesRemaining = 0;
                }
                currentStream = stream;
            } catch (Throwable e) {
            }
        }
        return currentStream;
    }

    private static void closeCurrent() {
        try {
            if (currentStream != null) {
                try {
                    currentStream.close();
                } catch (Throwable e) {
                }

                currentStream = null;
                dataStream = null;
            }
        } catch (Throwable e) {
        }
    }

    public static void resetAll() {
        closeCurrent();
        currentCacheName = null;
        bufferOffsets = null;
        cachedDataChunks = (byte[][]) null;
    }

    public static int getPathCount() {
        return pathNames != null ? pathNames.length : 0;
    }

    /**
     * Positions the stream on the entry's lead byte, stores that byte through setCurrentByte, and
     * returns the entry size minus the lead byte. For example, with parts of 1000 bytes, offset
     * 2500 opens part 2 and skips to byte 500.
     */
    public static int seekEntry(int block) {
        int idx = bufferOffsets[block];
        int blockSize = bufferOffsets[block + 1] - idx - 1;
        int i = 0;
        try {
            // offsets beyond one part's size continue in the following ".n" parts
            while (idx >= bytesSkipped) {
                idx -= bytesSkipped;
                i++;
            }
            InputStream is = openIndexed(currentCacheName, i);
            is.available();
            // The stream is already past the target, so it must rewind, either with reset or by
            // reopening the part, before it can skip forward.
            if (bytesRemaining > idx) {
                if ((GameConfig.useStreamReset) && (canSetMark)) {
                    is.reset();
                    bytesRemaining = 0;
                } else {
                    closeCurrent();
                    is = openIndexed(currentCacheName, i);
                }
            }
            is.skip(idx - bytesRemaining);
            setCurrentByte((byte) is.read() & 0xFF);
            isContinuation = false;
            // The position is now just after the lead byte.
            bytesRemaining = (idx + 1);
        } catch (Throwable e) {
        }
        return blockSize;
    }

    public static byte[] readEntry(int block) {
        return readData(currentCacheName, block, false);
    }

    public static byte[] readNamedEntry(int pathIndex, int block, boolean closeAfter) {
        byte[] result = null;
        try {
            if ((pathPrefix != null) && (pathNames != null)) {
                result = readData(pathPrefix + pathNames[pathIndex], block, closeAfter);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Copies one entry into a new array. It reads at most what the current part reports as
     * available, then continues into the next ".n" part until the entry's size is filled. Errors
     * are swallowed, which can leave part of the array unfilled.
     */
    public static byte[] readData(String name, int block, boolean closeAfter) {
        byte[] result = null;

        openResourcePath(name);
        try {
            int size = seekEntry(block);
            InputStream is = currentStream;
            int count = is.available();
            int totalRead = 0;
            result = new byte[size];

            while (size > 0) {
                int n = readInto(is, result, totalRead, Math.min(size, count));
                totalRead += n;
                bytesRemaining += n;
                size -= n;
                if ((size == 0) || (n == -1)) {
                    break;
                }
                is = openIndexed(name, currentChunkIndex + 1);
                count = is.available();
            }
        } catch (Throwable e) {
        }
        if (closeAfter) {
            closeCurrent();
        }
        return result;
    }

    /**
     * Returns the number of bytes read. In byte-wise mode a short count means end of stream. Any
     * exception returns -1, which also ends readData's loop.
     */
    private static int readInto(InputStream is, byte[] dest, int offset, int count) {
        try {
            if (GameConfig.byteWiseRead) {
                int end = offset + count;
                for (int i = offset; i < end; i++) {
                    int value = is.read();

                    if (value == -1) {
                        return i - offset;
                    }
                    dest[i] = (byte) value;
                }
                return count;
            }
            return is.read(dest, offset, count);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Layout: one skipped byte, a 32-bit count, then count cumulative end offsets, then the UTF-8
     * text. For example, count 2 with offsets 3 and 5 yields strings of 3 and 2 bytes. Any failure
     * returns null.
     */
    public static String[] parseStrings(byte[] buffer) {
        try {
            int idx = 0;
            idx++;
            int numStrings = readIntAt(buffer, idx);
            idx += 4;
            int strStart = idx + 4 * numStrings;
            String[] result = new String[numStrings];
            for (int i = 0, offset = 0; i < numStrings; i++) {
                int prevEnd = offset;
                offset = readIntAt(buffer, idx);
                int len = offset - prevEnd;
                result[i] = new String(buffer, strStart, len, "UTF-8");
                idx += 4;
                strStart += len;
            }
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    public InputStream openResourceStream(String path) {
        // gunzipToStream is tried first; a null result falls back to wrapping the raw resource in
        // a GZIPInputStream.
        InputStream is = GameCanvas.gunzipToStream("".getClass().getResourceAsStream(path));
        if (is == null) {
            is = new GZIPInputStream("".getClass().getResourceAsStream(path));
        }
        return is;
    }

    static final void openPreferred(String name) {
        if (GameConfig.indexedArchives) {
            openResourcePath(name);
        } else {
            openResource(name);
        }
    }

    static void openPreferredFile(String path) {
        if (GameConfig.indexedArchives) {
            openFileName(path);
        } else {
            openFile(path);
        }
    }

    static void openPreferredBytes(byte[] data, int offset) {
        if (GameConfig.indexedArchives) {
            openBytesAt(data, offset);
        } else {
            openBytes(data, offset);
        }
    }

    /**
     * Reads the segmented header from segment 0: the entry count, the segment count, each
     * segment's first entry index, and then segment 0's block table. The same name skips all of
     * this, but byte-array input always reloads it.
     */
    static void openSegmented(String path, byte[] data, int offset) {
        if ((currentStreamName == null) || (path == null) || (path.compareTo(currentStreamName) != 0)) {
            releaseAll();
            currentStreamName = path;
            bankFileData = data;
            bankFileOffset = offset;
            dataStream = createStream(currentStreamName);
            chunkCount = (short) readShort();
            bufferCount = (short) readShort();
            bufferIndices = new short[bufferCount];
            for (int i = 0; i < bufferCount; i++) {
                bufferIndices[i] = (short) readShort();
            }
            currentBufferIndex = 0;
            loadBlockTable();
        }
    }

    /**
     * Builds a raw stream for the source that openMode selects. Mode 1 with banking loads each
     * resource whole into memory once and then serves copies as ByteArrayInputStream.
     */
    private static InputStream createStream(String path) {
        InputStream stream = null;
        if (openMode == 3) {
            stream = new ByteArrayInputStream(bankFileData, bankFileOffset, bankFileData.length - bankFileOffset);
        } else if (openMode == 2) {
            if (GameConfig.fileAccessEnabled) {
                stream = openStream(path);
            }
        } else if (openMode == 1) {
            if (GameConfig.bankedResources) {
                // The index is built only once. It holds a count and, for each entry, a name
                // length, the name bytes and a size, all read through the shared dataStream. Keys
                // get a "/" prefix so they match resource paths.
                if (bankEntryMap == null) {
                    // the index resource lists every entry's name and size
                    bankEntryMap = new Hashtable();
                    bankEntrySizeMap = new Hashtable();
                    try {
                        dataStream = instance.openResourceStream("/999");
                        int numEntries = readInt();
                        bankEntryBuffers = new byte[numEntries][];
                        for (int i = 0; i < numEntries; i++) {
                            int nameLen = readInt();
                            byte[] nameBytes = new byte[nameLen];
                            int bytesRead = 0;
                            while (bytesRead < nameLen) {
                                int n = dataStream.read(nameBytes, bytesRead, nameLen - bytesRead);
                                if (n < 0) {
                                    break;
                                }
                                bytesRead += n;
                            }
                            String entryName = new String(nameBytes);
                            int entrySize = readInt();
                            bankEntryMap.put(new StringBuffer().append("/").append(entryName).toString(), new Integer(i));
                            bankEntrySizeMap.put(new StringBuffer().append("/").append(entryName).toString(), new Integer(entrySize));
                        }
                        // The index was read through the shared stream, so that stream is closed
                        // and the shared read state is reset before the requested path is served.
                        closeStream();
                        releaseAll();
                    } catch (Exception e) {
                        closeStream();
                        logMessage("   Exception while reading file INDEX");
                    }
                }
                // A path that is not in the index returns null here, and unboxing that null
                // throws.
                int bankIndex = (Integer) bankEntryMap.get(path);
                if (bankEntryBuffers[bankIndex] == null) {
                    int bankSize = (Integer) bankEntrySizeMap.get(path);
                    bankEntryBuffers[bankIndex] = new byte[bankSize];
                    try {
                        dataStream = instance.openResourceStream(path);
                        int got = 0;
                        while (got < bankSize) {
                            int n = dataStream.read(bankEntryBuffers[bankIndex], got, bankSize - got);
                            if (n < 0) {
                                break;
                            }
                            got += n;
                        }
                        dataStream.close();
                        dataStream = null;
                    } catch (Exception e) {
                    }
                }
                stream = new ByteArrayInputStream(bankEntryBuffers[bankIndex]);
            } else {
                stream = instance.openResourceStream(path);
            }
        }
        return stream;
    }

    /**
     * Frees a banked resource and its ".1" to ".n-1" parts. The part count comes from the 16-bit
     * segment count at byte 2 of its header, the same field openSegmented reads second.
     */
    static void releaseEntry(String path) {
        if (GameConfig.bankedResources) {
            int bankIndex = (Integer) bankEntryMap.get(path);
            if (bankEntryBuffers[bankIndex] != null) {
                short numEntries = readShortAt(bankEntryBuffers[bankIndex], 2);
                bankEntryBuffers[bankIndex] = null;
                for (int i = 1; i < numEntries; i++) {
                    String entryPath = new StringBuffer().append(path).append(".").append(i).toString();
                    int entryIdx = (Integer) bankEntryMap.get(entryPath);
                    bankEntryBuffers[entryIdx] = null;
                }
            }
        }
    }

    /**
     * Closes the current source, drops the byte array in mode 3 or cachedBytes in mode 2, and
     * calls onDecodeDone.
     */
    static final void releaseAll() {
        resetSource();
        if (openMode == 3) {
            bankFileData = null;
        } else if ((openMode == 2) && (GameConfig.fileAccessEnabled)) {
            cachedBytes = null;
        }
        onDecodeDone();
    }

    private static final void resetSource() {
        if (GameConfig.indexedArchives) {
            resetAll();
        } else {
            closeStream();
        }
    }

    /**
     * Positions the stream at an entry, stores its lead byte, and returns the number of bytes that
     * follow. The indexed layout clamps the size to what the current part has available.
     */
    static int prepareRead(int globalOffset) {
        int idx;

        if (GameConfig.indexedArchives) {
            int size = seekEntry(globalOffset);
            int avail = 0;
            dataStream = currentStream;
            try {
                avail = currentStream.available();
            } catch (Throwable e) {
            }
            if (size > avail) {
                size = avail;
            }
            return size;
        }

        // Finds the segment whose first index is at or below the requested entry. For example,
        // bufferIndices {0, 6} with entry 7 picks segment 1.
        idx = bufferCount - 1;
        while (idx >= 0 && bufferIndices[idx] > globalOffset) {
            idx--;
        }

        if (currentBufferIndex != idx) {
            currentBufferIndex = idx;
            releaseAll();
            if (currentBufferIndex == 0) {
                String path = currentStreamName;
                // Clearing the name forces openSegmented to reread segment 0's header and block
                // table instead of skipping them.
                currentStreamName = null;
                openPreferred(path);
            } else {
                dataStream = createStream(new StringBuffer().append(currentStreamName).append(".").append(currentBufferIndex).toString());
                loadBlockTable();
            }
        } else if (dataStream == null) {
            if (currentBufferIndex == 0) {
                String path = currentStreamName;
                currentStreamName = null;
                openPreferred(path);
            } else {
                dataStream = createStream(new StringBuffer().append(currentStreamName).append(".").append(currentBufferIndex).toString());
            }
        }

        // Converts the index to one local to the segment. Entry 7 in a segment starting at 6 is
        // local 1, spanning bufferSizes[1] up to bufferSizes[2].
        idx = globalOffset - bufferIndices[currentBufferIndex];
        int pos = bufferSizes[idx];
        int size = bufferSizes[(idx + 1)] - bufferSizes[idx];

        seekTo(pos);
        isContinuation = false;

        if (size > 0) {
            setCurrentByte(readUnsignedByte() & 0xFF);
            size--;
        }

        return size;
    }

    /**
     * Lead bytes of 127 and up flag compression; for example, 130 becomes 3 with the flag set. The
     * flag is only ever set here, so prepareRead clears it before calling.
     */
    static final void setCurrentByte(int val) {
        currentByte = val;

        // values from 127 up mark a compressed entry
        if ((GameConfig.compressionEnabled) && (currentByte >= 127)) {
            currentByte -= 127;
            isContinuation = true;
        }
    }

    static final byte[] readBlock(int idx) {
        if (GameConfig.indexedArchives) {
            return readEntry(idx);
        }
        return readBytes(idx);
    }

    /**
     * Moves to an absolute position in the current part. Forward moves skip the difference, and
     * backward moves reopen the part and skip from zero. For example, from 100 to 150 skips 50,
     * while from 100 to 40 reopens and skips 40.
     */
    static void seekTo(int pos) {
        if (bytesRemaining == pos) {
            return;
        }

        if (bytesRemaining > pos) {
            resetSource();
            if (currentBufferIndex == 0) {
                dataStream = createStream(currentStreamName);
            } else {
                dataStream = createStream(new StringBuffer().append(currentStreamName).append(".").append(currentBufferIndex).toString());
            }
        } else {
            pos -= bytesRemaining;
        }

        skipBytes(pos);
    }

    static void skipBytes(int count) {
        if (count == 0) {
            return;
        }

        // With no skip buffer, and always for byte arrays, the code uses skip(), which can return
        // less than asked, so it loops. Otherwise it reads into scratch space, and readFully
        // advances the position counter itself.
        if ((GameConfig.skipBufferSize == 0) || (openMode == 3)) {
            bytesRemaining += count;
            try {
                while (count > 0) {
                    count = (int) (count - dataStream.skip(count));
                }
            } catch (Exception e) {
            }
        } else {
            if (compressBuf == null) {
                compressBuf = new byte[GameConfig.skipBufferSize];
            }
            while (count > GameConfig.skipBufferSize) {
                readFully(compressBuf, 0, GameConfig.skipBufferSize);
                count -= GameConfig.skipBufferSize;
            }
            if (count > 0) {
                readFully(compressBuf, 0, count);
            }
        }
    }

    static int readUnsignedByte() {
        int result = 0;
        try {
            result = dataStream.read();
        } catch (Exception e) {
        }
        // The counter advances even when read returns -1 at end of stream.
        bytesRemaining += 1;
        return result;
    }

    static int readShort() {
        // Little-endian. Java evaluates the left operand first, so bytes 0x34 then 0x12 give
        // 0x1234.
        return (readUnsignedByte() & 255) | ((readUnsignedByte() & 255) << 8);
    }

    static int readInt() {
        return ((readUnsignedByte() & 255) | ((readUnsignedByte() & 255) << 8) | ((readUnsignedByte() & 255) << 16) | ((readUnsignedByte() & 255) << 24));
    }

    /**
     * Keeps reading until length bytes have arrived, then adds the full requested length to the
     * position counter.
     */
    static int readFully(byte[] buffer, int offset, int length) {
        int idx = offset;
        int len = length;
        int amount = 0;
        try {
            while (len > 0) {
                amount = dataStream.read(buffer, idx, len);
                len -= amount;
                idx += amount;
            }
        } catch (Exception e) {
        }
        bytesRemaining += length;
        return length;
    }

    static final Object readObjectAt(int idx) {
        // The indexed layout reads the whole entry into memory and parses it from there.
        if (GameConfig.indexedArchives) {
            return readTypedArray(new ByteArrayInputStream(readBlock(idx)));
        }
        return readObject(idx);
    }

    /**
     * Loads the string table once. It has a count byte, then for each string a length byte and its
     * bytes, so there can be at most 255 strings of 255 bytes. The entry stream is saved and
     * restored around the load.
     */
    static void loadStrings(String path) {
        if (strings == null) {
            InputStream savedStream = dataStream;
            dataStream = createStream(path);
            int count = readUnsignedByte();
            strings = new byte[count][];
            for (int i = 0; i < count; i++) {
                int len = readUnsignedByte();
                strings[i] = new byte[len];
                readFully(strings[i], 0, len);
            }
            try {
                dataStream.close();
            } catch (Exception e) {

            }
            dataStream = savedStream;
        }
    }

    static String getString(int index) {
        // An index past the table returns an empty string, as does a decoding error.
        if (index >= strings.length) {
            return "";
        }
        try {
            return new String(strings[index], "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Linear search that decodes every string in turn. When append is true and nothing matches, it
     * copies the table into an array one longer and returns the new index; for example, with 3
     * strings the new index is 3. Otherwise it returns -1.
     */
    static int indexOfString(String str, boolean append) {
        for (int i = 0; i < strings.length; i++) {
            if (getString(i).compareTo(str) == 0) {
                return i;
            }
        }
        if (append) {
            int len = strings.length;
            byte[][] newArray = new byte[len + 1][];
            for (int i = 0; i < len; i++) {
                newArray[i] = strings[i];
            }

            try {
                newArray[len] = str.getBytes("UTF-8");
            } catch (Exception e) {
            }

            strings = newArray;
            return len;
        }
        return -1;
    }

    static final int getEntryCount() {
        return chunkCount;
    }

    static final int getCurrentByte() {
        return currentByte;
    }

    // range decoder state
    static private final int kNumBitModelTotalBits = 11;
    /**
     * Probabilities are 11-bit, so 2048 means certain. Each update moves a probability 1/32 of the
     * way toward the observed bit, and the range is renormalised once it falls below 2^24.
     */
    static private final int kBitModelTotal = (1 << kNumBitModelTotalBits);
    static private final int kNumMoveBits = 5;
    static private final int kTopValue = (1 << 24);
    static byte[] rangeInput;
    static int rangeOffset;
    static long range;
    static long code;
    static int decodeState;
    static byte[] decodedBuffer;
    static int inputPos;
    private static short[] probs;

    /**
     * Primes code with five input bytes starting at index 13, sets the range to 2^32 - 1, and
     * writes -1 just before offset i, so i must be at least 1. The probs array is not set up here.
     */
    private static void initRangeDecoder(byte[] input, int i) {
        rangeInput = input;
        rangeOffset = i;
        inputPos = 13;
        decodeState = 0;
        code = 0L;
        range = 4294967295L;
        input[(i - 1)] = -1;
        for (int c = 0; c < 5; c++) {
            code = (code << 8 | rangeInput[(inputPos++)] & 0xFF);
        }
    }

    private static int decodeBit(int idx) {
        // The range is split in proportion to the bit-0 probability. For example, with a full
        // range and probability 1024, bound = 2097151·1024 = 2147482624.
        long bound = (range >> kNumBitModelTotalBits) * probs[idx];
        if (code < bound) {
            range = bound;
            // Subtraction binds tighter than the shift, so this adds (2048 - p) >> 5; probability
            // 1024 rises to 1056 after decoding a 0.
            probs[idx] = ((short) (probs[idx] + (
                    kBitModelTotal - probs[idx] >> kNumMoveBits)));
            // Renormalising shifts one more input byte into code whenever the range drops below
            // 2^24.
            if (range < kTopValue) {
                code = (code << 8 | rangeInput[(inputPos++)] & 0xFF);
                range <<= 8;
            }
            return 0;
        }
        range -= bound;
        code -= bound;
        probs[idx] = ((short) (probs[idx] - (probs[idx] >> kNumMoveBits)));
        if (range < kTopValue) {
            code = (code << 8 | rangeInput[(inputPos++)] & 0xFF);
            range <<= 8;
        }
        return 1;
    }

    /**
     * Decodes one byte using prevByte's bits as a guide. While the decoded bits match, the
     * probability sets at offset 256 or 512 are used, chosen by the guide bit. After the first
     * mismatch it falls back to the plain tree. The result keeps the leading marker bit, so it
     * lies from 256 to 511.
     */
    private static int decodeLiteral(int idx, byte prevByte) {
        int symbol = 1;
        do {
            int matchBit = prevByte >> 7 & 0x1;
            prevByte = (byte) (prevByte << 1);
            int bit = decodeBit(idx + ((1 + matchBit << 8) + symbol));
            symbol = symbol << 1 | bit;
            if (matchBit != bit) {
                while (symbol < 256) {
                    symbol = symbol << 1 | decodeBit(idx + symbol);
                }
                break;
            }
        } while (symbol < 256);
        return symbol;
    }

    /**
     * Eight-bit tree decode without a guide byte; the result again lies from 256 to 511.
     */
    private static int decodeBitTree(int idx) {
        int m = 1;
        do {
            m = m << 1 | decodeBit(idx + m);
        } while (m < 256);
        return m;
    }

    /**
     * Tree decode of numBits bits with the leading marker removed; 3 bits give 0 to 7.
     */
    private static int decodeDirectBits(int idx, int numBits) {
        int res = 1;
        for (int i = numBits; i > 0; i--) {
            res = (res << 1) + decodeBit(idx + res);
        }
        return res - (1 << numBits);
    }

    /**
     * Two choice bits pick one of three length ranges. Low is 0 to 7 from 3 bits at idx + 2. Mid
     * is 8 to 15 from 3 bits at idx + 130, with 8 slots per posState in each. High is 16 to 271
     * from 8 bits at idx + 258.
     */
    private static int decodeLength(int idx, int posState) {
        if (decodeBit(idx + 0) == 0) {
            return decodeDirectBits(idx + 2 + (posState << 3), 3);
        }
        if (decodeBit(idx + 1) == 0) {
            return 8 + decodeDirectBits(idx + 130 + (posState << 3), 3);
        }
        return 16 + decodeDirectBits(idx + 258, 8);
    }

    /**
     * The tree is walked the usual way, but each bit goes into the symbol from the least
     * significant end. For example, bits 1, 0, 1 give 1 + 0 + 4 = 5.
     */
    private static int decodeReverseBits(int idx, int numBits) {
        int m = 1;
        int symbol = 0;
        for (int bitIndex = 0; bitIndex < numBits; bitIndex++) {
            int bit = decodeBit(idx + m);
            m <<= 1;
            m += bit;
            symbol |= bit << bitIndex;
        }
        return symbol;
    }
}
