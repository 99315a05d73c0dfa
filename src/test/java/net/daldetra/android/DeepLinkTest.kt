package net.daldetra.android

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @Test
    fun webAndSchemeLinksOpenTheirTarget() {
        val web = DeepLink.fromUri(Uri.parse("https://example.org/trail/715/Creekside_Trail"))!!
        assertEquals(DeepLinkType.Trail, web.type)
        assertEquals(715, web.extras.getInt("id"))
        assertEquals(DeepLinkType.Featured, DeepLink.fromUri(Uri.parse("https://example.org/featured"))!!.type)
        val scheme = DeepLink.fromUri(Uri.parse("app://trail/57448"))!!
        assertEquals(57448, scheme.extras.getInt("id"))
        assertEquals(DeepLinkType.Login, DeepLink.fromUri(Uri.parse("app://login"))!!.type)
    }

    @Test
    fun malformedOrUnknownLinksAreIgnored() {
        assertNull(DeepLink.fromUri(Uri.parse("https://example.org/trail/abc")))
        assertNull(DeepLink.fromUri(Uri.parse("https://example.org/about")))
    }
}
