// Camera/viewport geometry.
interface ViewLayout {
    int viewHalfWidth = GameCanvas.screenWidth >> 1;
    /**
     * Top of a 135-pixel band centred vertically; height 320 gives 92.
     */
    int viewHalfHeight = (GameCanvas.screenHeight - 135) >> 1;
    /**
     * Left edge of a centred 266-pixel span; width 400 gives 67, with viewRight 333.
     */
    int viewQuarterWidth = (GameCanvas.screenWidth - 266) >> 1;
    int viewLeft = viewHalfHeight;
    int viewRight = (GameCanvas.screenWidth + 266) >> 1;
    int viewTop = viewHalfHeight;
    /**
     * Bottom of that band; height 320 gives 227.
     */
    int viewCenterY = (GameCanvas.screenHeight + 135) >> 1;
    int viewBottom = viewQuarterWidth;
    int viewMidLeft = viewCenterY;
    int viewMidRight = viewRight;
    int viewMidTop = viewCenterY;
    int viewMidBottom = viewQuarterWidth;
    int viewScaleY = GameCanvas.screenHeight >> 1;
    int viewStepY = viewRight;
    boolean ready = true;
}
