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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("start.locale", args.length > 0 ? args[0] : "en-US");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Locale.setDefault(Locale.forLanguageTag(System.getProperty("start.locale", "en-US")));
        AppHost.startServer();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        AppHost.settle();

        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        System.out.println("Title: " + bar.getTitle() + (bar.getSubtitle() == null ? "" : " / " + bar.getSubtitle()));
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (shown)" : ""));

        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        ViewPager pager = activity.findViewById(R.id.pager);
        RecyclerView list = pager.getCurrentItem() == 0 ? activity.findViewById(R.id.my_recycler_view) : activity.findViewById(R.id.rv_newspaper);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("Row: " + describe(list.getChildAt(i)));

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + ": "
                    + shadowOf((AlertDialog) dialog).getMessage() : describe(dialog.getWindow().getDecorView())));
        }
        for (Toast toast : shadowOf(app).getShownToasts())
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        AppHost.stopServer();
    }

    /** The texts of a view and its children, and whether a picture shows among them. */
    private static String describe(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getWidth() > 0)
            sb.append("[flag]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = describe(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
            }
        }
        return sb.toString();
    }
}
