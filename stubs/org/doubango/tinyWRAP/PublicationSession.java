// Stand-in for doubango tinyWRAP (not served): PUBLISH session; the project only holds the type.
package org.doubango.tinyWRAP;

public class PublicationSession extends SipSession {
    public PublicationSession(SipStack stack) {
        super(stack);
    }
}
