/*
 * Stand-in for the Facebook SDK, which can't be had here: its login (see NPStandInProvider), whose
 * token is the business token that the SDK sends as fbBizToken, and the app events, deferred app
 * link, share dialog, friend list and permission request that the plugin hands on to it. The
 * events are recorded as given; the friends, the deferred link and the permissions are what the
 * stand-in holds (the first two handed to it through its controls, as Facebook's servers would
 * hold them); share and permission requests ask the user, who may cancel.
 */
package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPStandInProvider;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPFacebook extends NPStandInProvider {

    private static final int FRIENDS_PAGE_SIZE = 25;

    /** An app event as it was logged. */
    public static class AppEvent {
        public String name;
        public Double valueToSum;
        public String currency;
        public Map<String, Object> parameters;
    }

    private final List<AppEvent> events = Collections.synchronizedList(new ArrayList<AppEvent>());
    private final List<String[]> friends = new ArrayList<>();
    private final Set<String> grantedPermissions = new LinkedHashSet<>(Arrays.asList("public_profile"));
    private String deferredAppLink;
    private int friendsOffset;

    public NPFacebook(Context context) {
        super(context);
    }

    @Override
    protected int getLoginType() {
        return NXToyLoginType.LoginTypeFaceBook.getValue();
    }

    @Override
    protected int getCancelCode() {
        return NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode();
    }

    @Override
    protected NXPProviderAuthenticationInfo toAuthenticationInfo(String id, String email, String token) {
        return new NXPProviderAuthenticationInfo(getLoginType(), id, (String) null, email, token);
    }

    @Override
    public String getServiceName() {
        return "facebook";
    }

    /** The stand-in's control: a friend of the user on Facebook who plays the game. */
    public synchronized void addFriend(String id, String name) {
        friends.add(new String[]{id, name});
    }

    /** The stand-in's control: the link that brought the user to install the app. */
    public synchronized void setDeferredAppLink(String url) {
        deferredAppLink = url;
    }

    /** The stand-in's control: the events logged so far. */
    public List<AppEvent> getLoggedEvents() {
        return events;
    }

    public void logEvent(String eventName, Double valueToSum, String parametersJson) {
        AppEvent event = new AppEvent();
        event.name = eventName;
        event.valueToSum = valueToSum;
        event.parameters = parametersJson == null ? null : NXJsonUtil.fromObject(parametersJson, Map.class);
        events.add(event);
    }

    public void logPurchase(double purchaseAmount, String currency, String parametersJson) {
        logEvent("fb_mobile_purchase", purchaseAmount, parametersJson);
        events.get(events.size() - 1).currency = currency;
    }

    /** The app's activation and the debug logs are Facebook's own concern: nothing to keep here. */
    public void activateApp() {
    }

    public void deactivateApp() {
    }

    public void setIsDebugEnabled(boolean isEnabled) {
    }

    /** The link is given once, as the SDK consumes it; KEY_TARGET_URL is absent when there is none. */
    public synchronized void fetchDeferredAppLink(Context context, NPAuthListener listener) {
        Bundle data = new Bundle();
        if (deferredAppLink != null) {
            data.putString("KEY_TARGET_URL", deferredAppLink);
            deferredAppLink = null;
        }
        listener.onResult(0, "", data);
    }

    /** Asks the user to post the link; KEY_POST_ID names the post. */
    public void share(Activity activity, String title, String description, String url, String imageUrl, final NPAuthListener listener) {
        new NXPAlertDialog.Builder(activity)
                .setTitle("Share on Facebook")
                .setMessage(title + "\n" + description + "\n" + url)
                .setPositiveButton("Post", v -> {
                    Bundle data = new Bundle();
                    data.putString("KEY_POST_ID", UUID.randomUUID().toString());
                    listener.onResult(0, "", data);
                })
                .setNegativeButton("Cancel", v -> listener.onResult(getCancelCode(), "User canceled.", null))
                .setOnCancelListener(dialog -> listener.onResult(getCancelCode(), "User canceled.", null))
                .show();
    }

    /**
     * The user's friends who play the game, a page at a time: isNextList goes on from the page
     * before, else starts again. KEY_FRIENDS holds the JSON of the page's
     * NXToyFriendsResult.Friend list.
     */
    @Override
    public synchronized void getFriends(Context context, boolean isNextList, NPAuthFriendsListener listener) {
        if (!isConnected()) {
            listener.onResult(NOT_SUPPORTED, "Not signed in.", false, null);
            return;
        }
        if (!isNextList) {
            friendsOffset = 0;
        }
        List<NXToyFriendsResult.Friend> page = new ArrayList<>();
        int end = Math.min(friends.size(), friendsOffset + FRIENDS_PAGE_SIZE);
        for (String[] friend : friends.subList(Math.min(friendsOffset, end), end)) {
            NXToyFriendsResult.Friend entry = new NXToyFriendsResult.Friend();
            entry.memType = getLoginType();
            entry.memID = friend[0];
            entry.name = friend[1];
            page.add(entry);
        }
        friendsOffset = end;
        Bundle data = new Bundle();
        data.putString("KEY_FRIENDS", NXJsonUtil.toJsonString(page));
        listener.onResult(0, "", end < friends.size(), data);
    }

    /** Asks the user to grant the permissions; KEY_PERMISSIONS lists every granted one. */
    public void addPermissions(Activity activity, final List<String> permissions, int audience, final NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(NOT_SUPPORTED, "Not signed in.", null);
            return;
        }
        new NXPAlertDialog.Builder(activity)
                .setTitle(getServiceName())
                .setMessage("Allow the app " + permissions + "?")
                .setPositiveButton("Allow", v -> {
                    ArrayList<String> granted;
                    synchronized (this) {
                        grantedPermissions.addAll(permissions);
                        granted = new ArrayList<>(grantedPermissions);
                    }
                    Bundle data = new Bundle();
                    data.putStringArrayList("KEY_PERMISSIONS", granted);
                    listener.onResult(0, "", data);
                })
                .setNegativeButton("Cancel", v -> listener.onResult(getCancelCode(), "User canceled.", null))
                .setOnCancelListener(dialog -> listener.onResult(getCancelCode(), "User canceled.", null))
                .show();
    }
}
