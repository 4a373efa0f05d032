/*
 * Switches a grid of installed apps between a user list and a system list when a subtitle item is
 * picked. The picked label is matched against the userApps and sysApps strings, the fragment's
 * flag is set, and the grid plays a hide animation; only when that ends is the adapter swapped and
 * a show animation started. Choosing system apps also reloads their data on a new thread and shows
 * the fragment's loading bar.
 */
package listeners;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.AppInfosFragment;
import com.dorlara.filemanager.view.AppSubTitleView;

public class AppTypeSwitchListener implements AppSubTitleView.AppSubTitleViewCallback{

    private String TAG = "ShowSysAppsClickListener";
    private GridView appGridView;
    private Context context;
    private AppInfosFragment fragment;

    public AppTypeSwitchListener(AppInfosFragment fragment) {
        this.fragment = fragment;
        // The grid and context are read once here, so the fragment must already have its grid and
        // be attached to an activity when this listener is built.
        this.appGridView = fragment.getLocalAppGV();
        this.context = fragment.getActivity();
    }

    @Override
    public void onSubTitleSelected(int position, String[] items) {
        // The hide animation runs first; the adapter swap and the show animation start when the
        // hide ends.
        if ( context.getString( R.string.userApps ).equals( items[position] ) ) {
            // The flag is set before any animation, so the fragment reflects the new choice at
            // once, while the grid keeps the old adapter until the hide ends.
            fragment.setLocalUserApp( true );
            final Animation localAppShow = AnimationUtils.loadAnimation( context, R.anim.local_apps_show);
            Animation localAppHide = AnimationUtils.loadAnimation( context, R.anim.local_apps_hide );
            localAppHide.setAnimationListener( new Animation.AnimationListener(  ) {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden with GONE before the adapter swap, so the new rows stay unseen until
                    // the show animation's start makes the grid visible again.
                    appGridView.setVisibility( View.GONE  );
                    appGridView.setAdapter( fragment.getUserAppsAdapter() );
                    appGridView.startAnimation( localAppShow );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } );
            appGridView.startAnimation( localAppHide );

            // Setting this listener after the hide has started is still in time, because the show
            // animation is only started from the hide's end callback.
            localAppShow.setAnimationListener( new Animation.AnimationListener(  ) {
                @Override
                public void onAnimationStart(Animation animation) {
                    appGridView.setVisibility( View.VISIBLE );
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation leaves the grid in its plain drawn state.
                    appGridView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } );
        } else if ( context.getString( R.string.sysApps ).equals( items[position] ) ) {
            fragment.setLocalUserApp( false );
            final Animation localAppShow = AnimationUtils.loadAnimation( context, R.anim.local_apps_show);
            Animation localAppHide = AnimationUtils.loadAnimation( context, R.anim.local_apps_hide );
            localAppHide.setAnimationListener( new Animation.AnimationListener(  ) {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appGridView.clearAnimation();
                    appGridView.setVisibility( View.GONE );
                    appGridView.setAdapter(fragment.getSysAppsAdapter());
                    appGridView.startAnimation( localAppShow );
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } );
            appGridView.startAnimation( localAppHide );

            localAppShow.setAnimationListener( new Animation.AnimationListener(  ) {
                @Override
                public void onAnimationStart(Animation animation) {
                    appGridView.setVisibility( View.VISIBLE  );
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    appGridView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            } );
            // The system-app data is loaded off the UI thread; the loading bar is made visible
            // right after the thread starts, and nothing here hides it again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fragment.loadSysAppsData( false );
                }
            }).start();
            fragment.getAppDataLoadingPb().setVisibility( View.VISIBLE );
        } else {
            // A label matching neither string is only logged, and the grid is left as it was.
            Log.e( TAG, "sub title id err." );
        }
    }
}
