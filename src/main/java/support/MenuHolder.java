package support;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.sydalio.android.Sydalio;

/**
 * A MenuInflater that translates every menu it inflates; it inflates through the wrapped inflater
 * when one is given.
 */
public class MenuHolder extends MenuInflater {
    private final MenuInflater wrapped;

    public MenuHolder(Context context) {
        this(context, null);
    }

    public MenuHolder(Context context, MenuInflater wrapped) {
        super(context);
        this.wrapped = wrapped;
    }

    @Override
    public void inflate(int menuRes, Menu menu) {
        if (wrapped != null) {
            wrapped.inflate(menuRes, menu);
        } else {
            super.inflate(menuRes, menu);
        }
        if (Sydalio.isInitialized() && Sydalio.isConfigured()) {
            Sydalio.translateMenu(menuRes, menu);
        }
    }
}
