/*
 * Container that stacks its Counters children into a menu shown in its own window. showAt turns
 * host-relative coordinates into screen coordinates. On first use it creates that window under the
 * host's enclosing Frame; each call lays out the entries and shows the window. hide only hides the
 * window.
 */
package com.ixnelix.tourweaver.a;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

// the tour's popup menu: its entries stacked one under another
public class Popup extends Container {
   OffscreenWindow window;

   public void showAt(Container host, int x, int y) {
      // getLocationOnScreen needs the host to be showing, or AWT throws
      // IllegalComponentStateException.
      Point origin = host.getLocationOnScreen();
      x += origin.x;
      y += origin.y;

      if(this.window == null) {
         Component frame = host;
         while(frame != null && !(frame instanceof Frame)) {
            frame = frame.getParent();
         }

         this.window = new OffscreenWindow((Frame)frame);
         this.window.setLayout(null);
         this.window.add(this);
         this.window.setPopup(this);
      }

      int width = 0;
      int height = 0;
      // Entries of 60 by 19 and 80 by 19 land at y 0 and y 19, giving an 80 by 38 menu. Children
      // other than Counters are not placed.
      for(int i = 0; i < this.getComponentCount(); i++) {
         if(this.getComponent(i) instanceof Counters) {
            Dimension size = this.getComponent(i).getPreferredSize();
            this.getComponent(i).setBounds(0, height, size.width, size.height);
            width = Math.max(width, size.width);
            height += size.height;
         }
      }

      this.setBounds(0, 0, width, height);
      this.window.setBounds(x, y, width, height);
      this.window.setVisible(true);
   }

   public void hide() {
      if(this.window != null) {
         this.window.setVisible(false);
      }
   }
}
