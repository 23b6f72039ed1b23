/*
 * Stand-in for the BlackBerry device's Application class (no registry serves the device API).
 * It only keeps the listeners DeviceCanvas registers and the foreground flag; the emulator never
 * sends device events through it.
 */
package net.rim.device.api.system;

import java.util.Vector;

public class Application {
    private static final Application instance = new Application();

    public final Vector keyListeners = new Vector();
    public final Vector trackwheelListeners = new Vector();
    public final Vector systemListeners = new Vector();
    public final Vector globalEventListeners = new Vector();
    private boolean foreground = true;

    public static Application getApplication() {
        return instance;
    }

    public void addKeyListener(KeyListener listener) {
        keyListeners.addElement(listener);
    }

    public void addTrackwheelListener(TrackwheelListener listener) {
        trackwheelListeners.addElement(listener);
    }

    public void addSystemListener(SystemListener2 listener) {
        systemListeners.addElement(listener);
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
        globalEventListeners.addElement(listener);
    }

    public boolean isForeground() {
        return foreground;
    }

    public void requestBackground() {
        foreground = false;
    }
}
