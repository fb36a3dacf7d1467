// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
// serves: a client built from an endpoint, credentials and settings. The endpoint the code names
// is ignored and kept nowhere, so no OSS host is ever contacted: putObject sends the file as an
// HTTP PUT to <stub.upload.url>/<bucket>/<object key>, where the Java system property
// "stub.upload.url" defaults to the upload path of the server stand-in (stubserver.AppServer).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OSSClient implements OSS {
    public OSSClient(Context context, String endpoint, OSSPlainTextAKSKCredentialProvider credentialProvider,
                     ClientConfiguration configuration) {
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath());
        long total = file.length();
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        HttpURLConnection connection = null;
        try {
            String url = System.getProperty("stub.upload.url", stubserver.AppServer.start() + "upload") + "/" + request.getBucketName()
                    + "/" + request.getObjectKey();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            } finally {
                in.close();
            }
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ServiceException("upload refused: HTTP " + code, String.valueOf(code));
            }
            // The stand-in answers {"code":N,"message":...}; a code other than 0 is a refusal.
            java.util.Scanner body = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            org.json.JSONObject answer = new org.json.JSONObject(body.hasNext() ? body.next() : "{}");
            if (answer.optInt("code", 0) != 0) {
                throw new ServiceException(answer.optString("message"), String.valueOf(answer.optInt("code")));
            }
            return new PutObjectResult();
        } catch (IOException | org.json.JSONException e) {
            throw new ClientException(e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
