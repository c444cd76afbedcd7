/*
 * Holds a sparse byte image of a device configuration, read from text lines of the form "ADDR:
 * bytes", plus a [Notes] list of comments keyed by a reference id. Load fills the image.
 * FillAdvList and FillUpgradeList decode the advanced-code and upgrade regions into item lists and
 * attach the matching notes. PostAdvList and PostUpgradeList write edited lists back into the
 * image and append notes for them. Dump writes image and notes in the same text format that Load
 * reads. The region setters, base address, terminator, code type and m_pRdf must be set before any
 * fill or post call.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumSet;

class IrHexConfig extends IrHexArray {
	/**
	 * Region bounds are offsets relative to m_BaseAddr, with an exclusive limit: SetAdvMem(0x10,
	 * 0x1F) stores start 0x10 and limit 0x20.
	 */
	int m_AdvStart = 0;
	int m_AdvLimit = 0;
	int m_UpgradeStart = 0;
	int m_UpgradeLimit = 0;
	int m_LearnStart = 0;
	int m_LearnLimit = 0;
	int m_AdvCodeType;
	int m_SectionTerminator;
	int m_BaseAddr;
	Rdf m_pRdf;
	/**
	 * Parallel lists where entry i of each belongs together. A reference id holds a section tag in
	 * bits 12 and up (1 advanced code, 3 upgrade device, 4 upgrade protocol) and an item index in
	 * the low 12 bits, so 0x3002 is the third device.
	 */
	ArrayList<Integer> commentrefid = new ArrayList<Integer>();
	ArrayList<String> commenttext = new ArrayList<String>();

	public IrHexConfig()
	{
		super(0);
	}
	
	/**
	 * Delegates to m_pRdf, so the Rdf must be assigned before advanced items are built or posted.
	 */
	int Multiplier(int Type)
	{
		return m_pRdf.Multiplier(Type);
	}
	void SetAdvMem(int start, int last)
	{
		m_AdvStart = start;
		m_AdvLimit = last+1;	
	}
	void SetUpgradeMem(int start, int last)
	{
		m_UpgradeStart = start;
		m_UpgradeLimit = last+1;
	}
	void SetLearnMem(int start, int last)
	{
		m_LearnStart = start;
		m_LearnLimit = last+1;		
	}
	void SetSectionTerminator(int term)
	{
		m_SectionTerminator = term;
	}
	void SetAdvCodeType(int type)
	{
		m_AdvCodeType = type;
	}
	void SetBaseAddr(int address)
	{
		m_BaseAddr = address;
	}
	/**
	 * Before a [Notes] line, each non-blank line must be an address and a colon followed by
	 * whitespace-separated hex values stored at consecutive addresses. Load returns false on an
	 * unrecognised line, on a byte already set, or on trailing non-hex text. After [Notes], every
	 * line is read as a comment.
	 */
	boolean Load(ErrorLogger Erl, BufferedReader rdr) throws IOException
	{
		String Line;
		boolean foundnotes = false;
		HexParser parser = new HexParser();
		while((Line = rdr.readLine()) != null)
		{
			parser.setText(Line);
	
			int Addr;				
			if((Addr = parser.ParseAddr()) == -1)
			{		
				// ParseAddr leaves pos at the end only when the line holds nothing but whitespace,
				// so blank lines are skipped.
				if(parser.pos == Line.length())
					continue;
				if(Line.indexOf("[Notes]") != -1){
					foundnotes = true;
					// The [Notes] line itself then goes to the comment branch. It has no "=", so
					// it adds no entry.
					Addr = 0;
				}
				else if(!foundnotes)
				{
					Erl.Error("Unrecognised Line %s",Line);
					return false;
				}
			}
			if(!foundnotes)
			{
				short Data;
				while((Data = parser.ParseHex()) != -1)
				{
					// Only addresses already inside the array can hold earlier data. Beyond the
					// end, the array is extended to Addr+1 before the write.
					if(Addr < size())
					{
						if(get(Addr).isValid())
						{
							Erl.Error("OverLapping data at %X",Addr);
							return false;
						}
					}
					else
					{
						ensureCapacity(Addr+1);
					}
					get(Addr++).set(Data);			
				}
				// Parsing stopped early on a character that is neither whitespace nor an uppercase
				// hex digit, for example lowercase "a".
				if(parser.pos < Line.length())
				{
					Erl.Error("Invalid data in line %s",Line);
					return false;
				}
			}
			else // comments
			{
				// Only text between the first and second "=" is kept. The id is parsed from the
				// second character on, skipping the "$" that Dump writes, so "$1003=x" yields
				// 0x1003.
				String[] parts = Line.split("=");			
				String referenceID = parts[0];		
				if (parts.length > 1)
				{
					referenceID = referenceID.toUpperCase();
					int temp = 0;
					for (int i = 1 ; i < referenceID.length(); i++)
					{
						temp = ( temp << 4 ) + HexParser.HexChars.indexOf(referenceID.charAt(i));
					}
					commentrefid.add(temp);
					commenttext.add(parts[1]);		 
				}
			}
		}
		return true;
	}
	/**
	 * Items are read back to back, each one's FullSize giving the next address. Reading stops at a
	 * terminator byte, at an invalid byte, or at the region limit. The counter is the item's
	 * ordinal and selects the first note tagged 1 with that index.
	 */
	void FillAdvList(ErrorLogger Erl,AdvList Adv)
	{
		boolean finished = false;
		int addr = m_AdvStart+m_BaseAddr;
		int counter = 0;

		while( (addr < m_AdvLimit+m_BaseAddr) && IsValid(addr) && !finished)
		{
			if(Get(addr) == m_SectionTerminator)
			{			
				finished = true;
				continue;
			}
			boolean commentfinished = false;
			String text = "";
			for(int i =0; (i < commentrefid.size()) && !commentfinished;i++) // retrieve any comments from advancedcode section
			{
				int refid = commentrefid.get(i);
				if((refid >> 12) == 1){
					
					if((refid & 0xFFF) == counter)
					{
						text = commenttext.get(i);						
						commentfinished = true;
					}
				}
			}
			AdvItem Temp = new AdvItem(Erl,this,addr,text);			
			Adv.add(Temp);
			addr += Temp.FullSize();
			counter++;
		}
	}
	
	/**
	 * The region begins with two big-endian words pointing to the device table and the protocol
	 * table, and data items start 4 bytes in. A table is a count word, then count ID words, then
	 * count address words. With DevAddr 0x200 and DevCount 2, device 1 has its ID at 0x204 and its
	 * address at 0x200+2*(1+2)+2 = 0x208.
	 */
	void FillUpgradeList(ErrorLogger Erl,UpgradeList Upgrade)
	{
		Upgrade.m_Addr = m_UpgradeStart+m_BaseAddr+4;
		Upgrade.m_Limit = m_UpgradeLimit+m_BaseAddr;
		int DevAddr =  (Get(m_UpgradeStart+m_BaseAddr) << 8) + Get(m_UpgradeStart+m_BaseAddr+1);
		// An out-of-range device pointer ends the whole process instead of returning.
		if(DevAddr + 1 >= size())
		{
			Erl.Error("Upgrade pointer at address $%04X points to $%04X, which is out of range", 
				m_UpgradeStart, DevAddr);
			System.exit(-1);
		}
		int DevCount = (Get(DevAddr) << 8) + Get(DevAddr+1);
		
		Upgrade.m_DeviceTable = new UpgradeTable();
		Upgrade.m_DeviceTable.m_Address = DevAddr;
		Upgrade.m_DeviceTable.m_Size = (DevCount+1)*2;
		Upgrade.add(Upgrade.m_DeviceTable);

		for(int n = 0; n<DevCount; n++)
		{
			UpgradeDevice pNew = new UpgradeDevice();			
			pNew.m_ID = (Get(DevAddr+2*n+2) << 8) + Get(DevAddr+2*n+3);
			pNew.m_Address = (Get(DevAddr+2*(n+DevCount)+2) << 8) + Get(DevAddr+2*(n+DevCount)+3);	
			boolean commentfinished = false;
			String temp = "";
			for(int i =0; (i < commentrefid.size()) && !commentfinished;i++) // retrieve any comments from Upgrade device section
			{
				int refid = commentrefid.get(i);
				if((refid >> 12) == 3)
				{	
					if((refid & 0xFFF) == n)
					{
						temp = commenttext.get(i);
						commentfinished = true;
					}
				}
			}
			pNew.m_CommentText = temp;
			Upgrade.add(pNew);	
		}
		// Records the list size after the device table and devices, which also counts any entries
		// the list held on entry.
		Upgrade.m_NewDevs = Upgrade.size();
		int ProAddr =  (Get(m_UpgradeStart+m_BaseAddr+2) << 8) + Get(m_UpgradeStart+m_BaseAddr+3);
		int ProCount = (Get(ProAddr) << 8) + Get(ProAddr+1);		
		Upgrade.m_ProtocolTable = new UpgradeTable();
		Upgrade.m_ProtocolTable.m_Address = ProAddr;
		Upgrade.m_ProtocolTable.m_Size = (ProCount+1)*2;
		Upgrade.add(Upgrade.m_ProtocolTable);

		for(int n = 0; n<ProCount; n++)
		{
			UpgradeProtocol pNew = new UpgradeProtocol();			
			pNew.m_ID = (Get(ProAddr+2*n+2) << 8) + Get(ProAddr+2*n+3);
			pNew.m_Address = (Get(ProAddr+2*(n+ProCount)+2) << 8) + Get(ProAddr+2*(n+ProCount)+3);	
			boolean commentfinished = false;
			String temp = "";
			for(int i =0; (i < commentrefid.size()) && !commentfinished;i++) // retrieve any comments from Upgrade protocol section
			{
				int refid = commentrefid.get(i);
				if((refid >> 12) == 4)
				{	
					if((refid & 0xFFF) == n)
					{
						temp = commenttext.get(i);	
						commentfinished = true;
					}
				}
			}
			pNew.m_CommentText = temp;
			Upgrade.add(pNew);		
		}
			
		// compute the size of items not sized yet and copy their data
		for(int n = 0; n < Upgrade.size(); n++)
		{
			
			// Devices and protocols created above still have size 0, while the two tables were
			// sized. ComputeItemSize sets the size, and that many bytes from the item's address
			// are copied into its data.
			if(Upgrade.get(n).m_Size == 0)
			{
				UpgradeDataItem pItem = (UpgradeDataItem) Upgrade.get(n);
				Upgrade.ComputeItemSize(n);			
				int Size = pItem.m_Size;
				if(Size != 0)
				{
					pItem.m_Data.ensureCapacity(Size);
					for(int i = 0; i < Size; i++)
					{
						pItem.m_Data.add(get(pItem.m_Address+i).get());
					} 
				}
				
			}
		}
	}

	/**
	 * Fills only this image's invalid bytes, from the top of the larger image downward. Bytes in
	 * the advanced-code or upgrade region, or bytes that pNew lacks, become the terminator. All
	 * others are copied from pNew, so those two regions are never taken from pNew.
	 */
	void Merge(IrHexConfig pNew)
	{
		int n = pNew.size();
		if(n < size())
			n = size();
		
		while(--n >= 0)
		{
			if(!IsValid(n))
			{
				if( ((n >= m_AdvStart+m_BaseAddr) && (n < m_AdvLimit+m_BaseAddr))
					|| ((n >= m_UpgradeStart+m_BaseAddr) && (n < m_UpgradeLimit+m_BaseAddr))
					|| !pNew.IsValid(n) )
				{
					Set(n, (short) m_SectionTerminator);
				}
				else
					Set(n, pNew.Get(n));
			}
		}
	}
	/**
	 * Writes the count word, then the IDs, then the addresses of sized items of the given class.
	 * With ItemCount 3, IDs go to Addr+2..+7 and addresses to Addr+8..+13. The m_Address < Addr
	 * test drops items PostUpgradeList could not fit, because it parked them at the region's last
	 * byte, which lies above the tables' start.
	 */
	void PostTable(int Addr, UpgradeList Upgrade, int ItemCount, EnumSet<UpgradeItem.Classification> table)
	{
		SetW(Addr, ItemCount);

		int index = 0; 
		for(int n = 0; n < Upgrade.size(); n++)
		{
			UpgradeItem pUp = Upgrade.get(n);
			if( (pUp.m_Size>0) 
			  	&& table.contains( pUp.Classify()) // is it this table classification, either device or protocol
				&& (pUp.m_Address < Addr) // is it a valid data address
				)
			{
				UpgradeDataItem pItem = (UpgradeDataItem)pUp;
				SetW(Addr + 2*index + 2, pItem.m_ID);
				SetW(Addr + 2*index + 2*ItemCount + 2, pItem.m_Address);
				index++;
			}
		}
	}
	
	void PrintComments()
	{
		for (int i = 0; i < commentrefid.size(); i++)
		{
			System.out.printf("Comment ID: %02X(%04X),  %s\n ", i, commentrefid.get(i), commenttext.get(i));
		}
	}
	
	void RemoveComments()
	{
		commentrefid.clear();
		commenttext.clear();
	}
	
	/**
	 * Returns the text of the last entry with this id, or "" if there is none.
	 */
	String GetComment(int refid)
	{	
		String temp = "";
		for (int n = 0; n < commentrefid.size(); n++)
		{
			if(commentrefid.get(n) == refid)
			{
				temp = commenttext.get(n);		
			}	
		}
		return temp;
	}
	
	/**
	 * Replaces the text of the first entry with this id, or appends a new entry.
	 */
	void SetComment(int refid, String comment)
	{
		if(commentrefid.size() != 0)
		{
		for (int n = 0; n < commentrefid.size(); n++)
			{
				if(commentrefid.get(n) == refid)
				{
					commentrefid.set(n, refid);
					commenttext.set(n, comment);
					return;
				}	
			}
		}
		commentrefid.add(refid);
		commenttext.add(comment);	
	}
	
	/**
	 * Each written item is a key byte, header bytes in the format chosen by m_AdvCodeType, then
	 * Length*Multiplier data bytes, and a terminator follows the last item. An item that does not
	 * fit, with one byte kept for the terminator, is reported and skipped, and later items are
	 * still tried. advnum counts only written items, matching the ordinal FillAdvList uses. Notes
	 * are appended without checking for an existing id.
	 */
	void PostAdvList(ErrorLogger Erl,AdvList Adv)
	{
		int Addr = m_AdvStart+m_BaseAddr;
		int advnum = 0;
		
		for(int n = 0; n < Adv.size(); n++)
		{
			AdvItem item = Adv.get(n);
			if(item.FullSize()+Addr+1 < m_AdvLimit+m_BaseAddr)
			{
				int type = item.m_Type;
				int dev = item.m_Device;
				int length = item.m_Length;
				if (!"".equals(item.m_commentText)) // add comment text to notes
				{
					commentrefid.add(0x1000+advnum);
					commenttext.add(item.m_commentText);
				}
				advnum++;
				Set(Addr++, item.m_Key);

				// Short format: type 1 packs the device and length into one byte (device 2, length
				// 5 gives 0x45). Type 8 writes 0x10+length, type 3 writes 0x30+length, and any
				// other type writes no header byte. Long format writes (type<<4)+device, for
				// example 0x31, then a separate length byte.
				if(m_AdvCodeType == 0)
				{
					if(type == 1)
						get(Addr++).set((short) ((dev<<5) + length));
					else
					{
						if(type == 8)
							Set(Addr++, (short) (0x10 + length));
						if(type == 3)
							Set(Addr++, (short) ((type<<4) + length));
					}
				}
				else
				{
					Set(Addr++, (short) ((type<<4) + dev));
					Set(Addr++, (short) length);
				}
				int size = (item.m_Length * item.m_Multiplier);
				for(int i = 0; i < size; i++)
					Set(Addr++, item.m_Data[i]);
			}
			else
			{
				Erl.Error("AdvCode memory overflow");
			}			
		}
		Set(Addr, (short)m_SectionTerminator);			
	}
	
	/**
	 * Packs each sized non-table item from 4 bytes into the region, then puts the device table and
	 * protocol table right after the data and stores their addresses in the two leading pointer
	 * words. DTS and PTS start at 2 for the count word and grow by 4 per item (ID word plus
	 * address word). With two devices and one protocol, DTS is 10 and PTS is 6, giving counts
	 * 10>>2 = 2 and 6>>2 = 1.
	 */
	void PostUpgradeList(ErrorLogger Erl,UpgradeList Upgrade)
	{
		int Addr = m_UpgradeStart + m_BaseAddr+4;
		int DTS = 2;
		int PTS = 2;
		int devnum = 0;
		int protonum = 0;
		for(int n = 0; n < Upgrade.size(); n++)
		{
			UpgradeItem pUp = Upgrade.get(n);			
			if( (pUp.m_Size > 0) && (pUp.Classify() != UpgradeItem.Classification.eTable) )
			{	
				UpgradeDataItem pItem = (UpgradeDataItem)pUp;
				// Reserves room for both tables as they would be after this item, plus 4 more
				// bytes.
				if (Addr + DTS + PTS + 4 + pItem.m_Size <= m_UpgradeLimit + m_BaseAddr)
				{
					pItem.m_Address = Addr;
					for (int i = 0; i < pItem.m_Size; i++)
					{
						Set(Addr+i,pItem.m_Data.get(i)); 
					}
					Addr += pItem.m_Size;
					if( pItem.Classify() == UpgradeItem.Classification.eDevice)
					{
						DTS+=4;
						if (!"".equals(pUp.m_CommentText)) // add comment text to notes
						{
							commentrefid.add(0x3000+devnum);
							commenttext.add(pUp.m_CommentText);
						}
						devnum++;
					}
					else
					{
						
						PTS+=4;
						if (!"".equals(pUp.m_CommentText)) // add comment text to notes
						{
							commentrefid.add(0x4000+protonum);
							commenttext.add(pUp.m_CommentText);
						}
						protonum++;
					}
				}
				else
				{
					Erl.Error("Couldn't fit upgrade ID 0x%X (%d)",pItem.m_ID,pItem.m_ID & 0x7FF);
					pItem.m_Address = m_UpgradeLimit+m_BaseAddr-1;
				}
			}
		}
		SetW(m_UpgradeStart+m_BaseAddr,Addr);
		PostTable(Addr,Upgrade,DTS>>2,EnumSet.of(UpgradeItem.Classification.eDevice));
		SetW(m_UpgradeStart+m_BaseAddr+2,Addr+DTS);
		PostTable(Addr+DTS,Upgrade,PTS>>2,EnumSet.of(UpgradeItem.Classification.eProtocol));
	}
	
	/**
	 * Rows of 16 values start at the base address, and a row header is printed only at multiples
	 * of 16. The notes follow as "$XXXX=text", the form Load parses back.
	 */
	void Dump(PrintWriter pw)
	{
		int n,t;
		t = size();
		
		for(n = m_BaseAddr; n < t; n++)
		{
			if( (n & 0xF) == 0)
			{
				if(n> 0)
				{
					pw.println();
				}
				pw.print(String.format("%04X:",n));
			}
			pw.print(String.format("  %02X",Get(n)));
		}
		pw.println();
		pw.println("[Notes]");
		for(n = 0; n < commentrefid.size(); n++)
		{
			pw.printf("$%04X=",commentrefid.get(n));
			pw.println(commenttext.get(n));
		}
	}	
	
	/**
	 * Recognises only uppercase hex digits and treats every character at or below space as
	 * whitespace.
	 */
	private class HexParser
	{
		private char[] text;
		public int pos;
		private static final String HexChars = "0123456789ABCDEF";
		
		void setText(String line)
		{
			text = line.toCharArray();
			pos = 0;
		}
		
		short ParseHex()
		{
			return ((short) parse());
		}
		
		/**
		 * Returns the value of one run of hex digits, or -1 at end of line or at a non-hex
		 * character, leaving pos on that character.
		 */
		private int parse()
		{
			char ch = 0;
			while((pos < text.length) && ((ch=text[pos]) <= ' '))
				pos++;
			if(pos == text.length)
				return -1;
		
			int	hex = HexChars.indexOf(ch);
			if(hex == -1)
				return -1;

			int Result = 0;
			for(; (pos < text.length) && ((hex = HexChars.indexOf(text[pos])) != -1); pos++)
				Result = (Result<<4) + hex;
			
			return Result;
		}
		
		/**
		 * Accepts a hex number followed by optional whitespace and a colon, consuming the colon.
		 */
		int ParseAddr()
		{
			int hex = parse();
			if(hex == -1)
				return -1;
			while ((pos< text.length)&&(text[pos] <= ' '))
				pos++;
			if (text[pos] == ':')
			{
				pos++;
				return  hex;			
			}
			return -1;
		}
	}
}
