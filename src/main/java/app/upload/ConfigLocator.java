package app.upload;

import java.io.File;

/**
 * Locate the configuration directory, given by a system property or
 * defaulting to a folder in the user's home directory.
 */
public class ConfigLocator {

    /**
     * The arcitecta.config system property overrides the default of ".Arcitecta" under user.home.
     * The directory is neither checked nor created.
     */
    public File getConfigDir() {
        String arcConfigPath = System.getProperty("arcitecta.config");
        File arcConfigDir;
        if (arcConfigPath == null) {
            File home = new File(System.getProperty("user.home"));
            arcConfigDir = new File(home, ".Arcitecta");

        } else {
            arcConfigDir = new File(arcConfigPath);
        }
        return arcConfigDir;
    }

    /**
     * Resolve given file name in the config directory. config file name will
     * remain unchanged
     * 
     * @param name
     *            the file name
     * @return File of which it may not exist.
     */
    public File resolveFile(String name) {
        return new File(getConfigDir(), name);
    }

    /**
     * Either locate the given config file or allow one to be created.
     * 
     * @param name
     *            The name used as a prefix. For instance, if name is 'example'
     *            then the file name will be 'example-properties.xml'
     */
    public ConfigFile openConfig(String name) {
        File f = new File(getConfigDir(), propertiesFileName(name));
        return new ConfigFile(f);
    }

    private String propertiesFileName(String name) {
        // A null name gives plain "properties.xml".
        if (name == null) {
            return "properties.xml";
        }

        return String.format("%s-properties.xml", name);
    }
}
