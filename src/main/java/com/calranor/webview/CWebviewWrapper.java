/*
 * Gathers web view settings and queued JavaScript, then starts CWebviewActivity for a result with
 * request code 732, using the activity from the plugin interface. Init must be called first,
 * because launchIntent and Destroy do nothing without an interface. Settings are copied into
 * intent extras only at launch, so setters called afterwards affect only a later launch.
 */
package com.calranor.webview;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

public class CWebviewWrapper 
{	
	private int WEBVIEW_ACTIVITY_ID = 732;
	private CWebViewPluginInterface pluginInterface;
	
	private boolean transparent = false;
	private String jsInterfaceName = null;
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	private ArrayList<String> followedURLSchemes = new ArrayList<String>();
	private StringBuilder javascript = new StringBuilder();

	public void Init(final CWebViewPluginInterface _interface, boolean _transparent, String _jsInterfaceName)
	{
		this.pluginInterface = _interface;
		this.transparent = _transparent;
		this.jsInterfaceName = _jsInterfaceName;
	}

	public boolean IsInitialized()	{ return false; }

	public void Destroy()
	{
		if(pluginInterface != null)
		{
			// Closes the activity that launchIntent started, matched by the shared request code.
			pluginInterface.getActivity().finishActivity(WEBVIEW_ACTIVITY_ID);
		}
	}
	
	public void LoadURL(final String url)
	{
		launchIntent(url,  null);
	}

	public void LoadHTML(final String html, final String baseURL)
	{
		launchIntent(baseURL,  html);
	}
	
	/**
	 * Scripts accumulate by plain concatenation and are never cleared. They travel in the
	 * javascript extra, so they must be queued before LoadURL or LoadHTML.
	 */
	public void EvaluateJS(final String js) 
	{ 
		javascript.append(js); 
		Log.i("WebviewWrapper", "EvaluateJS, js is now: " + javascript.toString());
	}
	
	public void SetMargins(int inLeft, int inTop, int inRight, int inBottom)
	{
		left = inLeft;
		top = inTop;
		right = inRight;
		bottom = inBottom;
	}

	public void SetMarginsInPercent(float left, float top, float right, float bottom)
	{
		// todo: check that width & height are correct here (or are we upside-down in landscape?)
		DisplayMetrics displayMetrics = new DisplayMetrics();
		pluginInterface.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The arguments are fractions of the display size: left 0.1 on a 1080-pixel-wide display
		// gives 108 pixels.
		SetMargins
		(
			Math.round(left * displayMetrics.widthPixels),
			Math.round(top * displayMetrics.heightPixels),
			Math.round(right * displayMetrics.widthPixels),
			Math.round(bottom * displayMetrics.heightPixels)
		);

	}
	public void SetVisibility(final boolean visible) {}

	public void SetTransparency(boolean isTransparent)
	{
		this.transparent = isTransparent;
	}

	public void GoBack() {}
	public void GoForward() {}
	
	public void registerURLScheme (String urlScheme)
	{
		// Duplicates are kept, and unregisterURLScheme removes only one occurrence per call.
		followedURLSchemes.add(urlScheme);
	}

	public void unregisterURLScheme (String urlScheme)
	{
		followedURLSchemes.remove(urlScheme);
	}
	
	private void launchIntent(final String url, final String html)
	{
		if(pluginInterface != null)
		{
			Intent intent = new Intent (pluginInterface.getActivity(), CWebviewActivity.class);
			// The interface name becomes the Unity game object that CWebviewActivity sends its
			// messages to.
			intent.putExtra("gameObject", pluginInterface.getInterfaceName());
			intent.putExtra("url", url);
			intent.putExtra("html", html);
			intent.putExtra("transparent", transparent);
			intent.putExtra("jsInterfaceName", jsInterfaceName);
			intent.putExtra("left", left);
			intent.putExtra("top", top);
			intent.putExtra("right", right);
			intent.putExtra("bottom", bottom);
			intent.putExtra("javascript", javascript.toString());
			intent.putStringArrayListExtra("urlSchemes", followedURLSchemes);
			pluginInterface.getActivity().startActivityForResult(intent, WEBVIEW_ACTIVITY_ID);
		}
	}
}
