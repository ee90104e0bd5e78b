/*
 * Supplies message arguments, queried on each localized binding recompute.
 */
package net.dalnovan.iws.ui;

public interface ValuesSupplier {
    Object[] getValues();
}
