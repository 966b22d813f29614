/*
 * Adapts the AppCompat search view by removing its inner left margin and padding, giving each of
 * its five icons a mutable drawable, and letting callers tint the icons and text together. Once a
 * query listener is set, every keyboard editor action in the text field submits the current query
 * to that listener, and expanding or collapsing the view switches its width between filling its
 * parent and wrapping its content.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import dralalio.launcher.R;

/** A customizable {@link SearchView}.
 * Adds the {@link #setTintColors(int, int)} method and makes the icons mutable.
 */
public class CustomSearchView extends SearchView implements
        TextView.OnEditorActionListener{

    private final SearchView.SearchAutoComplete searchAutoComplete;
    private final ImageView searchButton;
    private final ImageView goButton;
    private final ImageView closeButton;
    private final ImageView voiceButton;
    private final ImageView magIcon;
    private SearchView.OnQueryTextListener queryListener;

    public CustomSearchView(Context context){
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs){
        this(context, attrs, R.attr.searchViewStyle);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        // Remove the left margin of its inner frame
        View searchFrame = findViewById(R.id.search_edit_frame);
        // The frame's existing params object is edited in place, so its next layout uses the zero
        // left margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchFrame.getLayoutParams();
        params.leftMargin = 0;

        searchAutoComplete = findViewById(R.id.search_src_text);
        // Only the left padding is cleared; the top, right and bottom padding keep their values.
        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), searchAutoComplete.getPaddingRight(), searchAutoComplete.getPaddingBottom());
        searchButton = findViewById(R.id.search_button);
        goButton = findViewById(R.id.search_go_btn);
        closeButton = findViewById(R.id.search_close_btn);
        voiceButton = findViewById(R.id.search_voice_btn);
        magIcon = findViewById(R.id.search_mag_icon);
        // The icons are made mutable before any tint is applied, so that tinting changes only this
        // view's copies of the drawables.
        makeIconMutable(searchButton);
        makeIconMutable(goButton);
        makeIconMutable(closeButton);
        makeIconMutable(voiceButton);
        makeIconMutable(magIcon);
        
    }

    /**
     * Wraps the drawable for compat tinting and mutates it, so it no longer shares state with
     * other users of the same resource.
     */
    public static void makeIconMutable(ImageView imageView){
        Drawable iconDrawable = imageView.getDrawable();
        imageView.setImageDrawable(
                DrawableCompat.wrap(iconDrawable).mutate()
        );
    }

    /**
     * The icon color goes to all five icons and to the typed text; the hint color goes only to the
     * hint text.
     */
    public void setTintColors(int hint, int icon) {
        applyIconTint(searchButton, icon);
        applyIconTint(goButton, icon);
        applyIconTint(closeButton, icon);
        applyIconTint(voiceButton, icon);
        applyIconTint(magIcon, icon);

        searchAutoComplete.setTextColor(icon);
        searchAutoComplete.setHintTextColor(hint);
    }

    public void applyIconTint(ImageView imageView, int color){
        DrawableCompat.setTint(imageView.getDrawable(), color);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        CharSequence query = getQuery();
        if (query != null && queryListener != null) {
            queryListener.onQueryTextSubmit(query.toString());
        }
        return true;
    }

    @Override
    public void setIconified(boolean iconify) {
        super.setIconified(iconify);
        getLayoutParams().width = iconify ?
            ViewGroup.LayoutParams.WRAP_CONTENT
        :
            ViewGroup.LayoutParams.MATCH_PARENT
        ;
    }

    @Override
    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        queryListener = listener;
        // Keeps the listener so that editor actions can reach it through onEditorAction.
        searchAutoComplete.setOnEditorActionListener(this);
    }

}
