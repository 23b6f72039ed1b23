// Cached screen bounds.
interface ScreenBounds {
    int boundsWidth = GameCanvas.getScreenWidth();
    int boundsHeight = GameCanvas.getScreenHeight();
}
