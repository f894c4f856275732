package mitaza.instrumentation.settings;

import mitaza.instrumentation.ClassDefinition;

/**
 * The setting of a package, which covers the classes of the package and of
 * its sub-packages that have no setting of their own.
 */
public class PackageSetting extends Setting {

	private final String packageName;

	private final String className;

	public PackageSetting(String packageName, Instrumentation instrumentation, String className, String methodName) {
		super(instrumentation, methodName);
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * Creates the setting that a package has when none has been given to it.
	 */
	public static PackageSetting createDefaultPackageSetting(String packageName) {
		// inherit, with empty class and method patterns, which would match every class and method.
		return new PackageSetting(packageName, Instrumentation.inherit, "", "");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	@Override
	protected boolean isClassIncluded(ClassDefinition classDefinition) {
		// A substring of the short name: "ToInspect" matches ClassToInspect, and an empty pattern
		// matches every class.
		return classDefinition.getShortName().contains(className);
	}

	@Override
	protected String getName() {
		return packageName;
	}

}
