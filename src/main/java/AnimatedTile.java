/*
 * Plays a sprite animation from a GraphicsUtils map and draws it at a fixed-point position.
 * advanceTicks turns elapsed time into whole game cycles stored in a static field shared by every
 * tile, and each tile's updateFrame then steps its frame that many times. So advanceTicks must run
 * before the updates of each round, and setSequence must be called before updateFrame. paint and
 * getCorners choose between a single frame, a whole sequence or a lone sprite, based on frameTimer
 * and sequenceId.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Animation player for a sprite sequence, positioned in 18.14 fixed point.
 */
final class AnimatedTile {
  /**
   * Stored as pixels shifted left by 14, so 3 pixels is held as 49152.
   */
  int           posX;
  int           posY;
  int           anchor;
  GraphicsUtils map;
  int           sequenceId;     // sequence id within GraphicsUtils map
  int           frameCursor;     // index within current sequence

  // game cycles spent on the current frame; negative when not animating
  int           frameTimer;

  int[]         cornerBuffer; // bounding box filled by getCorners
  int           repeatsLeft;    // loops remaining, -1 for endless
  // set when the sequence wraps around or reaches its end
  boolean       finished;
  int           direction;      // the way it moves through the sequence (1
                                // forward, otherwise reverse)
  // frame index at which the sequence ends or wraps
  int           endFrame;
  // tile this one is positioned relative to
  AnimatedTile parent;
  
  /**
   * Elapsed units below 100 that carry over between advanceTicks calls.
   */
  static int cycleRemainder;
  /**
   * Whole cycles earned by the latest advanceTicks call; every tile's updateFrame loop runs this
   * many times.
   */
  static int   gameCycles;

  AnimatedTile() {
  }

  AnimatedTile(GraphicsUtils map, int posX, int posY, AnimatedTile parent) {
    this.posX = posX << 14;
    this.posY = posY << 14;

    this.map = map;
    cornerBuffer = new int[4];

    this.parent = parent;

    finished = false;
  }
  
  /**
   * From a remainder of 0, advanceTicks(250) gives gameCycles 2 and keeps 50; a following
   * advanceTicks(60) reaches 110, giving 1 cycle and keeping 10.
   */
  static void advanceTicks(int cycle) {
    cycleRemainder += cycle;
    
    gameCycles = 0;
    
    while (cycleRemainder >= 100) {
      cycleRemainder -= 100;
      gameCycles++;
    }
  }

  /**
   * Starts at frame 0, playing forward and looping endlessly; without a map, endFrame stays -1 so
   * attachMap can fill it in later.
   */
  final void setSequence(int newSequence) {
    sequenceId = newSequence;
    frameCursor = 0;
    frameTimer = 0;
    repeatsLeft = -1;
    finished = false;
    direction = 1;
    endFrame = -1;
    if (map != null)
      endFrame = map.getFrameCount(sequenceId) - 1;
  }

  final void setSequenceRepeat(int newSequence, int cycles) {
    setSequence(newSequence);
    repeatsLeft = cycles;
  }

  /**
   * Only a tile that is animating and still has no endFrame gets one here; a reverse tile also
   * starts on its last frame.
   */
  final void attachMap(GraphicsUtils map) {
    this.map = map;

    if (frameTimer >= 0) {
      if (endFrame < 0) {
        if (direction == 1) {
          endFrame = this.map.getFrameCount(sequenceId) - 1;
        } else {
          endFrame = 0;
          frameCursor = this.map.getFrameCount(sequenceId) - 1;
        }
      }
    }
  }

  /**
   * On completion, snaps the cursor to the last frame; this needs a non-null map.
   */
  final boolean checkFinished() {
    if (finished)
      frameCursor = map.getFrameCount(sequenceId) - 1;

    return finished;
  }

  /**
   * Adds the positions of the whole parent chain before converting to pixels, so a child at 2
   * under a parent at 10 is drawn at 12.
   */
  protected final void paint(Graphics g) {
    if (map == null)
      return;

    int destX = posX;
    int destY = posY;

    AnimatedTile acc = parent;

    while (acc != null) {
      destX += acc.posX;
      destY += acc.posY;

      acc = acc.parent;
    }

    destX = fixedToX(destX) + 0;
    destY = fixedToY(destY) + 0;

    GraphicsUtils.setCurrentGraphics(g);

    if (frameTimer >= 0)
      map.drawFrame(sequenceId, frameCursor, destX, destY, anchor);
    else if (sequenceId >= 0)
      map.drawSequence(sequenceId, destX, destY, anchor);
    else if (frameCursor >= 0)
      map.drawSprite(frameCursor, destX, destY, anchor);
  }

