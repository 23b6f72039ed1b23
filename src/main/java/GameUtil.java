/*
 * Static helpers that the game loop calls for quick-time events, the timed HUD bar, a chase
 * sequence of a moving wave and wall, save data, sound control, simple drawing and full-screen
 * transitions. The class keeps no state of its own: every method reads and writes static fields on
 * Game, so results depend on the order in which the loop calls them. A quick-time event is armed
 * by startQuickTimeEvent. Each frame, handleQuickTimeInput resolves it from key input and
 * drawQuickTimeMeter paints it. Transitions advance one step per paintTransition call, counting
 * Game.transitionTimer down and setting Game.transitionType to -1 when done, while save data is a
 * 75-byte array with fixed offsets that loadSaveData and saveGameData map to Game fields.
 */
import javax.microedition.lcdui.Graphics;

public class GameUtil
{

    
    /**
     * Paints a white rectangle whose alpha fades over successive calls, driven by Game.flashTimer,
     * which startFlash sets to 17. frameJmp is used as the width and row stride and dur as the
     * height. Once the timer reaches 0 the call does nothing.
     */
    public static void paintFadingSprite(Graphics g, int x, int y, int frameJmp, int dur)
    {
        if(Game.flashTimer <= 0)
        {
            return;
        } else
        {
            // The timer drops by one per call, and by one more while still above 12, so the fade
            // is faster at first: from 17 it takes 15, 13, 12, 11 and then one step per call down
            // to 0.
            Game.flashTimer--;
            if(Game.flashTimer > 12)
            {
                Game.flashTimer--;
            }
            // Alpha is 255 times the remaining timer over 17, masked to one byte and moved into
            // the top byte. With the timer at 15 that is 225, giving 0xE1FFFFFF once the white RGB
            // bits are added.
            int color = (0xff & 255 * Game.flashTimer / 17) << 24;
            color += 0xffffff;
            // The buffer is sized from the first call's width times height and then kept, and
            // clearQuickTimeState drops it so the next flash allocates it again. Later calls only
            // refill it, so they rely on an area no larger than the one it was sized for.
            if(Game.flashBuffer == null)
            {
                Game.flashBuffer = new int[frameJmp * dur];
            }
            for(int i = 0; i < frameJmp * dur; i++)
            {
                Game.flashBuffer[i] = color;
            }

            RgbPainter.drawRGB(g, Game.flashBuffer, 0, frameJmp, x, y, frameJmp, dur, true);
            return;
        }
    }

    
    /**
     * Has an empty body, so calls to it do nothing.
     */
    public static void ignoreEvent(int dur, int taskID, int idleLen, int ignore)
    {
    }

    
    /**
     * Acts only when Config.hasForeground is set. It splits the packed argument and stores the id.
     * It then asks Game to place the object with the high half plus the other two arguments, and
     * keeps the registry entry for that id as the foreground object.
     */
    static void loadObjectFromPacked(int objectID, int dur, int idleLen, int ammount)
    {
        if(!Config.hasForeground)
        {
            return;
        } else
        {
            // low 16 bits: object id, high 16 bits: placement argument
            int x = ammount & 0xffff;
            // Example: 0x00030005 gives id 5 and placement argument 3. The mask after the shift
            // keeps a set sign bit from leaking into the argument.
            int y = (ammount >> 16) & 0xffff;
            Game.packedObjectId = x;
            Game.placePackedObject(y, dur, idleLen);
            Game.foregroundObject = ObjectRegistry.find(x);
            return;
        }
    }

    
    /**
     * Builds Game.collisionMap from layer 1's tiles, one byte per tile, only when
     * Config.collisionMapEnabled is set; otherwise any earlier map is left as it is.
     */
    public static void buildCollisionMap()
    {
        int w = ResourceManager.mapWidth(1);
        int h = ResourceManager.mapHeight(1);
        if(Config.collisionMapEnabled)
        {
            // The array has room for (h+1)*(w+1) entries, but entries are written with stride w,
            // so only the first w*h slots are filled and the rest stay 0.
            Game.collisionMap = new byte[(h + 1) * (w + 1)];
            int index = 0;
            for(int x = 0; x < w; x++)
            {
                for(int y = 0; y < h; y++)
                {
                    int tileVal = ResourceManager.getTile(1, x, y);
                    // Row-major index: with w = 20, tile (3, 2) lands at 2*20+3 = 43. The loop
                    // visits columns outer and rows inner, which does not change where each value
                    // lands.
                    index = (y * w) + x;
                    // A tile whose low byte is 255 counts as empty and stores 0; any other tile
                    // value indexes Game.tileCollision directly.
                    Game.collisionMap[index] = (tileVal & 0xff) != 255 ? Game.tileCollision[tileVal] : (byte)0;
                }

            }

        }
    }

    
    /**
     * Puts the HUD bar back to the starting values that beginQuickTimeSequence also uses, but
     * leaves it inactive, hidden and with no pending bar event. It also drops the flash buffer, so
     * paintFadingSprite allocates a new one.
     */
    static void clearQuickTimeState()
    {
        Game.barActive = false;
        Game.barShown = false;
        // The bar starts at 220 minus Config.barStartInset. updateGameTimers ends it below
        // Config.barMin and caps it at the width of frame 20 of sprite set 9.
        Game.barValue = (220 - Config.barStartInset) + 0;
        Game.barTimer = 0;
        Game.rollTimerShort = 0;
        Game.rollTimerLong = 0;
        Game.barEventPending = false;
        Game.flashBuffer = null;
    }

    
    /**
     * Called each frame to resolve the armed quick-time event from the current key. The switch on
     * Game.quickTimeType either sets success or failure or resolves the event itself. The shared
     * blocks after the switch play the result animation, reload quickTimeTimer to 1500, clear the
     * key and set the type to -1. The last check ends the result animation once it finishes, even
     * when no event is armed.
     */
    static void handleQuickTimeInput()
    {
        int key = Engine.getKey();
        boolean success = false;
        boolean failure = false;
        // Nothing is read unless startQuickTimeEvent has set a non-negative key and the event is
        // still active. Once resolved, quickTimeActive is false and later calls only track the
        // result animation.
        if(Game.quickTimeKey > -1 && Game.quickTimeActive)
        {
            switch(Game.quickTimeType)
            {
            case 1:
                // This is the match test every keyed type uses. It passes when the key equals
                // quickTimeKey plus 6, or when the pair is one of (quickTimeKey 2, key 1), (6, 4),
                // (4, 3), (8, 2) or (5, 5). For quickTimeKey 2, either key 8 or key 1 matches.
                // Type 1 has no timer and ignores wrong keys.
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    success = true;
                    // params[51] of the target picks the player's response. A value of 1 sets
                    // player state 31 and changes the value to 10, and 2 sets state 41 and clears
                    // it; other values change nothing.
                    if(GameObject.quickTimeTarget.params[51] == 1)
                    {
                        Game.player.setState(31);
                        GameObject.quickTimeTarget.params[51] = 10;
                    } else
                    if(GameObject.quickTimeTarget.params[51] == 2)
                    {
                        Game.player.setState(41);
                        GameObject.quickTimeTarget.params[51] = 0;
                    }
                }
                break;

            // Meter types: holding key 11 or key 5 fills Game.quickTimeMeter and letting go drains
            // it, above 100 wins and below 0 loses. Types 9 and 10 also start a result animation.
            case 3:
            case 5:
            case 9:
            case 10:
                Engine.log((new StringBuffer()).append("point:").append(Game.quickTimeMeter).toString());
                // The loss check runs before input is read and does not leave the case, so the
                // fill or drain below still runs in the same call. A meter already below 0 on
                // entry loses here at once.
                if(Game.quickTimeMeter < 0)
                {
                    Game.quickTimeWon = false;
                    Game.quickTimeActive = false;
                    Game.resultText = Game.quickTimeFailText;
                    if(Game.quickTimeType == 9 || Game.quickTimeType == 10)
                    {
                        Game.quickTimeAnim.setAnimation(26, 1);
                        Game.quickTimeAnimating = true;
                    }
                    Game.quickTimeType = -1;
                }
                if(key == 11 || key == 5)
                {
                    // The fill is scaled by frame time in 1/1024 units: a fill rate of 100 and a
                    // 50 ms frame add 5000 >> 10 = 4 points.
                    Game.quickTimeMeter += (Game.quickTimeFillRate * Engine.frameTime) >> 10;
                    if(Game.quickTimeMeter > 100)
                    {
                        Game.quickTimeWon = true;
                        Game.quickTimeActive = false;
                        Game.resultText = Game.quickTimeWinText;
                        if(Game.quickTimeType == 9 || Game.quickTimeType == 10)
                        {
                            Game.quickTimeAnim.setAnimation(10 + Game.quickTimeKey, 1);
                            Game.quickTimeAnimating = true;
                        }
                        Game.quickTimeType = -1;
                    }
                } else
                {
                    // The drain is 35 per 1024 ms for types 9 and 10 and 50 for the rest. A 50 ms
                    // frame removes 1750 >> 10 = 1 or 2500 >> 10 = 2 points.
                    if(Game.quickTimeType == 9 || Game.quickTimeType == 10)
                    {
                        Game.quickTimeMeter -= (35 * Engine.frameTime) >> 10;
                    } else
                    {
                        Game.quickTimeMeter -= (50 * Engine.frameTime) >> 10;
                    }
                    // Only type 3 replays track 6 in slot 0, once for every 3000 ms spent not
                    // pressing, counting from the 3000 that startQuickTimeEvent sets.
                    if(Game.quickTimeType == 3)
                    {
                        Game.quickTimeSoundTimer -= Engine.frameTime;
                        if(Game.quickTimeSoundTimer <= 0)
                        {
                            Game.quickTimeSoundTimer += 3000;
                            startMusicTrack(0, 6, false);
                        }
                    }
                }
                break;

            // Timed type: it fails when the 1500 ms from startQuickTimeEvent run out and succeeds
            // on a matching key. Any other key fails, except -1, 18 and 19, which are ignored. The
            // timeout resolves here directly with animation 26 instead of going through the
            // failure block.
            case 6:
                Game.quickTimeTimer -= Game.frameTime;
                if(Game.quickTimeTimer <= 0)
                {
                    Game.quickTimeTimer = 0;
                    Game.quickTimeWon = false;
                    Game.quickTimeActive = false;
                    Game.quickTimeAnim.setAnimation(26, 1);
                    Game.quickTimeAnimating = true;
                    Game.quickTimeType = -1;
                } else
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    success = true;
                } else
                if(key != -1 && key != 18 && key != 19)
                {
                    failure = true;
                }
                break;

            // Mash type: each call that sees a matching key adds one, and ten matches succeed.
            // mashCount is left at -1 afterwards, so a later mash event that does not reset it
            // needs eleven matches.
            case 2:
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    Game.mashCount++;
                }
                if(Game.mashCount >= 10)
                {
                    success = true;
                    Game.mashCount = -1;
                }
                break;

