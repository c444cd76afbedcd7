import java.util.ArrayList;

public class IrHexArray extends ArrayList<IrHex> {

	IrHexArray(int Size)
	{
		super(Size);
	}

	// grows the list with cells not yet valid until it holds n of them
	public void ensureCapacity(int n)
	{
		super.ensureCapacity(n);
		while(size() < n)
			add(new IrHex());
	}

	boolean IsValid(int Addr)
	{
		return (Addr >= 0) && (Addr < size()) && get(Addr).isValid();
	}

	short Get(int Addr)
	{
		// This ignores the valid flag: a cell never set reads 0.
		return get(Addr).get();
	}

	void Set(int Addr, short Value)
	{
		// Setting past the end grows the list, and the skipped cells stay not valid.
		ensureCapacity(Addr+1);
		get(Addr).set(Value);
	}

	void SetW(int Addr, int Word)
	{
		// Big-endian: 0x0154 puts 01 at Addr and 54 at Addr+1.
		Set(Addr, (short) (Word >> 8));
		Set(Addr+1, (short) Word);
	}
}
