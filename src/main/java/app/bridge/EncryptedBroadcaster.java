/*
 * Runs server calls and turns each outcome into one broadcast Intent. sendRequest queues a Volley
 * JSON request on a queue that every instance shares, while uploadAndNotify writes a multipart
 * POST by hand on the calling thread. Both paths end in broadcast, which puts the reply text, or
 * "serviceError" on any failure, under the extra named by parcelType. A receiver therefore reads
 * "parcelType" first to learn which extra holds the reply. The action, parcel type and callback
 * JSON are fixed per instance, so one instance tags every one of its replies the same way.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Sends a request to the server and broadcasts its reply as an Intent on the given action: the
 * extra "parcelType" names the extra that holds the reply text ("serviceError" on a failure), and
 * "callBackData" carries the caller's JSON as text.
 */
public class EncryptedBroadcaster {
    /**
     * Built on first use and then kept for the life of the process; being static, it is one Volley
     * queue shared by every broadcaster.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    private final String action;
    private final String parcelType;
    private final JSONObject callBackData;

    public EncryptedBroadcaster(Context context, String action, String parcelType, JSONObject callBackData) {
        // Keeps the application context when there is one, so a broadcaster held by a pending
        // request does not hold on to an Activity; sendBroadcast works from either.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.action = action;
        this.parcelType = parcelType;
        this.callBackData = callBackData;
    }

    /**
     * synchronized so that two threads calling first at the same moment cannot each build a queue;
     * later calls return the same queue and their context is not used.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return requestQueue;
    }

    public void sendRequest(ResponseType responseType, int method, String url, JSONObject body) {
        // method is a Volley Request.Method value, and body may be null for a request without one;
        // by Volley's default delivery both listeners run on the main thread.
        getRequestQueue(context).add(new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                broadcast(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure (no network, timeout or an HTTP error status) is reported
                // the same way, with no detail of the cause.
                broadcast("serviceError");
            }
        }));
    }

    /**
     * Posts the file as multipart/form-data with the user id beside it, on the calling thread, and
     * broadcasts the reply.
     */
    public void uploadAndNotify(String url, UploadRequest uploadRequest, String userId) {
        // The boundary separates the parts, so the same text must appear in the Content-Type
        // header and in every delimiter written below.
        String boundary = "----" + System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // Each part opens with "--" plus the boundary, then its headers and a blank line (CRLF
            // CRLF) before the content; the userId argument is sent here, not the one held inside
            // uploadRequest.
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + userId + "\r\n");
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + uploadRequest.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The whole file is read into memory before it is written, so a large file needs that
            // much heap; a missing or unreadable file throws and ends in "serviceError".
            out.write(Files.readAllBytes(uploadRequest.getFile().toPath()));
            // The closing delimiter has "--" after the boundary, which tells the server that no
            // parts follow.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            // getInputStream sends the request and throws for an error status such as 404 or 500,
            // so those replies also broadcast "serviceError" rather than the server's body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the bytes are
            // gathered whole and decoded once as UTF-8, so a multibyte character split across two
            // buffers is still decoded correctly.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            broadcast(reply.toString("UTF-8"));
        } catch (Exception e) {
            broadcast("serviceError");
        }
    }

    /**
     * Example: with parcelType "uploadReply" the Intent carries parcelType="uploadReply",
     * uploadReply=<reply text> and callBackData=<the JSON as text, or an empty string when none
     * was given>.
     */
    private void broadcast(String reply) {
        Intent intent = new Intent(action);
        intent.putExtra("parcelType", parcelType);
        intent.putExtra(parcelType, reply);
        intent.putExtra("callBackData", callBackData == null ? "" : callBackData.toString());
        context.sendBroadcast(intent);
    }
}
