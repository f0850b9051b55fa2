/*
 * Grid adapter for VideoAlbumsActivity: each cell loads a thumbnail from the item's file path and
 * shows a tick while the item's status is View.VISIBLE. Tapping a thumbnail flips that status and
 * keeps the activity's totalNumberOfItemsSelected counter and selectAll flag in step. It then
 * refreshes the activity title and redraws only that cell. The list passed to the constructor is
 * used directly, so status changes land in the caller's list.
 */
package com.lw.flashlightgalleryvault.Video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.util.ArrayList;

public class AlbumVideoAdapter extends RecyclerView.Adapter<AlbumVideoAdapter.VideoViewHolder>
{
    ArrayList<AlbumVideoItem> videos;
    VideoAlbumsActivity activity;

    public AlbumVideoAdapter(VideoAlbumsActivity activity, ArrayList<AlbumVideoItem> videos)
    {
        this.activity=activity;
        this.videos=videos;
    }

    @Override
    public int getItemCount()
    {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position)
    {
        // Both branches are needed because holders are recycled, and a reused cell would otherwise
        // keep the previous item's tick.
        if(videos.get(position).getStatus()==View.VISIBLE)
        {
            holder.tick.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tick.setVisibility(View.GONE);
        }

        com.bumptech.glide.DrawableTypeRequest<String> glideRequest;
        // Glide loads the path string, crops the image to fill the cell and shows the loading
        // drawable until the image is ready.
        glideRequest = com.bumptech.glide.Glide.with(activity).load(videos.get(position).getPath());
        glideRequest.centerCrop();

        glideRequest.placeholder(R.drawable.loading);


        glideRequest.into(holder.thumbnail);


        holder.thumbnail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Selecting sets selectAll once the counter reaches videos.size(), and deselecting
                // always clears it. Example: with 5 items, the fourth selection leaves selectAll
                // false and the fifth sets it true.
                if(videos.get(position).getStatus()== View.GONE)
                {
                    videos.get(position).setStatus(View.VISIBLE);
                    activity.totalNumberOfItemsSelected=activity.totalNumberOfItemsSelected+1;
                    activity.updateTitle();
                    notifyItemChanged(position);
                    if(videos.size()==activity.totalNumberOfItemsSelected)
                    {
                        activity.selectAll=true;
                    }
                }
                else
                {
                    videos.get(position).setStatus(View.GONE);
                    notifyItemChanged(position);
                    activity.totalNumberOfItemsSelected=activity.totalNumberOfItemsSelected-1;
                    activity.updateTitle();
                    activity.selectAll=false;
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v=activity.getLayoutInflater().inflate(R.layout.raw_album_grid_video,parent,false);
        return new VideoViewHolder(v);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnail;
        ImageView tick;

        public VideoViewHolder(View itemView)
        {
            super(itemView);
            thumbnail=itemView.findViewById(R.id.ivAlbumGridActivityVideoRawThumb);
            tick=itemView.findViewById(R.id.ivAlbumGridActivityVideoRawTick);
        }
    }
}
