import javax.microedition.lcdui.Graphics;

public abstract class ImageEffects extends GameCanvas implements Runnable
{
	/**
	 * Rows 10 and 11 are read by the fade and the blur, so this must be assigned before either
	 * runs.
	 */
	private static int[][] effectParams = (int[][]) null;
	/**
	 * Set when an effect produces translucent pixels. Nothing in this file clears it.
	 */
	static boolean alphaBlended;
	static int savedHeight;
	static int savedWidth;
	private static int elapsedTime;

	/**
	 * Blur a copy of the region with sliding averages, first along the rows and
	 * then along the columns, and add it back onto the original pixels.
	 * @param pixels - original image
	 * @param temp - receives the result
	 * @param xLevel - horizontal averaging weight (0-128)
	 * @param yLevel - vertical averaging weight (0-128)
	 * @param strength - strength of the added blur
	 * @param width - region width
	 * @param height - region height
	 * @param top - offset of the region in the original pixels
	 */
	private static final void softenRegion(final int[] pixels, final int[] temp, final int xLevel, final int yLevel, final int strength, final int width, final int height, final int top)
	{
		final int maxRed = (effectParams[11][0] << 16);
		final int maxGreen = (effectParams[11][1] << 8);
		final int maxBlue = effectParams[11][2];
		// The accumulators are never reset, so each row and each column starts from the average
		// left by the one before.
		int accumRedBlue = 0;
		int accumGreen = 0;
		int redBlue, green;
		int pixel, index;
		int rowStart;
		int source;
		// Any mode other than 0 or 1 returns with temp untouched and no overlay.
		switch(effectParams[11][3])
		{
			case 0:
				for(int y=0;y<height;y++)
				{
					// Sweep the sliding average from right to left...
					rowStart = y * width;
					source = rowStart + top;
					for(int x=width-1;x>=0;x--)
					{
						// Read the current pixel in the row and place it in the
						// sliding averages. Pixels above the threshold are dropped.
						pixel = pixels[source + x];
						redBlue = (pixel & 0x00FF00FF);
						green = (pixel & 0x0000FF00);
						// redBlue still holds blue in its low byte, so an equal red counts as
						// above maxRed whenever blue is nonzero. The green test compares only the
						// green bits.
						if(redBlue > maxRed && green > maxGreen && (pixel & 0xFF) > maxBlue)
							redBlue = green = 0;
						// Red and blue share one int with 8 spare bits above each channel, so one
						// multiply averages both. The mask drops what a negative difference
						// borrows into the gaps. With xLevel 64, an accumulated red of 0x80
						// followed by a red of 0 gives 0x40.
						accumRedBlue = (redBlue + (((accumRedBlue - redBlue) * xLevel) >> 7)) & 0x00FF00FF;
						accumGreen = (green + (((accumGreen - green) * xLevel) >> 7)) & 0x0000FF00;
						// Set the current pixels in this scan line to the sliding average
						// of the previous pixels.
						temp[rowStart + x] = accumRedBlue | accumGreen;
					}
					// Sweep the sliding average from left to right over the result
					// (this simulates a low-pass filter).
					for(int x=0;x<width;x++)
					{
						pixel = temp[rowStart + x];
						redBlue = (pixel & 0x00FF00FF);
						green = (pixel & 0x0000FF00);
						accumRedBlue = (redBlue + (((accumRedBlue - redBlue) * xLevel) >> 7)) & 0x00FF00FF;
						accumGreen = (green + (((accumGreen - green) * xLevel) >> 7)) & 0x0000FF00;
						temp[rowStart + x] = accumRedBlue | accumGreen;
					}
				}
				break;
			case 1:
				for(int y=0;y<height;y++)
				{
					// Sweep the sliding average from right to left...
					rowStart = y * width;
					source = rowStart + top;
					for(int x=width-1;x>=0;x--)
					{
						// Read the current pixel in the row and place it in the
						// sliding averages. Pixels below the threshold are dropped.
						pixel = pixels[source + x];
						redBlue = (pixel & 0x00FF00FF);
						green = (pixel & 0x0000FF00);
						if(redBlue < maxRed && green < maxGreen && (pixel & 0xFF) < maxBlue)
							redBlue = green = 0;
						accumRedBlue = (redBlue + (((accumRedBlue - redBlue) * xLevel) >> 7)) & 0x00FF00FF;
						accumGreen = (green + (((accumGreen - green) * xLevel) >> 7)) & 0x0000FF00;
						temp[rowStart + x] = accumRedBlue | accumGreen;
					}
					// Sweep the sliding average from left to right over the result
					// (this simulates a low-pass filter).
					for(int x=0;x<width;x++)
					{
						pixel = temp[rowStart + x];
						redBlue = (pixel & 0x00FF00FF);
						green = (pixel & 0x0000FF00);
						accumRedBlue = (redBlue + (((accumRedBlue - redBlue) * xLevel) >> 7)) & 0x00FF00FF;
						accumGreen = (green + (((accumGreen - green) * xLevel) >> 7)) & 0x0000FF00;
						temp[rowStart + x] = accumRedBlue | accumGreen;
					}
				}
				break;
			default:
				return;
		}

		// Now apply the same averaging along the columns.
		for(int x=0;x<width;x++)
		{
			index = x;
			for(int y=height-1;y>=0;y--)
			{
				// Sweep the sliding average from top to bottom...
				pixel = temp[index];
				redBlue = (pixel & 0x00FF00FF);
				green = (pixel & 0x0000FF00);
				accumRedBlue = (redBlue + (((accumRedBlue - redBlue) * yLevel) >> 7)) & 0x00FF00FF;
				accumGreen = (green + (((accumGreen - green) * yLevel) >> 7)) & 0x0000FF00;
				temp[index] = accumRedBlue | accumGreen;
				index += width;
			}
			// The downward walk ends one row past the bottom, so step back to the column's last
			// pixel.
			index -= width;
			for(int y=0;y<height;y++)
			{
				// ...and back from bottom to top.
				pixel = temp[index];
				redBlue = (pixel & 0x00FF00FF);
				green = (pixel & 0x0000FF00);
				accumRedBlue = (redBlue + (((accumRedBlue - redBlue) * yLevel) >> 7)) & 0x00FF00FF;
				accumGreen = (green + (((accumGreen - green) * yLevel) >> 7)) & 0x0000FF00;
				temp[index] = accumRedBlue | accumGreen;
				index -= width;
			}
		}
		// Now take the scan lines and overlay them onto the original image.
		int level = ((strength * strength) >> effectParams[11][14]);
		for(int y=0;y<height;y++)
		{
			rowStart = y * width;
			source = rowStart + top;
			for(int x=width-1;x>=0;x--)
			{
				// Add the two together, saturating each channel.
				final int blurred = temp[rowStart + x];
				final int original = pixels[source + x];
				int red = ((((blurred >> 16) & 0xFF) * level) >> 8) << 16;
				int grn = ((((blurred >> 8) & 0xFF) * level) >> 8) << 8;
				int blue = ((blurred & 0xFF) * level) >> 8;
				red += (original & 0xFF0000);
				if(red > 0xFF0000)
					red = 0xFF0000;
				grn += (original & 0xFF00);
				if(grn > 0xFF00)
					grn = 0xFF00;
				blue += (original & 0xFF);
				if(blue > 0xFF)
					blue = 0xFF;
				// The result is always fully opaque, whatever the source alpha was.
				temp[rowStart + x] = 0xFF000000 | red | grn | blue;
			}
		}
	}

