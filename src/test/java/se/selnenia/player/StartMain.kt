package se.selnenia.player

import android.graphics.Bitmap
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host part (stubs/start, not run by `mvn test`): starts the app as the
 * launcher does against the list at -Dselnenia.mp3ListUrl, prints what its screen shows and
 * writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {
    @Test
    fun show() {
        val screen = launchApp()
        println(screen.trackCount.text)
        if (screen.errorText.visibility == View.VISIBLE) println("Fel: ${screen.errorText.text}")
        visibleRows(screen).forEach { println("  $it") }
        println(screen.nowPlaying.text)

        val shot = snapshot(screen.root.rootView)
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Skärmbild: target/screen.png")
    }
}
