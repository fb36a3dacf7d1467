// Stand-in for the UpYun form-upload SDK (com.upyun.api), which no registry serves: a failed
// policy build or upload.
package com.upyun.api.utils;

public class UpYunException extends Exception {
    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }
}
