/*
 * Shows a list of image strings as 64dp square ImageViews, loading each through ImageLoader and
 * using the string as its content description. The list is held, not copied, so remove and move
 * change the caller's list too. A tap reports the holder's current adapter position to the
 * listener. move swaps two entries, tells the RecyclerView, and then hands the listener the
 * reordered list with the new index.
 */
package mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnetra.common.util.ImageLoader;

import java.util.Collections;
import java.util.List;

/** The goods pictures as thumbnails; a tap or a drag (see ItemTouchCallback) is told to the listener. */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> images;
    private ImageSelectListener listener;

    public ThumbnailAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public void setListener(ImageSelectListener listener) { this.listener = listener; }

    public void remove(String image) {
        images.remove(image);
        notifyDataSetChanged();
    }

    /** Moves a thumbnail, as a drag does. */
    public void move(int from, int to) {
        // Swapping leaves every other entry at its index: for [a, b, c], move(0, 1) gives [b, a,
        // c] and tells the listener index 1.
        Collections.swap(images, from, to);
        notifyItemMoved(from, to);
        if (listener != null) listener.setImages(images, to);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Converts 64dp to pixels with the screen density; at density 3.0 this is 192 px.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setContentDescription(images.get(position));
        ImageLoader.loadImage(view, images.get(position));
        view.setOnClickListener(v -> {
            // The position is read at tap time, not at bind time, so after drags the listener gets
            // the item's current index.
            if (listener != null) listener.onClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() { return images.size(); }
}
