/*
 * Acts as a process-wide static registry and entry point for the SDK: each service is held in a
 * static field and created lazily by its getter on first use, so all callers share one instance.
 * init() must be called first with the Application and a Builder; it runs config modules that
 * inject lifecycles and apply options, copies builder options into static fields of IMSmanager and
 * NgnConfigurationEntry, hands factories and listeners to services, then calls start(). start()
 * and stop() walk the same fixed list of services in the same order and notify the injected
 * lifecycles only when every service succeeded. Builder collects options, and several of its
 * setters write static configuration immediately rather than at init().
 */
package com.bravotro.common.core;

import android.app.Application;
import android.content.Context;

import com.bravotro.common.core.imageloader.BaseImageLoaderStrategy;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bravotro.common.core.integration.ConfigModuleLoader;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.factory.EntryFactory;
import com.bravotro.common.core.integration.factory.RingFactory;
import com.bravotro.common.core.integration.factory.VpnFactory;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.integration.interf.INotificationFactory;
import com.bravotro.common.core.integration.interf.ISpeechRightListener;
import com.bravotro.common.core.integration.interf.InviteEventListener;
import com.bravotro.common.core.integration.interf.NgnConfigModule;
import com.bravotro.common.core.integration.interf.NgnLifecycle;
import com.bravotro.common.core.integration.worker.NgnWorkerService;
import com.bravotro.common.core.media.NgnCameraProducer;
import com.bravotro.common.core.media.NgnProxyVideoConsumer;
import com.bravotro.common.core.media.NgnProxyVideoProducer;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.services.INgnCallService;
import com.bravotro.common.core.services.INgnChannelService;
import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.common.core.services.INgnContactService;
import com.bravotro.common.core.services.INgnHistoryService;
import com.bravotro.common.core.services.INgnHttpClientService;
import com.bravotro.common.core.services.INgnLoginService;
import com.bravotro.common.core.services.INgnMeetService;
import com.bravotro.common.core.services.INgnMessageService;
import com.bravotro.common.core.services.INgnNetworkService;
import com.bravotro.common.core.services.INgnPrinterService;
import com.bravotro.common.core.services.INgnSettingService;
import com.bravotro.common.core.services.INgnSipService;
import com.bravotro.common.core.services.INgnSoundService;
import com.bravotro.common.core.services.INgnStorageService;
import com.bravotro.common.core.services.INgnVersionService;
import com.bravotro.common.core.services.INgnVideoMonitorService;
import com.bravotro.common.core.services.impl.NgnCallService;
import com.bravotro.common.core.services.impl.NgnChannelService;
import com.bravotro.common.core.services.impl.NgnConfigurationService;
import com.bravotro.common.core.services.impl.NgnContactService;
import com.bravotro.common.core.services.impl.NgnHistoryService;
import com.bravotro.common.core.services.impl.NgnHttpClientService;
import com.bravotro.common.core.services.impl.NgnLoginService;
import com.bravotro.common.core.services.impl.NgnMeetService;
import com.bravotro.common.core.services.impl.NgnMessageService;
import com.bravotro.common.core.services.impl.NgnNetworkService;
import com.bravotro.common.core.services.impl.NgnPrinterService;
import com.bravotro.common.core.services.impl.NgnSettingService;
import com.bravotro.common.core.services.impl.NgnSipService;
import com.bravotro.common.core.services.impl.NgnSoundService;
import com.bravotro.common.core.services.impl.NgnStorageService;
import com.bravotro.common.core.services.impl.NgnVersionService;
import com.bravotro.common.core.services.impl.NgnVideoMonitorService;
import com.bravotro.common.core.utils.NgnActivityLifecycle;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnNetUtils;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.ArrayList;
import java.util.List;

public class RdsContext implements IKeep {

    /**
     * Monitor taken only by start(), so concurrent start() calls cannot both run the service
     * startup block.
     */
    private static final Object lock = new Object();
    /**
     * Set by init(); null until then, so getContext() throws NullPointerException if called
     * earlier.
     */
    private static Application application;
    /**
     * Filled by config modules through injectLifecycle during init(); start() and stop() call
     * onStart and onStop on each entry in list order.
     */
    private static List<NgnLifecycle> lifecycles;

