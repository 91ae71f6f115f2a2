/*
 * Opens a stream on the URL, reads it as UTF-8 and returns the whole text; any IOException, a
 * malformed URL included, is logged under the tag UrlFetcher and yields null.
 */
package solnodor.jp.nissho.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the body of a GET. Returns null when there is none to be had: the server can't be reached
 * or answers with an error status.
 */
public class UrlFetcher {

    public String fetch(String url) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
            StringBuilder body = new StringBuilder();
            String inputLine;
            // Line terminators are dropped and each line, the last one too, ends in a single '\n'.
            while ((inputLine = in.readLine()) != null)
                body.append(inputLine).append('\n');
            return body.toString();
        } catch (IOException e) {
            Log.e("UrlFetcher", "GET " + url + " failed", e);
            return null;
        }
    }
}
