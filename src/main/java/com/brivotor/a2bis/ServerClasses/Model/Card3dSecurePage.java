package com.brivotor.a2bis.ServerClasses.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

///Bank's 3-D Secure page the payment answer carries, parsed from Json string
public class Card3dSecurePage
{
    /**
     * HTML form that posts itself to the bank, loaded as it is into the payment WebView.
     */
    @Expose
    @SerializedName("PostBackForm")
    private String postBackForm;

    public String getPostBackForm() {
        return postBackForm;
    }
}
