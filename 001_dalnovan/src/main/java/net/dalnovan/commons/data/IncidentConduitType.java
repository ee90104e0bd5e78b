/*
 * Lists the conduit kinds for incidents; VIDEO is the only constant.
 */
package net.dalnovan.commons.data;

/**
 * Data type
 */
@SuppressWarnings("JavaDoc")
public enum IncidentConduitType {
    VIDEO;
}
