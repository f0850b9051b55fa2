/*
 * Builds full-screen viewer pages on demand from a list of ImageItem paths and sends taps back to
 * FullScreenImageActivity, which either stops the slideshow or toggles the controls. Paths ending
 * in "gif" or "GIF", once any ".lock" suffix is removed, get a plain ImageView; all others get a
 * ZoomImageView with a RotateTransformation built from the item's rotation.
 */
package com.lw.flashlightgalleryvault.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.lw.flashlightgalleryvault.Utility.RotateTransformation;
import com.lw.flashlightgalleryvault.motion.ZoomImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter 
{
	private FullScreenImageActivity activity;
	
	public ArrayList<ImageItem> images;
	
	public ImagePagerAdapter(FullScreenImageActivity activity)
	{
		this.activity=activity;
		images=new ArrayList<>();
	}
	
	@Override
	public int getCount() 
	{
		// The page count is the number of images in the list.
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page object is the view itself, so the match is an identity check.
		return view == (View)object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		String path=images.get(position).getPath();
		
		String substr="";
		
		if(path.length()>5)
		{
			 substr=path.substring(path.length()-5);
			
			if(substr.equalsIgnoreCase(".lock"))
			{
				path=path.substring(0,path.length() - 5);
			}
		}
	
		
		// The GIF test uses the path without ".lock", but the load below uses the stored path. A
		// mixed-case suffix such as "Gif" is not matched.
		if(path.endsWith("GIF") || path.endsWith("gif"))
		{
			ImageView iv=new ImageView(activity);
			com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageViewTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(iv);
			com.bumptech.glide.Glide.with(activity).load(images.get(position).getPath()).into(imageViewTarget);
			
			container.addView(iv,0);
			
			iv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(activity.slideshowRunning)
					{
						activity.stopSlideshow();
					}
					else
					{
						activity.toggleControls();
					}
					
				}
			});
			
			return iv;
		}
		else
		{
			ZoomImageView zoomImageView=new ZoomImageView(activity);
			com.bumptech.glide.BitmapTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(activity).load(images.get(position).getPath()).asBitmap();
			
			requestBuilder.transform(new RotateTransformation(activity,images.get(position).getRotation()));
			
			requestBuilder.into(zoomImageView);
	
			((ViewPager) container).addView(zoomImageView, 0);	
			
			zoomImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					if(activity.slideshowRunning)
					{
						activity.stopSlideshow();
					}
					else
					{
						activity.toggleControls();
					}
					
				}
			});
			
			return zoomImageView;
		}
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// Returns the object's position in the list, or -2 when it is not found.
		int i=images.indexOf(object);
		if (i == -1)
		return POSITION_NONE;
		else
		return i;
	}
	
	
	/**
	 * Replaces the list contents in place rather than the list itself, then calls notifyDataSetChanged().
	 */
	public void setImages(ArrayList<ImageItem> newImages) 
	{
		if(images==null)
		{
			images=new ArrayList<>();
		}
		else
		{
			images.clear();
		}
		
		images.addAll(newImages);
		
		notifyDataSetChanged();

	}
}
