package com.valvalio.appclient.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalio.appclient.Backend;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens' server calls: the servlet URL comes from the shipped setting, parameters go
 * DES-encrypted (and decrypt back to what was typed), the stand-in's answer comes back as the body.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonAConUtilTest {

	@Test
	public void encryptedParameterReachesTheServletOfTheSettingAndDecryptsBack() throws Exception {
		Backend.fresh();
		Backend.put("JSONUserArriveServlet/queryMyPoints.json", "[{\"points\":\"5\",\"name\":\"张三\"}]");

		assertEquals("http://127.0.0.1:18080/appservice/servlet/", JsonAConUtil.ServletUrl);
		assertEquals("http://127.0.0.1:18080/appservice/", JsonAConUtil.UpServletUrl);

		String staff = new DesUtils().toStringJCE("张三 01");
		String body = JsonAConUtil.getBody("JSONUserArriveServlet?QType=queryMyPoints&staff_id=" + staff);

		assertEquals("[{\"points\":\"5\",\"name\":\"张三\"}]", body);
		assertTrue(Backend.requests().contains(
				"GET /appservice/servlet/JSONUserArriveServlet?QType=queryMyPoints&staff_id=" + staff));
		assertEquals("张三 01", decrypt(staff));
	}

	/** What the backend does with a parameter: DES with the agreed key, from hex. */
	private static String decrypt(String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(DesUtils.TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DesUtils.KEY.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
	}
}
