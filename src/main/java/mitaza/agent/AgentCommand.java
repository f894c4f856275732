package mitaza.agent;

import java.lang.instrument.Instrumentation;

/**
 * A command that MitaZa sends, serialized, to the agent in the target VM,
 * where it is executed.
 */
public interface AgentCommand {

	/**
	 * Executes this command in the target VM.
	 * 
	 * @param inst
	 *            the target VM's instrumentation
	 */
	public void execute(Instrumentation inst);

}
