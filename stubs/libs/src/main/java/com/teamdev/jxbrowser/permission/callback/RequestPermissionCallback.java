// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.permission.callback;

import com.teamdev.jxbrowser.permission.PermissionType;

import java.util.function.Consumer;

/** Decides whether a page gets a permission it asks for. */
@FunctionalInterface
public interface RequestPermissionCallback {

    void on(Params params, Action action);

    final class Params {

        private final PermissionType mPermissionType;

        public Params(PermissionType permissionType) {
            mPermissionType = permissionType;
        }

        public PermissionType permissionType() {
            return mPermissionType;
        }
    }

    /** Takes the decision, once. */
    final class Action {

        private final Consumer<Boolean> mDecision;

        public Action(Consumer<Boolean> decision) {
            mDecision = decision;
        }

        public void grant() {
            mDecision.accept(true);
        }

        public void deny() {
            mDecision.accept(false);
        }
    }
}
