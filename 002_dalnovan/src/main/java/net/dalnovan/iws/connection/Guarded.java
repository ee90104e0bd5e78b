/*
 * Wraps one value so that each access runs as a callback under this wrapper's monitor lock.
 */
package net.dalnovan.iws.connection;

final class Guarded<T> {
    private final T value;

    public Guarded(final T value) {
        this.value = value;
    }

    public final synchronized void withValue(ValueConsumer<T> consumer) {
        consumer.consume(value);
    }
}
