/*
 * Builds the default data store, whose constructor starts every cache empty.
 */
package net.dalnovan.eii.client.store;

public final class DataStoreFactory {
    private DataStoreFactory() {}

    public static DataStore create() {
        return new DataStoreDefault();
    }
}
