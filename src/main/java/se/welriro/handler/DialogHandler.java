/*
 * Shows a dialog whose text field is prefilled with the suggested bookmark name. OK inserts a
 * bookmark row for the given newspaper and URL through the content provider, then shows a toast.
 * When the host is an AlertDialogActivity, OK, Cancel and a cancel by back press all finish it, so
 * that activity closes together with the dialog.
 */
package se.welriro.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import se.welriro.R;
import se.welriro.customtabs.AlertDialogActivity;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;

public class DialogHandler {
    public static void addBookmarkDialog(final Activity activity, final String name, final String url, final Newspaper newspaperObject)
    {
        final View textEntryView = View.inflate(activity, R.layout.alert_dialog_edittext, null);

        final EditText edittext = textEntryView.findViewById(R.id.bookmark_name);
        edittext.setText(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.title_activity_bookmark_dialog))
                .setView(textEntryView)
                .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Looked up again from the inflated view, so the saved name is whatever
                        // the user typed rather than the initial value.
                        final EditText edittext = textEntryView.findViewById(R.id.bookmark_name);

                        String outUrl = url;

                        /* Remove translate url prefix */
                        if (outUrl.startsWith("https://googleweblight.com/?lite_url=")) {
                            // 37 is the length of the prefix tested above, so only the wrapped URL
                            // after it is kept.
                            outUrl = outUrl.substring(37);
                        }

                        ContentValues values = new ContentValues();
                        values.put("bookmark_name", edittext.getText().toString());
                        values.put("name", newspaperObject.getName());
                        values.put("mobilizer", newspaperObject.getMobilizer());
                        values.put("url", outUrl);

                        activity.getContentResolver().insert(MyContentProvider.CONTENT_URI_BOOKMARKS, values);


                        // The toast repeats the edited name followed by a localized suffix.
                        Toast.makeText(activity, edittext.getText().toString() + " " + activity.getString(R.string.toastText), Toast.LENGTH_SHORT).show();

                        if (activity instanceof AlertDialogActivity) activity.finish();
                    }
                })
                .setNegativeButton(activity.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (activity instanceof AlertDialogActivity) activity.finish();
                            }
                        });
        // Cancel covers back presses and other dismissals that bypass the negative button, so the
        // host activity is finished here too.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity instanceof AlertDialogActivity) activity.finish();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }
}
