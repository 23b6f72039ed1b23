/*
 * Loads a packed bitmap font from a resource stream and draws its glyphs one character at a time
 * onto a MIDP Graphics. load decodes the header, the per-character codes and widths, and the
 * packed pixel bytes into flat arrays, with offsets pointing at each glyph's slice of bitmapData.
 * drawChar picks one of three renderers: an image cache shared by every font instance through
 * static fields, per-pixel lines, or an RGB array drawn directly. All three decode pixels with the
 * shift and mask values that load derives from the bits-per-pixel byte, and color changes
 * invalidate this font's cached images because those images have the colors baked in.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ------------------------------------------------------------------------------------------------
//
// Bitmap Font Format:
//
// 1. Char count as 16bit little-endian number.
// 2. Cell size in pixels.
// 3. Bits per pixel (1 or 2).
// 4. Allocate offsets table (char count + 1) x 32bits (calculate sizes.)
//    NOTE Offset array has one additional entry, this is the offset of the first byte beyond the
//         last character. This is used to easily calculate data sizes for each character.
// 5. For each char
//    5a. Char symbol stored as 16bit little-endian value.
//    5b. Pixel width. NOTE Height is equal to 'Cell size in pixels'
//
//       Data Size = 1 + floor(cellWidth * cellHeight * bitsPerPixel / 8) bytes
//
//    5c. Pixel data packed into nearest whole number of bytes. For example, if data size is
//        10 pixels format is bitsPerPixel (1 bit per pixel) there are 10 packed into 2 bytes.
//        If format is 2 bpp there are 10 packed into 3 bytes.
//    5d. Save offset to code point position from 4.
//
// ------------------------------------------------------------------------------------------------

public class BitmapFont
{
	//------------------------------------------------------------------------------
	// Fields.
	//------------------------------------------------------------------------------

	static final int defaultSpacing = 6;
	static final int defaultHeight = 12;
	static final int defaultStep = 1;

	/**
	 * Starts at 1 and differs for each instance; drawCachedChar puts it in the upper bits of cache
	 * keys so fonts sharing the static cache don't pick up each other's images.
	 */
	public int serial;

	public int cellSize;
	public int color;
	public int shadowColor;
	public int spaceWidth;
	public boolean shadowed;
	/**
	 * Widest glyph width seen by load, computed only when fixedSymbolAdvance is on.
	 */
	public byte maxAdvance = 0;

	/**
	 * Per-glyph advance used under fixedSymbolAdvance: digits and ASCII letters keep their own
	 * width, and every other glyph gets maxAdvance.
	 */
	private byte[] advances;
	private int charCount;
	private char[] chars;
	private String charString;
	/**
	 * Scratch ARGB buffer reused by every decode; fillPixels writes width * cellSize entries, so
	 * it holds glyphs up to twice cellSize wide.
	 */
	private int[] pixelData;
	private byte[] widths;
	private byte[] bitmapData;
	/**
	 * Has charCount + 1 byte offsets into bitmapData; glyph j occupies offsets[j] up to, but not
	 * including, offsets[j + 1].
	 */
	private int[] offsets;

	private int bitsPerPixel;
	/**
	 * Log2 of pixels per byte as used in pixel indexing: 3 for 1 bpp (8 pixels per byte) and 2 for
	 * 2 bpp (4 per byte).
	 */
	private int shiftAmount;
	/**
	 * pixelMask picks a pixel's slot inside its byte, shiftBase turns that slot into a bit shift,
	 * and bitMask keeps only that pixel's bits.
	 */
	private int pixelMask;
	private int bitMask;
	private int shiftBase;

	private boolean loaded = false;
	/**
	 * Packed into the low 8 bits of the cache key; a negative value makes drawChar bypass the
	 * cache.
	 */
	private int offsetX;

	//------------------------------------------------------------------------------
	// Caching of rendered glyph images, shared by all fonts.
	//------------------------------------------------------------------------------
  public static int cacheSize = 0;
  /**
   * Last slot written; slots are replaced round-robin.
   */
  public static int cacheIndex;
  public static Image[] cachedImages;
  public static String cachedChars;
  public static int[] cachedKeys;

	//------------------------------------------------------------------------------
	// Font ID.
	//------------------------------------------------------------------------------

	private static int instanceCount = 0;

	//------------------------------------------------------------------------------
	// Constructors.
	//------------------------------------------------------------------------------



	public BitmapFont()
	{
		// Serial numbers start at 1 and grow by one with each new font.
		instanceCount++;
		serial = instanceCount;
	}


	public BitmapFont(String filePath)
	{
		instanceCount++;
		serial = instanceCount;

		// The boolean result is dropped, so after a failed load loaded stays false and glyph draws
		// return 0.
		load(filePath);
	}


	//------------------------------------------------------------------------------
	// Public interface.
	//------------------------------------------------------------------------------


    public boolean load(String filePath)
    {
      // Resets colors to opaque black, turns the shadow on and drops this font's cached images
      // before reading; these resets stay in effect even when the read fails.
      color = 0xff000000;
      shadowColor = 0xff000000;
      shadowed = true;
      bitsPerPixel = 1;
      dropCachedGlyphs();

      spaceWidth = defaultSpacing;
      // A path without a leading slash gets one. An empty path throws here, outside the try block,
      // so that exception reaches the caller.
      if(filePath.charAt(0) != '/')
        filePath = "/" + filePath;

      InputStream stream = null;
      try
      {
        if (GameConfig.debugLog)
        {}
        stream = ImageEffects.instance.openResourceStream(filePath);

        if(stream==null)
          return false;

        int i = 0;
        // Character count is little-endian, low byte first; for example, bytes 0x2C, 0x01 give
        // 300.
        charCount = stream.read();
        if(charCount == -1)
          return false;
        i = stream.read();
        if(i == -1)
          return false;
        charCount |= (i << 8);

        chars = new char[charCount];
        widths = new byte[charCount];

        cellSize = stream.read();
        if(cellSize == -1)
          return false;

        // Sized for glyphs up to twice as wide as they are tall.
        pixelData = new int[cellSize * cellSize * 2];

        bitsPerPixel = stream.read();


        // With 1 bpp, pixel i lives in byte i >> 3 at bit i & 7; with 2 bpp, it lives in byte i >>
        // 2 at bits (i & 3) * 2 and the next. Any value other than 1 gets the 2-bit masks.
        shiftAmount = 4 - bitsPerPixel;

        if (bitsPerPixel == 1)
        {
          pixelMask = 0x7;
          bitMask = 0x1;
          shiftBase = 0;
        }
        else
        {
          pixelMask = 0x3;
          bitMask = 0x3;
          shiftBase = 1;
        }

        offsets = new int[charCount + 1];

        offsets[0] = 0;

        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();

        byte[] buffer16Bits = new byte[2];
        int bufferSize = 0;
        byte[] buffer = new byte[1000];

        for (int j = 0; j < charCount; j++)
        {
          // The stream may deliver only one of the two bytes, in which case the second is read
          // separately.
          int count = stream.read(buffer16Bits, 0, 2);
          if(count == 1)
            count = stream.read(buffer16Bits, 1, 1);
          if(count == -1)
            return false;

          // The character code is little-endian; masking with 0xff undoes the sign extension of
          // the signed bytes.
          chars[j] = (char)((buffer16Bits[0] & 0x000000ff) | ((buffer16Bits[1] & 0x000000ff) << 8));

          i = stream.read();
          if(i == -1)
            return false;
          widths[j] = (byte)i;

          // Packed size is 1 plus width * cellSize pixels shifted down by shiftAmount. For
          // example, width 5 and cell 12 give 60 pixels: 8 bytes at 1 bpp (60 >> 3 = 7, plus 1)
          // and 16 bytes at 2 bpp. The 1000-byte scratch buffer caps a single glyph at that size.
          bufferSize = 1 + ((widths[j] * cellSize) >> shiftAmount);

          count = 0;
          // read may return fewer bytes than asked for, so reading repeats until the whole glyph
          // is in; end of stream fails the load.
          while(count < bufferSize)
          {
            int n = stream.read(buffer, count, bufferSize - count);
            if(n == -1)
              return false;
            count += n;
          }

          // Running total; for example, sizes 8 and 8 give offsets 0, 8, 16.
          offsets[j + 1] = offsets[j] + bufferSize;

          bitmapStream.write(buffer, 0, bufferSize);
          if(count == -1)
            return false;
        }
        stream.close();
        bitmapData = bitmapStream.toByteArray();
        bitmapStream.close();
        // Cleared so the finally block doesn't close the stream a second time.
        stream = null;
        // indexOfChar searches this string, so when a code appears twice the first glyph wins.
        charString = new String(chars);

        loaded = true;

        if(GameConfig.fixedSymbolAdvance)
        {
          for(int j = 0; j < charCount; j++)
          {
            if(this.maxAdvance < this.widths[j])
              this.maxAdvance = this.widths[j];
          }
          // In fixed-advance mode a space also takes the widest glyph width.
          spaceWidth = this.maxAdvance;

          advances = new byte[charCount];

          for(int j = 0; j < charCount; j++)
          {
            if((chars[j] >= '0' && chars[j] <= '9') || (chars[j] >= 'A' && chars[j] <= 'Z') || (chars[j] >= 'a' && chars[j] <= 'z'))
              advances[j] = this.widths[j];
            else
              advances[j] = this.maxAdvance;
          }
        }
        return true;
      }
      catch(Exception err)
      {
        // empty
      }
      finally
      {
        // Still set only when a read failed or threw before the normal close.
        if(stream != null)
        {
          try
          {
            stream.close();
          }
          catch(Exception err)
          {
          }
        }
      }
      return false;
    }


	public void setColor(int color)
	{
		// Alpha is forced to 0xff, so the stored color is always opaque; cached images carry the
		// old color, so this font's entries are invalidated.
		this.color = color | 0xff000000;
		dropCachedGlyphs();
	}


	public void setShadowColor(int color)
	{
		// Setting a shadow color also turns shadows back on.
		shadowed = true;
		shadowColor = color | 0xff000000;
		dropCachedGlyphs();
	}


	public void disableShadow()
	{
		shadowed = false;
		dropCachedGlyphs();
	}


	public int getColor()
	{
		return color;
	}

	public int drawChar(Graphics gr, char c, int x, int y)
	{
  	// Spaces draw nothing and only report an advance, which is maxAdvance in fixed-advance mode.
  	if (c == ' ') {
  		if(GameConfig.fixedSymbolAdvance)
          return maxAdvance;
      	else
        	return spaceWidth;
    }
  	if (c == CharCodes.ZERO_WIDTH_CHAR)
		return 0;
	 
  	// The cache path needs a non-negative offsetX because offsetX is packed into the cache key.
  	if(GameConfig.glyphCacheEnabled && cacheSize > 0 && offsetX >= 0)
  	  return drawCachedChar(gr, c, x, y);
	if(GameConfig.drawTextWithLines)
	  return drawCharAsLines(gr, c, x, y);
	else
	  return drawCharAsRgb(gr, c, x, y);
	}

  public void setOffsetX(int _offsetX)
  {
    offsetX = _offsetX;
  }

  private int drawCachedChar(Graphics gr, char c, int x, int y)
  {
    if(!loaded)
    {
      if(GameConfig.debugLog)
      {
      }
      return 0;
    }

    int charPos = indexOfChar(c);
    if (charPos == -1)
      return 0;

    int width = (int) (widths[charPos]);


    // check cache
    int index = cachedChars.indexOf(c);
    // The key packs serial above offsetX; for example, serial 3 with offsetX 5 gives 3 * 256 + 5 =
    // 773. offsetX must stay below 256 for dropCachedGlyphs to match keys by serial.
    int key = (serial << 8) | offsetX;
    // The first slot holding c may belong to another font or offset. The loop scans later slots
    // holding c until one has this key; if none does, the lookup counts as a miss.
    if (index >= 0 && cachedKeys[index] != key)
    {
      boolean again = true;

      while(index >= 0 && index < cacheSize)
      {
        index = cachedChars.indexOf(c, index);
        if(index < 0)
        {
          continue;
        }
        if (cachedKeys[index] == key)
        {
          again = false;
          break;
        }
        else
        {
          // Steps past this slot so indexOf finds the next occurrence of c.
          index++;
        }

      }
      if(again)
        index = -1;
    }

    // draw cache
    if (index >= 0)
      gr.drawImage(cachedImages[index], x, y, 0);
    else
    {
      // draw & cache
      cacheIndex = (cacheIndex + 1) % cacheSize;
      // Writes to the next round-robin slot; for example, with cacheSize 4 and cacheIndex 3, the
      // new glyph goes into slot 0.
      StringBuffer buffer = new StringBuffer(cachedChars);
      buffer.setCharAt(cacheIndex, c);
      cachedChars = buffer.toString();
      cachedKeys[cacheIndex] = key;

      fillPixels(charPos, pixelData);

      try
      {
        // Image creation can fail, for example with OutOfMemoryError, hence the catch on
        // Throwable; the slot is then marked with key -1 and the glyph is drawn straight from
        // pixelData.
        cachedImages[cacheIndex] = ImageEffects.createRgbImage(pixelData, width, cellSize, true);
      }
      catch(Throwable err)
      {
        cachedKeys[cacheIndex] = -1;
        cachedImages[cacheIndex] = null;
      }

      if(cachedImages[cacheIndex] != null)
        gr.drawImage(cachedImages[cacheIndex], x, y, 0);
      else
        ImageEffects.drawRgbImage(gr, pixelData, 0, width, x, y, width, cellSize, true);
    }
    // In fixed-advance mode the returned advance can differ from the drawn width.
    if(GameConfig.fixedSymbolAdvance)
      return advances[charPos];
    else
      return width;
  }



	//------------------------------------------------------------------------------
	// Output as RGB pixel array.
	//------------------------------------------------------------------------------


    private int drawCharAsRgb(Graphics gr, char c, int x, int y)
    {
      if(!loaded)
      {
        if(GameConfig.debugLog)
        {
        }
        return 0;
      }

      int charPos = indexOfChar(c);
      if (charPos == -1)
        return 0;

      // Decodes into the shared pixelData buffer, then draws it with a scan length equal to the
      // glyph width.
      fillPixels(charPos, pixelData);


      int width = (int) (widths[charPos]);
      ImageEffects.drawRgbImage(gr, pixelData, 0, width, x, y, width, cellSize, true);

      if(GameConfig.fixedSymbolAdvance)
        return advances[charPos];
      else
        return width;
    }



	//------------------------------------------------------------------------------
	// Output as single-pixel lines.
	//------------------------------------------------------------------------------


	private int drawCharAsLines(Graphics gr, char c, int x, int y)
	{
		if(!loaded)
		{
			if(GameConfig.debugLog)
			{
			}
			return 0;
		}

		int charPos = indexOfChar(c);
		if (charPos == -1)
			return 0;

    int width = (int) (widths[charPos]);
    // Pixels run row by row: width pixels per row, cellSize rows.
    int max = cellSize * width;

    int intensity;
    int xOffset = 0;
    int yOffset = 0;
    int oldX = x;
    // The caller's color is saved here and restored after drawing.
    int oldColour = gr.getColor();

		gr.setColor(color);

		for (int i = 0; i < max; i++)
		{

		  // Same decode as fillPixels. A stored value of 1 is the glyph color, 2 or 3 is the
		  // shadow when shadows are on, and 0 is skipped. 1-bit fonts never reach the shadow
		  // branch because their values are only 0 or 1.
		  int byteIndex =  i >> shiftAmount;
		  int shift = (i & pixelMask) << shiftBase;
      intensity = (bitmapData[offsets[charPos] + byteIndex] >> shift) & bitMask;
			intensity--;
			if (intensity == 0)
			{
        // A zero-length line plots one pixel.
        gr.drawLine(x, y, x, y);
			}
			else if (shadowed && intensity > 0)
			{
        gr.setColor(shadowColor);
        gr.drawLine(x, y, x, y);
        gr.setColor(color);
			}
			x++;
			// Wraps to the next row after width pixels.
			if (x - oldX >= width)
			{
				x = oldX;
				y++;
			}
		}
		gr.setColor(oldColour);

		if(GameConfig.fixedSymbolAdvance)
		  return advances[charPos];
		else
		  return width;
	}


	public int getHeight()
	{
		return cellSize;
	}


  /**
   * Returns the same advance drawChar would, without drawing; spaces get an answer even before a
   * font is loaded.
   */
  public int getCharWidth(char c)
  {
    if (c == ' ')
      if(GameConfig.fixedSymbolAdvance)
        return maxAdvance;
      else
        return spaceWidth;
    if (c == CharCodes.ZERO_WIDTH_CHAR)
      return 0;
    if (!loaded)
      return 0;

    int charPos = indexOfChar(c);
    if (charPos == -1)
      return 0;

    if(GameConfig.fixedSymbolAdvance)
      return advances[charPos];
    else
      return widths[charPos];
  }




	//------------------------------------------------------------------------------
	// Utility functions
	//------------------------------------------------------------------------------

	private int indexOfChar(char c)
	{
    // The first match wins; returns -1 for characters the font lacks.
    return charString.indexOf(c);
	}

  private void dropCachedGlyphs()
  {
    if(cachedKeys == null)
      return;
    for(int k = 0; k < cacheSize; k++)
      if((cachedKeys[k] >> 8) == serial)
        cachedKeys[k] = -1;
  }


  private void fillPixels(int index, int[] pixels)
  {
    int width = widths[index];
    int max = cellSize * width;
    int xOffset = 0;
    int yOffset = 0;
    int intensity;

    if(pixels == null)
    {
      pixels = new int[max];
    }

    // Walks pixel indexes from last to first; index i maps to row i / width and column i % width.
    for (int i = max; --i >= 0;)
    {
      int byteIndex =  i >> shiftAmount;
      int shift = (i & pixelMask) << shiftBase;
      // bitmapData bytes are signed, but masking with bitMask keeps only this pixel's bits.
      intensity = (bitmapData[offsets[index] + byteIndex] >> shift) & bitMask;
      intensity--;
      if (intensity == 0)
      {
        pixels[i] = color | 0xf000000;
      }
      else if (shadowed && intensity > 0)
      {
        pixels[i] = shadowColor | 0xf000000;
      }
      else
      {
        // An all-zero ARGB value is written for pixels with no ink, and for shadow pixels when
        // shadows are off.
        pixels[i] = 0;
      }
    }
  }
}
