/*
 * Finds a device description file by a signature prefix, reads its bracketed [general] and
 * [checksums] sections of key/value lines, and later applies its checksum rules to a hex image.
 * Load(Erl, Sig, Dir) opens the file and Load() dispatches sections to LoadGeneral and
 * LoadCheckSums. These share the reader and the current line m_Line, so a section header that ends
 * one loader's loop is handled by the outer loop on its next pass.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class Rdf {

	String m_Name;
	String m_Processor;
	int m_EepromSize;
	int m_RAMAddr;
	int m_RDFSync;
	int m_SectionTerminator;
	int m_AdvCodeType;
	int m_BaseAddr;
	/**
	 * The defaults begin 0 and end -1 make an empty inclusive range.
	 */
	public static class Range
	{
		int begin=0;
		int end=-1;
		
	}
	Range m_AdvCodeAddr;
	Range m_UpgradeAddr;
	Range m_LearnedAddr;
	public class BitRef
	{
		int offset;
		int bit;
	}
	public class Checksum
	{
		boolean bXor;
		int addr;
		Range range;		
	}

	/**
	 * A value of -1 marks a setting absent from the file.
	 */
	Rdf()
	{
		m_EepromSize = -1;
		m_RAMAddr = -1;
		m_RDFSync = -1;
		m_SectionTerminator = 0;
		m_AdvCodeType = 0;
		m_BaseAddr = 0;
		
	}

	int[] m_FavData = new int[0];
	ArrayList<Checksum> m_Checksums = new ArrayList<Checksum>();
	
	ErrorLogger m_pErl;
	BufferedReader rdr;
	String m_Line;
	
	/**
	 * Tries file-name prefixes built from the first 8 signature values, then 7, down to 4, so Sig
	 * needs at least 8 entries. Printable characters are kept, while others and "%", "\" and "/"
	 * become %XX, so '/' gives "%2F". The first listed match is used, and listFiles gives no
	 * guaranteed order. If no prefix matches, Load returns false.
	 */
	boolean Load(ErrorLogger Erl,final short[] Sig,File Dir) throws IOException
	{
		m_pErl = Erl;
		int SigLen = 8;
		while(SigLen >= 4)
		{
			StringBuilder sb = new StringBuilder();
			int ndx = 0;
			while(ndx < SigLen) {
				int c = Sig[ndx];				
				if(c >= 32 && c <= 126 && c != '%' && c != '\\' && c != '/')
				{
					sb.append((char)c);
				}else
				{
					// escape characters that can't appear in a file name
					sb.append(String.format("%%%02X", c));
				}
				ndx++;
			}
			final String prefix = sb.toString();
			final String postfix = ".rdf";
			FilenameFilter filter = new FilenameFilter()
			{
			    public boolean accept (File path, String name){
			        if (!name.startsWith(prefix) || !name.endsWith(postfix))
			            return false;
			        else
			            return true;
			    }
			};
			File[] files = Dir.listFiles (filter);
			if(files.length > 0)
			{
				File file = files[0];
				if (file.exists() && file.isFile() && file.canRead())
				{
					try {
						rdr = new BufferedReader(new FileReader(file));
					}catch(FileNotFoundException fnfe)
					{
						Erl.Error("Can't read %s",file.getAbsolutePath());
						return false;
					}
			
					return Load();
				}
				else
				{	Erl.Error("Can't read %s",file.getAbsolutePath());
					return false;
				}
			}
			SigLen--;
		}
		
		return false;
	}
	
	boolean Load() throws IOException
	{
		String section;
		// A non-empty m_Line is a header left by a section loader and is handled before the next
		// line is read.
		while((m_Line != null && !m_Line.isEmpty()) || (m_Line = rdr.readLine()) != null)
		{
			if( (section = IsStartOfSection()) != null)
			{
				if(section.equalsIgnoreCase("general"))
					LoadGeneral();
				else
					if(section.equalsIgnoreCase("checksums"))
						LoadCheckSums();
					else
						m_Line = "";
			}
			else
				m_Line = "";			
		}
		return true;
	}
	
	void LoadCheckSums() throws IOException
	{
		while( ((m_Line = rdr.readLine()) != null) && (IsStartOfSection() == null))
		{
			String[] parts;
			// Only lines starting with "+" (add) or "^" (xor) become checksum rules, for example
			// "+7E:0..7D".
			if( ((parts = Util.Parse1(m_Line,":")).length > 1) && !parts[0].isEmpty())
			{
				{
					Checksum chk = new Checksum();
					chk.bXor = false;
					char ch = parts[0].charAt(0);
					if(ch == '^')
						chk.bXor = true;
					else if(ch != '+')
						continue;
					chk.addr = Util.ParseNumber(parts[0].substring(1));		
					chk.range = Util.ParseRange(parts[1]);
					m_Checksums.add(chk);
				}
			}
		}
	}
	
	/**
	 * Adds or xors the inclusive range shifted by the base address, stores the low byte of the
	 * result at the checksum address, and stores 255 minus it at the next address. Bytes 0x10 and
	 * 0x20 add to 0x30, followed by 0xCF.
	 */
	void DoCheckSums(IrHexArray Hex)
	{
		for(int n = 0; n < m_Checksums.size(); n++)
		{
			short sum = 0;
			Checksum chk = m_Checksums.get(n);
			if(chk.bXor)
			{
				for(int i = chk.range.begin+m_BaseAddr; i <= (chk.range.end+m_BaseAddr); i++)
					sum =(short) (sum ^ Hex.Get(i));
			}
			else
			{
				for(int i = chk.range.begin+m_BaseAddr; i <= (chk.range.end+m_BaseAddr); i++)
					sum += Hex.Get(i);
			}	
			Hex.Set(chk.addr+m_BaseAddr, sum);
			Hex.Set(chk.addr+m_BaseAddr+1, (short) (255 - sum));
		}
	}
	void LoadGeneral() throws IOException
	{
		String[] parts;		
		while( ((m_Line = rdr.readLine()) != null) && (IsStartOfSection() == null))
		{
			if( (parts = Util.Parse1(m_Line,"=")).length > 1)
			{
				if(parts[0].equalsIgnoreCase("Name"))
					m_Name = parts[1];
				else if(parts[0].equalsIgnoreCase("Processor"))
					m_Processor = parts[1];
				else if(parts[0].equalsIgnoreCase("EepromSize"))
					m_EepromSize = Util.ParseNumber(parts[1]);
				else if(parts[0].equalsIgnoreCase("SectionTerminator"))
					m_SectionTerminator = Util.ParseNumber(parts[1]);
				else if(parts[0].equalsIgnoreCase("AdvCodeBindFormat"))
				{
					// Only "LONG" selects the long format; any other value leaves the type at 0.
					if(parts[1].equalsIgnoreCase("LONG"))
						m_AdvCodeType = 1;
				}
				else if(parts[0].equalsIgnoreCase("BaseAddr"))
					m_BaseAddr = Util.ParseNumber(parts[1]);
				else if(parts[0].equalsIgnoreCase("RAMAddr"))
					m_RAMAddr = Util.ParseNumber(parts[1]);
				else if(parts[0].equalsIgnoreCase("RDFSync"))
					m_RDFSync = Util.ParseNumber(parts[1]);
				else if(parts[0].equalsIgnoreCase("AdvCodeAddr"))
					m_AdvCodeAddr = Util.ParseRange(parts[1]);
				else if(parts[0].equalsIgnoreCase("UpgradeAddr"))
					m_UpgradeAddr = Util.ParseRange(parts[1]);
				else if(parts[0].equalsIgnoreCase("LearnedAddr"))
					m_LearnedAddr = Util.ParseRange(parts[1]);
				else if(parts[0].equalsIgnoreCase("FavKey"))
					m_FavData = Util.ParseNumbers(parts[1]);
			}
		}
	}
	
	String IsStartOfSection()
	{
		if(m_Line.startsWith("[") && m_Line.endsWith("]"))
			return m_Line.substring(1, m_Line.length()-1);
		return null;
	}

	/**
	 * For type 3 the fourth FavKey number is the multiplier; every other case uses 1.
	 */
	int Multiplier(int Type)
	{
		if(Type == 3 && m_FavData.length >= 4)
			return m_FavData[3];
		return 1;
	}

	
}
