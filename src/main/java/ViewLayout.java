// Camera/viewport geometry.
interface ViewLayout {
    int viewHalfWidth = GameCanvas.getScreenWidth() >> 1;
    int viewHalfHeight = (GameCanvas.getScreenHeight() - 135) >> 1;
    int viewQuarterWidth = (GameCanvas.getScreenWidth() - 266) >> 1;
    int viewLeft = viewHalfHeight;
    int viewRight = (GameCanvas.getScreenWidth() + 266) >> 1;
    int viewTop = viewHalfHeight;
    int viewCenterY = (GameCanvas.getScreenHeight() + 135) >> 1;
    int viewBottom = viewQuarterWidth;
    int viewMidLeft = viewCenterY;
    int viewMidRight = viewRight;
    int viewMidTop = viewCenterY;
    int viewMidBottom = viewQuarterWidth;
    int viewScaleY = GameCanvas.getScreenHeight() >> 1;
    int viewStepY = viewRight;
    boolean ready = true;
}
