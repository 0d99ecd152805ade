package com.zalravia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalravia.application.UIApplication;
import com.zalravia.web.gson.index.HolidayInfo;
import com.zalravia.web.gson.index.IsHolidayParser;
import com.zalravia.web.gson.push.PushInfo;
import com.zalravia.web.gson.push.UploadPushParser;
import com.zalravia.web.gson.update.UpdateAppInfoParser;
import com.zalravia.web.gson.user.LoginParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountParsersTest {

	// LoginParser gives no user for a failure code, a page that is not JSON, a list or no text
	@Test
	public void loginParserFailures() throws Exception {
		LoginParser p = new LoginParser();
		for (String bad : new String[] {"{\"code\":\"400\",\"message\":\"用户名或密码错误\",\"token\":\"t\"}",
				"{\"message\":\"x\"}", "<html>", "[1]", " ", null}) {
			assertNull(bad, p.parseJSON(bad));
		}
	}

	// UpdateAppInfoParser gives nothing without an update field or for bad text, so the splash goes on to login
	@Test
	public void updateParserFailures() throws Exception {
		UpdateAppInfoParser p = new UpdateAppInfoParser();
		for (String bad : new String[] {"{\"code\":\"404\",\"message\":\"没有该应用的版本信息\"}", "{oops", "\"1\"", ""}) {
			assertNull(bad, p.parseJSON(bad));
		}
	}

	// UploadPushParser needs a numeric code; a reply without a message has no alert and qid 0
	@Test
	public void pushParser() throws Exception {
		UploadPushParser p = new UploadPushParser();
		for (String bad : new String[] {"{\"code\":\"ok\"}", "{\"alert\":\"a\",\"qid\":3}", "{\"code\":0,\"qid\":\"x\"}",
				"not json", null}) {
			assertNull(bad, p.parseJSON(bad));
		}
		PushInfo none = p.parseJSON("{\"code\":1}");
		assertEquals(1, none.getCode());
		assertNull(none.getAlert());
		assertEquals(0, none.getQid());
		assertEquals(7, p.parseJSON("{\"code\":\"0\",\"alert\":\"a\",\"qid\":\"7\"}").getQid());
	}

	// IsHolidayParser failures give null, which clears a stored holiday flag
	@Test
	public void holidayParserFailuresClearTheFlag() throws Exception {
		IsHolidayParser p = new IsHolidayParser();
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		HolidayInfo off = p.parseJSON("{\"code\":\"0\",\"data\":{\"isoff\":true,\"msg\":\"放假\"}}");
		app.setHolidayInfo(off);
		assertTrue(app.getHolidayInfo().isOff());
		for (String bad : new String[] {"{\"code\":\"1\",\"data\":{\"isoff\":true,\"msg\":\"m\"}}", "{\"code\":\"0\"}",
				"{\"code\":\"0\",\"data\":{\"isoff\":true}}", "]"}) {
			assertNull(bad, p.parseJSON(bad));
		}
		app.setHolidayInfo(p.parseJSON("{\"code\":\"0\"}"));
		assertFalse(app.getHolidayInfo().isOff());
		assertEquals("", app.getHolidayInfo().getMsg());
	}
}
