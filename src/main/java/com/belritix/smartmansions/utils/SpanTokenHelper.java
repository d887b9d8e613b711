package com.belritix.smartmansions.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Styles the part of a text that is marked with tokens, as in "Read our ##privacy policy##".
 */
public class SpanTokenHelper {

    /**
     * Removes the first pair of tokens from the text and applies the spans to what was between
     * them.
     * @return the styled text, or the text unchanged when it holds no pair of tokens
     */
    public CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... spans) {
        String plain = text.toString();
        int start = plain.indexOf(token);
        int end = start < 0 ? -1 : plain.indexOf(token, start + token.length());
        if (end < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.delete(end, end + token.length());
        builder.delete(start, start + token.length());
        int spanEnd = end - token.length();
        for (CharacterStyle span : spans) {
            builder.setSpan(span, start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
