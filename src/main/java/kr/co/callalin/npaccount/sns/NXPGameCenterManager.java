/*
 * Routes game-service requests (connect, achievements, leaderboards, screen capture, player stats)
 * to the NPGoogleGame provider, which it looks up from NXPProviderManager on every call. Each
 * provider callback of error code, detail and Bundle is turned into an NXToyResult tagged with the
 * request it answers, and handed to the caller's NPListener. Connect, disconnect and logout need
 * only a provider to exist, and report 90200 otherwise. The other operations also need the
 * provider to be connected, and report 90611 otherwise. The fire-and-forget methods with no
 * listener only log when not connected, while their Immediate counterparts report the outcome.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.listener.NPListener;

public class NXPGameCenterManager {
	/**
	 * Returns the one instance held by the nested Singleton class, which the JVM creates the first
	 * time this method is called.
	 */
	public static NXPGameCenterManager getInstance() {
		return Singleton.instance;
	}

	/**
	 * Signs in to the game service. The listener may be null, in which case the outcome is only
	 * logged.
	 */
	public void connect(@NonNull final Activity activity, final NPListener listener) {
		NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
		if (googleGame == null) {
			ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
			if(listener != null) {
				listener.onResult(new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.ConnectGamePlatform.getValue()));
			}
		} else {
			// The anonymous Runnable can only capture a final local, so the provider is copied
			// into one here.
			final NPGoogleGame fGoogleGame = googleGame;
			// The provider's login is posted to the activity's UI thread, so it runs on the UI
			// thread whatever thread called connect.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					fGoogleGame.login(activity, new NPAuthListener() {
						@Override
						public void onResult(int errorCode, String errorDetail, Bundle bundle) {
							ToyLog.d("errorCode: " + errorCode + ", errorDetail:" + errorDetail);
							if(listener != null) {
								// The provider's error detail fills both the text and the detail
								// of the result; the same mapping is used by every callback below.
								NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ConnectGamePlatform.getValue());
								listener.onResult(result);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Unlike connect, this calls the provider directly on the caller's thread and needs no
	 * Activity.
	 */
	public void disconnect(final NPListener listener) {
		NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
		if (googleGame == null) {
			ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
			if(listener != null) {
				listener.onResult(new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.DisconnectGamePlatform.getValue()));
			}
		} else {
			googleGame.disconnect(new NPAuthListener() {
				@Override
				public void onResult(int errorCode, String errorDetail, Bundle bundle) {
					ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
					if(listener != null) {
						NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.DisconnectGamePlatform.getValue());
						listener.onResult(result);
					}
				}
			});
		}
	}

	/**
	 * Signs out through the provider. As with connect, only the provider's existence is checked,
	 * not whether it is connected.
	 */
	public void logout(@NonNull final Activity activity, final NPListener listener) {
		NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
		if (googleGame == null) {
			ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
			if(listener != null) {
				listener.onResult(new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.LogoutGamePlatform.getValue()));
			}
		} else {
			googleGame.logout(activity, new NPAuthListener() {
				@Override
				public void onResult(int errorCode, String errorDetail, Bundle bundle) {
					ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
					if(listener != null) {
						NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.LogoutGamePlatform.getValue());
						listener.onResult(result);
					}
				}
			});
		}
	}

	/**
	 * Reports false when there is no provider, instead of failing; otherwise it returns the
	 * provider's own connection state.
	 */
	public boolean isConnected() {
		boolean isConnected = false;
		NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
		if (googleGame != null) {
			isConnected = googleGame.isConnected();
		}
		ToyLog.d("NPGoogleGame:" + googleGame + ", isEnabledGamePlatform " + isConnected);
		return isConnected;
	}

	/**
	 * Shared guard for the operations that need a live session: true when the provider is missing
	 * or not connected.
	 */
	private boolean isNotConnected(NPGoogleGame googleGame) {
		return googleGame == null || !googleGame.isConnected();
	}

    // 도전과제를 띄운다.
    public void showAchievement(@NonNull final Activity activity, final NPListener listener) {
        // Results from the achievement screen carry the GameServiceScreen tag, the same tag the
        // leaderboard screens use.
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue()));
            }
        } else {
            googleGame.showAchievement(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                    }
                }
            });
        }
    }

    /**
     * Fire-and-forget: there is no listener, so when not connected the call is only logged and the
     * steps are not sent.
     */
    public void setStepsAchievement(Activity activity, String achievementID, int steps) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
        } else {
            googleGame.setStepsAchievement(activity, achievementID, steps);
        }
    }

    /**
     * Listener-reporting form of setStepsAchievement: a missing connection is reported as 90611
     * instead of being logged.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementID, int steps, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
            }
        } else {
            googleGame.setStepsAchievementImmediate(activity, achievementID, steps, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
                    }
                }
            });

        }
    }

    /**
     * Fire-and-forget unlock: when not connected, the request is logged and dropped.
     */
    public void unlockAchievement(@NonNull Activity activity, String achievementID) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
        } else {
            googleGame.unlockAchievement(activity, achievementID);
        }
    }

    /**
     * Reports the provider's unlock outcome, or 90611 when not connected, tagged
     * UnlockAchievementImmediate.
     */
    public void unlockAchievementImmediate(@NonNull Activity activity, String achievementID, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.UnlockAchievementImmediate.getValue()));
            }
        } else {
            googleGame.unlockAchievementImmediate(activity, achievementID, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.UnlockAchievementImmediate.getValue()));
                    }
                }
            });
        }
    }

    /**
     * Fire-and-forget increment: nothing is reported back, and a missing connection only produces
     * a log line.
     */
    public void incrementAchievement(Activity activity, String achievementID, int increment) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
        } else {
            googleGame.incrementAchievement(activity, achievementID, increment);
        }
    }

    /**
     * Listener-reporting increment: the provider's code and detail are passed through unchanged
     * under the IncrementAchievementImmediate tag.
     */
    public void incrementAchievementImmediate(Activity activity, String achievementID, int increment, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.IncrementAchievementImmediate.getValue()));
            }
        } else {
            googleGame.incrementAchievementImmediate(activity, achievementID, increment, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.IncrementAchievementImmediate.getValue()));
                    }
                }
            });
        }
    }

    // 사용자의 도전과제를 불러온다.
    public void loadAchievementData(final Activity activity, boolean forceReload, final NPListener listener) {
        // When not connected, the error is sent as an NXToyAchievementsResult rather than a plain
        // NXToyResult, so the listener gets the same result type as on success.
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                NXToyAchievementsResult achResult = new NXToyAchievementsResult();
                achResult.errorCode = 90611;
                achResult.errorText = "Not connected to google play game service.";
                achResult.errorDetail = "";
                achResult.requestTag = NXToyRequestTag.LoadAchievementData.getValue();
                listener.onResult(achResult);
            }
        } else {
            googleGame.loadAchievementData(activity, forceReload, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                	// The result is built before the listener check, so the work runs even when
                	// nobody is listening.
                	NXToyAchievementsResult achResult = new NXToyAchievementsResult();
	                achResult.requestTag = NXToyRequestTag.LoadAchievementData.getValue();
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
	                	// On success the achievement list arrives as JSON under KEY_ACH_LIST and
	                	// is parsed into the result set; the error fields are not set on this
	                	// path.
	                	String achListJson = bundle.getString("KEY_ACH_LIST");
	                    achResult.result= NXJsonUtil.fromObject(achListJson, NXToyAchievementsResult.ResultSet.class);
                    } else {
		    			// On failure the provider's code is replaced by 90605 with a localized
		    			// message, and the provider's detail is kept in errorDetail. The
		    			// application context serves the string lookup.
		    			Context applicationContext = activity.getApplicationContext();
	                    achResult.errorCode = 90605;
	                    achResult.errorText = NXToyLocaleManager.getInstance(applicationContext).getStringEx(R.string.npres_load_achievement_data_fail, "");
	                    achResult.errorDetail = errorDetail;
                    }
                    if(listener != null) {
                        listener.onResult(achResult);
                    }
                }
            });
        }
    }

    // =================================
    // 리더보드 API
    // =================================

    // 모든 리더보드 뷰를 띄운다.
    public void showAllLeaderBoard(@NonNull final Activity activity, final NPListener listener) {
        // Opens the screen listing every leaderboard; failures and results come back under the
        // GameServiceScreen tag.
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue()));
            }
        } else {
            googleGame.showAllLeaderBoard(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                    }
                }
            });
        }
    }

    // 특정 리더보드 뷰를 띄운다.
    public void showLeaderBoard(@NonNull final Activity activity, final String leaderboardID, final NPListener listener) {
        // Same as showAllLeaderBoard, but the provider opens only the leaderboard with the given
        // ID.
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.GameServiceScreen.getValue()));
            }
        } else {
            googleGame.showLeaderBoard(activity, leaderboardID, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                    }
                }
            });
        }
    }

    // 특정 리더보드에 스코어를 등록한다.
    public void submitScore(Activity activity, String leaderBoardID, long score) {
        // Fire-and-forget score submission: when not connected, the score is logged as unsent and
        // discarded.
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
        } else {
            googleGame.submitScore(activity, leaderBoardID, score);
        }
    }

    public void submitScoreImmediate(Activity activity, String leaderboardID, long score, final NPListener listener) {
        // Reports the submission outcome through the listener, or 90611 when not connected.
        final NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.SubmitScoreImmediate.getValue()));
            }
        } else {
            googleGame.submitScoreImmediate(activity, leaderboardID, score, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if(listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SubmitScoreImmediate.getValue()));
                    }
                }
            });
        }
    }

    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardID, int span, int leaderboardCollection, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
	            // The not-connected error uses NXToyLeaderboardScoreResult so it matches the
	            // success type.
	            NXToyLeaderboardScoreResult scoreResult = new NXToyLeaderboardScoreResult();
	            scoreResult.errorCode = 90611;
	            scoreResult.errorText = "Not connected to google play game service.";
	            scoreResult.errorDetail = "";
	            scoreResult.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
	            listener.onResult(scoreResult);
            }
        } else {
            googleGame.loadCurrentPlayerLeaderboardScore(activity, leaderBoardID, span, leaderboardCollection, new NPAuthListener() {

                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    // With no listener there is nobody to report to, so the callback returns
                    // before building any result.
                    if (listener == null) {
                        return;
                    }
                    // The listener gets different types by outcome: an NXToyLeaderboardScoreResult
                    // on success, but a plain NXToyResult on a provider error. Code that reads the
                    // score must check the type first.
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    	NXToyLeaderboardScoreResult scoreResult = new NXToyLeaderboardScoreResult();
                    	scoreResult.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                        String scoreJson = bundle.getString("KEY_PLAYER_SCORE");
                        ToyLog.d("score json:"+scoreJson);
                        // If isNotNull rejects the score JSON, result keeps the value the
                        // constructor gave it and the success code is still reported.
                        if (NXStringUtil.isNotNull(scoreJson)) {
                            scoreResult.result = NXJsonUtil.fromObject(scoreJson, NXToyLeaderboardScoreResult.ResultSet.class);
                        }
                        scoreResult.errorCode = errorCode;
                        scoreResult.errorText = errorDetail;
                        scoreResult.errorDetail = errorDetail;
                        listener.onResult(scoreResult);
                    } else {
                    	NXToyResult result = new NXToyResult();
                    	result.errorCode = errorCode;
                    	result.errorText = errorDetail;
                    	result.errorDetail = errorDetail;
                    	result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    // =================================
    // 기타
    // =================================

    public void screenCapture(@NonNull final Activity activity, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        // Needs a connected provider like the other game-service calls; when not connected it
        // reports 90611 under the ScreenCapture tag.
        if (isNotConnected(googleGame)) {
            if(listener != null) {
            	listener.onResult(new NXToyResult(90611, "Not connected to google play game service.", "", NXToyRequestTag.ScreenCapture.getValue()));
            }
        } else {
            googleGame.screenCapture(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                	// Only failures reach the listener; a successful capture calls back nothing.
                	if(errorCode != NXToyErrorCode.SUCCESS.getCode() && listener != null) {
                		listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ScreenCapture.getValue()));
                	}
                }
            });
        }
    }

    public void getPlayerStats(boolean forceReload, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if(listener != null) {
		        // This not-connected error is built with the stats result constructor, so its type
		        // matches the success path.
		        NXToyGooglePlayerStatsResult playerStatsResult = new NXToyGooglePlayerStatsResult(90611, "Not connected to google play game service.", "");
		        playerStatsResult.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                listener.onResult(playerStatsResult);
            }
        } else {
            googleGame.getPlayerStats(forceReload, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    // As with the leaderboard score, success yields an
                    // NXToyGooglePlayerStatsResult but a provider error yields a plain
                    // NXToyResult.
                    if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    	NXToyGooglePlayerStatsResult playerStatsResult = new NXToyGooglePlayerStatsResult(errorCode, errorDetail, errorDetail);
				        playerStatsResult.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                        String playerStatsJson = bundle.getString("KEY_PLAYER_STATS");
                        ToyLog.d("playerStats json:"+playerStatsJson);
                        // The stats JSON from KEY_PLAYER_STATS is parsed into the result's
                        // googlePlayerStats only when isNotNull accepts it; otherwise that field
                        // is left as constructed.
                        if (NXStringUtil.isNotNull(playerStatsJson)) {
                            playerStatsResult.result.googlePlayerStats = NXJsonUtil.fromObject(playerStatsJson, NXToyGooglePlayerStats.class);
                        }
                        if(listener != null) {
                            listener.onResult(playerStatsResult);
                        }
                    } else if(listener != null) {
	                    NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GetPlayerStats.getValue());
                        listener.onResult(result);
                    }
                }
            });
        }
    }

	/**
	 * Holder class: its static field is set when the class is first initialized, which happens on
	 * the first getInstance call, with no explicit locking.
	 */
	private static class Singleton {
		private static final NXPGameCenterManager instance = new NXPGameCenterManager();
	}
}
