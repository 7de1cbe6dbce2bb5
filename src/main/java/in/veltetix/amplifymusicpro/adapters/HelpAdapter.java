/*
 * Shows help entries, each as a heading over an expandable details text. Tapping a heading toggles
 * that row's text between expanded and collapsed.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.models.Help;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.MyViewHolder> {

    /**
     * Must be non-null, because getItemCount calls size() on it directly.
     */
    List<Help> helps;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_heading;
        public ExpandableTextView expandableTextView;


        public MyViewHolder(View view) {
            super(view);
            tv_heading = view.findViewById(R.id.tv_heading);
            expandableTextView = view.findViewById(R.id.expandableTextView);
        }
    }

    public HelpAdapter(List<Help> helps, Context context) {

        this.helps = helps;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout params of the
        // item's root without adding the view twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.help_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        Help help = helps.get(position);
        help.getHeading();
        holder.tv_heading.setText(help.getHeading());
        holder.expandableTextView.setText(help.getDetails());

        // Each bind replaces the previous listener. The toggle reads isExpanded when the click
        // happens, so a reused row behaves correctly whatever state it was left in.
        holder.tv_heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.expandableTextView.isExpanded()) {
                    holder.expandableTextView.collapse();
                } else {
                    holder.expandableTextView.expand();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // One row per help entry.
        return helps.size();
    }
}
