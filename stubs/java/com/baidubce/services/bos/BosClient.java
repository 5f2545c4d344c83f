/*
 * putObject and the file form of getObject return nothing here, where the Baidu BCE SDK's
 * BosClient returns a PutObjectResponse and the object's ObjectMetadata.
 */
package com.baidubce.services.bos;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.GetObjectRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for BOS's client (com.baidubce:bce-android-sdk, not served by Maven Central). It gets
 * and puts objects over HTTP at the configured endpoint, path-style: GET and PUT on
 * {@code <protocol>://<endpoint>/<bucket>/<key>}, where an endpoint that already names a scheme is
 * used as it is. The session token goes in the x-bce-security-token header. An error answer
 * becomes a BceServiceException with the "code" of its JSON body (NoSuchKey for a bare 404); a
 * failed connection becomes a BceClientException. Requests are not signed.
 */
public class BosClient {
    private static final int BUFFER_SIZE = 8192;
    private final BosClientConfiguration config;

    public BosClient(BosClientConfiguration config) {
        this.config = config;
    }

    /** Uploads the file as the object bucketName/key. */
    public void putObject(String bucketName, String key, File file) {
        HttpURLConnection connection = null;
        try {
            connection = open(bucketName, key, "PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                copy(in, out, null, null, file.length());
            }
            checkResponse(connection);
        } catch (IOException e) {
            throw new BceClientException("Unable to put object " + bucketName + "/" + key + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Downloads the object into the file, telling the request's progress callback as it goes. */
    public void getObject(GetObjectRequest request, File destination) {
        HttpURLConnection connection = null;
        try {
            connection = open(request.getBucketName(), request.getKey(), "GET");
            checkResponse(connection);
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                copy(in, out, request, request.getProgressCallback(), total);
            }
        } catch (IOException e) {
            throw new BceClientException("Unable to get object " + request.getBucketName() + "/" + request.getKey() + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Opens the object; its content is read from the returned object. */
    public BosObject getObject(GetObjectRequest request) {
        try {
            HttpURLConnection connection = open(request.getBucketName(), request.getKey(), "GET");
            checkResponse(connection);
            return new BosObject(request.getBucketName(), request.getKey(), connection.getInputStream());
        } catch (IOException e) {
            throw new BceClientException("Unable to get object " + request.getBucketName() + "/" + request.getKey() + ": " + e.getMessage(), e);
        }
    }

    private HttpURLConnection open(String bucketName, String key, String method) throws IOException {
        String endpoint = config.getEndpoint();
        if (!endpoint.contains("://")) {
            endpoint = config.getProtocol() + "://" + endpoint;
        }
        while (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        StringBuilder path = new StringBuilder();
        for (String segment : key.split("/")) {
            if (!segment.isEmpty()) {
                path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "/" + bucketName + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        DefaultBceSessionCredentials credentials = config.getCredentials();
        if (credentials != null && credentials.getSessionToken() != null) {
            connection.setRequestProperty("x-bce-security-token", credentials.getSessionToken());
        }
        return connection;
    }

    private static void checkResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status < 400) {
            return;
        }
        String body = "";
        InputStream error = connection.getErrorStream();
        if (error != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = error) {
                copy(in, bytes, null, null, -1);
            }
            body = bytes.toString("UTF-8");
        }
        String code = status == 404 ? "NoSuchKey" : null;
        String message = body;
        try {
            JSONObject json = new JSONObject(body);
            code = json.optString("code", code);
            message = json.optString("message", body);
        } catch (Exception notJson) {
            // The bare status decides the code.
        }
        throw new BceServiceException(message + " (status " + status + ")", code, status);
    }

    private static <T> void copy(InputStream in, OutputStream out, T request, BosProgressCallback<T> callback, long total) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (callback != null && total > 0) {
                callback.onProgress(request, done, total);
            }
        }
    }
}
