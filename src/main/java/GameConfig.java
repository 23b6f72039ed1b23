/**
 * Global settings held as public static mutable fields that any class can read or change at
 * runtime, with no access control or validation. Each value shown is only the starting default. A
 * change made anywhere is seen everywhere, because nothing copies these fields per instance.
 */
final class GameConfig {
  public static int  screenWidth    = 240;
  public static int  screenHeight   = 260;
  public static boolean debugOverlay = false;
  public static int  frameTick      = 0;
  public static boolean musicEnabled = true;
  public static boolean fastMode    = false;
  public static boolean paused      = false;
  public static int  maxLives       = 10;
  public static boolean vibrateEnabled = true;
  public static boolean autoSave    = true;
  public static boolean cheatMode   = false;
  public static boolean demoMode    = false;
  public static int  splashDelayMs  = 3000;
  public static boolean trialVersion = false;
  public static boolean hintsEnabled = true;
  /**
   * The soft-key and clear settings hold negative raw key code values, unlike the printable key
   * codes of the standard keypad.
   */
  public static int  keySoftLeft    = -6;
  public static int  keySoftRight   = -7;
  public static int  keyClear       = -8;
  public static int  minLevel       = 1;
  public static int  maxPlayers     = 6;
  /**
   * initialLives (2) is smaller than maxLives (10), and nothing here enforces that order between
   * the two.
   */
  public static int  initialLives   = 2;
  public static int  startWave      = 5;
  public static boolean netEnabled  = false;
  public static boolean cloudSaves  = false;
  public static boolean touchInput  = true;
  public static int  gridCols       = 8;
  public static int  gridRows       = 8;
  public static boolean soundOn     = true;
  public static int  difficulty     = 2;
  public static boolean showFps     = false;
  public static boolean invertY     = false;
  public static boolean slowMotion  = false;
  public static boolean godMode     = false;
  public static boolean showTutorial = true;
  public static boolean logEnabled  = false;
  public static boolean skipIntro   = false;
  public static boolean pauseOnFocusLoss = true;
  public static boolean vsync       = true;
  public static boolean reviveEnabled = true;
  public static int  playerCount    = 4;
  public static int  fpsLimit       = 25;
  public static int  maxScore       = 300;
  public static boolean tutorialDone = false;
  public static int  fixedScaleBits = 10;
}
