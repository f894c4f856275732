/*
 * Pairs a method name with the class definition it belongs to, as built by the method finder for
 * each method it visits, and gives the pair value equality.
 */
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

    @Override
    public int hashCode() {
        return name.hashCode() ^ classDefinition.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also makes null return false; equality uses only name and class, so overloads
        // of one name in the same class compare equal, and hashCode combines the same two fields.
        if (!(obj instanceof MethodDefinitionImpl)) {
            return false;
        }

        MethodDefinitionImpl that = (MethodDefinitionImpl) obj;

        return that.name.equals(this.name) && that.classDefinition.equals(this.classDefinition);
    }
}
