/*
 * Sends one POST through Commons HttpClient and returns the response body as a string. A non-empty
 * byte array is sent as a single multipart file part named upload.tmp, and the map's entries are
 * then not sent; otherwise each non-null map entry becomes a form parameter. Any status other than
 * 200, including a failed connection, yields the marker string CONNECT_TIME_OUT, which callers
 * compare against.
 */
package com.quaralia.di.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;

public class HttpUtil {
    @SuppressWarnings({"unchecked", "deprecation"})
    public static String post(String actionUrl, final Map<String, String> param, final byte[] file) {
        int timeout = 0;
        String result = null;
        PostMethod filePost = new PostMethod(actionUrl);

        // When present, the clientConnectionTimeout entry is read as a number and removed from the
        // map, so it is never sent as a form parameter; the map must therefore be mutable, and a
        // non-numeric value throws NumberFormatException.
        Object clientConnectionTimeoutParam = param.get("clientConnectionTimeout");
        if (clientConnectionTimeoutParam != null) {
            if (clientConnectionTimeoutParam instanceof Integer) {
                timeout = (Integer) clientConnectionTimeoutParam;
            } else if (clientConnectionTimeoutParam instanceof String) {
                timeout = Integer.parseInt(clientConnectionTimeoutParam.toString());
            }

            // client端http连接超时不加到通用的传参里面
            param.remove("clientConnectionTimeout");
        }

        Part[] parts = new Part[] {};
        if (file != null && file.length > 0) {
            parts = new Part[1];
            FilePart filePart = null;
            try {
                // The part source serves the byte array from memory and reports its length, which
                // lets the multipart entity size the request.
                filePart = new FilePart(URLEncoder.encode("upload.tmp", "utf-8"), new PartSource() {
                    @Override
                    public long getLength() {
                        return file.length;
                    }

                    @Override
                    public String getFileName() {
                        return "upload.tmp";
                    }

                    @Override
                    public InputStream createInputStream() throws IOException {
                        return new ByteArrayInputStream(file);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            filePart.setCharSet("utf-8");
            parts[0] = filePart;
            MultipartRequestEntity req = new MultipartRequestEntity(parts, filePost.getParams());
            filePost.setRequestEntity(req);
        } else {
            for (Iterator<Map.Entry<String, String>> it = param.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getValue() != null) {
                    filePost.addParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        HttpClient client = new HttpClient();
        // Request content, including parameter values and the part's file name, is encoded as
        // UTF-8.
        client.getParams().setParameter("http.protocol.content-charset", "utf-8");

        if (timeout != 0) {
            client.getHttpConnectionManager().getParams().setConnectionTimeout(timeout);
        }

        client.getHttpConnectionManager().getParams().setConnectionTimeout(50000);
        int status = 0;
        try {
            // If execution throws, status stays 0 and the finally block reports CONNECT_TIME_OUT.
            // If reading the body fails, null is returned. releaseConnection runs on every path.
            status = client.executeMethod(filePost);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (status == 200) {
                    result = filePost.getResponseBodyAsString();
                } else {
                    result = "CONNECT_TIME_OUT";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            filePost.releaseConnection();
        }
        return result;
    }
}
