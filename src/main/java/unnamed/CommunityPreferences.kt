/*
 * Builds the community preference category and handles its clicks. addCommunityCategory creates
 * five preferences whose keys onClick switches on, registers this object as each one's click
 * listener, and appends the built category to the caller's builder. onClick opens the matching
 * link or share action with the launcher's context, logs an analytics event and returns false. A
 * key with no branch ends in SwitchCaseException, so a key added in one method must be added to
 * the other.
 */
package unnamed

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import dralalio.launcher.R
import dralalio.launcher.settings.LauncherSettings
import dralalio.launcher.util.ShareUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UrlLauncher

class CommunityPreferences(private val settings: LauncherSettings) : Preference.OnClickListener {
    private val host = settings.launcher

    override fun onClick(
            preference: Preference,
            holder: PreferencesAdapter.ViewHolder
    ): Boolean {
        // Each branch returns false, so only keys matching no branch fall through to the throw.
        when (preference.key) {
            "key_twitter" -> {
                UrlLauncher.openFromResource(settings.launcher.context, R.string.twitter_link, holder.view)

                host.analytics.logEvent("pref_twitter")
                return false
            }

            "key_reddit" -> {
                UrlLauncher.openFromResource(settings.launcher.context, R.string.reddit_link, holder.view)

                host.analytics.logEvent("pref_reddit")
                return false
            }

            "key_telegram" -> {
                UrlLauncher.openFromResource(
                        settings.launcher.context,
                        R.string.telegram_discussion_group_link,
                        holder.view
                )

                host.analytics.logEvent("pref_telegram")
                return false
            }

            "key_medium" -> {
                // Unlike the other links, the medium URL is resolved to a string here and opened
                // in a custom tab instead of from a resource id.
                UrlLauncher.openInCustomTab(
                        settings.launcher.context,
                        settings.launcher.context.getString(R.string.medium_link)
                )

                host.analytics.logEvent("pref_medium")
                return false
            }

            "key_share" -> {
                ShareUtils.share(settings.launcher.context)

                host.analytics.logEvent("pref_share")
                return false
            }
        }

        throw(SwitchCaseException(preference.key))
    }

    fun addCommunityCategory(builder: PreferenceScreenBuilder) {
        // Nested builder that groups the preferences below; nothing reaches the parent screen
        // until its build() result is appended at the end.
        val category = PreferenceScreenBuilder(builder, "").apply {
            titleRes = R.string.pref_category_community
            icon = R.drawable.ic_outline_group_24dp
            isEnabled = true
        }

        category.addPreference(Preference("key_twitter").apply {
            titleRes = R.string.pref_twitter
            summaryRes = R.string.pref_twitter_summary
            icon = R.drawable.ic_twitter_24dp

            onPreferenceClickListener = this@CommunityPreferences
        })

        category.addPreference(Preference("key_medium").apply {
            titleRes = R.string.pref_medium
            summaryRes = R.string.pref_medium_summary
            icon = R.drawable.ic_medium_24dp

            onPreferenceClickListener = this@CommunityPreferences
        })

        category.addPreference(Preference("key_telegram").apply {
            titleRes = R.string.pref_telegram_group
            summaryRes = R.string.pref_telegram_group_summary
            icon = R.drawable.ic_telegram

            onPreferenceClickListener = this@CommunityPreferences
        })

        category.addPreference(Preference("key_reddit").apply {
            titleRes = R.string.pref_reddit
            summaryRes = R.string.pref_reddit_summary
            icon = R.drawable.ic_reddit_24dp

            onPreferenceClickListener = this@CommunityPreferences
        })

        category.addPreference(Preference("key_share").apply {
            // The title is formatted here with the untranslated app name as its argument, so
            // titleText is set instead of a resource id, and this entry has no summary.
            titleText = settings.launcher.context.getString(R.string.pref_share_v2, settings.launcher.context.getText(R.string.app_name_untranslated))
            icon = R.drawable.ic_outline_share_24px

            onPreferenceClickListener = this@CommunityPreferences
        })

        // Must run after every addPreference call, since only what the category holds when built
        // is added to the parent.
        builder += category.build()
    }
}
