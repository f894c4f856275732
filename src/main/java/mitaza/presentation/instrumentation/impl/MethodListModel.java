/*
 * A list model that shows the methods the instrumentation facade reports for one chosen class.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.MethodDefinition;
import mitaza.presentation.helpers.MyListModel;

public class MethodListModel extends MyListModel<MethodDefinition> {

    InstrumentationFacade instrumentation;

    public MethodListModel(InstrumentationFacade instrumentation) {
        this.instrumentation = instrumentation;
    }

    public void setClass(ClassDefinition classDefinition) {
        // Each call replaces the whole list with a new ArrayList built from the facade's result
        // for the given class, so the methods of the earlier class are dropped.
        substituteList(
                new ArrayList<MethodDefinition>(
                        instrumentation.findMethods(classDefinition)));
    }
}
