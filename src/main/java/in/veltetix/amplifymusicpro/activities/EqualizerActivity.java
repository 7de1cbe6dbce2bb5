/*
 * Runs an equalizer screen that attaches Android audio effects (an equalizer, a bass boost and,
 * from API 19, a loudness enhancer) to the audio session of a player, preferring the online player
 * when it is prepared. onCreate builds the effects and wires the band arcs, the bass, loudness and
 * treble dials, the check box and the preset spinner. Each control writes to an effect and usually
 * to a preference through PreferencesUtility. selected reapplies the stored preferences to the
 * effects, and updateUI moves the controls to match and then calls setOnlineEqualizer, which
 * rebuilds the effects from those preferences while the online player is playing. The effects and
 * the application context live in static fields, so the static rebuild methods can read
 * preferences only after onCreate has set CONTEXT.
 */
package in.veltetix.amplifymusicpro.activities;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.triggertrap.seekarc.SeekArc;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.Online.OnlineMusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.CustomEQSpinner;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens to the flat button, the enable check box, the bass-boost seek bar and the
 * band arcs, so each callback tells its source apart by comparing the view it receives.
 */
public class EqualizerActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, SeekArc.OnSeekArcChangeListener {
    private static final String TAG = "EqualizerActivity";
    /**
     * Effects are static so the static setOfflineEqualizer and setOnlineEqualizer can rebuild them
     * outside this activity. A new instance replaces and releases the old one.
     */
    static Equalizer equalizer;
    static BassBoost bassBoost;
    static LoudnessEnhancer loudnessEnhancer;
    /**
     * Application context saved by onCreate; the static methods and listeners reach preferences
     * through it.
     */
    private static Context CONTEXT;
    TextView bassBoostLabel = null;
    SeekBar bassBoostSeekBar = null;
    CheckBox enabledCheckBox = null;
    Button flatButton = null;
    Croller bassCroller = null;
    Croller loudnessCroller = null;
    Croller trebleCroller = null;
    /**
     * Band level bounds in millibels. These defaults are replaced by the device's range once an
     * equalizer is built, and each 0..100 control position maps linearly onto this range.
     */
    int minBandLevel = 0;
    int maxBandLevel = 100;
    /**
     * Lower frequency of each labelled band, appended by formatBandLabel in band order.
     */
    List<Integer> bandFrequencies = new ArrayList<>();
    /**
     * The layout holds eight band controls; a device band past the eighth gets no control, and
     * unused controls are hidden.
     */
    SeekArc[] bandSeekArcs = new SeekArc[8];
    TextView[] bandLabels = new TextView[8];
    /**
     * Number of bands the device reports. It stays 0 when no equalizer could be built, so every
     * band loop then does nothing.
     */
    int bandCount = 0;
    /**
     * Millihertz bounds of the band labelled last in onCreate, lower bound first.
     */
    int[] bandFreqRange;
    Spinner presetSpinner;
    List<String> presetNames = new ArrayList<>();
    private CustomTextView title;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Analytics instance used to log the online-player open event and the flat-button click.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Stored in the static field so the static rebuild methods and the dial listeners can read
        // preferences.
        CONTEXT = getApplicationContext();


        enabledCheckBox = findViewById(R.id.enabled);
        enabledCheckBox.setOnCheckedChangeListener(this);

        flatButton = findViewById(R.id.flat);
        flatButton.setOnClickListener(this);

        title = findViewById(R.id.title);
        title.setOwnFont(getString(R.string.technofont));

        bassBoostSeekBar = findViewById(R.id.bass_boost);
        bassBoostLabel = findViewById(R.id.bass_boost_label);

        bandSeekArcs[0] = findViewById(R.id.seekArc1);
        bandLabels[0] = findViewById(R.id.band1);

        bandSeekArcs[1] = findViewById(R.id.seekArc2);
        bandLabels[1] = findViewById(R.id.band2);

