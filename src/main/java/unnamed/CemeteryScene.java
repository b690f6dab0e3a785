/*
 * Builds a layered cemetery backdrop and, outside compact mode, moves a sign along random curves
 * with a bat group kept just above it. In compact mode the constructor uses plain fills or static
 * images, and the hill, sign, second tombstone and bat group are null. It then adds the children
 * in a fixed order. layout places everything relative to the ground, wall and gate, so the order
 * of its steps matters. update alternates between two path states, and each state's end point
 * becomes the next one's start, so the route stays continuous.
 */
package unnamed;

import core.GameMIDlet;

public class CemeteryScene extends Screen implements Drawable {
   private final FillLayer skyLayer;
   private final FillLayer fogLayer;
   private final FillLayer mistLayer;
   private final FillLayer wallLayer;
   private final ImageSprite gateSprite;
   private final FillLayer wallBackLayer;
   private final FillLayer groundLayer;
   private final ImageSprite treeSprite;
   private final ImageSprite crossSprite;
   private final ImageSprite hillSprite;
   private final ImageSprite signSprite;
   private final Node buildingSprite;
   private final Node batSprite1;
   private final Node batSprite2;
   private final Node batSprite3;
   private final Node batGroup;
   private final FillLayer monsterGroup;
   private final ImageSprite tombstoneSprite;
   public final Ticker tickerA;
   public final Ticker tickerB;
   private PathController pathController;
   private Point startPoint;
   private Point controlPoint1;
   private Point controlPoint2;
   private Point endPoint;
   /**
    * update and setState switch on the literals 1 and 2, which match these values.
    */
   private final byte stateIntro = 1;
   private final byte stateFly = 2;
   private byte state = 1;
   /**
    * Time built up from update's delta in the current state; it is reset to 0 once it passes
    * cycleLength.
    */
   private int stateTimer = 0;
   private final int cycleLength = 10000;
   /**
    * End of the last intro path; the next flight state starts here.
    */
   private Point lastPoint;
   /**
    * End of the last flight path; every intro after the first starts here.
    */
   private Point savedPoint;
   private final ImageSprite tombstoneSprite2;

   CemeteryScene() {
      super(26);
      this.tickerA = new Ticker(15);
      this.tickerB = new Ticker(16);
      this.fogLayer = new FillLayer(264247);
      this.mistLayer = new FillLayer(264247);
      // Compact mode uses a plain colour fill for the sky instead of the pattern image.
      if(GameMIDlet.isCompact()) {
         this.skyLayer = new FillLayer(264247);
      } else {
         this.skyLayer = new FillLayer(new ImageSprite("/Bkg/pattern_sky.png"));
      }

      this.groundLayer = new FillLayer(new ImageSprite("/Bkg/chao.png"));
      this.wallLayer = new FillLayer(new ImageSprite("/Bkg/muro.png"));
      this.wallBackLayer = new FillLayer(new ImageSprite("/Bkg/muro.png"));
      this.gateSprite = new ImageSprite("/Bkg/portao.png");
      this.crossSprite = new ImageSprite("/Bkg/cristo.png");
      this.treeSprite = new ImageSprite("/Bkg/arvoreCemiterio.png");
      if(!GameMIDlet.isCompact()) {
         this.hillSprite = new ImageSprite("/Bkg/morro.png");
      } else {
         this.hillSprite = null;
      }

      this.pathController = new PathController();
      if(!GameMIDlet.isCompact()) {
         this.signSprite = new ImageSprite("/Bkg/placaNano.png");
      } else {
         this.signSprite = null;
      }

      this.buildingSprite = createBuildingSprite();
      this.batSprite1 = createBatSprite();
      this.batSprite2 = createBatSprite();
      this.batSprite3 = createBatSprite();
      if(!GameMIDlet.isCompact()) {
         this.batGroup = new AnimatedSprite("/Bkg/morcego");
      } else {
         this.batGroup = null;
      }

      this.monsterGroup = new FillLayer(new AnimatedSprite("/Bkg/monstros"));
      this.tombstoneSprite = new ImageSprite("/Bkg/lapide.png");
      if(!GameMIDlet.isCompact()) {
         this.tombstoneSprite2 = new ImageSprite("/Bkg/lapide2.png");
      } else {
         this.tombstoneSprite2 = null;
      }

      this.addChild(this.skyLayer);
      this.addChild(this.fogLayer);
      this.addChild(this.mistLayer);
      if(this.crossSprite != null) {
         this.addChild(this.crossSprite);
      }

      this.addChild(this.groundLayer);
      if(this.hillSprite != null) {
         this.addChild(this.hillSprite);
      }

      if(this.buildingSprite != null) {
         this.addChild(this.buildingSprite);
      }

      this.addChild(this.wallLayer);
      this.addChild(this.wallBackLayer);
      this.addChild(this.gateSprite);
      this.addChild(this.monsterGroup);
      if(this.treeSprite != null) {
         this.addChild(this.treeSprite);
      }

      if(this.batSprite1 != null) {
         this.addChild(this.batSprite1);
      }

      if(this.batSprite2 != null) {
         this.addChild(this.batSprite2);
      }

      if(this.batSprite3 != null) {
         this.addChild(this.batSprite3);
      }

      if(this.tombstoneSprite != null) {
         this.addChild(this.tombstoneSprite);
      }

      if(this.tombstoneSprite2 != null) {
         this.addChild(this.tombstoneSprite2);
      }

      // Only outside compact mode, where batGroup and signSprite exist; setState(1) needs both and
      // sets the first path.
      if(!GameMIDlet.isCompact()) {
         this.addChild(this.batGroup);
         this.addChild(this.signSprite);
         this.setState(1);
      }

   }

