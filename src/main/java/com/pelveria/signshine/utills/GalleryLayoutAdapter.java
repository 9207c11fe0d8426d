/*
 * Builds one Gallery cell per GalleryObject: a RelativeLayout with a looping frame animation at
 * the top and a cover image pinned to the bottom. All sizes are worked out once in the constructor
 * from the Gallery's current size and reused by every getView call, so the Gallery must already be
 * laid out when the adapter is created.
 */
package com.pelveria.signshine.utills;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelveria.signshine.R;
import com.pelveria.signshine.bo.GalleryObject;

import java.util.ArrayList;

public class GalleryLayoutAdapter extends BaseAdapter {
	private static Activity context;
	private ArrayList<GalleryObject> list;

	int widthPixels, heightPixels, actualwidth, totalMargin, singleMargin, singleItemWidth, heightAnim, heightCover;

	public GalleryLayoutAdapter(Activity context, ArrayList<GalleryObject> list, Gallery v) {
		GalleryLayoutAdapter.context = context;
		this.list = list;

		widthPixels = v.getWidth();
		heightPixels = v.getHeight();

		// Integer percentages floor the width to whole hundredths first, so a 1000 px gallery
		// gives a 150 px margin budget, 850 px for items, 25 px per side margin and 283 px per
		// item; a 500 px height gives 400 px for the animation and 150 px for the cover.
		actualwidth = widthPixels - ((widthPixels / 100) * 15);
		totalMargin = (widthPixels / 100) * 15;
		singleMargin = totalMargin / 6;
		singleItemWidth = actualwidth / 3;
		heightAnim = (heightPixels / 100) * 80;
		heightCover = (heightPixels / 100) * 30;
	}

	@Override
	public int getCount() {

		return list.size();

	}

	@Override
	public Object getItem(int position) {

		return null;

	}

	@Override
	public long getItemId(int position) {

		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(singleItemWidth, heightPixels);
		lp.setMargins(singleMargin, 0, singleMargin, 0);

		RelativeLayout myView = new RelativeLayout(context);
		myView.setBackgroundResource(R.drawable.item_selector_bg);

		ImageView anim_view = new ImageView(context);
		RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(singleItemWidth, heightAnim);
		anim_view.setScaleType(ImageView.ScaleType.FIT_XY);
		anim_view.setId(1);

		anim_view.setImageResource(list.get(position).getAnimId());
		// The cast needs the resource to be an animation-list drawable; starting is posted to the
		// view's queue rather than done while the cell is still being built.
		AnimationDrawable frameAnimation = (AnimationDrawable) anim_view.getDrawable();
		anim_view.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});

		myView.addView(anim_view, alp);

		ImageView cover_view = new ImageView(context);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(singleItemWidth, heightCover);
		clp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		cover_view.setScaleType(ImageView.ScaleType.FIT_XY);

		cover_view.setImageResource(list.get(position).getCoverId());
		cover_view.setId(2);

		myView.addView(cover_view, clp);

		return myView;
	}

}
