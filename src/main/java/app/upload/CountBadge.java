/*
 * Small circle with a count drawn on it, hidden while the count is zero; subclasses choose the
 * ellipse and text CSS classes.
 */
package app.upload;

import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Ellipse;

public abstract class CountBadge extends StackPane {

    private Label countLabel;
    private Ellipse ellipse = new Ellipse();
    private int count;

    protected CountBadge(String ellipseStyle, String textStyle) {

        // Radius 7 fits a single digit; setCount widens it for longer numbers.
        ellipse.setRadiusX(7);
        ellipse.setRadiusY(7);
        ellipse.getStyleClass().add(ellipseStyle);
        countLabel = new Label();
        countLabel.getStyleClass().add(textStyle);
        getChildren().addAll(ellipse, countLabel);

        // Starts hidden because count starts at zero.
        setVisible(false);
    }

    /**
     * Visibility changes only when zero is crossed: 0 to 3 shows the badge, 3 to 0 hides it, 3 to
     * 5 leaves it. The radius grows 2.5 per extra digit, so 12 gives 9.5 and 100 gives 12.
     */
    public void setCount(int count) {
        if (this.count == count)
            return;

        if (this.count == 0)
            setVisible(true);
        else if (count == 0)
              setVisible(false);

        this.count = count;
        String s = String.valueOf(this.count);
        double rx = 7 + (s.length() - 1) * 2.5;
        ellipse.setRadiusX(rx);
        ellipse.setRadiusY(rx);
        countLabel.setText(String.valueOf(this.count));
    }

}
