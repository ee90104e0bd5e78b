/*
 * Loads a native JNI library from the directory named by the jni.library.path system property. It
 * tries the platform's usual file name first, then an alternative extension, and throws
 * UnsatisfiedLinkError if neither exists.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import java.io.File;

public class JniLibraryLoader {

    private static final String JNI_LIB_SYS_PROP = "jni.library.path";

    private JniLibraryLoader(){}

    public static void loadLibrary(final String libName) throws UnsatisfiedLinkError {
        // A missing property fails at once, before any file lookup.
        final String dir = System.getProperty(JNI_LIB_SYS_PROP);
        if (dir == null) {
            throw new UnsatisfiedLinkError("Unable to load " + libName + " make sure to set System Property " + JNI_LIB_SYS_PROP);
        }
        String lib = System.mapLibraryName(libName);
        File file = new File(dir + File.separator + lib);
        if (file.exists()) {
            System.load(file.getAbsolutePath());
            return;
        }

        // Used only when the mapped name is absent; for example, "libpjsua2.so" becomes
        // "libpjsua2.a" and "pjsua2.dll" becomes "pjsua2.lib".
        lib = lib.replace(".dylib", ".jnilib");
        lib = lib.replace(".dll", ".lib");
        lib = lib.replace(".so", ".a");
        file = new File(dir + File.separator + lib);
        if (file.exists()) {
            System.load(file.getAbsolutePath());
            return;
        }

        throw new UnsatisfiedLinkError("Unable to find " + libName + " within " + JNI_LIB_SYS_PROP);
    }

}
