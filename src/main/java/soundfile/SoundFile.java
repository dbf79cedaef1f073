package soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

import model.AudioFormat;

/**
 * An MP3 or WAV file read as a list of frames, without decoding it, for the audio cutter.
 *
 * <p>An MP3 is split into its MPEG audio (layer III) frames, found from their 4-byte headers; an
 * ID3v2 tag at the start, a Xing/Info/VBRI header frame and anything that is not a frame (an ID3v1
 * tag at the end) are left out. A WAV's PCM data is split into blocks of
 * {@link #WAV_SAMPLES_PER_FRAME} samples. Each frame gets a gain for the waveform: for MP3 the
 * largest global gain of its granules (0 for a granule with no coded data), for WAV the root mean
 * square of its samples on a 16-bit scale. A cut is written by copying whole frames into a new file
 * of the same format.
 */
public class SoundFile {

    /** Told the fraction read so far; returning false stops reading, keeping the frames read. */
    public interface ProgressListener {
        boolean onProgress(double fractionComplete);
    }

    /** The file's content is not a supported MP3 or WAV stream. */
    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    /** Samples per frame of a WAV file. */
    public static final int WAV_SAMPLES_PER_FRAME = 1024;

    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private final File inputFile;
    private final AudioFormat format;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    private int bitrateKbps;
    private int numFrames;
    /** Where each frame starts in the file, and its length in bytes. */
    private long[] frameOffsets = new long[256];
    private int[] frameLengths = new int[256];
    private int[] frameGains = new int[256];

    // MP3 only: the MPEG version bits of the stream (3 = MPEG1, 2 = MPEG2, 0 = MPEG2.5).
    private int mpegVersion = -1;

    // WAV only: the body of the "fmt " chunk, copied into written files.
    private byte[] wavFormatChunk;
    private int blockAlign;
    private long numSamples;

    private SoundFile(File inputFile, AudioFormat format) {
        this.inputFile = inputFile;
        this.format = format;
    }

    public static String[] getSupportedExtensions() {
        return new String[]{AudioFormat.MP3.getExtension(), AudioFormat.WAV.getExtension()};
    }

    public static boolean isFilenameSupported(String fileName) {
        AudioFormat format = AudioFormat.fromFileName(fileName);
        return format == AudioFormat.MP3 || format == AudioFormat.WAV;
    }

    /**
     * Reads the file. Returns null when its extension is not a supported one; throws
     * FileNotFoundException for a missing file, InvalidInputException when no audio is found.
     */
    public static SoundFile create(String fileName, ProgressListener listener)
            throws IOException, InvalidInputException {
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        if (!isFilenameSupported(file.getName())) {
            return null;
        }
        SoundFile soundFile = new SoundFile(file, AudioFormat.fromFileName(file.getName()));
        if (soundFile.format == AudioFormat.MP3) {
            soundFile.readMp3(listener);
        } else {
            soundFile.readWav(listener);
        }
        return soundFile;
    }

    public File getFile() {
        return inputFile;
    }

    public AudioFormat getFormat() {
        return format;
    }

