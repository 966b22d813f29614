/*
 * Checks how an icon pack's resources are read, with the pack faked in each test. pack installs a
 * bare package in the shadow package manager and registers PackResources for it in
 * ShadowPackageManager.resources, so lookups of that package's resources reach the given xml texts
 * and coloured drawables. IconPackManager.parse then reads the appfilter, and IconPackReader reads
 * the drawable list.
 */
package dralalio.launcher.icon

import android.app.Application
import android.content.ComponentName
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPackageManager

/** The rules of reading an icon pack: its appfilter.xml (IconPackManager.parse) and its icon list (IconPackReader). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // only the package manager is needed
class IconPackParseTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every call uses the package "com.example.pack", so a second call replaces the first pack's
     * resources.
     */
    private fun pack(xmls: Map<String, String>, vararg drawables: String) {
        shadowOf(context.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.example.pack"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.example.pack" }
        })
        ShadowPackageManager.resources["com.example.pack"] =
            PackResources(context.resources, xmls, drawables.associateWith { Color.BLUE })
    }

    @Test
    fun appfilterGivesTheMaskImagesTheScaleAndTheMappedComponentsOnly() {
        // Only "ab" is given as a drawable, so of the four components only a.b can resolve: c.d
        // names no drawable, e.f names one the pack lacks, and g.h is not listed at all.
        pack(mapOf("appfilter" to """
            <resources>
              <iconback img1="back"/>
              <iconupon img="front"/>
              <iconmask img0="mask"/>
              <scale factor="big"/>
              <scale factor="0.8"/>
              <item component="ComponentInfo{a.b/a.b.Main}" drawable="ab"/>
              <item component="ComponentInfo{c.d/c.d.Main}"/>
              <item component="ComponentInfo{e.f/e.f.Main}" drawable="missing"/>
            </resources>"""), "ab")

        val icon = IconPackManager.parse(context, "com.example.pack")!!

        // The iconback, iconupon and iconmask image names land in resourcePackage, iconPrefix and
        // fallbackIconName, whatever img index their attribute carries.
        assertEquals("back", icon.resourcePackage)
        assertEquals("front", icon.iconPrefix)
        assertEquals("mask", icon.fallbackIconName)
        // a factor that is no number is passed over; the next one holds
        assertEquals(0.8f, icon.scale)
        assertNotNull(icon.loadComponentIcon(ComponentName("a.b", "a.b.Main")))
        assertNull(icon.loadComponentIcon(ComponentName("c.d", "c.d.Main")))
        assertNull(icon.loadComponentIcon(ComponentName("e.f", "e.f.Main")))
        assertNull(icon.loadComponentIcon(ComponentName("g.h", "g.h.Main")))
    }

    @Test
    fun aPackWithoutResourcesGivesNoIcons() {
        // A package that was never installed yields null, not an empty pack.
        assertNull(IconPackManager.parse(context, "com.example.absent"))
    }

    @Test
    fun iconListPutsEachResolvedIconInAllAndInItsCategory() {
        // "ab" comes before any category and "@drawable/cd" after Tools, so the prefixed form must
        // resolve like a plain name; "nowhere" has no drawable.
        pack(mapOf("drawable" to """
            <resources>
              <item drawable="ab"/>
              <category title="Tools"/>
              <item drawable="@drawable/cd"/>
              <item drawable="nowhere"/>
            </resources>"""), "ab", "cd")

        // The reader is built straight over the registered resources, without going through the
        // package manager.
        val lists = IconPackReader(context, ShadowPackageManager.resources["com.example.pack"]!!, "com.example.pack").loadCategories()

        // "All" and "Tools"; the icon that resolves to nothing is left out
        assertEquals(listOf(2, 1), lists.map { it.icons.size })
    }
}
