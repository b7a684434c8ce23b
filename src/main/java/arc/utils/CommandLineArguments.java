/*
 * Declares the switches, typed options and positional arguments a program accepts, then parses a
 * String[] command line against them and prints usage text from the same declarations.
 * Declarations come first, through addSwitch, addHelpSwitch, addOption and addArgument or
 * setArgumentRange. parse then fills the set of present switches, the list of option name/value
 * pairs and the positional list, which the query methods read. Switch and option names share one
 * namespace, so declaring a name as both fails with an AssertionError. Argument-count limits are
 * checked only by validateArgumentCount, which getPositionalArgument calls and parse does not.
 */
package arc.utils;

import app.upload.ArgumentNameMapper;
import app.upload.ArgumentParser;
import app.upload.CollectionUtils;
import app.upload.DataType;
import app.upload.ListUtils;
import app.upload.NameValue;
import app.upload.Option;
import app.upload.OptionNameMapper;
import app.upload.StringUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
* A utility class for parsing command line arguments (like program.exe -m 7) while
* simultaneously providing usage information.
*
*/
public class CommandLineArguments {

  // ------ the declared switches, options and arguments -------- //
  private String helpSwitch;

  /**
   * Optional free text printed under the usage line; when it is null, the blank lines around it
   * are skipped too.
   */
  private String description;

  /**
   * Becomes a TreeMap on the first addSwitch, so printUsage lists switches in sorted name order;
   * stays null until then.
   */
  private Map switches;   // map of switch names and their descriptions

  /**
   * Option instances in declaration order; null until the first addOption, which findOption and
   * parse both allow for.
   */
  private List options;

  private List arguments; // instances of NameValue

  /**
   * Bounds on the positional count, used by validateArgumentCount and by printUsage to bracket
   * optional arguments; both start at zero.
   */
  private int minArguments;
  private int maxArguments;

  // ------ information parsed from the command line -------- //
  private Set presentSwitches;

  /**
   * Filled only by storeOptionValue, in command-line order, so a repeated option appears once per
   * occurrence.
   */
  private List parsedOptions; // a list of NameValue holding the option values

  /**
   * Arguments not beginning with '-', kept in command-line order; null until the first one is
   * seen.
   */
  private List positionalArgs;  // a list of strings

  public void setDescription( String description )
  {
    this.description = description;
  }

  /**
   * The name also becomes an ordinary switch; when it is present after parsing, parse skips the
   * value checks so help can be shown without other input.
   */
  public void addHelpSwitch( String name, String description )
  {
    helpSwitch = name;
    addSwitch( name, description );
  }

  public void addSwitch( String name, String description )
  {
    if( switches == null )
    {
      switches = new TreeMap();
    }
    if( switches.containsKey(name))
    {
      throw new AssertionError( "Switch " + name + " has already been declared" );
    }
    // Options are checked too, since parseSwitchOrOption tries switches first and a same-named
    // option could never be reached.
    if( findOption(name) != null )
    {
      throw new AssertionError( "Switch " + name + " has already been declared as an option"  );
    }

    switches.put( name , description );

  }

  public void addOption( String name, DataType dataType, String description )
  {
    addOption( name, dataType, description, false );
  }

  /**
   * Throws AssertionError when the name is already an option or switch; the required flag is only
   * handed to the Option constructor, while parse checks getValueCount.
   */
  public void addOption( String name, DataType dataType, String description, boolean required )
  {
    if( findOption(name)  != null )
    {
      throw new AssertionError( "Option " + name + " has already been declared"  );
    }
    if( switches != null )
    {
      if( switches.containsKey( name) )
      {
        throw new AssertionError( "Option " + name + " has already been declared as a switch"  );
      }
    }

    // -------------------------------------------
    if( options == null )
    {
      options = new ArrayList();
    }
    options.add( new Option( name, dataType, description, required ) );

  }

