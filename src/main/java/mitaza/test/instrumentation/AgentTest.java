/*
 * Rewrites test classes directly with Transform and loads each result in a class loader of its
 * own. Agent.appender is pointed at a LogReceiverFixture, so the events of the rewritten methods
 * travel through the log receiver. The test then checks the graph elements that the receiver
 * built. Agent.appender is static, so tearDown clears it after each test.
 */
package mitaza.test.instrumentation;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import mitaza.agent.Agent;
import mitaza.graph.GraphElement;
import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;
import mitaza.instrumentation.impl.DirectoryFileClassDefinition;
import mitaza.instrumentation.impl.MethodDefinitionImpl;
import mitaza.instrumentation.impl.transform.Transform;
import mitaza.test.loghandler.LogReceiverFixture;

/**
 * Tests that methods rewritten by <tt>Transform</tt> send their BEGIN and END events through the agent's appender
 * to the log receiver, which makes them elements of the model.
 */
public class AgentTest extends TestCase {

    /**
     * Without this, instrumented calls in later tests would still send to this test's receiver.
     */
    protected void tearDown() throws Exception {
        Agent.appender = null;
        super.tearDown();
    }

    /**
     * Each call of an instrumented method, also one that ends by throwing, becomes one element.
     */
    public void testInstrumentedCallsArriveAsElements() throws Exception {
        LogReceiverFixture receiver = new LogReceiverFixture();
        // This must happen before any rewritten method runs, because Agent.log drops messages
        // while the appender is null.
        Agent.appender = receiver.connectAppender();

        // method1 is static and is invoked with a null target, while method2 needs an instance.
        Class<?> inspected = loadTransformed("mitaza.test.instrumentation.ClassToInspect", "method1", "method2");
        inspected.getMethod("method1", String.class).invoke(null, "first call");
        inspected.getMethod("method2", int.class).invoke(inspected.newInstance(), 2);
        // "<init>" is the bytecode name of constructors, so every constructor of the class logs
        // BEGIN and END.
        Class<?> comparator = loadTransformed("mitaza.test.instrumentation.FileToBytesComparator", "<init>");
        try {
            // The constructor throws on the missing file, and reflection wraps that exception; the
            // handler that Transform adds still logs END before rethrowing.
            comparator.getConstructor(String.class).newInstance(JarFileClassDefinitionTest.FAKEFILE);
            fail("FileToBytesComparator read a missing file");
        } catch (InvocationTargetException e) {
            assertTrue("Wrong exception", e.getCause() instanceof IllegalStateException);
        }

        // Waits for the constructor's element, the last of the three calls; the count expects one
        // element per call.
        List<GraphElement> elements = receiver.waitForElement(
                "mitaza.test.instrumentation.FileToBytesComparator.<init>");
        assertEquals("Wrong number of elements", 3, elements.size());
        Set<String> descriptions = new HashSet<String>();
        for (GraphElement element : elements) {
            descriptions.add(element.getDescription());
            // Agent.log names Agent as the logging class, so log4j's location info points at the
            // instrumented caller: the trace starts with that method's full name and "(".
            assertTrue("Stack trace incorrect: " + element.getStackTrace(),
                    element.getStackTrace().startsWith(element.getMessage() + "("));
        }
        // A description is the BEGIN text without its prefix, and the parameter list comes from
        // argument types: String gives "(java.lang.String)" and int gives "(int)".
        assertTrue("method1 is missing", descriptions.contains(
                "mitaza.test.instrumentation.ClassToInspect.method1(java.lang.String)"));
        assertTrue("method2 is missing", descriptions.contains(
                "mitaza.test.instrumentation.ClassToInspect.method2(int)"));
    }

    /**
     * An exception that leaves an instrumented method without a throw of its own also ends the method's element.
     */
    public void testExceptionPassingThroughEndsElement() throws Exception {
        LogReceiverFixture receiver = new LogReceiverFixture();
        Agent.appender = receiver.connectAppender();

        Class<?> comparator = loadTransformed("mitaza.test.instrumentation.FileToBytesComparator",
                "compareToArray");
        Object bytes = comparator.getConstructor(String.class).newInstance(
                DirectoryFileClassDefinitionTest.INSPECTEDCLASS);
        try {
            // A null array makes the method fail inside its own code; only the catch-all handler
            // around the whole method logs END.
            comparator.getMethod("compareToArray", byte[].class).invoke(bytes, (Object) null);
            fail("FileToBytesComparator compared to no array");
        } catch (InvocationTargetException e) {
            assertTrue("Wrong exception", e.getCause() instanceof NullPointerException);
        }

        List<GraphElement> elements = receiver.waitForElement(
                "mitaza.test.instrumentation.FileToBytesComparator.compareToArray");
        // Only compareToArray is instrumented here, so the constructor call adds no element.
        assertEquals("Wrong number of elements", 1, elements.size());
    }

    /**
     * Transforms the given methods of a class of the test classes and loads the result in a class loader of its own
     */
    private Class<?> loadTransformed(final String className, String... methodNames) {
        ClassDefinition definition = null;
        for (ClassDefinition candidate : DirectoryFileClassDefinition.analyzeDirectory(
                DirectoryFileClassDefinitionTest.DIRECTORY)) {
            if (candidate.getFullName().equals(className)) {
                definition = candidate;
            }
        }
        Set<MethodDefinition> methods = new HashSet<MethodDefinition>();
        for (String methodName : methodNames) {
            methods.add(new MethodDefinitionImpl(methodName, definition));
        }
        final byte[] bytes = Transform.transformMethods(methods);
        // Defining the bytes directly skips parent delegation for this class. Agent still resolves
        // through the parent loader, so the rewritten code sees the appender that the test set.
        return new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(className, bytes, 0, bytes.length);
            }
        }.define();
    }
}
