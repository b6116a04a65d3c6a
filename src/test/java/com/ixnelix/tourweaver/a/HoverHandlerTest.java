/*
 * Drives the hover handler with synthetic mouse events on the sample tour's two hotspots. Each
 * test opens a fresh viewer and disposes its frame afterwards. send dispatches an event at (4, 4)
 * with one click. bubbleFor waits for the bubble, checks it and returns its bounds before the
 * pointer leaves.
 */
package com.ixnelix.tourweaver.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnelix.tourweaver.Viewer;
import com.ixnelix.tourweaver.ViewerTest;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HoverHandlerTest {
   Viewer viewer;
   Counters left;
   Counters right;

   @Before
   public void open() throws Exception {
      this.viewer = ViewerTest.open();
      this.left = (Counters)ViewerTest.entries(this.viewer).elementAt(0);
      this.right = (Counters)ViewerTest.entries(this.viewer).elementAt(1);
   }

   @After
   public void close() {
      this.viewer.destroy();
      ((Frame)this.viewer.getParent()).dispose();
   }

   static void send(Component component, int id, int modifiers) {
      component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), modifiers, 4, 4, 1, false));
   }

   // the bubble for a pointer at (4, 4) on the hotspot, once the delay has passed
   Rectangle bubbleFor(Counters hotspot) throws InterruptedException {
      send(hotspot, MouseEvent.MOUSE_ENTERED, 0);
      // The bubble is expected as the viewer's first child and must still be hidden just after the
      // pointer enters.
      BubbleView bubble = (BubbleView)this.viewer.getComponent(0);
      assertFalse(bubble.isVisible());
      // Polls up to 30 times at 100 ms, 3 seconds in all, so the delay may vary without failing
      // the test.
      for(int i = 0; i < 30 && !bubble.isVisible(); i++) {
         Thread.sleep(100L);
      }

      assertTrue(bubble.isVisible());
      assertEquals(hotspot.getContent(), bubble.getComponent(0));
      Rectangle bounds = bubble.getBounds();
      // Leaving must hide the bubble at once, with no wait.
      send(hotspot, MouseEvent.MOUSE_EXITED, 0);
      assertFalse(bubble.isVisible());
      return bounds;
   }

   @Test
   public void showsTheBubbleBesideThePointerAfterTheDelay() throws Exception {
      Point pointer = this.left.getLocation();
      pointer.translate(4, 4);
      // Expected: the bubble sits at the pointer's x and 16 pixels below it, at the content's
      // preferred size.
      assertEquals(new Rectangle(new Point(pointer.x, pointer.y + 16), this.left.getContent().getPreferredSize()), this.bubbleFor(this.left));

      // the second hotspot's bubble would pass the right edge: it flips left of the pointer
      Rectangle flipped = this.bubbleFor(this.right);
      // When flipped, the bubble's right edge sits on the pointer's x.
      assertEquals(this.right.getX() + 4, flipped.x + flipped.width);
      assertEquals(this.right.getY() + 4 + 16, flipped.y);
   }

   @Test
   public void rightPressOpensThePopupAndALeftPressOnAnEntryHidesIt() throws Exception {
      send(this.right, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK);
      Component window = this.viewer.getPopup().getParent();
      assertTrue(window.isVisible());
      Point expected = this.viewer.getLocationOnScreen();
      expected.translate(this.right.getX() + 4, this.right.getY() + 4);
      // The popup's window should be at the viewer's screen origin plus the press point, just as
      // showAt adds them.
      assertEquals(expected, window.getLocation());

      send((Counters)ViewerTest.entries(this.viewer.getPopup()).elementAt(1), MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK);
      assertFalse(window.isVisible());

      // a right press outside any popup host opens nothing
      Counters lone = new Counters();
      ((HoverHandler)this.right.getMouseListeners()[0]).attach(lone);
      send(lone, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK);
      assertFalse(window.isVisible());
   }
}
