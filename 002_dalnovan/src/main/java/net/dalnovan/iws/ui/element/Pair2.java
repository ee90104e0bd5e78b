package net.dalnovan.iws.ui.element;

/**
 * Holds two values fixed at construction; either may be null.
 */
public class Pair2<N, C> {
    private final N first;
    private final C second;

    public Pair2(N rig, C userName) {
        this.first = rig;
        this.second = userName;
    }

    public final N getFirst() { return first; }

    public final C getSecond() { return second; }
}
