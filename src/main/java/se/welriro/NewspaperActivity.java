/*
 * Runs the main screen: a two-page pager of fragments (the country's newspapers and the favorites)
 * with tabs, a navigation drawer, a floating action menu and swipe-to-refresh. A newspaper picked
 * in a fragment arrives through onItemSelected and opens in an external browser, a custom tab or
 * the internal browser, depending on preferences. For non-paid builds an interstitial ad may be
 * loaded first, and it is shown when the external browser returns. Refresh state is kept as a
 * preference flag: onRefresh and syncNewspapers set it and start the update service. A receiver
 * registered in onResume and unregistered in onPause toasts the outcome and syncs the spinner to
 * that flag. The chosen country is saved through PreferenceHandler and drives the action bar
 * title, the US-only state button and restarts of the first page's fragment.
 */
package se.welriro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import se.welriro.adapter.CountryEntryAdapter;
import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.CountryDb;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.AdConsentHandler;
import se.welriro.handler.IntentHandler;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;
import se.welriro.server.params.ServerParametersIntentService;
import se.welriro.service.NewspaperUpdateIntentService;
import se.welriro.theme.ThemeUtils;

/**
 * Implements the fragment callbacks (onItemSelected, syncAtStart), the swipe listener (onRefresh)
 * and the preference listener, which only records theme and flag changes for handling after
 * settings return.
 */
