/*
 * Hidden container that shows one Content at a time on a pale yellow background with a black
 * one-pixel border. setContent swaps the content in at its preferred size. The bubble's own bounds
 * and visibility are left to its caller.
 */
package com.ixnelix.tourweaver.a;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;

public class BubbleView extends Container {
   public BubbleView() {
      this.setVisible(false);
   }

   public void setContent(Content content) {
      this.removeAll();
      this.add(content);
      content.setBounds(0, 0, content.getPreferredSize().width, content.getPreferredSize().height);
   }

   public void paint(Graphics graphics) {
      graphics.setColor(new Color(255, 255, 225));
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      super.paint(graphics);
      graphics.setColor(Color.black);
      graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
   }
}
