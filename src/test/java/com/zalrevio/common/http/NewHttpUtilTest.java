/*
 * Checks how preProcessResponse sorts a raw response string into the outcome types its callers
 * branch on, with one literal response for each case.
 */
package com.zalrevio.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every response of the server goes through preProcessResponse; the callers branch on its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewHttpUtilTest {

    @Test
    public void preProcessResponseSortsTheOutcomes() {
        NewHttpUtil.BASE_RESPONSE ok = NewHttpUtil.preProcessResponse(
                "{\"success\":1,\"data\":{\"code\":1,\"message\":\"ok\",\"functions\":[\"FIDO\"]}}");
        // success 1 with data.code 1 is OK, and jsonObject is the data object itself, so its
        // functions array can be read.
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK, ok.type);
        assertEquals(1, ok.code);
        assertEquals("FIDO", ok.jsonObject.optJSONArray("functions").optString(0));

        NewHttpUtil.BASE_RESPONSE business = NewHttpUtil.preProcessResponse(
                "{\"success\":1,\"data\":{\"code\":-5,\"message\":\"该手机号属于多个企业\"}}");
        // Any other data.code is a business error that carries the code and message, with no
        // jsonObject.
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS, business.type);
        assertEquals(-5, business.code);
        assertEquals("该手机号属于多个企业", business.message);
        assertNull(business.jsonObject);

        NewHttpUtil.BASE_RESPONSE noData = NewHttpUtil.preProcessResponse("{\"success\":1}");
        // A success answer without data also counts as a business error.
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS, noData.type);

        NewHttpUtil.BASE_RESPONSE framework = NewHttpUtil.preProcessResponse(
                "{\"success\":0,\"data\":\"服务繁忙\"}");
        // success 0 is a framework error, whose message is the data string.
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_FRAMEWORK, framework.type);
        assertEquals("服务繁忙", framework.message);

        // Text that is not JSON, and a null response, both come back as invalid JSON instead of
        // throwing.
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD,
                NewHttpUtil.preProcessResponse("<html>502 Bad Gateway</html>").type);
        assertEquals(NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD,
                NewHttpUtil.preProcessResponse(null).type);
    }
}
