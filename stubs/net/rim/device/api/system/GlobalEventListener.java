/*
 * Stand-in for the BlackBerry device's global event listener interface.
 */
package net.rim.device.api.system;

public interface GlobalEventListener {
    void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
