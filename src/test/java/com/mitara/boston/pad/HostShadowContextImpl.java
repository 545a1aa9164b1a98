/*
 * Routes each bindService call made under Robolectric through the Host for the running application
 * before Robolectric's own binding runs.
 */
package com.mitara.boston.pad;

import android.content.Intent;
import android.content.ServiceConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of bindService that Robolectric leaves out: the bound service is created and its
 * onBind binder is what the caller's ServiceConnection receives.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostShadowContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // This runs before super.bindService so the Host has set up the bound service by the time
        // Robolectric's binding hands a binder to the connection.
        Host.of(RuntimeEnvironment.getApplication()).prepareBind(intent);
        return super.bindService(intent, connection, flags);
    }
}
