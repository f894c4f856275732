package mitaza.instrumentation;

import java.util.Set;

import mitaza.instrumentation.settings.Setting;

/**
 * An instrumentation listener lets the implementor keep track of updates to the
 * current instrumentation.
 * 
 * 
 */
public interface InstrumentationListener {

	/**
	 * Called after {@link Setting}s are added, meaning that these
	 * {@link Setting}s will be in effect and will be respected when
	 * instrumenting the bytecode of the VM.
	 * <p>
	 * Notifications are fired only when at least one setting is added to this
	 * facade presumably causing changes in the current set of instrumented
	 * methods and/or classes.
	 * 
	 * @param settings
	 *            that have been added to this facade
	 */
	public void settingsAdded(Set<Setting> settings);

	/**
	 * Called after {@link Setting}s have been removed. This means that these
	 * {@link Setting}s will no longer be in effect for future changes in the
	 * bytecode of the VM.
	 * <p>
	 * Notifications are fired only when at least one setting is removed from
	 * this facade presumably causing changes in the current set of instrumented
	 * methods and/or classes.
	 * 
	 * @param settings
	 *            that have been removed from this facade
	 */
	public void settingsRemoved(Set<Setting> settings);

}
