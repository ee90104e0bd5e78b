package net.dalnovan.iws.app;

import java.util.List;

/**
 * Persistence for phone contacts, recently dialled numbers and the last call.
 */
public interface ContactStore {
  void saveContacts(List<PhoneContact> contacts);

  List<PhoneContact> loadContacts();

  List<String> loadPreviousCalls();
  void savePreviousCalls(List<String> numbers);

  String loadLastCall();

  void saveLastCall(String lastCall);
}
