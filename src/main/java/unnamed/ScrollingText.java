/*
 * Draws one line of text shifted by a horizontal offset, which update moves over time while
 * scrolling is active. The mode chooses the motion, and the direction value chooses whether it
 * runs at all. setText and setSizeValues recompute the widths and reapply both settings, since the
 * bounce range and the active flag depend on them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingText extends TextLine implements Tickable {
   protected final Ticker timer = new Ticker(30);
   protected int duration = 800;
   protected int phaseTimer;
   /**
    * Pixel shift added to the text's x when drawn; limit is the text's pixel width from
    * font.stringWidth.
    */
   protected short offset;
   protected short limit;
   protected byte phase;
   protected byte mode = 1;
   protected byte direction = 0;
   protected boolean active;
   protected short minOffset;
   protected short maxOffset;

   public ScrollingText(int font, int value) {
      this(font, GameBase.getString(value));
   }

   public ScrollingText(int font, String text) {
      this(GameBase.getFont(font), text);
   }

   public ScrollingText(Font font, int value) {
      this(font, GameBase.getString(value));
   }

   public ScrollingText(Font font, String text) {
      super(font, text);
   }

   /**
    * Accepts 0, 1, 2 and 4; 3 or any other value is ignored and the current mode is kept. Mode 4
    * restarts the bounce and sets its range. Text 160 wide on a display 100 wide gives -60 to 0;
    * text 60 wide gives 0 to 40.
    */
   public void setMode(byte mode) {
      switch(mode) {
      case 0:
      case 1:
      case 2:
         break;
      case 3:
      default:
         return;
      case 4:
         this.phase = 0;
         if (this.limit > display.width) {
            this.minOffset = (short)(display.width - this.limit);
            this.maxOffset = 0;
         } else {
            this.minOffset = 0;
            this.maxOffset = (short)(display.width - this.limit);
         }
      }

      this.mode = mode;
   }

   /**
    * 0 always scrolls, 1 never does, 2 scrolls only when the text is wider than this line, and 3
    * only when it is narrower; other values change nothing.
    */
   public void setDirection(byte dir) {
      switch(dir) {
      case 0:
         this.active = true;
         break;
      case 1:
         this.active = false;
         break;
      case 2:
         this.active = this.limit > this.getWidth();
         break;
      case 3:
         this.active = this.limit < this.getWidth();
         break;
      default:
         return;
      }

      this.direction = dir;
   }

   public final byte getDirection() {
      return this.direction;
   }

   public byte getMode() {
      return this.mode;
   }

   public void update(int deltaTime) {
      if (this.active) {
         switch(this.mode) {
         case 1:
            // Mode 1 moves left; once the offset passes -limit, so the whole text is past the
            // start, it restarts at the display's right edge. Mode 2 mirrors this.
            this.offset = (short)(this.offset - this.timer.advance(deltaTime));
            if (this.offset < -this.limit) {
               this.offset = (short)display.width;
            }
            break;
         case 2:
            this.offset = (short)(this.offset + this.timer.advance(deltaTime));
            if (this.offset >= display.width) {
               this.offset = (short)(-this.limit);
            }
            break;
         case 3:
         default:
            break;
         case 4:
            // Bounce: scroll to one end, pause, scroll back, pause.
            switch(this.phase) {
            // Phase 0 moves toward minOffset. Phase 3 pauses for duration, counted down in
            // deltaTime units, then goes to phase 1, which moves toward maxOffset. Phase 2 pauses
            // before phase 0 starts again.
            case 0:
               this.offset = (short)(this.offset - this.timer.advance(deltaTime));
               if (this.offset <= this.minOffset) {
                  this.offset = this.minOffset;
                  this.phaseTimer = this.duration;
                  this.phase = 3;
               }
               break;
            case 1:
               this.offset = (short)(this.offset + this.timer.advance(deltaTime));
               if (this.offset >= this.maxOffset) {
                  this.offset = this.maxOffset;
                  this.phaseTimer = this.duration;
                  this.phase = 2;
               }
               break;
            case 2:
               this.phaseTimer -= deltaTime;
               if (this.phaseTimer <= 0) {
                  this.phase = 0;
               }
               break;
            case 3:
               this.phaseTimer -= deltaTime;
               if (this.phaseTimer <= 0) {
                  this.phase = 1;
               }
            }
         }

      }
   }

   public void setText(String text, boolean fitToText) {
      super.setText(text, fitToText);
      if (fitToText) {
         this.setSizeValues(display.width, this.font.getHeight());
      }

      // The width is measured after the parent stores the text, then mode and direction are
      // reapplied with the new width.
      this.limit = (short)this.font.stringWidth(this.text);
      this.setMode(this.mode);
      this.setDirection(this.direction);
   }

   protected void renderContent(Graphics g) {
      this.drawChars(g, this.text, this.scratchRect.x + (int)this.offset, this.scratchRect.y);
   }

   public void setSizeValues(int width, int height) {
      super.setSizeValues(width, height);
      this.setMode(this.mode);
      this.setDirection(this.direction);
   }

   public void setOffset(int offset) {
      this.offset = (short)offset;
   }
}
