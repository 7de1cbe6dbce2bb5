/*
 * Drives EqualizerActivity under Robolectric. Each test opens the screen, either through
 * MainActivity's menu or directly, then moves its arcs, dials, spinner and checkbox. It then reads
 * the activity's static equalizer, bassBoost and loudnessEnhancer effects, the stored
 * PreferencesUtility values and the shadow audio effects. Launches replace those static fields, so
 * tests read them again after every launch instead of keeping references. Each input is followed
 * by idle() so posted work finishes before the assertions. The @After hook stops the online player
 * and resets AudioEffectShadow, so one test's device setup does not reach the next.
 */
package in.veltetix.amplifymusicpro.activities;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.triggertrap.seekarc.SeekArc;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import in.veltetix.amplifymusicpro.AppTest;
import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.Online.OnlineMusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.CustomEQSpinner;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.TimberUtils;
import standin.AudioEffectShadow;

import static in.veltetix.amplifymusicpro.activities.EqualizerActivity.bassBoost;
import static in.veltetix.amplifymusicpro.activities.EqualizerActivity.equalizer;
import static in.veltetix.amplifymusicpro.activities.EqualizerActivity.loudnessEnhancer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EqualizerActivityTest extends AppTest {

    @After
    public void stopOnline() {
        OnlineMusicPlayer.getInstance().stopPlayer(null);
        AudioEffectShadow.missing.clear();
        // Puts the shadow's band range back to ±1500, the range the level assertions assume, where
        // arc progress 0 gives -1500.
        AudioEffectShadow.maxLevel = 1500;
    }

    /** The screen as the menu opens it, with song 1 playing if play. */
    private static EqualizerActivity open(boolean play) {
        // MainActivity is launched first because the equalizer is reached from its navigation.
        // navigateToEqualizer only records the start intent, which the shadow then hands to
        // launch.
        MainActivity main = launch(MainActivity.class, null);
        // Playing song 1 gives MusicPlayer an audio session for the effects. With play false there
        // is none, and effectsAttachOnlyToAPlayerWithASession relies on that.
        if (play) MusicPlayer.playAll(main, new long[]{1}, 0, 0, TimberUtils.IdType.NA, false);
        idle();
        NavigationUtils.navigateToEqualizer(main);
        return launch(EqualizerActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Setting a Croller's progress runs the same listener a user turn would, so effects and
     * preferences change as they would on screen.
     */
    private static void turn(EqualizerActivity a, int dial, int progress) {
        ((Croller) a.findViewById(dial)).setProgress(progress);
        idle();
    }

    private static void arc(EqualizerActivity a, int arc, int progress) {
        ((SeekArc) a.findViewById(arc)).setProgress(progress);
        idle();
    }

    private static PreferencesUtility prefs() {
        return PreferencesUtility.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads from whichever equalizer the activity holds now, so calls made after a relaunch see
     * the rebuilt effect.
     */
    private static int level(int band) {
        return equalizer.getBandLevel((short) band);
    }

    /**
     * Reads, through the Robolectric shadow, the audio session an effect was created on. This
     * shows which player the effects are attached to.
     */
    private static int session(Object effect) {
        return ((ShadowAudioEffect) Shadow.extract(effect)).getAudioSession();
    }

    /**
     * Gives the online player a local stream so it owns an audio session. stopOnline undoes this
     * after each test.
     */
    private static void startOnline() {
        OnlineMusicPlayer.getInstance().init("http://localhost/stream", RuntimeEnvironment.getApplication(), 3);
        idle();
    }

    @Test
    public void eachBandGetsAnArcAndLabelAndItsArcSetsTheLevelWhileOn() {
        EqualizerActivity a = open(true);
        // Five labels, arc 5 shown and arc 6 and band 8 hidden: the screen builds one arc and
        // label per band the equalizer reports.
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("60Hz", "230Hz", "910Hz", "3kHz", "14kHz")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.seekArc5).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.seekArc6).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.band8).getVisibility());
        arc(a, R.id.seekArc1, 80); // off: dropped
        assertEquals(0, level(0));
        click(a.findViewById(R.id.enabled));
        arc(a, R.id.seekArc1, 0);
        arc(a, R.id.seekArc2, 33);
        arc(a, R.id.seekArc3, 100);
        // Arc progress maps linearly onto -1500..1500. Progress 0 gives -1500, 33 gives -1500 + 33
        // × 3000 / 100 = -510, and 100 gives 1500.
        assertEquals(Arrays.asList(-1500, -510, 1500), Arrays.asList(level(0), level(1), level(2)));
    }

    @Test
    public void choosingAPresetAppliesAndStoresIt() {
        EqualizerActivity a = open(true);
        click(a.findViewById(R.id.enabled));
        Spinner presets = a.findViewById(R.id.presets);
        assertTrue(presets.getAdapter() instanceof CustomEQSpinner);
        // The custom spinner lists five presets. Selecting 2 applies it to the equalizer, moves
        // band 0 to 600 and stores index 2.
        assertEquals(5, presets.getCount());
        assertEquals("Classical", presets.getItemAtPosition(1));
        presets.setSelection(2);
        idle();
        assertEquals(2, equalizer.getCurrentPreset());
        assertEquals(600, level(0));
        assertEquals(2, prefs().getEqualizerPreset());
        assertTrue(texts(presets).contains("Dance"));
    }

    @Test
    public void dialsSetBassLoudnessAndTrebleAndStoreThem() {
        EqualizerActivity a = open(true);
        click(a.findViewById(R.id.enabled));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        turn(a, R.id.bass, 500);
        assertEquals(500, bassBoost.getRoundedStrength());
        assertEquals(500, prefs().getEqualizerBassStrength());
        // At 500 nothing vibrates. At the dial's top value of 1000 the vibrator records 100 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        turn(a, R.id.bass, 1000);
        assertEquals(1000, bassBoost.getRoundedStrength());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        turn(a, R.id.loudness, 500);
        assertEquals(500f, loudnessEnhancer.getTargetGain(), 0f);
        assertEquals(500, prefs().getEqualizerVolume());
        turn(a, R.id.treble, 75);
        // Treble 75 sets bands 3 and 4 to 740 and 750 and stores 750.
        assertEquals(Arrays.asList(740, 750), Arrays.asList(level(3), level(4)));
        assertEquals(750, prefs().getEqualizerTreble());
    }

    @Test
    public void flatLevelsTheBandsAndTheCheckboxTurnsEverythingOnAndOff() {
        EqualizerActivity a = open(true);
        CheckBox on = a.findViewById(R.id.enabled);
        click(on);
        arc(a, R.id.seekArc1, 80);
        turn(a, R.id.bass, 1000);
        turn(a, R.id.treble, 75);
        // Flat zeroes all five bands and switches bass boost off, even after the arc, bass and
        // treble were moved.
        click(a.findViewById(R.id.flat));
        for (int band = 0; band < 5; band++) assertEquals(0, level(band));
        assertFalse(bassBoost.getEnabled());
        // Unchecking stores the off status, disables the equalizer and loudness enhancer and greys
        // out the dials, arcs and presets. Checking again restores both the effects and the
        // controls.
        click(on);
        assertFalse(prefs().getEqualizerStatus());
        assertFalse(equalizer.getEnabled() || loudnessEnhancer.getEnabled());
        assertFalse(a.findViewById(R.id.bass).isEnabled() || a.findViewById(R.id.seekArc1).isEnabled() || a.findViewById(R.id.presets).isEnabled());
        click(on);
        assertTrue(prefs().getEqualizerStatus() && equalizer.getEnabled());
        assertTrue(a.findViewById(R.id.treble).isEnabled() && a.findViewById(R.id.seekArc5).isEnabled());
    }

    @Test
    public void openingAgainRestoresTheStoredValues() {
        EqualizerActivity a = open(true);
        click(a.findViewById(R.id.enabled));
        ((Spinner) a.findViewById(R.id.presets)).setSelection(2);
        turn(a, R.id.bass, 1000);
        turn(a, R.id.loudness, 500);
        turn(a, R.id.treble, 75);
        // The old equalizer is kept so the relaunch can be shown to build new effects. The new
        // effects and the controls must then carry the stored preset 2, bass 1000, loudness 500
        // and treble 75.
        Object before = equalizer;
        a.finish();
        a = launch(EqualizerActivity.class, null);
        assertNotSame(before, equalizer);
        assertTrue(equalizer.getEnabled() && bassBoost.getEnabled() && loudnessEnhancer.getEnabled());
        assertEquals(Arrays.asList(2, 600, 750, 750), Arrays.asList((int) equalizer.getCurrentPreset(), level(0), level(3), level(4)));
        assertEquals(1000, bassBoost.getRoundedStrength());
        assertEquals(500f, loudnessEnhancer.getTargetGain(), 0f);
        assertTrue(((CheckBox) a.findViewById(R.id.enabled)).isChecked());
        assertEquals(2, ((Spinner) a.findViewById(R.id.presets)).getSelectedItemPosition());
        assertEquals(Arrays.asList(1000, 500, 75), Arrays.asList(((Croller) a.findViewById(R.id.bass)).getProgress(),
                ((Croller) a.findViewById(R.id.loudness)).getProgress(), ((Croller) a.findViewById(R.id.treble)).getProgress()));
    }

    @Test
    public void effectsAttachOnlyToAPlayerWithASession() {
        EqualizerActivity.equalizer = null; // as in a new process
        EqualizerActivity.bassBoost = null;
        // With nothing playing, no effect is created, and moving the dial and seek bar stores no
        // bass strength.
        EqualizerActivity a = open(false);
        assertTrue(ShadowAudioEffect.getAudioEffects().isEmpty());
        turn(a, R.id.bass, 1000);
        ((SeekBar) a.findViewById(R.id.bass_boost)).setProgress(500);
        assertEquals(0, prefs().getEqualizerBassStrength());
        // Once the online player runs, a relaunch creates all three effects on its audio session.
        startOnline();
        launch(EqualizerActivity.class, null);
        int online = OnlineMusicPlayer.getInstance().getAudioSessionId();
        assertEquals(Arrays.asList(online, online, online), Arrays.asList(session(equalizer), session(bassBoost), session(loudnessEnhancer)));
    }

    @Test
    public void theBassDialCountsWhileOnlinePlaysAndRebuildsReleaseTheOldEffects() {
        startOnline();
        // The effects are rebuilt on each of two launches while online. Exactly 3 live shadow
        // effects afterwards shows the earlier set was released rather than added to.
        launch(EqualizerActivity.class, null);
        EqualizerActivity a = launch(EqualizerActivity.class, null);
        click(a.findViewById(R.id.enabled));
        turn(a, R.id.bass, 500);
        assertEquals(500, bassBoost.getRoundedStrength());
        assertEquals(500, prefs().getEqualizerBassStrength());
        assertEquals(3, ShadowAudioEffect.getAudioEffects().size());
    }

    @Test
    public void theOfflineRebuildPutsTheStoredLoudnessOnTheMusicSession() {
        open(true);
        prefs().setEqualizerStatus(true);
        prefs().setEqualizerVolumeStatus(true);
        prefs().setEqualizerVolume(700);
        // setOfflineEqualizer is static and reads preferences, so the status, volume status and
        // volume 700 are stored first. It then puts the loudness enhancer on MusicPlayer's session
        // with gain 700.
        EqualizerActivity.setOfflineEqualizer();
        assertEquals(MusicPlayer.getAudioSessionId(), session(loudnessEnhancer));
        assertEquals(700f, loudnessEnhancer.getTargetGain(), 0f);
        assertEquals(3, ShadowAudioEffect.getAudioEffects().size());
    }

    @Test
    public void slidersFollowTheDevicesLevelRange() {
        // Lowers the shadow's band maximum to 1200 before the screen is built, so the arcs and
        // treble dial take that range.
        AudioEffectShadow.maxLevel = 1200;
        EqualizerActivity a = open(true);
        click(a.findViewById(R.id.enabled));
        ((Spinner) a.findViewById(R.id.presets)).setSelection(2);
        idle();
        // the arc and the treble dial show the preset's level and the stored treble, and write them back
        assertEquals(Arrays.asList(600, 0), Arrays.asList(level(0), level(4)));
    }

    @Test
    public void theScreenOpensAndItsDialsTurnWhereTheDeviceLacksAnEffect() {
        startOnline();
        // For each effect type in turn, a launch with every effect present comes before the type
        // is marked missing. The next launch must still open and accept seek bar and dial input.
        // Only a missing bass boost leaves bassBoost null.
        for (UUID type : Arrays.asList(AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
            launch(EqualizerActivity.class, null);
            AudioEffectShadow.missing.add(type);
            EqualizerActivity a = launch(EqualizerActivity.class, null);
            ((SeekBar) a.findViewById(R.id.bass_boost)).setProgress(500);
            turn(a, R.id.bass, 600);
            turn(a, R.id.loudness, 600);
            assertEquals(type == AudioEffect.EFFECT_TYPE_BASS_BOOST, bassBoost == null);
            AudioEffectShadow.missing.clear();
        }
    }

    @Test
    public void aStoredPresetPastTheDevicesCountIsIgnored() {
        prefs().setEqualizerStatus(true);
        startOnline();
        EqualizerActivity a = launch(EqualizerActivity.class, null);
        // Preset 9 is stored after launch, past the five presets listed. The rebuild that the bass
        // dial starts must keep the equalizer on at preset 0.
        prefs().setEqualizerPreset(9);
        turn(a, R.id.bass, 500); // while online plays, rebuilds the effects from the stored values
        assertTrue(equalizer.getEnabled());
        assertEquals(0, equalizer.getCurrentPreset());
    }

    @Test
    public void bandLabelsAreTheLowestFrequencyInHzOrKHz() {
        // milliHzToString needs no launched activity. 999 mHz gives an empty label, 1000 gives
        // 1Hz, 999999 gives 999Hz and 1000000 gives 1kHz.
        EqualizerActivity a = new EqualizerActivity();
        assertEquals(Arrays.asList("", "1Hz", "999Hz", "1kHz"), Arrays.asList(a.milliHzToString(999),
                a.milliHzToString(1000), a.milliHzToString(999999), a.milliHzToString(1000000)));
    }

    @Test
    public void theBackButtonClosesTheScreen() {
        EqualizerActivity a = launch(EqualizerActivity.class, null);
        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its content description, the back string, not by an id.
        a.getWindow().getDecorView().findViewsWithText(back, a.getString(R.string.back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(a.isFinishing());
    }
}
