/*
 * Callback that receives each NetworkEvent; an implementation may pass an IOException back to
 * whoever delivers the event.
 */
package org.zenrarel.cta;

import java.io.IOException;

/**
 * Told of each NetworkEvent, as CamtriggaActivity.eventReceived is.
 */
public interface NetworkObserver {
    void eventReceived(NetworkEvent evt) throws IOException;
}
