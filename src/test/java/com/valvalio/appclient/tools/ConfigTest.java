/*
 * Checks that Config.getUrl yields the servlet base URL of the local Backend on port 18080, and
 * that a GET built from it through HttpUtils returns the body stored for JSONData/qLatn.json and
 * shows up in the request log.
 */
package com.valvalio.appclient.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsavan.utils.HttpUtils;
import com.valvalio.appclient.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void servletUrlFromTheSettingReachesTheBackend() throws Exception {
		Backend.fresh();
		Backend.put("JSONData/qLatn.json", "[{\"latnId\":\"25\"}]");

		assertEquals("http://127.0.0.1:18080/appservice/servlet/", Config.getUrl());
		String body = HttpUtils.get(Config.getUrl() + "JSONData?queryType=qLatn");

		assertEquals("[{\"latnId\":\"25\"}]", body);
		assertTrue(Backend.requests().contains("GET /appservice/servlet/JSONData?queryType=qLatn"));
	}
}
