/*
 * Shows the app's settings screen. onCreate puts a PreferenceFragment in the content area; the
 * fragment binds to the preference file named by G.prefsName, loads the XML preferences, fills
 * summaries and enabled states from stored values, and then attaches listeners. The listeners keep
 * summaries, enabled states and reminder scheduling in step with each change, and some also copy
 * the new value into extra keys or fields that other code reads.
 */
package com.talleza.app.leitner_box.activity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.widget.TimePicker;

import com.jenzz.materialpreference.CheckBoxPreference;
import com.jenzz.materialpreference.ListPreference;
import com.jenzz.materialpreference.Preference;
import com.jenzz.materialpreference.SwitchPreference;
import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppSettings;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.database.DictionaryDbHelper;

public class SettingsActivity extends MAppActivity {

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context with Calligraphy lets its configured fonts apply to this
		// activity's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment replaces the whole content view, so the activity needs no layout of its
		// own.
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new MyPreferenceFragment()).commit();
		initActionBar(R.layout.actionbar_title);
		setActionBarTitle(getResources().getString(R.string.settings));
	}

	public static class MyPreferenceFragment extends PreferenceFragment {

		Preference timePref;
		private ListPreference decksPref;
		private ListPreference dictionaryPref;
		private ListPreference showCardBackPref;
		private CheckBoxPreference autoCompletePref;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The file name must be set before addPreferencesFromResource, so the XML preferences
			// read and write that named file.
			getPreferenceManager().setSharedPreferencesName(G.prefsName);

			addPreferencesFromResource(R.xml.prefrence_settings);

			final android.preference.Preference reminderPref = (Preference) findPreference("REMINDER_NOTIF");
			timePref = (Preference) findPreference("setTimePref");
			decksPref = (ListPreference) findPreference("NUMBER_OF_DECKS");
			dictionaryPref = (ListPreference) findPreference("DEFAULT_DICTIONARY_ID_STRING");
			showCardBackPref = (ListPreference) findPreference("SHOW_CARD_BACK");
			autoCompletePref = (CheckBoxPreference) findPreference("AUC");
			// Summaries are filled from stored values before any listener is attached; the
			// listeners then keep them current.
			updateTimeSummary();
			refreshSummaries();

			reminderPref
					.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
							// The stored value is still the old one here
							if (!G.prefs.getBoolean("REMINDER_NOTIF", false)) {
								// Turning the reminder on makes the time row usable, shows the
								// saved time and schedules the reminder; turning it off greys the
								// row out and cancels it.
								timePref.setEnabled(true);
								updateTimeSummary();
								G.scheduleReminder();
							} else {
								timePref.setEnabled(false);
								timePref.setSummary(getResources().getString(R.string.disabled));
								G.cancelReminder();
							}
							// Returning true lets the new value be stored.
							return true;
						}
					});

			findPreference("CARD_VIEW_SETTINGS").
					setOnPreferenceClickListener(p -> onOpenCardSettings(p));

			timePref
					.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(android.preference.Preference preference) {
							showTimePicker();
							return false;
						}
					});

			decksPref
					.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
							// Maps the chosen deck count to its label, from "5" as entries[0] to
							// "8" as entries[3]; for example "7" gives entries[2]. The value is
							// also parsed into G.numberOfDecks, so it must be numeric.
							String newData = newValue.toString();
							String[] entries = getResources().getStringArray(R.array.settings_number_of_decks_entries);
							if (newData.equals("5")) {
								decksPref.setSummary(entries[0]);
							} else if (newData.equals("6")) {
								decksPref.setSummary(entries[1]);
							} else if (newData.equals("7")) {
								decksPref.setSummary(entries[2]);
							} else if (newData.equals("8")) {
								decksPref.setSummary(entries[3]);
							}
							G.numberOfDecks = Integer.parseInt(newData);
							return true;
						}
					});

			final SwitchPreference autoCompleteBackPref = (SwitchPreference) findPreference("AUTO_COMPLETE_BACK");
			autoCompleteBackPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
					// The dictionary list stays disabled unless the switch is turning on and a
					// default dictionary id is stored; -1 marks none.
					final boolean isEnabled = (Boolean) newValue;
					final int dictionaryId = G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1);
					dictionaryPref.setEnabled(isEnabled && (dictionaryId != -1));
					return true;
				}
			});

			dictionaryPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
					// The list preference stores its value as a string, so the id is also copied
					// as an int under DEFAULT_DICTIONARY_ID, which refreshSummaries and the switch
					// listener read.
					final int dictionayId = Integer.parseInt(newValue.toString());
					SharedPreferences.Editor editor = G.prefs.edit();
					editor.putInt("DEFAULT_DICTIONARY_ID", dictionayId);
					editor.apply();
					final DictionaryDbHelper helper = new DictionaryDbHelper(G.appContext);
					dictionaryPref.setSummary(helper.getDictionary(dictionayId).getTitle());
					return true;
				}
			});

			showCardBackPref.setOnPreferenceChangeListener((preference, newValue) -> onShowCardBackChanged(preference, newValue));

			autoCompletePref.setOnPreferenceClickListener(p -> onAutoSyncClick(p));
		}

		/**
		 * Returning false leaves the click to normal handling after the package settings screen is
		 * started.
		 */
		private boolean onOpenCardSettings(android.preference.Preference p) {
			startActivity(new Intent(getActivity(), PackageSettingsActivity.class));
			return false;
		}

		private boolean onShowCardBackChanged(android.preference.Preference preference, Object newValue) {
			// Same mapping as in refreshSummaries: "1", "2" and "3" map to entries 0 to 2; any
			// other value keeps the old summary.
			String newData = newValue.toString();
			String[] entries = getResources().getStringArray(R.array.settings_show_card_back_entries);
			if (newData.equals("1")) {
				showCardBackPref.setSummary(entries[0]);
			} else if (newData.equals("2")) {
				showCardBackPref.setSummary(entries[1]);
			} else if (newData.equals("3")) {
				showCardBackPref.setSummary(entries[2]);
			}
			return true;
		}

		private boolean onAutoSyncClick(android.preference.Preference p) {
			// The checkbox is disabled when ASSE_STATE is 0 (see refreshSummaries); tapping it
			// then only shows a toast.
			if (!autoCompletePref.isEnabled()) {
				Toaster.showLongToast(G.appContext, R.string.logout_to_disable_auto_sync);
			}
			return false;
		}

		private void updateTimeSummary() {
			// Example: hour 9 and minute 5 give "09:05" after the time label; unset values read as
			// 0 here, while the picker opens at 12:00 when the hour is unset.
			final int hour = G.prefs.getInt("HOUR_NOTIF", 0);
			final int minute = G.prefs.getInt("MINUTE_NOTIF", 0);
			timePref.setSummary(getResources().getString(R.string.time) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute));
		}

		private void showTimePicker() {
			TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
					// The chosen time is saved before the summary and the reminder are refreshed,
					// so both read the new values.
					SharedPreferences.Editor editor = G.prefs.edit();
					editor.putInt("HOUR_NOTIF", hourOfDay);
					editor.putInt("MINUTE_NOTIF", minuteOfHour);
					editor.apply();
					updateTimeSummary();
					G.updateReminder();
				}
			};
			int hour = G.prefs.getInt("HOUR_NOTIF", 12);
			int minute = G.prefs.getInt("MINUTE_NOTIF", 0);
			// The final true opens the picker in 24-hour mode.
			new TimePickerDialog(getActivity(), mTimeSetListener, hour, minute, true).show();
		}

		public void refreshSummaries() {
			// onCreate calls this after the preferences load; with the reminder off, the time row
			// is disabled and labelled as such.
			if (!G.prefs.getBoolean("REMINDER_NOTIF", false)) {
				timePref.setEnabled(false);
				timePref.setSummary(getResources().getString(R.string.disabled));
			}

			final String numberOfDecks = AppSettings.getNumberOfDecks();
			String[] entries;
			entries = getResources().getStringArray(R.array.settings_number_of_decks_entries);
			if (numberOfDecks.equals("5")) {
				decksPref.setSummary(entries[0]);
			} else if (numberOfDecks.equals("6")) {
				decksPref.setSummary(entries[1]);
			} else if (numberOfDecks.equals("7")) {
				decksPref.setSummary(entries[2]);
			} else if (numberOfDecks.equals("8")) {
				decksPref.setSummary(entries[3]);
			}

			final String showCardBack = AppSettings.getShowCardBack();
			entries = getResources().getStringArray(R.array.settings_show_card_back_entries);
			if (showCardBack.equals("1")) {
				showCardBackPref.setSummary(entries[0]);
			} else if (showCardBack.equals("2")) {
				showCardBackPref.setSummary(entries[1]);
			} else if (showCardBack.equals("3")) {
				showCardBackPref.setSummary(entries[2]);
			}
			// Dictionary names and ids from DictionaryDbHelper become the list's entries and
			// values; with no stored id (-1) the summary says so and the list value is set to
			// "-1".
			final DictionaryDbHelper helper = new DictionaryDbHelper(G.appContext);
			dictionaryPref.setEntries(helper.getDictionaryNames());
			dictionaryPref.setEntryValues(helper.getDictionaryIds());
			final int dictionaryId = G.prefs.getInt("DEFAULT_DICTIONARY_ID", -1);
			if (dictionaryId == -1) {
				dictionaryPref.setSummary(getResources().getString(R.string.no_dictionary_));
				dictionaryPref.setEnabled(false);
			} else
				dictionaryPref.setSummary(helper.getDictionary(dictionaryId).getTitle());
			dictionaryPref.setEnabled(AppSettings.isAutoCompleteBack());
			dictionaryPref.setValue(String.valueOf(dictionaryId));
			// The checkbox stays enabled unless ASSE_STATE is stored as 0; a missing key counts as
			// 1.
			autoCompletePref.setEnabled(G.prefs.getInt("ASSE_STATE", 1) != 0);
		}
	}
}
