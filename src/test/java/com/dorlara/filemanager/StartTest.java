/*
 * Walks the launch path through the Host helper: the privacy dialog, the welcome pager, the main
 * screen, and a second launch after every activity has finished. privacyDialog checks that the
 * launcher opened the welcome activity with exactly one dialog, titled with the privacy policy
 * string, before a test presses one of its buttons. Each step is followed by host.settle, so
 * posted work has run before the next check.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dorlara.filemanager.bean.MainPageItemType;

import java.util.HashSet;
import java.util.Set;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start as the user sees it: privacy dialog, welcome pages, the main screen, later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test method, so each test installs its own host.
     */
    private final Host host = Host.install();

    private AlertDialog privacyDialog(Activity welcome) {
        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals(1, Host.dialogs().size());
        AlertDialog dialog = (AlertDialog) Host.dialogs().get(0);
        assertEquals(welcome.getString(R.string.settings_privacy_policy),
                shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void refusingThePolicyClosesTheApp() {
        privacyDialog(host.launchLauncher()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        // After the policy is refused, no activity is left on top.
        assertNull(host.top());
    }

    @Test
    public void firstStartWelcomesThenOpensTheMainScreenAndLaterStartsGoStraightThere() {
        Activity welcome = host.launchLauncher();
        privacyDialog(welcome).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        ViewPager pages = welcome.findViewById(R.id.welcomeVP);
        assertEquals(3, pages.getAdapter().getCount());
        // The start button is used from the last of the three welcome pages.
        pages.setCurrentItem(2);
        host.settle();
        welcome.findViewById(R.id.startNowBtn).performClick();
        host.settle();

        Activity main = host.top();
        assertTrue(main instanceof MainActivity);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] titles = {"title_main_page", "title_section1", "title_section2", "title_section3", "title_section4"};
        for (int i = 0; i < titles.length; i++) {
            // Each title is looked up by its resource name, and the pager's five titles are
            // compared in that order.
            int id = main.getResources().getIdentifier(titles[i], "string", main.getPackageName());
            assertEquals(main.getString(id), pager.getAdapter().getPageTitle(i).toString());
        }
        RecyclerView mainPage = main.findViewById(R.id.pageRV);
        Set<Integer> rows = new HashSet<>();
        // Polls up to 50 times, 100 ms apart (about five seconds), collecting every row's view
        // type until a disk row shows up. View types are compared with enum ordinals.
        for (int tries = 0; tries < 50 && !rows.contains(MainPageItemType.ITEM_DISK.ordinal()); tries++) {
            host.waitFor(100); // the rows load on a worker thread
            for (int i = 0; i < mainPage.getAdapter().getItemCount(); i++) rows.add(mainPage.getAdapter().getItemViewType(i));
        }
        for (MainPageItemType type : new MainPageItemType[]{MainPageItemType.ITEM_DISK,
                MainPageItemType.ITEM_SHORT_CUT, MainPageItemType.ITEM_FUN_GRID, MainPageItemType.ITEM_TITLE}) {
            assertTrue(type + " row", rows.contains(type.ordinal()));
        }

        // Once every activity is finished nothing is on top, and the next launcher start goes
        // straight to MainActivity with no privacy dialog or welcome pages.
        for (Activity activity : host.activities()) activity.finish();
        host.settle();
        assertNull(host.top());
        assertTrue(host.launchLauncher() instanceof MainActivity);
    }
}