	/**
	 * Set the alpha of the target image. At 100% (0xFF), no alpha blending
	 * will occur. Below that, the image will be alpha blended to the underlying
	 * background.
	 * @param pixels - pixel array
	 * @param adjust - receives the adjusted pixels.
	 * @param length - number of pixels to process.
	 * @param alpha - 0-255, clamped to that range.
	 * @param maskTransparent - keep fully transparent pixels transparent.
	 * @param representsAlphaBlender - scale each pixel's own alpha by the level.
	 */
	private static final int[] applyAlpha(final int pixels[], final int[] adjust, int length, int alpha, final boolean maskTransparent, final boolean representsAlphaBlender)
	{
		// Adjust the entire screen opacity based on the incoming parameter.
		alpha = (alpha < 0 ? 0 : alpha > 255 ? 255 : alpha) & 0x000000FF;
		if(representsAlphaBlender)
		{
			// Scale the opacity of every pixel by the requested level.
			while(length > 0)
			{
				length--;
				final int pixelAlpha = ((pixels[length] >> 24) & 0xFF);
				if(pixelAlpha != 0)
					adjust[length] = (pixels[length] & 0x00FFFFFF) | (((pixelAlpha * alpha) >> 8) & 0xFF) << 24;
				else
					adjust[length] = 0;
			}
		}
		else if(maskTransparent)
		{
			alpha <<= 24;
			while(length > 0)
			{
				length--;
				if((pixels[length] & 0xFF000000) == 0)
					// Nothing to draw there.
					adjust[length] = 0;
				else
					// Draw the pixel like normal.
					adjust[length] = (pixels[length] & 0x00FFFFFF) | alpha;
			}
		}
		else
		{
			alpha <<= 24;
			// Process all the pixels into the alpha blender.
			while(length > 0)
			{
				length--;
				adjust[length] = (pixels[length] & 0x00FFFFFF) | alpha;
			}
		}
		alphaBlended = true;
		return adjust;
	}

