/*
 * Drives CWebviewActivity with Robolectric as the game would. open() configures a CWebviewWrapper
 * for GameProxy and starts the activity from the intent the wrapper launched. Each test then
 * invokes the WebViewClient callbacks, the script bridge and the back key directly. It checks what
 * the page loaded or evaluated, whether the activity finished, and the result logged by the
 * UnityPlayer stub, which GameProxy.lastResult URL-decodes.
 */
package com.calranor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CWebviewActivityTest
{
	private CWebviewActivity activity;
	private WebView webView;
	private ShadowWebView page;

	/**
	 * A null html loads the URL; otherwise the HTML loads with that base. Each call replaces the
	 * fields, so a test can reopen to get a fresh activity.
	 */
	private void open(String html)
	{
		GameProxy game = new GameProxy();
		CWebviewWrapper wrapper = new CWebviewWrapper();
		wrapper.Init(game, true, "Unity");
		wrapper.SetMargins(1, 2, 3, 4);
		for (String scheme : Arrays.asList("exit", "back", "ints", "ubijs", "market"))
			wrapper.registerURLScheme(scheme);
		// Queued before any page loads; firstLoadRunsTheScriptLaterLoadsAddTheToolbar shows it
		// runs after the first finished load.
		wrapper.EvaluateJS("start();");
		if (html == null) wrapper.LoadURL("https://example.com/");
		else wrapper.LoadHTML(html, "https://example.com/");
		activity = game.startLaunched();
		webView = GameProxy.webViewOf(activity);
		page = shadowOf(webView);
	}

	/**
	 * True means the client took the link instead of letting the WebView load it.
	 */
	private boolean link(String url) { return page.getWebViewClient().shouldOverrideUrlLoading(webView, url); }

	private void loaded() { page.getWebViewClient().onPageFinished(webView, "https://example.com/"); }

	private String ubijs(char command, String json) throws Exception { return "ubijs://" + command + URLEncoder.encode(json, "utf-8"); }

	@Test public void showsThePageAsGiven()
	{
		open("<p>hi</p>");
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(Color.TRANSPARENT, page.getBackgroundColor());
		FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
		assertEquals("<p>hi</p>", page.getLastLoadDataWithBaseURL().data);
		assertEquals("https://example.com/", page.getLastLoadDataWithBaseURL().baseUrl);
		// https is not registered, so the link is left to the WebView.
		assertFalse(link("https://example.com/next"));

		open(null);
		assertEquals("https://example.com/", page.getLastLoadedUrl());
	}

	@Test public void firstLoadRunsTheScriptLaterLoadsAddTheToolbar()
	{
		open(null);
		loaded();
		assertEquals("start();", page.getLastEvaluatedJavascript());
		loaded();
		assertTrue(page.getLastEvaluatedJavascript().contains("href='exit://'"));
	}

	@Test public void linksAreRouted() throws Exception
	{
		open(null);
		assertTrue(link("ints://example.com/offer"));
		assertEquals("https://example.com/offer", page.getLastLoadedUrl());
		assertEquals(Color.WHITE, page.getBackgroundColor());
		assertFalse(activity.isFinishing());

		assertTrue(link("market://search?q=\"word\""));
		assertTrue(activity.isFinishing());
		// The market link reaches the game unchanged, quotes included, inside the JSON result.
		assertEquals("market://search?q=\"word\"", new JSONObject(GameProxy.lastResult()).getString("urlToOpen"));

		open(null);
		link("back://");
		assertTrue(activity.isFinishing());
	}

	@Test public void scriptBridgeRoutesMessages() throws Exception
	{
		open(null);
		Object bridge = page.getJavascriptInterface("Unity");
		bridge.getClass().getMethod("call", String.class).invoke(bridge, "exit://");
		assertTrue(activity.isFinishing());

		open(null);
		bridge = page.getJavascriptInterface("Unity");
		bridge.getClass().getMethod("call", String.class).invoke(bridge, "exit");
		assertTrue(activity.isFinishing());
	}

	@Test public void crossPromotionDisplaysAndKeepsItsId() throws Exception
	{
		open(null);
		// An 'i' message with content to display makes the page evaluate display(); a following
		// 'd' with displaying true keeps it open.
		link(ubijs('i', "{\"isThereContentToDisplay\":true,\"promotionID\":\"p1\",\"cpedata\":{\"k\":1}}"));
		assertTrue(page.getLastEvaluatedJavascript().contains("display()"));
		link(ubijs('d', "{\"displaying\":true,\"cpedata\":{\"k\":2}}"));
		assertFalse(activity.isFinishing());

		link("exit://");
		// The result keeps promotionID p1 from the 'i' message but takes cpedata from the later
		// 'd' message (k 2).
		assertEquals("{\"isThereContentToDisplay\":true,\"promotionID\":\"p1\",\"cpedata\":{\"k\":2}}", GameProxy.lastResult());
	}

	@Test public void crossPromotionMistakesClose() throws Exception
	{
		open(null);
		link(ubijs('i', "{\"isThereContentToDisplay\":false,\"cpedata\":{}}"));
		// Without content the activity closes at once, and promotionID is the string "null".
		assertEquals("{\"isThereContentToDisplay\":false,\"promotionID\":\"null\",\"cpedata\":{}}", GameProxy.lastResult());

		open(null);
		link(ubijs('d', "{\"displaying\":false,\"cpedata\":{}}"));
		assertTrue(GameProxy.lastResult().contains("\"error\":\"Do not display the promotion\""));

		open(null);
		link(ubijs('i', "{\"isThereContentToDisplay\":true}"));
		// A missing cpedata closes with the JSON parser's own message as the error.
		assertTrue(GameProxy.lastResult().contains("\"error\":\"No value for cpedata\""));

	}

	@Test public void pageErrorClosesWithIt() throws Exception
	{
		open(null);
		// The error description is sent back with a "(webview) " prefix.
		page.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/");
		assertTrue(activity.isFinishing());
		assertTrue(GameProxy.lastResult().contains("\"error\":\"(webview) net::ERR_NAME_NOT_RESOLVED\""));

		open(null);
		page.getWebViewClient().onReceivedError(webView, -12, "bad \"url\" C:\\x", "https://example.com/");
		// Quotes and a backslash must survive both JSON escaping and URL encoding.
		assertEquals("(webview) bad \"url\" C:\\x", new JSONObject(GameProxy.lastResult()).getString("error"));
	}

	@Test public void backGoesBackThenCloses()
	{
		open(null);
		// The plugin reads canGoBack only in onPageFinished, so loaded() must follow each
		// setCanGoBack for the back key to see it.
		page.setCanGoBack(true);
		loaded();
		activity.onBackPressed();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		page.setCanGoBack(false);
		loaded();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test public void closeSendsTheEncodedResultToTheGame() throws Exception
	{
		open(null);
		link("exit://");
		// This is the result when the page reported nothing: no content, promotionID "null" and a
		// null cpedata.
		String json = "{\"isThereContentToDisplay\":false,\"promotionID\":\"null\",\"cpedata\":null}";
		assertEquals("Game.CallFromJS result://" + URLEncoder.encode(json, "utf-8"),
			ShadowLog.getLogsForTag("Unity").get(0).msg);
		assertTrue(activity.isFinishing());
		// Closing also detaches the WebView from the activity.
		assertEquals(null, webView.getParent());
	}
}