   /**
    * These helpers give a static ImageSprite in compact mode and an AnimatedSprite otherwise.
    */
   private static final Node createBuildingSprite() {
      return GameMIDlet.isCompact()?new ImageSprite("/Bkg/predioxx_0.png"):new AnimatedSprite("/Bkg/predioxx");
   }

   private static final Node createBatSprite() {
      return GameMIDlet.isCompact()?new ImageSprite("/Bkg/morcego_0.png"):new AnimatedSprite("/Bkg/morcego");
   }

   // Picks a new random flight path for the sign carried by the bats.
   public final void setState(int newState) {
      this.state = (byte)newState;
      switch(newState) {
      // The first intro picks a random start, and later ones start at savedPoint. Its end is kept
      // in lastPoint for the flight that follows.
      case 1:
         if(this.startPoint == null) {
            this.startPoint = new Point(Dice.random(-Config.screenWidth), Dice.random(Config.marginY));
         } else {
            this.startPoint = this.savedPoint;
         }

         this.controlPoint1 = new Point(Dice.random(-Config.screenWidth), Dice.random(-Config.marginY));
         this.controlPoint2 = new Point(Dice.random(-Config.screenWidth), Dice.random(-Config.marginY));
         this.endPoint = new Point(Dice.random(-Config.screenWidth), Dice.random(-Config.marginY));
         this.lastPoint = this.endPoint;
         this.signSprite.setPosition(this.startPoint);
         // Centres the bats horizontally over the sign with their bottom on the sign's top. A sign
         // at x 40 and 60 wide, with bats 20 wide, gives x 40 + 30 - 10 = 60.
         this.batGroup.setPosition(this.signSprite.getX() + this.signSprite.getWidth() / 2 - this.batGroup.getWidth() / 2, this.signSprite.getY() - this.batGroup.getHeight());
         this.pathController.setControlPoints(this.startPoint, this.controlPoint1, this.controlPoint2, this.endPoint);
         break;
      // The flight starts where the intro ended and keeps its end in savedPoint for the next
      // intro.
      case 2:
         this.startPoint = this.lastPoint;
         this.controlPoint1 = new Point(Dice.random(Config.marginX / 2), Dice.random(2 * Config.marginY));
         this.controlPoint2 = new Point(Dice.random(Config.marginX / 2), Dice.random(Config.screenHeight));
         this.endPoint = new Point(Dice.random(-Config.screenWidth), Dice.random(-Config.marginY));
         this.savedPoint = this.endPoint;
         this.signSprite.setPosition(this.startPoint);
         this.batGroup.setPosition(this.signSprite.getX() + this.signSprite.getWidth() / 2 - this.batGroup.getWidth() / 2, this.signSprite.getY() - this.batGroup.getHeight());
         this.pathController.setControlPoints(this.startPoint, this.controlPoint1, this.controlPoint2, this.endPoint);
      }

   }

