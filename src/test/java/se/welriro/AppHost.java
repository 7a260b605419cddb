package se.welriro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.NewspaperServer;

/** Hosts the app under Robolectric as Android would: the server stand-in, started services, the main thread. */
public final class AppHost {
    private static HttpServer server;

    /** Starts the newspaper server stand-in on a free loopback port and points the app at it. */
    public static void startServer() throws IOException {
        server = NewspaperServer.start(0, NewspaperServer.DATA);
        System.setProperty("newspaper.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static void stopServer() {
        server.stop(0);
    }

    /** Runs each started service and lets the main thread and the background tasks settle. */
    public static void settle() throws Exception {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, round = 0; quiet < 3 && round < 500; round++) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                runService(service);
                quiet = 0;
            } else if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                Thread.sleep(10);
                quiet = 0;
            } else {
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
}
