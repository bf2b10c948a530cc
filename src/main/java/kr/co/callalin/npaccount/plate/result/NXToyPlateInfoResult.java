/*
 * Answer of the plate request: the plate's title and its rows. items is null until the answer
 * fills it.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlateItem;

public class NXToyPlateInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String title;
        public List<NXToyBasePlateItem> items;
    }
}
