// Cached screen bounds.
interface ScreenBounds {
    int boundsWidth = GameCanvas.screenWidth;
    int boundsHeight = GameCanvas.screenHeight;
}
