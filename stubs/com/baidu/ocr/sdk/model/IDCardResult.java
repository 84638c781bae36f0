// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk), a vendor SDK for an outside service that no
// registry serves. Nothing is recognised here: every request answers "not available" through the
// listener's onError.
package com.baidu.ocr.sdk.model;

public class IDCardResult extends ResponseResult {
    /**
     * Nothing in this stub sets these fields, so every getter returns null, whereas the real SDK
     * fills them from the recognition reply.
     */
    private Word name;
    private Word idNumber;
    private Word address;
    private Word ethnic;

    public Word getName() {
        return name;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getAddress() {
        return address;
    }

    public Word getEthnic() {
        return ethnic;
    }
}
