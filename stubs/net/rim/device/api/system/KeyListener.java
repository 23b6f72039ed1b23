/*
 * Stand-in for the BlackBerry device's key listener interface: the callbacks DeviceCanvas
 * implements.
 */
package net.rim.device.api.system;

public interface KeyListener {
    boolean keyChar(char character, int status, int time);

    boolean keyDown(int keyCode, int time);

    boolean keyUp(int keyCode, int time);

    boolean keyRepeat(int keyCode, int time);

    boolean keyStatus(int keyCode, int time);
}