    /** "MP3" or "WAV". */
    public String getFileType() {
        return format.getExtension().toUpperCase(Locale.ENGLISH);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** The average bit rate of the audio frames. */
    public int getBitrateKbps() {
        return bitrateKbps;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** One gain per frame; larger is louder. Only the first getNumFrames() entries count. */
    public int[] getFrameGains() {
        return frameGains;
    }

    /** Samples per channel in the whole file. */
    public long getNumSamples() {
        return numSamples;
    }

    /**
     * The byte offset of a frame from which the file can be played on its own, or -1 where that
     * is not possible (WAV data has no headers of its own, and frames out of range).
     */
    public long getSeekableFrameOffset(int frame) {
        if (format != AudioFormat.MP3 || frame < 0) {
            return -1;
        }
        if (frame >= numFrames) {
            return numFrames == 0 ? -1 : frameOffsets[numFrames - 1] + frameLengths[numFrames - 1];
        }
        return frameOffsets[frame];
    }

    /** How long the given frames play, in milliseconds (the range is clamped to the file). */
    public long getDurationMillis(int startFrame, int frameCount) {
        long samples = countSamples(startFrame, frameCount);
        return sampleRate == 0 ? 0 : (samples * 1000 + sampleRate / 2) / sampleRate;
    }

    private long countSamples(int startFrame, int frameCount) {
        int start = Math.max(0, Math.min(startFrame, numFrames));
        int end = Math.max(start, Math.min(numFrames, start + Math.max(0, frameCount)));
        long first = (long) start * samplesPerFrame;
        long last = Math.min(numSamples, (long) end * samplesPerFrame);
        return Math.max(0, last - first);
    }

    /**
     * Writes frameCount frames from startFrame (clamped to the file) into outputFile, in this
     * file's format. The file is written next to its target and renamed at the end, so the input
     * file itself may be the target.
     */
    public void writeFile(File outputFile, int startFrame, int frameCount) throws IOException {
        int start = Math.max(0, Math.min(startFrame, numFrames));
        int end = Math.max(start, Math.min(numFrames, start + Math.max(0, frameCount)));
        File partFile = new File(outputFile.getPath() + ".part");
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r");
             OutputStream out = new FileOutputStream(partFile)) {
            if (format == AudioFormat.MP3) {
                byte[] buffer = new byte[2048];
                for (int i = start; i < end; i++) {
                    int length = frameLengths[i];
                    if (buffer.length < length) {
                        buffer = new byte[length];
                    }
                    in.seek(frameOffsets[i]);
                    in.readFully(buffer, 0, length);
                    out.write(buffer, 0, length);
                }
            } else {
                long dataLength = countSamples(start, end - start) * blockAlign;
                writeWavHeader(out, dataLength);
                in.seek(frameOffsets[0] + (long) start * samplesPerFrame * blockAlign);
                copy(in, out, dataLength);
                if ((dataLength & 1) != 0) {
                    out.write(0);
                }
            }
        }
        if (!partFile.renameTo(outputFile)) {
            partFile.delete();
            throw new IOException("Cannot write " + outputFile);
        }
    }

    private void addFrame(long offset, int length, int gain) {
        if (numFrames == frameOffsets.length) {
            int size = numFrames * 2;
            frameOffsets = Arrays.copyOf(frameOffsets, size);
            frameLengths = Arrays.copyOf(frameLengths, size);
            frameGains = Arrays.copyOf(frameGains, size);
        }
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    // ---- MP3 ----

    private void readMp3(ProgressListener listener) throws IOException, InvalidInputException {
        byte[] data = readAll(listener);
        int size = data.length;
        int pos = skipId3v2(data);
        long audioBytes = 0;
        boolean synced = false;
        boolean first = true;
        int lastReported = -1;
        while (pos + 4 <= size) {
            int length = mp3FrameLength(data, pos);
            boolean valid = length > 0 && pos + length <= size;
            // After a loss of sync (and at the start) a header only counts when another one
            // follows it, so stray 0xFFE bits in other data are not taken for frames.
            if (valid && !synced && pos + length + 4 <= size) {
                valid = mp3FrameLength(data, pos + length) > 0;
            }
            if (!valid) {
                synced = false;
                pos++;
                continue;
            }
            synced = true;
            if (first) {
                first = false;
                parseMp3Stream(data, pos);
                if (isInfoFrame(data, pos)) {
                    pos += length;
                    continue;
                }
            }
            addFrame(pos, length, mp3FrameGain(data, pos));
            audioBytes += length;
            pos += length;
            int percent = (int) (100L * pos / size);
            if (listener != null && percent != lastReported) {
                lastReported = percent;
                if (!listener.onProgress(0.5 + 0.5 * pos / size)) {
                    break;
                }
            }
        }
        if (numFrames == 0) {
            throw new InvalidInputException("No MP3 frames in " + inputFile.getName());
        }
        numSamples = (long) numFrames * samplesPerFrame;
        double seconds = numSamples / (double) sampleRate;
        bitrateKbps = (int) Math.round(audioBytes * 8 / seconds / 1000);
    }

    /** Reads the whole file; the first half of the progress. */
    private byte[] readAll(ProgressListener listener) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            long length = in.length();
            if (length > Integer.MAX_VALUE) {
                throw new IOException("File too large: " + inputFile);
            }
            byte[] data = new byte[(int) length];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, Math.min(1 << 18, data.length - read));
                if (n < 0) {
                    break;
                }
                read += n;
                if (listener != null) {
                    listener.onProgress(0.5 * read / data.length);
                }
            }
            return data;
        }
    }

    private static int skipId3v2(byte[] data) {
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            int tagSize = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14)
                    | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            boolean footer = (data[5] & 0x10) != 0;
            return Math.min(data.length, 10 + tagSize + (footer ? 10 : 0));
        }
        return 0;
    }

    private static int header(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
                | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    /**
     * The length of the layer III frame whose header starts at pos, or 0 if there is none (or it
     * does not match the stream's version and sample rate).
     */
    private int mp3FrameLength(byte[] data, int pos) {
        if (pos + 4 > data.length) {
            return 0;
        }
        int h = header(data, pos);
        if ((h >>> 21) != 0x7ff) {
            return 0;
        }
        int version = (h >>> 19) & 3;
        int layer = (h >>> 17) & 3;
        int bitrateIndex = (h >>> 12) & 15;
        int rateIndex = (h >>> 10) & 3;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int rate = MPEG1_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        if (mpegVersion >= 0 && (version != mpegVersion || rate != sampleRate)) {
            return 0;
        }
        int padding = (h >>> 9) & 1;
        if (version == 3) {
            return 144000 * MPEG1_BITRATES[bitrateIndex] / rate + padding;
        }
        return 72000 * MPEG2_BITRATES[bitrateIndex] / rate + padding;
    }

    private void parseMp3Stream(byte[] data, int pos) {
        int h = header(data, pos);
        mpegVersion = (h >>> 19) & 3;
        sampleRate = MPEG1_RATES[(h >>> 10) & 3] >> (mpegVersion == 3 ? 0 : mpegVersion == 2 ? 1 : 2);
        channels = ((h >>> 6) & 3) == 3 ? 1 : 2;
        samplesPerFrame = mpegVersion == 3 ? 1152 : 576;
    }

    private static int sideInfoStart(int h) {
        boolean crc = ((h >>> 16) & 1) == 0;
        return 4 + (crc ? 2 : 0);
    }

    private static int sideInfoSize(int h) {
        boolean mono = ((h >>> 6) & 3) == 3;
        boolean mpeg1 = ((h >>> 19) & 3) == 3;
        if (mpeg1) {
            return mono ? 17 : 32;
        }
        return mono ? 9 : 17;
    }

    /** A Xing, Info or VBRI header frame: silence that describes the stream, not audio. */
    private static boolean isInfoFrame(byte[] data, int pos) {
        int h = header(data, pos);
        int tag = pos + sideInfoStart(h) + sideInfoSize(h);
        return startsWith(data, tag, "Xing") || startsWith(data, tag, "Info")
                || startsWith(data, pos + 36, "VBRI");
    }

    private static boolean startsWith(byte[] data, int pos, String text) {
        if (pos + text.length() > data.length) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (data[pos + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The largest global gain of the frame's granules, from the side information; a granule with
     * no coded bits (silence) counts as 0.
     */
    private static int mp3FrameGain(byte[] data, int pos) {
        int h = header(data, pos);
        boolean mono = ((h >>> 6) & 3) == 3;
        boolean mpeg1 = ((h >>> 19) & 3) == 3;
        int channels = mono ? 1 : 2;
        BitReader bits = new BitReader(data, pos + sideInfoStart(h));
        int granules;
        int restBits;
        if (mpeg1) {
            bits.skip(9 + (mono ? 5 : 3) + 4 * channels);
            granules = 2;
            restBits = 59 - 29;
        } else {
            bits.skip(8 + (mono ? 1 : 2));
            granules = 1;
            restBits = 63 - 29;
        }
        int gain = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < channels; ch++) {
                int part23Length = bits.read(12);
                bits.skip(9);
                int globalGain = bits.read(8);
                bits.skip(restBits);
                if (part23Length > 0 && globalGain > gain) {
                    gain = globalGain;
                }
            }
        }
        return gain;
    }

    private static class BitReader {
        private final byte[] data;
        private long bit;

        BitReader(byte[] data, int bytePos) {
            this.data = data;
            this.bit = (long) bytePos * 8;
        }

        void skip(int n) {
            bit += n;
        }

        int read(int n) {
            int value = 0;
            for (int i = 0; i < n; i++, bit++) {
                int index = (int) (bit >> 3);
                int b = index < data.length ? data[index] & 0xff : 0;
                value = (value << 1) | ((b >> (7 - (int) (bit & 7))) & 1);
            }
            return value;
        }
    }

    // ---- WAV ----

    private void readWav(ProgressListener listener) throws IOException, InvalidInputException {
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            long fileLength = in.length();
            byte[] riff = new byte[12];
            if (fileLength < 12 || in.read(riff) != 12 || !startsWith(riff, 0, "RIFF")
                    || !startsWith(riff, 8, "WAVE")) {
                throw new InvalidInputException("Not a WAV file: " + inputFile.getName());
            }
            int encoding = 0;
            int bitsPerSample = 0;
            long dataOffset = -1;
            long dataLength = 0;
            byte[] chunkHeader = new byte[8];
            long pos = 12;
            while (pos + 8 <= fileLength) {
                in.seek(pos);
                in.readFully(chunkHeader);
                long chunkSize = littleEndian(chunkHeader, 4, 4);
                if (startsWith(chunkHeader, 0, "fmt ") && chunkSize >= 16) {
                    wavFormatChunk = new byte[(int) chunkSize];
                    in.readFully(wavFormatChunk);
                    encoding = (int) littleEndian(wavFormatChunk, 0, 2);
                    channels = (int) littleEndian(wavFormatChunk, 2, 2);
                    sampleRate = (int) littleEndian(wavFormatChunk, 4, 4);
                    blockAlign = (int) littleEndian(wavFormatChunk, 12, 2);
                    bitsPerSample = (int) littleEndian(wavFormatChunk, 14, 2);
                    // WAVE_FORMAT_EXTENSIBLE names the real encoding in its sub-format.
                    if (encoding == 0xfffe && chunkSize >= 26) {
                        encoding = (int) littleEndian(wavFormatChunk, 24, 2);
                    }
                } else if (startsWith(chunkHeader, 0, "data")) {
                    dataOffset = pos + 8;
                    // Streamed files may leave the size unset; the data then runs to the end.
                    dataLength = Math.min(chunkSize, fileLength - dataOffset);
                    if (chunkSize == 0 || chunkSize == 0xffffffffL) {
                        dataLength = fileLength - dataOffset;
                    }
                    break;
                }
                pos += 8 + chunkSize + (chunkSize & 1);
            }
            if (wavFormatChunk == null || dataOffset < 0) {
                throw new InvalidInputException("No WAV format or data in " + inputFile.getName());
            }
            boolean pcm = encoding == 1 && (bitsPerSample == 8 || bitsPerSample == 16
                    || bitsPerSample == 24 || bitsPerSample == 32);
            boolean floats = encoding == 3 && bitsPerSample == 32;
            if (!(pcm || floats) || channels < 1 || sampleRate <= 0
                    || blockAlign != channels * bitsPerSample / 8) {
                throw new InvalidInputException("Unsupported WAV encoding " + encoding + "/"
                        + bitsPerSample + " bits in " + inputFile.getName());
            }
            samplesPerFrame = WAV_SAMPLES_PER_FRAME;
            numSamples = dataLength / blockAlign;
            if (numSamples == 0) {
                throw new InvalidInputException("No samples in " + inputFile.getName());
            }
            bitrateKbps = (int) Math.round(sampleRate * (double) blockAlign * 8 / 1000);
            int frameBytes = samplesPerFrame * blockAlign;
            int bytesPerSample = bitsPerSample / 8;
            byte[] block = new byte[frameBytes];
            long frames = (numSamples + samplesPerFrame - 1) / samplesPerFrame;
            in.seek(dataOffset);
            for (long frame = 0; frame < frames; frame++) {
                long offset = dataOffset + frame * frameBytes;
                int length = (int) Math.min(frameBytes, numSamples * blockAlign - frame * frameBytes);
                in.readFully(block, 0, length);
                addFrame(offset, length, wavGain(block, length, bytesPerSample, floats));
                if (listener != null && !listener.onProgress((frame + 1) / (double) frames)) {
                    numSamples = Math.min(numSamples, (frame + 1) * samplesPerFrame);
                    break;
                }
            }
        }
    }

    /** The root mean square of the block's samples, on a 16-bit scale (0 to 32767). */
    private static int wavGain(byte[] block, int length, int bytesPerSample, boolean floats) {
        double sum = 0;
        int count = length / bytesPerSample;
        for (int i = 0; i + bytesPerSample <= length; i += bytesPerSample) {
            double value;
            if (floats) {
                value = Float.intBitsToFloat((int) littleEndian(block, i, 4)) * 32767.0;
            } else if (bytesPerSample == 1) {
                value = ((block[i] & 0xff) - 128) * 256.0;
            } else {
                // The top byte is signed; the lower ones are dropped to the 16-bit scale.
                value = (block[i + bytesPerSample - 1] << 8) | (block[i + bytesPerSample - 2] & 0xff);
            }
            sum += value * value;
        }
        return count == 0 ? 0 : (int) Math.min(32767, Math.sqrt(sum / count));
    }

    private void writeWavHeader(OutputStream out, long dataLength) throws IOException {
        int fmtLength = wavFormatChunk.length;
        long riffLength = 4 + (8 + fmtLength + (fmtLength & 1)) + (8 + dataLength + (dataLength & 1));
        out.write("RIFF".getBytes("US-ASCII"));
        writeLittleEndian(out, riffLength, 4);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        writeLittleEndian(out, fmtLength, 4);
        out.write(wavFormatChunk);
        if ((fmtLength & 1) != 0) {
            out.write(0);
        }
        out.write("data".getBytes("US-ASCII"));
        writeLittleEndian(out, dataLength, 4);
    }

    private static void copy(RandomAccessFile in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[1 << 16];
        while (length > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n < 0) {
                throw new IOException("Unexpected end of file");
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    private static long littleEndian(byte[] data, int pos, int bytes) {
        long value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | (data[pos + i] & 0xff);
        }
        return value;
    }

    private static void writeLittleEndian(OutputStream out, long value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }
}
