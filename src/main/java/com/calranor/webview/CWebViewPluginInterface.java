package com.calranor.webview;

import android.app.Activity;

/**
 * The host of a webview: Unity hands its proxy to CWebviewWrapper, CWebviewActivity its own to
 * CWebViewPlugin, which calls it with page events and script messages.
 */
public interface CWebViewPluginInterface
{
	public Activity getActivity();
	public String getInterfaceName();
	public void call(String message);
	public void call(String callbackFunction, String message);
}
