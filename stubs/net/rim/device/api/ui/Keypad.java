/*
 * Stand-in for the BlackBerry device's Keypad class. A device key code holds the key's character
 * in its upper 16 bits and the modifier status in its lower 16 bits. map(key, status) takes the
 * key itself, as key(keyCode) returns it; this stand-in has no alternate characters.
 */
package net.rim.device.api.ui;

public final class Keypad {
    private Keypad() {
    }

    public static int key(int keyCode) {
        return keyCode >>> 16;
    }

    public static char map(int keyCode) {
        return (char) key(keyCode);
    }

    public static char map(int key, int status) {
        return (char) key;
    }
}