	private static final int[] applyAlphaFromBytes(final byte indexed[], final int palette[], int[] adjust, int length, final int adjustLevel, final boolean maskTransparent, final boolean representsAlphaBlender)
	{
		return applyAlpha(remapPalette(indexed, palette, adjust), adjust, length, adjustLevel, maskTransparent, representsAlphaBlender);
	}

	/**
	 * Set the alpha transparency of all the pixels. All the pixels will
	 * have this opacity value after this.
	 */
	private static final void setAlpha(int[] pixels, int alpha, int length)
	{
		// Only the low 8 bits of alpha count, so 0x180 acts as 0x80. A length of 0 touches
		// nothing.
		int alphaMask = (alpha << 24) & 0xFF000000;
		for(length--;length >= 0;length--)
			pixels[length] = alphaMask | (pixels[length] & 0x00FFFFFF);
	}

	/**
	 * Apply the edge fader to the input image and put the results back into
	 * the specified cache buffer.
	 * @param pixels - original image
	 * @param adjust - the pixels to be adjusted.
	 * @param x - screen x where this is going.
	 * @param y - screen y where this is going.
	 * @param width - image's width
	 * @param height - image's height
	 * @param length - total pixels in the array being adjusted
	 * @param representsAlphaBlender - scale the fade by each pixel's own alpha
	 * @return the fade pixels, or null where the effect is not supported.
	 */
	private static final int[] applyEdgeFade(final Graphics g, final int[] pixels, int[] adjust, final int x, final int y, final int width, final int height, final int length, final boolean representsAlphaBlender)
	{
		// The fade is a band whose opacity falls off linearly from its centre,
		// drawn in a single colour over the opaque pixels of the image.
		if(GameConfig.edgeFadeEnabled == true)
		{
			int startPoint = effectParams[10][1];
			int widthArea = effectParams[10][2];
			int fadeColor = effectParams[10][3] & 0x00FFFFFF;
			int power = effectParams[10][5];
			int range = (1 << power) - 1;
			if(effectParams[10][4] != 0)
				// Centre the band relative to the drawing position.
				startPoint = startPoint - x - (widthArea >> 1);

			// Draw the source pixels first.
			int index = 0;
			// The source is drawn here, so the returned array holds only the coloured overlay.
			drawIntPixels(g, pixels, 0, width, x, y, width, height, true);
			if(representsAlphaBlender == false)
			{
				for(int yy=0;yy<height;yy++)
				{
					for(int xx=0;xx<width;xx++)
					{
						int alpha = 0;
						if(xx > startPoint && xx < startPoint + widthArea && (pixels[index] & 0xFF000000) != 0)
						{
							alpha = xx - (startPoint + (widthArea >> 1));
							if(alpha < 0)
								alpha = -alpha;
							// Java division truncates toward zero, so at the band centre (-1)/half
							// is 0 and alpha is the full range. With power 8 and widthArea 40, a
							// pixel 10 from the centre gets 255 - 2559/20 = 128. Bands narrower
							// than 2 contain no pixel, so the divisor is never zero here.
							alpha = range - ((alpha << power) - 1) / (widthArea >> 1);
						}
						adjust[index] = ((alpha & 0x000000FF) << 24) | fadeColor;
						index++;
					}
				}
			}
			else // representsAlphaBlender == true
			{
				for(int yy=0;yy<height;yy++)
				{
					for(int xx=0;xx<width;xx++)
					{
						int alpha = 0;
						if(xx > startPoint && xx < startPoint + widthArea && (pixels[index] & 0xFF000000) != 0)
						{
							alpha = xx - (startPoint + (widthArea >> 1));
							if(alpha < 0)
								alpha = -alpha;
							// Without the -1 the same pixel gets 127, which is then scaled by the
							// pixel's own alpha. Only the low 8 bits survive, so a power above 8
							// wraps.
							alpha = range - (alpha << power) / (widthArea >> 1);
						}
						adjust[index] = ((((pixels[index] >> 24) & 0xFF) * alpha) >> 8) & 0x000000FF;
						adjust[index] <<= 24;
						adjust[index] |= fadeColor;
						index++;
					}
				}
			}
			// Pass back the array of pixels to which the alpha has been applied.
			alphaBlended = true;
			return adjust;
		}
		// The alpha processing is not implemented for this platform.
		return null;
	}

