/*
 * Builds and sends one multipart/form-data POST over a single HttpURLConnection. The constructor
 * opens the connection and sets the boundary header. The first part opens the output stream, so
 * addHeader must come before any part. Fields and files are written as parts in call order: text
 * goes through a PrintWriter and file bytes go straight to the stream under it. readResponse
 * writes the closing boundary, sends the request and returns the reply's lines. It closes the
 * writer, so no part can follow.
 */
package com.evrara.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST (form fields and files) over HttpURLConnection. Headers are
 * set before the first field is added; readResponse finishes the request.
 */
public class MultipartUploader {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The current time in milliseconds makes the boundary differ between uploads; the same
        // value must appear in the header and in every delimiter.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void addHeader(String name, String value) {
        httpConn.setRequestProperty(name, value);
    }

    public void addHeaderField(String name, String value) {
        addHeader(name, value);
    }

    /**
     * Opens the stream on the first part. After that, HttpURLConnection refuses new request
     * properties with IllegalStateException.
     */
    private PrintWriter writer() throws IOException {
        if (writer == null) {
            outputStream = httpConn.getOutputStream();
            // Auto-flush acts only on println, printf and format, not on append, so each part
            // flushes by hand.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
        }
        return writer;
    }

    public void addFormField(String name, String value) throws IOException {
        writer().append("--").append(boundary).append(LINE_FEED)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED)
                .append(LINE_FEED).append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer().append("--").append(boundary).append(LINE_FEED)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED)
                .append("Content-Type: ").append(contentType(fileName)).append(LINE_FEED)
                .append("Content-Transfer-Encoding: binary").append(LINE_FEED)
                .append(LINE_FEED);
        // The header text must leave the writer's buffer before raw bytes go to outputStream, or
        // it would land after the file content.
        writer.flush();
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            // Copies in 4096-byte chunks: a 10000-byte file takes reads of 4096, 4096 and 1808
            // bytes, then read returns -1.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the reply's lines; a status other than 200 throws IOException.
     */
    public List<String> readResponse() throws IOException {
        // The closing delimiter ends in two dashes; closing the writer also closes the request
        // stream.
        writer().append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        List<String> response = new ArrayList<>();
        // getResponseCode sends the request and waits for the status; only 200 passes, so 201 or
        // 204 also throw.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        }
        httpConn.disconnect();
        return response;
    }

    private static String contentType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }
}
