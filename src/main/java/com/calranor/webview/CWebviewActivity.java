package com.calranor.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class CWebviewActivity extends Activity
{
	// Callback to interface a android webview with unity
	private class CWebViewPluginInterfaceAuto implements CWebViewPluginInterface
	{
		@Override public Activity getActivity()
		{ return currentActivity; }

		@Override public String getInterfaceName()
		{ return "ActivityPlugin"; }

		public void call(String message) { call("CallFromJS", message); }
		public void call(String callbackFunction, String message)
		{
			Log.i("WebviewActivity", "Call: " + callbackFunction + " " + message);

			// Errors are not only logged: sendErrorToUnity closes the web view and reports the
			// text as the error field of the result, prefixed with "(webview) ".
			if      (callbackFunction.equals("CallOnError"))  { sendErrorToUnity("(webview) " + message); }
			else if (callbackFunction.equals("CallOnLoaded")) {
				// First time we are called for onLoaded is when the first page has been loaded
				// It's a convenient place to execute our javascript hacks...
				if (isFirstLoad) {
					// The flag is cleared before the script runs, so only the first CallOnLoaded
					// runs the intent-supplied JavaScript and every later load takes the else
					// branch.
					isFirstLoad = false;
					if(javascript != null && !javascript.isEmpty()) {
						Log.i("WebviewActivity", "will execute js: " + javascript);
						webview.EvaluateJS(javascript);
					}
				} else {
					webview.EvaluateJS("" +
						"(function(){" +
						"var div = document.createElement('div');" +
						"var spacer = document.createElement('div');" +
						"div.setAttribute('style', 'background-color:white;border:1px solid white; width:100%; min-height:35px; height:auto; position:fixed; top:0; left:0; z-index:99999;');" +
						"div.innerHTML  = \"<a href='back://'><img src='https://cdn.example/0068/btn/back.png' style='width:auto; height:31px; position:relative; left:2px; top:2px;' /></a>\";" +
						"div.innerHTML += \"<a href='exit://'><img src='https://cdn.example/0068/btn/cross.png' style='width:auto; height:31px; position:absolute; right:2px; top:2px;' /></a>\";" +
						"document.body.appendChild(div);" +
						"spacer.setAttribute('style', 'width:100%; min-height:35px; height:35px;');" +
						"document.body.insertBefore(spacer, document.body.firstChild);" +
						"})()");
				}
			}
			else if(callbackFunction.equals("CallFromJS"))
			{ jsCallback(message); }
		}

		public void sendMessageToUnity(String message)
		{
			// The message is dropped when the gameObject extra was missing or empty. The Unity
			// method called is always CallFromJS.
			if (gameobject != null) {
				if(!gameobject.isEmpty()) {
					Log.i("WebviewActivity", "Sending message to: " + gameobject + " " + message);
					UnityPlayer.UnitySendMessage (gameobject, "CallFromJS", message);
				}
			}
		}
		public void sendErrorToUnity(String error) { discardWebview(null, error); }
		public void SetKeyboardVisible(boolean visible) {}

		/**
		 * This flag is per instance, and onCreate creates one instance per activity.
		 */
		private boolean isFirstLoad = true;
	}

	//----------------------------
	// Members
	private String gameobject;
	private String javascript;

	private CWebViewPluginInterfaceAuto webviewPlugin;
	private CWebViewPlugin webview;
	private Activity currentActivity;

	private String cpeData = null;
	private String promotionID = null;
	private boolean isThereContentToDisplay ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		currentActivity = this;

		// Immersive sticky mode with the navigation and status bars hidden keeps the page
		// full-screen, and a swipe shows the bars only briefly.
		this.getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			| View.SYSTEM_UI_FLAG_FULLSCREEN);

		// The extra keys match those put by CWebviewWrapper.launchIntent. Missing margin extras
		// default to 0 and transparent defaults to false.
		Intent intent = getIntent();
		String url=intent.getStringExtra("url");
		String html=intent.getStringExtra("html");
		boolean transparent = intent.getBooleanExtra("transparent", false);
		String inInterfaceName = intent.getStringExtra("jsInterfaceName");
		int left = intent.getIntExtra("left", 0);
		int top = intent.getIntExtra("top", 0);
		int right = intent.getIntExtra("right", 0);
		int bottom = intent.getIntExtra("bottom", 0);
		ArrayList<String> urlSchemes = intent.getStringArrayListExtra("urlSchemes");
		gameobject = intent.getStringExtra("gameObject");
		javascript = intent.getStringExtra("javascript");

		webviewPlugin = new CWebViewPluginInterfaceAuto();
		webview = new CWebViewPlugin();
		webview.Init(webviewPlugin, transparent, inInterfaceName);

		webview.SetMargins(left, top, right, bottom);

		// urlSchemes is iterated without a null check, so the launching intent must carry the
		// urlSchemes list.
		for(String urlScheme : urlSchemes)
		{
			webview.registerURLScheme(urlScheme);
		}

		// if html is given, it is loaded with url as base, otherwise url is loaded directly
		if (html != null && !html.isEmpty())
		{
			webview.LoadHTML(html, url);
		}
		else
		{
			webview.LoadURL(url);
		}
		webview.SetVisibility(true);
	}

	@Override
	public void onBackPressed()
	{
		// When the plugin reports no history, the activity closes and sends its result to Unity.
		if ( webview.canGoBack )
		{
			webview.GoBack();
		}
		else
		{
			discardWebview();
		}
	}

	protected void discardWebview() {
		discardWebview(null, null);
	}

	protected void discardWebview(String url)
	{
		discardWebview (url, null);
	}

	/**
	 * webview and currentActivity are released only once. Later calls skip the destroy but still
	 * send a result and call finish.
	 */
	protected void discardWebview(String url, String error)
	{
		if (webview != null)
		{
			webview.Destroy();
			webview = null;
			currentActivity = null;
		}

		try {
			StringBuilder jsonSB = new StringBuilder();

			// Each string field is quoted and escaped by JSONObject.quote; a null promotionID
			// prints as "null". cpedata is appended unquoted, so it must already be JSON text; a
			// null prints as null. Example:
			// {"isThereContentToDisplay":true,"promotionID":"p1","cpedata":{}}.
			jsonSB.append("{\"isThereContentToDisplay\":").append(isThereContentToDisplay);
			jsonSB.append(",\"promotionID\":").append(JSONObject.quote(String.valueOf(promotionID)));

			if (url != null)
				jsonSB.append(",\"urlToOpen\":").append(JSONObject.quote(url));

			if (error != null)
				jsonSB.append(",\"error\":").append(JSONObject.quote(error));

			jsonSB.append(",\"cpedata\":").append(cpeData).append("}");
			webviewPlugin.sendMessageToUnity("result://" + URLEncoder.encode(jsonSB.toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		finish();
	}

	private void jsCallback(String url)
	{
		// The protocol is the text before the first ':', or the whole message when it has no colon.
		String protocol = url.split(":", 2)[0];
		// file and exit close without a URL. Any protocol not listed here also closes, but passes
		// the whole message as urlToOpen.
		if (protocol.equals("file") || protocol.equals("exit"))
		{
			discardWebview ();
		}
		else if(protocol.equals("back"))
		{
			this.onBackPressed();
		}
		else if(protocol.equals("ints"))
		{
			webview.LoadURL(url.replaceFirst("ints", "https"));
			webview.SetTransparency(false);
		}
		else if(protocol.equals("ubijs"))
		{
			handleJS(url);
		}
		else
		{
			discardWebview (url);
		}
	}

	// called when activity receive a valid ubijs:// link
	private void handleJS( String link )
	{
		try
		{
			JSONObject jsonObj = new JSONObject(URLDecoder.decode(link.substring(9),"utf-8"));
			cpeData = jsonObj.getString("cpedata");

			if (link.charAt(8) == 'i') // js told us to INIT
			{
				isThereContentToDisplay = jsonObj.getBoolean("isThereContentToDisplay");
				if (isThereContentToDisplay)
				{
					promotionID = jsonObj.getString("promotionID");

					// if something to display, ask js to display, it will come back later with a (ubijs://d)
					webview.EvaluateJS("window.location = 'ubijs://d' + encodeURIComponent(display());");
				}
				else
				{
					discardWebview();
				}
			}
			else if (link.charAt(8) == 'd') // js told us to DISPLAY
			{
				// getBoolean throws if displaying is missing. A false value closes the view with
				// an error result.
				if (!jsonObj.getBoolean("displaying")) {
					webviewPlugin.sendErrorToUnity("Do not display the promotion");
				}
			}
			else Log.i("CrossPromo", "Error: unexpected ubijs:// link received: " + link);
		}
		catch(Exception e)
		{
			// Any decode failure or missing key, including a missing cpedata, ends here and closes
			// the web view through sendErrorToUnity.
			webviewPlugin.sendErrorToUnity(e.getMessage());
		}

	}
}
