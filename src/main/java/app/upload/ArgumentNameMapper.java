package app.upload;

import arc.utils.CommandLineArguments;

/**
 * Maps a positional argument's NameValue to its name, for the usage columns of CommandLineArguments.
 */
public class ArgumentNameMapper implements Mapper {

    final CommandLineArguments arguments;

    public ArgumentNameMapper(CommandLineArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public Object map(Object from) {
        return ((NameValue) from).getName();
    }
}
