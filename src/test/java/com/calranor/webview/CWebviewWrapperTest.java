/*
 * Checks that CWebviewWrapper collects its settings and hands them to CWebviewActivity as intent
 * extras when it starts that activity for a result with request code 732. GameProxy supplies the
 * game activity, and Robolectric records the intents it starts, so launched() can take the next
 * one and check its request code and target. Each test calls Init on the wrapper, configures it,
 * triggers a launch with LoadURL or LoadHTML, and reads the extras back. Destroy is checked
 * through GameActivity, which records the request code passed to finishActivity.
 */
package com.calranor.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CWebviewWrapperTest
{
	/**
	 * JUnit builds a new instance for each test, so every test gets its own game activity and
	 * wrapper.
	 */
	private final GameProxy game = new GameProxy();
	private final CWebviewWrapper wrapper = new CWebviewWrapper();

	private Intent launched()
	{
		// Taking the next started intent removes it from Robolectric's record, so each launch is
		// read once.
		ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals(732, started.requestCode);
		assertEquals(CWebviewActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	@Test public void loadURLLaunchesWithEverySetting()
	{
		wrapper.Init(game, true, "Unity");
		wrapper.SetMargins(1, 2, 3, 4);
		wrapper.registerURLScheme("exit");
		wrapper.EvaluateJS("a();");
		wrapper.EvaluateJS("b();");
		wrapper.LoadURL("https://example.com/");

		Intent intent = launched();
		// The game object name is the proxy's getInterfaceName(), "Game".
		assertEquals("Game", intent.getStringExtra("gameObject"));
		assertEquals("https://example.com/", intent.getStringExtra("url"));
		// LoadURL sends no html extra.
		assertEquals(null, intent.getStringExtra("html"));
		assertEquals(true, intent.getBooleanExtra("transparent", false));
		assertEquals("Unity", intent.getStringExtra("jsInterfaceName"));
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(intent.getIntExtra("left", 0),
			intent.getIntExtra("top", 0), intent.getIntExtra("right", 0), intent.getIntExtra("bottom", 0)));
		assertEquals(Arrays.asList("exit"), intent.getStringArrayListExtra("urlSchemes"));
		// The scripts are joined in call order with nothing between them: "a();" + "b();".
		assertEquals("a();b();", intent.getStringExtra("javascript"));
	}

	@Test public void loadHTMLLaunchesWithHtmlAndBase()
	{
		wrapper.Init(game, false, null);
		wrapper.LoadHTML("<p>hi</p>", "https://example.com/");

		Intent intent = launched();
		assertEquals("<p>hi</p>", intent.getStringExtra("html"));
		// The base URL for LoadHTML travels in the same url extra that LoadURL uses.
		assertEquals("https://example.com/", intent.getStringExtra("url"));
	}

	@Test public void marginsInPercentScaleTheDisplay()
	{
		DisplayMetrics display = game.activity.getResources().getDisplayMetrics();
		wrapper.Init(game, false, null);
		// Left and right are fractions of the display width, top and bottom of its height; on a
		// 480-pixel-wide display, 0.1 gives 48 and 0.5 gives 240.
		wrapper.SetMarginsInPercent(0.1f, 0.2f, 0.5f, 1f);
		wrapper.LoadURL("https://example.com/");

		Intent intent = launched();
		// A default of -1 makes a missing extra fail instead of matching zero.
		assertEquals(Math.round(0.1f * display.widthPixels), intent.getIntExtra("left", -1));
		assertEquals(Math.round(0.2f * display.heightPixels), intent.getIntExtra("top", -1));
		assertEquals(Math.round(0.5f * display.widthPixels), intent.getIntExtra("right", -1));
		// A fraction of 1 must give exactly the full height, so no rounding is needed.
		assertEquals(display.heightPixels, intent.getIntExtra("bottom", -1));
	}

	@Test public void unregisteredSchemesAreLeftOut()
	{
		wrapper.Init(game, false, null);
		wrapper.registerURLScheme("exit");
		wrapper.registerURLScheme("ubijs");
		// Unregistering removes the scheme, so only the schemes still registered are sent.
		wrapper.unregisterURLScheme("exit");
		wrapper.LoadURL("https://example.com/");

		assertEquals(Arrays.asList("ubijs"), launched().getStringArrayListExtra("urlSchemes"));
	}

	@Test public void destroyFinishesTheLaunchedActivity()
	{
		wrapper.Init(game, false, null);
		// Destroy is called without any page loaded, yet it still finishes request 732 on the game
		// activity.
		wrapper.Destroy();

		assertEquals(732, game.activity.finishedRequestCode);
	}
}
