/*
 * Answer of the banner-list request. bannerList starts as an empty list rather than null, so a
 * result with no banners can be iterated without a null check.
 */
package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * The banners of a group.
 */
public class NXToyBannerListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyBannerListResult() {
    }

    /**
     * Error form that sets the inherited fields directly and leaves the list empty.
     */
    public NXToyBannerListResult(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public static class ResultSet {
        public ArrayList<NXToyBanner> bannerList = new ArrayList<>();
    }
}
