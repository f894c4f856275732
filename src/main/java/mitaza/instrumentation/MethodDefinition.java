package mitaza.instrumentation;

/**
 * A definition of a method, as it is being used in the JVM's class repository.
 * A method definition must be uniquely identifiable using the method, and the
 * {@link #getClassDefinition()}.
 * 
 * 
 */
public interface MethodDefinition {

	/**
	 * Returns the name of this method. The name suffices as a method
	 * identification if used with the {@link #getClassDefinition()} method as
	 * well.
	 * 
	 * @return non null method name.
	 */
	public String getName();

	/**
	 * Referenced {@link ClassDefinition} by this {@link MethodDefinition}. A
	 * method is always assigned to a legal class, so this must not be null.
	 * 
	 * @return a reference to the {@link ClassDefinition}
	 */
	public ClassDefinition getClassDefinition();

}
