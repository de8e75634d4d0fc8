package com.example.configuradorcameras

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start command: MainActivity under Robolectric with the stand-ins, as a user connects to the camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() = StandInHosts().use { hosts ->
        println("Stand-ins: $hosts")
        preparePhone(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Endereço IP").performTextReplacement(hosts.camera.address)
            compose.onNodeWithText("Reconectar").performClick()
            for (shown in listOf("Gravando hoje no microSD.", "📁 ${java.time.LocalDate.now()}")) {
                compose.waitUntil(20_000) { compose.onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty() }
            }
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Imagem da câmera").fetchSemanticsNodes().isNotEmpty() }
            // An unlimited depth prints every nested node, not only the top levels.
            println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and the target folder must
                // already exist or the stream cannot be opened.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Tela salva em target/screen.png")
        }
    }
}
