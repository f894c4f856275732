/*
 * A list model that shows the classes the instrumentation facade finds for a name pattern.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.List;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationFacade;
import mitaza.presentation.helpers.MyListModel;

public class MatchingClassesListModel extends MyListModel<ClassDefinition> {

    private final InstrumentationFacade instrumentation;

    public MatchingClassesListModel(InstrumentationFacade instrumentation) {
        this.instrumentation = instrumentation;
    }

    public void doSearch(String namePattern) {
        // The result of findClasses is copied into a new ArrayList so the model receives a List of
        // its own, and each search replaces the whole contents.
        List<ClassDefinition> foundClasses = new ArrayList<ClassDefinition>(instrumentation.findClasses(namePattern));
        substituteList(foundClasses);
    }
}
