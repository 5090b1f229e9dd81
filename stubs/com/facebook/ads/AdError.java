// Stand-in for Meta Audience Network's AdError: the "no fill" every load answers with.
package com.facebook.ads;

public final class AdError {

    /**
     * Carries no code or message, unlike Audience Network's AdError.
     */
    AdError() {
    }
}
