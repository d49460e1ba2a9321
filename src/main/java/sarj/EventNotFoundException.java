/*
 * Exception that holds the name of an event that could not be found and reports it through
 * toString.
 */
package sarj;

public class EventNotFoundException extends Exception {

	private static final long serialVersionUID = 5947847346149275958L;
	private String eventNotFound;

	public EventNotFoundException(String event) {
		this.eventNotFound = event;

	}

	public String toString() {
		return "Event not found: " + this.eventNotFound;
	}
}
