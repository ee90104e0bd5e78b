/*
 * Loads a native library from the directory named by the system property jni.library.path, which
 * must be set, trying a second file extension before failing.
 */
package net.dalnovan.iws;

import java.io.File;

public final class NativeLoader {

    public static void loadLibrary(String libName) {
        String libPath = System.getProperty ("jni.library.path");
        if (libPath == null) {
            throw new UnsatisfiedLinkError ("Unable to load " + libName + " make sure to set System Property jni.library.path");
        }

        String fileName = System.mapLibraryName (libName);
        File f = new File (libPath + File.separator + fileName);
        if (f.exists ()) {
            System.load (f.getAbsolutePath ());
        } else {
            // The fallback swaps the platform extension; for example 'foo' maps to 'libfoo.so' on
            // Linux and then to 'libfoo.a', and on Windows 'foo.dll' becomes 'foo.lib'.
            String altName = fileName.replace (".dylib", ".jnilib");
            altName = altName.replace (".dll", ".lib");
            altName = altName.replace (".so", ".a");
            f = new File (libPath + File.separator + altName);
            if (f.exists ()) {
                System.load (f.getAbsolutePath ());
            } else {
                throw new UnsatisfiedLinkError ("Unable to find " + libName + " within jni.library.path");
            }
        }
    }

}
