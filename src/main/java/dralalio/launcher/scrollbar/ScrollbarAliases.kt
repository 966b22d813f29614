package dralalio.launcher.scrollbar

import dralalio.launcher.core.CoreSession
import unnamed.HomeScreenManager
import unnamed.ToolbarViewModel

/** The scrollbar's view-model, under the names its callers use. */
typealias ScrollbarViewModel = ScrollbarModel
typealias ScrollManager = ScrollbarModel
typealias FastScroller = ScrollbarModel
/** Holders of the default section label ([ScrollbarModel.defaultSpec]). */
typealias SectionScrollbar = ScrollbarModel
typealias BubbleSpec = ScrollbarModel
typealias ScrollbarSections = ScrollbarModel
typealias ScrollbarState = ScrollbarModel
/** A section of the scrollbar. */
typealias ScrollbarSection = SectionLabel

/**
 * The boot context builds its scrollbar view-model by this name; the view that draws the scrollbar
 * is the Java [ScrollbarController] with its own constructor.
 */
fun ScrollbarController(core: CoreSession, viewModel: HomeScreenManager, callback: ToolbarViewModel): ScrollbarModel =
    ScrollbarModel(core, viewModel, callback)
