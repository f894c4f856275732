package mitaza.instrumentation;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import mitaza.agent.AgentCommand;
import mitaza.helpers.SetMap;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.instrumentation.impl.InitializeCommand;
import mitaza.instrumentation.impl.MethodFinder;
import mitaza.instrumentation.impl.TransformCommand;
import mitaza.instrumentation.impl.transform.Transform;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.instrumentation.settings.Setting;

/**
 * The external facade to all relevant instrumentation, querying and management.
 * The {@link InstrumentationFacade} saves any settings internally and has a
 * range of search and list methods. The facade does not persist the settings in
 * any way.
 * 
 * 
 */
public class InstrumentationFacade {

	private static final Logger logger = Logger.getLogger(InstrumentationFacade.class);

	private String hostName;

	private int port;

	/**
	 * Classes whose set of instrumented methods has changed since the last completed
	 * updateInstrumentation. Only these classes are sent to the agent.
	 */
	private Set<ClassDefinition> unsynchronizedClasses;

	/**
	 * Tracks, per class, the methods currently meant to be instrumented. It relies on equals and
	 * hashCode of the definitions.
	 */
	private SetMap<ClassDefinition, MethodDefinition> instrumentedMethods;

	/**
	 * Holds one setting per package name and one per full class name; putting a second setting
	 * replaces the first.
	 */
	private final Map<String, PackageSetting> packageSettings;
	private final Map<String, ClassSetting> classSettings;

	private final Set<InstrumentationListener> listeners;

	public InstrumentationFacade() {
		logger.debug("constructor()");

		this.hostName = "localhost";
		// This matches the SystemProperties default but is set separately.
		this.port = 4000;

		this.unsynchronizedClasses = new HashSet<ClassDefinition>();
		this.instrumentedMethods = new SetMap<ClassDefinition, MethodDefinition>();

		this.packageSettings = new HashMap<String, PackageSetting>();
		this.classSettings = new HashMap<String, ClassSetting>();

		this.listeners = new HashSet<InstrumentationListener>();
	}

	/**
	 * Returns the {@link Setting} associated with the full class name given as
	 * an argument or <code>null</code> if no setting exists or the argument is
	 * <code>null</code>.
	 * 
	 * @param fullClassName
	 *            name of the class to retrieve setting for
	 * @return the full setting that has been found along with method settings.
	 */
	public ClassSetting getClassSetting(String fullClassName) {
		logger.debug("getClassSetting(" + fullClassName + ")");

		return classSettings.get(fullClassName);
	}

	/**
	 * Returns the {@link Setting} associated with a package.
	 * 
	 * @param qualifiedPackageName
	 *            hierarchical name of the package
	 * @return a setting or <code>null</code>
	 */
	public PackageSetting getPackageSetting(String qualifiedPackageName) {
		logger.debug("getPackageSetting(" + qualifiedPackageName + ")");

		return packageSettings.get(qualifiedPackageName);
	}

	/**
	 * Adds a {@link ClassSetting} to this facade and notifies listeners. The
	 * {@link ClassSetting#getClassDefinition()} will be referenced by this
	 * facade until it is removed again.
	 * 
	 * @param setting
	 *            associated class setting
	 */
	public void putClassSetting(ClassSetting setting) {
		logger.debug("putClassSetting(" + setting + ")");

		// When a setting is replaced, listeners see the old one removed before the new one is
		// added, even when both are the same object.
		ClassSetting removedSetting = getClassSetting(setting.getClassDefinition().getFullName());
		if (removedSetting != null) {
			classSettings.remove(setting.getClassDefinition().getFullName());
			notifySettingsRemoved(Collections.<Setting> singleton(removedSetting));
		}
		classSettings.put(setting.getClassDefinition().getFullName(), setting);
		notifySettingsAdded(Collections.<Setting> singleton(setting));
	}

	/**
	 * Adds a {@link PackageSetting} to this facade and notifies listeners. The
	 * {@link PackageSetting#getPackageName()} will be referenced by this facade
	 * until it is removed again.
	 * 
	 * @param setting
	 *            associated package setting
	 */
	public void putPackageSetting(PackageSetting setting) {
		logger.debug("putPackageSetting(" + setting + ")");

		PackageSetting removedSetting = getPackageSetting(setting.getPackageName());
		if (removedSetting != null) {
			packageSettings.remove(setting.getPackageName());
			notifySettingsRemoved(Collections.<Setting> singleton(removedSetting));
		}
		packageSettings.put(setting.getPackageName(), setting);
		notifySettingsAdded(Collections.<Setting> singleton(setting));
	}

