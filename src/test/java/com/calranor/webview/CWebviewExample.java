package com.calranor.webview;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: the game opens a page through CWebviewWrapper, Android starts CWebviewActivity,
 * the page loads and sends a link, and the log shows what the game receives. Run with
 * mvn -q test -Dtest=CWebviewExample -Durl=https://example.com/ -Dlink=exit://
 */
@RunWith(RobolectricTestRunner.class)
public class CWebviewExample
{
	@Test public void run()
	{
		ShadowLog.stream = System.out;
		GameProxy game = new GameProxy();
		CWebviewWrapper wrapper = new CWebviewWrapper();
		wrapper.Init(game, false, "Unity");
		wrapper.SetMargins(0, 40, 0, 0);
		for (String scheme : new String[] { "exit", "back", "ints", "ubijs", "https" })
			wrapper.registerURLScheme(scheme);
		wrapper.EvaluateJS("document.body.style.margin = 0;");
		wrapper.LoadURL(System.getProperty("url", "https://example.com/"));

		CWebviewActivity activity = game.startLaunched();
		WebView webView = GameProxy.webViewOf(activity);
		WebViewClient page = shadowOf(webView).getWebViewClient();
		page.onPageFinished(webView, webView.getUrl());
		String link = System.getProperty("link", "exit://");
		if (!page.shouldOverrideUrlLoading(webView, link))
			webView.loadUrl(link);
	}
}
