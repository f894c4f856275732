package mitaza.instrumentation.impl;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

public class MethodDefinitionImpl implements MethodDefinition {

    // members ===================================================================================================

    private final String name;
    private final ClassDefinition classDefinition;

    // constructors ===============================================================================================

    public MethodDefinitionImpl(String name, ClassDefinition classDefinition) {
        this.name = name;
        this.classDefinition = classDefinition;
    }

    // methods ====================================================================================================

    public String getName() {
        return name;
    }

    public ClassDefinition getClassDefinition() {
        return classDefinition;
    }
    
    @Override
    public String toString() {
        return getName();
    }
}