   /**
    * Advances the timer, asks pathController for the point at Dice.wrap(stateTimer, cycleLength)
    * and moves the sign and bats there. Once the timer exceeds cycleLength (equal is not enough),
    * it resets to 0 and the other state begins with a new path. With the sign or bats null, as in
    * compact mode, only the timer and the path position advance.
    */
   public final void update(int delta) {
      super.update(delta);
      Point position;
      switch(this.state) {
      case 1:
         position = new Point();
         this.stateTimer += delta;
         this.pathController.setPathPosition(position, Dice.wrap(this.stateTimer, this.cycleLength));
         if(this.signSprite != null && this.batGroup != null) {
            this.signSprite.setAnchoredPosition(position);
            this.batGroup.setPosition(this.signSprite.getX() + this.signSprite.getWidth() / 2 - this.batGroup.getWidth() / 2, this.signSprite.getY() - this.batGroup.getHeight());
            if(this.stateTimer > this.cycleLength) {
               this.stateTimer = 0;
               this.setState(2);
               return;
            }
         }
         break;
      case 2:
         position = new Point();
         this.stateTimer += delta;
         this.pathController.setPathPosition(position, Dice.wrap(this.stateTimer, this.cycleLength));
         if(this.signSprite != null && this.batGroup != null) {
            this.signSprite.setAnchoredPosition(position);
            this.batGroup.setPosition(this.signSprite.getX() + this.signSprite.getWidth() / 2 - this.batGroup.getWidth() / 2, this.signSprite.getY() - this.batGroup.getHeight());
            if(this.stateTimer > this.cycleLength) {
               this.stateTimer = 0;
               this.setState(1);
            }
         }
      }

   }

