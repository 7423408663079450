/*
 * Holds eight resource ids as public static ints that are not final, so any code can reassign them
 * at run time.
 */
package app.printer;

/**
 * 资源 ID 常量
 */
public final class ResourceIds {
  public static int resStyle1 = 2132082706;
  public static int resStyle2 = 2132082707;
  public static int resStyle3 = 2132082708;
  public static int resStyle4 = 2132082709;
  public static int resStyle5 = 2132082710;
  public static int resStyle6 = 2132082711;
  public static int resStyle7 = 2132082753;
  public static int resStyle8 = 2132082754;
}
