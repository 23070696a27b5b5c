/*
 * Reads the whole file into memory, steps past an ID3v2 tag at the start and a 128-byte ID3v1 tag
 * at the end, then scans for headers that frameLength accepts, recording each frame's offset and
 * length. The first frame found sets the sample rate and the samples per frame. WriteFile reopens
 * the input file and copies frames from the recorded offsets, so that file must not change in
 * between.
 */
package com.example.songcutter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the frames of an MPEG audio layer III file, after any ID3v2 tag and before any ID3v1 tag.
 * Bytes that don't start a readable frame are skipped.
 */
public class CheapMP3 extends CheapSoundFile {
	/**
	 * Indices 0 and 15 map to 0, which frameLength rejects.
	 */
	private static final int[] BITRATES_MPEG1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160,
			192, 224, 256, 320, 0 };
	private static final int[] BITRATES_MPEG2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112,
			128, 144, 160, 0 };
	// Indexed by the version bits: 0 is MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1.
	private static final int[][] SAMPLE_RATES = { { 11025, 12000, 8000 }, null,
			{ 22050, 24000, 16000 }, { 44100, 48000, 32000 } };

	private File inputFile;
	private List<Integer> frameOffsets = new ArrayList<Integer>();
	private List<Integer> frameLengths = new ArrayList<Integer>();
	private int sampleRate;
	private int samplesPerFrame;

	public CheapMP3(File inputFile, ProgressListener progressListener) throws IOException {
		this.inputFile = inputFile;
		byte[] data = new byte[(int) inputFile.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(inputFile));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}

		int pos = 0;
		// Example: size bytes 0, 0, 1, 2 give 130, so pos is 140; the footer flag 0x10 in byte 5
		// adds 10, giving 150.
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// Four 7-bit size bytes, most significant first, not counting the 10-byte header.
			pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14
					| (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
			if ((data[5] & 0x10) != 0)
				pos += 10;
		}
		int end = data.length;
		if (end >= 128 && data[end - 128] == 'T' && data[end - 127] == 'A'
				&& data[end - 126] == 'G')
			end -= 128;

		while (pos + 4 <= end) {
			int length = frameLength(data, pos);
			// A rejected header, or a frame that would run past end, advances one byte, so stray
			// bytes and a cut-off last frame are skipped.
			if (length <= 0 || pos + length > end) {
				pos++;
				continue;
			}
			if (frameOffsets.isEmpty()) {
				// The mask after the shift keeps only the byte's own bits, so sign extension does
				// not matter: 0xfb gives 3 and 0xf3 gives 2.
				int version = (data[pos + 1] >> 3) & 3;
				sampleRate = SAMPLE_RATES[version][(data[pos + 2] >> 2) & 3];
				samplesPerFrame = version == 3 ? 1152 : 576;
			}
			frameOffsets.add(pos);
			frameLengths.add(length);
			pos += length;
			if (progressListener != null)
				progressListener.reportProgress((double) pos / end);
		}
		if (frameOffsets.isEmpty())
			throw new IOException("No MP3 frame found in " + inputFile);
	}

	// The length in bytes of the layer III frame whose header starts at pos, or 0 if none does.
	private static int frameLength(byte[] data, int pos) {
		if ((data[pos] & 0xff) != 0xff || (data[pos + 1] & 0xe0) != 0xe0)
			return 0;
		int version = (data[pos + 1] >> 3) & 3;
		int layer = (data[pos + 1] >> 1) & 3;
		int bitrateIndex = (data[pos + 2] >> 4) & 15;
		int rateIndex = (data[pos + 2] >> 2) & 3;
		int bitrate = (version == 3 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex];
		// Version 1 must be rejected before the lookup below, since its SAMPLE_RATES row is null.
		if (version == 1 || layer != 1 || rateIndex == 3 || bitrate == 0)
			return 0;
		int padding = (data[pos + 2] >> 1) & 1;
		// Integer division truncates: 144000 * 128 / 44100 = 417, plus 1 with padding.
		return (version == 3 ? 144000 : 72000) * bitrate / SAMPLE_RATES[version][rateIndex]
				+ padding;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	@Override
	public int getNumFrames() {
		return frameOffsets.size();
	}

	@Override
	public int getSeekableFrameOffset(int frame) {
		int last = frameOffsets.size() - 1;
		// A frame equal to the count returns the end of the last frame, so offset(b) - offset(a)
		// spans frames a to b - 1 plus any bytes skipped between them.
		if (frame < 0 || frame > last + 1)
			return -1;
		if (frame > last)
			return frameOffsets.get(last) + frameLengths.get(last);
		return frameOffsets.get(frame);
	}

	@Override
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		RandomAccessFile in = new RandomAccessFile(inputFile, "r");
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			// Only frame bytes are copied, so tags and skipped bytes are dropped; a range past the
			// last frame makes get throw IndexOutOfBoundsException.
			for (int i = startFrame; i < startFrame + numFrames; i++) {
				byte[] frame = new byte[frameLengths.get(i)];
				in.seek(frameOffsets.get(i));
				in.readFully(frame);
				out.write(frame);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
