package se.welriro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.NewspaperServer;

/**
 * Hosts the app under Robolectric as Android would: the server stand-in, started services, the
 * main thread and background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static HttpServer server;

    /** Starts the newspaper server stand-in on a free loopback port and points the app at it. */
    @Before
    public void startServer() throws IOException {
        server = NewspaperServer.start(0, NewspaperServer.DATA);
        System.setProperty("newspaper.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Launches the main screen as a start from the launcher does. */
    public static NewspaperActivity launch() throws Exception {
        NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lays the window out again and gives what each shown row of a list reads. */
    public static List<String> rows(Activity activity, int listId) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        RecyclerView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(describe(list.getChildAt(i)));
        return rows;
    }

    /** Runs each started service and lets the main thread and the background tasks settle. */
    public static void settle() throws Exception {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, round = 0; quiet < 3 && round < 500; round++) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                runService(service);
                quiet = 0;
            } else if (executor.getCompletedTaskCount() < executor.getTaskCount()) {
                Thread.sleep(10);
                quiet = 0;
            } else {
                Thread.sleep(20); // lets a filter or loader thread, or a pool thread still starting, post its result
                quiet++;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
        controller.destroy();
    }

    /** The shown row of a list whose texts hold the given text. */
    public static View row(Activity activity, int listId, String text) {
        rows(activity, listId);
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (describe(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + rows(activity, listId));
    }

    /** The texts of a view and its children, and whether a picture shows among them. */
    public static String describe(View view) {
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
