/*
 * Fakes an icon pack's Resources over the test app's assets, display metrics and configuration.
 * Names map to made-up ids by their place in the given maps: getIdentifier gives XML_ID plus the
 * index for an xml name and DRAWABLE_BASE plus the index for a drawable name. getXml, getDrawable
 * and getResourceEntryName turn those ids back into names. An xml is served by Parser over a fresh
 * pull parser of its text, and a drawable is a new 96 by 96 GradientDrawable of the given colour.
 */
package dralalio.launcher.icon

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/**
 * Test helper: the resources of an icon pack as the package manager gives them (put them in
 * ShadowPackageManager.resources): its xml resources by name ([xmls], e.g. "appfilter" to its text), and
 * drawables by name, each a plain square of the colour [drawables] gives it.
 */
class PackResources(base: Resources, private val xmls: Map<String, String>, private val drawables: Map<String, Int>) :
    Resources(base.assets, base.displayMetrics, base.configuration) {

    /**
     * Shorthand for a pack that has only an appfilter.
     */
    constructor(base: Resources, appfilter: String, drawables: Map<String, Int>) :
        this(base, mapOf("appfilter" to appfilter), drawables)

    /**
     * The key lists fix each name's index: with drawables "ab" then "cd", "cd" gets DRAWABLE_BASE
     * + 1, and getDrawable(DRAWABLE_BASE + 1) finds names[1], "cd".
     */
    private val names = drawables.keys.toList()
    private val xmlNames = xmls.keys.toList()

    /**
     * An unknown name, or any other type, gives 0, the id Resources returns for a missing
     * resource.
     */
    override fun getIdentifier(name: String, defType: String?, defPackage: String?): Int = when {
        defType == "xml" && name in xmlNames -> XML_ID + xmlNames.indexOf(name)
        defType == "drawable" && name in names -> DRAWABLE_BASE + names.indexOf(name)
        else -> 0
    }

    override fun getXml(id: Int): XmlResourceParser {
        // An id below XML_ID gives a negative index and an id past the list gives null; both end
        // in NotFoundException.
        val text = xmlNames.getOrNull(id - XML_ID)?.let { xmls[it] } ?: throw NotFoundException("xml $id")
        return Parser(Xml.newPullParser().apply { setInput(StringReader(text)) })
    }

    override fun getDrawable(id: Int, theme: Theme?): Drawable {
        val name = names.getOrNull(id - DRAWABLE_BASE) ?: throw NotFoundException("drawable $id")
        return GradientDrawable().apply { setColor(drawables.getValue(name)); setSize(96, 96) }
    }

    /**
     * Only drawable ids are named here; other ids go to the real resources.
     */
    override fun getResourceEntryName(resid: Int): String = names.getOrNull(resid - DRAWABLE_BASE) ?: super.getResourceEntryName(resid)

    /** An XmlResourceParser over a plain pull parser. */
    private class Parser(private val p: XmlPullParser) : XmlResourceParser, XmlPullParser by p,
        AttributeSet by Xml.asAttributeSet(p) {
        // XmlPullParser and AttributeSet both declare these attribute methods, so Kotlin requires
        // them to be overridden; each one goes to the pull parser.
        override fun getAttributeCount() = p.attributeCount
        override fun getAttributeName(index: Int): String = p.getAttributeName(index)
        override fun getAttributeValue(index: Int): String = p.getAttributeValue(index)
        override fun getAttributeValue(namespace: String?, name: String?): String? = p.getAttributeValue(namespace, name)
        override fun getPositionDescription(): String = p.positionDescription
        override fun getAttributeNamespace(index: Int): String = p.getAttributeNamespace(index)
        // The parser reads from a StringReader, so there is nothing to release.
        override fun close() {}
    }

    companion object {
        const val XML_ID = 0x7f990001
        const val DRAWABLE_BASE = 0x7f980001
    }
}
