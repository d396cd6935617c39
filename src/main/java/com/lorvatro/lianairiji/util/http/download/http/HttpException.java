package com.lorvatro.lianairiji.util.http.download.http;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
