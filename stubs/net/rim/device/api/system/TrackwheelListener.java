/*
 * Stand-in for the BlackBerry device's trackwheel listener interface: the callbacks DeviceCanvas
 * implements.
 */
package net.rim.device.api.system;

public interface TrackwheelListener {
    boolean trackwheelClick(int status, int time);

    boolean trackwheelUnclick(int status, int time);

    boolean trackwheelRoll(int amount, int status, int time);
}
