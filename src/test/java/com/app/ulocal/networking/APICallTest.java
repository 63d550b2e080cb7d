/*
 * Checks that APICall.jsonFromUrlPostRequest returns the body of a 401 reply and does not lose it.
 * It also checks that the call sends a POST with the x-api-key header and the JSON body to the
 * change-password path. A local HttpServer answers every path with that error and records what it
 * received.
 */
package com.app.ulocal.networking;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APICallTest {

	@Test
	public void errorBodyOf4xxReplyIsReturned() throws Exception {
		final String errorBody = "{\"type\":\"ERROR\",\"message\":\"Invalid session.\"}";
		final List<String> received = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The handler records the request before it replies, so both entries exist once the
			// client has the answer.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("x-api-key"));
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = errorBody.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(401, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// SERVER_BASE_API_URL is a static field shared by all tests. It is pointed at the local
		// server and restored in finally, even when an assertion fails.
		String baseUrl = AbstractApiModel.SERVER_BASE_API_URL;
		try {
			AbstractApiModel.SERVER_BASE_API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
			AbstractApiModel apiModel = new AbstractApiModel();
			apiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + apiModel.CHANGE_PASSWORD_URL);
			List<HeaderData> header = new ArrayList<HeaderData>();
			HeaderData headerData = new HeaderData();
			headerData.setHeaderKey("x-api-key");
			headerData.setHeaderValue("key");
			header.add(headerData);
			apiModel.setHeader(header);
			apiModel.setPostJsonString("{\"newPassword\":\"abcdef\"}");

			assertEquals(errorBody, new APICall().jsonFromUrlPostRequest(apiModel));
			// CHANGE_PASSWORD_URL must resolve to /api/account/change-password.json under the
			// base.
			assertEquals("POST /api/account/change-password.json key", received.get(0));
			assertEquals("{\"newPassword\":\"abcdef\"}", received.get(1));
		} finally {
			AbstractApiModel.SERVER_BASE_API_URL = baseUrl;
			server.stop(0);
		}
	}
}
