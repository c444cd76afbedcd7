import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RdfTest {
	@Rule
	public TemporaryFolder m_Tmp = new TemporaryFolder();

	void Write(String FileName, String Text) throws IOException
	{
		FileWriter w = new FileWriter(new File(m_Tmp.getRoot(), FileName));
		w.write(Text);
		w.close();
	}

	Rdf Load(String Sig) throws IOException
	{
		short[] s = new short[8];
		for(int i = 0; i < 8; i++)
			s[i] = (short) Sig.charAt(i);
		Rdf pRdf = new Rdf();
		return pRdf.Load(new ErrorLogger(), s, m_Tmp.getRoot()) ? pRdf : null;
	}

	@Test
	public void LoadPicksTheLongestPrefixOfTheSignature() throws IOException
	{
		Write("ABCD (four).rdf", "[General]\nName=four\n");
		Write("ABCDX (five).rdf", "[General]\nName=five\n");
		Write("ABCDEFGH (eight).rdf", "[General]\nName=eight\nAdvCodeAddr=$0040..$00FF\nFavKey=$0C, $40, 5, 2\n\n[Checksums]\n");
		Write("%01BCD (escaped).rdf", "[General]\nName=escaped\n");
		Rdf eight = Load("ABCDEFGH");
		assertEquals("eight", eight.m_Name);
		assertEquals(0x40 + " " + 0xFF, eight.m_AdvCodeAddr.begin + " " + eight.m_AdvCodeAddr.end);
		assertEquals(2, eight.Multiplier(3));
		assertEquals("five", Load("ABCDXYZW").m_Name);
		assertEquals("escaped", Load("\u0001BCDEFGH").m_Name);
		assertEquals(null, Load("ABCXEFGH"));
	}

	@Test
	public void DoCheckSumsWritesXorAndAdditiveSumsAndComplementsAfterTheBaseAddress() throws IOException
	{
		Write("SUMS0001 (sums).rdf", "[General]\nBaseAddr=$10\n\n[Checksums]\n^$0000:$0002..$0004\n+$0005:$0007..$0009\n");
		IrHexArray Hex = new IrHexArray(0);
		TransferTest.Put(Hex, 0x10, "00 00 0F F0 33 00 00 80 90 70");
		Load("SUMS0001").DoCheckSums(Hex);
		assertEquals("CC 33 0F F0 33 80 7F 80 90 70", TransferTest.Bytes(Hex, 0x10, 0x19));
	}
}
