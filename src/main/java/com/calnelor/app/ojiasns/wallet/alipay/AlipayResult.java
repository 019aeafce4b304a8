/*
 * Copies the two entries of the raw result map into fields once, in the constructor. A null map
 * leaves both fields null, and so does a key the map lacks.
 */
package com.calnelor.app.ojiasns.wallet.alipay;

import java.util.Map;

/**
 * The answer of PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled...) and result.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
