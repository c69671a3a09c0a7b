/*
 * The app-wide user adds a signed-in test to UserInfo, and gives value equality over account,
 * userType and deviceCount.
 */
package bean;

import android.text.TextUtils;


import java.io.Serializable;
import java.util.Objects;

/** The app-wide user; an empty account means nobody is signed in. */
public class User extends UserInfo implements Serializable {

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(account);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        // Only these three fields decide equality, and hashCode hashes the same three, so equal
        // users hash alike.
        return userType == other.userType && Objects.equals(account, other.account)
                && Objects.equals(deviceCount, other.deviceCount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, userType, deviceCount);
    }
}
