package com.mz.common.listener;

/**
 * Callback that delivers two strings at once. The value comes first and the key second, so keep
 * that order when calling it.
 */
public interface PairListener {

	/**
	 * 두 문자열 값을 전달받는 콜백.
	 * @param data 데이터
	 * @param key 키
	 */
	void onPairReceived(String data, String key);

}
