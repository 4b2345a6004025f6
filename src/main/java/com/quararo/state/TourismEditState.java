/*
 * Keeps one shared draft of a tourism entry while it is being edited: text fields, region ids, a
 * type and group id, an article link, two photo lists, an upload counter and an add flag. Screens
 * get the instance from getInstance, which builds it on first call under the class lock, then read
 * and write it through plain accessors. Photos live in a head list and a tail list; getTotalPhotos
 * joins them head first into a new list and getPhotoCount adds their sizes. clear restores the
 * start values so the next edit begins empty.
 */
package com.quararo.state;

import com.quararo.app.constant.LesConst;

import java.util.ArrayList;
import java.util.List;

public class TourismEditState {
    /**
     * Public, changeable static limits shared by all code; nothing in this class checks photo or
     * video counts against them.
     */
    public static int MAX_PHOTO_COUNT = 9;
    public static int MAX_VIDEO_COUNT = 3;
    private static TourismEditState proState;
    private String proId = null;
    private String groupId = null;
    /**
     * "0" is the start type id and the value clear returns to.
     */
    private String typeId = "0";
    private String title = "";
    private String detail = "";
    private String prices = "";
    private String provinceId = null;
    private String cityId = null;
    private String countyId = null;
    private String neighbor = "";
    private String address = "";
    private String articleLink = "";
    /**
     * Both lists start as empty ArrayLists; the getters hand out the lists themselves, so a caller
     * that changes a returned list changes this state directly.
     */
    private List<String> headPhotos=new ArrayList<>();
    private List<String> tailPhotos=new ArrayList<>();
    /**
     * clear leaves this counter alone, so its value survives from one edit to the next.
     */
    private int uploadingCount = 0;
    /**
     * Holds a LesConst YES/NO value and starts at NO.
     */
    private int addPro = LesConst.NO;

    private TourismEditState() {

    }

    public static synchronized TourismEditState getInstance() {
        if (proState == null) {
            proState = new TourismEditState();
        }
        return proState;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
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

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getNeighbor() {
        return neighbor;
    }

    public void setNeighbor(String neighbor) {
        this.neighbor = neighbor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public List<String> getHeadPhotos() {
        return headPhotos;
    }

    /**
     * Replaces the list reference; passing null would make getTotalPhotos, getPhotoCount and clear
     * throw NullPointerException.
     */
    public void setHeadPhotos(List<String> headPhotos) {
        this.headPhotos = headPhotos;
    }

    public List<String> getTailPhotos() {
        return tailPhotos;
    }

    public void setTailPhotos(List<String> tailPhotos) {
        this.tailPhotos = tailPhotos;
    }

    /**
     * Returns a fresh list each call, so changing it does not touch the head or tail lists.
     */
    public List<String> getTotalPhotos(){
        List<String> totalPhotos=new ArrayList<>();
        totalPhotos.addAll(headPhotos);
        totalPhotos.addAll(tailPhotos);
        return totalPhotos;
    }
    /**
     * Equals getTotalPhotos().size() without building the joined list; e.g. 2 head and 3 tail
     * photos give 5.
     */
    public int getPhotoCount(){
        return tailPhotos.size()+headPhotos.size();
    }
    public void clear() {
        proId = null;
        title = "";
        detail = "";
        prices = "";
        provinceId = null;
        cityId = null;
        countyId = null;
        neighbor = "";
        address = "";
        articleLink = "";
        groupId = null;
        typeId = "0";
        addPro = LesConst.NO;
        // Empties the current list objects in place, so a list earlier passed to a setter or taken
        // from a getter becomes empty as well.
        headPhotos.clear();
        tailPhotos.clear();
    }

    public int getAddPro() {
        return addPro;
    }

    public void setAddPro(int addPro) {
        this.addPro = addPro;
    }

    public int getUploadingCount() {
        return uploadingCount;
    }

    public void setUploadingCount(int uploadingCount) {
        this.uploadingCount = uploadingCount;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }
}
