package com.dalvivo.cocoarsdk.entity;

/**
 * The end user's details given to the SDK, and the phone's clock offset from the server. One
 * instance, written from background threads too.
 */
public class UserInfo {
    private static volatile UserInfo instance;

    private volatile String birth;
    private volatile int sex;
    private volatile boolean allowUserInfo;
    private volatile String country;
    private volatile String province;
    private volatile String city;
    private volatile String address;
    /** Phone time minus server time, in ms. */
    private volatile long timeDifference;

    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAllowUserInfo(boolean allowUserInfo) {
        this.allowUserInfo = allowUserInfo;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
    }

    public long getTimeDifference() {
        return timeDifference;
    }
}
