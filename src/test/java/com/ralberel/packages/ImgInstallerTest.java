/*
 * Checks where ImgInstaller puts a loose file inside an IMG archive, reading the result back with
 * ImgArchive. A same-named entry is expected to be overwritten in place if the new data fits its
 * sectors, and otherwise moved to the archive's end. A new name is appended. A full directory
 * first has the earliest data moved out of its way. Each test works in a fresh TemporaryFolder.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralberel.packages.util.ImgInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** ImgInstaller's rules for placing a file in an IMG version 2 archive. */
@RunWith(RobolectricTestRunner.class)
public class ImgInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] filled(int length, int value) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) value);
        return data;
    }

    /**
     * Files sit in a mod subfolder of the temporary folder, named exactly as the test gives them,
     * case included.
     */
    private File file(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), "mod/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * With firstSector 1, car.dff (3000 bytes) takes sectors 1 and 2 and car.txd (100 bytes) takes
     * sector 3, so the archive ends at sector 4.
     */
    private File twoEntries() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("car.dff", filled(3000, 1));
        files.put("car.txd", filled(100, 2));
        File img = new File(folder.getRoot(), "gta3.img");
        ImgArchive.write(img, 1, files);
        return img;
    }

    @Test
    public void sameNameThatFitsIsReplacedInPlaceWhateverTheCase() throws Exception {
        File img = twoEntries();
        byte[] smaller = filled(2500, 7);

        // The upper-case name must still match car.dff. 2500 bytes need 2 sectors, the same as the
        // entry has, so it keeps offset 1.
        new ImgInstaller(img.getPath(), file("CAR.DFF", smaller).getPath(), null);

        ImgArchive archive = ImgArchive.read(img);
        assertEquals(2, archive.entries.size());
        assertArrayEquals(new int[]{1, 2}, archive.entries.get("car.dff"));
        assertArrayEquals(smaller, archive.data("car.dff", 2500));
        // The rest of the two sectors, 4096 − 2500 = 1596 bytes, must read back as zeros, not the
        // old bytes of value 1.
        assertArrayEquals(new byte[4096 - 2500], Arrays.copyOfRange(archive.data("car.dff", 4096), 2500, 4096));
        assertArrayEquals(filled(100, 2), archive.data("car.txd", 100));
    }

    @Test
    public void sameNameThatDoesNotFitMovesToTheEnd() throws Exception {
        File img = twoEntries();
        byte[] bigger = filled(5000, 9);

        // 5000 bytes round up to 3 sectors, more than the entry's 2, so the data must go to sector
        // 4 at the end while car.txd stays at 3.
        new ImgInstaller(img.getPath(), file("car.dff", bigger).getPath(), null);

        ImgArchive archive = ImgArchive.read(img);
        assertEquals(2, archive.entries.size());
        assertArrayEquals(new int[]{4, 3}, archive.entries.get("car.dff"));
        assertArrayEquals(bigger, archive.data("car.dff", 5000));
        assertArrayEquals(new int[]{3, 1}, archive.entries.get("car.txd"));
        assertArrayEquals(filled(100, 2), archive.data("car.txd", 100));
    }

    @Test
    public void newNameGetsAnEntryAfterTheOthers() throws Exception {
        File img = twoEntries();

        new ImgInstaller(img.getPath(), file("bike.dff", filled(10, 5)).getPath(), null);

        ImgArchive archive = ImgArchive.read(img);
        assertEquals(Arrays.asList("car.dff", "car.txd", "bike.dff"), Arrays.asList(archive.entries.keySet().toArray()));
        // The new entry lands at the archive's end, sector 4, and one sector covers its 10 bytes.
        assertArrayEquals(new int[]{4, 1}, archive.entries.get("bike.dff"));
        assertArrayEquals(filled(10, 5), archive.data("bike.dff", 10));
        assertArrayEquals(filled(3000, 1), archive.data("car.dff", 3000));
    }

    @Test
    public void fullDirectoryMovesTheFirstFilesDataToTheEndFirst() throws Exception {
        // 63 entries fill the first sector; a 64th would run into the data at sector 1.
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < 63; i++) {
            files.put("file" + i + ".txd", filled(20, i + 1));
        }
        File img = new File(folder.getRoot(), "gta3.img");
        ImgArchive.write(img, 1, files);

        new ImgInstaller(img.getPath(), file("new.dff", filled(30, 99)).getPath(), null);

        ImgArchive archive = ImgArchive.read(img);
        assertEquals(64, archive.entries.size());
        int firstData = Integer.MAX_VALUE;
        for (int[] entry : archive.entries.values()) {
            firstData = Math.min(firstData, entry[0]);
        }
        // 8 + 64 × 32 = 2056 bytes exceed one 2048-byte sector, so this holds only once the lowest
        // data offset is at least sector 2.
        assertTrue("directory runs into data", 8 + 64 * 32 <= firstData * 2048);
        // file0.txd sat at sector 1 and must move to the end at sector 64 with its bytes intact;
        // new.dff then follows at 65.
        assertArrayEquals(new int[]{64, 1}, archive.entries.get("file0.txd"));
        assertArrayEquals(filled(20, 1), archive.data("file0.txd", 20));
        assertArrayEquals(filled(20, 63), archive.data("file62.txd", 20));
        assertArrayEquals(new int[]{65, 1}, archive.entries.get("new.dff"));
        assertArrayEquals(filled(30, 99), archive.data("new.dff", 30));
    }
}
