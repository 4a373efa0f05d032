/*
 * Ties the main ViewPager to the activity: scroll offsets move the circle status indicator as the
 * page slides, and a newly selected page is told it was selected before the activity changes its
 * title to match the position.
 */
package listeners;

import android.support.v4.view.ViewPager;

import com.dorlara.filemanager.MainActivity;

public class MainPagerChangeListener implements ViewPager.OnPageChangeListener {

    private MainActivity activity;

    public MainPagerChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.getCircleStatusView().moveTarget(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        activity.getmSectionsPagerAdapter().getItem(position).onPageSelected();
        activity.changeTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
