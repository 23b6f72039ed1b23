// Logical control codes used by the input system.
final class ControlCodes {
    public static int keyCodeBack = -8;
    public static int keyCodeOk = 1;
    public static int keyCodeUp = 6;
    public static int keyCodeDown = 2;
    public static int keyCodeFire = 5;
}
