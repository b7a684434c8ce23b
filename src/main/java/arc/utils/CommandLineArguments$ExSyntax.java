package arc.utils;

/**
 * Thrown when a command line does not follow the declared switches, options and arguments.
 */
public class CommandLineArguments$ExSyntax extends Exception {

  public CommandLineArguments$ExSyntax( String message )
  {
    super( message );
  }
}
