/*
 * The start: launches the app under Robolectric as the launcher icon does (the manifest's
 * MAIN/LAUNCHER activity), with the Host stand-in running everything the app starts, and for each
 * screen the app shows prints its visible texts (activity and shown dialogs) and saves a screenshot
 * (Robolectric native graphics) as target/screens/NN-Name.png. Run by main(), which runs this class
 * with JUnit under Robolectric's sandbox; the exit code is 0 when the app started.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final File SCREENS = new File(System.getProperty("screens.dir", "target/screens"));
    private int screens;
    private int toasts;

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            Throwable e = failure.getException();
            while (e.getCause() != null && !(e instanceof IllegalStateException || e instanceof ClassNotFoundException)) {
                e = e.getCause();
            }
            if (e instanceof IllegalStateException || e instanceof ClassNotFoundException) {
                System.err.println("The app did not start: " + e.getMessage());
            } else {
                System.err.println("The app did not start:");
                failure.getException().printStackTrace();
            }
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Host host = Host.install();
        host.onScreen(this::show);
        if (host.launchLauncher() == null) System.out.println("The app closed.");
    }

    /** Prints the visible texts of the top activity and its shown dialogs, and saves the screenshot. */
    void show(Activity activity) {
        List<Dialog> dialogs = Host.dialogs();
        String name = String.format("%02d-%s%s", ++screens, activity.getClass().getSimpleName(), dialogs.isEmpty() ? "" : "-dialog");
        SCREENS.mkdirs();
        File png = new File(SCREENS, name + ".png");
        System.out.println("== screen " + name + " (" + png.getPath() + ")");
        for (String t : texts(activity.getWindow().getDecorView())) System.out.println("  " + t);
        for (Dialog dialog : dialogs) {
            System.out.println("  -- dialog");
            for (String t : texts(dialog.getWindow().getDecorView())) System.out.println("  " + t);
        }
        List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("  -- toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        try {
            save(activity, dialogs, png);
        } catch (IOException e) {
            System.out.println("  (screenshot not saved: " + e + ")");
        }
    }

    /** Texts of the shown TextViews (text, or hint when empty), top to bottom, left to right. */
    static List<String> texts(View root) {
        List<Object[]> found = new ArrayList<>();
        collect(root, found);
        found.sort((a, b) -> ((Rect) a[0]).top != ((Rect) b[0]).top ? ((Rect) a[0]).top - ((Rect) b[0]).top
                : ((Rect) a[0]).left - ((Rect) b[0]).left);
        List<String> texts = new ArrayList<>();
        for (Object[] f : found) texts.add((String) f[1]);
        return texts;
    }

    private static void collect(View view, List<Object[]> out) {
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect)) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(new Object[] {rect, (tv.getText().length() > 0 ? "" : "[hint] ") + text.toString().trim().replace('\n', ' ')});
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window and, over it, each shown dialog's window (dimmed behind, centred). */
    static void save(Activity activity, List<Dialog> dialogs, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View view = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            canvas.save();
            canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
