/*
 * Subclasses WebViewClient without overrides, so every callback keeps its default behaviour.
 */
package com.brivotor.a2bis.Utils;

import android.webkit.WebViewClient;

public class trWebViewClient extends WebViewClient
{
}
