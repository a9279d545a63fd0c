/* Stand-in for the AIHelp SDK (net.aihelp): the user information sent with updateUserInfo. */
package net.aihelp.config;

import net.aihelp.config.enums.PushPlatform;

/**
 * Holds user id, name, custom data and push platform, each taken unchanged from the builder;
 * fields never set stay null, and toString prints all four for the AIHelpSupport stub's log line.
 */
public class UserConfig {
    private final String userId;
    private final String userName;
    private final String customData;
    private final PushPlatform pushPlatform;

    private UserConfig(Builder builder) {
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.customData = builder.customData;
        this.pushPlatform = builder.pushPlatform;
    }

    @Override
    public String toString() {
        return "UserConfig{userId=" + userId + ", userName=" + userName + ", customData=" + customData
                + ", pushPlatform=" + pushPlatform + "}";
    }

    public static class Builder {
        private String userId;
        private String userName;
        private String customData;
        private PushPlatform pushPlatform;

        public Builder() {
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setPushPlatform(PushPlatform pushPlatform) {
            this.pushPlatform = pushPlatform;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
