/*
 * Fills a RecyclerView with one thumbnail row per VideoItem and opens the player screen for the
 * tapped item. The framework callbacks hand off to createHolder and bindHolder, and the holder
 * only looks up its ImageView once. The constructor keeps the caller's list reference, and
 * getItemCount reads its size on every call, so the caller must notify the adapter after changing
 * that list.
 */
package solnodor.jp.nissho.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import solnodor.jp.nissho.model.VideoItem;
import solnodor.jp.nissho.video.CheesePreparedPlayActivity;
import solnodor.jp.nissho.video.R;

public class CheeseAdapter extends RecyclerView.Adapter<CheeseAdapter.CheeseHolder> {
    /**
     * Passed unchanged to the player screen on every tap, so each row opens within the adapter's
     * own category.
     */
    String category;

    private List<VideoItem> cheeses;
    private Context context;


    public CheeseAdapter(Context context, List<VideoItem> cheeses, String category) {
        this.cheeses = cheeses;
        this.context = context;
        this.category = category;
    }

    @Override
    public CheeseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * viewType is ignored, so every row uses row_video. attachToRoot is false because RecyclerView
     * attaches the view itself, and parent only supplies the layout params.
     */
    public CheeseHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video,parent,false);
        return new CheeseHolder(view);
    }
    @Override
    public void onBindViewHolder(CheeseHolder videoHolder, int i) {
        bindHolder(videoHolder,i);
    }

    /**
     * Picasso loads the item's image URL, scales it to 1280x720 and sets it on the thumbnail. The
     * listener is replaced on each bind, so a recycled holder opens the item it now shows.
     */
    public void bindHolder(CheeseHolder holder, final int position) {
        Picasso.with(context).load(cheeses.get(position).getImageUrl()).resize(1280, 720).into(holder.thumbnail);
        holder.thumbnail.setClickable(true);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), CheesePreparedPlayActivity.class);
                // putExtra takes the item as Serializable; VideoItem must keep
                // implementing Serializable.
                i.putExtra("cheese_name", cheeses.get(position));
                // "cheese_name1" carries the category whose playlist the adapter shows.
                i.putExtra("cheese_name1", category);
                // If a player activity already sits in the task, the activities above it are
                // closed, so a second player is not stacked on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cheeses.size();
    }

    public class CheeseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        public CheeseHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, then reused by every later bind.
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
