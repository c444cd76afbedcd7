/*
 * An upgrade entry with a numeric ID and its raw bytes. set copies the bytes into a new list, and
 * Match treats items as equal when their class and ID agree.
 */
import java.util.ArrayList;

public class UpgradeDataItem extends UpgradeItem {
	int m_ID;
	ArrayList<Short> m_Data = new ArrayList<Short>();
	
	UpgradeDataItem set(UpgradeDataItem Src)
	{
		super.set(Src);
		m_ID = Src.m_ID;
		m_Data = new ArrayList<Short>(Src.m_Data.size());
		m_Data.addAll(Src.m_Data);
		return this;
	}
	
	boolean Match(UpgradeItem X)
	{
		if(Classify() != X.Classify()) 
			return false;
		if(m_ID == ((UpgradeDataItem) X).m_ID)
			return true;
		return false;
	}
	
	public Classification Classify()
	{
		return Classification.eData;
	}
	
	
}
