/*
 * Holds one shared static boolean, which stays false until code sets it.
 */
package com.ixnelix.tourweaver.util;

public class Options
{

    public static boolean flag;
}
