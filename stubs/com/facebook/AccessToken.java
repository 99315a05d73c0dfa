// Stand-in for com.facebook.AccessToken of the Facebook SDK (a sign-in service this machine cannot
// reach): a user's access token.
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String applicationId;
    private final String userId;

    /**
     * The SDK's token also carries permissions and expiry times; this one holds only these three
     * strings.
     */
    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}
