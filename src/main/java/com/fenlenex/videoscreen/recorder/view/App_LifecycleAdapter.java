/*
 * Forwards process lifecycle events to App. Only ON_START is handled, calling App.onStart, and the
 * onAny pass returns at once. When a MethodCallsLogger is supplied, its approval decides whether
 * the call happens, so onStart is not invoked twice for one event.
 */
package com.fenlenex.videoscreen.recorder.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class App_LifecycleAdapter implements GeneratedAdapter {
    final App app;

    App_LifecycleAdapter(App app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner,
                            Lifecycle.Event event,
                            boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                app.onStart();
            }
        }
    }
}
