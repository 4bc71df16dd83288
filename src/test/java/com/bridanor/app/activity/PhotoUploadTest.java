/*
 * Robolectric tests drive the gallery screen and the upload screen against a local ShopServer
 * stub, using pictures written as PNG files into a temporary folder. Each test starts a fresh
 * server and first empties the process-wide GStore, so values stored by one test cannot satisfy
 * another's assertions. The gallery tests feed rows through FakeMediaProvider and count ImageViews
 * across the three column layouts. The upload tests build FileUploadActivity from an intent, then
 * read back what the server received and what the screen, toasts and started activities show. Work
 * that completes off the main thread is awaited by polling.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.view.LazyScrollView;
import com.bridanor.stub.server.ShopServer;
import com.bridanor.ykg.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
	/**
	 * The folder is recreated for each test and deleted afterwards, so png can reuse the name
	 * photo.png in different tests without a clash.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ShopServer server;

	@Before
	public void setUp() {
		server = ShopServer.start();
		// GStore is shared by the whole process, so userid, the callback name and type5 put by one
		// test would otherwise still be there in the next.
		GStore.getInst().clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes a black w×h RGB image, so its size and aspect ratio are known: the 50×100 thumbnails
	 * are 1:2, which the scaling assertion later checks.
	 */
	private File png(String name, int w, int h) throws Exception {
		File f = tmp.newFile(name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Polls up to 500 times: each pass sleeps 20 ms so off-thread work can progress, then runs
	 * what it posted to the main looper, giving about 10 s in all. The final assertTrue fails the
	 * test if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Sums the children of the three column layouts, i.e. every tile on screen including the
	 * camera icon.
	 */
	private static int images(CameraActivity a) {
		int n = 0;
		for (int id : new int[] { R.id.layout01, R.id.layout02, R.id.layout03 })
			n += ((ViewGroup) a.findViewById(id)).getChildCount();
		return n;
	}

	/**
	 * column 0..2 selects layout01..layout03 and row is the child index inside it; a column
	 * outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	private static ImageView image(CameraActivity a, int column, int row) {
		int id = new int[] { R.id.layout01, R.id.layout02, R.id.layout03 }[column];
		return (ImageView) ((ViewGroup) a.findViewById(id)).getChildAt(row);
	}

	@Test
	public void cameraListsThumbnailsInThreeColumnsLoadsMoreAtTheBottomAndOpensTheTappedPicture() throws Exception {
		// Each thumbnail row points at image id 1000+i, and the matching image row holds the
		// full-size path, so a tapped thumbnail can be mapped to its picture.
		FakeMediaProvider media = FakeMediaProvider.install();
		for (int i = 1; i <= 20; i++) {
			media.thumbnails.add(new Object[] { i, png("t" + i + ".png", 50, 100).getPath(), 1000 + i });
			media.images.add(new Object[] { 1000 + i, "/sdcard/DCIM/" + i + ".jpg", null });
		}
		final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// The first page holds 15 tiles, the camera icon plus 14 thumbnails, of which layout03
		// holds 5.
		assertEquals(15, images(camera));
		assertEquals(5, ((ViewGroup) camera.findViewById(R.id.layout03)).getChildCount());
		// The last tile of the third column is waited for as the sign that the thumbnails have
		// been decoded and set.
		await(() -> image(camera, 2, 4).getDrawable() != null);
		// the camera icon (square) first, then the thumbnails (1:2) scaled to the column width
		ImageView icon = image(camera, 0, 0);
		assertEquals(icon.getDrawable().getIntrinsicWidth(), icon.getDrawable().getIntrinsicHeight());
		ImageView thumb = image(camera, 1, 0);
		// A delta of 1 allows one pixel of rounding when the 1:2 thumbnail is scaled to the column
		// width.
		assertEquals(2 * thumb.getDrawable().getIntrinsicWidth(), thumb.getDrawable().getIntrinsicHeight(), 1);
		assertEquals(View.GONE, camera.findViewById(R.id.progressbar).getVisibility());

		LazyScrollView scroll = (LazyScrollView) camera.findViewById(R.id.lazyscrollview);
		// Lets pending main-looper work run before scrolling; 100000 lies past any content height,
		// and reaching the bottom loads the other 6 thumbnails: 15 + 6 = 21 tiles, the icon plus
		// all 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		scroll.scrollTo(0, 100000);
		assertEquals(21, images(camera));

		// The tile at column 1, row 0 opens the picture of row 20, the last one added.
		thumb.performClick();
		Intent open = shadowOf(camera).getNextStartedActivity();
		assertEquals(FileUploadActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/20.jpg", open.getStringExtra("photo_path"));
		// The camera icon also starts an activity, but without a photo_path extra.
		icon.performClick();
		assertNull(shadowOf(camera).getNextStartedActivity().getStringExtra("photo_path"));
	}

	@Test
	public void emptyGalleryStillOffersTheCameraIcon() {
		// With no rows at all the screen still holds exactly one tile, and tapping it still leads
		// to the upload screen.
		FakeMediaProvider.install();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		assertEquals(1, images(camera));
		image(camera, 0, 0).performClick();
		assertEquals(FileUploadActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Every upload uses type "5"; a null url leaves the activity to use its own upload address,
	 * while a non-null one replaces it.
	 */
	private FileUploadActivity upload(String path, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUploadActivity.class)
				.putExtra("photo_path", path).putExtra("type", "5").putExtra("url", url);
		return Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
	}

	/**
	 * The result view holds the response-code line followed by the response or the error text.
	 */
	private static String result(FileUploadActivity a) {
		return ((TextView) a.findViewById(R.id.uploadImageResult)).getText().toString();
	}

	@Test
	public void uploadSendsThePictureWithProgressThenReportsItAndReturnsToMain() throws Exception {
		// Both values come back in the report request, as userid and as callback.
		GStore.getInst().putObject("userid", "test");
		GStore.getInst().putObject(Constant.PICJSOM, "onPic");
		// Without a photo_path, pressing upload only shows the toast asking for a picture.
		upload(null, null).findViewById(R.id.uploadImage).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		File picture = png("photo.png", 300, 200);
		final FileUploadActivity activity = upload(picture.getPath(), null);
		assertTrue(((TextView) activity.findViewById(R.id.txt1)).getText().toString().endsWith(picture.getPath()));
		activity.findViewById(R.id.uploadImage).performClick();
		// The activity finishes only at the end of the whole sequence: upload, report, toast and
		// return to main.
		await(() -> activity.isFinishing());

		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		// The progress bar counts bytes: its maximum and its final progress both equal the file
		// length, so the whole file was sent.
		assertEquals(picture.length(), bar.getMax());
		assertEquals(picture.length(), bar.getProgress());
		// The server's reply names the stored file in img; the same name must appear in the result
		// text and be forwarded as filename in the report.
		Map<String, String> sent = server.lastParams("/upload/fileUpload.do");
		assertEquals("111", sent.get("orderId"));
		assertTrue(result(activity).startsWith("响应码：200"));
		assertTrue(result(activity).contains(sent.get("img")));

		Map<String, String> reported = server.lastParams("/logistics/photoUpload.do");
		assertEquals(sent.get("img"), reported.get("filename"));
		assertEquals("test", reported.get("userid"));
		assertEquals("5", reported.get("type"));
		assertEquals("onPic", reported.get("callback"));
		// The type is also stored in GStore under "type" plus its value, here "type5".
		assertEquals("5", GStore.getInst().getObject("type5"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The last steps stop a service and start MainActivity.
		assertNotNull(shadowOf(activity).getNextStoppedService());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failingUploadOrRefusedReportShowTheErrorAndStay() throws Exception {
		File picture = png("photo.png", 30, 20);
		// The upload to port 1 on the loopback address fails, so the result shows code -1 with the
		// failure text, and the report endpoint never gets a request.
		final FileUploadActivity refused = upload(picture.getPath(), "http://127.0.0.1:1/upload.do");
		refused.findViewById(R.id.uploadImage).performClick();
		await(() -> result(refused).startsWith("响应码：-1"));
		assertTrue(result(refused).contains("上传失败"));
		assertNull(server.lastParams("/logistics/photoUpload.do"));

		// A userid whose report is refused: the error toast appears, and the screen stays open
		// without starting another activity.
		GStore.getInst().putObject("userid", "nobody");
		final FileUploadActivity unknown = upload(picture.getPath(), null);
		unknown.findViewById(R.id.uploadImage).performClick();
		await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}
}
