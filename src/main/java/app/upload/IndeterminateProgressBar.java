/*
 * Custom progress bar made of three stacked rectangles: a track as wide as the pane, a bar whose
 * width is progress times the pane width, and an indicator half the pane width that slides back
 * and forth in indeterminate mode. setProgress is ignored while indeterminate. Entering that mode
 * brings the indicator forward and sizes and starts it on the JavaFX thread; leaving it stops and
 * clears the timeline, resets the indicator and detaches the track-width listener, so later
 * resizes no longer restart the animation.
 */
package app.upload;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class IndeterminateProgressBar extends StackPane {
    private Rectangle track;
    private Rectangle bar;
    private Rectangle indicator;
    /**
     * Treated as a fraction of the width: 0.25 on a 400-wide pane gives a 100-wide bar.
     */
    private double progress;
    private Timeline animation = new Timeline();
    private Integer loopCount = 0;
    private boolean indeterminate;
    private ChangeListener widthListener = (value, oldValue, newValue) -> {
        //needed to update the animation which moves the indicator left and right along the
        //progress bar when the window is resized.
        if (IndeterminateProgressBar.this.indeterminate) {
            IndeterminateProgressBar.this.animation.stop();
            IndeterminateProgressBar.this.indicator.setTranslateX(0.0);
            IndeterminateProgressBar.this.playAnimation();
        }
    };

    public IndeterminateProgressBar() {
        this.track = new Rectangle();
        this.track.getStyleClass().add("custom-progress-bar");
        this.bar = new Rectangle();
        this.bar.setWidth(0.0);
        this.bar.getStyleClass().add("custom-progress-bar-bar");
        this.indicator = new Rectangle();
        this.indicator.getStyleClass().add("custom-progress-bar-bar");
        this.indicator.setVisible(false);
        this.setAlignment(Pos.CENTER_LEFT);
        this.getChildren().addAll(this.track, this.bar, this.indicator);
        // Calls the setHeight below, which sets the minimum height and sizes all three rectangles.
        this.setHeight(8.0);
        // Each width change resizes the track and rescales the bar, so the filled share stays the
        // same after a window resize.
        this.widthProperty().addListener((value, oldValue, newValue) -> {
            IndeterminateProgressBar.this.track.setWidth(newValue.doubleValue());
            IndeterminateProgressBar.this.updateBarWidth(newValue.doubleValue());
        });
        this.setMinWidth(0.0);
    }

    public void setHeight(double height) {
        super.setMinHeight(height);
        this.track.setHeight(height);
        // Bar and indicator are 2 shorter than the track, and all corners use half the bar height;
        // the default 8 gives a track 8 high, bars 6 high and arcs of 3.
        double barHeight = height - 2.0;
        double arcSize = barHeight / 2.0;
        this.track.setArcWidth(arcSize);
        this.track.setArcHeight(arcSize);
        this.bar.setHeight(barHeight);
        this.bar.setArcWidth(arcSize);
        this.bar.setArcHeight(arcSize);
        this.indicator.setHeight(barHeight);
        this.indicator.setArcWidth(arcSize);
        this.indicator.setArcHeight(arcSize);
    }

    public void setProgress(double progress) {
        if (!this.indeterminate) {
            this.progress = progress;
            this.updateBar();
        }

    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (this.indeterminate) {
            this.bar.toBack();
            this.indicator.toFront();
            this.indicator.setVisible(true);
            this.startAnimation();
        } else {
            this.indicator.toBack();
            this.indicator.setVisible(false);
            this.bar.toFront();
            this.animation.stop();
            this.animation.getKeyFrames().clear();
            this.indicator.setTranslateX(0.0);
            this.track.widthProperty().removeListener(this.widthListener);
        }

    }

    public void startAnimation() {
        this.indicator.setTranslateX(0.0);
        // Deferred with runLater; the indicator width is taken as half the pane width when this
        // runs, and the listener is attached before the first cycle plays.
        Platform.runLater(() -> {
            IndeterminateProgressBar.this.indicator.setWidth(0.5 * IndeterminateProgressBar.this.widthProperty().get());
            IndeterminateProgressBar.this.track.widthProperty().addListener(IndeterminateProgressBar.this.widthListener);
            IndeterminateProgressBar.this.playAnimation();
        });
    }

    private void playAnimation() {
        // A fresh timeline is built on each call; cycle count -1 is Timeline.INDEFINITE, and
        // auto-reverse brings the indicator back, taking 2 seconds each way.
        this.animation = new Timeline();
        this.animation.setCycleCount(-1);
        this.animation.setAutoReverse(true);
        // The end position is a number taken once, not a binding: a 400-wide track and 200-wide
        // indicator give 200, which is why widthListener rebuilds the animation after a resize.
        KeyValue keyValue = new KeyValue(this.indicator.translateXProperty(), this.track.widthProperty().subtract(this.indicator.widthProperty()).get(), Interpolator.EASE_BOTH);
        KeyFrame keyFrame = new KeyFrame(Duration.millis(2000.0), new KeyValue[]{keyValue});
        this.animation.getKeyFrames().add(keyFrame);
        this.animation.play();
    }

    private void updateBar() {
        this.updateBarWidth(this.widthProperty().get());
    }

    private void updateBarWidth(double fullWidth) {
        this.bar.setWidth(this.progress * fullWidth);
    }
}
