/*
 * Builds a ranking of frequently used apps in the background as soon as the task is constructed
 * and publishes it to the launcher. The init block runs rankApps on the IO dispatcher, which
 * scores each slot app and shortcut from page records in the last 30 days and filters and sorts
 * them. It then writes the scores to the database and returns the ordered list with the scaled
 * total. rankApps must set windowStart, then totalScore, then threshold in that order, because
 * AppScore, isEligible and the init block all read these shared fields.
 */
package unnamed

import dralalio.launcher.core.AppCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 为应用生成使用次数排名，并更新应用出现在启动器中的方式。
 *
 * 这将遍历数据库中过去 30 天的页面记录，并计算
 * 每个应用的衰减使用率。
 * 终点是将所有符合条件的应用按分数排序成需要显示的列表。
 * 如果得到了有效的排名，保存管理器会收到新的使用信息并得到变更通知。
 *
 * @param launcher 启动器核心。
 * @param usageSink 最终分数的消费者。
 */
class UpdateUsageRankingTask(
      val launcher: AppCore,
      usageSink: UsageSink
   ) {
   /**
    * 由 [rankApps] 生成的 [ItemInfo2] 排序列表。这份排名应用名单
    * 共同构成了 "热门应用" 类别。
    * @param [apps] 按分数排序、已去掉已显示应用的列表。
    * @param [scaledScore] 所有应用程序合并后产生的总使用分数（已缩放）。
    */
   class RankingResult(
      val apps: List<ItemInfo2>,   // 按使用频率排序的应用列表
      val scaledScore: Int         // 总分的缩放值
   ) {
      /** 是否为没有计算结果的默认结果。 */
      var isDefault = false
         private set

      /**
    * 为默认案例构建排名结果。
    */
      constructor() : this(emptyList(), 0) {
         // A default result tells the init block to skip publishing.
         isDefault = true
      }
   }

   /** 评分时间窗口的开始，单位为纪元毫秒。 */
   private var windowStart = 0L

   /** 包含在层级中的最小 [ItemInfo2] 分数。 */
   private var threshold = 0f

   /** 所有应用程序记录的数学过滤使用总和。 */
   private var totalScore = 0f

   /** 是否允许将 [ItemInfo2] 添加到应用排名中。 */
   private val showMostUsedApps: Boolean =
      launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)

   /** 控制使用次数的变化如何导致分数的增加。 */
   private val decay = DecayCurve()

   init {
      // Starts at construction time, so the launcher's stores and DAOs must already be ready.
      launcher.launch {
         val output = withContext(Dispatchers.IO) {
            rankApps()
         }

         // Only a computed result replaces favoritesFeed and triggers notifyChanged.
         if (!output.isDefault) {
            // 报告缩放后的总分
            usageSink.reportScore(output.scaledScore)

            // 记录 "常用" 门槛（与层级同一刻度），供使用情况转储读取
            launcher.configLoader.homeScreen().mostUsedManager.oftenUsedThreshold = scale(threshold)

            // 通知 SaveManager 我们已经完成了对应用程序排名的计算
            launcher.saveManager.favoritesFeed.replaceItems(output.apps)
            launcher.saveManager.notifyChanged()
         }
      }
   }

   /**
    * 如果我们有历史记录作为基础数据，则对所有应用程序进行评分和排名。
    */
   fun rankApps(): RankingResult {
      val saveStore = launcher.saveStore
      val database = launcher.database

      // 为每个非空槽位中的应用构造新的 AppScore
      val slots = saveStore.slots
      // The array keeps the same indices as slots, so a record's x value can index it directly.
      val slotScores: Array<AppScore?> = arrayOfNulls(slots.size)
      for (i in slots.indices) {
         slotScores[i] = slots[i]?.let { AppScore(it) }
      }

      // 为每个快捷方式构建新的 AppScore
      val appDock = saveStore.getShortcuts().map { AppScore(it) }

      // 生成应用程序在过去 30 天内每次
      // 用户访问时获得的分数。
      val now = System.currentTimeMillis()
      // This must be set before any record is accumulated, because monthsSince measures every gain
      // from this point.
      windowStart = now - 2592000000L // 30 天
      database.pageDao.findBetween(windowStart, now)
         .forEach { v ->
            val r = v.record

            // Find the app that would have been opened on this page
            val app: AppScore? = when (r.y) {
               // 槽位中的应用，x 为槽位下标
               0 -> if (r.x < slotScores.size) slotScores[r.x] else null
               // 快捷方式，x 为其 id
               2 -> {
                  // This is a linear search that returns the first shortcut whose id matches.
                  appDock.find { it.app.itemData.id == r.x }
               }

               else -> null
            }

            // A record is dropped if it has an unknown y, an out-of-range x, an empty slot or no
            // matching shortcut.
            app?.accumulate(v.rowId)
         }

      // 确定哪些应用应排在上面
      val list = arrayListOf<AppScore>()
      // The threshold needs the final total. For example, a total of 100 gives a threshold of 3.5.
      threshold = totalScore * 0.035f

      // 更新每个应用的层级，并收集符合条件的应用
      slotScores.forEach {
         if (it != null) {
            // Every app's level is updated, including ineligible ones, so each span is reset.
            it.updateLevel()
            if (isEligible(it)) {
               list.add(it)
            }
         }
      }
      appDock.forEach {
         it.updateLevel()
         if (isEligible(it)) {
            list.add(it)
         }
      }

      // 使用每个应用程序的新分数更新排名
      list.sortWith(Comparator { first, second -> second.score.compareTo(first.score) })

      // 从已知列表中删除显示的应用程序
      val apps = list.mapTo(ArrayList(list.size), AppScore::app)
      // These calls remove apps already shown in the popular and installed feeds, as judged by
      // ItemInfo2 equality.
      apps.removeAll(launcher.saveManager.popularFeed.itemList)
      apps.removeAll(launcher.saveManager.installedFeed.itemList)

      // A failure while persisting is only logged, and the ranking is still returned.
      try {
         // 更新数据库中用于其他计算的分数
         database.historyDao.updateScores(slotScores)
         database.cacheDao.replaceAll(appDock)
      } catch (e: Exception) {
         ErrorReporter.logExceptionDetails(e)
      }

      return RankingResult(apps, scale(totalScore))
   }

   /**
    * 计算给定时间距窗口开始的月数（一个月按 30 天计）。
    */
   private fun monthsSince(time: Long): Double {
      // A time 15 days after windowStart gives 0.5.
      return (time - windowStart).toDouble() / 2592000000L
   }

   /**
    * 确定 App 是否需要在启动器中出现。
    * @see UpdateUsageRankingTask.threshold
    * @see showMostUsedApps
    */
   private fun isEligible(app: AppScore) =
      showMostUsedApps && app.score >= threshold && app.useCount >= 3 && app.app.isDraggable

   /**
    * 在判定 App 是否应出现在启动器中时跟踪其评分统计信息。
    */
   inner class AppScore(
      /** 与该评分相关的应用程序。 */
      val app: ItemInfo2
   ) : AppRanking.RankedApp {
      override val rankedId: Int
         get() = app.itemData.id

      /**
       * Rankers see the capped fixed-point level rather than the raw score.
       */
      override val rankedUsage: Int
         get() = level

      /** 该应用程序所分配的启动器中的位置层级。 */
      var level = 0
         private set

      /** 计入分数的使用次数，两次之间至少间隔 10 分钟。 */
      var useCount = 0
         private set

      /** 启动器中此应用程序记录的使用数的缩放总和。 */
      var score = 0f
         private set

      /** 下一次使用可以再次计分的纪元毫秒。 */
      private var nextUpdate = 0L

      /**
       * For example, uses at 0, 5 and 12 minutes score twice, because the 5-minute use falls
       * before nextUpdate at 10 minutes.
       */
      fun accumulate(now: Long) {
         // 距上次计分不足 10 分钟的使用不再计分
         if (now >= nextUpdate) {
            // 根据相对于 30 天前的月份数为此使用情况添加分数。
            val gain = decay.factor(monthsSince(now)).toFloat()
            score += gain
            // The total is shared across all AppScores and feeds threshold and the reported score.
            totalScore += gain
            useCount++

            // 将下次更新设置为 10 分钟以上
            nextUpdate = now + 600000L
         }
      }

      /**
       * 根据应用程序的最新分数更新应用程序的分配层级。
       */
      fun updateLevel() {
         // 确保不显示较小的应用程序
         val level = if (score < 1f) {
            // Apps with a score below 1 get level 0.
            0
         } else {
            // A score of 2.0 gives 256. The cap applies once the score exceeds about 511.98.
            scale(score).coerceAtMost(65534)
         }
         this.level = level

         // The span width is set to the computed level.
         app.setSpanX(level)
      }
   }

   /**
    * The multiplier is 128, so scale(1.5f) gives 192, and the fraction is truncated toward zero.
    */
   companion object {
      /** 通过常量倍增，将 [value] 转换为定点数。 */
      private fun scale(value: Float) = (value * 128f).toInt()
   }
}
