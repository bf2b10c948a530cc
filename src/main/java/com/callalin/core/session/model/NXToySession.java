/*
 * Holds the state of one login: account number, tokens, external auth ids, login type, platform
 * ids and pending terms, plus temporary login parameters kept both as a single map and per account
 * number. Plain getters and setters expose the fields, and a few getters return "" instead of
 * null. copy builds a new session carrying the identity, token and platform-id fields, which the
 * manager uses for its backup slot, and toString renders a JSON view with masked email fields.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NXToySession {
	private long npsn;
	private String nptoken;
	private String serviceId;
	private String emailAccountId;
	private String externalAuthId;
	private String externalAuthToken;
	private String umKey;
	/**
	 * A new session starts as not logged in until a login sets another type value.
	 */
	private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
	private String npacode;
	private String gcId;
	private String gpgId;
	private String agcId;
	private String name;
	private String emailId;
	private List< NXToyTerm > loginTermsList;

	// 임시 로그인정보 파라미터
	private Map<String, Object> tempUserLoginInfo;
	/**
	 * Temporary login parameters keyed by account number, created on the first put.
	 */
	private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;

	public long getNpsn() {
		return npsn;
	}

	public String getNptoken() {
		return nptoken;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getAccountId() {
		return emailAccountId;
	}

	public int getType() {
		return type;
	}

	public void setNPToken( String npToken ) {
		this.nptoken = npToken;
	}

	public void setNpsn( long npsn ) {
		this.npsn = npsn;
	}

	public void setUMKey( String umKey ) {
		this.umKey = umKey;
	}

	public String getUMKey() {
		return umKey;
	}

	public void setAccountId( String accountId ) {
		this.emailAccountId = accountId;
	}

	public void setType( int type ) {
		this.type = type;
	}

	public void setServiceId( String serviceId ) {
		this.serviceId = serviceId;
	}

	public void setExternalAuthId( String _externalAuthId ) {
		this.externalAuthId = _externalAuthId;
	}

	/**
	 * Returns "" for a null id so callers can compare or concatenate without a null check; the
	 * external auth token and npacode getters do the same.
	 */
	public String getExternalAuthId() {
		return externalAuthId == null ? "" : externalAuthId;
	}

	public void setExternalAuthToken( String _externalAuthToken ) {
		this.externalAuthToken = _externalAuthToken;
	}

	public String getExternalAuthToken() {
		return externalAuthToken == null ? "" : externalAuthToken;
	}

	/**
	 * Only the fields assigned below are carried over; npacode, emailId, loginTermsList and both
	 * temp login info maps stay at their defaults in the copy.
	 */
	public NXToySession copy() {
		NXToySession newSession = new NXToySession();
		newSession.npsn 				= this.npsn;
		newSession.nptoken 				= this.nptoken;
		newSession.serviceId 			= this.serviceId;
		newSession.umKey 				= this.umKey;
		newSession.emailAccountId 		= this.emailAccountId;
		newSession.type 				= this.type;
		newSession.externalAuthId 		= this.externalAuthId;
		newSession.externalAuthToken 	= this.externalAuthToken;

		newSession.gcId 				= this.gcId;
		newSession.gpgId 				= this.gpgId;
		newSession.agcId 				= this.agcId;
		newSession.name 				= this.name;

		return newSession;
	}

	public void setTempUserLoginInfo( Map<String, Object> lastParams ){
		this.tempUserLoginInfo = lastParams;
	}

	public Map<String, Object> getTempUserLoginInfo(){
		return this.tempUserLoginInfo;
	}

	/**
	 * Storing again for the same npsn replaces the earlier map.
	 */
	public void setTempUserLoginInfoForNpsn( long npsn, Map<String, Object> lastParams ) {
		if ( tempUserLoginInfoForNpsn == null ) {
			tempUserLoginInfoForNpsn = new HashMap<>();
		}
		tempUserLoginInfoForNpsn.put( npsn, lastParams );
	}

	/**
	 * Returns null both when nothing was ever stored and when this npsn has no entry.
	 */
	public Map<String, Object> getTempUserLoginInfoForNpsn( long npsn ) {
		if ( tempUserLoginInfoForNpsn == null ) {
			return null;
		} else {
			return tempUserLoginInfoForNpsn.get( npsn );
		}
	}

	public String getNpaCode() {
		return npacode == null ? "" : this.npacode;
	}

	public void setNpaCode( String npacode ) {
		this.npacode = npacode;
	}

	public void setGcId( String gcId ){ this.gcId = gcId; }
	public String getGcId(){ return this.gcId; }
	public void setGpgId( String gpgId ){ this.gpgId = gpgId; }
	public String getGpgId(){ return this.gpgId; }
	public void setAgcId( String agcId ){ this.agcId = agcId; }
	public String getAgcId(){ return this.agcId; }
	public void setName( String name ){ this.name = name; }
	public String getEmailId(){ return this.emailId; }
	public void setEmailId( String emailId ){ this.emailId = emailId; }
	public String getName(){ return  this.name; }

	public void setLoginTermsList( List< NXToyTerm > loginTermsList ){ this.loginTermsList = loginTermsList; }
	public List< NXToyTerm > getLoginTermsList(){ return this.loginTermsList; }

	@Override
	public String toString() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		map.put("npsn", npsn);
		map.put("nptoken", nptoken);
		map.put("serviceId", serviceId);
		map.put("umKey", umKey);
		// Email fields pass through the masking helper, and the external auth token is replaced by
		// the literal "hidden".
		map.put("emailAccountId", NXStringUtil.getMaskedEmail(emailAccountId));
		map.put("type", type);
		map.put("externalAuthId", externalAuthId);
		map.put("externalAuthToken", "hidden");
		map.put("npacode", npacode);
		map.put("gcId", gcId);
		map.put("gpgId", gpgId);
		map.put("agcId", agcId);
		map.put("name", name);
		map.put("emailId", NXStringUtil.getMaskedEmail(emailId) );
		map.put("loginTermsList", loginTermsList );

		return NXJsonUtil.toJsonString(map);
	}
}
