/*
 * Robolectric tests of the list card's download button for three link keys:
 * list_download_link_file, list_download_link_file_other and list_download_blink_file. A local
 * FileServer serves the archives. Each test opens a screen with openScreen, taps a card's button
 * and waits until no download runs and the button shows its expected label again. The outcome is
 * then checked through files under Robolectric's external storage, toasts, started intents and the
 * contents of the img archive. A new server is started for each test and closed after it, once
 * state has been reset.
 */
package com.ralberel.packages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralberel.packages.util.Variables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The list card's three downloads, tapped on the card's button as the adapter wires it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Fixed contents so that unpacked files can be compared byte for byte.
     */
    private static final byte[] MAP = "map data".getBytes();
    private static final byte[] README = "read me".getBytes();

    private FileServer server;
    private File storage;

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
        server = new FileServer();
        // A card's download path such as "/Mods" resolves under this directory, for example to
        // storage/Mods.
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void grantStorage() {
        // Without this grant, the first tap only asks for permission and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static byte[] modZip() throws Exception {
        // LinkedHashMap keeps entry order, so the "maps/" folder entry, which has no data, is
        // written before the file inside it.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("maps/", null);
        entries.put("maps/city.map", MAP);
        entries.put("readme.txt", README);
        return FileServer.zip(entries);
    }

    /**
     * Builds one list card's JSON; key picks the download kind, and more is raw JSON appended as
     * is, so a non-empty value must start with a comma.
     */
    private static String listCard(String title, String button, String key, String url, String path, String more) {
        return "{\"id\":\"list_element\",\"list_type\":1,\"list_text_title\":\"" + title + "\",\"list_text_button\":\""
                + button + "\",\"" + key + "\":\"" + url + "\",\"list_download_path_file\":\"" + path + "\"" + more + "}";
    }

    private static Button button(Activity activity, int position) {
        return AppDriver.card(activity, position).findViewById(R.id.buttonView);
    }

    private static void awaitEnd(Activity activity, int position, String buttonText) throws Exception {
        // All three conditions must hold together. The label tells the outcomes apart: the card's
        // own label after a failure, a cancel or an "other" download, and the launch label after a
        // link or blink download that worked.
        AppDriver.idleUntil("the end of the download", () -> Variables.downloadRunning == 0
                && button(activity, position).getVisibility() == View.VISIBLE
                && button(activity, position).getText().toString().equals(buttonText));
    }

    @Test
    public void linkFileAsksForStorageThenUnpacksAndOffersTheGame() throws Exception {
        server.serve("/mods.zip", 200, modZip());
        Activity main = AppDriver.openScreen("[" + listCard("Mods", "Download", "list_download_link_file",
                server.url("/mods.zip"), "/Mods", "") + "]").get();

        button(main, 0).performClick();
        // Index 1 of the requested permissions must be the write permission, and downloadRunning
        // staying 0 shows that nothing started.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(0, Variables.downloadRunning);

        grantStorage();
        button(main, 0).performClick();
        TextView status = AppDriver.card(main, 0).findViewById(R.id.textView);
        // Right after the tap, before any looper work, the status view shows the connect text.
        assertEquals(main.getString(R.string.connect), status.getText().toString());
        awaitEnd(main, 0, main.getString(R.string.gts_launch));

        assertArrayEquals(MAP, Files.readAllBytes(new File(storage, "Mods/maps/city.map").toPath()));
        assertArrayEquals(README, Files.readAllBytes(new File(storage, "Mods/readme.txt").toPath()));
        // The archive is deleted once it has been unpacked.
        assertFalse(new File(storage, "Mods/mods.zip").exists());
        assertEquals("Successfully saved to path /Mods", ShadowToast.getTextOfLatestToast());

        // The game is not installed here, so its store page opens.
        button(main, 0).performClick();
        // The tap after a finished download starts a view intent for the store page of the
        // launcher package.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getString(R.string.gts_launcher), store.getDataString());
    }

    @Test
    public void cancelDropsThePartialArchiveAndBlocksOtherCardsUntilThen() throws Exception {
        // 64 KiB of zeros, served slowly and held until the release latch is counted down, keep
        // the download running long enough to cancel.
        byte[] big = new byte[64 * 1024];
        server.serveSlowly("/big.zip", big).serve("/mods.zip", 200, modZip());
        grantStorage();
        Activity main = AppDriver.openScreen("[" + listCard("Big", "Download", "list_download_link_file",
                server.url("/big.zip"), "/Big", "") + "," + listCard("Mods", "Get", "list_download_link_file",
                server.url("/mods.zip"), "/Mods", "") + "]").get();

        button(main, 0).performClick();
        Button cancel = AppDriver.card(main, 0).findViewById(R.id.buttonView2);
        AppDriver.idleUntil("the progress and Cancel", () -> cancel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, AppDriver.card(main, 0).findViewById(R.id.progressBar2).getVisibility());

        // A second card is refused while the first download runs, and a toast says so.
        button(main, 1).performClick();
        assertEquals("Please wait. You are already downloading file.", ShadowToast.getTextOfLatestToast());

        // Cancel is pressed while the server still holds the transfer; counting the latch down
        // afterwards lets the connection end.
        cancel.performClick();
        server.release.countDown();
        awaitEnd(main, 0, "Download");
        assertFalse(new File(storage, "Big/big.zip").exists());
        // The folder remains but is empty, so the partial archive and any files from it are gone.
        assertEquals(0, new File(storage, "Big").list().length);

        // Once the cancelled download has ended, the other card is accepted.
        button(main, 1).performClick();
        awaitEnd(main, 1, main.getString(R.string.gts_launch));
        assertTrue(new File(storage, "Mods/readme.txt").exists());
    }

    @Test
    public void failedDownloadsLeaveTheCardUsable() throws Exception {
        // The 404 response has an empty body.
        server.serve("/missing.zip", 404, new byte[0]).serve("/mods.zip", 200, modZip());
        grantStorage();
        Activity main = AppDriver.openScreen("[" + listCard("Missing", "Download", "list_download_link_file",
                server.url("/missing.zip"), "/Missing", "") + "," + listCard("Other", "Fetch", "list_download_link_file_other",
                server.url("/missing.zip"), "/Missing", "") + "," + listCard("Mods", "Get", "list_download_link_file",
                server.url("/mods.zip"), "/Mods", "") + "]").get();

        button(main, 0).performClick();
        awaitEnd(main, 0, "Download");
        // An "other" download that fails returns to its own label, Fetch.
        button(main, 1).performClick();
        awaitEnd(main, 1, "Fetch");

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved network is restored
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button(main, 2).performClick();
        awaitEnd(main, 2, "Get");
        assertFalse(new File(storage, "Mods/readme.txt").exists());
        assertEquals("No network connection. Please check your mobile internet.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        button(main, 2).performClick();
        awaitEnd(main, 2, main.getString(R.string.gts_launch));
        assertTrue(new File(storage, "Mods/readme.txt").exists());
    }

    @Test
    public void brokenDownloadsAreNeitherUnpackedNorInstalled() throws Exception {
        Map<String, byte[]> mod = new LinkedHashMap<>();
        mod.put("car.dff", MAP);
        mod.put("car.txd", README);
        byte[] zip = FileServer.zip(mod);
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in the
        // archive.
        String bytes = new String(zip, StandardCharsets.ISO_8859_1);
        byte[] badCrc = zip.clone();
        // The 4 bytes after the last data-descriptor signature hold that entry's CRC-32; flipping
        // its lowest bit keeps the archive well-formed but makes the checksum fail.
        badCrc[bytes.lastIndexOf("PK\7\b") + 4] ^= 1;
        // cut.zip is served broken at the second local file header, found by searching from offset
        // 1; page.zip is an HTML page rather than an archive.
        server.serveBroken("/cut.zip", zip, bytes.indexOf("PK\3\4", 1)).serve("/bad.zip", 200, badCrc)
                .serve("/page.zip", 200, "<html>Not found</html>".getBytes());
        grantStorage();
        Activity main = AppDriver.openScreen("[" + listCard("Cut", "Get", "list_download_link_file", server.url("/cut.zip"), "/Cut", "")
                + "," + listCard("Other", "Fetch", "list_download_link_file_other", server.url("/cut.zip"), "/Other", "")
                + "," + listCard("Bad", "Install", "list_download_blink_file", server.url("/bad.zip"), "/Bad", "")
                + "," + listCard("Page", "Save", "list_download_link_file", server.url("/page.zip"), "/Page", "") + "]").get();
        // The img archive sits under Android/data/<launcher package>/files/texdb in external
        // storage.
        File img = new File(storage, "Android/data/" + main.getString(R.string.gts_launcher) + "/files/texdb/gta3.img");
        // An existing archive with the single entry old.txd shows whether any install touched it.
        ImgArchive.write(img, 1, Collections.singletonMap("old.txd", "old".getBytes()));

        String[] buttons = {"Get", "Fetch", "Install", "Save"};
        // Each card in turn must fall back to its own label, which marks the failure.
        for (int i = 0; i < buttons.length; i++) {
            button(main, i).performClick();
            awaitEnd(main, i, buttons[i]);
        }
        assertEquals(0, new File(storage, "Cut").list().length);
        assertEquals(0, new File(storage, "Other").list().length);
        assertEquals(Collections.singleton("old.txd"), ImgArchive.read(img).entries.keySet());
        // None of the four failures may show a toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void archivesWithoutFolderEntriesUnpackIntoTheirFolders() throws Exception {
        // The archive lists only the file, with no entries for its folders, so unpacking has to
        // create deep/inner itself.
        server.serve("/deep.zip", 200, FileServer.zip(Collections.singletonMap("deep/inner/note.txt", README)));
        grantStorage();
        String url = server.url("/deep.zip");
        Activity main = AppDriver.openScreen("[" + listCard("Link", "Get", "list_download_link_file", url, "/Link", "")
                + "," + listCard("Other", "Fetch", "list_download_link_file_other", url, "/Other", "")
                + "," + listCard("Blink", "Install", "list_download_blink_file", url, "/Blink", "") + "]").get();

        // Link and blink cards end on the launch label, and the other card ends on its own label,
        // Fetch.
        String[] ends = {main.getString(R.string.gts_launch), "Fetch", main.getString(R.string.gts_launch)};
        String[] folders = {"Link", "Other", "Blink"};
        for (int i = 0; i < folders.length; i++) {
            button(main, i).performClick();
            awaitEnd(main, i, ends[i]);
            assertArrayEquals(folders[i], README, Files.readAllBytes(new File(storage, folders[i] + "/deep/inner/note.txt").toPath()));
        }
    }

    @Test
    public void otherLinkClearsTheFolderUnpacksAndGivesTheButtonBack() throws Exception {
        server.serve("/mods.zip", 200, modZip());
        grantStorage();
        // A stale file made beforehand must disappear, because list_is_clear asks for the folder
        // to be cleared first.
        File stale = new File(storage, "Extras/old/stale.txt");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "old".getBytes());
        Activity main = AppDriver.openScreen("[" + listCard("Extras", "Fetch", "list_download_link_file_other",
                server.url("/mods.zip"), "/Extras", ",\"list_is_clear\":true") + "]").get();

        button(main, 0).performClick();
        awaitEnd(main, 0, "Fetch");

        assertFalse(new File(storage, "Extras/old").exists());
        assertArrayEquals(MAP, Files.readAllBytes(new File(storage, "Extras/maps/city.map").toPath()));
        assertFalse(new File(storage, "Extras/mods.zip").exists());
    }

    @Test
    public void blinkFileInstallsIntoGta3ImgAndRecoversAfterItWasMissing() throws Exception {
        Map<String, byte[]> mod = new LinkedHashMap<>();
        mod.put("car.dff", "model bytes".getBytes());
        mod.put("car.txd", "texture bytes".getBytes());
        server.serve("/car.zip", 200, FileServer.zip(mod));
        grantStorage();
        // The same card appears twice, so the second one can install fresh once the img archive
        // exists.
        String card = listCard("Car", "Install", "list_download_blink_file", server.url("/car.zip"), "/Car", "");
        Activity main = AppDriver.openScreen("[" + card + "," + card + "]").get();

        button(main, 0).performClick();
        awaitEnd(main, 0, main.getString(R.string.gts_launch));
        // With no img archive, the files are still unpacked into /Car and the button still turns
        // to launch; only the toast reports the missing file.
        assertEquals("File gta3.img not found.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(mod.get("car.dff"), Files.readAllBytes(new File(storage, "Car/car.dff").toPath()));
        assertTrue(new File(storage, "Car/car.txd").exists());

        File img = new File(storage, "Android/data/" + main.getString(R.string.gts_launcher) + "/files/texdb/gta3.img");
        ImgArchive.write(img, 1, Collections.singletonMap("old.txd", "old".getBytes()));
        // The second card installs into the archive that now exists.
        button(main, 1).performClick();
        awaitEnd(main, 1, main.getString(R.string.gts_launch));

        assertEquals("Installed to a gta3.img", ShadowToast.getTextOfLatestToast());
        ImgArchive archive = ImgArchive.read(img);
        // data(name, length) reads that many bytes of an entry; both new entries are added and
        // old.txd keeps its 3 bytes.
        assertArrayEquals(mod.get("car.dff"), archive.data("car.dff", mod.get("car.dff").length));
        assertArrayEquals(mod.get("car.txd"), archive.data("car.txd", mod.get("car.txd").length));
        assertArrayEquals("old".getBytes(), archive.data("old.txd", 3));
    }
}
