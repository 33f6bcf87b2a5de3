/*
 * Robolectric tests that drive the editor and the save screen through real touch events and
 * clicks. Each test starts from display-sized pictures, a brush radius of 25 and a freshly built
 * MainActivity. Results are read by drawing the view into a bitmap, or from MainView.finalImage,
 * the saved files and the started intents. Strokes are a down, a move and an up at one point.
 * Pinches use two fingers centred on x=160.
 */
package com.calrelix.levitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private int width, height;
	private MainActivity activity;
	private MainView view;

	/** The back picture is blue; the front picture is red on its left half and green on its right. */
	@Before
	public void openEditor() {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		AppActivity.backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		AppActivity.backBitmap.eraseColor(Color.BLUE);
		AppActivity.frontBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(AppActivity.frontBitmap);
		canvas.drawColor(Color.RED);
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.GREEN);
		// MainActivity copies this static radius into the seek bar in onCreate, so it must be set
		// before the activity is built.
		MainView.radius = 25;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = (MainView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
	}

	@Test
	public void eraseShowsBackPictureInsideBrushUpToImageEdge() {
		stroke(5, 5);
		// With radius 25 around (5,5), (0,0) lies about 7 away and (28,5) lies 23 away, so both
		// show the blue back picture. (32,5) lies 27 away and keeps the red front picture.
		assertEquals(Color.BLUE, shown(0, 0));
		assertEquals(Color.BLUE, shown(28, 5));
		assertEquals(Color.RED, shown(32, 5));
	}

	@Test
	public void restoreBringsBackFrontPicture() {
		stroke(50, 50);
		activity.findViewById(R.id.restore_btn).performClick();
		stroke(50, 50);
		assertEquals(Color.RED, shown(50, 50));
	}

	@Test
	public void brushFollowsSeekBarAndNothingIsPaintedWhileItIsHeld() {
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// Pressing at a tenth of the bar's width sets a small progress, which the listener copies
		// into MainView.radius. It also sets seekBarStatus until the matching up event.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 10, 5, 0));
		int radius = seekBar.getProgress();
		assertEquals(radius, MainView.radius);
		assertTrue(radius > 0 && radius < 20);
		stroke(100, 100);
		// This stroke comes while the bar is still held, so nothing is painted.
		assertEquals(Color.RED, shown(100, 100));

		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seekBar.getWidth() / 10, 5, 0));
		stroke(100, 100);
		assertEquals(Color.BLUE, shown(100, 100));
		// A point one pixel beyond the new radius stays red, which shows the smaller brush is in
		// use.
		assertEquals(Color.RED, shown(100 + radius + 1, 100));
	}

	@Test
	public void moveFollowsDragAndStopsAtImageEdges() {
		activity.findViewById(R.id.move_btn).performClick();
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 290);
		// A 10-pixel upward drag moves the image up by 10. Drags past either end stop at view
		// height minus image height going up and at 0 going down, and imageX never changes.
		assertEquals(-10, view.imageY);
		touch(MotionEvent.ACTION_MOVE, 100, -1000);
		assertEquals(view.getHeight() - height, view.imageY);
		touch(MotionEvent.ACTION_MOVE, 100, 2000);
		assertEquals(0, view.imageY);
		assertEquals(0, view.imageX);
		assertEquals(Color.RED, shown(50, 50));
	}

	@Test
	public void pinchZoomsBetweenOnceAndAFifthMore() {
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		pinch(MotionEvent.ACTION_POINTER_DOWN, 200, 400, 600);
		// The spans grow from 200 to 600, three times over, yet the red-green border moves only
		// from width/2 to width/2 × 1.2 with the left edge fixed. So the zoom stops at 1.2; on a
		// 320-pixel-wide display the border goes from 160 to 192.
		int edge = (int) (width / 2 * 1.2f);
		assertEquals(Color.RED, shown(edge - 2, 50));
		assertEquals(Color.GREEN, shown(edge + 2, 50));
		// Done builds the final image without resetting the zoom.
		activity.findViewById(R.id.done_btn).performClick();
		assertEquals(Color.RED, shown(edge - 2, 50));

		// Spans that shrink would go below the starting zoom, which stops at 1, so the border
		// returns to width/2.
		pinch(MotionEvent.ACTION_POINTER_DOWN, 600, 300, 100);
		assertEquals(Color.RED, shown(width / 2 - 2, 50));
		assertEquals(Color.GREEN, shown(width / 2 + 2, 50));
	}

	@Test
	public void undoBringsBackPictureBeforeLastStroke() {
		stroke(50, 50);
		stroke(250, 50);
		// Undo takes back only the second stroke, so (50,50) stays erased while (250,50) shows the
		// green front again. A shrinking pinch afterwards stays at zoom 1 and changes neither
		// pixel.
		activity.findViewById(R.id.undo_btn).performClick();
		assertEquals(Color.BLUE, shown(50, 50));
		assertEquals(Color.GREEN, shown(250, 50));
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		pinch(MotionEvent.ACTION_POINTER_DOWN, 600, 300, 100);
		assertEquals(Color.BLUE, shown(50, 50));
		assertEquals(Color.GREEN, shown(250, 50));
	}

	@Test
	public void doneShowsComposedPictureAtOriginalSize() {
		stroke(5, 5);
		SaveActivity save = openSave();
		// The final image has the pictures' size, not the view's, and SaveActivity shows that same
		// bitmap object.
		assertEquals(width, MainView.finalImage.getWidth());
		assertEquals(height, MainView.finalImage.getHeight());
		assertEquals(Color.BLUE, MainView.finalImage.getPixel(0, 0));
		assertEquals(Color.RED, MainView.finalImage.getPixel(50, 50));
		ImageView shown = (ImageView) save.findViewById(R.id.imagelast);
		assertSame(MainView.finalImage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	@Test
	public void saveWritesPictureOnce() throws Exception {
		SaveActivity save = openSave();
		save.findViewById(R.id.save_btn).performClick();
		File[] saved = savedFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(BitmapFactory.decodeStream(new FileInputStream(saved[0])).sameAs(MainView.finalImage));
		assertEquals("Image is saved to " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		// A second save only tells the user; no new file is written.
		save.findViewById(R.id.save_btn).performClick();
		assertEquals("Image is already saved in your SDCard!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, savedFiles().length);
	}

	@Test
	public void shareSendsPictureAndDeletesFileWrittenOnlyForSharingWhenScreenCloses() throws Exception {
		activity.findViewById(R.id.done_btn).performClick();
		ActivityController<SaveActivity> controller = Robolectric.buildActivity(SaveActivity.class).setup();
		// Sharing before any save still writes a file into the save folder, and destroying the
		// screen deletes that file.
		controller.get().findViewById(R.id.share_btn).performClick();
		File shared = new File(sharedUri(controller.get()).getPath());
		assertEquals(savedDirectory(), shared.getParentFile());
		assertTrue(shared.exists());
		controller.pause().stop().destroy();
		assertFalse(shared.exists());

		SaveActivity save = openSave();
		save.findViewById(R.id.share_btn).performClick();
		Thread.sleep(1000);
		// After a share, a save and a second share, one file remains and the shared file exists.
		save.findViewById(R.id.save_btn).performClick();
		save.findViewById(R.id.share_btn).performClick();
		assertTrue(new File(sharedUri(save).getPath()).exists());
		assertEquals(1, savedFiles().length);
	}

	@Test
	public void saveAndShareTellOfFailureWhenFileCannotBeWrittenAndSaveCanBeTriedAgain() throws Exception {
		// A plain file at the folder's path keeps the folder from being made, so both share and
		// save fail to write.
		assertTrue(savedDirectory().createNewFile());
		SaveActivity save = openSave();
		save.findViewById(R.id.share_btn).performClick();
		assertNull(shadowOf(save).getNextStartedActivity());
		save.findViewById(R.id.save_btn).performClick();
		assertEquals("Image could not be saved to your SDCard!", ShadowToast.getTextOfLatestToast());

		// Once the blocking file is gone, the same screen saves on a second try.
		assertTrue(savedDirectory().delete());
		save.findViewById(R.id.save_btn).performClick();
		assertEquals(1, savedFiles().length);
	}

	@Test
	public void cameraButtonReturnsToMainMenu() {
		SaveActivity save = openSave();
		save.findViewById(R.id.camera_btn).performClick();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
		assertTrue(save.isFinishing());
	}

	private SaveActivity openSave() {
		// Done runs first so MainView.finalImage is ready, and SaveActivity is built from the
		// intent that MainActivity started.
		activity.findViewById(R.id.done_btn).performClick();
		return Robolectric.buildActivity(SaveActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	private static Uri sharedUri(SaveActivity save) {
		// Unwraps the chooser to the send intent and returns its stream Uri, checking each action
		// and the image type on the way.
		Intent chooser = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	private static File savedDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LevitaGram");
	}

	private static File[] savedFiles() {
		return savedDirectory().listFiles();
	}

	private void stroke(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A second finger goes down, then the two fingers move apart to each span in turn and lift. */
	private void pinch(int action, float... spans) {
		for (float span : spans) {
			PointerProperties[] properties = {new PointerProperties(), new PointerProperties()};
			PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
			properties[1].id = 1;
			// The fingers sit symmetric about x=160 at y=200, so their distance equals the span.
			// For span 200 they are at 60 and 260, so the first finger matches the earlier down
			// event at (60,200). Every span after the first is sent as a move.
			coords[0].x = 160 - span / 2;
			coords[1].x = 160 + span / 2;
			coords[0].y = coords[1].y = 200;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			action = MotionEvent.ACTION_MOVE;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 200, 0));
	}

	/** The pixel that the view shows at a point. */
	private int shown(int x, int y) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole view, with its current offset and zoom, into a fresh bitmap.
		view.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}
}
