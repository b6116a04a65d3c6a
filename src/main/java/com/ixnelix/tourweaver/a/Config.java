/*
 * Holds one shared static boolean, which stays false until code sets it.
 */
package com.ixnelix.tourweaver.a;

public class Config {
   public static boolean flag;
}