    /**
     * Global engine status
     */
    protected static boolean mStarted;
    /**
     * Set only at the very end of init(); an exception thrown earlier in init() leaves it false,
     * so a later init() call runs the whole setup again.
     */
    private static boolean initialized;

    /**
     * Global Class factory
     */
    protected static EntryFactory mEntryFactory;
    /**
     * NGN Engine services
     */
    protected static INgnConfigurationService mConfigurationService;
    protected static INgnStorageService mStorageService;
    protected static INgnNetworkService mNetworkService;
    protected static INgnSipService mSipService;
    protected static INgnHttpClientService mHttpClientService;
    protected static INgnHistoryService mHistoryService;
    protected static INgnContactService mContactService;
    protected static INgnSoundService mSoundService;
    protected static INgnChannelService channelService;
    protected static INgnLoginService loginService;
    /**
     * Read through logger(); init() replaces it with the builder's printer service.
     */
    protected static INgnPrinterService logService;
    protected static INgnCallService callService;
    protected static INgnMessageService mMessageService;
    protected static INgnSettingService settingService;
    protected static INgnVersionService versionService;
    protected static INgnMeetService mMeetService;
    protected static INgnVideoMonitorService mVideoMonitorService;

    /**
     * Evaluated once when this class is initialized: true when the named optional class can be
     * loaded from the classpath, false otherwise.
     */
    public final static boolean DEPENDENCY_BD_LOCATION = isClassPresent("com.baidu.location.LocationClient");
    public final static boolean DEPENDENCY_VPN_SDK = isClassPresent("com.sangfor.ssl.SangforAuthManager");

    private RdsContext() {
    }

    /**
     * Class.forName loads and initializes the named class; only ClassNotFoundException becomes
     * false, other linkage errors propagate to the caller.
     */
    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Gets the application
     *
     * @return The application
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * Gets the Call service
     *
     * @return The Call service
     */
    public static INgnCallService getCallService() {
        // Created on first call and kept in the static field; every service getter here follows
        // this lazy pattern, and nothing in this class clears these fields, so stop() leaves the
        // same instance for the next start().
        if (callService == null) {
            callService = new NgnCallService();
        }
        return callService;
    }

    /**
     * Gets the Channel service
     *
     * @return The Channel service
     */
    public static INgnChannelService getChannelService() {
        if (channelService == null) {
            channelService = new NgnChannelService();
        }
        return channelService;
    }

    /**
     * Gets the current Configuration service
     *
     * @return The Configuration service
     */
    public static INgnConfigurationService getConfigurationService() {
        if (mConfigurationService == null) {
            mConfigurationService = new NgnConfigurationService();
        }
        return mConfigurationService;
    }

    /**
     * Gets the current contact service
     *
     * @return The contact service
     */
    public static INgnContactService getContactService() {
        if (mContactService == null) {
            mContactService = new NgnContactService();
        }
        return mContactService;
    }

    /**
     * Gets the application context
     *
     * @return The context
     */
    public static Context getContext() {
        // Requires init() to have run; before it, application is null.
        return application.getApplicationContext();
    }

    /**
     * Gets current user
     *
     * @return the current user info
     */
    public static NgnUserEntity getCurrentUser() {
        // Delegates to the login service, creating it if needed; the returned user is whatever
        // readUser() yields.
        return getLoginServer().readUser();
    }

    public static EntryFactory getEntryFactory() {
        // Null before init() or when the builder set no entry factory.
        return mEntryFactory;
    }

    /**
     * Gets the current history service
     *
     * @return The history service
     */
    public static INgnHistoryService getHistoryService() {
        if (mHistoryService == null) {
            mHistoryService = new NgnHistoryService();
        }
        return mHistoryService;
    }

    /**
     * Gets the HTTP service
     *
     * @return The HTTP service
     */
    public static INgnHttpClientService getHttpClientService() {
        if (mHttpClientService == null) {
            mHttpClientService = new NgnHttpClientService();
        }
        return mHttpClientService;
    }

    /**
     * Gets the Login service
     *
     * @return The Login service
     */
    public static INgnLoginService getLoginServer() {
        if (loginService == null) {
            loginService = new NgnLoginService();
        }
        return loginService;
    }

    /**
     * Gets the Meet service
     *
     * @return The Meet service
     */
    public static INgnMeetService getMeetService() {
        if (mMeetService == null) {
            mMeetService = new NgnMeetService();
        }
        return mMeetService;
    }

