package kr.co.callalin.npaccount.auth.result.model;

/**
 * The service's offerwall, kept as JSON in the common preferences.
 */
public class NXPToyOfferwall {
    /**
     * id and title match the offerwall object of the service info.
     */
    public int id;
    public String title;
}
