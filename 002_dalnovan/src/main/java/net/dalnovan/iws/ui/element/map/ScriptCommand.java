/*
 * Immutable pair of a JavaScript string and an optional callback, built only through the two
 * factory methods. ofScript leaves the callback null, so whoever runs a command must check for
 * null before calling onReturn.
 */
package net.dalnovan.iws.ui.element.map;

final class ScriptCommand
{
    private final String script;
    private final ScriptCallback callback;

    /**
     * Private, so commands are created only through ofScript or ofScriptWithCallback.
     */
    private ScriptCommand(String script, ScriptCallback callback)
    {
        this.script = script;
        this.callback = callback;
    }

    public static ScriptCommand ofScript(String script)
    {
        return new ScriptCommand(script, null);
    }

    public static ScriptCommand ofScriptWithCallback(String script, ScriptCallback callback)
    {
        return new ScriptCommand(script, callback);
    }

    public final String getScript()
    {
        return script;
    }

    public final ScriptCallback getCallback()
    {
        return callback;
    }
}
