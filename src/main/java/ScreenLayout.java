// Layout values derived from the screen size.
interface ScreenLayout {
    /**
     * Width left after 160 pixels, halved, then scaled by 320/240; width 400 gives 240, then 120,
     * then 160.
     */
    int mapWidth = ((GameCanvas.getScreenWidth() - 160) >> 1) * 320 / 240;
    int halfWidth = GameCanvas.getScreenWidth() >> 1;
    int halfHeight = GameCanvas.getScreenHeight() >> 1;
    int width = GameCanvas.getScreenWidth();
    int height = GameCanvas.getScreenHeight();
    /**
     * Ceiling division by 16 plus two spare columns; width 240 gives 15 + 2 = 17.
     */
    int columns = (width + 16 - 1) / 16 + 2;
    /**
     * Same rounding, with four spare rows.
     */
    int rows = (height + 16 - 1) / 16 + 4;
    /**
     * Power of two set by spriteScale.
     */
    int tileSize = 1 << GameSettings.spriteScale;
    int keyPanelY = 74 + GameScreen.hideKeys.length;
    int rightEdge = GameCanvas.getScreenWidth() - 26;
    int bottomBase = (GameCanvas.getScreenHeight() >> 1) + 30;
    int menuY = GameCanvas.getScreenWidth() - 10;
    int[] menuIds = new int[]{0, 2, 40, 41, 42, 43, 44, 45, 46, 47, 49};
    int[] frameSequence = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
}
