package com.cyvelor.common.customdialog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvelor.common.customdialog";
  public static final String BUILD_TYPE = "release";
}
