/*
 * Stand-in for the BlackBerry device's system listener interface: the battery, power, backlight,
 * cradle and USB callbacks DeviceCanvas implements.
 */
package net.rim.device.api.system;

public interface SystemListener2 {
    void batteryGood();

    void batteryLow();

    void batteryStatusChange(int status);

    void powerOff();

    void powerUp();

    void backlightStateChange(boolean on);

    void cradleMismatch(boolean mismatch);

    void fastReset();

    void powerOffRequested(int reason);

    void usbConnectionStateChange(int state);
}
