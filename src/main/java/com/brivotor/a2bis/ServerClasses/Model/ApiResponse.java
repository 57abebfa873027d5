/*
 * Gson fills these public fields by their serialized names. The payload's type comes from the type
 * argument T, and the error carries a numeric code with a message.
 */
package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Envelope of every server answer: Success, the Payload and, when it fails, the Error
public class ApiResponse<T>
{
    @Expose
    @SerializedName("Success")
    public boolean success;

    @Expose
    @SerializedName("Payload")
    public T payload;

    @Expose
    @SerializedName("Error")
    public ApiError error;

    /**
     * Static nested, so it can be created without an enclosing ApiResponse instance. Its fields
     * are read only through the two getters.
     */
    public static class ApiError
    {
        @Expose
        @SerializedName("ErrorCode")
        private int errorCode;

        @Expose
        @SerializedName("ErrorMessage")
        private String errorMessage;

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
