// Stand-in for the Facebook SDK (sign-in and sharing; not the real SDK, no server here): base of share contents.
package com.facebook.share.model;

public abstract class ShareContent {

    private final ShareHashtag shareHashtag;

    protected ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
