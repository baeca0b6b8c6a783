/* Stand-in for the UnionPay FIDO SDK's UI settings: it keeps the gesture pad parameters (see FidoSDK; no pad is shown). */
package cn.com.union.fido.ui;

import cn.com.union.fido.ui.pattern.PatternParameters;

public class FIDOUISDK {
    private static PatternParameters parameters;

    public static void setParameters(PatternParameters patternParameters) {
        parameters = patternParameters;
    }
}
