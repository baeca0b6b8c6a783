/*
 * Enumerates FIDO request and response kinds, each carrying a string value identical to its
 * constant name.
 */
package org.apache.cordova.MFido;

public enum FidoApi {
          regReq("regReq")
        , regResp("regResp")
        , deregReq("deregReq")
        , authReq("authReq")
        , authResp("authResp");

    String value;

    FidoApi(String _v){
        value = _v;
    }

    public String value(){
        return value;
    }
}
