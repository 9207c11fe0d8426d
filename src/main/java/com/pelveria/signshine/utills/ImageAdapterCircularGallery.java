/*
 * Supplies Gallery cells from the shared GeneralConstants.galleryListMain list: each cell wraps a
 * bottom-aligned cover image with a thumbnail stacked above it and is tagged with the item's
 * index. Sizes are computed once in float from the constructor arguments and truncated to int when
 * views are built, and checkPosition folds positions past the end back into the list.
 */
package com.pelveria.signshine.utills;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelveria.signshine.R;
import com.pelveria.signshine.constants.GeneralConstants;

public class ImageAdapterCircularGallery extends BaseAdapter {
	private Context mContext;

	float widthPixels, heightPixels, actualwidth, totalMargin, singleMargin, singleItemWidth, heightAnim, heightCover;

	public ImageAdapterCircularGallery(Context c, float galleryWidth, float galleryHeight) {
		mContext = c;

		widthPixels = galleryWidth;
		heightPixels = galleryHeight;

		// Example: 900 by 400 gives a 135 margin budget, 765 for items, 22.5 per side and 255 per
		// item, with 280 for the thumbnail and 120 for the cover; getView then makes the cell 255
		// + 45 = 300 wide.
		actualwidth = widthPixels - ((widthPixels / 100f) * 15f);
		totalMargin = (widthPixels / 100f) * 15f;
		singleMargin = totalMargin / 6f;
		singleItemWidth = actualwidth / 3f;
		heightAnim = (heightPixels / 100f) * 70f;
		heightCover = (heightPixels / 100f) * 30f;
	}

	@Override
	public int getCount() {
		return GeneralConstants.galleryListMain.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout mainView = new LinearLayout(mContext);

		Gallery.LayoutParams glp = new Gallery.LayoutParams((int) (singleItemWidth + (singleMargin * 2)), (int) heightPixels);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) singleItemWidth, (int) heightPixels);
		lp.setMargins((int) singleMargin, 0, (int) singleMargin, 0);

		RelativeLayout myView = new RelativeLayout(mContext);
		myView.setBackgroundResource(R.drawable.item_selector_bg);
		myView.setPadding(0, 0, 0, 0);
		myView.setClickable(true);

		ImageView cover_view = new ImageView(mContext);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams((int) singleItemWidth, (int) heightCover);
		clp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		cover_view.setScaleType(ImageView.ScaleType.FIT_XY);

		cover_view.setImageResource(GeneralConstants.galleryListMain.get(position).getCoverId());
		cover_view.setId(2);

		myView.addView(cover_view, clp);
		// The tag carries the item's own index rather than the adapter position, so the shown item
		// can be read back from the cell.
		mainView.setTag(Integer.valueOf(GeneralConstants.galleryListMain.get(position).getItemIndex()));

		ImageView anim_view = new ImageView(mContext);

		RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams((int) singleItemWidth, (int) heightAnim);
		// Placed above the view with id 2, the cover, which must therefore be added first; the
		// negative bottom margin pulls the thumbnail down by one side margin so it overlaps the
		// cover.
		alp.addRule(RelativeLayout.ABOVE, 2);
		alp.setMargins(0, 0, 0, (int) (singleMargin * -1f));
		anim_view.setScaleType(ImageView.ScaleType.FIT_XY);
		anim_view.setId(1);
		anim_view.setPadding((int) singleMargin, 0, (int) singleMargin, 0);

		anim_view.setImageResource(GeneralConstants.galleryListMain.get(position).getThumbId());

		myView.addView(anim_view, alp);

		// This replaces the earlier setClickable(true), so the cell body ends up not clickable.
		myView.setClickable(false);

		mainView.addView(myView, lp);

		mainView.setLayoutParams(glp);
		return mainView;
	}

	public int checkPosition(int position) {
		return getPosition(position);
	}

	/**
	 * Positions below the list size come back unchanged and larger ones wrap, e.g. size 5 and
	 * position 7 give 2; with an empty list the modulo throws ArithmeticException.
	 */
	int getPosition(int position) {
		if (position >= GeneralConstants.galleryListMain.size()) {
			position = position % GeneralConstants.galleryListMain.size();
		}

		return position;

	}

}
