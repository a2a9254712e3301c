/*
 * Shows an info page in a WebView with JavaScript on and the cache cleared, so the page is fetched
 * again each time. Phone links open the dialer, http and https links load in the same view, and
 * other schemes get the default WebViewClient handling.
 */
package com.sydavio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoActivity extends BaseActivity {
	
	private WebView wvInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoscreen);
		initData();
		initView();
		initEvent();
	}
	
	@Override
	public void initView() {
		setTitle(R.string.main_news);
		showButton(-1, false);
	}

	@Override
	public void initData() {
		wvInfo = (WebView)findViewById(R.id.wvInfo);
		wvInfo.getSettings().setJavaScriptEnabled(true);
		wvInfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wvInfo.clearCache(true);
		WebViewClient wvc = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:"))// Phone links open the dialer
				{
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				}else if (url.startsWith("http:") || url.startsWith("https:") ){
				view.loadUrl(url);  
				}else { 
				 return super.shouldOverrideUrlLoading(view, url);
				}  
				// Returning true tells the WebView the link was handled here, so it does not load
				// it again itself.
				return true;
			}
				
		};
		wvInfo.setWebViewClient(wvc);
		
		wvInfo.loadUrl("http://www.chatsite.example/a/");
		
	}
}
