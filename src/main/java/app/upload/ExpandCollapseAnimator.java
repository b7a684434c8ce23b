/*
 * Drives the expand and collapse animations of a region together with a 180-degree spin of the
 * toggle button. target and fullHeight are package-visible so that both transitions read them on
 * every frame.
 */
package app.upload;

import javafx.animation.Animation;
import javafx.scene.layout.Region;

public class ExpandCollapseAnimator {

    private javafx.animation.Animation expandTransition;
    private javafx.animation.Animation collapseTransition;
    private RotationAnimator expandIcon;
    private RotationAnimator collapseIcon;
    Region target;
    private final double maxOpacity = 1.0;
    private IconButton toggleButton;
    double fullHeight;

    public ExpandCollapseAnimator(Region _target, double _fullHeight, IconButton _toggleButton) {
        target = _target;
        fullHeight = _fullHeight;
        toggleButton = _toggleButton;
        createTransitions();
    }

    public void createTransitions() {
        expandIcon = new RotationAnimator(toggleButton, 180d  );
        collapseIcon = new RotationAnimator(toggleButton, 180d  );

        // The ExpandTransition is kept in collapseTransition and the CollapseTransition in
        // expandTransition. expand() plays the first of these and collapse() the second.
        collapseTransition = new ExpandTransition(this);
        expandTransition = new CollapseTransition(this);
    }

    public void expand() {
        // The opposite transition is stopped first so that two animations never write the target's
        // height at once. playFromStart then restarts from zero or full height, even in
        // mid-animation.
        expandTransition.stop();
        collapseTransition.playFromStart();
        expandIcon.spin();
    }

    public void collapse() {
        collapseTransition.stop();
        expandTransition.playFromStart();
        collapseIcon.spin();
    }

}
