/*
 * Collects replacement bytecode for classes on the sending side and, once serialized to the agent,
 * redefines those classes in the running JVM. addInstrumentation records each class by its full
 * name with its new bytes. execute then resolves each name through this command's own class loader
 * and passes all the definitions to Instrumentation in a single redefineClasses call.
 */
package mitaza.instrumentation.impl;

import java.io.Serializable;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import mitaza.agent.AgentCommand;
import mitaza.instrumentation.ClassDefinition;

public class TransformCommand implements AgentCommand, Serializable {

    private static final Logger logger = Logger.getLogger(TransformCommand.class);

    /**
     * Class name and new bytecode of a class to redefine; serialized along with the command.
     */
    private static class InstrumentedClass implements Serializable {

        private final String className;
        private final byte[] bytecode;

        public InstrumentedClass(String className, byte[] bytecode) {
            this.className = className;
            this.bytecode = bytecode;
        }

        public String getClassName() {
            return className;
        }

        public byte[] getBytecode() {
            return bytecode;
        }
    }

    /**
     * InstrumentedClass does not override equals or hashCode, so the set compares by identity and
     * adding the same class twice keeps two entries.
     */
    private final Set<InstrumentedClass> instrumentedClasses = new HashSet<InstrumentedClass>();

    public void addInstrumentation(ClassDefinition classDefinition, byte[] bytecode) {
        InstrumentedClass instrumentedClass = new InstrumentedClass(classDefinition.getFullName(), bytecode);

        instrumentedClasses.add(instrumentedClass);
    }

    public void execute(Instrumentation inst) {
        logger.debug("TransformCommand.execute");

        ClassLoader classLoader = this.getClass().getClassLoader();

        try {
            // Written out in full because the imported ClassDefinition is this project's own type
            // with the same simple name.
            java.lang.instrument.ClassDefinition[] classDefinitions = 
                    new java.lang.instrument.ClassDefinition[instrumentedClasses.size()];

            int index = 0;

            for (InstrumentedClass instrumentedClass : instrumentedClasses) {
                classDefinitions[index++] = new java.lang.instrument.ClassDefinition(
                        classLoader.loadClass(instrumentedClass.getClassName()), instrumentedClass.getBytecode());
            }

            inst.redefineClasses(classDefinitions);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (UnmodifiableClassException e) {
            e.printStackTrace();
        }

        logger.debug("TransformCommand.execute done");
    }

    @Override
    public String toString() {
        return "TransformCommand[" + instrumentedClasses + "]";
    }
}
