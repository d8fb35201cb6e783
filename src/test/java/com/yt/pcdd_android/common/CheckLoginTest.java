/*
 * Checks CheckLogin's preference helpers against the same named preference files the app uses,
 * reading values back both through the helpers and straight from the raw keys. Every test takes
 * its files from sp(), so each helper is exercised on the exact file a caller would pass it.
 */
package com.yt.pcdd_android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckLoginTest {
	/**
	 * Opens a private preference file by name in Robolectric's application, so the helpers and the
	 * direct getString reads below see one and the same store.
	 */
	private SharedPreferences sp(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void loginStateAndKeysReadDirectly() {
		SharedPreferences login = sp("PCDD_LOGIN_USER");
		assertFalse(CheckLogin.isLogin(login));
		CheckLogin.writeLogin(login, "1001", "tk", 1);
		assertTrue(CheckLogin.isLogin(login));
		assertEquals("1001", login.getString("userid", ""));
		assertEquals("tk", login.getString("token", ""));

		// exit only has to turn isLogin false here; unlike LoginOut below, the stored userid and
		// token are not checked after it.
		CheckLogin.exit(login);
		assertFalse(CheckLogin.isLogin(login));

		CheckLogin.writeLogin(login, "1001", "tk", 1);
		CheckLogin.LoginOut(login);
		assertFalse(CheckLogin.isLogin(login));
		assertEquals("", login.getString("userid", ""));
		assertEquals("", login.getString("token", ""));
	}

	@Test
	public void lastUserAndRememberedNameShareGetUserMail() {
		SharedPreferences last = sp("PCDD_LAST_USER_ID");
		SharedPreferences remember = sp("PCDD_USER_REMEBER");
		// An untouched file gives an empty string, not null.
		assertEquals("", CheckLogin.getUserMail(last));
		CheckLogin.writeUserid(last, "1001");
		CheckLogin.writeUser(remember, "13800000000");
		assertEquals("1001", CheckLogin.getUserMail(last));
		assertEquals("13800000000", CheckLogin.getUserMail(remember));
	}

	@Test
	public void autoLoginOnlyWhenLastUserIsTheLoggedInUser() {
		SharedPreferences login = sp("PCDD_LOGIN_USER");
		SharedPreferences last = sp("PCDD_LAST_USER_ID");
		CheckLogin.writeLogin(login, "1001", "tk", 1);
		// isAutoLogin is handed only the last-user file, yet it turns true once that id matches
		// the 1001 written to the login file and false again for 2002, so it compares against the
		// logged-in user by itself.
		assertFalse(CheckLogin.isAutoLogin(last));
		CheckLogin.writeUserid(last, "1001");
		assertTrue(CheckLogin.isLogin(login));
		assertTrue(CheckLogin.isAutoLogin(last));
		CheckLogin.writeUserid(last, "2002");
		assertFalse(CheckLogin.isAutoLogin(last));
	}

	@Test
	public void welcomeGongGaoAndNoticeValuesUnderKey() {
		// Welcome and GongGao values sit under the literal key "key", read back here through a
		// fresh handle on the same file.
		CheckLogin.writeWelcome(sp("ISSHOWWELCOME"), "35");
		assertEquals("35", sp("ISSHOWWELCOME").getString("key", ""));
		CheckLogin.writeGongGao(sp("GONGGAO_ID"), "g7");
		assertEquals("g7", sp("GONGGAO_ID").getString("key", ""));
		assertEquals("", CheckLogin.ReadNoticeId(sp("Notice_Id")));
		CheckLogin.WriteNoticeId(sp("Notice_Id"), "n3");
		assertEquals("n3", CheckLogin.ReadNoticeId(sp("Notice_Id")));
	}
}
