/*
 * Wraps one user uid in an immutable value object set once by the constructor.
 */
package com.garmevo.base.http.api;

public final class UserInfoApi {

    public static class UserInfo {

        private final String userUid;

        public UserInfo(String userUid) {
            this.userUid = userUid;
        }

        public String getUserUid() {
            return userUid;
        }
    }
}
