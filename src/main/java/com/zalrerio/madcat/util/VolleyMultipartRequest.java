/*
 * Builds the whole body in memory when Volley asks for it. Text parts come first, then file parts,
 * each opened by the boundary, and the closing delimiter comes last. Subclasses supply the content
 * by overriding getParams and getByteData. The response is never parsed: it reaches the listener
 * whole, with cache headers derived from it.
 */
package com.zalrerio.madcat.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: one text part for each entry of getParams
 * and one file part for each entry of getByteData. The raw response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed per request object from the creation time in milliseconds. The Content-Type header and
     * every delimiter read this one field, so they always agree.
     */
    private final String boundary = "madcat-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // This is Request's own hook, which returns null by default, and null gives no text
            // parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Text parts carry no Content-Type line, and each value is written as its
                    // UTF-8 bytes.
                    writePart(bos, "form-data; name=\"" + entry.getKey() + "\"", null,
                            entry.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // For a key image and a file a.jpg, the header reads form-data; name="image";
                    // filename="a.jpg", followed by the part's type when one is given.
                    writePart(bos, "form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"",
                            part.getType(), part.getContent());
                }
            }
            // The closing delimiter ends in two dashes after the last part. With no parts at all,
            // the body is only this line.
            bos.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // If this is reached, whatever was already written is still returned as the body.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writePart(ByteArrayOutputStream bos, String disposition, String type, byte[] content) throws IOException {
        // For a text part named email and boundary B, this gives --B, CRLF, Content-Disposition:
        // form-data; name="email", CRLF, then a blank line before the content.
        String head = "--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
        bos.write(head.getBytes(StandardCharsets.UTF_8));
        bos.write(content);
        // The CRLF after the content separates it from the next delimiter.
        bos.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file parts, by part name. None unless a subclass gives them.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse is the result, so its status code, headers and raw bytes reach
        // the listener unchanged.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: its file name, raw bytes and MIME type. A null type leaves out the part's
     * Content-Type line.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
