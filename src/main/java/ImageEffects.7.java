/*
 * Keeps two timing profilers and a set of pixel drawing helpers, all in static state. The record
 * profiler stores nested spans opened by beginRecord and closed by endRecord after resetBuffers,
 * and drawRecords lists them with depth indentation and durations. The section profiler keeps one
 * long[15] row per named section, with row 0 for frames per second. markSectionStart and
 * markSectionEnd time work, updateSectionStats folds it per frame, handleInput switches sampling
 * and pause by long key holds, and updateOverlay chooses what to draw. The image helpers fill
 * clipped background tiles and rotate or scale int pixel arrays into a buffer flushed by
 * drawIntPixels, allowing for a rotated screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageEffects extends GameCanvas implements Runnable {
   // Canvas base with profiling overlay, input and image helpers.

   public static Graphics screenGraphics = null;
   /**
    * Parallel arrays indexed by record number. Each record keeps its name, its start and end times
    * from getCurrentTimeMillis, and its nesting depth.
    */
   private static String[] recordNames;
   private static long[] recordStarts;
   private static long[] recordEnds;
   private static short[] recordDepths;
   /**
    * Maps each open nesting depth to the record index that endRecord must close, used as a stack
    * whose top is recordDepth - 1.
    */
   private static short[] recordStack;
   /**
    * recordCount is the next free record slot and recordDepth the number of spans still open;
    * beginRecord and endRecord do nothing while recording is false.
    */
   private static int recordCount;
   private static int recordDepth;
   private static boolean recording;

   // Profile overlay labels and ranges.
   static void resetBuffers() {
      // The arrays are allocated once with 200 slots and reused, so a later reset only rewinds the
      // counters; no more than 200 beginRecord calls may follow one reset.
      if (recordNames == null) {
         recordNames = new String[200];
         recordStarts = new long[200];
         recordEnds = new long[200];
         recordDepths = new short[200];
         recordStack = new short[200];
      }

      recordCount = 0;
      recordDepth = 0;
      recording = true;
   }

   static void stopRecording() {
      recording = false;
   }

   static void drawRecords() {
      // A black band one font line tall per record is painted first, then the text is drawn in
      // white (16777215 is 0xFFFFFF).
      setColorValue(0);
      fillRect(0, 0, getScreenWidth(), recordCount * screenGraphics.getFont().getHeight());
      setColorValue(16777215);
      int lineY = 0;
      int index = 0;

      while(true) {
         if (index >= recordCount) {
            return;
         }

         // Names are indented 10 pixels per nesting depth; MIDP treats anchor 0 as top-left.
         screenGraphics.drawString(recordNames[index], recordDepths[index] * 10, lineY, 0);
         // Anchor 24 is TOP|RIGHT, so the duration in milliseconds ends 2 pixels from the right
         // edge; a span from 1000 to 1016 shows 16.
         screenGraphics.drawString(Long.toString(recordEnds[index] - recordStarts[index]), getScreenWidth() - 2, lineY, 24);
         lineY += screenGraphics.getFont().getHeight();
         ++index;
      }
   }

   /**
    * Opens a span at the current nesting level and pushes its index on recordStack. For begin A,
    * begin B, end, end: A is record 0 at depth 0 and B is record 1 at depth 1, so the first
    * endRecord closes B and the second closes A.
    */
   static void beginRecord(String name) {
      if (recording) {
         recordNames[recordCount] = name;
         recordStarts[recordCount] = getCurrentTimeMillis();

         recordDepths[recordCount] = (short)recordDepth;
         recordStack[recordDepth] = (short)recordCount;
         ++recordCount;
         ++recordDepth;
      }
   }

   /**
    * Closes the most recently opened span, so calls must balance beginRecord calls; the stamp goes
    * into the record that recordStack holds for the depth being popped.
    */
   static void endRecord() {
      if (recording) {
         --recordDepth;
         recordEnds[recordStack[recordDepth]] = getCurrentTimeMillis();
      }
   }

   public static boolean sampling;
   public static int sectionCount;
   /**
    * One row of 15 counters per section. Columns as used below: 1 total ms; 2 total executions or
    * frames; 3 count in the current frame or FPS window; 4 executions in the last frame; 5 start
    * stamp; 6 ms in the current frame or window; 7 and 8 minimum and maximum per frame (FPS for
    * row 0); 9 average; 10 current value; 11 frames in which the section ran; 12 and 13 minimum
    * and maximum single execution; 14 average ms per frame that ran it.
    */
   public static long[][] sectionStats;
   public static String[] sectionNames;
   /**
    * Counts named rows including the FPS row; scrolling estimates the table height as six lines
    * per active section.
    */
   public static int activeSectionCount;
   /**
    * Vertical offset of the stats table, zero or negative when scrolled up. It is changed by
    * updateScrollPosition and, while paused, by handleInput.
    */
   public static int scrollOffset;
   public static int lineHeight;
   public static int textColor;
   public static boolean scrollingDown;
   public static boolean scrollTick;
   public static long lastTickTime;
   public static long tickAccumulator;
   public static boolean showSummary;
   public static boolean showAllSections;
   public static long holdTime;
   public static long lastInputTime;
   public static boolean paused;

   public static void startSampling() {
      // Begins a new measuring period: for every named row the start stamp, period time and period
      // count are reset, while totals, minima and maxima are kept.
      if (Settings.profilerEnabled) {
         sampling = true;

         for(int index = sectionCount - 1; index >= 0; --index) {
            if (sectionNames[index] != null) {
               sectionStats[index][5] = System.currentTimeMillis();
               sectionStats[index][6] = 0L;
               sectionStats[index][3] = 0L;
            }
         }

         scrollOffset = 0;
         scrollingDown = false;
      }
   }

   public static void stopSampling() {
      if (Settings.profilerEnabled) {
         sampling = false;
      }
   }

   public static void markSectionStart(String name) {
      if (Settings.profilerEnabled) {
         if (sampling && sectionCount > 0) {
            int freeSlot = -1;

            // The loop stops before row 0, which is reserved for FPS. Names are compared by
            // reference, so the same String instance must be passed to start and end. A match only
            // restarts its timer; otherwise freeSlot ends as the lowest empty index, because the
            // downward scan keeps overwriting it.
            for(int index = sectionCount - 1; index > 0; --index) {
               if (sectionNames[index] == name) {
                  sectionStats[index][5] = System.currentTimeMillis();
                  return;
               }

               if (sectionNames[index] == null) {
                  freeSlot = index;
               }
            }

            // When every slot is taken, the section is not tracked.
            if (freeSlot == -1) {
               return;
            }

            sectionNames[freeSlot] = name;
            sectionStats[freeSlot][5] = System.currentTimeMillis();
            ++activeSectionCount;
         }
      }
   }

   public static void markSectionEnd(String name) {
      if (Settings.profilerEnabled) {
         if (sampling && sectionCount > 0) {
            // Finds the row by reference, as markSectionStart does, and ignores an unknown name.
            // Example: a section started at 1000 and ended at 1012 gives elapsed 12, which updates
            // the single-execution minimum and maximum and adds 12 to this frame's time.
            for(int index = sectionCount - 1; index > 0; --index) {
               if (sectionNames[index] == name) {
                  long elapsed = System.currentTimeMillis() - sectionStats[index][5];
                  if (elapsed < sectionStats[index][12]) {
                     sectionStats[index][12] = elapsed;
                  }

                  if (elapsed > sectionStats[index][13]) {
                     sectionStats[index][13] = elapsed;
                  }

                  sectionStats[index][6] += elapsed;
                  ++sectionStats[index][2];
                  ++sectionStats[index][3];
                  return;
               }
            }

         }
      }
   }

   // Per-frame update of the section statistics.
   private static void updateSectionStats() {
      if (Settings.profilerEnabled) {
         if (sampling && sectionCount > 0) {
            for(int index = sectionCount - 1; index >= 0; --index) {
               if (sectionNames[index] != null) {
                  // Row 0 measures the time between successive calls of this method, not between
                  // marks.
                  if (index == 0) {
                     long now = System.currentTimeMillis();
                     // On the first call the stamp is seeded one millisecond back, so the first
                     // interval is 1 ms rather than the time since the epoch.
                     if (sectionStats[index][5] == 0L) {
                        sectionStats[index][5] = now - 1L;
                     }

                     sectionStats[index][6] += now - sectionStats[index][5];
                     sectionStats[index][5] = now;
                     ++sectionStats[index][2];
                     ++sectionStats[index][3];
                     // FPS section counts frames per measured second.
                     if (sectionStats[index][6] > 1000L) {
                        // A window closes once more than 1000 ms has gathered, and its frame count
                        // becomes the current FPS and feeds the minimum and maximum. Example: 30
                        // frames over 1020 ms give 30; with 60 frames over 2040 ms in total, the
                        // average is 60 * 1000 / 2040 = 29. The total is above 1000 at this point,
                        // so the division never sees zero.
                        if (sectionStats[index][3] < sectionStats[index][7]) {
                           sectionStats[index][7] = sectionStats[index][3];
                        }

                        if (sectionStats[index][3] > sectionStats[index][8]) {
                           sectionStats[index][8] = sectionStats[index][3];
                        }

                        sectionStats[index][10] = sectionStats[index][3];
                        sectionStats[index][3] = 0L;
                        sectionStats[index][1] += sectionStats[index][6];
                        sectionStats[index][6] = 0L;
                        sectionStats[index][9] = sectionStats[index][2] * 1000L / sectionStats[index][1];
                     }
                  } else {
                     // Other sections fold this frame's time into their totals.
                     if (sectionStats[index][3] > 0L) {
                        // Counts only frames in which the section ran at least once, which is the
                        // divisor for the average ms per frame.
                        ++sectionStats[index][11];
                     }

                     // Minimum and maximum compare the whole frame's time, so a frame in which the
                     // section did not run records 0 as the minimum.
                     if (sectionStats[index][6] < sectionStats[index][7]) {
                        sectionStats[index][7] = sectionStats[index][6];
                     }

                     if (sectionStats[index][6] > sectionStats[index][8]) {
                        sectionStats[index][8] = sectionStats[index][6];
                     }

                     // Example: 120 ms in total over 40 executions spread across 20 frames gives a
                     // 3 ms average execution in column 9 and 6 ms per running frame in column 14;
                     // both divisions are guarded against zero counts.
                     sectionStats[index][1] += sectionStats[index][6];
                     sectionStats[index][10] = sectionStats[index][6];
                     sectionStats[index][6] = 0L;
                     if (sectionStats[index][2] > 0L) {
                        sectionStats[index][9] = sectionStats[index][1] / sectionStats[index][2];
                     }
                     // Keeps the last frame's execution count for display before the per-frame
                     // count restarts.
                     sectionStats[index][4] = sectionStats[index][3];
                     sectionStats[index][3] = 0L;
                     if (sectionStats[index][11] > 0L) {
                        sectionStats[index][14] = sectionStats[index][1] / sectionStats[index][11];
                     }
                  }
               }
            }

         }
      }
   }

   private static void clearSectionStats() {
      if (Settings.profilerEnabled) {
         for(int index = sectionCount - 1; index >= 0; --index) {
            for(int stat = 0; stat < 15; ++stat) {
               sectionStats[index][stat] = 0L;
               // Minimum columns start at 99999999 so that the first real sample replaces them.
               if (stat == 7 || stat == 12) {
                  sectionStats[index][stat] = 99999999L;
               }
            }
         }

      }
   }

   public static void setup(int sections, int lineSpacing, int color, boolean summary, boolean allSections) {
      if (Settings.profilerEnabled) {
         // A non-positive size leaves any existing tables untouched; otherwise an existing table
         // is released before the new one is built.
         if (sections <= 0) {
            return;
         }

         if (sectionStats != null) {
            release();
         }

         // Index 0 is the FPS section; user sections start at one.
         sectionCount = 3 + sections;
         // Example: setup(5, ...) makes 8 rows, with row 0 for FPS and rows 1 to 7 free for named
         // sections, since the lookups skip only row 0.
         sectionStats = new long[sectionCount][15];
         clearSectionStats();
         sectionNames = new String[sectionCount];
         sectionNames[0] = "FPS";
         scrollOffset = 0;
         // Starts at 1 to count the FPS row, which setup always names.
         activeSectionCount = 1;
         scrollingDown = false;
         tickAccumulator = 0L;
         lastTickTime = 0L;
         lineHeight = lineSpacing;
         textColor = color;
         showSummary = summary;
         showAllSections = allSections;
      }
   }

   public static void release() {
      if (Settings.profilerEnabled) {
         // Restores the defaults of white text and both display flags on, and drops the tables, so
         // the section methods fall back to their sectionCount checks until setup runs again.
         for(int index = 0; index < sectionCount; ++index) {
            sectionStats[index] = null;
         }

         sectionStats = (long[][])null;
         sectionNames = null;
         sectionCount = 0;
         scrollOffset = 0;
         activeSectionCount = 0;
         scrollingDown = false;
         tickAccumulator = 0L;
         lastTickTime = 0L;
         lineHeight = 0;
         textColor = 16777215;
         showSummary = true;
         showAllSections = true;
      }
   }

   public static void drawOverlay() {
      if (Settings.profilerEnabled) {
         if (sectionCount > 0) {
            // Full overlay clears the screen and draws the table in white.
            setColorValue(0);
            fillRect(0, 0, getScreenWidth(), getScreenHeight());
            // The table is drawn in white over black whatever textColor holds, and textColor is
            // restored afterwards.
            int savedColor = textColor;
            textColor = 16777215;
            drawSectionStats();
            textColor = savedColor;
         }
      }
   }

   public static void drawSectionStats() {
      if (Settings.profilerEnabled) {
         if (sectionCount > 0) {
            // Rows start at scrollOffset, and anchor 20 is TOP|LEFT. Names sit at x 10 and their
            // values at x 20, and each line advances by lineHeight.
            int lineY = scrollOffset;
            short anchor = 20;
            // Full profile lists all sections with scrolling text.
            setColorValue(textColor);

            for(int index = 0; index < sectionCount; ++index) {
               int textX = 10;
               if (sectionNames[index] != null) {
                  drawString(sectionNames[index], textX, lineY, anchor);
                  textX += 10;
                  lineY += lineHeight;
                  // The FPS row draws five lines. Other rows draw six lines, or nine when more
                  // than one execution happened in the last frame, while scrolling assumes six per
                  // section.
                  if (index == 0) {
                     drawString(new StringBuffer().append("Cur FPS ").append(sectionStats[index][10]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("AVG FPS ").append(sectionStats[index][9]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("Min FPS ").append(sectionStats[index][7]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("Max FPS ").append(sectionStats[index][8]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                  } else {
                     drawString(new StringBuffer().append("Cur Frame MS ").append(sectionStats[index][10]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("AVG Frame MS ").append(sectionStats[index][14]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("Min Frame MS ").append(sectionStats[index][7]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("Max Frame MS ").append(sectionStats[index][8]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     drawString(new StringBuffer().append("Exec Count ").append(sectionStats[index][4]).toString(), textX, lineY, anchor);
                     lineY += lineHeight;
                     if (sectionStats[index][4] > 1L) {
                        drawString(new StringBuffer().append("AVG Exec MS ").append(sectionStats[index][9]).toString(), textX, lineY, anchor);
                        lineY += lineHeight;
                        drawString(new StringBuffer().append("Min Exec MS ").append(sectionStats[index][12]).toString(), textX, lineY, anchor);
                        lineY += lineHeight;
                        drawString(new StringBuffer().append("Max Exec MS ").append(sectionStats[index][13]).toString(), textX, lineY, anchor);
                        lineY += lineHeight;
                     }
                  }
               }
            }

            // While paused, the list moves only by the keys read in handleInput.
            if (!paused) {
               updateScrollPosition();
            }

         }
      }
   }

   private static void updateScrollPosition() {
      if (Settings.profilerEnabled) {
         // Auto-scrolling runs only when the estimated table height exceeds the screen; the timer
         // then moves the table one line roughly once per second.
         if (activeSectionCount * (6 * lineHeight) > getScreenHeight()) {
            long now = System.currentTimeMillis();
            // The first call seeds the stamp 1 ms back, so the first interval is small.
            if (lastTickTime == 0L) {
               lastTickTime = now - 1L;
            }

            tickAccumulator += now - lastTickTime;
            lastTickTime = now;
            if (tickAccumulator > 1000L) {
               scrollTick = true;
               tickAccumulator = 0L;
            }

            // The table bounces between offset 0 and the lowest offset, which is the screen height
            // minus the table height. Example: screen 320, lineHeight 10 and 8 sections give a 480
            // px table and a lowest offset of -160; the offset falls 0, -10, ... to -170, turns,
            // and climbs until it passes 0 at 10, then turns again.
            if (!scrollingDown && scrollOffset < getScreenHeight() - activeSectionCount * (6 * lineHeight)) {
               scrollingDown = true;
            } else if (scrollingDown && scrollOffset > 0) {
               scrollingDown = false;
            }

            if (scrollTick) {
               if (scrollingDown) {
                  scrollOffset += lineHeight;
               } else {
                  scrollOffset -= lineHeight;
               }

               scrollTick = false;
            }
         }

      }
   }

   public static void drawSummaryLine() {
      if (Settings.profilerEnabled) {
         if (showSummary && sampling && sectionCount > 0) {
            int textX = 10;
            int textY = 5;
            // Summary overlay draws compact status text.
            setColorValue(0);
            // Black box over the left half of the screen, from the top down to 5 plus lineHeight
            // pixels, behind the white current FPS taken from row 0.
            fillRect(0, 0, getScreenWidth() >> 1, textY + lineHeight);
            setColorValue(16777215);
            drawString(new StringBuffer().append("Cur FPS ").append(sectionStats[0][10]).toString(), textX, textY, 20);
         }
      }
   }

   private static void handleInput() {
      if (Settings.profilerEnabled) {
         if (sectionCount > 0) {
            // Holding key 16 for two seconds toggles sampling, then the paused list.
            if (isPressed(16)) {
               lastInputTime = System.currentTimeMillis();
               if (!sampling && paused) {
                  paused = false;
                  sampling = false;
                  holdTime = 0L;
                  return;
               }
            }

            // While the key stays held, its time is added up. After more than 2000 ms, idle
            // becomes sampling with cleared stats and sampling becomes paused. Releasing the key
            // early discards the time.
            int key = lastHeldKey();
            if (key == 16) {
               long now = System.currentTimeMillis();
               holdTime += now - lastInputTime;
               lastInputTime = now;
               if (holdTime > 2000L) {
                  if (!sampling && !paused) {
                     sampling = true;
                     clearSectionStats();
                  } else if (sampling && !paused) {
                     paused = true;
                     sampling = false;
                  }

                  holdTime = 0L;
               }
            } else {
               holdTime = 0L;
            }

            if (paused) {
               // The paused list scrolls in steps of three.
               if (key != 1 && key != 8) {
                  if (key == 2 || key == 14) {
                     if (scrollOffset > getScreenHeight() - activeSectionCount * (6 * lineHeight)) {
                        scrollOffset -= 3;
                     }
                  }
               } else if (scrollOffset < 0) {
                  scrollOffset += 3;
               }
            }

         }
      }
   }

   private static void updateOverlay() {
      if (Settings.profilerEnabled) {
         if (sectionCount > 0) {
            // Idle shows nothing and paused covers the screen with the full table. Sampling draws
            // either the table over the scene or, when showSummary is set, only the FPS line.
            if (!sampling) {
               if (paused) {
                  drawOverlay();
               }

            } else {
               if (!showSummary) {
                  drawSectionStats();
               } else {
                  drawSummaryLine();
               }

            }
         }
      }
   }

   /**
    * Background tile state: one colour, kept as tileSize squared pixels and, when
    * Settings.cacheTileImage is set, also as an Image made from them.
    */
   private static int backgroundColor;
   private static int[] backgroundPixels;
   private static Image backgroundImage;
   /**
    * Hold the dimensions drawScaledImage had before a transform with bit 4 swapped them.
    */
   static int savedHeight;
   static int savedWidth;

   public static void setBackgroundColor(int color) {
      // Rebuilds only when the colour changes or when the form the current mode draws from (cached
      // Image or pixel array) does not exist yet.
      if (color != backgroundColor || Settings.cacheTileImage && backgroundImage == null || !Settings.cacheTileImage && backgroundPixels == null) {
         backgroundColor = color;
         // When caching, the tile pixels may be written into the shared buffer, which then only
         // has to hold them until createRgbImage has run. The shared buffer is used only when it
         // is larger than one tile.
         if (Settings.cacheTileImage && Settings.tileSize * Settings.tileSize < Settings.sharedBufferSize) {
            backgroundPixels = RenderUtil.sharedPixels;
         }

         if (backgroundPixels == null) {
            backgroundPixels = new int[Settings.tileSize * Settings.tileSize];
         }

         // Sets every one of the tileSize squared entries to the colour, from the end down.
         int index = Settings.tileSize * Settings.tileSize;

         while(index > 0) {
            --index;
            backgroundPixels[index] = color;
         }

         if (Settings.cacheTileImage) {
            // Cached tile image used for tiling.
            backgroundImage = createRgbImage(backgroundPixels, Settings.tileSize, Settings.tileSize, true);
         }

      }
   }

   // Clipped tiled fill with the background color.
   public static void fillRegion(Graphics graphics, int x, int y, int width, int height) {
      if (Settings.scalingSupported && RenderUtil.scalingEnabled) {
         x = RenderUtil.scaleX(x);
         y = RenderUtil.scaleY(y);
         width = RenderUtil.scaleX(width);
         height = RenderUtil.scaleY(height);
      }

      // The fill is cut to the current clip. Example: clip 0,0,240,320 and a region at -10,300
      // sized 50 by 40 give left 0, top 300, width 40 and height 20. Nothing is drawn when either
      // size is not positive.
      int clipLeft = clipX(graphics);
      int clipTop = clipY(graphics);
      int clipW = clipWidth(graphics);
      int clipH = clipHeight(graphics);
      int left = x > clipLeft ? x : clipLeft;
      int top = y > clipTop ? y : clipTop;
      int fillWidth = (x + width < clipLeft + clipW ? x + width : clipLeft + clipW) - left;
      int fillHeight = (y + height < clipTop + clipH ? y + height : clipTop + clipH) - top;
      if (fillWidth > 0 && fillHeight > 0) {
         // Clipping to the intersection trims the tiles that overhang it, and the original clip is
         // put back after drawing.
         setClipRectOn(graphics, left, top, fillWidth, fillHeight);
         int drawX = left;
         int drawY = top;
         int drawWidth = fillWidth;
         int drawHeight = fillHeight;
         // On a rotated screen the rectangle is mapped to device axes: x becomes the canvas height
         // minus the bottom edge, y becomes the old x, and width and height swap.
         if (Settings.rotatedScreen) {
            drawX = getCanvasHeight() - top - fillHeight;
            drawY = left;
            drawWidth = fillHeight;
            drawHeight = fillWidth;
         }

         // The pixel array holds exactly one tile. An area smaller than a tile is therefore drawn
         // as one block with its own width as scanlength. A larger area, or any area when an Image
         // is cached, is covered tile by tile from the top-left.
         if (Settings.cacheTileImage || drawWidth * drawHeight >= Settings.tileSize * Settings.tileSize) {
            int endX = drawWidth + drawX;
            int endY = drawHeight + drawY;

            for(int tileX = drawX; tileX < endX; tileX += Settings.tileSize) {
               for(int tileY = drawY; tileY < endY; tileY += Settings.tileSize) {
                  if (Settings.cacheTileImage) {
                     if (Settings.rotatedScreen) {
                        drawImageTiled(graphics, backgroundImage, tileX, tileY, 20, false);
                     } else {
                        drawImageOn(graphics, backgroundImage, tileX, tileY, 20);
                     }
                  } else if (Settings.rotatedScreen) {
                     drawRgbImageTransformed(graphics, backgroundPixels, 0, Settings.tileSize, tileX, tileY, Settings.tileSize, Settings.tileSize, true, true, 0, -1, false);
                  } else {
                     drawRgbImage(graphics, backgroundPixels, 0, Settings.tileSize, tileX, tileY, Settings.tileSize, Settings.tileSize, true);
                  }
               }
            }
         } else if (Settings.rotatedScreen) {
            drawRgbImageTransformed(graphics, backgroundPixels, 0, drawWidth, drawX, drawY, drawWidth, drawHeight, true, true, 0, -1, false);
         } else {
            drawRgbImage(graphics, backgroundPixels, 0, drawWidth, drawX, drawY, drawWidth, drawHeight, true);
         }

         setClipRectOn(graphics, clipLeft, clipTop, clipW, clipH);
      }
   }

   /**
    * Splits a packed ARGB value; the mask keeps alpha in 0 to 255 despite the sign-extending
    * shift. Example: 0x80FF0000 gives alpha 128 and colour 0xFF0000, used at both ends of the
    * line.
    */
   static void drawBorder(Graphics graphics, int x1, int y1, int x2, int y2, int argb) {
      int alpha = argb >> 24 & 255;
      drawAntialiasedLine(graphics, x1, y1, x2, y2, argb & 16777215, alpha, alpha);
   }

   // Outline box drawn from four alpha lines.
   static void drawOutlineBox(Graphics graphics, int x, int y, int width, int height, int argb) {
      // Uses the same split as drawBorder; the four lines trace the box from x to x + width and
      // from y to y + height.
      int alpha = argb >> 24 & 255;
      int rgb = argb & 16777215;
      drawAntialiasedLine(graphics, x + 1, y, x + width, y, rgb, alpha, alpha);
      drawAntialiasedLine(graphics, x, y, x, y + height, rgb, alpha, alpha);
      drawAntialiasedLine(graphics, x + width, y + height, x + width, y, rgb, alpha, alpha);
      drawAntialiasedLine(graphics, x + width + 1, y + height, x, y + height, rgb, alpha, alpha);
   }

   /**
    * Rotates pixels by angle about their centre into buffer and draws the result at x, y with
    * alpha. Transform bit 4 becomes an extra 90 degrees, and any other bits are applied to the
    * pixels first, after which a work buffer replaces buffer. Otherwise buffer must hold the
    * rotated bounding size. Returns null.
    */
   private static final int[] drawRotatedImage(Graphics graphics, int[] pixels, int[] buffer, int x, int y, int width, int height, int angle, int transform) {
      if ((transform & 4) != 0) {
         transform &= -5;
         angle = fixedAdd(angle, degreesToUnits(90));
      }

      if (transform != 0) {
         // Apply the remaining transform.
         pixels = RenderUtil.transformPixels(pixels, width, height, transform);
      }

      int cos = cosine(angle);
      int sin = sine(angle);
      // rotateDeltas leaves the bounding size of the rotated image in RenderUtil.rotatedSize.
      rotateDeltas(cos, sin, width, height, RenderUtil.rotatedSize);
      // Rotate about the center; pixels that fall outside the source are cleared.
      int outWidth = RenderUtil.rotatedSize[0];
      int outHeight = RenderUtil.rotatedSize[1];
      if (transform != 0) {
         buffer = RenderUtil.workBuffer(pixels, outWidth, outHeight);
      }
      int halfWidth = outWidth >> 1;
      int halfHeight = outHeight >> 1;
      // Padding is half the growth of the bounding box, so centerX and centerY land on the source
      // centre. Example: a 40 by 20 source in a 50 by 44 box gives padX 5 and centerX 25 - 5 = 20,
      // and padY 12 and centerY 22 - 12 = 10.
      int padX = outWidth - width >> 1;
      int padY = outHeight - height >> 1;
      int rowCos = halfHeight * cos;
      int rowSin = -halfHeight * sin;
      int columnCos = halfWidth * cos;
      int columnSin = halfWidth * sin;
      int centerX = halfWidth - padX;
      int centerY = halfHeight - padY;
      int originX = -columnSin;
      int originY = -columnCos;
      int column = 0;

      while(true) {
         int target;
         int fixedY;
         int fixedX;
         int row;
         int sourceY;
         int sourceX;
         if (column >= outWidth) {
            drawIntPixels(graphics, buffer, 0, outWidth, x, y, outWidth, outHeight, true);
            return null;
         }

         // Each output column walks down its rows in fixed point, adding cos and sin per row, and
         // samples the nearest source pixel. target advances by outWidth, so the row-major buffer
         // is filled one column at a time, and pixels that fall outside the source are written as
         // 0.
         fixedX = originX - rowCos;
         fixedY = rowSin - originY;
         target = column;

         for(row = 0; row < outHeight; target += outWidth) {
            sourceX = centerX + fromFixedRounded(fixedX);
            sourceY = centerY + fromFixedRounded(fixedY);
            fixedX += cos;
            fixedY += sin;
            if (sourceX >= 0 && sourceY >= 0 && sourceX < width && sourceY < height) {
               buffer[target] = pixels[sourceY * width + sourceX];
            } else {
               buffer[target] = 0;
            }

            ++row;
         }

         originX += sin;
         originY += cos;
         ++column;
      }
   }

   // Scaled rendering walks destination rows through source x and y ratios.
   private static final int[] drawScaledImage(Graphics graphics, int[] pixels, int[] buffer, int x, int y, int width, int height, int percentX, int percentY, int alpha, boolean keyed, boolean blend, int flags) {
      int length = pixels.length;
      int bufferIndex = 0;
      // Flag bit 1 mirrors horizontally while stepping, and other bits above it go to
      // transformPixels. When bit 4 is set, the whole flags value goes to transformPixels instead,
      // no mirroring is done while stepping, and width and height swap first.
      int transform = flags & -2;
      if ((flags & 4) != 0) {
         transform = flags;
         flags = 0;
      }

      if (transform != 0) {
         if ((transform & 4) != 0) {
            savedHeight = height;
            savedWidth = width;
            width = savedHeight;
            height = savedWidth;
         }

         pixels = RenderUtil.transformPixels(pixels, width, height, transform);
         buffer = RenderUtil.workBuffer(pixels, width, height);
      }

      // The target size rounds up: width 30 at 150 percent gives 45, and at 33 percent gives 990 /
      // 100 = 9 plus 1 for the remainder, so 10. The steps are source pixels per target pixel in
      // fixed point, with Settings.fixedShift fraction bits.
      int drawWidth = width * percentX / 100 + (width * percentX % 100 != 0 ? 1 : 0);
      int drawHeight = height * percentY / 100 + (height * percentY % 100 != 0 ? 1 : 0);
      if (drawWidth > 0 && drawHeight > 0) {
         int stepX = (width << Settings.fixedShift) / drawWidth;
         int stepY = (height << Settings.fixedShift) / drawHeight;
         int limitX;
         int limitY;
         // The clipping limits are the canvas size, with the axes swapped on a rotated screen.
         if (Settings.rotatedScreen) {
            limitX = getCanvasHeight();
            limitY = getCanvasWidth();
         } else {
            limitX = getCanvasWidth();
            limitY = getCanvasHeight();
         }

         int fullWidth = drawWidth;
         int startColumn = 0;
         int endColumn = drawWidth;
         int startRow = 0;
         int fullHeight = drawHeight;
         // Clipped image ranges start from scaled source bounds.
         if (x < 0) {
            drawWidth += x;
            if (drawWidth <= 0) {
               return null;
            }

            startColumn = -x;
            x = 0;
         }

         if (y < 0) {
            drawHeight += y;
            if (drawHeight <= 0) {
               return null;
            }

            startRow = -y;
            y = 0;
         }

         if (x + drawWidth > limitX) {
            drawWidth = limitX - x;
            if (drawWidth <= 0) {
               return null;
            }

            endColumn = startColumn + drawWidth;
         }

         if (y + drawHeight > limitY) {
            drawHeight = limitY - y;
            if (drawHeight <= 0) {
               return null;
            }

            int endRow = startRow + drawHeight;
         }

         // Rows are staged in buffer and flushed in chunks of as many whole rows as fit. Example:
         // a 4096-entry buffer and width 100 give 40 rows per chunk; a buffer shorter than one row
         // draws nothing.
         int rowsPerChunk = buffer.length / drawWidth;
         if (rowsPerChunk <= 0) {
            return null;
         }

         int rowsLeft = rowsPerChunk;
         int chunkY = y;
         // A negative alpha selects the opaque path, which passes keyed on to drawIntPixels and
         // writes each row from right to left.
         if (alpha < 0) {
            // Rows are filled from the bottom up, the remainder chunk first.
            int chunkSize = rowsPerChunk * drawWidth;
            int sourceStart;
            int sourceStep;
            // Writes go from the last column back. So the unmirrored walk starts at endColumn - 1
            // and steps back, and the mirrored walk starts at fullWidth - endColumn and steps
            // forward, so target column c reads source column fullWidth - 1 - c.
            if ((flags & 1) != 0) {
               sourceStart = (fullWidth - endColumn) * stepX;
               sourceStep = stepX;
            } else {
               sourceStart = (endColumn - 1) * stepX;
               sourceStep = -stepX;
            }

            // Example: 100 rows at 40 per chunk leave a remainder of 20, so rows 80 to 99 are
            // drawn first at y + 80, then rows 40 to 79, then rows 0 to 39.
            int rowsInChunk = drawHeight - drawHeight / rowsPerChunk * rowsPerChunk;
            if (rowsInChunk == 0) {
               rowsInChunk = rowsPerChunk;
            }

            int chunkRows = rowsInChunk;
            int writeIndex = rowsInChunk * drawWidth;
            int chunkTop = y + drawHeight - rowsInChunk;
            int row = drawHeight;
            // sourceY starts one step past the last visible row and is decremented before use.
            int sourceY = (row + startRow) * stepY;

            while (--row >= 0) {
               sourceY -= stepY;
               // The source row offset is kept in fixed point, so a single shift of sourceX yields
               // the array index.
               int sourceX = ((sourceY >> Settings.fixedShift) * width << Settings.fixedShift) + sourceStart;
               int column = endColumn;

               while (--column >= startColumn) {
                  writeIndex--;
                  buffer[writeIndex] = pixels[sourceX >> Settings.fixedShift];
                  sourceX += sourceStep;
               }

               if (--rowsInChunk == 0) {
                  drawIntPixels(graphics, buffer, 0, drawWidth, x, chunkTop, drawWidth, chunkRows, keyed);
                  chunkRows = rowsPerChunk;
                  chunkTop -= rowsPerChunk;
                  rowsInChunk = rowsPerChunk;
                  writeIndex = chunkSize;
               }
            }
         } else {
            // Normalize flipped sources before stepping one scaled row.
            int sourceStart;
            int sourceStep;
            if ((flags & 1) != 0) {
               // On the top-down path, mirrored rows start from the column that mirrors
               // startColumn and step back.
               sourceStart = (fullWidth - startColumn - 1) * stepX;
               sourceStep = -stepX;
            } else {
               sourceStart = startColumn * stepX;
               sourceStep = stepX;
            }

            boolean processAlpha;
            if (!blend && !keyed) {
               // Constant alpha applied to every pixel.
               processAlpha = true;
               // The given alpha replaces each source alpha, and only its low byte is used.
               int alphaBits = (alpha & 255) << 24;
               int row = 0;
               int sourceY = startRow * stepY;

               while (row < drawHeight) {
                  int rowOffset = (sourceY >> Settings.fixedShift) * width;
                  int column = 0;
                  int sourceX = sourceStart;

                  while (column < drawWidth) {
                     int index = rowOffset + (sourceX >> Settings.fixedShift);
                     buffer[bufferIndex++] = alphaBits | pixels[index] & 16777215;
                     column++;
                     sourceX += sourceStep;
                  }

                  if (--rowsLeft == 0) {
                     drawIntPixels(graphics, buffer, 0, drawWidth, x, chunkY, drawWidth, rowsPerChunk, processAlpha);
                     chunkY += rowsPerChunk;
                     rowsLeft = rowsPerChunk;
                     bufferIndex = 0;
                  }

                  row++;
                  sourceY += stepY;
               }
            } else if (!blend && keyed) {
               // Color key turns matching magenta texels transparent.
               processAlpha = true;
               int alphaBits = (alpha & 255) << 24;
               int row = 0;
               int sourceY = startRow * stepY;

               while (row < drawHeight) {
                  int rowOffset = (sourceY >> Settings.fixedShift) * width;
                  int column = 0;
                  int sourceX = sourceStart;

                  while (column < drawWidth) {
                     int rgb = pixels[rowOffset + (sourceX >> Settings.fixedShift)] & 16777215;
                     // Texels of the key colour 16711935 (0xFF00FF) become fully transparent 0,
                     // and all others take the given alpha.
                     if (rgb != 16711935) {
                        buffer[bufferIndex++] = alphaBits | rgb;
                     } else {
                        buffer[bufferIndex++] = 0;
                     }

                     column++;
                     sourceX += sourceStep;
                  }

                  if (--rowsLeft == 0) {
                     drawIntPixels(graphics, buffer, 0, drawWidth, x, chunkY, drawWidth, rowsPerChunk, processAlpha);
                     chunkY += rowsPerChunk;
                     rowsLeft = rowsPerChunk;
                     bufferIndex = 0;
                  }

                  row++;
                  sourceY += stepY;
               }
            } else {
               // Source alpha scaled by the given alpha.
               processAlpha = true;
               int row = 0;
               int sourceY = startRow * stepY;

               while (row < drawHeight) {
                  int rowOffset = (sourceY >> Settings.fixedShift) * width;
                  int column = 0;
                  int sourceX = sourceStart;

                  while (column < drawWidth) {
                     int index = rowOffset + (sourceX >> Settings.fixedShift);
                     // Source alpha is scaled by alpha / 256, so source 255 with alpha 128 gives
                     // 127. Any call with blend set takes this path, keyed or not.
                     int alphaBits = ((pixels[index] >> 24 & 255) * alpha >> 8 & 255 & 255) << 24;
                     buffer[bufferIndex++] = alphaBits | pixels[index] & 16777215;
                     column++;
                     sourceX += sourceStep;
                  }

                  if (--rowsLeft == 0) {
                     drawIntPixels(graphics, buffer, 0, drawWidth, x, chunkY, drawWidth, rowsPerChunk, processAlpha);
                     chunkY += rowsPerChunk;
                     rowsLeft = rowsPerChunk;
                     bufferIndex = 0;
                  }

                  row++;
                  sourceY += stepY;
               }
            }

            // Flushes the rows left in a partial chunk. Example: 100 rows at 40 per chunk flush at
            // rows 40 and 80 and leave rowsLeft at 20, so 40 - 20 = 20 rows are drawn here.
            if (rowsLeft != rowsPerChunk) {
               drawIntPixels(graphics, buffer, 0, drawWidth, x, chunkY, drawWidth, rowsPerChunk - rowsLeft, processAlpha);
            }
         }

         return null;
      } else {
         return null;
      }
   }
}
