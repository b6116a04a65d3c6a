/*
 * Shows a delayed hover bubble for Tooltip components and opens or hides popups on mouse presses.
 * The mouse callbacks record the hovered component, the pointer position and the entry time in
 * shared fields, and locate works out the bubble's content, size and host container. A polling
 * thread started by the constructor reads those fields every 100 ms, shows the bubble once
 * showDelay has passed and hides it after showDuration more. attach must be called on each
 * component before it reports to this handler, and release or stop ends the polling thread.
 */
package com.ixnelix.tourweaver.a;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class HoverHandler implements MouseListener, MouseMotionListener, Runnable {
   /**
    * Volatile so that the polling loop sees the null written by release or stop and leaves its
    * loop.
    */
   private volatile Thread thread;
   private Counters hoverSource;
   private Container topContainer;
   /**
    * Pointer position in topContainer coordinates, that is the event position plus originX and
    * originY.
    */
   int mouseX = 0;
   int mouseY = 0;
   /**
    * Milliseconds from entry until the bubble appears; showDuration is how many milliseconds it
    * then stays.
    */
   int showDelay = 500;
   int showDuration = 4000;
   long enterTime = 0L;
   /**
    * Gap between the pointer and the bubble's top-left corner, so by default the bubble sits 16
    * pixels below the pointer.
    */
   int offsetX = 0;
   int offsetY = 16;
   Dimension bubbleSize;
   Content content;
   /**
    * Sum of container offsets gathered by locate while climbing from the hovered component to
    * topContainer.
    */
   int originX;
   int originY;
   boolean tracking = false;
   boolean showing = false;
   boolean enabled = true;
   /**
    * Press position converted by findPopup into popupHost coordinates.
    */
   int clickX = 0;
   int clickY = 0;
   Component hovered = null;
   Container popupHost;
   BubbleView bubble = new BubbleView();

   public void release() {
      this.thread.interrupt();
      this.thread = null;
   }

   public HoverHandler() {
      this.thread = new Thread(this);
      this.thread.setPriority(Thread.NORM_PRIORITY);
      this.thread.start();
   }

   synchronized void synchronize() {
   }

   public void run() {
      while(this.thread != null) {
         if(Thread.currentThread().isInterrupted()) {
            return;
         }

         if(this.tracking && this.content != null) {
            // With the defaults the bubble may appear while the elapsed time is between 500 and
            // 4500 ms, so with 100 ms polling it shows roughly 500 to 600 ms after entry.
            if(System.currentTimeMillis() - this.enterTime >= this.showDelay
                  && System.currentTimeMillis() - this.enterTime <= this.showDelay + this.showDuration
                  && !this.showing) {
               this.bubble.setContent(this.content);
               int width = this.topContainer.getBounds().width;
               int height = this.topContainer.getBounds().height;
               // Dialog heights are reduced by 30 pixels before the fit test below.
               if(this.topContainer instanceof Dialog) {
                  height -= 30;
               }

               // place the bubble beside the pointer, flipping it to the other side when it would not fit
               int x;
               // Example: width 400, mouseX 350, bubble width 100 gives 450, which exceeds 400, so
               // x becomes 250 and the bubble's right edge meets the pointer.
               if(this.mouseX + this.offsetX + this.bubbleSize.width <= width) {
                  x = this.mouseX + this.offsetX;
               } else {
                  x = this.mouseX - this.bubbleSize.width;
               }

               int y;
               if(this.mouseY + this.offsetY + this.bubbleSize.height <= height) {
                  y = this.mouseY + this.offsetY;
               } else {
                  y = this.mouseY - this.bubbleSize.height;
               }

               this.bubble.setBounds(x, y, this.bubbleSize.width, this.bubbleSize.height);
               this.bubble.repaint();
               this.bubble.setVisible(true);
               this.showing = true;
            }

            // Hides once the time since entry reaches showDelay plus showDuration, 4500 ms by
            // default; clearing tracking keeps the bubble from returning until a new entry starts
            // the timer again.
            if(System.currentTimeMillis() - this.enterTime - this.showDelay >= this.showDuration && this.showing) {
               this.bubble.setVisible(false);
               this.showing = false;
               this.tracking = false;
            }
         }

         // An interrupt during sleep clears the interrupted flag, so the loop ends through the
         // null check on thread instead.
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            // keep polling until the thread is released
         }
      }
   }

   public void attach(Navigable nav) {
      // Only AWT components can receive listeners, and Marker components are deliberately left
      // without them.
      if(!(nav instanceof Component)) {
         return;
      }

      if(nav instanceof Marker) {
         return;
      }

      Component component = (Component)nav;
      // Removing first keeps exactly one registration when the same component is attached more
      // than once.
      component.removeMouseListener(this);
      component.addMouseListener(this);
      component.removeMouseMotionListener(this);
      component.addMouseMotionListener(this);
   }

   private void locate(MouseEvent event) {
      if(event.getSource() instanceof Counters) {
         this.originX = this.originY = 0;
         this.hoverSource = (Counters)event.getSource();
         this.content = this.hoverSource.getContent();
         // When there is no content, topContainer and bubbleSize keep the values from the previous
         // hover.
         if(this.content != null) {
            this.bubbleSize = this.content.getPreferredSize();
            this.topContainer = this.hoverSource;

            // walk up to the enclosing frame, applet, dialog, popup or window, summing the offsets on the way
            while(this.topContainer != null && !(this.topContainer instanceof Frame) && !(this.topContainer instanceof Applet)) {
               if(this.topContainer instanceof Dialog) {
                  break;
               }

               this.originX += this.topContainer.getBounds().x;
               this.originY += this.topContainer.getBounds().y;
               // A Popup ancestor ends the walk and turns tracking off, cancelling the tracking
               // just set by the caller, so no bubble is shown inside popups.
               if(this.topContainer instanceof Popup) {
                  this.tracking = false;
                  break;
               }

               if(this.topContainer instanceof Window) {
                  break;
               }

               this.topContainer = this.topContainer.getParent();
            }

            if(this.topContainer == null) {
               return;
            }

            // Index 0 is the top of the AWT z-order, so the bubble paints above its siblings; it
            // is added only when it is not already at that position.
            Component first = this.topContainer.getComponent(0);
            if(first != this.bubble) {
               this.topContainer.add(this.bubble, 0);
            }
         }

      }
   }

   private Popup findPopup(MouseEvent event) {
      Component component = (Component)event.getSource();
      this.popupHost = null;
      this.clickX = event.getX();
      this.clickY = event.getY();

      // The owner's own offset is not added, so clickX and clickY end up relative to the owner
      // that supplies the popup.
      for(; component != null; component = component.getParent()) {
         if(component instanceof Host) {
            this.popupHost = (Container)component;
            return ((Host)component).getPopup();
         }

         if(component instanceof OffscreenWindow) {
            this.popupHost = (Container)component;
            return ((OffscreenWindow)component).getPopup();
         }

         if(component instanceof Provider) {
            this.popupHost = (Container)component;
            return ((Provider)component).getPopup();
         }

         this.clickX += component.getBounds().x;
         this.clickY += component.getBounds().y;
      }

      return null;
   }

   public synchronized void mouseEntered(MouseEvent e) {
      this.hovered = (Component)e.getSource();
      // Any source becomes hovered, but only Tooltip components start the timer.
      if(this.hovered instanceof Tooltip) {
         this.enterTime = System.currentTimeMillis();
         this.tracking = true;
         this.locate(e);
         this.mouseX = this.originX + e.getX();
         this.mouseY = this.originY + e.getY();
      }

   }

   public synchronized void mouseExited(MouseEvent e) {
      this.bubble.setVisible(false);
      this.showing = false;
      this.tracking = false;
   }

   public void mousePressed(MouseEvent e) {
      this.bubble.setVisible(false);
      this.showing = false;
      this.tracking = false;
      // Presses on a Blocker only dismiss the bubble and never touch popups.
      if(e.getSource() instanceof Blocker) {
         return;
      }

      Popup pop = this.findPopup(e);
      // popupHost is non-null only when findPopup found an owner.
      if(this.popupHost != null) {
         int modifiers = e.getModifiers();
         // Button 2 alone, or buttons 1 and 2 held with Ctrl, shows the popup at the press point;
         // otherwise any press that includes button 1 hides it, for example Ctrl with button 1,
         // and button 3 shows it.
         if(modifiers == (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.CTRL_MASK) || modifiers == InputEvent.BUTTON2_MASK) {
            pop.hide();
            pop.showAt(this.popupHost, this.clickX, this.clickY);
            pop.repaint();
         } else if((modifiers & InputEvent.BUTTON1_MASK) != 0) {
            pop.hide();
         } else if((modifiers & InputEvent.BUTTON3_MASK) != 0) {
            pop.hide();
            pop.showAt(this.popupHost, this.clickX, this.clickY);
            pop.repaint();
         }

         this.popupHost.repaint();
      }

   }

   public void mouseReleased(MouseEvent e) {
      this.bubble.setVisible(false);
      this.showing = false;
      this.tracking = false;
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseMoved(MouseEvent e) {
      // Moving inside the same component only updates the position, so the timer keeps running.
      if(e.getSource() == this.hovered) {
         this.mouseX = this.originX + e.getX();
         this.mouseY = this.originY + e.getY();
         return;
      }

      // Moving onto another component restarts the timer as mouseEntered does, and clears showing
      // so the bubble is placed again.
      this.hovered = (Component)e.getSource();
      if(this.hovered instanceof Tooltip) {
         this.enterTime = System.currentTimeMillis();
         this.tracking = true;
         this.locate(e);
         this.mouseX = this.originX + e.getX();
         this.mouseY = this.originY + e.getY();
         this.showing = false;
      }

   }

   public void mouseDragged(MouseEvent e) {
   }

   /**
    * Does the same as release.
    */
   public void stop() {
      this.thread.interrupt();
      this.thread = null;
   }
}
