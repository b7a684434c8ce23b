/*
 * A single eased cycle of 200 ms that rotates the animator's region from its start angle by the
 * animator's angle.
 */
package app.upload;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.util.Duration;

class RotationTransition extends Transition {
    final RotationAnimator animator;

    RotationTransition(RotationAnimator animator) {
        this.animator = animator;

        setCycleDuration(Duration.millis(200));
        setCycleCount(1);
        setAutoReverse(false);

        setInterpolator(Interpolator.EASE_BOTH);
    }

    protected void interpolate(double frac) {
        // After easing, frac runs from 0 to 1; for example, start 45, angle 90 and frac 0.5 give
        // 90.
        double newAngle = animator.angle * frac + animator.startAngle;
        animator.target.setRotate(newAngle);
    }
}
