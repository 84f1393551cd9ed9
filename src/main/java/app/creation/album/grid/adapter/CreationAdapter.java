/*
 * Binds a list of GalleryImage entries to item_creation cells. Each cell loads its file with Glide
 * and shows the selection mark from the entry's flag. Taps and long presses go to
 * CreationClickListener with the holder's current position. The list reference is stored, not
 * copied, so changes the caller makes appear once the adapter is notified.
 */
package app.creation.album.grid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.clubphoto.waterfallphotoeditor.R;
import com.bramerel.clubphoto.waterfallphotoeditor.Utility.GalleryImage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of the saved creations: the image, and a mark while it is selected.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationViewHolder> {

    Context context;
    ArrayList<GalleryImage> images;
    CreationClickListener listener;

    public CreationAdapter(Context context, ArrayList<GalleryImage> images, CreationClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(CreationViewHolder holder, int position) {
        GalleryImage image = images.get(position);
        Glide.with(context).load(new File(image.getPath())).into(holder.imageView);
        // Set on every bind, because a recycled holder would otherwise keep the previous entry's
        // mark.
        holder.selectedView.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creation, parent, false);
        // The listeners read the position at click time, because a recycled holder moves between
        // positions.
        final CreationViewHolder holder = new CreationViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the position unchecked, which is NO_POSITION (-1) while the
                // holder is not bound.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(v, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return holder;
    }

    public static class CreationViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selectedView;

        public CreationViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_creation);
            selectedView = itemView.findViewById(R.id.img_selected);
        }
    }
}
