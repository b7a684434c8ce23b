package app.upload;

import arc.dtype.Fuzzy;

/**
 * Index 0 is left for constants not listed; each try stops one missing constant from blocking the
 * others.
 */
public class FuzzySwitchMap
  {
    // Maps Fuzzy ordinals to switch case indexes.
    public static final int[] FUZZY_CASES = new int[Fuzzy.values().length];

    static
      {
        try
          {
            FUZZY_CASES[Fuzzy.MAYBE.ordinal()] = 1;
          }
        catch (NoSuchFieldError e)
          {
            // Constant not present at run time.
          }
        
        try
          {
            FUZZY_CASES[Fuzzy.UNKNOWN.ordinal()] = 2;
          }
        catch (NoSuchFieldError e)
          {
            // Constant not present at run time.
          }
      }
  }
