/*
 * Sends HTTP GET and POST requests over HttpURLConnection, applying an optional SSLSocketFactory
 * only to HTTPS connections. performGetRequest never throws: it encodes the parameter map into a
 * query string, reads the body on HTTP OK, and reports the outcome in a NetworkCallbackResult,
 * with code 200 for success and the network error code otherwise. performPostRequest sends a JSON
 * body and returns the raw response text instead. It throws ServiceUnavailableException on a
 * non-OK status and lets I/O errors propagate. Both use 15 s connect and 20 s read timeouts and
 * disconnect in finally.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import com.ralrano.aviaunifiedevent.core.error.AviaUnifiedEventErrorTips;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpService implements RemoteService {

    /**
     * HTTP GET 请求
     * @param aUrl 远程服务器地址
     * @param urlParams 发送的 url 参数
     * @param socketFactory Https 请求时的安全链接
     * @return 从服务器返回的内容
     */
    public AviaUnifiedEventCallback.NetworkCallbackResult performGetRequest(String aUrl, HashMap<String, String> urlParams, SSLSocketFactory socketFactory) {
        StringBuilder resultBuilder;
        // Starts as a failure with code -1 and empty strings, so any path that sets nothing still
        // reports failure.
        AviaUnifiedEventCallback.NetworkCallbackResult networkResult = new AviaUnifiedEventCallback.NetworkCallbackResult(-1, "","");
        HttpURLConnection conn = null;
        InputStream in = null;

        try {
            StringBuilder urlBuffer = new StringBuilder(aUrl);
            if (urlParams != null && !urlParams.isEmpty()) {
                urlBuffer.append("?");
                // Each pair is UTF-8 URL-encoded and followed by &, so for example {device_id=a b}
                // gives ?device_id=a+b& before trimming. HashMap order is not fixed, so parameter
                // order can vary. A null key or value makes encode throw, which the catch turns
                // into a network error result.
                for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                    String encodedName = URLEncoder.encode(entry.getKey(), "UTF-8");
                    String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                    urlBuffer.append(encodedName).append("=").append(encodedValue);
                    urlBuffer.append("&");
                }
                //去掉最后的 & 号
                urlBuffer.deleteCharAt(urlBuffer.length() - 1);
            }
            URL url = new URL(urlBuffer.toString());
            conn = (HttpURLConnection) url.openConnection();

            // 如果是 https 请求,需要设置安全链接
            if (null != socketFactory && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
            }

            //设置链接超时时间为15秒
            conn.setConnectTimeout(15000);
            //读取超时时间20秒
            conn.setReadTimeout(20000);
            //设置请求方式为Get
            conn.setRequestMethod("GET");

            // Only status 200 counts; other 2xx codes such as 204 go to the error branch.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                in = conn.getInputStream();
                // Decodes with the platform default charset, and readLine drops line breaks, so a
                // multi-line body is joined into one line.
                BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
                resultBuilder = new StringBuilder();
                String para;
                while (null != (para = buffer.readLine())) {
                    resultBuilder.append(para);
                }

                in.close();
                buffer.close();
                AviaUnifiedEventLog.d("Get请求成功，返回内容："+ resultBuilder.toString());
                networkResult.setSuccessResult(resultBuilder.toString());
                networkResult.setReturnCode(200);
            } else {
                AviaUnifiedEventLog.w("Get请求失败，错误码：" + conn.getResponseCode());
                AviaUnifiedEventErrorTips.ErrorCode errCode =  AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR;
                networkResult.setReturnCode(errCode.getCode());
                networkResult.setErrorMessage(errCode.getMessage());
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O failures all map to the same network error code and
            // message.
            AviaUnifiedEventLog.w("Get请求失败，错误原因：" + e.getMessage());
            AviaUnifiedEventErrorTips.ErrorCode errCode =  AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR;
            networkResult.setReturnCode(errCode.getCode());
            networkResult.setErrorMessage(errCode.getMessage());
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A failing close here overrides an earlier success with the network error.
                    networkResult.setReturnCode(AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR.getCode());
                    networkResult.setErrorMessage(AviaUnifiedEventErrorTips.ErrorCode.AUE_NETWORK_ERROR.getMessage());
                    e.printStackTrace();
                }
            }
            // Disconnect runs on every path, including failures before the request was sent.
            if (null != conn) {
                conn.disconnect();
            }
        }

        return networkResult;
    }

    /**
     * HTTP POST 请求
     *
     * @param aUrl 远程服务器地址
     * @param bodyContent 请求参数内容
     * @param useZip 压缩标志，当前未使用
     * @param socketFactory Https 请求时的安全链接
     * @return 从服务器返回的内容
     */
    @Override
    public String performPostRequest(String aUrl, String bodyContent, boolean useZip, SSLSocketFactory socketFactory) throws IOException,ServiceUnavailableException {
        BufferedOutputStream out = null;
        InputStream in = null;
        OutputStream os = null;
        BufferedReader buffer = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(aUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 如果是 https 请求,需要设置安全链接
            if (null != socketFactory && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
            }

            // Checked after the connection is opened, so the finally block still disconnects it.
            if (null==bodyContent) {
                throw new InvalidParameterException("上报内容Content 为空");
            }
            //设置链接超时时间为15秒
            conn.setConnectTimeout(15000);
            //读取超时时间20秒
            conn.setReadTimeout(20000);
            //设置是否向HttpURLConnection输出，因为这个是Post请求，参数要放在http正文内，因此需要设为true
            conn.setDoOutput(true);
            //设置请求方式为Post
            conn.setRequestMethod("POST");
            //设置请求类型为 json
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            //设置传送的内容长度
            conn.setFixedLengthStreamingMode(bodyContent.getBytes(StandardCharsets.UTF_8).length);

            //开启输出流
            os = conn.getOutputStream();
            out = new BufferedOutputStream(os);
            out.write(bodyContent.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Closing the streams here completes the body before getResponseCode. The finally
            // block closes them again and ignores any IOException from the repeated close.
            out.close();
            os.close();

            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                // Any non-200 status, including other 2xx codes, is thrown as
                // ServiceUnavailableException with the code in its message, before the body is
                // read.
                throw new ServiceUnavailableException("服务不可用，response code: " + responseCode);
            }
            in = conn.getInputStream();
            // Like the GET path, this decodes with the default charset and joins lines without
            // separators.
            buffer = new BufferedReader(new InputStreamReader(in));
            StringBuilder resultBuilder = new StringBuilder();
            String para;
            while (null != (para = buffer.readLine())) {
                resultBuilder.append(para);
            }
            in.close();
            buffer.close();
            return resultBuilder.toString();
        } finally {
            // Each close is attempted independently and its IOException ignored, so cleanup never
            // replaces the returned text or the exception already in flight.
            if(null!=out){
                try {
                    out.close();
                } catch (IOException e) {
                }

            }
            if(null!=os){
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (null != buffer) {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
