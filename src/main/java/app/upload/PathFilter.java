/*
 * Tests a path against a regular expression, either the whole normalized path or only its last
 * element, and inverts the result for deny filters.
 */
package app.upload;

import java.nio.file.Path;

public class PathFilter
{

  private boolean allow;
  private String matchType;
  private String pattern;
  private String label;

  public PathFilter(String selectType,String matchType,String pattern)
  {
    // Any selectType other than exactly "allow" makes a deny filter; a null selectType throws
    // NullPointerException.
    this.allow = selectType.equals("allow");
    this.matchType = matchType;
    this.pattern = pattern;
  }

  public PathFilter(String selectType,String matchType,String pattern,String label)
  {
    this.allow = selectType.equals("allow");
    this.matchType = matchType;
    this.pattern = pattern;
    this.label = label;
  }

  public String getMatchType()
  {
    return(matchType);
  }

  public boolean matches(Path path)
  {
    // normalize the path
    String fullpath = FileUtils.normalizePath(path.toString());
    boolean matches;

    // test the entire path or just the last element
    if (matchType.equals("name"))
      matches = PathUtil.lastElement(fullpath,"/").matches(pattern);
    else 
      matches = fullpath.matches(pattern);

    return(allow ? matches : !matches);
  }


}
