/**
 * Gathers named integer codes for screen tile sizes, input directions and actions, keys and game
 * modes, so callers can compare against names rather than bare numbers. Being interface fields,
 * they are implicitly static and final, and any class implementing the interface can use them
 * unqualified.
 */
interface GameConstantsF {
  public static final int ScreenWidthTile = 21;
  
  public static final int ScreenHeightTile = 22;

  /**
   * Direction and action codes run from 0 to 13 without gaps, and the Key codes continue from 14
   * to 21, so both sets share one range.
   */
  public static final int DirUp = 0x0;

  public static final int DirDown = 0x1;

  public static final int DirLeft = 0x2;

  public static final int DirRight = 0x3;

  public static final int DirFire = 0x4;

  public static final int DirBomb = 0x5;

  public static final int DirSkill = 0x6;

  public static final int DirPause = 0x7;

  public static final int DirMenu = 0x8;

  public static final int DirSelect = 0x9;

  public static final int DirBack = 0xA;

  public static final int DirStart = 0xB;

  public static final int DirSpare = 0xC;

  public static final int DirExtra = 0xD;

  public static final int KeyAlt = 0xE;

  public static final int KeyBack = 0xF;

  public static final int KeyFire = 0x10;

  public static final int KeyFocus = 0x11;

  public static final int KeyMenu = 0x12;

  public static final int KeyOk = 0x13;

  public static final int KeyPause = 0x14;

  public static final int KeyExtra = 0x15;

  /**
   * ModeNone and ModeIdle are both 0, so the two cannot be told apart at run time; the other modes
   * count up to 20.
   */
  public static final int ModeNone = 0x0;

  public static final int ModeIdle = 0x0;

  public static final int ModeRun = 0x1;

  public static final int ModeJump = 0x2;

  public static final int ModePause = 0x3;

  public static final int ModeShop = 0x4;

  public static final int ModeMenu = 0x5;

  public static final int ModeOver = 0x6;

  public static final int ModeWin = 0x7;

  public static final int ModeLoad = 0x8;

  public static final int ModeSave = 0x9;

  public static final int ModeTitle = 0xA;

  public static final int ModeHelp = 0xB;

  public static final int ModeOption = 0xC;

  public static final int ModeScore = 0xD;

  public static final int ModeStage = 0xE;

  public static final int ModeBoss = 0xF;

  public static final int ModeItem = 0x10;

  public static final int ModeSound = 0x11;

  public static final int ModeEffect = 0x12;

  public static final int ModeTimer = 0x13;

  public static final int ModeExit = 0x14;
}
