/*
 * Declares an empty public class that holds no state or methods.
 */
package net.dalnovan.client.pjsipwrapper;

public class AudioStateChangedListener {
}
