package com.ralberel.packages.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Installs one file into an IMG version 2 archive (little-endian): "VER2", the entry count, then a
 * 32-byte directory entry per file (offset and size in 2048-byte sectors, the name in 24
 * NUL-padded bytes); each file's data fill whole sectors. A same-named entry (any letter case)
 * is replaced in place when the new data fit its sectors, else its data go to the end of the
 * archive. A new name gets a new directory entry; when the grown directory would run into the
 * first file's data, that file moves to the end first.
 */
public class ImgInstaller {
    private static final String TAG = "ImgInstaller";
    private static final int SECTOR = 2048;
    private static final int HEADER = 8;
    private static final int ENTRY = 32;
    private static final int NAME_LENGTH = 24;

    /**
     * Installs filePath into the archive at imgPath under its file name. A directory has no data
     * to install and is skipped. extraPath is not used: its only caller passes null.
     */
    public ImgInstaller(String imgPath, String filePath, String extraPath) throws IOException {
        File source = new File(filePath);
        if (!source.isFile()) {
            Log.d(TAG, "not a file: " + filePath);
            return;
        }
        install(imgPath, source.getName(), readAll(source));
    }

    private static void install(String imgPath, String name, byte[] data) throws IOException {
        try (RandomAccessFile img = new RandomAccessFile(imgPath, "rw")) {
            byte[] magic = new byte[4];
            img.readFully(magic);
            if (!"VER2".equals(new String(magic, StandardCharsets.US_ASCII))) {
                throw new IOException("Not an IMG version 2 archive: " + imgPath);
            }
            int count = readInt(img, 4);
            int sectors = (data.length + SECTOR - 1) / SECTOR;

            int index = find(img, count, name);
            if (index >= 0 && sectors <= readShort(img, entryAt(index) + 4)) {
                int offset = readInt(img, entryAt(index));
                writeData(img, offset, data, readShort(img, entryAt(index) + 4));
                writeShort(img, entryAt(index) + 4, sectors);
                Log.d(TAG, name + " replaced in place");
                return;
            }
            if (index < 0) {
                // The directory grows by one entry: move whatever data it would overlap.
                int firstNeeded = (entryAt(count + 1) + SECTOR - 1) / SECTOR;
                int first;
                while ((first = firstData(img, count)) >= 0 && readInt(img, entryAt(first)) < firstNeeded) {
                    moveToEnd(img, count, first, firstNeeded);
                }
                index = count;
                count++;
                writeInt(img, 4, count);
                writeName(img, entryAt(index), name);
                writeInt(img, entryAt(index), 0);
                writeShort(img, entryAt(index) + 4, 0);
                writeShort(img, entryAt(index) + 6, 0);
            }
            int end = endSector(img, count, (entryAt(count) + SECTOR - 1) / SECTOR, index);
            writeData(img, end, data, sectors);
            writeInt(img, entryAt(index), end);
            writeShort(img, entryAt(index) + 4, sectors);
            Log.d(TAG, name + " written at sector " + end);
        }
    }

    private static int entryAt(int index) {
        return HEADER + index * ENTRY;
    }

    private static int find(RandomAccessFile img, int count, String name) throws IOException {
        for (int i = 0; i < count; i++) {
            if (readName(img, entryAt(i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The entry whose data start first, or -1 when no entry holds data.
     */
    private static int firstData(RandomAccessFile img, int count) throws IOException {
        int first = -1;
        for (int i = 0; i < count; i++) {
            if (readShort(img, entryAt(i) + 4) > 0
                    && (first < 0 || readInt(img, entryAt(i)) < readInt(img, entryAt(first)))) {
                first = i;
            }
        }
        return first;
    }

    /**
     * The first sector after every entry's data but skip's, and at least minimum.
     */
    private static int endSector(RandomAccessFile img, int count, int minimum, int skip) throws IOException {
        int end = minimum;
        for (int i = 0; i < count; i++) {
            if (i != skip) {
                end = Math.max(end, readInt(img, entryAt(i)) + readShort(img, entryAt(i) + 4));
            }
        }
        return end;
    }

    private static void moveToEnd(RandomAccessFile img, int count, int index, int minimum) throws IOException {
        int offset = readInt(img, entryAt(index));
        int sectors = readShort(img, entryAt(index) + 4);
        byte[] data = new byte[sectors * SECTOR];
        img.seek((long) offset * SECTOR);
        img.readFully(data);
        int end = endSector(img, count, minimum, -1);
        writeData(img, end, data, sectors);
        writeInt(img, entryAt(index), end);
        Log.d(TAG, readName(img, entryAt(index)) + " moved to sector " + end);
    }

    /**
     * Writes data at the sector, zero-padded to fill the given number of sectors.
     */
    private static void writeData(RandomAccessFile img, int sector, byte[] data, int sectors) throws IOException {
        byte[] padded = new byte[Math.max(sectors * SECTOR, data.length)];
        System.arraycopy(data, 0, padded, 0, data.length);
        img.seek((long) sector * SECTOR);
        img.write(padded);
    }

    private static byte[] readAll(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            return data;
        }
    }

    private static String readName(RandomAccessFile img, int entry) throws IOException {
        byte[] raw = new byte[NAME_LENGTH];
        img.seek(entry + 8);
        img.readFully(raw);
        int length = 0;
        while (length < NAME_LENGTH && raw[length] != 0) {
            length++;
        }
        return new String(raw, 0, length, StandardCharsets.US_ASCII);
    }

    private static void writeName(RandomAccessFile img, int entry, String name) throws IOException {
        byte[] raw = new byte[NAME_LENGTH];
        byte[] ascii = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, raw, 0, Math.min(ascii.length, NAME_LENGTH - 1));
        img.seek(entry + 8);
        img.write(raw);
    }

    private static int readInt(RandomAccessFile img, long position) throws IOException {
        img.seek(position);
        return Integer.reverseBytes(img.readInt());
    }

    private static void writeInt(RandomAccessFile img, long position, int value) throws IOException {
        img.seek(position);
        img.writeInt(Integer.reverseBytes(value));
    }

    private static int readShort(RandomAccessFile img, long position) throws IOException {
        img.seek(position);
        return Short.reverseBytes(img.readShort()) & 0xFFFF;
    }

    private static void writeShort(RandomAccessFile img, long position, int value) throws IOException {
        img.seek(position);
        img.writeShort(Short.reverseBytes((short) value));
    }
}
