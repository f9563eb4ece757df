/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.talvetro.football.soccer.revolution;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.mobcast.cmm.permission.C2D_MESSAGE";
  }
}
