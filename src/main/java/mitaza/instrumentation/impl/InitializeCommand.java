package mitaza.instrumentation.impl;

import java.io.Serializable;
import java.lang.instrument.Instrumentation;
import java.net.InetAddress;
import java.net.UnknownHostException;

import mitaza.agent.Agent;
import mitaza.agent.AgentCommand;
import mitaza.helpers.SystemProperties;
import mitaza.instrumentation.exceptions.InstrumentationException;
import mitaza.loghandler.MonsterAppender;

/**
 * Command that sends initialization data from the server to the remote agent.
 *
 * This agent sends over the necessary information for the agent to be able to connect back to the performance
 * monster server. Since this command object is actually serialized and transmitted to the remote agent itself,
 * the class member variables must be one of the following:
 *
 * * Anything marked transient will not be transmitted.
 * * Primitive types are okay.
 * * String is okay.
 * * Anything marked java.io.Serializable is okay.
 * * Any collection classes from java.util are okay, as long as the contents of the collection are one of the
 *   other types listed here.
 */
public class InitializeCommand implements AgentCommand, Serializable {
    /**
     * Both fields are filled on the side that builds the command and travel with it when
     * serialized. execute reads them on the agent.
     */
    private final String hostName;
    private final int port;

    /**
     * Captures this machine's address and the configured port. An unresolvable local host becomes
     * an InstrumentationException.
     */
    public InitializeCommand() throws InstrumentationException {
        this.port = SystemProperties.getInstance().getPortNumber();

        try {
            // getHostAddress gives the address as text, not a resolved host name.
            this.hostName = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new InstrumentationException("Problems finding host name", e);
        }
    }

    public void execute(Instrumentation inst) {
        MonsterAppender appender = new MonsterAppender();

        appender.setRemoteHost(hostName);
        appender.setPort(port);

        // The appender is stored in Agent only after its options are activated.
        appender.activateOptions();

        Agent.appender = appender;
    }

    @Override
    public String toString() {
        return "InitializeCommand[" + hostName + "," + port + "]";
    }
}
