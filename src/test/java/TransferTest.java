/*
 * Tests moving advanced codes and upgrades between images of different layouts, and Merge. Image
 * builds a blank 256-cell image with a stub RDF, terminator $FF and the chosen advanced-code
 * format. Put and Bytes write and read space-separated hex bytes, and m_Erl collects error
 * messages in m_Log so the tests can assert on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TransferTest {
	StringBuilder m_Log = new StringBuilder();
	ErrorLogger m_Erl = new ErrorLogger()
	{
		// Appends each message as a line to m_Log instead of printing it.
		void Error(String Format, Object... Args)
		{
			m_Log.append(String.format(Format, Args)).append('\n');
		}
	};

	static void Put(IrHexArray Hex, int Addr, String Bytes)
	{
		// Splitting on runs of spaces accepts the double spaces that group items in the tests, and
		// Addr advances one cell per byte.
		for(String b : Bytes.trim().split(" +"))
			Hex.Set(Addr++, (short) Integer.parseInt(b, 16));
	}

	static String Bytes(IrHexArray Hex, int From, int To)
	{
		StringBuilder sb = new StringBuilder();
		// Both ends are inclusive, and each byte is written as two upper-case hex digits.
		for(int n = From; n <= To; n++)
			sb.append(String.format(" %02X", Hex.Get(n)));
		return sb.toString().trim();
	}

	static IrHexConfig Image(int AdvCodeType)
	{
		IrHexConfig Hex = new IrHexConfig();
		Hex.m_pRdf = new Rdf();
		Hex.m_pRdf.m_FavData = new int[] { 0x0C, 0x40, 5, 2 };
		Hex.SetSectionTerminator(0xFF);
		Hex.SetAdvCodeType(AdvCodeType);
		// The 256 cells, not yet valid, let Bytes read anywhere in $00..$FF.
		Hex.ensureCapacity(0x100);
		return Hex;
	}

	@Test
	public void AdvancedCodesMoveFromShortToLongFormat()
	{
		IrHexConfig Old = Image(0);
		Old.SetAdvMem(0x10, 0x2F);
		// Short format: key 05 with bind $23 (type 1, 3 bytes), key 22 with bind $13 (type 8, 3
		// bytes), key 0C with bind $32 (type 3, length 2, 4 data bytes), then the terminator FF.
		Put(Old, 0x10, "05 23 10 2C 1A  22 13 01 02 03  0C 32 01 02 03 04  FF");
		Old.SetComment(0x1000, "Keymove on 05");
		Old.SetComment(0x1002, "Favorites");
		AdvList Adv = new AdvList();
		Old.FillAdvList(m_Erl, Adv);

		IrHexConfig New = Image(1);
		New.SetAdvMem(0x40, 0x5F);
		New.PostAdvList(m_Erl, Adv);
		// The long format writes type << 4 | device and then a length byte, so bind 23 becomes 11
		// 03.
		assertEquals("05 11 03 10 2C 1A 22 80 03 01 02 03 0C 30 02 01 02 03 04 FF", Bytes(New, 0x40, 0x53));
		assertEquals(Arrays.asList(0x1000, 0x1002), New.commentrefid);
		assertEquals(Arrays.asList("Keymove on 05", "Favorites"), New.commenttext);

		// the same layout gives the same bytes back
		Put(Old, 0x10, "00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
		Old.PostAdvList(m_Erl, Adv);
		assertEquals("05 23 10 2C 1A 22 13 01 02 03 0C 32 01 02 03 04 FF", Bytes(Old, 0x10, 0x20));

		// what does not fit is left out, and a later code that fits is noted at its own place
		Adv.add(1, Adv.remove(2)); // key move, favorites, macro
		Adv.get(2).m_commentText = "Macro";
		New = Image(1);
		// The area holds 13 bytes; a 6-byte key move plus 7-byte favorites would leave no room for
		// the FF, so favorites is skipped and the 6-byte macro fits.
		New.SetAdvMem(0x40, 0x4C);
		New.PostAdvList(m_Erl, Adv);
		assertEquals("05 11 03 10 2C 1A 22 80 03 01 02 03 FF", Bytes(New, 0x40, 0x4C));
		// The macro is noted as $1001 for its posted position, not its list index 2.
		assertEquals(Arrays.asList(0x1000, 0x1001), New.commentrefid);
		assertEquals("AdvCode memory overflow\n", m_Log.toString());
	}

	@Test
	public void UpgradesMoveToAnotherArea()
	{
		IrHexConfig Old = Image(0);
		Old.SetUpgradeMem(0x80, 0xFF);
		Put(Old, 0x80, "00 90 00 9A  00 5A 11 22  01 5A 33 44 55  A1 B2 C3");
		Put(Old, 0x90, "00 02 01 23 02 34 00 84 00 88  00 01 00 5A 00 8D");
		Old.SetComment(0x3000, "TV");
		Old.SetComment(0x3001, "VCR");
		Old.SetComment(0x4000, "Protocol 5A");
		UpgradeList Upgrade = new UpgradeList();
		Old.FillUpgradeList(m_Erl, Upgrade);
		// A clone of an item matches it.
		assertTrue(Upgrade.get(1).Match(Upgrade.get(1).Clone()));

		IrHexConfig New = Image(1);
		New.SetUpgradeMem(0x40, 0x7F);
		New.PostUpgradeList(m_Erl, Upgrade);
		assertEquals("00 50 00 5A 00 5A 11 22 01 5A 33 44 55 A1 B2 C3", Bytes(New, 0x40, 0x4F));
		// Address words move with the data by $40, for example $0084 becomes $0044.
		assertEquals("00 02 01 23 02 34 00 44 00 48 00 01 00 5A 00 4D", Bytes(New, 0x50, 0x5F));
		assertEquals(Arrays.asList(0x3000, 0x3001, 0x4000), New.commentrefid);
		assertEquals(Arrays.asList("TV", "VCR", "Protocol 5A"), New.commenttext);

		// after a base address, the second device upgrade does not fit, the protocol does
		New = Image(1);
		New.SetBaseAddr(0x100);
		New.SetUpgradeMem(0x40, 0x56);
		New.PostUpgradeList(m_Erl, Upgrade);
		// The written addresses include the base: the single remaining device entry points to
		// $0144, and the dropped $0234 leaves the device table with one entry.
		assertEquals("01 4B 01 51 00 5A 11 22 A1 B2 C3 00 01 01 23 01 44 00 01 00 5A 01 48", Bytes(New, 0x140, 0x156));
		assertEquals(Arrays.asList(0x3000, 0x4000), New.commentrefid);
		assertTrue(m_Log.toString().startsWith("Couldn't fit upgrade ID 0x234 (564)"));
	}

	@Test
	public void MergeKeepsTheOldBytesOutsideTheAreasAfterTheBaseAddress()
	{
		IrHexConfig Old = Image(0);
		Put(Old, 0x10, "01 02 03 04 05 06 07 08 09 0A");
		IrHexConfig New = Image(0);
		New.SetBaseAddr(0x10);
		New.SetAdvMem(0x02, 0x03);
		New.SetUpgradeMem(0x06, 0x07);
		Put(New, 0x10, "E0 E1");
		New.Merge(Old);
		// New keeps its own E0 E1, both areas become $FF, old bytes fill the rest, and $1A, valid
		// in neither image, reads $FF.
		assertEquals("E0 E1 FF FF 05 06 FF FF 09 0A FF", Bytes(New, 0x10, 0x1A));
	}
}
