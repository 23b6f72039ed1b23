/**
 * Declares integer constants for slot counts, four drawing layers numbered 0 to 3 and five
 * alignment codes numbered 0 to 4; as interface fields, they are implicitly static and final.
 */
interface GameConstantsG {
  public static final int MaxTimerSlots = 16;
  
  public static final int EffectSlotCount = 4;
  
  public static final int ObjectSlotCount = 5;
  
  public static final int LayerBack = 0;
  
  public static final int LayerMid = 1;
  
  public static final int LayerFront = 2;
  
  public static final int LayerOverlay = 3;
  
  public static final int AlignLeft = 0;
  
  public static final int AlignCenter = 1;
  
  public static final int AlignRight = 2;
  
  public static final int AlignTop = 3;
  
  public static final int AlignBottom = 4;
}
