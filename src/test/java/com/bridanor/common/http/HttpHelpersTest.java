/*
 * Tests two HTTP wrappers, ApacheHttpClient and BasicHttpClient, against ShopServer. On success
 * each returns the response body. On a non-200 status or a failure it returns a fixed message
 * string instead of throwing. The file also checks that HttpParam.getParas builds an encrypted
 * form from a model's getters, and that HttpSender.sendRecord reports success only for an errNo of
 * 0 from a small JDK HttpServer.
 */
package com.bridanor.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridanor.app.Constant;
import com.bridanor.common.safe.GCryptUtil;
import com.bridanor.stub.server.ShopServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {

	private ShopServer server;

	@Before
	public void setUp() {
		server = ShopServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * sdata is itself a JSON string and must contain a sessionid. The server must have decoded the
	 * uuid and the Chinese deviceinfo intact.
	 */
	private void assertAccessReply(String body, String uuid) throws Exception {
		JSONObject reply = new JSONObject(body);
		assertEquals("1", reply.getString("code"));
		assertTrue(new JSONObject(reply.getString("sdata")).has("sessionid"));
		Map<String, String> sent = server.lastParams("/m/access.do");
		assertEquals(uuid, sent.get("uuid"));
		assertEquals("测试机", sent.get("deviceinfo"));
	}

	@Test
	public void apacheClientFetchesAndPostsFormsReturningTheBody() throws Exception {
		ApacheHttpClient client = new ApacheHttpClient();
		String version = client.httpGet(Constant.ECSERVER + "/service/Service!appVersion.do");
		assertTrue(version, new JSONObject(version).getString("sdata").contains("downinfo"));

		String body = client.httpPost(Constant.ECSERVER + "/m/access.do", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("uuid", "dev-a"), new BasicNameValuePair("deviceinfo", "测试机")));
		assertAccessReply(body, "dev-a");

		// A 404 comes back as a message that includes the status code, for GET and POST alike.
		assertEquals("连接失败，返回码：404", client.httpGet(Constant.ECSERVER + "/no/such.do"));
		assertEquals("连接失败，返回码：404", client.httpPost(Constant.ECSERVER + "/no/such.do",
				Arrays.<NameValuePair>asList()));
		// With the server stopped, the connection fails and the returned message starts with the
		// leading-space error prefix.
		server.stop();
		assertTrue(client.httpGet(Constant.ECSERVER + "/m/access.do").startsWith(" 发生错误，原因为："));
	}

	@Test
	public void basicClientFetchesAndPostsReturningTheBody() throws Exception {
		BasicHttpClient client = new BasicHttpClient();
		String version = client.httpGet(Constant.ECSERVER + "/service/Service!appVersion.do");
		assertTrue(version, new JSONObject(version).getString("sdata").contains("downinfo"));

		// This client takes a ready-made url-encoded body. The percent escapes are the UTF-8 bytes
		// of 测试机, which the reply check expects the server to decode.
		String body = client.httpPost(Constant.ECSERVER + "/m/access.do",
				"uuid=dev-b&deviceinfo=%E6%B5%8B%E8%AF%95%E6%9C%BA");
		assertAccessReply(body, "dev-b");

		assertEquals("连接失败，返回码：404", client.httpGet(Constant.ECSERVER + "/no/such.do"));
		assertEquals("连接失败，返回码：404", client.httpPost(Constant.ECSERVER + "/no/such.do", "a=1"));
		// A url with no scheme gives the generic unknown-error message.
		assertEquals("连接失败，未知错误", client.httpGet("no-scheme"));
	}

	/**
	 * Only the no-argument getters, getUuid and getDeviceinfo, should become form fields. The
	 * overload with a parameter and the non-getter forget are there to be skipped.
	 */
	public static class AccessForm {
		public String getUuid() {
			return "dev-c";
		}

		public String getDeviceinfo() {
			return "测试机";
		}

		public String getDeviceinfo(String prefix) {
			return prefix + "测试机";
		}

		public String forget() {
			return "x";
		}
	}

	@Test
	public void modelParasSendOnlyItsGettersEncrypted() throws Exception {
		HttpParam<AccessForm> param = new HttpParam<AccessForm>();
		// The reply to a getParas form comes back encrypted, so it is decrypted before the same
		// access checks.
		String body = new ApacheHttpClient().httpPost(Constant.ECSERVER + "/m/access.do",
				param.getParas(new AccessForm(), AccessForm.class));
		assertAccessReply(GCryptUtil.decrypt(body), "dev-c");
		assertFalse(server.lastParams("/m/access.do").containsKey("get"));
	}

	@Test
	public void sendRecordIsTrueOnlyWhenTheCollectorAnswersErrNoZero() throws Exception {
		// the crash collector answers with the errNo the record carries
		HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Reads the whole request body. It echoes the body only when the Content-Type is
		// application/octet-stream and sends an empty body otherwise, so the reply's errNo is
		// whatever the record carried.
		collector.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] reply = "application/octet-stream".equals(type) ? body.toByteArray() : new byte[0];
			// A length of 0 tells the JDK server to use chunked encoding. With nothing written,
			// the body is simply empty.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		collector.start();
		try {
			// The collector was bound to port 0, so the port the system picked is read back here.
			String url = "http://127.0.0.1:" + collector.getAddress().getPort() + "/record";
			// errNo 0 gives true and errNo 3 gives false. A non-JSON reply such as "busy" also
			// gives false rather than an exception.
			assertTrue(HttpSender.sendRecord(url, "{\"errNo\":0}".getBytes(StandardCharsets.UTF_8)));
			assertFalse(HttpSender.sendRecord(url, "{\"errNo\":3}".getBytes(StandardCharsets.UTF_8)));
			assertFalse(HttpSender.sendRecord(url, "busy".getBytes(StandardCharsets.UTF_8)));
		} finally {
			collector.stop(0);
			// Releases HttpSender's client after the collector stops, so it carries no state into
			// other tests.
			HttpSender.releaseHttpClient();
		}
	}
}
