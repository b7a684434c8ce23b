/*
 * Holds a major number with an optional minor and patch, read from and written as colon-separated
 * text, and compares two values part by part. current() returns whatever Clock.timeOfDay()
 * produces.
 */
package app.upload;

import java.text.NumberFormat;

/**
 * Manages Revisioning information :
 * major:minor:patch
 *
 */
public class Version {

    private Integer major;
    private Integer minor;
    private Integer patch;

    public Version( Integer _major , Integer _minor , Integer _patch ) {
        super();
        major = _major;
        minor = _minor;
        patch = _patch;
    }


    /**
     * Compares hour, then minute, then second: the first part that differs decides, and an equal
     * time is not newer. A null major on either side throws on unboxing. A null minor or patch on
     * either side skips that comparison.
     */
    public boolean isNewerThan(Version other) {
        if( !major.equals(other.major) ) {
            return major > other.major;
        }
        // Minors are compared only when both exist, so 2:5 is newer than 2:3.
        if( minor != null && other.minor != null && !minor.equals(other.minor) ) {
            return minor > other.minor;
        }
        if( patch != null && other.patch != null ) {
            return patch > other.patch;
        }

        return true;
    }


    public static Version current() {
        return Clock.timeOfDay();
    }

    /**
     * Splits on the first colon and then on the next one: "3" gives 3 alone, "3:7" gives 3 and 7,
     * and "3:07:15" gives 3, 7 and 15. Extra colons or non-digits make parseInt throw
     * NumberFormatException. Null text gives null.
     */
    public static Version parse( String text ) {
        if(text == null ) {
            return null;
        }
        Integer major = null;
        Integer minor = null;
        Integer patch = null;

        int i = text.indexOf(':');
        if( i == -1 ) {
            major = Integer.parseInt(text);
        } else {
            String part1 = text.substring(0,i);
            String part2 = text.substring(i+1);
            major = Integer.parseInt(part1);
            i = part2.indexOf(':');
            if( i == -1 ) {
               minor = Integer.parseInt( part2);
            } else {
                part1 = part2.substring(0,i);
                part2 = part2.substring(i+1);
                minor = Integer.parseInt(part1);
                patch = Integer.parseInt(part2 );
            }
        }

        return new Version(major,minor,patch);
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Each part is padded to at least two digits, so Version(3, 7, null) prints "03:07" and a
        // null major prints "00". NumberFormat uses the default locale, so large values may get
        // grouping separators.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(2);
        if( major == null ) {
            result.append( nf.format(0));
        } else {
            result.append( nf.format(major));
        }
        if( minor != null ) {
            result.append(":");
            result.append( nf.format(minor));
        }
        if( patch != null ) {
            result.append( ":" );
            result.append( nf.format(patch));
        }

        return result.toString();
    }

}
