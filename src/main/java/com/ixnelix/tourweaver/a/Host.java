/*
 * Declares one method, getPopup, which returns the Popup a caller may open.
 */
package com.ixnelix.tourweaver.a;

public interface Host {
   Popup getPopup();
}
