package com.bririvel.elements.android.app.gtag2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bririvel.elements.android.app.gtag2.gtag";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtag";
  public static final int VERSION_CODE = 2019070213;
  public static final String VERSION_NAME = "3.0.1";
}
