/**
 * Base of upgrade list entries, holding an address, a byte size that stays 0 until computed, and
 * comment text. Subclasses supply the classification, and the base Match and Clone return false
 * and null.
 */
public abstract class UpgradeItem {
	public enum Classification {eDevice,eProtocol,eData,eTable};
	int m_Address;
	int m_Size;
	String m_CommentText;
	
	
	UpgradeItem()
	{	
		m_Size = 0;		
	}
	
	abstract public Classification Classify();
	
	boolean Match(UpgradeItem pX)
	{
		return false;
	}
	
	UpgradeItem Clone()
	{
		return null;
	}
	public UpgradeItem set(UpgradeItem Src)
	{
		m_Address = Src.m_Address;
		m_Size = Src.m_Size;
		m_CommentText = Src.m_CommentText;
		return this;
	}	
}