	private static final int[] applyEdgeFadeFromBytes(final Graphics g, final byte indexed[], final int palette[], int[] adjust, final int x, final int y, final int width, final int height, final int length, final boolean representsAlphaBlender)
	{
		return applyEdgeFade(g, remapPalette(indexed, palette, adjust), adjust, x, y, width, height, length, representsAlphaBlender);
	}

	/**
	 * Replace every opaque pixel with the shadow colour.
	 * @param transp - shadow colour including its alpha
	 * @return the shadow pixels, or null where the effect is not supported.
	 */
	private static final int[] drawShadow(final Graphics g, final int pixels[], int[] adjust, int length, final int transp, final boolean offset, final boolean invert)
	{
		// This function will only work on a device which supports transparency.
		if(GameConfig.shadowEnabled)
		{
			// Overwrite the color of the pixels with a new transparent color.
			while(length > 0)
			{
				length--;
				if((pixels[length] & 0xFF000000) != 0)
					adjust[length] = transp;
				else
					// Do not modify the pixel because it's supposed to be transparent.
					adjust[length] = pixels[length];
			}
			// Blending is only needed when the shadow colour is not fully opaque.
			if((transp & 0xFF000000) != 0xFF000000)
				alphaBlended = true;
			return adjust;
		}
		// The alpha processing is not implemented for this platform.
		return null;
	}

	private static final int[] drawShadowFromBytes(final Graphics g, final byte indexed[], final int palette[], int[] adjust, final int length, final int transp, final boolean offset, final boolean invert)
	{
		return drawShadow(g, remapPalette(indexed, palette, adjust), adjust, length, transp, offset, invert);
	}

	/**
	 * Blends between two colors, the mix pulsing over time.
	 * @param factor The factor of how quickly the transformation should be taking place.
	 * @param color0 First color
	 * @param color1 Second color
	 * @return Color which is within both colors.
	 */
	static final int tintColor(final int factor, final int color0, final int color1)
	{
		// Taking the magnitude makes the mix swing from color0 toward color1 and back, rather than
		// past color0.
		int scalor = cosine(fixedMul(elapsedTime * 360, factor) >> 10);
		if(scalor < 0)
			scalor = -scalor;

		final int a = (color0 >> 24) & 0xFF;
		final int r = (color0 >> 16) & 0xFF;
		final int g = (color0 >> 8) & 0xFF;
		final int b = color0 & 0xFF;
		return
			((a + fromFixedRounded((((color1 >> 24) & 0xFF) - a) * scalor)) & 0xFF) << 24 |
			((r + fromFixedRounded((((color1 >> 16) & 0xFF) - r) * scalor)) & 0xFF) << 16 |
			((g + fromFixedRounded((((color1 >> 8) & 0xFF) - g) * scalor)) & 0xFF) << 8 |
			((b + fromFixedRounded(((color1 & 0xFF) - b) * scalor)) & 0xFF);
	}