    /**
     * Gets the Message service
     *
     * @return The Message service
     */
    public static INgnMessageService getMessageService() {
        if (mMessageService == null) {
            mMessageService = new NgnMessageService();
        }
        return mMessageService;
    }

    /**
     * Gets the current network service
     *
     * @return The network service
     */
    public static INgnNetworkService getNetworkService() {
        if (mNetworkService == null) {
            mNetworkService = new NgnNetworkService();
        }
        return mNetworkService;
    }

    /**
     * Gets the Setting service
     *
     * @return The Setting service
     */
    public static INgnSettingService getSettingService() {
        if (settingService == null) {
            settingService = new NgnSettingService();
        }
        return settingService;
    }

    /**
     * Gets the current SIP service
     *
     * @return The SIP service
     */
    public static INgnSipService getSipService() {
        if (mSipService == null) {
            mSipService = new NgnSipService();
        }
        return mSipService;
    }

    /**
     * Gets the current sound service
     *
     * @return The sound service
     */
    public static INgnSoundService getSoundService() {
        if (mSoundService == null) {
            mSoundService = new NgnSoundService();
        }
        return mSoundService;
    }

    /**
     * Gets the current storage service
     *
     * @return The storage service
     */
    public static INgnStorageService getStorageService() {
        if (mStorageService == null) {
            mStorageService = new NgnStorageService();
        }
        return mStorageService;
    }

    /**
     * Gets the Version service
     *
     * @return The Version service
     */
    public static INgnVersionService getVersionService() {
        if (versionService == null) {
            versionService = new NgnVersionService();
        }
        return versionService;
    }

    /**
     * Gets the VideoMonitor service
     *
     * @return The VideoMonitor service
     */
    public static INgnVideoMonitorService getVideoMonitorService() {
        if (mVideoMonitorService == null) {
            mVideoMonitorService = new NgnVideoMonitorService();
        }
        return mVideoMonitorService;
    }

    /**
     * Initializes the SDK with the options of the given builder and starts the services.
     * Only the first call has an effect.
     *
     * @param application the application
     * @param builder     the options
     */
    public static void init(Application application, final Builder builder) {
        // Makes repeat calls no-ops once an earlier init() reached its end.
        if (initialized) {
            return;
        }

        RdsContext.application = application;

        application.registerActivityLifecycleCallbacks(new NgnActivityLifecycle());
        // logger() creates the default printer service here, before the builder's printer is
        // assigned further down, so these two settings apply to that default instance.
        logger().setLogEnabled(builder.debug);
        logger().setDefaultTag("Rds");
        // The list must exist before modules inject into it; an existing list is reused.
        if (lifecycles == null) {
            lifecycles = new ArrayList<>();
        }
        // Each module first adds its lifecycles and then applies options from the same builder; a
        // null or empty module list skips this step.
        List<NgnConfigModule> mConfigModules = new ConfigModuleLoader(application).getGlobalConfigModules();
        if (mConfigModules != null && mConfigModules.size() > 0) {
            for (NgnConfigModule module : mConfigModules) {
                logger().i("apply options,className:" + module.getClass().getSimpleName());
                module.injectLifecycle(application, lifecycles);
                module.applyOptions(application, builder);
            }
        }
        // Factories are handed to services here, creating those services, so they are in place
        // before start() is called at the end.
        mEntryFactory = builder.entryFactory;
        //ringFactory
        getSoundService().setRingFactory(builder.ringFactory);
        //vpn
        getLoginServer().setVpnFactory(builder.vpnFactory);
        //ACTION
        IMSmanager.ACTION_SIP_CALL_UI = (!NgnStringUtils.isNullOrEmpty(builder.callAction) ? builder.callAction : application.getApplicationInfo().packageName) + "." + IMSmanager.ACTION_SIP_CALL_UI;
        IMSmanager.ACTION_MAIN_UI = application.getApplicationInfo().packageName + "." + IMSmanager.ACTION_MAIN_UI;
        IMSmanager.ACTION_LOGIN_UI = application.getApplicationInfo().packageName + "." + IMSmanager.ACTION_LOGIN_UI;


        //localparam
        IMSmanager.ACTION_DEFAULT_LOGINSCOPE = builder.loginScope;
        IMSmanager.ACTION_DISPATCH_AUDIO = builder.openDispatchAudio;
        IMSmanager.ACTION_DEFAULT_AUDIO = builder.pttVolume;
        IMSmanager.ACTION_DEFAULT_CALL_AUDIO = builder.callRecordVolume;
        IMSmanager.ACTION_CALL_MODE = builder.callMode;
        IMSmanager.ACTION_DEFAULT_PTTREMIND = builder.pttRemind;
        IMSmanager.ACTION_TURN_ENABLE_SELECT = builder.turnEnableSelect;
        IMSmanager.ACTION_CONTACT_MARGEN = builder.contactMargenWidth;
        NgnConfigurationEntry.ACTION_TURN_ON = builder.turnOn;
        NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT = builder.transport;
        IMSmanager.ACTION_AUTO_CALL = builder.callAutoAccept;
        IMSmanager.ACTION_CAMERAID = builder.cameraId;
        IMSmanager.MAX_RECORD_TIME = builder.maxRecordTime;
        //LOG
        logService = builder.printerService;
        //loadImgStrategy imgloader,默认不提供可以不传
        ImageLoader.setLoadImgStrategy(builder.loadImgStrategy);

        //监听Channel
        if (builder.speechRightListeners != null && builder.speechRightListeners.size() > 0) {
            for (ISpeechRightListener listener : builder.speechRightListeners) {
                getChannelService().addSpeechRightListener(listener);
            }
        }
        //监听Invite
        if (builder.inviteListeners != null && builder.inviteListeners.size() > 0) {
            for (InviteEventListener listener : builder.inviteListeners) {
                getCallService().addInviteListener(listener);
            }
        }
        // Runs after all static options above are set and before the services start.
        SipAccountConfigurator.configure();
        // The result of start() is not checked; initialized becomes true even when some service
        // failed to start.
        start();
        initialized = true;
    }

