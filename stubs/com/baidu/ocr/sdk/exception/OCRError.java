// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a vendor SDK for an outside service that no
// registry serves. Nothing is recognised here: every request answers "not available" through the
// listener's onError.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public static final int SERVICE_NOT_AVAILABLE = 283504;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
