package bean;

import java.io.Serializable;

/** A signed-in account as the app's server describes it. */
public class UserInfo implements Serializable {

    public String account;
    public int userType;
    public String deviceCount;
}
