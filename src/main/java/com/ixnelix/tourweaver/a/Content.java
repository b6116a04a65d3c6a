/*
 * Lightweight label that paints its text in 12-point plain Dialog. The preferred size pads the
 * text by 4 pixels on each side and 2 above and below: text 50 wide and 15 high gives 58 by 19.
 * paint puts the baseline at 2 plus the font's ascent.
 */
package com.ixnelix.tourweaver.a;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Content extends Component {
   String text;

   public Content(String text) {
      this.text = text;
      this.setFont(new Font("Dialog", Font.PLAIN, 12));
   }

   public Dimension getPreferredSize() {
      FontMetrics metrics = this.getFontMetrics(this.getFont());
      return new Dimension(metrics.stringWidth(this.text) + 8, metrics.getHeight() + 4);
   }

   public void paint(Graphics graphics) {
      graphics.setFont(this.getFont());
      graphics.setColor(Color.black);
      graphics.drawString(this.text, 4, 2 + this.getFontMetrics(this.getFont()).getAscent());
   }
}
