/*
 * Declares how to send a request body to a URL over a caller-supplied SSL socket factory, either
 * blocking for the response text or reporting it through a callback, with an exception that
 * carries an HTTP status and body.
 */
package com.fenrevel.onedata.android.utils;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

public interface RemoteService {

    String performRequest(String url, String body, SSLSocketFactory sslFactory) throws IOException, ServiceUnavailableException;

    /**
     * The outcome comes through the callback rather than a return value or a thrown exception.
     */
    void performRequestAsync(String url, String body, SSLSocketFactory sslFactory, AsyncCallback callback);

    interface AsyncCallback {
        void onSuccess(String response);

        void onFailure(Exception e);
    }

    class ServiceUnavailableException extends Exception {
        private final int httpCode;
        private final String responseBody;

        ServiceUnavailableException(int httpCode, String responseBody) {
            // The message is the status code, for example 503 gives "HTTP 503".
            super("HTTP " + httpCode);
            this.httpCode = httpCode;
            this.responseBody = responseBody;
        }

        ServiceUnavailableException(String message) {
            super(message);
            // A code of -1 and a null body mark a failure that has no HTTP response.
            this.httpCode = -1;
            this.responseBody = null;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }
}
