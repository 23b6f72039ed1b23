/**
 * Positions of a 400 by 180 box centred on the screen: (width - 400) >> 1, width >> 1 and (width +
 * 400) >> 1 for x, and (height - 180) >> 1, height >> 1 and (height + 180) >> 1 for y, all read
 * from DeviceCanvas. Later names reuse these values.
 */
interface CenterLayout {

    int CENTER_01 = 400;

    int CENTER_02 = 180;

    int CENTER_03 = -78;

    int CENTER_04 = DeviceCanvas.screenWidth >> 1;

    int CENTER_05 = DeviceCanvas.screenHeight - 180 >> 1;

    int CENTER_06 = DeviceCanvas.screenWidth - 400 >> 1;

    int CENTER_07 = CENTER_05;

    int CENTER_08 = DeviceCanvas.screenWidth + 400 >> 1;

    int CENTER_09 = CENTER_05;

    int CENTER_10 = CENTER_04;

    int CENTER_11 = DeviceCanvas.screenHeight + 180 >> 1;

    int CENTER_12 = CENTER_06;

    int CENTER_13 = CENTER_11;

    int CENTER_14 = CENTER_08;

    int CENTER_15 = CENTER_11;

    int CENTER_16 = CENTER_06;

    int CENTER_17 = DeviceCanvas.screenHeight >> 1;

    int CENTER_18 = CENTER_08;

    int CENTER_19 = CENTER_17;

    int CENTER_20 = 10;
}
