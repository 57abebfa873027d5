/*
 * Names the HTTP status code for an unauthorized response as a shared constant.
 */
package com.brivotor.a2bis.Utils;

public class ErrorCodes {
    public static final int UnAuthorized = 401;
}
