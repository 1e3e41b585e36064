// Stand-in for the old xUtils HTTP library, which no registry serves.
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
