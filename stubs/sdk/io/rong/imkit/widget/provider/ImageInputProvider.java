/* Stand-in for RongCloud IMKit's ImageInputProvider: the "picture" entry of the chat input bar. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