	/**
	 * Shade the opaque pixels with a linear alpha gradient, vertically for
	 * types 16 and 32 and horizontally for types 4 and 8. Negative line
	 * counts are percentages of the image size.
	 */
	static final void shadeEdges(final int[] pixelData, final int srcWidth, final int srcHeight, final int effectType, int topTransparency, int bottomTransparency, int topLine, int bottomLine)
	{
		if(effectType == 16 || effectType == 32)
		{
			if(topLine < 0)
				topLine = -topLine * srcHeight / 100;
			if(bottomLine < 0)
				bottomLine = -bottomLine * srcHeight / 100;
			if(effectType == 32)
			{
				// Pre-swap the source and destination.
				int tmp = topTransparency;
				topTransparency = bottomTransparency;
				bottomTransparency = tmp;
				tmp = topLine;
				topLine = bottomLine;
				bottomLine = tmp;
			}
			int diff = bottomTransparency - topTransparency;
			int lines = (srcHeight - 1) - (0 > topLine - 1 ? 0 : topLine - 1) - (0 > bottomLine - 1 ? 0 : bottomLine - 1);
			int yEnd = (srcHeight - topLine);
			// Per-line step in 16.16 fixed point. Going from 0 to 255 over 100 lines gives (255 <<
			// 16) / 100 = 167116, about 2.55 a line.
			int shift = (lines == 0 ? 0 : (diff << 16) / lines);
			int alpha = topTransparency << 16;
			// Shifting the 16.16 alpha left by 8 leaves its integer part in the top byte, so only
			// values 0-255 come through unwrapped.
			int acAlpha = (alpha << 8) & 0xFF000000;
			int index = srcWidth * srcHeight;
			int y = srcHeight;
			// Rows are painted from the last row upward, so topTransparency lands on the bottom
			// row.
			while(y > 0)
			{
				y--;
				int x = srcWidth;
				while(x > 0)
				{
					x--;
					index--;
					if((pixelData[index] & 0xFF000000) != 0)
						pixelData[index] = acAlpha | (pixelData[index] & 0x00FFFFFF);
				}
				// The gradient only advances inside the shaded band.
				if(y >= bottomLine && y <= yEnd)
				{
					alpha += shift;
					acAlpha = (alpha << 8) & 0xFF000000;
				}
			}
		}
		else if(effectType == 4 || effectType == 8)
		{
			if(topLine < 0)
				topLine = -topLine * srcWidth / 100;
			if(bottomLine < 0)
				bottomLine = -bottomLine * srcWidth / 100;
			if(effectType == 8)
			{
				// Pre-swap the source and destination.
				int tmp = topTransparency;
				topTransparency = bottomTransparency;
				bottomTransparency = tmp;
				tmp = topLine;
				topLine = bottomLine;
				bottomLine = tmp;
			}
			int diff = bottomTransparency - topTransparency;
			int lines = (srcWidth - 1) - (0 > topLine - 1 ? 0 : topLine - 1) - (0 > bottomLine - 1 ? 0 : bottomLine - 1);
			int xEnd = (srcWidth - topLine);
			int shift = (lines == 0 ? 0 : (diff << 16) / lines);
			int alpha = topTransparency << 16;
			int acAlpha = (alpha << 8) & 0xFF000000;
			int index = srcWidth * srcHeight;
			int x = srcWidth;
			while(x > 0)
			{
				x--;
				index--;
				// Walk up the column.
				for(int pos = index;pos >= 0;pos -= srcWidth)
				{
					if((pixelData[pos] & 0xFF000000) != 0)
						pixelData[pos] = acAlpha | (pixelData[pos] & 0x00FFFFFF);
				}
				// The gradient only advances inside the shaded band.
				if(x >= bottomLine && x <= xEnd)
				{
					alpha += shift;
					acAlpha = (alpha << 8) & 0xFF000000;
				}
			}
		}
	}

	/**
	 * Copy the red channel into the green and blue channels.
	 */
	static final int spreadRedChannel(final int color)
	{
		final int red = ((color & 0xFF0000) >> 16) & 0xFF;
		// Alpha and red are kept. 0x80402010 becomes 0x80404040.
		return (color & 0xFFFF0000) | (red << 8) | red;
	}

