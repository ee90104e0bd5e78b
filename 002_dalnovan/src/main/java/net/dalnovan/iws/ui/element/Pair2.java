/*
 * Immutable holder of two values of independent types, read back through final getters.
 */
package net.dalnovan.iws.ui.element;

public class Pair2<N, C> {
    private final N first;
    private final C second;

    public Pair2(N first, C second) {
        this.first = first;
        this.second = second;
    }

    public final N getFirst() { return first; }

    public final C getSecond() { return second; }
}
