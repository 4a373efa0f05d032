/*
 * Keeps one PlaceholderFragment per page in a fixed-size array and runs all paging through one
 * pending FragmentTransaction. instantiateItem and destroyItem open the transaction when it is
 * first needed and queue add, attach or detach on it. finishUpdate then commits it at once and
 * clears it. A fragment that the FragmentManager already holds under a page's tag replaces the
 * cached one, so a page is not created again after the manager restores it. setPrimaryItem moves
 * menu visibility and the user-visible hint to the page being shown.
 */
package adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorlara.filemanager.fragment.PlaceholderFragment;

/**
 * ViewPager adapter for framework fragments (android.app.Fragment): each page is created once by
 * createItem, kept, and added under the tag "android:switcher:&lt;pager id&gt;:&lt;position&gt;";
 * getItem returns that live page. Only the page shown has its menu and user-visible hint on.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem until finishUpdate commits it;
     * null when nothing is queued.
     */
    private FragmentTransaction curTransaction;
    private Fragment primaryItem;
    /**
     * Its length, fixed at construction, is the page count; an index outside 0..count-1 makes
     * getItem throw ArrayIndexOutOfBoundsException.
     */
    private final PlaceholderFragment[] pages;

    public BaseFragmentPagerAdapter(FragmentManager fm, int count) {
        fragmentManager = fm;
        pages = new PlaceholderFragment[count];
    }

    protected abstract PlaceholderFragment createItem(int position);

    public PlaceholderFragment getItem(int position) {
        if (pages[position] == null) {
            pages[position] = createItem(position);
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // The FragmentManager keeps fragments across activity recreation, so the one under this
        // tag is adopted instead of adding a second copy; the cast assumes every tagged page is a
        // PlaceholderFragment.
        Fragment restored = fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
        if (restored != null) {
            pages[position] = (PlaceholderFragment) restored;
        }
        Fragment fragment = getItem(position);
        // A fragment that is still added, or was detached by destroyItem, only needs attach; add
        // is used only for a fragment the manager has not seen under this tag.
        if (fragment.isAdded() || fragment.isDetached()) {
            curTransaction.attach(fragment);
        } else {
            curTransaction.add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + position);
        }
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove: the fragment stays in the manager and in pages, so
        // instantiateItem can reattach it with its state.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Runs the queued operations synchronously without throwing if the activity state is
            // already saved; resetting the field makes the next update open a fresh transaction.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page objects are fragments, so a child view belongs to the page whose fragment owns it.
        return ((Fragment) object).getView() == view;
    }
}
