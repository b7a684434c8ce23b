/*
 * Pairs a name with an integer index; toString gives only the name.
 */
package app.upload;

/*
 * Name to index for the mapping
 */
public class NamedIndex {
    
    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
    
    @Override
    public String toString() {
        return name;
    }

    private String name;
    private int index;
}
