/*
 * Checks the rules that export relies on, in isolation. Two comparators order frame files and
 * folders by the number in their names. CreateVideoService.parseProgress turns ffmpeg status text
 * into a percentage of totalSeconds.
 */
package com.priratia.animationeffect.videomaker;

import static org.junit.Assert.assertEquals;

import com.priratia.animationeffect.videomaker.service.CreateVideoService;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.FolderNameComparator;
import helper.ImageNameComparator;

/**
 * The rules the export depends on: the frame order and the progress read from ffmpeg's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {

    @Test
    public void framesAndFoldersSortByTheirNumberNotTheirText() {
        File[] frames = {new File("img10.jpg"), new File("img2.jpg"), new File("img0.jpg"), new File("img1.jpg")};
        Arrays.sort(frames, new ImageNameComparator(null));
        // Text order would put img10 before img2, while numeric order gives 0, 1, 2, 10.
        assertEquals("[img0.jpg, img1.jpg, img2.jpg, img10.jpg]", Arrays.toString(frames));

        File[] folders = {new File("11"), new File("3"), new File("0")};
        Arrays.sort(folders, new FolderNameComparator(null));
        assertEquals("[0, 3, 11]", Arrays.toString(folders));
    }

    @Test
    public void namesWithoutANumberComeLastInTextOrder() {
        File[] files = {new File("thumb.jpg"), new File("img3.jpg"), new File("a.jpg")};
        Arrays.sort(files, new ImageNameComparator(null));
        // The numbered name comes first, then names with no digits in text order: a before thumb.
        assertEquals("[img3.jpg, a.jpg, thumb.jpg]", Arrays.toString(files));
    }

    @Test
    public void progressIsTheLastTimeOfALineOverTheVideoLength() {
        CreateVideoService service = new CreateVideoService();
        // totalSeconds is set directly as the length that parseProgress divides by.
        service.totalSeconds = 20f;
        // A time of 5 s over 20 s gives 25.
        assertEquals(25, service.parseProgress("frame=  50 fps=0.0 size=1kB time=00:00:05.00 bitrate=1.6kbits/s"));
        // Two times are split by a carriage return; only the last, 10 s, counts, giving 50.
        assertEquals(50, service.parseProgress("time=00:00:05.00 x\rframe= 100 time=00:00:10.00 speed=2x"));
        // a line without a time keeps the last value
        assertEquals(50, service.parseProgress("Stream mapping:"));
    }
}
