/**
 * Holds compile-time build switches: a debug flag, two int options, nine boolean flags (FLAG_4,
 * FLAG_5 and FLAG_8 true), and UTF-8 as an encoding name.
 */
interface Settings 
{
  public static final boolean debug = false;
  public static final int INT_OPTION_1 = 20;
  public static final boolean FLAG_1 = false;
  public static final int INT_OPTION_2 = 11;
  public static final boolean FLAG_2 = false;
  public static final boolean FLAG_3 = false;
  public static final boolean FLAG_4 = true;
  public static final boolean FLAG_5 = true;
  public static final boolean FLAG_6 = false;
  public static final boolean FLAG_7 = false;
  public static final boolean FLAG_8 = true;

  public static final boolean FLAG_9 = false;
  public static final String ENCODING  = "UTF-8";
}
