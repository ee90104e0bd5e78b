/*
 * Holds login settings: a username, a remember-password flag, and a password and server URI
 * encrypted through EphemeralRuntimeEncryption. Setters return the same instance, so calls can be
 * chained. Strings are encoded to UTF-8 bytes before encryption and decoded as UTF-8 after
 * decryption.
 */
package net.dalnovan.iws.storage;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.dalnovan.eii.client.EphemeralRuntimeEncryption;

/**
 * Password and server URI are held only in encrypted form. Every getter decrypts again, and null stays
 * null in both directions.
 */
public class CredentialStore {

    private byte[] encryptedPassword;
    /**
     * Holds the server URI ciphertext, written by setServerUri and read by getServerUri.
     */
    private byte[] encryptedPin;
    private String name;
    /**
     * Holds the remember-password flag; it is false until setRememberPassword is called.
     */
    private boolean active;

    public final String getUsername() {
        return name;
    }

    public final CredentialStore setUsername(String name) {
        this.name = name;
        return this;
    }

    public final boolean isRememberPassword() {
        return active;
    }

    /**
     * Only the text "true", in any letter case, sets the flag. Null, empty or any other text
     * clears it, so "yes" gives false.
     */
    public final CredentialStore setRememberPassword(String active) {
        if (active != null)
            this.active = Boolean.parseBoolean(active);
        else
            this.active = false;
        return this;
    }

    public final String getPassword() {
        if (this.encryptedPassword == null)
            return null;
        return new String(EphemeralRuntimeEncryption.decrypt(this.encryptedPassword), StandardCharsets.UTF_8);
    }

    public final CredentialStore setPassword(String password) {
        if (password == null) {
            this.encryptedPassword = null;
            return this;
        }

        // Replaces any earlier ciphertext, so only the latest password is kept.
        this.encryptedPassword = EphemeralRuntimeEncryption.encrypt(password.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public final String getServerUri() {
        if (this.encryptedPin == null)
            return null;
        return new String(EphemeralRuntimeEncryption.decrypt(this.encryptedPin), StandardCharsets.UTF_8);
    }

    public final CredentialStore setServerUri(String pin) {
        if (pin == null) {
            this.encryptedPin = null;
            return this;
        }

        this.encryptedPin = EphemeralRuntimeEncryption.encrypt(pin.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /**
     * @return The saved password, or null when none was given
     */
    public final String getLoginData() {
        return getPassword();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        CredentialStore other = (CredentialStore) obj;
        // Compares decrypted plaintexts rather than the byte arrays, because arrays compare by
        // identity. One call can run up to four decryptions.
        return Objects.equals(this.getPassword(), other.getPassword()) && Objects.equals(this.getServerUri(), other.getServerUri())
                && Objects.equals(this.name, other.name) && this.active == other.active;
    }

    @Override
    public int hashCode() {
        // Hashes the same plaintext values that equals compares, so equal stores share a hash.
        // This also decrypts on every call.
        return Objects.hash(this.getPassword(), this.getServerUri(), this.name, this.active);
    }
}
