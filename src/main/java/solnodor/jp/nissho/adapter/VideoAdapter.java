/*
 * Shows one thumbnail row per VideoItem and opens the full-image screen with the tapped item's
 * image URL. It has the same structure as the other adapter: the framework callbacks hand off to
 * createHolder and bindHolder, and the list reference given to the constructor is read on every
 * call, so changes to it need a notify call.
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
import solnodor.jp.nissho.video.FullImage;
import solnodor.jp.nissho.video.R;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    private List<VideoItem> videos;
    private Context context;

    public VideoAdapter(Context context, List<VideoItem> videos) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType){
        // viewType is ignored, so every row inflates the same row_video layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video,parent,false);
        return new VideoHolder(view);
    }
    @Override
    public void onBindViewHolder(VideoHolder videoHolder, int i) {
        bindHolder(videoHolder,i);
    }

    public void bindHolder(VideoHolder holder, final int position) {
        // The URL loaded here at 1280x720 is the same one the tap sends on, so the thumbnail and
        // the full image come from one source.
        Picasso.with(context).load(videos.get(position).getImageUrl()).resize(1280, 720).into(holder.thumbnail);
        holder.thumbnail.setClickable(true);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), FullImage.class);
                // Only the URL string goes across, under "cheese_name2", so the receiving screen
                // has to read that same key.
                i.putExtra("cheese_name2", videos.get(position).getImageUrl());
                v.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counted from the live list, so the count follows whatever the list holds now.
        return videos.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
