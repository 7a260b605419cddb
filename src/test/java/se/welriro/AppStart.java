/*
 * Starts the app's launcher activity under Robolectric and prints a text account of the main
 * screen, then saves a picture of it. main runs the single test through JUnitCore and passes the
 * locale argument through a system property, because JUnit calls the test with no arguments. start
 * finds the launch intent in the package manager, builds that activity and sets it up. It then
 * prints the title, the tabs, the rows of the visible page, any dialog still showing and the
 * latest toast, and finally draws the window's decor view into a PNG file.
 */
package se.welriro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Starts the app under Robolectric, its host here, as Android does on a launch, and prints and
 * draws what the main screen shows. Not a test: run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    public static void main(String[] args) {
        // This property is the only path from main to the test method; without an argument it
        // falls back to en-US.
        System.setProperty("start.locale", args.length > 0 ? args[0] : "en-US");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit status is 0 only when the run passed, so a calling script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // This is set before the activity is built, so everything the activity creates sees the
        // chosen locale.
        Locale.setDefault(Locale.forLanguageTag(System.getProperty("start.locale", "en-US")));

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent rather than being named here, so this
        // code follows whichever activity the manifest declares. setup() drives the activity
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        settle();

        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        System.out.println("Title: " + bar.getTitle() + (bar.getSubtitle() == null ? "" : " / " + bar.getSubtitle()));
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (shown)" : ""));

        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 0 of the pager shows my_recycler_view; any other page is read from rv_newspaper.
        for (String row : rows(activity, pager.getCurrentItem() == 0 ? R.id.my_recycler_view : R.id.rv_newspaper))
            System.out.println("Row: " + row);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so only a dialog that is still
        // showing is printed.
        if (dialog != null && dialog.isShowing()) {
            // An AlertDialog prints its title and message; any other kind of dialog is described
            // from its decor view.
            System.out.println("Dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + ": "
                    + shadowOf((AlertDialog) dialog).getMessage() : describe(dialog.getWindow().getDecorView())));
        }
        if (ShadowToast.shownToastCount() > 0)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height, and the NATIVE graphics
        // mode above makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; the absolute path is printed
        // so the file can be found.
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
