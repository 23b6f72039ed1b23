// HUD elements positioned relative to runtime size.
interface HudLayout {
    int hudY = GameCanvas.screenHeight - 59;
}
