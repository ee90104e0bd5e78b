/*
 * Generic immutable pair of two typed values, returned as stored by getFirst and getSecond. It
 * does not override equals or hashCode, so two pairs compare by identity.
 */
package net.dalnovan.iws.storage;

public class DevicePair <T, K> {
	private final T first;
    private final K second;

    public DevicePair(T first, K second) {
        this.first = first;
        this.second = second;
    }

    public final T getFirst() {
		return first;
	}

	public final K getSecond() {
		return second;
	}
}
