package app.hexfile;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an Intel HEX firmware file, picked in the document picker (content:) or downloaded
 * (file:), into its lines for HexParser.
 */
public class HexFileReader {

    /**
     * The file's lines, trimmed and without blank ones; null when the file can't be read or has
     * no line.
     */
    public String[] read(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
            List<String> lines = new ArrayList<>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines.isEmpty() ? null : lines.toArray(new String[0]);
        } catch (IOException | SecurityException e) {
            Log.w("HexFileReader", "reading " + uri + " failed", e);
            return null;
        }
    }
}
