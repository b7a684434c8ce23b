package standin;

/** One service of the stand-in server. */
@FunctionalInterface
public interface Service {

	/** Reads the call's arguments and inputs and writes its result and attachments; a Fault (or any exception) becomes an error reply. */
	void handle(Call call) throws Exception;
}
