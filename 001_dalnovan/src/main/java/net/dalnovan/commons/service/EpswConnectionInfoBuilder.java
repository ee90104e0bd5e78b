/*
 * Builds a ConnectionInfo for a direct connection without the connection server, starting from the
 * same loopback, port 9900, IwsGui and empty-password defaults as the local path of
 * ConnectionInfoBuilder, each replaceable by a setter.
 */
package net.dalnovan.commons.service;

import java.net.Inet4Address;

import net.dalnovan.commons.RuntimeType;

public class EpswConnectionInfoBuilder {
	
	private RuntimeType mType=RuntimeType.JAVA;
	private String mXmlApiAddress=Inet4Address.getLoopbackAddress().getHostAddress();
	private int mXmlApiPort=9900;
	private String mUsername="IwsGui";
	private String mPassword="";
	private int mTimeout=ConnectionInfoBuilder.CONNECTION_TIMEOUT;
	private RequestCapabilities mRequestCapabilities;
	
	public EpswConnectionInfoBuilder() {
		/* Empty Constructor */
	}

	public EpswConnectionInfoBuilder setType(RuntimeType type) {
		mType = type;
		return this;
	}
	
	public EpswConnectionInfoBuilder setXmlApiAddress(String xmlApiAddress) {
		mXmlApiAddress = xmlApiAddress;
		return this;
	}
	
	public EpswConnectionInfoBuilder setXmlApiPort(int xmlApiPort) {
		mXmlApiPort = xmlApiPort;
		return this;
	}
	
	public EpswConnectionInfoBuilder setUsername(String username) {
		mUsername = username;
		return this;
	}
	
	public EpswConnectionInfoBuilder setPassword(String password) {
		mPassword = password;
		return this;
	}

	public EpswConnectionInfoBuilder setTimeout(int timeout) {
		mTimeout = timeout;
		return this;
	}

	public EpswConnectionInfoBuilder setRequestCapabilities(RequestCapabilities requestCapabilities) {
		mRequestCapabilities = requestCapabilities;
		return this;
	}

	/**
	 * Each call makes a new ConnectionInfo from the current fields, so one builder can produce
	 * several; host, endpoint, I-VNIC, user agent and TIM URL stay null, and unlike
	 * ConnectionInfoBuilder nothing here throws LoginException.
	 */
	public ConnectionInfo build() {
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo 
			.setUseConnectionServer(false)
			.setTimeout(mTimeout)
			.setRuntimeType(mType)
			.setXmlGatewayIp(mXmlApiAddress)
			.setXmlGatewayPort(mXmlApiPort)
			.setUserName(mUsername)
			.setPassword(mPassword)
			.setRequestCapabilities(mRequestCapabilities)
		;
		return connectionInfo;
	}
}
