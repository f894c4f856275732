package mitaza.instrumentation;

/**
 * A class definition holds information about a class, such as complete and
 * short class name, package name etc..
 * 
 * 
 */
public interface ClassDefinition {

	/**
	 * Returns the short name of this class, or the name with no package name
	 * attached.
	 * 
	 * @return a short name
	 */
	public String getShortName();

	/**
	 * Returns the full class name of this class, or the name with the package
	 * name attached.
	 * 
	 * @return canonical name.
	 */
	public String getFullName();

	/**
	 * Returns the package name for this class. This value will never be null.
	 * The returned value must match up with partial strings of the value
	 * returned by {@link #getFullName()}.
	 * 
	 * @return a package definition.
	 */
	public String getPackageName();

	/**
	 * Fetch the bytes for this class, as they currently exist in the bytecode.
	 * 
	 * @return the byte representation of the class as they are in the memory.
	 */
	public byte[] getBytes();

}
