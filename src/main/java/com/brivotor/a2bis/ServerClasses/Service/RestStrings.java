/*
 * Builds the user endpoint paths for the @Url argument of RestInterface methods. Each one appends
 * a fixed suffix to the current tenant's ClientApiPath, which is read on every call.
 */
package com.brivotor.a2bis.ServerClasses.Service;

import com.brivotor.a2bis.MainActivity;

public class RestStrings {
    static public String getUserLoginString() {
        // The ApiClient authenticator builds the same path inline for its token refresh.
        return MainActivity.tenant.ClientApiPath + "/user/login";
    }

    static public String getUserInfoString() {
        return MainActivity.tenant.ClientApiPath + "/user/info";
    }

    static public String getUserPassString() {
        return MainActivity.tenant.ClientApiPath + "/user/password";
    }

    static public String getUserSignupSaveString() {
        return MainActivity.tenant.ClientApiPath + "/user/signup/save";
    }
}
