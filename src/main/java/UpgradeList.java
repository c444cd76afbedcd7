import java.util.ArrayList;

public class UpgradeList extends ArrayList<UpgradeItem> {
	int m_Addr;
	int m_Limit;
	int m_NewDevs;
	UpgradeTable m_DeviceTable;
	UpgradeTable m_ProtocolTable;

	// the size of item n runs to the next higher address of any item, or to the limit
	void ComputeItemSize(int n)
	{
		UpgradeItem pItem = get(n);
		// The highest item runs to m_Limit. Items at the same address are skipped, so duplicates
		// all get the same size.
		int next = m_Limit;
		for(UpgradeItem pUp : this)
		{
			if((pUp.m_Address > pItem.m_Address) && (pUp.m_Address < next))
				next = pUp.m_Address;
		}
		pItem.m_Size = next - pItem.m_Address;
	}
}
