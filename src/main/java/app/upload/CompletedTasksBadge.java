/*
 * Count badge for completed tasks, styled with the count-completed CSS classes.
 */
package app.upload;

public class CompletedTasksBadge extends CountBadge {

    protected CompletedTasksBadge() {
        super("count-completed-ellipse", "count-completed-text");
    }
}
