import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All members are static and the only field is a constant, so any required call order comes from
 * the GameScreen fields each routine reads and writes.
 */
public final class GameEngine
{
  /**
   * Each known key maps to one bit, and unknown keys give 0. Negative codes other than the soft
   * keys (-6, -7, -8) are negated first.
   */
  public static int keyToFlag(int g)
  {
    // Folding negative codes lets a key reported as -5 reach case 5 and return 16. The soft keys
    // -6, -7 and -8 are excluded so they keep their own cases below.
    if ((g < 0) && (g != -6) && (g != -7) && (g != -8))
      g = -g;
    // Digit codes 48 to 57 map to 1 << (code - 42), from 64 for 48 up to 32768 for 57; 42 and 35
    // continue the run with 1 << 16 and 1 << 17. Every key owns a distinct bit, so flags from
    // several keys can be ORed into one mask such as 0x820.
    switch (g) {
    case 1:
      return 2;
    case 2:
      return 8;
    case -6:
      return 262144;
    case -7:
      return 524288;
    case 5:
      return 16;
    case 6:
      return 4;
    case 42:
      return 65536;
    case 35:
      return 131072;
    case 48:
      return 64;
    case 49:
      return 128;
    case 50:
      return 256;
    case 51:
      return 512;
    case 52:
      return 1024;
    case 53:
      return 2048;
    case 54:
      return 4096;
    case 55:
      return 8192;
    case 56:
      return 16384;
    case 57:
      return 32768;
    case -8:
      return 32;
    }
    return 0;
  }

  /**
   * Truncates GameScreen.frameDelta to an int; updateRecoveryTimers multiplies each rate by it, so
   * the amount added scales with the length of the last frame.
   */
  private static int getFrameTime() {
	return (int)GameScreen.frameDelta;
  }

  /**
   * Fills GameScreen.layoutShorts with a bar rectangle inside the box (bx, by, bw, bh), inset by
   * padX and padY on each side. The fill spans dim/maxDim of the inner size, with dim clamped to
   * maxDim. Slots 0 to 3 hold the fill's x, y, width and height. Slots 4 to 7 hold a second
   * segment covering deaths to kills; they stay zero unless mode bit 8 is set and the two counts
   * differ. The shared array itself is returned, so callers must read it before the next call.
   */
  static int[] computeScaledRect(int maxDim, int dim, int bx, int by, int bw, int bh, int padX, int padY, int mode)
  {
    int variantMode = 0;

    if (((mode & (char)8) != 0) && (GameScreen.kills != GameScreen.deaths)) {
      variantMode = (char)1;
    }

    int scaleW = dim;
    if (scaleW > maxDim) {
      scaleW = maxDim;
    }

    // Default horizontal case: with maxDim 100, dim 40, bw 60 and padX 5, the inner width is 50
    // and frameX = 50 * 40 / 100 = 20. The height stays the full inner height.
    int frameY = bh - (padY << 1);
    int frameX = (bw - (padX << 1)) * scaleW / maxDim;

    int frameBx = bx + padX;
    int frameBy = by + padY;

    int frameBw = 0;
    int frameBh = 0;
    int frameByAlt = 0;
    int frameBhAlt = 0;
    int frameBwAlt = 0;

    if (variantMode != 0) {
      // Horizontal second segment: x is the inner left edge plus deaths/maxDim of the inner width,
      // and the width is (kills - deaths)/maxDim of it. With inner width 50, maxDim 100, deaths 30
      // and kills 50, that is an offset of 15 and a width of 10, on the same rows as the main
      // fill.
      frameBw = frameBx + (bw - (padX << 1)) * GameScreen.deaths / maxDim;
      frameBwAlt = (bw - (padX << 1)) * (GameScreen.kills - GameScreen.deaths) / maxDim;
      frameByAlt = frameBy;
      frameBhAlt = frameY;
    }

    // Bit 1 anchors the fill to the right end; in the example above frameBx moves from bx + 5 to
    // bx + 5 + 50 - 20 = bx + 35.
    if ((mode & (char)1) != 0) {
      if (variantMode != 0) {
        // Mirrors the second segment for right anchoring: with the numbers above, its x becomes
        // frameBx + 50 - 15 - 10 = frameBx + 25. The span 15..25 from the left becomes 25..35, the
        // same distance from the right end.
        frameBw = bw - (padX << 1) - (bw - (padX << 1)) * GameScreen.deaths / maxDim + frameBx - frameBwAlt;
      }

      frameBx += bw - (padX << 1) - frameX;
    }
    else if ((mode & (char)6) != 0) {
      frameX = bw - (padX << 1);
      frameY = (bh - (padY << 1)) * scaleW / maxDim;

      if (variantMode != 0) {
        frameByAlt = frameBy + (bh - (padY << 1)) * GameScreen.deaths / maxDim;
        frameBhAlt = (bh - (padY << 1)) * (GameScreen.kills - GameScreen.deaths) / maxDim;

        frameBw = frameBx;
        frameBwAlt = frameX;
      }

      // Bit 4 anchors the vertical fill to the bottom by moving frameBy down by the unfilled
      // height; the second segment is mirrored as in the right-anchored case.
      if ((mode & (char)4) != 0) {
        if (variantMode != 0) {
          frameByAlt = bh - (padY << 1) - (bh - (padY << 1)) * GameScreen.deaths / maxDim + frameBy - frameBhAlt;
        }

        frameBy += bh - (padY << 1) - frameY;
      }
    }

    GameScreen.layoutShorts[0] = frameBx;
    GameScreen.layoutShorts[1] = frameBy;
    GameScreen.layoutShorts[2] = frameX;
    GameScreen.layoutShorts[3] = frameY;

    GameScreen.layoutShorts[4] = frameBw;
    GameScreen.layoutShorts[5] = frameByAlt;
    GameScreen.layoutShorts[6] = frameBwAlt;
    GameScreen.layoutShorts[7] = frameBhAlt;

    return GameScreen.layoutShorts;
  }

  /**
   * levelTiles is indexed [column][row]; isBlockedInDirection uses this count and getGridRows to
   * reject probes outside the grid.
   */
  private static int getGridColumns()
  {
    return GameScreen.levelTiles.length;
  }

  /**
   * The row count is read from column 0, so levelTiles needs at least one column.
   */
  private static int getGridRows()
  {
    return GameScreen.levelTiles[0].length;
  }
  /**
   * Converts a pixel point to a cell relative to playerObject's position (see pixelToCol) and
   * returns that cell's raw tile value. As in every point query here, markSpriteFlagsDone is
   * called after the lookup.
   */
  static int getCellAtPixel(int px, int py) {
    int v = getCellValue(pixelToCol(px), pixelToRow(py));
    GameStateMachine.markSpriteFlagsDone();
    return v;
  }
  /**
   * Outside the grid the result depends on playerObject: 2 while it is null, otherwise 0.
   * isCellBlocked applies the same rule to its true/false answer.
   */
  private static int getCellValue(int col, int row) {
    if ((col < GameScreen.levelTiles.length) && (col >= 0) && (row < GameScreen.levelTiles[col].length) && (row >= 0))
    {
      return GameScreen.levelTiles[col][row];
    }
    if (GameScreen.playerObject == null) {
      return 2;
    }
    return 0;
  }
  /**
   * Returns the left pixel edge of the cell containing alignX, measured from playerObject's x when
   * present. With origin 0, alignX 50 lies in column 2 and snaps to 48. computeEdge uses this to
   * place a box exactly on a cell boundary.
   */
  static int snapToGridX(int alignX, int alignY)
  {
    int x = colToPixel(pixelToCol(alignX));
    GameStateMachine.markSpriteFlagsDone();
    return x;
  }

  /**
   * Same along y: with origin 0, alignY 71 lies in row 2 and snaps to 48.
   */
  static int snapToGridY(int alignX, int alignY)
  {
    int y = rowToPixel(pixelToRow(alignY));
    GameStateMachine.markSpriteFlagsDone();
    return y;
  }

  static int getMoveMask(Entity entity)
  {
    switch (entity.type)
    {
    case 15:
      if (entity.attrs[17] == 1)
        return 16;
      if (entity.attrs[17] == 2) {
        return 32;
      }
      return 128;
    case 17:
      return 4096;
    }

    return 128;
  }
  /**
   * Runs resolveMove with each requested direction replaced by the opposite direction on the same
   * axis. Only bit 0x200000 of the final mask is returned. resolveMove sets that bit when testOnly
   * finds an obstacle at a target edge, and clears it again if the axis it keeps actually moved.
   */
  static int tryMove(Entity entity, int bx, int by, int bw, int bh, int mode, int mask, boolean testOnly)
  {
    // Right (4112, bits 0x1010) becomes left (1032) and left becomes right; down (16388, 0x4004)
    // becomes up (258) and up becomes down, matching getOppositeDirection. For example, mode 4112
    // | 16388 becomes 1032 | 258.
    int newMode = 0;
    if ((mode & 0x1010) != 0)
    {
      newMode = 1032;
    }
    else if ((mode & 0x408) != 0) {
      newMode = 4112;
    }
    if ((mode & 0x4004) != 0)
    {
      newMode |= 258;
    }
    else if ((mode & 0x102) != 0) {
      newMode |= 16388;
    }
    // Counts the axes present: 0x1418 covers both horizontal directions and 0x4106 both vertical
    // ones, so a diagonal request gives 2.
    int planes = 0;
    if ((newMode & 0x1418) != 0) {
      planes++;
    }
    if ((newMode & 0x4106) != 0) {
      planes++;
    }
    int resultFlags = resolveMove(entity, bx, by, bw, bh, newMode, mask, testOnly);

    // resolveMove keeps one axis per call and clears that axis's bits from its result. For a
    // diagonal request, a second call therefore resolves the remaining axis, unless the first call
    // already reported a block.
    if ((planes > 1) && ((resultFlags & 0x200000) == 0))
    {
      resultFlags = resolveMove(entity, bx, by, bw, bh, resultFlags, mask, testOnly);
    }

    return resultFlags & 0x200000;
  }

  // Moves along each requested axis up to the nearest edge, then keeps only the shorter of the two moves.
  private static int resolveMove(Entity entity, int bx, int by, int bw, int bh, int dirMask, int maskA, boolean testOnly) {
    // posX and posY carry 14 fractional bits. xStartInt and yStartInt are the whole-pixel parts,
    // used to tell whether computeEdge returned a new position.
    int xStart = entity.view.posX;
    int yStart = entity.view.posY;
    int xStartInt = xStart >> 14;
    int yStartInt = yStart >> 14;

    // x1, y1 is the box's top-left pixel and x2, y2 its bottom-right pixel, after subtracting the
    // box offset bx, by from the entity position. computeEdge works in these box coordinates and
    // adds the offset back.
    int x1 = entity.view.getPosX() - bx;
    int y1 = entity.view.getPosY() - by;
    int x2 = x1 + bw - 1;
    int y2 = y1 + bh - 1;

    // Starting xDist at the whole map width in fixed point makes an unrequested axis look longer
    // than any real move, so the comparison below keeps the other axis.
    int xDist = GameScreen.mapLayers[0].length * 24 << 14;

    if ((dirMask & 0x1010) != 0) {
      int target = computeEdge(x1, y1, 4112, maskA, bx, by, bw, bh);

      // With testOnly set, hasObstacleRect checks the column at the box's right edge when the box
      // is placed at the target. A hit only marks 0x200000 and leaves the position unchanged.
      if ((testOnly) && (hasObstacleRect(target - bx + bw - 1, y1, bh, 0, 16, maskA)))
      {
        dirMask |= 0x200000;
      } else if (target != xStartInt) {
        entity.view.setPosX(target);
        // Distances are positive in the direction of travel. Moving right by two pixels gives
        // (target << 14) - xStart = 32768; moving left uses xStart - (target << 14).
        xDist = (target << 14) - xStart;
      } else {
        xDist = 0;
      }
    } else if ((dirMask & 0x408) != 0) {
      int target = computeEdge(x2, y1, 1032, maskA, bx, by, bw, bh);

      if ((testOnly) && (hasObstacleRect(target - bx, y1, bh, 0, 8, maskA)))
      {
        dirMask |= 0x200000;
      } else if (target != xStartInt) {
        entity.view.setPosX(target);
        xDist = xStart - (target << 14);
      } else {
        xDist = 0;
      }

    }

    int yDist = GameScreen.mapLayers[0][0].length * 24 << 14;

    if ((dirMask & 0x4004) != 0) {
      int target = computeEdge(x1, y1, 16388, maskA, bx, by, bw, bh);

      if ((testOnly) && (hasObstacleRect(x1, target - by + bh - 1, bw, 0, 4, maskA)))
      {
        dirMask |= 0x200000;
      } else if (target != yStartInt) {
        entity.view.setPosY(target);
        yDist = (target << 14) - yStart;
      } else {
        yDist = 0;
      }

    }
    else if ((dirMask & 0x102) != 0) {
      int target = computeEdge(x1, y2, 258, maskA, bx, by, bw, bh);

      if ((testOnly) && (hasObstacleRect(x1, target - by, bw, 0, 2, maskA)))
      {
        dirMask |= 0x200000;
      } else if (target != yStartInt) {
        entity.view.setPosY(target);
        yDist = yStart - (target << 14);
      } else {
        yDist = 0;
      }

    }

    int resultMask;
    // Keeps the axis with the smaller nonnegative move and undoes the other. If yDist >= xDist >=
    // 0, or yDist is negative, the x move stays and y is restored; otherwise x is restored. For
    // example, xDist 32768 and yDist 65536 keep the x move. The kept axis's bits are cleared so
    // tryMove's second call handles only the other axis.
    if (((yDist >= xDist) && (xDist >= 0)) || (yDist < 0))
    {
      entity.view.posY = yStart;
      resultMask = dirMask & ~0x1418;
      // A real move on the kept axis clears the blocked bit even if testOnly set it.
      if (entity.view.posX != xStart) resultMask &= ~0x200000;
    } else {
      entity.view.posX = xStart;
      resultMask = dirMask & ~0x4106;
      if (entity.view.posY != yStart) resultMask &= ~0x200000;
    }
    return resultMask;
  }

  // Finds the pixel position where a box moving in the given direction stops against flagged cells.
  private static int computeEdge(int startX, int startY, int dir, int flagMask, int bx, int by, int bw, int bh) {
    // hitCount counts the sampled points along the leading edge that were flagged. Their y values
    // (or x values in the vertical case) go into the shared GameScreen.weaponLevels array for the
    // scan below.
    int hitCount = 0;

    int x = startX;
    int y = startY;

    // Horizontal case: samples the column at startX at y = startY and startY + 23, then every 24
    // pixels while y <= startY + bh - 1. A 48-pixel-high box is therefore sampled at offsets 0, 23
    // and 47.
    if ((dir & 0x1418) != 0)
    {
      int endY = startY + bh - 1;

      while (y <= endY)
      {
        if (isCellFlaggedGlobal(x, y, flagMask)) {
          GameScreen.weaponLevels[hitCount] = y;
          hitCount++;
        }
        if (y == startY) {
          y += 23;
          continue;
        }
        y += 24;
      }
      // Rightward case with hits: steps 24 pixels at a time through up to five further columns (x
      // from startX + 24 while x < startX + 144), as long as every recorded row stays flagged. The
      // loop's final x += 24 leaves x one column past the first column with a clear recorded row,
      // so x - 24 is that column. Its left edge plus bx is returned.
      if ((dir & 0x1010) != 0)
      {
        if (hitCount > 0) {
          int endX = startX + 24 + 120;
          boolean foundHit = true;
          int i = 0;

          for (x = startX + 24; (x < endX) && (foundHit); x += 24)
          {
            i = 0;
            while ((i < hitCount) && (foundHit))
            {
              foundHit = isCellFlaggedGlobal(x, GameScreen.weaponLevels[i], flagMask);
              i++;
            }
          }
          // Example with origin 0, startX 30 and bx 0: x 54 (column 2) is still flagged and x 78
          // (column 3) is clear. x ends at 102, and snapToGridX(78) returns 72. If all five
          // columns stay flagged, x ends at startX + 144 and the result uses startX + 120.
          return snapToGridX(x - 24, GameScreen.weaponLevels[(i - 1)]) + bx;
        }

        // With no flagged sample the value reduces to startX + bx, the current entity x, so
        // nothing moves.
        return startX - 24 + 24 + bx;
      }

      // Leftward case: startX is the box's right edge x2. Columns are sampled at startX - 23,
      // startX - 47 and so on while above startX - 144. The result is the clear column's right
      // boundary minus bw plus bx. Example with origin 0: startX 100, column 3 (x 77) flagged and
      // column 2 (x 53) clear give snapToGridX(53) = 48, plus 24 = 72, so the box's right pixel
      // lands at 71.
      if (hitCount > 0) {
        int endX = startX - 24 - 120;
        boolean foundHit = true;
        int i = 0;

        for (x = startX - 23; (x > endX) && (foundHit); x -= 24)
        {
          i = 0;
          while ((i < hitCount) && (foundHit))
          {
            foundHit = isCellFlaggedGlobal(x, GameScreen.weaponLevels[i], flagMask);
            i++;
          }
        }
        return snapToGridX(x + 24, GameScreen.weaponLevels[(i - 1)]) + 24 - bw + bx;
      }

      // Because startX is x1 + bw - 1, startX + 1 - bw + bx equals x1 + bx and the position is
      // unchanged.
      return startX + 1 - bw + bx;
    }

    // The vertical cases mirror the horizontal ones with x and y swapped. Samples run along the
    // top or bottom row at x offsets 0, 23, 47 and so on, recorded x values go into weaponLevels,
    // and results are converted back with by and bh.
    if ((dir & 0x4106) != 0)
    {
      int endX = startX + bw - 1;

      while (x <= endX)
      {
        if (isCellFlaggedGlobal(x, y, flagMask)) {
          GameScreen.weaponLevels[hitCount] = x;
          hitCount++;
        }
        if (x == startX) {
          x += 23;
          continue;
        }
        x += 24;
      }
      if ((dir & 0x4004) != 0)
      {
        if (hitCount > 0) {
          int endY = startY + 24 + 120;
          boolean foundHit = true;
          int i = 0;

          for (y = startY + 24; (y < endY) && (foundHit); y += 24)
          {
            i = 0;
            while ((i < hitCount) && (foundHit))
            {
              foundHit = isCellFlaggedGlobal(GameScreen.weaponLevels[i], y, flagMask);
              i++;
            }
          }
          return snapToGridY(GameScreen.weaponLevels[(i - 1)], y - 24) + by;
        }

        return startY - 24 + 24 + by;
      }

      if (hitCount > 0) {
        int endY = startY - 24 - 120;
        boolean foundHit = true;
        int i = 0;

        for (y = startY - 23; (y > endY) && (foundHit); y -= 24)
        {
          i = 0;
          while ((i < hitCount) && (foundHit))
          {
            foundHit = isCellFlaggedGlobal(GameScreen.weaponLevels[i], y, flagMask);
            i++;
          }
        }
        return snapToGridY(GameScreen.weaponLevels[(i - 1)], y + 24) + 24 - bh + by;
      }

      return startY + 1 - bh + by;
    }

    // A direction with no axis bits returns startX unchanged.
    return startX;
  }
  static int getGridRowsCount()
  {
    return GameScreen.mapHeight;
  }

