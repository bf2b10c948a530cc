/*
 * Holds the credentials for one provider login: a login type, an id, and a password kept either as
 * a String or as a char array. It also holds an optional email, a Facebook business token and a
 * Naver access token. Each shorter constructor passes null for the trailing optional fields, down
 * to one of the two six-argument constructors. The String form clears passwordChars and the
 * char-array form clears password, so at most one of the two is non-null. clearPasswordChars
 * blanks the array when it is no longer needed. toString gives a JSON view that never shows the
 * password and shows the email only masked.
 */
package com.callalin.platform.auth.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NXPProviderAuthenticationInfo {

	private int loginType;
	private String id;
	private String password;
	/**
	 * Keeps the caller's array itself, with no copy, so clearing it here also blanks the caller's
	 * array.
	 */
	private char[] passwordChars;
	private String email;
    private String fbBizToken;	// 페이스북 biz token입니다.
    private String naverAccessToken;

	public NXPProviderAuthenticationInfo(int loginType, String id, String password) {
		this(loginType, id, password, null);
	}

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email) {
        this(loginType, id, password, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email, String fbBizToken) {
        this(loginType, id, password, email, fbBizToken, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email, String fbBizToken, String naverAccessToken) {
        this.loginType = loginType;
        this.id = id;
        this.password = password;
        this.email = email;
        this.fbBizToken = fbBizToken;
        this.naverAccessToken = naverAccessToken;
		// Leaves the char form unset, so getPasswordChars returns null for String-password
		// instances.
		this.passwordChars = null;
    }

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] password) {
		this(loginType, id, password, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email) {
		this(loginType, id, password, email, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email, String fbBizToken) {
		this(loginType, id, password, email, fbBizToken, null);
	}

	public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email, String fbBizToken, String naverAccessToken) {
		this.loginType = loginType;
		this.id = id;
		this.passwordChars = password;
		this.email = email;
		this.fbBizToken = fbBizToken;
		// Leaves the String form unset, so getPassword returns null for char-array instances.
		this.password = null;
		this.naverAccessToken = naverAccessToken;
	}

    public int getLoginType() {
        return loginType;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

	@Nullable
	public char[] getPasswordChars() {
		return passwordChars;
	}

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getFbBizToken() {
        return fbBizToken;
    }

    @Nullable
    public String getNaverAccessToken() {
        return naverAccessToken;
    }

	public void clearPasswordChars() {
		if (null != passwordChars) {
			// Overwrites every element with the zero char in place; the array keeps its length and
			// stays non-null, and the String password is not touched.
			java.util.Arrays.fill(passwordChars, (char) 0);
		}
	}

    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        map.put("loginType", loginType);
        map.put("id", id);
        // The same constant is written whichever password form is set, and even when neither is
        // set.
        map.put("pw", "hidden");
        map.put("email", NXStringUtil.getMaskedEmail(email));
        map.put("fbBizToken", fbBizToken);
        map.put("naverAccessToken", naverAccessToken);
        return NXJsonUtil.toJsonString(map);
    }
}
