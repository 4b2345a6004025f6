/*
 * Holds one checkout delivery choice as plain mutable fields. Each String field starts null until
 * its setter is called, and the accessors neither check nor convert what they are given, so a
 * caller must set every field it later reads.
 */
package com.quararo.state;

/**
 * One delivery entry of the product checkout: where and how an order goes, and how it is paid.
 */
public class DeliveryItem {
    private String address = null;
    /**
     * Province, city and county are separate ids, each set on its own; nothing here keeps them
     * consistent with one another or with the address text.
     */
    private String provinceId = null;
    private String cityId = null;
    private String consignee = null;
    private String countyId = null;
    /**
     * Held as a plain String with no check against any set of options.
     */
    private String deliverTimeOption = null;
    private String deliverWay = null;
    /**
     * Id of a saved delivery address, kept next to the typed address fields; this class does not
     * choose between the two.
     */
    private String deliveryAddressId = null;
    private String note = null;
    private String otherDeliverTime = null;
    /**
     * The payment method is a plain String that is stored as given.
     */
    private String payWay = null;
    private String phone = null;
    private int groupBuyNum = 0;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getDeliverTimeOption() {
        return deliverTimeOption;
    }

    public void setDeliverTimeOption(String deliverTimeOption) {
        this.deliverTimeOption = deliverTimeOption;
    }

    public String getDeliverWay() {
        return deliverWay;
    }

    public void setDeliverWay(String deliverWay) {
        this.deliverWay = deliverWay;
    }

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public void setDeliveryAddressId(String deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOtherDeliverTime(String otherDeliverTime) {
        this.otherDeliverTime = otherDeliverTime;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGroupBuyNum() {
        return groupBuyNum;
    }
}