  /**
   * Returns the index of the entity whose group equals needle, in the GameScreen list chosen by
   * type. Type 0 always answers 0. An unknown type, or a group that is not found, gives -1.
   */
  static int indexOfSpriteById(int type, int needle) {
    Entity[] list = null;
    switch (type)
    {
    case 0:
      return 0;
    case 1:
      list = GameScreen.coinList;
      break;
    case 5:
      list = GameScreen.rocketList;
      break;
    case 10:
    case 11:
    case 12:
    case 13:
    case 17:
      list = GameScreen.turretList;
      break;
    case 15:
      list = GameScreen.bulletList;
      break;
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 31:
    case 32:
    case 33:
    case 34:
    case 36:
      list = GameScreen.dropList;
      break;
    case 62:
    case 63:
      list = GameScreen.floorList;
      break;
    case 69:
      list = GameScreen.pickupList;
      break;
    }

    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        if (list[i].group == needle)
          return i;
      }
      return -1;
    }
    return -1;
  }
  /**
   * Returns column 1 of the first row whose column 0 equals searchValue, or -1. The loop stops
   * only once result is nonnegative, so a match whose column 1 is negative lets the search
   * continue, and a later matching row can supply the answer.
   */
  static int lookupSecondColumn(int[][] table, int searchValue)
  {
    int result = -1;
    int i = 0;
    while ((result < 0) && (i < table.length)) {
      if (table[i][0] == searchValue) {
        result = table[i][1];
      }
      i++;
    }
    return result;
  }

  static int loadLevelData(byte[] data, int offset, byte[][][] levels, Entity[] objects)
  {
    return GameScreen.assignSlots(data, null, offset, levels, objects);
  }
  /**
   * Threads one read offset through every type-34 entity whose attrs[7] is 0, in array order. Each
   * GameScreen.assignSlot call consumes its part of data and returns where the next part starts;
   * the final offset is returned.
   */
  static int applySpriteScripts(byte[] data, int offset, byte[][][] levels, Entity[] objects) {
    int n = objects.length;

    for (int i = 0; i < n; i++) {
      if ((objects[i].type == 34) && (objects[i].attrs[7] == 0)) {
        offset = GameScreen.assignSlot(data, null, offset, objects[i]);
      }
    }
    return offset;
  }
  /**
   * Fills data[60] and data[61], when negative, with the next free sprite-set id. After assigning
   * i, it moves i past every occupied GameScreen.spriteSets entry, stopping at 61. Example: i 5,
   * spriteSets[6] occupied and [7] empty give data[60] = 5 and leave i at 7 for data[61].
   * Nonnegative entries are left alone and use no id.
   */
  static int assignSlotIds(byte[] data, int i)
  {
    int j = 0;
    while (j < 2) {
      int idx = 60 + j;
      if (data[idx] < 0) {
        data[idx] = ((byte)(i++));
        while ((i < 61) && (GameScreen.spriteSets[i] != null))
          i++;
      }
      j++;
    }
    return i;
  }

  static int getDefaultOffset()
  {
    return 0;
  }
  /**
   * Map width in pixels as colToPixel reports it, so it includes playerObject's x when one exists;
   * 0 before mapLayers is loaded.
   */
  static int getTileCountX()
  {
    if ((GameScreen.mapLayers != null) && (GameScreen.mapLayers[0] != null)) {
      return colToPixel(GameScreen.mapLayers[0].length);
    }
    return 0;
  }
  static int getTileCountY()
  {
    if ((GameScreen.mapLayers != null) && (GameScreen.mapLayers[0] != null))
      return rowToPixel(GameScreen.mapLayers[0][0].length);
    return 0;
  }

  /**
   * Builds a draw-order key from position. Most entities use y * 64 + x (getPosY() << 6), so y 10
   * and x 100 give 740.
   */
  static int getSortKey(Entity entity)
  {
    int result = 0;

    // Turret types with attrs[7] == 1, and type-15 entities with attrs[15] == 1, use (y + 360) *
    // 64 + x + 480. That adds 23520 to the usual key.
    if (((entity.type == 10) || (entity.type == 11) || (entity.type == 13) || (entity.type == 17)) && (entity.attrs[7] == 1) || ((entity.type == 15) && (entity.attrs[15] == 1)))
    {
      result = (entity.view.getPosY() + 360 << 6) + entity.view.getPosX() + 480;
    } else if ((entity.type == 16) && (entity.attrs[3] >= 0))
    {
      // A type-16 entity with an owner index in attrs[3] takes its owner turret's key plus one, so
      // it sorts right after the owner.
      Entity owner = GameScreen.turretList[entity.attrs[3]];

      result = owner.view.getPosY() << 6;
      result += owner.view.getPosX();
      result++;
    } else if (((entity.type == 302) && (entity.attrs[3] == 1)) || (entity.type == 63))
    {
      // Type 63, and type 302 with attrs[3] == 1, use y * 2 + x plus the offset in attrs[9]. This
      // weights x far more heavily than the usual key does.
      result = (entity.view.getPosY() << 1) + entity.view.getPosX() + entity.attrs[9];
    } else if (entity.type == 0)
    {
      result = GameLogic.getTilePosition(entity);
    } else {
      result = entity.view.getPosY() << 6;
      result += entity.view.getPosX();
    }
    return result;
  }
  /**
   * soundParams is read as records of six ints, with field 5 holding a type; the result is the
   * record index. A match at soundParams[17] is found at i = 12 and returns 2. isTableFlagSet and
   * setFlag use field 4 of the same records.
   */
  static int mapSpriteType(int type)
  {
    int i = 0;
    while (i < GameScreen.soundParams.length) {
      if (GameScreen.soundParams[(i + 5)] == type) {
        return i / 6;
      }
      i += 6;
    }
    return -1;
  }
  /**
   * Scans GameScreen.dropList from index j for a type-29 entry whose attrs[9] equals type.
   * allObjectivesDone calls it again from the previous hit plus one to walk every match.
   */
  static int findSpriteByType(int type, int j)
  {
    for (int i = j; i < GameScreen.dropList.length; i++) {
      if ((GameScreen.dropList[i].type == 29) && (GameScreen.dropList[i].attrs[9] == type)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * animTable rows are read as [x, y, width, height]. The first row whose half-open box contains
   * the tile's position decides the result, and the search ends there.
   */
  static int findHitZone(AnimatedTile tile)
  {
    int i = 0;
    while (i < GameScreen.animTable.length) {
      int x1 = GameScreen.animTable[i][0];
      int x2 = x1 + GameScreen.animTable[i][2];
      int y1 = GameScreen.animTable[i][1];
      int y2 = y1 + GameScreen.animTable[i][3];
      if (pointInRect(x1, y1, x2, y2, tile.getPosX(), tile.getPosY()))
      {
        // A containing zone whose right edge x + width is 24 or less yields -1 instead of its
        // index.
        if (x1 + GameScreen.animTable[i][2] > 24) {
          return i;
        }
        return -1;
      }
      i++;
    }
    return -1;
  }

  /**
   * Sizing pass over the block stream that parseScriptBlocks reads; it leaves the tables
   * untouched. Each element is an opcode byte from 101 to 199, then a two-byte label for opcode
   * 101 only, then a length byte. counters[0] counts 101 blocks, and counters[1] or [2] also gets
   * each block depending on asFlag. counters[5] counts blocks whose first payload byte is 1.
   * counters[4] sums the bytes the other opcodes will need in GameScreen.rawBytesA.
   */
  static int countScriptBlocks(byte[] script, int p, int[] counters, boolean asFlag)
  {
    boolean more = true;
    int n = 0;
    int len = 0;

    while ((more) && (p < script.length)) {
      n = 0xFF & script[(p++)];

      if ((n >= 101) && (n < 200)) {
        if (n == 101) {
          p += 2;
        }

        len = 0xFF & script[(p++)];

        switch (n)
        {
        case 101:
          counters[0] += 1;
          if (asFlag) {
            counters[1] += 1;
          } else {
            counters[2] += 1;
          }
          // For 101, the length byte counts plain payload bytes, which are skipped.
          if (script[(p + 0)] == 1)
            counters[5] += 1;
          p += len;
          break;
        default:
          // Other opcodes carry len 16-bit arguments, stored later as opcode, length and 2 * len
          // bytes; len 3 adds 8 to counters[4].
          counters[4] += (len << 1) + 2;
          p += (len << 1);
        }
        continue;
      }
      more = false;
      // The first byte outside 101..199 ends the stream. Stepping back one makes the returned
      // position point at that byte.
      p--;
    }

    return p;
  }

  /**
   * Second pass that stores the blocks. counters carries running cursors across calls: [0] is the
   * next block number, [1] and [2] the next row of branchTableTarget[1] and [0], [4] the next free
   * byte of GameScreen.rawBytesA, and [5] the next entry of freeSpaces and dataS. Each op is
   * stored as opcode, length, then 2 * length argument bytes. This is the layout executeScriptOps
   * and executeOneOp step through with freeSlot += 2 + (length << 1).
   */
  static int parseScriptBlocks(byte[] payload, int offset, int[] counters, boolean attachHere, int[][][] branchTableTarget)
  {
    if (payload != null) {
      boolean more = true;
      int opcode = 0;
      short label = 0;
      int len = 0;

      while ((more) && (offset < payload.length))
      {
        opcode = 0xFF & payload[(offset++)];

        if ((opcode >= 101) && (opcode < 200))
        {
          label = 0;

          if (opcode == 101) {
            // The label is a little-endian signed short (see readShortLE).
            label = readShortLE(payload, offset);
            offset += 2;
          }

          len = 0xFF & payload[(offset++)];

          switch (opcode)
          {
          case 101:
            if (attachHere) {
              // Each block's label is paired with its block number in a branch table: table 1 when
              // attachHere is set, table 0 otherwise.
              branchTableTarget[1][counters[1]][0] = label;
              branchTableTarget[1][counters[1]][1] = counters[0];
              counters[1] += 1;
            } else {
              branchTableTarget[0][counters[2]][0] = label;
              branchTableTarget[0][counters[2]][1] = counters[0];
              counters[2] += 1;
            }
            // Blocks whose first payload byte is 1 are also listed in freeSpaces by block number,
            // with the payload's second byte stored in dataS.
            if (payload[(offset + 0)] == 1) {
              GameScreen.freeSpaces[counters[5]] = ((short)counters[0]);
              GameScreen.dataS[counters[5]] = payload[(offset + 1)];
              counters[5] += 1;
            }
            // timerTable records where the block's ops start in rawBytesA; rawBytesB, its op
            // count, starts at 0 and grows with each op that follows.
            GameScreen.timerTable[counters[0]] = counters[4];
            GameScreen.rawBytesB[counters[0]] = 0;
            counters[0] += 1;
            offset += len;
            break;
          default:
            // Unlike countScriptBlocks, opcodes 102 to 109 end the stream here and are not stored.
            if (opcode < 110) {
              more = false;
            } else {
              // The op is counted against the most recent block, so ops must follow a 101 header.
              GameScreen.rawBytesB[(counters[0] - 1)]++;
              GameScreen.rawBytesA[(counters[4]++)] = ((byte)opcode);
              GameScreen.rawBytesA[(counters[4]++)] = ((byte)len);
              int i = 0;
              while (i < len << 1) {
                GameScreen.rawBytesA[(counters[4]++)] = payload[(offset++)];
                i++;
              }
            }
          }
          continue;
        }
        // As in countScriptBlocks, the position is left on the first byte that is not an opcode.
        more = false;
        offset--;
      }
    }
    return offset;
  }

  /**
   * Maps a state value to an entity type code. The results 0, 1, 15, 5 and 69 are types
   * indexOfSpriteById resolves to a list; 60 has no list there, and other inputs give -1.
   */
  static int mapSpriteTypeOf(int gameStateValue)
  {
    switch (gameStateValue) {
    case 0:
      return 0;
    case 1:
      return 1;
    case 2:
      return 15;
    case 3:
      return 5;
    case 9:
      return 69;
    case 4:
      return 60;
    }

    return -1;
  }

  // Plans a path on a 10x7 cell window around the start point and stores it in a free path slot.
  static int planPathStep(int x, int y, int dir, int idx, int targetTile) {
    // Returns the path slot (0 to 3) that received the path. Returns -1 when the guard fails, the
    // planner finds no path, or all four slots are in use.
    int result = -1;

    // Plans run only while spawnLimitA is positive and spawnLimitB, which each plan below
    // increments, is under 3.
    if ((GameScreen.spawnLimitA > 0) && (GameScreen.spawnLimitB < 3))
    {
      // Converts direction bits to the planner's index (up 0, down 1, left 2, right 3), the same
      // numbering as directionToIndex; other values pass through unchanged.
      switch (dir) {
      case 258:
        dir = 0;
        break;
      case 1032:
        dir = 2;
        break;
      case 4112:
        dir = 3;
        break;
      case 16388:
        dir = 1;
      }

      short[][] levels = GameScreen.collisionGrid;
      // The window is 10 columns by 7 rows, starting 120 pixels (5 cells) left of and 90 pixels
      // above the start point, and is shifted to stay inside collisionGrid. For example, x 300
      // gives colStart 7 and w 17; on a 15-column grid the window becomes columns 5 to 14.
      int colStart = (x - 120) / 24;
      int w = colStart + 10;
      if (w > levels.length) {
        colStart = (w = levels.length) - 10;
      }
      if (colStart < 0) {
        colStart = 0;
      }
      int rowStart = (y - 90) / 24;
      int h = rowStart + 7;
      if (h > levels[0].length) {
        rowStart = (h = levels[0].length) - 7;
      }
      if (rowStart < 0) {
        rowStart = 0;
      }

      int p2 = colStart + 10;
      int v2 = rowStart + 7;

      int icount = 0;

      // Writes the window into GameScreen.tempBytesA row by row, 10 bytes per row. A byte is 1
      // where the collision cell has any bit of 0x592 and 0 where it is open. Padding columns or
      // rows beyond a grid smaller than the window are set to 1.
      for (int row = rowStart; row < h; row++) {
        for (int col = colStart; col < w; col++) {
          if ((levels[col][row] & 0x592) != 0) {
            GameScreen.tempBytesA[icount] = 1;
          }
          else GameScreen.tempBytesA[icount] = 0;
          icount++;
        }
        for (int col = w; col < p2; col++)
          GameScreen.tempBytesA[(icount++)] = 1;
      }

      for (int row = h; row < v2; row++) {
        for (int col = colStart; col < p2; col++)
          GameScreen.tempBytesA[(icount++)] = 1;
      }

      // Start and target are converted to window-relative cells. idx and targetTile are read as
      // the target's pixel x and y, and a target outside the window is clamped to its edge
      // (columns 0 to 9, rows 0 to 6).
      int p3 = x / 24 - colStart;
      int v3 = y / 24 - rowStart;
      int q2 = idx / 24;
      int u2 = targetTile / 24;
      int k2;
      if (q2 < colStart)
        k2 = 0;
      else if (q2 >= w)
        k2 = 9;
      else {
        k2 = q2 - colStart;
      }
      int jcount;
      if (u2 < rowStart)
        jcount = 0;
      else if (u2 >= h)
        jcount = 6;
      else {
        jcount = u2 - rowStart;
      }
      // The target cell is forced open so a path can end on it even when it is flagged.
      if (GameScreen.tempBytesA[(k2 + (w - colStart) * jcount)] == 1) {
        GameScreen.tempBytesA[(k2 + (w - colStart) * jcount)] = 0;
      }
      // soundPlayer.planStep receives the start cell, direction index and target cell; getCount,
      // getCol and getRow then supply the planned cells.
      GameScreen.soundPlayer.planStep(p3, v3, dir, k2, jcount);
      GameScreen.spawnLimitB += 1;

      int count = GameScreen.soundPlayer.getCount();
      if (count > 0) {
        result = 0;
        // A slot is free when its length in tempBytesE is 0. tempBytesD holds the slot's cursor,
        // and tempBytesB and tempBytesC hold its columns and rows, eight entries per slot.
        while ((GameScreen.tempBytesE[result] > 0) && (result < 4))
          result++;
        if (result < 4) {
          GameScreen.tempBytesD[result] = 0;
          GameScreen.spawnLimitA -= 1;
          int skip = 0;
          // Only eight entries fit in a slot, so the last eight of the planner's list are kept.
          // For example, count 11 gives skip 3: entries 10 down to 3 are copied in that order,
          // shifted back to grid cells by colStart and rowStart, and the slot length becomes 8.
          if (count > 8) {
            skip = count - 8;
          }
          GameScreen.tempBytesE[result] = ((byte)(count - skip));

          int slot = result * 8;
          for (int u = count - 1; u >= skip; u--) {
            GameScreen.tempBytesB[slot] = ((byte)(colStart + GameScreen.soundPlayer.getCol(u)));
            GameScreen.tempBytesC[slot] = ((byte)(rowStart + GameScreen.soundPlayer.getRow(u)));
            slot++;
          }
        } else {
          // With all four slots taken, spawnLimitA is zeroed so later calls stop planning.
          GameScreen.spawnLimitA = 0;
          result = -1;
        }
      }
    }
    return result;
  }

  /**
   * Path cells are stored as unsigned bytes; column 3 gives a centre x of 3 * 24 + 12 = 84.
   */
  private static int getCellCenterX(int idx, int input) {
    return (GameScreen.tempBytesB[(idx * 8 + input)] & 0xFF) * 24 + 12;
  }

  private static int getCellCenterY(int idx, int input) {
    return (GameScreen.tempBytesC[(idx * 8 + input)] & 0xFF) * 24 + 12;
  }

  /**
   * Returns the pixel centre of the entry at the slot's cursor, tempBytesD[idx];
   * updateMovingSprite compares that cell with the entity's own and steers toward it.
   */
  static int getPathTargetX(int idx) {
    int u = -1;
    int input;
    if ((input = GameScreen.tempBytesD[idx] & 0xFF) >= 0)
      u = getCellCenterX(idx, input);
    return u;
  }

  static int getPathTargetY(int idx) {
    int u = -1;
    int input;
    if ((input = GameScreen.tempBytesD[idx] & 0xFF) >= 0) {
      u = getCellCenterY(idx, input);
    }
    return u;
  }

  /**
   * Looks d entries ahead of the slot's cursor, clamped to the last entry, and returns the
   * direction bits from (x, y) toward that cell's centre, combining a vertical bit and a
   * horizontal bit. For example, cursor 2, length 5 and d 4 pick entry 4. A centre above and left
   * of the point gives 258 | 1032; an exact match on both axes gives 0.
   */
  private static int computeDirectionFlags(int x, int y, int i, int d) {
    if ((d = (GameScreen.tempBytesD[i] & 0xFF) + d) >= (GameScreen.tempBytesE[i] & 0xFF))
      d = (GameScreen.tempBytesE[i] & 0xFF) - 1;
    int u2 = 0;
    int v2 = 0;
    int p2 = 0;

    u2 = getCellCenterX(i, d) - x;
    v2 = getCellCenterY(i, d) - y;
    p2 = 0;
    if (v2 < 0) {
      p2 = 258;
    }
    else if (v2 > 0) {
      p2 = 16388;
    }
    if (u2 < 0) {
      p2 |= 1032;
    }
    else if (u2 > 0) {
      p2 |= 4112;
    }
    return p2;
  }

  /**
   * Low 16 bits of attrs[8], read as unsigned.
   */
  static int getFrameIndex(Entity entity) {
	  return entity.attrs[8] & 0xFFFF;	  
  }

  /**
   * texCoordsB[group], read unsigned, is the group's start index in texCoordsA; the value at start
   * + offset is returned unsigned. readTableS16 reads the same slot without the 0xFFFF mask.
   */
  static int readTableU16(int group, int offset)
  {
    int dataPtr = GameScreen.texCoordsB[group] & 0xFFFF;
    return GameScreen.texCoordsA[(dataPtr + offset)] & 0xFFFF;
  }
  static int readTableS16(int group, int offset)
  {
    int dataPtr = GameScreen.texCoordsB[group] & 0xFFFF;
    return GameScreen.texCoordsA[(dataPtr + offset)];
  }
  static int getPaletteEntry(int group, int offset)
  {
    return GameScreen.spawnPoints[group][offset];
  }

  /**
   * Runs GameScreen.activeScript one op per call, with fadeStep as the cursor. The result is a bit
   * set: 1 once the cursor is past the end or the script has been cleared; 4 when the cursor is at
   * the script's midpoint or the next op is 18 with action 16; 2 after action 18/16 has run.
   * scrollX caches the levelNames index of the open file (-1 for none), and scrollY caches the
   * last chunk read.
   */
  static int runScriptStep()
  {
    int result = 0;
    // A null activeScript counts as length 0, so after ops 6 or 7 clear it the next call takes the
    // completion branch and returns 1.
    int endPos = GameScreen.activeScript != null ? GameScreen.activeScript.length : 0;
    int prevState = GameScreen.gameState;
    // Closing the file and setting scrollX to -1 keep the cache in step, so the next chunk request
    // reopens a file.
    if (GameScreen.fadeStep >= endPos) {
      result = 1;

      GameScreen.scrollX = -1;
      GameController.closeResourceFile();
      GameController.sleepBriefly();
    }
    else {
      int opCount = 1;
      int[][] savedScript = GameScreen.activeScript;
      int savedStep = GameScreen.fadeStep;

      // opcode 14 runs a whole sub-script within this single step
      boolean didJump = GameScreen.activeScript[GameScreen.fadeStep][0] == 14;

      // The sub-script replaces activeScript for this call, and the loop below runs all of its
      // ops. The parent's script and cursor are saved so the parent resumes at the op after the
      // 14.
      if (didJump) {
        int blockIndex = GameScreen.activeScript[GameScreen.fadeStep][1];
        GameScreen.fadeStep = 0;
        GameScreen.activeScript = GameScreen.scriptData[blockIndex];
        opCount = GameScreen.activeScript.length;
      }

      if (opCount == 1) {
        // Midpoint example: a 10-op script reports 4 when fadeStep is 5. These checks are skipped
        // while a sub-script runs in one go.
        if (GameScreen.fadeStep == (GameScreen.activeScript.length >> 1))
          result = 4;
        if (GameScreen.fadeStep + 1 < GameScreen.activeScript.length) {
          if ((GameScreen.activeScript[(GameScreen.fadeStep + 1)][0] == 18) && (GameScreen.activeScript[(GameScreen.fadeStep + 1)][1] == 16))
          {
            result = 4;
          }
        }
      }

      for (int p = 0; p < opCount; p++) {
        int[] op = GameScreen.activeScript[GameScreen.fadeStep];
        switch (op[0]) {
        case 0:
        {
          int sid3 = op[1];
          int pos3 = op[2];
          String res = GameScreen.levelNames[0];
          // readResourceChunk only reads forward, so the file is reopened when a different file is
          // open or when the requested chunk is not after the last one read. Otherwise the open
          // stream is reused and the reader skips ahead.
          if ((GameScreen.scrollX != 0) || (pos3 <= GameScreen.scrollY)) {
            GameController.loadResourceFile(new StringBuffer().append("/").append(res).toString());
            GameScreen.scrollX = 0;
          }
          GameController.loadResourceTable(sid3, readResourceChunk(pos3));
          GameScreen.scrollY = pos3;
          break;
        }
        case 1:
        {
          int resId = op[1];
          int stageId = op[2];
          if ((GameScreen.scrollX != resId) || (stageId <= GameScreen.scrollY)) {
            GameController.loadResourceFile(new StringBuffer().append("/").append(GameScreen.levelNames[resId]).toString());
            GameScreen.scrollX = resId;
          }
          GraphicsUtils.charMap = readResourceChunk(stageId);
          GameScreen.scrollY = stageId;
          break;
        }
        case 2:
        {
          int sid = op[1];
          int id = op[3];
          // Loads sprite set id from the open file into spriteSetsAlt through setCameraTarget,
          // then sets that set's lineHeight to 4.
          GameController.setCameraTarget(sid, id, op[2], op[4], op[5], GameScreen.spriteSetsAlt);
          GameScreen.spriteSetsAlt[id].lineHeight = 4;
          break;
        }
        case 3:
        {
          GraphicsUtils.cachedData = null;
          int sid2 = op[1];
          int id2 = op[3];
          int bx2 = op[2];
          int by2 = op[4];
          int flags2 = op[5];
          if (id2 != -1) {
            GameController.setCameraTarget(sid2, id2, bx2, by2, flags2, GameScreen.spriteSets);
            // Set 4 also opens /m8_0 and records it as file 9, with scrollY set to bx2. bx2 picks
            // where id2 is stored (0: Entity.overlayWidth, 1: Entity.depth) and which frame table
            // the set gets: keyCodesB for 1, keyCodesA otherwise.
            if (sid2 == 4) {
              GameController.loadResourceFile("/m8_0");
              GameScreen.scrollX = 9;
              GameScreen.scrollY = bx2;
              if (bx2 == 0)
                Entity.overlayWidth = id2;
              if (bx2 == 1)
                Entity.depth = id2;
              if (bx2 == 1) {
                GameScreen.spriteSets[id2].setFrameTable(0, GameScreen.keyCodesB);
                break;
              }
              GameScreen.spriteSets[id2].setFrameTable(0, GameScreen.keyCodesA);
            }
          }
          break;
        }
        case 4:
        {
          int pos5 = op[1];
          int sid5 = op[2];
          int wb5 = op[3];
          int hb5 = op[4];
          int st5 = op[5];
          // Creates a particle tile in slot pos5 from sprite set sid5. st5 names another particle
          // slot to pass to the constructor; -1 passes null.
          if (st5 == -1)
            GameScreen.particles[pos5] = new AnimatedTile(GameScreen.spriteSets[sid5], wb5, hb5, null);
          else
            GameScreen.particles[pos5] = new AnimatedTile(GameScreen.spriteSets[sid5], wb5, hb5, GameScreen.particles[st5]);
          break;
        }
        case 5:
        {
          int sndId = op[3];
          GameController.loadSound(sndId);
          break;
        }
        case 6:
        {
          int param1 = op[1];
          int param2 = op[2];
          // A param2 of -1 means a plain screen switch; otherwise both values go to setState. In
          // both cases the script is cleared and the file closed, so the next call reports
          // completion.
          if (param2 != -1)
            GameStateMachine.setState(param1, param2);
          else {
            GameScreen.switchScreen(param1);
          }
          GameScreen.scrollX = -1;
          GameScreen.activeScript = null;
          GameController.closeResourceFile();
          break;
        }
        case 7:
        {
          int storyId = op[1];
          GameScreen.playScene(storyId, true);
          GameScreen.scrollX = -1;
          GameScreen.activeScript = null;
          GameController.closeResourceFile();
          break;
        }
        case 8:
          GameController.runScriptOps(op[1]);
          break;
        case 11:
        {
          // Builds the tile map from file 17 after releaseLevelArrays(1). tileDataA[1] = n selects
          // chunk 2n, holding the tile bytes, and chunk 2n + 1, whose first two bytes are the
          // width and height.
          int cg1 = 0xFF & GameScreen.tileDataA[1];
          GameController.loadResourceFile(new StringBuffer().append("/").append(GameScreen.levelNames[17]).toString());
          GameScreen.scrollX = 17;
          GameController.releaseLevelArrays(1);
          GameScreen.mapLayers = buildTileGrid(readResourceChunk((cg1 << 1) + 0), readResourceChunk((cg1 << 1) + 1));
          break;
        }
        case 12:
        {
          // Builds the collision grid from the map made by op 11, so op 11 must run first. Chunk
          // 2n + 1 of file 18, with n from tileDataA[0], translates each tile byte into a
          // collision code. The file is reopened only when file 18 is not already open.
          int cg2 = 0xFF & GameScreen.tileDataA[0];
          if (GameScreen.scrollX != 18) {
            GameController.loadResourceFile(new StringBuffer().append("/").append(GameScreen.levelNames[18]).toString());
            GameScreen.scrollX = 18;
          }
          byte[] gm2 = readResourceChunk((cg2 << 1) + 1);
          GameScreen.collisionGrid = buildShortGrid(GameScreen.mapLayers[0], gm2);
          GameStateMachine.markSpriteFlagsDone();
          GameStateMachine.applyGridFlags();
          GameStateMachine.refreshGrid();
          break;
        }
        case 15:
        {
          int x = op[1];
          int y = op[3];
          int base = op[2];
          int desc = op[4];
          // Loads the set if it is missing, then marks flags[row][module] for every module used by
          // side 30 + base in the six entity lists.
          if (GameScreen.spriteSets[y] == null) {
            GameController.setCameraTarget(x, y, base, desc, 9, GameScreen.spriteSets);
          }
          GraphicsUtils sheet = GameScreen.spriteSets[y];
          boolean[][] flags = new boolean[GameScreen.spriteSets[y].frameCount][GameScreen.spriteSets[y].moduleCount];
          int side = 30 + base;
          GameStateMachine.markSpriteFlags(flags, GameScreen.turretList, side);
          GameStateMachine.markSpriteFlags(flags, GameScreen.bulletList, side);
          GameStateMachine.markSpriteFlags(flags, GameScreen.dropList, side);
          GameStateMachine.markSpriteFlags(flags, GameScreen.barrierList, side);
          GameStateMachine.markSpriteFlags(flags, GameScreen.floorList, side);
          GameStateMachine.markSpriteFlags(flags, GameScreen.bombList, side);
          int i2 = 0;
          while (i2 < flags.length) {
            sheet.setPalette(i2);

            int col = 0;
            while (col < flags[i2].length) {
              // Loads images for marked modules that are not yet cached, and frees cached images
              // of modules no entity uses, so only the modules the level needs stay in memory.
              // Creating imageCache also sets flag 2 on every frame row, which hasImageLayer reads
              // as an image layer being present.
              if ((flags[i2][col]) && ((sheet.imageCache == null) || (sheet.imageCache[i2] == null) || (sheet.imageCache[i2][col] == null)))
              {
                if (sheet.layerLoaded == null) {
                  GameController.setCameraTarget(x, y, base, i2, 9, GameScreen.spriteSets);
                }
                if (sheet.imageCache == null) {
                  sheet.imageCache = new Image[sheet.frameCount][];
                  for (int col2 = 0; col2 < sheet.frameCount; col2++) {
                    sheet.flags[col2] = 2;
                  }
                }
                if (sheet.imageCache[i2] == null) {
                  sheet.imageCache[i2] = new Image[sheet.moduleCount];
                }
                sheet.loadFrame(col, i2, 2);
              } else if ((!flags[i2][col]) && (sheet.imageCache != null) && (sheet.imageCache[i2] != null) && (sheet.imageCache[i2][col] != null))
              {
                sheet.imageCache[i2][col] = null;
              }
              col += 1;
            }
            i2 += 1;
          }
          // finishLoad runs once, after all rows are processed.
          sheet.finishLoad();
          break;
        }
        case 18:
        {
          int action = op[1];
          switch (action) {
          case 0:
            GameStateMachine.drawSplash();
            break;
          case 1:
            GameStateMachine.relinkObjects();
            break;
          case 2:
            GameStateMachine.startPlay();
            break;
          case 3:
            GameController.loadLookupTable();
            GameScreen.scrollX = -1;
            break;
          case 4:
            // The cursor is stepped back before the loop's increment, so prepareLevel runs again
            // on the following call.
            GameStateMachine.prepareLevel();
            GameScreen.fadeStep -= 1;
            break;
          case 5:
            GameController.leaveLevel();
            break;
          case 6:
            if (GameScreen.pauseFlag) {
              GameStateMachine.enterMainMenu();
              break;
            }
            GameScreen.instance.resumeGame();
            GameController.playSound(0);
            break;
          case 9:
            GameStateMachine.finishLevel();
            break;
          case 13:
          {
            GameStateMachine.copyAnimFrames();
            byte setId = GameScreen.tileDataB[60];
            if (GameScreen.spriteSets[setId] != null) {
              GameScreen.spriteSets[setId].applyFrame(0, 0, -1, -1, -1, 2);
              GameScreen.spriteSets[setId].finishLoad();
              GameScreen.spriteSets[(setId + 1)].finishLoad();
            }
            break;
          }
          case 14:
            // Picks the sound id for level mapWidth from frameIds and loads it now; action 16
            // plays it after the key press.
            GameScreen.volumeStep = GameScreen.frameIds[GameScreen.mapWidth];
            if (GameScreen.volumeStep > 0) {
              GameController.loadSound(GameScreen.volumeStep);
            }
            GameScreen.scrollY = 11;
            break;
          case 16:
            // Waits for input. The overlay is drawn once, then the cursor stays on this op
            // (stepped back before the increment) until pressedKeys holds bit 0x800 or 0x20.
            // keyToFlag gives those bits to key codes 53 and -8. Result bit 2 is set on every call
            // of this action.
            if (GameScreen.fadeActive) {
              GameScreen.needsRedraw = true;
              GameScreen.fadeOut = true;
              GameController.renderOverlay(GameScreen.spriteGraphics);
            }
            GameScreen.fadeActive = false;
            if ((GameScreen.pressedKeys & 0x820) == 0) {
              GameScreen.fadeStep -= 1;
            } else {
              GameStateMachine.resetCounters(1);
              if (GameScreen.volumeStep > 0) {
                GameController.playSound(GameScreen.volumeStep);
              }
            }
            result |= 2;
            break;
          case 18:
            GameStateMachine.loadLevel(GameScreen.mapWidth);
            if (GameScreen.mapOffsetX == 4)
              GameScreen.cameraTarget.attrs[13] = GameScreen.cameraTarget.attrs[19];
            break;
          case 19:
            GameScreen.loadAppProperties();
            break;
          case 20:
            GameScreen.flagBytesA[0] = 0;
            GameController.resetNewGame();
            GameScreen.confirmOpen = true;
            GameScreen.dataReady = true;
            GameController.saveLevelState();
            break;
          default:
            break;
          }
          break;
        }
        case 30:
          try {
            // A failed load leaves logoImage as it was.
            GameScreen.logoImage = Image.createImage("/m2");
          }
          catch (Exception logoError) {
          }
          break;
        default:
          break;
        }
        // Each op advances the cursor by one; ops that must repeat step it back first.
        GameScreen.fadeStep += 1;
      }

      // A change of gameState during the step closes the resource file, so the next state starts
      // with no file open.
      if (prevState != GameScreen.gameState) {
        GameScreen.scrollX = -1;
        GameController.closeResourceFile();
        GameController.sleepBriefly();
      }

      // Restores the parent script and moves past the op 14 that launched the sub-script.
      if (didJump) {
        GameScreen.fadeStep = (savedStep + 1);
        GameScreen.activeScript = savedScript;
      }
    }
    return result;
  }

  public static int absInt(int x) {
    return x < 0 ? -x : x;
  }

  /**
   * Reads scratchBytes at index lastKey2, then moves the index down by one, wrapping from 0 to 9,
   * so the ten entries are read as a descending ring. Index 0 reads entry 0 and leaves the index
   * at 9.
   */
  static int popQueuedKey() {
    int result = GameScreen.scratchBytes[GameScreen.lastKey2] & 0xFF;
    if (GameScreen.lastKey2 > 0)
      GameScreen.lastKey2 -= 1;
    else {
      GameScreen.lastKey2 = 9;
    }
    return result;
  }

  /**
   * pageShorts[i] holds the cumulative end offset of each string in pageBytes[i]. String j starts
   * where string j - 1 ends, and string 0 starts at 0; ends {5, 12} give string 1 a start of 5.
   * Only pages 0 to 29 exist, and a missing page or a bad index gives -1.
   */
  static int getFrameCount(int i, int j)
  {
    if ((i < 0) || (i >= 30)) {
      return -1;
    }
    if ((GameScreen.pageBytes[i] == null) || (GameScreen.pageShorts[i] == null)) {
      return -1;
    }
    if ((j < 0) || (j >= GameScreen.pageShorts[i].length)) {
      return -1;
    }
    if (j == 0)
    {
      return 0;
    }
    return GameScreen.pageShorts[i][(j - 1)] & 0xFFFF;
  }
  /**
   * With k set to the start from getFrameCount, the result is the string's length: ends {5, 12}, j
   * 1 and k 5 give 7.
   */
  static int getFrameOffset(int i, int j, int k)
  {
    if ((i < 0) || (i >= 30)) {
      return -1;
    }
    if ((GameScreen.pageBytes[i] == null) || (GameScreen.pageShorts[i] == null)) {
      return -1;
    }
    if ((j < 0) || (j >= GameScreen.pageShorts[i].length)) {
      return -1;
    }
    if (k < 0)
    {
      return -1;
    }
    return (GameScreen.pageShorts[i][j] & 0xFFFF) - k;
  }
  /**
   * Measures string ku of page kt into lines and pages, then returns the height of page maxY.
   * Layout state lives in GameScreen and is reset only when the string changes, so repeated calls
   * reuse lines already measured. textAlignMode is the page being filled, and layout continues
   * from it only while maxY has not been passed.
   */
  public static int layoutTextLines(GraphicsUtils[] font, GraphicsUtils cm, int kt, int ku, int imgIdx, int maxX0, int maxY0, int maxY) {
    if ((kt != GameScreen.textMode) || (ku != GameScreen.textSpacing)) {
      GameScreen.textAlignMode = 0;
      GameScreen.lineIndex = 0;
      GameScreen.textMode = kt;
      GameScreen.textSpacing = ku;
      GameScreen.textSpriteA = ((byte)imgIdx);
      GameScreen.lineSpacing = font[imgIdx].lineHeight;
      GameScreen.textSpriteB = 0;
      GameScreen.textSpriteC = 0;
    }
    if (maxY >= GameScreen.textAlignMode)
    {
      int st = getFrameCount(kt, ku);
      int p = getFrameOffset(kt, ku, st);
      int st2 = 0;
      int p2;
      if (GameScreen.textAlignMode == 0) {
        st2 = st;
        p2 = p;
      }
      else {
        // Resumes just after the end of the line recorded as the current page's start. The length
        // is shortened so the text still ends at st + p.
        st2 = GameScreen.lineEnds[GameScreen.paragraphStarts[GameScreen.textAlignMode]] + 1;
        p2 = st + p - st2;
      }
      layoutTextBytes(font, cm, GameScreen.pageBytes[kt], st2, p2, maxX0, maxY0, maxY);
    }
    return GameScreen.paragraphHeights[maxY];
  }
  // Breaks the text into lines and pages; % starts an inline command (n number, i icon, f font, p palette, j page break).
  static int layoutTextBytes(GraphicsUtils[] font, GraphicsUtils cm, byte[] page, int st, int p, int maxX0, int maxY0, int maxY) {
    // Walks the bytes from st to st + p, adding each glyph's width to lineWidths[lineIndex]. A
    // line breaks at a newline, an escaped \n, the end of the text, or the last space once the
    // width passes maxX0. Lines are grouped into pages of at most maxY0 pixels, and page records
    // in the paragraph arrays are indexed by textAlignMode. Returns early once the page after maxY
    // has begun.
    int i = st;
    int end = st + p;

    // Word-wrap snapshot: the position, width, line font and argument index at the last space,
    // restored when a later glyph makes the line too wide.
    int lastSpacePosition = 0;
    int lastSpaceLineWidth = 0;
    byte lastSpaceLineSprite = 0;
    byte lastSpaceLineCharSprite = 0;
    // lsid, lcid and lspid hold the font, palette and argument index at the start of the current
    // line, so a page that begins with this line can record the state it starts in.
    byte lsid = GameScreen.textSpriteA;
    byte lcid = GameScreen.textSpriteB;
    byte lspid = GameScreen.textSpriteC;

    boolean addLine = false;
    boolean isFirst = false;
    int lineHeight = getLineHeight(font[GameScreen.textSpriteA]);

    if (GameScreen.lineIndex == 0) {
      GameScreen.lineWidths[0] = 0;
      GameScreen.paragraphEnds[0] = 0;
      GameScreen.paragraphStarts[0] = 0;
      GameScreen.paragraphColors[0] = lsid;
      GameScreen.paragraphFonts[0] = 0;
      GameScreen.lineSprites[0] = lsid;
      GameScreen.paragraphAnchors[0] = lcid;
      isFirst = true;
    }

    while (i < end) {
      int c = readUtf8Char(page, i);
      if (c > 32) {
        int d2;
        if (c == 37) {
          i++;
          int cmd = 0xFF & page[i];
          d2 = -1;
          // Digits right after % form a count d2, which is -1 when there are none; %3n reserves
          // the width of three '0' glyphs before the command letter is read.
          while ((cmd >= 48) && (cmd <= 57)) {
            if (d2 < 0) {
              d2 = 0;
            }
            d2 *= 10;
            d2 += cmd - 48;
            i++;
            cmd = 0xFF & page[i];
          }
          for (int dd = 0; dd < d2; dd++) {
            int dc = GraphicsUtils.charMap[48] & 0xFF;
            int di = font[GameScreen.textSpriteA].frameModules[dc] & 0xFF;
            // Width of one glyph: its module width minus its own advance entry plus
            // glyphAdvance[0]. glyphAdvance[0] serves as the gap after every glyph, and one gap is
            // taken off again when the line closes.
            GameScreen.lineWidths[GameScreen.lineIndex] += getCharWidth(font[GameScreen.textSpriteA], di) - font[GameScreen.textSpriteA].glyphAdvance[dc] + font[GameScreen.textSpriteA].glyphAdvance[0];
          }
          // %n (110) consumes the next number argument from charIndices. Without a digit count,
          // its real digit count is measured with encodeNumberDigits. textSpriteC moves to the
          // next argument either way.
          if ((0xFF & page[i]) == 110) {
            if (d2 == -1) {
              int k3 = encodeNumberDigits(GameScreen.charIndices[GameScreen.textSpriteC], 10, -1);
              for (int dd = 0; dd < k3; dd++) {
                int dc = GraphicsUtils.charMap[GameScreen.charSprites[dd]] & 0xFF;
                int di = font[GameScreen.textSpriteA].frameModules[dc] & 0xFF;
                GameScreen.lineWidths[GameScreen.lineIndex] += getCharWidth(font[GameScreen.textSpriteA], di) - font[GameScreen.textSpriteA].glyphAdvance[dc] + font[GameScreen.textSpriteA].glyphAdvance[0];
              }
            }
            GameScreen.textSpriteC = ((byte)(GameScreen.textSpriteC + 1));
          } else if ((0xFF & page[i]) == 105) {
            int dc;
            // %i (105) inserts an icon from cm. Trailing digits give its frame; otherwise the next
            // argument does. Its width is the frame box's width plus the glyph gap, and a frame
            // index beyond cm's frames adds nothing.
            if ((i + 1 < end) && (page[(i + 1)] != 10) && (page[(i + 1)] >= 48) && (page[(i + 1)] <= 57)) {
              i++;
              dc = page[i] - 48;
              while ((i + 1 < end) && (page[(i + 1)] != 10) && (page[(i + 1)] >= 48) && (page[(i + 1)] <= 57)) {
                i++;
                dc *= 10;
                dc += page[i] - 48;
              }
            } else {
              dc = GameScreen.charIndices[GameScreen.textSpriteC];
              GameScreen.textSpriteC = ((byte)(GameScreen.textSpriteC + 1));
            }
            if ((cm != null) && (dc < cm.frameModuleCount.length)) {
              int[] box = getTextLineRect(cm, dc);
              GameScreen.lineWidths[GameScreen.lineIndex] += box[2] - box[0] + font[GameScreen.textSpriteA].glyphAdvance[0];
            }
          } else if ((0xFF & page[i]) == 102) {
            // %f (102) switches to font dc for the rest of the text and resets the palette. The
            // line's recorded font becomes the taller of the old and new fonts, so the line height
            // covers both.
            i++;
            int dc = page[i] - 48;
            while ((i + 1 < end) && (page[(i + 1)] != 10) && (page[(i + 1)] >= 48) && (page[(i + 1)] <= 57)) {
              i++;
              dc *= 10;
              dc += page[i] - 48;
            }
            if (dc < font.length) {
              lineHeight = getLineHeight(font[dc]);
              if (lineHeight > getLineHeight(font[GameScreen.lineSprites[GameScreen.lineIndex]])) {
                GameScreen.lineSprites[GameScreen.lineIndex] = ((byte)dc);
              }
              GameScreen.textSpriteA = ((byte)dc);
              GameScreen.textSpriteB = 0;
            }
          } else if ((0xFF & page[i]) == 112) {
            i++;
            // %p (112) selects palette dc when the current font has that many frames.
            int dc = page[i] - 48;
            while ((i + 1 < end) && (page[(i + 1)] != 10) && (page[(i + 1)] >= 48) && (page[(i + 1)] <= 57)) {
              i++;
              dc *= 10;
              dc += page[i] - 48;
            }
            if (dc < font[GameScreen.textSpriteA].frameCount) {
              GameScreen.textSpriteB = ((byte)dc);
            }
          } else if ((0xFF & page[i]) == 106) {
            // %j (106) forces a page break: the line ends here, its width and state roll back to
            // the last-space snapshot, and the page height is closed with this line before a new
            // page starts.
            i++;
            GameScreen.lineEnds[GameScreen.lineIndex] = i;
            GameScreen.lineWidths[GameScreen.lineIndex] = lastSpaceLineWidth;
            GameScreen.lineSprites[GameScreen.lineIndex] = lastSpaceLineSprite;
            GameScreen.textSpriteC = lastSpaceLineCharSprite;

            GameScreen.lineWidths[GameScreen.lineIndex] -= font[GameScreen.textSpriteA].glyphAdvance[0];

            if (isFirst) {
              GameScreen.paragraphHeights[GameScreen.textAlignMode] = (font[GameScreen.lineSprites[GameScreen.lineIndex]].glyphInfo[0] & 0xFF);
            } else {
              GameScreen.paragraphHeights[GameScreen.textAlignMode] += GameScreen.lineSpacing + (font[GameScreen.lineSprites[GameScreen.lineIndex]].glyphInfo[0] & 0xFF);
            }

            GameController.growPageBuffer();

            GameScreen.paragraphEnds[GameScreen.textAlignMode] = (GameScreen.lineEnds[GameScreen.lineIndex] + 1);
            GameScreen.paragraphStarts[GameScreen.textAlignMode] = (GameScreen.lineIndex + 1);
            GameScreen.paragraphFonts[GameScreen.textAlignMode] = GameScreen.textSpriteC;
            GameScreen.paragraphColors[GameScreen.textAlignMode] = GameScreen.textSpriteA;
            GameScreen.paragraphAnchors[GameScreen.textAlignMode] = GameScreen.textSpriteB;

            isFirst = true;

            if (i < end - 1) {
              GameController.growCarryBuffer();
              GameScreen.lineWidths[GameScreen.lineIndex] = 0;
              GameScreen.lineSprites[GameScreen.lineIndex] = GameScreen.textSpriteA;

              lastSpacePosition = 0;
            }
            if (maxY < GameScreen.textAlignMode) {
              return i;
            }
            lsid = GameScreen.textSpriteA;
            lcid = GameScreen.textSpriteB;
            lspid = GameScreen.textSpriteC;
          } else if ((0xFF & page[i]) == 37) {
            // %% measures a literal percent glyph.
            int dc = GraphicsUtils.charMap[37] & 0xFF;
            int di = font[GameScreen.textSpriteA].frameModules[dc] & 0xFF;
            GameScreen.lineWidths[GameScreen.lineIndex] += getCharWidth(font[GameScreen.textSpriteA], di) - font[GameScreen.textSpriteA].glyphAdvance[dc] + font[GameScreen.textSpriteA].glyphAdvance[0];
          }
        }
        else if ((c == 92) && ((0xFF & page[(i + 1)]) == 110)) {
          // A backslash followed by n breaks the line; after any other backslash, the next byte is
          // skipped without being measured.
          i++;
          GameScreen.lineEnds[GameScreen.lineIndex] = i;
          addLine = true;
        } else if (c == 92) {
          i++;
        }
        else {
          // charMap translates the byte into a glyph index for the current font.
          c = GraphicsUtils.charMap[c] & 0xFF;
          int di = font[GameScreen.textSpriteA].frameModules[c] & 0xFF;
          GameScreen.lineWidths[GameScreen.lineIndex] += getCharWidth(font[GameScreen.textSpriteA], di) - font[GameScreen.textSpriteA].glyphAdvance[c] + font[GameScreen.textSpriteA].glyphAdvance[0];
        }
        // An overflow rewinds only when a space has been seen on this line, so a single word wider
        // than maxX0 stays on its line.
        if ((GameScreen.lineWidths[GameScreen.lineIndex] > maxX0) && (lastSpacePosition > 0)) {
          GameScreen.lineEnds[GameScreen.lineIndex] = lastSpacePosition;
          GameScreen.lineWidths[GameScreen.lineIndex] = lastSpaceLineWidth;
          GameScreen.lineSprites[GameScreen.lineIndex] = lastSpaceLineSprite;
          GameScreen.textSpriteC = lastSpaceLineCharSprite;

          i = lastSpacePosition;
          addLine = true;
        }
      }
      else if (c == 32)
      {
        // A space is measured as module 0's width plus the gap.
        lastSpacePosition = i;
        lastSpaceLineWidth = GameScreen.lineWidths[GameScreen.lineIndex];
        lastSpaceLineSprite = GameScreen.lineSprites[GameScreen.lineIndex];
        lastSpaceLineCharSprite = GameScreen.textSpriteC;
        GameScreen.lineWidths[GameScreen.lineIndex] += getCharWidth(font[GameScreen.textSpriteA], 0) + font[GameScreen.textSpriteA].glyphAdvance[0];
      } else if (c == 10) {
        GameScreen.lineEnds[GameScreen.lineIndex] = i;
        addLine = true;
      }

      // isMultiByteChar returns 1 for a two-byte UTF-8 lead byte, so i + nbytes is the last byte
      // of the current character and the loop end moves i past both bytes.
      int nbytes = isMultiByteChar(page, i);
      // The last character of the text closes the final line even without a newline.
      if (i + nbytes == end - 1) {
        GameScreen.lineEnds[GameScreen.lineIndex] = end;
        addLine = true;
      }

      if (addLine) {
        GameScreen.lineWidths[GameScreen.lineIndex] -= font[GameScreen.textSpriteA].glyphAdvance[0];
        if (isFirst) {
          GameScreen.paragraphHeights[GameScreen.textAlignMode] = lineHeight;
          GameScreen.paragraphWidths[GameScreen.textAlignMode] = GameScreen.lineWidths[GameScreen.lineIndex];
          isFirst = false;
        } else {
          // Each further line adds lineSpacing plus its own height. If the page would exceed
          // maxY0, the addition is undone and the line starts a new page, whose height and width
          // are this line's and whose font, palette and argument state come from the line-start
          // snapshot.
          int h = GameScreen.lineSpacing + lineHeight;
          GameScreen.paragraphHeights[GameScreen.textAlignMode] += h;
          if (GameScreen.paragraphHeights[GameScreen.textAlignMode] > maxY0)
          {
            GameScreen.paragraphHeights[GameScreen.textAlignMode] -= h;

            GameController.growPageBuffer();

            GameScreen.paragraphEnds[GameScreen.textAlignMode] = (GameScreen.lineEnds[(GameScreen.lineIndex - 1)] + 1);
            GameScreen.paragraphStarts[GameScreen.textAlignMode] = GameScreen.lineIndex;
            GameScreen.paragraphHeights[GameScreen.textAlignMode] = lineHeight;
            GameScreen.paragraphWidths[GameScreen.textAlignMode] = GameScreen.lineWidths[GameScreen.lineIndex];
            GameScreen.paragraphFonts[GameScreen.textAlignMode] = lspid;
            GameScreen.paragraphColors[GameScreen.textAlignMode] = lsid;
            GameScreen.paragraphAnchors[GameScreen.textAlignMode] = lcid;
          }
          else if (GameScreen.lineWidths[GameScreen.lineIndex] > GameScreen.paragraphWidths[GameScreen.textAlignMode]) {
            GameScreen.paragraphWidths[GameScreen.textAlignMode] = GameScreen.lineWidths[GameScreen.lineIndex];
          }

        }

        // A new line record is opened only while text remains.
        if (i + nbytes < end - 1) {
          GameController.growCarryBuffer();
          GameScreen.lineWidths[GameScreen.lineIndex] = 0;
          GameScreen.lineSprites[GameScreen.lineIndex] = GameScreen.textSpriteA;

          lastSpacePosition = 0;
        }

        // Stops once the page after maxY has started, so only the text that is needed gets laid
        // out; the next call resumes from the recorded page start.
        if (maxY < GameScreen.textAlignMode) {
          return i;
        }
        lsid = GameScreen.textSpriteA;
        lcid = GameScreen.textSpriteB;
        lspid = GameScreen.textSpriteC;
        addLine = false;
      }
      i += nbytes;
      i++;
    }

    // Closes the last page at the end of the text.
    GameController.growPageBuffer();
    GameScreen.paragraphEnds[GameScreen.textAlignMode] = end;
    GameScreen.paragraphStarts[GameScreen.textAlignMode] = (GameScreen.lineIndex + 1);

    return st + p;
  }
  static int getCharWidth(GraphicsUtils cm, int di) {
    return cm.glyphWidth[di] & 0xFF;
  }

  static int getLineHeight(GraphicsUtils cm) {
    return cm.glyphInfo[0] & 0xFF;
  }
  /**
   * Writes the digits of number, most significant first, into GameScreen.charSprites, using
   * hexDigits as the digit table. A negative nDigits counts the digits, with 0 counted as one
   * digit; a larger fixed count pads with leading hexDigits[0]. For 305 in radix 10 the digits are
   * hexDigits[3], [0] and [5].
   */
  static int encodeNumberDigits(int number, int radix, int nDigits)
  {
    if (nDigits < 0) {
      int d1 = number;
      nDigits = 0;
      while (d1 >= 1) {
        d1 /= radix;
        nDigits += 1;
      }
      if (number == 0) {
        nDigits = 1;
      }
    }
    int d2 = nDigits;
    while (d2 != 0) {
      GameScreen.charSprites[(d2 - 1)] = GameScreen.hexDigits[(number % radix)];
      d2--;
      number /= radix;
    }
    return nDigits;
  }

  /**
   * A lead byte 110xxxxx combines its low five bits with the next byte's low six bits: 0xC3 0xA9
   * gives (3 << 6) | 0x29 = 233. Any other byte is returned unsigned as one character.
   */
  static int readUtf8Char(byte[] page, int i)
  {
    if ((page[i] & 0xE0) == 192) {
      return (page[i] & 0x1F) << 6 | page[(i + 1)] & 0x3F;
    }
    return page[i] & 0xFF;
  }

  static int isMultiByteChar(byte[] z, int k)
  {
    if ((z[k] & 0xE0) == 192) {
      return 1;
    }
    return 0;
  }

  /**
   * Same state reset as layoutTextLines, but drawFlags bit 1 forces the reset even for the same
   * string. Drawing and paging are left to GameScreen.drawTextWrapped, given the string's start
   * and length.
   */
  static int drawLayout(Graphics g, GraphicsUtils[] font, GraphicsUtils cm, int kt, int ku, int imgIdx, int ref, int anchor, int sx, int sy, int maxX0, int maxY0, int pageIndex, int drawFlags)
  {
    if ((kt != GameScreen.textMode) || (ku != GameScreen.textSpacing) || ((drawFlags & 1) != 0)) {
      GameScreen.textAlignMode = 0;
      GameScreen.lineIndex = 0;
      GameScreen.textMode = kt;
      GameScreen.textSpacing = ku;
      GameScreen.textSpriteA = ((byte)imgIdx);
      GameScreen.lineSpacing = font[imgIdx].lineHeight;
      GameScreen.textSpriteB = 0;
      GameScreen.textSpriteC = 0;
    }

    int st = getFrameCount(kt, ku);
    int p = getFrameOffset(kt, ku, st);

    return GameScreen.drawTextWrapped(g, font, cm, GameScreen.pageBytes[kt], st, p, ref, anchor, sx, sy, maxX0, maxY0, pageIndex, drawFlags);
  }

  /**
   * Columns are counted from playerObject's x when it exists, else from 0. Points left of the
   * origin are scaled by 16384, divided and shifted back so the result rounds down: an offset of
   * -1 gives -1, -24 gives -1 and -25 gives -2, where plain division would give 0 for -1. The
   * scaling stays exact while the offset's magnitude is below 131072.
   */
  static int pixelToCol(int x1) {
    int startX = 0;
    if (GameScreen.playerObject != null) {
      startX = GameScreen.playerObject.view.getPosX();
    }
    if (x1 >= startX) {
      return (x1 - startX) / 24;
    }
    return (x1 - startX << 14) / 24 >> 14;
  }

  static int pixelToRow(int y1)
  {
    int startY = 0;
    if (GameScreen.playerObject != null) {
      startY = GameScreen.playerObject.view.getPosY();
    }
    if (y1 >= startY) {
      return (y1 - startY) / 24;
    }
    return (y1 - startY << 14) / 24 >> 14;
  }

  /**
   * Inverse of pixelToCol: the left edge of column col, for example 48 for column 2 with origin 0.
   */
  static int colToPixel(int col)
  {
    int startX = 0;
    if (GameScreen.playerObject != null) {
      startX = GameScreen.playerObject.view.getPosX();
    }
    return startX + col * 24;
  }

  static int rowToPixel(int row)
  {
    int startY = 0;
    if (GameScreen.playerObject != null) {
      startY = GameScreen.playerObject.view.getPosY();
    }
    return startY + row * 24;
  }

  /**
   * lastTimes entries of -1 are free. The first free entry is claimed by stamping it with
   * lastFrameTime; -1 is returned when all are taken.
   */
  static int getTimerSlot()
  {
    int i = 0;
    while (i < GameScreen.lastTimes.length) {
      if (GameScreen.lastTimes[i] == -1L) {
        GameScreen.lastTimes[i] = GameScreen.lastFrameTime;
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * A paused timer stores its elapsed time negated, so negating it back gives the elapsed value. A
   * running timer gives lastFrameTime minus its start stamp, and an inactive one gives 0.
   */
  static int getTimerElapsed(int i)
  {
    int result = 0;
    if (isTimerActive(i)) {
      if (isTimerPaused(i)) {
        result = -(int)GameScreen.lastTimes[i];
      }
      else {
        result = (int)(GameScreen.lastFrameTime - GameScreen.lastTimes[i]);
      }
    }
    return result;
  }

  /**
   * Returns buf_ptr + 2 so writes can be chained; readShortLE reads the same byte order.
   */
  static int writeShortLE(byte[] buf, int buf_ptr, short data)
  {
    buf[buf_ptr] = ((byte)(data & 0xFF));
    buf_ptr++;
    buf[buf_ptr] = ((byte)(data >>> 8 & 0xFF));
    buf_ptr++;
    return buf_ptr;
  }

  /**
   * Bytes 0x78 0x56 0x34 0x12 give 0x12345678.
   */
  static int readIntLE(byte[] buf, int buf_ptr)
  {
    int data = buf[buf_ptr] & 0xFF;
    data |= (buf[(buf_ptr + 1)] & 0xFF) << 8;
    data |= (buf[(buf_ptr + 2)] & 0xFF) << 16;
    data |= (buf[(buf_ptr + 3)] & 0xFF) << 24;
    return data;
  }

  /**
   * Linear congruential step on seedTime, with int overflow giving the wrap modulo 2^32. The top
   * 16 bits are returned, so results range from 0 to 65535.
   */
  static int nextRandom()
  {
    GameScreen.seedTime = 1664525 * GameScreen.seedTime + 1013904223;
    return GameScreen.seedTime >>> 16;
  }

  static int absValue(int v) { return v > 0 ? v : -v; }

  /**
   * The squares overflow int once either difference exceeds 46340.
   */
  static int distanceSquared(int fx, int fy, int tx, int ty)
  {
    int dx = fx - tx;
    int dy = fy - ty;
    return dx * dx + dy * dy;
  }

  // Fixed-point square root by eight Newton iterations.
  static int sqrtFixed(int c, boolean alt)
  {
    // Input and output carry 16 fractional bits: 65536 returns 65536. With alt set, the input is
    // shifted up by 16 and the result down by 2, so an integer input gives a root with 14
    // fractional bits; 4 gives 32768 (2 << 14).
    int x = c;
    if (alt) {
      x <<= 16;
    }
    // The first guess is (x + 1.0) / 2 in this format. Each of the eight passes computes r = (r +
    // x / r) / 2, dividing in 64 bits so x << 32 does not overflow.
    int r = x + 65536 >> 1;
    int v = 8;
    do
    {
      r = (int)(r + (((long)x << 32) / r >> 16) >> 1);
      v--; } while (v != 0);

    if (alt) {
      r >>= 2;
    }
    return r;
  }

  /**
   * Evaluates 102943 minus sqrt(1 - x) times a cubic polynomial in x, all with 16 fractional bits,
   * for |x| up to 1.0 (65536). The sign of a negative input is removed first and restored on the
   * result. alt applies the same shift up by 16 and down by 2 as sqrtFixed.
   */
  private static int sinFixed(int p, boolean alt) {
    int x = p;
    if (alt)
    {
      x <<= 16;
    }

    int v;
    if (x < 0)
    {
      v = 1;
      x = -x;
    } else {
      v = 0;
    }
    int y = (int)(102943L - (sqrtFixed(65536 - x, false) * ((x * ((x * ((x * -1228L >> 16) + 4866L) >> 16) - 13900L) >> 16) + 102939L) >> 16));
    if (alt) {
      y >>= 2;
    }
    if (v != 0) return -y;
    return y;
  }

  /**
   * p has 14 fractional bits and is clamped to ±100.0 (1638400 = 100 << 14). q = p << 2 moves it
   * to 16 fractional bits, v is sqrt(1 + q²), and sinFixed gets q / v, which lies inside (-1, 1).
   * The result is shifted back to 14 fractional bits.
   */
  private static int atanFixed(int p)
  {
    if (p > 1638400)
    {
      p = 1638400;
    } else if (p < -1638400)
    {
      p = -1638400;
    }
    int q = p << 2;
    int v = sqrtFixed((int)(65536L + ((long)q * q >> 16)), false);
    int y2 = sinFixed((int)(((long)q << 32) / v >> 16), false);
    return y2 >> 2;
  }

  /**
   * Fills GameScreen.layoutBox with the tile's corner box at its pixel position. It uses an
   * animation frame when frameTimer and sequenceId are nonnegative, otherwise the still frame
   * frameCursor when that is nonnegative. The shared array is returned; when neither case applies,
   * it still holds the previous call's values.
   */
  static int[] drawSprite(AnimatedTile layer)
  {
    if (layer.map == null)
      return null;
    int x = layer.posX;
    int y = layer.posY;
    x = AnimatedTile.fixedToX(x);
    y = AnimatedTile.fixedToY(y);
    if ((layer.frameTimer >= 0) && (layer.sequenceId >= 0))
      layer.map.fillFrameCorners(GameScreen.layoutBox, layer.sequenceId, 0, x, y, layer.anchor);
    else if (layer.frameCursor >= 0) {
      layer.map.fillSpriteCorners(GameScreen.layoutBox, layer.frameCursor, x, y, layer.anchor);
    }

    return GameScreen.layoutBox;
  }

  static int getSpriteImageIndex(AnimatedTile layer)
  {
    return GameScreen.getSpriteValue(layer, layer.frameCursor);
  }

  static int[] getSpriteFrameRect(AnimatedTile layer, int frameId)
  {
    return GameScreen.getSpriteData(layer, frameId, true);
  }

  static int[] getTextLineRect(GraphicsUtils sheet, int frameId)
  {
    return GameScreen.getSpriteBox(sheet, frameId, 0, 0, 0);
  }

  /**
   * layerOffsets[imageIndex] is the image's first entry in layerLoaded, and the entry layer steps
   * after it is returned.
   */
  static int getLayerValue(GraphicsUtils sheet, int imageIndex, int layer) {
    return sheet.layerLoaded[(sheet.layerOffsets[imageIndex] + layer)];
  }

  /**
   * Only sinTable entries 0 to 180 are read. Negative angles wrap into 0..359, and angles above
   * 180 read the entry mirrored about 180: -30 reads 30, 200 reads 160 and 270 reads 90.
   */
  static int sinLookup(int degree)
  {
    degree %= 360;
    if (degree < 0)
      degree += 360;
    if (degree <= 180) {
      return GameScreen.sinTable[degree];
    }
    return GameScreen.sinTable[(360 - degree)];
  }

  /**
   * Reads the entry for 90 - degree: 0 reads entry 90, and 120 reads -30, which wraps to entry 30.
   */
  static int cosLookup(int degree)
  {
    return sinLookup(90 - degree);
  }

  /**
   * Returns an angle with 14 fractional bits. A vertical vector gives 90 << 14 (1474560) when dy
   * >= 0 and 270 << 14 (4423680) otherwise. Other vectors use atanFixed of dy/dx times 57, then
   * add 180 << 14 (2949120) or 360 << 14 (5898240) by quadrant.
   */
  static int atan2Fixed(int dx0, int dy0)
  {
    int result = 0;
    if (dx0 == 0)
    {
      if (dy0 >= 0)
        result = 1474560;
      else {
        result = 4423680;
      }
    }
    else {
      int r = (dy0 << 14) / dx0;
      int r2 = atanFixed(r);
      result = r2 * 57;
      // A nonnegative value with dx or dy negative gets 180 added. A negative value gets 180 when
      // dx is negative, and 360 when dy is the negative one.
      if (result >= 0) {
        if ((dx0 < 0) || (dy0 < 0)) {
          result += 2949120;
        }
      }
      else if (dx0 < 0) {
        result += 2949120;
      }
      else {
        result += 5898240;
      }
    }return result;
  }

  static int getOppositeDirection(int dir)
  {
    int dir2 = 0;
    if (dir == 258)
      dir2 = 16388;
    else if (dir == 16388)
      dir2 = 258;
    else if (dir == 1032)
      dir2 = 4112;
    else if (dir == 4112) {
      dir2 = 1032;
    }
    return dir2;
  }

  /**
   * Maps direction bits to the index planPathStep uses: down 1, left 2, right 3, and up or any
   * other value 0.
   */
  static int directionToIndex(int dir)
  {
    int i = 0;
    if (dir == 16388)
      i = 1;
    else if (dir == 1032)
      i = 2;
    else if (dir == 4112) {
      i = 3;
    }
    return i;
  }

  /**
   * Turns a collision code into a single flag bit; code 0 and any code not listed give 1.
   */
  private static byte tileCodeToFlags(int i)
  {
    switch (i) {
    case 0:
      return 1;
    case 12:
      return 2;
    case 4:
      return 4;
    case 6:
      return 8;
    case 10:
      return 16;
    case 8:
      return 32;
    case 14:
      return 64;
    }

    return 1;
  }
  /**
   * Chunks of the open resource file lie back to back, and stageScores holds their cumulative
   * offsets, so chunk i has length stageScores[i + 1] - stageScores[i]. Offsets {0, 10, 25} give
   * chunk 1 a length of 15. stageTimer is the chunk the stream currently sits at. Returns null for
   * an out-of-range index, an empty chunk, or a chunk before stageTimer.
   */
  static byte[] readResourceChunk(int i)
  {
    byte[] z = null;

    if ((i < 0) || (i >= GameScreen.stageFrame - 1)) {
      return null;
    }

    int dataLength = GameScreen.stageScores[(i + 1)] - GameScreen.stageScores[i];

    if (dataLength == 0)
    {
      return null;
    }
    try
    {
      if (i < GameScreen.stageTimer) {
        return null;
      }

      // Skips the chunks between the stream position and the requested chunk, then records that
      // the stream now sits at chunk i + 1.
      int toSkip = GameScreen.stageScores[i] - GameScreen.stageScores[GameScreen.stageTimer];

      if (toSkip > 0)
        GameScreen.resourceStream.skip(toSkip);
      z = new byte[dataLength];
      GameScreen.resourceStream.read(z);
      GameScreen.stageTimer = (i + 1);

      // With resourceOpen set, the chunk is decompressed and the result replaces it; outputBuffer
      // is cleared so the buffer is not kept referenced.
      if (GameScreen.resourceOpen)
      {
        GameCanvas.decompressPayload(z);

        z = GameCanvas.outputBuffer;
        GameCanvas.outputBuffer = null;
      }
    }
    catch (Exception ignored)
    {
    }

    return z;
  }

  /**
   * Reads record id from record store "a", creating the store if it is missing. Any failure yields
   * null, and the store is closed whenever it was opened.
   */
  static byte[] readRecordStore(int id)
  {
    byte[] z = null;
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore("a", true);
      z = rs.getRecord(id);
    }
    catch (Exception ignored)
    {
    }
    finally {
      if (rs != null)
        try {
          rs.closeRecordStore();
        }
        catch (Exception ignored)
        {
        }
    }
    return z;
  }

  /**
   * data[0] and data[1] give the width and height as unsigned bytes. meta holds tile bytes row by
   * row, copied into a one-layer grid indexed [0][x][y]; with w 3, cell (1, 2) reads meta[2 * 3 +
   * 1] = meta[7].
   */
  private static byte[][][] buildTileGrid(byte[] meta, byte[] data)
  {
    int w = 0xFF & data[0];
    int h = 0xFF & data[1];
    byte[][][] grid = new byte[1][w][h];
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        byte v = readByteValue(meta, y * w + x);
        grid[0][x][y] = v;
      }
    }
    return grid;
  }

  private static byte readByteValue(byte[] page, int i)
  {
    return page[i];
  }

  /**
   * Returns a sheet whose frames have image layers. The sheet is created if null, and its data is
   * loaded from chunk j when not yet loaded; with needLoad set, file levelNames[i] is opened and
   * closed around that read. Each frame without a cached image or alpha layer is built with
   * applyFrame.
   */
  static GraphicsUtils prepareImageSlot(GraphicsUtils sheet, int i, int j, int alphaMode, boolean needLoad)
  {
    if (sheet == null)
    {
      sheet = new GraphicsUtils();
    }if (sheet.layerLoaded == null) {
      if (needLoad) {
        GameController.loadResourceFile(new StringBuffer().append("/").append(GameScreen.levelNames[i]).toString());
      }
      if (sheet.layerLoaded == null) {
        sheet.loadData(readResourceChunk(j), 0);
      }
      if (needLoad) {
        GameController.closeResourceFile();
      }
    }
    // Only file index 2 keeps the caller's alphaMode; every other file forces 2.
    if (i != 2) {
      alphaMode = 2;
    }
    for (int k = 0; k < sheet.frameCount; k++) {
      if (!hasImageLayer(sheet, k))
      {
        sheet.applyFrame(k, 0, -1, -1, -1, alphaMode);
      }
    }
    return sheet;
  }

  static boolean isPaused()
  {
    return GameScreen.inputReady;
  }

  /**
   * i is a key bit mask (bits 1–19). True when one of those keys was released within timeoutMs of
   * lastPressTime. Always false while inputLockFrames is nonzero or none of the keys was pressed.
   */
  static boolean isTimerExpired(int i, int timeoutMs)
  {
    int j = 0;
    int k = 0;
    long l = 0;
    boolean flag = false;
    if (GameScreen.inputLockFrames != 0)
    {
      return flag;
    }
    l = System.currentTimeMillis();
    if ((GameScreen.lastPressedKeys == 0) || ((GameScreen.lastPressedKeys & i) == 0))
    {
      return flag;
    }
    j = 1;
    // Tests key bits 1 to 19 in order and stops at the first set bit whose key was released within
    // the timeout. A set bit whose key was not released leaves flag false, and the scan continues.
    while ((j < 20) && (!flag))
    {
      k = 1 << j;
      if ((i & k) != 0) {
        flag = (GameCanvas.wasReleased(j)) && (l - GameScreen.lastPressTime <= timeoutMs);
      }

      j++;
    }
    return flag;
  }
  /**
   * Steps a paged dialogue through sceneIndex. State 0 waits, when dialogY bit 0x10 is set, for
   * timer focusIndex to pass 300 ms; state 1 reveals and turns pages on key presses; state 2 means
   * finished. Returns true once finished or when disabled, after clearing focusObject and
   * resetting counters.
   */
  private static boolean updateMenuState(boolean disabled)
  {
    boolean clearKeys = false;
    GameStateMachine.updateTargetPanel();
    switch (GameScreen.sceneIndex)
    {
    case 0:
      if ((GameScreen.dialogY & 0x10) != 0) {
        if (tryTimerExpire(GameScreen.focusIndex, 300))
        {
          GameController.markTimerCleared(GameScreen.focusIndex);
          GameScreen.focusIndex = -1;

          GameScreen.sceneIndex = 1;
        }
      }
      else {
        GameScreen.sceneIndex = 1;
      }
      break;
    case 1:
      // A press of bit 0x800 or 0x20 first reveals the current page. Once a page has been shown
      // for at least 5 frames, the next press moves to the next page, or ends the dialogue on the
      // last page.
      if ((GameScreen.pressedKeys & 0x820) != 0)
      {
        if (GameScreen.pageShown)
        {
          if (GameScreen.shownFrames >= 5) {
            GameScreen.shownFrames = 0;

            if (!GameScreen.lastPage)
            {
              GameScreen.selectedIndex += 1;

              GameScreen.pageShown = false;
            }
            else
            {
              GameScreen.sceneIndex = 2;
              GameScreen.selectedIndex = 0;
              GameScreen.pageShown = false;
              GameScreen.dialogueEnded = true;
            }
          }
        }
        else
        {
          GameScreen.pageShown = true;
          GameController.markTimerActive(GameScreen.focusIndex);
        }
      }
      if (GameScreen.pageShown) {
        GameScreen.particles[3].updateFrame();

        GameScreen.shownFrames += 1;
      }
      break;
    case 2:
      clearKeys = true;
    }

    if ((clearKeys) || (disabled)) {
      GameScreen.focusObject = null;
      GameScreen.pausedByPhone = false;
      GameStateMachine.resetCounters(1);
    }

    return (clearKeys) || (disabled);
  }

  /**
   * For each of three stats with an amount left in counters3, adds the rate countersB times the
   * frame time to cameraTarget through GameLogic.addStat, and subtracts the absolute amount from
   * what remains. Rate 2 at 50 ms adds 100 and lowers 250 to 150. A stat stops when addStat
   * reports done or its remainder falls below zero. Returns true as soon as any stat stops in this
   * call, or at once when canInteract fails.
   */
  private static boolean updateRecoveryTimers()
  {
    boolean clearKeys = false;
    if (canInteract()) {
      for (int i = 0; i < 3; i++) {
        if (GameScreen.counters3[i] > 0) {
          GameScreen.ammo = (GameScreen.countersB[i] * getFrameTime());
          boolean done = GameLogic.addStat(GameScreen.cameraTarget, i, GameScreen.ammo);
          if (done) {
            clearKeys = true;
            GameScreen.counters3[i] = 0;
            GameScreen.countersB[i] = 0;
          } else {
            GameScreen.counters3[i] -= absValue(GameScreen.ammo);
            if (GameScreen.counters3[i] < 0) {
              GameScreen.counters3[i] = 0;
              clearKeys = true;
              GameScreen.countersB[i] = 0;
            }
          }
        }
      }
    }
    else {
      clearKeys = true;
    }

    return clearKeys;
  }

  /**
   * Grows xpA by 5 per call up to 180 when optHint is set and 42 otherwise, returning true on the
   * call that reaches the limit. Starting from 0, that is the 9th call for 42 (45 clamped) and the
   * 36th call for 180.
   */
  static boolean stepOpeningAnimation()
  {
    int limit = GameScreen.optHint ? 180 : 42;
    GameScreen.xpA += 5;
    if (GameScreen.xpA >= limit) {
      GameScreen.xpA = limit;
      return true;
    }
    return false;
  }

  /**
   * Shrinks xpA by 5 per call; at 0 it clears optAudio and returns true.
   */
  private static boolean stepClosingAnimation()
  {
    GameScreen.xpA -= 5;
    if (GameScreen.xpA <= 0) {
      GameScreen.xpA = 0;
      GameScreen.optAudio = false;
      return true;
    }
    return false;
  }

  /**
   * Winds comboB, an angle with 14 fractional bits, by speed * frameDelta each call. speed is 491
   * by default, 1638 while disabled with a bit of 0x4004 held, and -1638 with a bit of 0x102 held.
   * With frameDelta 50, the default takes 24550 off per call.
   */
  public static boolean updateVerticalSpeed(boolean disabled) {
    boolean clearKeys = false;

    int speed = 491;
    if ((disabled) && ((GameScreen.heldKeys & 0x4004) != 0)) {
      speed = 1638;
    } else if ((disabled) && ((GameScreen.heldKeys & 0x102) != 0)) {
      speed = -1638;
    }
    GameScreen.comboB = ((int)(GameScreen.comboB - speed * GameScreen.frameDelta));
    // Dropping below comboC wraps comboB to 360 << 14 (5898240) and reports a full turn; going
    // above 360 << 14 while speed is negative wraps it to comboC instead.
    if (GameScreen.comboB < GameScreen.comboC) {
      GameScreen.comboB = 5898240;

      clearKeys = true;
    }
    else if ((GameScreen.comboB > 5898240) && (speed < 0)) {
      GameScreen.comboB = GameScreen.comboC;
    }

    return clearKeys;
  }

  /**
   * Moves the probe point to the side of the box that the direction faces, offset by checkX or
   * checkY, and reports whether that cell has bit 0x200. For up the probe is checkY above by; for
   * right it is bx + bw - checkX - 1. Probes outside the grid are not blocked.
   */
  static boolean isBlockedInDirection(int bx, int by, int dir, int bw, int checkX, int bh, int checkY)
  {
    switch (dir) {
    case 258:
      by -= checkY;
      break;
    case 1032:
      bx -= checkX;
      break;
    case 16388:
      by += bh - checkY - 1;
      break;
    case 4112:
      bx += bw - checkX - 1;
      break;
    }
    int c = pixelToCol(bx);
    int r = pixelToRow(by);
    if ((c < 0) || (c >= getGridColumns()) || (r < 0) || (r >= getGridRows()))
    {
      return false;
    }
    if ((GameScreen.levelTiles[c][r] & 0x200) != 0) {
      return true;
    }
    return false;
  }
  /**
   * Point-based grid tests go through here: the point becomes a cell measured from playerObject's
   * origin and is tested with isCellBlocked.
   */
  static boolean isCellFlaggedGlobal(int alignX, int alignY, int flagBits) {
    boolean result = isCellBlocked(pixelToCol(alignX), pixelToRow(alignY), flagBits);
    GameStateMachine.markSpriteFlagsDone();
    return result;
  }

  // Walks the segment in 12 pixel steps and reports whether any point hits a flagged cell.
  static boolean hasClearLine(int alignX1, int alignY1, int alignX2, int alignY2, int flagBits) {
    boolean result = false;
    int w = alignX2 - alignX1;
    int h = alignY2 - alignY1;
    int absW = absValue(w);
    int absH = absValue(h);
    int y1 = 0;
    // When both spans are under 12 pixels, the result is no hit and nothing is sampled.
    if ((absW < 12) && (absH < 12))
    {
      return false;
    }

    // The longer axis is stepped 12 pixels at a time, after ordering the end points so it
    // increases. The other coordinate comes from the line through the end points in integer
    // arithmetic, and the scan stops at the first flagged point.
    if (((absW < absH) && (absH != 0)) || (absW == 0)) {
      if (h < 0) {
        alignX1 = alignX2;
        w = -w;

        int a1 = alignY1;
        alignY1 = alignY2;
        alignY2 = a1;
        h = -h;
      }
      if (w != 0) {
        y1 = alignY1 - h * alignX1 / w;
      }
      int i = alignX1;
      int j = alignY1;
      while ((j <= alignY2) && (!result)) {
        if (w != 0) {
          i = (j - y1) * w / h;
        }
        result = isCellFlaggedGlobal(i, j, flagBits);
        j += 12;
      }
    } else {
      if (w < 0) {
        int a0 = alignX1;
        alignX1 = alignX2;
        alignX2 = a0;
        w = -w;

        alignY1 = alignY2;
        h = -h;
      }
      // y1 is the line's y at x = 0. A segment from (0, 0) to (48, 24) gives y1 0 and samples (0,
      // 0), (12, 6), (24, 12), (36, 18) and (48, 24).
      y1 = alignY1 - h * alignX1 / w;
      int i = alignX1;
      while ((i <= alignX2) && (!result)) {
        result = isCellFlaggedGlobal(i, h * i / w + y1, flagBits);
        i += 12;
      }
    }
    return result;
  }

  private static boolean isCellBlocked(int col, int row, int flagBits)
  {
    // flagBytesA[3] == 2 makes every cell open, whatever its flags.
    if (GameScreen.flagBytesA[3] == 2) {
      return false;
    }
    if ((col < GameScreen.levelTiles.length) && (col >= 0) && (row < GameScreen.levelTiles[col].length) && (row >= 0))
    {
      if ((GameScreen.levelTiles[col][row] & flagBits) != 0) {
        return true;
      }
      return false;
    }

    // Cells outside the grid block only while there is no playerObject.
    if (GameScreen.playerObject == null) {
      return true;
    }

    return false;
  }

  /**
   * Unlike isCellBlocked, ignores the flagBytesA[3] switch and treats every cell outside the grid
   * as clear.
   */
  static boolean isCellFlagSet(int c, int r, int flag)
  {
    if ((c < GameScreen.levelTiles.length) && (c >= 0) && (r < GameScreen.levelTiles[c].length) && (r >= 0))
    {
      if ((GameScreen.levelTiles[c][r] & flag) != 0) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Uses plain division without playerObject's origin. Java division truncates toward zero, so
   * coordinates from -23 to -1 give cell 0 and count as inside.
   */
  static boolean isInsideGrid(short[][] image, int alignX, int alignY) {
    boolean inside = false;
    int col = alignX / 24;
    int row = alignY / 24;
    inside = (col < image.length) && (col >= 0) && (row < image[col].length) && (row >= 0);

    return inside;
  }
  /**
   * Both forms scan through GameScreen.scanRowHit and differ only in its last argument.
   */
  private static boolean hasObstacleRect(int bx, int by, int bw, int bh, int dir, int flagMask) {
	  return GameScreen.scanRowHit(bx, by, bw, bh, dir, flagMask, false);
  } 
  private static boolean hasObstacleRectStrict(int bx, int by, int bw, int bh, int dir, int flagMask) {
	  return GameScreen.scanRowHit(bx, by, bw, bh, dir, flagMask, true);
  }

  /**
   * Checks the row just below the entity's box (by + bh, after the box offset) against flagMask
   * without bit 0x100. A strict hit blocks, and no ordinary hit allows the move. Otherwise, for
   * each bottom corner whose cell below is clear, a side strip running to the nearby cell boundary
   * is scanned leftward (1032) or rightward (4112), and a hit there blocks.
   */
  static boolean canMoveSprite(Entity level, int bx, int by, int bw, int bh, int flagMask)
  {
    int _bx = level.view.getPosX();
    int _by = level.view.getPosY();
    int fm = flagMask & ~0x100;

    boolean a = hasObstacleRectStrict(_bx - bx, _by - by + bh, bw, 0, 16388, fm);
    if (a) return false;

    boolean b = hasObstacleRect(_bx - bx, _by - by + bh, bw, 0, 16388, fm);
    if (!b) return true;

    boolean c = isCellFlaggedGlobal(_bx - bx, _by - by + bh, fm);
    if (!c) {
      boolean d = hasObstacleRect(_bx - bx, _by - by, bh, snapToGridX(24 + (_bx - bx) - 1, _by - by + bh) - 24 - (_bx - bx), 1032, fm);
      if (d) return false;
    }
    boolean e = isCellFlaggedGlobal(_bx - bx + bw - 1, _by - by + bh, fm);
    if (!e) {
      boolean f = hasObstacleRect(_bx - bx + bw, _by - by, bh, 24 - (_bx - bx + bw - (snapToGridX(_bx - bx + bw - 24, _by - by + bh) + 24)) - 1, 4112, fm);
      if (f) return false;
    }

    return true;
  }

  /**
   * Samples every 24 pixels from the top-left corner and always includes the last column and row
   * (x1 - 1 and y1 - 1); width 50 samples x offsets 0, 24, 48 and 49. Stops at the first flagged
   * sample.
   */
  static boolean anyCellInRect(int bx, int by, int bw, int bh, int flagBits) {
    boolean result = false;

    int x0 = bx;
    int y0 = by;
    int x1 = bx + bw;
    int y1 = by + bh;
    for (int j = y0; (j < y1) && (!result); ) {
      for (int i = x0; (i < x1) && (!result); ) {
        result = isCellFlaggedGlobal(i, j, flagBits);
        if ((i + 24 < x1) || (i >= x1 - 1)) {
          i += 24;
        }
        else {
          i = x1 - 1;
        }
      }
      if ((j + 24 < y1) || (j >= y1 - 1)) {
        j += 24;
      }
      else {
        j = y1 - 1;
      }
    }

    return result;
  }
  /**
   * Samples at offsets 0, 23, 47, 71 and so on along each axis while below the far edge, the same
   * pattern computeEdge uses.
   */
  static boolean anyCellInRectInner(int bx, int by, int bw, int bh, int flagMask)
  {
    boolean result = false;

    int x0 = bx;
    int y0 = by;

    int x1 = bx + bw;
    int y1 = by + bh;
    int j = y0;

    while ((j < y1) && (!result)) {
      for (int i = x0; (i < x1) && (!result); ) {
        result = isCellFlaggedGlobal(i, j, flagMask);
        if (i == x0)
          i += 23;
        else {
          i += 24;
        }
      }
      if (j == y0)
        j += 23;
      else {
        j += 24;
      }
    }
    return result;
  }

  /**
   * hitRects is a flat array of [x, y, w, h] groups, with right and bottom edges exclusive. A null
   * array hits nothing.
   */
  static boolean hitsAnyBox(int _dX2, int _dY2) {
    boolean j = false;
    if (GameScreen.hitRects == null)
    {
      return j;
    }
    // The first containing box ends the search.
    for (int i = 0; i < GameScreen.hitRects.length; ) {
      short x1 = GameScreen.hitRects[(i + 0)];
      short y1 = GameScreen.hitRects[(i + 1)];
      int x2 = x1 + GameScreen.hitRects[(i + 2)];
      int y2 = y1 + GameScreen.hitRects[(i + 3)];
      if (pointInRect(x1, y1, x2, y2, _dX2, _dY2))
      {
        j = true;

        return j; }
      i += 4;
    }

    return j;
  }
  /**
   * Reads field 4 of six-int record n in soundParams; only the value 1 counts as set, and setFlag
   * writes that value.
   */
  static boolean isTableFlagSet(int n)
  {
    int i = GameScreen.soundParams[(n * 6 + 4)];
    if (1 == i) {
      return true;
    }
    return false;
  }

  static void setFlag(int n)
  {
    GameScreen.soundParams[(n * 6 + 4)] = 1;
  }

  /**
   * The level pack (m12, README "Level chunk") holds levels 0 and 1. 99 means there is no next
   * level.
   */
  static final int levelCount = 2;

  /**
   * mapWidth is the current level index, and a next level exists only while it is below
   * levelCount: level 0 gives 1 and level 1 gives 99.
   */
  static int getNextLevel()
  {
    if (GameScreen.mapWidth + 1 < levelCount) {
      return GameScreen.mapWidth + 1;
    }
    return 99;
  }

  static boolean isFinalStage()
  {
    return getNextLevel() == 99;
  }

  static boolean checkObjectiveCompleted(int sprType, int objIndex) {
    switch (objIndex)
    {
    case 0:
      return allObjectivesDone(sprType);
    }
    return false;
  }

  /**
   * True only when every type-29 drop tagged with sprType is at its maximum level and each of the
   * audioBlob[sprType] rockets listed in soundData[sprType] is transforming.
   */
  private static boolean allObjectivesDone(int sprType) {
    int spr = findSpriteByType(sprType, 0);
    while (spr > -1) {
      if (!GameLogic.isAtMaxLevel(GameScreen.dropList[spr])) {
        return false;
      }
      spr = findSpriteByType(sprType, spr + 1);
    }

    for (int i = 0; i < GameScreen.audioBlob[sprType]; i++) {
      if (!GameLogic.isTransforming(GameScreen.rocketList[GameScreen.soundData[sprType][i]])) {
        return false;
      }
    }
    return true;
  }

  static boolean isDoor(Entity entity) {
    if (((entity.type == 15) || (entity.type == 1)) && (entity.attrs[8] == 1))
    {
      return true;
    }
    if (entity.type == 61)
    {
      return true;
    }

    return false;
  }

  /**
   * True when the block has no waiting opcode (170 or above). The walk counts down the block's op
   * count and stops at the first such opcode; ops 110, 120, 171 stop at 171 with one op left and
   * give false.
   */
  static boolean checkBranchAlive(int branch)
  {
    int p = GameScreen.timerTable[branch];
    int i = GameScreen.rawBytesB[branch];
    int z = GameScreen.rawBytesA[(p + 0)] & 0xFF;
    while ((i > 0) && (z < 170)) {
      i--;
      if (i > 0) {
        p += 2 + (GameScreen.rawBytesA[(p + 1)] << 1);
        z = GameScreen.rawBytesA[(p + 0)] & 0xFF;
      }
    }
    return i <= 0;
  }

  static boolean isSlotActive(int i)
  {
    return GameScreen.setActionFlag(i, true);
  }

  /**
   * Points the script cursor at block iq (ringsToFree is the block number, freeSlot its first op
   * in rawBytesA, ringCursor the ops left), then runs its immediate ops.
   */
  static boolean runScriptBlock(int iq)
  {
    GameScreen.ringsToFree = iq;
    GameScreen.freeSlot = GameScreen.timerTable[iq];
    GameScreen.ringCursor = GameScreen.rawBytesB[iq];

    return executeScriptOps();
  }

  // Runs immediate script opcodes (below 170) until a waiting opcode is reached or the block ends.
  private static boolean executeScriptOps()
  {
    // Op arguments are little-endian shorts that start two bytes after the opcode.
    int z = GameScreen.rawBytesA[(GameScreen.freeSlot + 0)] & 0xFF;
    int p = GameScreen.freeSlot + 2;
    boolean flag = false;
    boolean flag1 = false;
    // flag3 holds during fast-forward (pendingAction) or in gameState 2. Ops guarded by it skip
    // their visible effects, and finished blocks keep their slot.
    boolean flag3 = (GameScreen.pendingAction) || (GameScreen.gameState == 2);
    while ((GameScreen.ringCursor > 0) && (z < 170)) {
      switch (z) {
      case 110:
        GameController.scriptSetArea(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4), readShortLE(GameScreen.rawBytesA, p + 6));
        break;
      case 111:
        GameController.scriptSetObjectValue(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 112:
        GameController.scriptSetObjectParam(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 113:
        GameController.scriptShowObject(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 114:
        GameController.scriptHideObject(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 115:
        GameController.scriptMoveObject(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 116:
        GameController.scriptPlaceObject(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 118:
        GameController.scriptSpawnObject(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4), readShortLE(GameScreen.rawBytesA, p + 6), readShortLE(GameScreen.rawBytesA, p + 8), readShortLE(GameScreen.rawBytesA, p + 10), readShortLE(GameScreen.rawBytesA, p + 12), readShortLE(GameScreen.rawBytesA, p + 16) == 1);
        break;
      case 119:
        GameController.showEffectAt(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 121:
        // 121 and 122 are conditional jumps. When tryReleaseOrScript takes the branch, it has
        // already moved the cursor to the target block; the true flag skips the usual decrement
        // and advance, so the target's first op is read next.
        flag = tryReleaseOrScript(1, readShortLE(GameScreen.rawBytesA, p + 12), readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4), readShortLE(GameScreen.rawBytesA, p + 6), readShortLE(GameScreen.rawBytesA, p + 8));
        break;
      case 122:
        flag = tryReleaseOrScript(0, 0, readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4), readShortLE(GameScreen.rawBytesA, p + 6), readShortLE(GameScreen.rawBytesA, p + 8));
        break;
      case 123:
        GameController.scriptSetFlag(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 125:
        GameController.scriptSetObjectState(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 126:
        if (GameScreen.scriptTarget != null) {
          GameScreen.scriptTarget.attrs[8] = 0;
        }
        break;
      case 129:
        GameController.scriptLinkObjects(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 135:
        GameController.setLevelCount(0, readShortLE(GameScreen.rawBytesA, p + 0));
        break;
      case 136:
        GameController.setLevelEntry(0, readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4), readShortLE(GameScreen.rawBytesA, p + 6), readShortLE(GameScreen.rawBytesA, p + 8));
        break;
      case 137:
        GameController.renderOverlay(0);
        GameController.resetLevelSlots();
        break;
      case 138:
      {
        short temp0 = readShortLE(GameScreen.rawBytesA, p + 0);
        BattleController.updateKeyBit(temp0);
        // Only values 0, 2 and 6 pass: 0x7D has bits 0 and 2 to 6 set, and 0x38 removes bits 3 to
        // 5.
        if (((0x7D & 1 << temp0) != 0) && ((1 << temp0 & 0x38) == 0))
        {
          Entity.setTarget(GameScreen.cameraTarget, temp0, Entity.selectedTab);
        }
        break;
      }
      case 139:
        BattleController.releaseKey(readShortLE(GameScreen.rawBytesA, p + 0));
        break;
      case 140:
        // The amount is converted to 14 fractional bits. Entity.assignTo(6, cameraTarget) then
        // runs when stat 0 is at or below 0.
        GameLogic.addStat(GameScreen.cameraTarget, readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2) << 14);
        if (GameLogic.getStatByIndex(GameScreen.cameraTarget, 0) <= 0)
          Entity.assignTo(6, GameScreen.cameraTarget);
        break;
      case 141:
        GameScreen.fastMode = true;
        break;
      case 145:
        GameController.applyObjectAction(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 147:
      {
        short temp1;
        // A negative third argument selects setEffectLevel with the first two arguments; otherwise
        // the third and second go to triggerScreenEvent.
        if ((temp1 = readShortLE(GameScreen.rawBytesA, p + 4)) < 0) {
          GameController.setEffectLevel(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
          break;
        }
        GameController.triggerScreenEvent(temp1, readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      }
      case 149:
        Entity.assignTo(0, GameScreen.cameraTarget);
        if (readShortLE(GameScreen.rawBytesA, p + 2) == 0) {
          GameStateMachine.setFlag(readShortLE(GameScreen.rawBytesA, p + 0));
          GameController.finishLevel(!isFinalStage(), false);
        } else {
          GameScreen.playScene(12, true);
        }
        // Returns at once after finishing the level or playing scene 12, so the rest of the block
        // does not run.
        return true;
      case 151:
      {
        short temp2 = readShortLE(GameScreen.rawBytesA, p + 0);
        short temp3 = readShortLE(GameScreen.rawBytesA, p + 2);
        if (temp2 >= 0) {
          BattleController.setCount(GameScreen.floorList[temp2], temp3);
        }
        break;
      }
      case 152:
        Entity.assignTo(19, GameScreen.cameraTarget);
        break;
      case 153:
        Entity.assignTo(readShortLE(GameScreen.rawBytesA, p + 0), GameScreen.cameraTarget);
        break;
      case 156:
        GameStateMachine.setFxParam(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 157:
        if (!flag3) {
          BattleController.spawnWave(GameScreen.dropList[readShortLE(GameScreen.rawBytesA, p + 0)]);
        }
        break;
      case 158:
        BattleController.forceSpawn(GameScreen.dropList[readShortLE(GameScreen.rawBytesA, p + 0)]);
        break;
      case 161:
        GameController.applyObjectAction2(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        break;
      case 162:
        Entity.assignTo(6, GameScreen.cameraTarget);
        break;
      default:
        break;
      }

      // After an ordinary op, one fewer op remains. At the block's end, when freeCount is
      // nonnegative, the slot is released outside fast-forward and popQueuedKeyAction is called.
      // Otherwise the cursor moves to the next op; op 120 instead calls pushAction and jumps to
      // the block named by its first argument.
      if (!flag) {
        GameScreen.ringCursor -= 1;
        // opcode 120 jumps to another script block
        int temp6 = z != 120 ? 0 : 1;
        if ((GameScreen.ringCursor <= 0) && (temp6 == 0)) {
          if (GameScreen.freeCount >= 0)
          {
            if (!flag3) {
              GameController.releaseObjectSlot(GameScreen.ringsToFree);
            }
            GameController.popQueuedKeyAction();
          }
        }
        else {
          if (GameScreen.ringCursor > 0) {
            GameScreen.freeSlot += 2 + (GameScreen.rawBytesA[(GameScreen.freeSlot + 1)] << 1);
          }
          if (temp6 != 0) {
            GameController.pushAction();
            short target = readShortLE(GameScreen.rawBytesA, p + 0);
            GameScreen.ringsToFree = target;
            GameScreen.freeSlot = GameScreen.timerTable[target];
            GameScreen.ringCursor = GameScreen.rawBytesB[target];
          }
        }
      }

      // Reads the next op only while ops remain; with none left, the loop ends.
      flag = false;
      if (GameScreen.ringCursor > 0) {
        z = GameScreen.rawBytesA[(GameScreen.freeSlot + 0)] & 0xFF;
        p = GameScreen.freeSlot + 2;
      }
    }

    // The loop stopped on a waiting opcode. Its start-up action runs once here and sub-state 1 is
    // set; executeOneOp then polls the same op until it completes.
    if (GameScreen.ringCursor > 0)
    {
      switch (z) {
      case 170:
      {
        short temp5 = readShortLE(GameScreen.rawBytesA, p + 6);
        // A fourth argument of 1 passes 0; any other value passes -1.
        int temp4 = temp5 == 1 ? 0 : -1;
        GameController.setObjectStateFlag(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4), temp4);
        break;
      }
      case 171:
        if (!flag3)
        {
          short temp8 = readShortLE(GameScreen.rawBytesA, p + 18);

          GameScreen.soundEnabled = false;
          // The argument at p + 18 decides whether a dialogue is set up; executeOneOp completes
          // the op at once when that argument is 0.
          if (temp8 == 1)
          {
            short temp9 = readShortLE(GameScreen.rawBytesA, p + 0);
            int temp10;
            if ((temp10 = readShortLE(GameScreen.rawBytesA, p + 2)) < 0) {
              temp10 = GameScreen.scriptTarget.attrs[3];
            }
            int temp11 = readShortLE(GameScreen.rawBytesA, p + 4);
            short temp13 = readShortLE(GameScreen.rawBytesA, p + 8);

            GameStateMachine.setCameraMode(temp11, readShortLE(GameScreen.rawBytesA, p + 12));

            if (temp11 < 0)
              temp11 = GameScreen.scriptTarget.attrs[4];
            GameScreen.focusLocked = readShortLE(GameScreen.rawBytesA, p + 10) == 1;
            GameStateMachine.chooseFocus(GameScreen.spriteSetsAlt, 0, 0, temp9, temp10, null, temp11, temp13);

            GameScreen.soundEnabled = true;
          }
        }
        break;
      case 173:
        GameController.showEffectAt(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 174:
        if (!flag3) {
          GameStateMachine.setSubStateParams(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2));
        }
        break;
      case 176:
        GameStateMachine.setCameraMode2(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2), readShortLE(GameScreen.rawBytesA, p + 4));
        break;
      case 180:
        if (!flag3) {
          GameController.toggleLoopPlayback();
        }
        break;
      case 184:
        GameController.pushSceneHistory(GameScreen.cameraTarget, flag3, readShortLE(GameScreen.rawBytesA, p + 0));
        break;
      default:
        break;
      }
      GameStateMachine.setSubState(1);
    }
    else
    {
      // With no ops left, the block is finished: its slot is released outside fast-forward,
      // sub-state 0 is set and true is returned. A ringCountTotal of 1 also resets the level.
      if (!flag3) {
        GameController.releaseObjectSlot(GameScreen.ringsToFree);
      }
      GameStateMachine.setSubState(0);
      flag1 = true;

      GameScreen.ringActive = false;
      if (GameScreen.ringCountTotal == 1) {
        GameStateMachine.resetLevel();
      }
    }
    return flag1;
  }

  /**
   * Fast-forward requires xpA > 0, the 'P' key consumed, and optVibe. It polls ops with
   * pendingAction set, so guarded ops finish at once, until op 177 or 183 has run or the script
   * ends.
   */
  static boolean tryDoAction() {
    boolean flag1 = false;
    if ((GameScreen.xpA > 0) && (DeviceCanvas.isCharInSet('P', true)) && (GameScreen.optVibe)) {
      GameScreen.pendingAction = true;
      int z;
      do {
        // z is read before the op runs, so the loop ends right after op 177 or 183 has run, even
        // if executeOneOp has already moved the cursor.
        z = GameScreen.rawBytesA[(GameScreen.freeSlot + 0)] & 0xFF;

        flag1 = executeOneOp();
      }
      while ((z != 177) && (z != 183) && (!flag1));
      GameScreen.pendingAction = false;
      return flag1;
    }
    return flag1;
  }
  /**
   * Polls the waiting op at freeSlot once. flag2 is true when the wait is over: 170 when the named
   * entity is gone or its view has finished, 173 when effectState is 1 or 4, 176 and 177 when
   * their animation completes, and ops without a case at once. A completed op is consumed and the
   * immediate ops after it run through executeScriptOps. Returns true when the script has ended.
   */
  static boolean executeOneOp()
  {
    int z = 0;
    boolean flag1 = false;
    boolean flag2 = false;
    // With flag3 set, most waits count as already satisfied.
    boolean flag3 = (GameScreen.pendingAction) || (GameScreen.gameState == 2);

    z = GameScreen.rawBytesA[(GameScreen.freeSlot + 0)] & 0xFF;
    int p = GameScreen.freeSlot + 2;

    switch (z) {
    case 170:
      flag2 = (flag3) || (tryAttackResult(readShortLE(GameScreen.rawBytesA, p + 0), readShortLE(GameScreen.rawBytesA, p + 2)));
      break;
    case 171:
      // Matches executeScriptOps, which sets up the dialogue only when this argument is 1.
      if (readShortLE(GameScreen.rawBytesA, p + 18) == 0) {
        flag2 = true;

        break;
      }
      flag2 = updateMenuState(flag3);
      break;
    case 173:
      if (flag3) {
        GameStateMachine.updatePlayer();
      }
      flag2 = (GameScreen.effectState == 1) || (GameScreen.effectState == 4);
      break;
    case 174:
      flag2 = (flag3) || (updateRecoveryTimers());
      break;
    case 176:
      flag2 = stepOpeningAnimation();
      break;
    case 177:
      flag2 = stepClosingAnimation();
      break;
    case 180:
      flag2 = (flag3) || (tryReleaseItem(readShortLE(GameScreen.rawBytesA, p + 0)));
      break;
    case 184:
      flag2 = (flag3) || (updateMovingSprite(GameScreen.cameraTarget));
      break;
    default:
      flag2 = true;
    }

    if (flag2) {
      GameScreen.ringCursor -= 1;
      // The block ends with this op. With freeCount nonnegative, a queued action is popped and the
      // following ops run; otherwise the script is over.
      if (GameScreen.ringCursor <= 0) {
        if (!flag3) {
          GameController.releaseObjectSlot(GameScreen.ringsToFree);
        }
        if (GameScreen.freeCount >= 0)
        {
          GameController.popQueuedKeyAction();
          flag1 = executeScriptOps();
        }
        else
        {
          GameStateMachine.setSubState(0);
          flag1 = true;

          GameScreen.ringActive = false;
        }
      } else {
        if (GameScreen.ringCursor > 0) {
          GameScreen.freeSlot += 2 + (GameScreen.rawBytesA[(GameScreen.freeSlot + 1)] << 1);
        }
        flag1 = executeScriptOps();
      }
    }

    if ((flag1) && (GameScreen.ringCountTotal == 1)) {
      GameStateMachine.resetLevel();
    }
    return flag1;
  }

  /**
   * Compares attrs[varIdx] of the entity from getObjectByKind(i, j) with condVal: condType 0 is
   * ==, 1 is !=, 2 is <, 3 is >, and anything else is false. jumpIfFalse 0 jumps on true and 1
   * jumps on false, moving the script cursor to block iq; a negative iq never jumps. Value 3,
   * condType 2, condVal 5 and jumpIfFalse 0 jump. Returns whether it jumped.
   */
  static boolean tryReleaseOrScript(int i, int j, int varIdx, int condType, int condVal, int jumpIfFalse, int iq)
  {
    int k1 = 0;
    boolean flag1 = false;

    Entity entity = GameScreen.getObjectByKind(i, j);
    int nVal = entity.attrs[varIdx];
    switch (condType)
    {
    case 0:
      k1 = nVal == condVal ? 1 : 0;

      break;
    case 1:
      k1 = nVal != condVal ? 1 : 0;

      break;
    case 2:
      k1 = nVal < condVal ? 1 : 0;

      break;
    case 3:
      k1 = nVal > condVal ? 1 : 0;
    }

    if ((iq >= 0) && (((jumpIfFalse == 0) && (k1 != 0)) || ((jumpIfFalse == 1) && (k1 == 0))))
    {
      GameScreen.ringsToFree = iq;
      GameScreen.freeSlot = GameScreen.timerTable[iq];
      GameScreen.ringCursor = GameScreen.rawBytesB[iq];

      flag1 = true;
    }
    return flag1;
  }

  private static boolean tryAttackResult(int i2, int l)
  {
    Entity e = GameScreen.getObjectByKind(i2, l);
    return (e == null) || (e.view.checkFinished());
  }
  /**
   * Done once timer waitTimer has run for i2 ms or is not active; the timer is then cleared and
   * waitTimer set to -1.
   */
  private static boolean tryReleaseItem(int i2) {
    boolean done;
    if (done = tryTimerExpire(GameScreen.waitTimer, i2))
    {
      GameController.markTimerCleared(GameScreen.waitTimer);
      GameScreen.waitTimer = -1;
    }
    return done;
  }
  /**
   * Follows path slot attrs[21], where -1 means none. When the entity's cell matches the current
   * target cell, the cursor advances; at the path's end the slot is released and attrs[21]
   * cleared. Otherwise the entity turns toward the entry four ahead and moves toward the current
   * target.
   */
  private static boolean updateMovingSprite(Entity level) {
    boolean done = false;
    int code = level.attrs[21];
    if (code >= 0) {
      int pathTargetX = getPathTargetX(code);
      int pathTargetY = getPathTargetY(code);
      pathTargetX /= 24;
      pathTargetY /= 24;
      int posX = level.view.getPosX();
      int posY = level.view.getPosY();
      if ((pathTargetX == posX / 24) && (pathTargetY == posY / 24)) {
        done = advanceAnimSlot(code);
        if (done) {
          GameController.releaseSlot(code);
          level.attrs[21] = -1;
        } else {
          int dir = computeDirectionFlags(posX, posY, code, 4);
          int oldFacing = Entity.facing;
          BattleController.setCurrentSkill(dir);
          if (oldFacing != Entity.facing) {
            BattleController.releaseSlotRange(level.view);
          }
        }
      }
      if (!done) {
        int vx = getPathTargetX(code) << 14;
        int vy = getPathTargetY(code) << 14;
        GameController.moveTowardPoint(level, vx, vy, 22, 23, 0);
      }
    } else {
      done = true;
    }
    if (!done) {
      int dt = (int)GameScreen.frameDelta;
      // Velocity in attrs[22] and attrs[23] is scaled by 225 * dt / 1000 and added to the
      // fixed-point position: a velocity of 100 at 40 ms adds 900.
      int dx = level.attrs[22] * 225 * dt / 1000;
      int dy = level.attrs[23] * 225 * dt / 1000;
      level.view.posX += dx;
      level.view.posY += dy;
    } else {
      Entity.assignTo(0, level);
    }
    return done;
  }

  static boolean canInteract()
  {
    if ((GameScreen.scriptTarget != null) && (GameScreen.ringActive) && (((GameScreen.scriptTarget.type == 1) && (GameScreen.scriptTarget.attrs[11] == 3)) || ((GameScreen.scriptTarget.type == 15) && (GameScreen.scriptTarget.attrs[9] == 3)))) {
      return false;
    }
    return true;
  }

  /**
   * Returns true and rewinds the cursor to 0 when it reaches the slot length; with length 3,
   * cursor 2 becomes 3, returns true and resets.
   */
  static boolean advanceAnimSlot(int i)
  {
    GameScreen.tempBytesD[i]++;
    if ((GameScreen.tempBytesD[i] & 0xFF) >= (GameScreen.tempBytesE[i] & 0xFF)) {
      GameScreen.tempBytesD[i] = 0;
      return true;
    }
    return false;
  }

  /**
   * Applies only to type 5; every other type returns true unchanged. The entity's raw fixed-point
   * position is saved first and passed to setObjectPos after the branch's calls.
   */
  static boolean handleSpriteCollision(int ringSet, Entity entity) {
    boolean col = true;
    if (entity.type != 5) {
      return true;
    }
    int xx = entity.view.posX;
    int yy = entity.view.posY;
    int distance = distanceSquared(GameScreen.cameraTarget.view.getPosX(), GameScreen.cameraTarget.view.getPosY(), entity.view.getPosX(), entity.view.getPosY());

    // Reaching the entity requires GameLogic.isFarFrom and a squared distance within the ring
    // radius plus 24 pixels.
    boolean isDestroy = (GameLogic.isFarFrom(entity, GameScreen.cameraTarget)) && (isWithinRange(ringSet, distance, 24));
    if (isDestroy) {
      if (entity.attrs[11] != -1) {
        GameController.setObjectParam(ringSet, entity, GameScreen.cameraTarget);
        GameController.setObjectDistance(ringSet, entity, distance);
      }
      else {
        GameController.setObjectParam(ringSet, entity, GameScreen.cameraTarget);
        if (entity.attrs[11] == -1) {
          boolean destroy = isWithinRange(ringSet, distance, 0);
          GameController.releaseSlot(entity.attrs[34]);
          entity.attrs[34] = -1;
          if (destroy) {
            GameController.setObjectAnim(entity, GameScreen.cameraTarget.view.posX, GameScreen.cameraTarget.view.posY, 1);
          }
        }
      }
    } else {
      // Out of reach: a slot held in attrs[11] is released and the entity pursues the camera
      // target. The result is false when attrs[34] then holds no slot.
      if (entity.attrs[11] != -1) {
        GameController.releaseObjectSlot(ringSet, entity.attrs[11], entity);
      }
      GameController.pursue(entity, GameScreen.cameraTarget.view.posX, GameScreen.cameraTarget.view.posY);
      if (entity.attrs[34] < 0)
        col = false;
    }
    GameController.setObjectPos(entity, xx, yy);
    GameController.setObjectTarget(entity, GameScreen.cameraTarget);
    GameController.setObjectMode(entity, 65536);
    return col;
  }

  private static boolean isWithinRange(int test, int d, int dd) {
    return isWithinRadius(test, d, dd);
  }

  static boolean isCellVisibleFor(Entity entity, int i, int j)
  {
    return checkSpriteFlag(entity, i, j);
  }

  /**
   * Compares squared distance d with the square of ringRadii[test][2] plus dd; radius 40 and dd 24
   * give a limit of 4096.
   */
  private static boolean isWithinRadius(int test, int d, int dd) {
    int r = GameScreen.ringRadii[test][2] + dd;
    if (d <= r * r) {
      return true;
    }
    return false;
  }

  /**
   * Both table bytes are read unsigned; true when ringFillB[i][j] plus attrs[3] does not exceed
   * ringFillA[i][j].
   */
  private static boolean checkSpriteFlag(Entity test, int i, int j) {
    if ((0xFF & GameScreen.ringFillB[i][j]) + test.attrs[3] <= (0xFF & GameScreen.ringFillA[i][j])) {
      return true;
    }
    return false;
  }

  static boolean isNotDisabled()
  {
    if (GameScreen.dataIndex == 1) {
      return true;
    }return false;
  }

  /**
   * A frame has an image layer when flag 2 is set with a cached image row, or flag 4 with a cached
   * alpha row; frames out of range never do.
   */
  private static boolean hasImageLayer(GraphicsUtils sheet, int i)
  {
    if ((i < sheet.frameCount) && (((((sheet.flags[i] & 0x2) != 0) && (sheet.imageCache != null) && (sheet.imageCache[i] != null)) || (((sheet.flags[i] & 0x4) != 0) && (sheet.alphaCache != null) && (sheet.alphaCache[i] != null)))))
    {
      return true;
    }

    return false;
  }

  /**
   * Acts only on menu 7 item 3 or menu 1 item 5. It flips soundMuted, stores 67 (unmuted) or 68
   * (muted) in compactedScript at that item, stops or restarts sound to match, and requests a
   * redraw. Returns whether it acted.
   */
  static boolean toggleSound()
  {
    if (((GameScreen.menuId == 7) && (GameScreen.menuIndex == 3)) || ((GameScreen.menuId == 1) && (GameScreen.menuIndex == 5))) {
      GameScreen.soundMuted = !GameScreen.soundMuted;
      GameScreen.compactedScript[GameScreen.menuIndex] = 67 + (GameScreen.soundMuted ? 1 : 0);

      if (GameScreen.compactedScript[GameScreen.menuIndex] == 68)
        GameController.stopSound(GameScreen.activePlayer);
      else {
        GameController.playSound(0);
      }
      GameStateMachine.requestRedraw();

      return true;
    }
    return false;
  }

  static boolean isInList()
  {
    int i = 0;
    while (i < GameScreen.specialIds.length) {
      if (GameScreen.menuId == GameScreen.specialIds[i]) {
        return true;
      }
      i++;
    }
    return false;
  }
  /**
   * Same reset as layoutTextLines, then draws through GameScreen.drawTextLines.
   */
  static boolean drawText(Graphics g, GraphicsUtils[] font, GraphicsUtils cm, int kt, int ku, int imgIdx, int ref, int anchor, int sx, int sy, int maxX0, int maxY0)
  {
    if ((kt != GameScreen.textMode) || (ku != GameScreen.textSpacing)) {
      GameScreen.textAlignMode = 0;
      GameScreen.lineIndex = 0;
      GameScreen.textMode = kt;
      GameScreen.textSpacing = ku;
      GameScreen.textSpriteA = ((byte)imgIdx);
      GameScreen.lineSpacing = font[imgIdx].lineHeight;
      GameScreen.textSpriteB = 0;
      GameScreen.textSpriteC = 0;
    }

    int st = getFrameCount(kt, ku);
    int p = getFrameOffset(kt, ku, st);

    return GameScreen.drawTextLines(g, font, cm, GameScreen.pageBytes[kt], st, p, ref, anchor, sx, sy, maxX0, maxY0);
  }

  /**
   * A timer is active when its index is in range and its stamp is not -1.
   */
  static boolean isTimerActive(int i)
  {
    if ((i >= 0) && (i < GameScreen.lastTimes.length) && (GameScreen.lastTimes[i] != -1L)) {
      return true;
    }
    return false;
  }

  /**
   * An inactive timer counts as expired. A running timer expires once lastFrameTime reaches start
   * + timeout and is then restamped, so repeated calls fire every timeout ms: start 1000 with
   * timeout 300 fires at 1300, then at 1600. Paused timers never expire.
   */
  static boolean tryTimerExpire(int i, int timeout)
  {
    if (!isTimerActive(i)) {
      return true;
    }
    if ((!isTimerPaused(i)) && (GameScreen.lastFrameTime >= GameScreen.lastTimes[i] + timeout)) {
      GameScreen.lastTimes[i] = GameScreen.lastFrameTime;
      return true;
    }
    return false;
  }

  /**
   * Paused timers hold their elapsed time negated, so any value below -2 marks one.
   */
  static boolean isTimerPaused(int i)
  {
    if ((isTimerActive(i)) && (GameScreen.lastTimes[i] < -2L)) {
      return true;
    }
    return false;
  }

  /**
   * Overlap test with inclusive edges, so boxes that only touch count: x 0 with width 10 and x 10
   * overlap.
   */
  static boolean isBlockedPoint(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
  {
    if ((y2 + h2 >= y1) && (y1 + h1 >= y2) && (x2 + w2 >= x1) && (x1 + w1 >= x2)) {
      return true;
    }
    return false;
  }

  /**
   * Despite the parameter names, tests overlap of two boxes given by their corners, with inclusive
   * edges, the same as rectContainsAlt.
   */
  static boolean rectContains(int rectX1, int rectY1, int rectX2, int rectY2, int otherX1, int otherY1, int otherX2, int otherY2)
  {
    if ((otherY2 >= rectY1) && (rectY2 >= otherY1) && (otherX2 >= rectX1) && (rectX2 >= otherX1))
    {
      return true;
    }
    return false;
  }

  /**
   * Half-open test: the left and top edges are inside and the right and bottom edges are not, so x
   * equal to rx1 is outside.
   */
  static boolean pointInRect(int rx, int ry, int rx1, int ry1, int ax, int ay)
  {
    if ((ay >= ry) && (ry1 > ay) && (ax >= rx) && (rx1 > ax)) {
      return true;
    }
    return false;
  }

  static boolean rectContainsAlt(int x1, int y1, int x2, int y2, int otherX1, int otherY1, int otherX2, int otherY2)
  {
    if ((otherY2 >= y1) && (y2 >= otherY1) && (otherX2 >= x1) && (x2 >= otherX1))
    {
      return true;
    }
    return false;
  }

  /**
   * Uses the camera position, which has 14 fractional bits, and a 480 by 360 view; a tile without
   * a map or frames is never on screen.
   */
  static boolean isSpriteOnScreen(AnimatedTile tile)
  {
    if ((tile == null) || (tile.map == null) || (tile.map.frameCount <= 0))
    {
      return false;
    }
    int[] box = tile.getCorners();
    return isBlockedPoint(box[0], box[1], box[2] - box[0], box[3] - box[1], GameScreen.cameraX >> 14, GameScreen.cameraY >> 14, 480, 360);
  }

  /**
   * Widens the view by 120 pixels on the left and right and 90 pixels above and below, giving 720
   * by 540.
   */
  static boolean isRectInView(int sx, int sy, int sw, int sh)
  {
    return isBlockedPoint(sx, sy, sw, sh, (GameScreen.cameraX >> 14) - 120, (GameScreen.cameraY >> 14) - 90, 720, 540);
  }

  /**
   * Copies the tile grid's shape. Each unsigned tile byte indexes data for a collision code, which
   * tileCodeToFlags turns into a flag; tile 255 becomes 2.
   */
  private static short[][] buildShortGrid(byte[][] meta, byte[] data)
  {
    short[][] grid = new short[meta.length][meta[0].length];
    for (int x = 0; x < meta.length; x++) {
      for (int y = 0; y < meta[x].length; y++) {
        int v = meta[x][y] & 0xFF;
        if (v != 255) {
          byte a = tileCodeToFlags(data[v]);
          grid[x][y] = ((short)a);
        } else {
          grid[x][y] = 2;
        }
      }
    }
    return grid;
  }

  /**
   * Little-endian signed 16-bit read: bytes 0x34 0x12 give 0x1234, and 0xFF 0xFF give -1.
   */
  static short readShortLE(byte[] buf, int p)
  {
    int a = buf[p] & 0xFF;
    int b = buf[(p + 1)] & 0xFF;
    return (short)(a | b << 8);
  }
  
}
