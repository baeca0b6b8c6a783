/*
 * Stand-in for the UnionPay FIDO (UAF) client SDK (cn.com.union.fido.FidoSDK), which signs UAF
 * requests with the device's fingerprint or gesture authenticator. No device authenticator is
 * available here, so the SDK answers through the Handlers as the real one does when it has none:
 * checkPolicy reports every way as not supported (data "ERROR" = 0), and each UAF operation
 * (register, authenticate, deregister) fails on the error Handler with code 5 (获取认证设备失败),
 * in Message data under the short "ERROR".
 */
package cn.com.union.fido;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.union.fido.bean.uafclient.UAFMessage;

public class FidoSDK {
    private static final short POLICY_NONE_SUPPORTED = 0;
    private static final short ERROR_NO_AUTHENTICATOR = 5;

    private static FidoSDK instance;

    private FidoSDK() {
    }

    public static synchronized FidoSDK getInstance(Context context) {
        if (instance == null) {
            instance = new FidoSDK();
        }
        return instance;
    }

    public void checkPolicy(UAFMessage request, Handler handler) {
        handler.sendMessage(errorMessage(handler, POLICY_NONE_SUPPORTED));
    }

    public void processUAFOperation(UAFMessage request, Handler success, Handler error) {
        error.sendMessage(errorMessage(error, ERROR_NO_AUTHENTICATOR));
    }

    /** The server's answer to a completed operation; with no authenticator there is nothing to keep. */
    public void notifyUAFResult(UAFMessage result) {
    }

    private static Message errorMessage(Handler handler, short code) {
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putShort("ERROR", code);
        message.setData(data);
        return message;
    }
}