public class NewspaperActivity extends AppCompatActivity implements
		AbstractNewspaperFragment.Callbacks,
		SwipeRefreshLayout.OnRefreshListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Request codes for startActivityForResult. VIEW_NEWSPAPER is also the result code
	 * BookmarkListActivity must return for a bookmark to be opened.
	 */
	public static final int RESULT_SETTINGS_ACTIVITY = 3;
	public static final int BOOKMARKS = 1;
	public static final int VIEW_NEWSPAPER = 2;

	public SwipeRefreshLayout mSwipeLayout;
	public DrawerLayout mDrawerLayout;
	/**
	 * Shown in the tab titles by updateTabTitle when counts are enabled; onCreate sets
	 * mFavoriteCount from the favorites row count when starting on the favorites page.
	 */
	public int mFavoriteCount;
	public int mNewspaperCount;
	/**
	 * Finished when tab 0 is selected or when back is pressed while it is active.
	 */
	public ActionMode mActionMode;
	/**
	 * Latest drawer state, copied in onDrawerStateChanged.
	 */
	protected int mDrawerState;
	public FloatingActionMenu fabMenuList;
	
	/**
	 * US-state button; it is attached to the menu only while the stored country is "US", and added
	 * or removed on country change.
	 */
	private FloatingActionButton fabListState;

	private ViewPager mPager;
	private pagerAdapter mPagerAdapter;
	private TabLayout mSlidingTabLayout;
	private AdConsentHandler mAdConsentHandler;

	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Drawer item picked by the user, held until onDrawerClosed runs its action and then reset to
	 * null, so the action starts only after the drawer has closed.
	 */
	private Integer mDrawerItemChosen;

	/**
	 * Set by onSharedPreferenceChanged and consumed in onActivityResult when settings return, so
	 * theme and flag changes are applied once, after the settings screen.
	 */
	private boolean mChangeTheme = false;
   public boolean mShowFlagsChanged = false;

	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Interstitial ready to show, or null. It is cleared before each new load and as soon as it is
	 * shown, so one loaded ad is shown at most once.
	 */
	private InterstitialAd mInterstitial;

	/**
	 * Shows the state names and saves the code at the same index in us_states_codes, so both
	 * arrays must list states in the same order. The title subtitle is then refreshed and the
	 * newspaper page restarted so it reloads for the new state.
	 */
	private void changeUSState() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NewspaperActivity.this);
		builder.setTitle("US States")
				.setItems(R.array.us_states, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PreferenceHandler.saveUSState(null, getResources().getStringArray(R.array.us_states_codes)[which], NewspaperActivity.this);
						setActionBarTitle(null);

						NewspaperFragment f = (NewspaperFragment) mPagerAdapter.getItem(0);
						if (f != null)
							f.restart();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the menu icon toggle: the icon shrinks to 20% over 50 ms, then grows back over 150 ms
	 * with overshoot. The image is swapped at the start of the grow phase, while the icon is
	 * small, so the swap is barely visible.
	 */
	private void createCustomAnimation() {
		AnimatorSet set = new AnimatorSet();

		ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleX", 1.0f, 0.2f);
		ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleY", 1.0f, 0.2f);

		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleX", 0.2f, 1.0f);
		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenuList.getMenuIconView(), "scaleY", 0.2f, 1.0f);

		scaleOutX.setDuration(50);
		scaleOutY.setDuration(50);

		scaleInX.setDuration(150);
		scaleInY.setDuration(150);

		scaleInX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Shows the add icon while the menu reports open and the source icon otherwise.
				fabMenuList.getMenuIconView().setImageResource(fabMenuList.isOpened() ? R.drawable.ic_add_white_24dp : R.drawable.ic_source_white_24dp);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				fabMenuList.getMenuIconView().setImageResource(fabMenuList.isOpened() ? R.drawable.ic_add_white_24dp : R.drawable.ic_source_white_24dp);
			}
		});

		set.play(scaleOutX).with(scaleOutY);
		// The grow pair starts only after the shrink finishes; the X and Y animators of each pair
		// run together.
		set.play(scaleInX).with(scaleInY).after(scaleOutX);
		// The interpolator is applied to every child animator of the set, with tension 2 for a
		// noticeable bounce.
		set.setInterpolator(new OvershootInterpolator(2));
		fabMenuList.setIconToggleAnimatorSet(set);
	}

	/**
	 * List order defines page indices: 0 is the newspaper list (cast to NewspaperFragment
	 * elsewhere) and 1 is favorites (used by onCreate and onPrepareOptionsMenu), so reordering
	 * breaks those callers.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();

		fList.add(NewspaperFragment.newInstance());
		fList.add(NewspaperFavoriteFragment.newInstance());

		return fList;
	}

	/**
	 * Country part of the default locale, such as "SE" for a Swedish locale, used as the initial
	 * country guess.
	 */
	private String getPhoneCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * A code counts as supported when CountryDb holds a row for it.
	 */
	private boolean isCountrySupported(String countryCode) {
		Country c = CountryDb.getCountry(this, countryCode);
		return (c != null);
	}

	/**
	 * True only when the active network is Wi-Fi and connected; mobile data or no active network
	 * gives false. Used by syncAtStart's Wi-Fi-only option.
	 */
	private boolean isWifiConnected() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;

		if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI))
			result = info.isConnected();

		return result;
	}

	/**
	 * Acts only when no country is stored yet; otherwise it changes nothing. It sets the browser
	 * preference to "0", then picks the country: the world build uses the phone's country if the
	 * database knows it, otherwise it asks the user; any other build stores the sweden string
	 * resource.
	 */
	private void setCountryAndBrowser(SharedPreferences prefs) {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (!PreferenceHandler.isCountryInPrefSet(prefs, this)) {
			PreferenceHandler.setBrowser(prefs, this, "0");

			if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
				if (!isCountrySupported(getPhoneCountry())) {
					// not supported
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.dialog_country_not_supported_title))
							.setCancelable(false)
							.setMessage(getString(R.string.dialog_country_not_supported_message))
							.setPositiveButton(R.string.change_country, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									changeCountry(false);
								}
							});

					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					PreferenceHandler.setCountryInPref(prefs, getPhoneCountry(), this);
					setActionBarTitle(null);
				}
			} else {
				PreferenceHandler.setCountryInPref(prefs, this.getString(R.string.sweden), this);
				setActionBarTitle(null);
			}
		}
	}

	/**
	 * Stores the current time as the last interstitial date and writes -1 as the wait count.
	 */
	private void setInterstitialShown() {
		ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis(), this);
		ServerParametersHandler.setInterstitialWaitCount(null, -1, this);
	}

	/**
	 * Colours every button with the theme's primary colour, wires all three buttons to
	 * fabClickListener and installs the custom icon animation.
	 */
	private void setupFabMenu() {
		fabMenuList = findViewById(R.id.fab_menu_list);

		FloatingActionButton fabChangeCountry = findViewById(R.id.fab_country_short);
		fabListState = findViewById(R.id.fab_list_state);
		FloatingActionButton fabAddLink = findViewById(R.id.fab_link_short);

      fabMenuList.setMenuButtonColorNormalResId(ThemeUtils.primaryColor);
      fabMenuList.setMenuButtonColorPressedResId(ThemeUtils.primaryColor);

		fabChangeCountry.setColorNormalResId(ThemeUtils.primaryColor);
		fabChangeCountry.setColorPressedResId(ThemeUtils.primaryColor);
		fabListState.setColorNormalResId(ThemeUtils.primaryColor);
		fabListState.setColorPressedResId(ThemeUtils.primaryColor);
		fabAddLink.setColorNormalResId(ThemeUtils.primaryColor);
		fabAddLink.setColorPressedResId(ThemeUtils.primaryColor);

		fabMenuList.setClosedOnTouchOutside(true);
		fabChangeCountry.setOnClickListener(fabClickListener);
		fabListState.setOnClickListener(fabClickListener);
		fabAddLink.setOnClickListener(fabClickListener);

		// The state button is detached for any country other than "US"; the getParent check
		// removes it only while it is attached.
		if (!PreferenceHandler.getCountryFromPref(null, this).equals("US")) {
			if (fabListState.getParent() != null)
				fabMenuList.removeMenuButton(fabListState);
		}

		// Hidden at once without animation. Only the world build shows it again, animated, after
		// 400 ms; in other builds it stays hidden.
		fabMenuList.hideMenuButton(false);

		if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					fabMenuList.showMenuButton(true);
				}
			}, 400);
		}

		createCustomAnimation();
	}

	/**
	 * Closes the menu with animation, then dispatches by view id. The link button opens the same
	 * country dialog as the country button, but starting on the favorite countries list.
	 */
	private View.OnClickListener fabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			fabMenuList.close(true);

			switch (v.getId()) {
				case R.id.fab_country_short:
					changeCountry(false);
					break;
				case R.id.fab_list_state:
					changeUSState();
					break;
				case R.id.fab_link_short:
					changeCountry(true);
					break;
			}
		}
	};

	/**
	 * Returns early on null, for example when a bookmark id matched no row. Otherwise it may start
	 * an ad load, then opens the newspaper according to the browser preference.
	 */
	private void startViewingNewspaper(Newspaper n, boolean saveEnabled, boolean fromBookmark) {
		if (n == null)
			return;

		// load interstitial
		if (!((NewspaperApplication) getApplication()).isPaidVersion() && PreferenceHandler.canRequestAds(null, this)) {
			mInterstitial = null;
			if (ServerParametersHandler.showInterstitial(this)) {
				InterstitialAd.load(this, getString(R.string.interstitial_id), new AdRequest.Builder().build(),
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								mInterstitial = null;
							}

							@Override
							public void onAdLoaded(InterstitialAd interstitialAd) {
								mInterstitial = interstitialAd;
							}});
			}
		}

		if (PreferenceHandler.isExtenalBrowser(null, this)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse(n.getUrl()));

				intent.putExtra("url", n.getUrl());
				// Started for a result so that returning from the external browser reaches
				// onActivityResult with VIEW_NEWSPAPER, where the interstitial is shown.
				startActivityForResult(intent, VIEW_NEWSPAPER);
			} catch (ActivityNotFoundException anf) {
				Toast.makeText(this,
						getString(R.string.activity_not_found) + ": "
								+ n.getUrl(), Toast.LENGTH_SHORT).show();
			}
		} else if (PreferenceHandler.isCustomTabsBrowser(null, this))
			CustomTabActivityHelper.startCustomTab(this, true, n, saveEnabled, fromBookmark);
		else
			IntentHandler.startInternalBrowser(this, n, saveEnabled, fromBookmark);
	}

	/**
	 * Same service request as onRefresh, used by syncAtStart. The refresh flag is set so
	 * updateProgressBar shows the spinner until the receiver reports back and the flag is read
	 * again.
	 */
	private void syncNewspapers() {
		Intent i = new Intent(this, NewspaperUpdateIntentService.class);
		i.putExtra("imsg", "newspapers");
		startService(i);

		PreferenceHandler.setRefreshInPref(null, this, true);

		updateProgressBar();
	}

	/**
	 * Mirrors the stored refresh flag on the swipe spinner, so the spinner state survives pauses
	 * and is restored in onResume. Does nothing when the layout has no swipe container.
	 */
	private void updateProgressBar() {
		if (mSwipeLayout != null) {
			if (PreferenceHandler.isRefreshSet(null, this))
				mSwipeLayout.setRefreshing(true);
			else
				mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * With n null the dialog adds a new favorite; otherwise it edits favorite n with its fields
	 * prefilled. The selected Country travels as the tag of country_text, which
	 * goLinkChangeCountry may replace and the OK handler reads.
	 */
	public void addLink(final Newspaper n) {
		final View textEntryView = View.inflate(this, R.layout.add_newspaper_dialog, null);
		final View countryRow = textEntryView.findViewById(R.id.country_row);
		final TextView tvCountry = textEntryView.findViewById(R.id.country_text);
		final ImageView ivFlag = textEntryView.findViewById(R.id.flag);
		final EditText et_name = textEntryView.findViewById(R.id.et_name);
		final EditText et_url = textEntryView.findViewById(R.id.et_url);
		final EditText et_url_non_mobile = textEntryView.findViewById(R.id.et_non_mobile_url);

		Country country;

		if (n == null) {
			country = CountryDb.getCountry(this, PreferenceHandler.getCountryFromPref(null, this));
		} else {
			// Falls back to the preferred country when the newspaper's country code is not in the
			// database.
			country = CountryDb.getCountry(this, n.getCountry());
			if (country == null)
				country = CountryDb.getCountry(this, PreferenceHandler.getCountryFromPref(null, this));

			et_name.setText(n.getName());
			et_url.setText(n.getUrl());
			et_url_non_mobile.setText(n.getUrlNonMobile());
		}

		tvCountry.setText(country.getName());
		tvCountry.setTag(country);

		// Flag drawables are looked up by name, e.g. code "SE" gives "flag_se". getIdentifier
		// returns 0 when no such drawable exists, and the image is then cleared.
		int resourceId = getResources().getIdentifier("flag_" + country.getCode().toLowerCase(Locale.ENGLISH), "drawable", getPackageName());
		if (resourceId > 0)
			ivFlag.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resourceId, null));
		else
			ivFlag.setImageDrawable(null);

		// Non-world builds hide the country row, but the tag still carries the preferred country,
		// so saving still records a code.
		if (!((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
			countryRow.setVisibility(View.GONE);
			tvCountry.setVisibility(View.GONE);
			ivFlag.setVisibility(View.GONE);
		}

		new AlertDialog.Builder(this)
				.setTitle((n == null) ? getString(R.string.add_link) : getString(R.string.edit_link))
				.setView(textEntryView)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								EditText et_name = textEntryView.findViewById(R.id.et_name);
								EditText et_url = textEntryView.findViewById(R.id.et_url);
								EditText et_url_non_mobile = textEntryView.findViewById(R.id.et_non_mobile_url);
								TextView tvCountry = textEntryView.findViewById(R.id.country_text);
								Country country = (Country) tvCountry.getTag();
								String url = et_url.getText().toString().trim();
								if (!url.startsWith("http://") && !url.startsWith("https://"))
									url = "http://" + url;
								String url_non_mobile = et_url_non_mobile.getText().toString().trim();
								// The non-mobile URL is optional: an empty field stays empty
								// instead of getting a scheme prefix.
								if (url_non_mobile.length() > 0) {
									if (!url_non_mobile.startsWith("http://") && !url_non_mobile.startsWith("https://"))
										url_non_mobile = "http://" + url_non_mobile;
								}
								String toastText;
								// A new link is inserted through NewspaperFavoriteDb with no
								// location. An edit updates the favorites row whose id is appended
								// to the content URI.
								if (n == null) {
									addNewspaperToFavorite(country.getCode(), null, et_name.getText().toString(), url, url_non_mobile);
									toastText = et_name.getText().toString() + " " + getApplicationContext().getString(R.string.added_to_favorites);
								} else {
									Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(n.getId()));
									ContentValues values = new ContentValues();
									values.put("country", country.getCode());
									values.put("name", et_name.getText().toString());
									values.put("url", url);
									values.put("url_non_mobile", url_non_mobile);
									getContentResolver().update(uri, values, null, null);
									toastText = et_name.getText().toString() + " " + getApplicationContext().getString(R.string.edited);
								}
								Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create().show();
	}

    /**
     * Inserts a favorite row through NewspaperFavoriteDb, passing null as its final argument.
     */
    public void addNewspaperToFavorite(String country, String location, String name, String url, String urlNonMobile) {
        NewspaperFavoriteDb.createNewspaper(this, country, location, name, url, urlNonMobile, null);
    }

	/**
	 * Opens the country picker. The list is filtered by continent, and startWithFavorite starts on
	 * the favorite-countries filter instead of the saved continent. Picking a country saves it,
	 * refreshes the title, menu and first page, runs the start-up sync rule and toggles the US
	 * state button.
	 */
	protected void changeCountry(boolean startWithFavorite) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String continent = (startWithFavorite) ? getString(R.string.favorite_countries) : prefs.getString("savedContinent", "");
		final List<Country> cl = CountryDb.getAllCountries(this);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.country_dialog);

		// Holds the filter values for the spinner; its order must match the R.array.continents
		// labels, because both are addressed by the same spinner position.
		final String[] continentValues = getResources().getStringArray(R.array.continents_values);

		TextView tvHeading = dialog.findViewById(R.id.heading);
		TextView tvSelect = dialog.findViewById(R.id.select_text);
		ListView lv = dialog.findViewById(R.id.country_list_view);
		final CountryEntryAdapter cea = new CountryEntryAdapter(this, cl,
				tvHeading, tvSelect, continent);
		lv.setAdapter(cea);

		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Saves the code first, so that the title, sync, menu and fragment restart that
				// follow all read the new country.
				Country c = (Country) parent.getItemAtPosition(position);
				PreferenceHandler.saveCountryCode(null, c.getCode(), NewspaperActivity.this);
				setActionBarTitle(null);
				NewspaperActivity.this.syncAtStart();
				supportInvalidateOptionsMenu();

				NewspaperFragment f = (NewspaperFragment) mPagerAdapter.getItem(0);
				if (f != null)
					f.restart();

				// set fab state
				if (PreferenceHandler.getCountryFromPref(null, NewspaperActivity.this).equals("US")) {
					if (fabListState.getParent() == null)
						fabMenuList.addMenuButton(fabListState);
				} else {
					if (fabListState.getParent() != null)
						fabMenuList.removeMenuButton(fabListState);
				}

				dialog.dismiss();
			}
		});

		// add or remove country from favorites
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final Country c = (Country) parent.getItemAtPosition(position);

				if(cea.isFavoriteList()) {
					new AlertDialog.Builder(NewspaperActivity.this)
							.setTitle(c.getName())
							.setMessage(R.string.remove_from_favorite_countries)
							.setPositiveButton(getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Favorites are a column in the countries table.
											// Setting it to 0 removes the country; the adapter is
											// then reloaded and refiltered with the first
											// continent value so the list reflects the change.
											Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES, String.valueOf(c.getId()));
											ContentValues values = new ContentValues();
											values.put("favorite", 0);
											getContentResolver().update(uri, values, null, null);
											cea.setAllCountries(CountryDb.getAllCountries(NewspaperActivity.this));
											cea.getFilter().filter(continentValues[0]);
										}
									})
							.setNegativeButton(getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create().show();
				} else {
					new AlertDialog.Builder(NewspaperActivity.this)
							.setTitle(c.getName())
							.setMessage(R.string.add_country_to_favorites)
							.setPositiveButton(getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Marks the country as favorite (1) and reloads the
											// adapter's data without changing the current filter.
											Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES, String.valueOf(c.getId()));
											ContentValues values = new ContentValues();
											values.put("favorite", 1);
											getContentResolver().update(uri, values, null, null);
											cea.setAllCountries(CountryDb.getAllCountries(NewspaperActivity.this));
											Toast.makeText(NewspaperActivity.this, c.getName() + getString(R.string.country_added_to_favorites), Toast.LENGTH_SHORT).show();
										}
									})
							.setNegativeButton(getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create().show();
				}

				return true;
			}
		});

		// Spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.continents, R.layout.spinner_title);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		Spinner spinner = dialog.findViewById(R.id.spinner);
		spinner.setAdapter(adapter);

		// The spinner starts on the index of the current continent among continentValues.
		int position = Arrays.asList(continentValues).indexOf(continent);
		spinner.setSelection(position);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// The continent is saved only when the dialog did not start on favorites, so
				// opening from the link button never overwrites the saved continent.
				if (!startWithFavorite)
					PreferenceHandler.saveContinent(null, continentValues[position], NewspaperActivity.this);
				cea.getFilter().filter(continentValues[position]);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Full-height, content-width dialog; it is shown only when a window exists.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			dialog.show();
		}
	}

	/**
	 * Does nothing when no ad has loaded. Once shown, the field is cleared and the show time
	 * recorded through setInterstitialShown.
	 */
	public void displayInterstitial() {
		if (mInterstitial != null) {
			mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
				}

				@Override
				public void onAdDismissedFullScreenContent() {
					// called when fullscreen content is dismissed.
				}

				@Override
				public void onAdShowedFullScreenContent() {
					mInterstitial = null;
					// called when fullscreen content is shown.
					// remember when the interstitial was shown
					setInterstitialShown();
				}
			});

			mInterstitial.show(this);
		}
	}
	
	/**
	 * The chosen bookmark comes back through onActivityResult under the BOOKMARKS request code.
	 */
	public void goBookmarks() {
		Intent intent = new Intent(this, BookmarkListActivity.class);
		startActivityForResult(intent, BOOKMARKS);
	}

	/**
	 * Country picker for the add-link dialog. It looks up country_text and flag under the passed
	 * view and writes the chosen country's name, Country tag and flag into them. Unlike
	 * changeCountry, it saves no preference and changes no country setting.
	 */
	public void goLinkChangeCountry(View view) {
		final View v = view;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String continent = prefs.getString("savedContinent", "");
		final List<Country> cl = CountryDb.getAllCountries(this);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.country_dialog);

		final String[] continentValues = getResources().getStringArray(R.array.continents_values);

		// Spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.continents, R.layout.spinner_title);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		TextView tvHeading = dialog.findViewById(R.id.heading);
		Spinner spinner = dialog.findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		int position = Arrays.asList(continentValues).indexOf(continent);
		spinner.setSelection(position);

		ListView lv = dialog.findViewById(R.id.country_list_view);
		final CountryEntryAdapter cea = new CountryEntryAdapter(this, cl,
				tvHeading, null, continent);
		// The list is filtered by the saved continent before it is attached; later spinner changes
		// only refilter and are not saved.
		cea.getFilter().filter(continentValues[position]);
		lv.setAdapter(cea);

		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Country c = (Country) parent.getItemAtPosition(position);
				// set data to fields in dialog
				TextView tv = v.findViewById(R.id.country_text);
				ImageView iv = v.findViewById(R.id.flag);
				tv.setText(c.getName());
				tv.setTag(c);
				iv.setImageResource(getResources().getIdentifier(
						"flag_" + c.getCode().toLowerCase(Locale.ENGLISH),
						"drawable", getPackageName()));

				dialog.dismiss();
			}
		});

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				cea.getFilter().filter(continentValues[position]);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		if (dialog.getWindow() != null) {
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			dialog.show();
		}
	}

	/**
	 * BOOKMARKS with result VIEW_NEWSPAPER opens the bookmark whose "id" extra is returned; the
	 * "id" extra defaults to -1. VIEW_NEWSPAPER is the return from the external browser and shows
	 * any loaded ad. Settings apply the theme or flag changes recorded while they were open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case BOOKMARKS:
				if (resultCode == VIEW_NEWSPAPER) {
					long id = data.getLongExtra("id", -1);
					Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id));
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					Newspaper n = null;
					if (cursor != null) {
						// Only the first row is used; no row leaves n null, and
						// startViewingNewspaper then returns without action.
						if (cursor.moveToFirst())
							n = BookmarkDb.cursorToNewspaper(cursor);
						cursor.close();
					}
					startViewingNewspaper(n, false, true);
				}
				break;
			case VIEW_NEWSPAPER:
				displayInterstitial();
				break;
			case RESULT_SETTINGS_ACTIVITY:
				if(mChangeTheme) {
					mChangeTheme = false;
					// The flag is cleared before switching themes, so a later return from settings
					// does not apply the change again.
					ThemeUtils.changeToTheme(this);
				}
				if(mShowFlagsChanged) {
					// Re-attaches the adapter to the pager after the flag setting changed.
					mPager.setAdapter(mPagerAdapter);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes explicitly after the default back handling.
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated layout uses it.
		ThemeUtils.onActivityCreateSetTheme(this, false);

		setContentView(R.layout.activity_main);

		// setup consent info
		mAdConsentHandler = new AdConsentHandler();
		mAdConsentHandler.setupConsentInfo(this);

		Toolbar toolbar = findViewById(R.id.myToolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null)
				getSupportActionBar().setElevation(0);
		}

		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_transparent));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme and flag preferences are rewritten with their current values before the
		// listener is registered, so these writes do not set mChangeTheme or mShowFlagsChanged.
		PreferenceHandler.setTheme(prefs, this, PreferenceHandler.getTheme(prefs, this));
		PreferenceHandler.setShowFlags(prefs, this, PreferenceHandler.showFlags(prefs, this));
		prefs.registerOnSharedPreferenceChangeListener(this);

		mSwipeLayout = findViewById(R.id.swipe_container);
		if (mSwipeLayout != null) {
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorSchemeResources(ThemeUtils.primaryColor);
		}

		if(mSwipeLayout != null)
			mSwipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

		// setup country and browser if they not already exists
		setCountryAndBrowser(null);

		List<Fragment> fragments = getFragments();
		mPagerAdapter = new pagerAdapter(getSupportFragmentManager(), fragments);

		// Set up ViewPager and Adapter
		mPager = findViewById(R.id.pager);
		if (mPager != null) {
			// A limit of 3 exceeds the two pages, so both fragments stay alive while switching.
			mPager.setOffscreenPageLimit(3);
			mPager.setAdapter(mPagerAdapter);
		}

		// Programmatically add tabs
		mSlidingTabLayout = findViewById(R.id.sliding_tabs);
      mSlidingTabLayout.setBackgroundResource(ThemeUtils.primaryColor);
      mSlidingTabLayout.setupWithViewPager(mPager);
		mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mSlidingTabLayout));
		mSlidingTabLayout
				.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						mPager.setCurrentItem(tab.getPosition());
						// Leaving for the newspaper page ends any action mode; the menu is then
						// invalidated so onPrepareOptionsMenu shows the matching info item.
						if(tab.getPosition() == 0 && mActionMode != null)
							mActionMode.finish();
						supportInvalidateOptionsMenu();
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {
					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {
					}
				});

		// Set up drawer
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.getHeaderView(0).setBackgroundColor(ContextCompat.getColor(this, ThemeUtils.primaryColor));
		navigationView.setItemIconTintList(null); // untinted: each icon shows its own colours and word
		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						// Only the id is stored here; the action runs in onDrawerClosed below.
						mDrawerItemChosen = menuItem.getItemId();
						mDrawerLayout.closeDrawers();

						return true;
					}
				});

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, ThemeUtils.primaryColorDark));
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				if(mDrawerItemChosen != null){
					if(mDrawerItemChosen == R.id.menu_refresh)
						onRefresh();
					else if(mDrawerItemChosen == R.id.menu_add_link)
						addLink(null);
					else if(mDrawerItemChosen == R.id.menu_bookmarks)
						goBookmarks();
					else if(mDrawerItemChosen == R.id.menu_settings){
						Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
						startActivityForResult(i, RESULT_SETTINGS_ACTIVITY);
					}
				}

				mDrawerItemChosen = null;
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				mDrawerState = newState;
			}
		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// Start on favorite list if number of favorites > 0
		if (PreferenceHandler.startWithFavorite(prefs, this)) {
			Cursor cursor = getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, new String[]{"_id"}, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				mFavoriteCount = cursor.getCount();
				mPager.setCurrentItem(1, false);
			}
			if (cursor != null)
				cursor.close();
		}

		// get parameters from server on first creation
		if (savedInstanceState == null)
			ServerParametersIntentService.getParametersFromServer(this);

		AppRater.app_launched(this);

		// Runs last because it reads the country stored by setCountryAndBrowser.
		setupFabMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both info items are inflated here; onPrepareOptionsMenu decides which one is visible.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// reset time
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Writes 0 to "time", while onPause writes the current time to it. The listener registered
		// in onCreate is removed here.
		prefs.edit().putLong("time", 0).apply();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemSelected(Newspaper n, boolean saveEnabled) {
		startViewingNewspaper(n, saveEnabled, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;

		// Back closes an open drawer first, then ends an action mode; only when neither applies
		// does it reach onBackPressed, which finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawers();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mActionMode != null) {
			mActionMode.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, which creates a fresh receiver each time.
		unregisterReceiver(mBroadcastReceiver);
		// Stops only the visible spinner; the stored flag is unchanged, so onResume restores the
		// spinner if a refresh is still pending.
		mSwipeLayout.setRefreshing(false);
		// set current time
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long millis = System.currentTimeMillis();
		prefs.edit().putLong("time", millis).apply();	
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Page 1 (favorites) shows the favorites info item; page 0 shows the general one.
		if (mPager.getCurrentItem() == 1){
			menu.findItem(R.id.menu_fav_info).setVisible(true);
			menu.findItem(R.id.menu_info).setVisible(false);
		} else {
			menu.findItem(R.id.menu_fav_info).setVisible(false);
			menu.findItem(R.id.menu_info).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRefresh() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferenceHandler.setRefreshInPref(prefs, this, true);
		Intent i = new Intent(this, NewspaperUpdateIntentService.class);
		i.putExtra("imsg", "newspapers");
		startService(i);
		updateProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Register broadcast receiver
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcastReceiver = new ResponseReceiver();
		// Registered as not exported, so broadcasts from other apps are not delivered to it.
		ContextCompat.registerReceiver(this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		setActionBarTitle(null);
		updateTabTitle();

		updateProgressBar();
	}
	
	// Implementation of OnSharedPreferenceChangeListener
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only records which setting changed; the effects are applied in onActivityResult after
		// settings close.
		if(key.equals(getString(R.string.prefs_theme_key))) {
			mChangeTheme = true;
		}
		if(key.equals(getString(R.string.prefs_flag_key))) {
			mShowFlagsChanged = true;
		}
	}

	/**
	 * Applies only to the world build. The title is the stored country's name; for "US" the
	 * subtitle is the state name, found at the stored code's index in us_states_codes, or the raw
	 * stored value if the code is not listed. Nothing changes when the country is not in the
	 * database or there is no action bar.
	 */
	public void setActionBarTitle(SharedPreferences prefs) {
		if (((NewspaperApplication) getApplication()).isWorldNewspaperVersion()) {
			if (prefs == null)
				prefs = PreferenceManager.getDefaultSharedPreferences(this);

			String country = PreferenceHandler.getCountryFromPref(prefs, this);
			String state = PreferenceHandler.getUSStateFromPref(prefs, this);
			int position = Arrays.asList(getResources().getStringArray(R.array.us_states_codes)).indexOf(state);
			if (position != -1) {
				String[] states = getResources().getStringArray(R.array.us_states);
				state = states[position];
			}

			Country c = CountryDb.getCountry(this, country);
			if (c != null && getSupportActionBar() != null) {
				if (country.equals("US")) {
					getSupportActionBar().setTitle(c.getName());
					getSupportActionBar().setSubtitle(state);
				} else {
					getSupportActionBar().setTitle(c.getName());
					getSupportActionBar().setSubtitle(null);
				}
			}
		}
	}

	@Override
	public void syncAtStart() {
		// 1 syncs on every call, 2 syncs only on Wi-Fi, and any other value skips syncing.
		int pref = PreferenceHandler.getSyncAtStartFromPref(null, this);

		if (pref == 1)
			syncNewspapers();
		else if (pref == 2) {
			if (isWifiConnected()) {
				syncNewspapers();
			}
		}
	}

	/**
	 * Builds upper-case English titles and, if counts are enabled, appends them. For example, a
	 * "Newspapers" string with mNewspaperCount 12 gives "NEWSPAPERS (12)". Titles are stored in
	 * the adapter, then copied to the tabs.
	 */
	public void updateTabTitle() {
		String newsTitle = getString(R.string.newspapers).toUpperCase(
				Locale.ENGLISH);
		String favoriteTitle = getString(R.string.favorites).toUpperCase(
				Locale.ENGLISH);
		if (PreferenceHandler.showNumberOfNewspapers(null, this)) {
			newsTitle += " (" + mNewspaperCount + ")";
			favoriteTitle += " (" + mFavoriteCount + ")";
		}

		mPagerAdapter.setPageTitle(0, newsTitle);
		mPagerAdapter.setPageTitle(1, favoriteTitle);

		try {
			mSlidingTabLayout.getTabAt(0).setText(mPagerAdapter.getPageTitle(0));
			mSlidingTabLayout.getTabAt(1).setText(mPagerAdapter.getPageTitle(1));
		} catch (NullPointerException e) {
			// ignore missing tabs
		}
	}

	/**
	 * Inner class so it can call the activity's updateProgressBar. Error takes precedence over
	 * omsg, so one toast at most, and the spinner is always re-synced to the refresh flag.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * Action matched by the filter built in onResume.
		 */
		public static final String ACTION_RESP = "se.welriro.intent.action.MESSAGE_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean omsg = intent.getBooleanExtra("omsg", false);
			boolean error = intent.getBooleanExtra("error", false);

			if (error)
				Toast.makeText(context, R.string.update_error,
						Toast.LENGTH_SHORT).show();
			else if (omsg)
				Toast.makeText(context, R.string.already_updated_today,
						Toast.LENGTH_SHORT).show();

			updateProgressBar();
		}
	}

	/**
	 * Serves the fixed fragment list built in onCreate. Only the current page's fragment is moved
	 * to the resumed state, by the behavior flag passed to super.
	 */
	private class pagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fixed at two entries, so setPageTitle and getPageTitle accept only positions 0 and 1 and
		 * the fragment list must not grow beyond two.
		 */
		private String[] titles;
		private List<Fragment> fragments;

		private void setPageTitle(int position, String title) {
			titles[position] = title;
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the pre-built instance at that index; callers in this class cast index 0 to
			// NewspaperFragment.
			return fragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle (int position) {
			return titles[position];
		}

		private pagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			this.fragments = fragments;
			this.titles = new String[2];
			// Initial titles without counts; updateTabTitle replaces them on every resume.
			titles[0] = getApplicationContext().getString(R.string.newspapers).toUpperCase(Locale.ENGLISH);
			titles[1] = getApplicationContext().getString(R.string.favorites).toUpperCase(Locale.ENGLISH);
		}
	}

}
