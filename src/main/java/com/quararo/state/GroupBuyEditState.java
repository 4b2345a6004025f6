/*
 * Holds one process-wide group-buy draft: a product id, a unit price kept as text, a
 * minimum-groups value and a list of delivery items. getInstance builds the single instance on
 * first call under the class lock, but the other methods take no lock. Totals are not stored; they
 * are computed on each call by walking the delivery list. clear puts every field back to its start
 * value and drops the list to null, so the next add or set creates a new list.
 */
package com.quararo.state;

import com.quararo.assistant.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyEditState {
    private static GroupBuyEditState groupBuyState;
    private String proId = null;
    private String price = "0.00";
    /**
     * Stays null until the first addAddress or setAddress, so getAddresses can return null and
     * callers must check for it.
     */
    private List<DeliveryItem> addresses = null;
    private String minGroups=null;

    private GroupBuyEditState() {

    }

    public static synchronized GroupBuyEditState getInstance() {
        if (groupBuyState == null) {
            groupBuyState = new GroupBuyEditState();
        }
        return groupBuyState;
    }


    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    public List<DeliveryItem> getAddresses() {
        return addresses;
    }

    public void removeAddress(DeliveryItem item) {
        if (addresses == null) {
            return;
        }
        addresses.remove(item);
    }

    public void addAddress(DeliveryItem item) {
        if (addresses == null) {
            addresses=new ArrayList<>();
        }
        addresses.add(item);
    }

    public DeliveryItem getAddress(int index) {
        // Returns null only for a null or empty list; on a non-empty list an out-of-range index
        // still throws from List.get.
        return (addresses != null&&addresses.size()>0) ? addresses.get(index) : null;
    }

    /**
     * Despite the name, this inserts at index and shifts later items right instead of replacing
     * one; index must be from 0 to the current size.
     */
    public void setAddress(int index,DeliveryItem item) {
        if (addresses == null) {
            addresses=new ArrayList<>();
        }
        addresses.add(index,item);
    }

    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }

    public void clear() {
        proId = null;
        addresses = null;
        minGroups=null;
        price = "0.00";
    }

    public String getMinGroups() {
        return minGroups;
    }

    public void setMinGroups(String minGroups) {
        this.minGroups = minGroups;
    }

    public int getGroupBuyNums(){
        int nums = 0;
        if (addresses != null && addresses.size()>0){
            for(DeliveryItem item:addresses){
                nums += item.getGroupBuyNum();
            }
        }
        return nums;
    }

    public double getGroupBuyTotalAmount(){
        double amount = 0;
        if (addresses != null && addresses.size()>0){
            for(DeliveryItem item:addresses){
                amount += item.getGroupBuyNum()*(Utils.toDoubleValue(price));
            }
        }
        return amount;
    }
}
