/*
 * Runs ExtInstall end to end on the example files into a temporary folder, then reloads the
 * written image. It checks the extender's signature and code, the kept settings, the posted
 * advanced codes and upgrades, the note ids and the checksum pair.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtInstallTest {
	@Rule
	public TemporaryFolder m_Tmp = new TemporaryFolder();

	@Test
	public void InstallsTheExampleExtender() throws IOException
	{
		File New = new File(m_Tmp.getRoot(), "New.ir");
		ExtInstall.main(new String[] { "examples/Extender.hex", "examples/Old.ir", New.getPath(), "examples" });

		IrHexConfig Hex = new IrHexConfig();
		assertTrue(Hex.Load(new ErrorLogger(), new BufferedReader(new FileReader(New))));
		assertEquals("44 45 4D 4F 30 31 45 58", TransferTest.Bytes(Hex, 2, 9)); // the extender's signature
		assertEquals("60 6D", TransferTest.Bytes(Hex, 0xE0, 0xE1)); // the extender's code
		assertEquals("01 02", TransferTest.Bytes(Hex, 0x20, 0x21)); // the old settings
		assertEquals("05 11 03 10 2C 1A 06 10 02 41 07 22 80 03 01 02 03 0C 30 02 01 02 03 04 FF",
			TransferTest.Bytes(Hex, 0x40, 0x58));
		assertEquals("00 A2 00 A8 00 5A 11 22 33 44 A1 B2 C3 D4 E5 F6 07 18", TransferTest.Bytes(Hex, 0x90, 0xA1));
		assertEquals("00 01 01 23 00 94 00 01 00 5A 00 9A FF", TransferTest.Bytes(Hex, 0xA2, 0xAE));
		// The ids written by the Post methods come first, followed by the copied $0000 note.
		assertEquals(Arrays.asList(0x1000, 0x1002, 0x1003, 0x3000, 0x4000, 0x0000), Hex.commentrefid);
		assertEquals("Living room remote", Hex.GetComment(0x0000));
		int sum = 0;
		// Byte 0 must be the XOR of every byte from address 2 on, and byte 1 must be 255 minus it.
		for(int n = 2; n < Hex.size(); n++)
			sum ^= Hex.Get(n);
		assertEquals(sum + " " + (255 - sum), Hex.Get(0) + " " + Hex.Get(1));
	}
}