	/**
	 * Removes all {@link Setting}s from this facade if applicable and notifies
	 * the listeners.
	 * 
	 * @param settings
	 */
	public void removeSettings(Set<Setting> settings) {
		logger.debug("removeSettings(" + settings + ")");

		// A class setting is removed by class name, whatever object is stored under that name. An
		// unknown type throws after earlier entries are removed, and no notification is sent.
		for (Setting setting : settings) {
			if (setting instanceof ClassSetting) {
				classSettings.remove(((ClassSetting) setting).getClassDefinition().getFullName());
			} else if (setting instanceof PackageSetting) {
				packageSettings.remove(((PackageSetting) setting).getPackageName());
			} else {
				throw new IllegalArgumentException("Unknown setting type: " + setting);
			}
		}

		// Listeners receive the whole argument, including entries that were not present, and they
		// are notified even for an empty set.
		notifySettingsRemoved(settings);
	}

	/**
	 * Adds a listener to this facade.
	 * 
	 * @param listener
	 */
	public void addListener(InstrumentationListener listener) {
		logger.debug("addListener(" + listener + ")");

		listeners.add(listener);
	}

	/**
	 * Removes a listener from this facade.
	 * 
	 * @param listener
	 */
	public void removeListener(InstrumentationListener listener) {
		logger.debug("removeListener(" + listener + ")");

		listeners.remove(listener);
	}

	/**
	 * Sets the host name of where this facade connects to. The host name must
	 * be that of a MitaZa agent and it must listen to the port set
	 * on this facade.
	 * 
	 * @param hostName
	 *            name or ip address of the MitaZa agent
	 */
	public void setHostName(String hostName) {
		logger.debug("setHostName(" + hostName + ")");

		this.hostName = hostName;
	}

	/**
	 * Sets the port that will connect to the agent.
	 * 
	 * @param port
	 *            port of the MitaZa agent port
	 */
	public void setPort(int port) {
		logger.debug("setPort(" + port + ")");

		this.port = port;
	}

	/**
	 * Returns the host name set to this facade.
	 * 
	 * @return the host name for the performance monster agent
	 */
	public String getHostName() {
		logger.debug("getHostName()");

		return hostName;
	}

	/**
	 * Returns the port set to this facade.
	 * 
	 * @return the port where this facade will connect.
	 */
	public int getPort() {
		logger.debug("getPort()");

		return port;
	}

	/**
	 * Searches for all classes that contain the pattern given as an argument.
	 * 
	 * @param classNamePattern
	 *            pattern to search for
	 * @return all classes contained in the current {@link ClassLoader} of the
	 *         instrumented target java process.
	 */
	public Collection<ClassDefinition> findClasses(String classNamePattern) {
		logger.debug("findClasses(" + classNamePattern + ")");

		return MethodFinder.getInstance().doSearch(classNamePattern);
	}

	/**
	 * Returns a collection of the methods for a given
	 * {@link ClassDefinition}.
	 * 
	 * @param classDefinition
	 *            the method is to search within
	 * @return the methods of the class
	 */
	public Collection<MethodDefinition> findMethods(ClassDefinition classDefinition) {
		logger.debug("findMethods(" + classDefinition + ")");

		return MethodFinder.getInstance().getMethods(classDefinition);
	}

	/**
	 * Updates the states with the currently set instrumentation settings into
	 * the target VM process using a socket connection this process.
	 * 
	 * @throws InstrumentationException
	 */
	public void updateInstrumentation() throws InstrumentationException {
		logger.debug("updateInstrumentation()");

		// An empty pattern is contained in every name, so every class and method is evaluated
		// again on each update.
		for (ClassDefinition classDef : findClasses("")) {

			for (MethodDefinition methodDef : findMethods(classDef)) {
				// A class setting wins over any package setting; a method with no setting is
				// treated as not instrumented.
				Setting setting = getNearestSetting(methodDef);
				if (setting != null && setting.isInstrumentationEnabled(methodDef)) {
					addInstrumentedMethod(methodDef);
				} else {
					removeInstrumentedMethod(methodDef);
				}
			}

		}

		TransformCommand transformCommand = new TransformCommand();
		for (ClassDefinition definition : unsynchronizedClasses) {
			Set<MethodDefinition> definitions = instrumentedMethods.get(definition);
			byte[] bytes;
			// A class whose last instrumented method was removed is sent with its own bytes from
			// getBytes rather than transformed bytes.
			if (definitions.isEmpty()) {
				bytes = definition.getBytes();
			} else {
				// The transform covers every instrumented method of the class, not only the ones
				// that changed.
				bytes = Transform.transformMethods(definitions);
			}
			transformCommand.addInstrumentation(definition, bytes);
		}

		// The transform is sent before the initialize command, and it is sent even when no class
		// changed. The unsynchronized set is cleared only after both commands succeed, so after a
		// failure the next call resends the same classes.
		sendAgentCommand(transformCommand);
		initializeInstrumentation();
		unsynchronizedClasses.clear();
	}

