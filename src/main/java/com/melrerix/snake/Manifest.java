/*
 * Holds one permission name as a constant string.
 */
package com.melrerix.snake;

public final class Manifest {
  public static final class permission {
    /**
     * As a compile-time constant, its value is copied into referencing classes.
     */
    public static final String TT_PANGOLIN = "com.melrerix.snake.mi.openadsdk.permission.TT_PANGOLIN";
  }
}
