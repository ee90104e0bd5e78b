/*
 * Base for data objects keyed by a uuid string. Its static helpers scan a collection in iteration
 * order and act on the first element whose uuid equals the given one.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public class UuidObject {
    @SerializedName("uuid") protected String mUuid;

    public UuidObject(String uuid) {
        this.mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Applies fn to the first match only, then stops, and does nothing if none match.
     * Objects.equals lets a null uuid match an element whose uuid is null.
     */
    public static <T extends UuidObject> void doOnFound(Collection<T> list, String uuid, Consumer<T> fn) {
        for(T t: list) {
            if(Objects.equals(t.getUuid(), uuid)) {
                fn.accept(t);
                break;
            }
        }
    }

    /**
     * Returns null when nothing matches, so a null result can also mean fn itself returned null.
     */
    public static <T extends UuidObject, R> R returnOnFound(Collection<T> list, String uuid, Function<T,R> fn) {
        for(T t: list) {
            if(Objects.equals(t.getUuid(), uuid)) {
                return fn.apply(t);
            }
        }
        return null;
    }

    public static <T extends UuidObject> boolean contains(Collection<T> list, String uuid) {
        for(T t: list) {
            if(Objects.equals(t.getUuid(), uuid)) {
                return true;
            }
        }
        return false;
    }

}
