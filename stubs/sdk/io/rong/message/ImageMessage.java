/* Stand-in for RongCloud's ImageMessage: the content of an image message, with the image's remote uri. */
package io.rong.message;

import android.net.Uri;

public class ImageMessage {
    private final Uri remoteUri;

    public ImageMessage(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }
}
