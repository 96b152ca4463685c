/*
 * Builds and parses the IMG version 2 layout that the installer tests check. The layout is a
 * 4-byte VER2 tag, a little-endian entry count at byte 4, then 32-byte directory entries from byte
 * 8. Each entry holds a sector offset, a 16-bit sector count and a zero-padded name, and each
 * file's data starts on a 2048-byte sector boundary. write lays out a fresh archive, and read
 * parses one back into entries so tests can compare offsets, sizes and stored bytes.
 */
package com.ralberel.packages;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Writes and reads IMG version 2 archives for the tests, independently of ImgInstaller. */
public final class ImgArchive {
    static final int SECTOR = 2048;

    /** Entry name to {offset, size} in sectors, in directory order. */
    public final Map<String, int[]> entries = new LinkedHashMap<>();
    private final byte[] bytes;

    private ImgArchive(byte[] bytes) {
        this.bytes = bytes;
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int count = buffer.getInt(4);
        for (int i = 0; i < count; i++) {
            int entry = 8 + i * 32;
            // The name is the last 24 bytes of the entry. It ends at the first zero byte, or fills
            // all 24.
            byte[] name = Arrays.copyOfRange(bytes, entry + 8, entry + 32);
            int length = 0;
            while (length < name.length && name[length] != 0) {
                length++;
            }
            // The sector count is masked to read the short as unsigned, so counts above 32767 stay
            // positive.
            entries.put(new String(name, 0, length, StandardCharsets.US_ASCII),
                    new int[]{buffer.getInt(entry), buffer.getShort(entry + 4) & 0xFFFF});
        }
    }

    public static ImgArchive read(File file) throws IOException {
        ImgArchive archive = new ImgArchive(Files.readAllBytes(file.toPath()));
        if (!new String(archive.bytes, 0, 4, StandardCharsets.US_ASCII).equals("VER2")) {
            throw new IOException("not VER2");
        }
        return archive;
    }

    /** The first length bytes stored for the entry. */
    public byte[] data(String name, int length) {
        int offset = entries.get(name)[0] * SECTOR;
        // length may run past the entry's sectors' worth of data; ImgInstallerTest reads 4096
        // bytes of a two-sector entry to see its padding.
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** An archive holding the files in order, data from sector firstSector on, a sector apart per file's size. */
    public static void write(File file, int firstSector, Map<String, byte[]> files) throws IOException {
        int sector = firstSector;
        int end = firstSector;
        for (byte[] data : files.values()) {
            // Every file takes at least one sector, even when empty; 3000 bytes round up to (3000
            // + 2047) / 2048 = 2 sectors.
            end += Math.max(1, (data.length + SECTOR - 1) / SECTOR);
        }
        // The buffer starts zero-filled, so padding after each file and unused name bytes stay
        // zero. firstSector × 2048 must leave room for 8 + 32 × count directory bytes, which is
        // not checked here.
        ByteBuffer buffer = ByteBuffer.allocate(end * SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("VER2".getBytes(StandardCharsets.US_ASCII)).putInt(files.size());
        int entry = 8;
        for (Map.Entry<String, byte[]> file1 : files.entrySet()) {
            int sectors = Math.max(1, (file1.getValue().length + SECTOR - 1) / SECTOR);
            buffer.putInt(entry, sector).putShort(entry + 4, (short) sectors);
            byte[] name = file1.getKey().getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < name.length; i++) {
                buffer.put(entry + 8 + i, name[i]);
            }
            for (int i = 0; i < file1.getValue().length; i++) {
                buffer.put(sector * SECTOR + i, file1.getValue()[i]);
            }
            sector += sectors;
            entry += 32;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), buffer.array());
    }
}
