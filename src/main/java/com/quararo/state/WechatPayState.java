package com.quararo.state;

import java.util.Map;

/**
 * Process-wide hand-over from the screen that sends a WeChat pay request to the screen that
 * checks its result: partner, payment id, the flow it came from and the flow's extra data.
 */
public class WechatPayState {
    private static WechatPayState payState;
    private String partnerId = null;
    private String paymentId = null;
    private String source = null;
    private Map<String, String> extData = null;

    private WechatPayState() {

    }

    public static synchronized WechatPayState getInstance() {
        if (payState == null) {
            payState = new WechatPayState();
        }
        return payState;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Map<String, String> getExtData() {
        return extData;
    }

    public void setExtData(Map<String, String> extData) {
        this.extData = extData;
    }
}
