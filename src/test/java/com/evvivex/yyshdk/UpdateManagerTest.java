/*
 * Runs UpdateManager end to end through MainActivity.U3dNdCheckUpdate against a local JDK
 * HttpServer. /game.apk serves the whole file, /slow.apk sends half and then waits on a latch, and
 * any other path gets the server's 404. Tests click the dialog buttons through ShadowAlertDialog.
 * Because the download runs on a real thread while handler messages are delivered only when a test
 * idles the main looper, the tests poll with short sleeps up to a 10-second deadline.
 */
package com.evvivex.yyshdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * 50000 bytes is many times the 4096-byte read buffer, so progress is reported several times.
	 */
	static final byte[] APK = new byte[50000];

	HttpServer server;
	String base;
	MainActivity activity;
	// the slow download waits for this before sending its second half
	CountDownLatch secondHalf = new CountDownLatch(1);

	@Before
	public void serve() throws IOException {
		for (int i = 0; i < APK.length; i++) {
			// A changing byte pattern lets the content check catch reordered or dropped bytes.
			APK[i] = (byte) (i * 31);
		}
		// Port 0 lets the system choose a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The length header lets the downloader compute percentages.
				exchange.sendResponseHeaders(200, APK.length);
				exchange.getResponseBody().write(APK);
				exchange.close();
			}
		});
		server.createContext("/slow.apk", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, APK.length);
				OutputStream body = exchange.getResponseBody();
				body.write(APK, 0, APK.length / 2);
				body.flush();
				try {
					// Bounded wait, so the server thread cannot hang if a test stops early; stop()
					// also counts the latch down.
					secondHalf.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				body.write(APK, APK.length / 2, APK.length - APK.length / 2);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = MainActivityTest.launchMainActivity().get();
	}

	@After
	public void stop() {
		secondHalf.countDown();
		server.stop(0);
	}

	/** Checks for an update at the URL, accepts the offer and returns the download dialog. */
	AlertDialog acceptUpdate(String url) {
		activity.U3dNdCheckUpdate(url);
		MainActivityTest.idle();
		// After the offer's positive button, the latest dialog is the download dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the main looper until the installer starts or the download dialog closes. */
	Intent waitForInstaller(AlertDialog download) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			MainActivityTest.idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			// Returning null with the dialog closed is how a failed download shows.
			if (started != null || !download.isShowing()) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void theDownloadedApkIsHandedToTheInstaller() throws Exception {
		AlertDialog download = acceptUpdate(base + "/game.apk");
		Intent installer = waitForInstaller(download);

		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertArrayEquals(APK, Files.readAllBytes(Paths.get(installer.getData().getPath())));
		assertFalse(download.isShowing());
		// The last progress message is 50000 * 100 / 50000 = 100.
		assertEquals("100%", ((TextView) download.findViewById(R.id.textPer)).getText().toString());
	}

	@Test
	public void aFailedDownloadStartsNoInstaller() throws Exception {
		// No context serves this path, so the server answers 404 and the download ends in
		// DOWN_ERROR.
		AlertDialog download = acceptUpdate(base + "/missing.apk");
		assertNull(waitForInstaller(download));
		assertFalse(download.isShowing());
	}

	@Test
	public void laterAndCancelStartNoDownloadOrInstaller() throws Exception {
		activity.U3dNdCheckUpdate(base + "/game.apk");
		MainActivityTest.idle();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainActivityTest.idle();
		assertFalse(offer.isShowing());
		// The later button opens no further dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == offer);

		AlertDialog download = acceptUpdate(base + "/slow.apk");
		TextView percent = download.findViewById(R.id.textPer);
		long deadline = System.currentTimeMillis() + 10000;
		// Waits for the first percentage, i.e. for the first half to arrive, so the cancel lands
		// mid-download.
		while (percent.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			MainActivityTest.idle();
		}
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainActivityTest.idle();
		// Releasing the second half lets the blocked read return, so the loop sees the flag; the
		// sleep gives the thread time to finish.
		secondHalf.countDown();
		Thread.sleep(500);
		MainActivityTest.idle();
		assertFalse(download.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
