/*
 * IconButton that holds several nodes and shows one at a time, starting with the first. showItem
 * changes which node is shown. A click while enabled reports the current index to onIndexChanged,
 * which subclasses override. At least one node must be given, or content[0] throws.
 */
package app.upload;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

public class SwitchablePane extends IconButton {

    private Node currentNode;
    private List nodes;
    private int selectedIndex;

    public SwitchablePane(int preferredHeight, Node... content ) {
        super(content[0]);
        nodes = new ArrayList(content.length);
        for( Node n : content ) {
            nodes.add(n);
        }
        selectedIndex = 0;
        currentNode = content[0] ;
        setMaxHeight(preferredHeight + 8);
    }

    public void showItem(int index) {
        if(currentNode != null ) {
            getChildren().remove(currentNode);
        }
        // The index must be within the nodes given at construction, or List.get throws. The old
        // node is removed first so that only one node is shown.
        currentNode = (Node)nodes.get(index);
        getChildren().add(currentNode);
        selectedIndex = index;
    }

    @Override
    public void setTooltip(String text) {
        // Every call installs a new Tooltip on the pane.
        Tooltip.install(this, new Tooltip(text) );
    }

    protected void onIndexChanged(int index) {

    }

    @Override
    final protected void onClick() {
        if( !isEnabled() ) {
            return ;
        }
        onIndexChanged(selectedIndex);
    }
}
