/**
 * Machine-level RPException whose text reads "Machine <name>: <error>".
 */
class MachineException extends RPException {

	MachineException(String name, String error) {
		super(name, error);
	}

	public String toString () {
		return "Machine " + Name + ": " + errorText;
	}
}
