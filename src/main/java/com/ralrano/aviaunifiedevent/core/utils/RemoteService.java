package com.ralrano.aviaunifiedevent.core.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

public interface RemoteService {
    /**
     * HTTP POST 请求
     * @param url 远程服务器地址
     * @param postData 请求参数内容
     * @param useZip 是否启用 gzip 压缩
     * @param socketFactory Https 请求时的安全链接
     * @return 从服务器返回的内容
     */
    String performPostRequest(String url, String postData, boolean useZip, SSLSocketFactory socketFactory) throws IOException,ServiceUnavailableException;


    /**
     * The constructor is package-private, so only this package creates it. HttpService throws it
     * for non-200 POST responses.
     */
    public class ServiceUnavailableException extends Exception {
        ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
