// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a vendor SDK for an outside service that no
// registry serves. Nothing is recognised here: every request answers "not available" through the
// listener's onError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {

    private static volatile OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static OCR getInstance(Context context) {
        if (instance == null) {
            synchronized (OCR.class) {
                if (instance == null) {
                    instance = new OCR();
                }
            }
        }
        return instance;
    }

    /**
     * The params are ignored in this stub, so no image file is read or sent, unlike the real SDK,
     * which uploads the image for recognition.
     */
    public void recognizeIDCard(IDCardParams param, OnResultListener<IDCardResult> listener) {
        notAvailable(listener);
    }

    public void recognizeAccurateBasic(GeneralBasicParams param, OnResultListener<GeneralResult> listener) {
        notAvailable(listener);
    }

    private void notAvailable(OnResultListener<?> listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onError(
                    new OCRError(OCRError.SERVICE_NOT_AVAILABLE, "OCR service not available")));
        }
    }
}
