package com.calranor.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Plays the game's part: its activity and the proxy that Unity hands to CWebviewWrapper. */
public class GameProxy implements CWebViewPluginInterface
{
	public static class GameActivity extends Activity
	{
		public int finishedRequestCode = -1;
		@Override public void finishActivity(int requestCode) { finishedRequestCode = requestCode; }
	}

	public final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

	@Override public Activity getActivity() { return activity; }
	@Override public String getInterfaceName() { return "Game"; }
	@Override public void call(String message) {}
	@Override public void call(String callbackFunction, String message) {}

	/** Starts the activity that the wrapper launched, from its intent, as Android would. */
	public CWebviewActivity startLaunched()
	{
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CWebviewActivity.class, intent).setup().get();
	}

	public static WebView webViewOf(Activity webviewActivity)
	{
		return (WebView) ((ViewGroup) webviewActivity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** What the game object last received through UnityPlayer.UnitySendMessage, decoded. */
	public static String lastResult() throws Exception
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		String message = logs.get(logs.size() - 1).msg;
		return URLDecoder.decode(message.substring(message.indexOf("result://") + 9), "utf-8");
	}
}
