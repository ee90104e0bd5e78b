/*
 * Registers the application to start at login on Windows through the current user's Run registry
 * key, using the reg command-line tool. isSupported decides once whether the executable is an
 * existing .exe, and both other public methods act only when it is true. The value is named after
 * the application name, and its data is the quoted executable path followed by -loginOnOpen true.
 * The enabled check lists the key and looks for the application name in the output.
 */
package net.dalnovan.client.autostart;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AutoStartWindows implements SystemAutoStart {

    private final static Logger LOG = LoggerFactory.getLogger(AutoStartWindows.class);

    private final ApplicationProperties mApplicationProperties;
    /**
     * Null until isSupported first runs, then caches its answer.
     */
    private Boolean mIsSupported;

    AutoStartWindows(ApplicationProperties applicationProperties) {
        mApplicationProperties = applicationProperties;
    }

    //
    // Interface public methods
    //
    @Override
    public boolean isSupported() {
        if(mIsSupported == null) {
            File file = new File(mApplicationProperties.getApplicationExecutable());
            mIsSupported = mApplicationProperties.getApplicationExecutable().endsWith(".exe") && file.exists();
        }
        return mIsSupported;
    }

    @Override
    public boolean isAutoStartEnabled() {
        boolean isAutoStart = false;

        if(isSupported()) {
            // Check registry to see if it matches
            try {
                // reg query prints one line per value under the Run key, and a match is a
                // substring test of each line against the application name.
                Process process = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Run");
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                String line;
                // The loop stops at the first matching line; reaching end of output leaves the
                // result false.
                while ((line = in.readLine()) != null) {
                    if (line.contains(mApplicationProperties.getApplicationName())) {
                        isAutoStart = true;
                        break;
                    }
                }
                in.close();
            } catch (IOException e) {
                LOG.error("Unable to determine Windows auto start", e);
            }
        }
        return isAutoStart;
    }

    @Override
    public boolean setAutoStart(boolean enabledAtBoot) {
        boolean success = false;
        if(isSupported()) {
            // exec only starts reg and does not wait for it, so success reflects platform support,
            // not the outcome of the registry change.
            success = true;
            if (enabledAtBoot) {
                addWindowsReg();
            } else {
                deleteWindowsReg();
            }
        }
        return success;
    }

    //
    // Private helper methods
    //
    private void addWindowsReg() {
        try {
            // Example: name App and executable C:\App\app.exe give value App with data
            // "C:\App\app.exe" -loginOnOpen true; /F overwrites an existing value without
            // prompting.
            Runtime.getRuntime().exec("REG ADD \"HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run\" /v \"" + mApplicationProperties.getApplicationName() + "\" /t REG_SZ /F /D \"\\\"" + mApplicationProperties.getApplicationExecutable() + "\\\" -loginOnOpen true\"");
        }catch (IOException e) {
            LOG.error("Unable to add windows reg", e);
        }
    }

    private  void deleteWindowsReg() {
        try {
            // /f deletes the value without prompting; an IOException only means reg could not be
            // started.
            Runtime.getRuntime().exec("REG DELETE \"HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run\" /v \"" + mApplicationProperties.getApplicationName() + "\" /f");
        }catch (IOException e) {
            LOG.error("Unable to delete windows reg", e);
        }
    }

}
