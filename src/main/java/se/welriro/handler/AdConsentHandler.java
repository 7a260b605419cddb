/*
 * Decides whether ads may be shown by reading IAB TCF consent strings from the default shared
 * preferences. When consent falls short, it shows a full-screen dialog that cannot be cancelled,
 * with three buttons: keep the lite version, open a market page for the full version, or reopen
 * the privacy options form. setupConsentInfo asks the User Messaging Platform for a consent
 * update, shows its form when required, and records canRequestAds and the consent status through
 * PreferenceHandler. Both entry points return early for the paid version. The dialog is held in a
 * field, so a call made while it is showing returns false, and its buttons stay disabled until a
 * countdown ends.
 */
package se.welriro.handler;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import se.welriro.NewspaperActivity;
import se.welriro.NewspaperApplication;
import se.welriro.R;

public class AdConsentHandler {

    /**
     * Assigned by setupConsentInfo before the request is sent, and read again inside that
     * request's asynchronous callbacks and by the write that follows it.
     */
    private ConsentInformation consentInformation;
    /**
     * Kept between calls so a dialog still on screen blocks a second one; each call that gets past
     * the checks replaces it with a new dialog.
     */
    private Dialog  mConsentDialog;


    // Checks if custom consent form should be shown
    public boolean showCustomConsentDialogIfRequired(Activity activity, int countdown) {
        // Returns false without touching the current dialog while it is visible; a dismissed
        // dialog falls through and is replaced below.
        if (mConsentDialog != null ) {
            if (mConsentDialog.isShowing()) {
                // dialog already showing
                return false;
            }
        }

        if (((NewspaperApplication) (activity.getApplication())).isPaidVersion() ) {
            // for paid version we don't want consent
            return false;
        }

        // canShowAds true means the stored consent already allows ads, so no dialog is needed and
        // false is returned.
        if (canShowAds(activity))
            return false;

        mConsentDialog = new Dialog(activity, R.style.FullscreenDialog);
        Window mainWindow = mConsentDialog.getWindow();
        // Without a window the dialog cannot be styled or shown, so the method reports that
        // nothing was shown.
        if (mainWindow == null)
            return false;

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        mConsentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
        mainWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mConsentDialog.setContentView(R.layout.ad_consent_dialog);
        // Back presses and outside taps cannot close it, so the user has to choose one of the
        // buttons.
        mConsentDialog.setCancelable(false);
        Button useLiteVersionButton = mConsentDialog.findViewById(R.id.LiteVersionButtonInDialog);
        useLiteVersionButton.setOnClickListener(view -> {
            // Use lite version pressed
            mConsentDialog.dismiss();

        });

        Button buyVersionButton = mConsentDialog.findViewById(R.id.BuyVersionButtonInDialog);
        // Unlike the other two buttons, this one leaves the dialog open, so the user comes back to
        // it after the market page.
        buyVersionButton.setOnClickListener(view -> {
            // Buy version pressed
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse( activity.getString(R.string.ggl_market_address) + activity.getString(R.string.full_version_id)));
            // Limits the view intent to the com.android.vending package instead of letting the
            // system offer a chooser.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        });

        Button consentButton = mConsentDialog.findViewById(R.id.consentButton);
        consentButton.setOnClickListener(view -> {
            // Change consent pressed
            UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
                if (formError != null) {
                    // Consent gathering failed.
                    Log.w(NewspaperActivity.class.getName(), String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }
            });

            mConsentDialog.dismiss();
        });

        /* Disable buttons until the countdown has finished */
        useLiteVersionButton.setEnabled(false);
        consentButton.setEnabled(false);
        buyVersionButton.setEnabled(false);

        // The timer starts when the dialog appears and ticks every 100 ms. Each label shows whole
        // seconds left plus one: 2950 ms gives 2 + 1 = 3, and anything under 1000 ms shows 1, so
        // no label reads 0 before onFinish.
        mConsentDialog.setOnShowListener(dialogInterface -> new CountDownTimer(countdown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                useLiteVersionButton.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.uses_lite_version), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                consentButton.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.change_consent), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                buyVersionButton.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.buy_full_version), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
            }

            @Override
            public void onFinish() {
                // Relabels and re-enables the buttons only if the dialog is still up; a dismissed
                // dialog is left untouched.
                if (mConsentDialog.isShowing()) {
                    useLiteVersionButton.setText(activity.getString(R.string.uses_lite_version));
                    useLiteVersionButton.setEnabled(true);
                    consentButton.setText(activity.getString(R.string.change_consent));
                    consentButton.setEnabled(true);
                    buyVersionButton.setText(activity.getString(R.string.buy_full_version));
                    buyVersionButton.setEnabled(true);
                }
            }
        }.start());
        mConsentDialog.show();
        // True only on this path, where a new dialog was actually shown.
        return true;
    }

    public void setupConsentInfo(Activity activity) {
        if (((NewspaperApplication) (activity.getApplication())).isPaidVersion() ) {
            // for paid version we don't need consent
            return;
        }

        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        // Assigned before the request so the callbacks below and the final write all read the same
        // instance.
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // The update runs asynchronously. On success, the form is loaded and shown only if the SDK
        // says it is required; once it closes or fails, the ad permission and consent status are
        // saved. On a request error only a warning is logged, and the values written in the
        // callbacks are not stored.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                    if (loadAndShowError != null) {
                        // Consent gathering failed.
                        Log.w(NewspaperActivity.class.getName(), String.format("%s: %s",
                                loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                    }

                    // Runs even after a form error, so the stored values reflect the SDK's answer
                    // whenever the form flow ends.
                    PreferenceHandler.setCanRequestAds(null, activity, consentInformation.canRequestAds());
                    PreferenceHandler.setConsentStatus(null,activity, consentInformation.getConsentStatus());
                }),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(NewspaperActivity.class.getName(), String.format("%s: %s",
                            requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                });

        // Store whether ads can be requested with the consent known so far.
        PreferenceHandler.setCanRequestAds(null,activity,consentInformation.canRequestAds());
    }

    /**
     * Reads a 1-based position in a TCF bit string. With input "101", index 3 checks charAt(2) and
     * gives true, while index 4 exceeds the length and gives false. Null input is false.
     */
    private boolean hasAttribute(@androidx.annotation.Nullable String input, int index) {
        if (input == null) {
            return false;
        }
        return input.length() >= index && input.charAt(index-1) == '1';
    }

    /**
     * Every listed purpose bit must be '1' in purposeConsent, and then the vendor consent flag
     * decides; an empty list returns vendorConsent alone.
     */
    private boolean hasConsentFor(List<Integer> indices, String purposeConsent, boolean vendorConsent) {
        for (int i : indices) {
            if (!hasAttribute(purposeConsent, i)) {
                return false;
            }
        }
        return vendorConsent;
    }

    /**
     * Each listed purpose passes if its legitimate-interest bit is set and the vendor has
     * legitimate interest, or its consent bit is set and the vendor has consent. One failing
     * purpose returns false, and an empty list returns true.
     */
    private boolean hasConsentOrLegitimateInterestFor(List<Integer> indices,String purposeConsent, String purposeLI,boolean vendorConsent, boolean vendorLI) {
        for (int i : indices) {
            boolean purposeLegitimateInterestOK = hasAttribute(purposeLI, i) && vendorLI;
            boolean purposeConsentOK = hasAttribute(purposeConsent, i) && vendorConsent;
            if (!(purposeLegitimateInterestOK || purposeConsentOK)) {
                return false;
            }
        }
        return true;
    }

    public boolean canShowAds(Context context)
    {
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);

        // Missing keys read as empty strings, which make every hasAttribute check on them false.
        String consentString = prefs.getString("IABTCF_VendorConsents", "");
        String googleString = prefs.getString("IABTCF_PurposeConsents", "");
        String consentLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String googleLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // With no TCF data at all, ads are allowed; once any of the four strings is present, the
        // checks below apply.
        if(consentString.isEmpty() && googleString.isEmpty() && consentLI.isEmpty() && googleLI.isEmpty()) {
            return true;
        }

        // The bit at position 755 is read from both the vendor consent string and the vendor
        // legitimate-interest string.
        boolean vendor755Consent = hasAttribute(consentString, 755);
        boolean vendor755LegitimateInterest = hasAttribute(consentLI, 755);
        // Purpose 1 needs consent outright; purposes 2, 7, 9 and 10 accept either consent or
        // legitimate interest.
        List<Integer> myConsentPurposes = new ArrayList<>();
        myConsentPurposes.add(1);
        List<Integer> myLIPurposes = new ArrayList<>();
        myLIPurposes.add(2);
        myLIPurposes.add(7);
        myLIPurposes.add(9);
        myLIPurposes.add(10);

        // Example: purpose consents "1100000001", no purpose legitimate interests, and vendor 755
        // consent set. Purpose 1 passes, but purpose 7 has neither bit set, so the result is
        // false.
        return hasConsentFor(myConsentPurposes, googleString, vendor755Consent) &&
                hasConsentOrLegitimateInterestFor(myLIPurposes, googleString, googleLI,
                        vendor755Consent, vendor755LegitimateInterest);
    }
}
