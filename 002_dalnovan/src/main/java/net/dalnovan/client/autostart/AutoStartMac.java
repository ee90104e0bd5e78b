/*
 * Registers the application to start at login on macOS by writing a launchd property list into the
 * user's LaunchAgents folder, named after the unique application id. isSupported decides once
 * whether the executable is an existing .app bundle, and the other public methods act only when it
 * is true. Enabling writes the plist, and disabling deletes it. The enabled state is simply
 * whether that file exists.
 */
package net.dalnovan.client.autostart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AutoStartMac implements SystemAutoStart {

    private final static Logger LOG = LoggerFactory.getLogger(AutoStartMac.class);
    private final static String USER_HOME = System.getProperty("user.home");

    private final ApplicationProperties mApplicationProperties;
    /**
     * Null until isSupported first runs, then caches its answer, so later changes to the
     * executable path are not seen.
     */
    private Boolean mIsSupported;

    AutoStartMac(ApplicationProperties applicationProperties) {
        mApplicationProperties = applicationProperties;
    }

    //
    // Interface public methods
    //
    @Override
    public boolean isSupported() {
        if(mIsSupported == null) {
            File file = new File(mApplicationProperties.getApplicationExecutable());
            // Example: an existing /Applications/X.app gives true, while an .exe path or a bundle
            // that is not on disk gives false.
            mIsSupported = mApplicationProperties.getApplicationExecutable().endsWith(".app") && file.exists();
        }
        return mIsSupported;
    }

    @Override
    public boolean isAutoStartEnabled() {
        return isSupported() && getMacPlistFile().exists();
    }

    @Override
    public boolean setAutoStart(boolean enabledAtBoot) {
        boolean success = false;
        if(isSupported()) {
            // Success means only that the platform is supported; errors while writing or deleting
            // the plist are logged, not returned.
            success = true;
            if (enabledAtBoot) {
                addMacAutoStart();
            }
            else {
                deleteMacAutoStart();
            }
        }
        return success;
    }

    //
    // Private helper methods
    //
    private File getMacPlistFile() {
        // Example: home /Users/a and id com.example.app give
        // /Users/a/Library/LaunchAgents/com.example.app.plist.
        return new File(USER_HOME + "/Library/LaunchAgents/" + mApplicationProperties.getUniqueApplicationId() + ".plist");
    }

    private void addMacAutoStart() {
        try {
            File macPlistFile = getMacPlistFile();
            // Directory and file creation are tried only when the plist is missing; their failures
            // are logged and writing still goes ahead.
            if (!macPlistFile.exists()) {
                if(!macPlistFile.getParentFile().mkdirs()) {
                    LOG.warn("Unable to create directory structure for MAC auto start");
                }
                if(!macPlistFile.createNewFile()) {
                    LOG.warn("Unable to create mac plist file");
                }
            }

            // FileOutputStream truncates any existing file, so enabling again rewrites the whole
            // plist.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(macPlistFile), StandardCharsets.UTF_8);
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.write("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
            out.write("<plist version=\"1.0\">");
            out.write("<dict>");
            // LaunchOnlyOnce plus KeepAlive false ask launchd to start the program once per login
            // rather than keep it running.
            out.write("   <key>LaunchOnlyOnce</key>");
            out.write("   <true/>");
            out.write("   <key>Label</key>");
            out.write("   <string>" + mApplicationProperties.getUniqueApplicationId() + "</string>");
            out.write("   <key>OnDemand</key>");
            out.write("   <false/>");
            out.write("   <key>KeepAlive</key>");
            out.write("   <false/>");
            out.write("   <key>ProgramArguments</key>");
            out.write("   <array>");
            // The bundle is started through open, and --args hands "-loginOnOpen true" to the
            // application itself.
            out.write("       <string>open</string>");
            out.write("       <string>" + mApplicationProperties.getApplicationExecutable() + "</string>");
            out.write("       <string>--args</string>");
            out.write("       <string>-loginOnOpen</string>");
            out.write("       <string>true</string>");
            out.write("   </array>");
            out.write("</dict>");
            out.write("</plist>");
            out.close();
        }
        catch (IOException e) {
            // An IOException here is only logged; setAutoStart has already decided to report true.
            LOG.error("Unable to create plist file", e);
        }
    }

    private void deleteMacAutoStart() {
        File macPlistFile = getMacPlistFile();
        // When there is no plist there is nothing to delete; a failed delete is only logged.
        if (macPlistFile.exists()) {
            if(!macPlistFile.delete()) {
                LOG.warn("Unable to delete MAC Auto start file!");
            }
        }
    }
}
