/*
 * Creates, hands out and closes two Chromium engines: a login engine and a per-user browser
 * engine. Both are built by the same option builder, each with its own user data directory. Both
 * engines grant geolocation permission requests and deny every other type. The browser engine
 * rebuilds itself when it crashes and then tells the application context. All public methods
 * synchronize on the service, so creating, closing and getting an engine never interleave, and the
 * getters return null before creation or after closing.
 */
package net.dalnovan.iws.jxbrowser;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.PasswordStore;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;

import java.io.File;
import java.nio.file.Paths;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.preferences.PreferenceStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JxBrowserEngineService
{
    private final static Logger logger = LogManager.getLogger(JxBrowserEngineService.class);
    
    /**
     * Engine for the signed-in user; replaced on each createBrowserEngine call, including the
     * rebuild after a crash.
     */
    private Engine browserEngine;
    /**
     * Engine for the login flow; null until createLoginEngine runs and again after
     * closeLoginEngine.
     */
    private Engine loginEngine;
    
    //--------------------------------------------------------------------------
    
    public final synchronized void createLoginEngine()
    {
        // false selects the shared EdgeLogin data directory instead of a per-user one.
        EngineOptions options = buildEngineOptions(false);
        this.loginEngine = Engine.newInstance(options);
        this.loginEngine.permissions().set(RequestPermissionCallback.class,
        ((RequestPermissionCallback.Params params, RequestPermissionCallback.Action action) ->
        {
            // only geolocation requests are granted
            PermissionType permissionType = params.permissionType();
            
            if(permissionType == PermissionType.GEOLOCATION)
            {
                action.grant();
                return;
            }
            
            action.deny();
        }));
    }
    
    //--------------------------------------------------------------------------
    
    public final synchronized void createBrowserEngine(ApplicationContext appContext)
    {
        // A failure to close the old engine is only logged, so a crashed engine can still be
        // replaced by a fresh one.
        if(this.browserEngine != null)
        {
            try
            {
                this.browserEngine.close();
            }
            catch(Exception ex)
            {
                logger.error("Failed to close previous browser instance");
            }
        }

        EngineOptions options = buildEngineOptions(true);
        this.browserEngine = Engine.newInstance(options);

        // join blocks until the default profile's HTTP cache is cleared, so the engine is returned
        // with an empty cache even though the per-user data directory is reused; the temporary
        // browser is closed right after.
        Browser browser = this.browserEngine.newBrowser();
        this.browserEngine.profiles().defaultProfile().httpCache().clear().join();
        browser.close();
        
        this.browserEngine.permissions().set(RequestPermissionCallback.class,
        ((RequestPermissionCallback.Params params, RequestPermissionCallback.Action action) ->
        {
            // only geolocation requests are granted
            PermissionType permissionType = params.permissionType();
            
            if(permissionType == PermissionType.GEOLOCATION)
            {
                action.grant();
                return;
            }
            
            action.deny();
        }));
        
        // On a crash the rebuild runs on a new thread instead of inside the listener. That thread
        // waits for the service lock and replaces this engine through createBrowserEngine, which
        // registers a fresh crash listener. It then posts a meeting update through the context
        // captured here.
        this.browserEngine.on(EngineCrashed.class, (EngineCrashed event) ->
        {
            logger.error("JxBrowser user engine crash, code: " + event.exitCode());
            new Thread(() ->
            {
                createBrowserEngine(appContext);
                appContext.postMeetingUpdate();
            }).start();
        });
    }
    
    //--------------------------------------------------------------------------
    
    public final synchronized void closeBrowserEngine()
    {
        // Closing twice is harmless: with no engine nothing is closed and the field is still reset
        // to null.
        if(this.browserEngine != null)
        {
            this.browserEngine.close();
        }
        
        this.browserEngine = null;
    }
    
    //--------------------------------------------------------------------------
    
    public final synchronized void closeLoginEngine()
    {
        if(this.loginEngine != null)
        {
            this.loginEngine.close();
        }
        
        this.loginEngine = null;
    }

    //--------------------------------------------------------------------------
    
    public final synchronized Engine getBrowserEngine()
    {
        return this.browserEngine;
    }

    //--------------------------------------------------------------------------
    
    public final synchronized Engine getLoginEngine()
    {
        return this.loginEngine;
    }
    
    //--------------------------------------------------------------------------
    
    private static EngineOptions buildEngineOptions(boolean forBrowserEngine)
    {
        // Reads configuration from the ApplicationContext singleton, so the context, its settings
        // and its config must exist before any engine is built; the browser engine also needs a
        // client session for the user UUID.
        ApplicationContext appContext = ApplicationContext.getInstance();
        PreferenceStore settings = appContext.getSettings();
        AppConfig appConfig = appContext.getConfig();
        
        EngineOptions.Builder builder = EngineOptions.newBuilder(appConfig.getRenderingMode());

        // Unix systems get the BASIC password store instead of the platform default.
        if(OSValidator.isUnix() == true)
        {
            builder.passwordStore(PasswordStore.BASIC);
        }
        
        builder.addSwitch("--allow-file-access-from-files");
        
        if(appConfig.getChromiumDir() != null)
        {
            builder.chromiumDir(Paths.get(appConfig.getChromiumDir()));
        }
        
        // Remote debugging on port 9222 is turned on when verbose logging is configured or the
        // preference store reports ready, and only the matching localhost origin is allowed.
        if(appConfig.isVerboseLogging() || settings.isReady())
        {
            builder.addSwitch("--remote-allow-origins=http://localhost:9222");
            builder.remoteDebuggingPort(9222);
        }

        String userDataDir = null;
        
        if(forBrowserEngine == true)
        {
            // Each user gets Users/user<hash> under the data directory, from the UUID's hashCode:
            // a hash of 42 gives <dataDir>/Users/user42, and a hash of -7 gives user-7.
            userDataDir = appConfig.getDataDir() + File.separator + "Users" + File.separator + "user" + appContext.getClientSession().getUserUuid().hashCode();
        }
        else
        {
            userDataDir = appConfig.getDataDir() + File.separator + "EdgeLogin";
        }
        
        builder.userDataDir(Paths.get(userDataDir));

        return builder.build();
    }

}