  /**
   * Linear search by exact, case-sensitive name; returns null when no options are declared or none
   * match.
   */
  private Option findOption( String name )
  {
    if( options == null )
    {
      return null;
    }

    for( Iterator it = options.iterator(); it.hasNext();)
    {
      Option o = (Option)it.next();
      if( o.getName().equals(name))
      {
        return o;
      }
    }
    return null;
  }



  /**
   * Each call resets both bounds to the new count, so two calls give min = max = 2;
   * setArgumentRange must come after the last addArgument, or that call undoes it.
   */
  public void addArgument( String name, String description )
  {
    arguments = ListUtils.append( arguments, new NameValue( name, description));
    minArguments = arguments.size();
    maxArguments = minArguments;
  }

  /**
   * Overrides the bounds set by addArgument; the values are not checked against each other or
   * against the declared argument count.
   */
  public void setArgumentRange( int minArguments, int maxArguments )
  {
    this.minArguments = minArguments;
    this.maxArguments = maxArguments;
  }

  /**
   *  Parse the command line arguments (which will typically be String[] args of
   *  the main( String[] args ) method for the prgoram.
   */
  public void parse( String[] args ) throws ExSyntax
  {
    // A null array is treated as an empty command line, so only the checks below run.
    if( args != null )
    {
      String currArg;
      for( int i=0; i < args.length; i++ )
      {
        currArg = args[i];
        // Any argument beginning with '-' is treated as a switch or option, including a negative
        // number such as "-5", which then fails as unexpected unless declared.
        if( currArg.startsWith("-") )
        {
          // The returned index is that of the last argument consumed; for "-m 7" it is the index
          // of "7", and the loop's increment then moves past it.
          i = parseSwitchOrOption( args, i );
        }
        else
        {
          addPositional( currArg );
        }
      }
    }

    if( helpSwitch != null )
    {
      // Returning here skips the value checks below, so the help switch alone parses without
      // error.
      if( isSwitchPresent( helpSwitch ))
      {
        return;
      }
    }

    // ---- options with a value count must have been given a value ----------------------------
    if( options != null )
    {
      Option option;
      for( Iterator it = options.iterator(); it.hasNext(); )
      {
        option = (Option)it.next();
        // An option with a value count above zero that never appeared on the command line fails
        // the whole parse.
        if( option.getValueCount() > 0  )
        {
          if( !hasOptionValue(option.getName()) )
          {
            throw new ExSyntax( "Option '" + option.getName() + "' must have a specified value" );
          }
        }
      }
    }
  }


  /**
   * Example: with min 1 and max 2, zero positionals give "Too few" and three give "Too many".
   */
  public void validateArgumentCount() throws ExSyntax
  {
    if( getPositionalCount() < minArguments )
    {
      throw new ExSyntax( "Too few arguments. Expected " +
      minArguments + ", but found " + getPositionalCount());

    }
    if( getPositionalCount() > maxArguments )
    {
      throw new ExSyntax( "Too many arguments. Expected at most " +
      maxArguments + ", but found " + getPositionalCount());
    }
  }

  private int parseSwitchOrOption( String[] args, int i ) throws ExSyntax
  {

    String name = args[i];

    // Only parse calls this, after testing for '-', so the guard holds there; a lone "-" is
    // rejected rather than looked up as an empty name.
    if( name.startsWith("-") )
    {
      if( name.length() == 1 )
      {
        throw new ExSyntax( "Invalid/empty switch or option: " + name );
      }
      // Only one leading dash is removed, so "--m" looks up the name "-m".
      name = name.substring(1,name.length());
    }

    if( switches != null )
    {
      if( switches.containsKey( name ) )
      {
        markSwitchPresent( name );
        return i;
      }
    }

    // ---------------- it may be an option ------------------------
    Option option = findOption( name );

    if( option == null )
    {
      throw new ExSyntax( "Unexpected switch or option: " + name );
    }

    // The option value is the next argument, whatever it starts with, so "-m -x" stores "-x" as
    // the value of m.
    i = i + 1;

    if( i >= args.length )
    {
      throw new ExSyntax( "Option " + name + " is missing a value" );
    }
    // The value is checked there against the option's DataType, which may throw ExSyntax.
    storeOptionValue( name, args[i], option );
    return i;
  }

