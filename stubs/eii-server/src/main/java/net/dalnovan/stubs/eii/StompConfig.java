/*
 * Stand-in for the EII server that Edge II talks to, written from the client's calls
 * (iws/websocket/StompConnection): STOMP over SockJS at /ws/stomp, pushes on /user/queue/response.
 */
package net.dalnovan.stubs.eii;

import java.io.IOException;
import java.security.Principal;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.MessageHeaderAccessor;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * The STOMP CONNECT "Authorization" header (access token without "Bearer") names the user: its
 * identity uuid is the principal that convertAndSendToUser addresses.
 */
@Configuration
@EnableWebSocketMessageBroker
public class StompConfig implements WebSocketMessageBrokerConfigurer {
    private final Store mStore;

    public StompConfig(Store store) {
        mStore = store;
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws/stomp").setAllowedOriginPatterns("*").withSockJS();
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/queue", "/topic");
        registry.setUserDestinationPrefix("/user");
        registry.setApplicationDestinationPrefixes("/app");
    }

    @Override
    public void configureClientInboundChannel(ChannelRegistration registration) {
        registration.interceptors(new ChannelInterceptor() {
            @Override
            public Message<?> preSend(Message<?> message, MessageChannel channel) {
                StompHeaderAccessor accessor = MessageHeaderAccessor.getAccessor(message, StompHeaderAccessor.class);
                if (accessor != null && StompCommand.CONNECT.equals(accessor.getCommand())) {
                    Tokens.Session session = mStore.tokens().sessionFromHeader(accessor.getFirstNativeHeader("Authorization"));
                    if (session == null) {
                        throw new MessagingException("Unauthorized: missing, unknown or expired access token");
                    }
                    final String identity = session.identity();
                    Principal principal = () -> identity;
                    accessor.setUser(principal);
                }
                return message;
            }
        });
    }

    /**
     * A handshake (SockJS info or transport request) that carries an Authorization header with an
     * unknown or expired token gets 401, which the client answers with a token refresh.
     */
    @Bean
    FilterRegistrationBean<OncePerRequestFilter> stompHandshakeAuth() {
        FilterRegistrationBean<OncePerRequestFilter> bean = new FilterRegistrationBean<>(new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws ServletException, IOException {
                String auth = request.getHeader("Authorization");
                if (auth != null && mStore.tokens().sessionFromHeader(auth) == null) {
                    response.sendError(401, "Unauthorized");
                    return;
                }
                chain.doFilter(request, response);
            }
        });
        bean.addUrlPatterns("/ws/stomp/*");
        return bean;
    }
}
