/*
 * Binds a list of remote video entries to download rows and keeps each row in step with a download
 * queue. getView rebuilds every row from its entity's status. The queue reports progress through
 * mHandler, which looks up the row by name plus timecode in listIndexMap, updates the entity, and
 * redraws only that row through updateView if it is visible. User actions flow the other way: the
 * download button and batchDownload build DownloadFile records and hand them to the queue, the
 * thumbnail toggles selection and notifies the fragment's handler, and a finished row opens its
 * local file in a video player. setListView must be called before progress arrives, and
 * initIndexMap must be rerun whenever listViewdatas changes.
 */
package com.Branomex.JACMotors.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.fragment.DownLoadVideoFrag;
import com.Branomex.JACMotors.util.DownloadManager1;
import com.Branomex.JACMotors.util.DownloadManager2;
import com.Branomex.JACMotors.util.DownloadManager3;
import com.Branomex.JACMotors.util.DownloadManager4;
import com.Branomex.JACMotors.util.DownloadQueue;
import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;
import com.Branomex.JACMotors.util.Utils;
import com.Branomex.JACMotors.vo.DownloadFile;
import com.Branomex.JACMotors.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * List adapter for downloadable videos. It mirrors per-row download state reported by
 * DownloadManager2 and lets the user select, queue, cancel and play items. The photo and locked
 * pages' adapters are this one on their own download manager and folder.
 */
public class DownloadVideoListAdapter extends BaseAdapter {
	/**
	 * Host fragment, used for getActivity when showing dialogs and for startActivity when
	 * launching the player.
	 */
	private Fragment context;
	private LayoutInflater inflater = null;
	/**
	 * Rows shown by the adapter; a row's index in this list is also its download ID and its value
	 * in listIndexMap.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;
	/**
	 * Fragment-side handler that receives selection changes as what 2 with the row position in
	 * arg1.
	 */
	private Handler handler;
	/**
	 * Queue that runs the downloads; its status messages come back to mHandler, which the
	 * constructor registers with it.
	 */
	public DownloadQueue DownloadManager;
	/**
	 * Local folder prefix joined directly to a finished file's local name to build the path handed
	 * to the player; no separator is inserted between them.
	 */
	private String rootPath;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Maps name concatenated with timecode to the row index, so queue messages, which carry no row
	 * position, can find their entity.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	private ListView listView;
	/**
	 * Spinner shown while the queue reports the loading state, dismissed by the next message in
	 * any other state.
	 */
	private ProgressDialog dialog;

	public DownloadVideoListAdapter(DownLoadVideoFrag context, ArrayList<SDCardFileEntity> listVeiwdatas, Handler handler, ImageLoader imageLoader) {
		// Uses DownloadManager2 and the video folder from FileUtil, and takes the fragment's page
		// view to obtain an inflater.
		this(context, context.view, listVeiwdatas, handler, imageLoader, DownloadManager2.getInstance(), FileUtil.VIDEO_FILE_PATH);
	}

