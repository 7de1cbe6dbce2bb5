/*
 * Stand-in for a device's audio effects (android.media.audiofx) under Robolectric. Its ShadowAudioEffect
 * keeps each effect's session only up to SDK 29, its ShadowEqualizer knows five bands but no presets, band
 * ranges or levels, and BassBoost has no shadow. Here every effect keeps its session; the equalizer
 * (Equalizer) has five bands from 60 Hz to 20 kHz, levels of -1500..1500 millibels starting flat, and
 * presets that set the band levels; the bass boost (BassBoost) supports a strength, starting at 0.
 * A test may give the device another level range (maxLevel) or take effects away (missing).
 * Registered in src/test/resources/robolectric.properties.
 */
package standin;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import static android.media.audiofx.AudioEffect.concatArrays;
import static android.media.audiofx.AudioEffect.intToByteArray;
import static android.media.audiofx.AudioEffect.shortToByteArray;

@Implements(AudioEffect.class)
public class AudioEffectShadow extends ShadowAudioEffect {
    /** The effect types (AudioEffect.EFFECT_TYPE_*) this device cannot create. */
    public static final Set<UUID> missing = new HashSet<>();
    /** The equalizer's band levels run from -maxLevel to maxLevel millibels. */
    public static short maxLevel = 1500;

    @Implementation(minSdk = 30)
    protected int native_setup(Object self, String type, String uuid, int priority, int audioSession, int deviceType,
                               String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
        // A type listed in missing fails setup with ERROR_INVALID_OPERATION, which the AudioEffect
        // constructor turns into an UnsupportedOperationException, as on a device that lacks the
        // effect.
        if (missing.contains(UUID.fromString(type))) return AudioEffect.ERROR_INVALID_OPERATION;
        // The device type, device address, attribution source and probe flag are dropped here, so
        // every effect is set up the same way whatever output device it names.
        return native_setup(self, type, uuid, priority, audioSession, id, desc, null);
    }

    static int getInt(byte[] bytes, int at) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt(at);
    }

    static Optional<ByteBuffer> bytes(byte[] value) {
        return Optional.of(ByteBuffer.wrap(value));
    }

    @Implements(Equalizer.class)
    public static class OfEqualizer extends AudioEffectShadow {
        /** The lowest frequency (milliHertz) of each band, and the top of the last. */
        static final int[] FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000, 20000000};
        static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Rock"};
        static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
                {0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            byte[] p = param.array();
            int arg = p.length > 4 ? getInt(p, 4) : 0;
            switch (getInt(p, 0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    return bytes(shortToByteArray((short) (FREQUENCIES.length - 1)));
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The level range is the same on every run unless a test changes maxLevel,
                    // while a real device reports its own range.
                    return bytes(concatArrays(shortToByteArray((short) -maxLevel), shortToByteArray(maxLevel)));
                case Equalizer.PARAM_BAND_FREQ_RANGE:
                    return bytes(concatArrays(intToByteArray(FREQUENCIES[arg]), intToByteArray(FREQUENCIES[arg + 1] - 1)));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return bytes(shortToByteArray((short) PRESETS.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return bytes((PRESETS[arg] + "\0").getBytes(StandardCharsets.ISO_8859_1));
                default: // a band level or the current preset
                    // Band levels and the current preset read 0 until they are set, so the
                    // equalizer starts flat with preset 0, while a real device keeps its own
                    // state.
                    return bytes(shortToByteArray((short) 0));
            }
        }

        /** A preset, once set, sets the band levels too. */
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int status = super.native_setParameter(psize, param, vsize, value);
            int preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            // A preset number of LEVELS.length or more, for example 5, is stored but leaves the
            // band levels as they were.
            if (status == 0 && getInt(param, 0) == Equalizer.PARAM_CURRENT_PRESET && preset < LEVELS.length) {
                for (int band = 0; band < LEVELS[preset].length; band++) {
                    super.native_setParameter(8, concatArrays(intToByteArray(Equalizer.PARAM_BAND_LEVEL), intToByteArray(band)),
                            2, shortToByteArray(LEVELS[preset][band]));
                }
            }
            return status;
        }
    }

    @Implements(BassBoost.class)
    public static class OfBassBoost extends AudioEffectShadow {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            boolean supported = getInt(param.array(), 0) == BassBoost.PARAM_STRENGTH_SUPPORTED;
            return bytes(supported ? intToByteArray(1) : shortToByteArray((short) 0));
        }
    }
}
