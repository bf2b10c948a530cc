package kr.co.callalin.toy.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Takes typed or pasted text only when the whole of it matches the pattern.
 */
public class NXPPatternFilter implements InputFilter {

    private final Pattern pattern;

    public NXPPatternFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty insertion, such as a deletion, is always let through. Otherwise all of the
        // inserted text must match, or none of it goes in.
        if (start == end || pattern.matcher(source.subSequence(start, end)).matches()) {
            // Null keeps the text as typed; the empty string below drops it.
            return null;
        }
        return "";
    }
}
