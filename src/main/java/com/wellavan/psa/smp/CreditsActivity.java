/*
 * Shows the credits tab, index 4, as HTML text from a string resource in a WebView.
 */
package com.wellavan.psa.smp;

import android.os.Bundle;
import android.webkit.WebView;

public class CreditsActivity extends TabBarActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    
        super.onCreate(savedInstanceState);
        this.setSelectedIndex(4) ;
        super.inflateThis(R.layout.activity_credits);
        WebView wv = (WebView)findViewById(R.id.webview1);
        
        String mime = "text/html";
		String encoding = "utf-8";

		String html = this.getString(R.string._credits);
		// The null base URL and history URL load the resource text directly as UTF-8 HTML.
		wv.loadDataWithBaseURL(null, html, mime, encoding, null);
    }
    
}