	protected DownloadVideoListAdapter(Fragment context, View pageView, ArrayList<SDCardFileEntity> listVeiwdatas, Handler handler, ImageLoader imageLoader, DownloadQueue downloadManager, String rootPath) {
		this.inflater = (LayoutInflater) pageView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listViewdatas = listVeiwdatas;
		this.handler = handler;
		DownloadManager = downloadManager;
		// mHandler is a field initializer, so it already exists here; registering it makes this
		// adapter the receiver of the queue's status messages, handled on the thread whose Looper
		// was current when the adapter was built.
		DownloadManager.setHandler(mHandler);
		this.rootPath = rootPath;
		this.imageLoader = imageLoader;
		// The same placeholder drawable covers loading, empty URIs and failures, and loaded images
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picture_no)// Download picture
														// url资源时 显示图片
				.showImageForEmptyUri(R.drawable.picture_no)// picture
															// 为空的时候显示图片
				.showImageOnFail(R.drawable.picture_no)// picture
														// 无法加载的时候显示图片
				.cacheInMemory(true)// 存入缓存
				.cacheOnDisc(true)// 存入本地存储器
				.build();
		// Must run after listViewdatas is assigned, since the map is derived from it.
		initIndexMap();
	}

	/**
	 * Rebuilds the lookup from scratch; if two rows share a name-plus-timecode key the later row
	 * wins, and a null list leaves the map empty.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		if (this.listViewdatas != null) {
			for (int i = 0; i < this.listViewdatas.size(); i++) {
				SDCardFileEntity en = listViewdatas.get(i);
				listIndexMap.put(en.getName() + en.getTimecode(), i);
			}
		}
	}

	public void setListView(ListView view) {
		this.listView = view;
	}

	/**
	 * selectItems holds row indices as decimal strings; a non-numeric entry throws
	 * NumberFormatException and an out-of-range one throws IndexOutOfBoundsException. The first
	 * pass only changes statuses and redraws, so every selected row shows as waiting before any of
	 * them is queued.
	 */
	public void batchDownload(ArrayList<String> selectItems) {

		// mark every selected, not yet downloaded item as waiting
		for (int i = 0; i < selectItems.size(); i++) {
			String index = selectItems.get(i);
			SDCardFileEntity se = listViewdatas.get(Integer.valueOf(index));
			if (se.getDownloadStatus() != DownloadManager2.DOWNLOAD_STATE_FINISH) {
				se.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_WAITING);
			}
		}
		notifyDataSetChanged();
		// queue the downloads
		for (int i = 0; i < selectItems.size(); i++) {
			String index = selectItems.get(i);
			SDCardFileEntity se = listViewdatas.get(Integer.valueOf(index));
			if (se.getDownloadStatus() != DownloadManager2.DOWNLOAD_STATE_FINISH) {
				// The row position becomes the download ID, and it is the value stopDownload later
				// receives to cancel a waiting item.
				se.setId(Integer.valueOf(index));
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = se.getName();
				downloadFile.downloadID = se.getId();
				downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
				downloadFile.downloadSize = se.getDownProgress();
				// The size string must parse as an int, otherwise NumberFormatException is thrown
				// before this item reaches the queue.
				downloadFile.totalSize = Integer.valueOf(se.getSize());
				downloadFile.filepath = se.getPath();
				downloadFile.timecode = se.getTimecode();
				DownloadManager.startDownload(downloadFile);
			}
		}
	}

	@Override
	public int getCount() {
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false for every row disables ListView item clicks; interaction goes through the
	 * listeners set on each row and its child views instead.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		final SDCardFileEntity entity = listViewdatas.get(position);
		// Inflates a row only when no recycled view is offered; otherwise the ViewHolder cached in
		// the view's tag is reused.
		if (view == null) {
			view = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = view.findViewById(R.id.file_thumb_img);
			holder.nameText = view.findViewById(R.id.file_name_text);
			holder.tag_image = view.findViewById(R.id.file_tag_img);
			holder.timeText = view.findViewById(R.id.file_time_text);
			holder.sizeText = view.findViewById(R.id.file_size_text);
			holder.select_img = view.findViewById(R.id.select_tag_img);
			holder.download_btn_img = view.findViewById(R.id.download_btn_img);
			holder.download_alreay_text = view.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = view.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = view.findViewById(R.id.download_progressbar);
			holder.download_progress_text = view.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.drawable.download_tag_image);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		// Converts the byte-count string to megabytes rounded to two decimals: 1,000,000 bytes
		// gives 0.953674, times 100 rounds to 95, and the row shows 0.95Mb.
		float sizef = Float.valueOf(entity.getSize()) / 1024 / 1024;
		float sizeTextValue = Math.round(sizef * 100) / (float) 100;
		holder.sizeText.setText(String.valueOf(sizeTextValue) + "Mb");

		// Get Thumbnail image from server
		holder.file_thumb_img.setImageResource(R.drawable.picture_no);
		// The placeholder set just above keeps a recycled row from showing the previous item's
		// thumbnail. The server path loses its first three characters and backslashes become
		// slashes, so C:\videos\a.mp4 becomes videos/a.mp4, which replaces FileNameXXX in the
		// thumbnail URL template. A path shorter than three characters throws.
		String path = entity.getPath();
		path = path.substring(3, path.length()).replace("\\", "/");
		imageLoader.displayImage(HttpUtils.getVideoFilesImage.replace("FileNameXXX", path), holder.file_thumb_img, options, animateFirstListener);

		if (entity.isSelect() == true) {
			holder.select_img.setVisibility(View.VISIBLE);
		} else {
			holder.select_img.setVisibility(View.GONE);
		}
		// Final copy for the anonymous listener, pointing at this row's holder as bound now.
		final ViewHolder clickHolder = holder;
		holder.file_thumb_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSe = entity.isSelect();
				if (isSe) {
					clickHolder.select_img.setVisibility(View.GONE);
					entity.setSelect(false);
				} else {
					clickHolder.select_img.setVisibility(View.VISIBLE);
					entity.setSelect(true);
				}
				// Tells the fragment the selection changed: what is 2 and arg1 carries the row
				// position.
				Message me = new Message();
				me.what = 2;
				me.arg1 = position;
				handler.sendMessage(me);
			}
		});

		// 0: not downloaded, 1: paused, 2: downloading, 3: downloaded, 4: waiting
		int status = entity.getDownloadStatus();
		// Each branch sets the row click listener, because a recycled view could otherwise keep
		// the play action of an earlier finished row; only FINISH installs one.
		if (status == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
			holder.download_btn_img.setImageResource(R.drawable.ic_download_video_on);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			view.setOnClickListener(null);
		} else if (status == DownloadManager2.DOWNLOAD_STATE_PAUSE) {
			holder.download_btn_img.setImageResource(R.drawable.ic_download_video_on);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.download_progress_text.setText(entity.getDownProgress() + "%");
			holder.download_progressbar.setProgress(entity.getDownProgress());
			view.setOnClickListener(null);
		} else if (status == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
			holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.download_progress_text.setText(entity.getDownProgress() + "%");
			holder.download_progressbar.setProgress(entity.getDownProgress());
			view.setOnClickListener(null);
		} else if (status == DownloadManager2.DOWNLOAD_STATE_WAITING) {
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.waitdownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
			view.setOnClickListener(null);

		} else if (status == DownloadManager2.DOWNLOAD_STATE_FINISH) {
			holder.download_btn_img.setImageResource(R.drawable.ic_check_blue_list);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			view.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
		}
		// A fresh listener on each bind ties the button to this position and entity, so a recycled
		// view never acts on a stale row.
		holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));

		return view;

	}

	/**
	 * Patches a single visible row in place instead of calling notifyDataSetChanged. Rows off
	 * screen are skipped and pick up their state the next time getView binds them. listView must
	 * already be set. getChildAt is offset by the first visible position: with rows 10 to 15 on
	 * screen, index 12 is child 2.
	 */
	private void updateView(int index) {
		int visiblePos = listView.getFirstVisiblePosition();
		int lastVisble = listView.getLastVisiblePosition();
		if (index >= visiblePos && index <= lastVisble) {
			View view = listView.getChildAt(index - visiblePos);
			SDCardFileEntity app = listViewdatas.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();

			// update status,progress,button
			switch (app.getDownloadStatus()) {
			case DownloadManager2.DOWNLOAD_STATE_FINISH:
				holder.download_btn_img.setImageResource(R.drawable.ic_check_blue_list);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				view.setOnClickListener(new videoPlayerListener(app.getLocalname()));
				break;
			case DownloadManager2.DOWNLOAD_STATE_DOWNLOADING:
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_text.setText(app.getDownProgress() + "%");
				holder.download_progressbar.setProgress(app.getDownProgress());
				break;
			case DownloadManager2.DOWNLOAD_STATE_NORMAL:
				holder.download_btn_img.setImageResource(R.drawable.ic_download_video_on);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_progressbar.setProgress(app.getDownProgress());
				break;
			// PAUSE and WAITING land here and only show the progress area, leaving the button icon
			// and the progress values unchanged.
			default:
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Receives DownloadFile status updates from the queue; a message whose name-plus-timecode key
	 * is not in listIndexMap is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadFile downloadFile = (DownloadFile) msg.obj;
			String key = downloadFile.filename + downloadFile.timecode;
			Integer index = listIndexMap.get(key);
			if (index != null) {
				SDCardFileEntity appFile = listViewdatas.get(index);
				// downloadSize is stored as the progress value that the rows print with a percent
				// sign.
				appFile.setDownProgress(downloadFile.downloadSize);
				appFile.setDownloadStatus(downloadFile.downloadState);
				appFile.setLocalname(downloadFile.localname);

				// status 5: download is being prepared
				if (appFile.getDownloadStatus() == DownloadManager2.DOWNLOAD_STATE_LOADING) {
					// show wait dialog
					try{
						// Each loading message opens a new blocking spinner. Any exception, such
						// as getActivity returning null for a detached fragment, is caught and the
						// dialog is skipped. No row redraw happens in this state.
						dialog = new ProgressDialog(context.getActivity());
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}catch(Exception ex){}
				
				}
				else {
					if (dialog != null) {
						dialog.dismiss();
					}
					// if state is downloaded,saving the record in DB
					if (appFile.getDownloadStatus() == DownloadManager2.DOWNLOAD_STATE_FINISH) {
						SDCardFileEntity app = listViewdatas.get(index);
						// A finished download is recorded with its name, time, size and local name
						// before the row is redrawn.
						TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(inflater.getContext());
						util.insert(app.getName(), app.getTime(), app.getSize(), app.getLocalname());
					}
					updateView(index);
				}
			}
		}
	};

	/**
	 * Fades a thumbnail in only the first time its URI is displayed. The static synchronized list
	 * is shared by every adapter instance and is never trimmed, so a row scrolled back into view
	 * shows its image without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

	/**
	 * Plays filename from rootPath with an external video player.
	 */
	class videoPlayerListener implements View.OnClickListener {
		String filename;

		public videoPlayerListener(String filename) {
			this.filename = filename;
		}

		@Override
		public void onClick(View v) {
			// If any of the four download managers reports an active download, the player starts
			// only after the user confirms the alert. The confirm handler sets shutDownAll on each
			// manager that is downloading, then launches the same intent as the direct branch.
			if (DownloadManager1.isDownloading || DownloadManager2.isDownloading || DownloadManager3.isDownloading || DownloadManager4.isDownloading) {
				Utils.alertDownloadingDialog(context.getActivity(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (DownloadManager1.isDownloading)
							DownloadManager1.shutDownAll = true;
						if (DownloadManager2.isDownloading)
							DownloadManager2.shutDownAll = true;
						if (DownloadManager3.isDownloading)
							DownloadManager3.shutDownAll = true;
						if (DownloadManager4.isDownloading)
							DownloadManager4.shutDownAll = true;

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);
						Uri uri = Uri.fromFile(new File(rootPath + filename));
						intent.setDataAndType(uri, "video/*");
						context.startActivity(intent);
					}
				});
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(new File(rootPath + filename));
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
			}
		}
	}

	/**
	 * The button's action depends on the entity's status at click time: NORMAL queues the item,
	 * DOWNLOADING calls stopIngDownload without a position, and WAITING cancels that position.
	 * PAUSE and FINISH do nothing.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public downloadBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int status = entity.getDownloadStatus();
			if (status == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
				entity.setId(position);
				// The status, text and icon change immediately, before the queue reports back
				// through mHandler.
				entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_WAITING);
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getName();
				downloadFile.downloadID = entity.getId();
				downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
				downloadFile.downloadSize = entity.getDownProgress();
				downloadFile.totalSize = Integer.valueOf(entity.getSize());
				downloadFile.filepath = entity.getPath();
				downloadFile.timecode = entity.getTimecode();
				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_btn_img.setImageResource(R.drawable.stop_btn_img);
				DownloadManager.startDownload(downloadFile);
			} else if (status == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
				DownloadManager.stopIngDownload();
			} else if (status == DownloadManager2.DOWNLOAD_STATE_WAITING) {
				entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_NORMAL);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img.setImageResource(R.drawable.ic_download_video_on);
				// This position matches the downloadID assigned when the item was queued, because
				// both come from the row position.
				DownloadManager.stopDownload(position);
			}
		}
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag so that getView and updateView
	 * skip repeated findViewById lookups.
	 */
	class ViewHolder {
		public ImageView file_thumb_img;
		public TextView nameText;
		public ImageView tag_image;
		public TextView timeText;
		public TextView sizeText;
		public ImageView select_img;
		public ImageView download_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public TextView download_progress_text;
	}
}
