/*
 * Reads a whole asset as text through a BufferedReader and returns what was read. Any IOException
 * is swallowed, so an asset that can't be opened yields an empty string, and a read that fails
 * partway yields the text read so far.
 */
package app.ui.style;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAsset(AssetManager asset, String path) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(asset.open(path)));
            String line = reader.readLine();
            while (line != null) {
                // readLine strips line terminators, so the lines "{" and "}" come back as "{}".
                // JSON survives this, but text that depends on line breaks loses them.
                sb.append(line);
                line = reader.readLine();
            }
        } catch (IOException ignored) {
        } finally {
            // The reader is closed in finally whether reading succeeded or not, and a failure to
            // close is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }
}
