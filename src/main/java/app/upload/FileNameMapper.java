/*
 * Adapts the generic Mapper contract to file sources by casting each input to FileInputSource and
 * returning its name.
 */
package app.upload;

import arc.utils.CommandLineArguments;

public class FileNameMapper implements Mapper {
    final CommandLineArguments arguments;

    public FileNameMapper(CommandLineArguments argumentsParam) {
        arguments = argumentsParam;
    }

    /**
     * Returns the name of the given source.
     */
    public String toName(FileInputSource fileInputSource) {
        return fileInputSource.getName();
    }

    @Override
    public Object map(Object from) {
        // Any other input type throws ClassCastException.
        return toName((FileInputSource) from);
    }
}
