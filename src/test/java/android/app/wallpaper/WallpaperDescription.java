package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's wallpaper shadow holds fields of this SDK 36 type,
 * which the SDK 35 android-all jar lacks; without it WallpaperManager cannot load under Robolectric.
 */
public final class WallpaperDescription {
}
