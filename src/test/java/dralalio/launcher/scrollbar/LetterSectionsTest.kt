package dralalio.launcher.scrollbar

import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppItem
import unnamed.LabelFormatter
import unnamed.SectionHeaderItem
import unnamed.TileViewHolder

/** The rules the letter sections of the app lists rest on: an app's letter, and the sections a list gets. */
@RunWith(RobolectricTestRunner::class)
class LetterSectionsTest {

    private val graph: AppComponent = LauncherApplication.getAppComponent(RuntimeEnvironment.getApplication())

    /** A row listed under the section of the first letter of [name], as an app's row is. */
    private inner class Row(name: String) : AppItem(graph, 0) {
        override val scrollbarItem = SectionLabel.fromName(name)
        override fun onBindContent(holder: TileViewHolder) = Unit
    }

    /** An app's letter is the first of its label in upper case; accents drop only while similar letters are grouped. */
    @Test
    fun letterOfLabel() {
        val formatter = LabelFormatter(graph)
        assertEquals("ÉCRAN", formatter.normalize("écran", false))
        assertEquals("ECRAN", formatter.normalize("écran", true))
        assertEquals(SectionLabel.fromName("EAGLE"), SectionLabel.fromName(formatter.normalize("écran", true)))
        assertNotEquals(SectionLabel.fromName("EAGLE"), SectionLabel.fromName(formatter.normalize("écran", false)))
        // A letter outside the basic plane is one section, its whole code point
        assertEquals("\uD835\uDD4F", SectionLabel.fromName("\uD835\uDD4Fylo").text)
        // Letters sort by code point
        assertTrue(SectionLabel.fromName("B") < SectionLabel.fromName("C"))
    }

    /** Each new letter gets a header row and a scrollbar position at its first row; lists of fewer letters show none. */
    @Test
    fun sectionsOfList() {
        val list = SectionedItemList(graph, 8)
        for (name in listOf("Alpha", "Atlas", "Beta", "Camera", "Clock", "Delta")) list.addItem(Row(name))

        assertEquals(listOf("A", "B", "C", "D"), list.sectionList.map { it.section.text })
        for (position in list.sectionList) {
            assertTrue(list.items[position.index - 1] is SectionHeaderItem)
            assertEquals(position.section, list.items[position.index].section)
        }
        assertEquals(10, list.items.size)

        // Two letters are too few for the scrollbar
        val short = SectionedItemList(graph, 4)
        for (name in listOf("Alpha", "Atlas", "Beta", "Bravo")) short.addItem(Row(name))
        assertEquals(emptyList<SectionedItemList.SectionPosition>(), short.sectionList)
    }
}
