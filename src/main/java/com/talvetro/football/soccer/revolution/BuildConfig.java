package com.talvetro.football.soccer.revolution;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
