/*
 * Contract for binding an untyped view object, with a Runnable supplied for creation.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

public interface VideoConsumer
{
    void bindVideoView( Object view, Runnable onCreateListener);
}
