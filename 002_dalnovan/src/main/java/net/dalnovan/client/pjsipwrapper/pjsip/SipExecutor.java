/*
 * Implements SipContext by running each operation on one single-threaded RxJava scheduler, where a
 * PjsipContext built with that same scheduler does the actual work. Commands are wrapped in a
 * Runnable and queued through safeOffer, so they return at once and execute later, one at a time,
 * in the order offered. Queries return a cold Single whose body runs on the same scheduler only
 * when subscribed, so its answer reflects every task queued before the subscription. Some URI
 * checks run on the caller's thread before queuing, others inside the queued task. initialize must
 * be queued first, since it stores the events manager that shutdown later posts to.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dalnovan.client.pjsipwrapper.AudioDevice;
import net.dalnovan.client.pjsipwrapper.SipContext;
import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.VideoDirection;
import net.dalnovan.client.pjsipwrapper.VideoWindowConfigurer;
import net.dalnovan.client.pjsipwrapper.config.LoggerConfig;
import net.dalnovan.client.pjsipwrapper.config.PlatformConfig;
import net.dalnovan.client.pjsipwrapper.config.StunTurnConfig;
import net.dalnovan.client.pjsipwrapper.config.TlsKeyConfig;
import net.dalnovan.client.pjsipwrapper.config.VideoConfig;
import net.dalnovan.client.pjsipwrapper.event.SipEventsManager;
import net.dalnovan.client.pjsipwrapper.event.SipShutdownEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipExecutor implements SipContext {
    private static final Logger LOG = LoggerFactory.getLogger(SipExecutor.class);

    /**
     * Shared by every command and query here and also handed to PjsipContext; a new worker is made
     * per task, but all of them run on the scheduler's single thread.
     */
    private final Scheduler mScheduler;
    private final PjsipContext mSipContext;
    /**
     * Not final because it is assigned inside the queued initialize task; it stays null until that
     * task has run.
     */
    private SipEventsManager mSipEventsManager;

    public SipExecutor() {
        mScheduler = Schedulers.single();
        mSipContext = new PjsipContext(mScheduler);
    }

    /**
     * Schedules with no delay and drops the returned Disposable, so a queued task cannot be
     * cancelled and the caller never learns when or whether it ran.
     */
    void safeOffer(Runnable task) {
        mScheduler.createWorker().schedule(task);
    }

    @Override
    public void initialize(SipEventsManager sipEventsManager,
                           StunTurnConfig stunTurnConfig,
                           TlsKeyConfig tlsKeyConfig,
                           LoggerConfig loggerConfig,
                           List<VideoConfig> videoConfigs,
                           PlatformConfig platformConfig,
                           VideoWindowConfigurer windowConfigurer) {
        // Both the field assignment and the PjsipContext setup happen on the scheduler thread, so
        // this returns before initialization is done and any later command queues behind it.
        safeOffer(() -> {
            LOG.trace("initialize...");
            mSipEventsManager = sipEventsManager;
            mSipContext.initialize(
                    sipEventsManager,
                    stunTurnConfig,
                    tlsKeyConfig,
                    loggerConfig,
                    videoConfigs,
                    platformConfig,
                    windowConfigurer);
        });
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        safeOffer(() -> {
            LOG.trace("setHeaders...");
            mSipContext.setHeaders(headers);
        });
    }

    @Override
    public void setOptionalLocalIp( String localIp )
    {
        safeOffer( () -> {
            LOG.trace("setLocalIp...");
            mSipContext.setOptionalLocalIp( localIp );
        });
    }
    @Override
    public void makeCall(String uri) {
        // A null URI is rejected on the caller's thread with only a log entry, so nothing reaches
        // the queue.
        if ( uri == null )
        {
            LOG.error( "makeCall... uri is null." );
            return;
        }
        safeOffer(() -> {
            LOG.trace("makeCall... uri: {}", uri);
            mSipContext.makeCall(uri, false, 1.0f);
        });
    }

    @Override
    public void setVideoQualityParameters( long width, long height, int fps, long bps )
    {
        // Formatted and logged on the caller's thread before the change is queued, e.g. 1280 x
        // 720, 30 fps, 1000000 bps.
        LOG.debug(String.format( "%d x %d, %d fps, %d bps", width, height, fps, bps ) );
        safeOffer( () -> mSipContext.setVideoQuality( width, height, fps, bps ) );
    }

    @Override
    public void makeVideoCall(String uri, VideoDirection direction) {
        if ( uri == null )
        {
            LOG.error( "makeVideoCall... uri is null." );
            return;
        }
        safeOffer(() -> {
            LOG.trace("makeCall...");
            mSipContext.makeVideoCall(uri, direction);
        });
    }

    @Override
    public void reconnect(String uri, boolean replaces, long delay, TimeUnit timeUnit) {
        // A null URI is dropped silently here, with no log entry.
        if ( uri == null )
        {
            return;
        }

        safeOffer( () -> {
            // A zero or negative delay reconnects inside this task; a positive delay schedules a
            // second task, e.g. delay 2 with SECONDS reconnects about two seconds after this task
            // runs, and commands queued in between may run first.
            if ( delay <= 0 )
            {
                mSipContext.reconnect( uri, replaces );
            }
            else
            {
                mScheduler.scheduleDirect( () -> mSipContext.reconnect( uri, replaces ), delay, timeUnit );
            }
        } );
    }

    @Override
    public void reconnectAllAudio() {
        safeOffer( mSipContext::reconnectAllAudio );
    }

    @Override
    public Single<CallStatus> getCallStatus(String uri) {
        LOG.trace("getCallStatus uri: {}", uri);

        // Nothing runs until subscription; subscribeOn moves the body onto the scheduler thread,
        // and a null URI short-circuits to DISCONNECTED without asking the context.
        return Single.create( (SingleEmitter<CallStatus> emitter) -> {
            if ( uri == null )
            {
                emitter.onSuccess( CallStatus.DISCONNECTED );
            }
            else
            {
                emitter.onSuccess( mSipContext.getCallStatus( uri ) );
            }
        } ).subscribeOn(mScheduler);
    }

    @Override
    public void hangup( String uri ) {
        // Only null is rejected; an empty string is still queued and passed to the context with
        // the fixed true argument.
        if ( uri != null )
        {
            safeOffer(() -> {
                LOG.trace("hangup... uri: {}", uri);
                mSipContext.hangup( uri, true );
            });
        }
        else
        {
            LOG.error( "hangup... uri is null!" );
        }
    }

    @Override
    public void mutePlayback(String uri, boolean mute) {
        // Unlike makeCall and hangup, an empty URI is rejected here as well as null.
        if ( uri == null || uri.isEmpty() )
        {
            LOG.error( "mutePlayback uri is empty or null. uri {}", uri );
            return;
        }

        safeOffer(() -> {
            LOG.trace("mutePlayback...");
            mSipContext.mutePlayback(uri, mute);
        });
    }

    @Override
    public Single<Boolean> isPlaybackMuted(String uri) {
        // No URI check: null or empty is handed to the context as is.
        return Single.create( (SingleEmitter<Boolean> emitter) -> emitter.onSuccess( mSipContext.isPlaybackMuted( uri ) ) ).subscribeOn(mScheduler);
    }

    @Override
    public void muteCapture(String uri, boolean mute) {
        if ( uri == null || uri.isEmpty() )
        {
            LOG.error( "muteCapture uri is empty or null. uri {}", uri );
            return;
        }

        safeOffer( () -> {
            LOG.trace("muteCapture: {}", mute);
            mSipContext.muteCapture(uri, mute);
        });
    }

    @Override
    public void setPlaybackVolume( String uri, float volume )
    {
        // Null is dropped silently; an empty URI is still queued.
        if ( uri == null )
        {
            return;
        }
        safeOffer( () -> {
            LOG.trace("setPlaybackVolume: {}", volume);
            mSipContext.setPlaybackVolume(uri, volume);
        });
    }

    @Override
    public Single<Float> getPlaybackVolume( String uri )
    {
        LOG.debug("getPlaybackVolume: {}", uri);
        return Single.create( (SingleEmitter<Float> emitter) -> {
            // Null or empty ends the Single with IllegalArgumentException instead of a value,
            // delivered to the subscriber's error path.
            if ( uri == null || uri.isEmpty() )
            {
                emitter.onError( new IllegalArgumentException("URI cannot be null") );
            }
            else
            {
                emitter.onSuccess( mSipContext.getPlaybackVolume( uri ) );
            }
        }).subscribeOn(mScheduler);
    }

    @Override
    public Single<Boolean> isCaptureMuted( String uri )
    {
        LOG.debug("isCaptureMuted: {}", uri);
        return Single.create( (SingleEmitter<Boolean> emitter) -> {
            if ( uri == null || uri.isEmpty() )
            {
                emitter.onError( new IllegalArgumentException("URI cannot be null") );
            }
            else
            {
                emitter.onSuccess( mSipContext.isCaptureMuted( uri ) );
            }
        }).subscribeOn(mScheduler);
    }

    /**
     * This overload takes no URI and reports an Integer level, while the per-call overload returns
     * a Float.
     */
    @Override
    public Single<Integer> getPlaybackVolume() {
        return Single.create((SingleEmitter<Integer> emitter) -> emitter.onSuccess( mSipContext.getPlaybackVolume() )).subscribeOn(mScheduler);
    }

    @Override
    public void setPlaybackVolume( int level )
    {
        safeOffer( () -> {
            LOG.debug("setPlaybackVolume...");
            mSipContext.setPlaybackVolume( level );
        });
    }

    @Override
    public Single<Integer> getMicrophoneGainLevel() {
        return Single.create((SingleEmitter<Integer> emitter) -> emitter.onSuccess(mSipContext.getMicrophoneGainLevel())).subscribeOn(mScheduler);
    }

    @Override
    public void setMicrophoneGainLevel(int level) {
        safeOffer(() -> {
            LOG.trace("setMicrophoneGain level {}", level);
            mSipContext.setMicrophoneGainLevel(level);
        });
    }

    /**
     * synchronized makes concurrent shutdown calls on this instance run one after another;
     * hangupAllCalls is queued first, so hangup runs before the context is deleted.
     */
    @Override
    public synchronized void shutdown(boolean sync) {
        LOG.debug("Shutting down SIP Context...hanging up");
        hangupAllCalls();
        // With sync false the count is 0 and await returns at once; with sync true the caller
        // blocks until the task counts down or 10 seconds pass, and await's timeout result is
        // ignored, so the method returns either way.
        final CountDownLatch countDownLatch = new CountDownLatch( sync ? 1 : 0 );
        safeOffer(() -> {
            LOG.debug("Shutting down SIP Context...internal");
            // Delete precedes the SipShutdownEvent; if delete or postEvent throws, countDown is
            // never reached and a sync caller waits the full 10 seconds.
            mSipContext.delete(true);
            mSipEventsManager.postEvent( new SipShutdownEvent() );
            LOG.debug("Sip Context has been shut down.");
            countDownLatch.countDown();
        });

        try {
            countDownLatch.await( 10, TimeUnit.SECONDS );
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and is only logged; the shutdown task stays queued.
            LOG.error("Interrupted waiting for SIP Context shutdown", e );
        }
    }

    @Override
    public void hangupAllCalls() {
        safeOffer(() -> {
            LOG.debug("hangupAllCalls...");
            mSipContext.hangupAllCalls(true);
        });
    }

    @Override
    public void setDeviceOrientation(int pjmedia_orient) {
        safeOffer(() -> {
            LOG.trace("setDeviceOrientation");
            mSipContext.setDeviceOrientation( pjmedia_orient );
        });
    }

    @Override
    public void setAudioDevices(AudioDevice captureDevice, AudioDevice playbackDevice) {
        safeOffer(() -> mSipContext.setAudioDevices(captureDevice, playbackDevice));
    }

    @Override
    public Single<List<VideoDevice>> getVideoDevices() {
        // Like the other queries, this reads on the scheduler thread after all earlier queued
        // commands have run.
        return Single.create( (SingleEmitter<List<VideoDevice>> emitter) -> emitter.onSuccess( mSipContext.getVideoDevices() ) ).subscribeOn(mScheduler);
    }

    @Override
    public Single<List<AudioDevice>> getAudioDevices() {
        return Single.create( (SingleEmitter<List<AudioDevice>> emitter) -> emitter.onSuccess( mSipContext.getAudioDevice() ) ).subscribeOn(mScheduler);
    }

    @Override
    public void setVideoDevice(VideoDevice captureDevice, VideoDevice renderDevice) {
        safeOffer(() -> mSipContext.setVideoDevice(captureDevice, renderDevice));
    }

    @Override
    public Single<Optional<VideoDevice>> getCaptureVideoDevice() {
        return Single.create( (SingleEmitter<Optional<VideoDevice>> emitter) -> emitter.onSuccess( mSipContext.getCaptureVideoDevice() ) ).subscribeOn(mScheduler);
    }

    @Override
    public Single<Boolean> isAudioSpeakerOnly()
    {
        return Single.create( (SingleEmitter<Boolean> emitter) -> emitter.onSuccess( mSipContext.isAudioSpeakerOnly() ) ).subscribeOn(mScheduler);
    }

    @Override
    public void holdAllCalls()
    {
        safeOffer(() -> {
            LOG.debug("holdAllCalls...");
            mSipContext.holdAllCalls();
        });
    }

    @Override
    public void unholdAllCalls()
    {
        safeOffer(() -> {
            LOG.debug("unholdAllCalls...");
            mSipContext.unholdAllCalls();
        });
    }

    @Override
    public void setVideoWindowRendererMaxFPS( int renderFps )
    {
        safeOffer( () -> mSipContext.setVideoWindowRendererMaxFPS( renderFps ) );
    }

    /**
     * This buffer is a shared buffer, taken directly from the SIP context.
     *
     * @return the shared video ByteBuffer
     */
    @Override
    public ByteBuffer getSharedVideoBuffer() {
        // Read directly on the caller's thread without queuing, so it does not wait for pending
        // tasks such as initialize.
        return mSipContext.getVideoBuffer();
    }
}