   /**
    * Each step reads positions set earlier, so the ground comes before the wall, the wall before
    * the gate and sky, the tree before the bats, and the sky before fog and mist.
    */
   public final void layout(int width, int height) {
      super.layout(width, height);
      // The ground spans the full width and sits on the bottom edge.
      this.groundLayer.layout(width, this.groundLayer.getHeight());
      this.groundLayer.setPosition(0, this.getHeight() - this.groundLayer.getHeight());
      // The shift binds after the subtraction, so each wall gets half the space left beside the
      // gate: width 240 and a gate 60 wide give 90. wallBackLayer copies that size and goes to the
      // right edge.
      this.wallLayer.layout(width - this.gateSprite.getWidth() >> 1, this.wallLayer.getHeight());
      this.wallBackLayer.setSize(this.wallLayer.getSize());
      this.wallLayer.setPosition(0, this.groundLayer.getY() - this.wallLayer.getHeight());
      this.wallBackLayer.setPosition(this.getWidth() - this.wallBackLayer.getWidth(), this.wallLayer.getY());
      this.gateSprite.setAnchor(33);
      // The gate is anchored, using anchor 33, at the horizontal centre and the wall's bottom.
      this.gateSprite.setAnchoredPosition(width >> 1, this.wallLayer.getY() + this.wallLayer.getHeight());
      if(this.treeSprite != null) {
         // The tree's bottom sits halfway down the ground strip.
         this.treeSprite.setPosition(0, this.groundLayer.getY() + this.groundLayer.getHeight() / 2 - this.treeSprite.getHeight());
      }

      if(this.buildingSprite != null) {
         this.buildingSprite.setPosition(this.gateSprite.getX(), this.groundLayer.getY() - this.buildingSprite.getHeight());
      }

      this.skyLayer.layout(width, this.skyLayer.getHeight());
      if(this.crossSprite != null) {
         // Right-aligned on the ground's top, with y clamped at 0 so it never rises above the
         // screen.
         this.crossSprite.setPosition(width - this.crossSprite.getWidth(), Math.max(0, this.groundLayer.getY() - this.crossSprite.getHeight()));
      }

      // The sky sits directly above the wall.
      this.skyLayer.setPosition(0, this.wallLayer.getY() - this.skyLayer.getHeight());
      byte batOffsetY;
      byte batGap;
      // Portrait and landscape differ only in the hill's x, the building's extra 10 shift to the
      // left and the second tombstone's x. The bats, monsters and first tombstone are placed the
      // same in both.
      if(width < height) {
         // Bat 1 is right-aligned to the tree, 30 below its top. Bat 2 sits one bat width to its
         // left, and bat 3 starts at the tree's left edge. With bats 16 high, bats 2 and 3 land at
         // tree y + 6 and tree y + 22.
         this.batSprite1.setPosition(this.treeSprite.getX() + this.treeSprite.getWidth() - this.batSprite1.getWidth(), this.treeSprite.getY() + (batOffsetY = 30));
         this.batSprite2.setPosition(this.batSprite1.getX() - this.batSprite1.getWidth(), this.treeSprite.getY() + this.batSprite2.getHeight() / 2 - (batGap = 2));
         this.batSprite3.setPosition(this.treeSprite.getX(), this.treeSprite.getY() + this.batSprite2.getHeight() * 2 - this.batSprite2.getHeight() / 2 - batGap);
         byte hillOffsetX = 10;
         byte tombstoneMargin = 10;
         if(this.hillSprite != null) {
            this.hillSprite.setPosition(-hillOffsetX, this.groundLayer.getY() - this.hillSprite.getHeight());
         }

         this.monsterGroup.layout(width, this.monsterGroup.getHeight());
         // The monster strip is centred vertically on the ground's top edge.
         this.monsterGroup.setPosition(0, this.groundLayer.getY() - this.monsterGroup.getHeight() / 2);
         // The tombstones rest 10 above the bottom edge, one right-aligned and the second at the
         // left.
         this.tombstoneSprite.setPosition(width - this.tombstoneSprite.getWidth(), height - this.tombstoneSprite.getHeight() - tombstoneMargin);
         if(this.tombstoneSprite2 != null) {
            this.tombstoneSprite2.setPosition(0, height - this.tombstoneSprite2.getHeight() - tombstoneMargin);
         }
      } else {
         this.batSprite1.setPosition(this.treeSprite.getX() + this.treeSprite.getWidth() - this.batSprite1.getWidth(), this.treeSprite.getY() + (batOffsetY = 30));
         this.batSprite2.setPosition(this.batSprite1.getX() - this.batSprite1.getWidth(), this.treeSprite.getY() + this.batSprite2.getHeight() / 2 - (batGap = 2));
         this.batSprite3.setPosition(this.treeSprite.getX(), this.treeSprite.getY() + this.batSprite2.getHeight() * 2 - this.batSprite2.getHeight() / 2 - batGap);
         if(this.hillSprite != null) {
            this.hillSprite.setPosition(0, this.groundLayer.getY() - this.hillSprite.getHeight());
         }

         this.buildingSprite.setPosition(this.gateSprite.getX() - 10, this.groundLayer.getY() - this.buildingSprite.getHeight());
         this.monsterGroup.layout(width, this.monsterGroup.getHeight());
         this.monsterGroup.setPosition(0, this.groundLayer.getY() - this.monsterGroup.getHeight() / 2);
         byte tombstoneMargin = 10;
         this.tombstoneSprite.setPosition(width - this.tombstoneSprite.getWidth(), height - this.tombstoneSprite.getHeight() - tombstoneMargin);
         if(this.tombstoneSprite2 != null) {
            // Here the second tombstone is inset by a quarter of its own width.
            this.tombstoneSprite2.setPosition(this.tombstoneSprite2.getWidth() / 4, height - this.tombstoneSprite2.getHeight() - tombstoneMargin);
         }
      }

      // Fog fills from the top down to the sky. The mist is placed just above the sky, and then
      // its height is set to its own y.
      this.fogLayer.layout(width, this.skyLayer.getY());
      this.mistLayer.setPosition(0, this.skyLayer.getY() - this.mistLayer.getHeight());
      this.mistLayer.layout(width, this.mistLayer.getY());
   }

   public final void onShow() {}

   public final void onHide() {}

   public final void setSize(int width, int height) {
      // Lays out again only when the size actually changes.
      if(width != this.getWidth() || height != this.getHeight()) {
         this.layout(width, height);
      }

   }
}
