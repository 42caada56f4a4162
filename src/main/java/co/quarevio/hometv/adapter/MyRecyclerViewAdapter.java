/*
 * Binds a list of VOD videos to poster cards in a RecyclerView, each showing a poster, a title and
 * a not-available marker. Each card's holder is stored as the view's tag. A click reads the
 * holder's currently bound video and opens VODActivity with it, so the video a card opens follows
 * the last onBindViewHolder call for that holder.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.vod.VODVideoItem;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

    private static final String TAG = "MyRecyclerViewAdapter";

    private ArrayList<VODVideoItem> videos;
    private Context mContext;

    public MyRecyclerViewAdapter( Context context, ArrayList<VODVideoItem> videos) {

        mContext = context;
        this.videos = videos;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.e(TAG, "onCreateViewHolder: parent: " + parent);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editors_pick_list_item, parent, false);

        // The listener is created once per card and finds the holder through the tag set below, so
        // it always sees the most recently bound video.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyViewHolder holder = (MyViewHolder) view.getTag();
                Intent intent = new Intent(mContext, VODActivity.class);
                // VODVideoItem has to fit one of Intent's putExtra overloads, such as Serializable
                // or Parcelable.
                intent.putExtra("video", holder.video);
                mContext.startActivity(intent);
            }
        });

        MyViewHolder holder = new MyViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Logger.e(TAG, "onBindViewHolder: position: " + position);
        holder.bindVideo(getVideo(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    private VODVideoItem getVideo(int position) {
        return videos == null ? null : videos.get(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivPoster, notAvailableImg;
        VODVideoItem video;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.ivPoster);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            notAvailableImg = itemView.findViewById(R.id.img_not_available);
        }

        public void setTitle(String title) {
            tvTitle.setText(title);
        }

        public void setPoster(String poster) {
            // Requests the poster at a fixed 384 by 216 size with compression 70.
            poster += "/tasks/thumbnail_fix/width/" + 384 + "/height/" + 216 + "/img_compression/70";
            UrlImageViewHelper.setUrlDrawable(ivPoster, poster);
        }

        /**
         * Shows the not-available marker only for an unavailable video; a missing video or marker
         * view is only logged.
         */
        public void checkAvailability() {
            if (video != null) {
                if (notAvailableImg != null) {
                    if (!video.isAvailable()) {
                        notAvailableImg.setVisibility(View.VISIBLE);
                    } else {
                        notAvailableImg.setVisibility(View.GONE);
                    }
                } else
                    Logger.e(TAG, "No availability image");
            } else {
                Logger.e(TAG, "No video to check availability");
            }
        }

        /**
         * The video is stored first because checkAvailability reads it.
         */
        public void bindVideo(VODVideoItem video) {
            this.video = video;
            setPoster(video.getImageUrl());
            setTitle(this.video.getTitle());
            checkAvailability();
        }

        /**
         * Appends the number to the title already shown, e.g. "Film" and 3 give "Film 3"; each
         * call appends again.
         */
        public void bind(int number) {
            String title = tvTitle.getText().toString();
            title += " " + String.valueOf(number);
            tvTitle.setText(title);
        }
    }

}
