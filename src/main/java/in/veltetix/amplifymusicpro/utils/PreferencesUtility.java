/*
 * Wraps the default SharedPreferences behind typed getters and setters, with one string key per
 * setting and each default written in its getter. getInstance keeps one instance built on the
 * application context; every instance reads the same preferences file, so values stay consistent
 * even when the instance is replaced. Setters use apply, which updates memory at once and writes
 * to disk in the background, so a getter called right after a setter already sees the new value.
 */
package in.veltetix.amplifymusicpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;

/**
 * The app's settings, kept in the default SharedPreferences. One instance per application; once
 * made, getInstance also answers a null context.
 */
public final class PreferencesUtility {

    /**
     * These are the key names stored in the preferences file; renaming one makes saved values
     * unreachable, and the getter then falls back to its default.
     */
    private static final String PLAYER = "player";
    private static final String LAST_PLAYED_ID = "last_played_id";
    private static final String FIRST_INSTALL = "first_install";
    private static final String TOGGLE_GESTURES = "toggle_gestures";
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";
    private static final String ARTISTS_IN_GRID = "artists_in_grid";
    private static final String PLAYLIST_VIEW = "playlist_view";
    private static final String EQ_STATUS = "equalizer_status";
    private static final String EQ_BASS = "equalizer_bass";
    private static final String EQ_BASS_STRENGTH = "equalizer_bass_strength";
    private static final String EQ_VOLUME_STATUS = "equalizer_volume_status";
    private static final String EQ_VOLUME = "equalizer_volume";
    private static final String EQ_PRESET = "equalizer_preset";
    private static final String EQ_TREBLE = "equalizer_treble";

    private static PreferencesUtility sInstance;
    /**
     * Always the application context (see getInstance), so the singleton holds no activity.
     */
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PreferencesUtility getInstance(Context context) {
        // A new application (e.g. a fresh process) gets its own instance.
        if (sInstance == null || (context != null && sInstance.mContext != context.getApplicationContext())) {
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Gives the activity's window the background colour of its current theme.
     */
    public static void showBackground(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs set to true follows a theme reference down to its value. Only colour types
        // are used, so a background given as a drawable, or a missing attribute, leaves the window
        // unchanged.
        if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(value.data));
        }
    }

    /**
     * Unset reads as "offline_player".
     */
    public String getPlayer() {
        return mPreferences.getString(PLAYER, "offline_player");
    }

    public void setPlayer(String player) {
        mPreferences.edit().putString(PLAYER, player).apply();
    }

    /**
     * Returns 0 until setLastPlayedId has stored a value.
     */
    public int getLastPlayedId() {
        return mPreferences.getInt(LAST_PLAYED_ID, 0);
    }

    public void setLastPlayedId(int id) {
        mPreferences.edit().putInt(LAST_PLAYED_ID, id).apply();
    }

    /**
     * True until setFirstInstall(false) is stored, so a first-run check needs an explicit write to
     * stop firing.
     */
    public boolean isFirstInstall() {
        return mPreferences.getBoolean(FIRST_INSTALL, true);
    }

    public void setFirstInstall(boolean value) {
        mPreferences.edit().putBoolean(FIRST_INSTALL, value).apply();
    }

    /**
     * This class has no setter for gestures or grid mode; both read as true when nothing has been
     * stored.
     */
    public boolean isGesturesEnabled() {
        return mPreferences.getBoolean(TOGGLE_GESTURES, true);
    }

    public String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, "title_key");
    }

    public void setSongSortOrder(String value) {
        mPreferences.edit().putString(SONG_SORT_ORDER, value).apply();
    }

    public String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, "artist_key");
    }

    public void setArtistSortOrder(String value) {
        mPreferences.edit().putString(ARTIST_SORT_ORDER, value).apply();
    }

    public boolean isArtistsInGrid() {
        return mPreferences.getBoolean(ARTISTS_IN_GRID, true);
    }

    /**
     * 2 is the grid; any other value a list.
     */
    public int getPlaylistView() {
        // Unset reads as 0, which means a list.
        return mPreferences.getInt(PLAYLIST_VIEW, 0);
    }

    /**
     * All equalizer values read as off or 0 until their setters have run.
     */
    public boolean getEqualizerStatus() {
        return mPreferences.getBoolean(EQ_STATUS, false);
    }

    public void setEqualizerStatus(boolean value) {
        mPreferences.edit().putBoolean(EQ_STATUS, value).apply();
    }

    public boolean getEqualizerBass() {
        return mPreferences.getBoolean(EQ_BASS, false);
    }

    public void setEqualizerBass(boolean value) {
        mPreferences.edit().putBoolean(EQ_BASS, value).apply();
    }

    public int getEqualizerBassStrength() {
        return mPreferences.getInt(EQ_BASS_STRENGTH, 0);
    }

    public void setEqualizerBassStrength(int value) {
        mPreferences.edit().putInt(EQ_BASS_STRENGTH, value).apply();
    }

    public boolean getEqualizerVolumeStatus() {
        return mPreferences.getBoolean(EQ_VOLUME_STATUS, false);
    }

    public void setEqualizerVolumeStatus(boolean value) {
        mPreferences.edit().putBoolean(EQ_VOLUME_STATUS, value).apply();
    }

    public int getEqualizerVolume() {
        return mPreferences.getInt(EQ_VOLUME, 0);
    }

    public void setEqualizerVolume(int value) {
        mPreferences.edit().putInt(EQ_VOLUME, value).apply();
    }

    public int getEqualizerPreset() {
        return mPreferences.getInt(EQ_PRESET, 0);
    }

    public void setEqualizerPreset(int value) {
        mPreferences.edit().putInt(EQ_PRESET, value).apply();
    }

    /**
     * The treble level in millibels.
     */
    public short getEqualizerTreble() {
        // Stored as an int and narrowed back. setEqualizerTreble writes only shorts, so, for
        // example, -1500 comes back as -1500 unchanged.
        return (short) mPreferences.getInt(EQ_TREBLE, 0);
    }

    public void setEqualizerTreble(short value) {
        mPreferences.edit().putInt(EQ_TREBLE, value).apply();
    }
}
