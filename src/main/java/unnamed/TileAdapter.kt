/*
 * Feeds a RecyclerView of launcher tiles from an immutable list of AppItem objects that is
 * replaced whole through setTiles: the first load is announced as one range insert, and later
 * loads go through DiffUtil. Binding, clicks, long clicks and moves are passed on to the AppItem
 * at the holder's current adapter position. Each item's viewType picks a holder class and layout
 * in the companion factory. While a holder is being built, it registers its click and long-click
 * listeners back on this adapter through TileBinder. Drags go to app.dragController, moves to
 * app.moveTileManager, and selection feedback to app.themeManager.
 */
package unnamed

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconSizer
import dralalio.launcher.notification.NotificationChildItem
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetAttachment
import dralalio.launcher.widget.WidgetTileViewHolder
import com.google.android.material.chip.ChipGroup
import java.io.Serializable

class TileAdapter(
	private val app: AppComponent,
) :
	RecyclerView.Adapter<TileViewHolder>(),
	TileListener,
	Serializable,
	TileBinder {
	
	/**
	 * Compares two tile snapshots for DiffUtil: isSameItem decides whether two entries are the
	 * same tile, so a changed tile is dispatched as an update and not as a removal plus an insert,
	 * and isSameContent decides whether that tile needs a rebind.
	 */
	private class TileDiffCallback(
		private val oldTiles: List<AppItem>,
		private val newTiles: List<AppItem>,
	) : DiffUtil.Callback() {
		
		override fun getOldListSize(): Int {
			return oldTiles.size
		}
		
		override fun getNewListSize(): Int {
			return newTiles.size
		}
		
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldTile = oldTiles[oldItemPosition]
			val newTile = newTiles[newItemPosition]
			
			return oldTile.isSameItem(newTile)
		}
		
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldTile = oldTiles[oldItemPosition]
			val newTile = newTiles[newItemPosition]
			
			return oldTile.isSameContent(newTile)
		}
	}
	
	/**
	 * The snapshot that every position lookup reads; it must always match what RecyclerView was
	 * last notified of, which is why it is only swapped inside setTiles.
	 */
	private var tiles: List<AppItem> = emptyList()
	
	init {
		app.backgroundManager
		// Stable ids come from getItemId, which returns each AppItem's id, so ids must be unique
		// within one list; RecyclerView refuses this call once observers are registered, so it
		// belongs in init.
		setHasStableIds(true)
	}
	
	/**
	 * On first load there is nothing to diff against, so the whole new list is announced as one
	 * insert, e.g. an empty list followed by 5 tiles gives notifyItemRangeInserted(0, 5).
	 * Otherwise the diff is computed on the calling thread against the old snapshot.
	 */
	private fun setTiles(newTiles: List<AppItem>) {
		if (tiles.isEmpty()) {
			tiles = newTiles
			notifyItemsInserted()
			return
		}
		
		val diffCallback = TileDiffCallback(tiles, newTiles)
		val diffResult = DiffUtil.calculateDiff(diffCallback)
		// The snapshot is swapped before the updates are dispatched, so that binds triggered by
		// the dispatch read the new tiles at the new positions.
		tiles = newTiles
		diffResult.dispatchUpdatesTo(this)
	}
	
	fun getTiles(): List<AppItem> {
		return tiles
	}
	
	/**
	 * Sends no payload, so every row takes the full bind path in bindTile.
	 */
	fun notifyItemsChanged() {
		notifyItemRangeChanged(0, tiles.size)
	}
	
	/**
	 * Announces the whole list as new from position 0, which is only consistent when RecyclerView
	 * currently shows no rows.
	 */
	fun notifyItemsInserted() {
		notifyItemRangeInserted(0, tiles.size)
	}
	
	/**
	 * Linear search that compares previewSource with == and only for tiles that implement
	 * PreviewProvider; the first match wins and -1 means no tile shows that item.
	 */
	fun indexOfTile(item: ItemInfo2): Int {
		for (index in tiles.indices) {
			val tile = tiles[index]
			
			if (tile is PreviewProvider) {
				if (tile.previewSource == item) return index
			}
		}
		return -1
	}
	
	override fun onViewRecycled(holder: TileViewHolder) {
		super.onViewRecycled(holder)
		// Stops any running view animation, so that a holder reused for another tile does not
		// carry it over.
		holder.clearAnimation()
	}
	
	fun submitList(newList: List<AppItem>) {
		setTiles(newList)
	}
	
	fun updateTiles(newTiles: List<AppItem>) {
		setTiles(newTiles)
	}
	
	/**
	 * Only BaseTileViewHolder rows are handled. If the tile at the holder's position has bit 4 set
	 * in flags (e.g. flags 6 gives 6 and 4 = 4, while flags 3 gives 0 and nothing happens), the
	 * tile must be a PreviewProvider or the cast throws. The phone vibrates when themeManager
	 * matches its preview source to the row's icon view. A holder with no tile is reported
	 * instead.
	 */
	override fun onTileSelectionChanged(viewHolder: TileViewHolder, selected: Boolean) {
		val hsi = getTile(viewHolder)
		val viewHolder = viewHolder as? BaseTileViewHolder ?: return
		
		if (hsi == null || hsi.flags and 4 != 0) {
			if (hsi != null) {
				if (app.themeManager.matches((hsi as PreviewProvider).previewSource, viewHolder.iconImageView)) {
					LauncherUtil.vibrate(app.context)
				}
			} else {
				ErrorReporter.logException(RuntimeException("hsi == null || viewHolder.iconImageView == null"))
			}
		}
	}
	
	override fun onTileReleased(viewHolder: TileViewHolder) {
		app.themeManager.release()
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
		return TileViewHolderFactory.create(app, this, parent, viewType)
	}
	
	/**
	 * The position is read when the click happens and not when the listener is set, because one
	 * holder is reused for many positions; during removal or layout the position is NO_POSITION
	 * and the click is dropped.
	 */
	override fun onTileClick(tileViewHolder: TileViewHolder, clickableView: View) {
		clickableView.setOnClickListener {
			val adapterPosition = tileViewHolder.adapterPosition
			if (adapterPosition != RecyclerView.NO_POSITION) {
				getTiles().get(adapterPosition).onClick(tileViewHolder, it)
			}
		}
	}
	
	/**
	 * Returns false when the holder has no position, so the long press is not consumed.
	 */
	fun onTileLongClick(tileViewHolder: TileViewHolder, v: View): Boolean {
		val adapterPosition = tileViewHolder.adapterPosition
		return if (adapterPosition != RecyclerView.NO_POSITION) tiles[adapterPosition].onLongClick(tileViewHolder, v) else false
	}
	
	override fun onBindViewHolder(viewHolder: TileViewHolder, position: Int) {
		tiles[position].bind(viewHolder)
	}
	
	/**
	 * Sends no payload, so the row at that position is fully rebound.
	 */
	override fun onTileChanged(viewHolder: TileViewHolder) {
		val position = viewHolder.adapterPosition
		if (position != RecyclerView.NO_POSITION) {
			notifyItemChanged(position)
		}
	}
	
	/**
	 * Any holder leaving the window resets the move manager, whichever tile it showed.
	 */
	override fun onViewDetachedFromWindow(tileViewHolder: TileViewHolder) {
		app.moveTileManager.reset()
	}

	override fun getItemCount(): Int = tiles.size

	/**
	 * Backs the stable ids enabled in init.
	 */
	override fun getItemId(position: Int): Long = tiles[position].id

	/**
	 * Must be one of the codes handled by TileViewHolderFactory.create, or holder creation throws
	 * SwitchCaseException.
	 */
	override fun getItemViewType(position: Int) = tiles[position].viewType
	
	/**
	 * Called once per clickable holder from its constructor, so the long-click listener is set
	 * once per holder rather than on every bind.
	 */
	override fun onBind(viewHolder: TileViewHolder, view: View) {
		view.setOnLongClickListener { v -> onTileLongClick(viewHolder, v) }
	}
	
	override fun onTileMoved(viewHolder: TileViewHolder, toPosition: Int) {
		val adapterPosition = viewHolder.adapterPosition
		if (adapterPosition != RecyclerView.NO_POSITION) {
			tiles.get(adapterPosition).onMoved(adapterPosition, toPosition)
		}
	}
	
	/**
	 * Because this overload is overridden, RecyclerView calls it for every bind; an empty payload
	 * list falls through to a full bind in bindTile.
	 */
	override fun onBindViewHolder(
		holder: TileViewHolder,
		position: Int,
		payloads: MutableList<Any?>,
	) {
		bindTile(holder, position, payloads)
	}
	
	/**
	 * Returns null for a holder that has no position or a stale one, e.g. position 5 after the
	 * list has shrunk to 3 tiles.
	 */
	override fun getTile(holder: RecyclerView.ViewHolder): AppItem? {
		val position = holder.adapterPosition
		return if (position != RecyclerView.NO_POSITION && position < tiles.size) tiles[position] else null
	}
	
	/**
	 * With payloads, only the parts named by each code are refreshed: 1 for toggles, 2 for media
	 * sessions, 3 for notification children. A code whose tile has another type is skipped by
	 * continue, and unknown codes are ignored. For example, payloads [1, 2] on a ToggleTile run
	 * update once and skip 2.
	 */
	fun bindTile(viewHolder: TileViewHolder, position: Int, payloads: List<Any?>) {
		if (payloads.isEmpty()) {
			tiles.get(position).bind(viewHolder)
		} else {
			val tile = tiles[position]
			// Partial rebinds, selected by payload code
			for (payload in payloads) {
				when (payload) {
					1 -> {
						val tileToggle = tile as? ToggleTile ?: continue
						tileToggle.update(viewHolder)
					}
					3 -> {
						val tileNotificationItem = tile as? NotificationChildItem ?: continue
						tileNotificationItem.updateData(viewHolder)
					}
					2 -> {
						val tileMediaSession = tile as? MediaSessionCard ?: continue
						tileMediaSession.bind(viewHolder)
					}
				}
			}
		}
	}
	
	/**
	 * Returns whatever moveTileManager reports for the move; this adapter's list is not changed
	 * here.
	 */
	override fun onTileMove(fromPosition: Int, toPosition: Int): Boolean {
		return app.moveTileManager.moveTile(fromPosition, toPosition)
	}
	
	override fun canDrop(tile: AppItem): Boolean {
		return app.moveTileManager.canDrop(tile)
	}
	
	/**
	 * Maps each view type code to a holder class and layout. Code 7 has no branch and throws like
	 * any other unlisted code. Codes 9 and 19 share actions_tile_default, but 9 passes hasImage =
	 * false. Codes 1, 8 and 16 pass haveClicks = false, so those rows get no click or long-click
	 * listener.
	 */
	companion object TileViewHolderFactory {
		fun create(app: AppComponent, tileBinder: TileBinder, parent: ViewGroup, viewType: Int): TileViewHolder {
			return when (viewType) {
				0 -> BaseTileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_default, parent, false),
				)
				
				1 -> TileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_padding, parent, false),
					false,
				)
				
				2 -> AppViewHolder(app, tileBinder, parent)
				
				3 -> InfoTileViewHolder(app, tileBinder, parent)
				
				4 -> PreviewNotificationViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_preview_notification, parent, false),
					true,
					true,
				)
				
				5 -> ActionsNotificationViewHolder(app, tileBinder, parent)
				
				6 -> TickingViewHolder(app, tileBinder, parent)
				
				8 -> HeaderViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_section_header, parent, false),
					false,
				)
				
				9 -> BaseTileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_default, parent, false),
					hasImage = false,
				)
				
				10 -> CheckableViewHolder(app, tileBinder, parent)
				
				11 -> DraggableViewHolder(app, tileBinder, parent)
				
				12 -> TileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_divider_search_blacklist, parent, false),
				)
				
				13 -> HeaderViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.action_tile_empty_state, parent, false),
				)
				
				14 -> HeaderViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_text_only, parent, false),
				)
				
				15 -> BaseTileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_custom_icon, parent, false),
					hasImage = false,
				)
				
				16 -> TextIconItem(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_widget_preview_secondary, parent, false),
					false,
				)
				
				17 -> WidgetTileViewHolder(app, tileBinder, parent)
				
				18 -> WidgetAttachment(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_widget_home, parent, false),
				)
				
				19 -> BaseTileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_default, parent, false),
				)
				
				20 -> WidgetAttachment(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_widget, parent, false),
				)
				
				21 -> TileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_widget_add, parent, false),
				)
				
				22 -> CarouselViewHolder(app, tileBinder, parent, false)
				
				23 -> BaseTileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_search_sesame, parent, false),
				)
				
				24 -> BaseTileViewHolder(
					app,
					tileBinder,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_shortcut_preview_header, parent, false),
					hasImage = false,
				)
				
				25 -> ProgressViewHolder(app, tileBinder, parent)
				
				else -> throw SwitchCaseException(viewType)
			}
		}
	}
	
	/**
	 * Base holder for all tiles. When haveClicks is true, its init registers the click and
	 * long-click listeners through the binder, and it runs before any subclass field is
	 * initialized; this works because those listeners read the position only when they fire.
	 */
	open class TileViewHolder(
		protected val app: AppComponent,
		binder: TileBinder,
		itemView: View,
		haveClicks: Boolean = true,
	) : RecyclerView.ViewHolder(itemView) {
		
		/**
		 * Defaults to false; subclasses override it to allow dragging.
		 */
		open val isDragEnabled: Boolean = false
		
		init {
			if (haveClicks) {
				binder.onTileClick(this, itemView)
				binder.onBind(this, itemView)
			}
		}
		
		fun clearAnimation() {
			itemView.clearAnimation()
		}

		/** The holder's position in its list. */
		val index: Int get() = adapterPosition

		/** The holder's root view, under the name settings and widgets use. */
		val view: View get() = itemView
		
		override fun toString(): String {
			return "Gw7v2zWyf/AqaQ()"
		}
	}
	
	/**
	 * Adds optional container and swipe views, which stay null when the layout lacks those ids.
	 * Both swipe directions are enabled unless a subclass overrides the open getters.
	 */
	open class SwipeableViewHolder(
		app: AppComponent,
		binder: TileBinder,
		itemView: View,
		haveClicks: Boolean,
		hasImage: Boolean,
	) : BaseTileViewHolder(app, binder, itemView, haveClicks, hasImage) {
		
		val container: View? = itemView.findViewById(R.id.container)
		
		val swipeContainer: View? = itemView.findViewById(R.id.swipe_container)
		
		private val swipeStartEnabled: Boolean = true
		private val swipeEndEnabled: Boolean = true
		
		init {
			if (swipeContainer != null) {
				val swipeStartIconView = swipeContainer.findViewById<ImageView>(R.id.swipe_image_start)
				val swipeStartIconViewAnim = swipeContainer.findViewById<TextView>(R.id.swipe_text_start)
			}
		}
		
		open val isSwipeStartEnabled get() = swipeStartEnabled
		open val isSwipeEndEnabled get() = swipeEndEnabled
		
		/** Whether the row plays media that its buttons control (the media notification's row). */
		open val isPlaybackControllable: Boolean get() = false
		
		override fun toString(): String {
			return "HhDj3BiZeucickcXXZhWckil8chHPA{" + super.toString() + "}"
		}
	}
	
	/**
	 * The layouts passed for codes 8, 13 and 14 must contain header_text_view, since a null from
	 * findViewById fails the non-null property type when the holder is built.
	 */
	class HeaderViewHolder(
		app: AppComponent,
		binder: TileBinder,
		itemView: View,
		haveClicks: Boolean = true,
	) : TileViewHolder(app, binder, itemView, haveClicks) {
		
		val headerTextView: TextView = itemView.findViewById(R.id.header_text_view)
	}
	
	/**
	 * The drag starts on ACTION_DOWN on the handle itself, not on a long press; the touch listener
	 * returns false, so the touch is not consumed and the click listener set on the handle through
	 * onTileClick can still fire.
	 */
	class DraggableViewHolder(
		app: AppComponent,
		binder: TileBinder,
		parent: ViewGroup,
	) : BaseTileViewHolder(
		app,
		binder,
		LayoutInflater.from(parent.context).inflate(R.layout.tile_draggable, parent, false),
	) {
		
		private val dragHandle: View = itemView.findViewById(R.id.drag_handle)
		
		init {
			binder.onTileClick(this, dragHandle)
			dragHandle.setOnTouchListener { v, event ->
				if (event.action == MotionEvent.ACTION_DOWN) {
					app.dragController.startDrag(ActionType.START_DRAG, this)
				}
				false
			}
		}
		
		override fun toString(): String {
			return "AAj8zR+xdsImfkMsZJ1XYHI{" + super.toString() + "}"
		}
	}
	
	/**
	 * The drag handle is optional here; without it the row behaves like a plain checkable tile
	 * that cannot be dragged.
	 */
	class CheckableViewHolder(
		app: AppComponent,
		binder: TileBinder,
		parent: ViewGroup,
	) : BaseTileViewHolder(
		app,
		binder,
		LayoutInflater.from(parent.context).inflate(R.layout.tile_checkable, parent, false),
	) {
		
		val checkBox: CompoundButton = itemView.findViewById(R.id.compound_button)
		val dragHandle: View? = itemView.findViewById(R.id.drag_handle)
		
		init {
			if (null != dragHandle) {
				binder.onTileClick(this, dragHandle)
				dragHandle.setOnTouchListener { v, event ->
					if (event.action == MotionEvent.ACTION_DOWN) {
						app.dragController.startDrag(ActionType.START_DRAG, this)
					}
					false
				}
			}
		}
		
		override fun toString(): String {
			return "Dg/vzxa8cfgqTV0BfLlcaWSv7w{" + super.toString() + "}"
		}
	}
	
	/**
	 * Always passes true for haveClicks to the parent, so the base listeners are registered in
	 * every case. This class's own haveClicks only decides whether expand_button is looked up and
	 * given a click listener, and the layout must then contain that id. Start swipes are on and
	 * end swipes off by default.
	 */
	open class PreviewNotificationViewHolder(
		app: AppComponent,
		binder: TileBinder,
		itemView: View,
		haveClicks: Boolean,
		hasImage: Boolean,
	) : SwipeableViewHolder(app, binder, itemView, true, hasImage) {
		
		private val headerLayout: View = itemView.findViewById(R.id.header_view)
		
		val appNameTextView: TextView = headerLayout.findViewById(R.id.app_name_text)
		val timeTextView: TextView = headerLayout.findViewById(R.id.time)
		val timeDividerTextView: TextView = headerLayout.findViewById(R.id.time_divider)
		
		val contentTextView: AppCompatTextView = itemView.findViewById(R.id.content_text_view)
		
		private val swipeStartEnabled: Boolean = true
		private var swipeEndEnabled: Boolean = false
		
		private val expandButton: View? = if (haveClicks) itemView.findViewById<View>(R.id.expand_button) else null
		
		override val isSwipeStartEnabled get() = swipeStartEnabled
		override val isSwipeEndEnabled get() = swipeEndEnabled
		
		init {
			if (haveClicks) {
				val expandArrow: AppCompatImageView = itemView.findViewById(R.id.expand_arrow)
			}
			if (haveClicks) {
				binder.onTileClick(this, expandButton!!)
			}
		}
		
		override fun toString(): String {
			return "HRXv2hS4ZNogb10CYpJScWml8/pLK6MQPeNQfF8{" + super.toString() + "}"
		}
	}
	
	/**
	 * Passes haveClicks = false, so no expand button is needed in actions_tile_notification, and
	 * it turns end swipes back on, which its parent disables.
	 */
	class ActionsNotificationViewHolder(app: AppComponent, binder: TileBinder, parent: ViewGroup) :
		PreviewNotificationViewHolder(
			app, binder, LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_notification, parent, false),
			false, false
		) {
		
		val smallImageView: ImageView = itemView.findViewById(R.id.small_image_view)
		
		val headerTextDivider: TextView = itemView.findViewById(R.id.header_text_divider)
		val headerTextView: TextView = itemView.findViewById(R.id.header_text)
		
		val bigPictureView: ImageView = itemView.findViewById(R.id.big_picture)
		
		val chipGroup: ChipGroup = itemView.findViewById(R.id.chip_group)
		
		private val swipeEndEnabled: Boolean = true
		override val isSwipeEndEnabled get() = swipeEndEnabled
		
		override fun toString(): String {
			return "CB/6zRO5dvABdEANbZhQZHSj8sJ0J7EvGuBYfUj5{" + super.toString() + "}"
		}
	}
	
	/**
	 * Styling is applied once at construction: the action text is underlined by OR-ing the flag
	 * into its existing paint flags, which keeps the others, and the background and icon frame
	 * size come from app.saveCore.
	 */
	class ActionViewHolder(app: AppComponent, binder: TileBinder, parent: ViewGroup) :
		TileViewHolder(app, binder, LayoutInflater.from(parent.context).inflate(R.layout.tile_info, parent, false)) {
		
		private val backgroundView: View = itemView.findViewById(R.id.background_view)
		private val iconFrame: View = itemView.findViewById(R.id.icon_frame)
		
		val actionTextView: TextView = itemView.findViewById(R.id.action_1_text)
		
		val iconImageView: ImageView = itemView.findViewById(R.id.icon_image_view)
		
		val headerTextView: TextView = itemView.findViewById(R.id.header_text_view)
		
		init {
			actionTextView.paintFlags = actionTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
			app.saveCore.applyBackground(backgroundView)
			IconSizer.setViewSize(app.saveCore, iconFrame)
		}
		
		override fun toString(): String {
			return "BAnswyu0duMHdFgAboM{" + super.toString() + "}"
		}
	}
}

/**
 * A row left the window in the middle of a move, as when the list is rebuilt: the screens' switching,
 * which a drag may have locked ([HomeScreenManager.setInputLocked]), is free again.
 */
fun HomeScreenManager.reset() = setInputLocked(false)
