/*
 * Persistence contract for saved contacts, the list of previous call numbers and the last call
 * made.
 */
package net.dalnovan.iws.app;

import java.util.List;

import net.dalnovan.iws.app.core.ContactRecord;

public interface ContactStore {
  void saveContacts(List<ContactRecord> contacts);

  List<ContactRecord> loadContacts();

  List<String> loadPreviousCalls();
  void savePreviousCalls(List<String> numbers);

  String loadLastCall();

  void saveLastCall(String lastCall);
}
