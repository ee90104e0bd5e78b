/*
 * The callback that Guarded hands its value to while holding its lock.
 */
package net.dalnovan.iws.connection;

interface ValueConsumer<T> {

    void consume(T value);

}
