/*
 * Holds one event type string, set at construction and package-visible.
 */
package org.zenrarel.cta;

public class NetworkEvent {
    String eventtype;

    public NetworkEvent(String theType) {
        eventtype = theType;
    }
}
