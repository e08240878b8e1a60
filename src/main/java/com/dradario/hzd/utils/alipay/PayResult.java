/*
 * Splits the raw string on semicolons and keeps resultStatus and result. Other keys such as memo,
 * and malformed pieces, are skipped; empty input leaves both null.
 */
package com.dradario.hzd.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回结果解析：resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			int start = resultParam.indexOf("={");
			if (start < 0 || !resultParam.endsWith("}")) {
				continue;
			}
			String key = resultParam.substring(0, start);
			// For resultStatus={abc}, start is 12, the key is resultStatus and the value is abc.
			String value = resultParam.substring(start + 2, resultParam.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
