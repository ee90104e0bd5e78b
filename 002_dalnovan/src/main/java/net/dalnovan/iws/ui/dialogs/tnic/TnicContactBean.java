/*
 * Holds one contact's five text values (name, work, mobile, home, sip) as JavaFX string
 * properties, so table columns can read them through the getters named after each property.
 * Equality and hash code compare the current values of all five, which lets the list controller
 * find a contact by value when an edit or delete comes back to it.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

import javafx.beans.property.SimpleStringProperty;

public class TnicContactBean {
    private final SimpleStringProperty name = new SimpleStringProperty();
    private final SimpleStringProperty work = new SimpleStringProperty();
    private final SimpleStringProperty mobile = new SimpleStringProperty();
    private final SimpleStringProperty home = new SimpleStringProperty();
    private final SimpleStringProperty sip = new SimpleStringProperty();

    public final String getName() {
        return name.get();
    }

    public final void setName(String name) {
        this.name.set(name);
    }

    public final String getWork() {
        return work.get();
    }

    public final void setWork(String work) {
        this.work.set(work);
    }

    public final String getMobile() {
        return mobile.get();
    }

    public final void setMobile(String mobile) {
        this.mobile.set(mobile);
    }

    public final String getHome() {
        return home.get();
    }

    public final void setHome(String home) {
        this.home.set(home);
    }

    public final String getSip() {
        return sip.get();
    }

    public final void setSip(String sip) {
        this.sip.set(sip);
    }

    /**
     * Two beans are equal when every one of the five values matches, with null matching only null;
     * because the values are mutable, a bean's equality and hash can change after it is placed in
     * a list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TnicContactBean that = (TnicContactBean) o;

        if (name.get() != null ? !name.get().equals(that.name.get()) : that.name.get() != null) return false;
        if (work.get() != null ? !work.get().equals(that.work.get()) : that.work.get() != null) return false;
        if (mobile.get() != null ? !mobile.get().equals(that.mobile.get()) : that.mobile.get() != null) return false;
        if (home.get() != null ? !home.get().equals(that.home.get()) : that.home.get() != null) return false;
        return sip.get() != null ? sip.get().equals(that.sip.get()) : that.sip.get() == null;
    }

    /**
     * Combines the five values in the same order as equals with the usual multiplier of 31, using
     * 0 for a null value, so equal beans always give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = name.get() != null ? name.get().hashCode() : 0;
        result = 31 * result + (work.get() != null ? work.get().hashCode() : 0);
        result = 31 * result + (mobile.get() != null ? mobile.get().hashCode() : 0);
        result = 31 * result + (home.get() != null ? home.get().hashCode() : 0);
        result = 31 * result + (sip.get() != null ? sip.get().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TnicContactBean{" +
                "name=" + name +
                ", work=" + work +
                ", mobile=" + mobile +
                ", home=" + home +
                ", sip=" + sip +
                '}';
    }
}
