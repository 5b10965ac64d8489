/*
 * Sends HTTP requests over HttpURLConnection in three ways. The first is a gzip-compressed JSON
 * POST that returns the response body or throws. The second runs the same POST on a shared
 * background pool and passes results to an AsyncCallback. The third is a GET with a URL-encoded
 * query, whose outcome is written into a NetCallbackResult instead of being returned. Every path
 * applies the given SSLSocketFactory only to HTTPS connections and disconnects in a finally block,
 * and the pool is created lazily on first asynchronous use and shared by all instances.
 */
package com.fenrevel.onedata.android.utils;

import com.fenrevel.onedata.android.error.ODErrorTips;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpService implements RemoteService {

    private static final String TAG = "[OneData]: OneAnalytics.HttpService";

    private static final int ASYNC_THREAD_POOL_SIZE = 4;
    /**
     * Declared volatile so the double-checked locking in getAsyncExecutor publishes a fully built
     * pool to other threads.
     */
    private static volatile ExecutorService sAsyncExecutor = null;

    private static ExecutorService getAsyncExecutor() {
        if (sAsyncExecutor == null) {
            synchronized (HttpService.class) {
                if (sAsyncExecutor == null) {
                    // Four daemon threads at minimum priority, so queued requests do not keep the
                    // JVM from exiting.
                    sAsyncExecutor = Executors.newFixedThreadPool(ASYNC_THREAD_POOL_SIZE, r -> {
                        Thread t = new Thread(r, "oneData.sdk.httpAsync");
                        t.setPriority(Thread.MIN_PRIORITY);
                        t.setDaemon(true);
                        return t;
                    });
                }
            }
        }
        return sAsyncExecutor;
    }

    /**
     * Closing the GZIP stream writes the trailer, so the bytes are complete only after close and
     * before toByteArray.
     */
    private static byte[] gzipCompress(byte[] raw) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(raw.length);
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        gzos.write(raw);
        gzos.close();
        return baos.toByteArray();
    }

    /**
     * A null params skips the request and returns an empty string without sending anything. On 200
     * the body lines are joined without line breaks. Any other status throws
     * ServiceUnavailableException carrying the code and the error body, which is read the same
     * way.
     */
    @Override
    public String performRequest(String url, String params, SSLSocketFactory httpsSSLFactory)
            throws ServiceUnavailableException, IOException {
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        BufferedReader br = null;
        OutputStream o = null;
        BufferedOutputStream bw = null;
        try {
            URL postUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) postUrl.openConnection();
            if (null != httpsSSLFactory && httpURLConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) httpURLConnection;
                httpsUrlConnection.setSSLSocketFactory(httpsSSLFactory);
            }

            String response = "";
            if (null != params) {
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                // header 增加上报事件带上gzip标记
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("charset", "utf-8");
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");

                // 执行gzip压缩
                byte[] bParams = gzipCompress(params.getBytes(StandardCharsets.UTF_8));
                // The declared length is the compressed size, e.g. 2000 bytes of JSON that gzip to
                // 400 bytes are declared as 400. This lets the body stream without internal
                // buffering, and exactly that many bytes must be written.
                httpURLConnection.setFixedLengthStreamingMode(bParams.length);
                o = httpURLConnection.getOutputStream();
                bw = new BufferedOutputStream(o);
                bw.write(bParams);
                bw.flush();
                bw.close();
                o.close();

                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 200) {
                    is = httpURLConnection.getInputStream();
                } else {
                    // 读错误响应体，便于观察
                    String errBody = "";
                    // Errors while reading the error body are swallowed so the status code still
                    // reaches the caller in the thrown exception.
                    try {
                        InputStream errStream = httpURLConnection.getErrorStream();
                        if (errStream != null) {
                            BufferedReader errBr = new BufferedReader(new InputStreamReader(errStream));
                            StringBuilder errSb = new StringBuilder();
                            String errLine;
                            while ((errLine = errBr.readLine()) != null) errSb.append(errLine);
                            errBr.close();
                            errStream.close();
                            errBody = errSb.toString();
                        }
                    } catch (Exception ignored) {}
                    throw new ServiceUnavailableException(responseCode, errBody);
                }
            } else {
                ODLog.e(TAG, "上报内容Content 为空");
                return "";
            }

            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            is.close();
            br.close();
            response = builder.toString();
            return response;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ignore) {}
            }
            if (o != null) {
                try {
                    o.close();
                } catch (IOException ignore) {}
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {}
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignore) {}
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Runs performRequest on the shared pool and returns at once. The callback runs on a pool
     * thread and receives either the body or any exception, including ServiceUnavailableException.
     */
    @Override
    public void performRequestAsync(final String url, final String params,
                                    final SSLSocketFactory httpsSSLFactory,
                                    final AsyncCallback callback) {
        getAsyncExecutor().execute(() -> {
            try {
                String response = performRequest(url, params, httpsSSLFactory);
                if (callback != null) callback.onSuccess(response);
            } catch (Exception e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }


    /**
     * Results are reported only through the mutable callback object. A 200 sets the body and the
     * code, another status sets that code and an http_ message, and an exception sets the SDK
     * network error code with the exception's class and message. successResult is not cleared on
     * failure, so the code has to be checked first.
     */
    public void performGetRequest(String url, HashMap<String, String> params, SSLSocketFactory httpsSSLFactory,
                                  ODCallback.NetCallbackResult callback) {
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        try {
            StringBuilder urlBuilder = new StringBuilder(url);
            // Each key and value is form-encoded as UTF-8 and joined with &, and the trailing & is
            // dropped; e.g. a map of q to "a b" becomes url?q=a+b. Parameter order follows the
            // HashMap and is not fixed.
            if (params != null && !params.isEmpty()) {
                urlBuilder.append("?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = URLEncoder.encode(entry.getKey(), "UTF-8");
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    urlBuilder.append(key).append("=").append(value).append("&");
                }
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }

            URL postUrl = new URL(urlBuilder.toString());
            httpURLConnection = (HttpURLConnection) postUrl.openConnection();
            if (null != httpsSSLFactory && httpURLConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) httpURLConnection;
                httpsUrlConnection.setSSLSocketFactory(httpsSSLFactory);
            }
            // GET uses longer timeouts than the POST: 15 s to connect and 20 s to read.
            httpURLConnection.setConnectTimeout(15 * 1000);
            httpURLConnection.setReadTimeout(20 * 1000);
            httpURLConnection.setRequestMethod("GET");

            if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
                is = httpURLConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
                is.close();
                br.close();
                ODLog.d(TAG, "Get请求成功，返回内容：" + builder.toString());
                if (null != callback) {
                    callback.setSuccessResult(builder.toString());
                    callback.setReturnCode(200);
                }
            } else {
                int errorCode = httpURLConnection.getResponseCode();
                ODLog.d(TAG, "Get请求失败，错误码：" + errorCode);
                if (null != callback) {
                    callback.setReturnCode(errorCode);
                    callback.setErrorMessage("http_" + errorCode);
                }
            }
        } catch (Exception e) {
            ODLog.e(TAG, "Get请求失败，错误原因：" + e.getMessage());
            if (null != callback) {
                callback.setReturnCode(ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode());
                callback.setErrorMessage(e.getClass().getSimpleName() + ":" + e.getMessage());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A failed close here overwrites whatever result was already recorded, even a
                    // successful 200, with the network error.
                    if (null != callback) {
                        callback.setReturnCode(ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getCode());
                        callback.setErrorMessage(ODErrorTips.ErrorCode.OD_NETWORK_ERROR.getMessage());
                    }
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
