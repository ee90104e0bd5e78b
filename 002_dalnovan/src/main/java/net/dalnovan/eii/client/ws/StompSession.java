/*
 * Wraps one STOMP client obtained from the Environment: the session starts and stops the socket,
 * subscribes the user response queue to a listener that forwards messages to notifications, and
 * tears down server-side subscriptions. The client is created once in the constructor and reused
 * by every later call.
 */
package net.dalnovan.eii.client.ws;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.NotificationsManager;
import net.dalnovan.eii.client.RestService;
import net.dalnovan.eii.client.SelectorsManager;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StompSession {
	
	private static final Logger LOG = LoggerFactory.getLogger(StompSession.class);

	private final Environment mEnvironment;
	private IStompClient mStompClient;

	public StompSession(
			Environment environment, 
			ClientAuth clientAuth, 
			StompListener stompListener) {
		LOG.debug("StompSession: Create... Stomp client.");
		this.mEnvironment = environment;
		// The listener passed here receives socket events; the credentials are given again when
		// connecting.
		this.mStompClient = mEnvironment.createStompClient(clientAuth, stompListener);
	}
	
	public void startStompSocket(ClientAuth clientAuth) {
		LOG.debug("StompSession: Start Stomp client.");
		if (null != mStompClient)
			mStompClient.connect(clientAuth);
	}

	public void stopStompSocket() {
		LOG.debug("StompSession: Stop Stomp client.");
		if (null != mStompClient)
			mStompClient.disconnect();
	}

	public void makeSubscriptions(
			NotificationsManager notificationsManager) {

		// Without a client no subscription is made; the method returns after the warning.
		if (null == mStompClient) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("makeSubscriptions: Attempting subscriptions with null stomp client. Make sure to call start() first.");
			}
			return;
		}
		
		// Each call registers a new listener instance for the same destination.
		mStompClient.subscribe("/user/queue/response", 
				new FrameListenerImpl(notificationsManager));
	}

	public void stopSubscriptions(
			final RestService client,
			final CollaborationsManager collaborationsManager,
			final SelectorsManager selectorsManager,
			final boolean loggingOut) {
		
		if (LOG.isTraceEnabled()) {
			LOG.trace("stopSubscriptions: called.");
		}

		final boolean takesPushes = 
				mEnvironment.acceptingPushNotifications();
		
		final List<DeliveryType> types;
		// PUSH is included only when the environment accepts pushes and the user is logging out,
		// so push delivery survives a plain socket stop.
		if (takesPushes && loggingOut) {
			types = Arrays.asList(new DeliveryType[] {
					DeliveryType.WEB_SOCKETS,
					DeliveryType.PUSH
			});
		} else {
			types = Collections.singletonList(
					DeliveryType.WEB_SOCKETS);
		}
		
		// Runs asynchronously: the topic is unsubscribed only if lookup returns one, and lookup or
		// unsubscribe errors are dropped.
		client.topic()
			.getMyTopic((error, myTopic) -> {
				if (null != myTopic) {
					client.topic().unsubscribe(
							myTopic,
							types,
							(unsubscribeError, unsubscribeResult) -> {
								// result is ignored
							});
				}
			});
		
		// Called right away, without waiting for the topic callbacks above.
		collaborationsManager
			.unsubscribeAll(types);

		final List<DeliveryType> types2;
		// Selectors ignore loggingOut: with pushes accepted and loggingOut false, topic and
		// collaborations get [WEB_SOCKETS] but selectors get [WEB_SOCKETS, PUSH].
		if (takesPushes) {
			types2 = Arrays.asList(new DeliveryType[] {
					DeliveryType.WEB_SOCKETS,
					DeliveryType.PUSH
			});
		} else {
			types2 = Collections.singletonList(
					DeliveryType.WEB_SOCKETS);
		}
		
		selectorsManager.unsubscribeAll(types2);
	}		
}
