/*
 * Robolectric tests of the gallery pages that show photos and videos saved on the phone, grouped
 * by the first eight digits of each file name, newest group first. setUp empties the folders,
 * clears the static selection list and writes three small photos, each with a download record,
 * plus one video. It then opens the gallery from the main screen and runs the main looper. Most
 * tests switch the pager to the page they need, turn on selection through the options menu, tap
 * items in a day's grid and then check the files, the records, the media store or the started
 * intents.
 */
package com.Branomex.JACMotors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Branomex.JACMotors.activity.ImagePagerActivity;
import com.Branomex.JACMotors.activity.MainActivity;
import com.Branomex.JACMotors.fragment.Fragment2;
import com.Branomex.JACMotors.fragment.LocalImageFrag;
import com.Branomex.JACMotors.fragment.LocalVideoFrag;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Two names share their first eight digits and one is from an earlier day, so the photo page
	 * shows two groups of 2 and 1.
	 */
	private static final String[] PHOTOS = { "20261130090000_2222.jpg", "20261201080000_1111.jpg", "20261201081500_3333.jpg" };
	private static final String VIDEO = "20261201080000_4444.MOV";
	private Phone phone;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		Phone.emptyFolders();
		// The selection list is static, so it is cleared here to keep picks from earlier tests out
		// of this one.
		Commend.deleteFileList.clear();
		TableDownloadFileInfoUtil records = new TableDownloadFileInfoUtil(Phone.app());
		for (String name : PHOTOS) {
			save(FileUtil.IMAGE_FILE_PATH, name);
			// Each record's local name is the photo's file name, and its camera name is "CARD_"
			// plus that name.
			records.insert("CARD_" + name, "2026/12/01 08:00:00", "10", name);
		}
		save(FileUtil.VIDEO_FILE_PATH, VIDEO);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping this layout shows the gallery; running the looper then lets its pages attach.
		main.findViewById(R.id.found_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private static void save(String folder, String name) throws Exception {
		new File(folder).mkdirs();
		// Three bytes are enough to be listed, but they are not a picture that can be decoded.
		Files.write(new File(folder + name).toPath(), new byte[] { 1, 2, 3 });
	}

	private <T> T page(Class<T> kind) {
		return Phone.fragment(main, kind);
	}

	/**
	 * Pager item 1 is the photo page; item 0 is the video page.
	 */
	private LocalImageFrag photosPage() {
		((ViewPager) main.findViewById(R.id.pagersssss)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		return page(LocalImageFrag.class);
	}

	private static GridView group(LocalImageFrag photos, int position) {
		// Builds the view for one day's group from the adapter and returns the grid inside it.
		return photos.adapter.getView(position, null, null).findViewById(R.id.GridView1);
	}

	private GridView videoGroup() {
		return page(LocalVideoFrag.class).adapter.getView(0, null, null).findViewById(R.id.GridView1);
	}


	@Test
	public void pagesListTheSavedFilesByDateAndOpenThem() {
		LocalImageFrag photos = photosPage();
		assertEquals(2, photos.adapter.getCount());
		View newest = photos.adapter.getView(0, null, null);
		assertEquals("20261201", ((TextView) newest.findViewById(R.id.gridTextView)).getText().toString());
		assertEquals(2, ((GridView) newest.findViewById(R.id.GridView1)).getAdapter().getCount());
		assertEquals(1, page(LocalVideoFrag.class).adapter.getCount());

		GridView grid = newest.findViewById(R.id.GridView1);
		// Tapping the second photo of the newest day must open the full-screen pager on item 1,
		// with only that day's two photos passed in.
		grid.performItemClick(null, 1, 1);
		Intent full = Phone.nextScreen();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(2, full.getStringArrayExtra("dataArray").length);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		ViewPager shown = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, shown.getCurrentItem());

		GridView videos = videoGroup();
		// A video item must show a visible type badge with a picture.
		ImageView badge = videos.getAdapter().getView(0, null, videos).findViewById(R.id.video_file_type_img);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertNotNull(badge.getDrawable());
		videos.performItemClick(null, 0, 0);
		Intent play = Phone.nextScreen();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());

		// The thumbnails are made in the background, in turn: a video with none stays on the phone.
		boolean[] made = new boolean[1];
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker has
		// run, the thumbnail tasks queued before it are done.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> made[0] = true);
		Phone.waitFor("the thumbnails", () -> made[0]);
		assertTrue(new File(FileUtil.VIDEO_FILE_PATH + VIDEO).exists());
	}

	@Test
	public void filesWithShortNamesAreListedWithTheOthers() throws Exception {
		// This name has no eight-digit prefix, yet it must add a third group; the main screen is
		// rebuilt so the new file is read.
		save(FileUtil.IMAGE_FILE_PATH, "a.jpg");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.found_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, photosPage().adapter.getCount());
	}

	@Test
	public void aRecreatedMainScreenKeepsAWorkingGallery() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.found_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the main screen is recreated, selecting and then switching pages must clear the
		// selection, and there must be only one Fragment2.
		screen.recreate();
		main = screen.get();
		main.findViewById(R.id.found_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LocalImageFrag photos = photosPage();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_photo_select));
		group(photos, 0).performItemClick(null, 0, 0);
		((ViewPager) main.findViewById(R.id.pagersssss)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Commend.deleteFileList.isEmpty());
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Fragment2).count());
	}

	@Test
	public void aDayOfFivePhotosShowsAndSelectsEachOne() throws Exception {
		// These three share the newest group's prefix, so that day now holds 5 photos.
		for (String name : new String[] { "20261201090000_5555.jpg", "20261201091500_6666.jpg", "20261201093000_7777.jpg" }) {
			save(FileUtil.IMAGE_FILE_PATH, name);
		}
		LocalImageFrag photos = photosPage();
		photos.refreshList();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_photo_select));
		shadowOf(Looper.getMainLooper()).idle();
		// Uses the grid the list actually laid out, so all five children exist and the fifth can
		// be tapped.
		GridView day = ((ListView) photos.getView().findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.GridView1);
		assertEquals(5, day.getChildCount());
		day.performItemClick(day.getChildAt(4), 4, 4);
		assertEquals(1, Commend.deleteFileList.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTappedPhotoOpensFullScreenWithItsPictureAndASwipeShowsTheNext() throws Exception {
		for (int i = 1; i < PHOTOS.length; i++) {
			// Photos 1 and 2 are rewritten as real JPEGs 31 and 32 pixels wide, so each pager page
			// can be told apart by width.
			try (FileOutputStream out = new FileOutputStream(FileUtil.IMAGE_FILE_PATH + PHOTOS[i])) {
				Bitmap.createBitmap(30 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		group(photosPage(), 0).performItemClick(null, 0, 0);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, Phone.nextScreen()).setup().get();
		ViewPager shown = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		shown.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown.getCurrentItem());
		// The picture on page 1 must come from a different file than the one on page 0.
		assertNotEquals(picture(shown, 0).getWidth(), picture(shown, 1).getWidth());
	}

	private static Bitmap picture(ViewPager pager, int page) {
		// Takes the pager's child at the page index as that page's image.
		return ((BitmapDrawable) ((ImageView) pager.getChildAt(page)).getDrawable()).getBitmap();
	}

	@Test
	public void selectAndDeleteRemovesTheChosenFilesFromDiskAndRecords() {
		LocalImageFrag photos = photosPage();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_photo_select));
		// With nothing chosen, this menu item must only toast unselect_file.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
		assertEquals(Phone.app().getString(R.string.unselect_file), Phone.toast());

		// Picks the first photo of each day, so one photo from each day is deleted once confirmed.
		group(photos, 0).performItemClick(null, 0, 0);
		group(photos, 1).performItemClick(null, 0, 0);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
		Phone.confirm();
		assertFalse(new File(FileUtil.IMAGE_FILE_PATH + PHOTOS[0]).exists());
		String[] left = new File(FileUtil.IMAGE_FILE_PATH).list();
		assertEquals(1, left.length);
		// Only the remaining photo's record may be left, as its "CARD_" name followed by its time.
		assertEquals(Arrays.asList("CARD_" + left[0] + "2026/12/01 08:00:00"), new TableDownloadFileInfoUtil(Phone.app()).query());
		assertEquals(1, photos.adapter.getCount());
	}

	@Test
	public void saveToGalleryInsertsTheChosenPhotosIntoTheMediaStore() {
		LocalImageFrag photos = photosPage();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_photo_select));
		// Picks the second photo of the newest day.
		group(photos, 0).performItemClick(null, 1, 1);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_download));
		Phone.confirm();
		assertEquals(1, shadowOf(main.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(main.getContentResolver()).getInsertStatements().get(0).getUri());
		// The toast is compared as literal text, not as a resource.
		assertEquals("Guardado no dispositivo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedVideosLeaveTheSelectionSoDeleteKeepsThem() {
		photosPage();
		((ViewPager) main.findViewById(R.id.pagersssss)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_photo_select));
		// Video page: the one video is picked and saved to the phone's gallery.
		videoGroup().performItemClick(null, 0, 0);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_download));
		Phone.confirm();
		// Saving must have emptied the selection, so delete toasts unselect_file and the video
		// stays on disk.
		page(LocalVideoFrag.class).deleteBtn.performClick();
		assertEquals(Phone.app().getString(R.string.unselect_file), Phone.toast());
		assertTrue(new File(FileUtil.VIDEO_FILE_PATH + VIDEO).exists());
	}

	@Test
	public void shareSendsTheChosenPhotosAndNothingChosenSaysSo() {
		LocalImageFrag photos = photosPage();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_photo_select));
		// This button shares the chosen photos: with nothing chosen it must toast instead.
		photos.downloadBtn.performClick();
		assertEquals(Phone.app().getString(R.string.unselect_file), Phone.toast());
		group(photos, 0).performItemClick(null, 0, 0);
		group(photos, 0).performItemClick(null, 1, 1);
		photos.downloadBtn.performClick();
		Intent chooser = Phone.nextScreen();
		// A chooser is started that wraps an ACTION_SEND_MULTIPLE intent with both chosen photos
		// as streams.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}
}
