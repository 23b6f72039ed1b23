// HUD elements positioned relative to runtime size.
interface HudLayout {
    int hudY = GameCanvas.getScreenHeight() - 59;
}
