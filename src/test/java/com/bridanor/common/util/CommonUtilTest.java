/*
 * Checks shared helpers: the saved-account password check and its codes, number and date
 * formatting, cached date formats used from several threads, stream reading that gives null when
 * the stream fails partway, and cookie lookup by page URL through the platform CookieManager.
 */
package com.bridanor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.webkit.CookieManager;

import com.bridanor.common.custom.GCookie;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void passwordCheckKnowsOnlyTheSavedAccount() {
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		prefs.setLoginName("test");
		prefs.setPassword("123456");
		// The expected codes are -1 for a name other than the saved one, -2 for the saved name
		// with a wrong password and 0 for a match.
		assertEquals(-1, prefs.isPwdValid("sampleuser", "YOUR_PASSWORD"));
		assertEquals(-2, prefs.isPwdValid("test", "654321"));
		assertEquals(0, prefs.isPwdValid("test", "123456"));
	}

	@Test
	public void formatKeepsLargeNumbersAndGivesTheDateOnly() throws Exception {
		// An eight-digit value must lose only its fraction: 12345678.9 gives 12345678.
		assertEquals(12345678, Format.double2int(12345678.9));
		// GregorianCalendar months count from zero, so the argument 2 shows as month 03; the hour
		// and minute must not appear in the result.
		long time = new GregorianCalendar(2024, 2, 5, 13, 45).getTimeInMillis();
		assertEquals("2024-03-05", Format.format2Date(time));
	}

	@Test
	public void cachedDateFormatsGiveEachThreadItsOwnDate() throws Exception {
		// Four threads each format their own instant 5000 times through the cached format,
		// comparing with a freshly built SimpleDateFormat; a single shared SimpleDateFormat is not
		// thread-safe and would mix results.
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			final Date date = new GregorianCalendar(2020 + t, t, 10 + t, t, 0).getTime();
			final String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			threads[t] = new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < 5000; i++) {
						if (!expected.equals(Format.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)))
							wrong.incrementAndGet();
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		assertEquals(0, wrong.get());
	}

	/**
	 * SequenceInputStream returns the text's bytes, then the second stream throws on its first
	 * read, like a connection dropped mid-response.
	 */
	private static InputStream failingAfter(String text) {
		return new SequenceInputStream(new ByteArrayInputStream(text.getBytes()), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
	}

	@Test
	public void streamsThatFailPartwayGiveNull() {
		assertNull(StreamUtil.stream2ByteArray(failingAfter("{\"errNo\":")));
		assertNull(StreamUtil.stream2String(failingAfter("{\"errNo\":")));
		assertEquals("{\"errNo\":0}", StreamUtil.stream2String(new ByteArrayInputStream("{\"errNo\":0}".getBytes())));
	}

	@Test
	public void cookiesAreReadForThePagesUrl() {
		// Two hosts get different values, so the expected result shows the lookup uses the page
		// URL's host rather than any stored cookie.
		CookieManager.getInstance().setCookie("http://127.0.0.1:8080/mobile/", "JSESSIONID=s1");
		CookieManager.getInstance().setCookie("http://localhost:8080/mobile/", "JSESSIONID=other");
		assertEquals("JSESSIONID=s1", GCookie.getCookies(app, "http://127.0.0.1:8080/mobile/index.html"));
	}
}
