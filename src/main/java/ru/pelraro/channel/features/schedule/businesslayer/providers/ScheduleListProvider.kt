package ru.pelraro.channel.features.schedule.businesslayer.providers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pelraro.channel.features.schedule.objects.BaseScheduleItem
import ru.pelraro.channel.features.schedule.objects.ScheduleMore
import ru.pelraro.channel.features.schedule.objects.ScheduleVideoItem
import ru.pelraro.channel.objects.AbstractObject
import ru.pelraro.channel.objects.Category
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.objects.video.Playlist
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.adapters.holders.lazyWeak
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter

class ScheduleListProvider(context: Context) {

  class ScheduleBuilder(playlist: Playlist,
                        private val registry: CategoryRegistry,
                        private val timeAdapter: TimeAdapter) {
    private val items = ArrayList<AbstractObject>()
    private val sourceId = playlist.getVersion().lock
    private val sourceVersion = playlist.getVersion().count
    private var sequence = 0
    private var position = -1L
    private var startTime = -1L

    /**
     * Возвращает сформированный список расписаний.
     */
    @Synchronized
    fun getItems(): List<AbstractObject> {
      // копия, чтобы вызывающий код не изменял внутренний список.
      return items.toList()
    }

    /**
     * Вычисляет текущее время.
     */
    protected fun computeCurrentTime(playlist: Playlist): Long {
      var time = System.currentTimeMillis()
      val item = playlist.getCurrentItem()
      if (item != null) {
        val metadata = item.metadata
        if (metadata != null) {
          // Example: duration 600000 ms and startVideo 120 s give now + 480000 ms.
          time += metadata.durationInMillis - TimeUnit.SECONDS.toMillis(metadata.startVideo)
        }
      }
      return time
    }

    /**
     * Сбросить построенное до этого расписание и начать строить все заново.
     */
    @Synchronized
    fun reset(playlist: Playlist) {
      items.clear()
      position = computeCurrentTime(playlist)
      startTime = position
      appendItems(playlist.getItemsFromAnchor())
      // Everything up to playlist.size counts as consumed, so appendNewer adds only items past
      // this point.
      sequence = playlist.size
    }

    /**
     * Проверяет, было ли изменено переданное расписание относительно данных, на которых строилось
     * данное расписание.
     */
    fun isChanged(playlist: Playlist): Boolean {
      // The builder is tied to the lock and count captured at construction. A change in either
      // forces a full rebuild.
      return (sourceVersion != playlist.getVersion().count || sourceId != playlist.getVersion().lock)
    }

    /**
     * Заменяет элемент-более на его раскрытое представление.
     */
    @Synchronized
    fun replaceMore(more: ScheduleMore): Boolean {
      val index = items.indexOf(more)
      // more may already be gone from the list; then there is nothing to replace.
      if (index < 0) {
        return false
      }
      items.removeAt(index)
      return items.addAll(index, more.items)
    }

    /**
     * Вычисляет разницу плейлистов.
     * @return значение истина, если данные изменились.
     */
    @Synchronized
    fun appendNewer(playlist: Playlist): Boolean {
      if (playlist.size > sequence) {
        val range = playlist.getItemRange(sequence)
        appendItems(range)
        sequence = playlist.size
        return true
      }
      return false
    }

    /**
     * Сдвигает расписание на прошедшее время от последнего сдвига.
     */
    fun advanceTime(playlist: Playlist, advanceTime: Long): Boolean {
      synchronized(this) {
        val time = computeCurrentTime(playlist)
        val timeDelta = time - startTime
        // Example: with startTime 1000 and current time 16000, the delta of 15000 reaches the
        // 10000 ms interval and the schedule shifts.
        if (abs(timeDelta) < advanceTime) {
          // недостаточно прошло времени с предыдущего сдвига, возможно пропущеный и тогда
          // следующий обязан успешно сделаться.
          return false
        }

        startTime += timeDelta
        // Only lead items show a time, so only they are rebuilt with the shifted value.
        items.forEachIndexed { position, abstractItem ->
          if ((abstractItem is ScheduleVideoItem) && abstractItem.isLead) {
            val itemTime = abstractItem.time + timeDelta
            items[position] = ScheduleVideoItem(
                category = abstractItem.category,
                video = abstractItem.video,
                isLead = abstractItem.isLead,
                time = itemTime,
                displayTime = timeAdapter.formatTime(itemTime))
          }
        }

        // Moving position by the same delta keeps items appended later in line with the shifted
        // leads.
        this.position += timeDelta
        return true
      }
    }

    /**
     * Добавляет новые записи к расписанию
     */
    protected fun appendItems(source: List<PlaylistItem>) {
      val last = items.lastOrNull()
      var lastType = last.let {
        when (it) {
          is BaseScheduleItem -> it.category
          else -> null
        }
      }
      var moreType = (last as? ScheduleMore)
      var count = 0

      for (item in source) {
        val category: Category = registry.findCategory(item)
        // lastType starts as null when the list is empty, so a first item whose category is null
        // is added as a plain item, not a lead.
        if (category == lastType) {
          val videoItem = ScheduleVideoItem(category, item)
          // The lead sets count to 1, so a category shows at most three items in a row: the lead
          // plus two more. Later items of that category go into the hidden more list.
          if (count < 3) {
            // не более 3-х элементов одной категории кладем сразу
            items.add(videoItem)
            count++
          } else {
            // остальное кладем во внутренний список, который при необходимости покажем через more
            if (moreType == null) {
              moreType = ScheduleMore(category)
            }
            moreType.items.add(videoItem)
          }
        } else {
          // начало новой группы категорий
          lastType = category
          val moreObject = moreType
          if (moreObject != null) {
            // если в скрытой части предыдущей группы меньше 2-х элементов, то просто кладем элементы
            if (moreObject.items.size < 2) {
              items.addAll(moreObject.items)
            } else {
              // иначе кладем сам more
              items.add(moreObject)
            }
            // очищаем предыдущий more
            moreType = null
          }
          // кладем первый элемент новой категории
          val videoItem = ScheduleVideoItem(category, item, true, position,
                                            timeAdapter.formatTime(position))
          items.add(videoItem)
          count = 1
        }
        // сдвигаем позицию в расписании на длительность текущего элемента
        position += item.metadata.durationInMillis
      }

      // Items still hidden when the source runs out are shown flat, however many there are.
      moreType?.let {
        items.addAll(it.items)
      }
    }
  }

