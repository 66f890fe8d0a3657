package com.welranor.dynedplus.model.general;

/**
 * A name with its value, both as text: answers keyed by question id, or form fields of a POST.
 */
public class BasicNameValuePair {
    /**
     * Both fields are final, so a pair never changes once built.
     */
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