  private void markSwitchPresent( String name )
  {
    if( presentSwitches == null )
    {
      presentSwitches = new TreeSet();
    }
    presentSwitches.add( name );
  }

  private void addPositional( String positional )
  {
    positionalArgs = ListUtils.append( positionalArgs, positional );
  }

  private void storeOptionValue( String name, String value, Option option ) throws ExSyntax
  {
    // ------------ first, test value to see conforms to expected datatype--------
    DataType dataType = option.getDataType();
    if( !dataType.isValid( value ) )
    {
      throw new ExSyntax( "Option " + name + " is not valid. Found " + value + ", when expected " + dataType.describe() );
    }

    // duplicates are not checked, so the same option may be stored more than once.
    // ------------ second, add the value to our structure of parsed options -------
    if( parsedOptions == null )
    {
      // options is non-null here because findOption found this option in it; its size is only an
      // initial capacity.
      parsedOptions = new ArrayList( options.size() );
    }
    parsedOptions.add( new NameValue( name, value) );

  }

  /**
   * Names are compared without the leading dash, as parseSwitchOrOption stores them.
   */
  public boolean isSwitchPresent( String name )
  {
    return CollectionUtils.containsItem( presentSwitches, name );
  }

  /**
   * Takes the name without its dash; false before parse or when the option never appeared.
   */
  public boolean hasOptionValue( String name )
  {
    if( CollectionUtils.isEmpty(parsedOptions) )
    {
      return false;
    }
    NameValue no;
    for( Iterator it = parsedOptions.iterator(); it.hasNext();)
    {
      no = (NameValue)it.next();
      if( no.getName().equals(name))
      {
        return true;
      }
    }
    return false;

  }

  /**
   *  If the same option is entered more than once, the first one is returned.
   */
  public String getOptionValue( String name )
  {
    return getOptionValue( name, null );
  }

  /**
   * Returns the first stored value for the name, in command-line order, or defaultValue when none
   * was given; the value stays text even though it was validated against the option's DataType.
   */
  public String getOptionValue( String name, String defaultValue )
  {
    if( CollectionUtils.isEmpty(parsedOptions) )
    {
      return defaultValue;
    }
    NameValue no;
    for( Iterator it = parsedOptions.iterator(); it.hasNext();)
    {
      no = (NameValue)it.next();
      if( no.getName().equals(name))
      {
        return no.getValue();
      }
    }
    return defaultValue;
  }

  public int getPositionalCount()
  {
    return CollectionUtils.sizeOf(positionalArgs);
  }

  /**
   * The positional count is checked against the declared range on every call, so an out-of-range
   * command line throws ExSyntax here even when ix itself exists.
   */
  public String getPositionalArgument( int ix ) throws ExSyntax
  {

    validateArgumentCount();
    if( ix >= CollectionUtils.sizeOf( positionalArgs))
    {
      throw new ArrayIndexOutOfBoundsException( "Attempt to retrieve argument " + ix +
      ", when there are only: " + CollectionUtils.sizeOf( positionalArgs ));
    }
    return (String)positionalArgs.get( ix );
  }

  public int getPositionalInt( int ix ) throws ExSyntax
  {
    // Integer.parseInt throws NumberFormatException for text that is not a whole number.
    return Integer.parseInt( getPositionalArgument(ix) );
  }

