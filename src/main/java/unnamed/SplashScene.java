/*
 * Animated splash scene driven by stageTime. In stage 1 a sprite rises from the bottom to a
 * quarter of the height over 2600 ms. Two images then slide in from the left and from the right
 * over 600 ms each, in stages 2 and 3. Stage 4 scrolls a text line leftwards along the bottom and
 * wraps it around. Behind the children, renderContent fills the top area and draws rotating rays
 * centred on the sprite. Some key codes exit the game, and any other key or a pointer drag in
 * stage 4 calls GameBase.runSafely(6).
 */
package unnamed;

import core.GameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class SplashScene extends Screen implements KeyHandler, PointerListener {
   private final byte alignmentFlags = 30;
   private final Point pointA = new Point();
   private final Point pointB = new Point();
   /**
    * This is twice the larger screen side, so the ray tips fall outside the screen from any pivot
    * on it.
    */
   private final int radius;
   private short angle;
   private final byte fadeRate = 5;
   private final short stageDuration = 125;
   private final Ticker wobble = new Ticker();
   private final Ticker drift = new Ticker();
   private final TextLine label;
   private final ImageSprite logoTop;
   private final ImageSprite logoBottom;
   private final AnimatedSprite pandeiro;
   private final ImageSprite bannerLeft;
   private final ImageSprite bannerRight;
   private final FillLayer headerLayer;
   private final FillLayer footerLayer;
   private final ProgressBar progressBar;
   private final byte stageFlag = 0;
   private byte stage;
   private short stageTime;

   public SplashScene(Font font) {
      super(10);
      String basePath = "/SplashGame/";
      this.pandeiro = new AnimatedSprite(basePath + "pandeiro");
      // Anchor 3 is the horizontal and vertical centre, so anchored positions below place the
      // sprite's centre.
      this.pandeiro.setAnchor(3);
      this.addChild(this.pandeiro);
      this.logoTop = new ImageSprite(basePath + "d.png");
      // The logos are parked off-screen until their stages slide them in.
      this.logoTop.setPosition(-1000, -1000);
      this.addChild(this.logoTop);
      this.logoBottom = new ImageSprite(basePath + "r.png");
      this.logoBottom.setPosition(-1000, -1000);
      this.addChild(this.logoBottom);
      this.progressBar = BackgroundScreen.createPatternStrip();
      this.progressBar.setProgress(0);
      this.addChild(this.progressBar);
      this.headerLayer = new FillLayer(CityScene.createArches());
      this.addChild(this.headerLayer);
      this.bannerLeft = CityScene.createTree();
      // This toggles edge bit 2, which mirrors the left banner's anchor x within its width.
      this.bannerLeft.applyEdge(2);
      this.addChild(this.bannerLeft);
      this.bannerRight = CityScene.createTree();
      this.addChild(this.bannerRight);
      this.footerLayer = new FillLayer(CityScene.createDock());
      this.addChild(this.footerLayer);
      this.label = new TextLine(font, GameBase.getString(23));
      this.addChild(this.label);
      this.radius = Math.max(Config.screenWidth, Config.screenHeight) << 1;
      this.wobble.setRate(40);
      this.drift.setRate(Config.screenWidth >> 2);
      // This must come after every child is created, because the setSizeValues override
      // dereferences them.
      this.setSizeValues(Config.screenWidth, Config.screenHeight);
      this.setStage(1);
   }

   private final void setStage(int stage) {
      this.stage = (byte)stage;
      this.stageTime = 0;
      switch(stage) {
      case 1:
         // Stage 1 starts with the sprite's centre at the bottom middle of the scene.
         this.pandeiro.setAnchoredPosition(this.getWidth() >> 1, this.getHeight());
      }

   }

   public final void update(int ms) {
      super.update(ms);
      // angle stays within 0..359 degrees.
      this.angle = (short)((this.angle + this.wobble.advance(ms)) % 360);
      this.stageTime = (short)(this.stageTime + ms);
      switch(this.stage) {
      case 1:
         // The third argument to lerp is the elapsed percentage of the stage: 1300 ms gives 50,
         // and the frame that passes 2600 can exceed 100. In stage 4, stageTime keeps growing and
         // can wrap as a short, but nothing reads it there.
         this.pandeiro.setAnchoredPosition(this.getWidth() >> 1, Dice.lerp(this.getHeight(), this.getHeight() >> 2, this.stageTime * 100 / 2600));
         if (this.stageTime >= 2600) {
            this.setStage(2);
         }
         break;
      case 2:
         // logoTop moves from just off the left edge to 94 pixels left of centre, following the
         // sprite's top-left y.
         this.logoTop.setPosition(Dice.lerp(-this.logoTop.getWidth(), (this.getWidth() >> 1) - 94, this.stageTime * 100 / 600), this.pandeiro.getY());
         if (this.stageTime >= 600) {
            this.setStage(3);
         }
         break;
      case 3:
         // logoBottom moves from the right edge to 32 pixels right of centre.
         this.logoBottom.setPosition(Dice.lerp(this.getWidth(), (this.getWidth() >> 1) + 32, this.stageTime * 100 / 600), this.pandeiro.getY());
         if (this.stageTime >= 600) {
            this.setStage(4);
         }
         break;
      case 4:
         // Once the label's right edge passes x 0, it restarts at the right screen edge.
         if (this.label.getX() + this.label.getWidth() < 0) {
            this.label.setPosition(Config.screenWidth, this.label.getY());
         } else {
            this.label.translate(-this.drift.advance(ms), 0);
         }
      }

   }

   protected final void renderContent(Graphics g) {
      g.setColor(16774661);
      // Only the area above the progress bar is filled, since the bar covers the rest.
      g.fillRect(0, 0, Config.screenWidth, this.progressBar.getY());
      int angleOffset = 12;
      int degStep = 24;
      int startAngle = this.angle;
      int endAngle = startAngle + 360;
      // The pivot is the sprite's anchor point, its centre, so the rays follow it as it rises.
      int pivotY = this.pandeiro.getAbsoluteY();

      // Rotating rays centred on the pandeiro
      for(; startAngle < endAngle; startAngle += degStep) {
         // There are 360 / 24 = 15 rays. Each is a 12-degree triangle from the pivot, overdrawn by
         // a narrower 3-degree triangle (12 >> 2) in a second colour. Because the start is angle,
         // the whole fan turns as angle advances.
         this.pointA.rotate(startAngle, this.radius);
         this.pointA.add(Config.centerX, pivotY);
         this.pointB.rotate(startAngle + angleOffset, this.radius);
         this.pointB.add(Config.centerX, pivotY);
         g.setColor(16618752);
         g.fillTriangle(Config.centerX, pivotY, this.pointA.x, this.pointA.y, this.pointB.x, this.pointB.y);
         this.pointB.rotate(startAngle + (angleOffset >> 2), this.radius);
         this.pointB.add(Config.centerX, pivotY);
         g.setColor(16763904);
         g.fillTriangle(Config.centerX, pivotY, this.pointA.x, this.pointA.y, this.pointB.x, this.pointB.y);
      }

      // This runs after the background, so anything it paints covers the rays.
      super.renderContent(g);
   }

   /**
    * The three listed key codes exit from any stage. Any other key only advances the game in stage
    * 4 and is ignored earlier.
    */
   public final void handleKey(int keyCode) {
      switch(keyCode) {
      case 16711682:
      case 16711683:
      case 16711685:
         GameBase.exitGame();
         break;
      default:
         if (this.stage == 4) {
            this.skipStage();
         }
      }

   }

   public final void handleKeyRelease(int keyCode) {
   }

   private final void skipStage() {
      GameBase.runSafely(6);
   }

   public final void onPointerPressed(int x, int y) {
   }

   /**
    * Code 0 is none of the exit codes, so a drag acts like any other key.
    */
   public final void onPointerDragged(int x, int y) {
      this.handleKey(0);
   }

   public final void onPointerReleased(int x, int y) {
   }

   /**
    * Layout chain: the header sits at half height, the footer starts at the header's middle, both
    * banners sit on the footer's bottom edge, and the progress bar fills from the header's bottom
    * to the scene's bottom. For example, with height 320 and a header child 40 high, the header is
    * at 160, the footer at 180 and the bar at 200 with height 120.
    */
   public final void setSizeValues(int width, int height) {
      super.setSizeValues(width, height);
      // The label starts just past the right screen edge, so stage 4 scrolls it in from there.
      this.label.setPosition(Config.screenWidth, Config.screenHeight - this.label.getHeight());
      // Each FillLayer takes the scene width but its child's height, so its child is tiled across
      // one row.
      this.headerLayer.setSizeValues(this.getWidth(), this.headerLayer.getChild().getHeight());
      this.headerLayer.setPosition(0, this.getHeight() >> 1);
      this.footerLayer.setSizeValues(this.getWidth(), this.footerLayer.getChild().getHeight());
      this.footerLayer.setPosition(0, this.headerLayer.getY() + (this.headerLayer.getHeight() >> 1));
      this.bannerLeft.setPosition(0, this.footerLayer.getY() + this.footerLayer.getHeight() - this.bannerLeft.getHeight());
      this.bannerRight.setPosition(this.getWidth() - this.bannerRight.getWidth(), this.bannerLeft.getY());
      this.progressBar.setPosition(0, this.headerLayer.getY() + this.headerLayer.getHeight());
      this.progressBar.setSizeValues(this.getWidth(), this.getHeight() - this.progressBar.getY());
   }
}
