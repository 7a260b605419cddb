/*
 * Runs the server-parameter fetch on the IntentService worker thread. getParametersFromServer
 * starts the service with a tag extra, and onHandleIntent fetches with the app's package name and
 * saves the result through ServerParametersHandler.
 */
package se.welriro.server.params;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

public class ServerParametersIntentService extends IntentService {

    public static final String PARAM_IN_MSG = "imsg";
    public static final String PARAM_SERVER_PARAMETERS = "serverParameters";

    public ServerParametersIntentService() {
        super("SimpleIntentService");
    }

    /**
     * Can be called from the main thread; the network work happens later in onHandleIntent.
     */
    public static void getParametersFromServer(Context context) {
        Intent intent = new Intent(context, ServerParametersIntentService.class);
        intent.putExtra(PARAM_IN_MSG, PARAM_SERVER_PARAMETERS);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Only intents tagged with PARAM_SERVER_PARAMETERS are handled; a missing extra throws
            // and is logged below.
            if (intent.getStringExtra(PARAM_IN_MSG).equals(PARAM_SERVER_PARAMETERS)) {
                ServerParametersHandler serverParametersHandler = new ServerParametersHandler();
                // Locale.ENGLISH keeps lowercasing independent of the device language. Any failure
                // of the fetch is caught and logged, and the stored interval then stays as before.
                serverParametersHandler.getParametersFromServer(getPackageName().toLowerCase(Locale.ENGLISH));
                serverParametersHandler.saveParameters(this);
            }
        } catch (Exception e) {
            Log.e(ServerParametersIntentService.class.getName(), "Server parameters not fetched", e);
        }
    }

}
