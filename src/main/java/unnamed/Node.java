/*
 * Base class for drawable nodes laid out in nested coordinates. paint adds the node's position to
 * the shared static scratchRect, which serves as a running absolute origin, narrows a static clip
 * stack, calls renderContent, and then undoes both changes, so anything painted from renderContent
 * inherits the parent's origin and clip. The rest of the class handles the anchor offset, the
 * alignment flags that mirror or quarter-turn a node, and a colour tint helper. Because the origin
 * and the clip stack are static and shared by every node, each pushClip must be paired with a
 * popClip and each add with a subtract.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Node {
   protected final Point position = new Point();
   protected boolean visible = true;
   protected final Point size = new Point();
   /**
    * This is the offset from the top-left corner to the anchor point. setAnchoredPosition and
    * getAbsolutePosition both work through it.
    */
   protected Point anchorOffset = new Point();
   /**
    * Bits 1 and 2 are the edge flags that applyEdge toggles, and bits 4, 8 and 16 are the corner
    * value that rotate sets.
    */
   protected int alignment;
   /**
    * This is a cache of toAlignmentCode(alignment), refreshed by applyEdge and rotate.
    */
   protected int alignmentCode;
   protected Rect clip;
   protected boolean clipping = true;
   /**
    * clipStack[clipDepth] is the working clip, and the entry below it holds the Graphics clip to
    * restore. A push from depth d writes index d + 1, so at most 31 pushes can nest from depth 0.
    */
   protected static final Rect[] clipStack = new Rect[32];
   protected static byte clipDepth;
   /**
    * Despite its type, this holds the absolute origin of the node being painted. It is shifted by
    * each node's position on the way into paint and shifted back on the way out.
    */
   public static final Point scratchRect = new Point();
   /**
    * The screen, set by Config.
    */
   protected static final Rect display = new Rect();

   static {
      for(int i = 0; i < 32; ++i) {
         Node.clipStack[i] = new Rect();
      }
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public void setPosition(int x, int y) {
      this.position.set(x, y);
   }

   public final void setPosition(Point p) {
      this.setPosition(p.x, p.y);
   }

   public final Point getPosition() {
      return this.position;
   }

   public final int getX() {
      return this.position.x;
   }

   public final int getY() {
      return this.position.y;
   }

   public void paint(Graphics g) {
      if (this.visible) {
         // With clipping, nothing is drawn if the node's box lies wholly outside the inherited
         // clip.
         if (this.clipping) {
            this.pushClip(g);
            scratchRect.add(this.position);
            Rect clipRect = clipStack[clipDepth];
            clipRect.intersect(scratchRect.x, scratchRect.y, this.size.x, this.size.y);
            // The working clip is now the inherited clip intersected with this node's box in
            // absolute coordinates, so an empty result skips renderContent entirely.
            if (clipRect.width > 0 && clipRect.height > 0) {
               g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
               this.renderContent(g);
            }

            scratchRect.subtract(this.position);
            this.popClip(g);
         } else {
            scratchRect.add(this.position);
            this.renderContent(g);
            scratchRect.subtract(this.position);
         }

      }
   }

   public void translate(int x, int y) {
      this.setPosition(this.position.x + x, this.position.y + y);
   }

   public final void translate(Point p) {
      this.translate(p.x, p.y);
   }

   public final Point getSize() {
      return this.size;
   }

   public final int getWidth() {
      return this.size.x;
   }

   public final int getHeight() {
      return this.size.y;
   }

   public final void setSize(Point p) {
      this.setSizeValues(p.x, p.y);
   }

   public void setSizeValues(int width, int height) {
      this.size.set(width, height);
   }

   public void setSize(int width, int height) {
      this.setSizeValues(width, height);
   }

   public void layout(int width, int height) {
      this.setSizeValues(width, height);
   }

   public final void setClip(Rect rect) {
      this.clip = rect;
   }

   protected abstract void renderContent(Graphics g);

   /**
    * This saves the current Graphics clip at the old depth and starts the new working clip as a
    * copy of it, narrowed by this node's clip rectangle if one is set. The rectangle is in the
    * same coordinates as the Graphics clip. pushClip does not change the Graphics object itself.
    */
   public final void pushClip(Graphics g) {
      clipStack[clipDepth++].set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      if (this.clip == null) {
         clipStack[clipDepth].set(clipStack[clipDepth - 1]);
      } else {
         clipStack[clipDepth].setIntersection(clipStack[clipDepth - 1], this.clip);
      }

   }

   /**
    * This drops one level and restores the Graphics clip saved by the matching pushClip.
    */
   public final void popClip(Graphics g) {
      Rect r = clipStack[--clipDepth];
      g.setClip(r.x, r.y, r.width, r.height);
   }

   public void setAnchorOffset(int x, int y) {
      this.anchorOffset.set(x, y);
   }

   public final void setAnchorOffset(Point offset) {
      this.setAnchorOffset(offset.x, offset.y);
   }

   public final void setAnchor(int anchor) {
      this.setAnchorOffset(this.getAnchorPoint(anchor));
   }

   /**
    * The point of the node's box that a Graphics anchor names, relative to its top left corner.
    */
   public final Point getAnchorPoint(int anchor) {
      Point offset = new Point();
      switch(anchor & 50) {
      case 2:
         offset.y = this.size.y >> 1;
         break;
      case 32:
         offset.y = this.size.y;
      }

      switch(anchor & 13) {
      case 1:
         offset.x = this.size.x >> 1;
         break;
      case 8:
         offset.x = this.size.x;
      }

      return offset;
   }

   public final void setAnchoredPosition(Point p) {
      this.setAnchoredPosition(p.x, p.y);
   }

   /**
    * This moves the node so its anchor point lands on (x, y). For example, an anchor offset of
    * (20, 10) and a target of (100, 50) give a position of (80, 40).
    */
   public void setAnchoredPosition(int x, int y) {
      int diffX = x - this.anchorOffset.x;
      int diffY = y - this.anchorOffset.y;
      this.position.set(diffX, diffY);
   }

   /**
    * This returns the anchor point in parent coordinates as a new Point on each call.
    */
   public Point getAbsolutePosition() {
      return new Point(this.position.x + this.anchorOffset.x, this.position.y + this.anchorOffset.y);
   }

   public int getAbsoluteX() {
      return this.position.x + this.anchorOffset.x;
   }

   public int getAbsoluteY() {
      return this.position.y + this.anchorOffset.y;
   }

   /**
    * Uses the top-left position rather than the anchor, and all four edges count as inside. For
    * example, a node 10 wide at x 0 contains x 10.
    */
   public boolean containsPoint(int x, int y) {
      return x < this.position.x ? false : (y < this.position.y ? false : (x <= this.position.x + this.size.x ? (y > this.position.y + this.size.y ? false : true) : false));
   }

   /**
    * Each edge bit that differs from newAlign is toggled through applyEdge, and then rotate is
    * called with the step that turns the current corner into the target. Corner values other than
    * 0, 4, 8 and 16 match no case and leave the corner unchanged. The method always returns false.
    */
   public boolean setAlignment(int newAlign) {
      int prevEdge = this.getEdgeFlags();
      if ((prevEdge & 2) != (newAlign & 2)) {
         this.applyEdge(2);
      }

      if ((prevEdge & 1) != (newAlign & 1)) {
         this.applyEdge(1);
      }

      int targetCorner = newAlign & 28;
      if (this.getCornerFlags() != targetCorner) {
         switch(this.getCornerFlags()) {
         case 0:
            this.rotate(targetCorner);
            break;
         case 4:
            switch(targetCorner) {
            case 0:
               this.rotate(16);
               break;
            case 8:
               this.rotate(4);
               break;
            case 16:
               this.rotate(8);
            }
            break;
         case 8:
            switch(targetCorner) {
            case 0:
               this.rotate(8);
               break;
            case 4:
               this.rotate(16);
               break;
            case 16:
               this.rotate(4);
            }
            break;
         case 16:
            switch(targetCorner) {
            case 0:
               this.rotate(4);
               break;
            case 4:
               this.rotate(8);
               break;
            case 8:
               this.rotate(16);
            }
         }
      }

      return false;
   }

   public int getAlignment() {
      return this.alignment;
   }

   /**
    * edge is XORed into the edge bits, so calling this twice with the same value cancels out.
    * Flipping bit 2 mirrors the anchor's x within the width, and flipping bit 1 mirrors its y
    * within the height. For example, width 30 and anchor x 5 with edge 2 give anchor x 25. The
    * position is not changed, so the absolute anchor point moves.
    */
   public boolean applyEdge(int edge) {
      int newEdges = this.alignment & 3 ^ edge & 3;
      if ((newEdges & 2) != (this.alignment & 2)) {
         this.setAnchorOffset(this.size.x - this.anchorOffset.x, this.anchorOffset.y);
      }

      if ((newEdges & 1) != (this.alignment & 1)) {
         this.setAnchorOffset(this.anchorOffset.x, this.size.y - this.anchorOffset.y);
      }

      this.alignment = this.alignment & 28 | newEdges;
      this.updateAlignmentCode();
      return false;
   }

   /**
    * Corner 4 and corner 16 are the two quarter turns: each remaps the anchor offset and swaps
    * width and height. Corner 8 mirrors the anchor offset on both axes and keeps the size. Any
    * other value returns true before anything changes. For example, corner 4 on a 30x10 node with
    * anchor (5, 2) gives anchor (8, 5) and size 10x30.
    */
   public boolean rotate(int corner) {
      int newCorner = corner & 28;
      // The absolute anchor point is captured before the anchor changes, so the node can be moved
      // back onto it at the end.
      Point absPos = new Point(this.getAbsolutePosition());
      switch(newCorner) {
      case 4:
         this.setAnchorOffset(this.size.y - this.anchorOffset.y, this.anchorOffset.x);
         this.setSizeValues(this.size.y, this.size.x);
         break;
      case 8:
         this.setAnchorOffset(this.size.x - this.anchorOffset.x, this.size.y - this.anchorOffset.y);
         break;
      case 16:
         this.setAnchorOffset(this.anchorOffset.y, this.size.x - this.anchorOffset.x);
         this.setSizeValues(this.size.y, this.size.x);
         break;
      default:
         return true;
      }

      // Treating 4, 8 and 16 as one, two and three steps, the stored corner becomes the sum of the
      // current and new steps modulo four. For example, current 8 plus new 16 is five steps, which
      // wraps to one step, 4.
      int currentCorner = this.alignment & 28;
      byte alignmentOut;
      switch(currentCorner) {
      case 0:
         alignmentOut = (byte)newCorner;
         break;
      case 4:
         switch(newCorner) {
         case 4:
            alignmentOut = 8;
            break;
         case 8:
            alignmentOut = 16;
            break;
         case 16:
            alignmentOut = 0;
            break;
         default:
            alignmentOut = (byte)currentCorner;
         }
         break;
      case 8:
         switch(newCorner) {
         case 4:
            alignmentOut = 16;
            break;
         case 8:
            alignmentOut = 0;
            break;
         case 16:
            alignmentOut = 4;
            break;
         default:
            alignmentOut = (byte)currentCorner;
         }
         break;
      case 16:
         switch(newCorner) {
         case 4:
            alignmentOut = 0;
            break;
         case 8:
            alignmentOut = 4;
            break;
         case 16:
            alignmentOut = 8;
            break;
         default:
            alignmentOut = (byte)currentCorner;
         }
         break;
      default:
         return false;
      }

      // This keeps the anchor point where it was before the turn.
      this.setPosition(absPos.x - this.anchorOffset.x, absPos.y - this.anchorOffset.y);
      this.alignment = this.alignment & 3 | alignmentOut;
      this.updateAlignmentCode();
      return false;
   }

   public int getEdgeFlags() {
      return this.alignment & 3;
   }

   public int getCornerFlags() {
      return this.alignment & 28;
   }

   protected final void updateAlignmentCode() {
      this.alignmentCode = toAlignmentCode(this.alignment);
   }

   /**
    * Each code is shared by two flag values. Both-edge-bits (3) and the two-step corner with no
    * edge bits (8) both give 3, so a two-step turn yields the same code as flipping both edges.
    * Unlisted values such as 12 give 0.
    */
   protected static final int toAlignmentCode(int flags) {
      switch(flags) {
      case 0:
      case 11:
         return 0;
      case 1:
      case 10:
         return 1;
      case 2:
      case 9:
         return 2;
      case 3:
      case 8:
         return 3;
      case 4:
      case 19:
         return 5;
      case 5:
      case 18:
         return 7;
      case 6:
      case 17:
         return 4;
      case 7:
      case 16:
         return 6;
      default:
         return 0;
      }
   }

   /**
    * This returns the saved clip just below the working one, which is the clip in force before the
    * innermost push, or null when nothing has been pushed.
    */
   public static final Rect getTopClip() {
      return clipDepth > 0 ? clipStack[clipDepth - 1] : null;
   }

   /**
    * shift is added to each of the red, green and blue channels, which are clamped to 0..255; bits
    * above the low 24 are dropped. For example, 0x808080 with +100 gives 0xE4E4E4, and 0x102030
    * with -32 gives 0x000010. A shift of 0 leaves the channels as they were.
    */
   public static final int tint(int color, int shift) {
      int r = color >> 16 & 255;
      int g = color >> 8 & 255;
      int b = color & 255;
      if (shift > 0) {
         r = Math.min(255, r + shift);
         g = Math.min(255, g + shift);
         b = Math.min(255, b + shift);
      } else {
         r = Math.max(0, r + shift);
         g = Math.max(0, g + shift);
         b = Math.max(0, b + shift);
      }

      return r << 16 & 0xff0000 | g << 8 & 0xff00 | b & 255;
   }
}
