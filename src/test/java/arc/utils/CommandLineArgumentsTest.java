/*
 * Runs CommandLineArguments against one shared declaration of a help switch, two plain switches,
 * an enumerated option, a string option and up to two positionals. It checks parsing, value
 * lookup, count limits and the errors raised for bad input.
 */
package arc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.upload.EnumerationType;
import app.upload.StringType;
import org.junit.jupiter.api.Test;

/** The parsing rules the command line rests on, declared as the command line declares them. */
class CommandLineArgumentsTest {

  private static CommandLineArguments declare() {
    CommandLineArguments args = new CommandLineArguments();
    args.addHelpSwitch("help", "Show help");
    args.addSwitch("download", "Download");
    args.addSwitch("mkdir", "Create the folder");
    args.addOption("exists", new EnumerationType(new String[] { "rename", "update", "overwrite", "skip", "fail" }), "On conflict");
    args.addOption("csv", StringType.DEFAULT, "Report file");
    args.addArgument("token", "The shareable token");
    args.addArgument("target", "The folder");
    args.setArgumentRange(0, 2);
    return args;
  }

  @Test
  void switchesOptionsAndPositionals() throws Exception {
    CommandLineArguments args = declare();
    // Switches, options and positionals may interleave: -mkdir after the second positional is
    // still read as a switch, and positionals are numbered in the order they appear.
    args.parse(new String[] { "-download", "TOKEN", "-exists", "SKIP", "dir", "-mkdir" });
    assertTrue(args.isSwitchPresent("download"));
    assertTrue(args.isSwitchPresent("mkdir"));
    assertFalse(args.isSwitchPresent("help"));
    // The enumeration accepts SKIP although the declared value is skip, and the value comes back
    // as typed.
    assertEquals("SKIP", args.getOptionValue("exists"));
    // An option that is not required is neither mandatory nor set.
    assertFalse(args.hasOptionValue("csv"));
    assertNull(args.getOptionValue("csv"));
    assertEquals("TOKEN", args.getPositionalArgument(0));
    assertEquals("dir", args.getPositionalArgument(1));
  }

  @Test
  void enumeratedOptionRejectsOtherValues() {
    CommandLineArguments args = declare();
    CommandLineArguments.ExSyntax e = assertThrows(CommandLineArguments.ExSyntax.class,
        () -> args.parse(new String[] { "-exists", "merge" }));
    // The message is expected to list the allowed values in their declared order.
    assertTrue(e.getMessage().contains("one of [rename, update, overwrite, skip, fail]"), e.getMessage());
  }

  @Test
  void positionalRange() throws Exception {
    CommandLineArguments args = declare();
    args.parse(new String[] { "a", "b", "c" });
    // Three positionals over a maximum of two do not fail parse; the count is checked only when a
    // positional is read.
    assertThrows(CommandLineArguments.ExSyntax.class, () -> args.getPositionalArgument(0));

    CommandLineArguments few = declare();
    few.setArgumentRange(1, 2);
    few.parse(new String[] { "-download" });
    // With no positional and a minimum of one, parse succeeds and only the explicit count check
    // raises the error.
    assertThrows(CommandLineArguments.ExSyntax.class, few::validateArgumentCount);
  }

  @Test
  void syntaxErrors() {
    // An undeclared name, an option given as the last word with no value, and a bare dash each
    // fail the parse.
    assertThrows(CommandLineArguments.ExSyntax.class, () -> declare().parse(new String[] { "-upload" }));
    assertThrows(CommandLineArguments.ExSyntax.class, () -> declare().parse(new String[] { "-csv" }));
    assertThrows(CommandLineArguments.ExSyntax.class, () -> declare().parse(new String[] { "-" }));
  }

  @Test
  void requiredOptionIsMandatoryUnlessHelp() throws Exception {
    CommandLineArguments args = declare();
    args.addOption("settings", StringType.DEFAULT, "Settings folder", true);
    // A required option that is absent fails the parse itself, not a later lookup.
    assertThrows(CommandLineArguments.ExSyntax.class, () -> args.parse(new String[] { "-download" }));
    CommandLineArguments help = declare();
    help.addOption("settings", StringType.DEFAULT, "Settings folder", true);
    // When the help switch is given, the missing required option is not reported, so help can
    // still be shown.
    help.parse(new String[] { "-help" });
    assertTrue(help.isSwitchPresent("help"));
  }
}
