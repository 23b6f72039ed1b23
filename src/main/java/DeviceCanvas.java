/*
 * Provides a base MIDP Canvas for the RIM device API that picks screen size and input behaviour
 * from the device name, double-buffers painting, and turns native key, trackwheel and system
 * events into MIDP key calls. The constructor fills static configuration flags, creates the back
 * buffer and registers the instance as key, trackwheel, system and global event listener. keyDown
 * and keyUp share heldKeyCode and the double-tap flags, pass codes through mapKeyCode then
 * translateKeyCode, and record characters in packed four-slot longs. Subclasses draw through
 * drawContent and can override onBackPressed and onMenuPressed; most state is static and so shared
 * by every instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.DeviceInfo;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.SystemListener2;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.Keypad;

public abstract class DeviceCanvas extends Canvas implements KeyListener, TrackwheelListener, GlobalEventListener, SystemListener2 {
    /**
     * Returned by most listener callbacks as their handled flag; the constructor sets it for most
     * listed models and leaves it false otherwise.
     */
    public static boolean trackwheelConsumed = false;
    public static boolean useLegacyKeys = true;
    /**
     * When true, trackwheel clicks and rolls are turned into keyPressed calls with the digit key
     * codes 53, 50 and 56.
     */
    public static boolean trackwheelAsKeys = false;
    /**
     * Chooses how drawImageRegion draws untransformed regions: by clipping a full drawImage when
     * true, by Graphics.drawRegion when false.
     */
    public static boolean useClipDraw = true;
    public static int screenHeight = 240;
    public static int screenWidth = 320;
    /**
     * Holds the first two digits of the device name, parsed as a number in the constructor; most
     * input and event branches test it.
     */
    public static int deviceModel = 88;
    public static boolean poweredOff = false;
    public static String deviceName;
    public static boolean showFpsOverlay = false;
    /**
     * Initial capacity of logLines; drawFpsOverlay draws every element of logLines, however many
     * there are.
     */
    static int logCapacity = 4;
    static Vector logLines = new Vector(logCapacity);
    /**
     * Time of the previous drawFpsOverlay call, used to work out the frame rate shown.
     */
    static long lastFrameTime;
    /**
     * Set when the backlight turns off in the foreground; the next back soft key press only clears
     * it and is not passed on.
     */
    boolean hiddenByBacklight = false;
    public static boolean backlightOff = false;
    /**
     * Off-screen image sized to screenWidth by screenHeight that paint renders into before copying
     * it to the screen.
     */
    public Image backBuffer = null;
    public Graphics backGraphics = null;
    /**
     * These three ids are compared against eventId in eventOccurred to pick the hide, suspend and
     * ignored branches.
     */
    public static long eventIdHide = -1270659756336956134L;
    public static long eventIdSuspend = -8246942408779309615L;
    public static long eventIdIgnored = 945659952435832745L;
    /**
     * Character of the last key pressed, after multi-tap cycling where that applies; keyUp sets it
     * to 0xFFFF.
     */
    public static char lastChar;

    private static long lastCharTime = 0;
    private static char lastMultiTapChar = '\0';
    /**
     * Each row is a multi-tap group: pressing the key whose character is the row's first entry
     * within 1.5 seconds of the previous press steps through the row, wrapping at its end.
     */
    static final char[][] multiTapTable = new char[][] {
    	    {'Q', 'W'}, {'E', 'R', '1'}, {'T', 'Y', '2'}, {'U', 'I', '3'},
    	    {'O', 'P'}, {'A', 'S'}, {'D', 'F', '4'}, {'G', 'H', '5'},
    	    {'J', 'K', '6'}, {'L'}, {'Z', 'X'}, {'C', 'V', '7'},
    	    {'B', 'N', '8'}, {'M', '9'}, {' ', '0'}
    	};
    private static int lastMultiTapGroup = 0;
    /**
     * Time the back soft key (-7) went down, or -1 when it is not down; keyRepeat uses it to
     * measure how long the key is held.
     */
    public static long softKeyDownTime = -1;
    /**
     * lastPressTime and pendingDoubleTap are set by key code 1114112; doubleTapFired marks a
     * swallowed second press whose release must also be swallowed.
     */
    public static long lastPressTime = System.currentTimeMillis();
    public static boolean pendingDoubleTap = false;
    public static boolean doubleTapFired = false;
    /**
     * Native code of the key currently down, or -1; only one key is tracked as held at a time.
     */
    public static int heldKeyCode = -1;    
    /**
     * Each of these longs packs four 16-bit character slots, slot i in bits 16*i to 16*i+15, and
     * 0xFFFF marks an empty slot, so all bits set means no characters stored.
     */
    public static long charSlotsStatic = 0xFFFFFFFFFFFFFFFFL;
    public static long pressedCharSlots = 0xFFFFFFFFFFFFFFFFL;
    public static long releasedCharSlots = 0xFFFFFFFFFFFFFFFFL;
    public static long heldCharSlots = 0xFFFFFFFFFFFFFFFFL;
    /**
     * Changes how translateKeyCode maps key 36 and the newline and '#' characters toward the soft
     * key codes -6 and -7.
     */
    public static boolean isSoftKeyLayout = false;

    public DeviceCanvas() {
        deviceName = DeviceInfo.getDeviceName();
        // Only the first two characters count, so a name such as "9020" yields model 90; a name
        // that is shorter, or starts with non-digits, makes this throw.
        deviceModel = Integer.parseInt(deviceName.substring(0, 2));
        Integer.parseInt(deviceName.substring(0, 4));
        // Model 91 is then handled exactly like 82 by every later test on deviceModel.
        if (deviceModel == 91) {
            deviceModel = 82;
        }
        if (deviceModel == 87) {
            useLegacyKeys = false;
            trackwheelAsKeys = false;
            useClipDraw = true;
        } else if (deviceModel == 83) {
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = false;
            trackwheelConsumed = true;
        } else if (deviceModel == 81) {
            trackwheelConsumed = true;
            screenHeight = 260;
            screenWidth = 240;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = true;
        } else if (deviceName.equals("9020") || deviceModel == 97) {
            screenHeight = 360;
            screenWidth = 480;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = true;
            trackwheelConsumed = true;
        } else if (deviceName.equals("9000")) {
            screenHeight = 320;
            screenWidth = 480;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = false;
            trackwheelConsumed = true;
        } else if (deviceModel == 90) {
            screenHeight = 320;
            screenWidth = 480;
            useLegacyKeys = false;
            trackwheelAsKeys = false;
            useClipDraw = false;
            trackwheelConsumed = true;
        } else if (deviceModel == 89) {
            screenHeight = 360;
            screenWidth = 480;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = true;
            trackwheelConsumed = true;
        } else if (deviceModel == 82) {
            screenHeight = 320;
            screenWidth = 240;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = false;
            trackwheelConsumed = true;
        } else if (deviceModel == 96) {
            screenHeight = 360;
            screenWidth = 480;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = false;
            trackwheelConsumed = true;
        } else if (deviceModel == 85 || deviceModel == 93) {
            screenHeight = 240;
            screenWidth = 320;
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = false;
            trackwheelConsumed = true;
        } else {
            // For unlisted models the canvas's own size is used and trackwheelConsumed keeps its
            // current value.
            screenHeight = getHeight();
            screenWidth = getWidth();
            useLegacyKeys = true;
            trackwheelAsKeys = false;
            useClipDraw = true;
        }
        // The buffer is created after the size is chosen, so paint always copies an image of the
        // configured dimensions.
        backBuffer = Image.createImage(screenWidth, screenHeight);
        Application.getApplication().addKeyListener(this);
        Application.getApplication().addTrackwheelListener(this);
        Application.getApplication().addSystemListener(this);
        Application.getApplication().addGlobalEventListener(this);
    }

    public void batteryGood() {
    }

    public void batteryLow() {
    }

    public void batteryStatusChange(int state) {
    }

    public void powerOff() {
        poweredOff = true;
    }

    public void powerUp() {
        poweredOff = false;
    }

    /**
     * Turning the backlight off in the foreground hides the canvas and sets both flags; the second
     * test, reached only when the first fails, in practice shows the canvas again when the
     * backlight is on in the foreground.
     */
    public void backlightStateChange(boolean isOn) {
        if (!isOn && Application.getApplication().isForeground()) {
            hiddenByBacklight = true;
            backlightOff = true;
            hideNotify();
        } else if ((isOn || !poweredOff) && Application.getApplication().isForeground()) {
            backlightOff = false;
            showNotify();
        }
    }

    public void cradleMismatch(boolean isConnected) {
    }

    public void fastReset() {
    }

    public void powerOffRequested(int status) {
        poweredOff = true;
    }

    public void usbConnectionStateChange(int state) {
        // For connection states 1 or 4 in the foreground the canvas is hidden and shown again at
        // once, which calls both notification hooks in turn.
        if ((state == 1 || state == 4) && Application.getApplication().isForeground()) {
            hideNotify();
            showNotify();
        }
    }

    /**
     * Renders a frame: the subclass draws into the back buffer through drawContent, the buffer is
     * copied to the screen at the top-left corner, and the overlay is drawn directly on the screen
     * graphics after that.
     */
    public void paint(Graphics g) {
        try {
            // Any exception from the short sleep is ignored so painting continues.
            Thread.sleep(1);
        } catch (Throwable th) {
        }
        backGraphics = backBuffer.getGraphics();
        drawContent(backGraphics);
        g.drawImage(backBuffer, 0, 0, 0);
        if (showFpsOverlay) {
            drawFpsOverlay(g);
        }
    }

    /**
     * Hook for subclasses; it receives the back buffer's graphics, not the screen's.
     */
    public void drawContent(Graphics g) {
    }

    /**
     * Filters global events in order: nothing happens in the background or with the backlight off,
     * three fixed ids are dropped, then models 81 and 82 hand the parameters to updateVisibility
     * while other models hide or show by eventId and param1.
     */
    public void eventOccurred(long eventId, int param1, int param2, Object object0, Object object1) {
        if (!Application.getApplication().isForeground()) {
            return;
        }
        if (backlightOff) {
            return;
        }
        
        if (eventId == -7219683504990287771L || eventId == -254931370837867202L || eventId == -2686242019764477137L) {
            return;
        }
        if (shouldSkipEvents() && !Application.getApplication().isForeground()) {  
            return;
        }
        // On models 82, 83 and 88 this event with parameters (3, 0) hides the canvas, and
        // processing continues.
        if ((deviceModel == 82 || deviceModel == 83 || deviceModel == 88) && eventId == 5961289116197897667L && param1 == 3 && param2 == 0) {
            hideNotify();
        }
        if (deviceModel == 81 || deviceModel == 82) {  
        	// Models 81 and 82 drop the ignored id only when both parameters are zero; every other
        	// event goes to updateVisibility and then stops here.
        	if (eventId == eventIdIgnored && param1 == 0 && param2 == 0) {
        	       return;
        	}
            updateVisibility(param1, param2, Application.getApplication().isForeground());
            return;
        }
        // The same event id with param1 of 2 or 0 shows the canvas before the id-based branches
        // below run.
        if (eventId == 5961289116197897667L && (param1 == 2 || param1 == 0) && Application.getApplication().isForeground()) {
            showNotify();
        }
        if (eventId == eventIdHide) {
            return;
        }
        if (eventId == eventIdSuspend) {
            if (Application.getApplication().isForeground()) {
                hideNotify();
                return;
            }
        } else if (param1 == 1) {
            if (!Application.getApplication().isForeground()) {
                return;
            }
            hideNotify();
            return;
        } else if (param1 == 2 || param1 == 0) {
            if (!poweredOff && Application.getApplication().isForeground()) {
                showNotify();
            }
            return;
        } else {
            return;
        }
    }

    public static boolean shouldSkipEvents() {
        return false;
    }

    /**
     * Parameters (1, 0) hide the canvas on any model; on models 81 and 82 the pairs (0, 0), (2, 0)
     * and (2, 1) show it when isForeground is true.
     */
    public final void updateVisibility(int param1, int param2, boolean isForeground) {
        if (param1 == 1 && param2 == 0) {
            hideNotify();
        } else if (deviceModel == 81 || deviceModel == 82) {
            if (((param1 == 0 && param2 == 0) || ((param1 == 2 && param2 == 0) || (param1 == 2 && param2 == 1))) && isForeground) {
                showNotify();
            } else if (((param1 != 0 || param2 != 0) && (param1 != 2 || param2 != 0)) || !isForeground) {
            } else {
                showNotify();
            }
        }
    }

    /**
     * With trackwheelAsKeys a click becomes a press of key code 53, the '5' digit code, and is
     * reported handled.
     */
    public boolean trackwheelClick(int status, int time) {
        if (trackwheelAsKeys) {
            keyPressed(53);
            return true;
        }
        return trackwheelConsumed;
    }

    /**
     * A negative roll presses code 50 ('2') and a positive roll presses 56 ('8'); a roll of zero
     * presses nothing.
     */
    public boolean trackwheelRoll(int amount, int status, int time) {
        if (trackwheelAsKeys) {
            if (amount < 0) {
                keyPressed(50);
            } else if (amount > 0) {
                keyPressed(56);
            }
        }
        return trackwheelConsumed;
    }

    public boolean trackwheelUnclick(int status, int time) {
    	keyReleased(53);
        return trackwheelConsumed;
    }
    
    /**
     * Converts a native key code with Keypad.key and renames four values to the codes used by the
     * rest of this class; all other values pass through unchanged.
     */
    static int mapKeyCode(int keyCode)
    {
        int mapped = Keypad.key(keyCode);
        if (mapped == 27)    return -7;   // escape → back soft key
        if (mapped == 18)    return 2001; // end
        if (mapped == 4098)  return -6;   // menu → menu soft key
        if (mapped == 17)    return 2000; // send
        return mapped;
    }

    // Dispatches keys 4096 and 4097 to their handlers; returns true if the key was handled
    public final boolean handleSpecialKey(int mapped)
    {
        if(mapped == 4096)
        {
            onBackPressed();
            return true;
        }

        if(mapped == 4097)
        {
            onMenuPressed();
            return true;
        }

        return false;
    }

    /**
     * Codes 2000 and 2001 come from mapKeyCode; keyDown and keyUp return false for them so they
     * are reported as not handled.
     */
    public static boolean isActionKey(int mapped)
    {
        if(mapped == 2001) 
        	return true;
        if(mapped == 2000) 
        	return true;
        return false;
    }

    /**
     * keyUp tests this on the translated code, after keyReleased has already been called, to
     * report the key as not handled.
     */
    public static boolean isDismissKey(int mapped)
    {
    	if(mapped == 2001) 
        	return true;
        if(mapped == 2000) 
        	return true;
        return false;
    }

    public void onBackPressed() { }

    public void onMenuPressed() { }

   
    /**
     * Returns c unchanged unless it starts a group in multiTapTable; example with group {E, R, 1}:
     * the first 'E' press returns 'E', presses within 1.5 seconds then return 'R', '1', and 'E'
     * again.
     */
    private static char cycleMultiTap(char c) {
        int group = -1;
        long now = System.currentTimeMillis();
        for (int g = 0; g < multiTapTable.length; g++) {
            if (c == multiTapTable[g][0]) { group = g; break; }
        }
        // Characters outside the table are returned without touching the stored time or character.
        if (group == -1) return c;
        lastMultiTapGroup = group;
        // A gap of 1.5 seconds or more starts the cycle over at the group's first character.
        if (now - lastCharTime >= 1500) {
            lastMultiTapChar = c; lastCharTime = now; return c;
        }
        // Only the first length-1 entries are searched, so a last character that is the group's
        // final entry, or from a different group, leaves index at the end and the next line wraps
        // to entry 0.
        int index = multiTapTable[group].length - 1;
        for (int i = 0; i < multiTapTable[group].length - 1; i++) {
            if (lastMultiTapChar == multiTapTable[group][i]) { index = i; break; }
        }
        int next = index >= multiTapTable[group].length - 1 ? 0 : index + 1;
        lastMultiTapChar = multiTapTable[group][next];
        lastCharTime = now;
        return multiTapTable[group][next];
    }

    /**
     * Handles a key press: handles the double-tap window, releases a still-held key instead of
     * pressing a new one, records the character, then maps and translates the code and calls
     * keyPressed unless a filter returns first.
     */
    public boolean keyDown(int keyCode, int time) {
        // Key code 1114112 only opens a 500 ms window; the next keyDown inside it is swallowed and
        // sets doubleTapFired so keyUp can swallow its release as well.
        if (keyCode == 1114112) {
            lastPressTime = System.currentTimeMillis();
            pendingDoubleTap = true;
            return false;
        }
        if (pendingDoubleTap && System.currentTimeMillis() - lastPressTime <= 500) {
            pendingDoubleTap = false;
            doubleTapFired = true;
            return true;
        }

        // A key is still held: release it instead of pressing another one.
        if (heldKeyCode != -1) {
            keyUp(heldKeyCode, time);
            return true;
        }
        heldKeyCode = keyCode;
        // The character is recorded before any filter below, so held and pressed slots are updated
        // even for keys that are not passed to keyPressed.
        recordKeyCharDown(keyCode);
        lastChar = Keypad.map(keyCode);
        Keypad.key(keyCode);
        if (deviceModel == 81 || deviceModel == 82) {
            lastChar = cycleMultiTap(lastChar);
        }
        int mappedKey = mapKeyCode(keyCode);
        // The first back soft key press after a backlight hide only clears the flag and is
        // reported not handled.
        if (mappedKey == -7 && hiddenByBacklight) {
            hiddenByBacklight = false;
            return false;
        }

        // Code 273 is left to the system (false) in the foreground except on models 83, 85, 93, 97
        // and 81.
        if (mappedKey == 273) {
            if (Application.getApplication().isForeground() && deviceModel != 83 && deviceModel != 85 && deviceModel != 93 && deviceModel != 97 && deviceModel != 81) {
                return false;
            }
        }
        // Unmapped keys (-1) and the send/end codes return without keyPressed being called.
        if (mappedKey == -1 || isActionKey(mappedKey)) 
        	return false;
        // Records when the back soft key went down so keyRepeat can detect a long hold.
        if (mappedKey == -7) 
        	softKeyDownTime = System.currentTimeMillis();
        keyPressed(translateKeyCode(mappedKey));

        return true;
    }

    /**
     * Releases only when a key is recorded as held; it clears heldKeyCode first so a later keyDown
     * can press again, and runs the same filters as keyDown before calling keyReleased.
     */
    public boolean keyUp(int keyCode, int time) {
        if (keyCode == 1114112) {        	
            return false;
        }
        // Only the key recorded as held is released.
        if (heldKeyCode == -1) {   	
            // With no key held, a pending doubleTapFired is cleared and the release reported
            // handled; otherwise it is reported not handled.
            if (doubleTapFired) {
                doubleTapFired = false;
                return true;
            }
            return false;
        }
        heldKeyCode = -1;
        if (doubleTapFired) {
            doubleTapFired = false;
            return true;
        }
        lastChar = 0xFFFF;
        int mappedKey = mapKeyCode(keyCode);
        if (mappedKey == 273) {
            if (Application.getApplication().isForeground() && deviceModel != 83 && deviceModel != 85 && deviceModel != 93 && deviceModel != 97 && deviceModel != 81) {
                return false;
            }
        }
        if (mappedKey == -1) 
        	return false;
        // Back and menu codes 4096 and 4097 end here, so no character is popped and keyReleased is
        // not called for them.
        if (handleSpecialKey(mappedKey)) 
        	return true;
        if (isActionKey(mappedKey)) 
        	return false;
        if (mappedKey == -7) 
        	softKeyDownTime = -1;        
        int key = translateKeyCode(mappedKey);
        // Characters are popped only after the filters above pass, so filtered keys stay in the
        // held slots.
        recordKeyCharUp(keyCode);
        keyReleased(key);        
        if (isDismissKey(key)) 
        	return false;
        return true;
    }

    public boolean keyChar(char character, int status, int time) {
        return trackwheelConsumed;
    }

    public boolean keyRepeat(int keyCode, int time) {
    	// Holding the back key for more than 1.5 seconds sends the application to the background.
    	if (mapKeyCode(keyCode) == -7 & softKeyDownTime != -1) {
    		if(System.currentTimeMillis() - softKeyDownTime > 1500) {
    			Application.getApplication().requestBackground(); 
    		}    		
        }
        // On models 88 and 83 repeats of the menu soft key are reported handled.
        if (mapKeyCode(keyCode) == -6 && (deviceModel == 88 || deviceModel == 83)) {
            return true;
        }
        if (mapKeyCode(keyCode) == 273) {
            if (Application.getApplication().isForeground() && deviceModel != 83 && deviceModel != 97 && deviceModel != 81 && deviceModel != 89 && deviceModel != 90) {
                return false;
            }
        }
        return trackwheelConsumed;
    }

    public boolean keyStatus(int keyStatus, int time) {
        return trackwheelConsumed;
    }

    /**
     * Turns a mapped key code into the MIDP key code that keyPressed and keyReleased receive:
     * first by fixed raw codes, then by the character from Keypad.map, for example '7' gives 55;
     * anything unmatched is returned unchanged.
     */
    protected static int translateKeyCode(int keyCode) {
        if (keyCode == 8) {
            return -9;
        }
        switch (keyCode) {
            case 1:
                return 49;
            case 2:
                return 52;
            case 5:
                return 54;
            case 6:
                return 56;
            // Code 36 becomes -7 on a soft key layout and 35 with non-legacy keys; with legacy
            // keys and no soft key layout it falls through to the character mapping below.
            case 36:
                if (isSoftKeyLayout) {
                    return -7;
                } else if (!useLegacyKeys && !isSoftKeyLayout) {
                    return 35;
                }
                break;
            case 71:
                if (!useLegacyKeys && !isSoftKeyLayout) {
                    return 35;
                }
                break;
        }
        char mapped = Keypad.map(keyCode, 257);
        switch (mapped) {
            case '\n':
                if (isSoftKeyLayout) {
                    return -6;
                }
                break;
            // '#' becomes the menu soft key -6 only with non-legacy keys and no soft key layout,
            // otherwise 35.
            case '#':
                if (!useLegacyKeys && !isSoftKeyLayout) {
                    return -6;
                }
                return 35;
            case '*':
                return 42;
            case '0':
                return 48;
            case '1':
                return 49;
            case '2':
                return 50;
            case '3':
                return 51;
            case '4':
                return 52;
            case '5':
                return 53;
            case '6':
                return 54;
            case '7':
                return 55;
            case '8':
                return 56;
            case '9':
                return 57;
            // '@' becomes -7 under the same condition as '#', otherwise the code is returned as it
            // came in.
            case '@':
                if (!useLegacyKeys && !isSoftKeyLayout) {
                    return -7;
                }
                return keyCode;
        }
        return keyCode;
    }
    
    /**
     * Tests only charSlotsStatic; caseInsensitive compares both sides after Character.toLowerCase.
     */
    public static boolean isCharInSet(char c, boolean caseInsensitive) {
        if(findCharSlot(c, charSlotsStatic, caseInsensitive) != -1) 
        	return true;
        return false;
    }
    
    /**
     * Scans the four 16-bit slots from 0 to 3 and returns the first index whose value equals c,
     * skipping empty slots whose value as a short is -1; returns -1 if none matches.
     */
    private static short findCharSlot(char c, long slots, boolean caseInsensitive) {
        for(short i = 0; i < 4; i++) {
            if(caseInsensitive) {
                if((short)((slots >> (i * 16)) & 0xFFFF) != -1 && Character.toLowerCase(c) == Character.toLowerCase((char)((slots >> (i * 16)) & 0xFFFF))) return i;
            } else {
                if((short)((slots >> (i * 16)) & 0xFFFF) != -1 && c == (char)((slots >> (i * 16)) & 0xFFFF)) return i;
            }
        }
        return -1;
    }
    
    private static void recordKeyCharDown(int keyCode) {
    	char c = Keypad.map(keyCode);
    	pushCharKey(c);
    }
    
    /**
     * Adds c to the first empty held slot if it is not already held, then likewise to
     * pressedCharSlots; example: with all slots empty and c 'A' (0x41), slot 0 is used and
     * heldCharSlots becomes 0xFFFFFFFFFFFF0041.
     */
    private static void pushCharKey(char c) {        
        short slot;
        // held slots only reflect keys that are currently down
        if ((slot = findEmptySlot(heldCharSlots)) != -1) {
        	if(findCharSlot(c, heldCharSlots, false) == -1) {
        		// add to the first available slot
                if (slot == 0) {
                	// Each branch clears the slot's 16 bits and ORs in the character shifted by
                	// slot*16; the four branches differ only in that shift.
                	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (0 * 16))) | ((long)(c) << (0 * 16));
                } else if (slot == 1) {
                	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (1 * 16))) | ((long)(c) << (1 * 16));
                } else if (slot == 2) {
                	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (2 * 16))) | ((long)(c) << (2 * 16));
                } else if (slot == 3) {
                	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (3 * 16))) | ((long)(c) << (3 * 16));
                }
            }
        }
        
        // only process this if a slot is open for a brand new key
        if ((slot = findEmptySlot(pressedCharSlots)) == -1) {
            return;
        }
        if(findCharSlot(c, pressedCharSlots, false) == -1) {
            if (slot == 0) {
            	pressedCharSlots = (pressedCharSlots & ~(0xFFFFL << (0 * 16))) | ((long)(c) << (0 * 16));
            	return;
            } else if (slot == 1) {
            	pressedCharSlots = (pressedCharSlots & ~(0xFFFFL << (1 * 16))) | ((long)(c) << (1 * 16));
            	return;
            } else if (slot == 2) {
            	pressedCharSlots = (pressedCharSlots & ~(0xFFFFL << (2 * 16))) | ((long)(c) << (2 * 16));
            	return;
            } else if (slot == 3) {
            	pressedCharSlots = (pressedCharSlots & ~(0xFFFFL << (3 * 16))) | ((long)(c) << (3 * 16));
            	return;
            }
        }
    }
    
    private static void recordKeyCharUp(int keyCode) {
    	char c = Keypad.map(keyCode);
    	popCharKey(c);
    }
    
    /**
     * Empties the slot holding c in heldCharSlots by setting its bits back to 0xFFFF, then writes
     * c into the first empty slot of releasedCharSlots if one exists and c is no longer held.
     */
    private static void popCharKey(char c) {        
        short slot;
        if ((slot = findCharSlot(c, heldCharSlots, false)) != -1) {
            if (slot == 0) {
            	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (0 * 16))) | (0xFFFFL << (0 * 16));
            } else if (slot == 1) {
            	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (1 * 16))) | (0xFFFFL << (1 * 16));
            } else if (slot == 2) {
            	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (2 * 16))) | (0xFFFFL << (2 * 16));
            } else if (slot == 3) {
            	heldCharSlots = (heldCharSlots & ~(0xFFFFL << (3 * 16))) | (0xFFFFL << (3 * 16));
            }
        }
        
        if ((slot = findEmptySlot(releasedCharSlots)) == -1) {
            return;
        }
        if(findCharSlot(c, heldCharSlots, false) == -1)
        {
            if (slot == 0) {
            	releasedCharSlots = (releasedCharSlots & ~(0xFFFFL << (0 * 16))) | ((long)(c) << (0 * 16));
            	return;
            } else if (slot == 1) {
            	releasedCharSlots = (releasedCharSlots & ~(0xFFFFL << (1 * 16))) | ((long)(c) << (1 * 16));
            	return;
            } else if (slot == 2) {
            	releasedCharSlots = (releasedCharSlots & ~(0xFFFFL << (2 * 16))) | ((long)(c) << (2 * 16));
            	return;
            } else if (slot == 3) {
            	releasedCharSlots = (releasedCharSlots & ~(0xFFFFL << (3 * 16))) | ((long)(c) << (3 * 16));
            	return;
            }
        }
    }   
    
    /**
     * Returns the lowest slot index whose 16 bits are all ones, or -1 when all four slots hold
     * characters.
     */
    private static short findEmptySlot(long slots) {
        for(short i = 0; i < 4; i++) {
            if((short)((slots >> (i * 16)) & 0xFFFF) == -1) return i; // 0xFFFF = empty
        }
        return -1;
    }
    
    /**
     * Drawing by clipping applies only to untransformed images. Anchor 17 is HCENTER|TOP; it is
     * turned into a left offset of half the region width.
     */
    public static void drawImageRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        // Transformed regions and the non-clip setting both use drawRegion; only transform 0 uses
        // the clip path.
        if (!useClipDraw) {
            g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
        } else if (transform == 0) {
            if (anchor == 17) {
                // Example: width 20 at x_dest 100 becomes a left edge of 90 with anchor 0.
                x_dest -= width / 2;
                anchor = 0;
            }
            int prevClipX = g.getClipX();
            int prevClipY = g.getClipY();
            int prevClipWidth = g.getClipWidth();
            int prevClipHeight = g.getClipHeight();
            // Limiting the clip to the destination rectangle and shifting the whole image by the
            // source offset leaves only the requested region visible at x_dest, y_dest.
            clipToRect(g, x_dest, y_dest, width, height);
            g.drawImage(image, x_dest - x_src, y_dest - y_src, anchor);
            // The caller's clip is restored so later drawing is not limited to this region.
            g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
        } else {
            g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
        }
    }

    /**
     * Intersects the current clip with the rectangle; example: clip (0, 0, 240, 320) and rectangle
     * (200, 10, 80, 30) give x 200, width min(240, 280) - 200 = 40, y 10, height 30.
     */
    public static void clipToRect(Graphics g, int x, int y, int width, int height) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();
        g.setClip(Math.max(prevClipX, x), Math.max(prevClipY, y), Math.min(prevClipX + prevClipWidth, x + width) - Math.max(prevClipX, x), Math.min(prevClipY + prevClipHeight, y + height) - Math.max(prevClipY, y));
    }

    public static void drawRGBWithOffset(Graphics g, int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        // Negative coordinates are applied by translating the origin, drawing at (0, 0), then
        // translating back.
        if (x >= 0 && y >= 0) {
            g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
        } else {
            g.translate(x, y);
            g.drawRGB(rgbData, offset, scanlength, 0, 0, width, height, processAlpha);
            g.translate(-x, -y);
        }
    }

    /**
     * Draws the lines in logLines on black and an FPS label at the top right, then restores the
     * clip, colour and font and stores the current time for the next call.
     */
    public static void drawFpsOverlay(Graphics graphics) {
        // The frame rate is 1000 divided by the milliseconds since the last call, with 0 treated
        // as 1; example: 40 ms gives 25.
        long msElapsed = System.currentTimeMillis() - lastFrameTime;
        int prevClipX = graphics.getClipX();
        int prevClipY = graphics.getClipY();
        int prevClipWidth = graphics.getClipWidth();
        int prevClipHeight = graphics.getClipHeight();
        int prevColor = graphics.getColor();
        Font prevFont = graphics.getFont();
        Font sm = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The clip limits the black fill to one text row per log line, or one row when the log is
        // empty, although the fill covers the whole screen.
        graphics.setClip(0, 0, screenWidth, ((sm.getHeight() + 2) * (logLines.size() == 0 ? 1 : logLines.size())));
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(sm);        
        graphics.setColor(16777215);
        if (logLines.size() > 0) {
            for (int i = 0; i < logLines.size(); i++) {
                graphics.drawString((String) logLines.elementAt(i), 0, (sm.getHeight() + 2) * i, 0);
            }
        }
        graphics.setColor(170);
        // The label box starts at four fifths of the screen width, for example x 192 on a 240-wide
        // screen, and is one text row high.
        graphics.fillRect(screenWidth - (screenWidth / 5), 0, screenWidth, sm.getHeight() + 2);
        graphics.setColor(16776960);
        graphics.drawString("FPS: " + (1000 / (msElapsed == 0 ? 1 : msElapsed)), screenWidth - (screenWidth / 5) + 2, 0, 0);
        graphics.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
        graphics.setColor(prevColor);
        graphics.setFont(prevFont);
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * On models 81 and 82 key code 48 has no game action (0) and 53 maps to 8, the FIRE action;
     * other codes and models use the Canvas mapping.
     */
    public int getGameAction(int keyCode) {
        if (deviceModel == 81 || deviceModel == 82) {
            if (keyCode == 48) {
                return 0;
            }
            if (keyCode == 53) {
                return 8;
            }
        }
        return super.getGameAction(keyCode);
    }
}
