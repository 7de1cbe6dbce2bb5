/*
 * Shows each OnlineSearch title as a tappable row and, on tap, opens PlayOnline with that item's
 * id. A tap first logs an analytics event and checks connectivity; with no connection only a toast
 * appears. Before the activity starts, the whole list is saved into the default Realm. If the list
 * is empty at tap time, it is first refilled from the rows stored in Realm, so the list is shared
 * state between binding, clicks and the item count.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltetix.customresources.CustomTextView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.OnlineSearch;
import in.veltetix.amplifymusicpro.utils.InternetConnection;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class OnlineVideoAdapter extends RecyclerView.Adapter<OnlineVideoAdapter.ViewHolder> {

    private static final String TAG = "OnlineVideoAdapter";
    private final boolean enabled;
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    private List<OnlineSearch> list;

    public OnlineVideoAdapter(Context context, List<OnlineSearch> list) {

        enabled = false;
        this.context = context;
        this.list = list;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_online, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Array holder so the click listener can replace the model after reloading the list
        final OnlineSearch[] model = {list.get(position)};
        holder.text.setText(model[0].getVideoTitle());
        holder.row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(TAG, "row");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    boolean isInternetPresent = InternetConnection.checkConnection(context);
                    if (isInternetPresent) {
                        log("Row Pressed");
                        log("current Lis size - " + list.size());
                        // The list can be empty here though a row was bound, since the same list
                        // object is held outside this adapter. After refilling, the model is taken
                        // again by the row's bound position, so the Realm order must match. For
                        // example, tapping position 3 when Realm holds only two rows throws an
                        // index error, which the catch below swallows.
                        if (list.size() == 0) {
                            log("list is zero");
                            // Realm.init must run before getDefaultInstance is called.
                            Realm.init(context);
                            RealmResults<OnlineSearch> results = Realm.getDefaultInstance().where(OnlineSearch.class).findAll();
                            log("realm size = " + results.size());
                            list.addAll(results);
                            model[0] = list.get(position);

                        }
                        Intent i = new Intent(context, PlayOnline.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The target activity gets only the id under the key "id", not the whole
                        // model.
                        i.putExtra("id", model[0].getId());
                        log("Model Id - " + model[0].getId());
                        // Saving before startActivity means the current list is already stored
                        // when PlayOnline starts.
                        realm();
                        context.startActivity(i);
                    } else {
                        Toast.makeText(context, context.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    // Logging is disabled; calls are no-ops.
    private void log(Object s) {
    }

    /**
     * Writes every list item in one transaction. copyToRealmOrUpdate inserts new objects and
     * overwrites ones whose primary key already exists, so OnlineSearch needs a primary key. The
     * instance is closed after the commit.
     */
    private void realm() {
        log("Realm");
        Realm.init(context);

        Realm realm = Realm.getDefaultInstance();
        log("Realm Cleared");

        log("List Size - "+list.size());
        for (int i=0;i<list.size();i++)
        {
            log("Id - "+list.get(i).getId());
            log("Name - "+list.get(i).getVideoTitle());
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(list);
        realm.commitTransaction();
        realm.close();
        log("Realm Updated");
    }

    @Override
    public int getItemCount() {
        // Reflects the list's current size, which a click on an empty list can grow.
        return list.size();
    }

    /**
     * Looks up the row container that gets the click listener, the title text and an image view,
     * once per created view.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private LinearLayout row;
        private CustomTextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            text = itemView.findViewById(R.id.radio_title);
            image = itemView.findViewById(R.id.radio_art);

        }
    }

}
