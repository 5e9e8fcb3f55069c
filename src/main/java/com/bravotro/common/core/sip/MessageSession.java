/*
 * Keeps a static registry of SIP messaging sessions keyed by session id, so any code can create,
 * look up, test for and release them by that id. createSession builds a session and registers it,
 * and releaseSession drops the reference and removes the entry. Each session wraps a native
 * MessagingSession, which the base class reaches through getSession, and accept or reject pass
 * straight to it.
 */
package com.bravotro.common.core.sip;

import com.bravotro.common.core.utils.NgnObservableHashMap;

import org.doubango.tinyWRAP.MessagingSession;
import org.doubango.tinyWRAP.SipMessage;
import org.doubango.tinyWRAP.SipSession;

public class MessageSession extends NgnSipSession {
   private static String TAG = "com.bravotro.common.core.sip.a";
   /**
    * Shared by every caller. findSession, hasSession and releaseSession lock on this map.
    */
   private static final  NgnObservableHashMap<Long, MessageSession> sessions = new NgnObservableHashMap(true);
   private MessagingSession messagingSession;

   /**
    * Returns null when no session is registered under id.
    */
   public static MessageSession findSession(long id) {
      synchronized(sessions) {
         return (MessageSession)(sessions.containsKey(id) ? (MessageSession)sessions.get(id) : null);
      }
   }

   /**
    * The remote party is read from the message's "f" header. With a null msg it stays null.
    */
   public static MessageSession createSession(NgnSipStack stack, MessagingSession messagingSession, SipMessage msg) {
      // The constructor runs before the put, so the id used as the key is the one set up by init.
      MessageSession session = new MessageSession(stack, messagingSession, msg == null ? null : msg.getSipHeaderValue("f"));
      sessions.put(session.getId(), session);
      return session;
   }

   /**
    * When messagingSession is null, a new one is made on sipStack. The base init, SigComp id and
    * To URI are set only after this field is filled, since getSession reads it.
    */
   protected MessageSession(NgnSipStack sipStack, MessagingSession messagingSession, String remoteParty) {
      super(sipStack);
      this.messagingSession = messagingSession == null ? new MessagingSession(sipStack) : messagingSession;
      super.init();
      super.setSigCompId(sipStack.getSigCompId());
      super.setToUri(remoteParty);
   }

   public static boolean hasSession(long sessionId) {
      synchronized(sessions) {
         return sessions.containsKey(sessionId);
      }
   }

   public static void releaseSession(long id) {
      synchronized(sessions) {
         // findSession locks on the same map again. Java monitors are reentrant, so this thread
         // does not block on itself.
         NgnSipSession session = findSession(id);
         if (session != null) {
            // The reference is dropped before the entry is removed, and both happen under the map
            // lock.
            session.decRef();
            sessions.remove(id);
         }

      }
   }

   @Override
   protected SipSession getSession() {
      return this.messagingSession;
   }

   public boolean reject() {
      return this.messagingSession.reject();
   }

   public boolean accept() {
      return this.messagingSession.accept();
   }
}
