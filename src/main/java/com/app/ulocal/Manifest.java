/*
 * Holds the app's GCM C2D_MESSAGE permission name as a constant.
 */
package com.app.ulocal;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.app.ulocal.permission.C2D_MESSAGE";
  }
}
