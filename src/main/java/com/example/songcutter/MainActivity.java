/*
 * Lets the user open a song, pick a range on the circular selector, play just that range, and save
 * it as a new MP3 registered with the media library. Choosing a song reads it through
 * CheapSoundFile, works out its length in seconds and passes that to the selector, whose listener
 * keeps startOfSong and endOfSong in step with the thumbs. Play and save both turn those seconds
 * into frame numbers with secondsToFrames. Play then maps the frames to byte offsets and feeds
 * that slice of the file to MediaPlayer, while save asks the sound file to write those frames out.
 * mpIsPlaying tracks whether the single player is running, so the play button toggles between
 * start and stop.
 */
package com.example.songcutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennotec.songcutter.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MainActivity extends Activity {
	CircularSeekBar csb;
	MediaPlayer mp;
	CheapMP3 soundFile;
	CheapSoundFile csf;
	OpenSongsDialog osd;
	CheapSoundFile.ProgressListener listener;
	TextView fileNameTV;
	/**
	 * Set to the selection start in milliseconds when the byte slice loads, or to 0 when the whole
	 * file is loaded instead, which asks for a seek.
	 */
	int mPlayStartOffset;
	File file;
	TextView tv = null;
	Button ofdButton = null;
	Button playButton = null;
	Button cutButton = null;
	double startOfSong = 0;
	double endOfSong = 0;
	double sampleRate = 0;
	double samplesPerFrame = 0;
	boolean mpIsPlaying = false;
	MediaPlayer.OnCompletionListener mpListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		csb = (CircularSeekBar) findViewById(R.id.csb);
		csb.setContext(this);
		csb.setTextInCircle(TimeToText(0, 0));
		// The selector ignores touches until a song is chosen.
		csb.setEnabled(false);

		mp = new MediaPlayer();
		mpListener = new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				mpIsPlaying = false;
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_button));
			}
		};
		mp.setOnCompletionListener(mpListener);
		
		fileNameTV = (TextView) findViewById(R.id.file_name_tv);

		osd = new OpenSongsDialog(this);
		osd.setOpenDialogListener(new OpenSongsDialog.OpenDialogListener() {

			@Override
			public void OnSelectedSong(String songFile, String songName) {
				// Runs on each pick from the song dialog; the file is kept so that play and save
				// can reopen it.
				file = new File(songFile);
				csb.refresh();
				csb.setEnabled(true);
				// Until the song is read none is loaded, so play and cut do nothing if it can't be.
				csf = null;
				csb.setFullProgress(0);
				try {
					csf = CheapSoundFile.create(file.getAbsolutePath(),
							listener);
					double secondsPerFrame = 0;
					sampleRate = csf.getSampleRate();
					samplesPerFrame = csf.getSamplesPerFrame();
					// A zero sample rate leaves the length at 0, which keeps the cut button from
					// opening the save dialog. Example: 1152 samples per frame at 44100 Hz is
					// about 0.0261 s, so 10000 frames last about 261 s.
					if (sampleRate > 0) {
						secondsPerFrame = samplesPerFrame / sampleRate;
					}
					double songLen = secondsPerFrame * csf.getNumFrames();

					csb.setFullProgress(songLen);
					startOfSong = 0;
					endOfSong = songLen;
					csb.setTextInCircle(TimeToText(0, songLen));
					fileNameTV.setText(songName);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					// The player is only reset and given the path here; each play resets it and
					// loads it again before starting.
					mp.reset();
					mp.setOnCompletionListener(mpListener);
					mp.setDataSource(songFile);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		csb.setSeekBarChangeListener(new CircularSeekBar.SeekBarChangeListener() {
			@Override
			public void SeekBarValueChanged(double startProgress,
					double endProgress) {
				// Fires on every drag step; the selection is kept in seconds and converted to
				// frames only when play or save runs.
				startOfSong = startProgress;
				endOfSong = endProgress;
				csb.setTextInCircle(TimeToText(startProgress, endProgress));
			}
		});

		playButton = (Button) findViewById(R.id.play_button);
		playButton.setEnabled(false);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception not caught further in, such as one from csf when no song has been
				// read, ends the click without changing the playing state.
				try {
				if (!mpIsPlaying) {
					int endFrame = secondsToFrames(endOfSong);
					int startFrame = secondsToFrames(startOfSong);
					// CheapSoundFile maps each frame number to a byte offset in the file, and the
					// two offsets bound the slice handed to the player.
					int startByte = csf.getSeekableFrameOffset(startFrame);
					int endByte = csf.getSeekableFrameOffset(endFrame);

					mp.reset();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						try {
							mp.reset();
							mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							FileInputStream subsetInputStream = new FileInputStream(
									file.getAbsolutePath());
							// The player reads endByte - startByte bytes starting at startByte of
							// the open descriptor, so playback begins at the selection start and
							// stops at its end.
							mp.setDataSource(subsetInputStream.getFD(), startByte,
									endByte - startByte);
							// The player keeps its own copy of the descriptor, so the stream closes here.
							subsetInputStream.close();
							mp.prepare();
							mPlayStartOffset = (int) (1000.0 * startOfSong);
						} catch (Exception e) {
							// If the slice cannot be loaded, the whole file is loaded instead, and
							// an mPlayStartOffset of 0 makes the code below seek to the selection
							// start.
							System.out
									.println("Exception trying to play file subset");
							mp.reset();
							mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mp.setDataSource(file.getAbsolutePath());
							mp.prepare();
							mPlayStartOffset = 0;
						}

						// Zero also comes from a slice whose selection starts at 0 s; the seek
						// then goes to 0, so both paths start at the right place.
						if (mPlayStartOffset == 0) {
							mp.seekTo((int) (1000.0 * startOfSong));
						}

						mp.setOnCompletionListener(mpListener);

						mp.start();

						mpIsPlaying = true;

						playButton.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.stop_button));
					} catch (FileNotFoundException e) {
						Toast.makeText(getApplicationContext(),
								R.string.smth_is_wring_string, Toast.LENGTH_SHORT)
								.show();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								R.string.smth_is_wring_string, Toast.LENGTH_SHORT)
								.show();
					} catch (IllegalStateException e) {
						Toast.makeText(getApplicationContext(),
								R.string.smth_is_wring_string, Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(),
								R.string.smth_is_wring_string, Toast.LENGTH_SHORT)
								.show();
						e.printStackTrace();
					}
				
				} else {
					// A click while playing stops the player and shows the play image again.
					mpIsPlaying = false;
					playButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_button));
					mp.stop();
				}
				} catch(Exception e){};

}
});

