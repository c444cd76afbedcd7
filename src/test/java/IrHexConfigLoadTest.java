/*
 * Checks that IrHexConfig.Load reads hex rows and a [Notes] section, that Dump writes them back
 * unchanged apart from blank lines, and that Load returns false on malformed input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class IrHexConfigLoadTest {

	static boolean Load(IrHexConfig Hex, String Text) throws IOException
	{
		return Hex.Load(new ErrorLogger(), new BufferedReader(new StringReader(Text)));
	}

	@Test
	public void LoadThenDumpGivesTheRowsAndNotesBack() throws IOException
	{
		String Text = "0000:  05  22  01  23  00  00  00  00  00  00  00  00  00  00  00  00\n"
			+ "\n"
			+ "0010:  FF  FE  0A  0B  0C  0D  0E  0F  10  11  12  13  14  15  16  17\n"
			+ "[Notes]\n"
			+ "$1000=Keymove on 05\n"
			+ "$3001=TV upgrade\n";
		IrHexConfig Hex = new IrHexConfig();
		assertTrue(Load(Hex, Text));
		assertEquals(0x22, Hex.Get(1));
		// Address $11 is the second byte of the $0010 row.
		assertEquals(0xFE, Hex.Get(0x11));
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		Hex.Dump(pw);
		pw.flush();
		// The blank line is not written back, and println's \r\n on some platforms is normalized
		// before comparing.
		assertEquals(Text.replace("\n\n", "\n"), out.toString().replace("\r\n", "\n"));
	}

	@Test
	public void LoadRefusesBadLines() throws IOException
	{
		// The second line is neither a row nor a section header.
		assertFalse(Load(new IrHexConfig(), "0000:  05  22\nHello there\n"));
		assertFalse(Load(new IrHexConfig(), "0000:  05  22\n0001:  07\n"));
		// 2G is not a hex byte.
		assertFalse(Load(new IrHexConfig(), "0000:  05  2G\n"));
	}
}
