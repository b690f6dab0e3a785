/*
 * Paints either a solid rectangle of fillColor over its box or a child node tiled over the visible
 * part of its box, and passes update ticks on to the child when the child is Tickable. setChild
 * and setFillColor both recompute fillMode, and a child wins over a colour: mode 3 whenever a
 * child is set, mode 4 for a non-negative colour with no child, mode 0 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FillLayer extends Node implements Tickable {
   /**
    * A negative value, including this default of -1, means no colour fill.
    */
   protected int fillColor = -1;
   protected Node child;
   protected Tickable childTickable;
   protected byte fillMode;

   /**
    * With a null child the size stays at zero until set elsewhere.
    */
   public FillLayer(Node child) {
      this.setChild(child);
      if (child != null) {
         this.setSize(child.getSize());
      }

   }

   public FillLayer(int color) {
      this.setFillColor(color);
   }

   /**
    * scratchRect holds this node's absolute origin, as set by Node.paint, and the tile positions
    * passed to the child are relative to that origin. Mode 0 falls through the switch and draws
    * nothing.
    */
   protected void renderContent(Graphics g) {
      switch(this.fillMode) {
      case 3:
         // Tile the child across the visible part of the clip
         Point childSize = this.child.getSize();
         Rect clip = clipStack[clipDepth];
         // This rounds down to a multiple of the tile size so that the first tile covers the clip
         // edge. For example, with clip.x 50, origin x 10 and child width 16, (50 - 10) / 16 * 16
         // = 32, so the first tile spans 42 to 58 in absolute terms.
         int startX = (clip.x - scratchRect.x) / childSize.x * childSize.x;
         int startY = (clip.y - scratchRect.y) / childSize.y * childSize.y;
         int endX = startX + clip.width + childSize.x - 1;
         int endY = startY + clip.height + childSize.y - 1;

         for(int y = startY; y < endY; y += childSize.y) {
            for(int x = startX; x < endX; x += childSize.x) {
               this.child.setAnchoredPosition(x, y);
               this.child.paint(g);
            }
         }
         break;
      case 4:
         g.setColor(this.fillColor);
         g.fillRect(scratchRect.x, scratchRect.y, this.size.x, this.size.y);
      }

   }

   public void setChild(Node child) {
      this.child = child;
      if (child instanceof Tickable) {
         this.childTickable = (Tickable)child;
      } else {
         this.childTickable = null;
      }

      this.updateFillMode();
   }

   public Node getChild() {
      return this.child;
   }

   public void setFillColor(int color) {
      this.fillColor = color;
      this.updateFillMode();
   }

   public int getFillColor() {
      return this.fillColor;
   }

   protected final void updateFillMode() {
      if (this.fillColor >= 0) {
         if (this.child == null) {
            this.fillMode = 4;
         } else {
            this.fillMode = 3;
         }
      } else if (this.child == null) {
         this.fillMode = 0;
      } else {
         this.fillMode = 3;
      }

   }

   public void update(int elapsed) {
      if (this.childTickable != null) {
         this.childTickable.update(elapsed);
      }

   }
}
