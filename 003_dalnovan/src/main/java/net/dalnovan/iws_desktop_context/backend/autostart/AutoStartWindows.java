/*
 * Enables login start on Windows by adding or removing a value, named after the application, under
 * the current user's Run registry key through the reg tool. Support is computed once and checked
 * by every public method, so no registry command runs unless the executable is an existing .exe.
 * The enabled state is read back by scanning reg query output.
 */
package net.dalnovan.iws_desktop_context.backend.autostart;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class AutoStartWindows implements SystemAutoStart {
    private static final Log LOGGER = LogFactory.getLog(SystemAutoStartBuilder.class);

    private final RuntimeManager mRuntimeManager;
    private Boolean mIsSupported;

    AutoStartWindows(RuntimeManager runtimeManager) {
        mRuntimeManager = runtimeManager;
    }

    @Override
    public boolean isSupported() {
        if (mIsSupported == null) {
            File file = new File(mRuntimeManager.getApplicationExecutable());
            // The result is cached after the first call: an existing C:\Apps\tool.exe gives true,
            // and any other extension gives false.
            mIsSupported = mRuntimeManager.getApplicationExecutable().endsWith(".exe") &&
                    file.exists();
        }
        return mIsSupported;
    }

    @Override
    public boolean isAutoStartEnabled() {
        boolean isAutoStart = false;
        if (isSupported()) {
            try {
                Process process = Runtime.getRuntime().exec("reg query \"HKEY_CURRENT_USER\\" +
                        "Software\\Microsoft\\Windows\\CurrentVersion\\Run");
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    // This is a plain substring test over every output line of the key, so the
                    // application name appearing anywhere in a value's name or data counts as
                    // enabled.
                    if (line.contains(mRuntimeManager.getApplicationName())) {
                        isAutoStart = true;
                        break;
                    }
                }
                in.close();
            } catch (IOException e) {
                // A failed launch is logged and leaves the answer false.
                LOGGER.error("Unable to determine Windows auto start", e);
            }
        }
        return isAutoStart;
    }

    @Override
    public boolean setAutoStart(boolean enabled) {
        boolean success = false;
        if (isSupported()) {
            // Success reflects only support; command failures are logged, not returned.
            success = true;
            if (enabled) {
                addWindowsReg();
            } else {
                deleteWindowsReg();
            }
        }
        return success;
    }

    private void addWindowsReg() {
        try {
            // /F overwrites an existing value without prompting; the data quotes the executable so
            // a path with spaces stays one token, e.g. "C:\My App\a.exe" -loginOnOpen true.
            Runtime.getRuntime().exec("REG ADD \"HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run\" " +
                    "/v \"" + mRuntimeManager.getApplicationName() + "\" /t REG_SZ /F " +
                    "/D \"\\\"" + mRuntimeManager.getApplicationExecutable() + "\\\" -loginOnOpen true\"");
        } catch (IOException e) {
            LOGGER.error("Unable to add windows reg", e);
        }
    }

    private void deleteWindowsReg() {
        try {
            // This uses the same value name as addWindowsReg, and /f deletes without a
            // confirmation prompt.
            Runtime.getRuntime().exec("REG DELETE \"HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run\" " +
                    "/v \"" + mRuntimeManager.getApplicationName() + "\" /f");
        } catch (IOException e) {
            LOGGER.error("Unable to delete windows reg", e);
        }
    }
}
