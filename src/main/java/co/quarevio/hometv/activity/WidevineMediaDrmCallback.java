/*
 * Sends the DRM requests of an ExoPlayer session to remote servers as plain HTTP POSTs and hands
 * back the raw response bytes. Provisioning goes to the request's default URL with the request
 * data appended as a query parameter and no body. Key requests post their data as the body to
 * laUrl, or to the request's default URL when laUrl is null or empty. Both paths share post, which
 * opens a new connection for each call and always disconnects it.
 */
package co.quarevio.hometv.activity;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Carries Widevine requests of the player to the servers: provisioning requests to the URL the
 * request names, key requests to the operator's license server (laUrl, or the request's own URL
 * when none is given).
 */
public class WidevineMediaDrmCallback implements MediaDrmCallback {

    private final String laUrl;

    public WidevineMediaDrmCallback(String laUrl) {
        this.laUrl = laUrl;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception {
        // The data is decoded as UTF-8 and joined with &, so it extends the query that the default
        // URL already has.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), "UTF-8");
        return post(url, null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception {
        String url = TextUtils.isEmpty(laUrl) ? request.getDefaultUrl() : laUrl;
        return post(url, request.getData());
    }

    private static byte[] post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Output is enabled only when there is a body, so a provisioning call sends a POST
            // with nothing written.
            connection.setDoOutput(body != null);
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads to end of stream in 4 KB chunks; an error status of 400 or above makes
            // getInputStream throw, and the exception reaches the DRM caller.
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toByteArray();
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
