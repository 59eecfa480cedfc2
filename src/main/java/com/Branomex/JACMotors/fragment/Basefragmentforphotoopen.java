/*
 * Shows one photo and its caption, picked by position from two parallel lists. newInstance stores
 * the position and both lists in the fragment's argument bundle, and onCreateView reads them back
 * under the same keys. The fragment therefore needs arguments set through newInstance, or under
 * the same key names, before it is displayed.
 */
package com.Branomex.JACMotors.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Branomex.JACMotors.R;

import java.util.ArrayList;

public class Basefragmentforphotoopen extends Fragment {

	ArrayList<Integer> photos=new ArrayList<Integer>();
	ArrayList<String> images=new ArrayList<String>();
	static String ds2;
	int position;
	public static int y;
	public ImageView img;
	TextView title;
   @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	View v= inflater.inflate(R.layout.layoutforphotoopen, null);
	
	img=v.findViewById(R.id.imageviiew);
	title=v.findViewById(R.id.text);
	position=getArguments().getInt("pos");
	photos=getArguments().getIntegerArrayList("image");
	images=getArguments().getStringArrayList("imagetext");
	// photos holds drawable resource ids and images holds the captions; both use the same index,
	// so pos must be below the size of each list.
	img.setImageResource(photos.get(position));
	title.setText(images.get(position));
	return v;

	}

/**
 * The pos, imagetext and image keys written here are the ones onCreateView reads.
 */
public static Basefragmentforphotoopen newInstance(int pos,String msg2,ArrayList<String>images,ArrayList<Integer>photos ) {
	Basefragmentforphotoopen fragment = new Basefragmentforphotoopen();
	Bundle args = new Bundle();
	args.putInt("pos", pos);
	args.putString("msg2", msg2);
	args.putStringArrayList("imagetext", images);
	args.putIntegerArrayList("image", photos);
    fragment.setArguments(args);
	return fragment;
}
}
