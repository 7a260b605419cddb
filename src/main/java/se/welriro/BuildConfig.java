package se.welriro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "se.welriro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newspaperfree";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "3.8.0";
}
