/*
 * Holds the signed-in user's profile and session data for the whole process in one lazily built
 * instance: login flag, id, name, photo and phone, current city and location, an IM token, a
 * session id, an exit flag and display preferences. getInstance creates it on first call under the
 * class lock. setLoggedIn writes the login flag and five profile fields in one call under the
 * instance lock; setCurLoc, setDisplayPhoto and setResultPageSize also lock, while the getters and
 * the other setters take no lock. No method here resets the fields, so they keep whatever was last
 * written.
 */
package com.quararo.state;

import com.quararo.app.constant.LesConst;

public class UserState {
    private static UserState userState;
    /**
     * The start values describe a logged-out user: no login, id 0 and empty name, photo and phone.
     */
    private boolean loggedIn = false;
    private long userId = 0;
    private String userName = "";
    private String userPhoto = "";
    /**
     * Compared to LesConst.NO elsewhere to decide whether the profile has a photo.
     */
    private int hasUserPhoto = 0;
    private String userPhone = "";
    private String curCityId = null;
    private String curLocCode = null;
    private String curLoc = null;
    private String imToken = "";
    private String sessionId = null;
    /**
     * Kept apart from loggedIn; changing one never changes the other.
     */
    private boolean isExit = false;
    /**
     * Display preferences start from LesConst values: photo display on and the common page size.
     */
    private int displayPhoto = LesConst.YES;
    private int resultPageSize = LesConst.COMMON_PAGE_SIZE;

    private UserState() {

    }

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean exit) {
        isExit = exit;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public static synchronized UserState getInstance() {
        if (userState == null) {
            userState = new UserState();
        }
        return userState;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Every field is overwritten from the arguments, so a logout call must pass the values it
     * wants kept; a false flag alone does not clear the id, name, photo or phone.
     */
    public synchronized void setLoggedIn(boolean loggedIn, long userId, String userName, String userPhoto, int hasUserPhoto, String userPhone) {
        this.loggedIn = loggedIn;
        this.userId = userId;
        this.userName = userName;
        this.userPhoto = userPhoto;
        this.hasUserPhoto = hasUserPhoto;
        this.userPhone = userPhone;
    }

    public int getHasUserPhoto() {
        return hasUserPhoto;
    }

    public void setHasUserPhoto(int hasUserPhoto) {
        this.hasUserPhoto = hasUserPhoto;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getCurLoc() {
        return curLoc;
    }

    public synchronized void setCurLoc(String curLoc) {
        this.curLoc = curLoc;
    }

    public String getCurCityId() {
        return curCityId;
    }

    public void setCurCityId(String curCityId) {
        this.curCityId = curCityId;
    }

    public String getCurLocCode() {
        return curLocCode;
    }

    public void setCurLocCode(String curLocCode) {
        this.curLocCode = curLocCode;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public int getDisplayPhoto() {
        return displayPhoto;
    }

    public synchronized void setDisplayPhoto(int displayPhoto) {
        this.displayPhoto = displayPhoto;
    }

    public int getResultPageSize() {
        return resultPageSize;
    }

    public synchronized void setResultPageSize(int resultPageSize) {
        this.resultPageSize = resultPageSize;
    }
}
