package mitaza.test.instrumentation;

import java.io.IOException;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import mitaza.agent.Agent;
import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.instrumentation.settings.Setting;
import mitaza.test.loghandler.LogReceiverFixture;

/**
 * Tests which methods <tt>InstrumentationFacade.updateInstrumentation</tt> instruments under which settings, as seen
 * in the classes that the agent is sent to redefine.
 */
public class SettingsTest extends TestCase {
    /** The class whose instrumentation is tested */
    private static final String INSPECTED = "mitaza.test.instrumentation.ClassToInspect";
    /** The classes that the agent was asked to redefine, one array an update */
    private static final BlockingQueue<ClassDefinition[]> redefinitions = new LinkedBlockingQueue<ClassDefinition[]>();
    /** The port of the agent, once started */
    private static int agentPort;

    /** The facade under test */
    private InstrumentationFacade facade;

    /**
     * Starts the agent once, with an instrumentation that records the redefinitions, and a log receiver for it
     */
    protected void setUp() throws Exception {
        SystemProperties.getInstance().setInstrumentPath(DirectoryFileClassDefinitionTest.DIRECTORY);
        // The agent's port is never closed, so the agent starts once per VM and its port is kept
        // in a static field across tests.
        if (agentPort == 0) {
            new LogReceiverFixture();
            agentPort = LogReceiverFixture.freePort();
            // The proxy records each redefineClasses call and returns null for every other call,
            // so no method with a primitive result may be called on it.
            Agent.premain(String.valueOf(agentPort), (Instrumentation) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class[] { Instrumentation.class }, new InvocationHandler() {
                        public Object invoke(Object proxy, Method called, Object[] args) {
                            if (called.getName().equals("redefineClasses")) {
                                redefinitions.add((ClassDefinition[]) args[0]);
                            }
                            return null;
                        }
                    }));
        }
        facade = new InstrumentationFacade();
        // A new facade for each test, so settings do not carry over; the agent stays the same.
        facade.setPort(agentPort);
    }

    /**
     * The agent takes commands from this machine only: its port is closed on the machine's other addresses.
     */
    public void testAgentListensOnLocalhostOnly() throws Exception {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                // Only the machine's other addresses are tried; on each, connecting must fail
                // within one second.
                if (!address.isLoopbackAddress()) {
                    try {
                        new Socket().connect(new InetSocketAddress(address, agentPort), 1000);
                        fail("The agent listens on " + address);
                    } catch (IOException e) {
                        // the port is closed there
                    }
                }
            }
        }
    }

    /**
     * A package setting that specifies instruments the methods whose names contain its method pattern, in the
     * classes whose short names contain its class pattern.
     */
    public void testSpecifyWithClassAndMethodPatterns() throws Exception {
        facade.putPackageSetting(new PackageSetting("mitaza.test.instrumentation", Setting.Instrumentation.specify,
                "ToInspect", "method1"));
        // The class pattern "ToInspect" picks ClassToInspect, and "method1" only its method1.
        assertInstrumented(update(), true, false);

        // An empty method pattern matches every method, and only the matching class is redefined.
        facade.putPackageSetting(new PackageSetting("mitaza.test.instrumentation", Setting.Instrumentation.specify,
                "ToInspect", ""));
        Map<String, String> redefined = update();
        assertEquals("Wrong classes redefined: " + redefined.keySet(), Collections.singleton(INSPECTED),
                redefined.keySet());
        assertInstrumented(redefined, true, true);
    }

    /**
     * The setting of a class goes before the one of its package, whether it specifies or excludes.
     */
    public void testClassSettingBeforePackageSetting() throws Exception {
        // This package setting alone would instrument both methods; the class setting narrows the
        // class to method2.
        facade.putPackageSetting(new PackageSetting("mitaza.test.instrumentation", Setting.Instrumentation.specify,
                "", "method"));
        ClassSetting classSetting = new ClassSetting(findInspectedClass(), Setting.Instrumentation.specify,
                "method2");
        facade.putClassSetting(classSetting);
        assertInstrumented(update(), false, true);

        // A new setting for the same class that excludes: the package's setting no longer applies
        // to it.
        facade.putClassSetting(new ClassSetting(classSetting.getClassDefinition(), Setting.Instrumentation.exclude,
                ""));
        assertInstrumented(update(), false, false);
    }

    /**
     * A class in a sub-package follows the setting of the nearest enclosing package that has one.
     */
    public void testSubPackageUnderNearestPackageSetting() throws Exception {
        // The setting is on mitaza.test, the parent of the class's package.
        facade.putPackageSetting(new PackageSetting("mitaza.test", Setting.Instrumentation.specify,
                "ClassToInspect", "method1"));
        assertInstrumented(update(), true, false);

        // The nearer package now excludes, so the parent's setting no longer reaches the class.
        facade.putPackageSetting(new PackageSetting("mitaza.test.instrumentation", Setting.Instrumentation.exclude,
                "", ""));
        assertInstrumented(update(), false, false);
    }

    /**
     * A removed setting no longer applies: the next update takes its instrumentation away.
     */
    public void testRemovedSettingNoLongerApplies() throws Exception {
        ClassSetting setting = new ClassSetting(findInspectedClass(), Setting.Instrumentation.specify, "method");
        facade.putClassSetting(setting);
        assertInstrumented(update(), true, true);

        // With the class setting removed, the class is still redefined, now without
        // instrumentation.
        facade.removeSettings(Collections.<Setting> singleton(setting));
        assertInstrumented(update(), false, false);
    }

    /**
     * Updates the instrumentation and returns the classes that the agent redefined, with their new bytecode
     */
    private Map<String, String> update() throws Exception {
        facade.updateInstrumentation();
        // Waits up to ten seconds, since the agent executes commands on its own thread.
        ClassDefinition[] definitions = redefinitions.poll(10, TimeUnit.SECONDS);
        assertNotNull("The agent redefined no classes", definitions);
        Map<String, String> redefined = new HashMap<String, String>();
        for (ClassDefinition definition : definitions) {
            // ISO-8859-1 maps every byte to one char, so the class file's string constants can be
            // searched with contains.
            redefined.put(definition.getDefinitionClass().getName(),
                    new String(definition.getDefinitionClassFile(), "ISO-8859-1"));
        }
        return redefined;
    }

    /**
     * Asserts that <tt>ClassToInspect</tt> was redefined with the given methods instrumented
     */
    private void assertInstrumented(Map<String, String> redefined, boolean method1, boolean method2) {
        String bytecode = redefined.get(INSPECTED);
        assertNotNull("ClassToInspect was not redefined", bytecode);
        // The BEGIN text is a constant of the class file only when the method is instrumented.
        assertEquals("method1 instrumented", method1, bytecode.contains("BEGIN " + INSPECTED + ".method1("));
        assertEquals("method2 instrumented", method2, bytecode.contains("BEGIN " + INSPECTED + ".method2("));
    }

    /**
     * Finds the definition of <tt>ClassToInspect</tt> through the facade
     */
    private mitaza.instrumentation.ClassDefinition findInspectedClass() {
        return facade.findClasses(INSPECTED).iterator().next();
    }
}
