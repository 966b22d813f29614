/*
 * Draws a vertical section index (text labels or icons) along one side of a view, turns drags on
 * it into section selection and RecyclerView scrolling, and places a floating handle next to the
 * finger. Section lists, size changes and layout-metric changes all go through updateLayout, which
 * feeds updateSectionLayout to rebuild the track rectangle that drawing, hit-testing and handle
 * placement read. A touch-down starts the press animation, and each move recomputes the horizontal
 * drag offset, shifts the track, and picks the section under the finger. A section change starts a
 * throttled tick loop that scrolls the list. endDrag runs the press animation backwards to restore
 * the resting layout.
 */
package dralalio.launcher.scrollbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.BootContext;
import dralalio.launcher.util.FavoritesLayoutMetrics;
import dralalio.launcher.util.InterpolationUtils;
import dralalio.launcher.util.SwitchCaseException;
import dralalio.launcher.util.ViewHelper;

import java.util.Collections;
import java.util.List;

import unnamed.DragController;
import unnamed.HomeScreenManager;
import unnamed.Section;

public class ScrollbarController implements FavoritesLayoutMetrics.OnLayoutChangedListener {

	private final Resources resources;
    private final float scrollbarWidth;
	private final float scrollbarHalfWidth;
	private final float edgeMargin;
	private final float edgeMarginEnd;
	private final float pressedOffset;
    private final Paint textPaint;
	private final float textSize;
	private final float textHeight;
	private final float handleMargin;
	private final float handleDiameter;
	private final float handleRadius;
	private final HomeScreenManager selectionManager;
	private final DragController dragController;

	private int viewWidth;
	private float textLeft;
	private RectF trackRect;
	private float lastTouchX;
	private float touchY;
	/**
	 * Current top of the track in pixels; it moves away from targetHandleTop while dragging and
	 * eases back afterwards.
	 */
	private int handleTop;

	/**
	 * Resting top of the track, recomputed from the layout metrics in updateLayout.
	 */
	private int targetHandleTop;
	private int thumbLength;
	private int minPosition;
	private int maxPosition;
	private int scrollOffset;
	private Drawable starIcon;
	private Drawable settingsIcon;
	private boolean settingsOpened;
	private float sectionHeight;
	private float sectionLabelOffset;
	private SectionLabel currentSectionItem;
	private String currentLabel;
	private Drawable currentIcon;
	private float textX;
	private float iconTop;
    private float clampedDragOffset;
    /**
     * clampedDragOffset divided by viewWidth, kept in 0..1; getIconOffset uses it as the width of
     * its bump, and a value of 0 turns the bump off.
     */
    private float fadeFactor;
	private boolean isDragging = false;
	private boolean touchNearEdge;
	private List<SectionedItemList.SectionPosition> sections;
	private int sectionCount;
	private float progress;
	private int selectedIndex = -1;
	private SectionedItemList.SectionPosition selectedSection;
	private float iconScale = 1f;
	private final ScrollbarModel callback;

	private boolean isPressAnimating = false;
	private final ValueAnimator pressAnimator;
	private float pressFraction;
	private boolean hovered = false;
	private Boolean lastVisible;
	private final ValueAnimator expandAnimator;
	private float expandFraction = 0f;
	private Handler handler;
	/**
	 * Tick loop states: IDLE means nothing is posted, TICKING means a tick ran and a follow-up is
	 * posted, and PAUSED means the section changed again while a follow-up was waiting.
	 */
	private static final int SCROLL_IDLE = -1;
	private static final int SCROLL_PAUSED = 0;
	private static final int SCROLL_TICKING = 1;
	private int scrollState = SCROLL_IDLE;

    private final ScrollbarHandle handle;
    private final ScrollbarView scrollbarView;
    private RecyclerView recyclerView;
	private BootContext host;

