/*
 * Shrinks the animator's target region and fades it out over 200 ms with ease-in-out timing. The
 * height it shrinks from is read from the shared animator on every frame.
 */
package app.upload;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.util.Duration;

class CollapseTransition extends Transition {
        final ExpandCollapseAnimator owner;

        CollapseTransition( final ExpandCollapseAnimator animator) {
            super();
            owner = animator;
            setCycleDuration(Duration.millis(200));
            setCycleCount(1);
            setAutoReverse(false);
            setInterpolator(Interpolator.EASE_BOTH);
        }

        @Override
        protected void interpolate(double frac) {
            // Height falls from fullHeight to zero as frac grows. With fullHeight 300 and frac
            // 0.25, the max height is 225 and the opacity is 0.75.
            owner.target.setMaxHeight(owner.fullHeight - owner.fullHeight * frac );
            owner.target.setOpacity(1.0 - frac );
        }
    }
