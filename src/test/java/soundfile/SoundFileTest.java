/*
 * Checks SoundFile against ffmpeg and ffprobe. Each test generates audio with ffmpeg into the
 * test's temporary folder and opens it with SoundFile.create. It then compares the frame counts,
 * formats, gains and durations that SoundFile reports with what ffprobe measures. Cuts are written
 * with writeFile and read back through create, and indexOf checks that the cut's last bytes appear
 * in the source. The error cases expect create to return null for some inputs and to throw for
 * others.
 */
package soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.AppTestSupport;

/**
 * The cutter's reader and writer: MP3 frames found from their headers, WAV blocks, the gain of
 * each frame, and cuts that are exactly the chosen frames, checked against ffmpeg's own tools.
 */
public class SoundFileTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so generated files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The extension of name picks ffmpeg's output container. The args go before the output path,
     * which lies under the temporary root.
     */
    private File make(String name, String... args) {
        return AppTestSupport.ffmpeg(new File(temp.getRoot(), name), args);
    }

    /** The audio packets (frames) ffprobe's demuxer reads; an MP3's Xing/Info frame is not one. */
    private static int packets(File file) {
        // Prints only the bare packet count of the first audio stream. trim drops the newline that
        // run appends to each line before the number is parsed.
        return Integer.parseInt(AppTestSupport.run("ffprobe", "-v", "error", "-count_packets", "-select_streams", "a:0",
                "-show_entries", "stream=nb_read_packets", "-of", "default=nw=1:nk=1", file.getAbsolutePath()).trim());
    }

    @Test
    public void mp3FramesAreFoundFromTheirHeaders() throws Exception {
        // MPEG1 stereo with an ID3v2 tag and a title, and MPEG2 mono at 16 kHz.
        File mpeg1 = make("stereo.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=3:sample_rate=44100",
                "-ac", "2", "-b:a", "64k", "-metadata", "title=A tone");
        File mpeg2 = make("mono.mp3", "-f", "lavfi", "-i", "sine=frequency=300:duration=2:sample_rate=16000",
                "-ac", "1", "-b:a", "16k");

        // The second argument is the progress listener, and null passes none.
        SoundFile stereo = SoundFile.create(mpeg1.getPath(), null);
        assertEquals("MP3", stereo.getFileType());
        assertEquals(44100, stereo.getSampleRate());
        assertEquals(2, stereo.getChannels());
        // An MPEG1 Layer III frame carries 1152 samples. The MPEG2 file at 16 kHz carries half
        // that, 576, as asserted below.
        assertEquals(1152, stereo.getSamplesPerFrame());
        assertEquals(64, stereo.getBitrateKbps());
        // The frame count must match ffprobe's packet count exactly, with no tolerance.
        assertEquals(packets(mpeg1), stereo.getNumFrames());

        SoundFile mono = SoundFile.create(mpeg2.getPath(), null);
        assertEquals(16000, mono.getSampleRate());
        assertEquals(1, mono.getChannels());
        assertEquals(576, mono.getSamplesPerFrame());
        assertEquals(packets(mpeg2), mono.getNumFrames());
        // The tolerance is 40 ms. One MPEG2 frame lasts 576 / 16000 = 36 ms, so the two durations
        // may differ by about one frame.
        assertEquals(AppTestSupport.duration(mpeg2) * 1000, mono.getDurationMillis(0, mono.getNumFrames()), 40);
    }

    @Test
    public void silentFramesHaveLowerGainsThanATone() throws Exception {
        // The same signal in both formats, so gains are checked for MP3 frames and for WAV blocks
        // alike.
        for (String name : new String[]{"half.mp3", "half.wav"}) {
            // Each input is trimmed to one second and the two are joined audio-only at 22050 Hz
            // mono, so the first half of the frames is silence and the second half is the 440 Hz
            // tone.
            File file = make(name, "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono", "-f", "lavfi",
                    "-i", "sine=frequency=440:sample_rate=22050",
                    "-filter_complex", "[0]atrim=0:1[a];[1]atrim=0:1[b];[a][b]concat=n=2:v=0:a=1", "-ac", "1");
            SoundFile sound = SoundFile.create(file.getPath(), null);
            int frames = sound.getNumFrames();
            int[] gains = sound.getFrameGains();
            // Away from the edges and the switch, every silent frame is quieter than every tone frame.
            int loudestSilent = 0;
            int quietestTone = Integer.MAX_VALUE;
            // Skips two frames at each edge and on each side of frames / 2. With 40 frames, for
            // example, the silent range is 2..17 and the tone range is 22..37.
            for (int i = 2; i < frames / 2 - 2; i++) {
                loudestSilent = Math.max(loudestSilent, gains[i]);
            }
            for (int i = frames / 2 + 2; i < frames - 2; i++) {
                quietestTone = Math.min(quietestTone, gains[i]);
            }
            assertTrue(name + ": " + loudestSilent + " < " + quietestTone, loudestSilent < quietestTone);
        }
    }

    @Test
    public void aCutHoldsExactlyTheChosenFrames() throws Exception {
        File mp3 = make("song.mp3", "-f", "lavfi", "-i", "sine=frequency=500:duration=4:sample_rate=44100", "-b:a", "48k");
        File wav = make("song.wav", "-f", "lavfi", "-i", "sine=frequency=500:duration=4:sample_rate=22050",
                "-ac", "2", "-c:a", "pcm_s16le");
        for (File file : new File[]{mp3, wav}) {
            SoundFile sound = SoundFile.create(file.getPath(), null);
            File cut = new File(temp.getRoot(), "cut_" + file.getName());
            // The cut starts a quarter of the way in and runs for half the frames, so source data
            // lies on both sides of it.
            int start = sound.getNumFrames() / 4;
            int count = sound.getNumFrames() / 2;
            sound.writeFile(cut, start, count);

            SoundFile back = SoundFile.create(cut.getPath(), null);
            assertEquals(count, back.getNumFrames());
            assertEquals(sound.getSampleRate(), back.getSampleRate());
            assertEquals(sound.getChannels(), back.getChannels());
            // The expected length in milliseconds is count × samples per frame × 1000 / rate,
            // computed in long so the product cannot overflow an int. For example, 43 frames of
            // 1152 samples at 44100 Hz give 49536000 / 44100 = 1123 ms.
            long expected = (long) count * sound.getSamplesPerFrame() * 1000 / sound.getSampleRate();
            assertEquals(expected, sound.getDurationMillis(start, count), 1);
            assertEquals(expected, AppTestSupport.duration(cut) * 1000, 2);
            // The bytes are the source's own frames, not a new encoding.
            byte[] source = Files.readAllBytes(file.toPath());
            byte[] written = Files.readAllBytes(cut.toPath());
            // A re-encoded cut would not reproduce the source's bytes, so its last 1000 bytes must
            // appear somewhere in the source. The check at > 0 also rules out a match at offset 0.
            int tail = 1000;
            int at = indexOf(source, java.util.Arrays.copyOfRange(written, written.length - tail, written.length));
            assertTrue(file.getName() + ": the cut's last bytes come from the source", at > 0);
        }
    }

    @Test
    public void aCutPastTheEndStopsAtTheLastFrame() throws Exception {
        File wav = make("short.wav", "-f", "lavfi", "-i", "sine=frequency=500:duration=1.01:sample_rate=8000",
                "-c:a", "pcm_u8");
        SoundFile sound = SoundFile.create(wav.getPath(), null);
        // 8080 samples: seven full blocks of 1024 and a last one of 912.
        assertEquals(8, sound.getNumFrames());
        File cut = new File(temp.getRoot(), "end.wav");
        // Asks for 100 frames from frame 6 although only 8 exist, so the write must stop after
        // frame 7.
        sound.writeFile(cut, 6, 100);
        // Block 6 is full and block 7 is the short last one, so the cut holds 1024 + 912 = 1936
        // samples.
        assertEquals(1024 + 912, SoundFile.create(cut.getPath(), null).getNumSamples());
        // ffprobe must measure 1936 / 8000 = 0.242 s, within 1 ms.
        assertEquals((1024 + 912) / 8000.0, AppTestSupport.duration(cut), 0.001);
    }

    @Test
    public void unsupportedMissingAndBrokenFiles() throws Exception {
        // An Ogg Vorbis file makes create return null rather than throw.
        File ogg = make("tone.ogg", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "libvorbis");
        assertNull(SoundFile.create(ogg.getPath(), null));

        // newFile makes an empty file with no extension, which also makes create return null.
        File noExtension = temp.newFile("tone");
        assertNull(SoundFile.create(noExtension.getPath(), null));

        try {
            // A path with no file behind it must raise FileNotFoundException.
            SoundFile.create(new File(temp.getRoot(), "missing.mp3").getPath(), null);
            fail("a missing file is read");
        } catch (FileNotFoundException expected) {
            // reported as a read error by the cutter
        }

        File noise = temp.newFile("noise.mp3");
        // The fixed seed makes every run write the same 20000 bytes.
        byte[] bytes = new byte[20000];
        // Random bytes hold a few lone frame headers, but none is followed by another frame.
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(noise)) {
            out.write(bytes);
        }
        try {
            SoundFile.create(noise.getPath(), null);
            fail("noise is read as MP3");
        } catch (SoundFile.InvalidInputException expected) {
            // no frames
        }

        // A WAV whose samples are A-law encoded must be refused with InvalidInputException.
        File alaw = make("alaw.wav", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "pcm_alaw");
        try {
            SoundFile.create(alaw.getPath(), null);
            fail("A-law is read as PCM");
        } catch (SoundFile.InvalidInputException expected) {
            // only linear PCM and float samples are read
        }
    }

    @Test
    public void stoppingTheProgressKeepsWhatWasRead() throws IOException, SoundFile.InvalidInputException {
        // Two seconds at 8000 Hz is 16000 samples.
        File wav = make("long.wav", "-f", "lavfi", "-i", "sine=duration=2:sample_rate=8000", "-c:a", "pcm_s16le");
        // The listener returns false once the fraction read reaches 0.5, and that stops the read.
        SoundFile sound = SoundFile.create(wav.getPath(), fraction -> fraction < 0.5);
        // 16 blocks in all; reading stops after the block that reaches half.
        assertEquals(8, sound.getNumFrames());
        // Eight full blocks give 8 × 1024 = 8192 samples.
        assertEquals(8 * 1024, sound.getNumSamples());
    }

    /**
     * Brute-force search that returns the first offset in data where part occurs in full, or -1.
     * An empty part matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    // On the first byte that differs, the search moves on to the next start
                    // offset.
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
