package net.dalnovan.iws.ui.controllers.tabs;

/**
 * Pairs a string key with a value. Neither field is reassigned after construction, and nulls are
 * accepted.
 */
final class KeyedItem<T> {

    private String key;
    private T value;

    /**
     * Constructs the KeyedItem object with an associated value and key.
     *
     * @param key   String key to associate with this value.
     * @param value Generic object to be contained in this container.
     */
    public KeyedItem(final String key, final T value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Gets the key associated with this item.
     *
     * @return The key associated with the item.
     */
    public final String getKey() {
        return key;
    }

    /**
     * Gets the value contained in this container.
     *
     * @return The value contained in the container.
     */
    public final T getValue() {
        return value;
    }
}
