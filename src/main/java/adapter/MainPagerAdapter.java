/*
 * Maps the five keys in TITLES to their fragments and page titles; the key list sets the page
 * count, the creation order and lookup by key. TITLE_RES must list string ids in the same order.
 * Each page is built through its own newInstance with its position, and only the file browser also
 * receives the goto and root paths given to the constructor.
 */
package adapter;

import android.app.FragmentManager;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.AppInfosFragment;
import com.dorlara.filemanager.fragment.Face2FaceFragment;
import com.dorlara.filemanager.fragment.FaceSmartorFragment;
import com.dorlara.filemanager.fragment.FileBrowserFragment;
import com.dorlara.filemanager.fragment.PlaceholderFragment;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Pages of the main screen: main page, file browser, face login, apps, face-to-face. Pages look one another
 * up by the title keys below (positionOf).
 */
public class MainPagerAdapter extends BaseFragmentPagerAdapter {
    public static final String mainTitle = "main";
    public static final String section1Title = "files";
    public static final String section2Title = "face";
    public static final String section3Title = "apps";
    public static final String section4Title = "face2face";
    /**
     * This order is the page order, so positionOf("files") is 1. A new page needs a matching entry
     * in TITLE_RES and a case in createItem.
     */
    private static final List<String> TITLES = Arrays.asList(mainTitle, section1Title, section2Title, section3Title, section4Title);
    private static final int[] TITLE_RES = {R.string.title_main_page, R.string.title_section1,
            R.string.title_section2, R.string.title_section3, R.string.title_section4};

    private MainActivity activity;
    private String rootPath;
    private String gotoPath;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm, String rootPath, String gotoPath) {
        super(fm, TITLES.size());
        this.activity = activity;
        this.rootPath = rootPath;
        this.gotoPath = gotoPath;
    }

    public int positionOf(String title) {
        // Returns -1 for an unknown key, which is not a valid page index.
        return TITLES.indexOf(title);
    }

    @Override
    protected PlaceholderFragment createItem(int position) {
        // Switching on the key keeps creation correct if TITLES is reordered; any key without a
        // case falls to the default, the face-to-face page.
        switch (TITLES.get(position)) {
            case mainTitle:
                return MainPageFragment.newInstance(position);
            case section1Title:
                return FileBrowserFragment.newInstance(position, gotoPath, rootPath);
            case section2Title:
                return FaceSmartorFragment.newInstance(position);
            case section3Title:
                return AppInfosFragment.newInstance(position);
            default:
                return Face2FaceFragment.newInstance(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // TITLE_RES is indexed by position; for example, position 2 gives R.string.title_section2.
        return activity.getString(TITLE_RES[position]);
    }
}
