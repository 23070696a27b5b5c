/*
 * Writes MP3 files built from four-byte headers padded to their frame length into a temporary
 * folder. It checks the frame scan, seek offsets, range copying and refusals through
 * CheapSoundFile.create, and MainActivityTest reuses frames().
 */
package com.example.songcutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class CheapMP3Test {
	// MPEG-1 layer III, 128 kbit/s, 44100 Hz: 417 bytes, 418 with the padding bit.
	static final byte[] MPEG1 = { (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0 };
	/**
	 * Byte 2 differs from MPEG1 only in the padding bit, 0x02.
	 */
	static final byte[] MPEG1_PADDED = { (byte) 0xff, (byte) 0xfb, (byte) 0x92, 0 };
	// MPEG-2 layer III, 64 kbit/s, 22050 Hz: 208 bytes.
	static final byte[] MPEG2 = { (byte) 0xff, (byte) 0xf3, (byte) 0x80, 0 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A header and a zero body of the given length, count times. */
	static byte[] frames(byte[] header, int length, int count) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			// copyOf pads the header with zeros up to the frame length.
			byte[] frame = Arrays.copyOf(header, length);
			out.write(frame, 0, length);
		}
		return out.toByteArray();
	}

	private File file(String name, byte[]... parts) throws IOException {
		File f = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		for (byte[] part : parts)
			out.write(part);
		out.close();
		return f;
	}

	@Test
	public void readsFramesAfterTagsAndStrayBytes() throws IOException {
		// ID3v2 with a footer flag and a size of 130 (1 << 7 | 2), then stray bytes, then an
		// ID3v1 tag at the end that holds what looks like a 24-byte MPEG-2 frame.
		byte[] id3 = Arrays.copyOf(new byte[] { 'I', 'D', '3', 4, 0, 0x10, 0, 0, 1, 2 }, 150);
		byte[] id3v1 = Arrays.copyOf(new byte[] { 'T', 'A', 'G', (byte) 0xff, (byte) 0xf3, 0x14 }, 128);
		// The 150 tag bytes and 3 stray bytes put the first frame at 153, and the three bytes ff
		// fb f0 carry bitrate index 15, so they are skipped. The upper-case name checks that the
		// extension test ignores case.
		File f = file("a.MP3", id3, new byte[] { (byte) 0xff, 1, 2 }, frames(MPEG1, 417, 3),
				frames(MPEG1_PADDED, 418, 1), new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0xf0 },
				frames(MPEG1, 417, 1), id3v1);
		CheapSoundFile mp3 = CheapSoundFile.create(f.getPath(), null);
		assertEquals(5, mp3.getNumFrames());
		assertEquals(44100, mp3.getSampleRate());
		assertEquals(1152, mp3.getSamplesPerFrame());
		assertEquals(153, mp3.getSeekableFrameOffset(0));
		assertEquals(153 + 3 * 417, mp3.getSeekableFrameOffset(3));
		// The 3 skipped bytes sit between frames 3 and 4, so they count in this offset.
		assertEquals(153 + 3 * 417 + 418 + 3, mp3.getSeekableFrameOffset(4));
		assertEquals(153 + 4 * 417 + 418 + 3, mp3.getSeekableFrameOffset(5));
		assertEquals(-1, mp3.getSeekableFrameOffset(6));
		assertEquals(-1, mp3.getSeekableFrameOffset(-1));

		CheapSoundFile mpeg2 = CheapSoundFile.create(file("b.mp3", frames(MPEG2, 208, 7)).getPath(),
				null);
		assertEquals(7, mpeg2.getNumFrames());
		assertEquals(22050, mpeg2.getSampleRate());
		assertEquals(576, mpeg2.getSamplesPerFrame());
	}

	@Test
	public void writesTheFramesOfARange() throws IOException {
		// Frames 1 to 4 are the second plain frame, both padded ones and the plain frame after the
		// stray 1, which the copy leaves out.
		File f = file("a.mp3", new byte[] { 0, 0 }, frames(MPEG1, 417, 2),
				frames(MPEG1_PADDED, 418, 2), new byte[] { 1 }, frames(MPEG1, 417, 2));
		File out = new File(folder.getRoot(), "cut.mp3");
		CheapSoundFile.create(f.getPath(), null).WriteFile(out, 1, 4);
		CheapSoundFile cut = CheapSoundFile.create(out.getPath(), null);
		assertEquals(4, cut.getNumFrames());
		// An anonymous ByteArrayOutputStream whose initializer block writes the expected bytes.
		byte[] expected = new ByteArrayOutputStream() {
			{
				writeBytes(frames(MPEG1, 417, 1));
				writeBytes(frames(MPEG1_PADDED, 418, 2));
				writeBytes(frames(MPEG1, 417, 1));
			}
		}.toByteArray();
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void refusesMissingFilesAndFilesWithoutFrames() throws IOException {
		try {
			CheapSoundFile.create(new File(folder.getRoot(), "missing.mp3").getPath(), null);
			throw new AssertionError("a missing file was read");
		} catch (FileNotFoundException expected) {
		}
		// The 1000 zero bytes hold no sync, so the constructor throws. The .wav file holds good
		// frames but fails the extension check.
		for (File f : new File[] { file("empty.mp3", new byte[1000]),
				file("song.wav", frames(MPEG1, 417, 2)) }) {
			try {
				CheapSoundFile.create(f.getPath(), null);
				throw new AssertionError(f + " was read");
			} catch (FileNotFoundException e) {
				throw e;
			} catch (IOException expected) {
			}
		}
	}
}
