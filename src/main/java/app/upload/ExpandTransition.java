/*
 * Grows the animator's target region from zero to the shared fullHeight and fades it in, over 200
 * ms with ease-in-out timing.
 */
package app.upload;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.util.Duration;

class ExpandTransition extends Transition {

    final ExpandCollapseAnimator owner;

    ExpandTransition( final ExpandCollapseAnimator animator) {
        super();
        owner = animator ;
        setCycleDuration(Duration.millis(200));
        setCycleCount(1);
        setAutoReverse(false);
        setInterpolator(Interpolator.EASE_BOTH);
    }

    @Override
    protected void interpolate(double frac) {
        // With fullHeight 300 and frac 0.5, the max height is 150 and the opacity is 0.5.
        owner.target.setMaxHeight( owner.fullHeight  * frac );
        owner.target.setOpacity( frac );
    }

}
