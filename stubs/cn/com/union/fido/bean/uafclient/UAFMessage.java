/* Stand-in for the UnionPay FIDO SDK's UAFMessage, a UAF protocol message (see FidoSDK). */
package cn.com.union.fido.bean.uafclient;

public class UAFMessage {
    public String uafProtocolMessage;

    @Override
    public String toString() {
        return "UAFMessage{uafProtocolMessage=" + uafProtocolMessage + "}";
    }
}
