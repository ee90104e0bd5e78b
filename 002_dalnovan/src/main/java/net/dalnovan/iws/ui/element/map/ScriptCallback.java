/*
 * Receives a script's JsObject result; requestMapInfo reads its version property.
 */
package net.dalnovan.iws.ui.element.map;

import com.teamdev.jxbrowser.js.JsObject;

public interface ScriptCallback
{
    void onReturn(JsObject value);
}
