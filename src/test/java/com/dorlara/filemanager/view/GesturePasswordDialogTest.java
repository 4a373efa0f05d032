/*
 * Tests GesturePasswordDialog on a bare activity, in create mode or in verify mode against a saved
 * pattern string. The callback collects each entered password and counts cancels, and the test
 * reads both. draw turns cell numbers into touch points on the pattern view, then idles the main
 * looper for four seconds so the dialog's delayed clearing runs before the next drawing. The tests
 * cover setting a pattern with two matching drawings, rejecting a short pattern and a confirmation
 * that doesn't match, and verifying, where four wrong attempts cancel once and close the dialog.
 */
package com.dorlara.filemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.lockView.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Gesture password: drawn twice to set it, short or different patterns rejected, checked later.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordDialogTest {
    private Activity activity;
    /**
     * Filled by the callback; JUnit makes a new test instance per test, so each test starts empty.
     */
    private final List<String> entered = new ArrayList<>();
    private int cancels;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets the mode and callback, then the saved pattern, then shows the dialog; idling the main
     * looper lets the show finish before the latest dialog is fetched.
     */
    private AlertDialog show(boolean creating, String saved) throws Exception {
        GesturePasswordDialog dialog = new GesturePasswordDialog(activity);
        dialog.setup(creating, new GesturePasswordDialog.GesturePasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                entered.add(password);
            }

            @Override
            public void onCancel() {
                cancels++;
            }
        });
        dialog.setSavedPassword(saved);
        dialog.showWithTitle("pwd", R.drawable.ic_launcher);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Draws through the given cells (1..9, row by row) and lets the clearing delay pass. */
    private static void draw(AlertDialog d, int... cells) {
        LockPatternView v = d.findViewById(R.id.lock_pattern_view);
        // Gives the view a 300 by 300 size if it has none, so the touch coordinates fall inside
        // it.
        if (v.getWidth() == 0) {
            v.layout(0, 0, 300, 300);
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell centres on a 3 by 3 grid; for example, cell 6 gives column 5 % 3 = 2, so x =
            // 300 * 2.5 / 3 = 250, and row 5 / 3 = 1, so y = 300 * 1.5 / 3 = 150.
            float x = v.getWidth() * ((cells[i] - 1) % 3 + 0.5f) / 3;
            float y = v.getHeight() * ((cells[i] - 1) / 3 + 0.5f) / 3;
            // The first point presses down, the rest move, and an up event at the last point ends
            // the drawing.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Four seconds of looper time run the delayed clearing of the drawn pattern before the
        // next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static String info(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.infoTV)).getText().toString();
    }

    @Test
    public void drawnTwiceSetsPassword_skippedMiddleCellIsAdded() throws Exception {
        AlertDialog d = show(true, null);
        draw(d, 1, 3, 6, 9);   // 1 -> 3 passes over 2
        // This second drawing confirms the first one only if cell 2 was added to it, so a single
        // entry "12369" is reported and the dialog closes.
        draw(d, 1, 2, 3, 6, 9);
        assertEquals(1, entered.size());
        assertEquals("12369", entered.get(0));
        assertFalse(d.isShowing());
    }

    @Test
    public void tooShortAndDifferentPatternsAreRejected() throws Exception {
        AlertDialog d = show(true, null);
        // Three cells are fewer than the dialog accepts, so it shows the too-short message.
        draw(d, 1, 2, 5);
        assertEquals(activity.getString(R.string.lock_pwd_too_short), info(d));
        draw(d, 1, 2, 5, 8);
        // The four-cell first drawing is kept, but this different second one gives the no-match
        // message; nothing is entered and the dialog stays open.
        draw(d, 1, 4, 7, 8);
        assertEquals(activity.getString(R.string.lock_pwd_confirm_no_match), info(d));
        assertTrue(entered.isEmpty());
        assertTrue(d.isShowing());
    }

    @Test
    public void verifyAcceptsSavedPatternAndCancelsAfterFourFailures() throws Exception {
        AlertDialog d = show(false, "1258");
        // A correct drawing reports the saved string through the callback.
        draw(d, 1, 2, 5, 8);
        assertEquals("1258", entered.get(0));

        // A new dialog; entered still holds the one entry from above.
        d = show(false, "1258");
        for (int i = 0; i < 4; i++) {
            // Four wrong drawings end in exactly one cancel, add no password, and close the
            // dialog.
            draw(d, 3, 6, 9, 8);
        }
        assertEquals(1, entered.size());
        assertEquals(1, cancels);
        assertFalse(d.isShowing());
    }
}
