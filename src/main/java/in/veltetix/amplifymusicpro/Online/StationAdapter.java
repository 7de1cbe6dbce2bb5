/*
 * Binds a list of StationsModel rows to a RecyclerView, where each row shows the station name, its
 * image, a visualizer and a heart toggle. Tapping the heart swaps the icon and writes the new
 * favourite flag to the default Realm through setFavorite. Tapping anywhere else on the row starts
 * PlayRadio with the station id when InternetConnection reports a connection, and shows a toast
 * otherwise. Both taps log a "Clicked" event through the FirebaseAnalytics instance created in the
 * constructor.
 */
package in.veltetix.amplifymusicpro.Online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.StationsModel;
import in.veltetix.amplifymusicpro.utils.InternetConnection;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.widgets.MusicVisualizer;

import io.realm.Realm;

import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {

    private static final String TAG = "StationAdapter";
    private Context context;
    private List<StationsModel> list;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The context kept here is used for preferences, resources, Realm and starting activities, not
     * for inflating rows.
     */
    public StationAdapter(Context context, List<StationsModel> list) {

        this.context = context;
        this.list = list;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public StationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_online, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // Holders are not reused for other positions, so the listeners and visualizer state bound
        // below stay with this row.
        viewHolder.setIsRecyclable(false);
        final StationsModel station = list.get(position);
        viewHolder.text.setText(station.getName());
        // The amplify drawable is shown while loading, for an empty or null URL, and on failure;
        // resetting first keeps an earlier image from showing, and results are cached in memory
        // and on disk.
        ImageLoader.getInstance().displayImage(station.getImageUrl(), viewHolder.image, new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.amplify)
                .showImageForEmptyUri(R.drawable.amplify)
                .showImageOnLoading(R.drawable.amplify)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .build());

        // A stored id of 0 counts as nothing played. For example, last played 7 with station 7 and
        // the player playing shows the visualizer, while last played 7 with station 3 hides it.
        if (PreferencesUtility.getInstance(context).getLastPlayedId() != 0 &&
                PreferencesUtility.getInstance(context).getLastPlayedId() == station.getId() &&
                OnlineMusicPlayer.getInstance().isPlaying())
            viewHolder.visualizer.setVisibility(View.VISIBLE);
        else
            viewHolder.visualizer.setVisibility(View.GONE);

        if (station.isFavorite())
            viewHolder.favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_on));
        else
            viewHolder.favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_off));

        // The handler reads the captured station's flag to choose the new state, so both the icon
        // and the Realm value flip.
        viewHolder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("StationAdapter", "favourite");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    if (station.isFavorite()) {
                        // The icon is changed before the Realm write, so if the write throws, the
                        // stack trace is printed and the icon keeps its new state.
                        viewHolder.favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_off));
                        setFavorite(station.getId(), false);
                    } else {
                        viewHolder.favourite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_on));
                        setFavorite(station.getId(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Realm.init must run before getDefaultInstance. If no StationsModel has this id, nothing is
     * written, but the instance is still closed.
     */
    private void setFavorite(int id, boolean value) {
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        final StationsModel model = realm.where(StationsModel.class).equalTo("id", id).findFirst();
        if (model != null) {
            // The flag change and copyToRealmOrUpdate happen inside one transaction, which Realm
            // requires for writes to a managed object.
            realm.beginTransaction();
            model.setFavorite(value);
            realm.copyToRealmOrUpdate(model);
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Writes every station in list to the default Realm in one transaction, inserting new rows or
     * updating those whose primary key already exists.
     */
    private void realm() {
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        for (int i = 0; i < list.size(); i++) {
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(list);
        realm.commitTransaction();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The holder itself listens for taps on the whole row view, while the heart has its own
     * listener set in onBindViewHolder.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        private CustomTextView text;
        private ImageView image, favourite;
        private MusicVisualizer visualizer;

        /**
         * The font and visualizer colour are applied once per holder, not on every bind.
         */
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            image = v.findViewById(R.id.radio_art);
            text = v.findViewById(R.id.radio_title);
            text.setOwnFont(context.getString(R.string.font));
            visualizer = v.findViewById(R.id.visualizer);
            visualizer.setColor(context.getResources().getColor(R.color.dark_jarvis));
            favourite = v.findViewById(R.id.favourite);
        }

        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            bundle.putString("StationAdapter", "View");
            mFirebaseAnalytics.logEvent("Clicked", bundle);

            int position = getAdapterPosition();
            // No position while the list is being updated: the tap opens nothing.
            if (position == RecyclerView.NO_POSITION) return;
            final StationsModel station = list.get(position);
            try {
                // PlayRadio starts only when a connection is reported; otherwise only the
                // internet_error toast appears.
                if (InternetConnection.checkConnection(context)) {
                    try {
                        Intent intent = new Intent(context, PlayRadio.class);
                        // The new-task flag lets the activity start from a context that may not be
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (list != null && station != null) {
                            intent.putExtra("id", station.getId());
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(context, context.getString(R.string
                            .internet_error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
