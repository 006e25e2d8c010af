/*
 * Wraps a context in a theme overlay read from a view's attributes, so a widget can be restyled
 * without changing the caller's theme. createOverlayContext reads the overlay id first. It wraps
 * only when that id is nonzero and is not already the wrapper's own theme. It then reapplies any
 * theme set on the view itself on top of the overlay, so the view's theme wins. Each private
 * reader obtains its own TypedArray and recycles it before returning.
 */
package app.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {

    /**
     * resolveThemeAttr reads this order by index: 0 is the platform theme attribute and 1 is the
     * library one.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    private static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    private ThemeOverlayUtils() {
    }

    @StyleRes
    private static int resolveThemeAttr(@NonNull Context context, AttributeSet attrs) {
        TypedArray themeArr = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeId = themeArr.getResourceId(0, 0);
        int appCompatThemeId = themeArr.getResourceId(1, 0);
        themeArr.recycle();
        // The platform theme id takes precedence. The library id is used only when the platform id
        // is 0; for example, 0 and 5 give 5, while 3 and 5 give 3.
        return androidThemeId == 0 ? appCompatThemeId : androidThemeId;
    }

    @StyleRes
    private static int resolveOverlayAttr(
            @NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // The defaults from defStyleAttr and defStyleRes apply here, so an overlay can come from a
        // style even when attrs is null. A result of 0 means that no overlay was set anywhere.
        TypedArray overlayArr =
                context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayThemeId = overlayArr.getResourceId(0, 0);
        overlayArr.recycle();
        return overlayThemeId;
    }

    @NonNull
    public static Context createOverlayContext(
            @NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int overlayThemeId = resolveOverlayAttr(context, attrs, defStyleAttr, defStyleRes);
        boolean isContextThemeWrapper =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeId;
        // Apply overlay only if the context is not already a matching ContextThemeWrapper.
        if (overlayThemeId != 0 && !isContextThemeWrapper) {
            Context overlayContext = new ContextThemeWrapper(context, overlayThemeId);
            // The theme attributes are read with the original context.
            int androidThemeId = resolveThemeAttr(context, attrs);
            if (androidThemeId != 0) {
                // With force set to true, the view's theme overrides values the overlay already
                // set, because it is applied after the overlay.
                overlayContext.getTheme().applyStyle(androidThemeId, true);
            }
            return overlayContext;
        }
        return context;
    }
}
