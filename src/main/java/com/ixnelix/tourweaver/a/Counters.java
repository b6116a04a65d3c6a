/*
 * Hotspot or popup entry that paints a white box with a gray border and draws its Content straight
 * into it. The Content is never added as a child, so its preferred size sets the box, or 16 by 16
 * when there is none. attachTo sets the owning popup and bind sets the viewer, and each may be
 * called independently.
 */
package com.ixnelix.tourweaver.a;

import com.ixnelix.tourweaver.Viewer;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

// a hotspot or a menu entry
public class Counters extends Container implements Navigable, Tooltip {
   public static int count;
   Content content;
   Popup owner;
   Viewer viewer;

   public void setContent(Content content) {
      this.content = content;
   }

   public Content getContent() {
      return this.content;
   }

   public void attachTo(Popup popup) {
      this.owner = popup;
      // AWT gives a component only one parent, so attaching moves the entry into the popup.
      popup.add(this);
   }

   public Popup getOwner() {
      return this.owner;
   }

   public void bind(Viewer viewer) {
      this.viewer = viewer;
   }

   public void refresh() {
      this.repaint();
   }

   public Dimension getPreferredSize() {
      return this.content == null ? new Dimension(16, 16) : this.content.getPreferredSize();
   }

   public void paint(Graphics graphics) {
      graphics.setColor(Color.white);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if(this.content != null) {
         this.content.paint(graphics);
      }

      graphics.setColor(Color.gray);
      graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
   }
}
