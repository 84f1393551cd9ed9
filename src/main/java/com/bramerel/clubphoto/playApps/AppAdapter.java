/*
 * Shows a list of AppItem entries as grid cells, each with a name and an icon that Glide loads,
 * and opens an entry's link in a viewing app when its cell is tapped. The adapter keeps a
 * reference to the list it was given and reads it on every bind and click. Changes to that list
 * only appear after the RecyclerView is notified or a new adapter is set. The click listener is
 * attached once per created holder and looks up the holder's position at click time.
 */
package com.bramerel.clubphoto.playApps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clubphoto.waterfallphotoeditor.R;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    Context context;
    ArrayList<AppItem> items;

    /**
     * Stores the caller's list reference as is, so the adapter sees any later changes the caller
     * makes to that same list.
     */
    public AppAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        // The icon string is the Glide load source, and Glide fills iconView asynchronously once
        // the image is ready.
        com.bumptech.glide.Glide.with(context).load(items.get(position).getIcon()).into(holder.iconView);
    }

    @Override
    public AppViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exit_exgv_new_item, parent, false);
        final AppViewHolder holder = new AppViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens only when ConnectionUtils reports a connection; otherwise a short
                // toast is shown and nothing is started.
                if (ConnectionUtils.isConnected(context)) {
                    try {
                        // The position is read when the click happens, so a recycled holder opens
                        // the item it currently shows. Any exception from parsing or starting the
                        // activity is swallowed, so a bad link does nothing.
                        Uri uri = Uri.parse(items.get(holder.getAdapterPosition()).getLink());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } catch (Exception ex) {

                    }
                } else {
                    Toast.makeText(context, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return holder;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.c_appicon);
            nameView = itemView.findViewById(R.id.c_appname);
        }
    }
}
