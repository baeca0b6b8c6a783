/*
 * Maps open and not-open states to integer codes 0 and -2.
 */
package org.apache.cordova.MFido;

public enum FidoStatus {
    OPEN(0)
    ,NOT_OPEN(-2);

    int value = 0;

    FidoStatus(int _v){
        value = _v;
    }

    public int value(){
        return value;
    }

}
