package uni.UNIB58FE11;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNIB58FE11";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 177;
  public static final String VERSION_NAME = "1.6.47";
}