cutButton = (Button) findViewById(R.id.cut_button);
cutButton.setEnabled(false);
cutButton.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// getFullProgress is 0 before any song is read and after a failed read, so no dialog opens
		// then.
		if (csb.getFullProgress() > 0)
			showSaveDialog().show();
	}
});

}

public AlertDialog showSaveDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	LayoutInflater linflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	View view = linflater.inflate(R.layout.save_dialog, null, false);
	final EditText fileName = (EditText) view
			.findViewById(R.id.filename_edittext);
	// The default name is the shown song name with a prefix; .mp3 is appended when saving.
	fileName.setText("cutted_" + fileNameTV.getText());
	final CheckBox cbRingtone = (CheckBox) view
			.findViewById(R.id.ringtone_checkbox);
	final CheckBox cbNotification = (CheckBox) view
			.findViewById(R.id.notification_checkbox);
	final CheckBox cbAlarm = (CheckBox) view.findViewById(R.id.alarm_checkbox);
	final CheckBox cbMusic = (CheckBox) view.findViewById(R.id.music_checkbox);

	builder.setTitle(R.string.save_file_string)
			.setView(view)
			.setNegativeButton(R.string.cancel_string, null)
			.setPositiveButton(R.string.ok_string,
					new DialogInterface.OnClickListener() {

						@SuppressLint("SdCardPath")
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Frames are worked out when OK is pressed, so the range saved is the
							// one in effect then, not when the dialog opened.
							int endFrame = secondsToFrames(endOfSong);
							int startFrame = secondsToFrames(startOfSong);

							try {
								File f = new File("/sdcard/", fileName
										.getText().toString() + ".mp3");
								// Writes endFrame - startFrame frames from startFrame; for 10 s to
								// 20 s at 44100 Hz with 1152 samples per frame, that is frames 383
								// to 766, so 383 frames.
								csf.WriteFile(f, startFrame, endFrame
										- startFrame);
								// The saved message appears as soon as the file is written, before
								// the media library entry is made.
								Toast.makeText(getApplicationContext(),
										R.string.saved_string,
										Toast.LENGTH_SHORT).show();
								ContentValues values = new ContentValues();
								values.put(MediaStore.MediaColumns.DATA,
										f.getAbsolutePath());
								values.put(MediaStore.MediaColumns.TITLE,
										fileName.getText().toString());
								values.put(MediaStore.MediaColumns.MIME_TYPE,
										"audio/mp3");
								values.put(MediaStore.Audio.Media.ARTIST,
										"Song cutter");
								// Each checked box marks the entry for that use; unchecked ones
								// are left out of the values.
								if (cbRingtone.isChecked())
									values.put(MediaStore.Audio.Media.IS_RINGTONE,
											true);
								if (cbNotification.isChecked())
									values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
											true);
								if (cbAlarm.isChecked())
									values.put(MediaStore.Audio.Media.IS_ALARM,
											true);
								if (cbMusic.isChecked())
									values.put(MediaStore.Audio.Media.IS_MUSIC,
											true);
								
								Uri uri = MediaStore.Audio.Media
										.getContentUriForPath(f
												.getAbsolutePath());
								Uri newUri = getContentResolver().insert(uri,
										values);
								// The new entry's URI becomes the default ringtone only when the
								// ringtone box is checked.
								if (cbRingtone.isChecked())
									RingtoneManager.setActualDefaultRingtoneUri(
											getApplicationContext(),
											RingtoneManager.TYPE_RINGTONE, newUri);
							} catch (IOException e) {
								Toast.makeText(getApplicationContext(),
										R.string.file_save_error_string,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
	return builder.create();
}

@Override
public void onPause() {
super.onPause();
// Playback stops when the activity leaves the foreground, and the flag is cleared so the next play
// click starts again.
if (mpIsPlaying) {
mp.stop();
mpIsPlaying = false;
}
}

@Override
public void onDestroy() {
super.onDestroy();
// Frees the player's native resources with the activity.
mp.release();
}

@Override
public void onResume() {
super.onResume();
// Restores the play image, which matches mpIsPlaying once onPause has stopped playback.
playButton.setBackgroundDrawable(getResources().getDrawable(
R.drawable.play_button));
}

public int secondsToFrames(double seconds) {
// Adding 0.5 before the int cast rounds non-negative times to the nearest frame; 10 s at 44100 Hz
// and 1152 samples per frame is 382.8 frames, which becomes 383.
return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
getMenuInflater().inflate(R.menu.main, menu);
return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
boolean result = true;
if (item.getItemId() == R.id.open_file) {
osd.show();
// Play and cut are enabled as soon as the dialog opens, before a song is chosen.
playButton.setEnabled(true);
cutButton.setEnabled(true);
} else
result = super.onOptionsItemSelected(item);
return result;
}

// Formats times, rounded to whole seconds, as minutes:seconds by putting the seconds after the
// decimal point
private String TimeToText(double startProgress, double endProgress) {
// Example: 125.4 s rounds to 125, giving 5 s scaled to 0.05 plus 2 whole minutes, so 2.05 is
// printed as 2:05.
startProgress = Math.round(startProgress);
endProgress = Math.round(endProgress);
double startSec = startProgress % 60;
double startMin = startProgress / 60;
startSec *= 0.01;
double endSec = endProgress % 60;
double endMin = endProgress / 60;
endSec *= 0.01;
double start = (int) startMin + startSec;
double end = (int) endMin + endSec;

// The start is padded to 8 characters; replacing both '.' and ',' covers locales that print a
// comma as the decimal mark.
String s = String.format("%8.2f", start).replace('.', ':')
.replace(',', ':');
s += " -"
+ String.format("%5.2f", end).replace('.', ':')
.replace(',', ':');
return s;
}

}
