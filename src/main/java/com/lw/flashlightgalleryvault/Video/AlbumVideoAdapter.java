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

    public AlbumVideoAdapter(VideoAlbumsActivity activity, ArrayList<AlbumVideoItem> videoAlbums)
    {
        this.activity=activity;
        this.videos=videoAlbums;
    }

    @Override
    public int getItemCount()
    {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position)
    {
        if(videos.get(position).getStatus()==View.VISIBLE)
        {
            holder.tick.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tick.setVisibility(View.GONE);
        }

        c.a.a.c_2 glideRequest;
        glideRequest = ((c.a.a.g) null).u(activity).w(videos.get(position).getPath());
        glideRequest.v();

        glideRequest.D(R.drawable.loading);


        glideRequest.l(holder.thumbnail);


        holder.thumbnail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(videos.get(position).getStatus()== View.GONE)
                {
                    videos.get(position).setStatus(View.VISIBLE);
                    activity.selectedCount=activity.selectedCount+1;
                    activity.updateTitle();
                    h(position);
                    if(videos.size()==activity.selectedCount)
                    {
                        activity.allSelected=true;
                    }
                }
                else
                {
                    videos.get(position).setStatus(View.GONE);
                    h(position);
                    activity.selectedCount=activity.selectedCount-1;
                    activity.updateTitle();
                    activity.allSelected=false;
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