            // Type 7 has no timeout and ignores wrong keys. On a match it closes an open dialog
            // when hudMode is 2, clears the combo counter and puts the player in state 27.
            case 7:
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    if(Game.hudMode == 2)
                    {
                        Level.resume();
                        Level.closeDialog();
                    }
                    success = true;
                    Game.quickTimeActive = false;
                    GameObject.comboCounter = 0;
                    Game.player.setState(27);
                }
                break;

            case 0:
                // Counts down the 1500 ms that startQuickTimeEvent sets.
                Game.quickTimeTimer -= Game.frameTime;
                // Type 0 resolves every outcome inline and shows the win or fail text through
                // Level.showText. It never sets the failure flag, and its timeout and wrong-key
                // paths leave quickTimeType at 0; clearing quickTimeActive is what stops further
                // reads.
                if(Game.quickTimeTimer <= 0)
                {
                    // Each exit from type 0 first resumes the level and closes the dialog when
                    // hudMode is 2, and only then shows its text.
                    if(Game.hudMode == 2)
                    {
                        Level.resume();
                        Level.closeDialog();
                    }
                    Level.showText(100, 0, Game.quickTimeFailText, -1, -1);
                    Game.quickTimeTimer = 0;
                    Game.quickTimeWon = false;
                    Game.quickTimeActive = false;
                    Game.quickTimeAnim.setAnimation(26, 1);
                    Game.quickTimeAnimating = true;
                } else
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    if(Game.hudMode == 2)
                    {
                        Level.resume();
                        Level.closeDialog();
                    }
                    success = true;
                    Level.showText(100, 0, Game.quickTimeWinText, -1, -1);
                    Game.quickTimeActive = false;
                } else
                if(key != -1 && key != 18 && key != 19)
                {
                    if(Game.hudMode == 2)
                    {
                        Level.resume();
                        Level.closeDialog();
                    }
                    Level.showText(100, 0, Game.quickTimeFailText, -1, -1);
                    Game.quickTimeTimer = 0;
                    Game.quickTimeWon = false;
                    Game.quickTimeActive = false;
                    Game.quickTimeAnim.setAnimation(26, 1);
                    Game.quickTimeAnimating = true;
                }
                break;

            // Type 4 waits for a matching key with no timeout and ignores every other key.
            case 4:
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    success = true;
                }
                break;

            // Works like type 6, but also sets Game.resultText to the win or fail text for each
            // outcome.
            case 8:
                Game.quickTimeTimer -= Game.frameTime;
                if(Game.quickTimeTimer <= 0)
                {
                    Game.quickTimeTimer = 0;
                    Game.quickTimeWon = false;
                    Game.quickTimeActive = false;
                    Game.quickTimeAnim.setAnimation(26, 1);
                    Game.quickTimeAnimating = true;
                    Game.quickTimeType = -1;
                    Game.resultText = Game.quickTimeFailText;
                } else
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    success = true;
                    Game.resultText = Game.quickTimeWinText;
                } else
                if(key != -1 && key != 18 && key != 19)
                {
                    failure = true;
                    Game.resultText = Game.quickTimeFailText;
                }
                break;

            // Type 11 succeeds only on a matching key, and then also clears Game.waitingForKey.
            case 11:
                if(key == 6 + Game.quickTimeKey || Game.quickTimeKey == 2 && key == 1 || Game.quickTimeKey == 6 && key == 4 || Game.quickTimeKey == 4 && key == 3 || Game.quickTimeKey == 8 && key == 2 || Game.quickTimeKey == 5 && key == 5)
                {
                    success = true;
                    Game.waitingForKey = false;
                    Game.quickTimeActive = false;
                }
                break;
            }
            // quickTimeType still holds the event type here, which the type 6 test below needs; it
            // is set to -1 only at the end of this block.
            if(success)
            {
                Engine.log("YOU PRESSED THE QUICKTIME KEY");
                Game.quickTimeWon = true;
                if(Game.quickTimeType == 6)
                {
                    Game.quickTimeAnim.setAnimation(25, 1);
                    Game.quickTimeAnimating = true;
                } else
                {
                    // Types other than 6 select animation 10 plus the key, with -1 as the second
                    // argument, and do not set quickTimeAnimating.
                    Game.quickTimeAnim.setAnimation(10 + Game.quickTimeKey, -1);
                }
                Game.quickTimeTimer = 1500;
                Game.quickTimeActive = false;
                // Clearing the key stops the same press from being read again on the next call.
                Engine.clearKey();
                Game.quickTimeType = -1;
            } else
            if(failure)
            {
                Engine.log("YOU PRESSED THE wrong KEY");
                Game.quickTimeWon = false;
                Game.quickTimeAnim.setAnimation(26, 1);
                Game.quickTimeAnimating = true;
                Game.quickTimeTimer = 1500;
                Game.quickTimeActive = false;
                Engine.clearKey();
                Game.quickTimeType = -1;
            }
        }
        // Runs on every call, so a result animation started by any branch stops being drawn by
        // drawQuickTimeMeter once it reports finished.
        if(Game.quickTimeAnimating)
        {
            if(Game.quickTimeAnim.isFinished())
            {
                Game.quickTimeAnimating = false;
            }
        }
    }

    
    /**
     * Moves the HUD bar by the signed amount, and updateGameTimers then checks the result against
     * the floor and the cap. Passing true also restarts the white flash over the bar.
     */
    public static void shiftQuickTimeBar(int ammount, boolean updateTimer)
    {
        Game.barValue += ammount;
        if(updateTimer)
        {
            startFlash();
        }
    }

    
    /**
     * Paints the quick-time display: the result animation while one is playing, otherwise the
     * prompt or meter for the active type. It returns at once when there is no animation object,
     * or when no event is active or animating.
     */
    static void drawQuickTimeMeter()
    {
        if(Game.quickTimeAnim == null)
        {
            return;
        }
        if(!Game.quickTimeActive && !Game.quickTimeAnimating)
        {
            return;
        }
        // A playing result animation takes priority over the meter and is drawn wherever it was
        // last positioned.
        if(Game.quickTimeAnimating)
        {
            Game.quickTimeAnim.update(Engine.frameTime);
            Game.quickTimeAnim.paint();
            return;
        }
        switch(Game.quickTimeType)
        {
        // Prompt-only types are drawn at (240, 160), the middle of the 480 by 320 area the code
        // clips to, and types 7 and 0 are drawn 40 pixels higher.
        default:
            Game.quickTimeAnim.setPosition(240, 160);
            if(Game.quickTimeType == 7 || Game.quickTimeType == 0)
            {
                Game.quickTimeAnim.setPosition(240, 120);
            }
            Game.quickTimeAnim.update(Engine.frameTime);
            Game.quickTimeAnim.paint();
            break;
        case 3:
        case 5:
        case 9:
            // The horizontal meter sits 40 pixels on the positive x side when facing is 1 and on
            // the negative side otherwise. It goes 37 pixels above the player, moved to 45 below
            // when that is above y 160, otherwise raised 63 more. Player y 180 gives 143, so 225;
            // player y 250 gives 213, so 150.
            Game.meterX = Game.player.x + (Game.player.facing != 1 ? -1 : 1) * 40;
            Game.meterY = Game.player.y - 37;
            if(Game.meterY < 160)
            {
                Game.meterY = Game.player.y + 45;
            } else
            {
                Game.meterY -= 63;
            }
            int barWidth = Game.sprites[7].getFrameWidth(100);
            int middleX = barWidth >> 1;
            int barHeight = Game.sprites[7].getFrameHeight(100);
            int middleY = barHeight >> 1;
            // In game mode 0 the meter is kept 10 pixels inside the screen edges, measured from
            // its centre using half the bar width.
            if(Game.gameMode == 0)
            {
                if(Game.meterX < 10 + middleX)
                {
                    Game.meterX = 10 + middleX;
                } else
                if(Game.meterX > Engine.getWidth() - 10 - middleX)
                {
                    Game.meterX = Engine.getWidth() - 10 - middleX;
                }
            }
            // The fill width is the meter's percentage of the bar width: width 80 at meter 50
            // gives 40.
            int filledBar = (barWidth * Game.quickTimeMeter) / 100;
            Game.sprites[7].paintFrame(Engine.graphics, 100, Game.meterX, Game.meterY, 0);
            // Frame 100 is drawn whole. The clip then keeps only the left filledBar pixels of the
            // centred bar, so frame 99 drawn over it shows just the filled part. The clip is
            // restored to the full 480 by 320 area afterwards.
            Engine.setClip(Game.meterX - middleX, Game.meterY - middleY, filledBar, barHeight);
            Game.sprites[7].paintFrame(Engine.graphics, 99, Game.meterX, Game.meterY, 0);
            Engine.setClip(0, 0, 480, 320);
            // Animation 1 is set only when it is not already current, so the icon is not restarted
            // every frame.
            if(Game.quickTimeAnim.getAnimation() != 1)
            {
                Game.quickTimeAnim.setAnimation(1, -1);
            }
            Game.quickTimeAnim.setPosition(Game.meterX, Game.meterY - 30);
            Game.quickTimeAnim.update(Engine.frameTime);
            Game.quickTimeAnim.paint();
            break;

        case 10:
            // vertical meter drawn beside the player
            Game.meterX = Game.player.x + (Game.player.facing != 1 ? 1 : -1) * 100;
            // Unlike the other meter types, this one sits 100 pixels from the player on the side
            // opposite to the horizontal meter, and 20 pixels above.
            Game.meterY = Game.player.y - 20;
            barWidth = Game.sprites[7].getFrameWidth(100);
            middleX = barWidth >> 1;
            barHeight = Game.sprites[7].getFrameHeight(100);
            middleY = barHeight >> 1;
            filledBar = (barWidth * Game.quickTimeMeter) / 100;
            Game.sprites[7].paintFrame(Engine.graphics, 100, Game.meterX, Game.meterY, 4);
            // The clip treats the bar as rotated: it is barHeight wide and filledBar tall, with
            // its bottom at meterY plus half the bar width, so the fill grows upward. Width 80 at
            // meter 25 gives filledBar 20 and a clip from meterY + 20 to meterY + 40.
            Engine.setClip(Game.meterX - middleY, (Game.meterY + middleX) - filledBar, barHeight, filledBar);
            Game.sprites[7].paintFrame(Engine.graphics, 99, Game.meterX, Game.meterY, 4);
            Engine.setClip(0, 0, 480, 320);
            if(Game.quickTimeAnim.getAnimation() != 1)
            {
                Game.quickTimeAnim.setAnimation(1, -1);
            }
            // The icon is drawn 30 pixels further out from the player than the meter.
            Game.quickTimeAnim.setPosition(Game.meterX + (Game.player.facing == 1 ? -1 : 1) * 30, Game.meterY);
            Game.quickTimeAnim.update(Engine.frameTime);
            Game.quickTimeAnim.paint();
            break;
        }
    }

    
    /**
     * Takes cell coordinates and negates Level.isBlocked called with the value 8.
     */
    public static boolean isCellPassable(int x, int y)
    {
        return !Level.isBlocked(x, y, 8);
    }

    
    /**
     * Takes pixel coordinates and converts them to 24-pixel cells: (50, 30) checks cell (2, 1).
     * Integer division rounds toward zero, so pixels -1 to -23 also land in cell 0.
     */
    public static boolean isTilePassable(int x, int y)
    {
        return !Level.isBlocked(x / 24, y / 24, 8);
    }

    
    /**
     * Returns whether one roll for the left (true) or right (false) group hits. Each side keeps a
     * call count and a hit count, which updateGameTimers clears after its roll passes. Calls made
     * at counts 0, 2 and 4 or more are plain 50% rolls. At counts 1 and 3 the count is raised
     * first, to 2 or 4, and the hits are compared with count >> 2, which is 0 or 1. When they are
     * equal a 50% roll decides; otherwise the call is a forced hit. Only a negative count reaches
     * the final false.
     */
    static boolean rollSuccess(boolean atObj)
    {
        // alternates free 50% rolls with rolls that keep the hit count balanced
        if(atObj)
        {
            if(Game.leftRollCount == 0 || Game.leftRollCount == 2 || Game.leftRollCount > 3)
            {
                Game.leftRollCount++;
                if(Engine.random(0, 99) < 50)
                {
                    Game.leftRollHits++;
                    return true;
                } else
                {
                    return false;
                }
            }
            if(Game.leftRollCount == 1 || Game.leftRollCount == 3)
            {
                Game.leftRollCount++;
                if(Game.leftRollHits == Game.leftRollCount >> 2)
                {
                    if(Engine.random(0, 99) < 50)
                    {
                        Game.leftRollHits++;
                        return true;
                    } else
                    {
                        return false;
                    }
                } else
                {
                    Game.leftRollHits++;
                    return true;
                }
            }
        } else
        {
            // The right side follows the same rules with its own two counters.
            if(Game.rightRollCount == 0 || Game.rightRollCount == 2 || Game.rightRollCount > 3)
            {
                Game.rightRollCount++;
                if(Engine.random(0, 99) < 50)
                {
                    Game.rightRollHits++;
                    return true;
                } else
                {
                    return false;
                }
            }
            if(Game.rightRollCount == 1 || Game.rightRollCount == 3)
            {
                Game.rightRollCount++;
                if(Game.rightRollHits == Game.rightRollCount >> 2)
                {
                    if(Engine.random(0, 99) < 50)
                    {
                        Game.rightRollHits++;
                        return true;
                    } else
                    {
                        return false;
                    }
                }
                Game.rightRollHits++;
                return true;
            }
        }
        return false;
    }

    
    /**
     * Starts a bar sequence with the same starting values as clearQuickTimeState, but active,
     * shown and with the bar event pending. That pending flag lets updateGameTimers release the
     * wave when the bar reaches its cap. It also starts the flash and shows hint 6.
     */
    static void beginQuickTimeSequence()
    {
        Game.barActive = true;
        Game.barShown = true;
        Game.barValue = (220 - Config.barStartInset) + 0;
        Game.barTimer = 0;
        Game.rollTimerShort = 0;
        Game.rollTimerLong = 0;
        Game.barEventPending = true;
        startFlash();
        Game.showHint(6);
    }

    
    /**
     * Builds an 11-slot parameter array with 21 in slot 0, placed at the camera position of
     * Config.gameLayer. It creates and initialises the object, sets facing 0 and only then
     * registers it. Slots not set stay 0.
     */
    static void spawnScreenObject()
    {
        int params[] = new int[11];
        params[0] = 21;
        params[2] = ResourceManager.cameraX(Config.gameLayer) + 0;
        params[3] = ResourceManager.cameraY(Config.gameLayer) + 0;
        params[1] = -10000;
        params[5] = 29;
        params[8] = 10;
        params[7] = 1;
        params[6] = 0;
        params[9] = 20000;
        GameObject go = ObjectFactory.create(params);
        ObjectFactory.init(go);
        go.facing = 0;
        ObjectFactory.register(go);
    }

    
    /**
     * Ends the chase, and updateChase and paintChase return at once while chaseActive is false.
     * chaseTarget becomes null, and the foreground object is dropped only when
     * Config.hasForeground is set.
     */
    static void resetChaseState()
    {
        Game.chaseActive = false;
        Game.chaseWaveY = -1;
        Game.chaseFrame = 0;
        Game.chaseTarget = null;
        if(Config.hasForeground)
        {
            Game.foregroundObject = null;
        }
    }

    
    /**
     * Advances the chase by one frame unless it is inactive or paused. State 1 moves the wave up
     * to the top edge and waits. State 2 moves the wall down the screen and damages exposed
     * enemies, and state 3 pauses before the next wave. chaseFrame counts frames for the animation
     * phase that paintChase uses.
     */
    static void updateChase()
    {
        if(!Game.chaseActive)
        {
            return;
        }
        if(Game.isPaused())
        {
            return;
        }
        Game.chaseFrame++;
        switch(Game.chaseState)
        {
        case 1:
            int dashSpeed = Config.chaseWaveSpeed;
            // The wave moves up by Config.chaseWaveSpeed per frame until it is at or above 0.
            // chaseWaitTimer then counts down, and state 2 starts with the wave at 0 and the timer
            // reloaded.
            if(Game.chaseWaveY > 0)
            {
                Game.chaseWaveY -= dashSpeed;
            }
            if(Game.chaseWaveY <= 0)
            {
                Game.chaseWaitTimer -= Engine.frameTime;
                if(Game.chaseWaitTimer <= 0)
                {
                    Game.chaseWaitTimer = Game.chaseWaitTime;
                    Game.chaseWaveY = 0;
                    Game.chaseState = 2;
                }
            }
            // Hint 9 is requested on every frame while the wave is above y 160.
            if(Game.chaseWaveY < 160)
            {
                Game.showHint(9);
            }
            break;

        case 2:
            dashSpeed = Config.chaseWaveSpeed;
            // In state 2 the wave keeps moving up until it passes -160.
            if(Game.chaseWaveY > -160)
            {
                Game.chaseWaveY -= dashSpeed;
            }
            // Positions are fixed point with 8 fractional bits, and adding 128 rounds to the
            // nearest pixel before the camera offset is removed. posX 25700 gives 25828 >> 8 =
            // 100.
            int playerx = (Game.chaseTarget.posX + 128 >> 8) - ResourceManager.cameraX(1);
            int playery = (Game.chaseTarget.posY + 128 >> 8) - ResourceManager.cameraY(1);
            // When the target leaves this screen window (its bounds are looser on the left and
            // below), a new target is searched for. The first active object of type 20, kind 13
            // and stage 3 to 6 whose position lies in a window reaching 200 pixels above the
            // screen is chosen. If none qualifies, the current target is kept.
            if(playerx < -80 || playerx > 480 || playery < 0 || playery > 460)
            {
                // current target left the screen: pick another visible one
                GameObject go = GameObject.firstActive;
                do
                {
                    if(go == null)
                    {
                        break;
                    }
                    if(go.type == 20 && go.kind == 13 && go.stage >= 3 && go.stage <= 6)
                    {
                        int gox = (go.posX + 128 >> 8) - ResourceManager.cameraX(1);
                        int goy = (go.posY + 128 >> 8) - ResourceManager.cameraY(1);
                        if(gox > -80 && gox < 480 && goy > -200 && goy < 460)
                        {
                            Game.chaseTarget = go;
                            break;
                        }
                    }
                    go = go.next;
                } while(true);
            }
            // The wall moves down by chaseWallSpeed per frame up to 640. Track 20 starts on the
            // step that reaches 160; a step that begins at exactly 160 calls again, which
            // startMusicTrack ignores while that track still plays in slot 0.
            if(Game.chaseWallY < 640)
            {
                if(Game.chaseWallY <= 160)
                {
                    Game.chaseWallY += Game.chaseWallSpeed;
                    if(Game.chaseWallY >= 160)
                    {
                        startMusicTrack(0, 20, false);
                    }
                } else
                {
                    Game.chaseWallY += Game.chaseWallSpeed;
                }
            }
            // Wave bookkeeping runs only while the target is at stage 3 to 5. The hit text is
            // shown once per wave, when the wall reaches 320 with chaseHitPending set, and stages
            // 4 and 5 advance by one at that point.
            if(Game.chaseTarget.stage >= 3 && Game.chaseTarget.stage < 6)
            {
                Game.chaseTargetSafe = true;
                if(Game.chaseWallY >= 320 && Game.chaseHitPending)
                {
                    Game.chaseHitPending = false;
                    Level.showText(121, 0, 10, -1, -1);
                    if(Game.chaseTarget.stage > 3 && Game.chaseTarget.stage < 6)
                    {
                        Game.chaseTarget.stage++;
                    }
                }
                // At 640 the wave is over. The state becomes 3, the wall goes back to 0, the wave
                // to 320, one fewer wave is left, and every object of type 44 or 45 can be hit
                // again.
                if(Game.chaseWallY >= 640)
                {
                    Game.chaseState = 3;
                    Game.chaseWallY = 0;
                    Game.chaseWaveY = 320;
                    Game.chaseWavesLeft--;
                    GameObject go2 = GameObject.firstActive;
                    do
                    {
                        if(go2 == null)
                        {
                            break;
                        }
                        if(go2.type == 44 || go2.type == 45)
                        {
                            go2.hittable = true;
                        }
                        go2 = go2.next;
                    } while(true);
                }
                // Once the waves left fall below zero the chase ends; chaseTarget is then null,
                // and the check below stops on that before the enemy pass.
                if(Game.chaseWavesLeft < 0)
                {
                    resetChaseState();
                }
            }
            if(Game.chaseTarget == null)
            {
                break;
            }
            int animFrame = Game.chaseFrame % GameObject.sprites[24].getFrameCount(2);
            int imgW = GameObject.sprites[24].getFrameWidth(0);
            // Each active enemy is tested against the wall. An enemy is exposed when it is above
            // the target, outside the target's span from x + 15 to x + imgW - 15, or when the
            // target is not at stage 2 to 5; otherwise the target shelters it.
            GameObject enemy = GameObject.firstActive;
            do
            {
                if(enemy == null)
                {
                    break;
                }
                // Type 44 is hit only inside the 320-pixel band ending at the wall (wallY - 320 <
                // y < wallY) and when it is not already in state 9. A hit clears hittable until
                // the wave ends, so each one is damaged once per wave. Each hit takes 20, so
                // health 50 falls to 30, 10 and then -10, which sets state 2.
                if(enemy.type == 44 && enemy.hittable && (enemy.posY < Game.chaseTarget.posY || enemy.x < (Game.chaseTarget.x + 15) - 0 || enemy.x > ((Game.chaseTarget.x + imgW) - 15) - 0 || Game.chaseTarget.stage < 2 || Game.chaseTarget.stage >= 6) && Game.chaseWallY > enemy.y && Game.chaseWallY - 320 < enemy.y && enemy.state != 9)
                {
                    // An enemy in state 34 first releases the player, and a grabbed type 45 in
                    // state 38 is forced back to state 0.
                    if(enemy.state == 34)
                    {
                        Game.releasePlayer();
                        if(GameObject.grabbedObject != null)
                        {
                            if(GameObject.grabbedObject.type == 45)
                            {
                                if(GameObject.grabbedObject.state == 38)
                                {
                                    GameObject.grabbedObject.forceState(0);
                                }
                            }
                        }
                    }
                    enemy.hittable = false;
                    enemy.setState(9);
                    Level.shake(3, 10);
                    enemy.health -= 20;
                    if(enemy.health <= 0)
                    {
                        enemy.setState(2);
                    }
                }
                // Type 45 must be within x -35 to 515 and have y less than the wall position, with
                // no lower band limit.
                if(enemy.type == 45 && enemy.hittable && enemy.x > -35 && enemy.x < 515 && (enemy.posY < Game.chaseTarget.posY || enemy.x < (Game.chaseTarget.x + 15) - 0 || enemy.x > ((Game.chaseTarget.x + imgW) - 15) - 0 || Game.chaseTarget.stage < 2 || Game.chaseTarget.stage >= 6) && Game.chaseWallY > enemy.y)
                {
                    // A type 45 in state 38 releases the player, and a player in state 34 is
                    // returned to state 0.
                    if(enemy.state == 38)
                    {
                        Game.releasePlayer();
                        if(Game.player.state == 34)
                        {
                            Game.player.setState(0);
                        }
                    }
                    // When params[45] is 22 or 25, the enemy takes 50 damage and goes to state 50,
                    // then to state 22 once its health is gone. Any other value sets health to 0
                    // and state 19 at once. Enemies already in state 50 or 19 are skipped.
                    if((enemy.params[45] == 22 || enemy.params[45] == 25) && enemy.state != 50)
                    {
                        enemy.hittable = false;
                        enemy.health -= 50;
                        enemy.forceState(50);
                        if(enemy.health <= 0)
                        {
                            enemy.forceState(22);
                        }
                    } else
                    if(enemy.params[45] != 22 && enemy.params[45] != 25 && enemy.state != 19)
                    {
                        enemy.hittable = false;
                        enemy.health = 0;
                        enemy.forceState(19);
                    }
                }
                enemy = enemy.next;
            } while(true);
            break;

        case 3:
            // State 3 waits chasePauseTime before the next wave and re-arms the once-per-wave hit
            // text.
            Game.chasePauseTimer -= Engine.frameTime;
            if(Game.chasePauseTimer <= 0)
            {
                Game.chasePauseTimer = Game.chasePauseTime;
                Game.chaseState = 1;
                Game.chaseHitPending = true;
            }
            break;
        }
    }

    
    /**
     * Paints the chase layer for one pass: callers pass the chase state they draw for, and the
     * call paints only when it matches and the game is running. top selects the pass in state 2,
     * where the wave is drawn only in the non-top pass.
     */
    static void paintChase(int order, boolean top)
    {
        if(!Game.chaseActive)
        {
            return;
        }
        if(Game.chaseState != order)
        {
            return;
        }
        if(!Game.isRunning())
        {
            return;
        }
        switch(Game.chaseState)
        {
        case 1:
            int animFrame = Game.chaseFrame % GameObject.sprites[24].getFrameCount(1);
            int imgW = GameObject.sprites[24].getFrameWidth(1);
            // With a foreground object, the wave is clipped to end at that object's bottom: its y
            // plus its bounds height, converted from fixed point with rounding.
            if(Config.hasForeground)
            {
                Engine.setClip(0, 0, 480, Game.foregroundObject.y + (128 + (Game.foregroundObject.bounds[3] - Game.foregroundObject.bounds[1]) >> 8));
            }
            // The wave frame is tiled across the 480-pixel width in imgW steps, all at the wave's
            // y.
            for(int x = 0; x < 480; x += imgW)
            {
                GameObject.sprites[24].paintAnimFrame(Engine.graphics, 1, animFrame, x, (0 + Game.chaseWaveY) - 0, 0);
            }

            if(Config.hasForeground)
            {
                Engine.setClip(0, 0, 480, 320);
            }
            break;

        case 2:
            // While the wave is still visible and the wall is above 320, the non-top pass draws
            // the wave, held no higher than -100, and stops there; the wall is drawn only in the
            // other passes.
            if(!top && Game.chaseWaveY > -160 && Game.chaseWallY < 320)
            {
                animFrame = Game.chaseFrame % GameObject.sprites[24].getFrameCount(1);
                imgW = GameObject.sprites[24].getFrameWidth(1);
                if(Config.hasForeground)
                {
                    Engine.setClip(0, 0, 480, Game.foregroundObject.y + (128 + (Game.foregroundObject.bounds[3] - Game.foregroundObject.bounds[1]) >> 8));
                }
                for(int x = 0; x < 480; x += imgW)
                {
                    GameObject.sprites[24].paintAnimFrame(Engine.graphics, 1, animFrame, x, (0 + (Game.chaseWaveY <= -100 ? -100 : Game.chaseWaveY)) - 0, 0);
                }

                if(Config.hasForeground)
                {
                    Engine.setClip(0, 0, 480, 320);
                }
                break;
            }
            animFrame = Game.chaseFrame % GameObject.sprites[24].getFrameCount(2);
            imgW = GameObject.sprites[24].getFrameWidth(0);
            int playerx = (Game.chaseTarget.posX + 128 >> 8) - ResourceManager.cameraX(1);
            int playery = (Game.chaseTarget.posY + 128 >> 8) - ResourceManager.cameraY(1);
            // The wall is tiled outward from the target's screen x. One loop places tiles to the
            // right, overlapping by Config.wallOverlapRight, and the other places them to the
            // left, overlapping by Config.wallOverlapLeft.
            for(int x = (0 + Game.chaseTarget.posX + 128 >> 8) - ResourceManager.cameraX(1); x < 480; x += imgW)
            {
                GameObject.sprites[24].paintAnimFrame(Engine.graphics, 2, animFrame, (x + imgW) - Config.wallOverlapRight, 0 + Game.chaseWallY, 0);
            }

            for(int x = (0 + Game.chaseTarget.posX + 128 >> 8) - ResourceManager.cameraX(1); x > 0; x -= imgW)
            {
                GameObject.sprites[24].paintAnimFrame(Engine.graphics, 2, animFrame, (x - imgW) + Config.wallOverlapLeft, 0 + Game.chaseWallY, 0);
            }

            int x = (0 + Game.chaseTarget.posX + 128 >> 8) - ResourceManager.cameraX(1);
            int jumpStartY = 65;
            // While the target is at stage 2 to 5, the wall column at the target is clipped to end
            // 65 pixels above the target's screen y.
            if(Game.chaseTarget.stage >= 2 && Game.chaseTarget.stage < 6)
            {
                Engine.setClip(x, 0, imgW, (playery - jumpStartY) + 0);
            }
            GameObject.sprites[24].paintAnimFrame(Engine.graphics, 2, animFrame, x, 0 + Game.chaseWallY, 0);
            Engine.graphics.setClip(0, 0, 480, 320);
            // Animation 0 is drawn 75 pixels above the target only while that clip line lies
            // within the 300 pixels above the wall position.
            if(Game.chaseTarget.stage >= 2 && Game.chaseTarget.stage < 6 && Game.chaseWallY > playery - jumpStartY && Game.chaseWallY - 300 < playery - jumpStartY)
            {
                GameObject.sprites[24].paintAnimFrame(Engine.graphics, 0, Game.chaseFrame % GameObject.sprites[24].getFrameCount(0), x, playery - 75, 0);
            }
            break;
        }
    }

    
    /**
     * Plays the sound only when byte 3 of the save data is 1.
     */
    public static void playSoundIfEnabled(int id)
    {
        if(isSoundEnabled())
        {
            Engine.playSound(id);
        }
    }

    
    static boolean isSoundEnabled()
    {
        // Byte 3 of the save data is the sound flag. initSaveDefaults sets it to 0, and it reaches
        // storage only when saveGameData writes the array.
        return Game.saveData[3] == 1;
    }

    
    static void setSoundEnabled(boolean newval)
    {
        if(newval)
        {
            Game.saveData[3] = 1;
        } else
        {
            Game.saveData[3] = 0;
        }
    }

    
    /**
     * Acts only with sound setting 1 and music playing unmuted. It marks a resume as pending,
     * calls ResourceManager.setChannelVolume, then blocks the calling thread for 200 ms; an
     * interrupted sleep is ignored. soundResumePending is always true here because the muted case
     * is excluded above.
     */
    static void pauseMusicBriefly()
    {
        if(Game.soundSetting == 1)
        {
            if(Game.isMusicOn() && !Game.soundMuted)
            {
                Game.soundResumePending = !Game.soundMuted;
                ResourceManager.setChannelVolume(0, 25, 1, 100, 2);
                try
                {
                    Thread.sleep(200L);
                }
                catch(Exception exception) { }
            }
        }
    }

    
    /**
     * Plays effect 27 in slot 0 only with sound setting 1 and music switched on; the effect
     * setting is not checked.
     */
    static void playAlertSound()
    {
        if(Game.soundSetting == 1)
        {
            if(Game.isMusicOn())
            {
                Game.playSfx(0, 27, false, 4);
            }
        }
    }

    
    /**
     * Same conditions as playAlertSound, with effect 23 and a last argument of 2.
     */
    static void playConfirmSound()
    {
        if(Game.soundSetting == 1)
        {
            if(Game.isMusicOn())
            {
                Game.playSfx(0, 23, false, 2);
            }
        }
    }

    
    /**
     * Reads the save record into Game.saveData and spreads it into Game fields. A missing record,
     * or one whose length is not 75, is treated as a first run: defaults are built and written
     * back at once. Layout: byte 0 language, 3 sound flag, 4 progress, 8 to 11 points and 12 to 15
     * play time as big-endian ints, 16 current level, 17 to 28 level unlocks, 29 to 52 item
     * unlocks, 53 to 63 ranks, 64 to 74 completion flags.
     */
    static void loadSaveData()
    {
        Engine.log("Loading RMS...");
        Game.saveData = Engine.loadRecord("Immortals");
        if(Game.saveData == null || Game.saveData.length != 75)
        {
            Game.firstRun = true;
            initSaveDefaults();
            saveGameData();
        } else
        {
            Game.gameProgress = Game.saveData[4];
            Game.totalPoints = readInt(Game.saveData, 8);
            Game.playTime = readInt(Game.saveData, 12);
            Game.currentLevel = Game.saveData[16];
            // Unlock flags count only an exact 1, while the completion flags below count any
            // nonzero byte.
            for(int i = 17; i < 29; i++)
            {
                Game.levelsUnlocked[i - 17] = Game.saveData[i] == 1;
            }

            for(int i = 29; i < 53; i++)
            {
                Game.itemsUnlocked[i - 29] = Game.saveData[i] == 1;
            }

            for(int i = 53; i < 64; i++)
            {
                Game.levelRanks[i - 53] = Game.saveData[i];
            }

            for(int i = 0; i < 11; i++)
            {
                Game.levelsCompleted[i] = Game.saveData[64 + i] != 0;
            }

        }
        // fall back to the first language when the stored one is unknown
        boolean foundLang = false;
        for(int i = 0; i < Game.languageIds.length; i++)
        {
            if(Game.languageIds[i] == Game.saveData[0])
            {
                foundLang = true;
                break;
            }
        }

        // The fallback changes only the in-memory array; it is stored the next time saveGameData
        // runs.
        if(!foundLang)
        {
            Game.saveData[0] = (byte)Game.languageIds[0];
        }
    }

    
    /**
     * Copies Game fields back into the array at the offsets loadSaveData reads, then writes the
     * whole record. Bytes 0 to 3 and 5 to 7 are written as they already are in the array. Any
     * exception, including one from a null array, is swallowed, so a failed save is silent and the
     * in-memory values stay as they are.
     */
    public static void saveGameData()
    {
        try
        {
            Game.saveData[4] = Game.gameProgress;
            writeInt(Game.totalPoints, Game.saveData, 8);
            writeInt(Game.playTime, Game.saveData, 12);
            Game.saveData[16] = (byte)Game.currentLevel;
            for(int i = 17; i < 29; i++)
            {
                Game.saveData[i] = (byte)(Game.levelsUnlocked[i - 17] ? 1 : 0);
            }

            for(int i = 29; i < 53; i++)
            {
                Game.saveData[i] = (byte)(Game.itemsUnlocked[i - 29] ? 1 : 0);
            }

            for(int i = 53; i < 64; i++)
            {
                Game.saveData[i] = Game.levelRanks[i - 53];
            }

            for(int i = 0; i < 11; i++)
            {
                Game.saveData[64 + i] = (byte)(Game.levelsCompleted[i] ? 1 : 0);
            }

            Engine.saveRecord("Immortals", Game.saveData);
        }
        catch(Exception exception) { }
    }

    
    /**
     * Rewrites a single byte directly in the stored record, bypassing Game.saveData, so a later
     * saveGameData writes the in-memory array over it.
     */
    static void writeSaveByte(int pos, int value)
    {
        byte data[] = Engine.loadRecord("Immortals");
        data[pos] = (byte)value;
        Engine.saveRecord("Immortals", data);
    }

    
    static void resetGameSaveData()
    {
        try
        {
            Engine.log("Resetting game-specific RMS...");
            // keep the first four bytes (language and options) across the reset
            byte lang[] = new byte[4];
            for(int i = 0; i < 4; i++)
            {
                lang[i] = Game.saveData[i];
            }

            initSaveDefaults();
            for(int i = 0; i < 4; i++)
            {
                Game.saveData[i] = lang[i];
            }

            // Saving must come before loadSaveData, which reads the stored record rather than the
            // array, so every Game field is then re-read from the rebuilt data.
            saveGameData();
            loadSaveData();
        }
        catch(Exception exception) { }
    }

    
    /**
     * Builds a zeroed 75-byte array with the first language id in byte 0, then resets progress in
     * Game and the other modules. It does not write the record; loadSaveData and resetGameSaveData
     * save afterwards.
     */
    static void initSaveDefaults()
    {
        Engine.log("Initializing RMS...");
        Game.saveData = new byte[75];
        Game.saveData[0] = (byte)Game.languageIds[0];
        Game.saveData[3] = 0;
        Game.saveData[7] = 0;
        Game.saveData[4] = 0;
        Game.totalPoints = 0;
        PlayerProfile.reset();
        Settings.reset();
        Game.resetLevels();
        Game.resetItems();
        Game.resetRanks();
        // Completion flags are cleared in both the array and Game.levelsCompleted, so the two
        // agree.
        for(int i = 0; i < 11; i++)
        {
            Game.saveData[64 + i] = 0;
            Game.levelsCompleted[i] = Game.saveData[64 + i] != 0;
        }

    }

    
    /**
     * Stops all playback and records that no track is current. The argument is not read, and
     * failures are swallowed.
     */
    static void resetRecordStore(int rms)
    {
        try
        {
            ResourceManager.stopAll();
            Game.currentTrack = -1;
        }
        catch(Exception exception) { }
    }

    
    /**
     * Pauses playback for the current track: only the given channel for an effect track, every
     * channel from 0 to channelCount - 1 for a music track, and nothing otherwise. Failures are
     * swallowed.
     */
    static void refreshAllSlots(int rms)
    {
        try
        {
            if(Game.isSfxTrack(Game.currentTrack))
            {
                ResourceManager.pauseChannel(rms);
            } else
            if(Game.isMusicTrack(Game.currentTrack))
            {
                for(int i = 0; i < Game.channelCount; i++)
                {
                    ResourceManager.pauseChannel(0 + i);
                }

            }
        }
        catch(Exception exception) { }
    }

    
    /**
     * Passing 0 stops channel 0 when effects are on; any other value stops every channel when
     * music is on.
     */
    static void refreshSlot(int rms)
    {
        if(rms == 0)
        {
            if(Game.isSfxOn())
            {
                ResourceManager.stopChannel(rms);
            }
        } else
        if(Game.isMusicOn())
        {
            for(int i = 0; i < Game.channelCount; i++)
            {
                ResourceManager.stopChannel(0 + i);
            }

        }
    }

    
    /**
     * Starts a track in a slot unless that slot is already playing it. Music tracks never loop,
     * whatever looping asks for. If querying the slot throws, nothing is started, and playback
     * happens only with sound setting 1.
     */
    static void startMusicTrack(int slot, int track, boolean looping)
    {
        boolean actualLoop = looping;
        if(Game.isMusicTrack(track))
        {
            actualLoop = false;
        }
        try
        {
            if(ResourceManager.getTrack(slot) == track && ResourceManager.isPlaying(slot))
            {
                return;
            }
        }
        catch(Exception e)
        {
            return;
        }
        if(Game.soundSetting == 1)
        {
            Game.playTrack(slot, track, actualLoop, 0);
        }
    }

    
    /**
     * Per-frame bar update while the bar is active. In game mode 0 the bar drifts by Game.barDrift
     * every 1500 ms. Falling below Config.barMin fires event 219 and deactivates the bar, and
     * reaching the cap releases the current wave once and returns. Otherwise any due roll passes
     * run and the roll counters are cleared.
     */
    static void updateGameTimers()
    {
        if(!Game.barActive)
        {
            return;
        }
        if(Game.gameMode == 0)
        {
            // Drift example: with 50 ms frames the timer passes 1500 on the 31st frame (1550),
            // resets to 0 and shifts the bar once; the extra 50 ms is discarded.
            Game.barTimer += Game.frameTime;
            if(Game.barTimer > 1500)
            {
                Game.barTimer = 0;
                shiftQuickTimeBar(Game.barDrift, false);
            }
        }
        // Falling below the floor does not return, so the cap and roll checks still run in the
        // same call.
        if(Game.barValue < 0 + Config.barMin)
        {
            Game.triggerEvent(219, 0);
            Game.barActive = false;
            Game.barEventPending = false;
        }
        // The cap is the width of frame 20 of sprite set 9, the same frame drawHealthHud clips by
        // barValue.
        if(Game.barValue > Game.sprites[9].getFrameWidth(20))
        {
            Game.barValue = Game.sprites[9].getFrameWidth(20);
            if(Game.barEventPending)
            {
                // Walks lists[1] once. Type 41 objects of the current wave not yet activated are
                // triggered and reset to state 0 with params[13] cleared. Type 45 objects of the
                // current wave are removed and marked type -1. Clearing barEventPending afterwards
                // stops this from repeating.
                GameObject go = GameObject.lists[1];
                do
                {
                    if(go == null)
                    {
                        break;
                    }
                    if(go.type == 41 && go.params[0] == Game.currentWave && !go.activated)
                    {
                        go.triggered = true;
                        go.params[13] = 0;
                        go.state = 0;
                        go.activated = true;
                        go = go.next;
                        continue;
                    }
                    if(go.type == 45 && go.params[43] == Game.currentWave)
                    {
                        go.remove();
                        go.type = -1;
                        go = go.next;
                    } else
                    {
                        go = go.next;
                    }
                } while(true);
                Game.barEventPending = false;
            }
            return;
        }
        // Each roll pass runs once its timer passes its limit and resets that timer. It checks
        // every active type 43 object with params[4] 1 or 2: group 1 rolls on the left counters
        // and group 2 on the right. The short pass gives action 5 to group 1 and action 6 to group
        // 2; the long pass swaps them.
        if(Game.rollTimerShort > 10)
        {
            Game.rollTimerShort = 0;
            GameObject obj = GameObject.firstActive;
            do
            {
                if(obj == null)
                {
                    break;
                }
                if(obj.type != 43)
                {
                    obj = obj.next;
                    continue;
                }
                if(obj.params[4] != 1 && obj.params[4] != 2)
                {
                    obj = obj.next;
                    continue;
                }
                if(obj.params[4] == 1 && rollSuccess(true))
                {
                    obj.setAction(5);
                }
                if(obj.params[4] == 2 && rollSuccess(false))
                {
                    obj.setAction(6);
                }
                obj = obj.next;
            } while(true);
        }
        if(Game.rollTimerLong > 20)
        {
            Game.rollTimerLong = 0;
            GameObject obj = GameObject.firstActive;
            do
            {
                if(obj == null)
                {
                    break;
                }
                if(obj.type != 43)
                {
                    obj = obj.next;
                    continue;
                }
                if(obj.params[4] != 1 && obj.params[4] != 2)
                {
                    obj = obj.next;
                    continue;
                }
                if(obj.params[4] == 1 && rollSuccess(true))
                {
                    obj.setAction(6);
                }
                if(obj.params[4] == 2 && rollSuccess(false))
                {
                    obj.setAction(5);
                }
                obj = obj.next;
            } while(true);
        }
        // Clearing the counters here means each call's roll passes start from count 0; the early
        // return at the cap skips this step.
        Game.leftRollCount = 0;
        Game.leftRollHits = 0;
        Game.rightRollCount = 0;
        Game.rightRollHits = 0;
    }

    
    /**
     * Arms a quick-time event: EventID selects the type that handleQuickTimeInput handles,
     * objectType becomes the key to match, and any earlier result is cleared.
     */
    static void startQuickTimeEvent(int EventID, int objectType)
    {
        Game.quickTimeWon = false;
        Game.quickTimeAnimating = false;
        Game.quickTimeKey = objectType;
        Game.quickTimeActive = true;
        Game.quickTimeType = EventID;
        // Types 6, 0 and 8 set quickTimeTimer, and only types 3 and 5 reset the meter to 50.
        // Types 9 and 10 start from the previous meter value.
        switch(Game.quickTimeType)
        {
        default:
            break;

        case 0:
        case 8:
            Game.quickTimeTimer = 1500;
            break;

        case 6:
            Game.quickTimeAnim.setAnimation(10 + objectType, -1);
            Game.quickTimeTimer = 1500;
            break;

        case 3:
        case 5:
            Game.quickTimeMeter = 50;
            break;
        }
        // This makes type 3's replay of track 6 start 3000 ms after the event begins.
        Game.quickTimeSoundTimer = 3000;
    }

    
    /**
     * Reports a failed check to Engine.assertTrue with the tag; a true condition makes no call.
     */
    public static void checkCondition(boolean condition, String tag)
    {
        if(!condition)
        {
            Engine.assertTrue(false, tag);
        }
    }

    
    /**
     * Draws the HUD bar in four steps. Frame 21 is drawn at (240 + hudX, 260 + hudY) and frame 20
     * is clipped to a width that grows with barValue. The animated marker 24 goes at the fill's
     * end, and the fading flash is drawn over the bar area last.
     */
    static void drawHealthHud()
    {
        Game.sprites[9].paintFrame(Engine.graphics, 21, 0 + 240 + Config.hudX, 0 + 260 + Config.hudY, 0);
        Engine.graphics.setClip(0 + 20 + Config.hudX + Config.barStartInset, 0 + 260 + Config.hudY, Game.barValue + Config.hudX + Config.barClipWidth + Config.barClipExtra, Config.barHeight);
        Game.sprites[9].paintFrame(Engine.graphics, 20, 0 + 240 + Config.hudX, 0 + 260 + Config.hudY, 0);
        Engine.graphics.setClip(0, 0, 480, 320);
        // The marker follows the fill: barValue 200 puts it at x 220 plus the marker offsets.
        // frameCounter modulo the frame count steps its animation.
        Game.sprites[9].paintAnimFrame(Engine.graphics, 24, Game.frameCounter % Game.sprites[9].getFrameCount(24), 0 + 20 + Game.barValue + Config.markerX + Config.markerExtraX, 0 + 260 + Config.markerY, 0);
        // The flash rectangle starts at frame 21's own offset from its anchor and is 440 -
        // Config.flashInset wide and Config.barHeight - 2 tall.
        paintFadingSprite(Engine.graphics, 0 + Game.sprites[9].getFrameX(21) + 240 + Config.hudX, 0 + Game.sprites[9].getFrameY(21) + 260 + Config.hudY, 440 - Config.flashInset, Config.barHeight - 2);
    }

    
    /**
     * Draws a gradient across the full width and clips it to type percent, so the gradient does
     * not squeeze as the bar shrinks: width 200 at 25 shows the leftmost 50 pixels. fillcolor and
     * bordercolor are the gradient's start and end colours, align is its direction, and the style
     * is 0.
     */
    public static void drawProgressBar(int x, int y, int width, int height, int fillcolor, int bordercolor, int type, int align)
    {
        Engine.graphics.setClip(x, y, width * type / 100, height);
        drawGradientRect(x, y, width, height, fillcolor, bordercolor, align, 0);
        Engine.graphics.setClip(0, 0, 480, 320);
    }

    
    /**
     * Fills the whole rectangle with bordercolor, then type percent of its width from the left
     * with fillcolor: width 100 at 37 fills 37 pixels.
     */
    public static void drawHealthBar(int x, int y, int width, int height, int fillcolor, int bordercolor, int type)
    {
        Engine.graphics.setColor(bordercolor);
        Engine.graphics.fillRect(x, y, width, height);
        Engine.graphics.setColor(fillcolor);
        Engine.graphics.fillRect(x, y, (width * type) / 100, height);
    }

    
    /**
     * Draws one line per pixel column or row, moving each colour channel linearly from colorStart
     * to colorEnd. Direction 4 runs columns right to left, 8 left to right, 16 rows bottom to top
     * and 32 top to bottom; other values draw nothing. Steps run from 0 to loc_range, so the first
     * line is exactly colorStart and the last colorEnd: width 5 uses steps 0/4 up to 4/4.
     */
    static void drawGradientRect(int x, int y, int width, int height, int colorStart, int colorEnd, int direction, int style)
    {
        int colorStart_r = (colorStart >> 16) & 0xff;
        int colorStart_g = (colorStart >> 8) & 0xff;
        int colorStart_b = (colorStart >> 0) & 0xff;
        int colorEnd_r = (colorEnd >> 16) & 0xff;
        int colorEnd_g = (colorEnd >> 8) & 0xff;
        int colorEnd_b = (colorEnd >> 0) & 0xff;
        int dr = colorEnd_r - colorStart_r;
        int dg = colorEnd_g - colorStart_g;
        int db = colorEnd_b - colorStart_b;
        int x2 = x + width - 1;
        int y2 = y + height - 1;
        if(direction == 4)
        {
            int c = 0;
            int loc_range = x2 - x;
            // A rectangle one pixel across gives a range of 0, which is replaced by 1 so the
            // division holds.
            if(loc_range == 0)
            {
                Engine.log("WE ARE GOING TO DIVIDE BY 0!!!");
                loc_range = 1;
            }
            for(int x3 = x2; x3 >= x; x3--)
            {
                Engine.graphics.setColor(colorStart_r + (dr * c) / loc_range, colorStart_g + (dg * c) / loc_range, colorStart_b + (db * c) / loc_range);
                // Style 2 shortens the columns within height of the left edge, each one pixel more
                // toward that edge, cutting a diagonal top-left corner. The changed y carries over
                // to the later columns, which are all closer to that edge.
                if(style == 2 && x3 - x < height)
                {
                    y = y2 - (x3 - x);
                }
                Engine.graphics.drawLine(x3, y, x3, y2);
                c++;
            }

        } else
        if(direction == 8)
        {
            int c = 0;
            int loc_range = x2 - x;
            if(loc_range == 0)
            {
                Engine.log("WE ARE GOING TO DIVIDE BY 0!!!");
                loc_range = 1;
            }
            for(int x3 = x; x3 <= x2; x3++)
            {
                Engine.graphics.setColor(colorStart_r + (dr * c) / loc_range, colorStart_g + (dg * c) / loc_range, colorStart_b + (db * c) / loc_range);
                int displace = 0;
                // Style 1 lowers the bottom end by one pixel for each column within height of the
                // right edge, cutting a diagonal bottom-right corner, since y2 stays changed.
                // Style 3 shifts the top end of each line sideways by MathUtil.randomOffset of the
                // height.
                if(style == 1)
                {
                    if(x2 - x3 < height)
                    {
                        y2--;
                    }
                } else
                if(style == 3)
                {
                    displace = MathUtil.randomOffset(y2 - y);
                }
                Engine.graphics.drawLine(x3 + displace, y, x3, y2);
                c++;
            }

        } else
        if(direction == 16)
        {
            int c = 0;
            int loc_range = y2 - y;
            if(loc_range == 0)
            {
                Engine.log("WE ARE GOING TO DIVIDE BY 0!!!");
                loc_range = 1;
            }
            for(int y3 = y2; y3 >= y; y3--)
            {
                Engine.graphics.setColor(colorStart_r + (dr * c) / loc_range, colorStart_g + (dg * c) / loc_range, colorStart_b + (db * c) / loc_range);
                Engine.graphics.drawLine(x, y3, x2, y3);
                c++;
            }

        } else
        if(direction == 32)
        {
            int c = 0;
            int loc_range = y2 - y;
            if(loc_range == 0)
            {
                Engine.log("WE ARE GOING TO DIVIDE BY 0!!!");
                loc_range = 1;
            }
            for(int y3 = y; y3 <= y2; y3++)
            {
                Engine.graphics.setColor(colorStart_r + (dr * c) / loc_range, colorStart_g + (dg * c) / loc_range, colorStart_b + (db * c) / loc_range);
                Engine.graphics.drawLine(x, y3, x2, y3);
                c++;
            }

        }
    }

    
    /**
     * Fills the shared 256-entry colour buffer with one colour. The buffer is only ever filled
     * whole, so a matching first entry shows it already holds the colour and the refill is
     * skipped. A new buffer holds 0, so colour 0 needs no fill.
     */
    public static void fillBuffer(int color)
    {
        if(Game.colorBuffer == null)
        {
            Game.colorBuffer = new int[256];
        }
        if(Game.colorBuffer[0] == color)
        {
            return;
        }
        for(int i = 0; i < Game.colorBuffer.length; i++)
        {
            Game.colorBuffer[i] = color;
        }

    }

    
    /**
     * In border mode, draws three lines from the same start to x2 - 1, x2 and x2 + 1, widening the
     * far end. Otherwise it draws width + 1 parallel lines, each shifted down one pixel, so width
     * 2 draws at offsets 0, 1 and 2.
     */
    public static void drawLineStroke(int x1, int y1, int x2, int y2, int color, boolean border, int width)
    {
        Engine.setColor(color);
        if(border)
        {
            Engine.drawLine(x1, y1, x2, y2);
            Engine.drawLine(x1, y1, x2 + 1, y2);
            Engine.drawLine(x1, y1, x2 - 1, y2);
        } else
        {
            for(int i = 0; i <= width; i++)
            {
                Engine.drawLine(x1, y1 + i, x2, y2 + i);
            }

        }
    }

    
    /**
     * 17 matches the divisor in paintFadingSprite, so the flash starts near full alpha.
     */
    public static void startFlash()
    {
        Game.flashTimer = 17;
    }

    
    /**
     * Covers the 480 by 320 screen with black.
     */
    public static void paintBlackScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 480, 320);
    }

    
    /**
     * Checker transition on a 6 by 8 grid for types 19 and 20. Type 20 takes its size from the
     * remaining timer, so the blocks shrink; type 19 uses elapsed time, so they grow. Type 19
     * divides by one less than the length, so on its last call (timer 1) the blocks are full size.
     * That call, and type 20's first call, paint plain black instead.
     */
    public static void paintCheckerWipe(Graphics g)
    {
        int xBound = 6;
        int yBound = 8;
        int wipeTimeSmall = Game.transitionType != 20 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTimeIn = wipeTimeSmall * 480 / (Game.transitionLength - (Game.transitionType != 19 ? 0 : 1));
        int wipeTimeOut = wipeTimeSmall * 320 / (Game.transitionLength - (Game.transitionType != 19 ? 0 : 1));
        int xBlockSize = wipeTimeIn / xBound;
        int yBlockSize = wipeTimeOut / yBound;
        if((Game.transitionType == 20 && Game.transitionTimer == Game.transitionLength) || (Game.transitionType == 19 && Game.transitionTimer == 1))
        {
            paintBlackScreen(g);
        } else
        {
            g.setColor(0);
            for(int i = 0; i < xBound; i++)
            {
                for(int j = 0; j < yBound; j++)
                {
                    // Block centres are at x = 80i + 40 and y = 40j + 20, so at full size the 80
                    // by 40 blocks tile the screen. Halfway, wipeTimeIn 240 gives blocks 40 pixels
                    // wide.
                    g.fillRect(((i * 40 * 480) / 240 + 40) - (xBlockSize >> 1), ((j * 40 * 320) / 320 + 20) - (yBlockSize >> 1), xBlockSize, yBlockSize);
                }

            }

        }
        // Every transition painter counts the timer down by one per call and ends the transition
        // by setting type -1 when it reaches 0.
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * Uses the same timing as the checker wipe for types 22 and 21, with a block in each corner
     * growing to half the screen each way, so at full size the four meet in the middle.
     */
    public static void paintCornerWipe(Graphics g)
    {
        int wipeTimeSmall = Game.transitionType != 22 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTimeIn = wipeTimeSmall * 480 / (Game.transitionLength - (Game.transitionType != 21 ? 0 : 1));
        int wipeTimeOut = wipeTimeSmall * 320 / (Game.transitionLength - (Game.transitionType != 21 ? 0 : 1));
        int xBlockSize = wipeTimeIn >> 1;
        int yBlockSize = wipeTimeOut >> 1;
        if((Game.transitionType == 22 && Game.transitionTimer == Game.transitionLength) || (Game.transitionType == 21 && Game.transitionTimer == 1))
        {
            paintBlackScreen(g);
        } else
        {
            g.setColor(0);
            g.fillRect(0, 0, xBlockSize, yBlockSize);
            g.fillRect(480 - xBlockSize, 0, xBlockSize, yBlockSize);
            g.fillRect(0, 320 - yBlockSize, xBlockSize, yBlockSize);
            g.fillRect(480 - xBlockSize, 320 - yBlockSize, xBlockSize, yBlockSize);
        }
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * Eight 40-pixel bands: even bands grow from the left and odd ones from the right, each
     * wipeTimeIn wide. Type 16 shrinks them, and type 15 grows them until the screen is fully
     * covered.
     */
    public static void paintBarWipe(Graphics g)
    {
        int wipeTimeSmall = Game.transitionType != 16 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTimeIn = wipeTimeSmall * 480 / (Game.transitionLength - (Game.transitionType != 15 ? 0 : 1));
        int barHeight = 40;
        if((Game.transitionType == 16 && Game.transitionTimer == Game.transitionLength) || (Game.transitionType == 15 && Game.transitionTimer == 1))
        {
            paintBlackScreen(g);
        } else
        {
            for(int i = 0; i < 8; i++)
            {
                g.setColor(0);
                if(i % 2 == 0)
                {
                    g.fillRect(0, (i * barHeight * 320) / 320, wipeTimeIn, barHeight);
                } else
                {
                    g.fillRect(480 - wipeTimeIn, (i * barHeight * 320) / 320, wipeTimeIn, barHeight);
                }
            }

        }
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * One black rectangle from the left edge at full height. Type 10 shrinks it and type 9 grows
     * it to the full 480 on its last call; neither has a plain-black first or last frame.
     */
    public static void paintLeftWipe(Graphics g)
    {
        int wipeTimeSmall = Game.transitionType != 10 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTimeIn = wipeTimeSmall * 480 / (Game.transitionLength - (Game.transitionType != 9 ? 0 : 1));
        g.setColor(0);
        g.fillRect(0, 0, wipeTimeIn, 320);
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * Darkens the whole screen with black at an alpha taken from the timer before it is
     * decremented. With fadeIn true, alpha rises with elapsed time; otherwise it falls with the
     * remaining time. With length 20 and timer 20, fadeIn gives 0 and the other mode gives 255.
     */
    public static void paintFadeOverlay(Graphics g, boolean loop, boolean fadeIn)
    {
        int rgb = 0;
        int y = 0;
        int x = 0;
        int h = 320;
        int w = 480;
        int alpha = 255 * (!fadeIn ? Game.transitionTimer : Game.transitionLength - Game.transitionTimer) / Game.transitionLength;
        Game.transitionTimer--;
        // A looping fade holds at timer 0 and never clears transitionType, which keeps the screen
        // at its final alpha.
        if(loop && Game.transitionTimer < 0)
        {
            Game.transitionTimer = 0;
        }
        rgb = alpha << 24;
        if(Game.transitionBuffer == null)
        {
            Game.transitionBuffer = new int[480 * 8];
        }
        // One 480 by 8 strip of the colour is drawn 40 times to cover the 320 rows. Nothing is
        // drawn unless GameObject.alphaBlending is set, but the timer still advances.
        for(int rgbIndex = 0; rgbIndex < 480 * 8; rgbIndex++)
        {
            Game.transitionBuffer[rgbIndex] = rgb;
        }

        for(y = 0; y < h; y += 8)
        {
            if(GameObject.alphaBlending)
            {
                RgbPainter.drawRGB(g, Game.transitionBuffer, 0, 480, x, y, w, 8, true);
            }
        }

        if(Game.transitionTimer == 0 && !loop)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * A white overlay whose alpha falls with the remaining timer, capped at 204, drawn in 8-row
     * strips like the fade. It ends when the timer is 0 or less.
     */
    public static void paintWhiteFlash(Graphics g)
    {
        int alpha = 255 * Game.transitionTimer / Game.transitionLength;
        if(alpha > 204)
        {
            alpha = 204;
        }
        Game.transitionTimer--;
        int rgb = (alpha << 24) + 0xffffff;
        if(Game.transitionBuffer == null)
        {
            Game.transitionBuffer = new int[480 * 8];
        }
        for(int rgbIndex = 0; rgbIndex < 480 * 8; rgbIndex++)
        {
            Game.transitionBuffer[rgbIndex] = rgb;
        }

        for(int y = 0; y < 320; y += 8)
        {
            RgbPainter.drawRGB(g, Game.transitionBuffer, 0, 480, 0, y, 480, 8, true);
        }

        if(Game.transitionTimer <= 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * A filled circle centred at Layout.centerX and Layout.centerY, drawn as a round rectangle
     * whose arcs equal its size, up to 320 across. Type 13 shrinks it and type 12 grows it, with
     * the same black first and last frames as the checker wipe.
     */
    public static void paintRoundWipe(Graphics g)
    {
        int wipeTimeSmall = Game.transitionType != 13 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTime = wipeTimeSmall * 320 / (Game.transitionLength - (Game.transitionType != 12 ? 0 : 1));
        if((Game.transitionType == 13 && Game.transitionTimer == Game.transitionLength) || (Game.transitionType == 12 && Game.transitionTimer == 1))
        {
            paintBlackScreen(g);
        } else
        {
            g.setColor(0);
            g.fillRoundRect(Layout.centerX - (wipeTime >> 1), Layout.centerY - (wipeTime >> 1), wipeTime, wipeTime, wipeTime, wipeTime);
        }
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    public static void paintTriangleWipe(Graphics g)
    {
        int wipeTimeSmall = Game.transitionType != 18 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTimeIn = wipeTimeSmall * 480 / (Game.transitionLength - (Game.transitionType != 17 ? 0 : 1));
        int wipeTimeOut = wipeTimeSmall * 320 / (Game.transitionLength - (Game.transitionType != 17 ? 0 : 1));
        if((Game.transitionType == 18 && Game.transitionTimer == Game.transitionLength) || (Game.transitionType == 17 && Game.transitionTimer == 1))
        {
            paintBlackScreen(g);
        } else
        {
            g.setColor(0);
            // A right triangle from the top-left corner with legs of twice the progress. At full
            // size, 960 by 640, its long edge passes through (480, 320), so the whole screen is
            // covered.
            g.fillTriangle(0, 0, wipeTimeIn << 1, 0, 0, wipeTimeOut << 1);
        }
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * Bars from the top and bottom, each up to 160 tall, so they meet in the middle. Type 4 opens
     * them using the remaining time; types 3 and 14 close them using elapsed time.
     */
    public static void paintShutterBars(Graphics g)
    {
        int wipeTimeSmall = Game.transitionType != 4 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTime = wipeTimeSmall * 160 / Game.transitionLength;
        g.setColor(0);
        g.fillRect(0, 0, 480, wipeTime);
        g.fillRect(0, 320 - wipeTime, 480, wipeTime);
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            // closing shutter hands over to the plain black screen
            if(Game.transitionType == 3)
            {
                Game.transitionType = 1;
            } else
            {
                Game.transitionType = -1;
            }
        }
    }

    
    /**
     * Tiles 80 by 40 on alternating rows: rows at y 0, 80, 160 and 240 fill from the opposite side
     * to rows at 40, 120, 200 and 280. The tiles follow a different placement rule in the second
     * half of the length. Each call redraws every tile from 0 to the elapsed count, so coverage
     * builds up without extra state. Type 24 uses the remaining time instead.
     */
    public static void paintTileWipe(Graphics g)
    {
        int wipeTime = Game.transitionType != 24 ? Game.transitionLength - Game.transitionTimer : Game.transitionTimer;
        int wipeTimeIn = wipeTime * 480 / Game.transitionLength;
        int wipeTimeOut = wipeTime * 320 / Game.transitionLength;
        if((Game.transitionType == 24 && Game.transitionTimer == Game.transitionLength) || (Game.transitionType == 23 && Game.transitionTimer == 1))
        {
            paintBlackScreen(g);
        } else
        {
            g.setColor(0);
            int yStart = 0;
            int tileWidth = 40;
            int tileHeight = 40;
            for(int xStart = 0; xStart <= Game.transitionLength - Game.transitionTimer; xStart++)
            {
                if(xStart < Game.transitionLength / 2)
                {
                    for(yStart = 0; yStart < 8; yStart += 2)
                    {
                        g.fillRect((xStart * 2 * 480) / 240 * tileWidth, (yStart * tileWidth * 320) / 320, 80, tileHeight);
                        g.fillRect((((Game.transitionLength / 2 - xStart) * 2 - 2) * tileWidth * 480) / 240, ((yStart + 1) * tileWidth * 320) / 320, 80, tileHeight);
                    }

                } else
                {
                    for(yStart = 0; yStart < 8; yStart += 2)
                    {
                        g.fillRect((((xStart - Game.transitionLength / 2) * 2 + 2) * tileWidth * 480) / 240, (yStart * tileWidth * 320) / 320, 80, tileHeight);
                        g.fillRect(((Game.transitionLength - xStart - 2) * 2 * tileWidth * 480) / 240, ((yStart + 1) * tileWidth * 320) / 320, 80, tileHeight);
                    }

                }
            }

        }
        Game.transitionTimer--;
        if(Game.transitionTimer == 0)
        {
            Game.transitionType = -1;
        }
    }

    
    /**
     * Closes the bars to the middle over the first half, then holds black for transitionHold calls
     * at the midpoint without moving the timer, then opens them again. Length 20 at timer 15 gives
     * (5 * 160) / 10 = 80-pixel bars.
     */
    public static void paintCenterWipe(Graphics g)
    {
        if(Game.transitionTimer == Game.transitionLength >> 1 && Game.transitionHold > 0)
        {
            paintBlackScreen(g);
            Game.transitionHold--;
        } else
        {
            int wipeTimeY = 0;
            if(Game.transitionTimer > Game.transitionLength >> 1)
            {
                wipeTimeY = ((Game.transitionLength - Game.transitionTimer) * 160) / (Game.transitionLength >> 1);
            } else
            {
                wipeTimeY = (Game.transitionTimer * 160) / (Game.transitionLength >> 1);
            }
            g.setColor(0);
            g.fillRect(0, 0, 480, wipeTimeY);
            g.fillRect(0, 320 - wipeTimeY, 480, wipeTimeY);
            Game.transitionTimer--;
            if(Game.transitionTimer == 0)
            {
                Game.transitionType = -1;
                // The hold count is cleared at the end, so the next use starts from 0 unless it is
                // set again.
                Game.transitionHold = 0;
            }
        }
    }

    
    /**
     * Dispatches on Game.transitionType once per frame. Type 0 ends at once, and type 1 keeps the
     * screen black until the type is changed elsewhere. Paired types share one painter, which
     * tells them apart by type. Types 5 and 6 fade once and end, 27 and 28 fade and hold, and
     * unknown types draw nothing.
     */
    public static void paintTransition(Graphics g)
    {
        switch(Game.transitionType)
        {
        case 0:
            Game.transitionType = -1;
            Engine.log("Blackscreen should end");
            break;

        case 1:
            Engine.log("Paint Blackscreen Transition");
            paintBlackScreen(g);
            break;

        case 3:
        case 4:
        case 14:
            Engine.log("Paint Shutter Transition");
            paintShutterBars(g);
            break;

        case 12:
        case 13:
            paintRoundWipe(g);
            break;

        case 17:
        case 18:
            paintTriangleWipe(g);
            break;

        case 9:
        case 10:
            paintLeftWipe(g);
            break;

        case 15:
        case 16:
            paintBarWipe(g);
            break;

        case 21:
        case 22:
            paintCornerWipe(g);
            break;

        case 19:
        case 20:
            paintCheckerWipe(g);
            break;

        case 5:
        case 6:
            paintFadeOverlay(g, false, Game.transitionType == 6);
            break;

        default:
            break;

        case 23:
        case 24:
            paintTileWipe(g);
            break;

        case 11:
            Engine.log("Paint Shutter In and Out Transition");
            paintCenterWipe(g);
            break;

        case 27:
        case 28:
            paintFadeOverlay(g, true, Game.transitionType == 28);
            break;
        }
    }

    
    /**
     * Has an empty body, so messages passed to it go nowhere.
     */
    public static void logMessage(String message)
    {
    }

    
    /**
     * With the system font, str picks the colour from Game.fontColors. With bitmap fonts, str
     * picks the palette of sprite set font, and the text is raised by Config.fontOffsetY.
     */
    public static void drawLocalizedText(int font, int str, String txt, int x, int y, int align)
    {
        if(Game.useSystemFont)
        {
            Engine.setColor(Game.fontColors[str]);
            Engine.drawString(txt, x, y, align);
        } else
        {
            Game.sprites[font].setPalette(str);
            Game.sprites[font].drawString(Engine.graphics, txt, x, y - Config.fontOffsetY, align);
        }
    }

    
    /**
     * Reads four bytes as a big-endian int: 00 00 01 2C gives 300. Masking each byte with 0xff
     * stops sign extension.
     */
    public static int readInt(byte data[], int offset)
    {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    
    /**
     * The big-endian inverse of readInt; loadSaveData and saveGameData use the pair for points and
     * play time.
     */
    public static void writeInt(int number, byte buffer[], int offset)
    {
        buffer[offset] = (byte)(number >>> 24);
        buffer[offset + 1] = (byte)(number >>> 16);
        buffer[offset + 2] = (byte)(number >>> 8);
        buffer[offset + 3] = (byte)(number & 0xff);
    }

    
    /**
     * Little-endian read starting at offset len: bytes 2C 01 00 00 give 300.
     */
    public static int readIntLE(byte mbuff[], int len)
    {
        return (mbuff[len + 3] & 0xff) << 24 | (mbuff[len + 2] & 0xff) << 16 | (mbuff[len + 1] & 0xff) << 8 | mbuff[len] & 0xff;
    }

    
    /**
     * Little-endian 16-bit read; the cast keeps the sign, so FF FF gives -1.
     */
    public static short readShortLE(byte mbuff[], int len)
    {
        return (short)((mbuff[len + 1] & 0xff) << 8 | mbuff[len] & 0xff);
    }

    
    /**
     * Mixes two RGB colours linearly by step out of maxStep, with step clamped to 0..maxStep.
     * Input alpha is ignored and the result is always fully opaque. Black to white at step 1 of 4
     * gives 255 / 4 = 63 per channel, which is 0xFF3F3F3F.
     */
    public static int blendColor(int color1, int color2, int step, int maxStep)
    {
        if(step < 0)
        {
            step = 0;
        }
        if(step > maxStep)
        {
            step = maxStep;
        }
        int red1 = (color1 & 0xff0000) >>> 16;
        int green1 = (color1 & 0xff00) >>> 8;
        int blue1 = color1 & 0xff;
        int red2 = (color2 & 0xff0000) >>> 16;
        int green2 = (color2 & 0xff00) >>> 8;
        int blue2 = color2 & 0xff;
        int red3 = red1 + ((red2 - red1) * step) / maxStep;
        int green3 = green1 + ((green2 - green1) * step) / maxStep;
        int blue3 = blue1 + ((blue2 - blue1) * step) / maxStep;
        int result = 0xff000000;
        result += red3 << 16;
        result += green3 << 8;
        result += blue3;
        return result;
    }

    
    /**
     * Restarts music after an interruption. While Engine.interrupted is set with a track chosen
     * and not paused, the delay is reloaded to 800 ms, so the countdown advances only on calls
     * where the flag is clear. When it reaches 0, playback is started and each later call checks
     * channel 0 and retries. ResourceManager.updateSound runs on every call.
     */
    static void updateMusicRestart()
    {
        if(Engine.interrupted && Game.musicTrack >= 0 && !Game.musicPaused)
        {
            Game.musicRestartTimer = 800;
            Engine.log((new StringBuffer()).append("Set music_RestartTimer ").append(Game.musicRestartTimer).toString());
        }
        if(Game.musicRestartTimer > 0)
        {
            Game.musicRestartTimer -= Engine.frameTime;
            Engine.log((new StringBuffer()).append("RestartTimer = ").append(Game.musicRestartTimer).toString());
            if(Game.musicRestartTimer <= 0)
            {
                // negative value: window in which playback is checked and retried
                Game.musicRestartTimer = -5000;
                startMusicTrack(0, Game.musicTrack, true);
                Engine.log((new StringBuffer()).append("Start the music = ").append(Game.musicRestartTimer).toString());
            }
        } else
        if(Game.musicRestartTimer < 0)
        {
            // With 50 ms frames the 5000 ms window allows up to 100 checks, and the first check
            // that finds channel 0 playing ends it.
            Game.musicRestartTimer += Engine.frameTime;
            if(Game.musicRestartTimer >= 0)
            {
                Engine.log("End music attempt");
                Game.musicRestartTimer = 0;
            } else
            {
                try
                {
                    if(ResourceManager.isPlaying(0))
                    {
                        Engine.log("The Music has resumed");
                        Game.musicRestartTimer = 0;
                    } else
                    {
                        Engine.log("The Music has not resumed try to restart");
                        startMusicTrack(0, Game.musicTrack, true);
                    }
                }
                catch(Exception exception) { }
            }
        }
        ResourceManager.updateSound();
    }
}
