/*
 * Hosts one PreferenceFragment inflated from R.xml.preferences. The fragment reads and writes the
 * preferences itself, so the activity keeps no state.
 */
package in.veltetix.amplifymusicpro.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import in.veltetix.amplifymusicpro.R;

/**
 * The settings screen: the dark theme and gesture switches (res/xml/preferences.xml), stored in
 * the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the framework restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
