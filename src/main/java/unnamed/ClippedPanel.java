/*
 * A fill layer that, before filling, clips drawing to its top clip rectangle shrunk by 2 pixels on
 * each side, so 0,0,100,50 becomes 2,2,96,46.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class ClippedPanel extends FillLayer {
   private final OnlineScreen owner;

   ClippedPanel(OnlineScreen owner, int color) {
      super(color);
      this.owner = owner;
   }

   protected final void renderContent(Graphics g) {
      Rect clip = this.getTopClip();
      clip.x += 2;
      clip.y += 2;
      clip.width -= 4;
      clip.height -= 4;
      g.setClip(clip.x, clip.y, clip.width, clip.height);
      super.renderContent(g);
   }
}
