/*
 * Stand-in for the UnionPay FIDO (UAF) client SDK (cn.com.union.fido.FidoSDK): a device with an
 * enrolled fingerprint and gesture authenticator whose user check always passes. It answers through
 * the Handlers as the real one does: a code in Message data under the short "ERROR", a UAFMessage in
 * msg.obj on success.
 * A UAF request is the back end's JSON array: [{header {op Reg|Auth|Dereg, appID, serverData},
 * challenge, username, policy {accepted [[{userVerification}]]} (the way; absent: any)}].
 *  - checkPolicy: the ways that fit the request, in the bits the app reads (gesture 2 at bits 4-5,
 *    fingerprint 3 at bits 8-9): for Auth the ways holding a key for the user, else both.
 *  - processUAFOperation answers [{header (the request's), fcParams (Base64 of appID and challenge),
 *    assertions [{keyID, userVerification, publicKey (Reg only), signature}]}], the signature
 *    SHA256withECDSA over fcParams. Reg makes an EC key for the user and way; Auth signs with the
 *    kept key (none: error 5, no suitable authenticator); Dereg forgets the key.
 *  - notifyUAFResult keeps the keys of the registration response the server confirmed (hands back).
 * Kept keys, one device per install, are in the preferences "fido_stand_in":
 * "<username>/<way>" -> "<keyID> <PKCS#8 private key, Base64>".
 */
package cn.com.union.fido;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import cn.com.union.fido.bean.uafclient.UAFMessage;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoSDK {
    private static final short NO_SUITABLE_AUTHENTICATOR = 5;
    private static final short PROTOCOL_ERROR = 6;
    /** gesture and fingerprint (UAF userVerification) and the checkPolicy bits of each */
    private static final int[] WAYS = {0x80, 0x8002};
    private static final short[] SUPPORTED = {2 << 4, 3 << 8};

    private static FidoSDK instance;

    private final Context app;
    private final SharedPreferences keys;
    /** registrations answered and not yet confirmed: keyID -> "<username>/<way>" and the kept value */
    private final Map<String, String[]> unconfirmed = new HashMap<>();

    private FidoSDK(Context app) {
        this.app = app;
        keys = app.getSharedPreferences("fido_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized FidoSDK getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new FidoSDK(context.getApplicationContext());
        }
        return instance;
    }

    public void checkPolicy(UAFMessage request, Handler handler) {
        short supported = 0;
        try {
            JSONObject uaf = new JSONArray(request.uafProtocolMessage).getJSONObject(0);
            boolean auth = "Auth".equals(uaf.getJSONObject("header").getString("op"));
            int way = way(uaf);
            for (int i = 0; i < WAYS.length; i++) {
                if ((way == 0 || way == WAYS[i]) && (!auth || keys.contains(uaf.getString("username") + "/" + WAYS[i]))) {
                    supported |= SUPPORTED[i];
                }
            }
        } catch (JSONException e) {
            // not a UAF request: no way fits it
        }
        handler.sendMessage(errorMessage(handler, supported));
    }

    public synchronized void processUAFOperation(UAFMessage request, Handler success, Handler error) {
        try {
            JSONObject uaf = new JSONArray(request.uafProtocolMessage).getJSONObject(0);
            JSONObject header = uaf.getJSONObject("header");
            int way = way(uaf);
            String name = uaf.getString("username") + "/" + way;
            String fcParams = base64(new JSONObject().put("appID", header.getString("appID"))
                    .put("challenge", uaf.getString("challenge")).toString().getBytes(StandardCharsets.UTF_8));
            JSONObject response = new JSONObject().put("header", header).put("fcParams", fcParams);
            JSONObject assertion = new JSONObject().put("userVerification", way);
            PrivateKey key = null;
            switch (header.getString("op")) {
                case "Reg":
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                    generator.initialize(256);
                    KeyPair pair = generator.generateKeyPair();
                    key = pair.getPrivate();
                    String keyID = UUID.randomUUID().toString();
                    unconfirmed.put(keyID, new String[]{name, keyID + " " + base64(key.getEncoded())});
                    assertion.put("keyID", keyID).put("publicKey", base64(pair.getPublic().getEncoded()));
                    break;
                case "Auth":
                    String[] kept = keys.getString(name, "").split(" ");
                    if (kept.length < 2) {
                        error.sendMessage(errorMessage(error, NO_SUITABLE_AUTHENTICATOR));
                        return;
                    }
                    key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(kept[1], Base64.NO_WRAP)));
                    assertion.put("keyID", kept[0]);
                    break;
                default:
                    keys.edit().remove(name).apply();
            }
            if (key != null) {
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(key);
                signature.update(fcParams.getBytes(StandardCharsets.UTF_8));
                response.put("assertions", new JSONArray().put(assertion.put("signature", base64(signature.sign()))));
            }
            UAFMessage answer = new UAFMessage();
            answer.uafProtocolMessage = new JSONArray().put(response).toString();
            success.sendMessage(success.obtainMessage(0, answer));
        } catch (JSONException | GeneralSecurityException e) {
            error.sendMessage(errorMessage(error, PROTOCOL_ERROR));
        }
    }

    /** The server's answer to a completed operation: the registration response it accepted. */
    public synchronized void notifyUAFResult(UAFMessage result) {
        try {
            JSONArray assertions = new JSONArray(result.uafProtocolMessage).getJSONObject(0).getJSONArray("assertions");
            for (int i = 0; i < assertions.length(); i++) {
                String[] registered = unconfirmed.remove(assertions.getJSONObject(i).getString("keyID"));
                if (registered != null) {
                    keys.edit().putString(registered[0], registered[1]).apply();
                }
            }
        } catch (JSONException e) {
            // nothing confirmed
        }
    }

    /** the way the request's policy accepts, 0 for any */
    private static int way(JSONObject uaf) throws JSONException {
        JSONObject policy = uaf.optJSONObject("policy");
        return policy == null ? 0 : policy.getJSONArray("accepted").getJSONArray(0).getJSONObject(0).getInt("userVerification");
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static Message errorMessage(Handler handler, short code) {
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putShort("ERROR", code);
        message.setData(data);
        return message;
    }
}
