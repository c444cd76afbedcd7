/**
 * Formats a message with String.format and prints it as one line to standard error.
 */
public class ErrorLogger {

	void Error(String Format, Object... Args)
	{
		System.err.println(String.format(Format, Args));
	}
}
