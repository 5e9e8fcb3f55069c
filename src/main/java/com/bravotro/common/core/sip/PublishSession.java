/*
 * Looks up publish sessions by id in a static registry and hands the wrapped PublicationSession to
 * the base class through getSession.
 */
package com.bravotro.common.core.sip;

import com.bravotro.common.core.utils.NgnObservableHashMap;

import org.doubango.tinyWRAP.PublicationSession;
import org.doubango.tinyWRAP.SipSession;

public class PublishSession extends NgnSipSession {
   private static final String TAG = "com.bravotro.common.core.sip.b";

   private static final  NgnObservableHashMap<Long, PublishSession> sessions = new NgnObservableHashMap(true);
   private PublicationSession publicationSession;

   /**
    * Returns null when no session is registered under id.
    */
   public static PublishSession findSession(long id) {
      synchronized(sessions) {
         return (PublishSession)(sessions.containsKey(id) ? (PublishSession)sessions.get(id) : null);
      }
   }

   @Override
   protected SipSession getSession() {
      return this.publicationSession;
   }

   /**
    * The base class is built with a null SIP stack.
    */
   protected PublishSession() {
      super((NgnSipStack)null);
   }
}
