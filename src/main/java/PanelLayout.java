// Sidebar / panel layout derived from screen bounds.
interface PanelLayout {
    /**
     * Interface fields are static final, so these values are fixed from the screen size when this
     * interface is first initialized.
     */
    int panelX = GameCanvas.getScreenWidth() - 26;
    int panelY = GameCanvas.getScreenHeight() - 45;
    int panelW = GameCanvas.getScreenHeight() - 15;
    int panelH = GameCanvas.getScreenWidth() - 25;
    int panelR = GameCanvas.getScreenWidth() - 40;
    int panelB = ScreenLayout.halfWidth;
    int panelLeft = ScreenLayout.halfWidth;
    boolean ready = true;
}
