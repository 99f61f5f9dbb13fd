package com.sytenia.deskclock.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sytenia.deskclock.DeskClockActivity
import com.sytenia.deskclock.data.ClockPreferences
import com.sytenia.deskclock.service.ChargingMonitorService
import com.sytenia.deskclock.util.AlarmScheduler

class BootAndPowerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prefs = ClockPreferences(context)
        val action = intent.action ?: return

        when (action) {
            // AlarmManager loses its alarms on reboot, so every boot and package-replace action
            // re-syncs them.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_LOCKED_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON",
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // 기동 후 자동 실행 설정 켜짐 시 충전 모니터 서비스 즉시 재가동
                if (prefs.isAutoLaunchOnCharge()) {
                    ChargingMonitorService.startOrUpdate(context, true)
                }

                // 기기 부팅 및 업데이트 시 알람 매니저 스케줄 동기화
                val alarms = prefs.loadAlarms()
                AlarmScheduler.syncAllAlarms(context, alarms)
            }
            Intent.ACTION_POWER_CONNECTED -> {
                // With auto-launch off, plugging in does nothing.
                if (!prefs.isAutoLaunchOnCharge()) return

                // 1. 충전 모니터 서비스 가동
                ChargingMonitorService.startOrUpdate(context, true)

                // 2. 시계 화면이 보이지 않으면 실행
                if (!DeskClockActivity.isActivityVisible) {
                    val activityIntent = Intent(context, DeskClockActivity::class.java).apply {
                        // 새로운 태스크로 실행하고, 이미 열려있다면 그 위의 화면을 정리하고 재사용
                        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                                 android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                 android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    // Starting an activity from the background can be refused; catching the error
                    // keeps the receiver from crashing.
                    try {
                        context.startActivity(activityIntent)
                    } catch (e: Throwable) {
                        // 실행이 차단되어도 예외는 무시
                    }
                }
            }
        }
    }
}