	private static final short[] drawRotatedSprite(Graphics g, short[] colors, short[] cachedColors, int x, int y, int w, int h, int angle, int transf)
	{
		// A swap is done as a quarter turn. Any other transform is applied to
		// a rearranged copy of the input buffer.
		if((transf & 4) != 0)
		{
			// The swap bit becomes a quarter turn, and only the remaining bits rearrange the
			// pixels.
			transf &= ~4;
			angle = fixedAdd(angle, degreesToUnits(90));
		}
		if(transf != 0)
		{
			colors = Sprite.transformPixels(colors, w, h, transf);
		}

		final int cosine = cosine(angle);
		final int sine = sine(angle);
		// rotatedSize is a shared static array, so its values are read straight away.
		rotateDeltas(cosine, sine, w, h, Sprite.rotatedSize);
		int dw = Sprite.rotatedSize[0];
		int dh = Sprite.rotatedSize[1];
		if(transf != 0)
		{
			cachedColors = Sprite.createBuffer(colors, dw, dh);
		}
		int srcHalfWidth = (dw >> 1);
		int srcHalfHeight = (dh >> 1);
		int hwDiff = ((dw - w) >> 1);
		int hhDiff = ((dh - h) >> 1);

		int changeXCol = (srcHalfHeight * cosine);
		int changeYCol = (-srcHalfHeight * sine);
		int changeXRow = (srcHalfWidth * cosine);
		int changeYRow = (srcHalfWidth * sine);

		int srcX;
		int srcY;
		int offset;

		// The halves are added to the plane.
		srcHalfWidth -= hwDiff;
		srcHalfHeight -= hhDiff;

		int rowX = -changeYRow;
		int rowY = -changeXRow;

		// Each destination pixel is mapped back into the source. The buffer is filled a column at
		// a time, with offset stepping one row at each inner step.
		for(int xx = 0;xx < dw;xx++)
		{
			// Get the next row of changes.
			srcX = rowX - changeXCol;
			srcY = changeYCol - rowY;
			offset = xx;
			for(int yy = 0;yy < dh;yy++)
			{
				// Perform the source reading calculation.
				int tempX = srcHalfWidth + (fromFixedRounded(srcX));
				int tempY = srcHalfHeight + (fromFixedRounded(srcY));
				srcX += cosine;
				srcY += sine;

				// If it is valid, then get the source pixel and put it in here.
				if(tempX < 0 || tempY < 0 || tempX >= w || tempY >= h)
					cachedColors[offset] = 0x0000;
				else
					cachedColors[offset] = colors[(tempY * w) + tempX];

				offset += dw;
			}

			// Move on to the next column.
			rowX += sine;
			rowY += cosine;
		}
		drawNothingGraphics(g, cachedColors, 0, dw, x, y, dw, dh, true);
		// The result is drawn here, so null is returned every time.
		return null;
	}

