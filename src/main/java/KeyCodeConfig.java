/**
 * Holds static settings that any code can read or reassign: a 480 by 360 screen size, seven
 * negative key-code values and one boolean flag.
 */
class KeyCodeConfig {

	public static int screenWidth = 480;

	public static int screenHeight = 360;

	public static int keyCodeSoftLeft = -6;

	public static int keyCodeSoftRight = -7;

	public static int keyCode1 = -5;

	public static int keyCode2 = -1;

	public static int keyCode3 = -2;

	public static int keyCode4 = -3;

	public static int keyCode5 = -4;

	public static boolean flag1 = true;

}
