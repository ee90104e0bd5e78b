/*
 * Builds a properties manager for a save directory and runs its initialize step before handing it
 * out, so callers always get one whose existing files are already loaded into memory.
 */
package net.dalnovan.iws.application.properties;

/**
 * Represents a factory for properties classes.
 *
 */
public final class PropertiesFactory {

    /**
     * Creates and initializes a new PropertiesManager.
     *
     * @param savePath
     *            - the path that properties files should be saved to.
     *
     * @return the PropertiesManager
     */
    public static PropertiesManager create(String savePath) {
        PropertiesManagerImpl propertiesManager =
                new PropertiesManagerImpl(savePath);
        propertiesManager.initialize();
        return propertiesManager;
    }
}
