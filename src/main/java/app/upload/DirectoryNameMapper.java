/*
 * Adapts the generic Mapper contract to directory sources by casting each input to
 * DirectoryInputSource and returning its name.
 */
package app.upload;

import arc.utils.CommandLineArguments;

public class DirectoryNameMapper implements Mapper {
    final CommandLineArguments arguments;

    public DirectoryNameMapper(CommandLineArguments argumentsParam) {
        arguments = argumentsParam;
    }

    /**
     * Returns the name of the given source.
     */
    public String toName(DirectoryInputSource directoryInputSource) {
        return directoryInputSource.getName();
    }

    @Override
    public Object map(Object from) {
        // Any other input type throws ClassCastException.
        return toName((DirectoryInputSource) from);
    }
}
