package com.mz.common.listener;

import com.mz.common.utils.AdIdProvider.ResultData;

/**
 * 결과를 전달하기 위한
 * 리스너
 *
 */
public interface ResultListener {

	/**
	 * 결과를 수신했을때.
	 * @param result 결과 데이터
	 */
	void onResultReceived(ResultData result);
}
