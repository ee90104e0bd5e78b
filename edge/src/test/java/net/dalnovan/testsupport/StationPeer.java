/*
 * Runs a second copy of the program in the same JVM. load builds a fresh class loader over the
 * test class path and instantiates the peer class there. The test drives that instance only
 * through Function<String,String>, so just strings cross between loaders. apply handles login and
 * close itself and passes every other command to run.
 */
package net.dalnovan.testsupport;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A second program instance, loaded in a class loader of its own (the program keeps its database and
 * contexts in statics, one set per process) and driven by one-line commands: "login user password
 * httpPort dir updateUrl", "close", and those its subclass runs.
 */
public abstract class StationPeer implements Function<String, String> {

    protected Station mStation;

    /** A new instance of this peer class in a class loader of its own over the test class path. */
    @SuppressWarnings("unchecked")
    public static Function<String, String> load(Class<? extends StationPeer> peer) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        // With the platform loader as parent, JDK classes are shared while the program's own
        // classes, and their statics, load afresh.
        URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        // Cast to Function, not StationPeer: the loaded class's StationPeer is a different type
        // from this loader's, while java.util.function is shared.
        return (Function<String, String>) loader.loadClass(peer.getName()).getConstructor().newInstance();
    }

    @Override
    public final String apply(String line) {
        try {
            String command = line.split(" ", 2)[0];
            // Example: "close" gives command close and an empty rest. Login arguments are split on
            // single spaces, so none may contain one.
            String rest = line.substring(command.length()).trim();
            switch (command) {
                case "login": {
                    String[] a = rest.split(" ");
                    mStation = new Station(a[0], a[1], Integer.parseInt(a[2]), Path.of(a[3]), a[4]);
                    return "ok";
                }
                case "close":
                    if (mStation != null) {
                        mStation.close();
                    }
                    return "ok";
                default:
                    return run(command, rest);
            }
        } catch (Exception e) {
            // Exceptions come back with the whole command line as the message; errors such as a
            // failed wait's AssertionError pass unwrapped.
            throw new IllegalStateException(line, e);
        }
    }

    /** Runs a command other than login and close; rest is the line after the command word. */
    protected abstract String run(String command, String rest) throws Exception;
}
