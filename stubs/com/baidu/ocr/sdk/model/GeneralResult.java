// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a vendor SDK for an outside service that no
// registry serves. Nothing is recognised here: every request answers "not available" through the
// listener's onError.
package com.baidu.ocr.sdk.model;

public class GeneralResult extends ResponseResult {
}