	/**
	 * Draw the pixels scaled by the given percentages, clipped to the canvas,
	 * in batches of scan lines written through the cache buffer.
	 */
	private static final short[] drawScaledTiles(Graphics g, short[] colors, short[] cached, int xo, int yo, int sw, int sh, int scaleWidthDesired, int scaleHeightDesired, int alpha, boolean maskTransparent, boolean scaleAlpha, int transf)
	{
		int sourceLength = colors.length;
		int shortVersion = 0;
		int rearrange = transf & ~1;

		// A swap is applied to the pixels in full and leaves no mirroring for
		// the scan below.
		if((transf & 4) != 0)
		{
			// With the swap bit set, all bits, the mirror included, go to the pixel transform, so
			// none remain for the scan.
			rearrange = transf;
			transf = 0;
		}
		if(rearrange != 0)
		{
			if((rearrange & 4) != 0)
			{
				// Perform the width and height swap.
				savedHeight = sh;
				savedWidth = sw;
				sw = savedHeight;
				sh = savedWidth;
			}
			colors = Sprite.transformPixels(colors, sw, sh, rearrange);
			cached = Sprite.createBuffer(colors, sw, sh);
		}
		// Round up, so 33% of 10 gives 4 and a sprite above 0% never shrinks to nothing. 150% of
		// 30 gives exactly 45.
		int dw = ((sw * scaleWidthDesired) / 100) + (((sw * scaleWidthDesired) % 100) != 0 ? 1 : 0);
		int dh = ((sh * scaleHeightDesired) / 100) + (((sh * scaleHeightDesired) % 100) != 0 ? 1 : 0);

		// Did any dimension become zero or less?
		if(dw <= 0 || dh <= 0)
			return null;

		// Fixed point source step per destination pixel.
		final int stepX = (sw << GameConfig.fixedShift) / dw;
		final int stepY = (sh << GameConfig.fixedShift) / dh;

		final int winW;
		final int winH;
		if(GameConfig.screenRotated)
		{
			winW = getCanvasHeight();
			winH = getCanvasWidth();
		}
		else
		{
			winW = getCanvasWidth();
			winH = getCanvasHeight();
		}
		// The unclipped width, needed to start a mirrored scan from the right place.
		final int rdw = dw;
		int cedar_x1 = 0;
		int cedar_x2 = dw;
		int cedar_y1 = 0;
		int cedar_y2 = dh;

		// Clip the left and top edges; the width and height will be shortened
		// and the origin will be pushed to the 0, 0 of the drawing plane.
		if(xo < 0)
		{
			dw = dw + xo;
			if(dw <= 0)
				return null;
			cedar_x1 = -xo;
			xo = 0;
		}
		if(yo < 0)
		{
			dh = dh + yo;
			if(dh <= 0)
				return null;
			cedar_y1 = -yo;
			yo = 0;
		}

		// Trim the width and height to the drawing area.
		if(xo + dw > winW)
		{
			dw = winW - xo;
			if(dw <= 0)
				return null;
			cedar_x2 = cedar_x1 + dw;
		}
		if(yo + dh > winH)
		{
			dh = winH - yo;
			if(dh <= 0)
				return null;
			cedar_y2 = cedar_y1 + dh;
		}

		// This is the number of scan lines which fit in the cache.
		int shadowDisplaySize = (cached.length / dw);
		if(shadowDisplaySize <= 0)
			return null;
		int linesRemaining = shadowDisplaySize;
		int yCacheDisplay = yo;
		int sourceXStart;
		int xvLength;

		// A negative alpha copies the pixels unchanged and fills the cache backwards.
		if(alpha < 0)
		{
			// The cache is filled from its end, bottom scan line first, and the
			// batches are drawn from the bottom up.
			final int bufferEnd = shadowDisplaySize * dw;
			if((transf & 1) != 0)
			{
				sourceXStart = (rdw - cedar_x2) * stepX;
				xvLength = stepX;
			}
			else
			{
				// The buffer is written from its end, so an unmirrored line is read right to left.
				sourceXStart = (cedar_x2 - 1) * stepX;
				xvLength = -stepX;
			}
			// The first batch takes the lines left over from whole batches.
			int batchLines = dh - dh / shadowDisplaySize * shadowDisplaySize;
			if(batchLines == 0)
				batchLines = shadowDisplaySize;
			int batchHeight = batchLines;
			int pos = batchLines * dw;
			int batchY = yo + dh - batchLines;
			int line = dh;
			int yy = (line + cedar_y1) * stepY;
			while(--line >= 0)
			{
				yy -= stepY;
				int sc = (((yy >> GameConfig.fixedShift) * sw) << GameConfig.fixedShift) + sourceXStart;
				int xx = cedar_x2;
				while(--xx >= cedar_x1)
				{
					pos--;
					cached[pos] = colors[sc >> GameConfig.fixedShift];
					sc += xvLength;
				}
				if(--batchLines == 0)
				{
					drawNothingGraphics(g, cached, 0, dw, xo, batchY, dw, batchHeight, maskTransparent);
					batchHeight = shadowDisplaySize;
					batchY -= shadowDisplaySize;
					batchLines = shadowDisplaySize;
					pos = bufferEnd;
				}
			}
		}
		else
		{
			// The starting pixel into the source image is pre-swapped for
			// mirroring if necessary.
			if((transf & 1) != 0)
			{
				sourceXStart = (rdw - cedar_x1 - 1) * stepX;
				xvLength = -stepX;
			}
			else
			{
				sourceXStart = (cedar_x1 * stepX);
				xvLength = stepX;
			}
			boolean flush;

			if(scaleAlpha == false && maskTransparent == false)
			{
				// Simply read the source color and give it the requested alpha.
				flush = true;
				// Pixels are 16-bit with the alpha in the top nibble and colour in the low 12
				// bits. Alpha 0xC8 becomes 0xC000; its low nibble is lost.
				final int shortnameColor = (alpha & 0x000000F0) << 8;
				int yy = cedar_y1 * stepY;
				for(int line = 0;line < dh;line++)
				{
					final int pixelOffset = (yy >> GameConfig.fixedShift) * sw;
					int sc = sourceXStart;
					for(int ii = 0;ii < dw;ii++)
					{
						cached[shortVersion++] = (short)(shortnameColor | colors[pixelOffset + (sc >> GameConfig.fixedShift)] & 0x00000FFF);
						sc += xvLength;
					}
					// Have we written up to the maximum number of lines?
					if(--linesRemaining == 0)
					{
						drawNothingGraphics(g, cached, 0, dw, xo, yCacheDisplay, dw, shadowDisplaySize, flush);
						yCacheDisplay += shadowDisplaySize;
						linesRemaining = shadowDisplaySize;
						shortVersion = 0;
					}
					yy += stepY;
				}
			}
			else if(scaleAlpha == false && maskTransparent)
			{
				// As above, but the key colour 0x0F0F stays transparent.
				flush = true;
				final int shortnameColor = (alpha & 0x000000F0) << 8;
				int yy = cedar_y1 * stepY;
				for(int line = 0;line < dh;line++)
				{
					final int pixelOffset = (yy >> GameConfig.fixedShift) * sw;
					int sc = sourceXStart;
					for(int ii = 0;ii < dw;ii++)
					{
						final int color = colors[pixelOffset + (sc >> GameConfig.fixedShift)] & 0x0FFF;
						if(color != 0x0F0F)
							cached[shortVersion++] = (short)(shortnameColor | color);
						else
							// Just set it to black/transparent.
							cached[shortVersion++] = 0;
						sc += xvLength;
					}
					// Have we written up to the maximum number of lines?
					if(--linesRemaining == 0)
					{
						drawNothingGraphics(g, cached, 0, dw, xo, yCacheDisplay, dw, shadowDisplaySize, flush);
						yCacheDisplay += shadowDisplaySize;
						linesRemaining = shadowDisplaySize;
						shortVersion = 0;
					}
					yy += stepY;
				}
			}
			else
			{
				// Scale each pixel's own alpha by the requested level.
				flush = true;
				int yy = cedar_y1 * stepY;
				for(int line = 0;line < dh;line++)
				{
					final int pixelOffset = (yy >> GameConfig.fixedShift) * sw;
					int sc = sourceXStart;
					for(int ii = 0;ii < dw;ii++)
					{
						int index = pixelOffset + (sc >> GameConfig.fixedShift);
						// The pixel's alpha nibble is scaled by the level, so nibble 0xF at alpha
						// 128 gives 0x7000.
						final int pixelAlpha = ((((((colors[index] >> 8) & 0xF0) * alpha) >> 8) & 0xFF & 0xF0) << 8);
						cached[shortVersion++] = (short)(pixelAlpha | colors[index] & 0xFFF);
						sc += xvLength;
					}
					// Have we written up to the maximum number of lines?
					if(--linesRemaining == 0)
					{
						drawNothingGraphics(g, cached, 0, dw, xo, yCacheDisplay, dw, shadowDisplaySize, flush);
						yCacheDisplay += shadowDisplaySize;
						linesRemaining = shadowDisplaySize;
						shortVersion = 0;
					}
					yy += stepY;
				}
			}

			// Any lines remaining?
			if(linesRemaining != shadowDisplaySize)
				drawNothingGraphics(g, cached, 0, dw, xo, yCacheDisplay, dw, shadowDisplaySize - linesRemaining, flush);
		}

		return null;
	}

}
