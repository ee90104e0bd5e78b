package net.dalnovan.eii.client.http;

/**
 * Callback handing over a result together with a value of type E.
 */
public interface Result<E, R> {
    void onResult(E type, R result);
}
