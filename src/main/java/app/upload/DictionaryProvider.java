package app.upload;

/**
 * Fetches named dictionaries, as ItemFilters, from the server.
 */
public interface DictionaryProvider {

    ItemFilter getDictionary(String name) throws Exception;

    ItemFilter getDictionary();
}
