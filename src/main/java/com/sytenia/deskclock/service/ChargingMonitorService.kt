/*
 * Keeps a foreground service running while the charge auto-launch preference is on, and registers
 * receivers for power connect and disconnect while it runs. startOrUpdate is the entry point: it
 * reads the preference and either stops the service or starts it, using a foreground-service start
 * when called from a broadcast. onCreate posts the ongoing notification before it registers the
 * two receivers, and onDestroy unregisters them. onStartCommand checks the preference again on
 * every start, so a sticky restart after the setting was turned off stops the service. Plug-in
 * events go to a BootAndPowerReceiver instance, and unplug events send a package-scoped close
 * broadcast when auto-close is on.
 */
package com.sytenia.deskclock.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.sytenia.deskclock.R
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.receiver.BootAndPowerReceiver

/**
 * 충전 자동 실행이 켜져 있는 동안 포그라운드에서 전원 연결/해제를 감시하는 서비스.
 * 매니페스트 리시버는 최신 Android에서 전원 브로드캐스트를 받지 못하므로 실행 중에 등록합니다.
 */
class ChargingMonitorService : Service() {

    companion object {
        /**
         * The same id is passed to createNotificationChannel and to the notification builder, so
         * the notification is posted on the channel created here.
         */
        private const val CHANNEL_ID = "charging_monitor"
        private const val NOTIFICATION_ID = 7001
        /**
         * This is public so the clock screen can register for the exact action string that the
         * unplug receiver sends.
         */
        const val ACTION_CLOSE_DESK_CLOCK = "com.sytenia.deskclock.ACTION_CLOSE_DESK_CLOCK"

        /**
         * Starts the monitor, or stops it when auto-launch is off. fromBackground is true when a
         * broadcast calls this, where only a foreground-service start is allowed.
         */
        fun startOrUpdate(context: Context, fromBackground: Boolean) {
            val intent = Intent(context, ChargingMonitorService::class.java)
            // The preference is checked before fromBackground, so a call with auto-launch off
            // stops a running instance from either caller. Calling stopService when no instance is
            // running has no effect.
            if (!ClockPreferences(context).isAutoLaunchOnCharge()) {
                context.stopService(intent)
                return
            }
            if (fromBackground) {
                // A service started this way must call startForeground soon after it starts, and
                // onCreate does that before any other work.
                ContextCompat.startForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        }
    }

    // 전원 연결은 BootAndPowerReceiver의 ACTION_POWER_CONNECTED 처리에 그대로 넘김
    private val powerConnectedReceiver = BootAndPowerReceiver()

    /**
     * The auto-close preference is read on each unplug event, so a changed setting applies without
     * restarting the service.
     */
    private val powerDisconnectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The clock screen's close receiver is not exported, so the broadcast names this package.
            if (ClockPreferences(context).isAutoCloseOnUnplug()) {
                context.sendBroadcast(Intent(ACTION_CLOSE_DESK_CLOCK).setPackage(context.packageName))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The foreground call comes first because a startForegroundService start requires it
        // promptly, before the receiver setup.
        startInForeground()
        // A not-exported receiver still gets system broadcasts such as the power events, while
        // other apps cannot send this receiver those actions.
        ContextCompat.registerReceiver(
            this, powerConnectedReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this, powerDisconnectedReceiver, IntentFilter(Intent.ACTION_POWER_DISCONNECTED), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // onCreate runs once per instance, so a later startService call only reaches this check.
        // That is where a running service sees the preference turned off.
        if (!ClockPreferences(this).isAutoLaunchOnCharge()) {
            stopSelf()
            return START_NOT_STICKY
        }
        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // passes through this check again, with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as can happen if onCreate threw before registering. runCatching absorbs that
        // so super.onDestroy still runs.
        runCatching { unregisterReceiver(powerConnectedReceiver) }
        runCatching { unregisterReceiver(powerDisconnectedReceiver) }
        super.onDestroy()
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun startInForeground() {
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "충전 감지", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_clock)
            .setContentTitle("충전 감지 중")
            .setContentText("충전을 시작하면 탁상시계가 열립니다.")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // From Android 14 a foreground service must declare a type, and this one declares special
        // use. Earlier releases get 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
        } else {
            0
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
    }
}
