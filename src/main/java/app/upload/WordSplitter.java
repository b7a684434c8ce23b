package app.upload;

import java.util.Set;

/**
 * This class splits words (runs of non word-boundary characters) from a string. 
 * Word boundaries are any character that is not a letter, digit or underscore.
 * Each character of the CJK ranges is its own word.
 */
public class WordSplitter {
  /** The default options for splitting. */
  public static final SplitOptions DEFAULT_OPTIONS = new SplitOptions();
  
  /** 
   * Splits the input string into words and sends all the words to the given 
   * <code>TokenSink</code> instance. This uses a liberal definition of "word"
   * such that any character that is not a letter, digit or underscore 
   * divides the words and each CJK character is a word of its own. 
   * 
   * @param string
   *          The string to split.
   * @param sink
   *          The receiver for the word tokens.
   */
  public static void split(String string, TokenSink sink, SplitOptions options) {
    // Covers the whole string from 0 to its length; a null string throws here.
    splitRange(string, sink, 0, string.length(), options);
  }

  /** 
   * Splits the specified range of characters from the input string into words 
   * and sends all the words to the given <code>TokenSink</code> instance. This 
   * uses a liberal definition of "word" such that any character that is not a
   * letter, digit or underscore divides the words and each CJK character is a
   * word of its own. 
   * 
   * @param string
   *          The string to split.
   * @param sink
   *          The receiver for the word tokens.
   */
  public static void splitRange(String string, TokenSink sink, int begin, int end, SplitOptions options) {
    // Note: be careful to use code points here, as some CJK characters are outside
    // the range of 'char'
    if (end > string.length()) end = string.length();
    // wordStart is the first char of the word not yet emitted; while it equals pos nothing is
    // pending.
    int wordStart = begin;
    // pos steps by whole code points, one or two chars, so a surrogate pair is never cut.
    // codePointAt reads within the whole string, so a pair crossing end is still read as one code
    // point.
    for (int pos = begin; pos < end; ) {
      int cp = string.codePointAt(pos);
      int cc = Character.charCount(cp);
      boolean wordBoundary = false;
      // Tested before the boundary and hyphen checks, so a CJK letter always stands alone even
      // though isLetterOrDigit would call it part of a word.
      if (isCjk(cp)) {
        // each CJK character is its own word
        // first emit the characters up to the range
        if (wordStart < pos) {
          // The run before the CJK char goes out first so offsets arrive in order. A false from
          // the sink ends the whole split, remainder included.
          if (!emitWord(string.substring(wordStart, pos), sink, wordStart, options))
            return;
        }
        // For "ab中c" the sink gets "ab" at 0, "中" at 2, then "c" at 3.
        if (!emitWord(string.substring(pos, pos + cc), sink, pos, options))
          return;
        wordBoundary = true;
      } else if (options.splitOnHyphen && isHyphen(cp)) {
        // see if we have a hyphen before a word
        if (wordStart == pos) {
          // we have no characters so far - so characters before hyphen does not exist
          wordBoundary = true;
        } else if ((pos + cc) == string.length()) {
          // we have a hyphen at the end of the input
          if (options.includeEnd) {
            // Without includeEnd the pending word is dropped with the hyphen, so "abc-" yields no
            // word at all.
            if (!emitWord(string.substring(wordStart, pos), sink, wordStart, options))
              return;
          }
          wordBoundary = true;
        } else if (isWordBoundary(string.codePointAt(pos + cc))) {
          if (wordStart < pos) {
            // "ab- c" gives "ab" and "c"; "e-mail" falls through to the empty branch and stays one
            // word, hyphen included.
            if (!emitWord(string.substring(wordStart, pos), sink, wordStart, options))
              return;
          }
          wordBoundary = true;
        } else {
          // the next character is part of a word - the hyphen stays in the word
        }
      } else if (options.splitOnAsterisk && isAsterisk(cp)) {
        // the asterisk stays in the word
      } else if (isWordBoundary(cp)) {
        // Without splitOnAsterisk, '*' ends up here as a boundary; with it, even a lone "*"
        // becomes a word.
        if (wordStart < pos) {
          if (!emitWord(string.substring(wordStart, pos), sink, wordStart, options))
            return;
        }
        wordBoundary = true;
      } else {
        // c is not a word boundary and it is not a CJK character
        // do nothing 
      }
      // pos is advanced before wordStart is reset, so the next word starts after the boundary
      // char.
      pos += cc;
      if (wordBoundary) wordStart = pos;
    }
    // Emits the trailing run; the sink's answer is ignored because nothing follows.
    if (wordStart < end)
      emitWord(string.substring(wordStart, end), sink, wordStart, options);
  } 
  
  /**
   * Numeric words are dropped only when keepCase is false. The word is lowercased in either case.
   * A skipped word returns true so the split goes on.
   */
  private static boolean emitWord(String word, TokenSink sink, int offset, SplitOptions options) {
    if (!options.keepCase && isNumeric(word))
      return true;
    return sink.accept(word.toLowerCase(), offset);
  }
  