        bandSeekArcs[2] = findViewById(R.id.seekArc3);
        bandLabels[2] = findViewById(R.id.band3);

        bandSeekArcs[3] = findViewById(R.id.seekArc4);
        bandLabels[3] = findViewById(R.id.band4);

        bandSeekArcs[4] = findViewById(R.id.seekArc5);
        bandLabels[4] = findViewById(R.id.band5);

        bandSeekArcs[5] = findViewById(R.id.seekArc6);
        bandLabels[5] = findViewById(R.id.band6);

        bandSeekArcs[6] = findViewById(R.id.seekArc7);
        bandLabels[6] = findViewById(R.id.band7);

        bandSeekArcs[7] = findViewById(R.id.seekArc8);
        bandLabels[7] = findViewById(R.id.band8);

        bassCroller = findViewById(R.id.bass);
        loudnessCroller = findViewById(R.id.loudness);
        trebleCroller = findViewById(R.id.treble);
        presetSpinner = findViewById(R.id.presets);

        // Effects are built only when some player has a session: a nonzero offline session id or a
        // prepared online player. Otherwise no control is wired and no preference is applied.
        if (MusicPlayer.getAudioSessionId() != 0 || OnlineMusicPlayer.getInstance().isPrepared()) {
            // The static effects from an earlier creation are released before new ones replace
            // them, freeing their native resources.
            if (equalizer != null) {
                equalizer.release();
            }
            if (bassBoost != null) {
                bassBoost.release();
            }
            if (loudnessEnhancer != null) {
                loudnessEnhancer.release();
            }

            // A prepared online player takes priority over the offline one; each effect below
            // makes the same choice.
            if (OnlineMusicPlayer.getInstance().isPrepared()) {
                Bundle params = new Bundle();
                params.putString("EqualizerActivity", "onCreate");
                mFirebaseAnalytics.logEvent("Console", params);

                try {
                    // Priority 0. If the device or session rejects the effect, the constructor
                    // throws and the field is left null, so the band setup below is skipped.
                    equalizer = new Equalizer(0, OnlineMusicPlayer.getInstance().getAudioSessionId());
                } catch (Exception e) {
                    equalizer = null;
                    e.printStackTrace();
                }

            } else {
                try {
                    equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
                } catch (Exception e) {
                    equalizer = null;
                    e.printStackTrace();
                }
            }

            if (equalizer != null) {
                // Enabled here; selected later replaces this flag with the stored status.
                equalizer.setEnabled(true);

                bandCount = equalizer.getNumberOfBands();

                // Index 0 holds the lowest level and index 1 the highest, in millibels, for
                // example -1500 and 1500.
                short bandLevelRange[] = equalizer.getBandLevelRange();
                minBandLevel = bandLevelRange[0];
                maxBandLevel = bandLevelRange[1];

                for (int i = 0; i < bandCount; i++) {
                    // Only eight arcs exist in the layout, so extra device bands are not shown.
                    if (i >= 8)
                        break;

                    bandFreqRange = equalizer.getBandFreqRange((short) i);

                    SeekArc seekArc = bandSeekArcs[i];
                    seekArc.setOnSeekArcChangeListener(this);

                    // The label shows the band's lower bound. For example, a range that starts at
                    // 60000 mHz reads 60Hz.
                    bandLabels[i].setText(formatBandLabel(bandFreqRange));

                }
            }

            // Hides every arc and label past the device's band count. With no equalizer, bandCount
            // is 0 and all eight are hidden.
            for (int i = bandCount; i < 8; i++) {
                bandSeekArcs[i].setVisibility(View.GONE);
                bandLabels[i].setVisibility(View.GONE);
            }

            if (OnlineMusicPlayer.getInstance().isPrepared()) {
                try {
                    bassBoost = new BassBoost(0, OnlineMusicPlayer.getInstance().getAudioSessionId());
                } catch (Exception e) {
                    bassBoost = null;
                    e.printStackTrace();
                }
            } else {
                try {
                    bassBoost = new BassBoost(0, MusicPlayer.getAudioSessionId());
                } catch (Exception e) {
                    bassBoost = null;
                    e.printStackTrace();
                }
            }

            // LoudnessEnhancer exists only from API 19. Older devices keep it null, so the
            // loudness dial is left unwired.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                if (OnlineMusicPlayer.getInstance().isPrepared()) {
                    try {
                        loudnessEnhancer = new LoudnessEnhancer(OnlineMusicPlayer.getInstance().getAudioSessionId());
                    } catch (Exception e) {
                        loudnessEnhancer = null;
                        e.printStackTrace();
                    }
                } else {
                    try {
                        loudnessEnhancer = new LoudnessEnhancer(MusicPlayer.getAudioSessionId());
                    } catch (Exception e) {
                        loudnessEnhancer = null;
                        e.printStackTrace();
                    }
                }
            }

            if (bassBoost != null) {
                bassBoostSeekBar.setOnSeekBarChangeListener(this);
                // While the online player is playing, this dial only stores the strength and
                // leaves the rebuild to apply it. Otherwise it drives the live bass boost itself.
                bassCroller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        if (OnlineMusicPlayer.getInstance().isPlaying()) {
                            // The rebuild applies the stored strength, so the new one is stored first.
                            PreferencesUtility.getInstance(CONTEXT).setEqualizerBassStrength(progress);
                            setOnlineEqualizer();

                        } else {
                            // A strength of 0 turns the bass boost off. The flag is set before
                            // setStrength because setStrength skips a disabled effect.
                            bassBoost.setEnabled(progress > 0);
                            final short strength = (short) progress;
                            setStrength(strength);
                            // At positions 1 and 1000 the dial stores the bass flag as on and
                            // gives a 100 ms vibration; at 0 it stores the flag as off.
                            switch (progress) {
                                case 1:
                                case 1000:
                                    PreferencesUtility.getInstance(CONTEXT).setEqualizerBass(true);
                                    Vibrator v = (Vibrator) EqualizerActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    break;
                                case 0:
                                    PreferencesUtility.getInstance(CONTEXT).setEqualizerBass(false);

                                default:
                            }
                            // The strength is stored before the rebuild runs. The rebuild does
                            // nothing unless the online player is playing.
                            PreferencesUtility.getInstance(CONTEXT).setEqualizerBassStrength(strength);
                            setOnlineEqualizer();
                        }
                    }
                });
            } else {
                // This session has no bass boost, so its seek bar and label are hidden and the
                // bass dial gets no listener.
                bassBoostSeekBar.setVisibility(View.GONE);
                bassBoostLabel.setVisibility(View.GONE);

            }

            if (loudnessEnhancer != null) {
                loudnessCroller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {

                        // Only positive positions reach the enhancer. At 0, both the stored gain
                        // and the enhancer are left as they were.
                        if (progress > 0) {
                            loudnessEnhancer.setEnabled(progress > 0);

                            // The dial position is passed on as the target gain in millibels, so
                            // position 1000 asks for 1000 mB.
                            setTargetGain(progress);

                            switch (progress) {
                                case 1:
                                case 1000:
                                    PreferencesUtility.getInstance(CONTEXT).setEqualizerVolumeStatus(true);
                                    Vibrator v = (Vibrator) EqualizerActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);

                                    break;
                                case 0:
                                    PreferencesUtility.getInstance(CONTEXT).setEqualizerVolumeStatus(false);

                                default:
                            }
                            PreferencesUtility.getInstance(CONTEXT).setEqualizerVolume(progress);
                            setOnlineEqualizer();
                        }

                    }
                });
            } else {
                // Without a loudness enhancer, the dial stays unwired and a short message is
                // shown.
                Toast.makeText(CONTEXT, "Not Supported for your Device", Toast.LENGTH_SHORT).show();
            }

            // The treble dial has no effect of its own; it rewrites the top two equalizer bands.
            trebleCroller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    calculateTreble(progress);
                }
            });

            // The order matters. selected applies the stored preferences to the effects, getPreset
            // fills the spinner, and updateUI then moves each control to match.
            selected();
            getPreset();
            updateUI();
        }
    }

    /**
     * Reapplies the stored preferences to the effects, then moves the controls to match. The
     * enable flags are set before setStrength and setTargetGain because those two do nothing on a
     * disabled effect.
     */
    private void selected() {
        if (equalizer != null) {
            // The equalizer flag is set first because setStrength, setTargetGain and usePreset all
            // skip their work while the equalizer is disabled.
            equalizer.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerStatus());
            if (bassBoost != null) {
                bassBoost.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerBass());
                setStrength(PreferencesUtility.getInstance(CONTEXT).getEqualizerBassStrength());
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (loudnessEnhancer != null) {
                    try {
                        loudnessEnhancer.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerVolumeStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setTargetGain(PreferencesUtility.getInstance(CONTEXT).getEqualizerVolume());


            }

            // The stored preset index takes effect only when it is below the device's preset
            // count.
            usePreset(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());


            // The dials are moved to the stored values even when the effects behind them are off.
            bassCroller.setProgress(PreferencesUtility.getInstance(CONTEXT).getEqualizerBassStrength());
            loudnessCroller.setProgress(PreferencesUtility.getInstance(CONTEXT).getEqualizerVolume());
            presetSpinner.setSelection(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());
            updateUI();

        }


    }

    /**
     * Fills the spinner with the device's preset names and wires it to apply the chosen preset.
     * With no presets, the spinner gets no adapter and no listener.
     */
    private void getPreset() {
        if (equalizer != null) {

            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                presetNames.add(equalizer.getPresetName(i));
            }

            if (presetNames.size() > 0) {
                CustomEQSpinner adapter = new CustomEQSpinner(EqualizerActivity.this,
                        R.layout.eq_spinner_item, presetNames);

                presetSpinner.setAdapter(adapter);
                presetSpinner.setSelection(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());

                // Choosing an item applies that preset and stores its position. It then refreshes
                // every control from the band levels the preset left in the equalizer.
                presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        usePreset(position);
                        PreferencesUtility.getInstance(CONTEXT).setEqualizerPreset(presetSpinner.getSelectedItemPosition());
                        updateUI();
                    }

                    // When nothing is selected, the stored preset is selected and applied again.
                    public void onNothingSelected(AdapterView<?> parent) {
                        presetSpinner.setSelection(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());
                        usePreset(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());
                    }
                });


            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferencesUtility.showBackground(this);
    }

    @Override
    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
        if (equalizer == null)
            return;

        int progressRange = (maxBandLevel - minBandLevel);
        int level = minBandLevel + (progressRange * progress) / 100;
        for (int band = 0; band < bandCount; band++) {
            if (bandSeekArcs[band] == seekArc) {
                setBandLevel(band, level);
                return;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekArc seekArc) {

    }

    @Override
    public void onStopTrackingTouch(SeekArc seekArc) {

    }

    /**
     * band holds the millihertz bounds from getBandFreqRange. Its lower bound is recorded and used
     * as the label.
     */
    public String formatBandLabel(int[] band) {
        bandFrequencies.add(band[0]);
        return milliHzToString(band[0]);
    }

    /**
     * Converts millihertz using integer division: 250000 gives 250Hz, 4000000 gives 4kHz, and
     * anything under 1 Hz gives an empty label.
     */
    public String milliHzToString(int milliHz) {
        if (milliHz < 1000)
            return "";
        else if (milliHz < 1000000)
            return "" + (milliHz / 1000) + "Hz";
        else
            return "" + (milliHz / 1000000) + "kHz";
    }

    /**
     * Reads each band's current level back from the equalizer and moves its arc to match. Without
     * an equalizer, every arc goes to the position of level 0.
     */
    public void updateSliders() {
        for (int i = 0; i < bandCount; i++) {
            short level = 0;
            if (equalizer != null) {
                level = equalizer.getBandLevel((short) i);
            }


            final int progress = levelToProgress(level);
            bandSeekArcs[i].setProgress(progress);
            Log.d(TAG, "EQ Level for Band - " + i + " Band - " + level + " SeekBar - " + level);


        }
    }

    /**
     * The dial shows the stored strength only when a bass boost exists and the stored bass flag is
     * on; otherwise it reads 0.
     */
    public void updateBassBoost() {

        if ((bassBoost != null) && PreferencesUtility.getInstance(CONTEXT).getEqualizerBass()) {
            bassCroller.setProgress(PreferencesUtility.getInstance(CONTEXT).getEqualizerBassStrength());

        } else {
            bassCroller.setProgress(0);
        }
        Log.d(TAG, "EQ Bass - " + bassCroller.getProgress());
    }

    /**
     * The loudness dial follows the same rule as updateBassBoost, using the stored volume status
     * and gain.
     */
    public void updateLoudness() {

        if ((loudnessEnhancer != null) && PreferencesUtility.getInstance(CONTEXT).getEqualizerVolumeStatus()) {
            loudnessCroller.setProgress(PreferencesUtility.getInstance(CONTEXT).getEqualizerVolume());

        } else {
            loudnessCroller.setProgress(0);
        }
        Log.d(TAG, "EQ Loudness - " + loudnessCroller.getProgress());
    }

    /**
     * Stores the check box state as the equalizer, bass and volume flags together, and saves the
     * current dial and spinner values. It then switches the equalizer, enables or disables every
     * control, and reapplies everything through selected.
     */
    public void onCheckedChanged(CompoundButton checkBox, boolean check) {

        try {
            PreferencesUtility.getInstance(CONTEXT).setEqualizerStatus(check);
        } catch (Exception e) {
            e.printStackTrace();
        }


        PreferencesUtility.getInstance(CONTEXT).setEqualizerBass(check);
        PreferencesUtility.getInstance(CONTEXT).setEqualizerBassStrength(bassCroller.getProgress());
        PreferencesUtility.getInstance(CONTEXT).setEqualizerVolumeStatus(check);
        PreferencesUtility.getInstance(CONTEXT).setEqualizerVolume(loudnessCroller.getProgress());
        PreferencesUtility.getInstance(CONTEXT).setEqualizerPreset(presetSpinner.getSelectedItemPosition());
        if (equalizer != null) {
            equalizer.setEnabled(check);

        }
        // Only the first bandCount arcs are toggled; the hidden arcs are left alone.
        bassCroller.setEnabled(check);
        loudnessCroller.setEnabled(check);
        presetSpinner.setEnabled(check);
        trebleCroller.setEnabled(check);
        for (int i = 0; i < bandCount; i++) {
            bandSeekArcs[i].setEnabled(check);
        }

        // selected ends in updateUI, which sets the check box from the equalizer's flag.
        // CompoundButton calls this listener again only if that flag differs from check.
        selected();
    }

    /**
     * Maps the dial's 0..100 position onto the level range, the same way as a band arc. The level
     * goes to the top band, and 10 mB less goes to the band below it, and the level is stored as
     * the treble preference. With 5 bands and a range of -1500..1500, position 50 sets band 4 to 0
     * and band 3 to -10.
     */
    private void calculateTreble(int progress) {
        if (equalizer == null)
            return;

        int progressRange = (maxBandLevel - minBandLevel);
        int level = minBandLevel + (progressRange * progress) / 100;

        // Two bands are needed; with fewer, only the preference is stored.
        if (bandCount >= 2) {
            setBandLevel(bandCount - 1, level);
            setBandLevel(bandCount - 2, level - 10);

        }
        PreferencesUtility.getInstance(CONTEXT).setEqualizerTreble((short) level);
        Log.d(TAG, "EQ Treble - " + level);
    }

    /** The control's 0..100 position for a band level, over the device's level range. */
    private int levelToProgress(int level) {
        // For example, with a range of -1500..1500, level 750 gives (2250*100)/3000 = 75.
        return ((level - minBandLevel) * 100) / (maxBandLevel - minBandLevel);
    }

    /**
     * Writes the stored treble level to the top two bands, both at the same level, and moves the
     * treble dial to match. Without an equalizer, the dial shows the position of level 0.
     */
    private void updateTreble() {
        short level = 0;

        if (equalizer != null) {
            level = PreferencesUtility.getInstance(CONTEXT).getEqualizerTreble();
            setBandLevel(bandCount - 1, level);
            setBandLevel(bandCount - 2, level);
        }

        final int progress = levelToProgress(level);
        trebleCroller.setProgress(progress);
    }

    /**
     * Only the flat button is registered with this listener. Exceptions from setFlat are printed
     * and dropped.
     */
    public void onClick(View v) {
        if (v == flatButton) {
            Bundle params = new Bundle();
            params.putString("EqualizerActivity", "flat");
            mFirebaseAnalytics.logEvent("Clicked", params);
            try {
                setFlat();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes every control from the equalizer and the preferences, then calls
     * setOnlineEqualizer. Without an equalizer, nothing changes. The check box is set after the
     * dials, so its listener runs only when its state differs from the equalizer's flag.
     */
    public void updateUI() {
        if (equalizer == null) {
            return;
        } else {
            updateSliders();
            updateBassBoost();
            updateLoudness();
            updateTreble();
            enabledCheckBox.setChecked(equalizer.getEnabled());

            // Does nothing unless the online player is playing; in that case every effect is
            // rebuilt from the stored preferences.
            setOnlineEqualizer();

        }


    }

    /**
     * Writes one band, but only while the equalizer is enabled, so band changes made while it is
     * disabled are dropped. The level is cast to short millibels, and errors are printed.
     */
    private void setBandLevel(int band, int level) {
        if (band > equalizer.getNumberOfBands())
            return;

        if (equalizer.getEnabled()) {
            try {
                equalizer.setBandLevel((short) band, (short) level);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static so the rebuild methods can call it. An index past the device's presets is ignored,
     * and the preset applies only to an enabled equalizer. The equalizer must be non-null.
     */
    private static void usePreset(int preset) {
        if (preset >= equalizer.getNumberOfPresets())
            return;

        if (equalizer.getEnabled()) {
            try {
                equalizer.usePreset((short) preset);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A level of 0 millibels is flat. Like every band write, it applies only while the equalizer
     * is enabled. The treble dial, which writes the top two bands, moves to 0 first, and the
     * stored treble goes to 0, as updateUI writes it into those bands.
     */
    public void setFlat() {
        if (equalizer != null) {
            trebleCroller.setProgress(levelToProgress(0));
            for (short i = 0; i < bandCount; i++) {
                setBandLevel(i, 0);
            }
            PreferencesUtility.getInstance(CONTEXT).setEqualizerTreble((short) 0);
        }
        // The bass boost is turned off first, so the setStrength call that follows skips its
        // write. The stored bass flag and strength are not changed here.
        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            setStrength(0);
        }
        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the bass-boost seek bar, which is registered only when a bass boost exists, so
     * bassBoost is non-null here. Unlike the bass dial, it stores no preference.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == bassBoostSeekBar) {
            bassBoost.setEnabled(progress > 0);
            final short strength = (short) progress;
            setStrength(strength);
            setOnlineEqualizer();

        }
    }

    /**
     * Static so the rebuild methods can call it. The gain reaches the enhancer only when both it
     * and the equalizer exist and are enabled on API 19 or newer; errors are printed.
     */
    private static void setTargetGain(int targetGain) {
        Log.d("progress equilizer==>", String.valueOf(targetGain));
        if (equalizer != null && loudnessEnhancer != null) {
            if (equalizer.getEnabled() && (loudnessEnhancer.getEnabled())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        loudnessEnhancer.setTargetGain(targetGain);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Strength reaches the effect only when both the equalizer and the bass boost are enabled and
     * the device reports strength support. Any exception is swallowed. The bass boost must be
     * non-null.
     */
    private static void setStrength(int strength) {
        if (equalizer != null && equalizer.getEnabled() && (bassBoost.getEnabled())) {
            if (bassBoost.getStrengthSupported()) {
                try {
                    bassBoost.setStrength((short) strength);

                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Rebuilds the effects on the offline player's session, but only while it is playing and the
     * equalizer preference is on. Enable flags are set before strength and gain so those take
     * effect. The old effects are released; one the device cannot create is left null.
     */
    public static void setOfflineEqualizer() {

        if (MusicPlayer.isPlaying() && PreferencesUtility.getInstance(CONTEXT).getEqualizerStatus()) {
            if (equalizer != null) {
                equalizer.release();

            }

            equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());

            equalizer.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerStatus());


            rebuildBassBoost(MusicPlayer.getAudioSessionId());


            // The enhancer is rebuilt only for a nonzero session id on API 19 or newer; otherwise
            // the previous enhancer stays in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MusicPlayer.getAudioSessionId() != 0) {
                rebuildLoudnessEnhancer(MusicPlayer.getAudioSessionId());

            }

            // The preset is applied last, after the equalizer flag, because usePreset ignores a
            // disabled equalizer.
            usePreset(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());

        }


    }

    /**
     * Runs only if the equalizer already exists and the online player is playing. While that
     * holds, every call releases the effects and recreates them from the stored preferences; an
     * effect the device cannot create is left null.
     */
    public static void setOnlineEqualizer() {

        if ((equalizer != null) && (OnlineMusicPlayer.getInstance().isPlaying())) {
            if (equalizer != null) {
                equalizer.release();

            }

            // The dials and updateUI call this method, so while the online player is playing, each
            // dial move rebuilds every effect.
            equalizer = new Equalizer(0, OnlineMusicPlayer.getInstance().getAudioSessionId());

            equalizer.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerStatus());


            rebuildBassBoost(OnlineMusicPlayer.getInstance().getAudioSessionId());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rebuildLoudnessEnhancer(OnlineMusicPlayer.getInstance().getAudioSessionId());

            }

            // The preset is applied last, after the equalizer flag has been set from preferences.
            usePreset(PreferencesUtility.getInstance(CONTEXT).getEqualizerPreset());

        }


    }

    /**
     * Releases the bass boost and builds a new one on the session with the stored flag and
     * strength; one the device cannot create is left null.
     */
    private static void rebuildBassBoost(int sessionId) {
        if (bassBoost != null) {
            bassBoost.release();
        }
        try {
            bassBoost = new BassBoost(0, sessionId);
            // The flag is set before setStrength, which skips a disabled bass boost and also skips
            // when the equalizer is disabled.
            bassBoost.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerBass());
            setStrength(PreferencesUtility.getInstance(CONTEXT).getEqualizerBassStrength());
        } catch (Exception e) {
            bassBoost = null;
            e.printStackTrace();
        }
    }

    /**
     * Releases the loudness enhancer and builds a new one on the session with the stored flag and
     * gain; one the device cannot create is left null.
     */
    private static void rebuildLoudnessEnhancer(int sessionId) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
            // The flag is set before the gain because setTargetGain skips a disabled enhancer or a
            // disabled equalizer.
            loudnessEnhancer.setEnabled(PreferencesUtility.getInstance(CONTEXT).getEqualizerVolumeStatus());
            setTargetGain(PreferencesUtility.getInstance(CONTEXT).getEqualizerVolume());
        } catch (Exception e) {
            loudnessEnhancer = null;
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen. The static effects are not released here and stay attached to their
     * session.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
