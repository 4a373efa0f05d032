/*
 * Stand-in for the device's service manager (part of the host stand-in, see Host): while a Host is
 * installed, startService/stopService/bindService/unbindService of every context go to it, which
 * creates, starts, binds and stops the app's services as a device does. Without a Host it behaves
 * as Robolectric's own ShadowContextImpl.
 */
package host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName recorded = super.startService(service);
        Host host = Host.current();
        return host == null ? recorded : host.startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        boolean recorded = super.stopService(service);
        Host host = Host.current();
        return host == null ? recorded : host.stopService(service);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Host host = Host.current();
        return host == null ? super.bindService(service, conn, flags) : host.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        Host host = Host.current();
        if (host == null || !host.unbindService(conn)) {
            super.unbindService(conn);
        }
    }
}
