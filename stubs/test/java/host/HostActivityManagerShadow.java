/*
 * Stand-in for the device's ActivityManager.getRunningServices (part of the host stand-in): like a
 * device it hands out a fresh ArrayList, here of the services that ShadowActivityManager.setServices
 * was given (the Host keeps that list to the services it runs).
 */
package host;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class HostActivityManagerShadow extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<RunningServiceInfo> getRunningServices(int maxNum) {
        List<RunningServiceInfo> all = super.getRunningServices(maxNum);
        return new ArrayList<>(all.subList(0, Math.min(maxNum, all.size())));
    }
}
