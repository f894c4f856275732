package mitaza.instrumentation.settings;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.MethodDefinition;

/**
 * An instrumentation setting of a package or a class: it tells which of the
 * methods that it covers are instrumented.
 */
public abstract class Setting {

	/**
	 * How a setting instruments its methods: <code>inherit</code> leaves them
	 * to the setting of the enclosing package, <code>exclude</code>
	 * instruments none and <code>specify</code> those whose names contain the
	 * setting's patterns.
	 */
	public enum Instrumentation {
		/**
		 * The names are lower case and appear so in toString.
		 */
		inherit, exclude, specify
	}

	private final Instrumentation instrumentation;

	private final String methodName;

	protected Setting(Instrumentation instrumentation, String methodName) {
		this.instrumentation = instrumentation;
		this.methodName = methodName;
	}

	public Instrumentation getInstrumentation() {
		return instrumentation;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * Returns whether a method covered by this setting is instrumented: only
	 * when the setting specifies it, its name contains the method pattern and
	 * its class matches the setting.
	 * 
	 * @param method
	 *            a method of a class covered by this setting
	 * @return <code>true</code> if the method is instrumented
	 */
	public boolean isInstrumentationEnabled(MethodDefinition method) {
		// An empty method pattern matches every method, since every string contains the empty
		// string.
		return instrumentation == Instrumentation.specify && method.getName().contains(methodName)
				&& isClassIncluded(method.getClassDefinition());
	}

	/**
	 * Returns whether the methods of a class covered by this setting may be
	 * instrumented.
	 */
	protected abstract boolean isClassIncluded(ClassDefinition classDefinition);

	/**
	 * Returns the name of the package or the class of this setting.
	 */
	protected abstract String getName();

	@Override
	public String toString() {
		// Example: an excluding setting of mitaza.test shows as "mitaza.test (exclude)".
		return getName() + " (" + instrumentation + ")";
	}

}