    /**
     * Gets whether the global service is started
     *
     * @return True if the global service is started, False otherwise
     */
    public static boolean isStarted() {
        // True only after init() completed and start() ran, with no stop() since.
        return mStarted && initialized;
    }

    /**
     * Gets the system logger
     *
     * @return The Logger
     */
    public static INgnPrinterService logger() {
        if (logService == null) {
            logService = new NgnPrinterService();
        }
        return logService;
    }

    /**
     * Starts the global service
     *
     * @return True if all services have been started, False otherwise
     */
    public static boolean start() {
        // Serializes concurrent start() calls on the shared lock.
        synchronized (lock) {
            boolean ok = true;
            // Once mStarted is true the whole block is skipped and true is returned.
            if (!mStarted) {
                // &= evaluates its right side every time, so each service's start() runs even
                // after an earlier one returned false; e.g. if storage fails, ok becomes false yet
                // network through video monitor still start, in this fixed order.
                ok &= getConfigurationService().start();
                ok &= getStorageService().start();
                ok &= getNetworkService().start();
                ok &= getHttpClientService().start();
                ok &= getHistoryService().start();
                ok &= getContactService().start();
                ok &= getSipService().start();
                ok &= getSoundService().start();
                ok &= getChannelService().start();
                ok &= getLoginServer().start();
                ok &= logger().start();
                ok &= getCallService().start();
                ok &= getMessageService().start();
                ok &= getSettingService().start();
                ok &= getVersionService().start();
                ok &= getMeetService().start();
                ok &= getVideoMonitorService().start();

                // Lifecycle onStart callbacks and auto registration run only when every service
                // reported success.
                if (ok) {
                    // The loop sits inside the try, so an exception from one lifecycle skips the
                    // remaining lifecycles and the auto-register call; it is printed, not
                    // rethrown.
                    try {
                        if (lifecycles != null && lifecycles.size() > 0) {
                            for (NgnLifecycle lifecycle : lifecycles) {
                                lifecycle.onStart(getContext());
                            }
                        }
                        getNetworkService().setAutoRegisterTrackBoolean(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    logger().e("Failed to start services");
                }

                // Set whether or not every service started, so a later start() call does not retry
                // the services that returned false.
                mStarted = true;
                NgnNetUtils.setWifiNeverSleep();
            }
            return ok;

        }
    }

    /**
     * Stops the global service
     *
     * @return True if all services have been stopped, False otherwise
     */
    public static boolean stop() {
        // Returns true when nothing was started.
        boolean ok = true;

        if (mStarted) {
            // Same services in the same order as start(); &= still calls every stop() after one
            // returns false.
            ok &= getConfigurationService().stop();
            ok &= getStorageService().stop();
            ok &= getNetworkService().stop();
            ok &= getHttpClientService().stop();
            ok &= getHistoryService().stop();
            ok &= getContactService().stop();
            ok &= getSipService().stop();
            ok &= getSoundService().stop();
            ok &= getChannelService().stop();
            ok &= getLoginServer().stop();
            ok &= logger().stop();
            ok &= getCallService().stop();
            ok &= getMessageService().stop();
            ok &= getSettingService().stop();
            ok &= getVersionService().stop();
            ok &= getMeetService().stop();
            ok &= getVideoMonitorService().stop();
            // onStop runs only when all services stopped successfully; mStarted is cleared either
            // way.
            if (ok) {
                if (lifecycles != null && lifecycles.size() > 0) {
                    for (NgnLifecycle lifecycle : lifecycles) {
                        lifecycle.onStop(getContext());
                    }
                }
            }
            mStarted = false;
        }
        // Runs on every call, whether or not the services were started.
        NgnDeviceUtil.releasePowerLock();
        return ok;
    }

    /**
     * Mutable option holder passed to init(); plain setters only store values that init() reads,
     * while enableLocationReport, enableOpenSl, maxCallNumber, setAarModel, setCameraProducer,
     * setRemoteViewFactory, setVideoConsumer and setVideoProducer write static configuration
     * immediately, even if init() is never called or has already run.
     */
    public final static class Builder implements IKeep {
        //default close
        private boolean legacyFlag = false;
        /**
         * Drives logger().setLogEnabled in init(); defaults to false.
         */
        private boolean debug;
        private RingFactory ringFactory;
        private VpnFactory vpnFactory;
        private EntryFactory entryFactory;
        private String callAction;
        private INgnPrinterService printerService;
        private String appId, appName;
        private int appIcon;//launch icon
        //ptt
        private int loginScope = 2;
        /**
         * Default is read from IMSmanager when the Builder is constructed, so init() writes that
         * same value back unless it is overridden.
         */
        private int contactMargenWidth = IMSmanager.ACTION_CONTACT_MARGEN;
        //sipCall
        private boolean callAutoAccept = false;
        /**
         * Copied to IMSmanager.ACTION_CAMERAID in init(); defaults to 1.
         */
        private int cameraId = 1;
        //group call
        private boolean openDispatchAudio = false;
        private int pttVolume = 1;
        /**
         * Copied to IMSmanager.ACTION_DEFAULT_CALL_AUDIO in init() as a float, default 1.0.
         */
        private float callRecordVolume = 1.0F;
        private int callMode = 0;
        private boolean pttRemind = true;

        private boolean turnEnableSelect = true;
        private boolean turnOn = true;

        /**
         * init() copies this string unchanged to NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT.
         */
        private String transport = "udp";

        private int maxCallNumber = 2;
        /**
         * Like contactMargenWidth, the default is read from IMSmanager when the Builder is
         * constructed.
         */
        private int maxRecordTime = IMSmanager.MAX_RECORD_TIME;

        private BaseImageLoaderStrategy loadImgStrategy = null;

        /**
         * Both lists stay null until the first add call; init() treats null and empty the same and
         * registers nothing.
         */
        private List<ISpeechRightListener> speechRightListeners = null;
        private List<InviteEventListener> inviteListeners = null;

        public Builder() {

        }

        /**
         * ptt 对讲的授权监听
         *
         * @param listener
         * @return
         */
        public Builder addSpeechRightListener(ISpeechRightListener listener) {
            // The list is created on first add; duplicates are kept as separate entries.
            if (speechRightListeners == null) {
                speechRightListeners = new ArrayList<>();
            }
            speechRightListeners.add(listener);
            return this;
        }

        public Builder addInviteListener(InviteEventListener listener) {
            if (inviteListeners == null) {
                inviteListeners = new ArrayList<>();
            }
            inviteListeners.add(listener);
            return this;
        }

        public Builder appIcon(int appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder callAutoAccept(boolean callAutoAccept) {
            this.callAutoAccept = callAutoAccept;
            return this;
        }

        public Builder contactMargenWidth(int contactMargenWidth) {
            this.contactMargenWidth = contactMargenWidth;
            return this;
        }

        /**
         * Writes the static flag at once instead of storing it in the builder.
         */
        public Builder enableLocationReport(boolean locationReport) {
            NgnConfigurationEntry.ENABLE_LOCATION_REPORT = locationReport;
            return this;
        }

        public Builder enableOpenSl(boolean enableOpenSl) {
            NgnConfigurationEntry.ENABLE_OPENSL = enableOpenSl;
            return this;
        }

        public Builder entryFactory(EntryFactory entryFactory) {
            this.entryFactory = entryFactory;
            return this;
        }

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder loginScope(int loginScope) {
            this.loginScope = loginScope;
            return this;
        }

        /**
         * Stores the value and also writes NgnConfigurationEntry.MAX_CALL_COUNT immediately.
         */
        public Builder maxCallNumber(int maxCallNumber) {
            this.maxCallNumber = maxCallNumber;
            NgnConfigurationEntry.MAX_CALL_COUNT = maxCallNumber;
            return this;
        }

        public Builder openDispatchAudio(boolean openDispatchAudio) {
            this.openDispatchAudio = openDispatchAudio;
            return this;
        }

        public Builder ringFactory(RingFactory ringFactory) {
            this.ringFactory = ringFactory;
            return this;
        }

        public Builder setAarModel(boolean isAar) {
            IMSmanager.AAR_MODEL = isAar;
            return this;
        }

        /**
         * init() uses this as the prefix of the call UI action; null or empty falls back to the
         * package name.
         */
        public Builder setCallAction(String callAction) {
            this.callAction = callAction;
            return this;
        }

        public Builder setCallMode(int callMode) {
            this.callMode = callMode;
            return this;
        }

        public Builder setCallRecordVolume(float callAudio) {
            this.callRecordVolume = callAudio;
            return this;
        }


        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        /***
         * for AV
         * @param producerClass camera producer class
         * @return this builder
         */
        public Builder setCameraProducer(Class<? extends NgnCameraProducer> producerClass) {
            // Takes effect immediately as a static default, not at init().
            NgnConfigurationEntry.DEFAULT_CAMERA_PRODUCER_CLASS = producerClass;
            return this;
        }

        public Builder setLoadImgStrategy(BaseImageLoaderStrategy loadImgStrategy) {
            this.loadImgStrategy = loadImgStrategy;
            return this;
        }

        public Builder setMaxRecordTime(int maxRecordTime) {
            this.maxRecordTime = maxRecordTime;
            return this;
        }

        public Builder setPrinterService(INgnPrinterService printerService) {
            this.printerService = printerService;
            return this;
        }

        public Builder setPttRemind(boolean pttRemind) {
            this.pttRemind = pttRemind;
            return this;
        }

        public Builder setPttVolume(int pttVolume) {
            this.pttVolume = pttVolume;
            return this;
        }

        /**
         * @param factory for callUI
         * @return this builder
         */
        public Builder setRemoteViewFactory(INotificationFactory factory) {
            // Sets a static field of NgnWorkerService directly, before and independent of init().
            NgnWorkerService.mRemoteViewFactory = factory;
            return this;
        }

        /**
         * Stored as given with no check against the protocol names.
         */
        public Builder setTransport(String transport) {
            this.transport = transport;
            return this;
        }

        public Builder setTurnEnableSelect(boolean turnEnableSelect) {
            this.turnEnableSelect = turnEnableSelect;
            return this;
        }

        public Builder setTurnOn(boolean turnOn) {
            this.turnOn = turnOn;
            return this;
        }

        public Builder setVideoConsumer(Class<? extends NgnProxyVideoConsumer> consumerClass) {
            NgnConfigurationEntry.DEFAULT_VIDEO_CONSUMER_CLASS = consumerClass;
            return this;
        }

        public Builder setVideoProducer(Class<? extends NgnProxyVideoProducer> producerClass) {
            NgnConfigurationEntry.DEFAULT_VIDEO_PRODUCER_CLASS = producerClass;
            return this;
        }

        public Builder vpnFactory(VpnFactory vpnFactory) {
            this.vpnFactory = vpnFactory;
            return this;
        }
    }
}
