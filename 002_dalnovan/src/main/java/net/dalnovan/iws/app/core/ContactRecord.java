/*
 * An immutable value holding a contact's name and four phone numbers. Any field may be null, and
 * it has no equals or hashCode of its own, so instances compare by identity.
 */
package net.dalnovan.iws.app.core;

/**
 * One phone contact: a name and its work, mobile, home and SIP numbers.
 */
public final class ContactRecord {
  private final String name;
  private final String work;
  private final String mobile;
  private final String home;
  private final String sip;

  public ContactRecord(String name, String work, String mobile, String home, String sip) {
    this.name = name;
    this.work = work;
    this.mobile = mobile;
    this.home = home;
    this.sip = sip;
  }

  public final String getName() {
    return name;
  }

  public final String getWork() {
    return work;
  }

  public final String getMobile() {
    return mobile;
  }

  public final String getHome() {
    return home;
  }

  public final String getSip() {
    return sip;
  }
}
