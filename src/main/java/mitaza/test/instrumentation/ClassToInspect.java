package mitaza.test.instrumentation;

/**
 * Test class with known test data as implemented below. The real users are <tt>JarFileClassDefinitionTest</tt> and 
 * <tt>DirectoryFileClassDefinitionTest</tt>.
 */
public class ClassToInspect {
    /**
     * Test method
     */
    public static void method1(String message) {
        // The instrumentation tests find this class by its full name and compare its bytes to a
        // stored class file, so renaming or moving it breaks them.
        System.out.println("This is method 1: " + message);
    }
    
    /**
     * Test method
     */
    public void method2(int value) {
        System.out.println("This is method 2: " + value);
    }

}
