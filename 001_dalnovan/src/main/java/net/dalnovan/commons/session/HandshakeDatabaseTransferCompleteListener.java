/*
 * Ends the login wait. Each DatabaseTransferComplete message is logged. A message with content
 * puts COMPLETED on the handshake queue, which makes EpswHandshake.handshake return normally. A
 * missing message or missing payload reports error code 4 through the session's error controller
 * and queues ERROR, which fails the login.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HandshakeDatabaseTransferCompleteListener implements XmlMessageEventListener {
  private static final Log LOG = LogFactory.getLog(HandshakeDatabaseTransferCompleteListener.class);
  private EPSWSession mSession;
  private EpswHandshake mHandshake;

  HandshakeDatabaseTransferCompleteListener(EPSWSession session, EpswHandshake handshake) {
    mSession = session;
    mHandshake = handshake;
  }


  public static void main(String[] args) {
    new HandshakeDatabaseTransferCompleteListener(null,null).onMessage(null);
  }

  @Override
  public MessageFilter filter() {
    return new BasicMessageFilter().addMessageType(MessageType.DatabaseTransferComplete);
  }

  @Override
  public void onMessage(XmlEventMessage message) {
    LOG.info("message received " + message);
    // The null check must come before anything reads the payload. Only this branch uses mSession.
    if(message == null || message.getMessage() == null) {
      mSession.getErrorController().onError(4, "DatabaseTransferComplete did not exsist!", new ServiceException("DatabaseTransferComplete  did not exsist!"));
      mHandshake.getQueue().add(HandshakeState.ERROR);
    } else {
      mHandshake.getQueue().add(HandshakeState.COMPLETED);
    }

  }

  @Override
  public void shutdown(String reason) {

  }
}
