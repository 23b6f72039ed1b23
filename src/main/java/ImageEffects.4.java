/*
 * Unpacks LZMA data into the static decodedBuffer and wraps MIDP drawing so that screen rotation,
 * scaling and a software pixel renderer can be switched on by GameConfig flags. The decode path
 * runs through decompress or decompressStream, which parse the header, size the static probs
 * table, run decodeLzmaData over the range-decoder helpers, and then release probs and rangeInput.
 * Drawing wrappers without a Graphics argument use the shared screenGraphics. The wrappers that
 * take one map logical coordinates first (rotateScreen quarter-turn), then scale through
 * Sprite.X/Y, then draw through Sprite's pixel routines when softwareRender is on and
 * Sprite.renderTarget is set, or else through the Graphics call. The clip getters undo the
 * rotation so that callers see logical coordinates.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageEffects extends GameCanvas implements Runnable {
    /** 当前目标 Graphics（屏幕或离屏 Image） */
    public static Graphics screenGraphics = null;
    /** 默认回退 Graphics */
    private static Graphics offscreenGraphics = null;
    /** 游戏基准时间 */
    static long baseTime;
    /** 屏幕宽度缓存 */
    private static int screenWidth2 = GameConfig.screenWidth;
    /** 屏幕高度缓存 */
    private static int screenHeight2 = GameConfig.screenHeight;

    /** LZMA 解码：范围值 */
    static long range;
    /** LZMA 解码：当前码值 */
    static long code;
    /** LZMA 解码：输入缓冲区 */
    static byte[] rangeInput;
    /** LZMA 解码：输入缓冲区读取位置 */
    static int inputPos;
    /** LZMA 解码：输出缓冲区 */
    static byte[] decodedBuffer;

    /** LZMA 解码：概率数组（lc/lp/pb 组合） */
    private static short[] probs;

    /**
     * LZMA 直接位解码。从输入缓冲逐位读取
     * @param numBits 需要读取的位数
     * @return 读取到的位值
     */
    private static int decodeDirectBits(int numBits) {
        // Works on local copies of range and code and writes them back at the end; bits come out
        // most significant first. Each step halves the range, and the bit is 1 when code is at
        // least that half, which is then subtracted. Example: range 0x80000000, code 0x50000000,
        // one bit: half is 0x40000000, code is larger, so the result is 1 and code becomes
        // 0x10000000.
        long ceil = range;
        long code2 = code;
        int result = 0;
        for (int i = numBits; i > 0; --i) {
            ceil >>= 1;
            result <<= 1;
            if (code2 >= ceil) {
                code2 -= ceil;
                result |= 1;
            }
            // Normalisation: once the range falls below 2^24 another input byte is shifted into
            // code and the range grows by eight bits.
            if (ceil < 16777216L) {
                ceil <<= 8;
                code2 = (code2 << 8) | (rangeInput[inputPos++] & 0xFF);
            }
        }
        range = ceil;
        code = code2;
        return result;
    }

    /**
     * LZMA 解码核心：解压 LZMA 流到 decodedBuffer
     * @param numProbs 概率表大小的两倍（校验用）
     * @param lc 上下文位数
     * @param lp 位置位数
     * @param pb 位置状态位数
     * @param input 压缩数据（含头部）
     * @param outputSize 期望输出大小
     */
    private static void decodeLzmaData(int numProbs, int lc, int lp, int pb, byte[] input, int outputSize) {
        // Addition binds before the shift, so this is 1846 + 768 * 2^(lc+lp): offsets below 1846
        // hold the match, distance and length models, and the rest hold one 768-entry literal
        // coder per context. With lc 3 and lp 0 that is 1846 + 6144 = 7990.
        int probCount = 1846 + (768 << lc + lp);
        short[] prob = probs;
        // flagState is the 0..11 coder state that selects the is-match and repeat probabilities.
        // matchFlag records that the last item was a match, so the next literal is decoded against
        // the byte at distance rep1.
        int flagState = 0;
        int matchFlag = 0;
        int prevByte = 0;
        // The four most recent match distances, each stored with one added; rep1 is the one in
        // use.
        int rep1 = 1, rep2 = 1, rep3 = 1, rep4 = 1;
        int outPos = 0;
        int posMask = (1 << pb) - 1;
        int lpMask = (1 << lp) - 1;
        int state = 0;

        // Callers pass twice the table size, so decoding is skipped only when the table is smaller
        // than the props require.
        if (numProbs < probCount << 1) return;
        // Every probability starts at 1024, the midpoint of LZMA's 11-bit probability scale.
        for (int i = 0; i < probCount; i++) {
            prob[i] = (short) 1024;
        }

        // initRangeDecoder receives the whole input array, header bytes included.
        initRangeDecoder(input, input.length);
        while (outPos < outputSize) {
            int idx = outPos & posMask;
            // Is-match bit at state*16 + position state; 0 means a literal follows.
            if (decodeBit(0 + (flagState << 4) + idx) == 0) {
                // The literal context combines the low lp bits of the position with the top lc
                // bits of the previous byte. Example: lc 3, lp 0, previous byte 0xE0: 0xE0 >> 5 =
                // 7, giving 1846 + 768*7 = 7222.
                int ctxIdx = 1846 + 768 * (((outPos & lpMask) << lc) + ((prevByte & 0xFF) >> 8 - lc));
                // State after a literal: states 0-3 go to 0, states 4-9 drop by 3, and states
                // 10-11 drop by 6.
                if (flagState < 4) flagState = 0;
                else if (flagState < 10) flagState -= 3;
                else flagState -= 6;
                // Only the first literal after a match is decoded against the matched byte rep1
                // back; the flag is cleared right away.
                if (matchFlag != 0) {
                    prevByte = decodeLiteral(ctxIdx, decodedBuffer[outPos - rep1]) & 0xFF;
                    matchFlag = 0;
                } else {
                    prevByte = decodeBitTree(ctxIdx) & 0xFF;
                }
                decodedBuffer[outPos++] = (byte) prevByte;
                continue;
            }
            matchFlag = 1;
            int len;
            // Bit at 192 + state: 1 means a repeated distance, 0 means a new distance.
            if (decodeBit(192 + flagState) == 1) {
                // Bit at 204 + state equal to 0 keeps rep1. The bit at 240 + state*16 + position
                // state then chooses between a one-byte repeat and a longer one.
                if (decodeBit(204 + flagState) == 0) {
                    if (decodeBit(240 + (flagState << 4) + idx) == 0) {
                        // Short repeat: copy a single byte from distance rep1 and move to state 9
                        // or 11.
                        flagState = flagState < 7 ? 9 : 11;
                        prevByte = decodedBuffer[outPos - rep1] & 0xFF;
                        decodedBuffer[outPos++] = (byte) prevByte;
                        continue;
                    }
                } else {
                    // Bits at 216 and 228 pick rep2, rep3 or rep4. The chosen distance moves to
                    // the front, and the ones ahead of it shift back one place.
                    int t3;
                    if (decodeBit(216 + flagState) == 0) {
                        t3 = rep2;
                    } else {
                        if (decodeBit(228 + flagState) == 0) {
                            t3 = rep3;
                        } else {
                            t3 = rep4;
                            rep4 = rep3;
                        }
                        rep3 = rep2;
                    }
                    rep2 = rep1;
                    rep1 = t3;
                }
                // Repeat-match lengths use their own length model at offset 1332.
                len = decodeLength(1332, idx);
                flagState = flagState < 7 ? 8 : 11;
            } else {
                // New distance: the history shifts back one place and the old rep4 is dropped;
                // rep1 is overwritten below.
                rep4 = rep3;
                rep3 = rep2;
                rep2 = rep1;

                flagState = flagState < 7 ? 7 : 10;
                // Length model at 818. The length, capped at 3, picks one of four 64-entry
                // distance-slot trees starting at 432.
                len = decodeLength(818, idx);
                int lens = len < 4 ? len : 3;
                int slot = decodeTree(432 + (lens << 6), 6);
                // Slots 0-3 are the distance itself; higher slots add nds extra bits to a base.
                // Example: slot 9 gives nds 3 and base 3<<3 = 24, with three reverse bits read
                // from offset 688+24-9-1 = 702, so the distance lies in 24..31.
                if (slot >= 4) {
                    int nds = (slot >> 1) - 1;
                    int base = ((slot & 1) | 2) << nds;
                    if (slot < 14) {
                        rep1 = base + decodeReverseBits(688 + base - slot - 1, nds);
                    } else {
                        rep1 = base + (decodeDirectBits(nds - 4) << 4);
                        rep1 += decodeReverseBits(802, 4);
                    }
                } else {
                    rep1 = slot;
                }
                // The stored distance is one more than the coded value, so slot 0 copies from the
                // byte just written.
                rep1++;
            }
            // The minimum match length is 2, added to the coded length.
            len += 2;
            // Copying byte by byte lets a match overlap its own output: with rep1 = 1 and length
            // 5, the last byte is repeated five times. The loop also stops at outputSize, which
            // cuts off any match that would run past it.
            do {
                prevByte = decodedBuffer[outPos - rep1] & 0xFF;
                decodedBuffer[outPos++] = (byte) prevByte;
            } while (--len > 0 && outPos < outputSize);
        }
    }

    /**
     * 从输入流解压数据到 decodedBuffer
     * @param input 输入流（含 LZMA 头和压缩数据）
     * @param count 压缩数据长度
     */
    private static void decompressStream(InputStream input, int count) {
        // While lzmaEnabled is off this returns at once and leaves decodedBuffer untouched.
        if (!GameConfig.lzmaEnabled) return;
        // The array is one byte longer than the data read, and that spare byte stays zero.
        byte[] bytes = new byte[count + 1];
        readFully(input, bytes, 0, count);
        int outSize = 0;
        // The output size is header bytes 5-8, little-endian. Example: 00 10 00 00 gives 4096.
        for (int i = 0; i < 4; i++) {
            outSize += ((bytes[5 + i]) & 0xFF) << (i << 3);
        }
        // The props byte encodes (pb*5 + lp)*9 + lc. Example: 93 gives pb 2 with remainder 3, so
        // lp 0 and lc 3.
        int prop = (int)(bytes[0] & 0xFF);
        int pb = prop / 45;
        prop %= 45;
        int lp = prop / 9;
        int lc = prop % 9;
        int k = 1846 + (768 << lc + lp);
        decodedBuffer = new byte[outSize];
        probs = new short[k];
        decodeLzmaData(k*2, lc, lp, pb, bytes, outSize);
        // Once decoding ends, the table and input are released; only decodedBuffer is kept.
        probs = null;
        rangeInput = null;
        bytes = null;
        onDecodeDone();
    }

    /**
     * 从输入流读取 LZMA 头中的解压后实际大小
     * @param input 输入流
     * @return 解压后大小
     */
    static int readSize(InputStream input) {
        // Consumes the first nine header bytes from the stream and returns the little-endian size
        // in bytes 5-8. When lzmaEnabled is off it reads nothing and returns 0.
        int outSize = 0;
        if (GameConfig.lzmaEnabled) {
            int headerSize = 9;
            byte[] bytes = new byte[headerSize];
            readFully(input, bytes, 0, headerSize);
            for (int i = 0; i < 4; i++) {
                outSize += ((bytes[5 + i]) & 0xFF) << (i << 3);
            }
            bytes = null;
            onDecodeDone();
        }
        return outSize;
    }

    /**
     * 静态工具：从字节数组解压 LZMA 数据到 decodedBuffer
     * @param data LZMA 压缩数据（含头部）
     */
    public static void decompress(byte[] data) {
        // Same steps as decompressStream, run on a copy of the array. Any exception, such as an
        // index past the end of an array, is swallowed, and decodedBuffer keeps whatever was
        // written before it.
        if (!GameConfig.lzmaEnabled) return;
        try {
            byte[] bytes = new byte[data.length + 1];
            System.arraycopy(data, 0, bytes, 0, data.length);
            int outSize = 0;
            for (int i = 0; i < 4; i++) {
                outSize += ((bytes[5 + i]) & 0xFF) << (i << 3);
            }
            int prop = (int)(bytes[0] & 0xFF);
            int pb = prop / 45;
            prop %= 45;
            int lp = prop / 9;
            int lc = prop % 9;
            int k = 1846 + (768 << lc + lp);
            decodedBuffer = new byte[outSize];
            probs = new short[k];
            decodeLzmaData(k*2, lc, lp, pb, bytes, outSize);
            probs = null;
            rangeInput = null;
            bytes = null;
            onDecodeDone();
        } catch (Exception e){
        }
    }

    /**
     * 静态工具：从字节数组读取 LZMA 头中的解压后实际大小
     * @param data LZMA 压缩数据（含头部）
     * @return 解压后大小
     */
    public static int readSizeFromBytes(byte[] data) {
        // Returns 0 while lzmaEnabled is off. With fewer than nine bytes it returns the sum
        // gathered before the index fault; for example, a 7-byte array yields only bytes 5 and 6.
        int outSize = 0;
        if (GameConfig.lzmaEnabled) {
            try {
                for (int i = 0; i < 4; i++) {
                    outSize += ((data[5 + i]) & 0xFF) << (i << 3);
                }
            } catch (Exception e) {
            }
        }
        return outSize;
    }

    /** 设置当前目标 Graphics，null 则回退到 offscreenGraphics */
    static final void setCurrentGraphics(Graphics gc) {
        if (gc == null) {
            screenGraphics = offscreenGraphics;
        } else {
            screenGraphics = gc;
        }
    }

    /** 设置当前目标为 Image（null 则回退到默认 Graphics） */
    static final void setTargetImage(Image image) {
        if (image == null) {
            screenGraphics = offscreenGraphics;
        } else {
            // Each call takes a fresh Graphics from the image, so colour, font, clip and
            // translation set on an earlier target are not carried over.
            screenGraphics = image.getGraphics();
        }
    }

    /** 获取当前系统时间（毫秒） */
    final static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** 获取游戏基准时间 */
    final static long getBaseTime() {
        return baseTime;
    }

    /** 获取屏幕宽度 */
    final static int getScreenWidth() {
        return screenWidth2;
    }

    /** 获取屏幕高度 */
    final static int getScreenHeight() {
        return screenHeight2;
    }

    /** 获取绑定画布宽度 */
    static final int getCanvasWidth() {
        return Sprite.canvasWidth;
    }

    /** 获取绑定画布高度 */
    static final int getCanvasHeight() {
        return Sprite.canvasHeight;
    }

    /** 解码完成回调（占位，默认空实现） */
    static final void onDecodeDone() {
        // Both outcomes do nothing; this runs after every decode and header read.
        if (GameConfig.decodeDoneHook) {
        }
    }

    /** 平移坐标系原点 */
    final static void translate(int dx, int dy) {
        screenGraphics.translate(dx, dy);
    }

    /** 获取当前平移 X 偏移 */
    final static int getTranslateX() {
        return screenGraphics.getTranslateX();
    }

    /** 获取当前平移 Y 偏移 */
    final static int getTranslateY() {
        return screenGraphics.getTranslateY();
    }

    /** 获取当前颜色值 */
    final static int getColor() {
        return screenGraphics.getColor();
    }

    /** 获取当前颜色红色分量 */
    final static int getRedComponent() {
        return screenGraphics.getRedComponent();
    }

    /** 获取当前颜色绿色分量 */
    final static int getGreenComponent() {
        return screenGraphics.getGreenComponent();
    }

    /** 获取当前颜色蓝色分量 */
    final static int getBlueComponent() {
        return screenGraphics.getBlueComponent();
    }

    /** 获取当前灰度值 */
    final static int getGrayScale() {
        return screenGraphics.getGrayScale();
    }

    /** 设置当前颜色值 */
    final static void setColorValue(int color) {
        screenGraphics.setColor(color);
    }

    /** 设置当前 RGB 颜色（自动加 alpha） */
    final static void setRgbColor(int r, int g, int b) {
        // Sets the alpha byte to 0xFF, while setColor below leaves the top byte zero.
        screenGraphics.setColor(0xFF000000 | (r << 16) | (g << 8) | b);
    }

    /** 设置当前 RGB 颜色（不含 alpha） */
    static final void setColor(int r, int g, int b) {
        screenGraphics.setColor(r << 16 | g << 8 | b);
    }

    /** 设置指定 Graphics 的颜色 */
    static final void setGraphicsColor(Graphics gc, int color) {
        gc.setColor(color);
    }

    /** 设置指定 Graphics 的 RGB 颜色 */
    static final void setGraphicsRgb(Graphics gc, int r, int g, int b) {
        gc.setColor(r << 16 | g << 8 | b);
    }

    /** 设置当前灰度值（失败时忽略） */
    final static void setGrayScaleValue(int gray) {
        try {
            screenGraphics.setGrayScale(gray);
        } catch (Exception e) {
        }
    }

    /** 获取当前字体 */
    final static Font getFont() {
        return screenGraphics.getFont();
    }

    /** 设置当前笔触样式 */
    final static void setStrokeStyle(int style) {
        screenGraphics.setStrokeStyle(style);
    }

    /** 获取当前笔触样式 */
    final static int getStrokeStyle() {
        return screenGraphics.getStrokeStyle();
    }

    /** 设置当前字体 */
    final static void setFont(Font font) {
        screenGraphics.setFont(font);
    }

    /** 获取当前裁剪区域 X 起始位置 */
    final static int getClipX() {
        return clipX(screenGraphics);
    }

    /** 获取当前裁剪区域 Y 起始位置 */
    final static int getClipY() {
        return clipY(screenGraphics);
    }

    /** 获取当前裁剪区域宽度 */
    final static int getClipWidth() {
        return clipWidth(screenGraphics);
    }

    /** 获取当前裁剪区域高度 */
    final static int getClipHeight() {
        return clipHeight(screenGraphics);
    }

    /** 取当前裁剪区域与指定矩形的交集 */
    final static void intersectClip(int x, int y, int width, int height) {
        intersectClipWith(screenGraphics, x, y, width, height);
    }

    /** 设置当前裁剪区域（绝对坐标） */
    final static void setClipRect(int x, int y, int width, int height) {
        setClipRectOn(screenGraphics, x, y, width, height);
    }

    /** 获取指定 Graphics 的 X 裁剪起始位置（支持旋转/离屏缓冲） */
    static final int clipX(Graphics g) {
        // In software mode the clip lives in Sprite's softClip fields rather than in the Graphics.
        // Under rotation the logical x is the physical y, which inverts the mapping used in
        // setClipRectOn.
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            if (GameConfig.rotateScreen) {
                return Sprite.softClipY;
            } else {
                return Sprite.softClipX;
            }
        } else if (GameConfig.rotateScreen) {
            return g.getClipY();
        } else {
            return g.getClipX();
        }
    }

    /** 获取指定 Graphics 的 Y 裁剪起始位置（支持旋转/离屏缓冲） */
    static final int clipY(Graphics g) {
        // The rotated logical y is the distance from the physical right edge. Example: canvas
        // height 240 and physical clip (180,10,40,30) give 240 - 180 - 40 = 20.
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            if (GameConfig.rotateScreen) {
                return getCanvasHeight() - Sprite.softClipX - Sprite.softClipWidth;
            } else {
                return Sprite.softClipY;
            }
        } else if (GameConfig.rotateScreen) {
            return getCanvasHeight() - g.getClipX() - g.getClipWidth();
        } else {
            return g.getClipY();
        }
    }

    /** 获取指定 Graphics 的裁剪宽度 */
    static final int clipWidth(Graphics g) {
        // Width and height swap under rotation; clipHeight below mirrors this.
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            if (GameConfig.rotateScreen) {
                return Sprite.softClipHeight;
            } else {
                return Sprite.softClipWidth;
            }
        } else if (GameConfig.rotateScreen) {
            return g.getClipHeight();
        } else {
            return g.getClipWidth();
        }
    }

    /** 获取指定 Graphics 的裁剪高度 */
    static final int clipHeight(Graphics g) {
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            if (GameConfig.rotateScreen) {
                return Sprite.softClipWidth;
            } else {
                return Sprite.softClipHeight;
            }
        } else if (GameConfig.rotateScreen) {
            return g.getClipWidth();
        } else {
            return g.getClipHeight();
        }
    }

    /** 取指定 Graphics 的裁剪区域与给定矩形的交集 */
    static final void intersectClipWith(Graphics g, int lx, int ly, int lw, int lh) {
        // Rotation maps logical (x,y,w,h) to physical (canvasHeight - y - h, x, h, w); with height
        // 240, (10,20,30,40) becomes (180,10,40,30). Unlike setClipRectOn, no Sprite scaling is
        // applied.
        if (GameConfig.rotateScreen) {
            int clipX = lx;
            lx = getCanvasHeight() - ly - lh;
            ly = clipX;
            int clipW = lw;
            lw = lh;
            lh = clipW;
        }
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            // Software intersection turns the sizes into right and bottom edges, keeps the larger
            // left and top and the smaller right and bottom, then converts back to sizes. Example:
            // clip (0,0,100,100) with (50,60,100,10) gives (50,60,50,10). Rectangles that do not
            // overlap produce a width or height of zero or less.
            Sprite.softClipWidth += Sprite.softClipX;
            Sprite.softClipHeight += Sprite.softClipY;
            lw += lx;
            lh += ly;
            Sprite.softClipX = Sprite.softClipX > lx ? Sprite.softClipX : lx;
            Sprite.softClipY = Sprite.softClipY > ly ? Sprite.softClipY : ly;
            Sprite.softClipWidth = Sprite.softClipWidth < lw ? Sprite.softClipWidth : lw;
            Sprite.softClipHeight = Sprite.softClipHeight < lh ? Sprite.softClipHeight : lh;
            Sprite.softClipWidth -= Sprite.softClipX;
            Sprite.softClipHeight -= Sprite.softClipY;
        } else {
            GameCanvas.clipToRect(g, lx, ly, lw, lh);
        }
    }

    /** 设置指定 Graphics 的裁剪区域（绝对坐标） */
    static final void setClipRectOn(Graphics g, int lx, int ly, int lw, int lh) {
        // The order is rotate in logical units, then scale, then store the result either in
        // Sprite's softClip fields or on g.
        if (GameConfig.rotateScreen) {
            int clipX = lx;
            lx = getCanvasHeight() - ly - lh;
            ly = clipX;
            int clipW = lw;
            lw = lh;
            lh = clipW;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            lx = Sprite.X(lx);
            ly = Sprite.Y(ly);
            lw = Sprite.X(lw);
            lh = Sprite.Y(lh);
        }
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            Sprite.softClipX = lx;
            Sprite.softClipY = ly;
            Sprite.softClipWidth = lw;
            Sprite.softClipHeight = lh;
        } else {
            g.setClip(lx, ly, lw, lh);
            // With reapplyClip set, GameCanvas.clipToRect is run on the same rectangle right after
            // setClip.
            if (GameConfig.reapplyClip) {
                GameCanvas.clipToRect(g, lx, ly, lw, lh);
            }
        }
    }

    /** 判断 Graphics 是否可绘制（离屏缓冲模式下视为可绘制） */
    final static boolean isDrawable(Graphics g) {
        // Software mode draws into Sprite.renderTarget, so g may be null there.
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            return true;
        }
        return g != null;
    }

    /** 绘制线段（绝对坐标） */
    final static void drawLine(int x1, int y1, int x2, int y2) {
        drawLineOn(screenGraphics, x1, y1, x2, y2);
    }

    /** 在指定 Graphics 上绘制线段（支持旋转/离屏缓冲） */
    final static void drawLineOn(Graphics g, int x1, int y1, int x2, int y2) {
        // Points rotate without an extent: x' = canvasHeight - y - 1. With height 240, point (0,0)
        // maps to (239,0).
        if (GameConfig.rotateScreen) {
            int clipX = x1;
            x1 = getCanvasHeight() - y1 - 1;
            y1 = clipX;
            int clipW = x2;
            x2 = getCanvasHeight() - y2 - 1;
            y2 = clipW;
        }
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            // Software lines are drawn without Sprite scaling, and OR-ing in 0xFF000000 makes the
            // colour opaque.
            Sprite.drawLinePixels(Sprite.renderTarget, Sprite.targetWidth, Sprite.targetHeight, Sprite.targetScanLength, x1, y1, x2, y2, 0xFF000000 | g.getColor());
        } else {
            if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
                x1 = Sprite.X(x1);
                y1 = Sprite.Y(y1);
                x2 = Sprite.X(x2);
                y2 = Sprite.Y(y2);
            }
            // Swapping the endpoints draws the line from the smaller to the larger y; the pixels
            // covered are the same line.
            if (GameConfig.sortLineByY && y1 > y2) {
                int clipX = x1;
                x1 = x2;
                x2 = clipX;
                int clipW = y1;
                y1 = y2;
                y2 = clipW;
            }
            g.drawLine(x1, y1, x2, y2);
        }
    }

    /** 填充矩形（绝对坐标） */
    final static void fillRect(int x, int y, int width, int height) {
        fillRectOn(screenGraphics, x, y, width, height);
    }

    /** 在指定 Graphics 上填充矩形（支持旋转/离屏/坐标变换） */
    final static void fillRectOn(Graphics g, int x, int y, int width, int height) {
        if (GameConfig.rotateScreen) {
            int clipX = x;
            x = getCanvasHeight() - y - height;
            y = clipX;
            int clipW = width;
            width = height;
            height = clipW;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
            width = Sprite.X(width);
            height = Sprite.Y(height);
        }
        // The software fill gets the already rotated and scaled rectangle and an opaque copy of
        // g's colour.
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            Sprite.fillRectPixels(Sprite.renderTarget, Sprite.targetWidth, Sprite.targetHeight, Sprite.targetScanLength, x, y, width, height, 0xFF000000 | g.getColor());
        } else if (GameConfig.fillRectByImage) {
            Image img = Image.createImage(width, height);
            Graphics lg = img.getGraphics();
            lg.setColor(g.getColor());
            lg.fillRect(0, 0, width, height);
            g.drawImage(img, x, y, 0);
        } else {
            g.fillRect(x, y, width, height);
        }
    }

    /** 绘制矩形边框（绝对坐标） */
    final static void drawRect(int x, int y, int width, int height) {
        drawRectOn(screenGraphics, x, y, width, height);
    }

    /** 在指定 Graphics 上绘制矩形边框（支持旋转/坐标变换） */
    final static void drawRectOn(Graphics g, int x, int y, int width, int height) {
        // Rotation here uses the cached screenHeight2, not getCanvasHeight().
        if (GameConfig.rotateScreen) {
            int clipX = x;
            x = screenHeight2 - y - height;
            y = clipX;
            int clipW = width;
            width = height;
            height = clipW;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
            width = Sprite.X(width);
            height = Sprite.Y(height);
        }
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            Sprite.drawRectPixels(Sprite.renderTarget, Sprite.targetWidth, Sprite.targetHeight, Sprite.targetScanLength, x, y, width, height, 0xFF000000 | g.getColor());
        } else {
            g.drawRect(x, y, width, height);
        }
    }

    /** 绘制圆角矩形（绝对坐标） */
    final static void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        drawRoundRectOn(screenGraphics, x, y, width, height, arcWidth, arcHeight);
    }

    /** 在指定 Graphics 上绘制圆角矩形（支持坐标变换） */
    final static void drawRoundRectOn(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // Arc sizes swap along with width and height under rotation but are not scaled. There is
        // no software-render branch, so drawing always goes to g.
        if (GameConfig.rotateScreen) {
            int clipX = x;
            x = screenHeight2 - y - height;
            y = clipX;
            int clipW = width;
            width = height;
            height = clipW;
            int clipH = arcWidth;
            arcWidth = arcHeight;
            arcHeight = clipH;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
            width = Sprite.X(width);
            height = Sprite.Y(height);
        }
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /** 填充圆角矩形（绝对坐标） */
    final static void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fillRoundRectOn(screenGraphics, x, y, width, height, arcWidth, arcHeight);
    }

    /** 在指定 Graphics 上填充圆角矩形（支持坐标变换） */
    final static void fillRoundRectOn(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (GameConfig.rotateScreen) {
            int clipX = x;
            x = screenHeight2 - y - height;
            y = clipX;
            int clipW = width;
            width = height;
            height = clipW;
            int clipH = arcWidth;
            arcWidth = arcHeight;
            arcHeight = clipH;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
            width = Sprite.X(width);
            height = Sprite.Y(height);
        }
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /** 填充圆弧（绝对坐标） */
    final static void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fillArcOn(screenGraphics, x, y, width, height, startAngle, arcAngle);
    }

    /** 在指定 Graphics 上填充圆弧（支持坐标/角度变换） */
    final static void fillArcOn(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Under rotation the bounding box is mapped like a rectangle and the start angle turns
        // back 90 degrees, while the sweep is unchanged. There is no software-render branch.
        if (GameConfig.rotateScreen) {
            int clipX = x;
            x = getCanvasHeight() - y - height;
            y = clipX;
            int clipW = width;
            width = height;
            height = clipW;
            startAngle -= 90;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
            width = Sprite.X(width);
            height = Sprite.Y(height);
        }
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /** 绘制圆弧（绝对坐标） */
    final static void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        drawArcOn(screenGraphics, x, y, width, height, startAngle, arcAngle);
    }

    /** 在指定 Graphics 上绘制圆弧（支持坐标/角度变换） */
    final static void drawArcOn(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Uses the same mapping as fillArcOn but draws the outline.
        if (GameConfig.rotateScreen) {
            int clipX = x;
            x = getCanvasHeight() - y - height;
            y = clipX;
            int clipW = width;
            width = height;
            height = clipW;
            startAngle -= 90;
        }
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
            width = Sprite.X(width);
            height = Sprite.Y(height);
        }
        g.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * 转换文本锚点：文本绘制不支持 Graphics.VCENTER，
     * 传入该标志时改用 Graphics.BASELINE。
     */
    private static final int toAnchorFlags(int flags) {
        // MIDP text drawing rejects VCENTER, so it is swapped for BASELINE. Example:
        // HCENTER|VCENTER (3) becomes HCENTER|BASELINE (65).
        if ((flags & Graphics.VCENTER) != 0) {
            int cleared = flags & ~Graphics.VCENTER;
            Graphics graphics = screenGraphics;
            flags = cleared | Graphics.BASELINE;
        }
        return flags;
    }

    /** 绘制字符串（绝对坐标，anchor 锚点） */
    final static void drawString(String str, int x, int y, int anchor) {
        anchor = toAnchorFlags(anchor);
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
        }
        // Exceptions, such as a null string, are dropped and nothing is drawn.
        try {
            screenGraphics.drawString(str, x, y, anchor);
        } catch (Exception ignored) {
        }
    }

    /** 绘制子串（指定偏移和长度） */
    final static void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
        }
        anchor = toAnchorFlags(anchor);
        try {
            screenGraphics.drawSubstring(str, offset, len, x, y, anchor);
        } catch (Exception ignored) {
        }
    }

    /** 绘制单个字符 */
    final static void drawChar(char character, int x, int y, int anchor) {
        if (GameConfig.scaleSupport && Sprite.scaleEnabled) {
            x = Sprite.X(x);
            y = Sprite.Y(y);
        }
        anchor = toAnchorFlags(anchor);
        try {
            screenGraphics.drawChar(character, x, y, anchor);
        } catch (Exception ignored) {
        }
    }

    /** 绘制字符数组（指定偏移和长度） */
    final static void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        // Unlike drawString, drawSubstring and drawChar, this passes the position on without
        // scaling.
        anchor = toAnchorFlags(anchor);
        try {
            screenGraphics.drawChars(data, offset, length, x, y, anchor);
        } catch (Exception ignored) {
        }
    }

    /** 绘制图片（屏幕坐标） */
    final static void drawImage(Image image, int x, int y, int anchor) {
        drawImageOn(screenGraphics, image, x, y, anchor);
    }

    /** 在指定 Graphics 上绘制图片 */
    final static void drawImageOn(Graphics g, Image image, int x, int y, int anchor) {
        drawImageTiled(g, image, x, y, anchor, true);
    }

    /** 核心图片绘制方法（支持旋转/大图分块/坐标变换/离屏缓冲） */
    final static void drawImageTiled(Graphics g, Image image, int x, int y, int anchor, boolean applyRotation) {
        // The image size is read only when tiling is enabled. Otherwise both values stay 0 and the
        // tiling branch cannot be taken.
        int imageWidth = 0;
        int imageHeight = 0;
        if (GameConfig.tileLargeImages) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
        // Software path: resolve the anchor by hand, then copy the image into the render target in
        // strips of rows that fit Sprite's pixel buffer.
        if (GameConfig.softwareRender && Sprite.renderTarget != null) {
            int clipWidth = image.getWidth();
            int clipHeight = image.getHeight();
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                x -= clipWidth;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                x -= clipWidth >> 1;
            }
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                y -= clipHeight;
            } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                y -= clipHeight >> 1;
            }
            int[] data = Sprite.getPixelBuffer((int[])null);
            // Rows per strip. Example: a 4096-int buffer and a 100-pixel-wide image give 40 rows,
            // so a 90-row image is drawn as 40, 40 and 10 rows; h then becomes 0 and the loop
            // ends. If one row is wider than the buffer, h starts at 0 and nothing is drawn.
            int h = data.length / clipWidth;
            int h2 = 0;
            // 按缓冲区容量逐段读取并绘制图片的行
            while (h != 0) {
                h = h < clipHeight - h2 ? h : clipHeight - h2;
                getMaskedRgb(image, data, 0, clipWidth, 0, h2, clipWidth, h);
                drawRgbImage(g, data, 0, clipWidth, x, y + h2, clipWidth, h, false);
                h2 += h;
            }
        } else if (GameConfig.tileLargeImages && (imageWidth > GameConfig.maxTileWidth || imageHeight > GameConfig.maxTileHeight)) {
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                x -= imageWidth;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                x -= imageWidth >> 1;
            }
            if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                y -= imageHeight;
            } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                y -= imageHeight >> 1;
            }
            int maxTileW = GameConfig.maxTileWidth;
            int maxTileH = GameConfig.maxTileHeight;
            int remainW = imageWidth;
            int remainH = imageHeight;
            int srcX = 0;
            int srcY = 0;
            int dstX = x;
            int dstY = y;
            int tileW = maxTileW;
            int tileH = maxTileH;
            int areaW;
            int areaLeft;
            int areaTop;
            int areaH;
            // When rotation is on but not to be applied, the coordinates are already physical, so
            // the logical clip from the getters is mapped back to physical. Example: height 240
            // and physical clip (180,10,40,30): the getters give (10,20,30,40), and this restores
            // left 180, top 10, width 40, height 30.
            if (GameConfig.rotateScreen && !applyRotation) {
                areaW = clipHeight(g);
                areaLeft = getCanvasHeight() - clipY(g) - areaW;
                areaTop = clipX(g);
                areaH = clipWidth(g);
            } else {
                areaLeft = clipX(g);
                areaTop = clipY(g);
                areaW = clipWidth(g);
                areaH = clipHeight(g);
            }
            // 只绘制图片落在裁剪区域内的部分
            if (areaLeft > dstX) {
                // Example: a 300-pixel image at x -50, with a clip starting at 0 and 240 wide,
                // starts at source x 50, lands at 0 and is cut to 240 wide.
                srcX = areaLeft - dstX;
                remainW -= srcX;
                dstX = areaLeft;
            }
            if (areaLeft + areaW < dstX + remainW) {
                remainW -= dstX + remainW - (areaLeft + areaW);
            }
            if (areaTop > dstY) {
                srcY = areaTop - dstY;
                remainH -= srcY;
                dstY = areaTop;
            }
            if (areaTop + areaH < dstY + remainH) {
                remainH -= dstY + remainH - (areaTop + areaH);
            }
            // Tile sizes never exceed the area left to draw.
            if (remainW < tileW) {
                tileW = remainW;
            }
            if (remainH < tileH) {
                tileH = remainH;
            }
            // These starting column values are restored after each row of tiles.
            int startTileW = tileW;
            int startSrcX = srcX;
            int startRemainW = remainW;
            int startDstX = dstX;
            while (remainH > 0) {
                while (remainW > 0) {
                    // Each tile is drawn top-left with no transform, and applyRotation is passed
                    // through.
                    drawImageTransformed(image, srcX, srcY, tileW, tileH,
                            0,
                            dstX, dstY, Graphics.LEFT | Graphics.TOP,
                            applyRotation);
                    remainW -= tileW;
                    srcX += tileW;
                    dstX += tileW;
                    if (remainW < tileW) {
                        tileW = remainW;
                    }
                }
                remainH -= tileH;
                srcY += tileH;
                dstY += tileH;
                if (remainH < tileH) {
                    tileH = remainH;
                }
                dstX = startDstX;
                srcX = startSrcX;
                tileW = startTileW;
                remainW = startRemainW;
            }
        } else {
            try {
                // Whole-image path: with rotation applied, drawing goes through drawImageRegion,
                // which does not receive g; otherwise g.drawImage is called. Exceptions are
                // dropped either way.
                if (GameConfig.rotateScreen && applyRotation) {
                    drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
                }else{
                    g.drawImage(image, x, y, anchor);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** 绘制图片区域（带变换） */
    final static void drawImageRegion(Image image, int x, int y, int width, int height, int transform, int tx, int ty, int anchor) {
        // Passes true for applyRotation and no Graphics, so the target is chosen inside
        // drawImageTransformed.
        drawImageTransformed(image, x, y, width, height, transform, tx, ty, anchor, true);
    }
}
