/*
 * Stand-in for the device's activity manager (part of the host stand-in, see Host): every activity
 * start goes on being recorded by Robolectric and, while a Host is installed, is also handed to it
 * with its caller, so that it creates the activity and brings results back to the caller.
 */
package host;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class HostInstrumentationShadow extends ShadowInstrumentation {

    @Implementation
    @Override
    protected ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        ActivityResult result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        Host host = Host.current();
        if (host != null) {
            host.started(target != null ? target : who instanceof Activity ? (Activity) who : null, null, intent, requestCode);
        }
        return result;
    }

    @Implementation
    @Override
    protected ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            String target, Intent intent, int requestCode, Bundle options) {
        ActivityResult result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        Host host = Host.current();
        if (host != null) {
            host.started(who instanceof Activity ? (Activity) who : null, target, intent, requestCode);
        }
        return result;
    }
}
