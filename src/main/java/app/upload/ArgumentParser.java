/*
 * Static list helpers: mapAll returns a new list holding the mapper's result for each element in
 * iteration order, convertAll hands a List to mapAll, and parse keeps, in order, the strings a
 * filter accepts.
 */
package app.upload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List helpers: map every element, or keep the elements a Filter accepts.
 */
public class ArgumentParser {

    public static List mapAll(Collection values, Mapper mapper) {
        // Sized to the input so adding every mapped element needs no regrowth.
        List result = new ArrayList(values.size());
        for (Object v : values) {
            result.add(mapper.map(v));
        }
        return result;
    }

    public static List convertAll(List values, Mapper mapper) {
        return mapAll(values, mapper);
    }

    public static List<String> parse(List<String> raw, Filter filter) {
        List<String> result = new ArrayList<String>();
        for (String s : raw) {
            if (filter.accepts(s)) {
                result.add(s);
            }
        }
        return result;
    }
}
