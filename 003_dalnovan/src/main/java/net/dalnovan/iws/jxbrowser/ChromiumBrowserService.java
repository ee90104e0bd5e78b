/*
 * Manages one JxBrowser Chromium engine for the application. initialize builds engine options from
 * system args and preferences, replaces any existing engine, and installs permission and crash
 * handlers. shutdown closes the engine. On Unix, cleanup runs before each new engine starts and
 * after shutdown. It removes Chromium singleton files from the user data directory, shared-memory
 * files under /dev/shm, and leftover chromium processes. A crash re-runs initialize on a new
 * thread and then notifies the workspace context. The public methods are synchronized on the
 * instance, so replacing the engine and reading it never interleave.
 */
package net.dalnovan.iws.jxbrowser;

import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.PasswordStore;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.OSValidator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChromiumBrowserService {
	private static final Logger LOGGER = LogManager.getLogger(ChromiumBrowserService.class);
	
	/**
	 * Chromium remote debugging port, set only when system args or preferences enable browser
	 * debugging.
	 */
	private static final int BROWSER_DEBUG_PORT = 9222;
	
	private Engine mEngine;
	/**
	 * Kept in a field so that cleanup, also called from shutdown, knows which directory's
	 * singleton files to delete; null means no user data dir was given and those deletions are
	 * skipped.
	 */
	private String mChromeUserDataDir;
	
	public synchronized void initialize() {
		// Closing any previous engine lets initialize be called again after a crash; a close
		// failure is only logged and setup continues.
		if (mEngine != null) {
			try {
				mEngine.close();
			}catch(Exception e) {
				LOGGER.error("Failed to close previous engine instance", e);
			}
		}
		
		final Preferences preferences = ApplicationContext.get(Preferences.class);
		final SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
		final EdgeContext context = ApplicationContext.get(EdgeContext.class);

		RenderingMode renderingMode = systemArgs.getBrowserWeight();
		
		EngineOptions.Builder engineOptions =
				EngineOptions.newBuilder(renderingMode);

		engineOptions.googleApiKey("YOUR_GOOGLE_API_KEY");
		
		// On Unix the engine is told to use the basic password store.
		if (OSValidator.isUnix()) {
			engineOptions.passwordStore(PasswordStore.BASIC);
		}
		
		engineOptions.addSwitch("--allow-file-access-from-files");

		if (systemArgs.getChromeExecDir() != null) {
			engineOptions.chromiumDir(Paths.get(systemArgs.getChromeExecDir()));
		}
		
		mChromeUserDataDir = systemArgs.getChromeUserDataDir();
		if (mChromeUserDataDir != null) {
			engineOptions.userDataDir(Paths.get(mChromeUserDataDir));
		}
		
		if (systemArgs.isBrowserDebug() || preferences.isBrowserDebug()) {
			engineOptions.remoteDebuggingPort(BROWSER_DEBUG_PORT);
		}
		
		// Runs before Engine.newInstance so that singleton files, shared-memory files and chromium
		// processes left by an earlier engine are removed before the new one starts on the same
		// user data dir.
		cleanup();
		
		mEngine = Engine.newInstance(engineOptions.build());
		
		// Grants only geolocation requests and denies every other permission type.
		mEngine.permissions().set(RequestPermissionCallback.class,
                (params, tell) -> {
                    PermissionType type = params.permissionType();

                    if (type == PermissionType.GEOLOCATION) {
                    	tell.grant();
                    } else {
                    	tell.deny();
                    }
                });
		
		mEngine.on(EngineCrashed.class, event -> {
			LOGGER.error("JxBrowser user engine crash, code: " + event.exitCode());
			/* Re-init on new thread */
			new Thread(() -> {
				initialize();
				
				/* And notify main that a browser crash happen */
				context.getWorkspaceContext().notifyBrowserCrash();
			}).start();
		});
	}

	public synchronized Engine getEngine() {
		return mEngine;
	}
	
	/**
	 * Does nothing if no engine was ever created; close errors are ignored and cleanup still runs.
	 */
	public synchronized void shutdown() {
		if (mEngine != null) {
			try {
				mEngine.close();
			} catch(Exception e) {
			}
			
			cleanup();
		}
	}
	
	/**
	 * Acts only on Unix, and swallows each failure so that one file that can't be deleted doesn't
	 * stop the remaining steps.
	 */
	private void cleanup() {
		if (OSValidator.isUnix()) {
			if (mChromeUserDataDir != null) {
				try {
					Files.deleteIfExists(Paths.get(mChromeUserDataDir+"/SingletonLock"));
					Files.deleteIfExists(Paths.get(mChromeUserDataDir+"/SingletonCookie"));
					Files.deleteIfExists(Paths.get(mChromeUserDataDir+"/SingletonSocket"));
				} catch (Exception e) {
					LOGGER.error("Unable to delete SingletonLock!", e);
				}
			}
			
			/* Scan for orphan shared mem files associated with our engine. */
			try
			{
				Files.list(Paths.get("/dev/shm"))
					.filter(p -> p.toString().startsWith("/dev/shm/BC1-"))
					.forEach(p -> {try { Files.deleteIfExists(p); } catch(Exception e){;}});
				Files.list(Paths.get("/dev/shm"))
					.filter(p -> p.toString().startsWith("/dev/shm/BC2-"))
					.forEach(p -> {try { Files.deleteIfExists(p); } catch(Exception e){;}});
				// For each BC1- or BC2- entry ending in _data, it deletes both the file and the
				// same name without "_data", for example BC1-x_data and BC1-x.
				Files.list(Paths.get("/dev/shm"))
					.filter(p -> (p.toString().startsWith("/dev/shm/BC1-") || p.toString().startsWith("/dev/shm/BC2-"))
							&& p.toString().endsWith("_data"))
					.forEach(p -> {
						try { 
							Files.deleteIfExists(p);
							Files.deleteIfExists(Paths.get(p.toString().replace("_data", "")));
						} catch(Exception e){;}
					});
			}catch(Exception e) {}
			
			/* Scan for running processes and kill them */
			try {
				Runtime rt = Runtime.getRuntime();
				// Force-kills every process whose command line matches the bundled chromium
				// executable path.
				rt.exec("pkill -9 -f /opt/dalnovan/gui/iwsgui/external/chromium/chromium");
			} catch(Exception e) {
			}
		}
	}
}
