/*
 * Exercises the camera file screen against a local HTTP camera server whose card folder holds the
 * files, checking listing, download, cancel, retry, delete, recreate, recording restart and
 * one-key sync. setUp gives each test a new Phone with a fresh temp card, the camera's Wi-Fi
 * joined, empty download folders and a cleared OneKeyDownloadThread.ingFiles; tearDown stops both
 * servers. Tests open the screen through filesScreen and then files, and poll with Phone.waitFor,
 * which idles the main looper between checks. They wait for download status 3 after a finished
 * transfer, 2 while bytes flow and 0 after a cancel or failure.
 */
package com.Branomex.JACMotors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.Branomex.JACMotors.activity.DownLoadFileActivity;
import com.Branomex.JACMotors.fragment.DownLoadImageFrag;
import com.Branomex.JACMotors.fragment.DownLoadLockedFrag;
import com.Branomex.JACMotors.fragment.DownLoadVideoFrag;
import com.Branomex.JACMotors.util.Commend;
import com.Branomex.JACMotors.util.DownloadManager1;
import com.Branomex.JACMotors.util.DownloadManager2;
import com.Branomex.JACMotors.util.DownloadManager3;
import com.Branomex.JACMotors.util.FileUtil;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.OneKeyDownloadThread;
import com.Branomex.JACMotors.util.TableDownloadFileInfoUtil;
import com.Branomex.JACMotors.vo.SDCardFileEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
	/**
	 * Replaced for each test; restartCamera swaps phone.camera for a new server on the same card.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		Phone.joinWifi(phone.camera.ssid);
		Phone.emptyFolders();
		// ingFiles is static, so entries left by one test's one-key run would otherwise carry over
		// to the next.
		OneKeyDownloadThread.ingFiles.clear();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private DownLoadFileActivity files(boolean isRecord) {
		return files(filesScreen(isRecord));
	}

	private ActivityController<DownLoadFileActivity> filesScreen(boolean isRecord) {
		Intent intent = new Intent(Phone.app(), DownLoadFileActivity.class);
		// The SSID is wrapped in double quotes, the form WifiInfo.getSSID reports for a named
		// network.
		intent.putExtra("currSSIDddd", "\"" + phone.camera.ssid + "\"");
		intent.putExtra("isRecord", isRecord);
		// setup() runs create, start and resume, but the pages fill later, so callers pass the
		// controller to files to wait.
		return Robolectric.buildActivity(DownLoadFileActivity.class, intent).setup();
	}

	private static DownLoadFileActivity files(ActivityController<DownLoadFileActivity> controller) {
		DownLoadFileActivity screen = controller.get();
		// The locked page's adapter is the readiness signal; the page is looked up twice because
		// the first lookup may still be null.
		Phone.waitFor("the pages", () -> page(screen, DownLoadLockedFrag.class) != null && page(screen, DownLoadLockedFrag.class).adapter != null);
		return screen;
	}

	private static <T> T page(DownLoadFileActivity screen, Class<T> kind) {
		// Phone.fragment compares exact classes, so a subclass of kind is not returned.
		return Phone.fragment(screen, kind);
	}

	private static void tapDownload(DownLoadImageFrag page, int row) {
		// A null convertView makes the adapter inflate a fresh row, whose download button is then
		// clicked.
		page.adapter.getView(row, null, page.listview).findViewById(R.id.download_btn_img).performClick();
	}

	private static File[] saved(String folder) {
		File[] files = new File(folder).listFiles();
		// listFiles gives null when the folder does not exist yet, which counts as zero saved
		// files.
		return files == null ? new File[0] : files;
	}

	@Test
	public void pagesListTheCardsVideosPhotosAndLockedFiles() {
		DownLoadFileActivity screen = files(false);
		// The generated card has two movies, two photos plus two one-key photos (four on the photo
		// page) and one file in the locked folder.
		assertEquals(2, page(screen, DownLoadVideoFrag.class).adapter.getCount());
		assertEquals(4, page(screen, DownLoadImageFrag.class).adapter.getCount());
		assertEquals(1, page(screen, DownLoadLockedFrag.class).adapter.getCount());
		assertEquals("2026_1201_084500_007.MOV", page(screen, DownLoadLockedFrag.class).localList.get(0).getName());
	}

	@Test
	public void aPhotoAndAVideoDownloadedLandOnThePhoneAndAreRecorded() throws Exception {
		DownLoadFileActivity screen = files(false);
		DownLoadImageFrag photos = page(screen, DownLoadImageFrag.class);
		DownLoadVideoFrag videos = page(screen, DownLoadVideoFrag.class);
		photos.adapter.getView(0, null, photos.listview).findViewById(R.id.download_btn_img).performClick();
		SDCardFileEntity photo = photos.imageList.get(0);
		Phone.waitFor("the photo", () -> photo.getDownloadStatus() == 3);
		// Byte-for-byte comparison of the card file and the saved copy.
		assertArrayEquals(Files.readAllBytes(phone.camera.file(photo.getPath()).toPath()),
				Files.readAllBytes(new File(FileUtil.IMAGE_FILE_PATH + photo.getLocalname()).toPath()));

		// Selections are row indices as strings; row 1 is the second movie, 3 MiB ((1 + 1) × 1536
		// KiB).
		videos.selectItem.add("1");
		videos.adapter.batchDownload(videos.selectItem);
		SDCardFileEntity video = videos.imageList.get(1);
		Phone.waitFor("the video", () -> video.getDownloadStatus() == 3);
		File local = new File(FileUtil.VIDEO_FILE_PATH + video.getLocalname());
		assertEquals(phone.camera.file(video.getPath()).length(), local.length());

		// Each download is recorded under the file's name joined directly to its time.
		List<String> recorded = new TableDownloadFileInfoUtil(Phone.app()).query();
		assertTrue(recorded.contains(photo.getName() + photo.getTime()));
		assertTrue(recorded.contains(video.getName() + video.getTime()));

		View row = videos.adapter.getView(1, null, videos.listview);
		row.performClick();
		// The tap on a downloaded video's row asks to open the local file with ACTION_VIEW.
		Intent play = Phone.nextScreen();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(local), play.getData());

		// A second, freshly built screen still reports the photo as done.
		DownLoadFileActivity again = files(false);
		assertEquals(3, page(again, DownLoadImageFrag.class).imageList.get(0).getDownloadStatus());
	}

	@Test
	public void aCancelledDownloadLeavesNoPartialFile() {
		// At 40 ms per 64 KiB, the 1.5 MiB first movie takes 24 chunks, about 960 ms, long enough
		// to catch status 2 and cancel.
		phone.camera.chunkPauseMillis = 40;
		DownLoadFileActivity screen = files(false);
		DownLoadVideoFrag videos = page(screen, DownLoadVideoFrag.class);
		View row = videos.adapter.getView(0, null, videos.listview);
		row.findViewById(R.id.download_btn_img).performClick();
		SDCardFileEntity video = videos.imageList.get(0);
		Phone.waitFor("the transfer", () -> video.getDownloadStatus() == 2);
		// A second tap on the same row's button, while it transfers, cancels it.
		videos.adapter.getView(0, null, videos.listview).findViewById(R.id.download_btn_img).performClick();
		Phone.waitFor("the cancel", () -> video.getDownloadStatus() == 0);
		assertEquals(0, saved(FileUtil.VIDEO_FILE_PATH).length);
	}

	@Test
	public void aRowRecycledFromADownloadShowsTheNextRowWaiting() {
		DownLoadVideoFrag videos = page(files(false), DownLoadVideoFrag.class);
		videos.imageList.get(0).setDownloadStatus(2);
		videos.imageList.get(1).setDownloadStatus(4);
		View row = videos.adapter.getView(0, null, videos.listview);
		// Row 0's view is passed as convertView for row 1, so any state left from the transferring
		// row must be overwritten by row 1's status 4.
		videos.adapter.getView(1, row, videos.listview);
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_alreay_text).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.download_progress_layout).getVisibility());
	}

	@Test
	public void aPhotoThatFailedDownloadsInFullWhenTriedAgain() throws Exception {
		DownLoadImageFrag photos = page(files(false), DownLoadImageFrag.class);
		SDCardFileEntity photo = photos.imageList.get(0);
		// With the server stopped the transfer fails and the status falls back to 0.
		phone.camera.stop();
		tapDownload(photos, 0);
		Phone.waitFor("the failure", () -> photo.getDownloadStatus() == 0);
		phone.restartCamera();
		tapDownload(photos, 0);
		Phone.waitFor("the photo", () -> photo.getDownloadStatus() == 3);
		assertArrayEquals(Files.readAllBytes(phone.camera.file(photo.getPath()).toPath()),
				Files.readAllBytes(new File(FileUtil.IMAGE_FILE_PATH + photo.getLocalname()).toPath()));
	}

	@Test
	public void aQueuedPhotoCancelledBeforeAStopAllLeavesTheQueueIdle() throws Exception {
		phone.camera.chunkPauseMillis = 40;
		// A 1 MiB file (1 << 20 bytes) whose name sorts before the other photos, so it becomes row
		// 0; at 40 ms per 64 KiB it takes 16 chunks, about 640 ms.
		Files.write(new File(phone.camera.card, "CARDV/PHOTO/2026_1201_070000_000.JPG").toPath(), new byte[1 << 20]);
		DownLoadImageFrag photos = page(files(false), DownLoadImageFrag.class);
		SDCardFileEntity big = photos.imageList.get(0);
		assertEquals("2026_1201_070000_000.JPG", big.getName());
		tapDownload(photos, 0);
		Phone.waitFor("the transfer", () -> big.getDownloadStatus() == 2);
		tapDownload(photos, 1);
		// The first tap queues row 1 behind the running transfer; the second cancels it, which the
		// next line checks.
		tapDownload(photos, 1);
		assertEquals(0, photos.imageList.get(1).getDownloadStatus());
		// The static flag ends the running transfer; the wait below sees the large photo drop to
		// status 0.
		DownloadManager1.shutDownAll = true;
		Phone.waitFor("the stop", () -> big.getDownloadStatus() == 0);
		phone.camera.chunkPauseMillis = 0;
		tapDownload(photos, 1);
		Phone.waitFor("the next photo", () -> photos.imageList.get(1).getDownloadStatus() == 3);
		// After the stop and one more completed download the manager must not be left marked busy.
		assertFalse(DownloadManager1.isDownloading);
	}

	@Test
	public void videoDownloadsAfterAMissingStreamAndAStopAll() throws Exception {
		DownLoadVideoFrag videos = page(files(false), DownLoadVideoFrag.class);
		SDCardFileEntity video = videos.imageList.get(0);
		phone.camera.stop();
		tapDownload(videos, 0);
		Phone.waitFor("the failure", () -> video.getDownloadStatus() == 0);
		// Stop-all is issued after the failed attempt and before the camera restarts; the retry
		// must still complete.
		DownloadManager2.getInstance().stopAllDownloadTask();
		phone.restartCamera();
		tapDownload(videos, 0);
		Phone.waitFor("the video", () -> video.getDownloadStatus() == 3);
	}

	@Test
	public void aLockedFileDownloadsOnAPhoneWithADecimalCommaAfterAStopAll() {
		Locale before = Locale.getDefault();
		// Brazilian Portuguese formats decimals with a comma.
		Locale.setDefault(new Locale("pt", "BR"));
		try {
			// The manager is made on this phone, as in a new run of the app.
			ReflectionHelpers.setStaticField(DownloadManager3.class, "instance", null);
			DownloadManager3.getInstance().stopAllDownloadTask();
			DownLoadLockedFrag locked = page(files(false), DownLoadLockedFrag.class);
			SDCardFileEntity file = locked.localList.get(0);
			locked.adapter.getView(0, null, locked.listview).findViewById(R.id.download_btn_img).performClick();
			Phone.waitFor("the locked file", () -> file.getDownloadStatus() == 3);
			// The locked file is 4.5 MiB ((2 + 1) × 1536 KiB).
			assertEquals(phone.camera.file(file.getPath()).length(), new File(FileUtil.LOCAL_FILE_PATH + file.getLocalname()).length());
		} finally {
			// Restored in finally so later tests run under the original default locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void deleteAsksThenRemovesTheFileFromTheCard() {
		DownLoadFileActivity screen = files(false);
		DownLoadImageFrag photos = page(screen, DownLoadImageFrag.class);
		SDCardFileEntity photo = photos.imageList.get(1);
		// Tapping the thumbnail selects the row and shows the bottom bar holding the delete
		// button.
		photos.adapter.getView(1, null, photos.listview).findViewById(R.id.file_thumb_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, photos.downlayout.getVisibility());
		photos.deleteBtn.performClick();
		// Phone.confirm presses the dialog's negative button, the slot the app uses for confirm.
		Phone.confirm();
		// The photo page drops from four rows to three once the card file is gone.
		Phone.waitFor("the delete", () -> photos.adapter.getCount() == 3);
		assertFalse(phone.camera.file(photo.getPath()).exists());
	}

	@Test
	public void aRecreatedScreenListsTheCardAgain() {
		ActivityController<DownLoadFileActivity> screen = filesScreen(false);
		files(screen);
		// After recreate the controller's get returns the new activity, so files(screen) waits on
		// it again.
		screen.recreate();
		assertEquals(4, page(files(screen), DownLoadImageFrag.class).adapter.getCount());
	}

	@Test
	public void leavingAfterRecordingWasStoppedStartsItAgain() {
		ActivityController<DownLoadFileActivity> screen = filesScreen(true);
		files(screen);
		// The camera starts with recording off; tearing the screen down must send the record
		// command that turns it on.
		screen.pause().stop().destroy();
		Phone.waitFor("recording again", () -> phone.camera.recording);
	}

	@Test
	public void oneKeySyncFetchesOnlyWhatIsNew() throws Exception {
		// run() is called directly, so the sync completes on the test thread before the asserts;
		// the card has two one-key photos.
		new OneKeyDownloadThread(Phone.app(), false).run();
		assertEquals(2, saved(FileUtil.IMAGE_FILE_PATH).length);
		assertEquals(2, new TableDownloadFileInfoUtil(Phone.app()).queryOneKey().size());
		assertTrue(Commend.fresh_Local_Image);

		// A second run finds both photos already recorded and saves nothing new.
		new OneKeyDownloadThread(Phone.app(), false).run();
		assertEquals(2, saved(FileUtil.IMAGE_FILE_PATH).length);

		File card = phone.camera.card;
		// A copy under a new name in the one-key folder becomes the only new photo for the third
		// run.
		Files.copy(new File(card, "CARDV/PHOTO/2026_1201_080000_001.JPG").toPath(),
				new File(card, "CARDV/PHOTO/ONEKEY/2026_1201_100000_008.JPG").toPath());
		new OneKeyDownloadThread(Phone.app(), true).run();
		assertEquals(3, saved(FileUtil.IMAGE_FILE_PATH).length);
		assertEquals(3, new TableDownloadFileInfoUtil(Phone.app()).queryOneKey().size());
	}

	@Test
	public void oneKeyPhotosThatFailedAreFetchedNextTime() throws Exception {
		// Both replies are read while the camera still answers; the thread is given them and then
		// run against a stopped camera.
		String folder = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
		String list = HttpUtils.submitGetData(HttpUtils.FileList);
		phone.camera.stop();
		new OneKeyDownloadThread(Phone.app(), false, folder, list).run();
		assertEquals(0, saved(FileUtil.IMAGE_FILE_PATH).length);
		phone.restartCamera();
		// With the camera back, a plain run fetches the two photos that failed before.
		new OneKeyDownloadThread(Phone.app(), false).run();
		assertEquals(2, saved(FileUtil.IMAGE_FILE_PATH).length);
	}
}
