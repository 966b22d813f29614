package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.view.View
import com.google.android.material.chip.Chip
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.resolveAttributeData
import unnamed.TileAdapter

/**
 * One posted notification as the launcher keeps it: its key, the ranking values it was posted
 * with, the texts shown collapsed and, once [loadExpandedContent] ran, its actions, messages and
 * picture. Entries are equal when their notification keys are, so a repost replaces the entry in
 * its [NotificationQueue].
 */
class NotificationEntry(
    val notification: StatusBarNotification,
    private val app: AppComponent,
    ranking: NotificationListenerService.Ranking,
    private var postTime: Long = notification.postTime,
) {
    private val context: Context = app.context
    private val extras = notification.notification.extras

    val packageUserKey = PackageUserKey(notification)

    private val rank = ranking.rank
    val importance = ranking.importance
    private val canShowBadge = ranking.canShowBadge()

    val priority: Int = notification.notification.priority
    val `when`: Long = notification.notification.`when`
    val whenTime: Long get() = `when`
    val sortKey: String? = notification.notification.sortKey

    private val category: String? = notification.notification.category
    private val title: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE)
    private val text: CharSequence? = extras.getCharSequence(Notification.EXTRA_TEXT)
    private val bigText: CharSequence? = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
    private val messageCount = extras.getParcelableArray(Notification.EXTRA_MESSAGES)?.size ?: 0

    /** The longest text the notification carries. */
    val expandedText: CharSequence get() = bigText ?: text ?: ""

    /** Posted at a low priority; such entries get no dot. */
    private val isLowPriority =
            priority == Notification.PRIORITY_LOW || priority == Notification.PRIORITY_MIN

    /** Counts for the dot on its app: badge allowed, not ongoing, not low priority. */
    val isHighPriority: Boolean = canShowBadge && !isLowPriority &&
            (notification.notification.flags and Notification.FLAG_ONGOING_EVENT) == 0

    /** Shown in the actions panel: above minimum importance and no promotion or system status. */
    val isImportant: Boolean = importance > NotificationManager.IMPORTANCE_MIN &&
            category !in NotificationUtils.promoCategories

    /** Has more to show than its collapsed title and text. */
    val isExpandable: Boolean = (bigText != null && !TextUtils.equals(bigText, text)) ||
            messageCount > 1 ||
            extras.containsKey(Notification.EXTRA_PICTURE) ||
            !notification.notification.actions.isNullOrEmpty()

    /** Set once the user was shown the entry, or it was marked dismissed. */
    var isCollapsedInitialized = false
        private set

    internal var inlineReply: ReplyAction? = null
        private set

    /** Colour of the reply box; see [updateColors]. */
    var textColor: Int = notification.notification.color
        private set

    private val actions = ArrayList<NotificationAction>(4)
    private var messageGroups: List<MessageGroup> = emptyList()
    private var picture: Bitmap? = null
    private var expandedLoaded = false
    private var timeFormatter: RelativeTimeFormatter? = null

    fun getKey(): PackageUserKey = packageUserKey

    fun getGroupKey(): String? = notification.groupKey

    fun isGroup(): Boolean = (notification.notification.flags and Notification.FLAG_GROUP_SUMMARY) != 0

    fun getPostTime(): Long = postTime

    fun setPostTime(time: Long) {
        postTime = time
    }

    fun getNotificationController(): NotificationDotsController = app.notificationManager

    fun isSameNotificationAs(other: StatusBarNotification): Boolean =
            other.key == notification.key && other.postTime == notification.postTime

    fun matchesKey(other: StatusBarNotification): Boolean = other.key == notification.key

    fun isSameKeyAs(other: NotificationEntry): Boolean = other.notification.key == notification.key

    fun isSameEntryAs(other: NotificationEntry): Boolean =
            this === other || (isSameKeyAs(other) && other.notification.postTime == notification.postTime)

    fun isRankingUnchanged(ranking: NotificationListenerService.Ranking): Boolean =
            ranking.rank == rank && ranking.importance == importance && ranking.canShowBadge() == canShowBadge

    /** Same notification showing the same title and text. */
    fun bindTitles(other: NotificationEntry): Boolean =
            isSameKeyAs(other) && TextUtils.equals(title, other.title) && TextUtils.equals(text, other.text)

    fun isSameData(other: NotificationEntry): Boolean = isSameEntryAs(other)

    fun isSameContent(other: NotificationEntry): Boolean =
            bindTitles(other) && TextUtils.equals(expandedText, other.expandedText) && whenTime == other.whenTime

    fun hasSameCounts(other: NotificationEntry): Boolean =
            actions.size == other.actions.size && messageGroups.size == other.messageGroups.size

    fun markDismissed() {
        isCollapsedInitialized = true
    }

    fun hasMediaStyle(): Boolean =
            extras.getString(Notification.EXTRA_TEMPLATE) == Notification.MediaStyle::class.java.name

    fun isMediaNotification(): Boolean = hasMediaStyle() || extras.containsKey(Notification.EXTRA_MEDIA_SESSION)

    fun hasLargeIcon(): Boolean = notification.notification.getLargeIcon() != null

    /** Reads the large icon; call it off the main thread. */
    fun loadLargeIcon(): Drawable? = notification.notification.getLargeIcon()?.loadDrawable(context)

    /** Whether the actions panel still shows the entry shorter than it is. */
    fun isCollapsed(): Boolean = isExpandable && !expandedLoaded

    /** Worth looking for suggested actions in its text: it brings no actions of its own. */
    fun isFlagged(): Boolean = expandedLoaded && actions.isEmpty() && expandedText.isNotEmpty()

    /** Prepares what the collapsed entry shows: the reply action and the time text. */
    fun initCollapsedContent() {
        isCollapsedInitialized = true
        if (timeFormatter == null) {
            timeFormatter = RelativeTimeFormatter(context, whenTime)
        }
        if (inlineReply == null) {
            inlineReply = findInlineReply()
        }
    }

    /** Reads the actions, messages and picture; call it off the main thread. */
    fun loadExpandedContent() {
        if (expandedLoaded) return
        notification.notification.actions?.forEach { action ->
            actions.add(NotificationAction.fromActionWithContext(action, context))
        }
        messageGroups = groupMessages(
                MessagingMessage.fromBundles(extras.getParcelableArray(Notification.EXTRA_MESSAGES) ?: emptyArray<Parcelable>()))
        @Suppress("DEPRECATION")
        picture = extras.getParcelable(Notification.EXTRA_PICTURE)
        expandedLoaded = true
    }

    /** The actions panel opens; loads what the expanded entry shows. */
    fun open() = loadExpandedContent()

    /** Adds suggested actions found in the text. */
    fun addActions(list: List<NotificationAction>) {
        actions.addAll(list)
    }

    fun updateColors(context: Context) {
        val color = notification.notification.color
        textColor = if (color == Notification.COLOR_DEFAULT) {
            context.resolveAttributeData(R.attr.onBackgroundColor)
        } else {
            color
        }
    }

    /**
     * Cancels the notification through the listener. Without [force] only clearable
     * notifications are cancelled; returns whether it was.
     */
    fun cancelNotification(force: Boolean): Boolean {
        if (!force && !notification.isClearable) return false
        val listener = NotificationListener.getInstance() ?: return false
        listener.cancelNotification(notification.key)
        return true
    }

    /** Sends the content intent from [view]; an auto-cancel notification is then cancelled. */
    fun onContentClick(view: View): Boolean {
        val sent = LauncherUtil.sendPendingIntent(context, notification.notification.contentIntent, null, view)
        if (sent && (notification.notification.flags and Notification.FLAG_AUTO_CANCEL) != 0) {
            cancelNotification(true)
        }
        return sent
    }

    /** Binds the entry in the actions panel; [checked] shows it expanded. */
    fun bindViewHolder(holder: TileAdapter.ActionsNotificationViewHolder, checked: Boolean) {
        initCollapsedContent()
        val appName = appLabel()
        holder.appNameTextView.text = appName
        holder.timeTextView.text = timeFormatter?.cachedText
        holder.headerTextView.text = title
        holder.headerTextDivider.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.contentTextView.text = if (checked) messagesText() ?: expandedText else text
        holder.contentTextView.maxLines = if (checked) Int.MAX_VALUE else 1
        holder.smallImageView.setImageDrawable(notification.notification.smallIcon?.loadDrawable(context))
        holder.iconView.setImageDrawable(loadLargeIcon())
        val picture = picture
        holder.bigPictureView.visibility = if (checked && picture != null) View.VISIBLE else View.GONE
        holder.bigPictureView.setImageBitmap(picture)
        bindChips(holder, checked)
    }

    private fun bindChips(holder: TileAdapter.ActionsNotificationViewHolder, checked: Boolean) {
        val chipGroup = holder.chipGroup
        chipGroup.removeAllViews()
        if (!checked) {
            chipGroup.visibility = View.GONE
            return
        }
        val chipColors = ColorStateList.valueOf(textColor)
        inlineReply?.choices?.forEach { choice ->
            val chip = Chip(chipGroup.context)
            chip.text = choice
            chip.setOnClickListener(ChipClickListener(chip, this, choice, 0f, chipGroup, chipColors))
            chipGroup.addView(chip)
        }
        for (action in actions) {
            val chip = Chip(chipGroup.context)
            chip.text = action.title
            chip.chipIcon = action.icon
            chip.setOnClickListener { v -> LauncherUtil.sendPendingIntent(context, action.actionIntent, null, v) }
            chipGroup.addView(chip)
        }
        chipGroup.visibility = if (chipGroup.childCount > 0) View.VISIBLE else View.GONE
    }

    /** Binds the preview under an app tile in the list. */
    fun bindExpandedViews(key: Any?, holder: TileAdapter.PreviewNotificationViewHolder) {
        holder.appNameTextView.text = title ?: appLabel()
        refreshExpandedViews(holder)
    }

    /** Rebinds the preview's text and time. */
    fun refreshExpandedViews(holder: TileAdapter.PreviewNotificationViewHolder) {
        val time = timeFormatter?.cachedText
        holder.timeTextView.text = time
        holder.timeDividerTextView.visibility = if (time.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.contentTextView.text = text ?: expandedText
    }

    private fun appLabel(): CharSequence? =
            LauncherUtil.getApplicationInfo(context.packageManager, notification.packageName)
                    ?.loadLabel(context.packageManager)

    private fun messagesText(): CharSequence? {
        if (messageGroups.isEmpty()) return null
        val builder = StringBuilder()
        for (group in messageGroups) {
            for (message in group.messages) {
                if (builder.isNotEmpty()) builder.append('\n')
                val sender = message.senderName
                if (!sender.isNullOrEmpty()) builder.append(sender).append(": ")
                builder.append(message.text)
            }
        }
        return builder
    }

    private fun groupMessages(messages: List<MessagingMessage>): List<MessageGroup> {
        val groups = ArrayList<MessageGroup>()
        for (message in messages) {
            val last = groups.lastOrNull()
            if (last != null && last.sender?.key == message.sender?.key &&
                    TextUtils.equals(last.sender?.name, message.sender?.name)) {
                last.addMessage(message)
            } else {
                groups.add(MessageGroup(title, message))
            }
        }
        return groups
    }

    private fun findInlineReply(): ReplyAction? {
        val notificationActions = notification.notification.actions ?: return null
        for (action in notificationActions) {
            val remoteInput = action.remoteInputs?.firstOrNull { it.allowFreeFormInput } ?: continue
            val pendingIntent = action.actionIntent ?: continue
            val notificationAction = NotificationAction.fromAction(action) ?: continue
            return ReplyAction(this, notificationAction, action, pendingIntent, remoteInput, remoteInput.choices?.toList())
        }
        return null
    }

    override fun equals(other: Any?): Boolean = other is NotificationEntry && isSameKeyAs(other)

    override fun hashCode(): Int = notification.key.hashCode()

    override fun toString(): String = "NotificationEntry(${notification.key})"
}

/** The entry as the notification items hold it. */
typealias NotificationData = NotificationEntry

/** The entry as the actions panel's reply and suggestions code hold it. */
typealias NotificationViewHolder = NotificationEntry

/** The entry as the home screen's media card follows it. */
typealias NotificationItem = NotificationEntry

typealias MediaNotification = NotificationEntry

/** A message of a messaging-style notification. */
typealias Message = MessagingMessage
