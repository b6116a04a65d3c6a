/*
 * A top-level window that supplies its Popup to a search like findPopup, and paints its children
 * into an off-screen image before copying that image to the screen in one step.
 */
package com.ixnelix.tourweaver.a;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;

public class OffscreenWindow extends Window implements Provider {
   Popup popup;
   Image buffer;
   Graphics bufferGraphics;

   public OffscreenWindow(Frame owner) {
      super(owner);
   }

   /**
    * Skips the default background clear and paints directly, since paint fills the buffer itself.
    */
   public void update(Graphics graphics) {
      this.paint(graphics);
   }

   public boolean isFocusTraversable() {
      return true;
   }

   public void setPopup(Popup popup) {
      this.popup = popup;
   }

   public Popup getPopup() {
      return this.popup;
   }

   public void paint(Graphics graphics) {
      // The buffer is rebuilt only when it is missing or its size differs from the window's; when
      // Config.flag is set it is neither rebuilt nor cleared, and painting reuses whatever it
      // holds.
      if(!Config.flag) {
         if(this.buffer == null || this.buffer.getWidth(this) != this.getBounds().width || this.buffer.getHeight(this) != this.getBounds().height) {
            this.buffer = this.createImage(this.getBounds().width, this.getBounds().height);
            this.bufferGraphics = this.buffer.getGraphics();
         }

         this.bufferGraphics.setColor(this.getBackground());
         this.bufferGraphics.fillRect(0, 0, this.getBounds().width, this.getBounds().height);
      }

      super.paint(this.bufferGraphics);
      graphics.drawImage(this.buffer, 0, 0, this);
   }
}
