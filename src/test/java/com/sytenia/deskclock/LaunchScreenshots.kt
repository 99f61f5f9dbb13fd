/*
 * Launches the settings activity and then the clock activity under Robolectric with native
 * graphics, at an 800×480 dp landscape size. It draws each window's decor view into a bitmap and
 * saves it as a PNG. The check fails only if the written file is empty; the image content is never
 * compared.
 */
package com.sytenia.deskclock

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric launches the settings screen, then the clock screen, and
 * writes a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
class LaunchScreenshots {

    @Test
    fun launchesBothScreens() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            screenshot(main.get(), "target/screenshot-settings.png")
            shadowOf(main.get()).nextStartedActivity // the launch permission request
        }
        Robolectric.buildActivity(DeskClockActivity::class.java).setup().use { clock ->
            screenshot(clock.get(), "target/screenshot-clock.png")
        }
    }

    private fun screenshot(activity: Activity, path: String) {
        // Idle the main looper first so pending layout and drawing work runs. Otherwise the decor
        // view can still be 0×0, and createBitmap rejects a zero width or height.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A non-empty file is the only condition checked.
        assertTrue(File(path).length() > 0)
    }
}