  /**
   * Writes one summary line, then the optional description, then sections for switches, options
   * and arguments, each omitted when empty.
   */
  public void printUsage( String programName, PrintStream out )
  {
    out.print( "Usage: " + programName );
    // ------------------- first render usages for each of the switches ------
    if( switches != null )
    {
      for( Iterator sit = switches.keySet().iterator(); sit.hasNext(); )
      {
        String tag = (String)sit.next();
        out.print( " [-" + tag + "]" );
      }
    }
    // ------------------- now render usages for each of the options ------
    if( options != null )
    {
      Option option;
      for( Iterator it = options.iterator(); it.hasNext(); )
      {
        option = (Option)it.next();
        DataType dataType = option.getDataType();
        out.print( " [-" + option.getName() + " <" + dataType.getTypeName() + ">]" );
      }
    }

    // -------------------- next do the argument usage -----------------------
    int count = CollectionUtils.sizeOf( arguments );
    if( count > 0 )
    {
      NameValue nameValue;
      for( int i = 0; i < count; i++ )
      {
        nameValue = (NameValue)arguments.get(i);
        // Arguments at or beyond minArguments are bracketed; with a, b and c declared and a range
        // of 1 to 3, the line ends " a [b] [c]".
        if( i >= minArguments )
        {
          // --- optional to specify this one, hence it is in square brackets
          out.print( " [" + nameValue.getName() + "]" );
        }
        else
        {
          out.print( " " + nameValue.getName() );
        }
      }
    }

    // When more arguments are allowed than declared, the maximum is shown; one declared argument a
    // with a range of 1 to 5 prints " a ... (5)".
    if( count < maxArguments )
    {
      out.print( " ... (" + maxArguments + ")" );
    }
    out.println();

    if( description != null )
    {
      out.println();
      out.println( "   " + description );
      out.println();
    }

    // --------- add the switches usage, one per line ----------------------------
    if( CollectionUtils.isMapNotEmpty( switches ))
    {
      out.println();
      out.println( "  Switches:" );
      out.println();
      // The width is the longest switch name plus seven, covering the five-character "    -"
      // prefix, so descriptions start in one column.
      int maxLength = maxLength( switches.keySet() );

      for( Iterator sit = switches.entrySet().iterator(); sit.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)sit.next();
        String name = StringUtil.pad( "    -" + (String)entry.getKey(), maxLength+7, " " );
        out.println( name + " - " + (String)entry.getValue());
      }
    }

    // --------- add the options usage, one per line ----------------------------
    if( CollectionUtils.isNotEmpty( options ) )
    {
      out.println();
      out.println( "  Options:" );
      out.println();
      // Names for the width are gathered through ArgumentParser.mapAll with an OptionNameMapper
      // rather than read here directly.
      int maxLength = maxLength( ArgumentParser.mapAll( options, new OptionNameMapper( this )) );
      for( Iterator it = options.iterator(); it.hasNext();)
      {
        Option option = (Option)it.next();

        String name = StringUtil.pad( "    -" + option.getName(), maxLength+7, " " );
        // The label follows getValueCount, not the required flag passed to addOption: zero values
        // prints optional.
        String mandatory = (option.getValueCount() == 0 ? "optional": "mandatory");
        String description = option.getDescription() == null ? "" : option.getDescription();
        // A period is added only when missing, so the data type description always follows a full
        // stop.
        if( !description.endsWith( "." ) )
          description += ".";
        description += " " + option.getDataType().describe();

        out.println( name + " [" + mandatory + "] - " + description );
      }
    }

    // -------------------------------- now show the arguments --------------------
    if( CollectionUtils.isNotEmpty( arguments ))
    {
      out.println();
      out.println( "  Arguments:" );
      out.println();
      // Argument lines use a five-space prefix with no dash and print each NameValue's value as
      // its description.
      int maxLength = maxLength( ArgumentParser.mapAll( arguments, new ArgumentNameMapper( this )) );
      for( Iterator it = arguments.iterator(); it.hasNext();)
      {
        NameValue arg = (NameValue)it.next();
        String name = StringUtil.pad( "     " + arg.getName(), maxLength+7, " " );
        out.println( name + " - " + arg.getValue());
      }
    }
  }

  /**
   * Every element must be a String; an empty collection gives zero.
   */
  private int maxLength( Collection names )
  {
    int max = 0;
    for( Iterator it = names.iterator(); it.hasNext();)
    {
      String name = (String)it.next();
      if( name.length() > max )
      {
        max = name.length();
      }
    }
    return max;
  }

    /**
     * Thrown when a command line does not follow the declared switches, options and arguments.
     */
    public static class ExSyntax extends Exception {

      public ExSyntax( String message )
      {
        super( message );
      }
    }
}
