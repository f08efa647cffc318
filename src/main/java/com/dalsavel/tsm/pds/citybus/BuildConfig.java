package com.dalsavel.tsm.pds.citybus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalsavel.tsm.pds.citybus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qh360";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";

  public static final int ADAPTER_COMPATIBLE_VERSION = 10;
  public static final int ADAPTER_CURRENT_VERSION = 12;

  public static final int ACTIVITY_PIT_COUNT_NTS_STANDARD = 8;
  public static final int ACTIVITY_PIT_COUNT_NTS_SINGLE_INSTANCE = 2;
  public static final int ACTIVITY_PIT_COUNT_NTS_SINGLE_TOP = 2;
  public static final int ACTIVITY_PIT_COUNT_NTS_SINGLE_TASK = 4;

  public static final int ACTIVITY_PIT_COUNT_TS_STANDARD = 2;
  public static final int ACTIVITY_PIT_COUNT_TS_SINGLE_INSTANCE = 2;
  public static final int ACTIVITY_PIT_COUNT_TS_SINGLE_TOP = 2;
  public static final int ACTIVITY_PIT_COUNT_TS_SINGLE_TASK = 2;

  public static final int ACTIVITY_PIT_COUNT_TASK = 6;
}
