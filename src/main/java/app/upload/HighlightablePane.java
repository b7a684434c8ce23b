/*
 * Icon button with a cross icon; brighten applies a full-brightness colour adjustment to it.
 */
package app.upload;

import javafx.scene.effect.ColorAdjust;

public class HighlightablePane extends IconButton {
    
    public HighlightablePane() {
        super(new CrossIcon());
    }

    public HighlightablePane(int size) {
        super(new CrossIcon(size));
        // Allows 8 units above the icon size; for example, a size of 16 gives a maximum height of
        // 24.
        this.setMaxHeight(size + 8);
    }

   public void brighten() {
      ColorAdjust lighten = new ColorAdjust();
      // 1.0 is the top of the ColorAdjust brightness range.
      lighten.setBrightness(1.0);
      setEffect(lighten);
   }
}
