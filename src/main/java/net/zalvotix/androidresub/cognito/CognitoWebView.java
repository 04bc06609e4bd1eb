/*
 * A WebView subclass that adds no behaviour; both constructors pass the context, attributes and
 * optional default style straight to WebView, so it can be inflated from layout XML.
 */
package net.zalvotix.androidresub.cognito;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CognitoWebView extends WebView {

    public CognitoWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CognitoWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
