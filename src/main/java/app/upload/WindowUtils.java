/*
 * Window placement helpers: bringToFront raises a stage, and snapTo places one stage beside
 * another at the first requested side that fits the primary screen's width.
 */
package app.upload;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class WindowUtils {
    public static void bringToFront(Stage stage) {
        // Setting and then clearing always-on-top raises the stage without leaving it pinned above
        // other windows.
        stage.setAlwaysOnTop(true);
        stage.setAlwaysOnTop(false);
    }

    public static void snapTo(Stage staticStage, Stage movingStage, int[] sides) {
        Rectangle2D bounds = Screen.getPrimary().getBounds();
        double w = movingStage.getWidth();
        int[] sideList = sides;
        int count = sides.length;

        // try each requested side in order until one fits
        for (int i = 0; i < count; ++i) {
            int side = sideList[i];
            double x;
            double y;
            // Side 1 goes right if the width fits between the static stage's right edge and the
            // screen width, side 2 goes left if it fits before its left edge, and side 3 centres
            // with no check. Other codes are skipped, and the stage stays put if none fits. E.g.
            // static x 100, width 500, screen 1920: side 1 puts a 400-wide stage at x 600.
            switch (side) {
                case 1:
                    x = staticStage.getX() + staticStage.getWidth();
                    y = staticStage.getY();
                    if (w <= bounds.getWidth() - x) {
                        movingStage.setX(x);
                        movingStage.setY(y);
                        return;
                    }
                    break;
                case 2:
                    x = staticStage.getX();
                    y = staticStage.getY();
                    if (w <= x) {
                        movingStage.setX(x - movingStage.getWidth());
                        movingStage.setY(y);
                        return;
                    }
                    break;
                case 3:
                    x = staticStage.getX() + staticStage.getWidth() / 2.0;
                    y = staticStage.getY();
                    movingStage.setX(x - w / 2.0);
                    movingStage.setY(y);
                    return;
            }
        }

    }
}
