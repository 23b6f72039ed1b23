/*
 * Provides two things to a GameCanvas subclass: software drawing helpers and a per-frame
 * touch-input state machine. The drawing helpers cover two-color gradients, alpha-blended
 * anti-aliased lines, thick lines and a soft-edged circle, and they build pixels in int buffers
 * from PixelBuffers. The platform pointer callbacks only store coordinates, rotated a quarter turn
 * in rotated or landscape mode, and raise pending flags. startFrame turns at most one pending flag
 * per pointer into a state code and snapshots the position; endFrame ages one-frame states and
 * copies the snapshot into the previous-position fields, so the query methods give frame-stable
 * answers between those two calls. With more than one pointer, state lives in per-index arrays
 * that initPointers must allocate first, and index 0 is mirrored into the primary fields.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Abstract and declared Runnable, but no run method appears here, so a concrete subclass must
 * supply it.
 */
public abstract class ImageEffects
  extends GameCanvas
  implements Runnable
{
  /**
   * Pending flags are set by the pointer callbacks and consumed by startFrame, so an event
   * arriving between frames shows up as a state at the next frame boundary.
   */
  private static boolean primaryPressedPending;
  private static boolean primaryDraggedPending;
  private static boolean primaryReleasedPending;
  /**
   * Latest primary position, already rotated when screenRotated or landscapeMode is set.
   */
  public static int primaryX;
  public static int primaryY;
  /**
   * Position from the previous frame's startFrame snapshot, copied here by endFrame.
   */
  public static int prevPrimaryX;
  public static int prevPrimaryY;
  /**
   * State code: 0 up, 1 pressed this frame, 2 released this frame, 3 moved, 4 still down after the
   * press frame; changed only through setPointerState.
   */
  public static int primaryState;
  /**
   * Captured by startFrame so endFrame can pass it to prevPrimaryX/Y even if callbacks move
   * primaryX/Y in between.
   */
  private static int frameX;
  private static int frameY;
  /**
   * Per-index counterparts of the primary fields, allocated by initPointers only when maxPointers
   * exceeds 1 and null otherwise.
   */
  private static boolean[] pressedPendings;
  private static boolean[] draggedPendings;
  private static boolean[] releasedPendings;
  public static int[] pointerXs;
  public static int[] pointerYs;
  public static int[] prevPointerXs;
  public static int[] prevPointerYs;
  public static int[] pointerStates;
  private static int[] frameXs;
  private static int[] frameYs;
  /**
   * Slot that pointerPressed, pointerReleased and pointerDragged write into; set through
   * setPointerIndex.
   */
  public static int pointerIndex;
  /**
   * Target of fillGradient and tileGradient; null until assigned, so it must be set before either
   * is called.
   */
  public static Graphics screenGraphics = null;
  
  public static void fillGradient(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    fillGradientOn(screenGraphics, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, paramInt7);
  }
  
  // Directions 4 and 8 step along x (right-to-left, left-to-right), 16 and 32 along y (bottom-up, top-down).
  public static void fillGradientOn(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // Parameters: x, y, width, height, start color, end color, direction; colors are read as
    // 0xRRGGBB with any alpha byte ignored, and any other direction value draws nothing.
    int i = paramInt5 >> 16 & 0xFF;
    int j = paramInt5 >> 8 & 0xFF;
    int k = paramInt5 >> 0 & 0xFF;
    int m = paramInt6 >> 16 & 0xFF;
    int n = paramInt6 >> 8 & 0xFF;
    int i1 = paramInt6 >> 0 & 0xFF;
    // Deltas are signed, so each channel may fall or rise independently across the gradient.
    int i2 = m - i;
    int i3 = n - j;
    int i4 = i1 - k;
    // i5 is the bottom row and i6 the rightmost column, both inclusive.
    int i5 = paramInt2 + paramInt4 - 1;
    int i6 = paramInt3 + paramInt1 - 1;
    // Channels are held in 16.16 fixed point so fractional steps accumulate without per-line
    // rounding drift.
    int i7 = i << 16;
    int i8 = j << 16;
    int i9 = k << 16;
    int i17;
    int i14;
    int i13;
    int i16;
    int i15;
    if (paramInt7 == 4)
    {
      // Dividing by width minus 1 makes the last line land on the end color; a width of 1 makes
      // the divisor zero and throws ArithmeticException. Example: black to 0xFF0000 at width 256
      // gives a red step of (255<<16)/255 = 65536, one level per column.
      i14 = i6 - paramInt1;
      i13 = (i2 << 16) / i14;
      i17 = (i3 << 16) / i14;
      i16 = (i4 << 16) / i14;
      // Starts at the right edge, so the start color sits on the right.
      for (i15 = i6; i15 >= paramInt1; i15--)
      {
        setGraphicsRgb(paramGraphics, i7 >> 16, i8 >> 16, i9 >> 16);
        drawLineOn(paramGraphics, i15, paramInt2, i15, i5);
        i7 += i13;
        i8 += i17;
        i9 += i16;
      }
    }
    else if (paramInt7 == 8)
    {
      i14 = i6 - paramInt1;
      i13 = (i2 << 16) / i14;
      i17 = (i3 << 16) / i14;
      i16 = (i4 << 16) / i14;
      // Left to right: the start color sits on the left edge.
      for (i15 = paramInt1; i15 <= i6; i15++)
      {
        setGraphicsRgb(paramGraphics, i7 >> 16, i8 >> 16, i9 >> 16);
        drawLineOn(paramGraphics, i15, paramInt2, i15, i5);
        i7 += i13;
        i8 += i17;
        i9 += i16;
      }
    }
    else if (paramInt7 == 16)
    {
      // Same scheme along y, dividing by height minus 1, with one full-width horizontal line per
      // step.
      i14 = i5 - paramInt2;
      i13 = (i2 << 16) / i14;
      i17 = (i3 << 16) / i14;
      i16 = (i4 << 16) / i14;
      // Bottom row first for direction 16.
      for (i15 = i5; i15 >= paramInt2; i15--)
      {
        setGraphicsRgb(paramGraphics, i7 >> 16, i8 >> 16, i9 >> 16);
        drawLineOn(paramGraphics, paramInt1, i15, i6, i15);
        i7 += i13;
        i8 += i17;
        i9 += i16;
      }
    }
    else if (paramInt7 == 32)
    {
      i14 = i5 - paramInt2;
      i13 = (i2 << 16) / i14;
      i17 = (i3 << 16) / i14;
      i16 = (i4 << 16) / i14;
      // Top row first for direction 32.
      for (i15 = paramInt2; i15 <= i5; i15++)
      {
        setGraphicsRgb(paramGraphics, i7 >> 16, i8 >> 16, i9 >> 16);
        drawLineOn(paramGraphics, paramInt1, i15, i6, i15);
        i7 += i13;
        i8 += i17;
        i9 += i16;
      }
    }
  }
  
  // Builds an ARGB gradient strip in the shared pixel buffer and tiles it over the area.
  public static void tileGradient(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // Parameters as in fillGradientOn, but the colors are full 0xAARRGGBB so alpha is interpolated
    // too; i becomes the length along the gradient axis and j the length across it.
    int i = paramInt3;
    int j = paramInt4;
    if ((paramInt7 == 16) || (paramInt7 == 32))
    {
      i = paramInt4;
      j = paramInt3;
    }
    // Directions 4 and 16 reverse the gradient by swapping the colors, so the buffer is always
    // written from its index 0 onward.
    if ((paramInt7 == 4) || (paramInt7 == 16))
    {
      int k = paramInt5;
      paramInt5 = paramInt6;
      paramInt6 = k;
    }
    int[] arrayOfInt = PixelBuffers.obtainBuffer((int[]) null);
    // k is how many rows or columns of the gradient fit in the buffer, capped at the cross length.
    // Example: width 100, height 50, direction 8, buffer of 2000 ints: k = min(50, 2000/100) = 20.
    int k = j < arrayOfInt.length / i ? j : arrayOfInt.length / i;
    int m = paramInt5 >> 24 & 0xFF;
    int n = paramInt5 >> 16 & 0xFF;
    int i1 = paramInt5 >> 8 & 0xFF;
    int i2 = paramInt5 >> 0 & 0xFF;
    int i3 = paramInt6 >> 24 & 0xFF;
    int i4 = paramInt6 >> 16 & 0xFF;
    int i5 = paramInt6 >> 8 & 0xFF;
    int i6 = paramInt6 >> 0 & 0xFF;
    // The divisor is temporarily length minus 1 so the final pixel reaches the end color; a length
    // of 1 divides by zero.
    i--;
    int i7 = (i3 - m << 16) / i;
    int i8 = (i4 - n << 16) / i;
    int i9 = (i5 - i1 << 16) / i;
    int i10 = (i6 - i2 << 16) / i;
    i++;
    int i11 = m << 16;
    int i12 = n << 16;
    int i13 = i1 << 16;
    int i14 = i2 << 16;
    // For 16 and 32 the stride is 1, so each gradient step fills one buffer row of k pixels,
    // giving a k-wide, i-tall image. For 4 and 8 the stride is the width, so k writes go down one
    // column, and i16 = -(width*k)+1 steps back to the top of the next column, giving a
    // width-wide, k-tall image.
    int i15 = 1;
    int i16 = 0;
    if ((paramInt7 == 4) || (paramInt7 == 8))
    {
      i15 = paramInt3;
      i16 = -(paramInt3 * k) + 1;
    }
    int i17 = 0;
    for (int i18 = 0; i18 < i; i18++)
    {
      int i19 = k;
      while (--i19 >= 0)
      {
        arrayOfInt[i17] = paramInt5;
        i17 += i15;
      }
      i11 += i7;
      i12 += i8;
      i13 += i9;
      i14 += i10;
      // Repacks the 16.16 channels into ARGB: alpha bits 16-23 shift up to 24-31, red already sits
      // at 16-23, and green and blue shift down; the first pixel written is the unmodified start
      // color.
      paramInt5 = (i11 << 8 & 0xFF000000) | i12 & 0xFF0000 | i13 >> 8 & 0xFF00 | i14 >> 16 & 0xFF;
      i17 += i16;
    }
    if ((paramInt7 == 4) || (paramInt7 == 8))
    {
      // Stamps the strip down the area, clipping the last one to the remaining height; in the
      // example above, strips of 20, 20 and 10 rows.
      while (j > 0)
      {
        drawRgbImage(screenGraphics, arrayOfInt, 0, paramInt3, paramInt1, paramInt2, paramInt3, k < j ? k : j, true);
        paramInt2 += k;
        j -= k;
      }
    }
    else if ((paramInt7 == 16) || (paramInt7 == 32)) {
      while (j > 0)
      {
        // Same tiling across x, using k as the scanlength and the full height for every strip.
        drawRgbImage(screenGraphics, arrayOfInt, 0, k, paramInt1, paramInt2, k < j ? k : j, paramInt4, true);
        paramInt1 += k;
        j -= k;
      }
    }
  }
  
  public void addCommand(Command paramCommand)
  {
    // In multi-pointer touch mode a command labelled GLSetPointer carries a pointer index in its
    // command type and is never added to the screen; the label is compared with ==, which tests
    // string reference identity.
    if ((DeviceConfig.touchEnabled) && (DeviceConfig.maxPointers > 1) && (paramCommand.getLabel() == "GLSetPointer")) {
      setPointerIndex(paramCommand.getCommandType());
    } else {
      super.addCommand(paramCommand);
    }
  }
  
  protected static void setPointerIndex(int paramInt)
  {
    // Ignored in single-pointer mode, where every event goes to the primary fields.
    if ((DeviceConfig.touchEnabled) && (DeviceConfig.maxPointers > 1)) {
      pointerIndex = paramInt;
    }
  }
  
  protected static int getPointerCount()
  {
    return DeviceConfig.maxPointers;
  }
  
  public static final void initPointers()
  {
    // Must run before any pointer event or state query in multi-pointer mode, because the
    // per-index arrays stay null until then. The arrays are allocated once, checked via
    // pressedPendings; later calls only reset states to 0, and positions and pending flags keep
    // their values.
    if (DeviceConfig.touchEnabled)
    {
      primaryState = 0;
      if (DeviceConfig.maxPointers > 1)
      {
        if (pressedPendings == null)
        {
          pointerXs = new int[DeviceConfig.maxPointers];
          pointerYs = new int[DeviceConfig.maxPointers];
          prevPointerXs = new int[DeviceConfig.maxPointers];
          prevPointerYs = new int[DeviceConfig.maxPointers];
          frameXs = new int[DeviceConfig.maxPointers];
          frameYs = new int[DeviceConfig.maxPointers];
          pointerStates = new int[DeviceConfig.maxPointers];
          pressedPendings = new boolean[DeviceConfig.maxPointers];
          releasedPendings = new boolean[DeviceConfig.maxPointers];
          draggedPendings = new boolean[DeviceConfig.maxPointers];
        }
        for (int i = 0; i < DeviceConfig.maxPointers; i++) {
          pointerStates[i] = 0;
        }
      }
    }
  }
  
  private static final void startFrame()
  {
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    // Press takes priority over release, and release over drag. A flag not chosen stays set: a
    // press and a release arriving between two frames give state 1 now and state 2 at the
    // following startFrame.
    if (primaryPressedPending)
    {
      setPrimaryState(1);
      primaryPressedPending = false;
    }
    else if (primaryReleasedPending)
    {
      setPrimaryState(2);
      primaryReleasedPending = false;
      // A release also drops any pending drag, so a drag and a release in one frame report only
      // the release.
      primaryDraggedPending = false;
    }
    else if (primaryDraggedPending)
    {
      setPrimaryState(3);
      primaryDraggedPending = false;
    }
    // Snapshot handed to prevPrimaryX/Y by endFrame.
    frameX = primaryX;
    frameY = primaryY;
    if (DeviceConfig.maxPointers > 1) {
      for (int i = 0; i < DeviceConfig.maxPointers; i++)
      {
        if (pressedPendings[i])
        {
          setPointerState(i, 1);
          pressedPendings[i] = false;
        }
        else if (releasedPendings[i])
        {
          setPointerState(i, 2);
          releasedPendings[i] = false;
          draggedPendings[i] = false;
        }
        else if (draggedPendings[i])
        {
          setPointerState(i, 3);
          draggedPendings[i] = false;
        }
        frameXs[i] = pointerXs[i];
        frameYs[i] = pointerYs[i];
      }
    }
  }
  
  // A press turns into state 4 and a release into state 0 after one frame.
  private static final void endFrame()
  {
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    // State 3 is not changed here, so a pointer stays at 3 until its next press or release.
    switch (primaryState)
    {
    case 1: 
      setPrimaryState(4);
      break;
    case 2: 
      setPrimaryState(0);
    }
    // Relies on startFrame having run in the same frame, since the frame snapshot it copies is
    // taken there.
    prevPrimaryX = frameX;
    prevPrimaryY = frameY;
    if (DeviceConfig.maxPointers > 1) {
      for (int i = 0; i < DeviceConfig.maxPointers; i++)
      {
        switch (pointerStates[i])
        {
        case 1: 
          setPointerState(i, 4);
          break;
        case 2: 
          setPointerState(i, 0);
        }
        prevPointerXs[i] = frameXs[i];
        prevPointerYs[i] = frameYs[i];
      }
    }
  }
  
  public static final int getPointerState()
  {
    return getPointerState(0);
  }
  
  public static final int getPointerState(int paramInt)
  {
    // Returns -1 when touch is disabled; in multi-pointer mode the index must be below
    // maxPointers.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerStates[paramInt];
      }
      return primaryState;
    }
    return -1;
  }
  
  public static void dispatchPointerEvent(int paramInt1, int paramInt2)
  {
    // This forwards only in multi-pointer mode, while dispatchIndexedEvent forwards only in
    // single-pointer mode, so their mutual calls stop after one hop instead of recursing.
    if ((DeviceConfig.touchEnabled) && (DeviceConfig.maxPointers > 1)) {
      dispatchIndexedEvent(0, paramInt1, paramInt2);
    }
  }
  
  public static void dispatchIndexedEvent(int paramInt1, int paramInt2, int paramInt3)
  {
    if ((!DeviceConfig.touchEnabled) || (DeviceConfig.maxPointers > 1)) {
      return;
    }
    dispatchPointerEvent(paramInt2, paramInt3);
  }
  
  private static final void setPrimaryState(int paramInt)
  {
    setPointerState(0, paramInt);
  }
  
  private static void setPointerState(int paramInt1, int paramInt2)
  {
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    if (DeviceConfig.maxPointers > 1)
    {
      // The old and new states go to the dispatch hook before the new one is stored; index 0 is
      // mirrored into primaryState so the primary queries stay valid.
      dispatchIndexedEvent(paramInt1, pointerStates[paramInt1], paramInt2);
      pointerStates[paramInt1] = paramInt2;
      if (paramInt1 == 0) {
        primaryState = paramInt2;
      }
    }
    else
    {
      dispatchPointerEvent(primaryState, paramInt2);
      primaryState = paramInt2;
    }
  }
  
  private static final void flipPrimaryCoords()
  {
    flipPointerCoords(0);
  }
  
  // Rotates the stored coordinates by a quarter turn.
  private static void flipPointerCoords(int paramInt)
  {
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    if (DeviceConfig.maxPointers > 1)
    {
      // Maps (x, y) to (y, displayWidth - x). Example: display width 240 and a touch at (40, 100)
      // becomes (100, 200).
      int i = pointerYs[paramInt];
      pointerYs[paramInt] = (getDisplayWidth() - pointerXs[paramInt]);
      pointerXs[paramInt] = i;
    }
    // Index 0 also rotates the primary copy; in multi-pointer mode both copies were written with
    // raw values, so each is rotated exactly once.
    if (paramInt == 0)
    {
      int j = primaryY;
      primaryY = (getDisplayWidth() - primaryX);
      primaryX = j;
    }
  }
  
  protected void pointerReleased(int paramInt1, int paramInt2)
  {
    // The event is filed under the current pointerIndex.
    recordRelease(pointerIndex, paramInt1, paramInt2);
  }
  
  private void recordRelease(int paramInt1, int paramInt2, int paramInt3)
  {
    // Only stores the position and raises pending flags; the visible state changes at the next
    // startFrame.
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    if (DeviceConfig.maxPointers > 1)
    {
      // Index 0 also updates the primary fields, keeping the primary queries in step with slot 0.
      if (paramInt1 == 0)
      {
        primaryX = paramInt2;
        primaryY = paramInt3;
      }
      pointerXs[paramInt1] = paramInt2;
      pointerYs[paramInt1] = paramInt3;
      if ((DeviceConfig.screenRotated) || (DeviceConfig.landscapeMode)) {
        flipPointerCoords(paramInt1);
      }
      releasedPendings[paramInt1] = true;
      if (paramInt1 == 0) {
        primaryReleasedPending = true;
      }
    }
    else
    {
      primaryX = paramInt2;
      primaryY = paramInt3;
      if ((DeviceConfig.screenRotated) || (DeviceConfig.landscapeMode)) {
        flipPrimaryCoords();
      }
      primaryReleasedPending = true;
    }
  }
  
  protected void pointerPressed(int paramInt1, int paramInt2)
  {
    recordPress(pointerIndex, paramInt1, paramInt2);
  }
  
  private void recordPress(int paramInt1, int paramInt2, int paramInt3)
  {
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    if (DeviceConfig.maxPointers > 1)
    {
      if (paramInt1 == 0)
      {
        primaryX = paramInt2;
        primaryY = paramInt3;
      }
      pointerXs[paramInt1] = paramInt2;
      pointerYs[paramInt1] = paramInt3;
      if ((DeviceConfig.screenRotated) || (DeviceConfig.landscapeMode)) {
        flipPointerCoords(paramInt1);
      }
      pressedPendings[paramInt1] = true;
      if (paramInt1 == 0) {
        primaryPressedPending = true;
      }
    }
    else
    {
      primaryX = paramInt2;
      primaryY = paramInt3;
      if ((DeviceConfig.screenRotated) || (DeviceConfig.landscapeMode)) {
        flipPrimaryCoords();
      }
      primaryPressedPending = true;
    }
  }
  
  protected void pointerDragged(int paramInt1, int paramInt2)
  {
    recordDrag(pointerIndex, paramInt1, paramInt2);
  }
  
  private void recordDrag(int paramInt1, int paramInt2, int paramInt3)
  {
    if (!DeviceConfig.touchEnabled) {
      return;
    }
    if (DeviceConfig.maxPointers > 1)
    {
      if (paramInt1 == 0)
      {
        primaryX = paramInt2;
        primaryY = paramInt3;
      }
      pointerXs[paramInt1] = paramInt2;
      pointerYs[paramInt1] = paramInt3;
      if ((DeviceConfig.screenRotated) || (DeviceConfig.landscapeMode)) {
        flipPointerCoords(paramInt1);
      }
      draggedPendings[paramInt1] = true;
      if (paramInt1 == 0) {
        primaryDraggedPending = true;
      }
    }
    else
    {
      primaryX = paramInt2;
      primaryY = paramInt3;
      if ((DeviceConfig.screenRotated) || (DeviceConfig.landscapeMode)) {
        flipPrimaryCoords();
      }
      primaryDraggedPending = true;
    }
  }
  
  public static final boolean isPrimaryReleased()
  {
    return isReleased2(0);
  }
  
  public static final boolean isReleased2(int paramInt)
  {
    // True only between the startFrame that handled a release and the following endFrame.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerStates[paramInt] == 2;
      }
      return primaryState == 2;
    }
    return false;
  }
  
  public static final boolean isPrimaryPressed()
  {
    return isPressed2(0);
  }
  
  public static final boolean isPressed2(int paramInt)
  {
    // True only in the frame that handled the press; endFrame then moves it to 4.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerStates[paramInt] == 1;
      }
      return primaryState == 1;
    }
    return false;
  }
  
  public static final boolean isPrimaryDragged()
  {
    return isDragged(0);
  }
  
  public static final boolean isDragged(int paramInt)
  {
    // Because state 3 persists until the next press or release, this stays true after movement
    // stops.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerStates[paramInt] == 3;
      }
      return primaryState == 3;
    }
    return false;
  }
  
  public static final boolean isPrimaryHeld()
  {
    return isHeld2(0);
  }
  
  public static final boolean isHeld2(int paramInt)
  {
    // Matches state 0, reached one frame after a release and also set by initPointers.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerStates[paramInt] == 0;
      }
      return primaryState == 0;
    }
    return false;
  }
  
  public static final boolean isPrimaryCancelled()
  {
    return isCancelled(0);
  }
  
  public static final boolean isCancelled(int paramInt)
  {
    // Matches state 4, which endFrame sets one frame after a press.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerStates[paramInt] == 4;
      }
      return primaryState == 4;
    }
    return false;
  }
  
  public static final boolean isActive()
  {
    return isActive(0);
  }
  
  public static final boolean isActive(int paramInt)
  {
    // Counts states 1, 3 and 4: from the press frame until a release is processed.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return (pointerStates[paramInt] == 4) || (pointerStates[paramInt] == 1) || (pointerStates[paramInt] == 3);
      }
      return (primaryState == 4) || (primaryState == 1) || (primaryState == 3);
    }
    return false;
  }
  
  public static final int getPrimaryX()
  {
    return getX(0);
  }
  
  public static final int getX(int paramInt)
  {
    // Returns -1 when touch is disabled; values are already rotated in rotated or landscape mode.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerXs[paramInt];
      }
      return primaryX;
    }
    return -1;
  }
  
  public static final int getPrimaryY()
  {
    return getY(0);
  }
  
  public static final int getY(int paramInt)
  {
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return pointerYs[paramInt];
      }
      return primaryY;
    }
    return -1;
  }
  
  public static final int getPrimaryPrevX()
  {
    return getPrevX(0);
  }
  
  public static final int getPrevX(int paramInt)
  {
    // Returns -1 when touch is disabled; otherwise the position snapshotted one frame earlier.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return prevPointerXs[paramInt];
      }
      return prevPrimaryX;
    }
    return -1;
  }
  
  public static final int getPrimaryPrevY()
  {
    return getPrevY(0);
  }
  
  public static final int getPrevY(int paramInt)
  {
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return prevPointerYs[paramInt];
      }
      return prevPrimaryY;
    }
    return -1;
  }
  
  public static final boolean hitTest(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Passes pointer 0's own current state as the wanted state, so for states 0 to 4 the result
    // reduces to whether pointer 0 lies inside the rectangle.
    if (DeviceConfig.touchEnabled)
    {
      if (DeviceConfig.maxPointers > 1) {
        return hitTestIndexed(0, pointerStates[0], paramInt1, paramInt2, paramInt3, paramInt4);
      }
      return hitTestIndexed(0, primaryState, paramInt1, paramInt2, paramInt3, paramInt4);
    }
    return false;
  }
  
  public static final boolean hitTestState(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    return hitTestIndexed(0, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
  }
  
  public static boolean hitTestIndexed(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    // Parameters: pointer index, wanted state, then rectangle x, y, width, height. Bounds are
    // strict: with x 10 and width 20, only x values 11 to 29 hit. A wanted state outside 0 to 4
    // yields false.
    if (!DeviceConfig.touchEnabled) {
      return false;
    }
    boolean bool = false;
    if (DeviceConfig.maxPointers > 1)
    {
      if ((pointerXs[paramInt1] > paramInt3) && (pointerXs[paramInt1] < paramInt3 + paramInt5) && (pointerYs[paramInt1] > paramInt4) && (pointerYs[paramInt1] < paramInt4 + paramInt6)) {
        switch (paramInt2)
        {
        case 0: 
          bool = isHeld2(paramInt1);
          break;
        case 1: 
          bool = isPressed2(paramInt1);
          break;
        case 2: 
          bool = isReleased2(paramInt1);
          break;
        case 3: 
          bool = isDragged(paramInt1);
          break;
        case 4: 
          bool = isCancelled(paramInt1);
        }
      }
    }
    else if ((primaryX > paramInt3) && (primaryX < paramInt3 + paramInt5) && (primaryY > paramInt4) && (primaryY < paramInt4 + paramInt6)) {
      switch (paramInt2)
      {
      case 0: 
        bool = isPrimaryHeld();
        break;
      case 1: 
        bool = isPrimaryPressed();
        break;
      case 2: 
        bool = isPrimaryReleased();
        break;
      case 3: 
        bool = isPrimaryDragged();
        break;
      case 4: 
        bool = isPrimaryCancelled();
      }
    }
    return bool;
  }
  
  static void drawThickLine(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
  {
    // Parameters: graphics, thickness, two endpoints, color, start and end alpha. Offsets run from
    // -thickness/2 up to thickness/2 - 1 across the minor axis (y for mostly horizontal lines, x
    // otherwise); thickness 5 gives 4 lines at offsets -2 to 1.
    int i = absInt(paramInt4 - paramInt2);
    int j = absInt(paramInt5 - paramInt3);
    int k = paramInt1 >> 1;
    int m = -k;
    while (m < k)
    {
      if (i > j) {
        drawAntialiasedLine(paramGraphics, paramInt2, paramInt3 + m, paramInt4, paramInt5 + m, paramInt6, paramInt7, paramInt8);
      } else {
        drawAntialiasedLine(paramGraphics, paramInt2 + m, paramInt3, paramInt4 + m, paramInt5, paramInt6, paramInt7, paramInt8);
      }
      m++;
    }
  }
  
  static final void drawLine(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    // Opaque at both ends.
    drawAntialiasedLine(paramGraphics, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, 255, 255);
  }
  
  // Draws a line in 16.16 fixed point, splitting each step's coverage over two pixels.
  static void drawAntialiasedLine(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // Parameters: graphics, endpoints, color and the alpha at each end; the color is ORed under
    // the computed alpha, so its top byte should be 0.
    int i = paramInt3 - paramInt1;
    int j = paramInt4 - paramInt2;
    if ((i < 0 ? -i : i) > (j < 0 ? -j : j))
    {
      // x-major case: endpoints swap so x increases, and the alphas swap with them so each stays
      // at its own end.
      if (paramInt3 < paramInt1)
      {
        int m = paramInt1;
        paramInt1 = paramInt3;
        paramInt3 = m;
        m = paramInt2;
        paramInt2 = paramInt4;
        paramInt4 = m;
        m = paramInt6;
        paramInt6 = paramInt7;
        paramInt7 = m;
      }
      i = paramInt3 - paramInt1;
      j = paramInt4 - paramInt2;
      int k = 0;
      if (i != 0) {
        // k is dy/dx in 16.16; a zero-length span leaves it 0.
        k = (j << 16) / i;
      }
      int m = paramInt1;
      int n = (paramInt2 << 16) + k * (m - paramInt1);
      int i1 = m;
      int i2 = n;
      // The running y starts one slope step past the start point.
      int i3 = n + k;
      int i4 = paramInt3;
      int i5 = (paramInt4 << 16) + k * (i4 - paramInt3);
      int i6 = i4;
      int i7 = 0;
      if (i != 0) {
        // Alpha step per column in 16.16, interpolating from the start alpha to the end alpha.
        i7 = (paramInt7 - paramInt6 << 16) / i;
      }
      // The buffer must hold at least two ints.
      int[] arrayOfInt = PixelBuffers.obtainBuffer((int[]) null);
      int i8 = paramInt6 << 16;
      int i9 = 0;
      int i10 = i1;
      // Columns are clipped to the clip rectangle with an exclusive end, so column x2 itself is
      // not drawn; y and alpha are advanced by the skipped columns so the visible part matches the
      // full line.
      int i11 = i1 > paramGraphics.getClipX() ? i1 : paramGraphics.getClipX();
      int i12 = i6 < paramGraphics.getClipX() + paramGraphics.getClipWidth() ? i6 : paramGraphics.getClipX() + paramGraphics.getClipWidth();
      int i13 = i11 - i10;
      int i14 = i3 + k * i13;
      int i15 = i8 + i7 * i13;
      int i16 = paramGraphics.getClipY() + paramGraphics.getClipHeight();
      int i17 = paramGraphics.getClipY();
      for (int i18 = i11; i18 < i12; i18++)
      {
        int i19 = i14 >> 16;
        // Rows outside the clip draw nothing but still advance y and alpha.
        if ((i19 >= i17) && (i19 < i16))
        {
          i9 = 1;
          // The fraction of y splits 8-bit coverage between row y and the row below; coverage
          // times alpha<<16 leaves coverage*alpha/256 in the top byte. Example: fraction 0x4000 at
          // alpha 255 gives 190 above and 63 below.
          int i20 = i14 & 0xFFFF;
          arrayOfInt[0] = ((0xFFFF - i20 >> 8) * i15 & 0xFF000000 | paramInt5);
          arrayOfInt[1] = ((i20 >> 8) * i15 & 0xFF000000 | paramInt5);
          // Two pixels stacked vertically at (x, y) and (x, y+1).
          drawRgbImage(paramGraphics, arrayOfInt, 0, 1, i18, i19, 1, 2, true);
          i14 += k;
          i15 += i7;
        }
        else
        {
          i14 += k;
          i15 += i7;
          // the line has left the clip area after being visible
          if (i9 != 0) {
            return;
          }
        }
      }
    }
    else
    {
      // y-major case mirrors the above with the axes swapped: endpoints are ordered by y and x is
      // stepped per row.
      if (paramInt4 < paramInt2)
      {
        int m = paramInt1;
        paramInt1 = paramInt3;
        paramInt3 = m;
        m = paramInt2;
        paramInt2 = paramInt4;
        paramInt4 = m;
        m = paramInt6;
        paramInt6 = paramInt7;
        paramInt7 = m;
      }
      i = paramInt3 - paramInt1;
      j = paramInt4 - paramInt2;
      int k = 0;
      if (j != 0) {
        k = (i << 16) / j;
      }
      int m = paramInt2;
      int n = (paramInt1 << 16) + k * (m - paramInt2);
      int i1 = m;
      int i2 = n;
      int i3 = n + k;
      int i4 = paramInt4;
      int i5 = (paramInt3 << 16) + k * (i4 - paramInt4);
      int i6 = i4;
      int i7 = 0;
      if (j != 0) {
        i7 = (paramInt7 - paramInt6 << 16) / j;
      }
      int i8 = paramInt6 << 16;
      // Uses PixelBuffers.lineBuffer instead of obtainBuffer; it must hold at least two ints.
      int[] arrayOfInt = PixelBuffers.lineBuffer;
      int i9 = 0;
      int i10 = i1;
      int i11 = i1 > paramGraphics.getClipY() ? i1 : paramGraphics.getClipY();
      int i12 = i6 < paramGraphics.getClipY() + paramGraphics.getClipHeight() ? i6 : paramGraphics.getClipY() + paramGraphics.getClipHeight();
      int i13 = i11 - i10;
      int i14 = i3 + k * i13;
      int i15 = i8 + i7 * i13;
      int i16 = paramGraphics.getClipX() + paramGraphics.getClipWidth();
      int i17 = paramGraphics.getClipX();
      for (int i18 = i11; i18 < i12; i18++)
      {
        int i19 = i14 >> 16;
        if ((i19 >= i17) && (i19 < i16))
        {
          i9 = 1;
          int i20 = i14 & 0xFFFF;
          arrayOfInt[0] = ((0xFFFF - i20 >> 8) * i15 & 0xFF000000 | paramInt5);
          arrayOfInt[1] = ((i20 >> 8) * i15 & 0xFF000000 | paramInt5);
          // Here the pair sits side by side at (x, y) and (x+1, y).
          drawRgbImage(paramGraphics, arrayOfInt, 0, 2, i19, i18, 2, 1, true);
          i14 += k;
          i15 += i7;
        }
        else
        {
          i14 += k;
          i15 += i7;
          // the line has left the clip area after being visible
          if (i9 != 0) {
            return;
          }
        }
      }
    }
  }
  
  static void drawSoftCircle(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Parameters: graphics, center, radius, 0xRRGGBB color. Walks one octant from the axis toward
    // the diagonal and mirrors each step into all eight octants.
    int i = paramInt3 * paramInt3;
    int j = paramInt3;
    int k = 0;
    int m = 0;
    int[] arrayOfInt = PixelBuffers.obtainBuffer((int[]) null);
    // The four axis points at distance r are drawn fully opaque before the loop.
    arrayOfInt[0] = (0xFF000000 | paramInt4);
    drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 + j, paramInt2 + k, 1, 1, true);
    drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 - j, paramInt2 + k, 1, 1, true);
    drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 + k, paramInt2 + j, 1, 1, true);
    drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 + k, paramInt2 - j, 1, 1, true);
    // Stops once j is no longer above k+1, near the diagonal, where the mirrored octants meet.
    while (j > k + 1)
    {
      k++;
      int n = sqrtLookup(i - k * k << 16);
      // The low byte of the lookup result sets the blend: i1 weights the inner pixel and i2 = 255
      // - i1 the outer one, so each pair sums to full coverage.
      int i1 = 255 - (n & 0xFF);
      // When i1 drops below the previous step's weight m, the edge has crossed into the next pixel
      // inward, so j moves in by one; m starts at 0, so the first step never moves.
      if (i1 < m) {
        j--;
      }
      int i2 = 255 - i1;
      arrayOfInt[0] = (i1 << 24 | paramInt4);
      arrayOfInt[1] = (i2 << 24 | paramInt4);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 2, paramInt1 + j - 1, paramInt2 + k, 2, 1, true);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 2, paramInt1 + j - 1, paramInt2 - k, 2, 1, true);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 + k, paramInt2 + j - 1, 1, 2, true);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 - k, paramInt2 + j - 1, 1, 2, true);
      arrayOfInt[0] = (i2 << 24 | paramInt4);
      arrayOfInt[1] = (i1 << 24 | paramInt4);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 2, paramInt1 - j, paramInt2 + k, 2, 1, true);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 2, paramInt1 - j, paramInt2 - k, 2, 1, true);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 + k, paramInt2 - j, 1, 2, true);
      drawRgbImage(paramGraphics, arrayOfInt, 0, 1, paramInt1 - k, paramInt2 - j, 1, 2, true);
      m = i1;
    }
  }
}
