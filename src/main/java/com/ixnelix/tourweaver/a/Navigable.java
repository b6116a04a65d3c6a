/*
 * Contract for components that hold Content, are owned by a Popup, bind to a Viewer, and can hide
 * and refresh.
 */
package com.ixnelix.tourweaver.a;

import com.ixnelix.tourweaver.Viewer;

public interface Navigable {
   void setContent(Content content);

   Content getContent();

   void attachTo(Popup popup);

   Popup getOwner();

   void hide();

   void bind(Viewer viewer);

   void refresh();
}
