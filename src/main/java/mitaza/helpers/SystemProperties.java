package mitaza.helpers;

/**
 * A singleton accessor class to statically manage system properties, such as
 * ports etc.
 * 
 * 
 */
public class SystemProperties {

	/**
	 * Created once when the class loads. The defaults of port 4000 and an empty instrument path
	 * hold until the setters run.
	 */
	private static final SystemProperties INSTANCE = new SystemProperties();

	private String instrumentPath = "";

	private int portNumber = 4000;

	public static SystemProperties getInstance() {
		return INSTANCE;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setInstrumentPath(String instrumentPath) {
		this.instrumentPath = instrumentPath;
	}

	public String getInstrumentPath() {
		return instrumentPath;
	}

}