  /**
   * Every char must be a digit (Character.isDigit, so other scripts' digits count), except that
   * 'x' or 'X' is also allowed as the second char. "0x12" and "12" are numeric; "0x1F" is not.
   */
  public static boolean isNumeric(String word) {
    for (int i = 0; i < word.length(); i++) {
      int code = word.codePointAt(i);
      if (!Character.isDigit(code)) {
        // test for hexadecimal - 2nd character is x or X
        if (i == 1) {
          char ch = word.charAt(i);
          if (ch == 'x' || ch == 'X')
            continue;
        }
        return false;
      }
    }
    return true;
  }
  
  /** 
   * Splits the input string into words using the default options and 
   * default length bounds (0, MAX_VALUE). All words are converted to 
   * lowercase before insertion into the set and all numbers are discarded.
   * 
   * @param string
   *          The string to split.
   * @return
   *          The set of words (as strings) or null if there are none.
   */
  public static Set splitToSet(String string) {
    // Bounds 0 to MAX_VALUE keep every word whatever its length.
    return splitToSetBounded(string, 0, Integer.MAX_VALUE);
  } 

  /** 
   * Splits the input string into words using the default options and keeps
   * the words whose length is within the given bounds.
   * 
   * @param string
   *          The string to split.
   * @param minChars
   *          The minimum number of characters allowed for any word.
   * @param maxChars
   *          The maximum number of characters allowed for any word.
   * @return
   *          The set of words (as strings) or null if there are none.
   */
  public static Set splitToSetBounded(String string, int minChars, int maxChars) {
    return splitToSetWithOptions(string, minChars, maxChars, DEFAULT_OPTIONS);
  }
  
  /** 
   * Splits the input string into words using the given options and given bounds 
   * for the length. All case is dropped before adding a word to the set.
   * 
   * @param string
   *          The string to split.
   * @param minChars
   *          The minimum number of characters allowed for any word. Any words
   *          with fewer than this number of characters are discarded.
   * @param maxChars
   *          The maximum number of characters allowed for any word. Any words
   *          with more than this number of characters are discarded.
   * @param options
   *          The options controlling the split operation.
   * @return
   *          The set of words (as strings) or null if there are none.
   */
  public static Set splitToSetWithOptions(String string, int minChars, int maxChars, SplitOptions options) {
    // The collector's set stays null until a word passes the bounds, so this returns null when
    // there are none.
    LengthBoundCollector collector = new LengthBoundCollector(minChars, maxChars);
    split(string, collector, options);
    return collector.getWords();
  } 

  // the unicode ranges whose characters are treated as words of their own
  private static boolean isCjk(int codePoint) {
    // This range must be tested before the shortcut below, since it lies under 11904. After the
    // shortcut, the order of the ranges does not matter because any match returns true.
    if (codePoint >= 4352 && codePoint <= 4607) return true;
    if (codePoint < 11904) return false;
    if (codePoint >= 11904 && codePoint <= 12031) return true;
    if (codePoint >= 12032 && codePoint <= 12255) return true;
    if (codePoint >= 12272 && codePoint <= 12287) return true;
    if (codePoint >= 12288 && codePoint <= 12351) return true;
    if (codePoint >= 12352 && codePoint <= 12447) return true;
    if (codePoint >= 12448 && codePoint <= 12543) return true;
    if (codePoint >= 12544 && codePoint <= 12591) return true;
    if (codePoint >= 12592 && codePoint <= 12687) return true;
    if (codePoint >= 12688 && codePoint <= 12703) return true;
    if (codePoint >= 12704 && codePoint <= 12735) return true;
    if (codePoint >= 12736 && codePoint <= 12783) return true;
    if (codePoint >= 12784 && codePoint <= 12799) return true;
    if (codePoint >= 12800 && codePoint <= 13055) return true;
    if (codePoint >= 13056 && codePoint <= 13311) return true;
    if (codePoint >= 13312 && codePoint <= 19967) return true;
    if (codePoint >= 16384 && codePoint <= 42127) return true;
    if (codePoint >= 19968 && codePoint <= 40959) return true;
    if (codePoint >= 44032 && codePoint <= 55215) return true;
    if (codePoint >= 42128 && codePoint <= 42191) return true;
    if (codePoint >= 63744 && codePoint <= 64255) return true;
    if (codePoint >= 65072 && codePoint <= 65103) return true;
    if (codePoint >= 131072 && codePoint <= 173791) return true;
    if (codePoint >= 194560 && codePoint <= 195103) return true;
    // not a CJK character
    return false;
  }

  private static boolean isHyphen(int codePoint) {
    if (codePoint == '-') return true;
    return false;
  }

  private static boolean isAsterisk(int codePoint) {
    if (codePoint == '*') return true;
    return false;
  }

  /**
   * Underscore is a word char; the int overload of isLetterOrDigit also classifies supplementary
   * code points.
   */
  private static boolean isWordBoundary(int codePoint) {
    if (codePoint == '_') return false;
    if (Character.isLetterOrDigit(codePoint)) return false;
    // any other character divides the words
    return true;
  }
}
