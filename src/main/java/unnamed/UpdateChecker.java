package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asks the update server for the newest version. The server URL is the MIDlet property
 * "Update-URL"; the answer is a text body "version\nurl". Returns 1 when a newer version exists
 * (UpdateInfo.url is then set), 2 when this version is the newest, 0 when the server cannot be
 * reached or its answer is not understood (e.g. a gateway page; UpdateCheckTask retries once, then
 * shows the offline message) and 3 when no server is configured.
 */
final class UpdateChecker {

    private UpdateChecker() {
    }

    public static int checkUpdate(boolean firstCheck) {
        String server = GameResources.midlet.getAppProperty("Update-URL");
        if (server == null || server.length() == 0) {
            return 3;
        }
        String version = GameResources.midlet.getAppProperty("MIDlet-Version");
        String query = new StringBuffer(server).append(server.indexOf('?') < 0 ? '?' : '&')
                .append("version=").append(version).append("&first=").append(firstCheck).toString();
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(query);
            connection.setRequestMethod(HttpConnection.GET);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return 0;
            }
            in = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                body.append((char) c);
            }
            String[] lines = Util.split(body.toString().trim(), '\n');
            if (lines == null || lines.length < 2) {
                return 0;
            }
            String newest = lines[0].trim();
            if (compareVersions(newest, version) > 0) {
                UpdateInfo.url = lines[1].trim();
                return 1;
            }
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares dotted versions such as "1.0.2" part by part; a missing part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = Util.split(a, '.');
        String[] pb = Util.split(b == null ? "0" : b, '.');
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va - vb;
            }
        }
        return 0;
    }
}
