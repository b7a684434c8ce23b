package app.upload;

import java.util.HashSet;
import java.util.Set;

/**
 * Lengths are counted in chars, so a supplementary character counts as 2.
 */
public class LengthBoundCollector implements TokenSink 
{ private int minLength;
  private int maxLength;
  private Set words;
  
  public LengthBoundCollector(int minLength, int maxLength) {
    this.minLength = minLength;
    this.maxLength = maxLength;
    words = null;
  }
  
  public Set getWords() {
    return words;
  }
  
  @Override
  public boolean accept(String word, int offset) {
    // check word length - if it is within bounds - then add it otherwise
    // we just ignore it
    if (word.length() < minLength) 
      // ignore if the word is shorter than the minimum number of characters
      return true;
    if (word.length() > maxLength)
      // ignore if the word is longer than the maximum number of characters
      return true;
   
    // The set is created lazily, so getWords returns null until the first word within bounds.
    if (words == null)
      words = new HashSet();
    // add the word to the hashset
    words.add(word);
    // Always true; this sink never stops a split.
    return true;
  } 
}
