/*
 * Row of two tab buttons, Tasks and Completed, each with a count badge. Mouse presses go through
 * ActiveTabHandler or CompletedTabHandler to showTasks or showCompleted, which move the active dot
 * via selectTab and then call an empty hook that subclasses can override. Counts are forwarded to
 * the badges, which hide at zero.
 */
package app.upload;

import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TaskTabs extends HBox {

    /**
     * The tab whose dot is shown; null only before the constructor's first selectTab.
     */
    private TabButton activeTab;


    // TASKS

    private CountBadge tasksBadge = new ActiveTasksBadge();
    /**
     * Field initialisers run before the constructor body, so this tab exists when its handler is
     * attached.
     */
    private TabButton tasksTab = new TabButton("Tasks", "/icons/CurrentTasks.png", tasksBadge);


    // COMPLETED

    private CountBadge completedBadge;
    private TabButton completedTab;


    // COMBINED

    public TaskTabs() {

        tasksTab.setOnMousePressed(new ActiveTabHandler(this));

        completedBadge = new CompletedTasksBadge();
        completedTab = new TabButton("Completed", "/icons/CompletedTasks.png", completedBadge);
        completedTab.setOnMousePressed(new CompletedTabHandler(this));

        HBox.setHgrow(tasksTab, Priority.ALWAYS);
        HBox.setHgrow(completedTab, Priority.ALWAYS);

        getChildren().addAll(tasksTab, completedTab);
        setPadding(new Insets(20, 10, 20, 10));

        // Calls selectTab directly so onTasksSelected is not run during construction, when a
        // subclass override would see its own fields still uninitialised.
        selectTab(tasksTab);
    }

    public void showTasks() {
        selectTab(tasksTab);
        onTasksSelected();
    }

    public void showCompleted() {
        selectTab(completedTab);
        onCompletedSelected();
    }

    public void setTasksCount(int count) {
        tasksBadge.setCount(count);
    }

    public void setCompletedCount(int count) {
        completedBadge.setCount(count);
    }

    /**
     * The previous dot is hidden first; selecting the tab that is already active hides and reshows
     * its dot, ending shown.
     */
    private void selectTab(TabButton tab) {
        if (activeTab != null)
            activeTab.setActive(false);

        activeTab = tab;
        activeTab.setActive(true);
    }

    protected void onTasksSelected() {
    }

    protected void onCompletedSelected() {
    }
}
