/*
 * Pairs each verification method with the int code stored in local settings and sent in FIDO
 * requests.
 */
package com.zalrevio.mobileplatform.fido.entity;

public enum UserVerify {
    NONE(0),
    FINGERPRINT(0x8002),
    GESTURE(0x80);

    private int value;

    UserVerify(int value){
        this.value = value;
    }

    public int value(){
        return value;
    }
}
