package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kiosk screen that shows what its caller handed it: a title, a text, and buttons that each
 * open an action url of the kiosk.
 */
public abstract class KioskInfoScreen extends Fragment {

    protected abstract CharSequence getTitle();

    @Nullable
    protected abstract CharSequence getText();

    /**
     * @return The buttons: the text of each, and the action url it opens.
     */
    protected Map<Integer, String> getActions() {
        return new LinkedHashMap<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.screen_kiosk_info, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(getTitle());
        ((TextView) view.findViewById(R.id.screen_text)).setText(getText());
        final LinearLayout actions = view.findViewById(R.id.screen_actions);
        for (final Map.Entry<Integer, String> action : getActions().entrySet()) {
            final Button button = (Button) inflater.inflate(R.layout.item_kiosk_action, actions, false);
            button.setText(action.getKey());
            button.setOnClickListener(v -> KioskContext.of(v.getContext()).getActionUrlManager().handleActionUrl(action.getValue()));
            actions.addView(button);
        }
        return view;
    }
}
