/*
 * Drives MainActivity under Robolectric, with the media store and player set up by Phone.setUp.
 * Songs are written as 72-second MP3 files and inserted into the store, then picked through the
 * Open menu's list dialog, played, cut and saved, and the ring's thumbs are dragged. Private
 * fields of the activity's views are read with ReflectionHelpers, and the main looper is idled
 * after button presses so that posted work runs.
 */
package com.example.songcutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.rennotec.songcutter.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import phone.MediaStoreProvider;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainActivity activity;

	@Before
	public void start() {
		Phone.setUp();
		// setup() takes a fresh activity through creation to a resumed, visible state for each
		// test.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// 32 kbit/s MPEG-1 at 32000 Hz: 144-byte frames of 36 ms, so 2000 frames last 72 s.
	private void addSong(String title, boolean music) throws IOException {
		File song = folder.newFile(title + ".mp3");
		FileOutputStream out = new FileOutputStream(song);
		out.write(CheapMP3Test.frames(new byte[] { (byte) 0xff, (byte) 0xfb, 0x18, 0 }, 144, 2000));
		out.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.ARTIST, "Band");
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.DATA, song.getPath());
		// Rows with IS_MUSIC false are the ones the open dialog leaves out.
		values.put(MediaStore.Audio.Media.IS_MUSIC, music);
		// The insert reaches the MediaStoreProvider registered under authority media and lands in
		// its external table.
		activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	private AlertDialog open(int... taps) {
		shadowOf(activity).clickMenuItem(R.id.open_file);
		ListView list = ReflectionHelpers.getField(activity.osd, "listView");
		for (int tap : taps)
			list.performItemClick(null, tap, tap);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main thread before the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void load() throws IOException {
		addSong("Song", true);
		press(open(0), AlertDialog.BUTTON_POSITIVE);
	}

	private String circle() {
		return ReflectionHelpers.getField(activity.csb, "textInCircle").toString().trim();
	}

	private int playImage() {
		// The resource id the background drawable was created from tells the play image apart from
		// the stop image.
		return shadowOf(activity.playButton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startsWithAnEmptyRange() {
		assertEquals("0:00 - 0:00", circle());
		assertEquals("", activity.fileNameTV.getText().toString());
		assertFalse(activity.playButton.isEnabled());
		assertFalse(activity.cutButton.isEnabled());
		ArrayList<View> open = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(open, "Open",
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, open.size());
	}

	@Test
	public void openListsMusicAndLoadsTheSelectedSong() throws IOException {
		ArrayList<Cursor> queries = new ArrayList<Cursor>();
		// Collects every cursor handed out, so the test can check at the end that the activity
		// closed each one.
		MediaStoreProvider store = new MediaStoreProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args,
					String order) {
				Cursor query = super.query(uri, projection, selection, args, order);
				queries.add(query);
				return query;
			}
		};
		store.onCreate();
		// Registering this instance under media sends the activity's queries through the wrapper.
		ShadowContentResolver.registerProviderInternal("media", store);
		addSong("Noise", false);
		addSong("Song", true);
		// Tapping the first item twice leaves nothing chosen, as the empty file name after OK
		// shows.
		AlertDialog dialog = open(0, 0);
		ListView list = ReflectionHelpers.getField(activity.osd, "listView");
		assertEquals(1, list.getCount());
		assertEquals("Band-Song", list.getItemAtPosition(0));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("", activity.fileNameTV.getText().toString());

		press(open(0), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Band-Song", activity.fileNameTV.getText().toString());
		// 2000 frames of 36 ms make 72 s, shown as 1:12.
		assertEquals("0:00 - 1:12", circle());
		for (Cursor query : queries)
			assertTrue(query.isClosed());
	}

	@Test
	public void playPlaysTheRangeUntilItsEndOrStop() throws IOException {
		// The transform turns the played file descriptor and offset into a string, so the data
		// source records the start offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "range from " + offset);
		load();
		activity.playButton.performClick();
		assertEquals(DataSource.toDataSource("range from " + activity.csf.getSeekableFrameOffset(0)),
				shadowOf(activity.mp).getDataSource());
		assertTrue(activity.mp.isPlaying());
		assertEquals(R.drawable.stop_button, playImage());
		// Phone.setUp gives every data source a 1000 ms duration, so idling for 2 s lets playback
		// finish and the button return to play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.play_button, playImage());

		activity.playButton.performClick();
		// The first click starts playing again and the second stops it.
		activity.playButton.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.mp).getState());
		assertEquals(R.drawable.play_button, playImage());
	}

	@Test
	public void cutSavesTheRangeAndRegistersIt() throws IOException {
		load();
		activity.cutButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.filename_edittext);
		assertEquals("cutted_Band-Song", name.getText().toString());
		((CheckBox) dialog.findViewById(R.id.ringtone_checkbox)).setChecked(true);
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		// /sdcard is made by Phone.setUp and lies outside the temporary folder, so the file is
		// deleted in finally to keep it from leaking into other tests.
		File saved = new File("/sdcard/cutted_Band-Song.mp3");
		try {
			assertEquals("saved", ShadowToast.getTextOfLatestToast());
			// The untouched range covers the whole song, so all 2000 frames are written.
			assertEquals(2000, CheapSoundFile.create(saved.getPath(), null).getNumFrames());
			// The saved file's row is looked up in the internal volume. It must be marked as a
			// ringtone and not as music, and its content URI must be set as the system ringtone.
			Cursor row = activity.getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					new String[] { "_id", "is_ringtone", "is_music" }, "_data = ?",
					new String[] { saved.getPath() }, null);
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(1));
			assertEquals(0, row.getInt(2));
			assertEquals(
					ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							row.getLong(0)).toString(),
					Settings.System.getString(activity.getContentResolver(),
							Settings.System.RINGTONE));
		} finally {
			saved.delete();
		}
	}

	@Test
	public void cutThatCannotBeWrittenSaysSo() throws IOException {
		load();
		activity.cutButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.filename_edittext)).setText("no/such/folder/cut");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.file_save_error_string),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void draggingTheThumbsMovesTheRange() throws IOException {
		load();
		CircularSeekBar csb = activity.csb;
		csb.draw(new Canvas(Bitmap.createBitmap(csb.getWidth(), csb.getHeight(),
				Bitmap.Config.ARGB_8888)));
		// Ring angles run clockwise from 3 o'clock: the start thumb rests at 240, the end at -60.
		drag(csb, 240, 180);
		// The numbers fit a track running counter-clockwise over 300 degrees from 240 to -60, so
		// moving the start 60 degrees is 0.2 of 72 s, 14.4 s, shown as 0:14.
		assertEquals(72 * 0.2, activity.startOfSong, 0.5);
		assertEquals("0:14 - 1:12", circle());
		drag(csb, -60, 30);
		// The end at 30 lies 210 of the 300 degrees from 240, which is 0.7 of 72 s, or 50.4 s.
		assertEquals(72 * 0.7, activity.endOfSong, 0.5);
		assertEquals("0:14 - 0:50", circle());
		// No thumb rests at 90, so this drag changes nothing.
		drag(csb, 90, 120);
		assertEquals("0:14 - 0:50", circle());
	}

	private static void drag(CircularSeekBar csb, double from, double to) {
		int thumb = BitmapFactory.decodeResource(csb.getResources(), R.drawable.scrubber_normal)
				.getWidth();
		float radius = (float) (csb.getWidth() / 2 - thumb / 1.7);
		csb.dispatchTouchEvent(touch(csb, MotionEvent.ACTION_DOWN, radius, from));
		csb.dispatchTouchEvent(touch(csb, MotionEvent.ACTION_MOVE, radius, to));
		csb.dispatchTouchEvent(touch(csb, MotionEvent.ACTION_UP, radius, to));
	}

	private static MotionEvent touch(CircularSeekBar csb, int action, float radius, double angle) {
		double a = Math.toRadians(angle);
		// Adding the sine to y, which grows downward on screen, makes angles run clockwise.
		return MotionEvent.obtain(0, 0, action, (float) (csb.getWidth() / 2 + radius * Math.cos(a)),
				(float) (csb.getHeight() / 2 + radius * Math.sin(a)), 0);
	}
}
