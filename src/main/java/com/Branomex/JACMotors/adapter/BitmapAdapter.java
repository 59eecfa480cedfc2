/*
 * Fills a grid of image tiles from a list of BitmapEntity items. An item that already holds a
 * bitmap shows it directly; any other item has the file at its path loaded by the shared Universal
 * Image Loader, with caching and a placeholder drawable. Tiles are recycled through a ViewHolder
 * kept as the view's tag. While a row is bound, a selected item's file name is added once to
 * Commend.deleteFileList, so that list fills as rows are drawn rather than when the selection
 * changes. A static listener fades an image in only the first time its URI loads.
 */
package com.Branomex.JACMotors.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.vo.BitmapEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BitmapAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BitmapEntity> dataList;
	LayoutInflater inflater;
	String[] imageUrls = new String[10];
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * One listener serves every load from this adapter, and the set of URIs it has shown is
	 * static, so it is shared by all instances.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public BitmapAdapter(Context c, ArrayList<BitmapEntity> data,
			LayoutInflater inflater) {
		context = c;
		this.dataList = data;
		this.inflater = inflater;
		// The stub, empty-URI and failure states all show the picture_no drawable. RGB_565 stores
		// 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory each decoded image
		// takes.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picture_no)
				.showImageForEmptyUri(R.drawable.picture_no)
				.showImageOnFail(R.drawable.picture_no)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The memory cache is 40 MB (40 * 1024 * 1024 = 41,943,040 bytes), the disc cache is 100
		// MB, and 10 threads load images in parallel.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).memoryCacheSize(40 * 1024 * 1024)
				.discCacheSize(100 * 1024 * 1024).threadPoolSize(10).build();

		// The loader is a process-wide singleton. The library keeps the first configuration it was
		// given and only warns on later init calls, so building a second adapter does not
		// reconfigure it.
		imageLoader.init(config);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The id is the position, so ids shift whenever items are added to or removed from dataList.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		BitmapEntity entity = dataList.get(position);
		Log.e("entity", entity + " datalist " + dataList);
		// A view is inflated only when no recycled one is passed in. Passing false for attach lets
		// the AdapterView add the view itself.
		if (convertView == null) {
			convertView = (FrameLayout) inflater.inflate(
					R.layout.item_grid_image, parent, false);
			hold = new ViewHolder();
			hold.imageView = convertView.findViewById(R.id.image);
			hold.video_file_type_img = (ImageView) convertView
					.findViewById(R.id.video_file_type_img);
			hold.file_select_img = (ImageView) convertView
					.findViewById(R.id.file_select_img);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		Log.e("bitmap", entity.getFilePath() + "");
		if (entity.getBitmap() == null) {
			String url2 = "file://" + entity.getFilePath();
			imageLoader.displayImage(url2, hold.imageView, options,
					animateFirstListener);
		} else {
			hold.imageView.setImageBitmap(entity.getBitmap());
		}

		// This branch runs on every bind of a selected row, so the contains check keeps a name
		// from being added twice. Items that are not selected are never removed from the list
		// here.
		if (entity.isSelect()) {
			if (Commend.deleteFileList.contains(entity.getFileName()) == false) {
				Commend.deleteFileList.add(entity.getFileName());
			}

			hold.file_select_img.setImageResource(R.drawable.ic_check_blue_list);

		} else {

			hold.file_select_img.setImageResource(R.drawable.ic_check);
		}
		// The select flag decides whether the check icon is shown at all, apart from whether it
		// appears checked.
		if (entity.isSelectFlag()) {
			hold.file_select_img.setVisibility(View.VISIBLE);

		} else {
			hold.file_select_img.setVisibility(View.GONE);
		}

		// Only the exact suffixes .mov and .MOV match, so a mixed-case name such as a.Mov shows no
		// video badge.
		if (entity.getFileName().endsWith(".mov")
				|| entity.getFileName().endsWith(".MOV")) {
			hold.video_file_type_img.setVisibility(View.VISIBLE);
		} else {
			hold.video_file_type_img.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView video_file_type_img;
		ImageView file_select_img;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is wrapped for synchronized access and shared by all instances. It gains one
		 * entry per distinct URI and is never cleared by this class.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed or null load changes nothing. On the first load of a URI the image fades in
			// over 500 ms and the URI is recorded, so later loads appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
