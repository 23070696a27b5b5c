package com.example.songcutter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Reads the frames of a sound file and writes a range of them to a new file. create() picks the
 * reader from the file name.
 */
public abstract class CheapSoundFile {

	public interface ProgressListener {
		public void reportProgress(double fractionComplete);
	}

	public static CheapSoundFile create(String fileName,
			ProgressListener progressListener) throws FileNotFoundException,
			IOException {
		File f = new File(fileName);
		if (!f.exists())
			throw new FileNotFoundException(fileName);
		if (!fileName.toLowerCase(Locale.ROOT).endsWith(".mp3"))
			throw new IOException("Not a supported sound file: " + fileName);
		return new CheapMP3(f, progressListener);
	}

	public abstract int getSampleRate();

	public abstract int getSamplesPerFrame();

	public abstract int getNumFrames();

	/** The byte offset of the frame; for getNumFrames(), the end of the last frame; else -1. */
	public abstract int getSeekableFrameOffset(int frame);

	public abstract void WriteFile(File outputFile, int startFrame, int numFrames)
			throws IOException;
}
