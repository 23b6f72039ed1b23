/*
 * Stand-in for the BlackBerry device's DeviceInfo class. The device name comes from the system
 * property "device.name"; its default, "9700", is a model that DeviceCanvas gives a 480x360
 * screen.
 */
package net.rim.device.api.system;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getDeviceName() {
        return System.getProperty("device.name", "9700");
    }
}
