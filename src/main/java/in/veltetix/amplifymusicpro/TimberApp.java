/*
 * Runs once per process, before any screen. It creates the preferences singleton, sets up the
 * image loader with a downloader that also reads app resources, and fills Realm with the bundled
 * station list on first start. BaseActivity instances register for memory pressure; onTrimMemory
 * and onLowMemory both forward to each of them, and each clears the image cache.
 */
package in.veltetix.amplifymusicpro;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import in.veltetix.amplifymusicpro.activities.BaseActivity;
import in.veltetix.amplifymusicpro.models.StationsModel;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The application: makes the preferences and the image loader, stores the radio stations shipped
 * with the app, and tells the registered activities when the system runs short of memory.
 */
public class TimberApp extends Application {

    private static final String MIPMAP_SCHEME = "mipmap://";
    /**
     * The activities added by registerMemoryListener; each stays in the list until
     * unregisterMemoryListener removes it.
     */
    private final List<BaseActivity> memoryListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Called only to create the singleton early; the result is not kept.
        PreferencesUtility.getInstance(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ResourceImageDownloader(this))
                .build());
        storeStations();
    }

    /**
     * Stores the stations of assets/stations.json (name, image and stream addresses; the id is the
     * position, so ids run 0 to n-1) when Realm holds no station.
     */
    private void storeStations() {
        Realm.init(this);
        Realm realm = Realm.getDefaultInstance();
        // Any stored station means the stations were already stored, so later changes to the asset
        // file are not picked up.
        if (realm.where(StationsModel.class).findFirst() != null) {
            return;
        }
        try {
            InputStream in = getAssets().open("stations.json");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            JSONArray entries = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            List<StationsModel> stations = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                StationsModel station = new StationsModel();
                // Ids come from the array index, so reordering the file changes which id a station
                // gets.
                station.setId(i);
                station.setName(entry.getString("name"));
                station.setImageUrl(entry.getString("image"));
                station.setStream(entry.getString("stream"));
                stations.add(station);
            }
            // Parsing finishes before the transaction opens, so a bad entry throws into the catch
            // and stores no station.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(stations);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerMemoryListener(BaseActivity activity) {
        List<BaseActivity> listeners = ((TimberApp) activity.getApplication()).memoryListeners;
        // Duplicate registrations are ignored, so each activity gets one goodTimeToReleaseMemory
        // call per event.
        if (!listeners.contains(activity)) {
            listeners.add(activity);
        }
    }

    public static void unregisterMemoryListener(BaseActivity activity) {
        ((TimberApp) activity.getApplication()).memoryListeners.remove(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        releaseMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        releaseMemory();
    }

    private void releaseMemory() {
        // Loops over a copy, so a listener may unregister during the call.
        for (BaseActivity activity : new ArrayList<>(memoryListeners)) {
            activity.goodTimeToReleaseMemory();
        }
    }

    /**
     * The screens fall back to the bundled app image as "mipmap://<resource id>"; the loader
     * itself knows only "drawable://", so that scheme is read here the same way.
     */
    private static class ResourceImageDownloader extends BaseImageDownloader {

        ResourceImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            if (imageUri.startsWith(MIPMAP_SCHEME)) {
                return context.getResources().openRawResource(Integer.parseInt(imageUri.substring(MIPMAP_SCHEME.length())));
            }
            return super.getStreamFromOtherSource(imageUri, extra);
        }
    }
}
