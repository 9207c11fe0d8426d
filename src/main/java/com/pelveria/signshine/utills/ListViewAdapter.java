/*
 * Adapts a list of VideoInfo into rows of the list_item layout, each showing an icon looked up by
 * name and a title coloured by row position.
 */
package com.pelveria.signshine.utills;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveria.signshine.R;
import com.pelveria.signshine.bo.VideoInfo;

import java.util.ArrayList;

public class ListViewAdapter extends ArrayAdapter<VideoInfo> {

	// Declare Variables

	LayoutInflater inflater;
	Context context;
	ArrayList<VideoInfo> list;

	public ListViewAdapter(Context activity, int resource, ArrayList<VideoInfo> objects) {
		super(activity, resource, objects);

		context = activity;
		list = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VideoInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declare Variables
		TextView title;
		ImageView img_icon;

		int color = Color.parseColor("#000000");

		// Colours cycle every four rows, e.g. position 5 gives 5 % 4 = 1 and #6699FF; black stays
		// only for a negative position.
		if (position % 4 == 0)
			color = Color.parseColor("#CC6699");
		else if (position % 4 == 1)
			color = Color.parseColor("#6699FF");
		else if (position % 4 == 2)
			color = Color.parseColor("#663333");
		else if (position % 4 == 3)
			color = Color.parseColor("#a6b671");

		// A recycled row is reused as is; since icon, text and colour are all set below on every
		// call, no stale values carry over.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item, parent, false);

		VideoInfo video = list.get(position);

		img_icon = (ImageView) convertView.findViewById(R.id.img_icon);

		// getVidImage must hold a drawable resource name in this package; getIdentifier returns 0
		// when no such name exists.
		img_icon.setImageResource(context.getResources().getIdentifier(video.getVidImage(), "drawable", context.getPackageName()));

		title = (TextView) convertView.findViewById(R.id.title);
		title.setText(video.getVidName());
		title.setTextColor(color);

		return convertView;
	}
}
