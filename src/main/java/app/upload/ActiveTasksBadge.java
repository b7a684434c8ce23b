/*
 * Count badge for active tasks, styled with the count-active CSS classes.
 */
package app.upload;

public class ActiveTasksBadge extends CountBadge {

    protected ActiveTasksBadge() {
        super("count-active-ellipse", "count-active-text");
    }
}
