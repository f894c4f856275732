/*
 * A list model of instrumentation settings with no duplicates, kept in order of each setting's
 * toString text. Every add or remove re-sorts the backing list and hands it to substituteList from
 * MyListModel.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.helpers.MyListModel;

public class InstrumentedListModel extends MyListModel<Setting> {

    /**
     * The backing list, held in sorted order. The contains check in addSettings uses
     * Setting.equals to keep duplicates out.
     */
    private final List<Setting> instrumentationSettings = new ArrayList<Setting>();

    public boolean contains(Setting setting) {
        return instrumentationSettings.contains(setting);
    }

    public void addSettings(Set<Setting> settings) {
        for (Setting setting : settings) {
            if (!instrumentationSettings.contains(setting)) {
                instrumentationSettings.add(setting);
            }
        }
        // Sorting before substituteList keeps the passed order alphabetical. For example, settings
        // printing as "b" and "a" are handed on as "a", "b". Removal re-sorts the same way.
        sortList();
        substituteList(instrumentationSettings);
    }

    public void removeSettings(Set<Setting> settings) {
        instrumentationSettings.removeAll(settings);
        sortList();
        substituteList(instrumentationSettings);
    }

    private void sortList() {
        Collections.sort(instrumentationSettings, new Comparator<Setting>() {
            public int compare(Setting o1, Setting o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
    }

}
