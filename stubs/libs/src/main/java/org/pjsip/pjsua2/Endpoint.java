/*
 * Stand-in for org.pjsip.pjsua2.Endpoint (PJSIP's SWIG Java binding, whose native library is not
 * served): the SIP stack's library object. 002 PjsipContext and 003 PjSipClient create it, run
 * libCreate, libInit (with EpConfig) and libStart, create one SIP transport, fetch the audio and
 * video device managers, read and write video codec parameters, hand over a shared video byte
 * buffer and register video window renderers; Endpoint.instance() is the current endpoint.
 *
 * No SIP or media traffic is sent. The endpoint keeps the configuration, hands out ids, writes its
 * log lines to the configured LogWriter (else to the console) and log file, and runs account and
 * call callbacks on its own worker thread, as the native stack calls them from its own threads.
 */
package org.pjsip.pjsua2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Endpoint {
    private static final System.Logger LOGGER = System.getLogger(Endpoint.class.getName());
    private static final String VERSION = "2.x-standin";

    private static volatile Endpoint sInstance;

    private final AudDevManager mAudDevManager = new AudDevManager(this);
    private final VidDevManager mVidDevManager = new VidDevManager();
    /** Video codecs by codec id ("H264/97"), with their current parameters. */
    private final Map<String, VidCodecParam> mVideoCodecs = new LinkedHashMap<>();
    private final Map<Integer, VideoWindowRenderer> mRenderers = new ConcurrentHashMap<>();
    private final AtomicInteger mNextTransportId = new AtomicInteger();
    private final AtomicInteger mNextAccountId = new AtomicInteger();
    private final AtomicInteger mNextCallId = new AtomicInteger();
    /** Port 0 is the sound device, so call ports start at 1. */
    private final AtomicInteger mNextPortId = new AtomicInteger(1);
    private final AtomicInteger mNextWindowId = new AtomicInteger();
    private volatile ScheduledExecutorService mWorker;
    private volatile LogConfig mLogConfig;
    private volatile boolean mInitialized;
    private volatile boolean mStarted;
    private ByteBuffer mVideoByteBuffer;
    private int mRendererMaxFps;

    public Endpoint() {
        // A later Endpoint silently takes over as the instance here, whereas the native
        // constructor refuses to create a second endpoint while one exists.
        sInstance = this;
        // The codec list is fixed to this one H264 entry with these defaults, while the native
        // list and its parameters come from the codecs the library was built with.
        VidCodecParam h264 = new VidCodecParam();
        h264.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING);
        h264.setPacking(1);
        h264.setEncMtu(1200);
        h264.setEncFmt(MediaFormatVideo.of(352, 288, 15, 256000));
        h264.setDecFmt(MediaFormatVideo.of(352, 288, 15, 256000));
        CodecFmtp profile = new CodecFmtp();
        profile.setName("profile-level-id");
        profile.setVal("42e01e");
        CodecFmtp mode = new CodecFmtp();
        mode.setName("packetization-mode");
        mode.setVal("1");
        h264.getEncFmtp().add(profile);
        h264.getEncFmtp().add(mode);
        h264.setDecFmtp(h264.getEncFmtp());
        mVideoCodecs.put("H264/97", h264);
    }

    /**
     * @return the endpoint created last
     * @throws Exception when no endpoint exists
     */
    public static Endpoint instance() throws Exception {
        Endpoint endpoint = sInstance;
        if (endpoint == null) {
            throw new Exception("Endpoint.instance(): no endpoint has been created");
        }
        return endpoint;
    }

    public Version libVersion() {
        // Always reports the fixed VERSION string, whereas the native call returns the built
        // library's real version numbers.
        return new Version(VERSION);
    }

    public synchronized void libCreate() throws Exception {
        if (mWorker != null) {
            throw new Exception("libCreate: library already created");
        }
        // Only a callback thread is created here; the native libCreate creates the underlying
        // pjsua instance.
        mWorker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "pjsua-worker");
            thread.setDaemon(true);
            return thread;
        });
    }

    public synchronized void libInit(EpConfig config) throws Exception {
        if (mWorker == null) {
            throw new Exception("libInit: libCreate has not been called");
        }
        if (mInitialized) {
            throw new Exception("libInit: library already initialized");
        }
        // Of the whole EpConfig only the log settings are kept and the user agent is only logged,
        // so media and UA settings take no effect, unlike the native libInit, which applies them.
        mLogConfig = config.getLogConfig();
        mInitialized = true;
        log(3, "pjsua2 " + VERSION + " initialized, user agent \"" + config.getUaConfig().getUserAgent() + "\"");
    }

    public synchronized void libStart() throws Exception {
        if (!mInitialized) {
            throw new Exception("libStart: libInit has not been called");
        }
        mStarted = true;
        log(3, "pjsua2 started");
    }

    public void libRegisterThread(String name) throws Exception {
        if (mWorker == null) {
            throw new Exception("libRegisterThread: libCreate has not been called");
        }
        // Only writes a log line; the native call registers the calling thread with pjlib so that
        // it may call into the library.
        log(5, "Thread \"" + name + "\" registered");
    }

    /**
     * Checks the transport settings (type, local bound address, TLS files) and assigns a transport
     * id. No socket is opened, because no SIP traffic is sent.
     *
     * @param type a pjsip_transport_type_e value: UDP, TCP or TLS
     * @return the transport id
     */
    public int transportCreate(int type, TransportConfig config) throws Exception {
        if (!mInitialized) {
            throw new Exception("transportCreate: libInit has not been called");
        }
        String name;
        switch (type) {
            case pjsip_transport_type_e.PJSIP_TRANSPORT_UDP:
                name = "UDP";
                break;
            case pjsip_transport_type_e.PJSIP_TRANSPORT_TCP:
                name = "TCP";
                break;
            case pjsip_transport_type_e.PJSIP_TRANSPORT_TLS:
                name = "TLS";
                checkReadable(config.getTlsConfig().getCaListFile());
                checkReadable(config.getTlsConfig().getCertFile());
                checkReadable(config.getTlsConfig().getPrivKeyFile());
                break;
            default:
                throw new Exception("transportCreate: unsupported transport type " + type);
        }
        if (config.getPort() < 0 || config.getPort() > 65535) {
            throw new Exception("transportCreate: invalid port " + config.getPort());
        }
        String address = config.getBoundAddress();
        if (address != null && !address.isEmpty()) {
            InetAddress inet = InetAddress.getByName(address);
            if (!inet.isAnyLocalAddress() && NetworkInterface.getByInetAddress(inet) == null) {
                throw new Exception("transportCreate: " + address + " is not an address of this host");
            }
        }
        // Ids simply count up from 0 and nothing is bound, so a port already in use goes
        // unnoticed, unlike the native call, which fails when it cannot bind.
        int id = mNextTransportId.getAndIncrement();
        log(3, "SIP " + name + " transport " + id + " created on "
                + (address == null || address.isEmpty() ? "0.0.0.0" : address) + ":" + config.getPort());
        return id;
    }

    public AudDevManager audDevManager() {
        return mAudDevManager;
    }

    public VidDevManager vidDevManager() {
        return mVidDevManager;
    }

    /**
     * @param codecId a codec id or its prefix, e.g. "H264"
     * @return a copy of the codec's current parameters
     */
    public synchronized VidCodecParam getVideoCodecParam(String codecId) throws Exception {
        return findVideoCodec(codecId).getValue().copy();
    }

    public synchronized void setVideoCodecParam(String codecId, VidCodecParam param) throws Exception {
        mVideoCodecs.put(findVideoCodec(codecId).getKey(), param.copy());
        log(4, "Video codec " + codecId + " parameters changed");
    }

    public synchronized void setVideoByteBuffer(ByteBuffer buffer) {
        mVideoByteBuffer = buffer;
    }

    public void addVideoWindowRenderer(int windowId, VideoWindowRenderer renderer) {
        mRenderers.put(windowId, renderer);
    }

    public void removeVideoWindowRenderer(int windowId) {
        mRenderers.remove(windowId);
    }

    public synchronized void setVideoWindowRendererMaxFPS(int maxFps) {
        mRendererMaxFps = maxFps;
    }

    /**
     * Destroys the library: pending callbacks are dropped and the endpoint is no longer the
     * instance.
     */
    public synchronized void delete() {
        ScheduledExecutorService worker = mWorker;
        if (worker != null) {
            log(3, "pjsua2 destroyed");
            worker.shutdownNow();
            mWorker = null;
        }
        mStarted = false;
        mInitialized = false;
        mRenderers.clear();
        if (sInstance == this) {
            sInstance = null;
        }
    }

    boolean isInitialized() {
        return mInitialized;
    }

    boolean isStarted() {
        return mStarted;
    }

    int nextAccountId() {
        return mNextAccountId.getAndIncrement();
    }

    int nextCallId() {
        return mNextCallId.getAndIncrement();
    }

    int nextPortId() {
        return mNextPortId.getAndIncrement();
    }

    int nextWindowId() {
        return mNextWindowId.getAndIncrement();
    }

    /**
     * Runs a callback on the worker thread after the delay. Callbacks for a destroyed endpoint
     * are dropped; an exception thrown by a callback is logged.
     */
    void post(Runnable callback, long delayMs) {
        ScheduledExecutorService worker = mWorker;
        if (worker == null) {
            return;
        }
        try {
            worker.schedule(() -> {
                try {
                    callback.run();
                } catch (Throwable e) {
                    log(1, "Callback threw " + e);
                    LOGGER.log(System.Logger.Level.ERROR, "pjsua2 callback threw", e);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // The endpoint is being destroyed.
        }
    }

    /**
     * Writes a log line at the given level (1 error .. 6 detail) where the log config sends it.
     */
    void log(int level, String message) {
        LogConfig config = mLogConfig;
        if (config == null) {
            return;
        }
        String line = LocalTime.now() + " pjsua2: " + message;
        LogWriter writer = config.getWriter();
        if (writer != null) {
            if (level <= config.getLevel()) {
                writer.write(new LogEntry(level, line));
            }
        } else if (level <= config.getConsoleLevel()) {
            System.out.println(line);
        }
        String file = config.getFilename();
        if (file != null && !file.isEmpty() && level <= config.getLevel()) {
            synchronized (LogConfig.class) {
                try {
                    Files.write(Path.of(file), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    // An unwritable log file does not stop the stack.
                }
            }
        }
    }

    private Map.Entry<String, VidCodecParam> findVideoCodec(String codecId) throws Exception {
        for (Map.Entry<String, VidCodecParam> entry : mVideoCodecs.entrySet()) {
            if (codecId != null && !codecId.isEmpty() && entry.getKey().toLowerCase().startsWith(codecId.toLowerCase())) {
                return entry;
            }
        }
        throw new Exception("video codec " + codecId + " not found");
    }

    private static void checkReadable(String file) throws Exception {
        if (file != null && !file.isEmpty() && !Files.isReadable(Path.of(file))) {
            throw new Exception("transportCreate: cannot read TLS file " + file);
        }
    }
}
