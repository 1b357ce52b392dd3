package com.raltalor.purple.android.app.purple.menu;

import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.commons.bundle.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app menu out of its document.
 */
public final class AppMenuDtoMapper {

    static final String APP_MENU_NAVIGATION = "appmenu";

    private AppMenuDtoMapper() {
    }

    /**
     * @return The navigation of the app menu: the one of id "appmenu", else the first; null if the
     * document has none.
     */
    public static Navigation findNavigation(final AppMenuDto dto) {
        final List<Navigation> navigations = dto.getNavigations();
        for (final Navigation navigation : navigations) {
            if (APP_MENU_NAVIGATION.equals(navigation.getId())) {
                return navigation;
            }
        }
        return navigations.isEmpty() ? null : navigations.get(0);
    }

    public static List<AppMenuEntry> toAppMenuEntries(final Navigation navigation) {
        final List<AppMenuEntry> entries = new ArrayList<>();
        for (final Navigation.Item item : navigation.getItems()) {
            entries.add(new AppMenuEntry(item.getTitle(), item.getUrl(), item.getIcon(), item.getIconSelected()));
        }
        return entries;
    }
}
