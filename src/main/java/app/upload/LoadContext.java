package app.upload;

/**
 * Context for loading a data type: the dictionary that string types use when they name none.
 */
public class LoadContext {

    public String defaultDictionary;
}