  final void updateFrame() {
    int frameDuration;
    // Cleared on every call, so finished is true only after the update in which the sequence
    // ended.
    finished = false;

    if (map == null)
      return;

    if (frameTimer < 0)
      return;

    
    for (int cyc = 0; cyc < gameCycles; cyc++) {
      // stop when the current frame has no duration
      if ((frameDuration = map.getFrameDuration(sequenceId, frameCursor)) == 0)
        return;
  
      frameTimer++;
  
      // With a duration of 3, the frame advances on the third cycle. If there are 3 frames
      // (endFrame 2), the cursor reaching 3 wraps to 0 while repeats remain, or otherwise holds on
      // frame 2.
      if (frameDuration <= frameTimer) {
        frameTimer = 0;
        frameCursor += direction;
  
        boolean resetFrameAndRepeat = false;
  
        switch (direction) {
        case 1: // forward
          if (frameCursor > endFrame) {
            if (repeatsLeft == -1 || repeatsLeft > 0) {
              frameCursor = 0;
              resetFrameAndRepeat = true;
            } else {
              frameCursor = map.getFrameCount(sequenceId) - 1;
            }
  
            finished = true;
          }
          break;
        default: // reverse
          if (frameCursor < endFrame) {
            if (repeatsLeft == -1 || repeatsLeft > 0) {
              frameCursor = map.getFrameCount(sequenceId) - 1;
              resetFrameAndRepeat = true;
            } else {
              frameCursor = 0;
            }
  
            finished = true;
          }
          break;
        }
  
        // Only a wrap uses up a repeat, and -1 is never decremented, so it stays endless.
        if (resetFrameAndRepeat && repeatsLeft != -1)
          repeatsLeft--;
      }
    }
  }

  /**
   * Uses only this tile's own position, not the parent chain that paint adds.
   */
  final int[] getCorners() {

    int destX = posX;
    int destY = posY;

    destX = fixedToX(destX) + 0;
    destY = fixedToY(destY) + 0;
    
    // The no-argument constructor leaves the buffer null, so it is created on first use.
    if (cornerBuffer == null) {
      cornerBuffer = new int[4];
    }

    if (map != null)
    {
      if (frameTimer >= 0)
        map.fillFrameCorners(cornerBuffer, sequenceId, frameCursor, destX, destY, anchor);
      else if (sequenceId >= 0)
        map.fillSequenceCorners(cornerBuffer, sequenceId, destX, destY, anchor);
      else if (frameCursor >= 0)
        map.fillSpriteCorners(cornerBuffer, frameCursor, destX, destY, anchor);            
    }
    return cornerBuffer;
  }
  
  /**
   * The arithmetic shift rounds toward negative infinity, so a fixed value of -8192 (half a pixel)
   * gives -1.
   */
  static int fixedToX(int fixed) {
    int result = (fixed >> 14) * 1 / 1;
    return result;
  }

  static int fixedToY(int fixed) {
    int result = (fixed >> 14) * 1 / 1;
    return result;
  }

  final void setPosX(int newX) {
    posX = newX << 14;
  }

  final void setPosY(int newY) {
    posY = newY << 14;
  }

  final void setPos(int newX, int newY) {
    posX = newX << 14;
    posY = newY << 14;
  }

  final int getPosX() {
    return posX >> 14;
  }

  final int getPosY() {
    return posY >> 14;
  }
  
  /**
   * Adds up the per-frame durations, in game cycles, for the current sequence; this needs a
   * non-null map.
   */
  final int getTotalDuration()
  {
    int frames = map.getFrameCount(sequenceId);
    int totalDuration = 0;
    
    for (int i = 0; i < frames; i++)
    {
      totalDuration += map.getFrameDuration(sequenceId, i);
    }
    
    return totalDuration;
  }
}
