/*
 * Decides how login choices appear on screen. sortDisplayPriority orders a list of login type
 * codes by a fixed priority list and can put one base type first. The other methods turn a type
 * code, through NXToyLoginType's enum conversion, into a button drawable or a localized label.
 * getLoginSelectorResourceId handles three SDK types itself and passes every other type to
 * getTPALoginSelectorResourceId, so a type gets -1 only when neither switch knows it. No state is
 * kept apart from the constant priority list.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Order, look and label of the login buttons.
 */
public class NPLoginUIUtil {

    /** Display order of the login types; the ones not listed come after them. */
    private static final List<Integer> DISPLAY_PRIORITY = Arrays.asList(
            NXToyLoginType.LoginTypeNXCom.getValue(),
            NXToyLoginType.LoginTypeGoogle.getValue(),
            NXToyLoginType.LoginTypeFaceBook.getValue(),
            NXToyLoginType.LoginTypeNaver.getValue(),
            NXToyLoginType.LoginTypeNaverChannel.getValue(),
            NXToyLoginType.LoginTypeDaumChannel.getValue(),
            NXToyLoginType.LoginTypeGuest.getValue());

    /**
     * Sorts the login types in place by display order, with baseLoginType (unless it is
     * LoginTypeDefault) first.
     */
    public static void sortDisplayPriority(final int baseLoginType, List<Integer> memberships) {
        // The sort changes the caller's list in place. Collections.sort is stable, so types of
        // equal rank keep their incoming order; that covers every unlisted type, since they all
        // share one rank. rank takes an unboxed int, so the list must hold no null. Example: with
        // base Guest, the list [Naver, Guest, Google] gets ranks [3, -1, 1] and sorts to [Guest,
        // Google, Naver].
        Collections.sort(memberships, new Comparator<Integer>() {
            @Override
            public int compare(Integer left, Integer right) {
                return Integer.compare(rank(left), rank(right));
            }

            private int rank(int loginType) {
                // Rank -1 comes before every index of the priority list. A base of
                // LoginTypeDefault turns this off, and the default type then gets its ordinary
                // rank.
                if (loginType == baseLoginType && baseLoginType != NXToyLoginType.LoginTypeDefault.getValue()) {
                    return -1;
                }
                // The rank is the type's position in DISPLAY_PRIORITY, from NXCom at 0 to Guest at
                // 6.
                int index = DISPLAY_PRIORITY.indexOf(loginType);
                // Every unlisted type gets rank 7, the list size, which puts it after Guest.
                return index < 0 ? DISPLAY_PRIORITY.size() : index;
            }
        });
    }

    /**
     * The button background of the login picker, or -1 for a type with no button.
     */
    public static int getLoginSelectorResourceId(int loginType) {
        // Only Guest, NXCom and DaumChannel are matched here. Google, Facebook, Naver and the rest
        // fall through to the outside-provider lookup.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                return R.drawable.nxp_login_guest_selector;
            case LoginTypeNXCom:
                return R.drawable.nxp_login_nxcom_selector;
            case LoginTypeDaumChannel:
                return R.drawable.nxp_login_daum_selector;
            default:
                return getTPALoginSelectorResourceId(loginType);
        }
    }

    /**
     * The button background of an outside provider, or -1 for a type with no button.
     */
    public static int getTPALoginSelectorResourceId(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGoogle:
                return R.drawable.nxp_login_google_selector;
            case LoginTypeFaceBook:
                return R.drawable.nxp_login_facebook_selector;
            case LoginTypeNaver:
            // Naver and its channel variant share one drawable, and below they share one label.
            case LoginTypeNaverChannel:
                return R.drawable.nxp_login_naver_selector;
            default:
                return -1;
        }
    }

    /**
     * Looks up the localized label for a login type through the locale manager. An unhandled type
     * returns an empty string without any lookup, so a caller that joins the label to other text
     * gets only that other text.
     */
    public static String getLoginButtonDisplayText(int loginType) {
        int resId;
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                resId = R.string.nplogin_type_guest;
                break;
            case LoginTypeNXCom:
                resId = R.string.nplogin_type_nxcom;
                break;
            case LoginTypeGoogle:
                resId = R.string.nplogin_type_google;
                break;
            case LoginTypeFaceBook:
                resId = R.string.nplogin_type_facebook;
                break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                resId = R.string.nplogin_type_naver;
                break;
            case LoginTypeDaumChannel:
                resId = R.string.nplogin_type_daum;
                break;
            default:
                return "";
        }
        // Uses the no-argument getInstance, unlike the dialogs in this package, which pass a
        // context.
        return NXToyLocaleManager.getInstance().getString(resId);
    }
}
