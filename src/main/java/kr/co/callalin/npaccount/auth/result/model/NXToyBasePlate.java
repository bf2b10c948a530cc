package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/**
 * One plate (a menu of the customer-service screens) of a group, as the service info and the
 * plate request give it.
 */
public class NXToyBasePlate {
    public int group;
    public String title;
    /**
     * The constructor leaves every field at its default, so items is null until set.
     */
    public List<NXToyBasePlateItem> items;

    public NXToyBasePlate() {
    }
}