  protected val scope = CoroutineScope(Dispatchers.Default)
  protected val registry: CategoryRegistry by lazyWeak { CategoryRegistry.from(context) }
  protected val timeAdapter by lazyWeak { TimeAdapter.getInstance(context) }
  private var builder: ScheduleBuilder? = null
  protected val mRightLoader: MutableLiveData<Stub> by lazyWeak { MutableLiveData<Stub>() }
  protected val mData: MediatorLiveData<List<AbstractObject>> by lazyWeak {
    MediatorLiveData<List<AbstractObject>>()
  }
  private var playlistSource: LiveData<Playlist>? = null
  private val generation = AtomicLong()

  fun getStubLiveData(): LiveData<Stub> = mRightLoader

  fun getItemLiveData(): LiveData<List<AbstractObject>> = mData

  protected fun buildErrorStub(playlist: Playlist): Stub? {
    // Returns null when there is no error, so posting the result clears an earlier stub.
    playlist.getError()?.let {
      return Stub(it)
    }
    return null
  }

  fun updateTime() {
    playlistSource?.value?.let { playlist ->
      if (!playlist.isEmpty) {
        builder?.apply {
          scope.launch {
            // This runs on a background thread, serialized with loadItems on the provider lock.
            synchronized(this@ScheduleListProvider) {
              if (builder === this@apply &&
                  advanceTime(playlist, ScheduleListProvider.updateInterval)) {
                mData.postValue(getItems())
              }
            }
          }
        }
      }
    }
  }

  fun attach(source: LiveData<Playlist>?) {
    // если был подключен предыдущий источник данных, а затем изменился - убираем подключение и к
    // этому источнику, иначе данные смешаются
    playlistSource?.let {
      mData.removeSource(it)
    }

    // подключаем источник данных.
    playlistSource = source
    playlistSource?.let { m ->
      mData.addSource(m) { playlist ->
        val request = generation.incrementAndGet()
        scope.launch {
          synchronized(this@ScheduleListProvider) {
            if (request == generation.get()) {
              val errorStub = buildErrorStub(playlist)
              val items = loadItems(playlist)
              mRightLoader.postValue(errorStub)
              mData.postValue(items)
            }
          }
        }
      }
    }
  }

  fun expand(more: ScheduleMore) {
    builder?.apply {
      scope.launch {
        if (replaceMore(more)) {
          mData.postValue(getItems())
        }
      }
    }
  }

  /**
   * Запрашивает существующий или создает новый, если не удастся использовать текущий.
   * @param playlist данные плейлиста.
   * @param current текущее расписание или null.
   */
  protected fun reuseOrCreateBuilder(playlist: Playlist,
                                     current: ScheduleBuilder?): ScheduleBuilder {
    if (current != null && !current.isChanged(playlist)) {
      return current
    }
    val result = ScheduleBuilder(playlist, registry, timeAdapter)
    result.reset(playlist)
    return result
  }

  /**
   * Подготавливает коллекцию для текущих данных или регистрации изменений расписания.
   * Функция вызывается во вторичном потоке.
   * @return список данных, которые надо показать на экране.
   */
  protected fun loadItems(playlist: Playlist): List<AbstractObject> {
    // A builder is reused only while the playlist version is unchanged. Otherwise the schedule is
    // rebuilt from scratch.
    val scheduleBuilder = reuseOrCreateBuilder(playlist, builder)
    scheduleBuilder.appendNewer(playlist)
    builder = scheduleBuilder
    return scheduleBuilder.getItems()
  }

  companion object {
    private val updateIntervalMillis: Long = TimeUnit.SECONDS.toMillis(10L) /* 10 секунд */

    protected val updateInterval: Long
      get() = ScheduleListProvider.updateIntervalMillis
  }
}
