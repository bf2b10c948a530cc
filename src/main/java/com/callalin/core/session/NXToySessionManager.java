/*
 * Keeps one process-wide login session, per-type SNS enable flags and SNS user info, and mirrors
 * all three as JSON strings in a private SharedPreferences file. initialize opens the preferences,
 * loads the stored state, stamps the configured service id and saves, so it must run before any
 * other call that touches preference or the loaded fields. Each mutator that changes persisted
 * state ends with saveSession, while lastSession lives only in memory as a backup slot.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NXToySessionManager {
	private NXToySession session;
	private NXToySession lastSession;
	private String serviceId;
	private SharedPreferences preference;
	private static NXToySessionManager instance;
	/**
	 * When this finalizer's finalize runs, the singleton reference is dropped, so the next
	 * getInstance builds a fresh manager that has not been initialized.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};

	private NXToyUserInfo snsUserinfo;
	HashMap<String, Boolean> snsEnableMap;

	/**
	 * Double-checked creation under the class lock; the returned manager still needs initialize
	 * before use.
	 */
	public static NXToySessionManager getInstance() {
		if ( instance == null ) {
			synchronized ( NXToySessionManager.class ) {
				if ( instance == null ) {
					instance = new NXToySessionManager();
				}
			}
		}

		return instance;
	}

	protected SharedPreferences.Editor getEditor() {
		return preference.edit();
	}

	public void initialize( Context applicationContext ) {
		this.preference = applicationContext.getSharedPreferences( "NPSNSPref", 0 );
		ToyLog.d( "Load preference : " + preference );
		this.loadSession();

		// Set Service Id.
		this.serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
		ToyLog.d( "Set service id : " + serviceId );
		this.session.setServiceId( serviceId );
		this.saveSession();
	}

	public NXToySession getSession() {
		return this.session;
	}

	/**
	 * The incoming session inherits the current session's temp login info, so replacing the
	 * session keeps it; a session must already be loaded.
	 */
	public void setSession( NXToySession toySession ) {
		toySession.setTempUserLoginInfo( this.session.getTempUserLoginInfo() );
		this.session = toySession;
		this.saveSession();
	}

	/**
	 * Resets to an empty session that keeps only the service id, clears the SNS flags and user
	 * info, empties the backup slot, then persists the cleared state.
	 */
	public void removeSession() {
		synchronized( NXToySessionManager.class ) {
			ToyLog.d( "Remove session." );
			this.session = new NXToySession();
			this.session.setServiceId( this.serviceId );

			snsEnableMap.clear();
			snsUserinfo = new NXToyUserInfo();

			// setting last session
			lastSession = new NXToySession();

			saveSession();
		}
	}

	public void saveSession() {
		synchronized( NXToySessionManager.class ) {
			ToyLog.d( "Save session." );
			// Each key is committed separately and synchronously, under "toy", "snsStatus" and
			// "snsUserinfo".
			this.getEditor().putString( "toy", NXJsonUtil.toJsonString( session ) ).commit();
			this.getEditor().putString( "snsStatus", NXJsonUtil.toJsonString( snsEnableMap ) ).commit();
			this.getEditor().putString( "snsUserinfo", NXJsonUtil.toJsonString( snsUserinfo ) ).commit();
		}
	}

	public void loadSession() {
		synchronized( NXToySessionManager.class ) {
			ToyLog.d( "Load session." );
			// Missing keys fall back to "{}", which Gson turns into empty objects rather than
			// null, so later calls can use these fields directly.
			this.session = NXJsonUtil.fromObject( preference.getString( "toy", "{}" ), NXToySession.class );
			snsEnableMap = NXJsonUtil.fromObject( preference.getString( "snsStatus", "{}" ), HashMap.class );
			snsUserinfo = NXJsonUtil.fromObject( preference.getString( "snsUserinfo", "{}" ), NXToyUserInfo.class );
		}
	}

	public void setSnsEnable( int type, boolean isEnable ) {
		snsEnableMap.put( String.valueOf( type ), isEnable );
		saveSession();
	}

	/**
	 * Flags are keyed by the type's decimal string, e.g. type 3 is stored under "3"; an absent
	 * entry reads as false.
	 */
	public boolean getSnsEnable( int type ) {
		Boolean result = snsEnableMap.get( String.valueOf( type ) );
		if ( result == null ) {
			return false;
		} else {
			return result;
		}
	}

	public NXToyUserInfo getSnsUserinfo() {
		return snsUserinfo;
	}

	public void setSnsUserinfo( NXToyUserInfo snsUserinfo ) {
		this.snsUserinfo = snsUserinfo;
		saveSession();
	}

	public void snsAllDisable() {
		snsEnableMap.clear();
		saveSession();
	}  

	public void backupToLastSession() {
		lastSession = session.copy();
	}

	/**
	 * lastSession starts null, so backupToLastSession or removeSession must have run first; after
	 * restoring, the slot is reset to an empty session.
	 */
	public void restoreLastSession() {
		session = lastSession.copy();
		lastSession = new NXToySession();
	}


	@Override
	public String toString() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		if ( snsEnableMap != null ) {
			for (String key : snsEnableMap.keySet()) {
				boolean value = snsEnableMap.get(key);
				map.put(key, value);
			}
		}
		map.put( "session", session.toString());
		map.put("lastSession", String.valueOf(lastSession));
		map.put( "serviceId", serviceId );
		map.put( "preference", preference.toString() );
		map.put( "snsUserinfo", snsUserinfo.toMap() );
		return NXJsonUtil.toJsonString( map );
	}
}
