/*
 * Shows a JavaScript-enabled WebView over the host activity's whole content area and reports page
 * events to a CWebViewPluginInterface. Init must run first, because every other method works on
 * the WebView it creates. The WebViewClient set in Init reports each finished load through
 * call("CallOnLoaded", url) and each load error through call("CallOnError", description). A link
 * whose scheme is in followedURLSchemes goes to call("CallFromJS", url) instead of loading, and
 * registerURLScheme fills that list.
 */
package com.calranor.webview;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The android.webkit.WebView that CWebviewActivity drives. Page events and links with a registered
 * scheme go to the interface's call().
 */
public class CWebViewPlugin
{
	/**
	 * Refreshed only when a page finishes loading, so it reflects the history after the last
	 * completed load.
	 */
	public boolean canGoBack = false;

	private CWebViewPluginInterface pluginInterface;
	private WebView webView;
	private ArrayList<String> followedURLSchemes = new ArrayList<String>();

	public void Init(final CWebViewPluginInterface _interface, boolean transparent, String jsInterfaceName)
	{
		pluginInterface = _interface;
		final Activity activity = pluginInterface.getActivity();
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Stays hidden until SetVisibility(true).
		webView.setVisibility(View.INVISIBLE);
		// Must come after the WebView is created, since SetTransparency paints it.
		SetTransparency(transparent);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override public void onPageFinished(WebView view, String url)
			{
				canGoBack = view.canGoBack();
				pluginInterface.call("CallOnLoaded", url);
			}

			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{ pluginInterface.call("CallOnError", description); }

			@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A URL without a scheme gives a null scheme, which matches nothing unless null
				// was registered. Returning false lets the WebView load the URL itself.
				if (!followedURLSchemes.contains(Uri.parse(url).getScheme()))
					return false;
				// The whole URL is passed on, so the host can read the path and query after the
				// scheme.
				pluginInterface.call("CallFromJS", url);
				return true;
			}
		});
		// With a null name, the page gets no script bridge at all.
		if (jsInterfaceName != null)
		{
			// The page calls from its own thread; the messages drive the WebView on the UI thread.
			webView.addJavascriptInterface(new Object()
			{
				@JavascriptInterface public void call(final String message)
				{
					// The message reaches the one-argument call() unchanged.
					activity.runOnUiThread(new Runnable() { public void run() { pluginInterface.call(message); } });
				}
			}, jsInterfaceName);
		}
		// These FrameLayout params are what SetMargins later casts back and edits.
		activity.addContentView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void Destroy()
	{
		((ViewGroup) webView.getParent()).removeView(webView);
		// The view is detached from its parent before it is destroyed; Destroy expects it to still
		// be attached.
		webView.destroy();
	}

	public void LoadURL(String url) { webView.loadUrl(url); }

	public void LoadHTML(String html, String baseURL)
	{
		webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
	}

	public void EvaluateJS(String js) { webView.evaluateJavascript(js, null); }

	public void SetMargins(int left, int top, int right, int bottom)
	{
		// The cast holds only because Init attached the view with FrameLayout.LayoutParams.
		// Calling setLayoutParams again makes the new margins take effect.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		webView.setLayoutParams(params);
	}

	public void SetVisibility(boolean visible) { webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE); }

	public void SetTransparency(boolean transparent) { webView.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE); }

	public void GoBack() { webView.goBack(); }

	public void registerURLScheme(String urlScheme) { followedURLSchemes.add(urlScheme); }
}