	public void initializeInstrumentation() throws InstrumentationException {
		sendAgentCommand(new InitializeCommand());
	}

	private void addInstrumentedMethod(MethodDefinition definition) {
		logger.debug("addInstrumentedMethod(" + definition + ")");

		ClassDefinition classDefinition = definition.getClassDefinition();
		// A class is marked unsynchronized only when its method set actually changes, so repeated
		// updates do not resend it.
		if (!instrumentedMethods.get(classDefinition).contains(definition)) {
			unsynchronizedClasses.add(classDefinition);
			instrumentedMethods.put(classDefinition, definition);
		}

	}

	private void removeInstrumentedMethod(MethodDefinition definition) {
		logger.debug("removeInstrumentedMethod(" + definition + ")");

		ClassDefinition classDefinition = definition.getClassDefinition();
		if (instrumentedMethods.get(classDefinition).contains(definition)) {
			unsynchronizedClasses.add(classDefinition);
			instrumentedMethods.removeValue(classDefinition, definition);
		}

	}

	/**
	 * For "a.b.C", the class setting "a.b.C" is tried first, then the package settings "a.b" and
	 * "a". A class without a dot gets no package lookup.
	 */
	private Setting getNearestSetting(MethodDefinition methodDef) {
		String fullClassName = methodDef.getClassDefinition().getFullName();

		if (classSettings.containsKey(fullClassName)) {
			return classSettings.get(fullClassName);
		}

		// walk up the enclosing packages until one has a setting
		while (true) {
			int index = fullClassName.lastIndexOf('.');
			if (index == -1) {
				break;
			}
			fullClassName = fullClassName.substring(0, index);
			if (packageSettings.containsKey(fullClassName)) {
				return packageSettings.get(fullClassName);
			}
		}

		return null;
	}

	/**
	 * Notify all listeners when settings have been added.
	 * 
	 * @param settings
	 */
	private void notifySettingsAdded(Set<Setting> settings) {
		logger.debug("notifySettingsAdded(" + settings + ")");

		// A callback must not add or remove listeners, because changing the HashSet while
		// iterating over it throws ConcurrentModificationException.
		for (InstrumentationListener listener : listeners) {
			listener.settingsAdded(settings);
		}
	}

	/**
	 * Notify all listeners when settings have been removed.
	 * 
	 * @param settings
	 */
	private void notifySettingsRemoved(Set<Setting> settings) {
		logger.debug("notifySettingsRemoved(" + settings + ")");

		for (InstrumentationListener listener : listeners) {
			listener.settingsRemoved(settings);
		}
	}

	/**
	 * Send an arbitrary agent command using java IO sockets.
	 * 
	 * @param command
	 * @throws InstrumentationException
	 */
	private void sendAgentCommand(AgentCommand command) throws InstrumentationException {
		// Each command uses a new connection. It is written with Java serialization, so a command
		// that is not Serializable fails here as an IOException.
		ObjectOutputStream stream = null;
		Socket socket = null;
		try {
			// The host is resolved on every send, so setHostName and setPort take effect with the
			// next command.
			InetAddress address = InetAddress.getByName(hostName);
			socket = new Socket(address, port);
			stream = new ObjectOutputStream(socket.getOutputStream());
			stream.writeObject(command);
			stream.flush();
		} catch (UnknownHostException e) {
			throw new InstrumentationException("Problems sending agent command " + command + " to host " + hostName
					+ ", port " + port, e);
		} catch (IOException e) {
			throw new InstrumentationException("Problems sending agent command " + command + " to host " + hostName
					+ ", port " + port, e);
		} finally {
			// Closing the object stream also closes the socket; the socket is closed directly only
			// when the stream was never created.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					throw new InstrumentationException("Problems closing ObjectOutputStream while sending agent command "
							+ command + " on host " + hostName + ", port " + port, e);
				}
			} else if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					throw new InstrumentationException("Problems closing the socket while sending agent command "
							+ command + " on host " + hostName + ", port " + port, e);
				}
			}
		}
	}

}
