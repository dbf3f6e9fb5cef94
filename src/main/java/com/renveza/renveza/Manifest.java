/*
 * Holds the app's C2D_MESSAGE permission name as a single string constant.
 */
package com.renveza.renveza;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.renveza.renveza.permission.C2D_MESSAGE";
  }
}
