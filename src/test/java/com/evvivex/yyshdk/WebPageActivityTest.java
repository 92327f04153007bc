/*
 * Checks that openUrl starts WebPageActivity, which loads the address in its WebView from its
 * static field rather than from the intent, and that the close button finishes the page.
 */
package com.evvivex.yyshdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.example.urltest.R;
import com.example.urltest.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
	@Test
	public void openUrlShowsThePageAndCloseEndsIt() {
		MainActivity main = MainActivityTest.launchMainActivity().get();
		main.openUrl("http://127.0.0.1/notice.html");
		Intent intent = shadowOf(main).getNextStartedActivity();

		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.word_web_view);
		assertEquals("http://127.0.0.1/notice.html", shadowOf(webView).getLastLoadedUrl());

		page.findViewById(R.id.button_web).performClick();
		assertTrue(page.isFinishing());
	}
}
