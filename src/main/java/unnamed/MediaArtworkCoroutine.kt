package unnamed

import dralalio.launcher.notification.MediaNotification

// Loads the artwork of a media notification inside a coroutine.
internal suspend fun mediaArtworkCoroutine(notification: MediaNotification) = notification.loadLargeIcon()
