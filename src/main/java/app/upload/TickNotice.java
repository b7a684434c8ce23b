/*
 * Pairs a tick icon with a message through IconTooltipPane, capped at 20 pixels high.
 */
package app.upload;

public class TickNotice extends IconTooltipPane {

    public TickNotice(String message) {
        super(new TickIcon(), message);
        setMaxHeight(20);
    }

}
