/*
 * Robolectric tests of the firmware flasher and its Intel HEX input. The flash test writes 300
 * seeded random bytes as a HEX file through hexFile and record, opens the flasher through the
 * flight screen's menu and the hub's Settings tab, answers its file picker with that file, presses
 * Flash and compares StandInApp.drone's memory at FLASH_START with the bytes. A second test starts
 * the flasher with hex_url and hex_filename extras and inspects the queued download, and a third
 * feeds HexParser two records differing only in their checksum.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import app.hexfile.HexParser;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.settings.FirmwareFlasher;
import com.lorraTec.BottomNavActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FirmwareFlasherTest {
    /**
     * hexFile puts the upper 16 bits of this address in an extended linear address record and
     * numbers the data records from 0, so the firmware is placed at and read back from this
     * address.
     */
    private static final long FLASH_START = 0x08000000L;

    private ActivityController<MainActivity> flight;
    private ActivityController<BottomNavActivity> hub;
    private ActivityController<FirmwareFlasher> flasher;

    @After
    public void close() {
        // Only the flash test runs openFromSettingsHub and sets these controllers; the download
        // test closes its own, and the parser test has none.
        if (flasher != null) {
            flasher.pause().stop().destroy();
            hub.destroy();
            flight.destroy();
        }
    }

    @Test
    public void aPickedHexFileIsFlashedIntoTheDrone() throws Exception {
        // The fixed seed 8 gives the same bytes on every run; 300 bytes make 18 full 16-byte
        // records and a last one of 12.
        byte[] firmware = new byte[300];
        new Random(8).nextBytes(firmware);
        File hex = new File(App.getInstance().getCacheDir(), "firmware.hex");
        Files.write(hex.toPath(), hexFile(firmware));
        FirmwareFlasher screen = openFromSettingsHub();

        // Browse starts the picker for a result, and the test answers it with the HEX file's URI
        // as if the user had chosen it.
        screen.findViewById(R.id.flasher_browse).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(hex)));
        Button flash = screen.findViewById(R.id.flasher_flash);
        // Flash stays disabled until the picked file has been read.
        awaitOnMain(flash::isEnabled);
        flash.performClick();
        // The first press is awaited until the button reads "Flash" again; only after the second
        // press does the test wait for the success toast.
        awaitOnMain(() -> "Flash".contentEquals(flash.getText()));
        flash.performClick();

        awaitOnMain(() -> ShadowToast.showedToast("Firmware Flashed Successfully"));
        // Reads back exactly firmware.length bytes from FLASH_START.
        assertArrayEquals(firmware, StandInApp.drone.memory(FLASH_START, firmware.length));
    }

    @Test
    public void theFirmwareThatTheStartingIntentNamesIsDownloaded() {
        // Storage write permission is granted before the activity starts so it can queue the
        // download at once.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(App.getInstance(), FirmwareFlasher.class)
                .putExtra("hex_url", "https://www.shop.example/hex/Pluto_2_1.hex").putExtra("hex_filename", "Pluto_2_1");
        // try-with-resources closes the controller when the checks end, even on failure.
        try (ActivityController<FirmwareFlasher> screen = Robolectric.buildActivity(FirmwareFlasher.class, intent).setup()) {
            ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.get().getSystemService(Context.DOWNLOAD_SERVICE));
            // Exactly one download is queued from the intent's extras.
            assertEquals(1, downloads.getRequestCount());
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            assertEquals(Uri.parse("https://www.shop.example/hex/Pluto_2_1.hex"), request.getUri());
            // The destination file is named from hex_filename with ".hex" added.
            assertTrue(request.getDestination().getPath().endsWith("/Pluto_2_1.hex"));
        }
    }

    @Test
    public void aLineWithABadChecksumIsRefused() {
        HexParser good = new HexParser();
        // Checksum of the first record: 04+00+00+00+01+02+03+04 = 0x0E, and two's complement
        // 0x100-0x0E = 0xF2; ":00000001FF" is the end-of-file record.
        good.parse(new String[]{":0400000001020304F2", ":00000001FF"});
        assertTrue(good.valid);

        HexParser bad = new HexParser();
        // Same record with checksum F1, one off from the correct F2, so the whole parse must be
        // marked invalid.
        bad.parse(new String[]{":0400000001020304F1", ":00000001FF"});
        assertFalse(bad.valid);
    }

    /**
     * From the flight screen's menu to the hub's Settings tab and its firmware button.
     */
    private FirmwareFlasher openFromSettingsHub() throws Exception {
        flight = FlightScreenTest.startSignedIn();
        App app = App.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        // The hub is built from the first intent with a component that the menu button recorded.
        flight.get().findViewById(R.id.menuButton).performClick();
        Intent next = shadowOf(flight.get()).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(flight.get()).getNextStartedActivity();
        }
        hub = Robolectric.buildActivity(BottomNavActivity.class, next).setup();
        ((BottomNavigationView) hub.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_settings);
        FlightScreenTest.idle(10);
        hub.get().findViewById(R.id.settings_firmware).performClick();
        Intent firmware = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(FirmwareFlasher.class.getName(), firmware.getComponent().getClassName());
        // Paused and stopped as they would be behind the flasher; close destroys them later.
        flight.pause().stop();
        hub.pause().stop();
        flasher = Robolectric.buildActivity(FirmwareFlasher.class, firmware).setup();
        return flasher.get();
    }

    /** The firmware at FLASH_START as Intel HEX: 16-byte data records. */
    private static List<String> hexFile(byte[] firmware) {
        List<String> lines = new ArrayList<>();
        // Type 4 record at address 0 with two data bytes, FLASH_START's bits 31 to 16, high byte
        // first.
        lines.add(record(4, 0, new byte[]{(byte) (FLASH_START >> 24), (byte) (FLASH_START >> 16)}));
        for (int at = 0; at < firmware.length; at += 16) {
            // Each data record's address is its offset in the firmware; Math.min shortens the last
            // chunk, 12 bytes for the 300-byte test data.
            lines.add(record(0, at, Arrays.copyOfRange(firmware, at, Math.min(at + 16, firmware.length))));
        }
        // Type 1 with no data is the end-of-file record, which comes out as ":00000001FF".
        lines.add(record(1, 0, new byte[0]));
        return lines;
    }

    private static String record(int type, int address, byte[] data) {
        // Header: byte count in two hex digits, 16-bit address in four, record type in two;
        // addresses up to 288 here fit in four digits.
        StringBuilder line = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        // The checksum covers count, both address bytes, type and every data byte.
        int sum = data.length + (address >> 8) + (address & 0xFF) + type;
        for (byte b : data) {
            line.append(String.format("%02X", b & 0xFF));
            // b & 0xFF turns Java's signed byte into 0 to 255, for both the hex digits and the
            // sum.
            sum += b & 0xFF;
        }
        // -sum & 0xFF is the two's complement of the sum's low byte, so all the line's bytes plus
        // it add to 0 mod 256; a sum of 1 gives FF, 0x0E gives F2.
        return line.append(String.format("%02X", -sum & 0xFF)).toString();
    }
}
