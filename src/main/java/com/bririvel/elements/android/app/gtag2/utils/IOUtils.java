package com.bririvel.elements.android.app.gtag2.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class IOUtils {

    private static final String TAG = IOUtils.class.getSimpleName();

    private IOUtils() {
    }

    /**
     * Reads a UTF-8 text asset with its lines joined and no line breaks, which suits one-line
     * files: "3.1.0\n" reads as "3.1.0".
     *
     * @return the text, or "" when the asset can't be read
     */
    public static String readAsset(AssetManager assets, String fileName) {
        return readAsset(assets, fileName, false);
    }

    /**
     * Reads a UTF-8 text asset line by line.
     *
     * @param keepLineBreaks true puts "\n" after every line, false joins the lines directly
     * @return the text, or "" when the asset can't be read (the error is logged)
     */
    public static String readAsset(AssetManager assets, String fileName, boolean keepLineBreaks) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(assets.open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                if (keepLineBreaks) {
                    text.append('\n');
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read asset " + fileName, e);
            return "";
        }
        return text.toString();
    }
}
