/*
 * Enables login start on a Mac by writing a per-user launch agent property list that opens the
 * application bundle, and disables it by deleting that file. Every public method first checks
 * support, so nothing is read or written unless the executable is an existing .app bundle. Whether
 * autostart is on is judged solely by whether the plist file exists.
 */
package net.dalnovan.iws_desktop_context.backend.autostart;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class AutoStartMac implements SystemAutoStart {
    private static final Log LOGGER = LogFactory.getLog(SystemAutoStartBuilder.class);
    private static final String USER_HOME = System.getProperty("user.home");

    private final RuntimeManager mRuntimeManager;
    /**
     * Null until the first isSupported call, then holds its answer for the life of this object.
     */
    private Boolean mIsSupported;

    AutoStartMac(RuntimeManager runtimeManager) {
        mRuntimeManager = runtimeManager;
    }

    @Override
    public boolean isSupported() {
        if (mIsSupported == null) {
            File file = new File(mRuntimeManager.getApplicationExecutable());
            // Both tests must hold: an existing /Applications/Tool.app gives true and a .jar path
            // gives false; later changes on disk are not rechecked.
            mIsSupported = mRuntimeManager.getApplicationExecutable().endsWith(".app")
                    && file.exists();
        }
        return mIsSupported;
    }

    @Override
    public boolean isAutoStartEnabled() {
        return isSupported() && getMacPlistFile().exists();
    }

    @Override
    public boolean setAutoStart(boolean enabled) {
        boolean success = false;
        if (isSupported()) {
            // Success reflects only support; an IO error while writing is logged inside
            // addMacAutoStart and does not change the result.
            success = true;
            if (enabled) {
                addMacAutoStart();
            } else {
                deleteMacAutoStart();
            }
        }
        return success;
    }

    private File getMacPlistFile() {
        // The path joins user.home, the LaunchAgents folder and the unique id: home /Users/u and
        // id x1 give /Users/u/Library/LaunchAgents/x1.plist.
        return new File(USER_HOME + "/Library/LaunchAgents/" +
                mRuntimeManager.getUniqueApplicationId() + ".plist");
    }

    private void addMacAutoStart() {
        try {
            File macPlistFile = getMacPlistFile();
            if (!macPlistFile.exists()) {
                // The LaunchAgents folder may be absent, so parent folders are created before the
                // file.
                macPlistFile.getParentFile().mkdirs();
                macPlistFile.createNewFile();
            }
            PrintWriter out = new PrintWriter(new FileWriter(macPlistFile));
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" " +
                    "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
            out.println("<plist version=\"1.0\">");
            out.println("<dict>");
            out.println("   <key>LaunchOnlyOnce</key>");
            out.println("   <true/>");
            out.println("   <key>Label</key>");
            out.println("   <string>" + mRuntimeManager.getUniqueApplicationId() + "</string>");
            out.println("   <key>OnDemand</key>");
            out.println("   <false/>");
            out.println("   <key>KeepAlive</key>");
            out.println("   <false/>");
            out.println("   <key>ProgramArguments</key>");
            out.println("   <array>");
            // open launches the bundle and passes everything after --args to the app, so the app
            // starts with -loginOnOpen true.
            out.println("       <string>open</string>");
            out.println("       <string>" + mRuntimeManager.getApplicationExecutable() + "</string>");
            out.println("       <string>--args</string>");
            out.println("       <string>-loginOnOpen</string>");
            out.println("       <string>true</string>");
            out.println("   </array>");
            out.println("</dict>");
            out.println("</plist>");
            out.close();
        } catch (IOException e) {
            LOGGER.error("Unable to create plist file", e);
        }
    }

    private void deleteMacAutoStart() {
        File macPlistFile = getMacPlistFile();
        if (macPlistFile.exists()) {
            macPlistFile.delete();
        }
    }
}
