/*
 * Declares storage for TNIC contacts, a list of previous calls and a single last call, each
 * through a matching load and save pair.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.iws_desktop_context.context.extra.TnicContact;

/**
 * Manages TNIC contacts and calls.
 */
public interface TnicContactManager {

    void saveContacts(List<TnicContact> contacts);

    List<TnicContact> loadContacts();

    List<String> loadPreviousCalls();

    void savePreviousCalls(List<String> previousCalls);

    String loadLastCall();

    void saveLastCall(String tnicCall);

}
