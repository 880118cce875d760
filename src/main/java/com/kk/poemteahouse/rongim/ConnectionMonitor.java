/*
 * Periodically samples the IM connection status and reports it as a heartbeat. A single-thread
 * scheduled executor fires HeartbeatTask, which just posts MSG_CHECK_STATUS to StatusHandler. The
 * handler then reads the current status and passes it to HeartbeatReporter on its own looper
 * thread. restart does nothing until start has run, and stop shuts the executor and drops queued
 * checks.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConnectionMonitor {

    private static ConnectionMonitor instance;
    private Context appContext;
    private ScheduledExecutorService executor;
    private StatusHandler statusHandler;

    /** 检测连接状态的Message标识 */
    private static final int MSG_CHECK_STATUS = 100;

    /**
     * 单例模式
     *
     * @param context
     * @return
     */
    public static ConnectionMonitor getInstance(Context context) {
        // The singleton is created lazily, so the first caller's context fixes the application
        // context and the thread the handler is bound to.
        if (instance == null)
            instance = new ConnectionMonitor(context);
        return instance;
    }

    /**
     * 私有构造函数
     *
     * @param context
     */
    private ConnectionMonitor(Context context) {
        appContext = context.getApplicationContext();
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // status checks run there, not on the executor thread.
        statusHandler = new StatusHandler(this);
    }

    /**
     * 启动监视器
     */
    public void start() {
        // A previous executor is shut down first, so repeated start calls do not stack up
        // schedules.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first check comes after one minute, then one every five minutes.
        executor.scheduleAtFixedRate(new HeartbeatTask(),
                1L,
                5L,
                TimeUnit.MINUTES);
    }

    public void restart() {
        // Does nothing unless start has run and stop has not run since; the first check then waits
        // the full five minutes.
        if (executor != null) {
            executor.shutdown();
            executor = null;
            executor = Executors.newSingleThreadScheduledExecutor();
            executor.scheduleAtFixedRate(new HeartbeatTask(),
                    5L,
                    5L,
                    TimeUnit.MINUTES);
        }
    }

    /**
     * 停止监视器
     */
    public void stop() {
        if (executor != null) {
            executor.shutdown();
        }
        // Drops checks already posted to the handler, so no queued check reports after stop.
        statusHandler.removeMessages(MSG_CHECK_STATUS);
        executor = null;
    }

    /**
     * 内部类
     */
    private static class StatusHandler extends Handler {

        private WeakReference<ConnectionMonitor> ownerRef;

        public StatusHandler(ConnectionMonitor owner) {
            ownerRef = new WeakReference<ConnectionMonitor>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectionMonitor owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case MSG_CHECK_STATUS:
                        ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
                        HeartbeatReporter.reportStatus(owner.appContext, status);
                        break;
                }
            }
        }
    }

    private class HeartbeatTask implements Runnable {
        @Override
        public void run() {
            Message msg = statusHandler.obtainMessage();
            msg.what = MSG_CHECK_STATUS;
            msg.sendToTarget();
        }
    }

}
