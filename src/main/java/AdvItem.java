/**
 * Decodes one advanced code from an image: a key byte, a bind byte whose layout depends on
 * m_AdvCodeType, an extra length byte in the long format, then Length times the type's multiplier
 * in data bytes. FullSize gives the bytes the code spans.
 */
public class AdvItem {
	short m_Key;
	int m_Type;
	int m_Device;
	int m_Length;
	int m_Multiplier;
	short[] m_Data;
	String m_commentText;
	private int m_HeaderSize;

	// reads the advanced code at addr as IrHexConfig.PostAdvList writes one
	AdvItem(ErrorLogger Erl, IrHexConfig Hex, int addr, String comment)
	{
		m_Key = Hex.Get(addr);
		int bind = Hex.Get(addr+1);
		if(Hex.m_AdvCodeType == 0)
		{
			m_HeaderSize = 2;
			m_Length = bind & 0x0F;
			if((bind & 0x10) == 0)
			{
				// For example, bind $23 has bit 4 clear, so it gives type 1, device 1 and length
				// 3.
				m_Type = 1;
				m_Device = bind >> 5;
			}
			else if((bind >> 4) == 3)
				m_Type = 3;
			else
				m_Type = 8;
		}
		else
		{
			m_HeaderSize = 3;
			m_Type = bind >> 4;
			m_Device = bind & 0x0F;
			m_Length = Hex.Get(addr+2);
		}
		m_Multiplier = Hex.Multiplier(m_Type);
		m_Data = new short[m_Length * m_Multiplier];
		for(int i = 0; i < m_Data.length; i++)
			m_Data[i] = Hex.Get(addr + m_HeaderSize + i);
		m_commentText = comment;
	}

	int FullSize()
	{
		return m_HeaderSize + m_Data.length;
	}
}
