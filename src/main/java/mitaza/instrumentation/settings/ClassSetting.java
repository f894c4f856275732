package mitaza.instrumentation.settings;

import mitaza.instrumentation.ClassDefinition;

/**
 * The setting of a single class, which goes before the setting of its
 * package.
 */
public class ClassSetting extends Setting {

	private final ClassDefinition classDefinition;

	public ClassSetting(ClassDefinition classDefinition, Instrumentation instrumentation, String methodName) {
		super(instrumentation, methodName);
		this.classDefinition = classDefinition;
	}

	/**
	 * Creates the setting that a class has when none has been given to it.
	 */
	public static ClassSetting createDefaultClassSetting(ClassDefinition classDefinition) {
		// inherit with an empty method pattern; isInstrumentationEnabled is always false for it.
		return new ClassSetting(classDefinition, Instrumentation.inherit, "");
	}

	public ClassDefinition getClassDefinition() {
		return classDefinition;
	}

	@Override
	protected boolean isClassIncluded(ClassDefinition definition) {
		// A class setting covers only its own class, so any class given to it matches.
		return true;
	}

	@Override
	protected String getName() {
		return classDefinition.getFullName();
	}

}