    public ScrollbarController(
			BootContext host,
			ScrollbarView scrollbarView,
			ScrollbarHandle handle,
			RecyclerView recyclerView,
			DragController dragController) {
		// The no-argument Handler binds to the calling thread's Looper, so the constructor must
		// run on a looper thread such as the UI thread.
		handler = new Handler();
        this.host = host;
        this.handle = handle;
        this.recyclerView = recyclerView;
        this.dragController = dragController;

        Context context = host.getContext();
        this.scrollbarView = scrollbarView;

		// Settings icon state
		settingsOpened = host.getPreferences().getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false);
		trackRect = new RectF();

        resources = context.getResources();
        sections = Collections.emptyList();
        callback = host.scrollbar;
		selectionManager = host.configLoader;
        scrollbarWidth = resources.getDimension(R.dimen.scrollbar_width);
        scrollbarHalfWidth = scrollbarWidth / 2;

        edgeMargin = resources.getDimension(R.dimen.tile_horizontalMargin);
        edgeMarginEnd = resources.getDimension(R.dimen.tile_horizontalMargin_end_combined);
        pressedOffset = resources.getDimension(R.dimen.scrollbar_pressed_offset);

        boolean isEdgeDark = scrollbarView.isOnWallpaperDark();
		// On a dark wallpaper the plain star is tinted with the wallpaper text colour; otherwise
		// the variant with its own shadow is used as is.
		starIcon
                = context.getDrawable(isEdgeDark ? R.drawable.round_star_border_small
                : R.drawable.round_star_border_small_shadow);
        if (isEdgeDark) starIcon
                = ViewHelper.INSTANCE.tintDrawable(
                        starIcon, scrollbarView.getTextColorOnWallpaper());

		settingsIcon = createSettingsIcon();

