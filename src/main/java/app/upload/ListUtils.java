package app.upload;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static List listOfNonNull(Object ... items) {
        List result;

        // A null array gives null, not an empty list; null items are dropped and order is kept.
        if ( items == null ) {
            return null;
        }

        result = new ArrayList(items.length);

        for ( Object item : items ) {
            if ( item != null ) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Are the two lists the same size? We consider null
     * as a distinct form of size, so for instance null has
     * size different to non-null.
     *
     * @param left List.
     * @param right List.
     * @return True if they are the same size, false if they are not the same size.
     */
    public static boolean sameSize(List left,
                                   List right) {
        // Null matches only null; an empty list and null differ.
        if (left == null) {
            if (right == null)
                return true;
            else
                return false;
        }

        // left is non-null

        if (right == null)
            return false;

        // right is non-null

        if (left.size() != right.size())
            return false;

        return true;
    }

    /**
     * Determine if two lists are the same or not.
     *
     * @param left  A list to compare
     * @param right A list to compare
     * @return <b>true</b> if they are the same size and contain
     *         equal items otherwise <b>false</b>.
     */
    public static boolean equalLists(List left,
                                     List right) {
        int i;
        Object leftItem;
        Object rightItem;

        if (left == null) {
            if (right == null)
                return true;
            else
                return false;
        }

        // left is non-null

        if (right == null)
            return false;

        // right is non-null

        if (!sameSize(left,
                right))
            return false;

        // Items are compared by position, so the same elements in another order are unequal.
        for (i = 0; i < left.size(); i++) {
            leftItem = left.get(i);
            rightItem = right.get(i);

            if (!leftItem.equals(rightItem))
                return false;
        }

        return true;
    }

    /**
     * Append an item to a list, allocating the list if it is null.
     *
     * @param destination The destination or null.
     * @param toAppend    The item to append.
     * @return The destination list for convenience in all cases.
     */
    public static List append(List destination,
                              Object toAppend) {
        // A null item changes nothing: a null destination stays null.
        if (toAppend == null)
            return destination;

        // Allocation happens only when there is something to add, so callers must use the returned
        // list.
        if (destination == null) {
            destination = new ArrayList();
        }

        destination.add(toAppend);

        return destination;
    }

    /**
     * Null counts as empty.
     */
    public static boolean isEmptyList(List items) {
        if ( items == null )
            return true;

        return items.isEmpty();
    }

    public static boolean notEmpty(List items) {
        if ( items == null )
            return false;

        if ( items.isEmpty() )
            return false;

        return true;
    }

    public static int sizeOf(List items) {
        if ( items == null )
            return 0;

        return items.size();
    }

}
