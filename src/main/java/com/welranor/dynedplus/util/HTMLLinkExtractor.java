package com.welranor.dynedplus.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the links of an HTML text, e.g. a notification body whose URLs were wrapped in
 * anchors.
 */
public class HTMLLinkExtractor {
    /**
     * Group 1 is the href value between single or double quotes; the value can't contain either
     * quote.
     */
    private static final Pattern ANCHOR_HREF = Pattern.compile("<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * The href values of the <a> tags, in text order. Empty ones are skipped: the callers' URL
     * wrapping also wraps the empty match between every two characters.
     */
    public ArrayList<String> grabHTMLLinksToString(String html) {
        ArrayList<String> links = new ArrayList<>();
        Matcher matcher = ANCHOR_HREF.matcher(html);
        while (matcher.find()) {
            String link = matcher.group(1).trim();
            // Checked after trim, so a whitespace-only href is skipped as well.
            if (!link.isEmpty()) {
                links.add(link);
            }
        }
        return links;
    }
}
