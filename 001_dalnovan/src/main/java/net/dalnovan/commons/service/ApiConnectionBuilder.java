package net.dalnovan.commons.service;

/**
 * The type Api connection builder.
 *
 */
public class ApiConnectionBuilder {

	private MessageHandler mHandler;
	private ConnectionInfo mInfo;

    /**
     * Sets handler.
     *
     * @param handler the handler
     * @return this builder
     */
    public ApiConnectionBuilder setHandler(MessageHandler handler) {
		mHandler = handler;
		return this;
	}

    /**
     * Sets connection info.
     *
     * @param info the info
     * @return this builder
     */
    public ApiConnectionBuilder setConnectionInfo(ConnectionInfo info) {
		mInfo = info;
		return this;
	}
	/**
	 * Unset fields pass through as null; without connection info no TIM URL is built.
	 */
	public ApiConnection createApiConnectionImpl(){
		return new ApiConnectionImpl(mHandler,mInfo);
	}
}
