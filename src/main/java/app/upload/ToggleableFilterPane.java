package app.upload;

/**
 * An IconButton that switches between a right arrow and a down arrow to show
 * whether the filter is visible.
 */
public class ToggleableFilterPane extends IconButton {

    /**
     * Arrow shown while the filter is hidden.
     */
    private RightArrowIcon defaultPane = new RightArrowIcon(10);

    /**
     * Arrow shown while the filter is visible.
     */
    private DownArrowIcon filterPane = new DownArrowIcon(10);

    /**
     * Starts false, to match the right arrow set by both constructors. Only showFilter and
     * hideFilter change it.
     */
    private boolean filterVisible = false;

    public ToggleableFilterPane() {
        super(new RightArrowIcon(10));
    }

    /**
     * The size applies only to the initial arrow; showFilter and hideFilter always switch to the
     * size-10 arrows.
     */
    public ToggleableFilterPane(int size) {
        super(new RightArrowIcon(size));
    }

    public void showFilter(){
        this.setContent(filterPane);
        filterVisible = true;
    }

    public void hideFilter(){
        this.setContent(defaultPane);
        filterVisible = false;
    }

    public boolean isFilterVisible() {
        return filterVisible;
    }
}
