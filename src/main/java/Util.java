public class Util {

	// splits a line at the first sep into the trimmed name and value
	static String[] Parse1(String Line, String Sep)
	{
		int ndx = Line.indexOf(Sep);
		// With no separator there is one part, so ParseRange throws on text without "..".
		if(ndx == -1)
			return new String[] { Line.trim() };
		// Only the first separator splits: "a..b..c" gives "a" and "b..c".
		return new String[] { Line.substring(0, ndx).trim(), Line.substring(ndx + Sep.length()).trim() };
	}

	// $1F is hex, 31 is decimal
	static int ParseNumber(String Text)
	{
		Text = Text.trim();
		if(Text.startsWith("$"))
			return Integer.parseInt(Text.substring(1), 16);
		return Integer.parseInt(Text);
	}

	// $0040..$00FF
	static Rdf.Range ParseRange(String Text)
	{
		String[] parts = Parse1(Text, "..");
		Rdf.Range range = new Rdf.Range();
		range.begin = ParseNumber(parts[0]);
		range.end = ParseNumber(parts[1]);
		return range;
	}

	// $0C, $40, 5, 2
	static int[] ParseNumbers(String Text)
	{
		String[] parts = Text.split(",");
		int[] numbers = new int[parts.length];
		for(int n = 0; n < parts.length; n++)
			numbers[n] = ParseNumber(parts[n]);
		return numbers;
	}
}