		// Text paint
		textSize = resources.getDimensionPixelSize(R.dimen.primary_text_size);
        textPaint = new Paint();
        textPaint.setColor(scrollbarView.getTextColorOnWallpaper());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(host.getFontProvider().getTypeface());
        int shadowColor = scrollbarView.getTextShadowColorOnWallpaper();
        // The shadow layer is added only when the shadow colour is not fully transparent.
        if (Color.alpha(shadowColor) > 0) {
            textPaint.setShadowLayer(
                    resources.getInteger(R.integer.shadow_radius),
                    0,
                    resources.getInteger(R.integer.shadow_dy),
                    shadowColor);
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Full line height of the label font; draw also uses it as the side length of the square
        // icons.
        textHeight = metrics.descent - metrics.ascent;

        // Handle geometry
        handleMargin = resources.getDimension(R.dimen.scrollbar_handle_margin);
        handleDiameter = resources.getDimension(R.dimen.scrollbar_handle_diameter);
        handleRadius = handleDiameter / 2f;

		// Press animator
		pressAnimator =
                ValueAnimator.ofFloat(0, 1);
        pressAnimator.setDuration(
                resources.getInteger(R.integer.scrollbar_animation_time_press));
		// Each frame of the press animation moves the track through updateScrollPosition without
		// invalidating, then invalidates once here.
		pressAnimator.addUpdateListener(anim -> {
			pressFraction = pressAnimator.getAnimatedFraction();

			updateScrollPosition(false);
            scrollbarView.invalidate();
		});
		// isPressAnimating tracks the animator in both directions, and draw and getIconOffset read
		// it to keep rendering and shifting during the release.
		pressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				isPressAnimating = false;
				scrollbarView.invalidate();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				isPressAnimating = true;
			}
		});

		expandAnimator = ValueAnimator.ofFloat(0, 1);
		expandAnimator.setDuration(resources.getInteger(R.integer.scrollbar_animation_time_press));
		expandAnimator.addUpdateListener(anim -> {
			expandFraction = expandAnimator.getAnimatedFraction();
            scrollbarView.invalidate();
		});
	}

    /**
     * Places the handle beside the track's horizontal centre, pushed away from it by
     * clampedDragOffset plus handleMargin, on the left in LTR and on the right in RTL, and centres
     * it vertically on the touch.
     */
    private void updateHandleX() {
        handle.setX(ViewHelper.INSTANCE.isRtl()
                ? (textLeft + trackRect.width() / 2 + clampedDragOffset) + handleMargin
                : (textLeft + trackRect.width() / 2 - clampedDragOffset) - handleMargin - handleDiameter);
        handle.setY(touchY - handleRadius);
        handle.invalidate();
    }

    /**
     * Recomputes the track bounds from the layout metrics; with no sections it only redraws,
     * because draw returns early in that case anyway.
     */
    private void updateLayout() {
		if (sections.size() != 0) {
			FavoritesLayoutMetrics m = host.getLayoutMetrics();
			minPosition = m.getToolbarBottom();
			maxPosition = m.getContainerHeightAboveWindowInset();
            thumbLength = m.clampScrollbarPosition(sections.size());

			targetHandleTop = m.clampCenteredOffset(minPosition, maxPosition, thumbLength);
			// During a drag handleTop is left alone so the track does not jump under the finger;
			// updateScrollPosition moves it instead.
			if (!isDragging) {
				handleTop = targetHandleTop;
			}

			updateSectionLayout(true);
		} else {
            scrollbarView.invalidate();
		}
    }

    /**
     * Horizontal pull of the labels away from the edge. Example in LTR with viewWidth 1000,
     * lastTouchX 700 and pressedOffset 40: rawOffset is 40 + 300 = 340, and fadeFactor becomes
     * 0.34. When the touch began in the edge zone, the offset stays fixed at pressedOffset.
     */
    private void updateDragOffset() {
        float rawOffset;
        float maxOffset;
        if (touchNearEdge) {
            rawOffset = pressedOffset;
            maxOffset = rawOffset;
        } else {
            maxOffset = viewWidth - scrollbarHalfWidth - handleMargin - handleDiameter - handleMargin;
            rawOffset = pressedOffset + (ViewHelper.INSTANCE.isRtl() ? lastTouchX : (viewWidth - lastTouchX));
        }

        // The cap keeps the handle and its margins inside the view, and the floor stops a negative
        // offset.
        clampedDragOffset = Math.max(Math.min(rawOffset, maxOffset), 0f);
        fadeFactor = clampedDragOffset / viewWidth;
    }

	/**
	 * One step of the throttled scroll loop. It returns without posting when nothing is selected,
	 * and it only acts while a drag is in progress.
	 */
	private void scrollTick() {
		if (selectedSection == null) {
			scrollState = SCROLL_IDLE;
			return;
		}

		if (isDragging) {
			Section s = callback.getCurrentSection();
			if (s != null && s != selectionManager.getCurrentSection()) {
				selectionManager.changeScreen(s, false);
			}

			// Of the unindexed sections, only type 1 is handled: it shows home, or scrolls to the
			// top if showHome returns false. Any other type throws SwitchCaseException.
			if (selectedSection.isUnindexed()) {
				switch (selectedSection.getSection().getType()) {
					case 1:
						if (!selectionManager.showHome())
						    callback.scrollToTop();
						break;
					default:
					    throw new SwitchCaseException(selectedSection.getSection().getType());
				}
			} else {
				scrollToSection(selectedSection);
				callback.notifyScrollState(selectedSection.getSection());

                selectionManager.refreshAll();
			}
		}

		// A follow-up is always posted 64 ms later; whether it ticks again depends on scrollState
		// at that time.
		handler.postDelayed(autoScrollTask, 64);
	}

	/**
	 * Example: a section change at 0 ms ticks at once and posts this task. A second change at 30
	 * ms sets PAUSED, so at 64 ms this ticks again for the newest section. With no further change
	 * by 128 ms, the state drops to IDLE and the loop ends.
	 */
	private final Runnable autoScrollTask = () -> {
		if (scrollState == SCROLL_PAUSED) {
			scrollState = SCROLL_TICKING;
			scrollTick();
		} else scrollState = SCROLL_IDLE;
	};

	/**
	 * The track is scrollbarWidth wide against the right edge in LTR, or the left edge in RTL, and
	 * thumbLength tall from handleTop. Each section gets an equal share of its height.
	 */
	private void updateSectionLayout(boolean invalidate) {
		if (sections.size() != 0) {
			float left = ViewHelper.INSTANCE.isRtl() ? 0 : viewWidth - scrollbarWidth;
			float right = ViewHelper.INSTANCE.isRtl() ? scrollbarWidth : viewWidth;

			trackRect = new RectF(left, handleTop, right, handleTop + thumbLength);

			sectionHeight = trackRect.height() / sections.size();

			// Vertical shift to center label text
			sectionLabelOffset = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2f;

	        textLeft = trackRect.left;
		}

		if (invalidate) scrollbarView.invalidate();
	}

	public void setHovered(boolean h) {
		if (hovered != h) {
			hovered = h;
			updateExpandState();
            scrollbarView.invalidate();
		}
	}

	/**
	 * lastVisible starts as null, so the first call always drives the animator. After that, only a
	 * change of target does.
	 */
	public void updateExpandState() {
		boolean target = ((isDragging || hovered) && !sections.isEmpty());

		if (lastVisible == null || lastVisible != target) {
			lastVisible = target;

			if (target) {
				// When the animator is already running (collapsing), reversing it again sends it
				// back towards expanded from where it is.
				if (expandAnimator.isRunning()) {
					expandAnimator.reverse();
				} else {
					expandAnimator.start();
				}
			} else {
				expandAnimator.reverse();
			}
		}
	}

	public Drawable createSettingsIcon() {
		boolean isEdgeDark = scrollbarView.isOnWallpaperDark();
		Drawable icon = host.getContext().getDrawable(settingsOpened
				? (isEdgeDark ? R.drawable.settings_gear : R.drawable.ic_settings_gear_shadow)
				: (isEdgeDark ? R.drawable.settings_small : R.drawable.settings_small_shadow));
		return isEdgeDark
                ? ViewHelper.INSTANCE.tintDrawable(icon, scrollbarView.getTextColorOnWallpaper())
                : icon;
	}

    /**
     * Returns 2^(-4c²/fadeFactor): 1 when c is 0, falling off with distance. Example: fadeFactor
     * 0.25 and c 0.25 give 2^-1 = 0.5. It is negated in RTL and scaled by pressFraction while the
     * press animation runs.
     */
    private float getIconOffset(float c) {
        if (fadeFactor == 0f || !(isPressAnimating || isDragging)) return 0;

        float x = (float) Math.pow(2, -4 * c * c * (1 / fadeFactor));

        if (ViewHelper.INSTANCE.isRtl()) x = -x;
        return isPressAnimating ? x * pressFraction : x;
    }

	/**
	 * Maps a y coordinate to a section index, clamping touches above or below the track to the
	 * first or last section. Example: top 100, height 400, 8 sections, y 260 gives 160 / 50 = 3.2,
	 * so index 3.
	 */
	private int sectionAt(float y) {
		int sectionCount = sections.size();
		if (sectionCount == 0) return -1;

		if (y < trackRect.top) return 0;
		if (y >= trackRect.top + trackRect.height()) return sectionCount - 1;

		return (int) ((y - trackRect.top) / (trackRect.height() / sectionCount));
	}

	public void setSections(List<SectionedItemList.SectionPosition> sections) {
		this.sections = sections;
		updateLayout();
		updateExpandState();
	}

	public void setSettingsOpened(boolean opened) {
		if (settingsOpened != opened) {
			settingsOpened = opened;
			settingsIcon = createSettingsIcon();
            scrollbarView.invalidate();
		}
	}

    /**
     * Draws nothing unless the index is dragged, hovered, or still animating.
     */
    public void draw(Canvas canvas) {
        if (!(isDragging
                || hovered
                || isPressAnimating
                || expandAnimator.isRunning())
        ) return;

        sectionCount = sections.size();
        if (sectionCount == 0) return;

        for (int i = 0; i < sectionCount; i++) {
            // Fraction of the track down to the bottom of section i; it is compared with the touch
            // position to weight how far this entry shifts.
            progress = (float) (i + 1) / sectionCount;
            currentSectionItem = sections.get(i).getSection();

            if (currentSectionItem.getType() == 3) {
                currentLabel = (String) currentSectionItem.getText();

				// As expandFraction goes from 0 to 1, the label slides from just past the track
				// edge to centred within the track width. Entries near the finger then move by up
				// to clampedDragOffset.
				textX = textLeft + InterpolationUtils.INSTANCE.lerp(
						scrollbarWidth,
						(scrollbarWidth - textPaint.measureText(currentLabel)) / 2,
						expandFraction
				) - clampedDragOffset * getIconOffset(progress - ((touchY - trackRect.top + sectionHeight / 2) / trackRect.height()));

                // drawText takes a baseline, so the negative ascent is subtracted to turn the
                // centred top into a baseline.
                iconTop = trackRect.top + (sectionHeight * i) + sectionLabelOffset - textPaint.ascent();

                canvas.drawText(currentLabel, textX, iconTop, textPaint);
            } else {
                // Type 5 entries draw the settings icon and every other non-text type draws the
                // star, each as a textHeight square.
                currentIcon = currentSectionItem.getType() == 5 ? settingsIcon : starIcon;
				textX = textLeft + InterpolationUtils.INSTANCE.lerp(
						scrollbarWidth,
						(scrollbarWidth - textHeight) / 2,
						expandFraction
				) + expandFraction - clampedDragOffset * getIconOffset(progress - ((touchY - trackRect.top + sectionHeight / 2) / trackRect.height()));

				iconTop = trackRect.top + (sectionHeight * i) + sectionLabelOffset;

				if (iconScale != 1f) {
                    // Shrink the icon around its center
					float s = (1f - (iconScale == 1f ? pressFraction : iconScale)) * textHeight * 0.5f;
					currentIcon.setBounds(
                            (int) (textX + s),
                            (int) (iconTop + s),
                            (int) (textX + textHeight - s),
                            (int) (iconTop + textHeight - s));
				} else {
					currentIcon.setBounds(
                            (int) textX,
                            (int) iconTop,
                            (int) (textX + textHeight),
                            (int) (iconTop + textHeight));
				}

				currentIcon.draw(canvas);
			}
        }
    }

	/**
	 * While dragging, a touch above the track pulls its top towards the touch, but not above
	 * minPosition. A touch below pulls its bottom towards the touch, but not below maxPosition. A
	 * touch inside the track leaves it where it is.
	 */
	private void updateScrollPosition(boolean invalidate) {
		if (isDragging) {
			// While dragging, move the track toward a touch above or below it
			if (touchY < handleTop) {
				float m = Math.max(minPosition, touchY);
				handleTop = (int) InterpolationUtils.INSTANCE.lerp(targetHandleTop, m, pressFraction);

				updateSectionLayout(invalidate);
			} else if (touchY > handleTop + thumbLength) {
				float m = Math.min(maxPosition, touchY) - thumbLength;
				handleTop = (int) InterpolationUtils.INSTANCE.lerp(targetHandleTop, m, pressFraction);

				updateSectionLayout(invalidate);
			}
		} else {
			// During the release, pressFraction falls to 0, so handleTop converges on
			// targetHandleTop. Example: target 200, handleTop 300 and fraction 0.5 give 250.
			handleTop = (int) InterpolationUtils.INSTANCE.lerp(targetHandleTop, handleTop, pressFraction);
			updateSectionLayout(invalidate);
		}
	}

	/**
	 * Smoothly scrolls the list back to adapter position 0.
	 */
	public void refreshLayout() {
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
	}

	private void setSelectedSection(SectionedItemList.SectionPosition section) {
		selectedSection = section;

        handle.setCurrentSection(
                (section == null)
                        ? null
                        : section.getSection());
	}

	/**
	 * True when x lies within edgeMarginEnd of the view's right side.
	 */
	public boolean isNearEndEdge(float x) {
		return x >= viewWidth - edgeMarginEnd;
	}

    /**
     * Returns true only while a drag is consuming the move. Up and cancel end the drag with
     * animation.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                endDrag(true);
                return false;
            case MotionEvent.ACTION_DOWN:
                if (sections.size() == 0) return false;

                touchNearEdge = ViewHelper.INSTANCE.isRtl()
                        ? isNearEndEdge(ev.getX())
                        : isNearStartEdge(ev.getX());

                isDragging = true;
                updateExpandState();

                dragController.setInputLocked(false);
                callback.refreshVisibility(this, true, selectedIndex);
                touchY = ev.getY();

                // If the release animation is still running, reversing it resumes the press from
                // its current fraction instead of restarting from 0.
                if (!pressAnimator.isRunning()) {
                    pressAnimator.start();
                } else {
                    pressAnimator.reverse();
                }
            // ACTION_DOWN falls through here on purpose, so the first touch point already selects
            // a section.
            case MotionEvent.ACTION_MOVE:
                if (sections.size() == 0) return false;

                // Update handle position
                lastTouchX = ev.getX();
                touchY = ev.getY();

                if (isDragging) {
                    updateDragOffset();
                    updateScrollPosition(true);

                    int index = sectionAt(ev.getY());
                    // selectedIndex is -1 after endDrag, so the first move of every drag counts as
                    // a change.
                    if (selectedIndex != index) {
                        selectedIndex = index;
                        setSelectedSection(sections.get(index));

                        // The first change ticks at once; later changes made while a tick is
                        // pending only mark it PAUSED so that the pending task ticks again.
                        if (scrollState == SCROLL_IDLE) {
                            scrollState = SCROLL_TICKING;
                            scrollTick();
                        } else if (scrollState == SCROLL_TICKING) {
                            scrollState = SCROLL_PAUSED;
                        }
                    }

                    updateHandleX();
                    return true;
                } else {
                    updateHandleX();
                }

                break;
        }

        return false;
    }

    /**
     * The cast requires the RecyclerView to use a LinearLayoutManager. The section's item is
     * placed scrollOffset pixels from the top.
     */
    public void scrollToSection(SectionedItemList.SectionPosition position) {
		((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(position.getIndex(), scrollOffset);
	}

	public void scrollToPosition(int position) {
		((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(position, scrollOffset);
	}

	public void stopScroll() {
        recyclerView.stopScroll();
	}

    /**
     * Safe to call when not dragging, because it then does nothing.
     */
    public void endDrag(boolean animate) {
        if (isDragging) {
            scrollState = SCROLL_IDLE;

			// The animated path reverses the press animation, and its update listener moves the
			// track back. The immediate path resets the offsets and the track at once.
			if (animate) {
                pressAnimator.reverse();
            } else {
                clampedDragOffset = 0;
                fadeFactor = 0;
                // Position the track immediately
                handleTop = targetHandleTop;

                updateSectionLayout(true);
            }

            // Reset selection state
            selectedIndex = -1;
            setSelectedSection(null);

            isDragging = false;
            updateExpandState();

            // Deferred to the next message loop pass; skipped if a new drag has started by then
            new Handler().post(() -> {
                if (!isDragging) {
                    dragController.setInputLocked(true);
                    callback.refreshVisibility(this, false, selectedIndex);
                }
            });
        }
	}

    /**
     * The width feeds the drag offset, the edge tests, and the track's horizontal position.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		updateLayout();
    }

	public boolean isNearStartEdge(float x) {
		return x <= edgeMargin;
	}

    public void setHandlePosition(int x, int y) {
		handle.setHandleColor(x, y);
	}

	@Override
	public void onLayoutChanged(FavoritesLayoutMetrics metrics) {
		// The cell-area padding becomes the offset used when scrolling a section's item into
		// place.
		scrollOffset = metrics.getCellAreaPadding();
		updateLayout();
	}
}
