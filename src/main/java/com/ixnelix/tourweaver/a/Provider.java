/*
 * Declares one method, getPopup, with the same signature as Host's.
 */
package com.ixnelix.tourweaver.a;

public interface Provider {
   Popup getPopup();
}
