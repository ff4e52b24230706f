package com.mz.common.listener;

import android.view.View;

/**
 * 광고 이벤트 리스너
 */
public interface AdEventListener {
	/**
	 * 광고 클릭 이벤트 콜백
	 * @param button 클릭된 뷰
	 */
    void onAdClick(View button);
    
    /**
     * 광고 수신에 실패했을 때 호출되는 메서드
     * @param ad 광고 뷰
     * @param errorCode 에러 코드 
     */
    void onFailedToReceive(View ad, int errorCode);
    
    /**
     * 광고가 닫혔을 때 호출되는 메서드
     * @param ad 광고 뷰
     */
    void onInterClose(View ad);

    /**
     * 광고가 유료 광고인지 아닌지를 전달하는 콜백
     * @param ad 광고 뷰
     * @param chargeable 유료 광고 여부
     */
    void onChargeableBannerType(View ad, boolean chargeable);
}
