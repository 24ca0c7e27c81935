/**
 * Share error whose toString reads, for example, "VMS docs: expand ERROR: x".
 */
class VMSException extends RPException {
    VMSException(String n, String err) {
	super(n, err);
    }
    
    public String toString() {
	return "VMS " + Name + ": " + errorText;
    }
}
