/*
 * Lists remote image files, lets the user select rows, and downloads or deletes the selection
 * through an HTTP interface. onCreateView marks rows already recorded as downloaded in a local
 * table, builds the adapter around a handler, and wires the two bottom-bar buttons. Selected rows
 * are tracked in selectItem as decimal position strings into imageList, so any change to the list
 * must also clear or rebuild that selection. Worker threads report back only by sending numbered
 * messages to DownLoadImageHandler, which updates the list, dialog and toasts on the main thread.
 */
package com.Branomex.JACMotors.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.adapter.DownloadImageListAdapter;
import com.Branomex.JACMotors.adapter.DownloadVideoListAdapter;
import com.Branomex.JACMotors.util.DownloadManager1;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;
import com.Branomex.JACMotors.view.xToast;
import com.Branomex.JACMotors.vo.SDCardFileEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadImageFrag extends Fragment {

	public View view;
	public Context context;
	public ProgressDialog dialog;
	/**
	 * Positions into imageList held as strings, e.g. "0" and "3"; ListItemChange and selectAll add
	 * a position only if it is not already there.
	 */
	public ArrayList<String> selectItem;
	public ArrayList<SDCardFileEntity> imageList;
	public ListView listview;
	public LinearLayout downlayout;
	public TextView downloadselectnumber;
	public ImageView downloadBtn, deleteBtn;
	public DownLoadImageHandler imageFragFHandler;
	public DownloadVideoListAdapter adapter;
	/**
	 * Always prints two decimals and drops a leading zero: 1234.5 gives "1234.50" and 0.5 gives
	 * ".50".
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00");

	public DownLoadImageFrag() {
	}

	/**
	 * Keeps a reference to the caller's list, so selection and status flags set here are seen by
	 * whoever else holds it; imageList must be set before onCreateView, which iterates it.
	 */
	@SuppressLint("ValidFragment")
	public DownLoadImageFrag(ArrayList<SDCardFileEntity> imageList) {
		super();
		this.imageList = imageList;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.download_listview, container, false);

		listview = view.findViewById(R.id.downloadlistview);

		// context comes from the inflated view and must be set before initDataList, which opens
		// the download table with it.
		context = view.getContext();

		// Created on the main thread with no looper given, so it binds to the main looper and
		// handleMessage runs there; it must exist before newAdapter, which receives it.
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = view.findViewById(R.id.down_menu);
		downloadBtn = view.findViewById(R.id.downloadBtn);
		deleteBtn = view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view
				.findViewById(R.id.downloadselectnumber);
		// Runs before the adapter is built, so rows already downloaded show the finished state on
		// first display.
		initDataList();
		Log.i("downloadImageFramg", String.valueOf(imageList.size()));
		adapter = newAdapter();
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		// The shared loader is configured with the application context; the scroll listener pauses
		// loading while the list scrolls or flings.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				view.getContext().getApplicationContext()).build();
		imageLoader.init(config);
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));

		selectItem = new ArrayList<String>();

		setDeletBtnOnclick();
		setDownloadBtnOnclick();
		return view;
	}

	/** The photos' adapter; the videos page puts its own in its place. */
	protected DownloadVideoListAdapter newAdapter() {
		return new DownloadImageListAdapter(this, imageList, imageFragFHandler, imageLoader);
	}

	/**
	 * chushihua dialog
	 */
	public void initDialog() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
			}
		});

	}

	/**
	 * 初始化列表数据，判断改文件是否已经下载
	 */
	public void initDataList() {
		TableDownloadFileInfoUtil tableDownload = new TableDownloadFileInfoUtil(
				context);
		// 从数据库中取出所有的记录，判断是否已经已经
		List<String> datalist = tableDownload.query();
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity entity = imageList.get(i);
			String name = entity.getName();
			String time = entity.getTime();
			// Records are keyed by the name directly followed by the time, so name "a.jpg" with
			// time "1200" matches the entry "a.jpg1200"; a match sets the finished state and the
			// stored local file name.
			if (datalist.contains(name + time)) {
				entity.setDownloadStatus(DownloadManager1.DOWNLOAD_STATE_FINISH);
				String localname = tableDownload.queryLocalName(name, time);
				entity.setLocalname(localname);
			}
		}

	}

	public void setDeletBtnOnclick() {
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View dview = LayoutInflater.from(context).inflate(
						R.layout.notice_dialog, null);
				final TextView t1 = (TextView) dview
						.findViewById(R.id.dialog_title1);
				t1.setText(context.getResources().getString(
						R.string.confirm_delete_file));

				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(
						null).setView(dview);

				// The positive button carries the cancel text and does nothing, while the negative
				// button carries the confirm text and starts the delete.
				b.setPositiveButton(context.getResources().getString(R.string.cancer),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {
							}
						});

				b.setNegativeButton(
						context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// deleteThread serves only as a Runnable here; constructing it
								// copies the selection on the main thread before any network call
								// starts.
								new Thread(new deleteThread()).start();

							}
						}).show();
			}
		});

	}

	class deleteThread extends Thread {
		private int result = -1;
		private int succFlag = -1;
		private ArrayList<String> deleteFailList = new ArrayList<String>();
		/** The selection when the delete starts; taps meanwhile change selectItem, not this. */
		private ArrayList<String> chosen = new ArrayList<String>(selectItem);

		@Override
		public void run() {
			Looper.prepare();
			// 发送删除一个文件的命令
			for (int i = 0; i < chosen.size(); i++) {
				String index = chosen.get(i);

				SDCardFileEntity en = imageList.get(Integer.valueOf(index));
				// Backslashes in the stored path are sent as %5c, their percent-encoded form,
				// before the path replaces the FileNameXXX placeholder.
				String path = en.getPath().replace("\\", "%5c");
				String url = (HttpUtils.deleteOneFile).replace(
						"FileNameXXX", path);
				String xml = HttpUtils.submitGetData(url);
				ParseXml p = new ParseXml();
				result = p.readStringXmlOut(xml);
				// A reply that parses to 0 counts as deleted; any other value keeps the position
				// in deleteFailList.
				if (result != 0) {
					deleteFailList.add(index);
				} else {
					succFlag = 0;
				}
			}

			
		// If every delete failed, message 11 is sent and the list stays as it was; with an empty
		// selection both sizes are 0, so this branch is taken too.
		if (deleteFailList.size() == chosen.size()) {
				imageFragFHandler.sendEmptyMessage(11);
			} else if (succFlag == 0) {
				ArrayList<SDCardFileEntity> newlist = new ArrayList<SDCardFileEntity>();
				// Keeps rows that were not chosen plus chosen rows whose delete failed, in their
				// old order: with four rows, "1" and "3" chosen and "3" failing, newlist holds
				// rows 0, 2 and 3.
				for (int i = 0; i < imageList.size(); i++) {
					SDCardFileEntity en = imageList.get(i);
					if (chosen.contains(String.valueOf(i))) {
						if (deleteFailList.contains(String.valueOf(i))) {
							newlist.add(en);
						}
					} else {
						newlist.add(en);
					}
				}
				Message me = new Message();
				me.what = 3;
				me.obj = newlist;
				// The handler takes the new list and empties selectItem, which holds positions in
				// the old list.
				imageFragFHandler.sendMessage(me);
			}

		}

	}

	public void setDownloadBtnOnclick() {
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View dview = LayoutInflater.from(context).inflate(
						R.layout.notice_dialog, null);
				final TextView t1 = (TextView) dview
						.findViewById(R.id.dialog_title1);
				t1.setText(context.getResources().getString(
						R.string.confirm_download_file));
				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(
						null).setView(dview);

				b.setPositiveButton(context.getResources().getString(R.string.cancer),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {
							}
						});

				b.setNegativeButton(
						context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// The live selectItem is handed over here, unlike a delete, which
								// works on its own copy; the bottom bar is hidden right after.
								adapter.batchDownload(selectItem);
								downlayout.setVisibility(View.GONE);

							}
						}).show();
			}
		});

	}

	/**
	 * Syncs selectItem with the row's isSelect flag, which the caller has already changed, then
	 * shows the bottom bar only while something is selected and updates the count label.
	 */
	public void ListItemChange(int position) {
		SDCardFileEntity entity = imageList.get(position);
		boolean flag = entity.isSelect();
		if (flag) {
			if (!selectItem.contains(String.valueOf(position))) {
				selectItem.add(String.valueOf(position));
			}
		} else {
			// Passing a String calls remove(Object), which drops the matching entry; an int would
			// remove by list index instead.
			selectItem.remove(String.valueOf(position));
		}
		if (selectItem.size() > 0) {
			// 显示菜单
			downlayout.setVisibility(View.VISIBLE);

		} else {
			// 隐藏菜单
			downlayout.setVisibility(View.GONE);
		}
		downloadselectnumber.setText(context.getResources().getString(
				R.string.already_selected)
				+ selectItem.size());
	}

	/**
	 * 全选操作
	 */
	public void selectAll() {
		// Adds each position at most once, so calling it twice still leaves the count equal to the
		// list size.
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity entity = imageList.get(i);

			entity.setSelect(true);
			if (!selectItem.contains(String.valueOf(i))) {
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		if (selectItem.size() > 0) {
			// 显示菜单
			downlayout.setVisibility(View.VISIBLE);

		} else {
			// 隐藏菜单
			downlayout.setVisibility(View.GONE);
		}

		downloadselectnumber.setText(context.getResources().getString(
				R.string.already_selected)
				+ selectItem.size());
	}

	/**
	 * 取消操作
	 */
	public void selectCancel() {
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity entity = imageList.get(i);
			entity.setSelect(false);
			if (selectItem.contains(String.valueOf(i))) {
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		if (selectItem.size() > 0) {
			// 显示菜单
			downlayout.setVisibility(View.VISIBLE);

		} else {
			// 隐藏菜单
			downlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches a bitmap for each row on a worker thread by putting the row name into the image URL,
	 * then sends message 1 so the redraw happens on the main thread; a stream that cannot be
	 * decoded leaves a null bitmap.
	 */
	class initfileList extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity entity = imageList.get(i);

				String filename = entity.getName();
				InputStream input = HttpUtils
						.getInptStream(HttpUtils.getImageFilesImage.replace(
								"FileNameXXX", filename));
				Bitmap bitmap = BitmapFactory.decodeStream(input);
				entity.setBitmap(bitmap);
			}
			Message me = new Message();
			me.what = 1;
			imageFragFHandler.sendMessage(me);
		}

	}

	public void notifyDataSetChange() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies in 8192-byte chunks. len is the running byte total used only for logging, and both
	 * streams are closed after the loop, also when it fails.
	 */
	public void inputstreamtofile(InputStream ins, File file) throws Exception {
		OutputStream os = new FileOutputStream(file);
		int bytesRead = 0;
		int len = 0;
		byte[] buffer = new byte[8192];
		try {
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				len += bytesRead;
				Log.i("DownLoadImageHandler", len + "");
				os.write(buffer, 0, bytesRead);

			}
		} finally {
			os.close();
			ins.close();
		}
	}

	
	/**
	 * Message codes: 1 redraws, 2 syncs the selection for row arg1, 3 swaps in the list left after
	 * a delete, 4 sets progress arg2 on row arg1, 7 and 8 open and close a progress dialog, 9
	 * clears the selection, and 10 and 11 show delete failure toasts.
	 */
	class DownLoadImageHandler extends Handler {
		public DownLoadImageHandler() {
		}

		public DownLoadImageHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			// 此处可以更新UI
			switch (msg.what) {
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				ListItemChange(msg.arg1);
				break;
			case 3:// 删除成功
				// Positions in the old selection no longer match the new list, so they are
				// cleared, and the adapter is pointed at the same list before the redraw.
				imageList = (ArrayList<SDCardFileEntity>) msg.obj;
				selectItem.clear();
				adapter.listViewdatas = imageList;
				for (int i = 0; i < imageList.size(); i++) {
					SDCardFileEntity en = imageList.get(i);
					en.setSelect(false);
				}
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				xToast.makeText(
						context,
						context.getResources().getString(R.string.delete_success))
						.show();

				break;
			

			case 4:
				int index = msg.arg1;
				int currprog = msg.arg2;
				// arg1 indexes imageList and arg2 is that row's download progress; the adapter is
				// pointed at imageList again before the redraw.
				SDCardFileEntity en = imageList.get(Integer.valueOf(index));
				en.setDownProgress(currprog);
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				break;

			case 7:
				int inde = msg.arg1;
				// arg1 indexes the adapter's list; an open dialog is dismissed and rebuilt, so
				// only one is on screen, and it shows that row's name.
				SDCardFileEntity dddd = adapter.listViewdatas.get(inde);
				if (dialog == null) {
					initDialog();
					dialog.setMessage("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd" + dddd.getName());
					dialog.show();
				} else {
					dialog.dismiss();
					initDialog();
					dialog.setMessage("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd" + dddd.getName());
					dialog.show();
				}
				break;

			case 8:
				dialog.dismiss();
				xToast.makeText(context, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd!").show();

				break;
			case 9:
				// Clears each selected row's flag by parsing its stored position, then empties the
				// selection and hides the bar.
				for (int j = 0; j < selectItem.size(); j++) {

					String index2 = selectItem.get(j);

					imageList.get(Integer.valueOf(index2)).setSelect(false);
				}
				adapter.listViewdatas = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			case 10:
				xToast.makeText(
						context,
						context.getResources().getString(R.string.delete_fail))
						.show();

				break;

			case 11:
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.delete_protect_file)).show();

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Field initializers run during construction, so the loader instance is already set when
	 * onCreateView calls init on it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

}
