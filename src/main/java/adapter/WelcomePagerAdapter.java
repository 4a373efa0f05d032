/*
 * Supplies the three welcome fragments to the shared base pager adapter, each built once through
 * its own newInstance with its position.
 */
package adapter;

import android.app.FragmentManager;

import com.dorlara.filemanager.WelcomeActivity;
import com.dorlara.filemanager.fragment.PlaceholderFragment;
import com.dorlara.filemanager.fragment.welcome.WelFragment1;
import com.dorlara.filemanager.fragment.welcome.WelFragment2;
import com.dorlara.filemanager.fragment.welcome.WelFragment3;

/**
 * The three welcome pages shown on the first start; the last one holds the "start now" button.
 */
public class WelcomePagerAdapter extends BaseFragmentPagerAdapter {

    public WelcomePagerAdapter(WelcomeActivity activity, FragmentManager fm) {
        // The count of 3 must match the cases in createItem.
        super(fm, 3);
    }

    @Override
    protected PlaceholderFragment createItem(int position) {
        // Any position past 1 falls to the default and gets the third page.
        switch (position) {
            case 0:
                return WelFragment1.newInstance(position);
            case 1:
                return WelFragment2.newInstance(position);
            default:
                return WelFragment3.newInstance(position);
        }
    }
}
