package app.upload;

import arc.utils.CommandLineArguments;

/**
 * Maps an Option to its name, for the usage columns of CommandLineArguments.
 */
public class OptionNameMapper implements Mapper {

    final CommandLineArguments arguments;

    public OptionNameMapper(CommandLineArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public Object map(Object from) {
        return ((Option) from).getName();
    }
}
