/*
 * Loads a firmware image from a stream, appends a one-byte XOR checksum and splits the result into
 * 20-byte chunks. A single pointer advances through the chunks as getNextChunk hands them out in
 * order, and hasFullBlock, bytesLeft and getPercent all measure progress from that pointer. A
 * static helper compares dotted version strings numerically.
 */
package com.bririvel.elements.android.app.gtag2.firmwareupdate;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FirmwareFile {

    /**
     * One BLOCK_SIZE of 240 bytes spans exactly 12 chunks.
     */
    private static final int CHUNK_SIZE = 20;
    public static final int BLOCK_SIZE = 240;

    private byte[][] chunks;
    private int size;
    private int pointer;
    private int chunksNumber;

    public FirmwareFile(InputStream inputStream) throws IOException {
        // The +1 reserves the last byte for the checksum. size always equals data.length. The
        // stream is read to its end, as available() may tell less than it holds.
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = inputStream.read(buffer)) != -1; ) {
            image.write(buffer, 0, read);
        }
        size = image.size() + 1;
        byte[] data = Arrays.copyOf(image.toByteArray(), size);
        // The last byte is still zero from the copyOf padding, so including it leaves the XOR of
        // the image unchanged.
        data[size-1] = getCrc(data);
        initChunks(data);
    }

    private void initChunks(byte[] data) {
        // Rounds up, for example a size of 45 gives 2 full chunks plus 1, so 3.
        chunksNumber = data.length / CHUNK_SIZE;
        if (data.length % CHUNK_SIZE != 0) chunksNumber++;
        chunks = new byte[chunksNumber][CHUNK_SIZE];
        // The last chunk is shortened to the remainder, so a size of 45 gives a final chunk of 5
        // bytes.
        if (size % CHUNK_SIZE != 0) {
            chunks[chunksNumber - 1] = new byte[size % CHUNK_SIZE];
        }
        int counter = 0;

        int chunkCounter = 0;
        // Fills chunks in order, moving to the next chunk each time counter reaches 20.
        for (byte b: data) {
            chunks[chunkCounter][counter] = b;
            if (++counter == CHUNK_SIZE) {
                counter = 0;
                ++chunkCounter;
            }
        }


    }

    public boolean hasFullBlock(){
        // For example, with pointer 3 and size 300, 60 + 240 = 300, so a full block remains.
        return pointer * CHUNK_SIZE + BLOCK_SIZE <= size;
    }

    public int bytesLeft() {
        // Counts 20 bytes for each chunk already taken.
        return size - pointer * CHUNK_SIZE;
    }

    public byte[] getNextChunk() {
        // Once all chunks are taken, it returns an empty array and the pointer stays put.
        if (isLastChunkReturned()) return new byte[0];
        return chunks[pointer++];
    }

    public boolean isLastChunkReturned() {
        return pointer == chunks.length;
    }

    public int getChunkPointer() {
        return pointer;
    }

    public String getPercent() {
        // Truncates toward zero, for example 7 of 30 chunks gives 23%.
        return Integer.toString((int) ((double) pointer / chunksNumber * 100.0)) + "%";
    }

    public int getChunksNumber() {
        return chunks.length;
    }

    private byte getCrc(byte[] buff) {
        byte crc = 0;

        for (byte b: buff) {
            // XOR of every byte, so the result is zero for an empty buffer.
            crc = (byte) (crc ^ b);
        }
        Log.d("crc", "crc: " + String.format("%#10x", crc));
        return crc;
    }

    /**
     * Removes leading and trailing dots and collapses runs, for example "..1...2." becomes "1.2".
     */
    private static String stripSuperfluousDots(String version) {
        while (version.startsWith(".")) {
            version = version.substring(1);
        }
        while (version.endsWith(".")) {
            version = version.substring(0, version.length() - 1);
        }
        int length;
        // Repeats the replacement until the length stops changing, because one pass turns "..."
        // into "..".
        do {
            length = version.length();
            version = version.replace("..", ".");
        } while (length != version.length());
        return version;
    }

    /**
     * Returns -1 when newVersion is higher, 1 when oldVersion is higher and 0 when equal,
     * comparing numbers rather than text, so "1.10" against "1.9" gives 1.
     */
    public static int compareFirmwareVersions(String oldVersion, String newVersion) {
        // Drops every character except digits and dots, so "v1.2-b" becomes "1.2".
        String oldVersionClean = oldVersion.replaceAll("[^0-9\\.]","");
        String newVersionClean = newVersion.replaceAll("[^0-9\\.]","");

        oldVersionClean = stripSuperfluousDots(oldVersionClean);
        newVersionClean = stripSuperfluousDots(newVersionClean);

        String[] oldVersionArray = oldVersionClean.split("\\.");
        String[] newVersionArray = newVersionClean.split("\\.");

        // Walks only as many components as oldVersion has.
        for (int i = 0; i < oldVersionArray.length; i++) {
            int oldVersionNumber = Integer.parseInt(oldVersionArray[i]);
            int newVersionNumber = Integer.parseInt(newVersionArray[i]);
            if (oldVersionNumber < newVersionNumber) {
                return -1;
            } else if (oldVersionNumber > newVersionNumber) {
                return 1;
            }
        }

        return 0;
    }
}
