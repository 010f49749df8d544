/*
 * Copies the text into a SpannableStringBuilder and searches a lower-cased twin of it, placing a
 * blue ForegroundColorSpan over each hit of each keyword at the same positions.
 */
package com.quavetec.faxappgp.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class TextHighLight {
    /**
     * Colours every occurrence of each key word in the text, ignoring case.
     */
    public static SpannableStringBuilder matcherSearchContent(String text, String[] keyWords) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyWord : keyWords) {
            // Blank keys are skipped. An empty key would match at every index without moving the
            // search forward, so the loop would never end.
            if (ValueUtils.isStrEmpty(keyWord)) {
                continue;
            }
            String key = keyWord.toLowerCase(Locale.ROOT);
            // The search resumes at the end of each match, so hits never overlap: the key "aa" in
            // "aaa" marks only 0 to 2.
            for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1E6FD9")), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
