// Stand-in for EaseUI 3.x domain EaseEmojicon: a big expression (its name and identity code) picked in the input menu.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {
    private final String name;
    private final String identityCode;

    public EaseEmojicon(String name, String identityCode) {
        this.name = name;
        this.identityCode = identityCode;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
