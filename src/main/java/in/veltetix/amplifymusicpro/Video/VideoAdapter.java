/*
 * Binds the activity's Videos list to rows. Each row shows a title, a thumbnail and an optional
 * mm:ss duration. The overflow menu deletes a video, either through its MediaStore row or directly
 * as a file, or shares it, and tapping a row opens VideoPlayer with the name and location as
 * extras. The list is the one VideoActivity built, so deleting here changes that list too. Popup
 * callbacks use the position captured when the row was bound, which is why the change
 * notifications after a removal rebind the later rows.
 */
package in.veltetix.amplifymusicpro.Video;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.veltetix.customresources.CustomTextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Videos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder>{

    /**
     * The constructor replaces this initial list with the activity's list.
     */
    List<Videos> videos = new ArrayList<>();
    Context context;
    VideoActivity activity;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * context is the application context in VideoActivity's call, so anything started from it
     * needs FLAG_ACTIVITY_NEW_TASK. activity is used where a real activity window is needed.
     */
    public VideoAdapter(Context context, List<Videos> videos, VideoActivity activity){
        this.context = context;
        this.videos = videos;
        this.activity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row layout's own layout_* attributes are not
        // applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Rows for null entries are left unbound.
        if(videos.get(position)!=null){
            final Videos video = videos.get(position);

            Bundle params = new Bundle();
            params.putString("VideoAdapter", "onBindViewHolder");
            mFirebaseAnalytics.logEvent("Console", params);

            int time = 0;
            try {
                // The duration is in milliseconds. When it is null, empty or fails to parse, time
                // stays 0.
                if (video.getDuration()!= null && !video.getDuration().isEmpty())
                    time = Integer.parseInt(video.getDuration());

                holder.title.setText(video.getName());
            }catch(Exception e){
                e.printStackTrace();
            }

            // "songmash" is the marker the activity sets for files found in its own folder.
            if(video.getThumbnail().indexOf("songmash")>-1){
                Glide.with(context)
                        .load(context.getResources().getDrawable(R.drawable.songmash)).into(holder.art).
                        onLoadFailed(context.getResources().getDrawable(R.drawable.songmash));
            }else{
                // createVideoThumbnail decodes a frame from the file synchronously on each bind,
                // and it returns null when no frame can be read.
                Glide.with(context)
                        .load(ThumbnailUtils.createVideoThumbnail(video.getLocation(), MediaStore.Video.Thumbnails.MINI_KIND)).into(holder.art).
                onLoadFailed(context.getResources().getDrawable(R.drawable.ic_movie_white));
            }

            if (video.getDuration()!= null && !video.getDuration().isEmpty()) {
                holder.duration.setVisibility(View.VISIBLE);
                // For time = 125000 ms, toMinutes gives 2 and toSeconds gives 125 minus 120, which
                // is 5, so the text is "02:05". Minutes are not capped at 59: 6000000 ms shows as
                // "100:00".
                holder.duration.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(time),
                        TimeUnit.MILLISECONDS.toSeconds(time) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))

                ));
            } else {
                holder.duration.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so it always carries the position of the
            // latest binding.
            setOnPopupMenuListener(holder, position);
        }

    }
    /**
     * Each overflow click builds a new popup. Both menu actions read videos.get(position) at click
     * time, not at bind time.
     */
    private void setOnPopupMenuListener(final ViewHolder holder, final int position){
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("VideoAdapter", "overflow");
                mFirebaseAnalytics.logEvent("Clicked", params);
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                Bundle params = new Bundle();
                                params.putString("VideoAdapter", "menu_delete");
                                mFirebaseAnalytics.logEvent("Clicked", params);
                                // MaterialDialog needs an activity window, so this uses the
                                // activity and not the application context.
                                new MaterialDialog.Builder(activity)
                                        .title("Delete song?")
                                        .content("Are you sure you want to delete " + holder.title.getText().toString() + " ?")
                                        .positiveText("Delete")
                                        .negativeText("Cancel")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                try{
                                                    String[] projection = new String[]{
                                                            MediaStore.Video.Media._ID};
                                                    // Finds the MediaStore row whose _data column equals
                                                    // the stored file path.
                                                    Cursor cur =  context.getContentResolver().query(

                                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                            projection, "_data=?",
                                                            new String[]{videos.get(position).getLocation()}, null);

                                                    // Files that the MediaStore has not indexed, such as
                                                    // those from the app's folder, are deleted directly.
                                                    // The list changes only if File.delete succeeds.
                                                    if (cur.getCount() == 0){
                                                        cur.close();
                                                        File f = new File(videos.get(position).getLocation());
                                                        if(f.delete()){
                                                            videos.remove(position);
                                                            notifyItemRemoved(position);
                                                            // The later rows shift down by one, and rebinding
                                                            // them refreshes the positions captured by their
                                                            // popup listeners.
                                                            notifyItemRangeChanged(position,videos.size());
                                                        }
                                                        return;
                                                    }

                                                    cur.moveToFirst();
                                                    int  id = cur.getInt(cur.getColumnIndex(
                                                            MediaStore.Video.Media._ID));
                                                    cur.close();
                                                    // The content URI for the row is built by appending
                                                    // its _ID to the external video URI, and that row is
                                                    // then deleted through the resolver.
                                                    Uri deleteUri = ContentUris.withAppendedId(
                                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,id);
                                                    context.getContentResolver().delete(deleteUri, null, null);

                                                    // The entry is removed from the list whatever count
                                                    // the resolver's delete returns.
                                                    videos.remove(position);
                                                    notifyItemRemoved(position);
                                                    notifyItemRangeChanged(position,videos.size());

                                                }catch(Exception e){

                                                    e.printStackTrace();

                                                }

                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            case R.id.menu_share:
                                Bundle paramsShare = new Bundle();
                                paramsShare.putString("VideoAdapter", "menu_share");
                                mFirebaseAnalytics.logEvent("Clicked", paramsShare);
                                try {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    // FLAG_ACTIVITY_NEW_TASK is required because context is the
                                    // application context, not an activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setType("video/*");
                                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videos.get(position).getLocation())));
                                    context.startActivity(Intent.createChooser(i, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        return false;
                    }
                });

                popupMenu.inflate(R.menu.video_overflow);

                popupMenu.show();
            }
        });

    }
    @Override
    public int getItemCount() {
        return videos.size();
    }


    /**
     * Holds a row's views, and treats a click on the whole row as a request to play that video.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView title;
        ImageView art, overflow;
        CustomTextView duration;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.video_title);
            art = itemView.findViewById(R.id.video_art);
            duration = itemView.findViewById(R.id.video_duration);
            overflow = itemView.findViewById(R.id.iv_overflow);
        }

        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("VideoAdapter", "View");
            mFirebaseAnalytics.logEvent("Clicked", params);
            try {
                // getAdapterPosition can be -1 while a removal is in progress. The resulting index
                // error is caught and the click is ignored.
                if (videos.get(getAdapterPosition()).getName()!= null && videos.get(getAdapterPosition()).getLocation() != null){
                    // VideoPlayer reads these "name" and "location" extras.
                    Intent i = new Intent(context, VideoPlayer.class);
                    i.putExtra("name", videos.get(getAdapterPosition()).getName());
                    i.putExtra("location", videos.get(getAdapterPosition()).getLocation());
                    // NEW_TASK is needed because the activity is started from the application
                    // context.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
