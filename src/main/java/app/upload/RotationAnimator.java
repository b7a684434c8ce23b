/*
 * Rotates a region by a fixed angle in a short animation, with each spin starting from the
 * region's current rotation.
 */
package app.upload;

import javafx.animation.Animation;
import javafx.scene.layout.Region;

/**
 * Utility for rotating regions.
 */
public class RotationAnimator {

   private Animation animation;
   Region target;

   double startAngle;
   double angle;

   public RotationAnimator(Region target, double angle) {
      this.target = target;
      this.startAngle = this.target.getRotate();
      this.angle = angle;
      createAnimation();
   }

   private void createAnimation() {
      animation = new RotationTransition(this);
   }

   /**
    * Reading the angle again makes spins add up: with 90 degrees, a region at 0 turns to 90, and a
    * second spin turns it to 180.
    */
   public void spin() {
      this.startAngle = this.target.getRotate();
      animation.playFromStart();

   }
}
