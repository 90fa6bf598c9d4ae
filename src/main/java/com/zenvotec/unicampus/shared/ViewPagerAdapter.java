/*
 * Supplies ViewPager pages, one per photo URL in strPhotos, each inflated from popup_item and
 * filled by ImageLoader with its progress bar. Tapping a page or its image records that page's
 * ImageView in m_ImageView, which getM_ImageView returns to the caller.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvotec.unicampus.R;

public class ViewPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    String[] strPhotos;
    ImageView m_ImageView;
    ImageLoader imageLoader;
    public ViewPagerAdapter(Context context,String[] strPhotos) {
        this.context = context;
        this.strPhotos = strPhotos;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader =  new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return strPhotos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // object is the view returned by instantiateItem, so the layout's root must be a
        // RelativeLayout or this cast fails.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.popup_item, container,
                false);
        final RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.ll);
        rl.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView) rl.findViewById(R.id.imageView1);
				setM_ImageView(imageView);
				
			}
		});
        ImageView imgFullImage = (ImageView) itemView.findViewById(R.id.imageView1);
        // Starts hidden; DisplayImage receives this image view together with the page's progress
        // bar.
        imgFullImage.setVisibility(View.GONE);
        
        // Final copy captured by the click listener below.
        final  ImageView imgFullImage1 = imgFullImage;
        
        imgFullImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setM_ImageView(imgFullImage1);
			}
		});
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        // position indexes strPhotos directly; getCount keeps it within 0 to length minus 1.
        imageLoader.DisplayImage(strPhotos[position], imgFullImage, progressBar);
        ((ViewPager) container).addView(itemView);
        // The returned view is the object later passed to isViewFromObject and destroyItem.
        return itemView;
    }

	
	/**
	 * Null until a tap; holds the last tapped page's view, which the ViewPager may since have
	 * removed.
	 */
	public ImageView getM_ImageView() {
		return m_ImageView;
	}


	public void setM_ImageView(ImageView m_ImageView) {
		this.m_ImageView = m_ImageView;
	}


	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
