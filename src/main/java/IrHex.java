/**
 * One byte cell of an image: set keeps the low 8 bits and marks the cell valid.
 */
public class IrHex {
	short m_Value;
	boolean m_Valid;

	boolean isValid()
	{
		return m_Valid;
	}

	short get()
	{
		return m_Value;
	}

	void set(short Value)
	{
		m_Value = (short) (Value & 0xFF);
		m_Valid = true;
	}
}
